package com.assaabloy.mobilekeys.api.secureelement;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

/**
 * A connection to the secure element that holds the vault.
 */
public interface SecureElementConnection {
    enum UninstallResult {
        OK,
        FAILED,
        ASYNCHRONOUS
    }

    ApduResult select(byte[] aid);

    ApduResult select(byte[] aid, boolean firstOrOnly);

    ApduResult send(ApduCommand command);

    UninstallResult uninstall(AsynchronousUninstallParameters parameters);

    void open();

    void close();

    String getName();

    void registerListener(SecureElementListener listener);

    void unregisterListener(SecureElementListener listener);

    boolean isConnectionOpen();

    boolean isSessionReady();

    boolean requiresSelectAid();

    boolean removeVault();
}
