package com.assaabloy.mobilekeys.api.ble;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.lorvotor.BleSessionFactory;
import app.lorvotor.GattConnectionFactory;
import app.lorvotor.LooperThread;
import app.lorvotor.ScannerFactory;
import app.lorvotor.SeosHceSession;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;

import lorvotor.BluetoothManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The service that scans for readers while it runs, and opens them: it owns a looper thread and
 * the Bluetooth manager that runs on it, with the vault's Seos session as the card.
 */
public class BleScanService extends Service {
    private static final Logger LOG = LoggerFactory.getLogger(BleScanService.class);
    private static final String EXTRA_NOTIFICATION = "notification";
    private static final int NOTIFICATION_ID = 4711;

    private LooperThread looperThread;
    private BluetoothManager bluetoothManager;

    public static void startScanning(Context context) {
        context.startService(new Intent(context, BleScanService.class));
    }

    public static void startForegroundScanning(Context context, Notification notification) {
        context.startForegroundService(new Intent(context, BleScanService.class).putExtra(EXTRA_NOTIFICATION, notification));
    }

    public static void stopScanning(Context context) {
        context.stopService(new Intent(context, BleScanService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ScanConfiguration scanConfiguration = MobileKeysApi.getInstance().getReaderConnectionController().getScanConfiguration();
        looperThread = (LooperThread) LooperThread.create("BleScanService");
        bluetoothManager = new BluetoothManager(looperThread, new ScannerFactory(), new GattConnectionFactory(),
                new BleSessionFactory(), new SeosHceSession(lorvoTor()));
        bluetoothManager.initialize(this, scanConfiguration, scanConfiguration.getRootOpeningTrigger());
        bluetoothManager.scheduleRestart();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = intent != null ? intent.getParcelableExtra(EXTRA_NOTIFICATION) : null;
        if (notification != null) {
            startForeground(NOTIFICATION_ID, notification);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        bluetoothManager.tearDown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The library, or null while it is not available; the session then answers nothing. */
    private static MobileKeys lorvoTor() {
        try {
            return MobileKeysApi.getInstance().getLorvoTor();
        } catch (IllegalStateException e) {
            LOG.error("The library is not available", e);
            return null;
        }
    }
}
