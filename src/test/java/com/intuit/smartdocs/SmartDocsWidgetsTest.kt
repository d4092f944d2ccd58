package com.intuit.smartdocs

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.intuit.fdp.android.documentservice.standin.DocumentServiceServer
import com.intuit.fdp.android.documentservice.utils.DOCUMENT_SERVICE_BASE_URL_PROPERTY
import com.intuit.fdp.android.documentservice.utils.DocumentApiState
import com.intuit.fdp.android.documentservice.utils.DocumentApiStatus
import com.intuit.fdp.android.documentservice.model.essearchrequest.OwnershipType
import com.intuit.fdp.android.documentservice.utils.ESSearchRequestBuilder
import com.intuit.smartdocs.helpers.EnvironmentType
import com.intuit.smartdocs.helpers.InputPropsBuilder
import com.intuit.smartdocs.statemgmt.ResetUpdateStatusStore
import com.intuit.smartdocs.statemgmt.SmartDocsStore
import com.intuit.smartdocs.statemgmt.UpdateUploadStatus
import com.intuit.smartdocs.widgets.DocumentListWidget
import com.intuit.smartdocs.widgets.UploadDocumentsWidget
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback
import com.intuit.appshellwidgetinterface.sandbox.IAuthenticationDelegate
import com.intuit.intuitappshelllib.AppSandbox
import com.intuit.intuitappshelllib.AppShell
import com.intuit.intuitappshelllib.config.AppConfig
import com.intuit.intuitappshelllib.rum.AppDPerformanceConfig
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J9 upload, J10 document list, J13 input props, and the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SmartDocsWidgetsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = DocumentServiceServer()
    private lateinit var activity: FragmentActivity

    /** The signed-in host: its sandbox hands the widgets the user's Authorization header. */
    private val auth = object : IAuthenticationDelegate {
        override fun getAuthHeaderSync(): Map<String, String> = mapOf("Authorization" to "Bearer test")
        override fun getAuthHeaders(callback: ICompletionCallback<*>) {
            @Suppress("UNCHECKED_CAST")
            (callback as ICompletionCallback<Map<String, String>>).onSuccess(getAuthHeaderSync())
        }

        override fun retrieveWebSessionHydrationUrlAsync(urlToHydrate: String, realmId: String, callback: ICompletionCallback<*>) {}
    }

    @Before
    fun setUp() {
        System.setProperty(DOCUMENT_SERVICE_BASE_URL_PROPERTY, server.start())
        SmartDocsStore.resetStore()
        AppShell.getInstance().initialize(
            AppConfig("Test App", "1.0", "app-id", "app-token", com.intuit.intuitappshelllib.config.EnvironmentType.E2E, app).apply {
                setAppDPerformanceConfig(AppDPerformanceConfig("http://127.0.0.1:9/events", "key", "account", "appKey"))
                setApplication(app)
            },
            AppSandbox().apply { authenticationDelegate = auth })
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        server.stop()
        AppShell.getInstance().unInitialize()
        System.clearProperty(DOCUMENT_SERVICE_BASE_URL_PROPERTY)
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(condition())
    }

    @Test
    fun photoLibraryPickIsUploadedThroughTheOptionSheet() {
        val widget = UploadDocumentsWidget.newInstance(InputPropsBuilder("upload-1").getDefaultConfigs().setFolderId("f9").build())
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, widget).commitNow()

        widget.presentOptions(activity.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.fragments.first { it.javaClass.simpleName == "ActionBottomDialogFragment" }
        sheet.requireView().findViewById<TextView>(R.id.photo_library).performClick()
        assertEquals(android.Manifest.permission.READ_EXTERNAL_STORAGE,
            shadowOf(activity).lastRequestedPermission.requestedPermissions.single())

        widget.onRequestPermissionsResult(UploadDocumentsWidget.REQUEST_PERMISSION_READ_STORAGE,
            arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).nextStartedActivityForResult.intent.action)

        val picked = File(app.cacheDir, "t4-slip.pdf").apply { writeBytes(ByteArray(5000) { 7 }) }
        widget.onActivityResult(UploadDocumentsWidget.ACTION_SELECT_PHOTOS, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))

        waitFor { SmartDocsStore.state("upload-1")?.documentStatus?.any { (it as DocumentApiState).documentApiStatus == DocumentApiStatus.UPLOAD_UPLOADED } == true }
        val stored = server.documents().values.single()
        assertEquals("t4-slip.pdf", stored.commonAttributes.get("name").asString)
        assertTrue(server.requests().contains("PUT /v2/folders/f9/documents"))
        assertEquals("f9", stored.folderId)
        assertEquals(1, widget.requireView().findViewById<RecyclerView>(R.id.upload_list).adapter!!.itemCount)
    }

    @Test
    fun listShowsDocumentsAndRetryButtonRefetchesAfterAnError() {
        server.add(JsonObject().apply { addProperty("name", "a.pdf"); addProperty("documentType", "t4") }, ByteArray(3), "application/pdf")
        server.add(JsonObject().apply { addProperty("name", "b.jpg"); addProperty("documentType", "other") }, ByteArray(3), "image/jpeg")
        val live = System.getProperty(DOCUMENT_SERVICE_BASE_URL_PROPERTY)
        System.setProperty(DOCUMENT_SERVICE_BASE_URL_PROPERTY, "http://127.0.0.1:1")
        val widget = DocumentListWidget.newInstance(InputPropsBuilder("list-1").setEnvironment(EnvironmentType.E2E).build())
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, widget).commitNow()
        val errorLayout = widget.requireView().findViewById<View>(R.id.smartdocs_doc_list_error_layout)
        waitFor { errorLayout.visibility == View.VISIBLE }

        System.setProperty(DOCUMENT_SERVICE_BASE_URL_PROPERTY, live)
        widget.requireView().findViewById<View>(R.id.smartdocs_doc_list_retry).performClick()
        val list = widget.requireView().findViewById<RecyclerView>(R.id.smartdocs_doc_list)
        waitFor { list.visibility == View.VISIBLE && list.adapter!!.itemCount == 2 }
        assertEquals(View.GONE, errorLayout.visibility)
    }

    @Test
    fun inputPropsReachTheStoreAndResetKeepsThem() {
        val props = InputPropsBuilder("w-7").getDefaultConfigs().setEnvironment(EnvironmentType.PROD).build()
        val widget = UploadDocumentsWidget.newInstance(props)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, widget).commitNow()
        val state = SmartDocsStore.state("w-7")!!
        assertEquals(EnvironmentType.PROD, state.inputProps["env"])
        assertEquals(5, state.inputProps["maxConcurrentUploads"])

        val first = DocumentApiState(com.intuit.fdp.android.documentservice.utils.DocumentStateType.UPLOAD_ACTION, 41, "a.jpg", DocumentApiStatus.UPLOAD_STARTED)
        val later = DocumentApiState(com.intuit.fdp.android.documentservice.utils.DocumentStateType.UPLOAD_ACTION, 41, "a.jpg", DocumentApiStatus.UPLOAD_ERROR)
        SmartDocsStore.dispatch(UpdateUploadStatus("w-7", first))
        SmartDocsStore.dispatch(UpdateUploadStatus("w-7", later))
        assertEquals(listOf(DocumentApiStatus.UPLOAD_ERROR), SmartDocsStore.state("w-7")!!.documentStatus.map { (it as DocumentApiState).documentApiStatus })

        SmartDocsStore.dispatch(ResetUpdateStatusStore("w-7"))
        assertTrue(SmartDocsStore.state("w-7")!!.documentStatus.isEmpty())
        assertEquals(5, SmartDocsStore.state("w-7")!!.inputProps["maxConcurrentUploads"])
    }

    @Test
    fun searchRequestBuilderWritesTheEsQuery() {
        val builder = ESSearchRequestBuilder(isPci = true).setTaxYear(2021).setOwner(OwnershipType.SHAREDTO, "IAM", "123")
            .setStatementDate(0L)
        val json = builder.toString()
        assertTrue(json, json.contains("\"authorization.isPci\":true"))
        assertTrue(json, json.contains("\"commonAttributes.taxYear.keyword\":2021"))
        assertTrue(json, json.contains("\"authorization.sharedToAuth.authId.keyword\":\"123\""))
        assertTrue(json, json.contains("\"lte\":86400000"))

        val copy = builder.deepCopy().setDocumentType("t4")
        assertEquals(json, builder.toString())
        assertTrue(copy.toString().contains("t4"))
    }

}
