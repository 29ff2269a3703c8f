/*
 * Describes one unlock as an analytics event: the constructor hands AnalyticsEvent the UNLOCK
 * status and seven named entries, and getCounters reports a count of one per event.
 */
package sdk;

import app.lorvotor.AnalyticsEvent;
import app.lorvotor.StatusReport;

import com.assaabloy.mobilekeys.api.ble.OpeningType;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;

public class UnlockEvent extends AnalyticsEvent {
	public static final String OPENING_TYPE_KEY = "Opening type";
	public static final String RSSI_KEY = "RSSI";
	public static final String SECONDS_SCANNING_KEY = "Seconds scanning";
	public static final String DETAILS_KEY = "Details";
	public static final String RSSI_RATE_AVERAGE_KEY = "RSSI rate average";
	public static final String RSSI_RATE_STD_DEV_KEY = "RSSI rate standard deviation";
	public static final String RSSI_RATE_MAX_DELAY_KEY = "RSSI rate max delay";
	public static final String SUCCESSFUL_UNLOCK_COUNT_KEY = "Successful unlock count";

	public UnlockEvent(OpeningType openingType, int rssi, long secondsScanning, String details, long averageRssiRateMs, long standardDeviationRssiRate, long maxDelayRssiRate) {
		// openingType must not be null since its name() is taken; rssi and the long values are
		// boxed, and details is passed as given.
		super(StatusReport.StatusEvent.UNLOCK, new AbstractMap.SimpleEntry(OPENING_TYPE_KEY, openingType.name()),
				new AbstractMap.SimpleEntry(RSSI_KEY, Integer.valueOf(rssi)),
				new AbstractMap.SimpleEntry(SECONDS_SCANNING_KEY, Long.valueOf(secondsScanning)),
				new AbstractMap.SimpleEntry(DETAILS_KEY, details),
				new AbstractMap.SimpleEntry(RSSI_RATE_AVERAGE_KEY, Long.valueOf(averageRssiRateMs)),
				new AbstractMap.SimpleEntry(RSSI_RATE_STD_DEV_KEY, Long.valueOf(standardDeviationRssiRate)),
				new AbstractMap.SimpleEntry(RSSI_RATE_MAX_DELAY_KEY, Long.valueOf(maxDelayRssiRate)));
	}

	@Override
	public Map<String, ? extends Number> getCounters() {
		// The counter is fixed at 1 whatever the event's values are, and the returned map is an
		// immutable singleton.
		return Collections.singletonMap(SUCCESSFUL_UNLOCK_COUNT_KEY, 1);
	}
}
