/*
 * Builds the header strip of a modal dialog: an optional image, optional text and an optional
 * close button placed inside an inflated layout. Construction inflates the layout, binds its inner
 * views and applies themed spacing, alignment and text styling. Most setters only record state,
 * but setBackgroundInset and setHeaderLayoutPaddingType change padding right away. apply(dialog)
 * must be called after the setters: it adds the image and text views to the linear layout, then
 * sets up the close button, alignment, background and bottom margin, and hides the whole header if
 * nothing was added. The close button dismisses the dialog that was passed to apply.
 */
package com.intuit.uicomponents

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog

import com.intuit.uicomponents.interfaces.IDSModalDialogInterface
import com.intuit.uicomponents.interfaces.IDSModalDialogInterface.HeaderAlignment
import com.intuit.uicomponents.interfaces.IDSModalDialogInterface.HeaderImageSize
import com.intuit.uicomponents.interfaces.IDSModalDialogInterface.HeaderLayoutPaddingType

import java.io.FileNotFoundException

/**
 * Lays out the header section of a modal dialog with an image and/or text,
 * and an optional close button.
 */
class IDSModalDialogHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), IDSModalDialogInterface {

    /**
     * Outer container; apply sets it to GONE when hasNoContents() is true.
     */
    private lateinit var mHeaderLayout: FrameLayout
    /**
     * Used as left, top and right padding of mHeaderFrameLayout, and as bottom padding only when
     * the padding type is BOTTOM.
     */
    private var mBackgroundInset: Int = 0
    private lateinit var mHeaderLinearLayout: LinearLayout
    private lateinit var mHeaderFrameLayout: FrameLayout
    /**
     * Bound from the inflated layout in bindHeaderViews; callers can read it but not replace it.
     */
    lateinit var closeButton: IDSButton
        private set
    private var mShowCloseButton: Boolean = false
    private var mCloseButtonIconUri: Uri? = null
    /**
     * Filled in by initHeaderBackgroundColor only when apply runs with the background flag on;
     * otherwise it stays 0.
     */
    private var mHeaderBackgroundColor = 0

    private var mShowHeaderBackgroundColor: Boolean = false
    /**
     * Marker instance meaning "no image"; updateHeaderImage skips the image while mHeaderImage is
     * still this exact object.
     */
    private val noHeaderImage = ColorDrawable(Color.TRANSPARENT)
    private var mHeaderImage: Drawable = noHeaderImage
    private var mHeaderText: CharSequence = ""
    private var mHeaderAlignment = HeaderAlignment.CENTER
    private var mHeaderImageSize: HeaderImageSize = HeaderImageSize.MEDIUM_ICON
    /**
     * Created up front but added to the linear layout only when an image is set.
     */
    var headerImageView: ImageView = ImageView(context)
    private var mHeaderImageContentDescription = ""

    var headerTextView: TextView = TextView(context)

    private var mHeaderLayoutPaddingType = HeaderLayoutPaddingType.NONE

    /**
     * mDialog is already assigned when this runs, because the listener is attached only inside
     * apply, after mDialog is set.
     */
    private val mCloseButtonOnClickListener = View.OnClickListener {
        if (it == closeButton) {
            mDialog.dismiss()
        }
    }

    /**
     * Must stay below the headerTextView initializer, because updateTypographyDesignData styles
     * headerTextView and would hit an uninitialized field if this block ran first.
     */
    init {
        init(context)
    }

    private lateinit var mDialog: AppCompatDialog
    /**
     * Image and text are added first so that hasNoContents can see the children they create before
     * it decides whether to hide the header.
     */
    override fun apply(dialog: AppCompatDialog) {
        mDialog = dialog
        this.updateHeaderImageAndText()
        this.updateCloseButton()
        this.updateHeaderLayoutAlignment()
        this.updateHeaderBackgroundColor()
        this.updateHeaderBottomMargin()
        if (hasNoContents()) {
            mHeaderLayout.visibility = View.GONE
        }
    }

    /**
     * initHeaderLayoutInsetDD resets bottom padding to 0, so a BOTTOM padding type must be set
     * again after calling this for it to take effect.
     */
    fun setBackgroundInset(inset: Int) {
        mBackgroundInset = inset
        initHeaderLayoutInsetDD()
    }

    /**
     * A null URI changes nothing. The stream is closed by use. If decoding returns null, the
     * previous image is kept. A missing file is printed and ignored; other exceptions propagate to
     * the caller.
     */
    fun setHeaderImage(headerImageUri: Uri?) {
        headerImageUri?.let {
            try {
                context.contentResolver.openInputStream(headerImageUri).use {
                    val tv = TypedValue()
                    val drawable: Drawable? = Drawable.createFromResourceStream(resources, tv, it, headerImageUri.toString())
                    if (drawable != null) {
                        mHeaderImage = drawable
                    }
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    fun setHeaderImage(drawable: Drawable) {
        mHeaderImage = drawable
    }

    /**
     * An id that resolves to no drawable falls back to a new transparent drawable.
     */
    fun setHeaderImage(imageId: Int) {
        val drawable: Drawable? = context.getDrawable(imageId)
        mHeaderImage = drawable ?: ColorDrawable(Color.TRANSPARENT)
    }

    /**
     * The string is resolved right away and applied to the image view during apply.
     */
    fun setHeaderImageContentDescription(contentDescriptionId: Int) {
        mHeaderImageContentDescription = context.getString(contentDescriptionId)
    }

    fun setHeaderImageSize(imageSize: HeaderImageSize) {
        mHeaderImageSize = imageSize
    }

    fun setHeaderText(text: CharSequence) {
        mHeaderText = text
    }

    fun setHeaderText(textId: Int) {
        mHeaderText = context.getText(textId)
    }

    fun showHeaderBackgroundColor(show: Boolean) {
        mShowHeaderBackgroundColor = show
    }

    fun showCloseButton(enabled: Boolean) {
        mShowCloseButton = enabled
    }

    fun setCloseButtonIcon(uri: Uri) {
        mCloseButtonIconUri = uri
    }

    fun setHeaderAlignment(alignment: HeaderAlignment) {
        mHeaderAlignment = alignment
    }

    /**
     * With NONE the current bottom padding is kept; with BOTTOM it becomes mBackgroundInset.
     */
    fun setHeaderLayoutPaddingType(paddingType: HeaderLayoutPaddingType) {
        mHeaderLayoutPaddingType = paddingType
        updateHeaderLayoutPadding()
    }

    /**
     * True only when neither image nor text was added to the linear layout and the close button
     * flag is off; meaningful only after apply has added the children.
     */
    fun hasNoContents(): Boolean {
        return mHeaderLinearLayout.childCount == 0 && !mShowCloseButton
    }

    /**
     * Inflation and binding must come first, because every later step reads the bound views.
     */
    private fun init(context: Context) {
        inflate(context, R.layout.ids_modal_dialog_header_view, this)
        bindHeaderViews()
        initModalDialogHeaderDD()
        updateTypographyDesignData()
    }

    private fun bindHeaderViews() {
        mHeaderLayout = findViewById(R.id.modalDialogHeaderOutSideLayout)
        mHeaderFrameLayout = findViewById(R.id.modalDialogHeaderFrameLayout)
        mHeaderLinearLayout = findViewById(R.id.modalDialogHeaderLinearLayout)
        closeButton = findViewById(R.id.modalDialogHeaderCloseButton)
    }

    private fun initModalDialogHeaderDD() {
        initHeaderLayoutInsetDD()
        initHeaderSectionSpacingDD()
        initHeaderAlignmentDD()
    }

    /**
     * Bottom padding is forced to 0 here; only updateHeaderLayoutPadding can raise it again.
     */
    private fun initHeaderLayoutInsetDD() {
        val inset = mBackgroundInset
        mHeaderFrameLayout.setPadding(inset, inset, inset, 0)
    }

    private fun initHeaderSectionSpacingDD() {
        val layoutParams = mHeaderLinearLayout.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.marginStart =
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_modalDialog_headerSectionNormalSpacingLeft)
        layoutParams.marginEnd =
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_modalDialog_headerSectionNormalSpacingRight)
        layoutParams.topMargin =
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_modalDialog_headerSectionNormalSpacingTop)
        layoutParams.bottomMargin =
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_modalDialog_headerSectionNormalSpacingBottom)
    }

    /**
     * Any themed value other than "left" gives CENTER. This runs at construction, so a later
     * setHeaderAlignment call overrides it.
     */
    private fun initHeaderAlignmentDD() {
        val alignment = IDSBaseDesignData.getThemedString(context, R.attr.ids_modalDialog_headerSectionNormalAlignment)
        mHeaderAlignment = if (alignment == "left") HeaderAlignment.LEFT else HeaderAlignment.CENTER
    }

    /**
     * The themed opacity is a percentage scaled to 0–255 with integer division. For example, 50
     * gives 50*255/100 = 127, and the themed color keeps its RGB.
     */
    private fun initHeaderBackgroundColor() {
        val alpha: Int =
            IDSBaseDesignData.getThemedInteger(context, R.attr.ids_modalDialog_backgroundNormalOpacity) * 255 / 100
        val color = IDSBaseDesignData.getThemedColor(context, R.attr.ids_modalDialog_backgroundNormalColor)
        mHeaderBackgroundColor = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
    }

    private fun updateHeaderBackgroundColor() {
        if (mShowHeaderBackgroundColor) {
            initHeaderBackgroundColor()
            mHeaderFrameLayout.setBackgroundColor(mHeaderBackgroundColor)
        }
    }

    private fun updateHeaderImageAndText() {
        updateHeaderImage()
        updateHeaderText()
    }

    /**
     * Adds the image view first, so any text added later is placed beneath it with a spacer.
     */
    private fun updateHeaderImage() {
        if (mHeaderImage != noHeaderImage) {
            createHeaderImageView()
            headerImageView.setImageDrawable(mHeaderImage)
            setupHeaderImageContentDescription()
            mHeaderLinearLayout.addView(headerImageView)
            setHeaderImageViewSize()
        }
    }

    private fun setupHeaderImageContentDescription() {
        headerImageView.contentDescription = mHeaderImageContentDescription
    }

    /**
     * maxHeight limits the image only because setupHeaderImageView turns on adjustViewBounds.
     */
    private fun createHeaderImageView() {
        setupHeaderImageView()
        headerImageView.maxHeight = IDSBaseDesignData.getThemedDimension(
            context,
            R.attr.ids_modalDialog_headerImageLargeNormalMaxHeight
        )
    }

    private fun setupHeaderImageView() {
        headerImageView.layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        headerImageView.id = R.id.ids_modalDialogHeaderImage
        headerImageView.adjustViewBounds = true
        headerImageView.isFocusable = true
    }

    /**
     * Sizing waits for the first layout pass so the measured size exists. The listener removes
     * itself, so it runs once. For any size other than NONE, SMALL_ICON or MEDIUM_ICON, the
     * measured width and height are kept.
     */
    private fun setHeaderImageViewSize() {
        headerImageView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                headerImageView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                headerImageView.scaleType = ImageView.ScaleType.FIT_XY
                headerImageView.layoutParams.width = getHeaderViewImageWidth()
                headerImageView.layoutParams.height = getHeaderViewImageHeight()
            }

            // NONE gives 0; small and medium icons use their themed heights.
            private fun getHeaderViewImageHeight(): Int {
                var height = headerImageView.height
                if (mHeaderImageSize == HeaderImageSize.NONE) {
                    height = 0
                } else if (mHeaderImageSize == HeaderImageSize.SMALL_ICON) {
                    height = IDSBaseDesignData.getThemedDimension(
                        context,
                        R.attr.ids_modalDialog_headerIconSmNormalHeight
                    )
                } else if (mHeaderImageSize == HeaderImageSize.MEDIUM_ICON) {
                    height = IDSBaseDesignData.getThemedDimension(
                        context,
                        R.attr.ids_modalDialog_headerIconMdNormalHeight
                    )
                }
                return height
            }

            // Follows the same rules as the height, using the themed widths.
            private fun getHeaderViewImageWidth(): Int {
                var width = headerImageView.width
                if (mHeaderImageSize == HeaderImageSize.NONE) {
                    width = 0
                } else if (mHeaderImageSize == HeaderImageSize.SMALL_ICON) {
                    width = IDSBaseDesignData.getThemedDimension(
                        context,
                        R.attr.ids_modalDialog_headerIconSmNormalWidth
                    )
                } else if (mHeaderImageSize == HeaderImageSize.MEDIUM_ICON) {
                    width = IDSBaseDesignData.getThemedDimension(
                        context,
                        R.attr.ids_modalDialog_headerIconMdNormalWidth
                    )
                }
                return width
            }
        })
    }

    /**
     * Empty text adds nothing, so a header with only an image has no spacer or text view.
     */
    private fun updateHeaderText() {
        if (mHeaderText.isNotEmpty()) {
            addHeaderSpaceView()
            addHeaderTextView()
            updateHeaderTextViewAlignment()
        }
    }

    private fun updateHeaderTextViewAlignment() {
        if (mHeaderAlignment == HeaderAlignment.LEFT) {
            headerTextView.gravity = Gravity.START
        } else {
            headerTextView.gravity = Gravity.CENTER
        }
    }

    private fun addHeaderTextView() {
        createHeaderTextView()
        headerTextView.text = mHeaderText
        headerTextView.isFocusable = true
        mHeaderLinearLayout.addView(headerTextView)
    }

    /**
     * A spacer is inserted only when a view, in practice the image, is already present, which
     * keeps image and text apart.
     */
    private fun addHeaderSpaceView() {
        if (mHeaderLinearLayout.childCount > 0) {
            mHeaderLinearLayout.addView(createSpaceView())
        }
    }

    private fun createSpaceView(): Space {
        val space = Space(context)
        val layoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getHeaderImageSpacing())
        space.layoutParams = layoutParams
        return space
    }

    /**
     * Starts with the large-image spacing and replaces it for small and medium icons; every other
     * size keeps the large value.
     */
    private fun getHeaderImageSpacing(): Int {
        var spacingBottom: Int =
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_modalDialog_headerImageLargeNormalSpacingBottom)
        if (mHeaderImageSize == HeaderImageSize.SMALL_ICON) {
            spacingBottom =
                IDSBaseDesignData.getThemedDimension(context, R.attr.ids_modalDialog_headerIconSmNormalSpacingBottom)
        } else if (mHeaderImageSize == HeaderImageSize.MEDIUM_ICON) {
            spacingBottom =
                IDSBaseDesignData.getThemedDimension(context, R.attr.ids_modalDialog_headerIconMdNormalSpacingBottom)
        }
        return spacingBottom
    }

    /**
     * Typography is applied here and again at construction, so the text view always receives the
     * themed style before it is added.
     */
    private fun createHeaderTextView() {
        setupHeaderTextView()
        updateTypographyDesignData()
    }

    private fun setupHeaderTextView() {
        val layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        headerTextView.layoutParams = layoutParams
        headerTextView.id = R.id.ids_modalDialogHeaderText
        // Long headlines are cut off after two lines.
        headerTextView.maxLines = 2
    }

    /**
     * Order matters: the line-spacing step reads font metrics, so typeface and size must be set
     * before it.
     */
    private fun updateTypographyDesignData() {
        setHeaderTextViewTypeface()
        setHeaderTextViewFontSize()
        setHeaderTextViewLineSpacing()
        setHeaderTextColor()
    }

    private fun setHeaderTextColor() {
        val headerTextColor = IDSBaseDesignData.getThemedColor(context, R.attr.ids_modalDialog_headlineNormalColor)
        headerTextView.setTextColor(headerTextColor)
    }

    private fun setHeaderTextViewTypeface() {
        val fontFamily = IDSBaseDesignData.getThemedString(context, R.attr.ids_modalDialog_headlineNormalFont)
        val fontStyle = IDSBaseDesignData.getThemedString(context, R.attr.ids_modalDialog_headlineNormalFontStyle)
        val fontWeight =
            IDSBaseDesignData.getThemedInteger(context, R.attr.ids_modalDialog_headlineNormalFontWeight)

        headerTextView.typeface =
            IDSBaseDesignData.getThemedTypeface(context, fontFamily, fontStyle, fontWeight)
    }

    /**
     * The themed dimension is in pixels, while the textSize property is read as sp, so the value
     * is converted with Utility.getDPFromPixels.
     */
    private fun setHeaderTextViewFontSize() {
        val fontSize = IDSBaseDesignData.getThemedDimension(
            context,
            R.attr.ids_modalDialog_headlineNormalFontSize
        ).toFloat()
        headerTextView.textSize = Utility.getDPFromPixels(fontSize).toFloat()
    }

    private fun setHeaderTextViewLineSpacing() {
        val lineHeight =
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_modalDialog_headlineNormalLineHeight)
        // Extra spacing is the themed line height minus the font's bottom-to-top span. For
        // example, a 28 px line height and a 22 px span add 6 px.
        val extraLineSpacing: Float = lineHeight - (headerTextView.paint.fontMetrics.bottom -
            headerTextView.paint.fontMetrics.top)
        headerTextView.setLineSpacing(extraLineSpacing, 1f)
    }

    private fun updateCloseButton() {
        if (mShowCloseButton) {
            setupVisibleCloseButton()
        } else {
            setupGoneCloseButton()
        }
    }

    /**
     * Brings the top margin back to the normal themed spacing, undoing any extra space reserved
     * for the close icon.
     */
    private fun setupGoneCloseButton() {
        val layoutParams = mHeaderLinearLayout.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin =
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_modalDialog_headerSectionNormalSpacingTop)
        closeButton.visibility = View.GONE
    }

    /**
     * The top margin reserves a row for the close icon: close spacing plus the intrinsic height of
     * ids_close. For example, 8 + 24 gives 32 px above the content.
     */
    private fun setupVisibleCloseButton() {
        val layoutParams = mHeaderLinearLayout.layoutParams as ViewGroup.MarginLayoutParams
        val spaceForClose: Int =
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_modalDialog_headerSectionCloseSpacingTop)
        layoutParams.topMargin =
            spaceForClose + resources.getDrawable(R.drawable.ids_close, context.theme).intrinsicHeight
        closeButton.visibility = View.VISIBLE
        closeButton.contentDescription = resources.getString(R.string.ids_modal_dialog_header_close)
        setupCloseButtonIcon()
        closeButton.setOnClickListener(mCloseButtonOnClickListener)
    }

    private fun setupCloseButtonIcon() {
        // Without a URI, the button keeps whatever icon its layout defines.
        mCloseButtonIconUri?.let { closeButton.iconUri = it }
    }

    /**
     * Matches the text gravity set in updateHeaderTextViewAlignment; both read mHeaderAlignment
     * when apply runs.
     */
    private fun updateHeaderLayoutAlignment() {
        if (mHeaderAlignment == HeaderAlignment.LEFT) {
            mHeaderLinearLayout.gravity = Gravity.START
        } else {
            mHeaderLinearLayout.gravity = Gravity.CENTER
        }
    }

    /**
     * A header with a background color uses its own bottom spacing instead of the normal spacing
     * set at construction.
     */
    private fun updateHeaderBottomMargin() {
        val lp = mHeaderLinearLayout.layoutParams as ViewGroup.MarginLayoutParams
        if (mShowHeaderBackgroundColor) {
            lp.bottomMargin = IDSBaseDesignData.getThemedDimension(
                context,
                R.attr.ids_modalDialog_headerSectionBgColorSpacingBottom
            )
        } else {
            lp.bottomMargin =
                IDSBaseDesignData.getThemedDimension(context, R.attr.ids_modalDialog_headerSectionNormalSpacingBottom)
        }
    }

    /**
     * Only the bottom padding can change here; start, top and end padding are copied back
     * unchanged.
     */
    private fun updateHeaderLayoutPadding() {
        var paddingBottom: Int = mHeaderFrameLayout.paddingBottom
        if (mHeaderLayoutPaddingType == HeaderLayoutPaddingType.BOTTOM) {
            paddingBottom = mBackgroundInset
        }
        mHeaderFrameLayout.setPadding(
            mHeaderFrameLayout.paddingStart,
            mHeaderFrameLayout.paddingTop,
            mHeaderFrameLayout.paddingEnd,
            paddingBottom
        )
    }
}
