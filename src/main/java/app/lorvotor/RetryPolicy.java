package app.lorvotor;

import java.util.concurrent.TimeUnit;

/**
 * How a task that could not run yet is retried: after a first delay that each retry multiplies,
 * for at most a number of attempts.
 */
public final class RetryPolicy {
    private static final RetryPolicy DEFAULTS = new RetryPolicy(100, TimeUnit.MILLISECONDS, 2, 3);

    private final int timeout;
    private final TimeUnit timeUnit;
    private final int retryCount;
    private final int maxAttempts;

    public RetryPolicy(int timeout, TimeUnit timeUnit, int retryCount, int maxAttempts) {
        this.timeout = timeout;
        this.timeUnit = timeUnit;
        this.retryCount = retryCount;
        this.maxAttempts = maxAttempts;
    }

    /** 100 ms, doubled after each try, 3 attempts. */
    public static RetryPolicy defaults() {
        return DEFAULTS;
    }

    public int getTimeout() {
        return timeout;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    /** The factor by which the delay grows after each attempt. */
    public int getRetryCount() {
        return retryCount;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }
}
