/*
 * Runs BLE scanning through android.bluetooth.le on API 21 and later, filtering on the service
 * UUIDs from ScanConfig.lockServiceCodeUuids. shouldRetryScan starts a scan when none has started
 * or when the wanted mode differs from the current one, and performStopScan stops it through the
 * callback kept in scanCallback. The reader-range notices set readersInRange, which chooses
 * between balanced and low-power modes under power optimisation. Each result is timestamped on
 * arrival and posted to the TaskExecutor. There it becomes a PooledScanResult whose RSSI is raised
 * by a level from RSSI_TO_LEVEL, is passed to addListener and is then recycled.
 */
package app.lorvotor;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;
import android.os.SystemClock;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(21)
public class LollipopScanner extends ScannerBase implements DeviceScanListener
{
    private static final Logger LOG = LoggerFactory.getLogger(LollipopScanner.class);

    /**
     * Thresholds run every 3 dBm from -43 down to -70 with levels 10 down to 1, and
     * Integer.MIN_VALUE is the floor, mapping to 0. lookupLevel reads the map with lowerEntry.
     */
    private static final NavigableMap<Integer,
                                      Integer>
                                               RSSI_TO_LEVEL = new TreeMap<>();


    
    static
    {
        RSSI_TO_LEVEL.put(-43,
                          10);
        RSSI_TO_LEVEL.put(-46,
                          9);
        RSSI_TO_LEVEL.put(-49,
                          8);
        RSSI_TO_LEVEL.put(-52,
                          7);
        RSSI_TO_LEVEL.put(-55,
                          6);
        RSSI_TO_LEVEL.put(-58,
                          5);
        RSSI_TO_LEVEL.put(-61,
                          4);
        RSSI_TO_LEVEL.put(-64,
                          3);
        RSSI_TO_LEVEL.put(-67,
                          2);
        RSSI_TO_LEVEL.put(-70,
                          1);
        RSSI_TO_LEVEL.put(Integer.MIN_VALUE,
                          0);
    }



    /**
     * Orders results by raw RSSI ascending, so in a sorted batch the weakest signal comes first.
     */
    private static final Comparator<ScanResult> RSSI_COMPARATOR = new RssiComparator();



    /**
     * Mode of the scan last started; shouldRetryScan compares it with resolveScanMode's answer to
     * decide whether to start again.
     */
    private int currentScanMode;

    /**
     * Changes the chosen mode only under OPTIMIZE_POWER_CONSUMPTION.
     */
    private boolean readersInRange = false;

    /**
     * Set on each successful start and cleared only when performStopScan manages to fetch a
     * scanner and stop the scan.
     */
    private ScanCallback scanCallback;


    public LollipopScanner(Context context,
                           TaskExecutor handler,
                           ReaderListener readerListener,
                           ScanConfig settings)
    {
        super(context,
              handler,
              readerListener,
              settings);

    }


    public static TaskExecutor getHandler(LollipopScanner scanner)
    {
        return scanner.handler;
    }


    public static int lookupLevel(int rssi)
    {
        // lowerEntry takes the greatest key strictly below rssi. So -50 maps through key -52 to 7,
        // -43 itself maps to 9 rather than 10, and -70 or lower falls to the Integer.MIN_VALUE
        // floor, giving 0.
        return RSSI_TO_LEVEL.lowerEntry(rssi)
                            .getValue();
    }


    public static void forwardResult(LollipopScanner scanner,
                                     PooledScanResult result)
    {
        // forwardResult and dispatchResult both hand the result to addListener; the single-result
        // path calls this one and the batch path calls dispatchResult.
        scanner.addListener(result);
    }


    private int resolveScanMode(boolean inRange)
    {
        // Performance mode always scans at low latency. Power mode scans balanced while readers
        // are in range and low-power otherwise. Any other value throws
        // UnsupportedOperationException, which shouldRetryScan catches and turns into false.
        switch(settings.scanMode())
        {
            case OPTIMIZE_PERFORMANCE:
            {
                return ScanSettings.SCAN_MODE_LOW_LATENCY;
            }

            case OPTIMIZE_POWER_CONSUMPTION:
            {
                return inRange ? ScanSettings.SCAN_MODE_BALANCED
                               : ScanSettings.SCAN_MODE_LOW_POWER;
            }

            default:
            {
                throw new UnsupportedOperationException("Unsupported scan mode");
            }
        }
    }


    public static void dispatchResult(LollipopScanner scanner,
                                      PooledScanResult result)
    {
        scanner.addListener(result);
    }


    public static Logger getLogger()
    {
        return LOG;
    }


    public static TaskExecutor getHandlerFor(LollipopScanner scanner)
    {
        return scanner.handler;
    }


    public static Comparator getRssiComparator()
    {
        return RSSI_COMPARATOR;
    }


    @Override
    public void onNoReadersInRange()
    {
        LOG.debug("No readers in range, adjusting scan mode");
        // The flag is set before restart() so that any mode resolved afterwards sees the new
        // value.
        readersInRange = false;
        restart();
    }

    public boolean hasReadersInRange()
    {
        return readersInRange;
    }

    @Override
    public void releaseResources()
    {
        // Releasing resources amounts to stopping the scan.
        performStopScan();
    }

    @TargetApi(21)
    public BluetoothLeScanner getLeScanner()
    {
        BluetoothAdapter adapter = getBluetoothAdapter();
        // Returns null rather than throwing when there is no adapter; shouldRetryScan then starts
        // nothing and returns false.
        if(adapter != null)
        {
            return adapter.getBluetoothLeScanner();
        }

        return null;
    }

    @Override
    public boolean canScan()
    {
        // True only when Bluetooth is on and no scan has started.
        return isBluetoothEnabled() && !hasScanStarted();
    }

    @Override
    public boolean performStopScan()
    {
        LOG.debug("doStopScan()");

        // With no callback held there is nothing to stop. If no scanner can be fetched the
        // callback is kept for a later attempt, and true is returned in every case.
        if(scanCallback != null)
        {
            android.bluetooth.le.BluetoothLeScanner scanner = fetchLeScanner();

            if(scanner != null)
            {
                scanner.stopScan(scanCallback);
                scanCallback = null;
            }
            else
            {
                LOG.warn("Getting the BluetoothLeScanner instance failed");
            }
        }

        return true;
    }

    @Override
    public void onReadersInRange()
    {
        LOG.debug("Readers in range, adjusting scan mode");
        readersInRange = true;
        restart();
    }

    public android.bluetooth.le.BluetoothLeScanner fetchLeScanner()
    {
        // Used by performStopScan; getLeScanner, which checks the adapter for null, is the one
        // used when starting.
        return getBluetoothAdapter().getBluetoothLeScanner();
    }

    @Override
    public void startScan()
    {
        // Only stops any current scan through performStopScan.
        performStopScan();
    }

    public ScanSettings.Builder buildSettings(int scanMode)
    {
        // A report delay of 0 makes the platform deliver each result through onScanResult as it is
        // seen, rather than in batches.
        return new ScanSettings.Builder().setScanMode(scanMode)
                                         .setReportDelay(0l);
    }

    public int getCurrentScanMode()
    {
        return currentScanMode;
    }

    @Override
    public boolean shouldRetryScan()
    {
        // Returns true only when a scan was started here. It returns false when already scanning
        // in the wanted mode, when no scanner is available, or when an exception is thrown;
        // exceptions are logged.
        try
        {
            int scanMode = resolveScanMode(readersInRange);
            // A scan running in a different mode leads to a new start. For example, readersInRange
            // turning true under power mode changes the wanted mode from SCAN_MODE_LOW_POWER to
            // SCAN_MODE_BALANCED.
            if(!hasScanStarted() || scanMode != currentScanMode)
            {
                android.bluetooth.le.BluetoothLeScanner scanner = getLeScanner();

                if(scanner != null)
                {
                    final List<ScanFilter> filter = new ArrayList<>();
                    Map<Integer,
                            UuidPair> codeUuids = settings.lockServiceCodeUuids();
                    LOG.debug("Starting with service codes {} in mode {}",
                               codeUuids.keySet(),
                               scanMode);

                    android.bluetooth.le.ScanFilter.Builder scanFilterBuilder = settings.scanFilterBuilder();

                    if(scanFilterBuilder == null)
                    {
                        scanFilterBuilder = new android.bluetooth.le.ScanFilter.Builder();
                    }
                    else
                    {
                        LOG.warn("Using ScanFilter.Builder from ScanConfiguration");
                    }
                    
                    // The one builder is reused, with each pass overwriting the service UUID and
                    // building a new filter, so other fields set on a builder from ScanConfig
                    // carry into every filter. There is one filter per lock service code, and a
                    // device matching any of them is reported.
                    for(UuidPair pair : codeUuids.values())
                    {
                        filter.add(scanFilterBuilder.setServiceUuid(new ParcelUuid(pair.getServiceUuid()))
                                                    .build());
                    }

                    ScanSettings theSettings = settings.scanSettings();

                    // A ScanSettings from ScanConfig overrides the resolved mode, yet
                    // currentScanMode below still records the resolved mode.
                    if(theSettings == null)
                    {
                        theSettings = buildSettings(scanMode).build();
                    }
                    else
                    {
                        LOG.warn("Using ScanSettings from ScanConfiguration. "
                                  + "ScanMode from ScanConfiguration is ignored.");
                    }

                    // A fresh callback is made for each start, and the field then holds the one
                    // performStopScan must pass to stopScan.
                    scanCallback = new ScanCallbackImpl();
                    scanner.startScan(filter,
                                      theSettings,
                                      scanCallback);
                    currentScanMode = scanMode;
                    return true;
                }
            }
            else
            {
                LOG.warn("Ignore startDelayed scan, already scanning in this mode, {}",
                          currentScanMode);
            }
            return false;

        }
        catch(SecurityException e)
        {
            LOG.warn("Failed to startDelayed scanning, {}",
                      e.getMessage());
        }
        catch(Exception e)
        {
            LOG.warn("Failed to startDelayed scanning, {}",
                      e.getMessage());
        }

        return false;
    }


    private class ScanCallbackImpl extends ScanCallback
    {
        private ScanCallbackImpl()
        {
        }

        @Override
        public void onBatchScanResults(final List<ScanResult> results)
        {
            LollipopScanner.getLogger()
                           .debug("Processing {} batched scan results",
                                  results.size());

            Collections.sort(results,
                             LollipopScanner.getRssiComparator());

            // Both clocks are read on the callback thread before posting, so handler delay does
            // not shift them; the second is SystemClock.elapsedRealtime(), in milliseconds.
            final long receivedTime = System.currentTimeMillis();
            final long receivedTimeNanos = SystemClock.elapsedRealtime();

            for(final ScanResult result : results)
            {
                //noinspection Convert2Lambda
                class BatchResultTask implements Runnable
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            String address = result.getDevice()
                                                   .getAddress();
                            int rssi = result.getRssi();
                            // The RSSI passed on is the raw value plus its level; for example -50
                            // gives -50 + 7 = -43.
                            PooledScanResult readerScanResult = PooledScanResult.obtain(address,
                                                                                        rssi + lookupLevel(result.getRssi()),
                                                                                        result.getScanRecord()
                                                                                              .getBytes(),
                                                                                        receivedTime,
                                                                                        receivedTimeNanos);
                            dispatchResult(LollipopScanner.this,
                                           readerScanResult);
                            // Recycled as soon as dispatchResult returns, so nothing downstream
                            // should keep the object past that call.
                            readerScanResult.recycle();
                        }
                        catch(SecurityException e)
                        {
                            // A SecurityException drops only this result, after it is logged.
                            LollipopScanner.getLogger()
                                           .warn("Failed to handle scan result: exception {}",
                                                 e.getMessage());

                        }
                    }
                }
                getHandlerFor(LollipopScanner.this).post(new BatchResultTask());
            }
        }

        @Override
        public void onScanFailed(int errorCode)
        {
            LollipopScanner.getLogger()
                           .error("Failed to startDelayed BLE scanning, error code: {}",
                                  errorCode);

            // A failed scan start leads to restart() rather than a direct retry here.
            restart();

        }

        @Override
        public void onScanResult(final int callbackType,
                                 final ScanResult result)
        {
            // Arrival times are captured before posting, as in the batch path.
            final long receivedTime = System.currentTimeMillis();
            final long receivedTimeNanos = SystemClock.elapsedRealtime();

            //noinspection Convert2Lambda
            class SingleResultTask implements Runnable
            {
                @Override
                public void run()
                {
                    try
                    {
                        BluetoothDevice device = result.getDevice();
                        int rssi = result.getRssi();
                        // Same adjustment as the batch path: -65 looks up key -67, giving level 2,
                        // so the value passed on is -63.
                        PooledScanResult readerScanResult = PooledScanResult.obtain(device.getAddress(),
                                                                                    result.getRssi() + lookupLevel(rssi),
                                                                                    result.getScanRecord()
                                                                                          .getBytes(),
                                                                                    receivedTime,
                                                                                    receivedTimeNanos);
                        forwardResult(LollipopScanner.this,
                                      readerScanResult);

                        readerScanResult.recycle();
                    }
                    catch(SecurityException e)
                    {
                        LollipopScanner.getLogger()
                                       .warn("Failed to handle scan result: exception {}",
                                             e.getMessage());
                    }
                }
            }

            getHandler(LollipopScanner.this).post(new SingleResultTask());
        }
    }


    /**
     * Plain subtraction is exact here because RSSI values are small dBm integers, far from int
     * overflow.
     */
    public static final class RssiComparator implements Comparator<ScanResult>
    {
        public int compareByRssi(ScanResult lhs,
                                 ScanResult rhs)
        {
            return lhs.getRssi() - rhs.getRssi();
        }


        @Override
        public int compare(ScanResult lhs,
                           ScanResult rhs)
        {
            return compareByRssi(lhs,
                                 rhs);
        }
    }
}
