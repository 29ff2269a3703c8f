package com.assaabloy.seos.access.crypto;

import com.assaabloy.seos.access.util.SeosException;

import java.util.Arrays;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * An AES key on BouncyCastle.
 */
public class SymmetricKeyBc implements SymmetricKey {
    private final EncryptionAlgorithm algorithm;
    private final byte[] key;

    public SymmetricKeyBc(EncryptionAlgorithm algorithm, byte[] key) {
        if (key.length != algorithm.keySize()) {
            throw new SeosException("Key of " + key.length + " bytes for " + algorithm);
        }
        this.algorithm = algorithm;
        this.key = key.clone();
    }

    @Override
    public byte[] cmac(byte[] data) {
        CMac mac = new CMac(new AESEngine());
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return out;
    }

    @Override
    public byte[] encrypt(byte[] data, byte[] iv, boolean pad) {
        return crypt(true, data, iv, pad);
    }

    @Override
    public byte[] decrypt(byte[] data, byte[] iv, boolean pad) {
        return crypt(false, data, iv, pad);
    }

    private byte[] crypt(boolean encrypt, byte[] data, byte[] iv, boolean pad) {
        CBCBlockCipher cbc = new CBCBlockCipher(new AESEngine());
        BufferedBlockCipher cipher = pad ? new PaddedBufferedBlockCipher(cbc, new ISO7816d4Padding())
                : new BufferedBlockCipher(cbc);
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv, 0, algorithm.blockSize()));
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        try {
            int length = cipher.processBytes(data, 0, data.length, out, 0);
            length += cipher.doFinal(out, length);
            return Arrays.copyOf(out, length);
        } catch (InvalidCipherTextException | IllegalStateException | org.bouncycastle.crypto.DataLengthException e) {
            throw new SeosException("Failed to " + (encrypt ? "encrypt" : "decrypt"), e);
        }
    }
}
