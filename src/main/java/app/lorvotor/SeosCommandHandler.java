package app.lorvotor;

import com.google.gson.Gson;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.ProgressType;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.endpointApi.dto.CommandStatus;
import com.assaabloy.mobilekeys.endpointApi.dto.SeosAcknowledgement;
import com.assaabloy.mobilekeys.endpointApi.dto.SeosCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.SeosCommandType;

import java.util.Collections;

/**
 * Handles SEOS commands received from the LorvoTor endpoint.
 *
 * <p>Issue, revoke and update commands are reported to the
 * {@link AnalyticsListener} once they have been executed.</p>
 *
 * <p>When a {@code POLL} command is received the handler pauses for the
 * server-specified interval before responding.</p>
 */
public abstract class SeosCommandHandler extends HttpJob {

    public final String baseUrl;
    public final String endpointId;

    private final ClientStorage storage;
    private final AnalyticsListener dispatcher;
    private final SeosSecureElement secureElement;

    public SeosCommandHandler(final String baseUrl, final String endpointId, final ClientStorage storage,
                              final HttpRequester http, final SeosSecureElement se,
                              final MobileKeysCallback callback, final AnalyticsListener dispatcher) {
        super(http, callback);
        this.baseUrl = baseUrl;
        this.endpointId = endpointId;
        this.storage = storage;
        this.secureElement = se;
        this.dispatcher = dispatcher;
    }

    /**
     * Builds the fully-qualified URL for a SEOS command request.
     *
     * @param commandId optional command identifier appended as a path segment
     */
    private String buildCommandUrl(final String commandId) {
        final StringBuilder sb = new StringBuilder(baseUrl);
        sb.append("v1/endpoint/");
        sb.append(endpointId);
        sb.append("/command");
        if (commandId != null) {
            sb.append('/');
            sb.append(commandId);
        }
        sb.append("?accessToken=");
        sb.append(storage.getAccessToken());
        return sb.toString();
    }

    /**
     * Notifies the {@link AnalyticsListener} about the SEOS lifecycle event
     * associated with the given command type.
     */
    private void notifyDispatcher(final SeosCommandType commandType) {
        switch (commandType) {
            case ISSUE:
                dispatcher.logEvent(new KeyIssuedStatus());
                return;
            case REVOKE:
                dispatcher.logEvent(new KeyCountStatus());
                return;
            case UPDATE:
                dispatcher.logEvent(new UpdateAction());
                return;
            default:
                // No event for other command types
        }
    }

    @Override
    public abstract HttpResponse sendRequest(final HttpRequester http);

    @Override
    public Pair parseRequest(final String contents) throws ServiceException {
        // Command types drive the dispatcher and the response path, so parsing must succeed before
        // any progress is reported.
        final SeosCommand command = new Gson().fromJson(contents, SeosCommand.class);
        reportProgress(ProgressType.fromCommandType(command.getSeosCommandType()));

        // The command identifier and the current access token go into the reply URL, so a token
        // that changes afterwards is not picked up.
        final String responseUrl = buildCommandUrl(command.getCommandId());
        final SeosAcknowledgement jsonResponse;

        if (command.getSeosCommandType() == SeosCommandType.POLL) {
            // Honour the server-mandated polling interval before replying
            final long pollIntervalMillis = command.getPollIntervalMillis();
            try {
                // This blocks the calling thread for the whole interval; a negative value makes
                // Thread.sleep throw IllegalArgumentException.
                Thread.sleep(pollIntervalMillis);
            } catch (InterruptedException e) {
                // Ignore interruption; proceed immediately
            }
            jsonResponse = new SeosAcknowledgement()
                    .withCommandStatus(CommandStatus.OK)
                    .withResponseApdus(Collections.emptyList());
            // POLL returns early, so notifyDispatcher never sees a POLL command.
            return new Pair(new Gson().toJson(jsonResponse), responseUrl);

        } else {
            // Execute the APDU script on the local secure element
            final ApduCommandList commands = ApduCommandList.fromHexStrings(command.getSnmpApdus());
            // The script result always yields status OK here; only the uninstall outcome below can
            // downgrade it to FAILED.
            final ApduSequenceResult result = secureElement.executeScript(commands);

            jsonResponse = new SeosAcknowledgement()
                    .withCommandStatus(CommandStatus.OK)
                    .withResponseApdus(result.getHexResults());

            if (command.getSeosCommandType() == SeosCommandType.UNINSTALL) {
                // An asynchronous uninstall ends this run with an exception
                final AsynchronousUninstallParameters asynch = new AsynchronousUninstallParameters(responseUrl, new Gson().toJson(jsonResponse));
                final SecureElementConnection.UninstallResult uninstallResult = secureElement.uninstall(asynch);

                if (uninstallResult == SecureElementConnection.UninstallResult.ASYNCHRONOUS) {
                    // Throwing skips the dispatcher notification and the normal response; the
                    // reply is carried by the uninstall parameters instead.
                    throw new ServiceException("Asynchronous uninstall", null);
                } else if (uninstallResult != SecureElementConnection.UninstallResult.OK) {
                    // The acknowledgement is still sent, now reporting FAILED, and UNINSTALL
                    // triggers no analytics event.
                    jsonResponse.setCommandStatus(CommandStatus.FAILED);
                }
            }
        }

        // Only ISSUE, REVOKE and UPDATE emit events, and only after the script has executed.
        notifyDispatcher(command.getSeosCommandType());
        return new Pair(new Gson().toJson(jsonResponse), responseUrl);
    }

    /** Returns the stored access token. */
    public String getAccessToken() {
        return storage.getAccessToken();
    }

    @Override
    public void onSuccess() {
        // Record the time of the successful run for this endpoint
        storage.saveEntry(endpointId, System.currentTimeMillis());
    }

    /** Returns the base URL used when building request URLs. */
    public String getBaseUrl() {
        return baseUrl;
    }

    /** Returns the endpoint identifier used when building request URLs. */
    public String getEndpointId() {
        return endpointId;
    }
}
