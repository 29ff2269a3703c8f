package app.lorvotor;

import android.os.SystemClock;

public class ResettingSmoothingFilter extends ExponentialSmoothingFilter
{
    private long lastCheckTime;

    private final long intervalMillis;



    public ResettingSmoothingFilter(double alpha,
                          long millis)
    {
        super(alpha);
        this.intervalMillis = millis;
    }



    public ResettingSmoothingFilter(long millis)
    {
        this.intervalMillis = millis;
    }



    @Override
    public double filter(double levelIn)
    {
        double result;
        long now = SystemClock.elapsedRealtime();

        // Once the interval has passed since the last call, the input is taken unchanged and
        // resets the filter. Otherwise the base class smoothing applies.
        if(now - lastCheckTime >= this.intervalMillis)
        {
            reset(levelIn);
            result = levelIn;
        }
        else
        {
            result = super.filter(levelIn);
        }

        // Updated on every call, so steady calls spaced closer than the interval never let it
        // elapse.
        lastCheckTime = now;

        return result;
    }
}
