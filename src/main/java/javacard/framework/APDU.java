package javacard.framework;

import lorvotor.RuntimeFacade;

/**
 * The command APDU that an applet processes, in a buffer that also carries its answer.
 */
public final class APDU {
    private final byte[] buffer;

    /** The runtime builds one per command: header, Lc and data. */
    public APDU(byte[] command) {
        buffer = new byte[Math.max(command.length, 261)];
        System.arraycopy(command, 0, buffer, 0, command.length);
    }

    public byte[] getBuffer() {
        return buffer;
    }

    /** The data is already in the buffer after the header; returns its length, Lc. */
    public short setIncomingAndReceive() {
        return (short) (buffer[ISO7816.OFFSET_LC] & 0xFF);
    }

    /** Sends bytes of the buffer as the response data. */
    public void setOutgoingAndSend(short bOff, short len) {
        RuntimeFacade.writeBytes(buffer, bOff, len);
    }

    /** The protocol of the current exchange, e.g. 0x81 for contactless. */
    public static byte getProtocol() {
        return RuntimeFacade.getLifecycleState();
    }

    public static void setProtocol(byte protocol) {
        RuntimeFacade.setStatusByte(protocol);
    }
}
