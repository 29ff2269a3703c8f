/*
 * Wraps a Seos session together with the secure element connection it runs over. Commands,
 * reselection and selection results are forwarded to the delegate only while the session is open.
 * Being open requires both the local flag and the delegate to report open, and closing shuts down
 * the delegate before the connection.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.session.SessionBase;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.domain.SelectionResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionWrapper implements SessionBase, Session {
    private static final Logger log = LoggerFactory.getLogger(SessionWrapper.class);

    private final SecureElementConnection connection;
    private final Session delegate;
    /**
     * Set to true at construction and cleared only by close, so a wrapper is never reopened.
     */
    private boolean open;

    public SessionWrapper(SecureElementConnection connection, Session delegate) {
        this.connection = connection;
        this.delegate = delegate;
        this.open = true;
    }

    @Override
    public <T> CommandResult<T> execute(Command<T> command) {
        checkOpen();
        return delegate.execute(command);
    }

    @Override
    public boolean isSessionOpen() {
        return open && delegate.isOpen();
    }

    @Override
    public boolean isOpen() {
        return this.isSessionOpen();
    }

    @Override
    public void close() {
        // Does nothing if the session was already closed, or if the delegate has closed on its
        // own; in that case the connection is not closed here.
        if (isSessionOpen()) {
            open = false;
            delegate.close();
            connection.close();
        }
    }

    @Override
    public void reSelect(SessionParameters parameters) {
        checkOpen();
        delegate.reSelect(parameters);
    }

    @Override
    public SelectionResult selectionResult() {
        checkOpen();
        return delegate.selectionResult();
    }

    /**
     * Guards execute, reSelect and selectionResult by throwing ApiException with
     * API_SESSION_CLOSED, so a closed delegate never receives the call.
     */
    private void checkOpen() {
        if (!isSessionOpen()) {
            log.warn("Verify session inactive: Secure element session is not open, throwing API exception");
            throw new ApiException(InternalErrorCode.API_SESSION_CLOSED);
        }
    }
}
