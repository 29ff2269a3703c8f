/*
 * Drives BLE advertising on API 21 and later through one BluetoothLeAdvertiser, running up to two
 * advertisement sets: a connectable one whose service UUID and scan response come from
 * AdvertisingSettings, and, when isBackgroundScan is set, a non-connectable packet of 23 bytes of
 * manufacturer data. startAdvertisingHardware starts the sets and checkAdvertisingSupported stops
 * both. Each set has its own AdvertiseCallback because stopAdvertising picks the set to stop by
 * the callback that started it. The callbacks report back to AdvertiserBase: reportFailure or
 * retryScheduled for the main set, resumeAdvertising or onDisconnected for the beacon set.
 * Settings are read again from getSettings() on every start.
 */
package app.lorvotor;

import android.annotation.TargetApi;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;

import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.ble.util.AdvertisementErrorCodeUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.nio.ByteBuffer;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(21)
public class BleAdvertiser extends AdvertiserBase
{
    private static final Logger LOG = LoggerFactory.getLogger(BleAdvertiser.class);

    /**
     * Fetched once in the constructor; Android returns null from getBluetoothLeAdvertiser when
     * Bluetooth is off or advertising is unsupported, and startAdvertisement checks for that.
     */
    private final BluetoothLeAdvertiser advertiser;

    /**
     * Callback for the connectable set; this same instance must be passed to stopAdvertising for
     * that set to stop.
     */
    private final AdvertiseCallback advertiseCallback;

    /**
     * Callback for the beacon set, kept separate so that stopping one set leaves the other
     * running.
     */
    private final AdvertiseCallback beaconCallback;


    public BleAdvertiser(Context appContext,
                         TaskExecutor handler,
                         AdvertisingSettings settings,
                         AdvertisingCallbacks listener)
    {
        super(handler,
              appContext,
              settings,
              listener);

        // The android.bluetooth.le types used below exist only from API 21, so older devices fail
        // here with a RuntimeException before any field is assigned.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) throw new RuntimeException("Unsupported platform");

        advertiser = getBluetoothManager().getAdapter()
                                          .getBluetoothLeAdvertiser();

        class AdvertiseCallbackImpl extends AdvertiseCallback
        {
            @Override
            public void onStartFailure(int error)
            {
                BleAdvertiser.getLogger()
                             .error("Advertise start failure: {}",
                                    AdvertisementErrorCodeUtils.asString(error));

                // A failed start of the main set is logged with its decoded error code and then
                // passed to AdvertiserBase through reportFailure.
                BleAdvertiser.super.reportFailure();
            }

            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect)
            {
                // A successful start of the main set is reported to the base class through
                // retryScheduled.
                BleAdvertiser.super.retryScheduled();
                BleAdvertiser.getLogger()
                             .debug("Advertise start success");
            }
        }

        advertiseCallback = new AdvertiseCallbackImpl();

        class BeaconCallbackImpl extends AdvertiseCallback
        {
            @Override
            public void onStartFailure(int error)
            {
                BleAdvertiser.getLogger()
                             .error("Beacon advertise start failure: {}",
                                    AdvertisementErrorCodeUtils.asString(error));

                // A failed beacon start calls resumeAdvertising rather than reportFailure, so
                // beacon errors take a different path in AdvertiserBase than main-set errors.
                BleAdvertiser.super.resumeAdvertising();
            }

            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect)
            {
                // A started beacon set calls onDisconnected on the base class.
                BleAdvertiser.super.onDisconnected();
                BleAdvertiser.getLogger()
                             .debug("Beacon advertise start success");
            }
        }

        beaconCallback = new BeaconCallbackImpl();
    }



    @TargetApi(21)
    private void stopAdvertisement()
    {
        LOG.debug("Stopping advertisement");
        // The radio set is stopped first, and only then does AdvertiserBase run cancelAdvertising.
        advertiser.stopAdvertising(advertiseCallback);
        super.cancelAdvertising();
    }



    @TargetApi(21)
    private void startAdvertisement()
    {
        // Renaming the adapter to getDeviceName is what makes setIncludeDeviceName put that name
        // into the packet. The service UUID is derived from the key alias and the max attempts.
        AdvertisingSettings setting = getSettings();

        android.bluetooth.BluetoothAdapter adapter = getBluetoothManager().getAdapter();
        adapter.setName(setting.getDeviceName());

        AdvertiseData data = new AdvertiseData.Builder().setIncludeDeviceName(true)
                                                        .setIncludeTxPowerLevel(true)
                                                        .addServiceUuid(new ParcelUuid(AdvertisementData.deriveServiceUuid(setting.getKeyAlias(),
                                                                                                                           setting.getMaxAttempts())))
                                                        .build();

        // These bytes go into the scan response rather than the main packet, with getPowerLevel
        // passed as the manufacturer id.
        final byte[] advertisementData = AdvertisementData.toBytes(setting.getOpeningTypes(),
                                                                   setting.getMatchMode(),
                                                                   setting.getRssiThreshold(),
                                                                   setting.getBatchSize(),
                                                                   setting.getScanTimeout(),
                                                                   setting.isReportDuplicates(),
                                                                   setting.isAutoRestart(),
                                                                   setting.isFilterEnabled());

        LOG.debug("Starting advertising with {}",
                  HexUtils.toHex(advertisementData));

        AdvertiseData scanResponse = new AdvertiseData.Builder().addManufacturerData(getSettings().getPowerLevel(),
                                                                                     advertisementData)
                                                                .build();

        // The mode comes from getScanMode and the tx power from getRetryDelay. Both must hold
        // AdvertiseSettings constants, because the Builder throws IllegalArgumentException for
        // values outside its range.
        AdvertiseSettings advertiseSettings = new AdvertiseSettings.Builder().setAdvertiseMode(setting.getScanMode())
                                                                             .setConnectable(true)
                                                                             .setTxPowerLevel(setting.getRetryDelay())
                                                                             .build();

        // When there is no advertiser nothing starts and advertiseCallback never fires, so the
        // base class hears neither success nor failure.
        if(this.advertiser != null)
        {
            this.advertiser.startAdvertising(advertiseSettings,
                                             data,
                                             scanResponse,
                                             advertiseCallback);
        }
    }



    /**
     * Gives the local callback classes static access to LOG.
     */
    public static Logger getLogger()
    {
        return LOG;
    }



    /**
     * Builds a non-connectable packet whose only content is 23 bytes of manufacturer data under id
     * 76, and starts it with beaconCallback and no scan response.
     */
    @TargetApi(21)
    private void startBeaconAdvertisement()
    {
        AdvertisingSettings setting = getSettings();
        android.bluetooth.BluetoothAdapter adapter = getBluetoothManager().getAdapter();
        adapter.setName(setting.getDeviceName());

        // Only the first four decoded bytes are used, so an app id that decodes to fewer than four
        // bytes throws ArrayIndexOutOfBoundsException below.
        byte[] value = HexUtils.toBytes(setting.getAppId());

        AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();

        // The beacon data fills 23 bytes, indices 0 to 22.
        ByteBuffer appData = ByteBuffer.allocate(23);

        UUID targetDescriptor = AdvertisementData.deriveDescriptorUuid(setting.getServiceUuid(),
                                                                       setting.getMaxAttempts());
        // The descriptor UUID is written as 16 bytes in ByteBuffer's default big-endian order,
        // most significant half first.
        ByteBuffer b = ByteBuffer.wrap(new byte[16]);
        b.putLong(targetDescriptor.getMostSignificantBits());
        b.putLong(targetDescriptor.getLeastSignificantBits());
        byte[] byteTarget = b.array();

        // Layout: index 0 holds 2, index 1 holds 21, indices 2 to 17 hold the UUID bytes, 18 to 21
        // the app id bytes, and index 22 holds -75.
        appData.put(0,
                    (byte)(2 & 0x0FF));
        appData.put(1,
                    (byte)21);

        // The copy is offset by two, so buffer index 2 takes UUID byte 0 and index 17 takes UUID
        // byte 15.
        for(int i = 2; i <= 17; i++)
        {
            appData.put(i,
                        byteTarget[i - 2]);
        }

        appData.put(18,
                    value[0]);
        appData.put(19,
                    value[1]);
        appData.put(20,
                    value[2]);
        appData.put(21,
                    value[3]);
        appData.put(22,
                    (byte)-75);

        dataBuilder.addManufacturerData(76,
                                        appData.array());

        AdvertiseData data = dataBuilder.build();

        AdvertiseSettings advertiseSettings = new AdvertiseSettings.Builder().setAdvertiseMode(setting.getScanMode())
                                                                             .setConnectable(false)
                                                                             .setTimeout(60000)
                                                                             .setTxPowerLevel(setting.getRetryDelay())
                                                                             .build();

        this.advertiser.startAdvertising(advertiseSettings,
                                         data,
                                         this.beaconCallback);
    }



    @TargetApi(21)
    private void stopBeaconAdvertisement()
    {
        LOG.debug("Stopping advertisement");
        // Passing beaconCallback stops only the beacon set, and pauseAdvertising on the base class
        // follows.
        advertiser.stopAdvertising(beaconCallback);
        super.pauseAdvertising();
    }



    @Override
    public boolean checkAdvertisingSupported()
    {
        // Stops both sets and then returns true in every case; no capability test is made here.
        stopAdvertisement();
        stopBeaconAdvertisement();
        return true;
    }



    @Override
    public boolean hasPermissions()
    {
        // Delegates to BleSupportHelper.isBleEnabled with the app context.
        return BleSupportHelper.isBleEnabled(getAppContext());
    }



    @Override
    public boolean startAdvertisingHardware()
    {
        // The main set starts on every call and the beacon set only when isBackgroundScan is set.
        // True is returned without waiting, so start failures arrive later through the callbacks.
        startAdvertisement();

        if(getSettings().isBackgroundScan())
        {
            startBeaconAdvertisement();
        }
        return true;
    }
}
