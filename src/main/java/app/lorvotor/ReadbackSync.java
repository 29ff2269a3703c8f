/*
 * Sends pending readbacks for the keys on a Seos secure element. It lists all keys through
 * KeyLister, then, for each key with a readback URL, opens an ApduExchanger bound to that key's
 * external id and identifier and runs a session against the URL. Exceptions are logged, not
 * rethrown.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.MobileKey;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadbackSync {
    private static final Logger log = LoggerFactory.getLogger(ReadbackSync.class);
    private final SeosSecureElement secureElement;

    public ReadbackSync(SeosSecureElement secureElement) {
        this.secureElement = secureElement;
    }

    private void processReadbacks(List<MobileKey> keys) {
        Iterator<MobileKey> iterator = keys.iterator();

        while(iterator.hasNext()) {
            MobileKey key = iterator.next();

            try {
                String readbackUrl = key.getReadbackURL();
                // Keys with a null or empty URL are skipped without a session.
                if (readbackUrl != null && readbackUrl.length() > 0) {
                    ApduExchanger exchanger = new ApduExchanger(this.secureElement, key.getExternalId(), key.getIdentifier().value());
                    exchanger.runSession(readbackUrl);
                }
            } catch (Exception e) {
                // Catching per key lets one failing key be logged without stopping the rest of the
                // list.
                log.warn("Readback failed for OID: " + key.getIdentifier().value(), e);
            }
        }

    }

    public synchronized void syncReadbacks() {
        try {
            List<MobileKey> keys = (new KeyLister(this.secureElement)).listAllKeys();
            this.processReadbacks(keys);
        } catch (Exception e) {
            // A failure while listing keys ends the sync before any key is processed.
            log.warn("Readback failed", e);
        }

    }
}
