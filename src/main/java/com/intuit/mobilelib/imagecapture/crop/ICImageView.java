package com.intuit.mobilelib.imagecapture.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows the staged image, fitted to the view, with crop handles (HighlightViews) drawn over it.
 * Dragging a handle corner moves it.
 */
public class ICImageView extends ImageView {
    public final ArrayList<HighlightView> highlightViews = new ArrayList<>();
    private Context mContext;
    private boolean showHighlightViews = false;
    private HighlightView motionHighlightView;

    public ICImageView(Context context) {
        super(context);
        init(context);
    }

    public ICImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getViewContext() {
        return mContext;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        invalidate();
    }

    /**
     * Maps image pixels to view pixels (padding included).
     */
    public Matrix getScaleMatrix() {
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    public void clear() {
        highlightViews.clear();
        invalidate();
    }

    public void add(HighlightView highlightView) {
        highlightViews.add(highlightView);
        invalidate();
    }

    public void toggleHighlightViews(boolean show) {
        showHighlightViews = show;
        invalidate();
    }

    public boolean areHighlightViewsShown() {
        return showHighlightViews;
    }

    /**
     * Turns the image to the given absolute angle in degrees.
     */
    public void rotateImage(int rotation, boolean animate) {
        if (animate) {
            animate().rotation(rotation).setDuration(200);
        } else {
            setRotation(rotation);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showHighlightViews) {
            Matrix matrix = getScaleMatrix();
            for (HighlightView highlightView : highlightViews) {
                highlightView.draw(canvas, matrix);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!showHighlightViews || highlightViews.isEmpty()) {
            return super.onTouchEvent(event);
        }
        Matrix matrix = getScaleMatrix();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                motionHighlightView = null;
                for (HighlightView highlightView : highlightViews) {
                    if (highlightView.startMove(event.getX(), event.getY(), matrix)) {
                        motionHighlightView = highlightView;
                        break;
                    }
                }
                return motionHighlightView != null;
            case MotionEvent.ACTION_MOVE:
                if (motionHighlightView != null) {
                    motionHighlightView.moveTo(event.getX(), event.getY(), matrix);
                    invalidate();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (motionHighlightView != null) {
                    motionHighlightView.endMove();
                    motionHighlightView = null;
                    invalidate();
                    return true;
                }
                return false;
            default:
                return super.onTouchEvent(event);
        }
    }
}
