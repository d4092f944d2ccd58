/*
 * A text view that turns ranges of its own text into clickable links, styled from theme
 * attributes, with an optional trailing icon and a larger tap area when one link covers the whole
 * text. addLink stores (start, length) pairs and their click handlers in two parallel lists. Every
 * registration and every later text change re-runs initText, which rebuilds the spanned text from
 * those lists. A single link uses a custom movement method that also accepts touches near the link
 * on adjacent lines; several links use the platform LinkMovementMethod and drop the icon.
 */
package com.intuit.uicomponents

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.TypefaceSpan
import android.util.AttributeSet
import android.util.Pair
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import java.io.FileNotFoundException

class IDSLink @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    /**
     * Each entry is (start index, length) and pairs by position with the handler at the same index
     * in mClickableSpanList.
     */
    private val mLinkLocationList = ArrayList<Pair<Int, Int>>()
    private val mClickableSpanList = ArrayList<ClickableSpan>()
    private var mGlyphDrawable: Drawable? = null
    private var mGlyphUri: Uri = Uri.EMPTY
    /**
     * Set once a single link spans the whole text and never reset; initGlyph shows a URI icon only
     * while this is true.
     */
    private var mAllTextClickable = false

    /**
     * Read-only views over the live lists, so later addLink calls show up through them.
     */
    val linkLocationList: List<Pair<Int, Int>> get() = mLinkLocationList
    val clickableSpanList: List<ClickableSpan> get() = mClickableSpanList

    // Re-applies the link spans whenever the text changes
    private val mTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // Detaching first keeps the text assignment inside initText from firing this watcher
            // again, which would recurse without end. Stored pairs are reapplied unchanged to the
            // new text.
            removeTextChangedListener(this)
            initText()
            addTextChangedListener(this)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // no-op
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // no-op
        }
    }

    internal fun isLinkUnderlined(): Boolean {
        // The link is underlined only when the themed decoration string is exactly "underline".
        return (IDSBaseDesignData.getThemedString(context, R.attr.ids_link_textNormalFontDecoration)) == "underline"
    }

    /**
     * Gives code inside anonymous objects, where this means the object, a way to reach the view.
     */
    val view: View
        get() = this

    init {
        // The list is still empty here, so initLink only attaches the watcher. A drawable given in
        // the layout is applied next by initAttributes.
        initLink()
        initAttributes(attrs)
        initText()
        initGlyph()
    }

    fun addLink(substring: String, clickableSpan: ClickableSpan?): IDSLink {
        // Only the first occurrence is linked; if the substring is absent, nothing is stored and
        // the view is returned unchanged.
        val i = this.text.toString().indexOf(substring)
        if (i != -1) {
            addLink(i, substring.length, clickableSpan)
        }
        return this
    }

    fun addLink(index: Int, length: Int, clickableSpan: ClickableSpan?): IDSLink {
        mLinkLocationList.add(Pair(index, length))
        // A null handler throws here, after the pair was already added, leaving the lists out of
        // step.
        mClickableSpanList.add(clickableSpan!!)
        initText()
        return this
    }

    /**
     * Call this after addLink; the icon appears only if the whole text is already one link.
     */
    fun setGlyphUri(uri: Uri): IDSLink {
        mGlyphUri = uri
        initGlyph()
        return this
    }

    val glyphUri: Uri get() = mGlyphUri

    private fun initLink() {
        initText()
        initGlyph()
        addTextChangedListener(mTextWatcher)
    }

    private fun initText() {
        if (mLinkLocationList.isNotEmpty()) {
            initLinks()
        }
    }

    private fun initLinks() {
        when {
            // Exactly one stored link takes the else branch, since initText calls this only when
            // the list is non-empty.
            mLinkLocationList.size > 1 -> setMultipleLinkSpannables()
            else -> setSingleLinkSpannable()
        }
    }

    private fun setSingleLinkSpannable() {
        setMovementMethod(CustomLinkMovementMethod())
        configureLinkIfAllText()
        setSpannable(mLinkLocationList[0], mClickableSpanList[0])
    }

    private fun configureLinkIfAllText() {
        if (allTextIsInLink()) {
            increaseTapTarget()
            mAllTextClickable = true
        } else {
            // A partial link never shows the trailing icon.
            setGlyph(null)
        }
    }

    private fun allTextIsInLink(): Boolean {
        // For example, the text "Learn more" with the pair (0, 10) is all link; (0, 5) is not.
        return mLinkLocationList[0].first == 0 && text.length == mLinkLocationList[0].second
    }

    private fun setMultipleLinkSpannables() {
        setMovementMethod(LinkMovementMethod.getInstance())
        setGlyph(null)
        val size: Int = mLinkLocationList.size
        for (i in 0 until size) {
            val indexLengthPair: Pair<Int, Int> = mLinkLocationList[i]
            val clickableSpan: ClickableSpan = mClickableSpanList[i]
            // Each pass copies the current text, spans included, so earlier links survive the next
            // assignment.
            setSpannable(indexLengthPair, clickableSpan)
        }
    }

    private fun setSpannable(
        indexLengthPair: Pair<Int, Int>,
        clickableSpan: ClickableSpan
    ) {
        try {
            text = createSpannableString(indexLengthPair, clickableSpan)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun createSpannableString(
        indexLengthPair: Pair<Int, Int>,
        clickableSpan: ClickableSpan
    ): SpannableString {

        val linkFont = IDSBaseDesignData.getThemedString(context,R.attr.ids_link_textNormalFont)

        val linkFontWeight = IDSBaseDesignData.getThemedInteger(context,R.attr.ids_link_textNormalFontWeight)

        val newFont = IDSBaseDesignData.getThemedTypeface(context, linkFont, "normal", linkFontWeight)

        val spannableStringBuilder = SpannableString(text)

        val typefaceSpan = CustomTypefaceSpan("", newFont)
        // Exclusive-exclusive range [start, start+length): the pair (6, 4) styles characters 6
        // through 9 and does not grow when text is typed at either edge.
        spannableStringBuilder.setSpan(
            typefaceSpan,
            indexLengthPair.first,
            indexLengthPair.first + indexLengthPair.second,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The caller's span is wrapped so the link's colour and underline come from the theme,
        // while clicks still reach the caller's handler.
        val span = MyClickableSpan(clickableSpan)
        spannableStringBuilder.setSpan(
            span,
            indexLengthPair.first,
            indexLengthPair.first + indexLengthPair.second,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableStringBuilder
    }

    private fun increaseTapTarget() {
        // Without a parent yet, for example during construction, no enlargement happens.
        if (parent == null) return
        (parent as ViewGroup).post(object : Runnable {
            override fun run() {
                increaseTapBounds()
            }

            private fun increaseTapBounds() {
                val delegateArea = Rect()
                increaseBounds(delegateArea)
                val touchDelegate = TouchDelegate(delegateArea, view)
                (parent as ViewGroup).touchDelegate = touchDelegate
            }

            private fun increaseBounds(delegateArea: Rect) {
                // The view's hit rectangle in parent coordinates is grown by 8dp on each side.
                getHitRect(delegateArea)
                delegateArea.top -= Utility.getPixelsFromDP(8f)
                delegateArea.right = delegateArea.right + Utility.getPixelsFromDP(8f)
                delegateArea.bottom = delegateArea.bottom + Utility.getPixelsFromDP(8f)
                delegateArea.left -= Utility.getPixelsFromDP(8f)
            }
        })
    }

    private fun initGlyph() {
        if (mAllTextClickable && mGlyphUri != Uri.EMPTY) {
            setGlyph(resolveIconUri(mGlyphUri))
        }
    }

    private fun setGlyph(glyph: Drawable?) {
        // A null glyph clears the drawable but keeps the last stored mGlyphDrawable, so link text
        // keeps the icon colour.
        if(glyph != null) {
            mGlyphDrawable = glyph
            setGlyphColorAndDimensions(glyph)
        }
        // Placed in the end (right) compound slot; bounds must be set first or the drawable draws
        // with zero size.
        setCompoundDrawables(null, null, glyph, null)
        setPaddingBetweenTextAndGlyph()
    }

    private fun setPaddingBetweenTextAndGlyph() {
        setCompoundDrawablePadding(IDSBaseDesignData.getThemedDimension(context,R.attr.ids_link_iconNormalMarginLeft))
    }

    private fun setGlyphColorAndDimensions(glyph: Drawable) {
        glyph.setTint(IDSBaseDesignData.getThemedColor(context,R.attr.ids_link_iconNormalColor))
        val height = IDSBaseDesignData.getThemedDimension(context,R.attr.ids_link_iconNormalHeight)
        val width = IDSBaseDesignData.getThemedDimension(context,R.attr.ids_link_iconNormalWidth)
        glyph.setBounds(0, 0, width, height)
    }

    private fun resolveIconUri(uri: Uri): Drawable? {
        var glyphDrawable: Drawable? = null
        try {
            // A missing file is logged and yields null, which setGlyph treats as removing the
            // icon.
            glyphDrawable = context.contentResolver.openInputStream(uri)
                .use { Drawable.createFromStream(it, uri.toString()) }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        return glyphDrawable
    }

    private fun initAttributes(attributeSet: AttributeSet?) {
        with (context.theme.obtainStyledAttributes(
            attributeSet,
            R.styleable.IDSLink, 0, 0
        ))
        {
            getDrawable(R.styleable.IDSLink_drawable)?.let { mGlyphDrawable ->
                setGlyph(mGlyphDrawable)
            }
            // The typed array must be recycled once its values are read.
            recycle()
        }
    }

    private inner class MyClickableSpan internal constructor(
        internal var clickableSpan: ClickableSpan?
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            clickableSpan?.onClick(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = isLinkUnderlined()
            // Link text takes the icon colour whenever a glyph was ever set, and the normal link
            // colour otherwise.
            ds.color = when (mGlyphDrawable != null) {
                true -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_link_iconNormalColor)
                else -> IDSBaseDesignData.getThemedColor(context, R.attr.ids_link_textNormalColor)
            }
        }
    }

    private inner class CustomTypefaceSpan(family: String, private val newType: Typeface) :
        TypefaceSpan(family) {
        override fun updateDrawState(ds: TextPaint) {
            applyCustomTypeFace(ds, newType)
        }

        override fun updateMeasureState(paint: TextPaint) {
            applyCustomTypeFace(paint, newType)
        }

        private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
            val old = paint.typeface
            val oldStyle = old?.style ?: 0
            // Style bits the old paint had but the new typeface lacks. Old BOLD_ITALIC (3) with a
            // BOLD (1) typeface gives 3 and not 1 = 2, so only italic is faked.
            val fake = oldStyle and tf.style.inv()
            setPaintTypeface(paint,tf,fake)
        }

        private fun setPaintTypeface(paint: Paint, tf: Typeface, fake: Int) {
            paint.isFakeBoldText = fake and Typeface.BOLD !=0
            // A skew of -0.25 stands in for italic; the skew is not cleared when italic is not
            // needed.
            if (fake and Typeface.ITALIC != 0) paint.textSkewX = -0.25f
            paint.typeface = tf
        }
    }

    private inner class CustomLinkMovementMethod: LinkMovementMethod(){
        internal lateinit var widget: TextView
        internal lateinit var inputBuffer: Spannable
        internal var action = 0
        internal var touchX = 0
        internal var touchY = 0

        override fun onTouchEvent(
            widget: TextView,
            buffer: Spannable,
            event: MotionEvent
        ): Boolean {
            setLocalValues(widget,buffer,event)
            if(checkTapsOnLinksOnLinesNearby()) return true
            Selection.removeSelection(buffer)
            return super.onTouchEvent(widget, buffer, event)
        }

        private fun setLocalValues(widget: TextView, buffer: Spannable, event: MotionEvent) {
            action = event.action
            this.widget = widget
            this.inputBuffer = buffer
            // Converts view coordinates into layout coordinates by removing the padding and adding
            // the scroll offset.
            touchX = (event.x.toInt()) - widget.totalPaddingLeft + widget.scrollX
            touchY = (event.y.toInt()) - widget.totalPaddingTop + widget.scrollY
        }

        // Also accepts taps on links in the line above or below the touched one
        private fun checkTapsOnLinksOnLinesNearby(): Boolean {
            val line = widget.layout.getLineForVertical(touchY)
            // Lines are tried above, then on, then below the touched line; lines outside 0 until
            // lineCount, such as -1 on the first line, are skipped.
            for(i in -1..1){
                if(line+i in 0 until widget.lineCount){
                    val touchOffset = widget.layout.getOffsetForHorizontal(line+i, touchX.toFloat())
                    if(checkLinkTouches(touchOffset)) return true
                }
            }
            return false
        }

        private fun checkLinkTouches(touchOffset: Int): Boolean{
            // A two-character margin on each side of the offset counts as a hit.
            val links = inputBuffer.getSpans(touchOffset-2, touchOffset+2, ClickableSpan::class.java)
            if(links.isNotEmpty()){
                clickOrSelect(links)
                return true
            }
            return false
        }

        private fun clickOrSelect(links: Array<ClickableSpan>) {
            // Up clicks the first span found, down selects its range; other actions are still
            // consumed without effect.
            when (action) {
                MotionEvent.ACTION_UP -> links[0].onClick(widget)
                MotionEvent.ACTION_DOWN -> Selection.setSelection(
                    inputBuffer,
                    inputBuffer.getSpanStart(links[0]),
                    inputBuffer.getSpanEnd(links[0])
                )
            }
        }
    }
}
