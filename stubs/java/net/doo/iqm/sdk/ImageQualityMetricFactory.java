// Stand-in for the scanner SDK's image-quality metric (capture part): mean gradient of the luminance.
package net.doo.iqm.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageQualityMetricFactory {

    public static ImageQualityMetricFactory create() {
        return new ImageQualityMetricFactory();
    }

    public MetricResult measure(byte[] jpeg) {
        Bitmap bitmap = jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null || bitmap.getWidth() < 2) {
            return new MetricResult(0);
        }
        double sum = 0;
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 1; x < bitmap.getWidth(); x += 4) {
                sum += Math.abs((bitmap.getPixel(x, y) & 0xff) - (bitmap.getPixel(x - 1, y) & 0xff));
                count++;
            }
        }
        return new MetricResult(count == 0 ? 0 : sum / count);
    }
}
