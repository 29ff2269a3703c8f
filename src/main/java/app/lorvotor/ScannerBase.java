package app.lorvotor;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * What the scanners for readers share: starting and restarting the scan when Bluetooth allows it,
 * following the adapter's state, and handing each result to the listener. The listener hears
 * {@code onReaderRemoved} when scanning starts and {@code onReaderAdded} when it stops.
 */
public abstract class ScannerBase implements DeviceScanListener {
    private static final Logger LOG = LoggerFactory.getLogger(ScannerBase.class);

    protected final Context context;
    protected final TaskExecutor handler;
    protected final ReaderListener listener;
    protected final ScanConfig settings;

    private final Runnable startTask = this::start;
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                handler.post(startTask);
            } else if (state == BluetoothAdapter.STATE_OFF) {
                handler.post(() -> stopped());
            }
        }
    };
    private boolean scanStarted;
    private boolean blocked;
    private boolean receiverRegistered;

    public ScannerBase(Context context, TaskExecutor handler, ReaderListener listener, ScanConfig settings) {
        this.context = context;
        this.handler = handler;
        this.listener = listener;
        this.settings = settings;
    }

    /** Whether the scan may start now. */
    public abstract boolean canScan();

    /** Stops the running scan. */
    public abstract boolean performStopScan();

    /** Starts the scan; true when it runs. */
    public abstract boolean shouldRetryScan();

    /** Called before the scan is stopped for good. */
    public abstract void startScan();

    public abstract void releaseResources();

    public void start() {
        if (blocked || !canScan()) {
            LOG.debug("Cannot scan now");
            return;
        }
        if (shouldRetryScan()) {
            scanStarted = true;
            listener.onReaderRemoved();
        }
    }

    /** Stops the scan and starts it again, e.g. in another scan mode. */
    public void restart() {
        performStopScan();
        scanStarted = false;
        start();
    }

    public void tearDown() {
        cancelPendingTasks();
        startScan();
        stopped();
    }

    /** Stops following the adapter and frees the scanner; it does not scan again. */
    public void disable() {
        blocked = true;
        if (receiverRegistered) {
            context.unregisterReceiver(stateReceiver);
            receiverRegistered = false;
        }
        releaseResources();
    }

    public void registerStateReceiver() {
        if (!receiverRegistered) {
            context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            receiverRegistered = true;
        }
    }

    public void cancelPendingTasks() {
        handler.cancelPending(startTask);
    }

    public void startScanDelayed(long delayMillis) {
        handler.schedule(startTask, delayMillis);
    }

    public boolean hasScanStarted() {
        return scanStarted;
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public boolean hasHardware() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isScanBlocked() {
        return blocked;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        android.bluetooth.BluetoothManager manager =
                (android.bluetooth.BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : null;
    }

    /** Hands a scan result to the listener. */
    public void addListener(PooledScanResult result) {
        listener.onReaderScanned(result);
    }

    public void dispatchResult(PooledScanResult result) {
        addListener(result);
    }

    private void stopped() {
        if (scanStarted) {
            performStopScan();
            scanStarted = false;
            listener.onReaderAdded();
        }
    }
}
