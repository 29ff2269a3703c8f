package com.assaabloy.seos.access.apdu;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A command APDU (ISO 7816-4 §5): the four header bytes CLA INS P1 P2, then an optional body of
 * data and an optional expected length Le, in short or extended form.
 */
public class ApduCommand {
    private static final int CLA_CHAINING = 0x10;
    private static final int CLA_SECURE_MESSAGING = 0x0C;
    private static final int INS_SELECT = 0xA4;
    private static final int P1_SELECT_BY_AID = 0x04;

    private final byte[] header;
    private final byte[] data;
    private final Integer le;

    public ApduCommand(int cla, int ins, int p1, int p2, byte[] data, Integer le) {
        this.header = new byte[] {(byte) cla, (byte) ins, (byte) p1, (byte) p2};
        this.data = data == null ? new byte[0] : data.clone();
        this.le = le;
    }

    /**
     * Reads the four cases of ISO 7816-4: header only; header and Le; header, Lc and data; header,
     * Lc, data and Le. A first length byte 00 followed by more bytes marks the extended form.
     *
     * @throws IllegalArgumentException if the lengths do not add up
     */
    public static ApduCommand parse(byte[] apdu) {
        if (apdu.length < 4) {
            throw new IllegalArgumentException("A command APDU has at least four header bytes");
        }
        int cla = apdu[0], ins = apdu[1], p1 = apdu[2], p2 = apdu[3];
        int bodyLength = apdu.length - 4;
        if (bodyLength == 0) {
            return new ApduCommand(cla, ins, p1, p2, null, null);
        }
        int first = apdu[4] & 0xFF;
        if (bodyLength == 1) {
            return new ApduCommand(cla, ins, p1, p2, null, first == 0 ? 256 : first);
        }
        if (first != 0) {
            // Short form: Lc, data, and maybe one byte of Le.
            if (bodyLength == 1 + first) {
                return new ApduCommand(cla, ins, p1, p2, Arrays.copyOfRange(apdu, 5, 5 + first), null);
            }
            if (bodyLength == 2 + first) {
                int le = apdu[apdu.length - 1] & 0xFF;
                return new ApduCommand(cla, ins, p1, p2, Arrays.copyOfRange(apdu, 5, 5 + first), le == 0 ? 256 : le);
            }
            throw new IllegalArgumentException("Malformed APDU: " + HexUtils.toHex(apdu));
        }
        // Extended form: 00 then two bytes of length.
        if (bodyLength == 3) {
            int le = ((apdu[5] & 0xFF) << 8) | (apdu[6] & 0xFF);
            return new ApduCommand(cla, ins, p1, p2, null, le == 0 ? 65536 : le);
        }
        int lc = ((apdu[5] & 0xFF) << 8) | (apdu[6] & 0xFF);
        if (lc > 0 && bodyLength == 3 + lc) {
            return new ApduCommand(cla, ins, p1, p2, Arrays.copyOfRange(apdu, 7, 7 + lc), null);
        }
        if (lc > 0 && bodyLength == 5 + lc) {
            int le = ((apdu[7 + lc] & 0xFF) << 8) | (apdu[8 + lc] & 0xFF);
            return new ApduCommand(cla, ins, p1, p2, Arrays.copyOfRange(apdu, 7, 7 + lc), le == 0 ? 65536 : le);
        }
        throw new IllegalArgumentException("Malformed APDU: " + HexUtils.toHex(apdu));
    }

    public static ApduCommand parseHexString(String hex) {
        return parse(HexUtils.toBytes(hex));
    }

    /** Short form where the lengths allow it, else extended. */
    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header, 0, 4);
        boolean extended = data.length > 255 || (le != null && le > 256);
        if (data.length > 0) {
            if (extended) {
                out.write(0);
                out.write(data.length >> 8);
            }
            out.write(data.length);
            out.write(data, 0, data.length);
        }
        if (le != null) {
            if (extended) {
                if (data.length == 0) {
                    out.write(0);
                }
                out.write(le >> 8);
            }
            out.write(le);
        }
        return out.toByteArray();
    }

    public String toHexString() {
        return HexUtils.toHex(toBytes());
    }

    public byte[] getHeader() {
        return header.clone();
    }

    public byte[] getData() {
        return data.clone();
    }

    public Integer getLe() {
        return le;
    }

    public boolean isSelectAid() {
        return (header[1] & 0xFF) == INS_SELECT && (header[2] & 0xFF) == P1_SELECT_BY_AID;
    }

    public boolean usesSecureMessaging() {
        return (header[0] & CLA_SECURE_MESSAGING) != 0;
    }

    public boolean isChained() {
        return (header[0] & CLA_CHAINING) != 0;
    }

    /** The same header with the given secure-messaging and chaining bits, and no body. */
    public ApduCommand copyWithoutData(boolean secureMessaging, boolean chained) {
        int cla = header[0] & ~(CLA_CHAINING | CLA_SECURE_MESSAGING);
        if (secureMessaging) {
            cla |= CLA_SECURE_MESSAGING;
        }
        if (chained) {
            cla |= CLA_CHAINING;
        }
        return new ApduCommand(cla, header[1], header[2], header[3], null, null);
    }
}
