package javacard.framework;

import lorvotor.RuntimeFacade;

/**
 * The Java Card system: transient memory and the runtime's version, from the embedded runtime.
 */
public final class JCSystem {
    public static final byte MEMORY_TYPE_PERSISTENT = 0;
    public static final byte MEMORY_TYPE_TRANSIENT_RESET = 1;
    public static final byte MEMORY_TYPE_TRANSIENT_DESELECT = 2;
    public static final byte NOT_A_TRANSIENT_OBJECT = 0;
    public static final byte CLEAR_ON_RESET = 1;
    public static final byte CLEAR_ON_DESELECT = 2;

    private static final short API_VERSION = 0x0202;

    private JCSystem() {
    }

    public static short getVersion() {
        return API_VERSION;
    }

    /** A byte array that the runtime zeroes on reset (1) or on deselect (2). */
    public static byte[] makeTransientByteArray(short length, byte event) {
        return RuntimeFacade.readByteArray(length, event);
    }
}
