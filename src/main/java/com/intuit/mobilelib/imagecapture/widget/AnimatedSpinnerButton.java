/*
 * Shows a busy indicator by replacing the button's own drawing with two white arcs that turn in
 * opposite directions and repeatedly grow, hold and shrink. start() runs drawLoop, which calls
 * updateCircles to advance the shared arc fields, invalidates the view so onDraw paints them, and
 * reposts itself on the handler every 10 ms. stop() clears isDrawing and removes pending posts,
 * after which onDraw falls back to normal ImageButton drawing.
 */
package com.intuit.mobilelib.imagecapture.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class AnimatedSpinnerButton extends ImageButton {
    /**
     * Outer arc, in degrees per tick: the start turns back 5, the sweep grows by 1 to 180, is held
     * 15 ticks, then shrinks by 5.
     */
    private static final int OUTER_START_SWEEP = 0;
    private static final int OUTER_START_INCREMENT = -5;
    private static final int OUTER_SWEEP_INCREMENT = 1;
    private static final int OUTER_SWEEP_DECREMENT = 5;
    private static final int OUTER_MAX_SWEEP = 180;
    private static final int OUTER_MAX_SWEEP_LIMIT = 15;

    /**
     * Inner arc: the start turns forward 5, the sweep grows by 1 to 90, is held 30 ticks, then
     * shrinks by 1.
     */
    private static final int INNER_START_SWEEP = 0;
    private static final int INNER_START_INCREMENT = 5;
    private static final int INNER_SWEEP_INCREMENT = 1;
    private static final int INNER_SWEEP_DECREMENT = 1;
    private static final int INNER_MAX_SWEEP = 90;
    private static final int INNER_MAX_SWEEP_LIMIT = 30;

    private static final float OFFSET_DP = 7.5f;

    private static final float STROKE_WIDTH_DP = .75f;

    private static final int UPDATE_INTERVAL_MS = 10;

    /**
     * True from construction, so the still arcs replace the button image even before start(); only
     * stop() clears it.
     */
    private boolean isDrawing = true;


    public AnimatedSpinnerButton(Context context) {
        super(context);
    }

    public AnimatedSpinnerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedSpinnerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean outerSweepDescending = false;
    private boolean innerSweepDescending = false;

    private int outerStartAngle = OUTER_START_SWEEP;
    private int outerSweep = OUTER_START_SWEEP;

    private int innerStartAngle = INNER_START_SWEEP + 20;
    private int innerSweep = INNER_START_SWEEP + 20;

    private Handler handler = new Handler();

    private int outerMaxSweepCount;
    private int innerMaxSweepCount;

    private int angle = 360;

    /**
     * Each run moves the arcs one step and schedules the next run, so the loop continues until
     * stop() removes it.
     */
    private Runnable drawLoop = new Runnable() {
        @Override
        public void run() {
            updateCircles();
            invalidate();
            handler.postDelayed(drawLoop, UPDATE_INTERVAL_MS);
        }
    };

    /**
     * Java's % keeps the sign, so the outer start stays in -355..0 and the inner start in 0..355.
     */
    private void updateCircles() {
        outerStartAngle += OUTER_START_INCREMENT;
        outerStartAngle%=angle;
        if(outerSweepDescending) {
            outerSweep = outerSweep - OUTER_SWEEP_DECREMENT;
            if(outerSweep<=0){
                outerSweepDescending = false;
                outerSweep = 0;
            }
        }
        else {
            outerSweep = outerSweep + OUTER_SWEEP_INCREMENT;
            // Once at 180 the sweep is clamped back each tick while the count climbs; on the 15th
            // tick the count resets with the sweep left at 181, which then shrinks 176 ... 1 and
            // is clamped to 0 at -4.
            if(outerSweep>=OUTER_MAX_SWEEP) {
                outerMaxSweepCount++;
                if(outerMaxSweepCount==OUTER_MAX_SWEEP_LIMIT) {
                    outerMaxSweepCount = 0;
                    outerSweepDescending = true;
                }
                else outerSweep = OUTER_MAX_SWEEP;
            }
        }
        innerStartAngle += INNER_START_INCREMENT;
        innerStartAngle%=angle;
        if(innerSweepDescending) {
            innerSweep = innerSweep - INNER_SWEEP_DECREMENT;
            if(innerSweep<=0){
                innerSweepDescending = false;
                innerSweep = 0;
            }
        }
        else {
            innerSweep = innerSweep + INNER_SWEEP_INCREMENT;
            if(innerSweep>=INNER_MAX_SWEEP) {
                innerMaxSweepCount++;
                if(innerMaxSweepCount==INNER_MAX_SWEEP_LIMIT) {
                    innerMaxSweepCount = 0;
                    innerSweepDescending = true;
                }
                else innerSweep = INNER_MAX_SWEEP;
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(!isDrawing) {
            super.onDraw(canvas);
            return;
        }
        final float scale = getContext().getResources().getDisplayMetrics().density;
        float offset = scale * OFFSET_DP;
        // Example at density 2 in a 100x100 view: offset is 15 px and the outer rectangle spans
        // 7.5 to 85 on each axis.
        RectF outerRect = new RectF(offset/2, offset/2 , getWidth()-offset, getHeight()-offset);
        float outerWidth = outerRect.width();
        float outerHeight = outerRect.height();

        float innerWidth = outerWidth * .9f;
        float innerHeight = outerHeight * .9f;

        // Continuing it, the inner size is 69.75 and the inner left is 77.5 - 69.75 + 15 = 22.75;
        // RectF takes right/bottom coordinates, so the inner rectangle spans 22.75 to 69.75.
        float innerX = (outerRect.width() - innerWidth) + offset;
        float innerY = (outerRect.height() - innerHeight) + offset;

        RectF innerRect = new RectF(innerX, innerY, innerWidth, innerHeight);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        final float strokeWidth = STROKE_WIDTH_DP * getContext().getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(outerRect, outerStartAngle, outerSweep, false, paint);

        canvas.drawArc(innerRect, innerStartAngle, innerSweep, false, paint);
    }

    /**
     * A second call without stop() in between starts a second repost chain beside the first.
     */
    public void start() {
        isDrawing = true;
        drawLoop.run();
    }

    /**
     * Arc state is kept, so a later start() resumes from it.
     */
    public void stop() {
        isDrawing = false;
        handler.removeCallbacks(drawLoop);
    }
}
