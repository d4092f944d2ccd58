/*
 * Checks PdfDownloader against a local MockWebServer: each test queues one response, starts a
 * download and pumps the Robolectric main looper until the listener has stored a result or ten
 * seconds pass. The success case reads the saved file back through the result's URI to compare
 * content and name, and checks the Cookie header the server received. The failure case expects the
 * shared ERROR object and checks which HTTP method was sent.
 */
package ca.selviza.turbotaxuniversal.pdf

import android.app.Application
import android.os.Looper
import android.webkit.CookieManager
import ca.selviza.turbotaxuniversal.logging.Logger
import ca.selviza.turbotaxuniversal.utils.CoroutineContextProvider
import ca.selviza.turbotaxuniversal.utils.CoroutineManager
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A file the web content offers is saved under the name the request gives, with the session cookie. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PdfDownloaderTest {

    /**
     * A new server per test instance, started in setUp and shut down in tearDown.
     */
    private val server = MockWebServer()
    /**
     * Stays null until the listener fires, and the wait loop in download ends on the first
     * non-null value.
     */
    private var result: PdfDownloadResult? = null

    @Before
    fun setUp() {
        Logger.skipLogging = true
        server.start()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun download(request: DownloadRequest) {
        PdfDownloader(RuntimeEnvironment.getApplication(), CoroutineManager(CoroutineContextProvider()))
            .download(request, object : PdfDownloadListener {
                override fun onDownloadComplete(result: PdfDownloadResult?) { this@PdfDownloaderTest.result = result }
            })
        // If ten seconds pass without a result, result stays null and the cast or assertSame that
        // follows fails the test.
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            // Work posted to the main looper only runs when the looper is idled, so it is idled on
            // every pass, and the sleep gives background threads time to finish.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun savesTheReturnWithTheSessionCookie() {
        val url = server.url("/print?_form=T1").toString()
        // The cookie is set for the exact download URL, and the last assertion expects it to come
        // back as the request's Cookie header.
        CookieManager.getInstance().setCookie(url, "session=abc")
        server.enqueue(MockResponse().setBody(Buffer().writeUtf8("%PDF-1.4 return")))
        val request = DownloadRequest(DownloadMethod.GET, url, null, pdfMimeType)
        // The expected name comes from the _form query value T1, with a prefix and a .pdf suffix,
        // and the saved file must carry this same name.
        assertTrue(request.fileName.startsWith("T1-") && request.fileName.endsWith(".pdf"))
        download(request)
        // The cast fails the test if the download ended with any result other than SUCCESS.
        val file = File((result as PdfDownloadResult.SUCCESS).uri!!.path!!)
        assertEquals("%PDF-1.4 return", file.readText())
        assertEquals(request.fileName, file.name)
        assertEquals("session=abc", server.takeRequest().getHeader("Cookie"))
    }

    @Test
    fun serverErrorIsReported() {
        server.enqueue(MockResponse().setResponseCode(500))
        download(DownloadRequest(DownloadMethod.POST, server.url("/print.pdf").toString(), null, null))
        // assertSame holds because ERROR is a single shared instance.
        assertSame(PdfDownloadResult.ERROR, result)
        assertEquals("POST", server.takeRequest().method)
    }
}
