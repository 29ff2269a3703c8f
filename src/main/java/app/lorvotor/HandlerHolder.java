/*
 * Concrete HandlerQueue that uses the Android Handler passed to its constructor.
 */
package app.lorvotor;

import android.os.Handler;

public class HandlerHolder extends HandlerQueue {
    public HandlerHolder(Handler handler) {
        this.handler = handler;
    }
}
