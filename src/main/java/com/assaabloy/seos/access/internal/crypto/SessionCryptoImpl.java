/*
 * Applies SEOS secure messaging for one session: it derives encryption and MAC session keys from
 * authentication results, encrypts command content into secure data tags, computes MACs over a
 * send sequence counter followed by padded data, and checks response MACs and status words. The
 * counter and the command/response state are shared by every MAC call, and each call advances the
 * counter by one or two, depending on which direction the previous MAC was for. resetSessionState
 * puts the counter and state back to their starting values. Optional KEK wrapping keys, set at
 * construction or later through staticKekKeys, are handed to KEK-protected objects.
 */
package com.assaabloy.seos.access.internal.crypto;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.commands.KekProtected;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.KeyDerivationResult;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.crypto.SymmetricKeyBc;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.SeosException;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements a part of SEOS cryptographic technology, which provides methods for SEOS secure messaging, like applying
 * secure messaging on command/response before header/body is sent to/received from the eSE.
 */
final class SessionCryptoImpl extends SeosCryptoBase {

    private static final Logger LOGGER = LoggerFactory.getLogger(SessionCryptoImpl.class);

    /**
     * Records which direction the most recent MAC was computed for; calculateCounterIncrement uses
     * it to choose how far to advance the counter.
     */
    enum State {
        INITIALIZED,
        COMMAND,
        RESPONSE
    }

    private static final int SESSION_KEY_LENGTH = 16;
    /**
     * Four-byte prefix of each key derivation hash input: these three zero bytes followed by one
     * counter byte.
     */
    private static final byte[] THREE_BYTES_ZERO = HexUtils.toBytes("000000");
    private static final int BYTES_IN_LONG = 8;

    private final BlockCipherPadding paddingAlgorithm = new ISO7816d4Padding();
    private final EncryptionAlgorithm encryptionAlgorithm;
    /**
     * Kept apart from sendSequenceCounter so resetSessionState and keys() can return the starting
     * value after MACs have advanced the live counter.
     */
    private byte[] initialSendSequenceCounter;

    private byte[] sendSequenceCounter;
    private State state = State.INITIALIZED;
    private SymmetricKeyPair kekWrappingKeys;

    /**
     * Returns a new instance of session crypto service.
     * @param encryptionAlgorithm session encryption algorithm
     * @param encryptionKey session encryption key
     * @param macKey session MAC key
     * @param initialSendSequenceCounter initial send sequence counter
     */
    SessionCryptoImpl(EncryptionAlgorithm encryptionAlgorithm,
                      SymmetricKey encryptionKey, SymmetricKey macKey,
                      SymmetricKey kekEncrypt, SymmetricKey kekMac,
                      byte[] initialSendSequenceCounter) {

        // The IV is a zero-filled array with one block's length.
        super(encryptionKey, macKey, true,
                new byte[encryptionAlgorithm.blockSize()]); // zero initial IV

        this.encryptionAlgorithm = encryptionAlgorithm;
        // Both counters get their own copies, so later changes to the caller's array, or to either
        // counter, do not affect the other.
        this.initialSendSequenceCounter = ArrayUtils.copy(initialSendSequenceCounter);
        this.sendSequenceCounter = ArrayUtils.copy(initialSendSequenceCounter);

        if (kekEncrypt != null && kekMac != null) {
            this.kekWrappingKeys = new SymmetricKeyPair(kekEncrypt, kekMac);
        }
    }

    /**
     * Returns a new instance of session crypto service without KEK wrapping keys.
     * @param encryptionAlgorithm session encryption algorithm
     * @param encryptionKey session encryption key
     * @param macKey session MAC key
     * @param rcfInitialSendSequenceCounter initial send sequence counter
     */
    private SessionCryptoImpl(EncryptionAlgorithm encryptionAlgorithm,
                      SymmetricKey encryptionKey, SymmetricKey macKey,
                      byte[] rcfInitialSendSequenceCounter) {
        this(encryptionAlgorithm, encryptionKey, macKey,
                null, null, rcfInitialSendSequenceCounter);
    }

    private byte[] applyPadding(byte[] contentToPad) {
        ByteArrayOutputStream paddedContent = new ByteArrayOutputStream();

        paddedContent.write(contentToPad, 0, contentToPad.length);

        int blockLength = encryptionAlgorithm.blockSize();

        // Padding is always added: a whole extra block when the content is already aligned. With a
        // 16-byte block, 5 bytes get 11 bytes of padding and 16 bytes get 16, giving 32. Empty
        // content becomes one block of padding alone.
        int paddingLength = contentToPad.length % blockLength != 0
                ? blockLength - (contentToPad.length % blockLength)
                : blockLength;

        byte[] padding = new byte[paddingLength];
        // ISO 7816-4 padding writes 0x80 at the given offset and zeros after it.
        paddingAlgorithm.addPadding(padding, 0);

        paddedContent.write(padding, 0, padding.length);

        return paddedContent.toByteArray();
    }

    static long bytesToLong(byte[] b) {
        // ByteBuffer is big-endian by default and reads only the first eight bytes; fewer than
        // eight bytes throws BufferUnderflowException.
        ByteBuffer buf = ByteBuffer.wrap(b);
        return buf.getLong();
    }

    static byte[] calculateInitialSendSequenceCounter(byte[] randomIfd, byte[] randomIcc,
                                                      int encryptionAlgorithmBlockSize) {
        // The counter is the first half-block of the ICC random followed by the first half-block
        // of the IFD random; with a 16-byte block that is 8 + 8 bytes. Arrays.copyOf pads a
        // shorter random with zeros.
        return new FluentOutputStream()
                .write(Arrays.copyOf(randomIcc, encryptionAlgorithmBlockSize / 2))
                .write(Arrays.copyOf(randomIfd, encryptionAlgorithmBlockSize / 2))
                .toByteArray();
    }

    /**
     * Calculates key derivation using ICC/IFD challenges.
     * @param hashAlgorithm algorithm that is used for hashing
     * @param authenticationResult with authentication result for the derivation
     * @return data encryption and MAC keys
     */
    static KeyDerivationResult calculateSessionKeyData(EncryptionAlgorithm algorithm,
                                                       HashAlgorithm hashAlgorithm,
                                                       AuthenticationResult authenticationResult) {

        FluentOutputStream keyDerivationData = new FluentOutputStream();

        // Hashes are appended with a counter starting at 1 until there are at least twice keySize
        // bytes. For a keySize of 16, SHA-1 gives 20 bytes, then 40 after a second round; SHA-256
        // gives 32 after one round.
        int counter = 1;
        while (keyDerivationData.size() < 2 * algorithm.keySize()) {
            byte[] hashInput = new FluentOutputStream()
                    .write(THREE_BYTES_ZERO)
                    .write((byte) counter)
                    .write(Arrays.copyOf(authenticationResult.keyIfd(), algorithm.keySize() / 2))
                    .write(Arrays.copyOf(authenticationResult.keyIcc(), algorithm.keySize() / 2))
                    .write(algorithm.algorithmId())
                    .write(algorithm.algorithmId())
                    .write(authenticationResult.randomIcc())
                    .write(authenticationResult.randomIfd())
                    .toByteArray();

            Digest digest = createDigest(hashAlgorithm);
            digest.update(hashInput, 0, hashInput.length);

            byte[] hashOutput = new byte[digest.getDigestSize()];
            digest.doFinal(hashOutput, 0);

            keyDerivationData.write(hashOutput);

            counter++;
        }

        byte[] keyDerivationDataBytes = keyDerivationData.toByteArray();

        // Whatever keySize is, the keys are always the first 16 bytes and the next 16 bytes of the
        // concatenated hash output.
        byte[] encryptionKey = Arrays.copyOfRange(keyDerivationDataBytes, 0, SESSION_KEY_LENGTH);
        byte[] macKey = Arrays.copyOfRange(keyDerivationDataBytes, SESSION_KEY_LENGTH, 2 * SESSION_KEY_LENGTH);

        return new KeyDerivationResult(new SymmetricKeyBc(algorithm, encryptionKey),
                new SymmetricKeyBc(algorithm, macKey));
    }

    /**
     * Any hash algorithm other than SHA-1 or SHA-256 causes a SeosException.
     */
    static Digest createDigest(HashAlgorithm hashAlgorithm) {
        switch (hashAlgorithm) {
            case SHA_1:
                return new SHA1Digest();
            case SHA_256:
                return new SHA256Digest();
            default:
                throw new SeosException("Hash algorithm not supported: " + hashAlgorithm);
        }
    }

    static SessionCryptoImpl createSessionEncryptionService(EncryptionAlgorithm encryptionAlgorithm,
                                                            HashAlgorithm hashAlgorithm,
                                                            AuthenticationResult result) {

        KeyDerivationResult keyDerivationResult = calculateSessionKeyData(
                encryptionAlgorithm, hashAlgorithm, result);

        // The counter comes from the same randoms used in key derivation, so both sides can derive
        // it without exchanging it.
        byte[] initialSendSequenceCounter = calculateInitialSendSequenceCounter(
                result.randomIfd(), result.randomIcc(), encryptionAlgorithm.blockSize());

        return new SessionCryptoImpl(encryptionAlgorithm,
                keyDerivationResult.encryptionKey(), keyDerivationResult.macKey(), initialSendSequenceCounter);
    }

    static byte[] longToBytes(long x) {
        ByteBuffer buffer = ByteBuffer.allocate(BYTES_IN_LONG);
        buffer.putLong(x);
        return buffer.array();
    }

    /**
     * KEK support depends only on whether wrapping keys were given at construction or by
     * staticKekKeys.
     */
    private boolean supportsKek() {
        return kekWrappingKeys != null;
    }

    @Override
    public byte[] calculateCommandMac(byte[] header, byte[] body) {
        // The counter is advanced before it goes into the MAC input, so each MAC uses a fresh
        // value. state is updated afterwards because the increment depends on the previous state.
        incrementSendSequenceCounter(calculateCounterIncrement(State.COMMAND));
        state = State.COMMAND;

        // MAC input is the current counter, then the padded header, then the padded body. Each
        // part is padded separately.
        FluentOutputStream macData = new FluentOutputStream()
                .write(sendSequenceCounter)
                .write(applyPadding(header))
                .write(applyPadding(body));

        return CryptoUtils.trimMacToSeosSize(calculateMac(macData.toByteArray()));
    }

    int calculateCounterIncrement(State nextState) {
        if (nextState == State.INITIALIZED) {
            throw new IllegalArgumentException("Can't go to INITIALIZED state");
        }

        // Starting from INITIALIZED, a command advances the counter by 1 and a response by 2.
        // After that, alternating directions advance by 1 and repeating a direction advances by 2.
        // Example: command (+1), response (+1), command (+1), command (+2).
        if (state == State.INITIALIZED) {
            return nextState == State.RESPONSE ? 2 : 1;
        } else {
            return state == nextState ? 2 : 1;
        }
    }

    @Override
    public byte[] calculateResponseMac(byte[] body) {
        incrementSendSequenceCounter(calculateCounterIncrement(State.RESPONSE));
        state = State.RESPONSE;

        // A response MAC covers only the counter and the padded body; no header goes into it.
        FluentOutputStream macData = new FluentOutputStream()
                .write(sendSequenceCounter)
                .write(applyPadding(body));

        return CryptoUtils.trimMacToSeosSize(calculateMac(macData.toByteArray()));
    }

    @Override
    public SecureData createSecureData(ApduCommand command, byte[] content, Byte expectedLength) {

        // The Le tag is empty, but it is still included in the MAC input and in the returned
        // secure data.
        SecureDataTag emptyLe = SecureDataTag.createTag(SecureData.Tags.LENGTH_EXPECTED);

        SecureDataTag encryptedContent = SecureDataTag.createTag(SecureData.Tags.CRYPTOGRAM, encrypt(content));

        // The MAC covers the serialized cryptogram tag followed by the Le tag. This is the same
        // order in which the returned SecureData lists them, ahead of the MAC.
        byte[] dataToCalculateMacOver = new FluentOutputStream()
                .write(encryptedContent.toByteArray())
                .write(emptyLe.toByteArray())
                .toByteArray();

        // Calculating the command MAC advances the counter and sets state to COMMAND, so each
        // secured command changes the session state.
        SecureDataTag mac = new SecureDataTag(SecureData.Tags.MAC, calculateCommandMac(command.getHeader(),
                dataToCalculateMacOver));

        LOGGER.debug("Securing apdu content {}, {}, {}", HexUtils.toHex(content), encryptedContent, mac);

        return new SecureData(encryptedContent, emptyLe, mac);
    }

    byte[] getSendSequenceCounter() {
        return ArrayUtils.copy(sendSequenceCounter);
    }

    State getState() {
        return state;
    }

    void incrementSendSequenceCounter(int increment) {
        // Only the last eight bytes of the counter are treated as a big-endian long. Any bytes
        // before them stay unchanged, so a carry out of those eight bytes wraps within them. The
        // counter must be at least eight bytes long.
        byte[] tmp = Arrays.copyOfRange(sendSequenceCounter, sendSequenceCounter.length
                - BYTES_IN_LONG, sendSequenceCounter.length - BYTES_IN_LONG
                + BYTES_IN_LONG);
        byte[] incrementedCounterBytes = longToBytes(bytesToLong(tmp) + increment);

        System.arraycopy(incrementedCounterBytes, 0, sendSequenceCounter,
                sendSequenceCounter.length - incrementedCounterBytes.length, incrementedCounterBytes.length);
    }

    @Override
    public SessionEstablishmentResult keys() {
        // Missing KEK keys are passed on as null rather than causing an error.
        SymmetricKey kekEncrypt = kekWrappingKeys != null ? kekWrappingKeys.encryptionKey() : null;
        SymmetricKey kekMac = kekWrappingKeys != null ? kekWrappingKeys.macKey() : null;

        // This reports the initial send sequence counter, not the current one, so a session
        // rebuilt from the result starts from the beginning.
        return new SessionEstablishmentResult(encryptionAlgorithm,
                new KeyDerivationResult(encryptionKey(), macKey(), kekEncrypt, kekMac),
                initialSendSequenceCounter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void protectWithKek(KekProtected protectee) {
        // Without wrapping keys nothing happens: the object is left as it was and no error is
        // raised.
        if (supportsKek()) {
            protectee.protect(kekWrappingKeys);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resetSessionState() {
        // A copy is used so that later increments do not change the stored initial value.
        sendSequenceCounter = ArrayUtils.copy(initialSendSequenceCounter);

        state = State.INITIALIZED;
    }

    void setSendSequenceCounter(byte[] sendSequenceCounter) {
        this.sendSequenceCounter = ArrayUtils.copy(sendSequenceCounter);
    }

    void setState(State state) {
        this.state = state;
    }

    @Override
    public void staticKekKeys(SymmetricKeyPair wrappingKeys) {
        // A null argument is ignored, which keeps any wrapping keys already present.
        if (wrappingKeys != null) {
            kekWrappingKeys = wrappingKeys;
        }
    }

    @Override
    public void verifyResponse(SecureData response, StatusWord statusWord) {
        // The response MAC is recomputed over every tag except MAC, in the order the tags appear.
        // This also advances the counter and sets state to RESPONSE, so each response must be
        // verified exactly once.
        byte[] receivedMac = response.getDataTag(SecureData.Tags.MAC).getData();
        byte[] calculatedMac = calculateResponseMac(response.toByteArrayExcludeMac());

        CryptoUtils.validateMac(calculatedMac, receivedMac);

        SecureDataTag statusWordTag = response.getDataTag(SecureData.Tags.STATUS_WORD);

        // The secured status word is taken from the STATUS_WORD tag, if present, and must equal
        // the plain status word.
        StatusWord secureStatusWord = statusWordTag != null ? StatusWord.parse(statusWordTag.getData()) : null;

        // A missing STATUS_WORD tag fails the same way as a mismatch, and the message reports it
        // as null.
        if (secureStatusWord == null || !secureStatusWord.equals(statusWord)) {
            throw new SeosException("Secured status word does not match plain SW, "
                    + "secured: " + (secureStatusWord != null ? secureStatusWord.toHexString() : "null")
                    + ", plain: " + statusWord.toHexString());
        }
    }

}
