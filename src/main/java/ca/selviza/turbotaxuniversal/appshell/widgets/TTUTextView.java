/*
 * Text view that takes its font, pixel text size, text colour and selection highlight colour from
 * XML attributes or resource defaults. Both constructors end in init. Unlike TTUButton, a fontType
 * of -1 keeps the inherited typeface, and the setters ignore a size or colour of zero.
 */
package ca.selviza.turbotaxuniversal.appshell.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import ca.selviza.turbotax.mobile.R;
import ca.selviza.turbotaxuniversal.appshell.utils.FontLibrary;

public class TTUTextView extends AppCompatTextView {

    private int textSize;
    private int textStyle = Typeface.NORMAL;
    private int typeFace = FontLibrary.FONT_REGULAR;
    private int textColor;

    public TTUTextView(Context context) {
        super(context);
        init();
    }

    public TTUTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Resources.Theme theme = context.getTheme();
        TypedArray ta = theme.obtainStyledAttributes(attrs,
                R.styleable.TTUTextView, 0, 0);
        try {
            textSize = ta.getDimensionPixelSize(R.styleable.TTUTextView_textSize, FontLibrary.getFontSize(context));
            textColor = ta.getColor(R.styleable.TTUTextView_textColor, ContextCompat.getColor(context, ca.selviza.tto.mobile.R.color.text_color));
            textStyle = ta.getInt(R.styleable.TTUTextView_textStyle, Typeface.NORMAL);
            // A missing fontType becomes -1, which setTypeface treats as "keep the current
            // typeface".
            typeFace = ta.getInt(R.styleable.TTUTextView_fontType, -1);
        } finally {
            ta.recycle();
        }
        init();
    }

    private void init() {
        if (isInEditMode()) {
            return;
        }
        setTypeFace(typeFace);
        // Zero, as with the code-only constructor, falls back to the normal_size dimension.
        if (textSize == 0) {
            textSize = getContext().getResources().getDimensionPixelSize(ca.selviza.tto.mobile.R.dimen.normal_size);
        }
        setTextSize(textSize);
        if (textColor == 0) {

            textColor = ContextCompat.getColor(getContext(), ca.selviza.tto.mobile.R.color.text_color);
        }
        setTextColor(textColor);

        setHighlightColor(ContextCompat.getColor(getContext(), ca.selviza.tto.mobile.R.color.PON_link_highlighter));
    }

    public void setTextSize(int textSize) {
        if (textSize != 0)
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }


    /**
     * Ignores size 0 so a zero value never shrinks the text; any other size is passed to the
     * unit-based setTextSize.
     */
    public void setTextSize(int unit, int size) {
        if (size != 0)
            super.setTextSize(unit, size);
    }


    /**
     * Because 0 is skipped, a fully transparent colour passed as an int is never applied, and the
     * previous colour stays.
     */
    @Override
    public void setTextColor(int textColor) {
        if (textColor != 0)

            super.setTextColor(textColor);
    }

    public void setTypeFace(int type) {
        setTypeface(type, textStyle);
    }

    public void setTypeface(int type, int textStyle) {
        // -1 marks no font type, so the current typeface and style stay as they are.
        if (type != -1) {
            Typeface font = FontLibrary.getTypeface(getContext(), type);
            super.setTypeface(font, textStyle);
        }
    }
}
