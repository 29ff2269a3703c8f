package com.assaabloy.seos.access.internal.crypto;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.InvalidCounterException;
import com.assaabloy.seos.access.util.SeosException;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * IFD specific functionality for mutual authentication.
 */
public final class AuthenticationUtil {

    /**
     * Size, in bytes, of the random values used during authentication.
     */
    public static final int RANDOM_LENGTH = 8;
    /**
     * Length of the IFD key material, KICC.IFD.
     */
    public static final int KEY_MATERIAL_LENGTH = 16;

    /**
     * Fixed values are returned only in test mode, so test runs produce repeatable cryptograms.
     */
    private static final byte[] TEST_VECTOR_RANDOM_IFD = HexUtils.toBytes("8181818181818181");
    private static final byte[] TEST_VECTOR_KEY_IFD = HexUtils.toBytes("81828384858687888990919293949596");

    private AuthenticationUtil() {
    }

    /**
     * This method constructs the authentication payload (cryptogram B).
     *
     * @param ifdKey      the IFD keys
     * @param randomIcc   the ICC random, R.ICC
     * @param randomIfd   the IFD random, R.IFD
     * @param ifdKeyPlain key material, KICC.IFD
     * @return an encrypted and MACed authentication template
     */
    public static AuthenticationTemplate constructMutualAuthData(SymmetricKeyPair ifdKey,
                                                                 byte[] randomIcc, byte[] randomIfd, byte[] ifdKeyPlain) {

        // Construct the data to encrypt
        final byte[] payload = new FluentOutputStream()
                .write(randomIcc)
                .write(randomIfd)
                .write(ifdKeyPlain)
                .toByteArray();

        // Create the Initial Block Chaining (IBC) value
        final byte[] ibc = new byte[ifdKey.encryptionAlgorithm().blockSize()];

        // Encrypt the payload wrt. the IBC
        final byte[] encryptedData = ifdKey.encryptionKey().encrypt(payload, ibc, false);

        // MAC the encrypted data, and trim the MAC
        final byte[] mac = CryptoUtils.trimMacToSeosSize(ifdKey.macKey().cmac(encryptedData));

        // Return an authentication template
        return new AuthenticationTemplate(AuthenticationTemplate.RESPONSE_TAG,
                new FluentOutputStream().write(encryptedData).write(mac).toByteArray());
    }

    public static byte[] generateRandom(boolean testMode) {
        return randomBytes(testMode, TEST_VECTOR_RANDOM_IFD, RANDOM_LENGTH);
    }

    public static byte[] generateRandomKeyMaterial(boolean testMode) {
        return randomBytes(testMode, TEST_VECTOR_KEY_IFD, KEY_MATERIAL_LENGTH);
    }

    private static byte[] randomBytes(boolean testMode, byte[] testVector, int length) {
        if (testMode) {
            // The test vector is copied so a caller cannot change the shared constant.
            return ArrayUtils.copy(testVector);
        }
        final byte[] bytes = new byte[length];

        // A new SecureRandom is created on each call.
        new SecureRandom().nextBytes(bytes);

        return bytes;
    }

    /**
     * Expects the RESPONSE_TAG content to be the ciphertext followed by an 8-byte MAC. The MAC is
     * checked before anything is decrypted, and decryption uses an all-zero IV, the same as on the
     * sending side. Content shorter than 8 bytes makes the copy length negative, and copyOf then
     * throws.
     */
    static byte[] validateAuthResponse(byte[] encoded, SymmetricKeyPair key) {

        // Parse the data
        final AuthenticationTemplate authTemplate = AuthenticationTemplate.parse(encoded);

        // Validate that we have the right tag
        if (!authTemplate.containsTag(AuthenticationTemplate.RESPONSE_TAG)) {
            throw new SeosException("Invalid response, expected response tag in the authentication template");
        }
        byte[] encryptedDataWithMac = authTemplate.getContent(AuthenticationTemplate.RESPONSE_TAG);

        // Start with validating the MAC
        byte[] mac = CryptoUtils.trimMacToSeosSize(key.macKey().cmac(
                Arrays.copyOf(encryptedDataWithMac, encryptedDataWithMac.length - CryptoUtils.SEOS_MAC_SIZE)));
        byte[] receivedMac = Arrays.copyOfRange(
                encryptedDataWithMac, encryptedDataWithMac.length - CryptoUtils.SEOS_MAC_SIZE, encryptedDataWithMac.length);

        // A mismatch throws SeosException, so no plaintext is returned unless the MAC matches.
        CryptoUtils.validateMac(mac, receivedMac);

        byte[] encryptedData = Arrays.copyOf(encryptedDataWithMac,
                encryptedDataWithMac.length - CryptoUtils.SEOS_MAC_SIZE);

        return key.encryptionKey().decrypt(
                encryptedData,
                new byte[key.encryptionAlgorithm().blockSize()],
                false);
    }

    /**
     * Plaintext layout: bytes 0 to 7 are R.ICC and bytes 8 to 15 are R.IFD. R.ICC is checked
     * against the value derived from the session counter.
     */
    public static byte[] validateAuthResponse(byte[] encrypted128EndSessionUpdate, SymmetricKeyPair sessionKey, short counter, byte[] idfd) {
        byte[] plainText = validateAuthResponse(encrypted128EndSessionUpdate, sessionKey);

        // Validate R.ICC
        byte[] card128UpdateFirst6Bytes = Arrays.copyOfRange(plainText, 0, 8);
        verifyRandomIcc(sessionKey, card128UpdateFirst6Bytes, counter, "R.ICC");

        // Validate R.IFD
        byte[] returnedReaderRandom8 = Arrays.copyOfRange(plainText, 8, 16);
        verifyArrayEquals(returnedReaderRandom8, idfd, "R.IFD");
        return plainText;
    }

    /**
     * Same layout as above, but R.ICC is compared directly with the card random the caller already
     * holds.
     */
    public static byte[] validateAuthResponse(byte[] encryptedFacilityCodeUpdate, SymmetricKeyPair sessionKey, byte[] cardRandom8, byte[] idfd) {
        byte[] plainText = validateAuthResponse(encryptedFacilityCodeUpdate, sessionKey);

        // Validate R.ICC
        byte[] cardRandomInCardResponse8 = Arrays.copyOfRange(plainText, 0, 8);
        verifyArrayEquals(cardRandomInCardResponse8, cardRandom8, "R.ICC");

        // Validate R.IFD
        byte[] readerRandomInCardResponse8 = Arrays.copyOfRange(plainText, 8, 16);
        verifyArrayEquals(readerRandomInCardResponse8, idfd, "R.IFD");
        return plainText;
    }

    private static void verifyArrayEquals(byte[] actual, byte[] expected, String message) {
        if (!Arrays.equals(actual, expected)) {
            throw new SeosException("Cryptogram data validation failed: " + message);
        }
    }

    /**
     * This method assumes that the session counter has not incremented, if it has it throws an {@link InvalidCounterException}.
     *
     * @param sessionKey the session key
     * @param cardRandomInCard6 the received R.ICC value
     * @param sessionCounter the session counter
     */
    public static void verifyRandomIcc(SymmetricKeyPair sessionKey, byte[] cardRandomInCard6, short sessionCounter, String message) {
        // Validate R.ICC
        final PseudoRandomCalculator.CardRandom calculatedCardRandom = PseudoRandomCalculator.calculateCardRandom(sessionKey, sessionCounter);
        if (!Arrays.equals(cardRandomInCard6, calculatedCardRandom.randomIcc())) {

            // Is the failure due to invalid counter value?
            final short actualSessionCounter = ByteBuffer.wrap(cardRandomInCard6).getShort();
            if (Arrays.equals(cardRandomInCard6, PseudoRandomCalculator.calculateCardRandom(sessionKey, actualSessionCounter).randomIcc())) {
                throw new InvalidCounterException(actualSessionCounter);
            }

            throw new SeosException("Cryptogram data validation failed: " + message);
        }
    }

}
