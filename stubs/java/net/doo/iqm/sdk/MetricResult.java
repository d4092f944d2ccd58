// Stand-in for the scanner SDK's image-quality MetricResult (capture part).
package net.doo.iqm.sdk;

public class MetricResult {
    public final double sharpness;

    public MetricResult(double sharpness) {
        this.sharpness = sharpness;
    }
}
