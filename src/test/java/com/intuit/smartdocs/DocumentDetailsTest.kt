/*
 * Tests the document details dialog on top of SmartDocsTestHost. Each test adds one document to
 * the host's server, opens details with openDetails, either through the list row menu or directly,
 * then acts on the views. It waits with waitFor until the server's stored document shows the
 * change. The tests cover paging a two-page PDF under shadow PDF classes, saving a name and a
 * note, downloading through DownloadManager, deleting after a confirm dialog, and keeping the
 * document and menu across activity recreation.
 */
package com.intuit.smartdocs

import android.app.AlertDialog
import android.app.Application
import android.app.DownloadManager
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import com.intuit.smartdocs.helpers.DocumentItemListAction
import com.intuit.smartdocs.helpers.EnvironmentType
import com.intuit.smartdocs.helpers.InputPropsBuilder
import com.intuit.uicomponents.IDSTextArea
import com.intuit.uicomponents.IDSTextField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/** Document details opened from the list row's menu: PDF preview, edit, download, delete. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DocumentDetailsTest : SmartDocsTestHost() {
    @Test
    @Config(shadows = [ShadowPdfRenderer::class, ShadowPdfPage::class])
    fun pdfPreviewEditDownloadAndDelete() {
        // The PDF text holds this page object twice, each 200 by 100, and the page counter is
        // expected to read two pages from it.
        val page = "<</Type/Page/MediaBox[0 0 200 100]>>"
        val id = server.add(JsonObject().apply { addProperty("name", "w2.pdf"); addProperty("documentType", "t4") },
            "%PDF-1.4 $page $page %%EOF".toByteArray(), "application/pdf")
        val details = openDetails(throughMenu = true)
        val root = details.requireView()
        val pageNumber = root.findViewById<TextView>(R.id.sd_details_pdf_page_number)
        waitFor { pageNumber.text.toString() == "1/2" }
        root.findViewById<View>(R.id.sd_details_pdf_next).performClick()
        // On the last page the counter reads "2/2" and the next button is disabled.
        waitFor { pageNumber.text.toString() == "2/2" && !root.findViewById<View>(R.id.sd_details_pdf_next).isEnabled }

        root.findViewById<IDSTextField>(R.id.sd_docedit_docname).setInputText("w2-2023.pdf")
        root.findViewById<View>(R.id.sd_doc_edit_save_button).performClick()
        // The new name goes to the server; waitFor polls until the stored name has changed.
        waitFor { server.documents()[id]!!.commonAttributes.get("name").asString == "w2-2023.pdf" }

        val menu = root.findViewById<Toolbar>(R.id.doc_details_toolbar).menu
        // The storage permission is granted before the download action is run.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        menu.performIdentifierAction(R.id.smartdocs_overflow_menu_download, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // getRequest(0) is the first queued download; its URI has to end with the document's v2
        // sources path for source 1, and its title has to be the renamed file name.
        val download = shadowOf(shadowOf(app.getSystemService(DownloadManager::class.java)).getRequest(0))
        assertTrue(download.uri.toString().endsWith("/v2/documents/$id/sources/1"))
        assertEquals("w2-2023.pdf", download.title)

        menu.performIdentifierAction(R.id.smartdocs_details_overflow_menu_delete, 0)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { server.documents().isEmpty() }
    }

    @Test
    fun noteIsSavedWhenTheNameFieldIsHidden() {
        val id = server.add(JsonObject().apply { addProperty("name", "slip.jpg"); addProperty("documentType", "t4") },
            ByteArray(3), "image/jpeg")
        // setDocumentNameCustomization(false, false) hides the name field; saving has to stay
        // enabled for a change to the note alone.
        val props = InputPropsBuilder("list-3").setEnvironment(EnvironmentType.E2E)
            .documentEditScreenCustomization.setDocumentNameCustomization(false, false)
        val root = openDetails(throughMenu = false, props = props).requireView()

        root.findViewById<IDSTextArea>(R.id.sd_docedit_note).setInputText("box 14")
        val save = root.findViewById<View>(R.id.sd_doc_edit_save_button)
        assertTrue(save.isEnabled)
        save.performClick()
        // The ?. is needed because the description attribute may be missing until the note is
        // saved.
        waitFor { server.documents()[id]!!.commonAttributes.get("description")?.asString == "box 14" }
    }

    @Test
    fun detailsShowTheSameDocumentAfterRotationAndStillSave() {
        val id = server.add(JsonObject().apply { addProperty("name", "slip.jpg"); addProperty("documentType", "t4") },
            ByteArray(3), "image/jpeg")
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // The host's activity is set to this controller's activity, so the details open in the
        // activity that is recreated below.
        activity = screen.get()
        val props = InputPropsBuilder("list-4").setEnvironment(EnvironmentType.E2E)
            .setDocumentItemListActions(listOf(DocumentItemListAction.DOWNLOAD))
        openDetails(throughMenu = false, props = props)

        screen.recreate()
        shadowOf(Looper.getMainLooper()).idle()

        // After recreation the dialog is found by its "Document_Details" tag in the new activity;
        // the delete item is still hidden, so the props survived, and saving still reaches the
        // server.
        val root = (screen.get().supportFragmentManager.findFragmentByTag("Document_Details") as DialogFragment).requireView()
        assertFalse(root.findViewById<Toolbar>(R.id.doc_details_toolbar).menu.findItem(R.id.smartdocs_details_overflow_menu_delete).isVisible)
        root.findViewById<IDSTextField>(R.id.sd_docedit_docname).setInputText("slip-2023.jpg")
        root.findViewById<View>(R.id.sd_doc_edit_save_button).performClick()
        waitFor { server.documents()[id]!!.commonAttributes.get("name").asString == "slip-2023.jpg" }
    }
}
