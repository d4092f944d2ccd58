/*
 * Shows a content view either in a placeholder supplied by dialogParent or in a Material
 * BottomSheetDialog. The placeholder is used on tablets unless useBottomSheetOnTablet is set.
 * setContent must run before show() or close(), because it stores content and, on the phone path,
 * builds the dialog. On the phone path, closing goes through the dialog's dismiss listener, which
 * fires onCloseListener and clears state. The tablet path calls the listener directly and keeps
 * content.
 */
package ca.selviza.turbotaxuniversal.ui

import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import ca.selviza.tto.mobile.R
import ca.selviza.turbotaxuniversal.appshell.utils.TTUGeneralUtil

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlin.math.roundToInt

open class TTOBottomSlideDialog(val dialogParent: BottomSlideDialogParent) {
    var dialog: BottomSheetDialog? = null
        private set
    var content: View? = null
        private set

    //Use this flag to avoid clearing up the content when the dialog is closed
    var retainState = false
    var onCloseListener: (()->Unit)? = null
    /**
     * Use BottomSheet instead Dialog when device is a Tablet
     * default is false
     */
    var useBottomSheetOnTablet: Boolean = false

    /**
     * function to set the content-view according to the device screen
     * placeholder of the parent for a tablet-device and Bottom Sheet otherwise
     */
    fun setContent(contentView: View, dismissEnabled: Boolean = true) {
        content = contentView
        // On the tablet path no dialog is created and dismissEnabled is ignored.
        if (shouldUseTabletDialog()) {
            contentView.setBackgroundResource(R.color.white)
        } else {
            //Setup Dialog
            dialog = BottomSheetDialog(contentView.context).apply {
                setDismissWithAnimation(true)
                setCanceledOnTouchOutside(false)
                behavior.run {
                    skipCollapsed = true
                }
                // On show, the sheet opens fully expanded. On screens wider than 500dp, the width
                // is capped at 500dp in pixels; at density 2.0 that is 1000 px.
                setOnShowListener {
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    if (context.resources.configuration.screenWidthDp > 500) {
                        window?.setLayout(
                                TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP,
                                        500F,
                                        context.resources.displayMetrics).roundToInt(),
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    }
                }
                // This listener runs for close() and for back presses when the dialog is
                // cancelable.
                setOnDismissListener {
                    onCloseListener?.invoke()
                    if(!retainState)
                        clear()
                }
                setCancelable(dismissEnabled)
                if(!dismissEnabled) {
                    behavior.peekHeight = contentView.resources.displayMetrics.heightPixels
                }
                setContentView(contentView)
            }
            // The styling is posted so it runs after setContentView has attached the view to the
            // sheet's FrameLayout. Making that parent transparent lets the rounded top corners
            // show.
            contentView.post {
                contentView.setBackgroundResource(R.drawable.bg_rectangle_round_corner_top_20dp)
                (contentView.parent as? FrameLayout)?.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }

    fun close() {
        if (shouldUseTabletDialog()) {
            content?.let {
                dialogParent.removeViewInPlaceholder(it)
            }
            // No dismiss listener exists on this path, so the listener is invoked here and clear()
            // is never called.
            onCloseListener?.invoke()
        } else {
            dialog?.dismiss()
        }
    }

    fun show(floating: Boolean = false) {
        if (shouldUseTabletDialog()) {
            content?.let {
                dialogParent.showInPlaceholder(it, floating)
            }
        } else {
            dialog?.show()
        }
    }

    open fun clear() {
        dialog = null
        content = null
    }

    private fun shouldUseTabletDialog(): Boolean {
        // This check runs on every call, so useBottomSheetOnTablet must be set before setContent,
        // or show() and close() will take a different path from the one set up.
        return !useBottomSheetOnTablet && TTUGeneralUtil.isTabletDevice()
    }
}
