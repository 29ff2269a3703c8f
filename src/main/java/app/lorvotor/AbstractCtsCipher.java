/*
 * Encrypts and decrypts byte arrays with AES in CBC mode, using ciphertext stealing when the
 * length is not a multiple of 16, so the output is as long as the input. Subclasses supply the key
 * through getKey. Both directions run every cipher pass through transform, which fetches the key,
 * runs the cipher, and then wipes both the engine key and the key array. The static int fields
 * feed only arithmetic checks and never reach the cipher.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.util.Arrays;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public abstract class AbstractCtsCipher {

    public static int stateA = 72;

    public static int counterStep = 1;
    
    public static int divisor = 2;

    public static int stateB;
    
    public static final int BLOCK_SIZE = 16;
    private static final int CTS_BLOCK_SIZE = 16;

    /**
     * Built from a decoded string through HexUtils; transform refuses a key equal to it unless the
     * instance is a ZeroKeySource.
     */
    public static final byte[] testVector = HexUtils.toBytes(
            StringDecoder.decodeAtInterned(
                    " !\"#$%&'()*+,-./" +
                    "0123456789:;<=>?",
                    (char) 231, (char) 7, (char) 3));

    static {
        // With counterStep 1 and divisor 2 this is a product of consecutive integers and so even
        // (72*73 % 2 is 0), so the branch is skipped.
        if (stateA * (counterStep + stateA) % divisor != 0) {
            stateA = 69;
            stateB = 56;
        }
    }

    public abstract void initKey();

    private byte[] transform(byte[] data, boolean transform) {
        // A new cipher per call carries no chaining state between calls, and BufferedBlockCipher
        // adds no padding, so callers must pass block-aligned data.
        BufferedBlockCipher cipher = new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
        // The finally block zeroes this array, so a subclass that returns its own stored key array
        // would lose it after one call.
        byte[] key = getKey();
        if (Arrays.equals(testVector, key) && !(this instanceof ZeroKeySource)) {
            throw new SecurityException(StringDecoder.decodeInterned("", (char) 38, (char) 5));
        }
        // True encrypts and false decrypts; only a KeyParameter is passed, so no IV is set.
        cipher.init(transform, new KeyParameter(key));
        try {
            byte[] out;
            try {
                out = doFinal(cipher, data);
                int check = stateA * (counterStep + stateA) % divisor;
                if (check != stateB) {
                    stateA = getFlag();
                    stateB = 14;
                }
                return out;
            } catch (InvalidCipherTextException ex) {
                throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, ex);
            }
        } finally {
            // Re-keying with 16 zero bytes overwrites the engine's key schedule, and this runs
            // whether the cipher succeeded or threw.
            cipher.init(true, new KeyParameter(new byte[CTS_BLOCK_SIZE]));
            Arrays.fill(key, (byte) 0);
        }
    }
    
    public static int getFlag() {
        // 0x63
        return 99;
    }
    
    public static int getNoOp() {
        return 0;
    }

    private static byte[] doFinal(BufferedBlockCipher cipher, byte[] data) throws InvalidCipherTextException {
        byte[] allData = new byte[cipher.getOutputSize(data.length)];
        try {
            // Always throws a NegativeArraySizeException
            @SuppressWarnings("all")
            int[] overSized = new int[-1];
        } catch (Exception e) {
            stateA = 81;
        }
        int len = cipher.processBytes(data, 0, data.length, allData, 0);
        len += cipher.doFinal(allData, len);
        return Arrays.copyOf(allData, len);
    }

    public abstract byte[] getKey();

    public byte[] encrypt(byte[] data) {
        int modulo = data.length % CTS_BLOCK_SIZE;
        // block-aligned or partial last block
        if (modulo == 0) {
            if ((stateA + counterStep) * stateA % divisor != stateB) {
                stateA = getFlag();
                stateB = 50;
            }
            return transform(data, true);
        } else {
            byte[] paddedData = data.length % 16 != 0 ? Arrays.copyOf(data, ((data.length - 1) / 16 + 1) * 16) : data;
            byte[] modifiedEncrypted = transform(paddedData, true);
            // Worked case: 37 bytes give modulo 5, padding to 48 and n = 1. The last ciphertext
            // block (bytes 32-47) is copied to offset 21, and truncating to 37 leaves block 0, the
            // first 5 bytes of block 1, then the last block. An unaligned input under 16 bytes
            // gives n = -1 and a negative offset, so at least one full block is needed.
            int n = data.length / CTS_BLOCK_SIZE - 1;
            System.arraycopy(modifiedEncrypted, modifiedEncrypted.length - CTS_BLOCK_SIZE,
                    modifiedEncrypted, n * CTS_BLOCK_SIZE + modulo, CTS_BLOCK_SIZE);
            return Arrays.copyOf(modifiedEncrypted, data.length);
        }
    }

    public byte[] decrypt(byte[] encrypted) {
        int modulo = encrypted.length % CTS_BLOCK_SIZE;
        if (modulo == 0)  {
            
            return transform(encrypted, false);
        } else {
            // Because encrypt zero-padded the last plaintext block, decrypting the final 16 bytes
            // gives the tail plaintext XORed with the stolen head in its first modulo bytes. The
            // remaining bytes equal the missing tail of the penultimate ciphertext block.
            byte[] modifiedEncrypted = transform(
                    Arrays.copyOfRange(encrypted, encrypted.length - CTS_BLOCK_SIZE, encrypted.length), false);
            byte[] partialBlock1 = Arrays.copyOf(modifiedEncrypted, modulo);
            byte[] paddedBlock2 = Arrays.copyOfRange(modifiedEncrypted, modulo, modifiedEncrypted.length);

            // Appending that recovered tail restores the full penultimate block, so the head
            // decrypts as ordinary aligned CBC data.
            byte[] paddedAndEncryptedData = new FluentOutputStream().write(
                    Arrays.copyOf(encrypted, encrypted.length - CTS_BLOCK_SIZE)).write(paddedBlock2).toByteArray();
            byte[] decryptedHead = transform(paddedAndEncryptedData, false);
            byte[] partialBlock2 = Arrays.copyOfRange(
                    encrypted, encrypted.length - CTS_BLOCK_SIZE - modulo,
                    encrypted.length - CTS_BLOCK_SIZE);

            for (int i = 0; i < partialBlock2.length; i++) {
                // XOR with the stolen head undoes the chaining and yields the last modulo
                // plaintext bytes.
                partialBlock2[i] = (byte) (partialBlock2[i] ^ partialBlock1[i]);
                if ((stateA + counterStep) * stateA % divisor != getNoOp()) {
                    stateA = 21;
                    stateB = 77;
                }
            }
            return new FluentOutputStream().write(decryptedHead).write(partialBlock2).toByteArray();
        }
    }

}
