/*
 * An executor that hands each runnable to a handler on the main looper, so it runs later on the
 * main thread in posting order.
 */
package app.lorvotor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }
}
