package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.auth.DisabledPrivacyKeyset;
import com.assaabloy.seos.access.domain.KeyNumber;

import java.util.List;

/**
 * The library's API: the endpoint's setup and server jobs, its keys, and sessions with the vault.
 */
public interface MobileKeys {
    /** The vault's administrative session: the Seos application itself, with no privacy keyset. */
    SessionParameters ADMIN_SESSION_PARAMS = new SessionParameters.Builder()
            .setSelection(Select.selectEmptySeos())
            .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0))
            .build();

    void activateKey(MobileKey mobileKey) throws MobileKeysException;

    void deactivateKey(MobileKey mobileKey) throws MobileKeysException;

    void addListener(MobileKeysListener listener);

    void removeListener(MobileKeysListener listener);

    void applicationStartup(MobileKeysCallback callback, ApplicationProperty... properties);

    void endpointSetup(MobileKeysCallback callback, String invitationCode, ApplicationProperty... properties);

    void endpointUpdate(MobileKeysCallback callback);

    void unregisterEndpoint(MobileKeysCallback callback);

    String generateOtp(MobileKey mobileKey) throws MobileKeysException;

    long getOtpCounter(MobileKey mobileKey) throws MobileKeysException;

    EndpointInfo getEndpointInfo() throws MobileKeysException;

    boolean isEndpointSetupComplete() throws MobileKeysException;

    List<MobileKey> listLorvoTor() throws MobileKeysException;

    ReaderSession openReaderSession() throws MobileKeysException;

    Session openSeosAccessApiSession(SessionParameters parameters) throws MobileKeysException;

    void scheduleReadback();
}
