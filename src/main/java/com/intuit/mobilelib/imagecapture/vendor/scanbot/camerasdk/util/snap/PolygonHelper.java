package com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.util.snap;

import android.graphics.PointF;

import java.util.List;

/**
 * Maps a normalised polygon (0..1 corners from the frame) into view pixels as line segments.
 */
public class PolygonHelper {
    private int rotation;
    private int left;
    private int top;
    private int width;
    private int height;

    public PolygonHelper() {
    }

    public void setRotation(int rotation) {
        this.rotation = ((rotation % 360) + 360) % 360;
    }

    public void setLayout(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.width = right - left;
        this.height = bottom - top;
    }

    /**
     * Writes one segment (x1, y1, x2, y2) per side, each corner joined to the next, into out.
     */
    public void polygonToPoints(List<PointF> polygon, float[] out) {
        int n = polygon.size();
        for (int i = 0; i < n && i * 4 + 3 < out.length; i++) {
            PointF a = rotate(polygon.get(i));
            PointF b = rotate(polygon.get((i + 1) % n));
            out[i * 4] = left + a.x * width;
            out[i * 4 + 1] = top + a.y * height;
            out[i * 4 + 2] = left + b.x * width;
            out[i * 4 + 3] = top + b.y * height;
        }
    }

    private PointF rotate(PointF p) {
        switch (rotation) {
            case 90:
                return new PointF(1f - p.y, p.x);
            case 180:
                return new PointF(1f - p.x, 1f - p.y);
            case 270:
                return new PointF(p.y, 1f - p.x);
            default:
                return p;
        }
    }
}
