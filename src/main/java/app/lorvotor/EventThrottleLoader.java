/*
 * Keeps the set of status-event labels that may be reported, and answers isEventEnabled by
 * checking a report's label against it. The set starts from shared preferences, or from every
 * StatusEvent label when nothing is stored. If a base URL could be built, a background task then
 * fetches a replacement from the statistics server. A successful fetch replaces the in-memory
 * throttle and stores its events back into preferences; a failed or unsuccessful one keeps the
 * previous set.
 */
package app.lorvotor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.Gson;
import com.assaabloy.mobilekeys.api.internal.statistics.EventThrottle;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventThrottleLoader {

    private static final Logger LOG = LoggerFactory.getLogger(EventThrottleLoader.class);
    private static final String eventThrottleConfigKey = "eventThrottleConfig";
    private static final String eventNamesPath = "event-names";

    private final HttpRequester httpClient;
    private final String baseUrl;
    private final SharedPreferences preferences;
    private final String configId;
    private EventThrottle eventThrottle;

    public EventThrottleLoader(final Context context, final String configId) {
        this.configId = configId;
        baseUrl = buildBaseUrl(StatisticsEndpoint.getStatisticsUrl(context));
        preferences = DeviceSettings.getLorvoTorPreferences(context);
        httpClient = new HttpClient();
        // Called last because the fetch task reads baseUrl, preferences and httpClient, which must
        // already be assigned.
        loadEventThrottle();
    }

    public EventThrottleLoader(Context context, String configId, HttpRequester httpClient, String baseUrl) {
        this.configId = configId;
        this.baseUrl = buildBaseUrl(baseUrl);
        this.preferences = DeviceSettings.getLorvoTorPreferences(context);
        this.httpClient = httpClient;
        loadEventThrottle();
    }

    private String buildBaseUrl(String baseUrl) {
        String devicePath = devicePath();

        try {
            URL url = new URL(baseUrl);
            // The multi-argument URI constructor quotes characters that are illegal in a path,
            // such as spaces in the device model. A port of -1 from the URL means none.
            return new URI(url.getProtocol(), null, url.getHost(), url.getPort(), url.getPath() + devicePath(), null, null)
                    .toURL().toExternalForm();
        } catch (MalformedURLException e) {
            LOG.error("Base url is invalid: {}", baseUrl, e);
            // A null baseUrl makes loadEventThrottle skip the network fetch, leaving the stored or
            // default events in force.
            return null;
        } catch (URISyntaxException e) {
            LOG.error("Was not able to escape DevicePath: {}", devicePath, e);
            return null;
        }
    }

    private void loadEventThrottle() {
        eventThrottle = new EventThrottle(preferences.getStringSet(eventThrottleConfigKey, defaultEventNames()));
        if (baseUrl != null) {
            executeTask(new FetchEventThrottleTask());
        }
    }

    public boolean isEventEnabled(StatusReport statusReport){
        return eventThrottle.getEvents().contains(statusReport.getStatus().getLabel());
    }

    private Set<String> defaultEventNames() {
        Set<String> eventNames = new HashSet<>();
        for (StatusReport.StatusEvent statusEvent : StatusReport.StatusEvent.values()) {
            eventNames.add(statusEvent.getLabel());
        }
        return eventNames;
    }

    private class FetchEventThrottleTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpResponse response = httpClient.requestWithBody(baseUrl, null, HttpRequester.HttpMethod.GET);
                if (response.isSuccess()) {
                    // Runs on a pool thread, so the field is swapped while isEventEnabled may be
                    // reading it from another thread.
                    eventThrottle = new Gson().fromJson(response.getBody(), EventThrottle.class);
                    preferences.edit().putStringSet(eventThrottleConfigKey, eventThrottle.getEvents()).apply();
                }
            } catch (ServiceException e) {
                LOG.warn("Could not get EventThrottle from server, falling back to previous one", e);
            }
            return null;
        }
    }

    private String devicePath() {
        // Gives event-names/manufacturer/model/release followed directly by configId and a slash;
        // release and configId have no separator between them.
        return eventNamesPath + "/" +
                Build.MANUFACTURER + "/" +
                Build.MODEL + "/" +
                Build.VERSION.RELEASE + "" + configId + "/";
    }

    public void executeTask(AsyncTask<Void, Void, Void> task) {
        // Uses the shared thread-pool executor rather than AsyncTask's default serial one.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
