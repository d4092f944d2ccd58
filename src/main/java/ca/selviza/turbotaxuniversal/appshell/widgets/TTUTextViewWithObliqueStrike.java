/*
 * Text view styled like TTUTextView, using the same TTUTextView attributes, that paints a
 * horizontal line across its middle after the text is drawn. init sets the font, size, colour and
 * highlight, then prepares the Paint in the strike_through colour that onDraw uses. The line's
 * span comes from the view width, the text size and the padding.
 */
package ca.selviza.turbotaxuniversal.appshell.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import ca.selviza.turbotax.mobile.R;
import ca.selviza.turbotaxuniversal.appshell.utils.FontLibrary;

public class TTUTextViewWithObliqueStrike extends AppCompatTextView {

    private int textSize;
    private int textStyle = Typeface.NORMAL;
    private int typeFace = FontLibrary.FONT_REGULAR;
    private int textColor;
    private int dividerColor;//color of the strike line.
    private Paint paint;

    public TTUTextViewWithObliqueStrike(Context context) {
        super(context);
            // Construction in code leaves textSize and textColor at 0, so init falls back to
            // normal_size and the strike_through colour.
            init(context);

    }

    public TTUTextViewWithObliqueStrike(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Resources.Theme theme = context.getTheme();
        // Reads the TTUTextView attribute set, so the same XML attributes apply to both views.
        TypedArray ta = theme.obtainStyledAttributes(attrs,
                R.styleable.TTUTextView, 0, 0);
        try {
            textSize = ta.getDimensionPixelSize(R.styleable.TTUTextView_textSize, FontLibrary.getFontSize(context));
            textColor = ta.getColor(R.styleable.TTUTextView_textColor, ContextCompat.getColor(context, ca.selviza.tto.mobile.R.color.text_color));
            textStyle = ta.getInt(R.styleable.TTUTextView_textStyle, Typeface.NORMAL);
            // Unlike TTUTextView, an absent fontType defaults to FONT_REGULAR, so a font is always
            // applied.
            typeFace = ta.getInt(R.styleable.TTUTextView_fontType, FontLibrary.FONT_REGULAR);
        } finally {
            ta.recycle();
        }
        init(context);
    }

    private void init(Context context) {
        if (isInEditMode()) {
            return;
        }
        setTypeFace(typeFace);
        if (textSize == 0) {
            textSize = getContext().getResources().getDimensionPixelSize(ca.selviza.tto.mobile.R.dimen.normal_size);
        }
        setTextSize(textSize);
        if (textColor == 0) {

            // Falls back to strike_through rather than text_color, so a view built in code draws
            // its text in the line colour.
            textColor = ContextCompat.getColor(getContext(), ca.selviza.tto.mobile.R.color.strike_through);
        }
        setTextColor(textColor);

        setHighlightColor(ContextCompat.getColor(getContext(), ca.selviza.tto.mobile.R.color.PON_link_highlighter));

        context.getResources();
        //init the paint
        dividerColor = ContextCompat.getColor(context, ca.selviza.tto.mobile.R.color.strike_through);
        paint = new Paint();
        paint.setColor(dividerColor);
        // The line is 3 px wide.
        paint.setStrokeWidth(3);
    }

    /**
     * Draws from width/2 minus 1.5 times the text size minus the left padding, to width/2 plus 1.5
     * times the text size minus the right padding, at height/2. For width 300, text size 40 and
     * padding 10 on each side, x runs from 80 to 200; getWidth()/2 uses integer division and the
     * rest is float.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing the text first puts the line on top of it.
        super.onDraw(canvas);


        // Strike line across the middle of the view
        canvas.drawLine(
                (getWidth() / 2 - getTextSize()) -(getTextSize()/2) - getPaddingLeft(),getHeight() / 2, (getWidth() / 2 + (getTextSize())) + (getTextSize()/2) - getPaddingRight(), getHeight() / 2, paint);

    }

    public void setTypeFace(int type) {
        setTypeface(type, textStyle);
    }

    /**
     * Unlike TTUTextView, every type value is passed to FontLibrary, -1 included.
     */
    public void setTypeface(int type, int textStyle) {
            Typeface font = FontLibrary.getTypeface(getContext(), type);
            super.setTypeface(font, textStyle);
    }
    /**
     * Same zero-skipping setters as TTUTextView: a size or colour of 0 leaves the current value.
     */
    public void setTextSize(int textSize) {
        if (textSize != 0)
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setTextSize(int unit, int size) {
        if (size != 0)
            super.setTextSize(unit, size);
    }

    @Override
    public void setTextColor(int textColor) {
        if (textColor != 0)
            super.setTextColor(textColor);
    }
}
