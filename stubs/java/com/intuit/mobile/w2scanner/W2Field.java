// Stand-in for the core detector SDK (capture part): a plain engine that finds nothing and reports so.
package com.intuit.mobile.w2scanner;

import android.graphics.RectF;

public class W2Field {
    private final RectF fieldRect;
    private final W2FieldType fieldType;

    public W2Field(RectF fieldRect, W2FieldType fieldType) {
        this.fieldRect = fieldRect;
        this.fieldType = fieldType;
    }

    public RectF getFieldRect() { return fieldRect; }

    public W2FieldType getFieldType() { return fieldType; }

    public void dispose() {
    }
}
