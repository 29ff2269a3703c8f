package com.assaabloy.mobilekeys.api.ble;

import android.os.SystemClock;

import app.lorvotor.TimerType;
import app.lorvotor.ReaderResult;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

/**
 * The log of one Bluetooth session with a reader, and its outcome: the reader's result, a timeout
 * of the phone's timers, or the state at which the link dropped.
 */
public class BleSessionReport {
    /** Which of the phone's timers ran out waiting for the reader. */
    public enum TIMEOUT_TYPE {
        NONE,
        READER_APDU,
        READER_FRAGMENT,
        READER_BLE
    }

    /** The result code of a reader that gave up on the session. */
    public static final class DisconnectCode {
        private final byte value;

        DisconnectCode(byte value) {
            this.value = value;
        }

        public byte value() {
            return value;
        }
    }

    private final OpeningTriggerAction openingRequest;
    private final StringBuilder report = new StringBuilder();
    private final long start = SystemClock.elapsedRealtime();
    private OpeningStatus openingStatus;
    private TIMEOUT_TYPE readerTimeoutType = TIMEOUT_TYPE.NONE;
    private DisconnectCode readerDisconnectCode;
    private SessionState disconnectState;

    public BleSessionReport(OpeningTriggerAction openingRequest) {
        this.openingRequest = openingRequest;
        logEvent("Opening " + openingRequest.getReaderAddress() + " by " + openingRequest.openingType());
    }

    public synchronized void logEvent(String event) {
        report.append(SystemClock.elapsedRealtime() - start).append(" ms: ").append(event).append('\n');
    }

    public void onConnect(int status) {
        logEvent("Connected, status " + status);
    }

    public void onAclDisconnect(String address) {
        logEvent("ACL disconnected: " + address);
    }

    public void onDisconnect(SessionState state) {
        disconnectState = state;
        logEvent("Disconnected at " + state);
    }

    public void onClose() {
        logEvent("Closed");
    }

    public void onClose(OpeningStatus status) {
        openingStatus = status;
        logEvent("Closed: " + status);
    }

    public void fragmentReceived(byte[] fragment) {
        logEvent("Received " + HexUtils.toHex(fragment));
    }

    public void sendingFragment(byte[] fragment) {
        logEvent("Sending " + HexUtils.toHex(fragment));
    }

    /** The reader's end of transaction: its result decides the opening's status. */
    public void onEotReceived(ReaderResult result) {
        openingStatus = result.getStatus();
        if (result.isTimedOut()) {
            readerDisconnectCode = new DisconnectCode(result.getResultCode());
        }
        logEvent("End of transaction: " + result);
    }

    public void onTimeout(TimerType timer) {
        openingStatus = OpeningStatus.TIMED_OUT;
        switch (timer) {
            case APDU:
                readerTimeoutType = TIMEOUT_TYPE.READER_APDU;
                break;
            case FRAGMENT:
                readerTimeoutType = TIMEOUT_TYPE.READER_FRAGMENT;
                break;
            default:
                readerTimeoutType = TIMEOUT_TYPE.READER_BLE;
        }
        logEvent("Timed out waiting for the " + timer.label);
    }

    public OpeningStatus getOpeningStatus() {
        return openingStatus;
    }

    public synchronized String getReport() {
        return report.toString();
    }

    public TIMEOUT_TYPE getReaderTimeoutType() {
        return readerTimeoutType;
    }

    /** Null unless the reader ended the session for a timeout of its own. */
    public DisconnectCode getReaderDisconnectCode() {
        return readerDisconnectCode;
    }

    public OpeningTriggerAction getOpeningRequest() {
        return openingRequest;
    }

    public SessionState getDisconnectState() {
        return disconnectState;
    }
}
