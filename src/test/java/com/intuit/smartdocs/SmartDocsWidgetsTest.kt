/*
 * Exercises the document widgets inside a Robolectric activity provided by SmartDocsTestHost,
 * using the activity, app, server, waitFor and openDetails members it inherits. The upload test
 * goes from the option sheet, through a simulated permission grant and a pick result, to the
 * server and to the store entry keyed by the widget id. The list test breaks the base URL system
 * property and then restores it, so the error layout shows first and the retry button refetches.
 * Other tests check the store's status reducers, the search request JSON, and the full-screen
 * image dialog opened from a document's details.
 */
package com.intuit.smartdocs

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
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
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Upload, document list, full-screen view, input props, and the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SmartDocsWidgetsTest : SmartDocsTestHost() {
    @Test
    fun photoLibraryPickIsUploadedThroughTheOptionSheet() {
        // The widget id "upload-1" is the key later used to read this widget's slice of
        // SmartDocsStore, and "f9" must reappear in the upload path.
        val widget = UploadDocumentsWidget.newInstance(InputPropsBuilder("upload-1").getDefaultConfigs().setFolderId("f9").build())
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, widget).commitNow()

        // The sheet is shown through the fragment manager, so the main looper must be idled before
        // it can be found among the fragments.
        widget.presentOptions(activity.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        // The sheet is found by simple class name because the test never holds a reference to it.
        val sheet = activity.supportFragmentManager.fragments.first { it.javaClass.simpleName == "ActionBottomDialogFragment" }
        sheet.requireView().findViewById<TextView>(R.id.photo_library).performClick()
        assertEquals(android.Manifest.permission.READ_EXTERNAL_STORAGE,
            shadowOf(activity).lastRequestedPermission.requestedPermissions.single())

        // The grant is fed straight to the widget with its own request code, since Robolectric
        // shows no permission dialog; the widget's answer is a pick intent.
        widget.onRequestPermissionsResult(UploadDocumentsWidget.REQUEST_PERMISSION_READ_STORAGE,
            arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).nextStartedActivityForResult.intent.action)

        // A 5000-byte file in the app cache serves as the picked document, and its file name is
        // expected to become the stored document name.
        val picked = File(app.cacheDir, "t4-slip.pdf").apply { writeBytes(ByteArray(5000) { 7 }) }
        widget.onActivityResult(UploadDocumentsWidget.ACTION_SELECT_PHOTOS, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))

        // The upload runs off the main thread, so the test polls until this widget's store holds a
        // status of UPLOAD_UPLOADED.
        waitFor { SmartDocsStore.state("upload-1")?.documentStatus?.any { (it as DocumentApiState).documentApiStatus == DocumentApiStatus.UPLOAD_UPLOADED } == true }
        val stored = server.documents().values.single()
        assertEquals("t4-slip.pdf", stored.commonAttributes.get("name").asString)
        assertTrue(server.requests().contains("PUT /v2/folders/f9/documents"))
        assertEquals("f9", stored.folderId)
        // One picked file yields exactly one row in the widget's upload list.
        assertEquals(1, widget.requireView().findViewById<RecyclerView>(R.id.upload_list).adapter!!.itemCount)
    }

    @Test
    fun listShowsDocumentsAndRetryButtonRefetchesAfterAnError() {
        server.add(JsonObject().apply { addProperty("name", "a.pdf"); addProperty("documentType", "t4") }, ByteArray(3), "application/pdf")
        server.add(JsonObject().apply { addProperty("name", "b.jpg"); addProperty("documentType", "other") }, ByteArray(3), "image/jpeg")
        // The real base URL is saved so it can be restored before the retry.
        val live = System.getProperty(DOCUMENT_SERVICE_BASE_URL_PROPERTY)
        // Port 1 on loopback has nothing listening, so the first fetch fails and the error layout
        // becomes visible.
        System.setProperty(DOCUMENT_SERVICE_BASE_URL_PROPERTY, "http://127.0.0.1:1")
        val widget = DocumentListWidget.newInstance(InputPropsBuilder("list-1").setEnvironment(EnvironmentType.E2E).build())
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, widget).commitNow()
        val errorLayout = widget.requireView().findViewById<View>(R.id.smartdocs_doc_list_error_layout)
        waitFor { errorLayout.visibility == View.VISIBLE }

        System.setProperty(DOCUMENT_SERVICE_BASE_URL_PROPERTY, live)
        // The URL is restored before the click, so the retry reaches the server holding the two
        // documents added above.
        widget.requireView().findViewById<View>(R.id.smartdocs_doc_list_retry).performClick()
        val list = widget.requireView().findViewById<RecyclerView>(R.id.smartdocs_doc_list)
        waitFor { list.visibility == View.VISIBLE && list.adapter!!.itemCount == 2 }
        // A successful refetch hides the error layout again.
        assertEquals(View.GONE, errorLayout.visibility)
    }

    @Test
    fun inputPropsReachTheStoreAndResetKeepsThem() {
        val props = InputPropsBuilder("w-7").getDefaultConfigs().setEnvironment(EnvironmentType.PROD).build()
        val widget = UploadDocumentsWidget.newInstance(props)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, widget).commitNow()
        val state = SmartDocsStore.state("w-7")!!
        assertEquals(EnvironmentType.PROD, state.inputProps["env"])
        // The default configs give five concurrent uploads, and the value reaches the store
        // unchanged.
        assertEquals(5, state.inputProps["maxConcurrentUploads"])

        val first = DocumentApiState(com.intuit.fdp.android.documentservice.utils.DocumentStateType.UPLOAD_ACTION, 41, "a.jpg", DocumentApiStatus.UPLOAD_STARTED)
        val later = DocumentApiState(com.intuit.fdp.android.documentservice.utils.DocumentStateType.UPLOAD_ACTION, 41, "a.jpg", DocumentApiStatus.UPLOAD_ERROR)
        SmartDocsStore.dispatch(UpdateUploadStatus("w-7", first))
        // Both states share id 41 and the name "a.jpg", so the second one replaces the first
        // rather than being added after it.
        SmartDocsStore.dispatch(UpdateUploadStatus("w-7", later))
        assertEquals(listOf(DocumentApiStatus.UPLOAD_ERROR), SmartDocsStore.state("w-7")!!.documentStatus.map { (it as DocumentApiState).documentApiStatus })

        // The reset empties only the status list; the input props written at attach time survive
        // it.
        SmartDocsStore.dispatch(ResetUpdateStatusStore("w-7"))
        assertTrue(SmartDocsStore.state("w-7")!!.documentStatus.isEmpty())
        assertEquals(5, SmartDocsStore.state("w-7")!!.inputProps["maxConcurrentUploads"])
    }

    @Test
    fun searchRequestBuilderWritesTheEsQuery() {
        // With a statement date of 0, the query's upper bound is 86400000, which is 24 × 60 × 60 ×
        // 1000 ms, one day after the start.
        val builder = ESSearchRequestBuilder(isPci = true).setTaxYear(2021).setOwner(OwnershipType.SHAREDTO, "IAM", "123")
            .setStatementDate(0L)
        val json = builder.toString()
        assertTrue(json, json.contains("\"authorization.isPci\":true"))
        assertTrue(json, json.contains("\"commonAttributes.taxYear.keyword\":2021"))
        assertTrue(json, json.contains("\"authorization.sharedToAuth.authId.keyword\":\"123\""))
        assertTrue(json, json.contains("\"lte\":86400000"))

        // deepCopy must not share state, so setting a document type on the copy leaves the
        // original's JSON unchanged.
        val copy = builder.deepCopy().setDocumentType("t4")
        assertEquals(json, builder.toString())
        assertTrue(copy.toString().contains("t4"))
    }


    @Test
    fun detailsPreviewOpensTheFullScreenImage() {
        val jpeg = java.io.ByteArrayOutputStream().also {
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        server.add(JsonObject().apply { addProperty("name", "slip.jpg"); addProperty("documentType", "t4") }, jpeg, "image/jpeg")
        // The 64×48 JPEG built above is the document's content, so a successful download shows a
        // 4:3 picture.
        val details = openDetails(throughMenu = false)
        details.requireView().findViewById<View>(R.id.sd_doc_preview).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val fullscreen = activity.supportFragmentManager.findFragmentByTag("DocumentViewFullscreenFragment") as DialogFragment
        val photo = fullscreen.requireView().findViewById<ImageView>(R.id.sd_doc_view)
        // The loader goes away once the download finishes, whether it succeeds or fails, so the
        // aspect ratio check below is what proves success.
        waitFor { fullscreen.requireView().findViewById<View>(R.id.sd_docview_loader_progress).visibility == View.GONE }
        assertEquals("slip.jpg", fullscreen.requireView().findViewById<TextView>(R.id.sd_fullscreen_filename).text.toString())
        // the downloaded 64x48 picture (scaled to the screen), not the square error icon
        assertEquals(4f / 3, photo.drawable.intrinsicWidth.toFloat() / photo.drawable.intrinsicHeight, 0.01f)

        fullscreen.requireView().findViewById<View>(R.id.sd_docview_close).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Closing dismisses the dialog, so after idling no fragment with that tag remains.
        assertNull(activity.supportFragmentManager.findFragmentByTag("DocumentViewFullscreenFragment"))
    }

}
