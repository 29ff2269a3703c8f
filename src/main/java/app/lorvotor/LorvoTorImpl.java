/*
 * Implements the mobile keys API by turning each call into a job run on the shared JobRunner or
 * into a direct call on the secure element vault. Startup, setup and update read the endpoint info
 * first. A corrupt vault reads as null, which makes startup and update submit endpoint deletion
 * and makes setup remove the vault and read the info again. Jobs are grouped into a CombinedTask
 * and submitted, and failures come back as ApiException, which each public method maps to a
 * MobileKeysException for the callback or the caller. The pendingTasks queue is handed to the
 * setup and key list jobs and must be empty for setup to count as complete.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.MobileKeysListener;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.mobilekeys.common.invitation.InvitationCode;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.commands.Commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

import lorvotor.StatusChecks;
import sdk.PropertiesUpdateOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LorvoTorImpl implements MobileKeys, AnalyticsListenerProvider {
    private static final Logger LOG = LoggerFactory.getLogger(LorvoTorImpl.class);
    private final ReadbackScheduler readbackScheduler;
    private final SeosSecureElement vault;
    private final JobRunner taskExecutor;
    private final ApiConfiguration configuration;
    private final Queue<ServiceKey> pendingTasks;
    private final KeyLister keyRepository;
    private final KeyListBuilder keyListBuilder;
    private final EndpointInfoLoader endpointInfoProvider;
    private final HttpRequester httpRequester;
    private final ClientStorage endpointStore;
    private final AnalyticsListener eventDispatcher;
    /**
     * Set only after a startup event is logged, so at most one is sent per instance. A failed
     * attempt leaves it false, and the next applicationStartup tries again.
     */
    private boolean startupEventSent = false;

    private static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Logs the startup event only for a personalized endpoint, with the environment derived from
     * the server label and the count of listed keys. Any exception, such as a failing endpoint
     * read or key listing, is logged and swallowed so that startup goes on.
     */
    private void sendStartupEvent(AnalyticsListener dispatcher) {
        try {
            EndpointInfo endpointInfo = this.getEndpointInfo();
            if (endpointInfo.isPersonalized()) {
                Environment env = Environment.fromLabel(endpointInfo.getServer());
                int activeKeys = this.listLorvoTor().size();
                if (!startupEventSent) {
                    dispatcher.logStartup(env.name(), activeKeys);
                    startupEventSent = true;
                }
            }
        } catch (Exception e) {
            LOG.warn("Failed to send startup event", e);
        }
    }

    public LorvoTorImpl(SeosSecureElement vault, JobRunner taskExecutor, ApiConfiguration configuration, Queue<ServiceKey> pendingTasks, AnalyticsListener eventDispatcher, ClientStorage endpointStore, NetworkMonitor networkMonitor, KeyListBuilder keyListBuilder, KeyLister keyRepository, EndpointInfoLoader endpointInfoProvider, HttpRequester httpRequester) {
        this.vault = vault;
        this.taskExecutor = taskExecutor;
        this.configuration = configuration;
        this.pendingTasks = pendingTasks;
        this.endpointStore = endpointStore;
        this.eventDispatcher = eventDispatcher;
        this.keyListBuilder = keyListBuilder;
        this.httpRequester = httpRequester;
        // The readback scheduler is built here from the same executor and vault that the API calls
        // use.
        this.readbackScheduler = new ReadbackScheduler(taskExecutor, networkMonitor, vault);
        this.keyRepository = keyRepository;
        this.endpointInfoProvider = endpointInfoProvider;
    }

    private void lockVault() {
        vault.removeVault();
    }

    /**
     * Called before OTP reads so they do not touch the vault while a job is active. The SDK_BUSY
     * exception passes through the callers' toLorvoTorException unchanged.
     */
    private void ensureNotBusy() throws MobileKeysException {
        if (this.taskExecutor.isActive()) {
            LOG.debug("Verify no task is running: SDK is currently busy");
            throw new MobileKeysException(MobileKeysApiErrorCode.SDK_BUSY);
        }
    }

    /**
     * Keeps the error code, cause and error status of the ApiException, so callers see the same
     * code the job raised.
     */
    private MobileKeysException toLorvoTorError(ApiException e) {
        LOG.debug(e.getClass().getName() + " was thrown with message: " + e.getMessage(), e);

        return new MobileKeysException(e.getErrorCode(), e.getCause(), e.getErrorStatus());
    }

    @Override
    public void activateKey(MobileKey mobileKey) throws MobileKeysException {
        setKeyEnabled(mobileKey, true);
    }

    @Override
    public void addListener(MobileKeysListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void applicationStartup(MobileKeysCallback callback, ApplicationProperty... properties) {
        try {
            sendStartupEvent(eventDispatcher);

            // A corrupt vault yields null here and leads to endpoint deletion instead of the key
            // list and property update jobs.
            EndpointInfo info = getEndpointInfoOrNull();
            if(info != null) {
                List<Job> jobs = new ArrayList<>();
                // An endpoint that is not personalized completes the callback at once and returns,
                // so no job runs and no extra readback is scheduled.
                if (!info.isPersonalized()) {
                    callback.handleLorvoTorTransactionCompleted();
                    return;
                }
                ApiContext endpointContext = new ApiContext(info, endpointStore, configuration, vault);
                jobs.add(new CallbackJob(callback, eventDispatcher, endpointStore));
                jobs.add(keyListBuilder.buildKeyList(callback, httpRequester, endpointContext, endpointStore, pendingTasks, Arrays.asList(properties)));
                jobs.add(new PropertiesUpdateOperation(httpRequester, callback, endpointContext, properties));

                // A failure thrown out of the executor arrives as ApiException and reaches the
                // second catch below.
                submitTask(new CombinedTask(jobs));
            } else {
                submitEndpointDeletion(callback);
            }

            // Reached after either submission, including endpoint deletion, but skipped when any
            // step above throws.
            readbackScheduler.scheduleExtraReadback();
        } catch (MobileKeysException e) {
            callback.handleLorvoTorTransactionFailed(e);
        } catch (ApiException e) {
            callback.handleLorvoTorTransactionFailed(toLorvoTorError(e));
        }
    }

    @Override
    public AnalyticsListener getAnalyticsListener() {
        return eventDispatcher;
    }

    /**
     * Only VAULT_CORRUPT is turned into null; every other MobileKeysException is rethrown. Callers
     * therefore treat null as a corrupt vault, not as a missing endpoint.
     */
    private EndpointInfo getEndpointInfoOrNull() throws MobileKeysException {
        try {
            return getEndpointInfo();
        } catch (MobileKeysException e) {
            if (e.getErrorCode() == MobileKeysApiErrorCode.VAULT_CORRUPT) {
                LOG.error("Vault was corrupt", e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Takes the server URL and access token from client storage, because this path runs only when
     * the endpoint info could not be read.
     */
    private void submitEndpointDeletion(MobileKeysCallback callback) {
        String serverUrl = endpointStore.getServerUrl();
        String accessToken = endpointStore.getAccessToken();
        submitTask(new EndpointDeleteJob(httpRequester, callback, vault, serverUrl, accessToken));
    }

    @Override
    public void deactivateKey(MobileKey mobileKey) throws MobileKeysException {
        setKeyEnabled(mobileKey, false);
    }

    @Override
    public void endpointSetup(MobileKeysCallback callback, String activationCode, ApplicationProperty... properties) {
        try {
            // Starts the timers for the personalization and personalization-failure events before
            // any check, so the failures below fall inside the timed span.
            clearPersonalizationEvents();
            // The format check runs before any vault or storage change, so a malformed code leaves
            // the vault and storage untouched.
            if (!InvitationCode.validateCodeFormat(activationCode)) {
                throw new ApiException(InternalErrorCode.UNKNOWN_INVITATION_CODE);
            }
            EndpointInfo info = getEndpointInfoOrNull();
            // After a corrupt read the vault is removed and the info is read again. If that second
            // read throws, the error lands in the generic catch.
            if (info == null) {
                lockVault();
                info = getEndpointInfo();
            }
            // A completed setup is never reset here, whatever code is given.
            if (!isSetupComplete(info) && !activationCode.equals(endpointStore.getRegion())) { // if setup message with different code is received, reset state
                resetEndpointState();
            }
            // The code is stored before the environment checks, so it stays stored even when those
            // checks reject it.
            endpointStore.setInvitationCode(activationCode);
            Environment env;
            try {
                // If deriving the environment throws IllegalArgumentException, the code is
                // reported as unknown, the same way as a bad format.
                env = Environment.fromCode(InvitationCode.environmentFromCode(activationCode));
            } catch(IllegalArgumentException e) {
                throw new ApiException(InternalErrorCode.UNKNOWN_INVITATION_CODE);
            }
            // A personalized endpoint may only be set up again with a code for the environment its
            // server label maps to. Any other environment is rejected as an unknown code.
            verifyEnvironment(env, info);
            LOG.debug("Processing Endpoint Setup");
            List<Job> jobs = new ArrayList<>();
            jobs.add(new CallbackJob(callback, eventDispatcher, endpointStore));
            ApiContext context = new ApiContext(info, endpointStore, configuration, vault);
            jobs.add(new SetupJob(pendingTasks, httpRequester, activationCode, callback, context, eventDispatcher, endpointStore, properties));

            submitTask(new CombinedTask(jobs));
        } catch (ApiException e) {
            MobileKeysException mobileException = toLorvoTorError(e);
            notifyError(e);
            callback.handleLorvoTorTransactionFailed(mobileException);
        } catch (Exception e) {
            ApiException ae = toApiException(e);
            notifyError(ae);
            callback.handleLorvoTorTransactionFailed(toLorvoTorError(ae));
        }
    }

    @Override
    public void endpointUpdate(MobileKeysCallback callback) {
        try {
            LOG.debug("Processing Endpoint Update");
            EndpointInfo info = getEndpointInfoOrNull();
            if(info != null) {
                // Update needs a personalized endpoint with both the getSeosId value and the
                // direct download URL present. Null or empty values are rejected before any job is
                // built.
                if (!info.isPersonalized()) {
                    throw new ApiException(InternalErrorCode.ENDPOINT_NOT_SETUP);
                }
                if (isNullOrEmpty(info.getSeosId()) || isNullOrEmpty(info.getDirectDownloadURL())) {
                    throw new ApiException(InternalErrorCode.INTERNAL_ERROR);
                }

                List<Job> jobs = new ArrayList<>();
                jobs.add(new CommandEndpoint(info.getDirectDownloadURL(),
                        info.getSeosId(),
                        endpointStore,
                        httpRequester,
                        vault, callback, eventDispatcher));

                submitTask(new CombinedTask(jobs));
            } else {
                submitEndpointDeletion(callback);
            }

            // As in applicationStartup, the extra readback follows both the update path and the
            // deletion path.
            readbackScheduler.scheduleExtraReadback();

        } catch (MobileKeysException e) {
            callback.handleLorvoTorTransactionFailed(e);
        } catch (ApiException e) {
            callback.handleLorvoTorTransactionFailed(toLorvoTorError(e));
        }
    }

    @Override
    public String generateOtp(MobileKey adfKey) throws MobileKeysException {
        try {
            // Each OTP value comes from a fresh OtpGenerator on the vault and key, and only while
            // no job is running. Any failure is mapped by toLorvoTorException.
            ensureNotBusy();
            return new OtpGenerator(vault, adfKey).getOtpValue();
        } catch (Exception e) {
            throw toLorvoTorException(e);
        }
    }

    @Override
    public EndpointInfo getEndpointInfo() throws MobileKeysException {
        try {
            return this.endpointInfoProvider.getEndpointInfo();
        } catch (Exception e) {
            throw toLorvoTorException(e);
        }
    }

    @Override
    public long getOtpCounter(MobileKey adfKey) throws MobileKeysException {
        try {
            ensureNotBusy();
            return new OtpGenerator(vault, adfKey).getOtpCounter();
        } catch (Exception e) {
            throw toLorvoTorException(e);
        }
    }

    @Override
    public boolean isEndpointSetupComplete() throws MobileKeysException {
        LOG.debug("Checking if Endpoint Setup is complete");

        EndpointInfo info = getEndpointInfo();

        return isSetupComplete(info);
    }

    /**
     * Being personalized is not enough: any entry left in pendingTasks keeps this false.
     */
    private boolean isSetupComplete(EndpointInfo info) {
        return info.isPersonalized() && pendingTasks.isEmpty();
    }

    @Override
    public List<MobileKey> listLorvoTor() throws MobileKeysException {
        try {
            return keyRepository.listAvailableKeys();
        } catch (Exception e) {
            throw toLorvoTorException(e);
        }
    }

    @Override
    public ReaderSession openReaderSession() throws MobileKeysException {
        try {
            return vault.openReaderSession(vault.getAppletAid(), true);
        } catch (Exception e) {
            throw toLorvoTorException(e);
        }
    }

    @Override
    public Session openSeosAccessApiSession(SessionParameters parameters) throws MobileKeysException {
        try {
            return vault.openSession(parameters);
        } catch(Exception e) {
            throw toLorvoTorException(e);
        }
    }

    @Override
    public void removeListener(MobileKeysListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void scheduleReadback() {
        readbackScheduler.scheduleReadbackImmediately();
    }

    @Override
    public void unregisterEndpoint(MobileKeysCallback callback) {
        try {
            submitEndpointUnregister(callback);
        } catch (MobileKeysException e) {
            callback.handleLorvoTorTransactionFailed(e);
        }
    }

    /**
     * Takes the direct download URL and id from the current endpoint info with no personalization
     * check, unlike endpointUpdate.
     */
    private void submitEndpointUnregister(MobileKeysCallback callback) throws MobileKeysException {
        EndpointInfo info = getEndpointInfo();

        String directDownloadUrl = info.getDirectDownloadURL();
        String seosId = info.getSeosId();
        submitTask(new UnregisterTask(
                directDownloadUrl,
                seosId,
                endpointStore,
                httpRequester,
                vault, callback, eventDispatcher));
    }

    /**
     * Keeps an ApiException as it is and wraps anything else as UNKNOWN_ERROR with the original as
     * its cause. This lets runTask and endpointSetup rethrow one unchecked type.
     */
    private ApiException toApiException(Exception e) {
        if(e instanceof ApiException) {
            return (ApiException)e;
        }
        else {
            return new ApiException(InternalErrorCode.UNKNOWN_ERROR, e);
        }
    }

    /**
     * Existing LorvoTorExceptions pass through unchanged. Anything that is not an ApiException
     * becomes INTERNAL_ERROR.
     */
    private MobileKeysException toLorvoTorException(Exception e) {
        if(e instanceof MobileKeysException) {
            return (MobileKeysException)e;
        }
        else if(e instanceof ApiException) {
            return toLorvoTorError((ApiException)e);
        }
        else {
            LOG.debug(e.getClass().getName() + " was thrown with message: " + e.getMessage(), e);

            return new MobileKeysException(MobileKeysApiErrorCode.INTERNAL_ERROR, e);
        }
    }

    private void notifyError(ApiException e) {
        // The dispatcher is checked for null here and in clearPersonalizationEvents, so setup
        // still reports failures when no analytics listener is set.
        if(eventDispatcher != null) {
            eventDispatcher.logEvent(new PersonalizationFailure(e));
        }
    }

    private void clearPersonalizationEvents() {
        if (eventDispatcher != null) {
            eventDispatcher.logTimerStart(StatusReport.StatusEvent.PERSONALIZATION);
            eventDispatcher.logTimerStart(StatusReport.StatusEvent.PERSONALIZATION_FAILED);
        }
    }

    private void resetEndpointState() {
        // Calls uninstall on the vault and empties pendingTasks together, so isSetupComplete
        // cannot see a stale queue after the reset.
        vault.uninstall(null);
        pendingTasks.clear();
    }

    /**
     * Opens an admin session, runs the enableDisableAdf command for the key's OID and checks the
     * returned status. The finally block closes the session even when the command or the status
     * check throws.
     */
    private void setKeyEnabled(MobileKey mobileKey, boolean enabled) throws MobileKeysException {
        Session session = null;
        try {
            LOG.debug("toggleKey open Seos session");
            session = openSeosAccessApiSession(ADMIN_SESSION_PARAMS);
            StatusChecks.checkStatus(session.execute(Commands.enableDisableAdf(mobileKey.getIdentifier().oid(), enabled)), "ToggleKey");
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Every submission here passes run as true and so uses executeBlocking. Any executor exception
     * is rethrown as ApiException through toApiException.
     */
    private void submitTask(Job job) {
        runTask(job, true);
    }

    private void runTask(Job job, boolean run) {
        try {
            if(run) {
                taskExecutor.executeBlocking(job);
            }
            else {
                taskExecutor.execute(job);
            }
        }
        catch (Exception e) {
            throw toApiException(e);
        }
    }

    /**
     * An endpoint that is not yet personalized accepts any environment.
     */
    private void verifyEnvironment(Environment env, EndpointInfo info) {
        if(info.isPersonalized() && !Environment.fromLabel(info.getServer()).equals(env)) {
            throw new ApiException(InternalErrorCode.UNKNOWN_INVITATION_CODE);
        }
    }

    private class StartupState {
        private final boolean sent;
        private final EndpointInfo info;

        public StartupState(boolean sent, EndpointInfo info) {
            this.sent = sent;
            this.info = info;
        }
    }
}
