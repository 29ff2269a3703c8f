/*
 * Most methods read the single static runtime field at call time and forward to it, to its applet
 * session from getAppletRuntime, or to its context from getContext, so a swap made by
 * ensureDefaultRuntime affects every later call from any caller. Array creators, lock calls and
 * applet selection, registration and command processing are thin pass-throughs. The capacity
 * getters return Short.MAX_VALUE without touching the runtime.
 */
package lorvotor;

import app.lorvotor.ArrayPool;
import app.lorvotor.ByteSource;
import app.lorvotor.RuntimeSession;
import app.lorvotor.ThreadLocalRuntime;
import app.lorvotor.TransactionRuntime;

import javacard.framework.AID;
import javacard.framework.Applet;
import javacard.framework.Shareable;

/**
 * Static entry points that delegate to the currently installed runtime.
 */
public class RuntimeFacade {

    /**
     * Public reason codes for SystemException; ExecutorRuntime uses ERROR_RUNTIME_FAILURE when an
     * install fails.
     */
    public static final short ERROR_STATE = 25636;
    private static final short DEFAULT_FLAGS = 514;
    public static final short ERROR_RUNTIME_FAILURE = 25668;
    
    /**
     * Starts as TransactionRuntime; ensureDefaultRuntime swaps it for a ThreadLocalRuntime.
     */
    private static RuntimeBase runtime = new TransactionRuntime();

    public static short readShort(byte[] buffer, short offset) {
        return runtime.getAppletRuntime().copyResponse(buffer, offset);
    }

    public static void setStatusByte(byte statusByte) {
        runtime.setStoredByte(statusByte);
    }

    public static boolean isRegistered(Applet applet) {
        return runtime.getAppletRuntime().isActiveApplet(applet);
    }

    public static boolean[] readBooleanArray(short index, byte flags) {
        return runtime.getContext().newBooleanArray(index, flags);
    }

    public static void clearSession() {
        runtime.clearSession();
    }

    /**
     * Asks the target applet for its shareable object on behalf of the currently selected AID; an
     * AID with no applet yields null, and no applet is asked.
     */
    public static Shareable getShareableInterface(AID targetAid, byte scopeToken) {
        Applet targetApplet = runtime.getAppletRuntime().getApplet(targetAid);
        if(targetApplet != null) {
            return targetApplet.getShareableInterfaceObject(runtime.getAppletRuntime()
                    .getSelectedAid(), scopeToken);
        }
        return null;
    }

    public static Object[] readObjectArray(short index, byte length) {
        return runtime.getContext().newObjectArray(index, length);
    }

    public static ByteSource selectApplet(AID aid) {
        return runtime.getAppletRuntime().selectApplet(aid);
    }

    public static short getMaxValue() {
        // Like the other max getters, a fixed 32767 that never consults the runtime.
        return Short.MAX_VALUE;
    }

    public static ByteSource processCommand(Apdu command) {
        return runtime.getAppletRuntime().processCommand(command);
    }

    public static byte typeCodeOf(Object instance) {
        return runtime.getContext().findListType(instance);
    }

    public static void registerApplet(Applet applet, byte[] bArray, short bOffset, byte bLength) {
        // A fresh AID is built from the bytes on each call and bound to the applet in the session.
        runtime.getAppletRuntime().setApplet(new AID(bArray, bOffset, bLength), applet);
    }

    public static byte getLifecycleState() {
        // Reads the byte stored by setStatusByte.
        return runtime.getStoredByte();
    }

    public static void setSessionByte(byte sessionByte) {
        // Forwards the byte to the context's clearList, not to a stored field.
        runtime.getContext().clearList(sessionByte);
    }

    public static short getMaxDataLength() {
        return Short.MAX_VALUE;
    }

    public static short getMaxOffset() {
        return Short.MAX_VALUE;
    }

    public static void clearRuntimeState() {
        // Forwards to the runtime's acquireLock; resetLock and releaseLock are reached through
        // flushRuntime and closeRuntime below.
        runtime.acquireLock();
    }

    public static short getMaxTimeout() {
        return Short.MAX_VALUE;
    }

    public static short[] readShortArray(short index, byte length) {
        return runtime.getContext().newShortArray(index, length);
    }

    public static void writeBytes(byte[] bArray, short bOffset, short bLength) {
        runtime.getAppletRuntime().appendResponse(bArray, bOffset, bLength);
    }

    public static boolean isSelectable(AID applet) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public static AID createAid(byte[] bArray, short bOffset, byte bLength) {
        // Asks the session's findAid for a matching AID instead of building a new one as
        // registerApplet does.
        return runtime.getAppletRuntime().findAid(bArray, bOffset, bLength);
    }

    public static void reset() {
    }

    public static RuntimeSession getRuntime() {
        return runtime.getAppletRuntime();
    }

    public static byte[] readByteArray(short index, byte length) {
        return runtime.getContext().newByteArray(index, length);
    }

    public static ByteSource processApdu(Apdu apdu) {
        // Goes to the session's processSelect, while processCommand goes to the session's
        // processCommand.
        return runtime.getAppletRuntime().processSelect(apdu);
    }

    public static byte getSessionByte() {
        // Returns the runtime's lock state, not a session field.
        return runtime.getLockState();
    }

    public static void ensureDefaultRuntime() {
        // Idempotent: a ThreadLocalRuntime already in place is kept together with its state.
        if(runtime instanceof ThreadLocalRuntime) {
            return;
        }
        runtime = new ThreadLocalRuntime();
    }

    public static boolean isTestMode() {
        return false;
    }

    public static void deregisterApplet(Applet applet) {
        // Reuses setApplet with a null AID for this applet.
        runtime.getAppletRuntime().setApplet(null, applet);
    }

    public static AID getCurrentAid() {
        // Returns the session's previous AID, while getInstanceAid returns the selected one.
        return runtime.getAppletRuntime().getPreviousAid();
    }

    public static void flushRuntime() {
        runtime.resetLock();
    }

    public static short getMaxCapacity() {
        return Short.MAX_VALUE;
    }

    public static byte readUnsupportedByte() {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public static void closeRuntime() {
        runtime.releaseLock();
    }

    public static AID getInstanceAid() {
        return runtime.getAppletRuntime().getSelectedAid();
    }


}
