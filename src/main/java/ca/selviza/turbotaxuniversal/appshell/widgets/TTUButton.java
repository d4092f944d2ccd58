/*
 * Button that takes its font, pixel text size and colour from XML attributes or defaults, and
 * strips the usual button styling. Both constructors end in init. init sets the typeface, size and
 * colour, then applies fixed padding and removes the caps transformation, the press animator and
 * the text shadow.
 */
package ca.selviza.turbotaxuniversal.appshell.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import ca.selviza.turbotax.mobile.R;
import ca.selviza.turbotaxuniversal.appshell.utils.FontLibrary;
import ca.selviza.turbotaxuniversal.appshell.utils.TTUGeneralUtil;
import ca.selviza.turbotaxuniversal.logging.Logger;

public class TTUButton extends AppCompatButton {

    private int textSize;
    private int textStyle = Typeface.BOLD;
    private int typeFace = FontLibrary.FONT_REGULAR;
    private int textColor;
    /**
     * Bundle held for callers through getPrintParms and setPrintParms; nothing in this class reads
     * it.
     */
    private Bundle printParms;

    public TTUButton(Context context) {
        super(context);
        init();
    }

    public TTUButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Resources.Theme theme = context.getTheme();
        TypedArray ta = theme.obtainStyledAttributes(attrs,
                R.styleable.TTUButton, 0, 0);
        try {
            textSize = ta.getDimensionPixelSize(R.styleable.TTUButton_textSize, FontLibrary.getFontSize(context, FontLibrary.SIZE_MEDIUM));
            textColor = ta.getColor(R.styleable.TTUButton_textColor, ContextCompat.getColor(context, android.R.color.white));
            // An absent fontType attribute yields -1, which is passed on to
            // FontLibrary.getTypeface unchanged.
            typeFace = ta.getInt(R.styleable.TTUButton_fontType, -1);
            textStyle = ta.getInt(R.styleable.TTUButton_textStyle, Typeface.BOLD);
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            ta.recycle();
        }
        init();
    }

    private void init() {
        // In the layout editor preview, all font, resource and styling work is skipped.
        if (isInEditMode()) {
            return;
        }
        setTypeFace(typeFace);
        // Zero means unset, as with the one-argument constructor, so the size falls back to the
        // medium_size dimension.
        if (textSize == 0) {
            textSize = getContext().getResources().getDimensionPixelSize(ca.selviza.tto.mobile.R.dimen.medium_size);
        }
        setTextSize(textSize);
        // Zero also equals fully transparent black, so an explicit transparent textColor is
        // replaced by white as well.
        if (textColor == 0) {
            Logger.d(Logger.Type.CONSOLE, "SDK23_DEP_API",
                   "Deprecate API got updated from <getColor> to <ContextCompat.getColor> in <init> method of <TTUButton.java>");
            textColor = ContextCompat.getColor(getContext(), android.R.color.white);
        }
        setTextColor(textColor);
        // Raw pixel values: 20 px left and right, none at top and bottom.
        setPadding(20, 0, 20, 0);
        // Clearing the transformation shows the text as given rather than in the all-caps form
        // that button styles usually apply.
        setTransformationMethod(null);
        // setStateListAnimator exists from API 21; this guard requires API 22, and passing null
        // removes the pressed elevation animation.
        if(TTUGeneralUtil.isApiSupportedByDevice(Build.VERSION_CODES.LOLLIPOP_MR1)){
            setStateListAnimator(null);
        }
        // A zero radius turns off any text shadow.
        setShadowLayer(0, 0, 0, 0);
    }

    public void setTypeFace(int type) {

        setTypeface(type, textStyle);
    }

    public void setTypeface(int type, int textStyle) {

        Typeface font = FontLibrary.getTypeface(getContext(), type);
        super.setTypeface(font, textStyle);

    }
    /**
     * An overload, not an override of setTextSize(float): int values are taken as pixels, and 0
     * leaves the current size unchanged.
     */
    public void setTextSize(int textSize) {
        if (textSize != 0)
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public Bundle getPrintParms() {
        return printParms;
    }

    public void setPrintParms(Bundle printParms) {
        this.printParms = printParms;
    }

}
