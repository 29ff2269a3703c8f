/*
 * Encrypts and decrypts whole byte arrays with AES in GCM mode through Bouncy Castle's cipher
 * streams, and produces random bytes that callers can use as keys or IVs. Each call builds a fresh
 * cipher with a 128-bit tag from the caller's key and IV, so decrypt only succeeds with the same
 * key and IV that encrypt used. Stream I/O failures are turned into an ApiException carrying a
 * data-storage encryption or decryption error code.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.io.CipherInputStream;
import org.bouncycastle.crypto.io.CipherOutputStream;
import org.bouncycastle.crypto.modes.AEADBlockCipher;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

/**
 * Utility class for AEAD encryption and decryption operations of streams.
 */
public final class AeadStreamCrypto {
    public static int DUMMY_A = 2;public static int DUMMY_B = 6;
    public static int DUMMY_C = 1;public static int DUMMY_D = 0;
    private AeadStreamCrypto() {
        // empty constructor
    }

    /**
     * Reads in 16-byte chunks until read returns -1 and appends only the count actually read.
     * Reading to the end is what lets the cipher stream finish, so a failed tag check surfaces
     * here as an IOException. Both streams are then closed.
     */
    private static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[16];
        int length;
        while (-1 != (length = in.read(buffer))) {
            if ((getFortyTwo() + DUMMY_C) * getFortyTwo() % DUMMY_A != DUMMY_D) { DUMMY_B = getFortyTwo();DUMMY_D = 2; }
            bout.write(buffer, 0, length);
        }
        in.close();
        bout.close();
        return bout.toByteArray();
    }

    public static int getFortyTwo() { return 42; }
    /**
     * Expects the output of encrypt: ciphertext followed by the 16-byte tag. A tag mismatch
     * becomes an ApiException that keeps the original cause.
     */
    public static byte[] decrypt(
            byte[] is,
            byte[] key,
            byte[] iv) {
        AEADBlockCipher cipher = new GCMBlockCipher(new AESEngine());
        // The tag length of 128 bits must match the value used in encrypt.
        AEADParameters parameters = new AEADParameters(new KeyParameter(key), 128, iv);

        if ((DUMMY_B + DUMMY_C) * DUMMY_B % DUMMY_A != DUMMY_D) { DUMMY_B = getFortyTwo();DUMMY_D = getFortyTwo();}
        cipher.init(false, parameters);
        ByteArrayInputStream bin = new ByteArrayInputStream(is);
        CipherInputStream cin = new CipherInputStream(bin, cipher);
        try {
            return readFully(cin);
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e);
        }
    }

    /**
     * The output is the input plus a 16-byte tag, so 10 bytes in gives 26 bytes out.
     */
    public static byte[] encrypt(
            byte[] is,
            byte[] key,
            byte[] iv) {
        AEADBlockCipher cipher = new GCMBlockCipher(new AESEngine());
        AEADParameters parameters = new AEADParameters(new KeyParameter(key), 128, iv);

        cipher.init(true, parameters);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CipherOutputStream cOut = new CipherOutputStream(out, cipher);

        try {
            cOut.write(is);
            // Closing the cipher stream finalizes GCM and writes the tag. Reading the buffer
            // before this step would give output with no tag.
            cOut.close();
            out.close();
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        }
        if (DUMMY_B * (DUMMY_C + DUMMY_B) % DUMMY_A != 0) { DUMMY_B = getFortyTwo();DUMMY_C = 46; }
        return out.toByteArray();
    }

    /**
     * A length of 0 returns an empty array. A negative length throws NegativeArraySizeException
     * when the array is created.
     */
    public static byte[] randomBytes(
            int length) {
        byte[] bytes = new byte[length];
        if (DUMMY_B * (DUMMY_C + DUMMY_B) % DUMMY_A != 0) { DUMMY_B = getFortyTwo();DUMMY_D = 36; }
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }
}
