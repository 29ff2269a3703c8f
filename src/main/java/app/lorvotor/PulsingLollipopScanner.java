/*
 * LollipopScanner variant that scans with aggressive matching and reports every match. A
 * one-minute DelayedTask is scheduled each time shouldRetryScan is called and cancelled when a
 * scan starts or stops. When it fires, a started scan that has no readers in range is restarted.
 */
package app.lorvotor;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(Build.VERSION_CODES.N)
public class PulsingLollipopScanner extends LollipopScanner implements Callback<Object> {
    private static final Logger log = LoggerFactory.getLogger(PulsingLollipopScanner.class);

    private static final int PULSE_INTERVAL_MS = 60 * 1000;

    private final DelayedTask<Object> pulsator;

    public PulsingLollipopScanner(Context context, TaskExecutor scheduledExecutor, ReaderListener options, ScanConfig scanConfig) {
        super(context, scheduledExecutor, options, scanConfig);
        this.pulsator = new DelayedTask<>(scheduledExecutor, this, PULSE_INTERVAL_MS);
    }

    @Override
    public boolean performStopScan() {
        pulsator.cancel();
        return super.performStopScan();
    }

    @Override
    public void accept(Object v) {
        log.debug("onPulsation()");

        if (!hasReadersInRange() && hasScanStarted()) {
            log.debug("restart scanning");
            restart();
        }
    }

    @Override
    public void startScan() {
        pulsator.cancel();

        super.startScan();
    }

    @Override
    public ScanSettings.Builder buildSettings(int scanMode) {
        return super.buildSettings(scanMode)
                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
    }

    @Override
    public boolean shouldRetryScan() {
        pulsator.schedule();

        return super.shouldRetryScan();
    }

}
