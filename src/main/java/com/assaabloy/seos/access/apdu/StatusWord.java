package com.assaabloy.seos.access.apdu;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

/**
 * The two status bytes that end a response APDU (ISO 7816-4). {@link #parse} returns the shared
 * constant for each known status, so callers may compare them by identity.
 */
public final class StatusWord {
    public static final StatusWord NO_ERROR = new StatusWord(0x9000, "NO_ERROR", "No Error");
    public static final StatusWord BYTES_REMAINING = new StatusWord(0x6100, "BYTES_REMAINING", "Bytes remaining");
    public static final StatusWord WRONG_LENGTH = new StatusWord(0x6700, "WRONG_LENGTH", "Wrong length");
    public static final StatusWord SECURITY_STATUS_NOT_SATISFIED =
            new StatusWord(0x6982, "SECURITY_STATUS_NOT_SATISFIED", "Security status not satisfied");
    public static final StatusWord FILE_INVALID = new StatusWord(0x6983, "FILE_INVALID", "File invalid");
    public static final StatusWord DATA_INVALID = new StatusWord(0x6984, "DATA_INVALID", "Data invalid");
    public static final StatusWord CONDITIONS_NOT_SATISFIED =
            new StatusWord(0x6985, "CONDITIONS_NOT_SATISFIED", "Conditions of use not satisfied");
    public static final StatusWord COMMAND_NOT_ALLOWED = new StatusWord(0x6986, "COMMAND_NOT_ALLOWED", "Command not allowed");
    public static final StatusWord SECURE_MESSAGING_INCORRECT =
            new StatusWord(0x6988, "SECURE_MESSAGING_INCORRECT", "Secure messaging data objects incorrect");
    public static final StatusWord APPLET_SELECT_FAILED = new StatusWord(0x6999, "APPLET_SELECT_FAILED", "Applet selection failed");
    public static final StatusWord WRONG_DATA = new StatusWord(0x6A80, "WRONG_DATA", "Wrong data");
    public static final StatusWord FUNC_NOT_SUPPORTED = new StatusWord(0x6A81, "FUNC_NOT_SUPPORTED", "Function not supported");
    public static final StatusWord FILE_NOT_FOUND = new StatusWord(0x6A82, "FILE_NOT_FOUND", "File not found");
    public static final StatusWord RECORD_NOT_FOUND = new StatusWord(0x6A83, "RECORD_NOT_FOUND", "Record not found");
    public static final StatusWord FILE_FULL = new StatusWord(0x6A84, "FILE_FULL", "Not enough memory space in the file");
    public static final StatusWord INCORRECT_P1P2 = new StatusWord(0x6A86, "INCORRECT_P1P2", "Incorrect parameters P1-P2");
    public static final StatusWord WRONG_P1P2 = new StatusWord(0x6B00, "WRONG_P1P2", "Wrong parameters P1-P2");
    public static final StatusWord CORRECT_LENGTH = new StatusWord(0x6C00, "CORRECT_LENGTH", "Correct length");
    public static final StatusWord INS_NOT_SUPPORTED = new StatusWord(0x6D00, "INS_NOT_SUPPORTED", "Instruction not supported");
    public static final StatusWord CLA_NOT_SUPPORTED = new StatusWord(0x6E00, "CLA_NOT_SUPPORTED", "Class not supported");
    public static final StatusWord UNKNOWN = new StatusWord(0x6F00, "UNKNOWN", "No precise diagnosis");

    private static final StatusWord[] KNOWN = {
        NO_ERROR, WRONG_LENGTH, SECURITY_STATUS_NOT_SATISFIED, FILE_INVALID, DATA_INVALID,
        CONDITIONS_NOT_SATISFIED, COMMAND_NOT_ALLOWED, SECURE_MESSAGING_INCORRECT, APPLET_SELECT_FAILED,
        WRONG_DATA, FUNC_NOT_SUPPORTED, FILE_NOT_FOUND, RECORD_NOT_FOUND, FILE_FULL, INCORRECT_P1P2,
        WRONG_P1P2, INS_NOT_SUPPORTED, CLA_NOT_SUPPORTED, UNKNOWN
    };

    private final int value;
    private final String name;
    private final String description;

    private StatusWord(int value, String name, String description) {
        this.value = value;
        this.name = name;
        this.description = description;
    }

    /**
     * The status of the last two bytes. 61xx and 6Cxx, whose second byte is a length, give
     * {@link #BYTES_REMAINING} and {@link #CORRECT_LENGTH}.
     *
     * @throws IllegalArgumentException for fewer than two bytes
     */
    public static StatusWord parse(byte[] bytes) {
        if (bytes == null || bytes.length < 2) {
            throw new IllegalArgumentException("A status word needs two bytes");
        }
        int sw1 = bytes[bytes.length - 2] & 0xFF;
        int value = (sw1 << 8) | (bytes[bytes.length - 1] & 0xFF);
        if (sw1 == 0x61) {
            return BYTES_REMAINING;
        }
        if (sw1 == 0x6C) {
            return CORRECT_LENGTH;
        }
        for (StatusWord known : KNOWN) {
            if (known.value == value) {
                return known;
            }
        }
        return new StatusWord(value, "STATUS", "Unrecognized status");
    }

    public byte[] toBytes() {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }

    public String toHexString() {
        return HexUtils.toHex(toBytes());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StatusWord && ((StatusWord) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    /** The name and, in brackets, the description, e.g. "FILE_NOT_FOUND (File not found)". */
    @Override
    public String toString() {
        return name + " (" + description + ")";
    }
}
