package app.lorvotor;

public interface ScaleAdjuster {
    void setScaleFactor(double factor);

    double applyScale(double value);
}
