/*
 * Picks the GattConnection implementation that fits the running Android SDK level and gives each
 * one the same six arguments. The checks run from the newest level down and the first match wins:
 * API 26 and up gets GattConnectionApi26, 23 to 25 gets GattConnector, 21 and 22 gets
 * BleGattRequester, and anything older gets AndroidGattClient.
 */
package app.lorvotor;

import android.content.Context;
import android.os.Build;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Map;

public class GattConnectionFactory {

    public GattConnection create(
            Context context,
            TaskExecutor executor,
            Map<Integer, UuidPair> uuidMap,
            SessionCallbacks callbacks,
            ConnectionConfig connectionConfig,
            ConnectionConfig.ConnectMode connectMode
    ) {
        // Each check is only a lower bound, so this order matters; testing an older level first
        // would also catch newer devices and hide the branches below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new GattConnectionApi26(context,
                    executor,
                    uuidMap,
                    callbacks,
                    connectionConfig,
                    connectMode
            );
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new GattConnector(context,
                    executor,
                    uuidMap,
                    callbacks,
                    connectionConfig,
                    connectMode
            );
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new BleGattRequester(context,
                    executor,
                    uuidMap,
                    callbacks,
                    connectionConfig,
                    connectMode
            );
        }

        // Reached only when SDK_INT is below LOLLIPOP, after every newer branch has been ruled
        // out.
        return new AndroidGattClient(context,
                executor,
                uuidMap,
                callbacks,
                connectionConfig,
                connectMode
        );
    }

}
