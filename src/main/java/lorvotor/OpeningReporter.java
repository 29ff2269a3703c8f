/*
 * Turns the outcome of each lock-opening attempt into a success or failure analytics record sent
 * to an optional listener. onSessionReport derives the last session stage and the elapsed seconds
 * from a session report and passes them to reportOpening. That method adds scan-interval
 * statistics from the reader's history and the time since the previous success, then chooses a
 * failure reason. The last success time is static, so it is shared by every reporter in the
 * process.
 */
package lorvotor;

import android.os.SystemClock;

import app.lorvotor.AnalyticsListener;
import app.lorvotor.OpeningMode;
import app.lorvotor.StatusReport;

import com.assaabloy.mobilekeys.api.ble.BleSessionReport;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.SessionState;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpeningReporter {
    private static final Logger LOG = LoggerFactory.getLogger(OpeningReporter.class);

    /**
     * Window in milliseconds for the time-since-last-success figure; longer gaps are reported as
     * 0.
     */
    private static final long MAX_ELAPSED_MILLIS = 20000;
    /**
     * Zero until a first success, so the first gap equals the device's uptime, which exceeds the
     * window once the device has been up longer than 20 seconds.
     */
    private static long lastSuccessMillis = 0;

    private final AnalyticsListener reportSink;
    public OpeningReporter(AnalyticsListener reportSink) {
        this.reportSink = reportSink;
    }

    private void reportOpening(Reader reader, OpeningStatus status,
                               BleSessionReport sessionReport, OpeningType openingType,
                               SessionStage lastStageCompleted, long timeToFail) {

        if (reportSink == null) {
            return;
        }

        // The scan history is read twice, once for the average and maximum interval and once for
        // the jitter around that average.
        Map.Entry<Long, Long> timeBetweenStats = computeIntervalStats(reader.scanHistory());
        long averageScanTime = timeBetweenStats.getKey();
        long maxScanTime = timeBetweenStats.getValue();
        long scanInterruptions = computeJitter(reader.scanHistory(), averageScanTime);

        // Computed before a success updates lastSuccessMillis, so it measures back to the previous
        // success; a negative gap also becomes 0.
        long timeSinceLastSuccess = SystemClock.elapsedRealtime() - lastSuccessMillis;
        if (timeSinceLastSuccess > MAX_ELAPSED_MILLIS || timeSinceLastSuccess < 0) {
            timeSinceLastSuccess = 0;
        }

        // A success record carries no failure reason or stage; every other outcome ends in a
        // failure record with the reason chosen below.
        if (status == OpeningStatus.SUCCESS) {
            lastSuccessMillis = SystemClock.elapsedRealtime();
            reportSink.logEvent(new SuccessRecord(OpeningMode.fromOpeningType(openingType),
                    reader.rssi(), timeToFail,
                    sessionReport != null ? sessionReport.getReport() : "",
                    averageScanTime, scanInterruptions, maxScanTime));
            return;
        }

        // Without a session report, the reason comes from the opening status and the report text
        // is empty.
        if (sessionReport == null) {
            reportSink.logEvent(
                    new FailureRecord(OpeningMode.fromOpeningType(openingType),
                            reader.rssi(), statusToReason(status),
                            lastStageCompleted,
                            timeToFail, "", averageScanTime, scanInterruptions, maxScanTime,
                            timeSinceLastSuccess));
            return;
        }

        if (sessionReport.getReaderTimeoutType() != BleSessionReport.TIMEOUT_TYPE.NONE) {
            reportSink.logEvent(
                    new FailureRecord(OpeningMode.fromOpeningType(openingType),
                            reader.rssi(), timeoutTypeToReason(sessionReport.getReaderTimeoutType()),
                            lastStageCompleted,
                            timeToFail, sessionReport.getReport(), averageScanTime,
                            scanInterruptions, maxScanTime, timeSinceLastSuccess));
            return;
        }

        // -1 stands for no disconnect code and falls to the default branch, as does any code other
        // than 4, 5 or 6.
        byte disconnectCode = -1;
        if (sessionReport.getReaderDisconnectCode() != null) {
            disconnectCode = sessionReport.getReaderDisconnectCode().value();
        }

        // Codes 4 to 6 map to device-side timeout reasons; every other code reports the opening
        // status, and a reader-side timeout has already been handled above.
        switch (disconnectCode) {
            case 4:
            case 5:
            case 6:
                reportSink.logEvent(
                        new FailureRecord(OpeningMode.fromOpeningType(openingType),
                                reader.rssi(), disconnectCodeToReason(disconnectCode),
                                lastStageCompleted,
                                timeToFail, sessionReport.getReport(),
                                averageScanTime, scanInterruptions, maxScanTime,
                                timeSinceLastSuccess));
                break;
            default:
                reportSink.logEvent(
                        new FailureRecord(OpeningMode.fromOpeningType(openingType),
                                reader.rssi(), statusToReason(status),
                                lastStageCompleted,
                                timeToFail, sessionReport.getReport(),
                                averageScanTime, scanInterruptions, maxScanTime,
                                timeSinceLastSuccess));
        }
    }

    private FailureRecord.FailureReason statusToReason(OpeningStatus status) {
        return FailureRecord.FailureReason.fromName(status.name());
    }

    private FailureRecord.FailureReason disconnectCodeToReason(byte disconnectCode) {
        switch (disconnectCode) {
            case 4:
                return FailureRecord.FailureReason.DEVICE_TIMED_OUT_EARLY;
            case 5:
                return FailureRecord.FailureReason.DEVICE_TIMED_OUT_FRAGMENT;
            case 6:
                return FailureRecord.FailureReason.DEVICE_TIMED_OUT_APDU;
            default:
                return FailureRecord.FailureReason.TIMED_OUT;
        }
    }

    private FailureRecord.FailureReason timeoutTypeToReason(
            BleSessionReport.TIMEOUT_TYPE timeoutType) {
        switch (timeoutType) {
            case READER_APDU: return FailureRecord.FailureReason.READER_TIMED_OUT_APDU;
            case READER_FRAGMENT: return FailureRecord.FailureReason.READER_TIMED_OUT_FRAGMENT;
            case READER_BLE: return FailureRecord.FailureReason.READER_TIMED_OUT_BLE;
            default: return FailureRecord.FailureReason.TIMED_OUT;
        }
    }

    /**
     * Maps the state at disconnect to the last stage reached: connected and discovered share
     * service discovery, receive and transmit share data transfer, and null or unlisted states
     * become UNKNOWN.
     */
    private SessionStage sessionStateToStage(SessionState sessionState) {
        if (sessionState == null) {
            return SessionStage.UNKNOWN;
        }

        switch (sessionState) {
            case CONNECTING: return SessionStage.CONNECT;
            case CONNECTED:
            case DISCOVERED: return SessionStage.SERVICE_DISCOVERY;
            case SUBSCRIBING: return SessionStage.SUBSCRIBE_TO_SERVICE;
            case RECEIVE:
            case TRANSMIT: return SessionStage.DATA_TRANSFER;
            case DISCONNECTED: return SessionStage.DISCONNECTED;
            case TIMEOUT: return SessionStage.TIMEOUT;
            default: return SessionStage.UNKNOWN;
        }
    }

    // Standard deviation of the intervals between scan times around the given average.
    public static long computeJitter(Collection<Long> scanTimes, long average) {
        // Example with times 1000, 1300, 1500 and average 250: the squared deviations 2500 and
        // 2500 sum to 5000, long division by 2 gives 2500, and the result is 50. Fewer than two
        // times give 0.
        if (scanTimes.size() < 2) {
            return 0;
        }

        long lastTime = 0;
        long sumOfSquares = 0;
        for (long scanTime : scanTimes) {
            // A time of 0 marks that there is no previous sample, so the first entry only seeds
            // lastTime.
            if (lastTime == 0) {
                lastTime = scanTime;
                continue;
            }

            long nextInterval = scanTime - lastTime;
            sumOfSquares += (long) Math.pow(nextInterval - average, 2);
            lastTime = scanTime;
        }

        // The division is on longs before conversion to double, so any fraction of the variance is
        // dropped before the square root.
        double variance = sumOfSquares / (scanTimes.size() - 1);
        return (long) Math.sqrt(variance);
    }

    // Average interval (key) and largest absolute interval (value) between scan times.
    public static Map.Entry<Long, Long> computeIntervalStats(Collection<Long> scanTimes) {
        // With fewer than two times there is no interval, so both values are 0.
        if (scanTimes.size() < 2) {
            return new AbstractMap.SimpleImmutableEntry<>(0L, 0L);
        }

        long sum = 0;
        long lastTime = 0;
        long maxDiff = 0;
        for (long scanTime : scanTimes) {
            if (lastTime == 0) {
                lastTime = scanTime;
                continue;
            }

            long diff = scanTime - lastTime;
            long absDiff = Math.abs(diff);
            if (absDiff > maxDiff) {
                maxDiff = absDiff;
            }

            sum += diff;
            lastTime = scanTime;
        }
        // Example: times 1000, 1300, 1500 give intervals 300 and 200, so the sum is 500, the
        // average is 500 / 2 = 250 and the maximum is 300; the sum keeps the sign of each
        // interval, while the maximum uses absolute values.
        return new AbstractMap.SimpleImmutableEntry<>(sum / (scanTimes.size() - 1), maxDiff);
    }

    public void notifyUnlock() {
        if (reportSink == null) {
            return;
        }
        reportSink.logTimerStart(StatusReport.StatusEvent.UNLOCK);
        reportSink.logTimerStart(StatusReport.StatusEvent.UNLOCK_FAILED);
    }

    public void onSessionReport(BleSessionReport sessionReport, long startTime) {
        OpeningTriggerAction trigger = sessionReport.getOpeningRequest();
        Reader reader = trigger.reader();

        SessionStage lastStageCompleted = sessionStateToStage(sessionReport.getDisconnectState());
        // startTime must be on the elapsedRealtime clock in milliseconds; the gap is truncated to
        // whole seconds (2500 ms gives 2) and is passed on even for a success.
        long timeToFail = TimeUnit.MILLISECONDS.toSeconds(SystemClock.elapsedRealtime() - startTime);
        reportOpening(reader, sessionReport.getOpeningStatus(), sessionReport,
                trigger.openingType(), lastStageCompleted, timeToFail);
    }

    public void reportNfcOpening() {
        if (reportSink == null) {
            return;
        }
        // NFC openings carry no reader, timing or scan data, so every numeric field is 0 and the
        // report text is empty.
        reportSink.logEvent(new SuccessRecord(
                OpeningMode.NFC, 0, 0, "", 0, 0, 0));
    }

    public enum SessionStage {
        CONNECT,
        SERVICE_DISCOVERY,
        SUBSCRIBE_TO_SERVICE,
        DATA_TRANSFER,
        DISCONNECTED,
        TIMEOUT,
        UNKNOWN;

        /**
         * Uses Enum.valueOf, so the name must match a constant exactly; an unknown name throws
         * IllegalArgumentException.
         */
        public static SessionStage fromName(String name) {
            return SessionStage.valueOf(SessionStage.class, name);
        }
    }
}
