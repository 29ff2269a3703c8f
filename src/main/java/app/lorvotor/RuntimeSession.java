package app.lorvotor;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javacard.framework.AID;
import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.CardRuntimeException;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.Util;

import lorvotor.Apdu;
import lorvotor.RuntimeFacade;

/**
 * The card's applets: their installers, their registration under an AID, the selection of one of
 * them, and the dispatch of each APDU to the selected applet's {@code process}, whose output and
 * status word make the response.
 */
public class RuntimeSession {
    private static final byte INS_SELECT = (byte) 0xA4;
    private static final byte P1_SELECT_BY_AID = 0x04;

    private final Map<AID, AppletInstallCallback> installers = new HashMap<>();
    private final Map<AID, Applet> applets = new HashMap<>();
    private final ByteArrayOutputStream response = new ByteArrayOutputStream();
    private byte[] command = new byte[0];
    private AID selectedAid;
    private AID previousAid;
    private Applet selectingApplet;

    public void register(AID aid, AppletInstallCallback installer) {
        installers.put(aid, installer);
    }

    public AppletInstallCallback getInstaller(AID aid) {
        return installers.get(aid);
    }

    /** Registers the applet under the AID; a null AID removes the applet. */
    public void setApplet(AID aid, Applet applet) {
        applets.values().remove(applet);
        if (aid != null) {
            applets.put(aid, applet);
        }
    }

    public Applet getApplet(AID aid) {
        return applets.get(aid);
    }

    /** The registered AID with these bytes, or null. */
    public AID findAid(byte[] buffer, short offset, byte length) {
        for (AID aid : applets.keySet()) {
            if (aid.equals(buffer, offset, length)) {
                return aid;
            }
        }
        return null;
    }

    public AID getSelectedAid() {
        return selectedAid;
    }

    public void setSelectedAid(AID aid) {
        previousAid = selectedAid;
        selectedAid = aid;
    }

    public AID getPreviousAid() {
        return previousAid;
    }

    /** Whether the applet is processing its own SELECT. */
    public boolean isActiveApplet(Applet applet) {
        return applet == selectingApplet;
    }

    /** Selects the applet and answers its SELECT; 6A82 if no applet has the AID. */
    public ByteSource selectApplet(AID aid) {
        byte[] aidBytes = new byte[16];
        byte length = aid.getBytes(aidBytes, (short) 0);
        byte[] select = new byte[5 + length];
        select[ISO7816.OFFSET_INS] = INS_SELECT;
        select[ISO7816.OFFSET_P1] = P1_SELECT_BY_AID;
        select[ISO7816.OFFSET_LC] = length;
        System.arraycopy(aidBytes, 0, select, ISO7816.OFFSET_CDATA, length);
        return select(aid, select);
    }

    /** A SELECT by AID selects that applet; any other command goes to the selected applet. */
    public ByteSource processSelect(Apdu apdu) {
        if (apdu.readFlags() == INS_SELECT && apdu.readTag() == P1_SELECT_BY_AID) {
            byte[] data = apdu.readPayload();
            AID aid = findAid(data, (short) 0, (byte) data.length);
            if (aid == null) {
                return status(ISO7816.SW_FILE_NOT_FOUND);
            }
            return select(aid, toBytes(apdu));
        }
        return processCommand(apdu);
    }

    public ByteSource processCommand(Apdu apdu) {
        Applet applet = selectedAid == null ? null : applets.get(selectedAid);
        if (applet == null) {
            return status(ISO7816.SW_FILE_NOT_FOUND);
        }
        return process(applet, toBytes(apdu));
    }

    /** Adds bytes to the response of the command being processed. */
    public void appendResponse(byte[] buffer, short offset, short length) {
        response.write(buffer, offset, length);
    }

    /** Copies the command being processed into the buffer; returns its length. */
    public short copyResponse(byte[] buffer, short offset) {
        return (short) (Util.arrayCopyNonAtomic(command, (short) 0, buffer, offset, (short) command.length) - offset);
    }

    /** Deselects the applet and clears the transient memory that is cleared on deselect. */
    public void clearTransientState() {
        Applet applet = selectedAid == null ? null : applets.get(selectedAid);
        if (applet != null) {
            applet.deselect();
        }
        selectedAid = null;
        RuntimeFacade.setSessionByte(JCSystem.CLEAR_ON_DESELECT);
    }

    /** A card reset: no applet is selected and all transient memory is cleared. */
    public void reset() {
        clearTransientState();
        previousAid = null;
        RuntimeFacade.setSessionByte(JCSystem.CLEAR_ON_RESET);
    }

    private ByteSource select(AID aid, byte[] selectCommand) {
        Applet applet = applets.get(aid);
        if (applet == null) {
            return status(ISO7816.SW_FILE_NOT_FOUND);
        }
        if (selectedAid != null && !aid.equals(selectedAid)) {
            clearTransientState();
        }
        if (!applet.select()) {
            return status((short) 0x6999);
        }
        setSelectedAid(aid);
        selectingApplet = applet;
        try {
            return process(applet, selectCommand);
        } finally {
            selectingApplet = null;
        }
    }

    private ByteSource process(Applet applet, byte[] commandBytes) {
        command = commandBytes;
        response.reset();
        short sw = ISO7816.SW_NO_ERROR;
        try {
            applet.process(new APDU(commandBytes));
        } catch (ISOException e) {
            sw = e.getReason();
        } catch (CardRuntimeException e) {
            sw = RuntimeFacade.ERROR_STATE;
        }
        if (sw != ISO7816.SW_NO_ERROR) {
            response.reset();
        }
        byte[] swBytes = new byte[2];
        Util.setShort(swBytes, (short) 0, sw);
        response.write(swBytes, 0, 2);
        final byte[] bytes = response.toByteArray();
        return () -> bytes;
    }

    private static ByteSource status(short sw) {
        final byte[] bytes = new byte[2];
        Util.setShort(bytes, (short) 0, sw);
        return () -> bytes;
    }

    private static byte[] toBytes(Apdu apdu) {
        byte[] data = apdu.readCount() > 0 ? apdu.readPayload() : new byte[0];
        byte[] bytes = new byte[5 + data.length];
        bytes[ISO7816.OFFSET_CLA] = apdu.readLength();
        bytes[ISO7816.OFFSET_INS] = apdu.readFlags();
        bytes[ISO7816.OFFSET_P1] = apdu.readTag();
        bytes[ISO7816.OFFSET_P2] = apdu.readStatus();
        bytes[ISO7816.OFFSET_LC] = (byte) data.length;
        System.arraycopy(data, 0, bytes, ISO7816.OFFSET_CDATA, data.length);
        return bytes;
    }
}
