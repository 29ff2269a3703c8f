/*
 * Answers device-eligibility questions by combining the device's own BLE and NFC support with
 * per-device statistics. create fetches those statistics with a GET from a statistics service,
 * while createDefault uses empty defaults. The request URL is built from the configured base plus
 * the device's maker, model and Android release. Any transport or status failure becomes
 * DeviceEligibilityException. The BLE answers derive from verifiedBleOpeningTypes, so a device
 * without BLE support reports no BLE opening types whatever the statistics say.
 */
package app.lorvotor;

import android.content.Context;
import android.os.Build;

import com.assaabloy.mobilekeys.api.DeviceEligibility;
import com.assaabloy.mobilekeys.api.DeviceEligibilityException;
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.assaabloy.mobilekeys.api.hce.NfcSupportHelper;
import com.assaabloy.mobilekeys.api.internal.statistics.ThunderhoofStatistics;

import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class StatisticsEligibility implements DeviceEligibility {
    private static final String STATISTICS_MEDIA_TYPE = "application/vnd.assaabloy.seos-mobile-services.mobile-statistics-1.0+json";
    private static final int REQUEST_TIMEOUT_MS = 1000;
    private static final ThunderhoofStatistics DEFAULT_STATISTICS;
    private final ThunderhoofStatistics statistics;
    private final boolean bleSupported;
    private final boolean nfcSupported;

    private StatisticsEligibility(ThunderhoofStatistics statistics, boolean bleSupported, boolean nfcSupported) {
        this.statistics = statistics;
        this.bleSupported = bleSupported;
        this.nfcSupported = nfcSupported;
    }

    public static DeviceEligibility create(Context context) throws DeviceEligibilityException {
        // All three timeouts for this lookup are 1000 ms.
        HttpRequester requester = new ServiceFilters(1000, 1000, 1000);
        String baseUrl = StatisticsEndpoint.getStatisticsUrl(context);
        return createFromUrl(context, requester, baseUrl);
    }

    public static DeviceEligibility createFromUrl(Context context, HttpRequester requester, String baseUrl) throws DeviceEligibilityException {
        boolean bleSupported = BleSupportHelper.supportsBle(context);
        boolean nfcSupported = NfcSupportHelper.supportsNfc(context);

        HttpResponse response;
        try {
            URL url = new URL(baseUrl);
            // Only scheme, host, port and path are kept. The multi-argument URI constructor quotes
            // illegal characters, so a space becomes %20, and a port of -1 is left out. Example:
            // path /stats/ with maker Maker, model X 1 and release 13 gives /stats/Maker/X%201/13.
            String urlString = (new URI(url.getProtocol(), (String)null, url.getHost(), url.getPort(), url.getPath() + buildDeviceKey(), (String)null, (String)null)).toURL().toExternalForm();
            response = requester.requestWithBodyAndType(urlString, "application/vnd.assaabloy.seos-mobile-services.mobile-statistics-1.0+json", null, HttpRequester.HttpMethod.GET);
        } catch (Exception e) {
            throw new DeviceEligibilityException("Failed to load device info", e);
        }

        if (response.isSuccess()) {
            // This parse sits outside the try, so a malformed body fails with whatever fromJson
            // throws, not DeviceEligibilityException.
            ThunderhoofStatistics statistics = ThunderhoofStatistics.fromJson(response.getBody());
            return new StatisticsEligibility(statistics, bleSupported, nfcSupported);
        } else {
            throw new DeviceEligibilityException("Failed to load device info, status: " + response.getStatusCode() + ", body: " + response.getBody());
        }
    }

    private static String buildDeviceKey() {
        // Slashes separate the parts into path segments, so a value that itself contains a slash
        // adds more segments.
        return Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE + "";
    }

    public static DeviceEligibility createDefault(Context context) {
        boolean bleSupported = BleSupportHelper.supportsBle(context);
        boolean nfcSupport = NfcSupportHelper.supportsNfc(context);
        // No network call is made: the default statistics hold an empty map and NORMAL
        // sensitivity.
        return new StatisticsEligibility(DEFAULT_STATISTICS, bleSupported, nfcSupport);
    }

    @Override
    public boolean bleVerified() {
        // Example: with three opening types and statistics supporting two of them, this is false.
        return this.verifiedBleOpeningTypes().size() == OpeningType.values().length;
    }

    @Override
    public boolean nfcVerified() {
        return this.nfcSupported && this.statistics.supportsNfc();
    }

    @Override
    public RssiSensitivity recommendedRssiSensitivity() {
        // Comes from the statistics alone, whatever the BLE support.
        return this.statistics.rssiCompensation();
    }

    @Override
    public boolean supportsSeamless() {
        return this.verifiedBleOpeningTypes().contains(OpeningType.SEAMLESS);
    }

    @Override
    public boolean supportsTap() {
        // Tap counts as supported through NFC or through BLE proximity.
        return this.nfcVerified() || this.verifiedBleOpeningTypes().contains(OpeningType.PROXIMITY);
    }

    @Override
    public boolean supportsTwistAndGo() {
        return this.verifiedBleOpeningTypes().contains(OpeningType.MOTION);
    }

    @Override
    public Set<OpeningType> verifiedBleOpeningTypes() {
        if (!this.bleSupported) {
            // This empty set is immutable, so callers adding to it get
            // UnsupportedOperationException; the other branch returns a fresh mutable set on each
            // call.
            return Collections.emptySet();
        } else {
            Set<OpeningType> result = new HashSet<>();
            OpeningType[] types = OpeningType.values();
            int count = types.length;

            for(int i = 0; i < count; ++i) {
                OpeningType openingType = types[i];
                if (this.statistics.supportsOpeningType(openingType)) {
                    result.add(openingType);
                }
            }

            return result;
        }
    }

    static {
        DEFAULT_STATISTICS = new ThunderhoofStatistics(Collections.emptyMap(), RssiSensitivity.NORMAL.name());
    }
}
