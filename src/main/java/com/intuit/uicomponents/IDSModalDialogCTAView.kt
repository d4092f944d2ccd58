/*
 * Builds the action area at the bottom of a modal dialog: up to three buttons (primary, secondary,
 * dismissive), an optional divider, and themed padding and spacing. Construction inflates the
 * layout and reads the theme for margins, orientation and divider styling. The divider's size and
 * colour wait until the first layout pass. Callers then set buttons, listeners, orientation and
 * the divider flag, which are only stored until apply(dialog) clears the button row, re-adds the
 * buttons in orientation order with spacers, and shows or hides the divider. Clicks on any button
 * go through one shared listener that passes the dialog and button type to the caller's listener.
 */
package com.intuit.uicomponents

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Space

import androidx.appcompat.app.AppCompatDialog

import com.intuit.uicomponents.interfaces.IDSModalDialogInterface

/**
 * Most setters only record state and leave the visible layout alone until apply runs, so apply
 * must follow the last button, orientation or divider change.
 */
open class IDSModalDialogCTAView : FrameLayout, IDSModalDialogInterface {

    @SuppressLint("ResourceType")
    @JvmOverloads
    constructor(
            context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0,
            defStyleRes: Int = 0
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        // Property initializers run before this body, so mButtonOrientation's HORIZONTAL default
        // is already set here and is then replaced by the theme's choice.
        initCTAView()
    }

    private var mPrimaryButtonText: CharSequence? = null
    private var mDismissiveButtonText: CharSequence? = null
    private var mSecondaryButtonText: CharSequence? = null
    private var mShowDivider: Boolean = true
    private var mDismissiveButtonListener: IDSModalDialogInterface.OnClickListener? = null
    private var mSecondaryButtonListener: IDSModalDialogInterface.OnClickListener? = null
    private var mPrimaryButtonListener: IDSModalDialogInterface.OnClickListener? = null
    /**
     * Assigned only in apply. A click that reaches a caller listener before apply would read it
     * uninitialized and throw.
     */
    private lateinit var mDialog: AppCompatDialog
    private lateinit var mDivider: View
    /**
     * Used as the side and bottom padding of mCtaLayout, and as its top padding when the padding
     * type is TOP.
     */
    private var mBackgroundInset: Int = 0
    private var mDismissiveButton: IDSButton? = null
    private var mSecondaryButton: IDSButton? = null
    private var mPrimaryButton: IDSButton? = null
    private var mButtonOrientation: ButtonOrientation = ButtonOrientation.HORIZONTAL
    private lateinit var mButtonLayout: LinearLayout
    private lateinit var mCtaLayout: LinearLayout
    private var mCtaLayoutPaddingType: IDSModalDialogInterface.CTALayoutPaddingType = IDSModalDialogInterface.CTALayoutPaddingType.NONE

    /**
     * Each constant supplies the layout params given to the buttons and the order in which buttons
     * and Space gaps go into mButtonLayout. setButtonOrientation maps by ordinal, so the constant
     * order must match IDSModalDialogInterface.CTAButtonOrientation.
     */
    enum class ButtonOrientation {
        HORIZONTAL {
            override fun createButtonLayoutParams(): LinearLayout.LayoutParams {
                // Zero width with weight 1 gives every button in the row an equal share of the
                // width.
                return LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            }

            // Row order is dismissive, secondary, primary, so primary ends up last. A later button
            // gets a Space before it only when something is already in the row.
            override fun addView(v: IDSModalDialogCTAView) {
                addHorizontalDismissiveView(v)
                addHorizontalSecondaryView(v)
                addHorizontalPrimaryView(v)
            }

            private fun addHorizontalPrimaryView(view: IDSModalDialogCTAView) {
                // childCount counts Space views too. Example with dismissive and primary: the
                // dismissive button makes the count 1, so a Space and the primary follow, giving
                // [dismissive, space, primary].
                if (view.mPrimaryButton != null && view.mButtonLayout.childCount < 2) {
                    if (view.mButtonLayout.childCount > 0) view.mButtonLayout.addView(createSpaceView(view))
                    view.mButtonLayout.addView(view.mPrimaryButton)
                }
            }

            private fun addHorizontalSecondaryView(view: IDSModalDialogCTAView) {
                if (view.mSecondaryButton != null) {
                    if (view.mButtonLayout.childCount > 0) view.mButtonLayout.addView(createSpaceView(view))
                    view.mButtonLayout.addView(view.mSecondaryButton)
                }
            }

            private fun addHorizontalDismissiveView(view: IDSModalDialogCTAView) {
                if (view.mDismissiveButton != null) {
                    view.mButtonLayout.addView(view.mDismissiveButton)
                }
            }

            private fun createSpaceView(view: IDSModalDialogCTAView): Space {
                // The gap has a fixed themed width and fills the row's height.
                val actionSectionNormalSpacingInlineButtons = IDSBaseDesignData.getThemedDimension(view.context, R.attr.ids_modalDialog_actionSectionNormalSpacingInlineButtons)
                val space = Space(view.context)
                space.layoutParams = LinearLayout.LayoutParams(actionSectionNormalSpacingInlineButtons, ViewGroup.LayoutParams.MATCH_PARENT)
                return space
            }
        },
        VERTICAL {
            override fun createButtonLayoutParams(): LinearLayout.LayoutParams {
                return LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            // The stack reverses the row order: primary on top, then secondary, dismissive at the
            // bottom, with a Space of themed height between neighbours.
            override fun addView(v: IDSModalDialogCTAView) {
                addVerticalPrimaryView(v)
                addVerticalSecondaryView(v)
                addVerticalDismissiveView(v)
            }

            private fun addVerticalDismissiveView(v: IDSModalDialogCTAView) {
                if (v.mDismissiveButton != null) {
                    if (v.mButtonLayout.childCount > 0) {
                        v.mButtonLayout.addView(createSpaceView(v))
                    }
                    v.mButtonLayout.addView(v.mDismissiveButton)

                }
            }

            private fun addVerticalSecondaryView(v: IDSModalDialogCTAView) {
                if (v.mSecondaryButton != null) {
                    if (v.mButtonLayout.childCount > 0) {
                        v.mButtonLayout.addView(createSpaceView(v))
                    }
                    v.mButtonLayout.addView(v.mSecondaryButton)
                }
            }

            private fun addVerticalPrimaryView(v: IDSModalDialogCTAView) {
                if (v.mPrimaryButton != null) {
                    v.mButtonLayout.addView(v.mPrimaryButton)
                }
            }

            private fun createSpaceView(v: IDSModalDialogCTAView): Space {
                val actionSectionNormalSpacingStackButtons =
                        IDSBaseDesignData.getThemedDimension(v.context, R.attr.ids_modalDialog_actionSectionNormalSpacingStackButtons)
                val space = Space(v.context)
                space.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionSectionNormalSpacingStackButtons)
                return space
            }
        };

        internal abstract fun createButtonLayoutParams(): LinearLayout.LayoutParams
        internal abstract fun addView(v: IDSModalDialogCTAView)
    }

    /**
     * updateButtonView must run before hasNoContents so the check sees the row rebuilt from the
     * buttons set now. With no buttons set, the whole action area is hidden.
     */
    override fun apply(dialog: AppCompatDialog) {

        mDialog = dialog

        updateButtonView()

        updateDivider()

        if (hasNoContents()) {
            mCtaLayout.visibility = View.GONE
        }

    }

    /**
     * Also resets the top padding to 0, so a TOP padding type set earlier is lost unless
     * setCtaLayoutPaddingType is called after this. Example: an inset of 16 gives padding (16, 0,
     * 16, 16).
     */
    fun setBackgroundInset(backgroundInset: Int) {
        mBackgroundInset = backgroundInset
        initCtaLayoutInsetDD()
    }

    /**
     * Each call builds a fresh IDSButton that replaces any earlier primary button. The stored text
     * and listener reach it only during apply.
     */
    fun setPrimaryButton(text: CharSequence, listener: IDSModalDialogInterface.OnClickListener?) {
        mPrimaryButtonText = text
        mPrimaryButtonListener = listener
        createPrimaryButton()
    }

    fun setSecondaryButton(text: CharSequence, listener: IDSModalDialogInterface.OnClickListener?) {
        mSecondaryButtonText = text
        mSecondaryButtonListener = listener
        createSecondaryButton()
    }

    fun setDismissiveButton(text: CharSequence, listener: IDSModalDialogInterface.OnClickListener?) {
        mDismissiveButtonText = text
        mDismissiveButtonListener = listener
        createDismissiveButton()
    }

    /**
     * The text is copied now and written back onto the button in apply, so a text change made on
     * the button in between is overwritten.
     */
    fun setPrimaryButton(button: IDSButton) {
        mPrimaryButton = button
        mPrimaryButtonText = button.text
    }

    fun setSecondaryButton(button: IDSButton) {
        mSecondaryButton = button
        mSecondaryButtonText = button.text
    }

    fun setDismissiveButton(button: IDSButton) {
        mDismissiveButton = button
        mDismissiveButtonText = button.text
    }

    /**
     * Only stores the listener, which has no effect unless a primary button exists. The click
     * handler reads this field at click time, so a change made after apply still takes effect.
     */
    fun setPrimaryButtonOnClickListener(listener: IDSModalDialogInterface.OnClickListener?) {
        mPrimaryButtonListener = listener
    }

    fun setSecondaryButtonOnClickListener(listener: IDSModalDialogInterface.OnClickListener?) {
        mSecondaryButtonListener = listener
    }

    fun setDismissiveButtonOnClickListener(listener: IDSModalDialogInterface.OnClickListener?) {
        mDismissiveButtonListener = listener
    }

    fun setButtonOrientation(orientation: IDSModalDialogInterface.CTAButtonOrientation) {
        // Converts by ordinal, so each orientation must sit at the same position in both enums. A
        // later apply with all three buttons set overrides this with VERTICAL.
        mButtonOrientation = ButtonOrientation.values()[orientation.ordinal]
    }

    /**
     * Read only in apply.
     */
    fun setShowDivider(show: Boolean) {
        mShowDivider = show
    }

    fun getButton(whichButton: IDSModalDialogInterface.CTAButtonType): IDSButton? {
        // Any type other than PRIMARY or SECONDARY yields the dismissive button. Each result is
        // null until that button has been set.
        return if (whichButton == IDSModalDialogInterface.CTAButtonType.PRIMARY) mPrimaryButton else if (whichButton == IDSModalDialogInterface.CTAButtonType.SECONDARY) mSecondaryButton else mDismissiveButton
    }

    fun setCtaLayoutPaddingType(paddingType: IDSModalDialogInterface.CTALayoutPaddingType) {
        mCtaLayoutPaddingType = paddingType
        updateCtaLayoutPaddingType()
    }

    /**
     * Space views are only added next to a button, so zero children means no buttons. The count
     * reflects the current buttons only after apply has rebuilt the row.
     */
    fun hasNoContents(): Boolean {
        return mButtonLayout.childCount == 0
    }

    /**
     * One listener is shared by all three buttons. It matches the clicked view against the current
     * button fields and passes mDialog and the matching type on. A view that matches none, or
     * whose listener is null, is ignored.
     */
    private val mButtonOnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {

            if (view == mPrimaryButton && mPrimaryButtonListener != null) {
                mPrimaryButtonListener?.onClick(mDialog, IDSModalDialogInterface.CTAButtonType.PRIMARY)
            } else if (view == mSecondaryButton && mSecondaryButtonListener != null) {
                mSecondaryButtonListener?.onClick(mDialog, IDSModalDialogInterface.CTAButtonType.SECONDARY)
            } else if (view == mDismissiveButton && mDismissiveButtonListener != null) {
                mDismissiveButtonListener?.onClick(mDialog, IDSModalDialogInterface.CTAButtonType.DISMISSIVE)
            }
        }
    }

    private fun createPrimaryButton() {
        mPrimaryButton = IDSButton(context)
    }

    private fun createSecondaryButton() {
        mSecondaryButton = IDSButton(context)
    }

    private fun createDismissiveButton() {
        mDismissiveButton = IDSButton(context)
    }

    private fun initCTAView() {
        // Inflating with this as the root attaches the layout's views under this FrameLayout,
        // which is why the findViewById calls below find them.
        View.inflate(context, R.layout.ids_modal_dialog_cta_view, this)
        mCtaLayout = findViewById(R.id.modalDialogCtaLayout)
        mButtonLayout = findViewById(R.id.modalDialogCtaButtonLayout)
        mDivider = findViewById(R.id.modalDialogCtaDivider)
        initModalDialogCtaDD()
    }

    private fun initModalDialogCtaDD() {
        initCtaLayoutInsetDD()
        initActionSectionSpacingDD()
        initButtonOrientationDD()
        initDividerDD()
    }

    private fun initCtaLayoutInsetDD() {
        // The top stays 0 here; only updateCtaLayoutPaddingType sets a nonzero top.
        mCtaLayout.setPadding(mBackgroundInset, 0, mBackgroundInset, mBackgroundInset)
    }

    private fun initActionSectionSpacingDD() {
        val actionSectionNormalSpacingLeft: Int = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_modalDialog_actionSectionNormalSpacingLeft)
        val actionSectionNormalSpacingRight: Int = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_modalDialog_actionSectionNormalSpacingRight)
        val actionSectionNormalSpacingTop: Int = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_modalDialog_actionSectionNormalSpacingTop)
        val actionSectionNormalSpacingBottom: Int = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_modalDialog_actionSectionNormalSpacingBottom)
        // The margins are edited in place on the existing params before the first layout.
        // getDesiredWidth later reads these same margins.
        val layoutParams = mButtonLayout.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.marginStart = actionSectionNormalSpacingLeft
        layoutParams.marginEnd = actionSectionNormalSpacingRight
        layoutParams.topMargin = actionSectionNormalSpacingTop
        layoutParams.bottomMargin = actionSectionNormalSpacingBottom
    }

    private fun initButtonOrientationDD() {
        // Only the exact string "vertical" selects VERTICAL; any other value falls back to
        // HORIZONTAL.
        mButtonOrientation = if ("vertical" == IDSBaseDesignData.getThemedString(context, R.attr.ids_modalDialog_actionSectionNormalOrientation)) {
            ButtonOrientation.VERTICAL
        } else {
            ButtonOrientation.HORIZONTAL
        }
    }

    private fun initDividerDD() {
        // Sizing the divider needs mCtaLayout's laid-out width, which is known only after layout,
        // so the work waits for the first global layout.
        mCtaLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                // Removing itself first makes the work run once. Later size changes do not resize
                // the divider.
                mCtaLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                setDividerLayoutParameters()
                setDividerColor()
                mCtaLayout.gravity = Gravity.NO_GRAVITY
            }

            private fun setDividerLayoutParameters() {
                val dividerHeight: Int = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_modalDialog_dividerNormalHeight)
                val dividerMarginLeft: Int = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_modalDialog_dividerNormalSpacingLeft)
                val dividerMarginRight: Int = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_modalDialog_dividerNormalSpacingRight)
                // Example: a width of 1000, padding 16+16, button-row margins 24+24 and divider
                // margins 8+8 give 1000 - 32 - 48 - 16 = 904.
                val dividerWidth: Int = getDesiredWidth(dividerMarginLeft, dividerMarginRight)

                val margins: Int = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_modalDialog_actionSectionNormalSpacingLeft)
                val marginEnd: Int = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_modalDialog_actionSectionNormalSpacingRight)

                val layoutParams: ViewGroup.MarginLayoutParams = mDivider.layoutParams as ViewGroup.MarginLayoutParams
                // Adding the action-section spacing to the divider's own spacing lines the divider
                // up inside the button row's inset edges.
                layoutParams.marginStart = margins + dividerMarginLeft
                layoutParams.marginEnd = marginEnd + dividerMarginRight
                layoutParams.height = dividerHeight
                layoutParams.width = dividerWidth
                // Setting the params again makes the new size and margins take effect.
                mDivider.layoutParams = layoutParams
            }

            @Suppress("LocalVariableName")
            private fun getDesiredWidth(dividerMarginLeft: Int, dividerMarginRight: Int): Int {
                val layoutParams = mButtonLayout.layoutParams as ViewGroup.MarginLayoutParams
                val desiredWidth: Int = (mCtaLayout.width
                        - (mCtaLayout.paddingStart + mCtaLayout.paddingEnd)
                        - (layoutParams.marginStart + layoutParams.marginEnd)
                        - dividerMarginLeft
                        - dividerMarginRight)
                return desiredWidth
            }

            private fun setDividerColor() {
                val color: Int = IDSBaseDesignData.getThemedColor(context, R.attr.ids_modalDialog_dividerNormalColor)
                mDivider.setBackgroundColor(color)
            }

        })
    }

    /**
     * Make sure buttons have no parents, as we're about to move them around
     */
    private fun removeButtonsWithParents() {
        // Android's addView throws if the child already has a parent. Caller-supplied buttons, or
        // buttons left from an earlier apply, may still be attached somewhere.
        mPrimaryButton?.let {
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(mPrimaryButton)
            }
        }
        mSecondaryButton?.let {
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(mSecondaryButton)
            }
        }
        mDismissiveButton?.let {
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(mDismissiveButton)
            }
        }
    }

    private fun updateButtonView() {

        removeButtonsWithParents()

        // Also drops the Space views from an earlier apply, so gaps are not duplicated.
        mButtonLayout.removeAllViews()

        // With all three buttons set, VERTICAL wins over the theme or setter choice, and the field
        // keeps that value.
        setButtonOrientationByThreeButtonsOn()

        // This must follow the line above so the LinearLayout's orientation matches the final
        // choice.
        setLayoutOrientationByButtonOrientation()

        setupButtonView()

        // One LayoutParams instance is created and given to every button, so changing one button's
        // params changes them all.
        val layoutParams = mButtonOrientation.createButtonLayoutParams()

        setButtonLayoutParams(layoutParams)

        // Adding comes last so each button already has its params, text and click listener when it
        // enters the row.
        mButtonOrientation.addView(this)

    }

    private fun setLayoutOrientationByButtonOrientation() {
        mButtonLayout.orientation = if (mButtonOrientation == ButtonOrientation.HORIZONTAL) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
    }

    private fun setButtonOrientationByThreeButtonsOn() {
        if (mPrimaryButton != null && mSecondaryButton != null && mDismissiveButton != null) {
            mButtonOrientation = ButtonOrientation.VERTICAL
        }
    }

    private fun setupButtonView() {

        setupPrimaryButton()

        setupSecondaryButton()

        setupDismissiveButton()

    }

    private fun setupDismissiveButton() {
        // Visibility is forced to VISIBLE so a caller-supplied hidden button still shows, and the
        // text is reset to the stored text.
        mDismissiveButton?.visibility = View.VISIBLE
        mDismissiveButton?.text = mDismissiveButtonText
        mDismissiveButton?.setOnClickListener(mButtonOnClickListener)
    }

    private fun setupSecondaryButton() {
        mSecondaryButton?.visibility = View.VISIBLE
        mSecondaryButton?.text = mSecondaryButtonText
        mSecondaryButton?.setOnClickListener(mButtonOnClickListener)
    }

    private fun setupPrimaryButton() {
        mPrimaryButton?.visibility = View.VISIBLE
        mPrimaryButton?.text = mPrimaryButtonText
        mPrimaryButton?.setOnClickListener(mButtonOnClickListener)
    }

    private fun setButtonLayoutParams(layoutParams: LinearLayout.LayoutParams) {
        mPrimaryButton?.layoutParams = layoutParams
        mSecondaryButton?.layoutParams = layoutParams
        mDismissiveButton?.layoutParams = layoutParams
    }

    private fun updateDivider() {
        if (mShowDivider) {
            mDivider.visibility = VISIBLE
        } else {
            mDivider.visibility = GONE
        }
    }

    private fun updateCtaLayoutPaddingType() {
        // The other three sides are kept as they are. Only TOP changes the top padding, to the
        // inset; other types leave the current top padding unchanged rather than resetting it.
        // Example: after an inset of 16, TOP gives (16, 16, 16, 16).
        var paddingTop = mCtaLayout.paddingTop
        val paddingStart = mCtaLayout.paddingStart
        val paddingEnd = mCtaLayout.paddingEnd
        val paddingBottom = mCtaLayout.paddingBottom

        if (mCtaLayoutPaddingType == IDSModalDialogInterface.CTALayoutPaddingType.TOP) {
            paddingTop = mBackgroundInset
        }
        mCtaLayout.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom)
    }
}
