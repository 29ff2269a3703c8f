package app.lorvotor;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

public class ReadbackListener implements Job {
    private final SeosSecureElement client;
    private final MobileKeysCallback callback;

    public ReadbackListener(SeosSecureElement client, MobileKeysCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public TaskCallback perform() {
        (new ReadbackSync(this.client)).syncReadbacks();
        return new TransactionCallbackHandler(this.callback);
    }
}
