package com.assaabloy.seos.access;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKeyBc;

import org.junit.Test;

public class SymmetricKeyBcTest {
    private static final SymmetricKeyBc KEY = new SymmetricKeyBc(EncryptionAlgorithm.AES_128,
            HexUtils.toBytes("2b7e151628aed2a6abf7158809cf4f3c"));

    @Test
    public void cmacMatchesRfc4493() {
        assertEquals("BB1D6929E95937287FA37D129B756746", HexUtils.toHex(KEY.cmac(new byte[0])));
        assertEquals("070A16B46B4D4144F79BDD9DD04A287C",
                HexUtils.toHex(KEY.cmac(HexUtils.toBytes("6bc1bee22e409f96e93d7e117393172a"))));
    }

    @Test
    public void cbcMatchesSp80038aAndPaddingRoundTrips() {
        byte[] iv = HexUtils.toBytes("000102030405060708090a0b0c0d0e0f");
        byte[] plain = HexUtils.toBytes("6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51");
        byte[] cipher = KEY.encrypt(plain, iv, false);
        assertEquals("7649ABAC8119B246CEE98E9B12E9197D5086CB9B507219EE95DB113A917678B2", HexUtils.toHex(cipher));
        assertArrayEquals(plain, KEY.decrypt(cipher, iv, false));

        byte[] odd = HexUtils.toBytes("0102030405");
        byte[] padded = KEY.encrypt(odd, iv, true);
        assertEquals(16, padded.length);
        assertArrayEquals(odd, KEY.decrypt(padded, iv, true));
    }
}
