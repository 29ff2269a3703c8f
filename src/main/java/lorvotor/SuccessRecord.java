package lorvotor;

import app.lorvotor.AnalyticsEvent;
import app.lorvotor.OpeningMode;
import app.lorvotor.StatusReport;

import java.util.AbstractMap;

/**
 * The analytics record of a successful opening.
 */
public class SuccessRecord extends AnalyticsEvent {
    public SuccessRecord(OpeningMode mode, int rssi, long seconds, String report,
                         long averageScanInterval, long scanJitter, long maxScanInterval) {
        super(StatusReport.StatusEvent.UNLOCK,
                new AbstractMap.SimpleEntry<>("Opening mode", mode.name()),
                new AbstractMap.SimpleEntry<>("RSSI", rssi),
                new AbstractMap.SimpleEntry<>("Seconds", seconds),
                new AbstractMap.SimpleEntry<>("Report", report),
                new AbstractMap.SimpleEntry<>("Average scan interval", averageScanInterval),
                new AbstractMap.SimpleEntry<>("Scan jitter", scanJitter),
                new AbstractMap.SimpleEntry<>("Max scan interval", maxScanInterval));
    }
}
