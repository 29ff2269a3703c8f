package com.assaabloy.seos.access.internal.crypto;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.commands.KekProtected;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.mobilekeys.common.tools.ArrayUtils;

/**
 * Secure messaging of a session (ISO 7816-4): CBC encryption of the data and CMAC over it, with
 * the session's keys.
 */
public abstract class SeosCryptoBase {
    private final SymmetricKey encryptionKey;
    private final SymmetricKey macKey;
    private final boolean padding;
    private final byte[] iv;

    protected SeosCryptoBase(SymmetricKey encryptionKey, SymmetricKey macKey, boolean padding, byte[] iv) {
        this.encryptionKey = encryptionKey;
        this.macKey = macKey;
        this.padding = padding;
        this.iv = ArrayUtils.copy(iv);
    }

    /** The secure messaging of a session that a mutual authentication has set up. */
    public static SeosCryptoBase forSession(EncryptionAlgorithm algorithm, HashAlgorithm hashAlgorithm,
                                            AuthenticationResult result) {
        return SessionCryptoImpl.createSessionEncryptionService(algorithm, hashAlgorithm, result);
    }

    public byte[] encrypt(byte[] data) {
        return encryptionKey.encrypt(data, iv, padding);
    }

    public byte[] decrypt(byte[] data) {
        return encryptionKey.decrypt(data, iv, padding);
    }

    public byte[] calculateMac(byte[] data) {
        return macKey.cmac(data);
    }

    public SymmetricKey encryptionKey() {
        return encryptionKey;
    }

    public SymmetricKey macKey() {
        return macKey;
    }

    public abstract byte[] calculateCommandMac(byte[] header, byte[] body);

    public abstract byte[] calculateResponseMac(byte[] body);

    public abstract SecureData createSecureData(ApduCommand command, byte[] content, Byte expectedLength);

    public abstract SessionEstablishmentResult keys();

    public abstract void protectWithKek(KekProtected protectee);

    public abstract void resetSessionState();

    public abstract void staticKekKeys(SymmetricKeyPair wrappingKeys);

    public abstract void verifyResponse(SecureData response, StatusWord statusWord);
}
