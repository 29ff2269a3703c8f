/*
 * Tracks one scanned peripheral, identified by its address, and classifies whether it is moving
 * toward or away from the phone. Each scan result passes through updateFromScan, which refreshes
 * the name and feeds negative RSSI readings into an RssiHistory. The filtered RSSI then drives
 * updateMovement. Equality and hashing use only the address, so repeated scans of the same device
 * map to one entry in sets and maps.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.ble.Device;
import com.assaabloy.mobilekeys.api.ble.Movement;
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;

public class PeripheralDevice extends Device
{
    /**
     * The filtered RSSI must change by more than this many units from the reference reading before
     * movement is reported.
     */
    private static final int RSSI_HYSTERESIS = 15;

    private final RssiHistory rssiFilter = new RssiHistory();

    private boolean initialized = false;

    public final AdvertisementData record;

    private Movement movement = Movement.STATIC;
    /**
     * Starts at Integer.MIN_VALUE, so a first filtered reading of, for example, -60 gives a
     * difference of 2147483588, reports TOWARDS and becomes the reference.
     */
    private int lastRssi = Integer.MIN_VALUE;

    public PeripheralDevice(String mac, String name, AdvertisementData record)
    {
        super(mac, name);
        this.record = record;
    }

    private void updateMovement(int rssi)
    {
        // Example with reference -60: a reading of -50 (diff 10) reports STATIC and keeps -60,
        // while -40 (diff 20) reports TOWARDS and makes -40 the new reference.
        int diff = rssi - lastRssi;
        if (diff > RSSI_HYSTERESIS)
        {
            movement = Movement.TOWARDS;
        }
        else if (diff < -RSSI_HYSTERESIS)
        {
            movement = Movement.AWAY;
        }
        else
        {
            // The reference RSSI is only moved on a significant change
            movement = Movement.STATIC;
            return;
        }

        lastRssi = rssi;
    }

    public AdvertisementData getRecord()
    {
        return record;
    }

    public void markInitialized()
    {
        initialized = true;
    }

    public RssiHistory getRssiFilter()
    {
        return rssiFilter;
    }

    public void applyFilter(int rssi, long scanTime, long timestamp, RssiSensitivity sensitivity)
    {
        // Readings of zero or above are ignored, leaving both the filter and the movement
        // unchanged.
        if (rssi < 0)
        {
            rssiFilter.update(rssi, scanTime, timestamp, sensitivity);
            updateMovement(rssiFilter.getFilteredRssi());
        }
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    public void updateFromScan(PooledScanResult result, String name, RssiSensitivity sensitivity)
    {
        int rssi = result.getRssi();
        long scanTime = result.getScanTime();
        long timestamp = result.getTimestamp();

        setName(name);
        applyFilter(rssi, scanTime, timestamp, sensitivity);
    }

    public Movement getMovement()
    {
        return movement;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof PeripheralDevice))
        {
            return false;
        }

        PeripheralDevice that = (PeripheralDevice) o;
        return super.address().equals(that.address());

    }

    @Override
    public int hashCode()
    {
        return address().hashCode();
    }

    @Override
    public String toString()
    {
        return "PeripheralDevice{" +
                "address='" + address() + '\'' +
                ", name='" + getName() + '\'' +
                '}';
    }
}
