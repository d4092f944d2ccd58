// Stand-in for the scanner SDK's CropResult (capture part).
package net.doo.snap.lib.detector;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.List;

public class CropResult {
    public final Bitmap image;
    public final List<PointF> polygon;

    public CropResult(Bitmap image, List<PointF> polygon) {
        this.image = image;
        this.polygon = polygon;
    }
}
