/*
 * Keeps the BLE peripherals seen in scans, keyed by address, and reports when they appear, update,
 * expire, and when the registry turns empty or non-empty. upsertReader feeds each scan result in
 * and creates the peripheral through the subclass the first time its address is seen. A
 * DelayedTask calls accept, which removes peripherals whose last scan is older than the scan
 * timeout. Listeners receive snapshots from createSnapshot, never the stored objects.
 */
package app.lorvotor;

import android.os.SystemClock;

import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PeripheralRegistry<T extends PeripheralDevice> implements Callback<Void> {
    private static final Logger log = LoggerFactory.getLogger(PeripheralRegistry.class);
    private final Map<String, T> peripherals = new HashMap<>();
    private final ScanConfig config;
    private final ScanObserver listener;
    private final DeviceScanListener emptinessListener;
    /**
     * Built with this registry as its callback and the cleanup interval taken from config.
     */
    private final DelayedTask cleanupTimer;
    private final AdvertisementParser advertisementParser;
    private final RssiComparator rssiComparator = new RssiComparator();

    public PeripheralRegistry(ScanConfig config, TaskExecutor taskExecutor, ScanObserver listener, DeviceScanListener emptinessListener) {
        this.config = config;
        this.listener = listener;
        this.emptinessListener = emptinessListener;
        this.cleanupTimer = new DelayedTask<>(taskExecutor, this, this.config.scanCleanupInterval());
        this.advertisementParser = new AdvertisementParser(config.defaultAdvertisementVendorData());
    }

    public void startCleanup() {
        cleanupTimer.cancel();
    }

    /**
     * A peripheral expires when its last scan timestamp is strictly earlier than currentTimeMs
     * minus scanTimeout. With now at 10000 and a timeout of 3000, one last seen at 6999 is removed
     * and one seen at 7000 stays.
     */
    public void removeExpired(long currentTimeMs) {
        boolean isEmpty = peripherals.isEmpty();
        long expiryTime = currentTimeMs - config.scanTimeout();
        Iterator<T> iterator = peripherals.values().iterator();

        while (iterator.hasNext()) {
            PeripheralDevice peripheral = iterator.next();
            if (expiryTime > peripheral.getRssiFilter().getLastScanTimeStamp()) {
                log.debug("Removing expired peripheral: {}", peripheral);
                iterator.remove();
                T previousSnapshot = createSnapshot((T) peripheral);
                listener.onReaderDisappeared(previousSnapshot);
            }
        }

        // onNoReadersInRange fires only when this call empties a registry that was non-empty on
        // entry.
        if (peripherals.isEmpty() && !isEmpty) {
            log.debug("No peripherals detected in the vicinity");
            emptinessListener.onNoReadersInRange();
        }
    }

    public void stopCleanup() {
        cleanupTimer.schedule();
    }

    /**
     * Uses SystemClock.elapsedRealtime(), so scan timestamps must come from the same clock for
     * expiry to work; the check is skipped while the registry is empty.
     */
    public void onCleanupTick(Void v) {
        if (hasPeripherals()) {
            removeExpired(SystemClock.elapsedRealtime());
        }
    }

    /**
     * The map lookup uses the exact address string. The advertisement is parsed on every scan, but
     * it goes to createPeripheral only for a new address; after that, only its name reaches
     * updateFromScan.
     */
    public T upsertReader(PooledScanResult result) {
        boolean emptyBeforeScan = peripherals.isEmpty();

        String address = result.getAddress();
        PeripheralDevice peripheral = peripherals.get(address);
        boolean isNewReader = false;

        ParsedAdvertisement advertisement = advertisementParser.parseAdvertisement(result.getBytes());

        if (peripheral == null) {
            peripheral = createPeripheral(address, advertisement);
            ((Map) peripherals).put(address, peripheral);
            isNewReader = true;
        }

        RssiSensitivity rssiSensitivity = config.rssiSensitivity();
        peripheral.updateFromScan(result, advertisement.getName(), rssiSensitivity);

        // When the first peripheral arrives in an empty registry, onReadersInRange fires before
        // onReaderAppeared.
        if (emptyBeforeScan) {
            log.debug("Readers detected in vicinity");
            emptinessListener.onReadersInRange();
        }

        T snapshot = this.createSnapshot((T) peripheral);

        if (isNewReader) {
            listener.onReaderAppeared(snapshot);
        } else {
            listener.onReaderUpdated(snapshot);
        }

        return snapshot;
    }

    /**
     * Copies the values under a lock on the map, then sorts the copy outside the lock and returns
     * a read-only list, strongest filtered RSSI first.
     */
    private List<T> snapshotPeripherals() {
        ArrayList<T> transientPeripherals;

        synchronized (peripherals) {
            transientPeripherals = new ArrayList<>(peripherals.values());
        }

        Collections.sort(transientPeripherals, rssiComparator);
        return Collections.unmodifiableList(transientPeripherals);
    }

    public List<T> getPeripherals() {
        return snapshotPeripherals();
    }

    public void stop() {
        cleanupTimer.cancel();
        stopCleanup();
    }

    /**
     * Unlike the map lookup in upsertReader, this ignores case and walks every entry; it returns
     * the stored peripheral, not a snapshot, or null.
     */
    public T findByAddress(String address) {
        for (T peripheral : this.peripherals.values()) {
            if (peripheral.address().equalsIgnoreCase(address)) {
                return peripheral;
            }
        }

        return null;
    }

    public abstract T createSnapshot(T peripheral);

    public abstract T createPeripheral(String address, ParsedAdvertisement advertisement);

    @Override
    public void accept(Void v) {
        onCleanupTick(v);
    }

    public boolean hasPeripherals() {
        return !peripherals.isEmpty();
    }

    private static class RssiComparator implements Comparator<PeripheralDevice> {

        private RssiComparator() {
        }

        @Override
        public int compare(PeripheralDevice p0, PeripheralDevice p1) {
            return compareRssi(p0, p1);
        }

        /**
         * The arguments are compared in reverse order to sort descending, so a reader at -50 sorts
         * before one at -70.
         */
        public int compareRssi(PeripheralDevice p0, PeripheralDevice p1) {
            return Integer.valueOf(p1.getRssiFilter().getFilteredRssi()).compareTo(p0.getRssiFilter().getFilteredRssi());
        }
    }

    public void clear() {
        this.peripherals.clear();
    }
}
