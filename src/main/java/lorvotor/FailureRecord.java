package lorvotor;

import app.lorvotor.AnalyticsEvent;
import app.lorvotor.OpeningMode;
import app.lorvotor.StatusReport;

import java.util.AbstractMap;

/**
 * The analytics record of a failed opening: why it failed and at which stage.
 */
public class FailureRecord extends AnalyticsEvent {
    /** Why an opening failed: a timeout of either side, or the reader's or link's status. */
    public enum FailureReason {
        TIMED_OUT,
        DEVICE_TIMED_OUT_EARLY,
        DEVICE_TIMED_OUT_FRAGMENT,
        DEVICE_TIMED_OUT_APDU,
        READER_TIMED_OUT_APDU,
        READER_TIMED_OUT_FRAGMENT,
        READER_TIMED_OUT_BLE,
        REJECTED,
        READER_ANTI_PASSBACK,
        READER_FAILURE,
        BLUETOOTH_COMMUNICATION_FAILED,
        BUSY;

        public static FailureReason fromName(String name) {
            return valueOf(name);
        }
    }

    public FailureRecord(OpeningMode mode, int rssi, FailureReason reason, OpeningReporter.SessionStage stage,
                         long timeToFail, String report, long averageScanInterval, long scanJitter,
                         long maxScanInterval, long sinceLastSuccess) {
        super(StatusReport.StatusEvent.UNLOCK_FAILED,
                new AbstractMap.SimpleEntry<>("Opening mode", mode.name()),
                new AbstractMap.SimpleEntry<>("RSSI", rssi),
                new AbstractMap.SimpleEntry<>("Reason", reason.name()),
                new AbstractMap.SimpleEntry<>("Stage", stage.name()),
                new AbstractMap.SimpleEntry<>("Seconds", timeToFail),
                new AbstractMap.SimpleEntry<>("Report", report),
                new AbstractMap.SimpleEntry<>("Average scan interval", averageScanInterval),
                new AbstractMap.SimpleEntry<>("Scan jitter", scanJitter),
                new AbstractMap.SimpleEntry<>("Max scan interval", maxScanInterval),
                new AbstractMap.SimpleEntry<>("Since last success", sinceLastSuccess));
    }
}
