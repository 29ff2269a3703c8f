/*
 * Runs a legacy Bluetooth LE scan through BluetoothAdapter.startLeScan and forwards advertisements
 * whose service UUID matches a configured lock service UUID. The scan callback only filters and
 * timestamps each hit. It then posts a ScanResultRunnable to the inherited handler, which wraps
 * the data in a pooled result and hands it to dispatchResult. Scanning is allowed only while
 * hardware is present, the screen is on and the base class does not block it. A screen-on
 * broadcast schedules an immediate start, and screen-off cancels pending tasks. The LE scan is
 * started in shouldRetryScan and stopped in performStopScan, both with the same callback instance.
 */
package app.lorvotor;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

import com.assaabloy.mobilekeys.api.ble.util.ScreenOnOffReceiver;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * startLeScan and stopLeScan, used below, exist from API level 18.
 */
@TargetApi(18)
public class BleScanner extends ScannerBase implements ScreenOnOffReceiver.ScreenOnOffListener
{
    private final static Logger logger = LoggerFactory.getLogger(BleScanner.class);

    /**
     * One callback instance is kept for the object's lifetime because stopLeScan must receive the
     * same instance that startLeScan registered.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = new LeScanCallbackImpl();

    private final ScreenOnOffReceiver screenReceiver;

    public BleScanner(Context context, TaskExecutor schedule, ReaderListener listener, ScanConfig settings)
    {
        super(context, schedule, listener, settings);
        screenReceiver = new ScreenOnOffReceiver(this, context);
    }

    /**
     * Carries one matched advertisement from the scan callback thread to the handler thread. The
     * times are captured before posting, so they reflect when the advertisement was seen rather
     * than when it is dispatched.
     */
    private class ScanResultRunnable implements Runnable
    {
        private final BluetoothDevice device;
        private final int rssi;
        private final byte[] record;
        private final long timestamp;
        private final long scanTime;

        public ScanResultRunnable(BluetoothDevice device, int rssi, byte[] record, long timestamp, long scanTime)
        {
            this.device = device;
            this.rssi = rssi;
            this.record = record;
            this.timestamp = timestamp;
            this.scanTime = scanTime;
        }

        @Override
        public void run()
        {
            try
            {
                // The pooled result is recycled right after dispatchResult returns, so receivers
                // should not keep a reference to it. A SecurityException here is logged and the
                // advertisement is dropped.
                PooledScanResult scanResult = PooledScanResult.obtain(device.getAddress(), rssi, record, timestamp, scanTime);
                dispatchResult(scanResult);
                scanResult.recycle();
            }
            catch (SecurityException e)
            {
                logger.warn("Failed to handle scan result: exception {}", e.getMessage());

            }
        }
    }

    private void handleScanResult(BluetoothDevice device, int rssi, byte[] scanRecord)
    {
        // Matching calls equals on the configured UUID, so an advertisement whose parsed UUID
        // matches no configured pair is ignored without logging.
        UUID uuid = AdvertisementParser.parseServiceUuid(scanRecord);

        UUID targetUuid = null;
        // A post is made for every configured pair whose service UUID matches, not just the first
        // one.
        for (UuidPair uuidPair : settings.lockServiceCodeUuids().values())
        {
            targetUuid = uuidPair.getServiceUuid();
            if (targetUuid.equals(uuid))
            {
                // Both wall-clock time and elapsed realtime are recorded; elapsedRealtime keeps
                // counting across clock changes and sleep, so it suits measuring intervals.
                final long timestamp = System.currentTimeMillis();
                final long scanTime = SystemClock.elapsedRealtime();

                handler.post(new ScanResultRunnable(device, rssi, scanRecord, timestamp, scanTime));
            }
        }
    }

    private class LeScanCallbackImpl implements BluetoothAdapter.LeScanCallback
    {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord)
        {
            handleScanResult(device, rssi, scanRecord);
        }
    }

    @Override
    public boolean canScan()
    {
        // All three conditions are evaluated on each call, and isScreenOn logs a warning whenever
        // the screen is off.
        return hasHardware() && isScreenOn() && !isScanBlocked();
    }

    @Override
    public boolean performStopScan()
    {
        // Always returns true: a null adapter or an exception from stopLeScan is only logged.
        try
        {
            BluetoothAdapter adapter = getBluetoothAdapter();

            if (adapter != null)
            {
                adapter.stopLeScan(leScanCallback);
            }
            else
            {
                logger.debug("Getting the BluetoothAdapter instance failed");
            }
        }
        catch (Exception e)
        {
            logger.warn("Error trying to stop scanning", e);
        }

        return true;
    }

    @Override
    public void onNoReadersInRange()
    {

    }

    @Override
    public void onReadersInRange()
    {

    }

    @Override
    public void registerStateReceiver()
    {
        super.registerStateReceiver();
        // Unregistering first keeps a repeated call from leaving the screen receiver registered
        // twice.
        screenReceiver.unRegister();
        screenReceiver.register();
    }

    @Override
    public void releaseResources()
    {
        // Only the screen receiver is released here; the LE scan itself is stopped through
        // performStopScan.
        screenReceiver.unRegister();
    }

    public boolean isScreenOn()
    {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm.isScreenOn()) {
            return true;
        }
        logger.warn("Screen is off, do not startDelayed scan");
        return false;
    }

    @Override
    public boolean shouldRetryScan()
    {
        try
        {
            BluetoothAdapter adapter = getBluetoothAdapter();
            // Despite its name, this call starts the LE scan and returns whether the adapter
            // accepted it. A null adapter throws NullPointerException, which the generic catch
            // below turns into false.
            boolean retryScanning = adapter.startLeScan(leScanCallback);
            return retryScanning;
        }
        catch (SecurityException e)
        {
            logger.warn("Failed to startDelayed scanning, {}", e.getMessage());
        }
        catch (Exception e)
        {
            logger.warn("Failed to startDelayed scanning, {}", e.getMessage());
        }
        return false;
    }

    @Override
    public void onScreenOn()
    {
        // Restarts scanning with no delay once the screen is back on, since canScan requires the
        // screen to be on.
        startScanDelayed(0L);
    }

    @Override
    public void onScreenOff()
    {
        // Pending scheduled work is cancelled because canScan refuses to scan while the screen is
        // off.
        cancelPendingTasks();
    }

    @Override
    public void startScan() {
        // This override only unregisters the screen receiver; starting the LE scan happens in
        // shouldRetryScan.
        screenReceiver.unRegister();
    }
}
