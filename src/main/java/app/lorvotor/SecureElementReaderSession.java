/*
 * Reader session that forwards APDU commands to a secure element connection. The constructor
 * selects the given AID at once and marks the session open. process checks that the session is
 * open and then sends the command. close shuts the connection only while the session flag is still
 * set.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureElementReaderSession implements ReaderSession {

    private static final Logger LOG = LoggerFactory.getLogger(SecureElementReaderSession.class);

    private final SecureElementConnection connection;

    private boolean sessionOpen;

    /**
     * If select throws, the IOException leaves the constructor and no session object is created.
     */
    public SecureElementReaderSession(SecureElementConnection connection,
                                      byte[] specificAidBytes,
                                      boolean includeAllMatchingSessions) throws IOException {
        this.connection = connection;
        this.connection.select(specificAidBytes, includeAllMatchingSessions);
        this.sessionOpen = true;
    }

    private void checkSessionOpen() {
        if (!isSessionOpen()) {
            LOG.warn("Verify session inactive: "
                    + "Secure element session is not open, throwing API exception");
            throw new IllegalStateException("Session is closed!");
        }
    }

    @Override
    public void close() {
        // The flag check makes a second close do nothing.
        if (sessionOpen) {
            if (connection.isConnectionOpen()) {
                connection.close();
            }
            sessionOpen = false;
        }
    }

    @Override
    public boolean isSessionOpen() {
        // A connection that is closed from outside makes the session count as closed even while
        // the flag is still true.
        return sessionOpen && connection.isConnectionOpen();
    }

    /**
     * A closed session still throws IllegalStateException. Any exception from send is logged and
     * returned as a result carrying the UNKNOWN status word, so the caller gets a status instead
     * of an exception.
     */
    @Override
    public ApduResult process(ApduCommand apduCommand) {
        checkSessionOpen();
        try {
            return connection.send(apduCommand);
        } catch (Exception e) {
            LOG.warn("Failed to process APDU command", e);
            return new ApduResult(StatusWord.UNKNOWN.toBytes());
        }
    }

}
