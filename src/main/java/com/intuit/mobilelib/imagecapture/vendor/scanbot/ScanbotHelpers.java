/*
 * Wraps one shared ContourDetector, which keeps the polygon and scores of its latest detection, to
 * find a document's outline in camera bytes or bitmaps, crop and filter it, and score the crop.
 * Most methods call detect and then read the polygon or scores back from that same detector, so
 * the order of calls on it matters. Optional text hints come from a Mobile Vision TextRecognizer.
 * The document interior is blacked out, text blocks are found at 0 and 90 degrees, and the larger
 * set is normalized to fractions of the image size and passed into detect. Config flags choose
 * contour expansion and whether low crop scores fall back to an uncropped copy.
 */
package com.intuit.mobilelib.imagecapture.vendor.scanbot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.intuit.mobile.w2scanner.W2Field;
import com.intuit.mobile.w2scanner.W2FieldType;
import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer;
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.doo.iqm.sdk.ImageQualityMetricFactory;
import net.doo.iqm.sdk.MetricResult;
import net.doo.snap.lib.detector.ContourDetector;
import net.doo.snap.lib.detector.CropResult;
import net.doo.snap.lib.detector.DetectionResult;
import net.doo.snap.lib.detector.DetectionScores;

public class ScanbotHelpers {
    /**
     * Static and shared by every instance. It stays null if the native library fails to load, and
     * getInstance tries to create it again on each later call while it is null.
     */
    public static volatile ContourDetector detector;
    private static volatile ScanbotHelpers instance;

    public static ScanbotHelpers getInstance() {
        // Double-checked locking: the volatile fields are re-tested inside the lock so that two
        // racing threads create at most one instance and one detector.
        if (
                (instance == null) ||
                (detector == null)
        ) {
            synchronized (ScanbotHelpers.class) {
                if (instance == null) {
                    instance = new ScanbotHelpers();
                }

                if (detector == null) {
                    try {
                        detector = new ContourDetector();
                    }
                    catch (UnsatisfiedLinkError e) {
                        // Only the link error is caught. The instance is still returned with a
                        // null detector, so any helper that touches the detector throws a
                        // NullPointerException until a later getInstance succeeds.
                        Log.e("ScanbotHelpers", e.getMessage());
                    }
                }

                return instance;
            }
        }
        return instance;
    }

    /*
     * Cropping can result in a polygon (bounds) that crops out too much of an image, leaving it
     * unreadable. We use the Scores class to determine how good a given crop is and whether
     * it is worth producing the resulting image. The ImageCaptureConfig can turn this behavior
     * off and supplies the minimum scores to compare against.
     */
    private boolean isCroppingResultAcceptable(DetectionScores scores) {
        ImageCaptureConfig imageCaptureConfig = ImageCaptureInitializer.getImageCaptureConfig();
        // && binds tighter than ||, so when the threshold is enabled the size, angle and total
        // scores must all pass, and at least one of height or width must pass.
        return !imageCaptureConfig.getEnableCroppingScoreThreshold() ||
               scores.getSizeScore() >= imageCaptureConfig.getMinAutoCropSizeScore() &&
               (scores.getHeightScore() >= imageCaptureConfig.getMinAutoCropHeightScore() ||
               scores.getWidthScore() >= imageCaptureConfig.getMinAutoCropWidthScore()) &&
               scores.getAngleScore() >= imageCaptureConfig.getMinAutoCropAngleScore() &&
               scores.getTotalScore() >= imageCaptureConfig.getMinAutoCropTotalScore();
    }

    /**
     * Replaces only the singleton; the shared detector is left as it is.
     */
    public static void setInstance(ScanbotHelpers instance) { ScanbotHelpers.instance = instance; }

    public void w2FieldDispose(W2Field w2Field) { w2Field.dispose(); }

    public Bitmap binarize(Bitmap bitmap) {
        // No detect is run here, so the crop uses whatever polygon the previous detection left
        // behind. Filter 3 is the same code getScanbotFilter gives "Binarized".
        List<PointF> points = detector.getPolygonF();
        int filter = 3;
        return detector.processImageF(bitmap, points, filter);
    }

    List<RectF> detectTextBlocks(TextRecognizer textRecognizer,
                                        Bitmap bitmap,
                                        int Theta) {
        // Theta is passed as the Frame rotation constant, and rotateTextBlocks reads the same
        // value to map the boxes back.
        SparseArray<TextBlock> textBlocks = textRecognizer.detect(new Frame.Builder().setBitmap(bitmap).setRotation(Theta).build());
        return rotateTextBlocks(textBlocks, Theta, bitmap.getWidth(), bitmap.getHeight());
    }

    Bitmap drawTextRects(Bitmap originalBitmap,
                         List<RectF> Rects) {
        // Draws on a mutable ARGB_8888 copy, so the caller's bitmap is not changed. A new Paint
        // fills the rectangles by default.
        Bitmap mutableBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas imageCanvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(1, 0, 0));

        for (RectF textRect : Rects) {
            imageCanvas.drawRect(textRect, paint);
        }
        return mutableBitmap;
    }

    public Bitmap filterAndCrop(byte[] bytes, String filterName) {
        ImageCaptureConfig imageCaptureConfig = ImageCaptureInitializer.getImageCaptureConfig();
        boolean experimentContourExpansionEnabled = imageCaptureConfig.isExperimentContourExpansionEnabled();
        // The returned result is ignored; only the polygon that detect stores in the detector is
        // used below.
        detector.detect(bytes, experimentContourExpansionEnabled, null);
        List<PointF> points = detector.getPolygonF();
        int filter = getScanbotFilter(filterName);
        return detector.processImageF(bytes, points, filter);
    }

    public CropResult filterAndCropSimple(Bitmap bitmap, String filterName) {
        int filter = getScanbotFilter(filterName);
        return detector.processImageF(bitmap, filter);
    }

    public Bitmap filterAndCropWithBounds(Bitmap bitmap, List<PointF> bounds, String filterName) {
        int filter = getScanbotFilter(filterName);
        return detector.processImageF(bitmap, bounds, filter);
    }

    public List<Double[]> findTextRectsInBitmap(TextRecognizer textRecognizer,
                                                Bitmap bitmap) {

        // The redacted copy keeps the original's size, so the boxes later normalized by bitmap's
        // width and height line up with both images.
        Bitmap redactedBitmap = redactBitmap(bitmap);
        List<RectF> rotateTheta0 = detectTextBlocks(textRecognizer, redactedBitmap, 0);
        // Theta 1 is the 90-degree rotation, following the switch in rotateTextBlocks.
        List<RectF> rotateTheta90 = detectTextBlocks(textRecognizer, redactedBitmap, 1);

        // Capacity 4 only presizes the list; two candidates are added. Collections.max keeps the
        // first of equal maxima, so on a tie the 0-degree list wins.
        List<List<RectF>> listOfTextRectsLists = new ArrayList<>(4);
        listOfTextRectsLists.add(rotateTheta0);
        listOfTextRectsLists.add(rotateTheta90);

        // Use the orientation that found the most text blocks.
        return textRectListToCVRectData(Collections.max(listOfTextRectsLists, new ListSizeComparator()),
                bitmap.getWidth(), bitmap.getHeight());

    }

    public DetectionResult getDetect(byte[] bytes, int height, int width) {
        ImageCaptureConfig imageCaptureConfig = ImageCaptureInitializer.getImageCaptureConfig();
        boolean experimentContourExpansionEnabled = imageCaptureConfig.isExperimentContourExpansionEnabled();
        return detector.detect(bytes, height, width, experimentContourExpansionEnabled, null);
    }

    public DetectionScores getDetectScores() {
        // Returns the scores of the detector's most recent detect call, whichever helper made it.
        return detector.getDetectionScores();
    }

    public List<Point> getPoints(Bitmap bitmap, TextRecognizer textRecognizer) {
        ImageCaptureConfig imageCaptureConfig = ImageCaptureInitializer.getImageCaptureConfig();
        // The text rects are computed first because findTextRectsInBitmap runs its own detect
        // through redactBitmap. Running it after the detect below would replace the polygon
        // returned here.
        List<Double[]> textRectArray = (null != textRecognizer) ?
                findTextRectsInBitmap(textRecognizer, bitmap) : null;
        boolean experimentContourExpansionEnabled = imageCaptureConfig.isExperimentContourExpansionEnabled();
        detector.detect(bitmap, experimentContourExpansionEnabled, textRectArray);
        return detector.getPolygon();
    }

    public MetricResult measureQulity(byte[] bytes) {
        return ImageQualityMetricFactory.create().measure(bytes);
    }

    public RectF getW2FieldRect(W2Field w2Field) {
        return w2Field.getFieldRect();
    }

    public W2FieldType getW2FieldType(W2Field w2Field) {
        return w2Field.getFieldType();
    }

    public List<PointF> getPointsF(Bitmap bitmap, TextRecognizer textRecognizer) {
        ImageCaptureConfig imageCaptureConfig = ImageCaptureInitializer.getImageCaptureConfig();
        List<Double[]> textRectArray = (null != textRecognizer) ?
                findTextRectsInBitmap(textRecognizer, bitmap) : null;
        boolean experimentContourExpansionEnabled = imageCaptureConfig.shouldEnable1099Optimization();
        detector.detect(bitmap, experimentContourExpansionEnabled, textRectArray);
        List<PointF> points = detector.getPolygonF();
        return detector.getPolygonF();
    }

    public Bitmap redactBitmap(Bitmap originalBitmap) {
        boolean experimentContourExpansionEnabled = false;
        // This detect runs without text hints and overwrites the detector's polygon, so callers
        // detect again afterwards.
        detector.detect(originalBitmap,experimentContourExpansionEnabled,null);
        List<PointF> points = detector.getPolygonF();
        // Redacts only when a four-corner polygon was found; any other count returns the input
        // unchanged.
        if (points.size() == 4) {
            Bitmap mutableBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas imageCanvas = new Canvas(mutableBitmap);
            Paint paint = new Paint();
            paint.setColor(Color.rgb(0, 0, 0));
            //   0,3-----------0,1  top
            //     |           |
            //     |           |
            //   2,3-----------1,2  bottom
            // Apply margins
            float top = Math.max(points.get(0).y, points.get(1).y) * originalBitmap.getHeight() * 1.05f;
            // The corners are fractions of the image size, and the margins scale them. With corner
            // ys 0.1 and 0.9 on a 1000-pixel height, top = 0.1*1000*1.05 = 105 and bottom =
            // 0.9*1000*0.95 = 855.
            float bottom = Math.min(points.get(2).y, points.get(3).y) * originalBitmap.getHeight() * 0.95f;
            float left = Math.max(points.get(0).x, points.get(3).x) * originalBitmap.getWidth() * 1.05f;
            float right = Math.min(points.get(1).x, points.get(2).x) * originalBitmap.getWidth() * 0.95f;
            // Fills the inner rectangle of the document with black, so text detection on the
            // result only sees what lies outside it.
            imageCanvas.drawRect(new RectF(left, top, right, bottom), paint);
            return mutableBitmap;
        } else {
            // Returns the same object, not a copy.
            return originalBitmap;
        }
    }

    public List<PointF> getPolygonF() {
        return detector.getPolygonF();
    }

    public byte[] filterAndCropWithBounds(byte[] image,
                                          int w, int h,
                                          List<PointF> bounds,
                                          int paddingSides,
                                          boolean shouldSkewImage,
                                          double imageSkewDegrees,
                                          String filterName) {
        int filter = getScanbotFilter(filterName);
        // The filter name is turned into the detector's filter code. The raw image with its w and
        // h goes to the detector together with the bounds, padding and skew settings.
        return detector.processImageBytesF(image, w, h, bounds, paddingSides, shouldSkewImage, imageSkewDegrees, filter);
    }

    public DetectionResult getDetect(byte[] y,
                                     int w2, int h2,
                                     int rowStride, int width2) {
        ImageCaptureConfig imageCaptureConfig = ImageCaptureInitializer.getImageCaptureConfig();
        boolean experimentContourExpansionEnabled = imageCaptureConfig.isExperimentContourExpansionEnabled();
        return detector.detect(y, w2, h2, rowStride, width2, experimentContourExpansionEnabled, null);
    }

    public Bitmap filterAndCrop(Bitmap bitmap, String filterName, TextRecognizer textRecognizer) {
        ImageCaptureConfig imageCaptureConfig = ImageCaptureInitializer.getImageCaptureConfig();
        List<Double[]> textRectArray = (null != textRecognizer) ?
                findTextRectsInBitmap(textRecognizer, bitmap) : null;
        boolean experimentContourExpansionEnabled = imageCaptureConfig.isExperimentContourExpansionEnabled();
        detector.detect(bitmap, experimentContourExpansionEnabled, textRectArray);
        // The scores come from the detect call just above, so the check applies to the polygon
        // that would be cropped.
        if (!isCroppingResultAcceptable(detector.getDetectionScores())) {
            // Crop scored too low, hand back an uncropped copy instead.
            return bitmap.copy(bitmap.getConfig(), true);
        }
        List<PointF> points = detector.getPolygonF();
        int filter = getScanbotFilter(filterName);
        return detector.processImageF(bitmap, points, filter);
    }


    List<RectF> rotateTextBlocks(SparseArray<TextBlock> textBlocks,
                                        int Theta,
                                        int Width,
                                        int Height) {
        int RotateDegrees;
        // Theta 0-3 maps to 0, 90, 180 or 270 degrees; any other value counts as 0.
        switch (Theta) {
            case 1: RotateDegrees = 90;
                break;
            case 2: RotateDegrees = 180;
                break;
            case 3: RotateDegrees = 270;
                break;
            default:
                RotateDegrees = 0;
        }
        List<RectF> listOfTextRects = new ArrayList<>();
        for (int x = 0; x <  textBlocks.size(); x++){
            // SparseArray.get takes a key, so keys 0 to size-1 are looked up and any absent key
            // yields null and is skipped.
            if (null != textBlocks.get(x)) {
                Rect rectTemp = textBlocks.get(x).getBoundingBox();
                RectF tempRectF = new RectF(rectTemp);
                // A 0-degree rotation leaves the box unchanged. For 180 degrees the box is rotated
                // about the image centre.
                if (RotateDegrees == 0 || RotateDegrees == 180) {
                    Matrix m = new Matrix();
                    m.setRotate(RotateDegrees, Width /2f, Height/2f);
                    m.mapRect(tempRectF);
                } else if (RotateDegrees == 90) {
                    // The axes are swapped and then flipped vertically about the centre; mapRect
                    // returns the sorted bounds. Example: box (10,20,50,40) with Width 100 and
                    // Height 200 becomes (40,10,20,50), then y maps to 200-y, giving
                    // (20,150,40,190).
                    tempRectF = new RectF(rectTemp.bottom, rectTemp.left, rectTemp.top, rectTemp.right);
                    Matrix m = new Matrix();
                    m.setScale(1f, -1f, Width /2f, Height/2f);
                    m.mapRect(tempRectF);
                } else {
                    // For 270 degrees the axes are swapped the other way and then flipped
                    // horizontally about the centre.
                    tempRectF = new RectF(rectTemp.top, rectTemp.right,rectTemp.bottom, rectTemp.left);
                    Matrix m = new Matrix();
                    m.setScale(-1f, 1f, Width /2f, Height/2f);
                    m.mapRect(tempRectF);
                }
                listOfTextRects.add(tempRectF);
            }
        }
        return listOfTextRects;
    }

    List<Double[]> textRectListToCVRectData(List<RectF> listOfTextRects,
                                                   int width,
                                                   int height) {
        // A null list yields null. An empty list yields an empty list.
        if(null == listOfTextRects) return null;

        List<Double[]> listOfTextRectData = new ArrayList<>(listOfTextRects.size());

        for (RectF rect: listOfTextRects) {
            float left = rect.left;
            float top = rect.top;
            float right = rect.right;
            float bottom = rect.bottom;

            // Each entry is {x, y, width, height} as fractions. Example: (20,150,40,190) in a
            // 100x200 image gives {0.2, 0.75, 0.2, 0.2}.
            listOfTextRectData.add(new Double[]{left / (double) width, top / (double) height,
                    (right - left) / (double) width, (bottom - top) / (double) height});
        }
        return listOfTextRectData;
    }

    private int getScanbotFilter(String filterName)
    {
        // Null or unrecognized names fall through to 0. Calling equals on the literal keeps a null
        // name from throwing.
        int filter = 0;
        if ("Binarized".equals(filterName)) {
            filter = 3;
        } else if ("ColorEnhanced".equals(filterName)) {
            filter = 1;
        } else if ("Gray".equals(filterName)) {
            filter = 2;
        }
        return filter;
    }

    /**
     * An inner class that orders raw lists by size alone; findTextRectsInBitmap uses it to pick
     * the larger set of text boxes.
     */
    class ListSizeComparator implements Comparator<List> {
        @Override
        public int compare(List list1, List list2) {
            return (list1.size() < list2.size()) ? -1 : (list1.size() > list2.size()) ? 1 : 0;
        }
    }
}
