/*
 * Builds a vertical modal dialog body from three section views: header, content and
 * call-to-action. Construction adds the sections as children 0, 1 and 2 in that order and gives
 * all three the same themed background inset. The properties swap a section by replacing the child
 * at its index, so they rely on that order. apply passes the dialog to each section, then chooses
 * each section's edge padding from which other sections report no contents.
 */
package com.intuit.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatDialog

import com.intuit.uicomponents.interfaces.IDSModalDialogInterface

open class IDSModalDialogView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
): LinearLayout(context, attrs, defStyleAttr, defStyleRes), IDSModalDialogInterface {

    /**
     * Assigned in init, so they are set before any property getter or apply can read them.
     */
    private lateinit var mHeaderView: IDSModalDialogHeaderView
    private lateinit var mContentView: IDSModalDialogContentView
    private lateinit var mCtaView: IDSModalDialogCTAView

    var headerView: IDSModalDialogHeaderView
        get() = mHeaderView
        set(value) {
            mHeaderView = value
            // Index 0 holds the header because initModalDialogView adds it first.
            removeViewAt(0)
            addView(value, 0)
        }
    var contentView: IDSModalDialogContentView
        get() = mContentView
        set(value) {
            mContentView = value
            removeViewAt(1)
            addView(value, 1)
        }
    var ctaView: IDSModalDialogCTAView
        get() = mCtaView
        set(value) {
            mCtaView = value
            removeViewAt(2)
            // This appends rather than inserting. After index 2 is removed, two children remain,
            // so the new view lands at index 2.
            addView(value)
        }

    init {
        initModalDialogView(context)
    }

    override fun apply(dialog: AppCompatDialog) {
        mHeaderView.apply(dialog)
        mContentView.apply(dialog)
        mCtaView.apply(dialog)

        // Runs after the sections apply the dialog, so the emptiness checks see the sections as
        // apply left them.
        setLayoutPaddingType()
    }

    private fun initModalDialogView(context: Context) {
        orientation = VERTICAL
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Header section
        mHeaderView = IDSModalDialogHeaderView(context)
        addView(mHeaderView)

        // Content section
        mContentView = IDSModalDialogContentView(context)
        // A height of 0 with weight 1 makes the content take whatever vertical space the header
        // and CTA leave.
        mContentView.layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            0,
            1f
        )
        addView(mContentView)

        // CTA section
        mCtaView = IDSModalDialogCTAView(context)
        addView(mCtaView)
        setSubviewBackgroundInset()
    }

    private fun setSubviewBackgroundInset() {

        // One inset is read from the theme and applied to all three sections.
        val backgroundInset = IDSBaseDesignData.getThemedDimension(
            context, R.attr.ids_modalDialog_backgroundNormalInset
        )

        mHeaderView.setBackgroundInset(backgroundInset)
        mContentView.setBackgroundInset(backgroundInset)
        mCtaView.setBackgroundInset(backgroundInset)

    }

    private fun setLayoutPaddingType() {
        setHeaderLayoutPaddingType()
        setContentLayoutPaddingType()
        setCtaLayoutPaddingType()
    }

    private fun setHeaderLayoutPaddingType() {
        val isContentViewEmpty = mContentView.hasNoContents()
        val isCtaContentViewEmpty = mCtaView.hasNoContents()

        // The header gets bottom padding only when it is the only non-empty section.
        if (isContentViewEmpty && isCtaContentViewEmpty) {
            mHeaderView.setHeaderLayoutPaddingType(IDSModalDialogInterface.HeaderLayoutPaddingType.BOTTOM)
        } else {
            mHeaderView.setHeaderLayoutPaddingType(IDSModalDialogInterface.HeaderLayoutPaddingType.NONE)
        }
    }

    private fun setContentLayoutPaddingType() {
        val isHeaderViewEmpty = mHeaderView.hasNoContents()
        val isCtaContentViewEmpty = mCtaView.hasNoContents()

        // Content pads each outer edge that has no neighbour. With header and CTA both empty it
        // gets TOP_BOTTOM, with only the header empty TOP, with only the CTA empty BOTTOM, and
        // with neither empty NONE.
        if (isHeaderViewEmpty && isCtaContentViewEmpty) {
            mContentView.setContentLayoutPaddingType(IDSModalDialogInterface.ContentLayoutPaddingType.TOP_BOTTOM)
        } else if(isHeaderViewEmpty) {
            mContentView.setContentLayoutPaddingType(IDSModalDialogInterface.ContentLayoutPaddingType.TOP)
        } else if(isCtaContentViewEmpty) {
            mContentView.setContentLayoutPaddingType(IDSModalDialogInterface.ContentLayoutPaddingType.BOTTOM)
        } else {
            mContentView.setContentLayoutPaddingType(IDSModalDialogInterface.ContentLayoutPaddingType.NONE)
        }
    }

    private fun setCtaLayoutPaddingType() {
        val isHeaderViewEmpty = mHeaderView.hasNoContents()
        val isContentViewEmpty = mContentView.hasNoContents()

        // The CTA pads its top only when the header and content are both empty.
        if (isHeaderViewEmpty && isContentViewEmpty) {
            mCtaView.setCtaLayoutPaddingType(IDSModalDialogInterface.CTALayoutPaddingType.TOP)
        } else {
            mCtaView.setCtaLayoutPaddingType(IDSModalDialogInterface.CTALayoutPaddingType.NONE)
        }
    }
}
