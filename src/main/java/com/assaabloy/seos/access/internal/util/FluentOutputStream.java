package com.assaabloy.seos.access.internal.util;

import java.io.ByteArrayOutputStream;

/**
 * Builds a byte array in chained calls, with BER definite lengths (X.690).
 */
public class FluentOutputStream {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public FluentOutputStream write(byte b) {
        out.write(b);
        return this;
    }

    public FluentOutputStream write(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
        return this;
    }

    /** The shortest BER length: one byte below 0x80, else 81 or 82 and the length's bytes. */
    public FluentOutputStream writeLength(int length) {
        if (length < 0x80) {
            return write((byte) length);
        }
        return writeLength(length, length <= 0xFF ? 1 : 2);
    }

    /** A BER long-form length in the given number of bytes, e.g. 82 01 00 for 256 in two. */
    public FluentOutputStream writeLength(int length, int lengthBytes) {
        write((byte) (0x80 | lengthBytes));
        for (int i = lengthBytes - 1; i >= 0; i--) {
            write((byte) (length >> (8 * i)));
        }
        return this;
    }

    public int size() {
        return out.size();
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
