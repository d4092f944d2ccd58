// Stand-in for the scanner SDK's native ContourDetector (capture part). A plain detector: the
// document is the bounding box of the pixels brighter than the frame's mean luminance.
package net.doo.snap.lib.detector;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContourDetector {
    private static final int TOO_DARK = 40;

    private List<PointF> polygonF = Collections.emptyList();
    private int lastWidth;
    private int lastHeight;
    private DetectionScores scores = new DetectionScores(0, 0, 0, 0);

    public ContourDetector() {
    }

    public DetectionResult detect(byte[] nv21, int width, int height, boolean expand, List<Double[]> textRects) {
        return detect(nv21, width, height, width, width, expand, textRects);
    }

    public DetectionResult detect(byte[] jpeg, boolean expand, List<Double[]> textRects) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            return clear(DetectionResult.ERROR_NOTHING_DETECTED);
        }
        return detect(bitmap, expand, textRects);
    }

    public DetectionResult detect(Bitmap bitmap, boolean expand, List<Double[]> textRects) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] luma = new byte[w * h];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            luma[i] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
        }
        return detect(luma, w, h, w, w, expand, textRects);
    }

    /** Y plane of w2 x h2 pixels whose rows are rowStride bytes apart. */
    public DetectionResult detect(byte[] y, int w2, int h2, int rowStride, int width2, boolean expand, List<Double[]> textRects) {
        lastWidth = w2;
        lastHeight = h2;
        if (y == null || w2 <= 0 || h2 <= 0) {
            return clear(DetectionResult.ERROR_NOTHING_DETECTED);
        }
        long sum = 0;
        for (int r = 0; r < h2; r++) {
            for (int c = 0; c < w2; c++) {
                sum += y[r * rowStride + c] & 0xff;
            }
        }
        int mean = (int) (sum / ((long) w2 * h2));
        if (mean < TOO_DARK) {
            return clear(DetectionResult.ERROR_TOO_DARK);
        }
        int threshold = mean + (255 - mean) / 4;
        Rect box = null;
        for (int r = 0; r < h2; r++) {
            for (int c = 0; c < w2; c++) {
                if ((y[r * rowStride + c] & 0xff) > threshold) {
                    if (box == null) {
                        box = new Rect(c, r, c + 1, r + 1);
                    } else {
                        box.union(c, r);
                        box.right = Math.max(box.right, c + 1);
                        box.bottom = Math.max(box.bottom, r + 1);
                    }
                }
            }
        }
        if (box == null || box.width() < 2 || box.height() < 2) {
            return clear(DetectionResult.ERROR_NOTHING_DETECTED);
        }
        List<PointF> polygon = new ArrayList<>();
        polygon.add(new PointF((float) box.left / w2, (float) box.top / h2));
        polygon.add(new PointF((float) box.right / w2, (float) box.top / h2));
        polygon.add(new PointF((float) box.right / w2, (float) box.bottom / h2));
        polygon.add(new PointF((float) box.left / w2, (float) box.bottom / h2));
        polygonF = polygon;
        double widthScore = 100.0 * box.width() / w2;
        double heightScore = 100.0 * box.height() / h2;
        scores = new DetectionScores(widthScore * heightScore / 100.0, heightScore, widthScore, 100);
        if (scores.getSizeScore() < 20) {
            return DetectionResult.OK_BUT_TOO_SMALL;
        }
        return DetectionResult.OK;
    }

    private DetectionResult clear(DetectionResult result) {
        polygonF = Collections.emptyList();
        scores = new DetectionScores(0, 0, 0, 0);
        return result;
    }

    public List<PointF> getPolygonF() {
        return polygonF;
    }

    public List<Point> getPolygon() {
        List<Point> points = new ArrayList<>();
        for (PointF p : polygonF) {
            points.add(new Point(Math.round(p.x * lastWidth), Math.round(p.y * lastHeight)));
        }
        return points;
    }

    public DetectionScores getDetectionScores() {
        return scores;
    }

    /** Crops to the box around the normalised polygon, then applies filter 0 none, 2 gray, 3 binarized (1 colour-enhanced keeps colours). */
    public Bitmap processImageF(Bitmap bitmap, List<PointF> polygon, int filter) {
        if (bitmap == null) {
            return null;
        }
        Rect box = boxOf(polygon, bitmap.getWidth(), bitmap.getHeight());
        Bitmap cropped = Bitmap.createBitmap(bitmap, box.left, box.top, box.width(), box.height());
        return applyFilter(cropped, filter);
    }

    public Bitmap processImageF(byte[] jpeg, List<PointF> polygon, int filter) {
        return processImageF(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length), polygon, filter);
    }

    public CropResult processImageF(Bitmap bitmap, int filter) {
        detect(bitmap, false, null);
        List<PointF> polygon = polygonF.isEmpty() ? fullFrame() : polygonF;
        return new CropResult(processImageF(bitmap, polygon, filter), polygon);
    }

    public byte[] processImageBytesF(byte[] image, int w, int h, List<PointF> bounds, int padding,
                                     boolean skew, double skewDegrees, int filter) {
        Bitmap result = processImageF(image, bounds, filter);
        if (result == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static Bitmap createBitmapFromNV21(byte[] nv21, int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int v = nv21[i] & 0xff;
            pixels[i] = Color.rgb(v, v, v);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static List<PointF> fullFrame() {
        List<PointF> polygon = new ArrayList<>();
        polygon.add(new PointF(0, 0));
        polygon.add(new PointF(1, 0));
        polygon.add(new PointF(1, 1));
        polygon.add(new PointF(0, 1));
        return polygon;
    }

    private static Rect boxOf(List<PointF> polygon, int w, int h) {
        if (polygon == null || polygon.isEmpty()) {
            return new Rect(0, 0, w, h);
        }
        float minX = 1, minY = 1, maxX = 0, maxY = 0;
        for (PointF p : polygon) {
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        int left = Math.max(0, Math.round(minX * w));
        int top = Math.max(0, Math.round(minY * h));
        int right = Math.min(w, Math.max(left + 1, Math.round(maxX * w)));
        int bottom = Math.min(h, Math.max(top + 1, Math.round(maxY * h)));
        return new Rect(left, top, right, bottom);
    }

    private static Bitmap applyFilter(Bitmap bitmap, int filter) {
        if (filter != 2 && filter != 3) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int v = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
            if (filter == 3) {
                v = v > 127 ? 255 : 0;
            }
            px[i] = Color.rgb(v, v, v);
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }
}
