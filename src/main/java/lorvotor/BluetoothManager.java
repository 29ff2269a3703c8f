/*
 * Coordinates reader discovery and door opening over BLE: scan results arrive in onReaderScanned,
 * are upserted into the reader registry, and go to the trigger mediator, whose OPEN action (like
 * an explicit open call) leads to connectToDevice and a new GATT session with a fresh session
 * report. Session callbacks such as writeCharacteristic, onTimeout, onConnectionFailed and
 * onDisconnected fill in that report, post connection events on the EventBus, notify the mediator
 * and schedule a scanner restart. Setup, restarts, open requests and teardown run as tasks on the
 * looper thread. The fields set in initialize stay null until its task runs, so initialize must
 * come before any scanning or opening.
 */
package lorvotor;

import com.assaabloy.mobilekeys.api.ble.Device;

import app.lorvotor.BleSessionFactory;
import app.lorvotor.ConnectionEvent;
import app.lorvotor.ConnectionPriorityResolver;
import app.lorvotor.DeviceScanListener;
import app.lorvotor.EventBus;
import app.lorvotor.GattConnection;
import app.lorvotor.GattConnectionFactory;
import app.lorvotor.GattOperations;
import app.lorvotor.LooperThread;
import app.lorvotor.LorvoTorImpl;
import app.lorvotor.TimerType;
import app.lorvotor.PeripheralCallback;
import app.lorvotor.PooledScanResult;
import app.lorvotor.ProcessorProvider;
import app.lorvotor.ReaderListener;
import app.lorvotor.ReaderRegistry;
import app.lorvotor.ReaderResult;
import app.lorvotor.ScanObserver;
import app.lorvotor.ScannerBase;
import app.lorvotor.ScannerFactory;
import app.lorvotor.SessionCallbacks;
import app.lorvotor.TaskExecutor;
import app.lorvotor.Trigger;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ble.BleScanner;
import com.assaabloy.mobilekeys.api.ble.BleSessionReport;
import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerMediator;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;
import com.assaabloy.mobilekeys.api.ble.ReaderVisibilityEvent;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.ScanStateEvent;
import com.assaabloy.mobilekeys.api.ble.SessionState;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance is at once the scanner facade, the connection listener, the GATT session callback
 * target and the registry and trigger listener, so the registry, scanner, GATT connection and
 * session factory all call back into this same object and its shared fields.
 */
public class BluetoothManager implements BleScanner, ReaderConnectionListener, SessionCallbacks,
        GattOperations, ScanObserver, DeviceScanListener, ReaderListener, Trigger.Listener {

    private static final Logger LOG = LoggerFactory.getLogger(BluetoothManager.class);

    /**
     * The intent filter built in initialize listens for this same action string alongside the
     * platform ACL_DISCONNECTED action.
     */
    private static final String DISCONNECT_ACTION = "com.assaabloy.mobilekeys.api.ble.internal.BluetoothManager.DISCONNECT_ACTION";

    /**
     * Single looper that runs setup, restarts and open requests; teardown is handed to it through
     * quit.
     */
    private final LooperThread taskExecutor;
    private final GattConnectionFactory connectionFactory;
    private final ScannerFactory scannerFactory;
    private final BleSessionFactory sessionFactory;
    private final ProcessorProvider processorProvider;

    private ScannerBase bleScanner;
    /**
     * One GATT connection reused for every opening; its isOpen state is the gate that stops a
     * second session from starting while one is active.
     */
    private GattConnection readerSession;
    /**
     * Replaced on every connection attempt. The session callbacks use it without a null check, so
     * they expect connectToDevice to have run first; only the ACL receiver checks it for null.
     */
    private BleSessionReport sessionReport;
    private BroadcastReceiver aclDisconnectReceiver;
    private ConnectionPriorityResolver priorityResolver;
    private OpeningReporter openingReporter;
    private OpeningTriggerMediator triggerMediator;
    private ScanConfiguration scanConfiguration;
    private Context context;
    private ReaderRegistry readerRegistry;
    /**
     * elapsedRealtime stamp taken each time a restart actually starts the scanner, and passed to
     * the opening reporter with every session report; it stays 0 until the first such restart.
     */
    private long lastDisconnectTime;
    /**
     * Action behind the current session, stored only after a successful connect; the result,
     * failure and timeout callbacks read its reader and opening type.
     */
    private OpeningTriggerAction openingAction;

    /**
     * Only stores the collaborators; nothing is created or registered until the task posted by
     * initialize runs.
     */
    public BluetoothManager(final LooperThread taskExecutor, ScannerFactory scannerFactory, GattConnectionFactory connectionFactory, BleSessionFactory sessionFactory, ProcessorProvider processorProvider) {
        lastDisconnectTime = 0;
        this.taskExecutor = taskExecutor;
        this.scannerFactory = scannerFactory;
        this.connectionFactory = connectionFactory;
        this.sessionFactory = sessionFactory;
        this.processorProvider = processorProvider;
    }

    /**
     * Passes this manager for both listener roles the registry takes; because it is public and
     * called from initialize, a subclass can override it to supply another registry.
     */
    public ReaderRegistry createReaderRegistry(ScanConfiguration scanConfiguration, TaskExecutor taskExecutor) {
        return new ReaderRegistry(scanConfiguration, taskExecutor, this, this);
    }

    /**
     * All setup runs on the looper thread, so fields stay null until the posted task runs; callers
     * must not touch readerRegistry or bleScanner before then.
     */
    public void initialize(final Context context, final ScanConfiguration scanConfiguration, final OpeningTriggerMediator triggerMediator) {
        taskExecutor.post(new Runnable() {
            @Override
            public void run() {
                BluetoothManager.LOG.info("BluetoothManager created");
                BluetoothManager.this.priorityResolver = new ConnectionPriorityResolver();
                BluetoothManager.this.context = context;
                BluetoothManager.this.readerRegistry = BluetoothManager.this.createReaderRegistry(scanConfiguration, taskExecutor);
                BluetoothManager.this.triggerMediator = triggerMediator;
                // getLorvoTorImpl can return null, in which case this line throws and the rest
                // of initialization is skipped.
                BluetoothManager.this.openingReporter = new OpeningReporter(BluetoothManager.this.getLorvoTorImpl().getAnalyticsListener());
                // The configuration is pointed back at this manager as its scanner before it is
                // stored and handed to the scanner factory.
                scanConfiguration.setScanner(BluetoothManager.this);
                BluetoothManager.this.scanConfiguration = scanConfiguration;
                // The bleScanner is created after scanConfiguration is stored, because it is
                // handed the same configuration and this manager as listener.
                BluetoothManager.this.bleScanner = BluetoothManager.this.scannerFactory.createScanner(context, taskExecutor, BluetoothManager.this, scanConfiguration);
                BluetoothManager.this.bleScanner.registerStateReceiver();
                // The GATT session is built with the priority from priorityResolver, so
                // priorityResolver must be created first.
                BluetoothManager.this.readerSession = BluetoothManager.this.connectionFactory.create(context, taskExecutor, scanConfiguration.lockServiceCodeUuids(), BluetoothManager.this, scanConfiguration.getReaderConnectionParams(), BluetoothManager.this.priorityResolver.getConnectionPriority());
                // The mediator receives this manager only once the scanner and GATT session exist.
                triggerMediator.create(BluetoothManager.this);

                // Forwards ACL disconnects to the current session report by device address;
                // broadcasts that arrive before any connection attempt are dropped because
                // sessionReport is still null.
                class AclDisconnectReceiver extends BroadcastReceiver {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (BluetoothManager.this.sessionReport != null) {
                            BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                            String deviceAddress = device.getAddress();
                            BluetoothManager.this.sessionReport.onAclDisconnect(deviceAddress);
                        }

                    }
                }

                BluetoothManager.this.aclDisconnectReceiver = new AclDisconnectReceiver();
                IntentFilter intentFilter = new IntentFilter("com.assaabloy.mobilekeys.api.ble.internal.BluetoothManager.DISCONNECT_ACTION");
                intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
                // The receiver is registered last, and tearDown unregisters it, so teardown
                // expects initialize to have completed.
                context.registerReceiver(BluetoothManager.this.aclDisconnectReceiver, intentFilter);
            }
        });
    }

    /**
     * Logs and returns null when the API singleton throws IllegalStateException; any other
     * exception propagates to the caller.
     */
    public MobileKeys getLorvoTor() {
        MobileKeys mobileKey = null;

        try {
            mobileKey = MobileKeysApi.getInstance().getLorvoTor();
        } catch (IllegalStateException exception) {
            LOG.error("getLorvoTorApi()", exception);
        }

        return mobileKey;

    }

    /**
     * Null when the API is unavailable or is not the LorvoTorImpl implementation.
     */
    public LorvoTorImpl getLorvoTorImpl() {
        MobileKeys mobileKey = getLorvoTor();

        if (mobileKey != null) {
            if (mobileKey instanceof LorvoTorImpl) {
                return (LorvoTorImpl) mobileKey;
            }
        }

        return null;

    }

    /**
     * Posted, so the restart runs after the current callback returns. It does nothing when the
     * scanner is null, as before initialize or after teardown, and in that case lastDisconnectTime
     * is left unchanged.
     */
    public void scheduleRestart() {
        taskExecutor.post(new Runnable() {
            @Override
            public void run() {
                BluetoothManager.getLogger().info("BluetoothManager started");
                if (BluetoothManager.this.bleScanner != null) {
                    // elapsedRealtime keeps counting through deep sleep and ignores wall-clock
                    // changes, so later session reports are paired with a steady timestamp of this
                    // restart.
                    setLastDisconnectTime(BluetoothManager.this, SystemClock.elapsedRealtime());
                    bleScanner.start();
                }

            }
        });
    }

    /**
     * The bleScanner is torn down right away on the caller's thread, while the rest of the
     * cleanup is handed to the executor.
     */
    public void tearDown() {
        if (bleScanner != null) {
            bleScanner.tearDown();
        }

        class TearDownTask implements Runnable {
            @Override
            public void run() {
                BluetoothManager.LOG.info("BluetoothManager tear down");
                // Each component is released and its field nulled, so a restart or trigger that
                // comes later finds no scanner and skips it.
                if (getTriggerMediator(BluetoothManager.this) != null) {
                    getTriggerMediator(BluetoothManager.this).destroy();
                }

                if (getBleScanner(BluetoothManager.this) != null) {
                    getBleScanner(BluetoothManager.this).disable();
                    setBleScanner(BluetoothManager.this, null);
                }

                if (getReaderSession(BluetoothManager.this) != null) {
                    getReaderSession(BluetoothManager.this).close();
                    setReaderSession(BluetoothManager.this, null);
                }

                if (getReaderRegistry(BluetoothManager.this) != null) {
                    getReaderRegistry(BluetoothManager.this).clear();
                    setReaderRegistry(BluetoothManager.this, null);
                }

                // Requires context and the receiver to have been set by initialize; the context is
                // cleared afterwards.
                getContext(BluetoothManager.this).unregisterReceiver(getAclReceiver(BluetoothManager.this));
                setContext(BluetoothManager.this, null);
            }
        }

        // The teardown steps run as a task handed to the looper's quit.
        taskExecutor.quit(new TearDownTask());
    }

    /**
     * Returns true when the shared GATT connection is busy, and logs which reader holds it
     * together with the reader that was refused.
     */
    private boolean isSessionOpen(Reader reader) {
        boolean isConnected = readerSession.isOpen();
        if (isConnected) {
            Reader target = (Reader) readerSession.getTarget();
            LOG.warn("There is already a session open for {}, ignoring opening request for reader {}", target, reader);
        }

        return isConnected;
    }

    /**
     * Runs on the looper. It cancels pending scanner work, starts a fresh report and connects the
     * shared GATT connection to the action's reader with a new peripheral session. On success the
     * action is kept for later callbacks and an opened event is posted; when connect returns
     * false, scanning is restarted and no event is posted.
     */
    private void connectToDevice(OpeningTriggerAction action) {
        LOG.debug("connectToDevice, ScanAction." + action.action() + " OpeningType." + action.openingType());
        if (canConnect(action.reader())) {
            Reader target = action.reader();
            bleScanner.cancelPendingTasks();
            // The report is replaced even when the connect that follows fails.
            sessionReport = new BleSessionReport(action);

            PeripheralCallback session = sessionFactory.createSession(scanConfiguration.getReaderConnectionParams(),
                    this, taskExecutor, processorProvider);

            boolean connected = readerSession.connect(target, session);

            if (connected) {
                openingAction = action;
                openingReporter.notifyUnlock();
                onReaderConnectionOpened(target, action.openingType());
            } else {
                scheduleRestart();
            }

        } else {
            LOG.warn("Already connecting to a reader");
        }

    }

    /**
     * Inverse of isSessionOpen, so a refusal is logged there.
     */
    private boolean canConnect(Reader reader) {
        return !isSessionOpen(reader);
    }


    /**
     * The three visibility callbacks cast the Device to Reader and post the matching event on the
     * EventBus for the context, so they need the context set by initialize.
     */
    @Override
    public void onReaderDisappeared(Device device) {
        EventBus.getInstance(context).post(ReaderVisibilityEvent.readerDisappeared((Reader) device), ReaderVisibilityEvent.class);
    }

    @Override
    public void onReaderUpdated(Device device) {
        EventBus.getInstance(context).post(ReaderVisibilityEvent.readerUpdated((Reader) device), ReaderVisibilityEvent.class);
    }

    @Override
    public void onReaderAppeared(Device device) {
        EventBus.getInstance(context).post(ReaderVisibilityEvent.readerAppeared((Reader) device), ReaderVisibilityEvent.class);
    }

    /**
     * Posts a failed event, closes the report with BLUETOOTH_COMMUNICATION_FAILED, hands it to the
     * reporter with the last restart time, tells the mediator and restarts scanning. A null device
     * logs and reports "UNKNOWN" as its address, and the opening type comes from the action of the
     * last successful connect.
     */
    @Override
    public void onConnectionFailed(Device device, SessionState state) {
        String address = device != null ? device.address() : "UNKNOWN";
        LOG.warn("Bluetooth connection failed with {} at state {}", address, state.name());
        onReaderConnectionFailed((Reader) device, openingAction.openingType(), OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED);
        sessionReport.onDisconnect(state);
        sessionReport.onClose(OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED);
        openingReporter.onSessionReport(sessionReport, lastDisconnectTime);
        triggerMediator.sessionFinished(address, OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED, openingAction.openingType());
        scheduleRestart();
    }

    @Override
    public void onStateChanged(SessionState state) {
        // CLOSED closes the report without a status; every other state is only logged to it.
        if (state == SessionState.CLOSED) {
            sessionReport.onClose();

        } else {
            // For example, a name such as LINK_READY would be logged as "State updated: Link
            // ready".
            String cmd = state.name();
            // Enum name to sentence case, underscores as spaces
            sessionReport.logEvent(String.format("State updated: %s", cmd.substring(0, 1).toUpperCase() + cmd.toLowerCase().substring(1).replace("_", " ")));
        }
    }

    /**
     * Reports whether scanning has started, not whether a GATT session is open.
     */
    public boolean isConnected() {
        return bleScanner.hasScanStarted();
    }

    /**
     * Range changes go to the mediator first and then to the scanner.
     */
    @Override
    public void onNoReadersInRange() {
        triggerMediator.noReadersInRange();
        bleScanner.onNoReadersInRange();
    }

    @Override
    public void onReadersInRange() {
        triggerMediator.readersInRange();
        bleScanner.onReadersInRange();
    }

    @Override
    public void onReaderScanned(PooledScanResult device) {

        // The registry is upserted before the busy check, so readers seen during an open session
        // are still kept current.
        final boolean connected = readerSession.isOpen();
        Reader reader = (Reader) this.readerRegistry.upsertReader(device);
        if (connected) {
            LOG.warn("There is already a session open, ignoring scan result");
            return;
        }

        // The mediator decides on each scan, and only an OPEN action leads on; if a session is
        // open at this point, the mediator gets a BUSY finish for that reader instead of a
        // connection.
        OpeningTriggerAction action = triggerMediator.scanReceived(reader);
        if (action.action() == OpeningTriggerAction.OpeningAction.OPEN) {
            if (isSessionOpen(action.reader())) {
                triggerMediator.sessionFinished(action.getReaderAddress(), OpeningStatus.BUSY, action.openingType());
            } else {
                connectToDevice(action);
            }
        }


    }

    /**
     * Empty: MTU requests have no effect here.
     */
    @Override
    public void requestMtu(int requestedSize) {
    }

    /**
     * Treats the payload as the reader's final result. It parses the payload, records it in the
     * report, posts a closed event on SUCCESS or a failed event with the reader's status
     * otherwise, then disconnects, sends the report, tells the mediator and restarts scanning.
     */
    @Override
    public void writeCharacteristic(byte[] payload) {
        ReaderResult readerResult = new ReaderResult(payload);
        sessionReport.onEotReceived(readerResult);
        if (readerResult.getStatus() == OpeningStatus.SUCCESS) {
            onReaderConnectionClosed(openingAction.reader(),
                    new OpeningResult(
                            readerResult.getStatus(),
                            readerResult.getPayload(),
                            openingAction.openingType()));
        } else {
            onReaderConnectionFailed(openingAction.reader(), openingAction.openingType(), readerResult.getStatus());
        }

        readerSession.disconnect();

        openingReporter.onSessionReport(sessionReport, lastDisconnectTime);
        // The status passed to the mediator is read back from the report, not from readerResult.
        triggerMediator.sessionFinished(
                openingAction.getReaderAddress(), sessionReport.getOpeningStatus(), openingAction.openingType());

        scheduleRestart();
    }

    @Override
    public void writeDescriptor(byte[] payload) {
        // Incoming fragments are only recorded in the report.
        sessionReport.fragmentReceived(payload);
    }

    @Override
    public void discoverServices() {
    }

    /**
     * Always returns true, so this side never refuses a retry; the error code is recorded in the
     * report first.
     */
    @Override
    public boolean shouldRetry(Device device, int errorCode) {
        sessionReport.onConnect(errorCode);
        return true;
    }

    /**
     * Closes the GATT connection as well as disconnecting it, restarts scanning and posts a
     * TIMED_OUT failure; neither the reporter nor the mediator is notified on this path.
     */
    @Override
    public void onTimeout(TimerType timer, long duration) {
        sessionReport.onTimeout(timer);
        readerSession.disconnect();
        readerSession.close();
        scheduleRestart();
        onReaderConnectionFailed(openingAction.reader(),
                openingAction.openingType(), OpeningStatus.TIMED_OUT);
    }

    @Override
    public boolean isBusy() {
        // Never reports busy.
        return false;
    }

    @Override
    public void sendCommand(byte[] payload) {
        // Outgoing fragments are only logged to the report; no bytes are written here.
        sessionReport.sendingFragment(payload);
    }

    /**
     * Records the disconnect and restarts scanning without posting an event or closing the report.
     */
    @Override
    public void onDisconnected(Device device, SessionState state) {
        String address = device != null ? device.address() : "UNKNOWN";
        LOG.debug("Bluetooth connection disconnected with {} at state {}", address, state.name());
        sessionReport.onDisconnect(state);
        scheduleRestart();
    }

    /**
     * A reader added starts registry cleanup, stops the mediator and posts a scanning-stopped
     * event; onReaderRemoved does the reverse in the same order.
     */
    @Override
    public void onReaderAdded() {
        readerRegistry.startCleanup();
        triggerMediator.stop();
        EventBus.getInstance(context).post(ScanStateEvent.scanningStopped(), ScanStateEvent.class);
    }

    @Override
    public void onReaderRemoved() {
        readerRegistry.stop();
        triggerMediator.start();
        EventBus.getInstance(context).post(ScanStateEvent.scanningStarted(), ScanStateEvent.class);
    }


    @Override
    public void onTrigger() {
        if (bleScanner != null) {
            if (readerSession == null || !readerSession.isOpen())
                bleScanner.restart();
        }
    }

    @Override
    public List<Reader> listReaders() {
        return readerRegistry.getPeripherals();
    }

    @Override
    public void open(Reader reader, OpeningType openingType) {
        // The busy check runs on the caller's thread and the connect is posted; connectToDevice
        // checks again because a session may open before the task runs.
        if (canConnect(reader)) {

            class OpenTask implements Runnable {
                @Override
                public void run() {
                    startConnection(
                            BluetoothManager.this,
                            OpeningTriggerAction.openReader(reader, openingType));
                }
            }

            taskExecutor.post(new OpenTask());
        }
    }

    @Override
    public ReaderConnectionListener getReaderConnectionListener() {
        return this;
    }

    /**
     * The three connection callbacks each post a ConnectionEvent on the EventBus; the session
     * paths above also call them directly.
     */
    @Override
    public void onReaderConnectionFailed(Reader reader, OpeningType openingType, OpeningStatus status) {
        EventBus.getInstance(context).post(ConnectionEvent.connectionFailed(reader, openingType, status), ConnectionEvent.class);
    }

    @Override
    public void onReaderConnectionOpened(Reader reader, OpeningType openingType) {
        EventBus.getInstance(context).post(ConnectionEvent.connectionOpened(reader, openingType), ConnectionEvent.class);
    }

    @Override
    public void onReaderConnectionClosed(Reader reader, OpeningResult openingResult) {
        EventBus.getInstance(context).post(ConnectionEvent.connectionClosed(reader, openingResult), ConnectionEvent.class);
    }

    /**
     * Static accessors that read or replace a field of the given manager; TearDownTask and the
     * restart task go through some of them, and each setter returns the value it assigned.
     */
    public static BroadcastReceiver setAclReceiver(BluetoothManager manager, BroadcastReceiver value) {
        return manager.aclDisconnectReceiver = value;
    }

    public static OpeningTriggerMediator setTriggerMediator(BluetoothManager manager, OpeningTriggerMediator value) {
        return manager.triggerMediator = value;
    }

    public static Logger getLogger() {
        return LOG;
    }

    public static ScanConfiguration setScanConfiguration(BluetoothManager manager, ScanConfiguration value) {
        return manager.scanConfiguration = value;
    }

    public static GattConnection setReaderSession(BluetoothManager manager, GattConnection value) {
        return manager.readerSession = value;
    }

    public static Context setContext(BluetoothManager manager, Context value) {
        return manager.context = value;
    }

    public static LooperThread getTaskExecutor(BluetoothManager manager) {
        return manager.taskExecutor;
    }

    public static ConnectionPriorityResolver setPriorityResolver(BluetoothManager manager, ConnectionPriorityResolver value) {
        return manager.priorityResolver = value;
    }

    public static ReaderRegistry getReaderRegistry(BluetoothManager manager) {
        return manager.readerRegistry;
    }

    public static OpeningTriggerMediator getTriggerMediator(BluetoothManager manager) {
        return manager.triggerMediator;
    }

    public static ReaderRegistry setReaderRegistry(BluetoothManager manager, ReaderRegistry value) {
        return manager.readerRegistry = value;
    }

    public static ConnectionPriorityResolver getPriorityResolver(BluetoothManager manager) {
        return manager.priorityResolver;
    }

    public static OpeningReporter setOpeningReporter(BluetoothManager manager, OpeningReporter value) {
        return manager.openingReporter = value;
    }

    public static ScannerFactory getScannerFactory(BluetoothManager manager) {
        return manager.scannerFactory;
    }

    /**
     * Used by the task posted from open to reach the private connectToDevice on the looper.
     */
    public static void startConnection(BluetoothManager manager, OpeningTriggerAction action) {
        manager.connectToDevice(action);
    }

    public static Context getContext(BluetoothManager manager) {
        return manager.context;
    }

    public static BroadcastReceiver getAclReceiver(BluetoothManager manager) {
        return manager.aclDisconnectReceiver;
    }

    public static GattConnection getReaderSession(BluetoothManager manager) {
        return manager.readerSession;
    }

    public static GattConnectionFactory getConnectionFactory(BluetoothManager manager) {
        return manager.connectionFactory;
    }

    public static ScannerBase getBleScanner(BluetoothManager manager) {
        return manager.bleScanner;
    }

    /**
     * Also called by scheduleRestart to stamp the moment the scanner restarts.
     */
    public static long setLastDisconnectTime(BluetoothManager manager, long value) {
        return manager.lastDisconnectTime = value;
    }

    public static ScannerBase setBleScanner(BluetoothManager manager, ScannerBase value) {
        return manager.bleScanner = value;
    }

    public static BleSessionReport getSessionReport(BluetoothManager manager) {
        return manager.sessionReport;
    }
}
