/*
 * Draws a detected polygon as line segments with an optional fill, animating between successive
 * detections. Each DetectedFrame given to handleResult is posted to the UI thread, where
 * updatePolygon either snaps straight to the new coordinates when nothing was shown, or animates
 * from the current coordinates to the new ones. An empty polygon after a shown one starts a fade
 * of the stroke alpha instead. The points array is the shared drawing state: the snap path and the
 * evaluator write it, updatePath builds the fill outline from it, and dispatchDraw draws it.
 * polygonHelper turns polygon vertices into view coordinates using the frame rotation and the view
 * size from onSizeChanged.
 */
package com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.ui;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

import com.intuit.mobilelib.imagecapture.R;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.ContourDetectorFrameHandler;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.util.snap.PolygonHelper;

import java.util.Collections;
import java.util.List;

/**
 * A view that draws a polygon with a stroke and optional fill based on the data contained in
 * {@link com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.ContourDetectorFrameHandler.DetectedFrame}s arriving
 * to {@link #handleResult(com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.ContourDetectorFrameHandler.DetectedFrame)}.
 */
public class PolygonView extends View implements ContourDetectorFrameHandler.ResultHandler {

    private static final int POLYGON_FADE_OUT_DURATION_MS = 250;

    /**
     * Lets ObjectAnimator drive the stroke paint's alpha through its getAlpha and setAlpha
     * methods.
     */
    private static final Property<Paint, Integer> PAINT_ALPHA_PROPERTY = Property.of(Paint.class, int.class, "alpha");

    /**
     * True whenever the fill colour is anything other than Color.TRANSPARENT.
     */
    private boolean useFill = false;
    private Paint strokePaint;
    private Paint fillPaint;

    /** the polygon as line coordinates ready for drawing */
    private float[] points;

    /** the buffer array holding the target coordinates of the polygon animation. */
    private float[] animationPoints;

    private PolygonHelper polygonHelper;
    private List<PointF> polygon;

    private ValueAnimator polygonAnimator;
    private ObjectAnimator polygonAlphaAnimator;

    /** the stroke alpha in use when the last fade out started */
    private int fadeStartAlpha = 255;

    private Path path;

    private PolygonEvaluator polygonEvaluator = new PolygonEvaluator();

    public PolygonView(Context context) {
        super(context);
        initView(context, null);
    }

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void animatePolygonFadeOut() {
        // This fade lowers the stroke alpha to 0; the alpha in use before it is kept so that it
        // can be restored when the next polygon is placed.
        fadeStartAlpha = strokePaint.getAlpha();
        // Animates from the current alpha down to 0 and redraws on every step.
        polygonAlphaAnimator = ObjectAnimator.ofInt(strokePaint, PAINT_ALPHA_PROPERTY, 0);

        polygonAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                invalidate();
            }
        });

        polygonAlphaAnimator.setDuration(POLYGON_FADE_OUT_DURATION_MS);
        polygonAlphaAnimator.start();
    }

    private void animateToPolygon(List<PointF> negativeDestPolygon) {
        // Cancelling both animators first keeps points at the last value they reached, so the next
        // animation starts from what is on screen.
        if (polygonAnimator != null) {
            polygonAnimator.cancel();
            polygonAnimator = null;
        }

        if (polygonAlphaAnimator != null) {
            polygonAlphaAnimator.cancel();
            polygonAlphaAnimator = null;
        }

        if (negativeDestPolygon.isEmpty()) {
            animatePolygonFadeOut();
            return;
        }

        // The target coordinates go into animationPoints, not points, so the visible outline does
        // not jump before the animation runs.
        polygonHelper.polygonToPoints(negativeDestPolygon, animationPoints);

        polygonAnimator = ValueAnimator.ofObject(polygonEvaluator, points, animationPoints);
        polygonAnimator.start();
    }

    private void initView(Context context, AttributeSet attrs) {

        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(getResources().getDimension(R.dimen.polygon_stroke_width));
        strokePaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setColor(Color.GREEN);
        fillPaint.setStyle(Paint.Style.FILL);

        // Room for four segments, since drawLines reads four floats (x1, y1, x2, y2) per line.
        points = new float[16];
        animationPoints = new float[16];

        polygonHelper = new PolygonHelper();
        polygon = Collections.emptyList();

        path = new Path();

        if (attrs != null) {
            loadAttributes(context, attrs);
        }
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PolygonView);
        try {
            int fillColor = ta.getColor(R.styleable.PolygonView_polygonFillColor, Color.TRANSPARENT);
            // Uses the same rule as setFillColor, so a missing attribute (TRANSPARENT) leaves the
            // fill off.
            useFill = fillColor != Color.TRANSPARENT;
            fillPaint.setColor(fillColor);

            int strokeColor = ta.getColor(R.styleable.PolygonView_polygonStrokeColor, Color.WHITE);
            strokePaint.setColor(strokeColor);

            float strokeWidth = ta.getDimension(R.styleable.PolygonView_polygonStrokeWidth,
                    getResources().getDimension(R.dimen.polygon_stroke_width));
            strokePaint.setStrokeWidth(strokeWidth);
        } finally {
            ta.recycle();
        }

    }

    private void updatePath() {
        path.rewind();

        // Reads the array as consecutive x,y vertices: moveTo the first pair, then lineTo each
        // following pair, so 16 floats give 8 path points.
        path.moveTo(points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            path.lineTo(points[i], points[i + 1]);
        }
    }

    private void updatePolygon(ContourDetectorFrameHandler.DetectedFrame frame) {
        polygonHelper.setRotation(frame.frameOrientation);

        // Chooses by what was shown before, not by the new frame: a shown polygon always goes
        // through animateToPolygon, including when the new one is empty.
        if (!polygon.isEmpty()) {
            animateToPolygon(frame.polygon);
        } else {
            // A new polygon arriving after a fade restores the alpha saved when the fade began.
            // For example, the fade moves 255 toward 0, then the next polygon is drawn at 255
            // again.
            if (polygonAlphaAnimator != null && !frame.polygon.isEmpty()) {
                polygonAlphaAnimator.cancel();
                polygonAlphaAnimator = null;
                strokePaint.setAlpha(fadeStartAlpha);
            }
            polygonHelper.polygonToPoints(frame.polygon, points);

            if (useFill) {
                updatePath();
            }
        }

        polygon = frame.polygon;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // The fill is drawn first so that the stroke stays on top of it.
        if (!polygon.isEmpty()) {
            if (useFill) {
                canvas.drawPath(path, fillPaint);
            }

            canvas.drawLines(points, strokePaint);
        }
    }

    @Override
    public boolean handleResult(final ContourDetectorFrameHandler.DetectedFrame detectedFrame) {
        // Posting moves the update onto the UI thread, which owns the animators and the points
        // array.
        post(new Runnable() {
            @Override
            public void run() {
                updatePolygon(detectedFrame);
            }
        });

        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The helper maps polygon coordinates into a box from (0,0) to the view's current width
        // and height.
        polygonHelper.setLayout(0, 0, w, h);
    }

    public void setFillColor(int fillColor) {
        this.useFill = fillColor != Color.TRANSPARENT;
        fillPaint.setColor(fillColor);

        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        strokePaint.setColor(strokeColor);

        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        strokePaint.setStrokeWidth(strokeWidth);

        invalidate();
    }

    private class PolygonEvaluator implements TypeEvaluator {
        private void evaluatePolygon(float fraction, float[] startPoints, float[] endPoints) {
            // Writes every entry of points, so both arrays must be at least as long as points;
            // animationPoints has the same 16 entries. For example, start 100, end 200 and
            // fraction 0.25 give 125.
            for (int i = 0; i < points.length; ++i) {
                points[i] = startPoints[i] + (endPoints[i] - startPoints[i]) * fraction;
            }

            if (useFill) {
                updatePath();
            }

            invalidate();
        }

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            float[] startPoints = (float[]) startValue;
            float[] endPoints = (float[]) endValue;
            evaluatePolygon(fraction, startPoints, endPoints);

            // The result is unused; the interpolated coordinates are delivered by writing into
            // points and invalidating.
            return null;
        }
    }
}
