package com.assaabloy.mobilekeys.api.hce;

import android.annotation.TargetApi;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.os.SystemClock;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.StatusWord;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.assaabloy.seos.access.util.SeosException;
import app.lorvotor.EventBus;
import lorvotor.OpeningReporter;
import app.lorvotor.AnalyticsListenerProvider;
import app.lorvotor.SeosHceSession;

/**
 * Host card emulation service that communicates based on raw APDUs.
 */
@TargetApi(19)
public class HceService extends HostApduService {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(HceService.class);

	private MobileKeys lorvoTor;
	private SeosHceSession sessionHandler;

    /**
     * A new reporter is built on every call. If lorvoTor is not an AnalyticsListenerProvider, or
     * getting its analytics listener fails, this falls back to a reporter without one, so event
     * reporting never interrupts APDU handling.
     */
    private OpeningReporter eventReporter() {
        try {
            AnalyticsListenerProvider analyticsListenerProvider = (AnalyticsListenerProvider) lorvoTor;
            return new OpeningReporter(analyticsListenerProvider.getAnalyticsListener());
        } catch (Exception e) {
            LOGGER.warn("Failed to initialize event reporting", e);
            return new OpeningReporter(null);
        }
    }

    /**
	 * Get a MobileKeys implementation.  Called by onCreate().
	 * 
	 * @return a MobileKeys
	 */
    MobileKeys getLorvoTorApi() {
        // Returns null when the SDK is not initialized yet. onCreate therefore builds the session
        // with a possibly null MobileKeys, and processCommandApdu retries the lookup.
        try {
            return MobileKeysApi.getInstance().getLorvoTor();
        } catch (IllegalStateException e) {
            LOGGER.error("The HceService attempted to reach the Mobile Keys SDK but it was uninitialized", e);
            return null;
        }
    }

    @Override
	public void onCreate() {
        super.onCreate();
        lorvoTor = getLorvoTorApi();
        sessionHandler = new SeosHceSession(lorvoTor);
        LOGGER.debug("======== HCE session Created ========");
    }

    @Override
	public void onDeactivated(int reason) {
        LOGGER.debug("Closing reader session, reason: " + reason);
        try {
            // Cleanup runs only if a session was begun, so a deactivation with no APDUs processed
            // posts no close event.
            if (sessionHandler.isComplete()) {
                LOGGER.debug("Closing session");
                sessionHandler.reset();

                eventReporter().reportNfcOpening();
                onSessionClosed(reason);
                // If onCreate found no SDK and no APDU arrived afterwards, lorvoTor is still
                // null here; the catch below only logs the failure.
                lorvoTor.scheduleReadback();

                LOGGER.debug("Closed session");
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to close session", e);
        }
    }

    @Override
	public void onDestroy() {
        super.onDestroy();
        sessionHandler.reset();
        LOGGER.debug("======== HCE session Destroyed ========");
    }

    /**
     * Override this method in order to customise handling of close notification.
     * Calling ancestor will post event to the {@link EventBus}.
     * 
     * Called by onDeactivated()
     *
     * @param status the close status
     */
    void onSessionClosed(int status) {
        EventBus.getInstance(getApplicationContext())
                .post(HceConnectionEvent.connectionClosed(status), HceConnectionEvent.class);
    }

    /**
     * Override this method in order to customise handling of session info.
     * Calling ancestor will post event to the {@link EventBus}.
     * 
     * Called by processCommandApdu()
     *
     * @param status the session info
     */
    void onSessionInfo(StatusWord status) {
        EventBus.getInstance(getApplicationContext())
                .post(HceConnectionEvent.connectionInfo(HceConnectionEvent.HceConnectionInfoType.fromStatusWord(status)), HceConnectionEvent.class);
    }

    /**
     * Override this method in order to customise handling of open notification.
     * Calling ancestor will post event to the {@link EventBus}.
     * 
     * Called by processCommandApdu()
     *
     */
    void onSessionOpened() {
        EventBus.getInstance(getApplicationContext())
                .post(HceConnectionEvent.connectionOpened(), HceConnectionEvent.class);
    }

    @Override
	public byte[] processCommandApdu(byte[] apdu, Bundle extras) {

        // The SDK may have been initialized after onCreate, so the lookup is retried here on each
        // APDU while lorvoTor stays null.
        if (lorvoTor == null) {
            synchronized (this) {
                lorvoTor = getLorvoTorApi();

                if (lorvoTor == null) {
                    // The reader gets FILE_NOT_FOUND when the SDK is unavailable.
                    notifyUnhandled();
                    return StatusWord.FILE_NOT_FOUND.toBytes();
                }
                sessionHandler = new SeosHceSession(lorvoTor);
            }
        }

        long startTime = SystemClock.elapsedRealtime();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Received apdu: " + HexUtils.toHex(apdu));
        }

        try {
            // The first APDU of a session begins it and posts the opened event before that APDU is
            // processed.
            if (!sessionHandler.isComplete()) {
                sessionHandler.openSession();
                eventReporter().notifyUnlock();
                onSessionOpened();
            }

            SeosHceSession.ApduResponse response = sessionHandler.processApdu(apdu);
            // Only non-success status words are posted as info events.
            if (response.getStatus() != StatusWord.NO_ERROR) {
                onSessionInfo(response.getStatus());
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Response delivered in {} ms.", (SystemClock.elapsedRealtime() - startTime));
            }

            return response.getResponseBytes();
        } catch (SeosException e) {
            LOGGER.error("Process command APDU failed", e);
            onSessionInfo(e.getStatusWord());
            return e.getStatusWord().toBytes();
        } catch (Exception e) {
            LOGGER.error("Process command APDU failed", e);
            onSessionInfo(StatusWord.UNKNOWN);
            return StatusWord.FILE_NOT_FOUND.toBytes();
        }
    }

}
