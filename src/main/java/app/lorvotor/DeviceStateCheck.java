package app.lorvotor;

import android.content.Context;

/**
 * The device may hold a vault: it is not rooted.
 */
public class DeviceStateCheck implements Validatable {
    private final Context context;

    public DeviceStateCheck(Context context) {
        this.context = context;
    }

    @Override
    public boolean isValid() {
        return !RootDetector.isRooted(context);
    }
}
