package sdk;

import static org.junit.Assert.assertEquals;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import javacard.framework.AID;
import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;

import lorvotor.ByteArrayApdu;

import org.junit.Test;

public class DefaultCardRuntimeTest {
    private static final byte[] AID_BYTES = HexUtils.toBytes("F000000001");

    /** Answers INS 01 with its data reversed. */
    static final class ReverseApplet extends Applet {
        static void install(byte[] data, short offset, byte length) {
            new ReverseApplet().register(AID_BYTES, (short) 0, (byte) AID_BYTES.length);
        }

        @Override
        public void process(APDU apdu) {
            if (selectingApplet()) {
                return;
            }
            byte[] buffer = apdu.getBuffer();
            if (buffer[ISO7816.OFFSET_INS] != 0x01) {
                ISOException.throwIt(ISO7816.SW_INS_NOT_SUPPORTED);
            }
            short length = apdu.setIncomingAndReceive();
            byte[] reversed = new byte[length];
            for (int i = 0; i < length; i++) {
                reversed[i] = buffer[ISO7816.OFFSET_CDATA + length - 1 - i];
            }
            System.arraycopy(reversed, 0, buffer, 0, length);
            apdu.setOutgoingAndSend((short) 0, length);
        }
    }

    @Test
    public void installsSelectsAndDispatchesToAnApplet() {
        DefaultCardRuntime runtime = new DefaultCardRuntime();
        AID aid = new AID(AID_BYTES, (short) 0, (byte) AID_BYTES.length);
        runtime.createApplet(aid, (data, offset, length) -> ReverseApplet.install(data, offset, length),
                new byte[0], (short) 0, (byte) 0);

        assertEquals(aid, runtime.toAid(AID_BYTES, (short) 0, (byte) AID_BYTES.length));
        assertEquals("9000", HexUtils.toHex(runtime.selectApplet(aid).getBytes()));
        assertEquals("0302019000", HexUtils.toHex(runtime.processCommand(new ByteArrayApdu(HexUtils.toBytes("0001000003010203"))).getBytes()));
        assertEquals("6D00", HexUtils.toHex(runtime.processCommand(new ByteArrayApdu(HexUtils.toBytes("00020000"))).getBytes()));

        runtime.reset();
        assertEquals("6A82", HexUtils.toHex(runtime.processCommand(new ByteArrayApdu(HexUtils.toBytes("0001000001AA"))).getBytes()));
        assertEquals("6A82", HexUtils.toHex(runtime.processApdu(new ByteArrayApdu(HexUtils.toBytes("00A4040005F000000002"))).getBytes()));
        assertEquals("9000", HexUtils.toHex(runtime.processApdu(new ByteArrayApdu(HexUtils.toBytes("00A4040005F000000001"))).getBytes()));
        assertEquals("6A82", HexUtils.toHex(runtime.processApdu(new ByteArrayApdu(HexUtils.toBytes("00A4040000"))).getBytes()));
    }
}
