/*
 * A connection controller that hands reader listing and opening to the root opening trigger of the
 * given scan configuration. It starts and stops scanning through the BLE scan service and turns
 * the HCE service component on or off. It keeps no reader state of its own, so each query asks the
 * trigger or the system again.
 */
package app.lorvotor;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.BleScanService;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.HceService;
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil;

import java.util.List;

public class ReaderControllerImpl implements ReaderConnectionController {

    private final Context context;
    private final ScanConfiguration scanConfiguration;

    public ReaderControllerImpl(Context context, ScanConfiguration scanConfiguration) {
        this.scanConfiguration = scanConfiguration;
        // Only the application context is kept, so the controller does not hold on to a
        // shorter-lived context such as an Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public int countReaders() {
        // Builds a fresh reader list just to count it, so the count can differ from a later
        // listReaders call.
        return scanConfiguration.getRootOpeningTrigger().listReaders().size();
    }

    @Override
    public void disableHce() {
        // Below KitKat this does nothing and gives no sign that the component was left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            AndroidComponentUtil.toggleComponent(context, HceService.class, false);
    }

    @Override
    public void enableHce() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            AndroidComponentUtil.toggleComponent(context, HceService.class, true);
    }

    @Override
    public ScanConfiguration getScanConfiguration() {
        return scanConfiguration;
    }

    @Override
    public boolean isScanning() {
        return AndroidComponentUtil.isServiceRunning(context, BleScanService.class);
    }

    @Override
    public List<Reader> listReaders() {
        return scanConfiguration.getRootOpeningTrigger().listReaders();
    }

    @Override
    public void openReader(final Reader reader, final OpeningType type) {
        scanConfiguration.getRootOpeningTrigger().openReader(reader, type);
    }

    @Override
    public void startForegroundScanning(final Notification notification) {
        BleScanService.startForegroundScanning(context, notification);
    }

    @Override
    public void startScanning() {
        BleScanService.startScanning(context);
    }

    @Override
    public void stopScanning() {
        BleScanService.stopScanning(context);
    }
}
