package app.lorvotor;

public interface SmoothingFilter {
    void reset(double value);

    double filter(double value);
}
