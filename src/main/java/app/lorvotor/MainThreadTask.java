/*
 * A Runnable that does its work in runInBackground on whichever thread calls run. It then sends
 * itself in a message to a shared main-looper handler, so onComplete runs on the main thread.
 */
package app.lorvotor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class MainThreadTask implements Runnable {

    private static class MainHandler extends Handler {
        private static final int WHAT_COMPLETE = 0;

        public MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof MainThreadTask) {
                MainThreadTask task = (MainThreadTask) msg.obj;
                switch (msg.what) {
                    case WHAT_COMPLETE:
                        task.onComplete();
                        break;
                }
            }
        }
    }

    private static final MainHandler HANDLER = new MainHandler();

    public abstract void runInBackground();

    public abstract void onComplete();

    @Override
    public final void run() {
        runInBackground();
        // Sent only after runInBackground returns; if it throws, onComplete is never called.
        HANDLER.sendMessage(HANDLER.obtainMessage(MainHandler.WHAT_COMPLETE, this));
    }
}
