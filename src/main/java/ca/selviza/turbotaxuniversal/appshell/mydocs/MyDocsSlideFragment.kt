/*
 * Hosts the MyDocs slide panel, which embeds two SmartDocs widgets: one for uploading documents
 * and one for listing them. Both widgets are created and placed in child containers in
 * onCreateView, and are held only until onDestroyView. The fragment subscribes to the shared
 * TTUWidgetEventDelegate for the same span. Widget events then refresh the list, log edited
 * document types to analytics, or ask the parent to show the upload overlay. Permission and
 * activity results are passed to the upload widget, and the parent is called for close, add and
 * overlay actions.
 */
package ca.selviza.turbotaxuniversal.appshell.mydocs

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentTransaction
import ca.selviza.tto.mobile.R
import ca.selviza.turbotaxuniversal.appshell.analytics.KochavaEvent
import ca.selviza.turbotaxuniversal.appshell.analytics.SegmentEvent
import ca.selviza.turbotaxuniversal.appshell.sandbox.delegate.TTUWidgetEventDelegate
import ca.selviza.turbotaxuniversal.appshell.sandbox.delegate.WidgetEventListener
import ca.selviza.turbotaxuniversal.ui.TTOEndSlideFragment
import com.intuit.fdp.android.documentservice.utils.DocumentApiStatus
import com.intuit.fdp.android.documentservice.utils.DocumentState
import com.intuit.fdp.android.documentservice.utils.SmartDocsEvents
import com.intuit.smartdocs.helpers.IUploadWidgetListener
import com.intuit.smartdocs.widgets.DocumentListWidget
import com.intuit.smartdocs.widgets.UploadDocumentsWidget
import org.koin.core.component.KoinComponent
import ca.selviza.turbotaxuniversal.di.rootScope

class MyDocsSlideFragment : TTOEndSlideFragment(),
    WidgetEventListener,
    KoinComponent {
  /**
   * Read when a click or event happens, but the upload widget's listener is taken from it once in
   * onCreateView, so it must be set before the view is created to be wired in.
   */
  @Suppress("UNUSED") var parent: MyDocsParent? = null
  /**
   * Set true before super.show and false after super.hide, so it is already true while the show
   * transaction is being built.
   */
  var isShowing: Boolean = false
    private set

  private var uploadDocumentsWidget: UploadDocumentsWidget? = null // Set when view is created
  /**
   * Stays null if newInstance returns null; every use goes through ?., so a missing widget is
   * skipped silently.
   */
  private var documentListWidget: DocumentListWidget? = null

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    val view = inflater.inflate(R.layout.fragment_mydocs_slide, container, false)

    // Set listener for close button
    view.findViewById<ImageView?>(ca.selviza.turbotax.mobile.R.id.button_close)?.let { button ->
          button.setOnClickListener { parent?.hideListWidget() }
        }

    // Upload options open only when both parent and its parentFragmentManager exist, but the two
    // analytics events below fire on every tap.
    view.findViewById<ImageView>(ca.selviza.turbotax.mobile.R.id.button_add).setOnClickListener {
      parent?.parentFragmentManager?.let { fragmentManager ->
            uploadDocumentsWidget?.presentOptions(fragmentManager)
          }

      KochavaEvent.MYDOCS_ADD.track()
      SegmentEvent.MYDOCS_ADD.track()
    }

    // Set up upload documents widget

    uploadDocumentsWidget =
        UploadDocumentsWidget.newInstance(documentsWidgetProps(view.context))
            ?.apply {
              // The parent object itself becomes the upload widget's listener.
              parent?.let { widgetListener = it as IUploadWidgetListener }

              // Only show upload documents widget if it is created.
              this@MyDocsSlideFragment.childFragmentManager.beginTransaction().replace(R.id.widget_container_upload, this)
                  .commit()
            }

    // Set up document list widget
    documentListWidget =
        DocumentListWidget.newInstance(documentsWidgetProps(view.context))
            ?.apply {
              // Only show document list widget if it is created.
              this@MyDocsSlideFragment.childFragmentManager.beginTransaction().replace(R.id.widget_container_list, this)
                  .commit()
            }

    // Paired with the unsubscribe in onDestroyView, so a recreated view subscribes again without
    // piling up listeners.
    getKoin().rootScope.get<TTUWidgetEventDelegate>().subscribe(this)

    return view
  }

  override fun onDestroyView() {
    super.onDestroyView()
    uploadDocumentsWidget = null
    documentListWidget = null
    // Drops the widget references so that calls arriving after the view is gone do nothing.
    getKoin().rootScope.get<TTUWidgetEventDelegate>().unsubscribe(this)
  }

  override fun onRequestPermissionsResult(
      requestCode: Int,
      permissions: Array<out String>,
      grantResults: IntArray
  ) {
    // arrayOf(*permissions) copies the Array<out String> into the Array<String> the widget takes.
    uploadDocumentsWidget?.onRequestPermissionsResult(
        requestCode, arrayOf(*permissions), grantResults)
  }

  override fun onActivityResult(
      requestCode: Int,
      resultCode: Int,
      data: Intent?
  ) {
    // Cancelled or failed results stop here, so the upload widget only sees RESULT_OK.
    if (resultCode != Activity.RESULT_OK)
      return
    uploadDocumentsWidget?.onActivityResult(requestCode, resultCode, data)
  }

  override fun onEvent(
      eventName: String?,
      eventData: Map<String, Any?>?,
      context: Map<String, Any?>?
  ) {
    // Events are matched by enum name strings; a null or unlisted name does nothing.
    when (eventName) {
      SmartDocsEvents.EVENT_UPLOADS_DONE.name -> {
        // When documents finish, update list.
        refreshListWidget()
      }
      SmartDocsEvents.EVENT_DOCUMENT_EDIT.name -> {
        // The is check guards the cast below, and filterIsInstance drops any entries that are not
        // DocumentState.
        if (eventData?.get("StateList") is List<*>) {
          val stateList: List<DocumentState> =
              (eventData["StateList"] as List<*>).filterIsInstance<DocumentState>()
          for (item: DocumentState in stateList) {
            // if edit is done sending the file type as kochava event
            val docType: String? =
                item.editNewCommonAttributes?.documentType
            // Only entries whose edit is EDIT_DONE and that have a document type are tracked, once
            // per matching entry.
            if (item.documentApiStatus == DocumentApiStatus.EDIT_DONE && docType != null) {
              KochavaEvent.MYDOCS_EDIT_FILE_TYPE.track(docType)
            }
          }
        }
      }
      SmartDocsEvents.EVENT_UPLOADS_STARTED.name -> {
        // Show the upload overlay
        parent?.showUploadWidget()
      }
    }
  }

  override fun hide() {
    super.hide()
      isShowing = false
  }

  override fun show(
      transaction: FragmentTransaction,
      containerId: Int
  ) {
      isShowing = true
    super.show(transaction, containerId)
  }

  // Refresh list widget on the main thread.
  @Suppress("MemberVisibilityCanBePrivate")
  fun refreshListWidget() {
    // Event callbacks may arrive off the main thread; if the fragment has no activity, the refresh
    // is dropped.
    activity?.runOnUiThread { documentListWidget?.refreshList() }
  }
}
