/*
 * Holds the four float corners of a quadrilateral and derives axis-aligned bounds, a bounding rect
 * and a center from them. applyMatrix moves the corners in place through an android Matrix.
 * rotateBy rotates by 90, 180 or 270 degrees, shifts the result back into positive coordinates and
 * relabels the corners so each name matches its place in the rotated frame. It also pushes the
 * inverse transform onto matrices, so callers can map points back. validate rejects shapes with
 * sides shorter than MIN_WIDTH, which is static and shared by every instance, and shapes where
 * adjacent edges have nearly equal slopes.
 */
package com.intuit.mobilelib.imagecapture.crop;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import java.util.Stack;

public class QuadrilateralF {
    private static final float MIN_DIFF = 1.f; // the minimum gradient difference that defines a valid quadrilateral
    private static float MIN_WIDTH = 25f; // the minimum width of a side of the quadrilateral
    /**
     * Each rotateBy pushes the inverse of its rotation, so the top of the stack belongs to the
     * latest rotation.
     */
    public Stack<Matrix> matrices = new Stack<Matrix>();
    public PointF topLeft;
    public PointF topRight;
    public PointF bottomLeft;
    public PointF bottomRight;

    /**
     * Copies each corner into a new PointF, so later changes here do not reach q.
     */
    public QuadrilateralF(Quadrilateral q){
        this.topLeft = new PointF(q.topLeft.x,  q.topLeft.y);
        this.topRight = new PointF(q.topRight.x,  q.topRight.y);
        this.bottomLeft = new PointF(q.bottomLeft.x,  q.bottomLeft.y);
        this.bottomRight = new PointF(q.bottomRight.x,  q.bottomRight.y);
    }

    public QuadrilateralF(RectF r){
        this.topLeft = new PointF(r.left,  r.top);
        this.topRight = new PointF(r.right,  r.top);
        this.bottomLeft = new PointF(r.left,  r.bottom);
        this.bottomRight = new PointF(r.right,  r.bottom);
    }

    /**
     * Copies the corner values but not matrices, so the copy starts with an empty stack.
     */
    public QuadrilateralF(QuadrilateralF q){
        this.topLeft = new PointF(q.topLeft.x,  q.topLeft.y);
        this.topRight = new PointF(q.topRight.x,  q.topRight.y);
        this.bottomLeft = new PointF(q.bottomLeft.x,  q.bottomLeft.y);
        this.bottomRight = new PointF(q.bottomRight.x,  q.bottomRight.y);
    }

    /**
     * Keeps the given PointF objects themselves, so in-place changes such as applyMatrix or set
     * also change the caller's points.
     */
    public QuadrilateralF(PointF topLeft, PointF topRight,PointF bottomLeft, PointF bottomRight) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
    }

    /**
     * Packs the corners as x,y pairs in a fixed order so mapPoints transforms all four in one
     * call, then writes them back into the same PointF objects.
     */
    public void applyMatrix(Matrix matrix) {
        float[] p = new float[8];
        p[0] = this.topLeft.x;
        p[1] = this.topLeft.y;
        p[2] = this.topRight.x;
        p[3] = this.topRight.y;
        p[4] = this.bottomLeft.x;
        p[5] = this.bottomLeft.y;
        p[6] = this.bottomRight.x;
        p[7] = this.bottomRight.y;
        matrix.mapPoints(p);
        this.topLeft.x = p[0];
        this.topLeft.y = p[1];
        this.topRight.x = p[2];
        this.topRight.y = p[3];
        this.bottomLeft.x = p[4];
        this.bottomLeft.y = p[5];
        this.bottomRight.x = p[6];
        this.bottomRight.y = p[7];
    }

    /**
     * The bounds take each value only from the corners that carry that name, for example top from
     * the two top corners, so they rely on the corners being labelled consistently.
     */
    public float bottom() {
        return Math.max(bottomLeft.y, bottomRight.y);
    }

    public float centerX() {
        return left() + width() / 2.f;
    }

    public float centerY() {
        return top() + height() / 2.f;
    }

    public RectF getBoundingRect() {
        RectF r = new RectF();
        r.top = top();
        r.left = left();
        r.right = right();
        r.bottom = bottom();
        return r;
    }

    public float height() {
        return Math.abs(bottom() - top());
    }

    public float left() {
        return Math.min(topLeft.x,  bottomLeft.x);
    }

    public void printPoints(){
        Log.d("POINTS",getPointString(this.topLeft));
        Log.d("POINTS",getPointString(this.topRight));
        Log.d("POINTS",getPointString(this.bottomLeft));
        Log.d("POINTS",getPointString(this.bottomRight));
    }

    private String getPointString(PointF p){
        return p.x + " " + p.y;
    }

    public float right() {
        return Math.max(topRight.x, bottomRight.x);
    }

    /**
     * Rotating about the origin moves points into negative coordinates, and the postTranslate
     * moves them back. For example, at 90 degrees (10, 20) becomes (-20, 10) and then (width - 20,
     * 10). At 180 degrees, (x, y) ends at (height - x, width - y). Only 90, 180 and 270 change the
     * corners.
     */
    public void rotateBy(int degrees, float height, float width) {
        Matrix rotMatrix = new Matrix();
        QuadrilateralF rotatedQ = new QuadrilateralF(this);

        rotMatrix.postRotate(degrees);

        switch(degrees){
            case 90:
                rotMatrix.postTranslate(width,0);
                break;
            case 180:
                rotMatrix.postTranslate(height,width);
                break;
            case 270:
                rotMatrix.postTranslate(0,height);
                break;
        }

        rotatedQ.applyMatrix(rotMatrix);


        Matrix invMatrix = new Matrix();
        // A rotation plus a shift can always be inverted, so invMatrix maps rotated coordinates
        // back into the original frame.
        rotMatrix.invert(invMatrix);
        matrices.push(invMatrix);


        // After rotation the old corners sit in new places, for example the old bottomLeft becomes
        // top-left at 90 degrees. The corner fields are rebound to rotatedQ's new PointF objects.
        switch(degrees){
            case 90:
                this.topLeft = rotatedQ.bottomLeft;
                this.topRight = rotatedQ.topLeft;
                this.bottomLeft = rotatedQ.bottomRight;
                this.bottomRight = rotatedQ.topRight;
                break;
            case 180:
                this.topLeft = rotatedQ.bottomRight;
                this.topRight = rotatedQ.bottomLeft;
                this.bottomLeft = rotatedQ.topRight;
                this.bottomRight = rotatedQ.topLeft;
                break;
            case 270:
                this.topLeft = rotatedQ.topRight;
                this.topRight = rotatedQ.bottomRight;
                this.bottomLeft = rotatedQ.topLeft;
                this.bottomRight = rotatedQ.bottomLeft;
                break;
        }

    }

    /**
     * Writes values into the existing PointF objects, so anyone sharing them sees the change;
     * matrices is not touched.
     */
    public void set(QuadrilateralF q) {
        this.topLeft.x = q.topLeft.x;
        this.topLeft.y = q.topLeft.y;
        this.topRight.x = q.topRight.x;
        this.topRight.y = q.topRight.y;
        this.bottomLeft.x = q.bottomLeft.x;
        this.bottomLeft.y = q.bottomLeft.y;
        this.bottomRight.x = q.bottomRight.x;
        this.bottomRight.y = q.bottomRight.y;
    }

    public float top() {
        return Math.min(topLeft.y, topRight.y);
    }

    /**
     * A vertical edge gets Float.MAX_VALUE in place of a division by zero; for example, (0,0) to
     * (2,4) gives 2.
     */
    private float gradient(PointF s, PointF e) {
        float diffx = (e.x - s.x);
        float diffy = (e.y - s.y);

        if (e.x == s.x) {
            return Float.MAX_VALUE;
        }

        return 1.f * diffy / diffx;
    }

    /**
     * Static, so the new width applies to every instance's validate.
     */
    public static void setMinWidth(float minWidth) {
        MIN_WIDTH = minWidth;
    }

    /**
     * Each corner must lie at least MIN_WIDTH from the nearer extreme of the opposite corners on
     * both axes. With MIN_WIDTH 25, topLeft.y 100 and bottom corners at y 110 and 200 fails,
     * because 110 - 100 = 10.
     */
    public boolean validate() {

        if (Math.abs(topLeft.y - Math.min(bottomLeft.y, bottomRight.y)) < MIN_WIDTH
                || Math.abs(topLeft.x - Math.min(topRight.x, bottomRight.x)) < MIN_WIDTH
                || Math.abs(topRight.y - Math.min(bottomLeft.y, bottomRight.y)) < MIN_WIDTH
                || Math.abs(topRight.x - Math.max(topLeft.x, bottomLeft.x)) < MIN_WIDTH
                || Math.abs(bottomLeft.y - Math.max(topLeft.y, topRight.y)) < MIN_WIDTH
                || Math.abs(bottomLeft.x - Math.min(topRight.x, bottomRight.x)) < MIN_WIDTH
                || Math.abs(bottomRight.y - Math.max(topLeft.y, topRight.y)) < MIN_WIDTH
                || Math.abs(bottomRight.x - Math.max(topLeft.x, bottomLeft.x)) < MIN_WIDTH) {
            return false;
        }

        // The four checks compare the two edges meeting at topLeft, topRight, bottomRight and
        // bottomLeft in turn. Slopes 0 and 0.5 differ by less than MIN_DIFF and fail, while a
        // horizontal edge next to a vertical one passes.
        if (Math.abs(gradient(topRight, topLeft) - gradient(topLeft, bottomLeft)) < MIN_DIFF) {
            return false;
        }
        if (Math.abs(gradient(topLeft, topRight) - gradient(topRight, bottomRight)) < MIN_DIFF) {
            return false;
        }
        if (Math.abs(gradient(topRight, bottomRight) - gradient(bottomRight, bottomLeft)) < MIN_DIFF) {
            return false;
        }
        if (Math.abs(gradient(topLeft, bottomLeft) - gradient(bottomLeft, bottomRight)) < MIN_DIFF) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return "QuadrilateralF{" +
                "matrices=" + matrices +
                ", topLeft=" + topLeft +
                ", topRight=" + topRight +
                ", bottomLeft=" + bottomLeft +
                ", bottomRight=" + bottomRight +
                '}';
    }

    public float width() {
        return Math.abs(right() - left());
    }

    /**
     * Logs the 3x3 values row by row, reading the flat array as val[row*3 + col].
     */
    private void printMatrix(Matrix m){
        float[] val = new float[9];
        m.getValues(val);
        for(int i=0;i<3;i++){
            String s = "";
            for(int j=0;j<3;j++){
                s = s + val[i*3 + j] + " ";
            }
            Log.d("MATRIX",s);
        }
    }
}
