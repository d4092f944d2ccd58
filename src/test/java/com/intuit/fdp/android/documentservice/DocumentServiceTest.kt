/*
 * Exercises the document-service upload, update, download, delete and search services against a
 * DocumentServiceServer. The server's base URL is put into a system property before each test and
 * cleared after it. Each service call returns something the test awaits inside runBlocking.
 * Outcomes arrive either through an IDocSvcStatusReceiver, which appends each DocumentApiState to
 * the shared states list, or through result callbacks. Assertions compare those states and
 * callback values with what the server stored and the requests it recorded. Uploads run on a
 * single-threaded "upload" coroutine context that tearDown closes.
 */
package com.intuit.fdp.android.documentservice

import android.os.Looper
import com.google.gson.JsonObject
import com.intuit.fdp.android.documentservice.model.essearchresponse.CommonAttributes
import com.intuit.fdp.android.documentservice.model.essearchresponse.ESResponse
import com.intuit.fdp.android.documentservice.model.v2uploadrequest.Document
import com.intuit.fdp.android.documentservice.service.DeleteDocumentService
import com.intuit.fdp.android.documentservice.service.DownloadDocumentService
import com.intuit.fdp.android.documentservice.service.ESSearchV3Service
import com.intuit.fdp.android.documentservice.service.UpdateDocumentService
import com.intuit.fdp.android.documentservice.service.UploadDocumentService
import com.intuit.fdp.android.documentservice.standin.DocumentServiceServer
import com.intuit.fdp.android.documentservice.utils.DOCUMENT_SERVICE_BASE_URL_PROPERTY
import com.intuit.fdp.android.documentservice.utils.DocumentApiState
import com.intuit.fdp.android.documentservice.utils.DocumentApiStatus
import com.intuit.fdp.android.documentservice.utils.ESSearchRequestBuilder
import com.intuit.fdp.android.documentservice.utils.IDocSvcStatusReceiver
import com.intuit.fdp.android.documentservice.utils.ISearchResponseCallback
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The document-service client against the local stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DocumentServiceTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own server, states list and
     * executor.
     */
    private val server = DocumentServiceServer()
    private val executor = newSingleThreadContext("upload")
    /**
     * A thread-safe list, because the receiver can be called from the upload thread while the test
     * thread reads the list.
     */
    private val states = CopyOnWriteArrayList<DocumentApiState>()
    private val receiver = object : IDocSvcStatusReceiver {
        override fun apiProgress(documentApiState: DocumentApiState) {
            states.add(documentApiState)
        }
    }

    @Before
    fun setUp() {
        // start() returns the server's base URL. The services read it from this property, so it
        // must be set before any service runs.
        System.setProperty(DOCUMENT_SERVICE_BASE_URL_PROPERTY, server.start())
    }

    @After
    fun tearDown() {
        server.stop()
        executor.close()
        System.clearProperty(DOCUMENT_SERVICE_BASE_URL_PROPERTY)
    }

    /**
     * Every upload uses documentType "other". The folder id is optional, and the work runs on the
     * test's executor.
     */
    private fun upload(name: String, bytes: ByteArray, folderId: String? = null) = UploadDocumentService(
        Document(CommonAttributes(name = name, documentType = "other")), folderId, bytes, executorService = executor
    )

    @Test
    fun uploadReportsProgressAndTheNewIdFromLocation() = runBlocking {
        // A 200,000-byte file named with a .pdf extension; the server stores it as
        // application/pdf, as checked below.
        upload("w2.pdf", ByteArray(200_000) { it.toByte() }, folderId = "f1").uploadDocument(receiver).await()

        val stored = server.documents().values.single()
        assertEquals("f1", stored.folderId)
        assertEquals("application/pdf", stored.contentType)
        assertEquals(200_000, stored.content.size)
        // At least one progress state precedes the final one.
        assertTrue(states.any { it.documentApiStatus == DocumentApiStatus.UPLOAD_PROGRESSING })
        val last = states.last()
        assertEquals(DocumentApiStatus.UPLOAD_UPLOADED, last.documentApiStatus)
        // The final state carries the id the server assigned to the stored document.
        assertEquals(stored.id, last.docId)
        assertEquals(100, last.progressPercent)
    }

    @Test
    fun fileChecksRejectWithoutARequest() = runBlocking {
        // 30 × 1,048,576 = 31,457,280 bytes is rejected as LARGE_FILE. The .exe file is rejected
        // as INVALID_EXTENTION, and the empty file as ZERO_SIZE. Each rejection adds exactly one
        // state, in call order.
        upload("big.jpg", ByteArray(30 * 1048576)).uploadDocument(receiver).await()
        upload("tool.exe", ByteArray(10)).uploadDocument(receiver).await()
        upload("empty.jpg", ByteArray(0)).uploadDocument(receiver).await()

        assertEquals(
            listOf(UploadDocumentService.FileCheckError.LARGE_FILE, UploadDocumentService.FileCheckError.INVALID_EXTENTION,
                UploadDocumentService.FileCheckError.ZERO_SIZE),
            states.map { it.userError })
        // None of the three rejected files produced a request.
        assertTrue(server.requests().isEmpty())
    }

    @Test
    fun cancelDuringUploadReportsCancelled() = runBlocking {
        // Two million bytes, so at least one progress state arrives before the upload finishes.
        val service = upload("scan.jpg", ByteArray(2_000_000))
        service.uploadDocument(object : IDocSvcStatusReceiver {
            override fun apiProgress(documentApiState: DocumentApiState) {
                states.add(documentApiState)
                // Cancels from inside the receiver on the first progress state.
                if (documentApiState.documentApiStatus == DocumentApiStatus.UPLOAD_PROGRESSING) service.cancel()
            }
        }).await()

        assertEquals(DocumentApiStatus.UPLOAD_CANCELLED, states.last().documentApiStatus)
        // Nothing is stored after the cancel.
        assertTrue(server.documents().isEmpty())
    }

    @Test
    fun failedUploadKeepsTheBytesForRetry() = runBlocking {
        val live = System.getProperty(DOCUMENT_SERVICE_BASE_URL_PROPERTY)
        // Port 1 on loopback refuses the connection, so the first attempt ends in UPLOAD_ERROR.
        System.setProperty(DOCUMENT_SERVICE_BASE_URL_PROPERTY, "http://127.0.0.1:1")
        val service = upload("receipt.png", byteArrayOf(1, 2, 3))
        service.uploadDocument(receiver).await()
        assertEquals(DocumentApiStatus.UPLOAD_ERROR, states.last().documentApiStatus)

        System.setProperty(DOCUMENT_SERVICE_BASE_URL_PROPERTY, live)
        // The retry reads the restored base URL and resends the bytes kept from the first attempt;
        // the three stored bytes below show this.
        service.retryUpload().await()
        assertEquals(DocumentApiStatus.UPLOAD_UPLOADED, states.last().documentApiStatus)
        assertArrayEquals(byteArrayOf(1, 2, 3), server.documents().values.single().content)
    }

    /**
     * Collects every response the search delivers, including retries.
     */
    private fun search(service: ESSearchV3Service, results: MutableList<ESResponse>) =
        service.search(object : ISearchResponseCallback {
            override fun searchResponseReceived(esResponse: ESResponse) {
                results.add(esResponse)
            }
        })

    @Test
    fun searchFiltersByDocumentType() = runBlocking {
        server.add(JsonObject().apply { addProperty("name", "a"); addProperty("documentType", "t4") }, ByteArray(1), "image/jpeg")
        server.add(JsonObject().apply { addProperty("name", "b"); addProperty("documentType", "other") }, ByteArray(1), "image/jpeg")
        val results = mutableListOf<ESResponse>()
        // The builder restricts the search to documentType "t4", so only document "a" matches.
        val service = ESSearchV3Service().apply { searchRequestBuilder = ESSearchRequestBuilder().setDocumentType("t4") }

        search(service, results).await()

        assertEquals(200, results.single().responseCode)
        assertEquals(listOf("a"), results.single().hits!!.hits!!.map { it._source!!.commonAttributes!!.name })
    }

    @Test
    fun searchRetriesWhileIndexing() = runBlocking {
        // The first response comes back with retrying set and error code 501.
        server.answerIndexing(1)
        // A thread-safe list, because the retried response can arrive on another thread.
        val results = CopyOnWriteArrayList<ESResponse>()
        search(ESSearchV3Service(), results).await()

        assertTrue(results.single().retrying)
        assertEquals(501, results.single().error!!.code)
        // Runs main-looper tasks due within the next 2 seconds, which lets the client's scheduled
        // retry start.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        val deadline = System.currentTimeMillis() + 5000
        // Waits up to 5 seconds for the second response.
        while (results.size < 2 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertFalse(results[1].retrying)
        assertEquals(200, results[1].responseCode)
    }

    @Test
    fun updateDownloadAndDelete() = runBlocking {
        // add() returns the id under which the document and its two bytes are stored.
        val id = server.add(JsonObject().apply { addProperty("name", "old.pdf") }, byteArrayOf(9, 8), "application/pdf")
        var updatedName: String? = null
        // The update callback receives the document the server returned, and the server's stored
        // name changes with it.
        UpdateDocumentService(id, false, CommonAttributes(name = "old.pdf")).rename("new.pdf")
            .updateDocument { document, _ -> updatedName = document?.commonAttributes?.name }.await()
        assertEquals("new.pdf", updatedName)
        assertEquals("new.pdf", server.documents()[id]!!.commonAttributes.get("name").asString)

        var bytes: ByteArray? = null
        DownloadDocumentService(id, false).downloadDocument { data, _ -> bytes = data }.await()
        assertArrayEquals(byteArrayOf(9, 8), bytes)

        // Delete reports DELETE_DONE through the receiver and removes the document from the
        // server.
        DeleteDocumentService(id, false, "new.pdf").deleteDocument(receiver).await()
        assertEquals(DocumentApiStatus.DELETE_DONE, states.last().documentApiStatus)
        assertNull(server.documents()[id])
    }
}
