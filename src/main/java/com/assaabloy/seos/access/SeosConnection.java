package com.assaabloy.seos.access;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.auth.PrivacyKeyset;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.internal.crypto.AuthenticationResult;
import com.assaabloy.seos.access.internal.crypto.AuthenticationTemplate;
import com.assaabloy.seos.access.internal.crypto.AuthenticationUtil;
import com.assaabloy.seos.access.internal.crypto.SecureData;
import com.assaabloy.seos.access.internal.crypto.SecureDataTag;
import com.assaabloy.seos.access.internal.crypto.SeosCryptoBase;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.util.Arrays;

/**
 * Sets up sessions with the Seos application over a secure element connection. A session selects
 * what its parameters name; with a keyset that has keys, the two sides then authenticate each
 * other with GENERAL AUTHENTICATE (ISO 7816-4) and every command runs under secure messaging with
 * the keys derived from that exchange.
 */
public class SeosConnection {
    private static final byte[] CHALLENGE_REQUEST = HexUtils.toBytes("7C028100");
    private static final int RANDOM_LENGTH = 8;
    private static final int KEY_LENGTH = 16;

    private final SecureElementConnection connection;

    public SeosConnection(SecureElementConnection connection) {
        this.connection = connection;
    }

    public Session establishSession(SessionParameters parameters) throws IOException {
        SeosSession session = new SeosSession();
        session.setUp(parameters);
        return session;
    }

    private ApduResult send(ApduCommand command) {
        return connection.send(command);
    }

    private SeosCryptoBase authenticate(PrivacyKeyset keyset) {
        SymmetricKeyPair keys = keyset.authenticationKeys();
        ApduResult challenge = send(SeosApduFactory.getChallengeCommand(keyset.keyReference(), CHALLENGE_REQUEST));
        if (!challenge.isValidStatus()) {
            throw new SessionException("Get challenge failed: " + challenge.status());
        }
        byte[] randomIcc = AuthenticationTemplate.parse(challenge.data()).getContent(AuthenticationTemplate.CHALLENGE_TAG);
        byte[] randomIfd = AuthenticationUtil.generateRandom(false);
        byte[] keyIfd = AuthenticationUtil.generateRandomKeyMaterial(false);
        AuthenticationTemplate cryptogram = AuthenticationUtil.constructMutualAuthData(keys, randomIcc, randomIfd, keyIfd);
        ApduResult answer = send(SeosApduFactory.getChallengeCommand(keyset.keyReference(), cryptogram.toBytes()));
        if (!answer.isValidStatus()) {
            throw new SessionException("Mutual authentication failed: " + answer.status());
        }
        byte[] plain = AuthenticationUtil.validateAuthResponse(answer.data(), keys, randomIcc, randomIfd);
        byte[] keyIcc = Arrays.copyOfRange(plain, 2 * RANDOM_LENGTH, 2 * RANDOM_LENGTH + KEY_LENGTH);
        return SeosCryptoBase.forSession(EncryptionAlgorithm.AES_128, HashAlgorithm.SHA_256,
                new AuthenticationResult(keyIfd, keyIcc, randomIcc, randomIfd));
    }

    private class SeosSession implements Session {
        private SelectionResult selectionResult;
        private SeosCryptoBase crypto;
        private boolean open;

        void setUp(SessionParameters parameters) {
            ApduResult selected = send(parameters.selection().command());
            if (!selected.isValidStatus()) {
                throw new SessionException("Selection failed: " + selected.status());
            }
            selectionResult = new SelectionResult(selected.data());
            PrivacyKeyset keyset = parameters.privacyKeyset();
            crypto = keyset != null && keyset.authenticationKeys() != null ? authenticate(keyset) : null;
            open = true;
        }

        @Override
        public <T> CommandResult<T> execute(Command<T> command) {
            ApduCommand apdu = command.apdu();
            ApduResult result;
            byte[] data;
            if (crypto == null) {
                result = send(apdu);
                data = result.data();
            } else {
                byte[] header = apdu.copyWithoutData(true, false).getHeader();
                ApduCommand secured = new ApduCommand(header[0], header[1], header[2], header[3], null, null);
                SecureData secureData = crypto.createSecureData(secured, apdu.getData(), null);
                result = send(new ApduCommand(header[0], header[1], header[2], header[3], secureData.toByteArray(), 256));
                data = result.isValidStatus() ? unwrap(result) : new byte[0];
            }
            if (!result.isValidStatus()) {
                return new CommandResult<>(CommandResult.Status.FAILED, result.status(), null);
            }
            try {
                T read = command.parse(data);
                return new CommandResult<>(CommandResult.Status.OK, result.status(), read);
            } catch (IOException e) {
                throw new SeosException("Unreadable response " + result.toHexString(), e);
            }
        }

        private byte[] unwrap(ApduResult result) {
            SecureData response = SecureData.parseFromBytes(result.data());
            crypto.verifyResponse(response, result.status());
            SecureDataTag cryptogram = response.getDataTag(SecureData.Tags.CRYPTOGRAM);
            return cryptogram == null ? new byte[0] : crypto.decrypt(cryptogram.getData());
        }

        @Override
        public boolean isOpen() {
            return open && connection.isConnectionOpen();
        }

        @Override
        public void close() {
            open = false;
        }

        @Override
        public void reSelect(SessionParameters parameters) {
            setUp(parameters);
        }

        @Override
        public SelectionResult selectionResult() {
            return selectionResult;
        }
    }
}
