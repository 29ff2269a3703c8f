/*
 * Converts a failed command result into a logged warning and a SecureElementException that carries
 * the step name and the status word.
 */
package lorvotor;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.commands.CommandResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility methods for APDU status checks.
 */
public final class StatusChecks {
    private static final Logger LOG = LoggerFactory.getLogger(StatusChecks.class);

    private StatusChecks() {}

    public static void checkStatus(CommandResult result, String step) {
        // Only FAILED throws; any other status returns without logging.
        if (result.status() == CommandResult.Status.FAILED) {
            String msg = step + " failed with StatusWord: " + result.statusWord();
            LOG.warn(msg);
            throw new SecureElementException(msg, result.statusWord());
        }
    }
}
