/*
 * Runs the invitation-code setup exchange between the server and the secure element. A POST asks
 * for the first setup command. After that, each response is parsed into a command and handled:
 * POLL waits, and AKE relays hex APDUs through a reader session. The result is acknowledged with a
 * PUT, and the reply to that PUT becomes the next response. The loop stops on an empty or failed
 * reply. On success, endpoint info is read and recorded. Every outcome is wrapped in a callback
 * handler, and the shared reader session is closed on every exit.
 */
package app.lorvotor;

import com.google.gson.Gson;
import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.mobilekeys.common.invitation.InvitationCode;
import com.assaabloy.mobilekeys.endpointApi.dto.AkeCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.CommandStatus;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;
import com.assaabloy.mobilekeys.endpointApi.dto.PollForMoreData;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupAcknowledge;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.util.SeosConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetupJob implements Job {
    private static final Logger LOG = LoggerFactory.getLogger(SetupJob.class);
    /**
     * sendRequest adds an entry before the HTTP call and clears the queue after it, so an entry
     * remains only when that call threw. nextRequest then resends it instead of asking for a new
     * setup command.
     */
    private final Queue<ServiceKey> pendingRequests;
    private final HttpRequester httpClient;
    private final MobileKeysCallback callback;
    private final ApiContext accessContext;
    private final ApplicationProperty[] applicationProperties;
    private final String invitationCode;
    private final SetupEventReporter statusUpdater;
    /**
     * Opened lazily by performAke and reused across AKE commands while it stays open.
     */
    private ReaderSession readerSession;
    private final ClientStorage endpointStore;

    public SetupJob(Queue<ServiceKey> pendingRequests, HttpRequester requester, String invitationCode, MobileKeysCallback callback, ApiContext accessContext, final AnalyticsListener analyticsListener, ClientStorage endpointStorage, ApplicationProperty... applicationProperties) {
        this.pendingRequests = pendingRequests;
        this.httpClient = requester;
        this.callback = callback;
        this.invitationCode = invitationCode;
        this.accessContext = accessContext;
        this.endpointStore = endpointStorage;
        this.applicationProperties = applicationProperties;
        this.statusUpdater = new SetupEventReporter(analyticsListener);
    }

    /**
     * Checked failure carrying an internal error code; perform turns it into an ApiException for
     * the callback.
     */
    private static class SetupException extends Exception {
        private final InternalErrorCode errorCode;

        public SetupException(String message, InternalErrorCode errorCode) {
            super(message);
            this.errorCode = errorCode;
        }

        public static InternalErrorCode getErrorCode(SetupException setupException) {
            return setupException.errorCode;
        }
    }

    private String getBaseUrl() {
        // The environment is taken from the invitation code. Paths are appended with no separator,
        // so the returned URL must end with '/'.
        int env = InvitationCode.environmentFromCode(invitationCode);
        return Environment.fromCode(env).getUrl();
    }

    private void sleepForPoll(SetupCommand response) {
        // POLL commands are assumed to be PollForMoreData. If the wait is interrupted it ends
        // early, and setup continues.
        PollForMoreData pollResponse = (PollForMoreData) response;
        try {
            Thread.sleep(pollResponse.getPollIntervalMillis());
        } catch (InterruptedException e) { }
    }

    private SetupAcknowledge handleSetupCommand(SetupCommand command) {
        // Any type other than POLL or AKE throws IllegalArgumentException, which perform does not
        // catch; only its finally block runs.
        switch (command.getCommandType()) {
            case POLL:
                sleepForPoll(command);
                return new SetupAcknowledge()
                        .withCommandStatus(CommandStatus.OK);
            case AKE:
                return performAke((AkeCommand) command);
            default:
                throw new IllegalArgumentException("Unhandled command type: " + command.getCommandType());
        }
    }

    /**
     * The command id segment is left out when null; for example invitation ABC and command 7 give
     * base + "v1/invitation/ABC/setup/command/7?accessToken=<access token>".
     */
    private String buildCommandUrl(String invitationCode, String commandId) {
        StringBuilder path = new StringBuilder(getBaseUrl());
        path.append("v1/invitation/");
        path.append(invitationCode);
        path.append("/setup/command");
        if (commandId != null) {
            path.append('/');
            path.append(commandId);
        }
        // The token is read each time a URL is built, so a token created in requestSetupCommand is
        // included here.
        path.append("?accessToken=").append(accessContext.getStorage().getAccessToken());
        return path.toString();
    }

    private HttpResponse sendQueuedRequest() {
        // Requires a non-empty queue, because poll returns null when the queue is empty.
        // nextRequest calls this only after checking. Resending goes through sendRequest, so the
        // entry is queued again until a call completes.
        final ServiceKey request = pendingRequests.poll();
        return sendRequest(request.getServiceName(), request.getAddress(), request.getType());
    }

    private HttpResponse requestSetupCommand() {
        final String accessToken = accessContext.getStorage().getAccessToken();
        if (accessToken == null) {
            // The return value is not used; the new token is read back later through
            // getAccessToken.
            accessContext.getStorage().getOrCreateAccessToken();
        }
        Map<EndpointApiProperty, String> properties = PropertyBuilder.buildProperties(accessContext, applicationProperties);

        try {
            final HttpResponse response = httpClient.requestWithBody(buildSetupUrl(invitationCode), new Gson().toJson(properties), HttpRequester.HttpMethod.POST);
            // Every status code is counted before it is checked.
            statusUpdater.reportCount(response.getStatusCode());
            // Both 404 and 400 mean an unknown invitation code. Other failures are returned to
            // perform, which builds an error from the status code.
            if (response.getStatusCode() == 404 || response.getStatusCode() == 400) {
                final SetupException setupException = new SetupException("Invitation code invalid", InternalErrorCode.UNKNOWN_INVITATION_CODE);
                statusUpdater.reportErrorCode(response.getStatusCode(), SetupException.getErrorCode(setupException));
                throw setupException;
            }
            return response;
        } catch (Throwable t) {
            // Rethrows the original throwable unchanged. This lets the checked SetupException
            // leave this method without being declared, so perform's SetupException handler
            // catches it.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast is never checked at run time, and the original object is
        // thrown. The RuntimeException return type lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }

    private String buildSetupUrl(String invitationCode) {
        return getBaseUrl() + "v1/invitation/" + invitationCode + "/setup";
    }

    private HttpResponse sendRequest(String service, String address, HttpRequester.HttpMethod method) {
        // The entry is queued before the call so that it survives an exception. clear then empties
        // the whole queue once the call returns.
        pendingRequests.add(new ServiceKey(service, address, method));
        HttpResponse r = httpClient.requestWithBody(service, address, method);
        pendingRequests.clear();
        return r;
    }

    private SetupAcknowledge performAke(AkeCommand command) {
        // A session is opened only when none exists or the last one closed, so AKE commands with
        // keepSession set share one session.
        if (readerSession == null || !readerSession.isSessionOpen()) {
            readerSession = accessContext.getSecureElement().openReaderSession(
                    SeosConstants.getSeosAppletAid(), false);
        }
        List<String> response = new ArrayList<>();
        // APDUs are sent in order, and responses keep that order. The first invalid status throws,
        // so later APDUs are not sent.
        for (String apdu : command.getCommands()) {
           ApduResult result = readerSession.process(ApduCommand.parseHexString(apdu));
            if (!result.isValidStatus()) {
                throw new ApiException(InternalErrorCode.SECURE_ELEMENT_ERROR);
            }
            response.add(result.toHexString());
        }
        if (!command.isKeepSession()) {
            closeSession();
        }
        SetupAcknowledge ack = new SetupAcknowledge();
        ack.setCommandStatus(CommandStatus.OK);
        ack.setResponseApdus(response);
        return ack;
    }

    private void closeSession() {
        if (readerSession != null && readerSession.isSessionOpen()) {
            readerSession.close();
        }
    }

    /**
     * Any failure is logged and gives null; perform then skips endpoint bookkeeping but still
     * reports success.
     */
    private EndpointInfo readEndpointInfo(SeosSecureElement secureElement) {
        try {
            EndpointInfoLoader loader = new EndpointInfoLoader(secureElement, endpointStore);
            return loader.getEndpointInfo();
        } catch (Exception e) {
            LOG.warn("Failed to read endpoint info", e);
            return null;
        }
    }


    private HttpResponse nextRequest() {
        if (pendingRequests.isEmpty()) {
            return requestSetupCommand();
        } else {
            return sendQueuedRequest();
        }
    }

    private HttpResponse processSetupResponse(HttpResponse response) throws SetupException {
        SetupCommand command = SetupCommandParser.parse(response.getBody());
        try {
            SetupAcknowledge ack = handleSetupCommand(command);
            HttpResponse ackResponse = sendRequest(
                    buildCommandUrl(invitationCode, command.getCommandId()),
                    new Gson().toJson(ack), HttpRequester.HttpMethod.PUT);
            statusUpdater.reportCommand(command, ackResponse.getStatusCode());
            return ackResponse;
        } catch (ApiException e) {
            SetupAcknowledge ack = new SetupAcknowledge().withCommandStatus(CommandStatus.FAILED);
            HttpResponse ackResponse = sendRequest(
                    buildCommandUrl(invitationCode, command.getCommandId()),
                    new Gson().toJson(ack), HttpRequester.HttpMethod.PUT);
            statusUpdater.reportCommandResult(command, e.getErrorCode(), ackResponse.getStatusCode());
            throw new SetupException(e.getMessage(), e.getErrorCode());
        }
    }

    @Override
    public TaskCallback perform() {

        try {
            HttpResponse response = nextRequest();
            // Each reply to an acknowledgement may carry the next command. For example, POST
            // returns AKE, its PUT reply returns POLL, and the next PUT reply is an empty success,
            // so the loop ends with success.
            while (response.isSuccess() && response.hasBody()) {
                response = processSetupResponse(response);
            }

            if (response.isSuccess()) {
                final EndpointInfo endpointInfo = readEndpointInfo(accessContext.getSecureElement());
                if (endpointInfo != null) {
                    statusUpdater.reportEnvironment(Environment.fromLabel(endpointInfo.getServer()).name());
                    // The Seos id is stored with the current time, and the entry keyed by the
                    // direct download URL is cleared.
                    this.endpointStore.saveEntry(endpointInfo.getSeosId(), System.currentTimeMillis());
                    this.endpointStore.clearEntry(endpointInfo.getDirectDownloadURL());
                }
                statusUpdater.reportEmpty();
                return new TransactionCallbackHandler(callback);
            } else {
                // The error code comes from the status code, and the body is kept in the message.
                ApiException exception = new ApiException(InternalErrorCode.fromStatusCode(response.getStatusCode()), "Request failed with status code " + response.getStatusCode() + ", body: " + response.getBody());
                statusUpdater.reportException(exception);
                return new TransactionCallbackHandler(callback, exception);
            }
        } catch (ServiceException e) {
            // closeSession does nothing once the session is closed, so the extra call in finally
            // is harmless.
            closeSession();
            ApiException exception = new ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, e);
            statusUpdater.reportException(exception);
            return new TransactionCallbackHandler(callback, exception);
        } catch (SetupException e) {
            closeSession();
            ApiException exception = new ApiException(SetupException.getErrorCode(e), e);
            statusUpdater.reportException(exception);
            return new TransactionCallbackHandler(callback, exception);
        } finally {
            closeSession();
        }
    }
}
