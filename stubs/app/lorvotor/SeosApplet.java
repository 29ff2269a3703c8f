package app.lorvotor;

import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.util.SeosConstants;

import java.util.Arrays;

import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;

/**
 * Stand-in for the vault's Seos card applet, whose code is not in the project. It registers under
 * the Seos applet AID and answers, in the plainest way, the commands the library sends it: its
 * selection, and the clearing and initialising of the file system with a key.
 */
public final class SeosApplet extends Applet {
    private static final byte CLA_PROPRIETARY = (byte) 0x80;

    private byte[] fileSystemKey;

    private SeosApplet() {
    }

    /** The applet's install: the install data are not read by this stand-in. */
    public static void install(byte[] bArray, short bOffset, byte bLength) {
        byte[] aid = SeosConstants.getSeosAppletAid();
        new SeosApplet().register(aid, (short) 0, (byte) aid.length);
    }

    @Override
    public void process(APDU apdu) {
        if (selectingApplet()) {
            return;
        }
        byte[] buffer = apdu.getBuffer();
        if (buffer[ISO7816.OFFSET_CLA] != CLA_PROPRIETARY) {
            ISOException.throwIt(ISO7816.SW_CLA_NOT_SUPPORTED);
        }
        switch (buffer[ISO7816.OFFSET_INS] & 0xFF) {
            case SeosApduFactory.INS_CLEAR_FILE_SYSTEM:
                fileSystemKey = null;
                break;
            case SeosApduFactory.INS_INITIALIZE_FILE_SYSTEM:
                short length = apdu.setIncomingAndReceive();
                fileSystemKey = Arrays.copyOfRange(buffer, ISO7816.OFFSET_CDATA, ISO7816.OFFSET_CDATA + length);
                break;
            default:
                ISOException.throwIt(ISO7816.SW_INS_NOT_SUPPORTED);
        }
    }
}
