package app.lorvotor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventLogger implements AnalyticsListener {

    private static final Logger LOG = LoggerFactory.getLogger(EventLogger.class);


    @Override
    public void logEvent(StatusReport statusReport) {
        LOG.info("Send event {}", statusReport.getStatus().getLabel());
    }

    @Override
    public void logTimerStart(StatusReport.StatusEvent event) {
        LOG.debug("Starting event timer for event type {}", event);
    }

    @Override
    public void sendDeviceInfo() {
    }

    @Override
    public void logEnvironment(String environment) {
        LOG.debug("Set environment: {}", environment);
    }

    @Override
    public void logStartup(String environment, int keyCount) {
        LOG.info("Startup event, environment: {}, keyCount {}", environment, keyCount);
    }
}
