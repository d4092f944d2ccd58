package com.intuit.mobilelib.imagecapture.crop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

/**
 * A crop quadrilateral in image coordinates with four draggable corners, kept inside the image rect.
 */
public class HighlightView {
    private static final float HANDLE_RADIUS = 24f;
    private static final float TOUCH_SLOP = 48f;

    private final ICImageView imageView;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect imageRect;
    private QuadrilateralF cropQuad;
    private boolean focused;
    private boolean maintainAspectRatio;
    private PointF movingCorner;

    public HighlightView(ICImageView imageView) {
        this.imageView = imageView;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4f);
        handlePaint.setStyle(Paint.Style.FILL);
    }

    public void setup(Matrix matrix, Rect imageRect, QuadrilateralF cropQuad, boolean maintainAspectRatio) {
        this.imageRect = new Rect(imageRect);
        this.cropQuad = new QuadrilateralF(cropQuad);
        this.maintainAspectRatio = maintainAspectRatio;
    }

    public void setFocus(boolean focused) {
        this.focused = focused;
        int color = focused ? Color.rgb(0x2c, 0xa0, 0x1c) : Color.WHITE;
        linePaint.setColor(color);
        handlePaint.setColor(color);
    }

    public boolean hasFocus() {
        return focused;
    }

    public QuadrilateralF getCropQuad() {
        return cropQuad;
    }

    void draw(Canvas canvas, Matrix matrix) {
        if (cropQuad == null) {
            return;
        }
        float[] p = corners(matrix);
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            canvas.drawLine(p[i * 2], p[i * 2 + 1], p[j * 2], p[j * 2 + 1], linePaint);
            canvas.drawCircle(p[i * 2], p[i * 2 + 1], HANDLE_RADIUS, handlePaint);
        }
    }

    /** Corners in view coordinates, clockwise from top-left. */
    private float[] corners(Matrix matrix) {
        float[] p = {cropQuad.topLeft.x, cropQuad.topLeft.y, cropQuad.topRight.x, cropQuad.topRight.y,
                cropQuad.bottomRight.x, cropQuad.bottomRight.y, cropQuad.bottomLeft.x, cropQuad.bottomLeft.y};
        matrix.mapPoints(p);
        return p;
    }

    boolean startMove(float x, float y, Matrix matrix) {
        if (cropQuad == null) {
            return false;
        }
        float[] p = corners(matrix);
        PointF[] points = {cropQuad.topLeft, cropQuad.topRight, cropQuad.bottomRight, cropQuad.bottomLeft};
        float best = TOUCH_SLOP;
        movingCorner = null;
        for (int i = 0; i < 4; i++) {
            float d = (float) Math.hypot(p[i * 2] - x, p[i * 2 + 1] - y);
            if (d <= best) {
                best = d;
                movingCorner = points[i];
            }
        }
        return movingCorner != null;
    }

    void moveTo(float x, float y, Matrix matrix) {
        if (movingCorner == null) {
            return;
        }
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        movingCorner.x = Math.max(imageRect.left, Math.min(imageRect.right, p[0]));
        movingCorner.y = Math.max(imageRect.top, Math.min(imageRect.bottom, p[1]));
    }

    void endMove() {
        movingCorner = null;
    }
}
