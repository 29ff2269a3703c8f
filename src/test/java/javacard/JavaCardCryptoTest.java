package javacard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.Arrays;

import javacard.security.AESKey;
import javacard.security.Checksum;
import javacard.security.CryptoException;
import javacard.security.DSAPublicKey;
import javacard.security.KeyAgreement;
import javacard.security.KeyBuilder;
import javacard.security.KeyPair;
import javacard.security.MessageDigest;
import javacard.security.PrivateKey;
import javacard.security.PublicKey;
import javacard.security.ECPrivateKey;
import javacard.security.ECPublicKey;
import javacard.security.Signature;
import javacardx.crypto.Cipher;

import org.junit.Test;

import sdk.TlvCodec;

/** Known answers through the Java Card API, which creates the library's crypto classes. */
public class JavaCardCryptoTest {
    private static final byte[] AES_KEY = HexUtils.toBytes("2b7e151628aed2a6abf7158809cf4f3c");
    private static final byte[] BLOCK = HexUtils.toBytes("6bc1bee22e409f96e93d7e117393172a");

    private static AESKey aesKey() {
        AESKey key = (AESKey) KeyBuilder.buildKey(KeyBuilder.TYPE_AES, (short) 128, false);
        key.setKey(AES_KEY, (short) 0);
        return key;
    }

    private static byte[] run(Cipher cipher, byte[] input) {
        byte[] out = new byte[64];
        short length = cipher.doFinal(input, (short) 0, (short) input.length, out, (short) 0);
        return Arrays.copyOf(out, length);
    }

    @Test
    public void aesCbcAndEcbMatchSp80038a() {
        Cipher cbc = Cipher.getInstance(Cipher.ALG_AES_BLOCK_128_CBC_NOPAD, false);
        cbc.init(aesKey(), Cipher.MODE_ENCRYPT, HexUtils.toBytes("000102030405060708090a0b0c0d0e0f"), (short) 0, (short) 16);
        assertEquals("7649ABAC8119B246CEE98E9B12E9197D", HexUtils.toHex(run(cbc, BLOCK)));

        Cipher ecb = Cipher.getInstance(Cipher.ALG_AES_BLOCK_128_ECB_NOPAD, false);
        ecb.init(aesKey(), Cipher.MODE_ENCRYPT);
        byte[] encrypted = run(ecb, BLOCK);
        assertEquals("3AD77BB40D7A3660A89ECAF32466EF97", HexUtils.toHex(encrypted));
        ecb.init(aesKey(), Cipher.MODE_DECRYPT);
        assertArrayEquals(BLOCK, run(ecb, encrypted));
    }

    @Test
    public void anUnalignedLengthIsZeroPaddedInATwoBlockWorkBuffer() {
        Cipher ecb = Cipher.getInstance(Cipher.ALG_AES_BLOCK_128_ECB_NOPAD, false);
        ecb.init(aesKey(), Cipher.MODE_ENCRYPT);
        byte[] data = new byte[48];
        for (int i = 0; i < 37; i++) {
            data[i] = (byte) (i + 1);
        }
        byte[] padded = run(ecb, data);

        assertEquals(37, TlvCodec.encryptWithPadding(ecb, (short) 16, data, (short) 0, (short) 37, new byte[32], (short) 0));
        assertArrayEquals(padded, data);
    }

    @Test
    public void digestsAndMacMatchTheirStandards() {
        byte[] abc = "abc".getBytes();
        byte[] out = new byte[32];
        MessageDigest sha256 = MessageDigest.getInstance(MessageDigest.ALG_SHA_256, false);
        assertEquals(32, sha256.doFinal(abc, (short) 0, (short) 3, out, (short) 0));
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", HexUtils.toHex(out));
        MessageDigest sha1 = MessageDigest.getInstance(MessageDigest.ALG_SHA, false);
        sha1.doFinal(abc, (short) 0, (short) 3, out, (short) 0);
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", HexUtils.toHex(Arrays.copyOf(out, 20)));

        // A CBC-MAC of one block is the block's encryption.
        Signature mac = Signature.getInstance(Signature.ALG_AES_MAC_128_NOPAD, false);
        mac.init(aesKey(), Signature.MODE_SIGN);
        byte[] signature = new byte[16];
        assertEquals(16, mac.sign(BLOCK, (short) 0, (short) 16, signature, (short) 0));
        assertEquals("3AD77BB40D7A3660A89ECAF32466EF97", HexUtils.toHex(signature));
        assertThrows(CryptoException.class, () -> Signature.getInstance((byte) 17, false));
    }

    @Test
    public void crcsMatchTheirCheckValues() {
        byte[] check = "123456789".getBytes();
        Checksum crc16 = Checksum.getInstance(Checksum.ALG_ISO3309_CRC16, false);
        crc16.init(HexUtils.toBytes("FFFF"), (short) 0, (short) 2);
        byte[] out = new byte[4];
        crc16.doFinal(check, (short) 0, (short) check.length, out, (short) 0);
        assertEquals("D64E", HexUtils.toHex(Arrays.copyOf(out, 2)));

        Checksum crc32 = Checksum.getInstance(Checksum.ALG_ISO3309_CRC32, false);
        crc32.init(HexUtils.toBytes("FFFFFFFF"), (short) 0, (short) 4);
        crc32.doFinal(check, (short) 0, (short) check.length, out, (short) 0);
        assertEquals("FC891918", HexUtils.toHex(out));
    }

    @Test
    public void ecdhGivesBothSidesTheSameSecret() {
        KeyPair alice = new KeyPair(KeyPair.ALG_EC_FP, (short) 256);
        alice.genKeyPair();
        KeyPair bob = new KeyPair(KeyPair.ALG_EC_FP, (short) 256);
        bob.genKeyPair();
        byte[] alicePoint = new byte[65];
        short aliceLength = ((ECPublicKey) alice.getPublic()).getW(alicePoint, (short) 0);
        byte[] bobPoint = new byte[65];
        short bobLength = ((ECPublicKey) bob.getPublic()).getW(bobPoint, (short) 0);

        KeyAgreement agreement = KeyAgreement.getInstance(KeyAgreement.ALG_EC_SVDP_DH, false);
        agreement.init((ECPrivateKey) alice.getPrivate());
        byte[] aliceSecret = new byte[32];
        short length = agreement.generateSecret(bobPoint, (short) 0, bobLength, aliceSecret, (short) 0);
        agreement.init((ECPrivateKey) bob.getPrivate());
        byte[] bobSecret = new byte[32];
        agreement.generateSecret(alicePoint, (short) 0, aliceLength, bobSecret, (short) 0);

        assertEquals(20, length);
        assertArrayEquals(aliceSecret, bobSecret);
    }

    @Test
    public void aPairGeneratesIntoTheKeysItIsGivenAndAKeyTakesAShorterValue() {
        KeyPair dsa = new KeyPair((PublicKey) KeyBuilder.buildKey(KeyBuilder.TYPE_DSA_PUBLIC, KeyBuilder.LENGTH_DSA_512, false),
                (PrivateKey) KeyBuilder.buildKey(KeyBuilder.TYPE_DSA_PRIVATE, KeyBuilder.LENGTH_DSA_512, false));
        dsa.genKeyPair();
        assertEquals(64, ((DSAPublicKey) dsa.getPublic()).getY(new byte[64], (short) 0));

        KeyPair ec = new KeyPair(null, (PrivateKey) KeyBuilder.buildKey(KeyBuilder.TYPE_EC_FP_PRIVATE, (short) 256, false));
        ec.genKeyPair();
        assertEquals(256, ec.getPublic().getSize());
        assertTrue(ec.getPublic().isInitialized());

        ECPrivateKey key = (ECPrivateKey) ec.getPrivate();
        key.setS(new byte[] {5}, (short) 0, (short) 1);
        assertEquals(1, key.getS(new byte[32], (short) 0));
    }
}
