package app.lorvotor;

import android.os.SystemClock;

public class ThrottledScale extends ExponentialSmoothingFilter
{
    private long lastCheckTime;

    private final long intervalMillis;



    public ThrottledScale(double scaleFactor,
                          long millis)
    {
        super(scaleFactor);
        this.intervalMillis = millis;
    }



    public ThrottledScale(long millis)
    {
        this.intervalMillis = millis;
    }



    @Override
    public double applyScale(double levelIn)
    {
        double result;
        long now = SystemClock.elapsedRealtime();

        // Once the interval has passed since the last call, the input is taken unchanged and
        // becomes the new scale factor. Otherwise the base class scaling applies.
        if(now - lastCheckTime >= this.intervalMillis)
        {
            setScaleFactor(levelIn);
            result = levelIn;
        }
        else
        {
            result = super.applyScale(levelIn);
        }

        // Updated on every call, so steady calls spaced closer than the interval never let it
        // elapse.
        lastCheckTime = now;

        return result;
    }
}
