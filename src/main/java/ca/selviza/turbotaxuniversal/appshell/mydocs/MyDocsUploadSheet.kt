/*
 * Presents the document upload widget in a full-height bottom sheet that back presses and outside
 * taps cannot cancel. The widget reports to the parent, which must implement
 * IUploadWidgetListener. The sheet itself listens for widget events from the delegate between view
 * creation and view destruction. It closes through the back button, an uploads-done event, or the
 * fragment stopping. Cancel and uploads-done both ask the parent to show feedback.
 */
package ca.selviza.turbotaxuniversal.appshell.mydocs

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import ca.selviza.tto.mobile.R
import ca.selviza.turbotaxuniversal.appshell.sandbox.delegate.TTUWidgetEventDelegate
import ca.selviza.turbotaxuniversal.appshell.sandbox.delegate.WidgetEventListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.intuit.fdp.android.documentservice.utils.SmartDocsEvents
import com.intuit.smartdocs.helpers.IUploadWidgetListener
import com.intuit.smartdocs.widgets.UploadDocumentsWidget
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class MyDocsUploadSheet(private val parent: MyDocsParent) : DialogFragment(), WidgetEventListener,
    KoinComponent {

    private var uploadDocumentsWidget: UploadDocumentsWidget? = null
    private var root: View? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without an attached context, the default dialog is returned instead of a bottom sheet.
        val context = context ?: return super.onCreateDialog(savedInstanceState)

        val bottomSheetDialog = BottomSheetDialog(context)
        bottomSheetDialog.setDismissWithAnimation(true)
        bottomSheetDialog.setCanceledOnTouchOutside(false)
        // Expanding on show, together with a peek height equal to the screen height and
        // skipCollapsed, keeps the sheet from resting half-open; the frame wrapping root gets a
        // transparent background.
        bottomSheetDialog.setOnShowListener {
            bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            (root?.parent as? FrameLayout)?.setBackgroundColor(Color.TRANSPARENT)
        }
        bottomSheetDialog.setCancelable(false)
        bottomSheetDialog.behavior.peekHeight = resources.displayMetrics.heightPixels
        bottomSheetDialog.behavior.skipCollapsed = true
        return bottomSheetDialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_mydocs_sheet, container, false)
        root?.findViewById<ImageView>(ca.selviza.turbotax.mobile.R.id.button_back)?.setOnClickListener { dismiss() }

        val uploadDocumentsWidgetProps = documentsWidgetProps

        uploadDocumentsWidget =
            UploadDocumentsWidget.newInstance(uploadDocumentsWidgetProps(inflater.context))?.apply {
                // The cast throws ClassCastException if the parent does not implement
                // IUploadWidgetListener.
                widgetListener = parent as IUploadWidgetListener
            }

        uploadDocumentsWidget?.let {
            // If newInstance returns null, nothing is committed and the container stays empty.
            childFragmentManager.beginTransaction().replace(R.id.widget_container, it).commit()
        }

        val widgetDelegate: TTUWidgetEventDelegate = get()
        // This subscription is paired with the unsubscribe in onDestroyView, so events stop once
        // the view is gone.
        widgetDelegate.subscribe(this)

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        uploadDocumentsWidget = null

        val widgetDelegate: TTUWidgetEventDelegate = get()
        widgetDelegate.unsubscribe(this)
    }

    override fun onStop() {
        super.onStop()
        // The sheet is dismissed whenever the fragment stops, for example when the app goes to the
        // background. State loss is allowed because this can run after state is saved.
        dismissAllowingStateLoss()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Resetting the widget and refreshing the parent's list happen only on cancel, not on the
        // uploads-done path.
        uploadDocumentsWidget?.resetState()
        parent.showFeedback()
        parent.refreshListWidget()
    }

    override fun onEvent(
        eventName: String?,
        eventData: Map<String, Any?>?,
        context: Map<String, Any?>?
    ) {
        if (eventName == SmartDocsEvents.EVENT_UPLOADS_DONE.name) {
            // Dismissing is posted to the UI thread because the event may come from another
            // thread; when the fragment is detached, activity is null and the event is dropped.
            activity?.runOnUiThread {
                dismiss()
                parent.showFeedback()
            }
        }
    }
}
