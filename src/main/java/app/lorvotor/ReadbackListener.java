/*
 * Job that synchronizes readbacks for every key on the secure element, then hands back a
 * TaskCallback wrapping the caller's MobileKeysCallback.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

public class ReadbackListener implements Job {
    private final SeosSecureElement secureElement;
    private final MobileKeysCallback callback;

    public ReadbackListener(SeosSecureElement secureElement, MobileKeysCallback callback) {
        this.secureElement = secureElement;
        this.callback = callback;
    }

    @Override
    public TaskCallback perform() {
        (new ReadbackSync(this.secureElement)).syncReadbacks();
        // syncReadbacks catches every Exception itself, so this handler is returned even when
        // readbacks fail.
        return new TransactionCallbackHandler(this.callback);
    }
}
