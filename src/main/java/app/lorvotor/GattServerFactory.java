/*
 * Creates the peripheral-side GATT server, refusing with IllegalStateException on Android versions
 * older than Lollipop.
 */
package app.lorvotor;

import android.content.Context;
import android.os.Build;

public class GattServerFactory {

    public BleService create(
            TaskExecutor executor,
            Context context,
            SessionListener callbacks,
            ServiceConfig serverConfig
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Takes the field at index SDK_INT + 1 of the declared VERSION_CODES fields by
            // reflection and uses its name in the error message.
            String platform = Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT + 1].getName();
            throw new IllegalStateException(
                    String.format("Being GATT server is not supported on %s", platform)
            );
        }

        return new PeripheralGattServer(executor,
                context,
                callbacks,
                serverConfig
        );
    }
}
