/*
 * Smooths a stream of values: each output moves a fraction alpha of the way from the previous
 * output toward the new input.
 */
package app.lorvotor;

public class ExponentialSmoothingFilter implements SmoothingFilter {
    private static double DEFAULT_ALPHA = 0.25;

    private final double alpha;

    private boolean initialized = false;

    private double smoothedValue;

    public ExponentialSmoothingFilter() {
        this(DEFAULT_ALPHA);
    }

    public ExponentialSmoothingFilter(double alpha) {
        // Alpha is clamped to the range 0 to 1; for example, 1.5 becomes 1.
        this.alpha = Math.max(0, Math.min(1, alpha));
    }

    @Override
    public void reset(double initialValue) {
        initialized = true;
        smoothedValue = initialValue;
    }

    @Override
    public double filter(double input) {
        // The first input seeds the filter, so it comes back unchanged.
        if (!initialized) {
            reset(input);
        }

        // The result is truncated toward zero by intValue. For example, smoothed -60 and input -70
        // give -60 - 0.25 × 10 = -62.5, which is stored as -62.
        smoothedValue = Double.valueOf(smoothedValue - this.alpha * (smoothedValue - input)).intValue();
        return smoothedValue;
    }
}
