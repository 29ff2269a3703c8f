package com.assaabloy.mobilekeys.api.ble;

import android.os.SystemClock;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decides, for each scan of a reader, whether to open it now, and is the root through which the
 * app lists and opens readers. A reader that offers proximity openings is opened when its signal
 * reaches the reader's "near" threshold; after a session with a reader it is left alone for a
 * while, so that one approach gives one opening.
 */
public class OpeningTriggerMediator {
    private static final long REOPEN_DELAY_MS = 5000;

    private final Map<String, Long> lastSessions = new HashMap<>();
    private BleScanner scanner;
    private boolean scanning;
    private boolean readersInRange;

    public synchronized void create(BleScanner scanner) {
        this.scanner = scanner;
    }

    public synchronized void destroy() {
        scanner = null;
        lastSessions.clear();
    }

    public synchronized void start() {
        scanning = true;
    }

    public synchronized void stop() {
        scanning = false;
    }

    public synchronized void readersInRange() {
        readersInRange = true;
    }

    public synchronized void noReadersInRange() {
        readersInRange = false;
    }

    /** Never null: either an opening or no action. */
    public synchronized OpeningTriggerAction scanReceived(Reader reader) {
        Long lastSession = lastSessions.get(reader.address());
        boolean recentlyOpened = lastSession != null && SystemClock.elapsedRealtime() - lastSession < REOPEN_DELAY_MS;
        if (scanning && readersInRange && !recentlyOpened && reader.getRecord().supports(OpeningType.PROXIMITY)
                && reader.rssi() >= reader.getRecord().getRssiConfiguration().near()) {
            return OpeningTriggerAction.openReader(reader, OpeningType.PROXIMITY);
        }
        return OpeningTriggerAction.noAction();
    }

    public synchronized void sessionFinished(String address, OpeningStatus status, OpeningType openingType) {
        if (address != null) {
            lastSessions.put(address, SystemClock.elapsedRealtime());
        }
    }

    public synchronized List<Reader> listReaders() {
        return scanner != null ? scanner.listReaders() : Collections.<Reader>emptyList();
    }

    public synchronized void openReader(Reader reader, OpeningType openingType) {
        if (scanner != null) {
            scanner.open(reader, openingType);
        }
    }
}
