package app.lorvotor;

import android.content.Context;
import android.content.SharedPreferences;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalyticsTracker implements AnalyticsListener {
    private final MixpanelAPI mixpanel;
    private final ClientStorage deviceInfo;
    private final NetworkMonitor networkMonitor;
    private final EventThrottleLoader preferenceStore;
    private final StartupStateStore sessionTracker;

    private static final Logger log = LoggerFactory.getLogger(AnalyticsTracker.class);

    private final String applicationId;

    private static String preferencesName = "";
    private static String installIdKey = "";

    private static String sdkVersionKey = "";
    private static String platformKey = "";
    private static String osVersionKey = "";
    private static String deviceModelKey = "";
    private static String eventNameKey = "";
    private static String sessionKey = "";
    private static String appVersionKey = "";

    public static String statusKey = "";

    static {
        preferencesName = StringDecoder.decodeAtInterned(preferencesName, ']', '\u0083', '\u0003');
        installIdKey = StringDecoder.decodeInterned(installIdKey, '\u00aa', '\u0001');

        sdkVersionKey = StringDecoder.decodeAtInterned(sdkVersionKey, '\u0097', '/', '\0');
        platformKey = StringDecoder.decodeInterned(platformKey, '\u0088', '\u0003');
        osVersionKey = StringDecoder.decodeInterned(osVersionKey, '\u007f', '\u0005');

        deviceModelKey = StringDecoder.decodeInterned(deviceModelKey, '\u00a2', '\u0001');

        eventNameKey = StringDecoder.decodeAtInterned(eventNameKey, '\u00a1', '\u0005', '\u0001');
        sessionKey = StringDecoder.decodeInterned(sessionKey, '$', '\u0004');

        appVersionKey = StringDecoder.decodeInterned(appVersionKey, '\n', '\u0005');

        statusKey = StringDecoder.decodeInterned(statusKey, '\u00df', '\u0003');
    }

    public AnalyticsTracker(Context context, ClientStorage deviceInfo, NetworkMonitor networkMonitor, String applicationId){
        this.deviceInfo = deviceInfo;
        this.applicationId = applicationId;
        this.networkMonitor = networkMonitor;
        this.preferenceStore = new EventThrottleLoader(context, applicationId);
        this.mixpanel = initMixpanel(context);
        sendDeviceInfo();
        sessionTracker = new StartupStateStore(buildDeviceKey(deviceInfo), DeviceSettings.getLorvoTorPreferences(context));
    }

    private String buildDeviceKey(ClientStorage deviceInfo) {
        return   deviceInfo.getModel() + ""
                + deviceInfo.getSerial() + ""
                + deviceInfo.getInvitationCode() + ""
                + deviceInfo.getLocale();
    }

    private String getOrCreateInstallId(Context activity){
        SharedPreferences prefs = activity.getSharedPreferences(StringDecoder.decodeInterned("", '\u0095', '\u0001'),
                Context.MODE_PRIVATE);
        String installId = prefs.getString(StringDecoder.decodeAtInterned("", '9', 'n', '\u0002'), null);
        if (installId == null){
            installId = UUID.randomUUID().toString();
            prefs.edit().putString(StringDecoder.decodeInterned("", '_', '\u0004'), installId).commit();
        }
        return installId;
    }

    private void putIdentity(String securityKey, Map<String,Object> targetMap){
            if (securityKey != null) {
                mixpanel.getPeople().set(StringDecoder.decodeAtInterned("", 'v', '\u001f', '\u0002'), securityKey);
                targetMap.put(StringDecoder.decodeInterned("", '\u008e', '\u0001'), securityKey);
            }
            mixpanel.getPeople().set(StringDecoder.decodeInterned("", 'Y', '\u0003'), "");
            targetMap.put(StringDecoder.decodeInterned("", '\u00f6', '\0'), "");
    }

    private MixpanelAPI initMixpanel(Context context) {
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, StringDecoder.decodeAtInterned("", '\u0082', 'z', '\u0003'));
        String userId = getOrCreateInstallId(context);
        mixpanel.getPeople().identify(userId);
        mixpanel.identify(userId);
        return mixpanel;
    }

    @Override
    public void logEvent(StatusReport report){
        if (preferenceStore.isEventEnabled(report)) {
            Map counters = report.getCounters();
            if (!counters.isEmpty()) {
                mixpanel.getPeople().increment(counters);
            }
            Map<String, Object> extras = report.getExtras();
            extras.put(StringDecoder.decodeInterned("", '\u00d0', '\u0002'),
                    TimeUnit.MILLISECONDS.toHours(deviceInfo.getLastUpdate()));
            extras.put(StringDecoder.decodeAtInterned("", '\\', '\u00e4', '\0'), networkMonitor.isNetworkAvailable());
            log.debug(StringDecoder.decodeAtInterned("", 'G', '\u00b4', '\0'), report.getStatus());

            mixpanel.trackMap(report.getStatus().getLabel(), extras);
        }
    }

    @Override
    public void logTimerStart(StatusReport.StatusEvent event) {
        mixpanel.timeEvent(event.getLabel());
    }

    @Override
    public void logStartup(String key, int status){
        Map<String, Object> props = new HashMap<>();
        putIdentity(key, props);
        mixpanel.getPeople().set(StringDecoder.decodeInterned("", 'W', '\0'), status);
        mixpanel.registerSuperPropertiesMap(props);
        if (sessionTracker.updateStartupState(status)){
            logEvent(new KeyCountEvent(status));
        }
    }

    @Override
    public void sendDeviceInfo() {
        Map<String, Object> clientInfo = new HashMap<>();
        clientInfo.put(StringDecoder.decodeInterned("", 'd', '\u0001'), applicationId);
        String locale = deviceInfo.getLocale();
        clientInfo.put(StringDecoder.decodeAtInterned("", '=', 'H', '\u0001'), locale);
        clientInfo.put(StringDecoder.decodeInterned("", '\u00c4', '\u0002'), buildDeviceKey(deviceInfo));
        clientInfo.put(StringDecoder.decodeInterned("", '\u00fb', '\u0003'), deviceInfo.isEnabled());
        mixpanel.registerSuperPropertiesMap(clientInfo);
    }

    @Override
    public void logEnvironment(String securityKey){
        Map<String, Object> props = new HashMap<>();
        putIdentity(securityKey, props);
        mixpanel.registerSuperPropertiesMap(props);
    }

}
