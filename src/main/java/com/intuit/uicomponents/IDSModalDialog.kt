package com.intuit.uicomponents

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialog
import com.intuit.uicomponents.interfaces.IDSModalDialogInterface

/**
 * A generic modal dialog that is composed of different view types like headerView, contentView and ctaView which can be
 * customized as per the requirement.
 */
class IDSModalDialog(context: Context) : AppCompatDialog(context) {

    /**
     * Gets or Sets the dialog view
     *
     * @return associated dialog view
     */
    var dialogView: IDSModalDialogView
        get() = modalDialogView ?: IDSModalDialogView(context).also { modalDialogView = it }
        set(value) {
            // Setting this replaces the view of this dialog instance only.
            modalDialogView = value
        }

    private var modalDialogView: IDSModalDialogView? = null

    /**
     * Get a certain button (primary, secondary or dismissive) from the CTA view
     *
     * @return associated IDSButton
     */
    fun getButton(whichButton: IDSModalDialogInterface.CTAButtonType): IDSButton =
        dialogView.ctaView.getButton(whichButton)!!

    /**
     * Sets the primary button click listener in CTA layout.
     * @param listener for click event
     */
    fun setPrimaryButtonOnClickListener(listener: IDSModalDialogInterface.OnClickListener?) {
        // The listener is set on the CTA view that is in place right now. A later setCtaView does
        // not carry it over to the new view.
        dialogView.ctaView.setPrimaryButtonOnClickListener(listener)
    }

    /**
     * Sets the secondary button click listener in CTA layout.
     * @param listener for click event
     */
    fun setSecondaryButtonOnClickListener(listener: IDSModalDialogInterface.OnClickListener?) {
        // The listener is set on the CTA view that is in place right now. A later setCtaView does
        // not carry it over to the new view.
        dialogView.ctaView.setSecondaryButtonOnClickListener(listener)
    }

    /**
     * Sets the dismissive button click listener in CTA layout.
     * @param listener for click event
     */
    fun setDismissiveButtonOnClickListener(listener: IDSModalDialogInterface.OnClickListener?) {
        // The listener is set on the CTA view that is in place right now. A later setCtaView does
        // not carry it over to the new view.
        dialogView.ctaView.setDismissiveButtonOnClickListener(listener)
    }

    /**
     * Set the header view for dialog.
     *
     * @param headerView IDSModalDialogHeaderView or subclass of it.
     */
    fun setHeaderView(headerView: IDSModalDialogHeaderView) {
        // Changes this dialog's view, so this dialog gets this header.
        dialogView.headerView = headerView
    }

    /**
     * Set the content view for dialog.
     *
     * @param contentView IDSModalDialogContentView or subclass of it.
     */
    fun setContentView(contentView: IDSModalDialogContentView) {
        // This overload takes an IDSModalDialogContentView, which makes it separate from the
        // Dialog setContentView(View) that init() calls with the whole dialog view.
        dialogView.contentView = contentView
    }

    /**
     * Set the CTA view for dialog.
     *
     * @param ctaView IDSModalDialogCTAView or subclass of it.
     */
    fun setCtaView(ctaView: IDSModalDialogCTAView) {
        // Changes this dialog's view. Listeners set on the CTA view before this call stay with the
        // old view.
        dialogView.ctaView = ctaView
    }

    /**
     * Shows the modal dialog. If already showing, the dialog view is not applied again.
     */
    override fun show() {
        // If the dialog is already visible, super.show() only brings it forward. The view is not
        // applied again, so the current one stays attached.
        if (isShowing) {
            super.show()
            return
        }
        // This has to run before super.show(), because super.show() triggers onCreate on the first
        // show, and init then attaches this view as the content.
        dialogView.apply(this)
        super.show()
    }

    /**
     * This runs once, on the first show, so init() binds whatever view is set at that moment.
     * Later changes to dialogView are only picked up through apply in show().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        // This dialog's view becomes the window content. The same view object may already be attached
        // to another dialog's window.
        dialogView.let { setContentView(it) }

        // Back presses and outside touches do not close the dialog. It closes only through its own
        // buttons or through code.
        setCancelable(false)

        // The window can be null, and in that case the animation, dim and size settings below are
        // skipped.
        window?.let { window ->
            window.attributes.windowAnimations = R.style.IDSModalDialogWindowAnimations
            // Dims whatever lies behind the dialog to 40% black, on a scale from 0 (no dim) to 1
            // (fully black).
            window.attributes.dimAmount = 0.4f
            // The dialog spans the full screen width, and its height fits the header, content and
            // CTA views.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * A builder class for a dialog.
     *
     * @param context of the application for this dialog.
     */
    class Builder(context: Context) {

        /**
         * Holds one view per Builder, so a dialog made earlier keeps what its own Builder configured.
         */
        // Dialog view shared between the builder and the dialogs it creates
        internal lateinit var mdv: IDSModalDialogView

        init {
            // Every Builder makes its own fresh IDSModalDialogView here, so builders used side by
            // side do not edit each other's view.
            mdv = IDSModalDialogView(context)
        }

        /**
         * Returns the context of the associated IDSModalDialogView
         */
        val context: Context
            get() = mdv.context

        /**
         * Sets the header text
         *
         * @param headerText text to be displayed in the header text view
         */
        fun setHeaderText(headerText: CharSequence) = apply {
            mdv.headerView.setHeaderText(headerText)
        }

        /**
         * Sets the header text
         *
         * @param headerTextId id of the text to be displayed in the header text view
         */
        fun setHeaderText(headerTextId: Int) = apply {
            mdv.headerView.setHeaderText(headerTextId)
        }

        /**
         * Sets the header image from the provided uri
         *
         * @param headerImageUri uri of the header image to be displayed
         */
        fun setHeaderImage(headerImageUri: Uri?) = apply {
            mdv.headerView.setHeaderImage(headerImageUri)
        }

        /**
         * Sets the header image from the provided image resource id.
         *
         * @param headerImageId id of header image to be displayed
         */
        fun setHeaderImage(headerImageId: Int) = apply {
            mdv.headerView.setHeaderImage(headerImageId)
        }

        /**
         * Sets the header image from the provided drawable
         *
         * @param drawable headerImage to be displayed
         */
        fun setHeaderImage(drawable: Drawable) = apply {
            mdv.headerView.setHeaderImage(drawable)
        }

        /**
         * Sets the header image content description for accessibility purpose
         *
         * @param contentDescriptionId content Description of the header image
         */
        fun setHeaderImageContentDescription(contentDescriptionId: Int) = apply {
            mdv.headerView.setHeaderImageContentDescription(contentDescriptionId)
        }

        /**
         * Sets the header image size
         *
         * @param imageSize ENUM type which decides the size of the header image
         */
        fun setHeaderImageSize(imageSize: IDSModalDialogInterface.HeaderImageSize) = apply {
            mdv.headerView.setHeaderImageSize(imageSize)
        }

        /**
         * Sets the header alignment
         *
         * @param alignment ENUM type which decides the alignment
         */
        fun setHeaderAlignment(alignment: IDSModalDialogInterface.HeaderAlignment) = apply {
            mdv.headerView.setHeaderAlignment(alignment)
        }

        /**
         * Shows the header background color if this is passed as {@code true}.
         *
         * @param show {@code true} for displaying the background color and {@code false} otherwise.
         */
        fun showHeaderBackgroundColor(show: Boolean) = apply {
            mdv.headerView.showHeaderBackgroundColor(show)
        }

        /**
         * Sets the visibility of closeButton.
         *
         * @param enabled - {@code true } if closeButton to be visible.
         */
        fun showCloseButton(enabled: Boolean) = apply {
            mdv.headerView.showCloseButton(enabled)
        }

        /**
         * Sets the close button icon
         */
        fun setCloseButtonIcon(closeButtonIconUri: Uri) = apply {
            mdv.headerView.setCloseButtonIcon(closeButtonIconUri)
        }

        /**
         * Sets the content text
         *
         * @param contentText text to be displayed in the content text view
         */
        fun setContentText(contentText: CharSequence?) = apply {
            mdv.contentView.setContentText(contentText)
        }

        /**
         * Sets the content text
         *
         * @param contentTextId id of the text to be displayed in the content text view
         */
        fun setContentText(contentTextId: Int) = apply {
            mdv.contentView.setContentText(contentTextId)
        }

        /**
         * Sets the content text alignment.
         *
         * @param alignment ENUM type which decides the alignment
         */
        fun setContentTextAlignment(alignment: IDSModalDialogInterface.ContentTextAlignment) = apply {
            mdv.contentView.setContentTextAlignment(alignment)
        }

        /**
         * Sets the custom content view from the layout
         *
         * @param layoutResID resource id of the layout belonging to the content view
         */
        fun setContentCustomView(layoutResID: Int) = apply {
            mdv.contentView.setContentCustomView(layoutResID)
        }

        /**
         *  Set CTA button orientation.
         *
         * @param orientation Dialog orientation.
         */
        fun setButtonOrientation(orientation: IDSModalDialogInterface.CTAButtonOrientation) = apply {
            mdv.ctaView.setButtonOrientation(orientation)
        }

        /**
         * Convenience method for setting a primary button and its click event handler.
         *
         * @param textId id of the text to be displayed in the primary button
         * @param listener click event handler for the primary button
         */
        fun setPrimaryButton(textId: Int, listener: IDSModalDialogInterface.OnClickListener?) = apply {
            // The resource is resolved with the view's context, so the text follows that context's
            // locale and configuration. An id that does not exist throws when this call is made.
            mdv.ctaView.setPrimaryButton(mdv.context.getText(textId), listener)
        }

        /**
         * Convenience method for setting a primary button and its click event handler.
         *
         * @param text to be displayed in the primary button
         * @param listener click event handler for the primary button
         */
        fun setPrimaryButton(text: CharSequence, listener: IDSModalDialogInterface.OnClickListener?) = apply {
            mdv.ctaView.setPrimaryButton(text, listener)
        }

        /**
         * Sets the primary button
         *
         * @param primaryButton The button to be set as a primary button
         */
        fun setPrimaryButton(primaryButton: IDSButton) = apply {
            mdv.ctaView.setPrimaryButton(primaryButton)
        }

        /**
         * Convenience method for setting a secondary button and its click event handler.
         *
         * @param textId id of the text to be displayed in the secondary button
         * @param listener click event handler for the secondary button
         */
        fun setSecondaryButton(textId: Int, listener: IDSModalDialogInterface.OnClickListener?) = apply {
            // The resource is resolved with the view's context, so an id that does not exist
            // throws here and not when the dialog is shown.
            mdv.ctaView.setSecondaryButton(mdv.context.getText(textId), listener)
        }

        /**
         * Convenience method for setting a secondary button and its click event handler.
         *
         * @param text to be displayed in the secondary button
         * @param listener click event handler for the secondary button
         */
        fun setSecondaryButton(text: CharSequence, listener: IDSModalDialogInterface.OnClickListener?) = apply {
            mdv.ctaView.setSecondaryButton(text, listener)
        }

        /**
         * Sets the secondary button
         *
         * @param secondaryButton The button to be set as a secondary button
         */
        fun setSecondaryButton(secondaryButton: IDSButton) = apply {
            mdv.ctaView.setSecondaryButton(secondaryButton)
        }

        /**
         * Convenience method for setting a dismissive button and its click event handler.
         *
         * @param textId id of the text to be displayed in the dismissive button
         * @param listener click event handler for the dismissive button
         */
        fun setDismissiveButton(textId: Int, listener: IDSModalDialogInterface.OnClickListener?) = apply {
            // The resource is resolved with the view's context, so an id that does not exist
            // throws here and not when the dialog is shown.
            mdv.ctaView.setDismissiveButton(mdv.context.getText(textId), listener)
        }

        /**
         * Convenience method for setting a dismissive button and its click event handler.
         *
         * @param text displayed in the dismissive button
         * @param listener click event handler for the dismissive button
         */
        fun setDismissiveButton(text: CharSequence, listener: IDSModalDialogInterface.OnClickListener?) = apply {
            mdv.ctaView.setDismissiveButton(text, listener)
        }

        /**
         * Sets the dismissive button
         *
         * @param dismissiveButton The button to be set as a dismissive button
         */
        fun setDismissiveButton(dismissiveButton: IDSButton) = apply {
            mdv.ctaView.setDismissiveButton(dismissiveButton)
        }

        /**
         * Sets the visibility of ctaDivider, making it visible or invisible.
         *
         * @param show - {@code true} to show the divider, {@code false} to hide the divider.
         */
        fun setShowDivider(show: Boolean) = apply {
            mdv.ctaView.setShowDivider(show)
        }

        /**
         * Creates an [IDSModalDialog] with the arguments supplied to this builder.
         */
        fun create() = IDSModalDialog(context = mdv.context).also { it.dialogView = mdv }

        /**
         * Creates an [IDSModalDialog] with the arguments supplied to this builder and display the dialog.
         */
        fun show(): IDSModalDialog {
            // create() passes only the context. Every setting reaches the dialog through the
            // builder's view and not through constructor arguments.
            val dialog = create()
            // This must run before show(). The first show triggers onCreate and installs the
            // content, and a window feature cannot be requested after that.
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.show()
            return dialog
        }
    }
}
