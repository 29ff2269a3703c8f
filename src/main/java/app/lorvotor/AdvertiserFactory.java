/*
 * Creates the BLE advertiser for the running device, and throws IllegalStateException on Android
 * versions older than Lollipop.
 */
package app.lorvotor;

import android.content.Context;
import android.os.Build;

public class AdvertiserFactory {

    /**
     * The options and callbacks are passed unchanged to the BleAdvertiser constructor.
     */
    public AdvertiserBase createAdvertiser(Context context, TaskExecutor taskExecutor, AdvertisingSettings advertiseOptions, AdvertisingCallbacks advertisingCallbacks) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            String osVersion = Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT + 1].getName();
            throw new IllegalStateException(String.format("Advertising is not supported on %s", osVersion));
        } else {
            return new BleAdvertiser(context, taskExecutor, advertiseOptions, advertisingCallbacks);
        }
    }

}
