// Stand-in for the scanner SDK's DetectionScores (capture part): scores 0..100 of the last detection.
package net.doo.snap.lib.detector;

public class DetectionScores {
    private final double sizeScore;
    private final double heightScore;
    private final double widthScore;
    private final double angleScore;

    public DetectionScores(double sizeScore, double heightScore, double widthScore, double angleScore) {
        this.sizeScore = sizeScore;
        this.heightScore = heightScore;
        this.widthScore = widthScore;
        this.angleScore = angleScore;
    }

    public double getSizeScore() { return sizeScore; }

    public double getHeightScore() { return heightScore; }

    public double getWidthScore() { return widthScore; }

    public double getAngleScore() { return angleScore; }

    public double getTotalScore() { return (sizeScore + heightScore + widthScore + angleScore) / 4; }

    @Override
    public String toString() {
        return "DetectionScores{size=" + sizeScore + ", height=" + heightScore + ", width=" + widthScore
                + ", angle=" + angleScore + ", total=" + getTotalScore() + "}";
    }
}
