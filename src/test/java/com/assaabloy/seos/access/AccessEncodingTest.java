package com.assaabloy.seos.access;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.domain.DataObject;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.internal.crypto.AuthenticationTemplate;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.junit.Test;

public class AccessEncodingTest {

    @Test
    public void parsesTheFourApduCasesInShortAndExtendedForm() {
        ApduCommand case1 = ApduCommand.parseHexString("00A40400");
        assertEquals(0, case1.getData().length);
        assertNull(case1.getLe());

        ApduCommand case2 = ApduCommand.parseHexString("00C0000000");
        assertEquals(Integer.valueOf(256), case2.getLe());

        ApduCommand case4 = ApduCommand.parseHexString("00A4040003A0000400");
        assertArrayEquals(HexUtils.toBytes("A00004"), case4.getData());
        assertEquals(Integer.valueOf(256), case4.getLe());
        assertTrue(case4.isSelectAid());
        assertEquals("00A4040003A0000400", case4.toHexString());

        byte[] extended = new byte[4 + 3 + 300];
        extended[5] = 0x01;
        extended[6] = 0x2C;
        ApduCommand case3Extended = ApduCommand.parse(extended);
        assertEquals(300, case3Extended.getData().length);
        assertArrayEquals(extended, case3Extended.toBytes());

        assertThrows(IllegalArgumentException.class, () -> ApduCommand.parseHexString("00A4040005A000"));
    }

    @Test
    public void readsClassBitsAndCopiesHeadersWithOtherBits() {
        ApduCommand securedChained = ApduCommand.parseHexString("1C870001");
        assertTrue(securedChained.usesSecureMessaging());
        assertTrue(securedChained.isChained());
        assertEquals("00870001", securedChained.copyWithoutData(false, false).toHexString());
        assertEquals("0C870001", ApduCommand.parseHexString("00870001020102").copyWithoutData(true, false).toHexString());
    }

    @Test
    public void statusWordsParseToTheSharedConstants() {
        assertSame(StatusWord.NO_ERROR, StatusWord.parse(HexUtils.toBytes("9000")));
        assertSame(StatusWord.FILE_NOT_FOUND, new ApduResult(HexUtils.toBytes("0102036A82")).status());
        assertSame(StatusWord.BYTES_REMAINING, StatusWord.parse(HexUtils.toBytes("6110")));
        assertSame(StatusWord.CORRECT_LENGTH, StatusWord.parse(HexUtils.toBytes("6C08")));
        StatusWord unknown = StatusWord.parse(HexUtils.toBytes("6301"));
        assertEquals("6301", unknown.toHexString());
        assertEquals("FILE_NOT_FOUND (File not found)", StatusWord.FILE_NOT_FOUND.toString());

        ApduResult result = new ApduResult(HexUtils.toBytes("AABB6110"));
        assertTrue(result.isValidStatus());
        assertArrayEquals(HexUtils.toBytes("AABB"), result.data());
        assertFalse(new ApduResult(StatusWord.WRONG_DATA.toBytes()).isValidStatus());
    }

    @Test
    public void readsTlvObjectsWithLongTagsAndLengths() throws IOException {
        byte[] value = new byte[200];
        byte[] encoded = HexUtils.toBytes("FF0102ABCD" + "5F2481C8" + HexUtils.toHex(value) + "06062B868091 2E20");
        SeosInputStream in = new SeosInputStream(encoded);

        SeosObject first = in.readObject();
        assertEquals(0xFF01, first.seosTag().tag());
        assertArrayEquals(HexUtils.toBytes("ABCD"), first.seosData());
        SeosObject second = in.readObject();
        assertTrue(second instanceof DataObject);
        assertEquals(0x5F24, second.seosTag().tag());
        assertEquals(200, second.seosData().length);
        assertArrayEquals(HexUtils.toBytes("5F2481C8" + HexUtils.toHex(value)), second.tlvEncode());
        Oid oid = (Oid) in.readObject();
        assertEquals("1.3.12585134.32", ASN1ObjectIdentifier.getInstance(oid.tlvEncode()).getId());
        assertNull(in.readObject());

        assertThrows(IOException.class, () -> new SeosInputStream(HexUtils.toBytes("8005AB")).readObject());
    }

    @Test
    public void authenticationTemplatesRoundTrip() {
        AuthenticationTemplate challenge = AuthenticationTemplate.parse(HexUtils.toBytes("7C0A81080102030405060708"));
        assertTrue(challenge.containsTag(AuthenticationTemplate.CHALLENGE_TAG));
        assertFalse(challenge.containsTag(AuthenticationTemplate.RESPONSE_TAG));
        assertArrayEquals(HexUtils.toBytes("0102030405060708"), challenge.getContent(AuthenticationTemplate.CHALLENGE_TAG));

        byte[] response = new AuthenticationTemplate(AuthenticationTemplate.RESPONSE_TAG, HexUtils.toBytes("AB")).toBytes();
        assertEquals("7C038201AB", HexUtils.toHex(response));
    }
}
