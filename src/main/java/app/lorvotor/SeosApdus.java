package app.lorvotor;

import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * SEOS utility class for recognising SEOS applet AIDs and building
 * FCI-wrapped SELECT responses.
 */
public final class SeosApdus {

    /** Prefix that extended SEOS AIDs begin with. */
    private static final byte[] SEOS_AID = HexUtils.toBytes("A0000004400006010001");

    /** BER-TLV tag: File Control Information template. */
    private static final int FCI_TEMPLATE_TAG = 0x6F;

    /** BER-TLV tag: Dedicated File Name. */
    private static final int DF_NAME_TAG = 0x84;

    private SeosApdus() {
        // Utility class — not instantiable
    }

    /**
     * Tests whether the supplied byte array equals the SEOS applet AID or is
     * a longer AID that begins with the SEOS prefix.
     *
     * @param aidBytes the raw bytes of the AID to test
     * @return {@code true} if the AID is a SEOS AID
     */
    public static boolean isSeosAid(byte[] aidBytes) {
        return Arrays.equals(SeosConstants.getSeosAppletAid(), aidBytes) ||
               hasSeosAidPrefix(aidBytes);
    }

    /**
     * Returns {@code true} if the byte array is longer than the SEOS AID prefix
     * and its leading bytes match it exactly.
     */
    public static boolean hasSeosAidPrefix(byte[] aidBytes) {
        // The strict greater-than makes an array exactly as long as the prefix fail here;
        // isSeosAid covers the exact applet AID separately.
        return aidBytes.length > SEOS_AID.length &&
               Arrays.equals(SEOS_AID, Arrays.copyOf(aidBytes, SEOS_AID.length));
    }

    /**
     * Wraps the given bytes in a BER-TLV File Control Information (FCI)
     * envelope followed by a success status word.
     *
     * <p>The resulting structure is:</p>
     * <pre>
     *   6F [total-len]          FCI Template
     *     84 [data-len] [data]  Dedicated File Name
     *   [SW1 SW2]               Status word (always 0x9000)
     * </pre>
     *
     * @param data         the Dedicated File Name bytes
     * @return an {@link ApduResult} containing the FCI-wrapped response with a 0x9000 status word
     */
    public static ApduResult wrapFciResponse(byte[] data) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        // FCI Template tag
        out.write(FCI_TEMPLATE_TAG);

        // Total length: 2 bytes for the DF Name TLV header + data length
        out.write(2 + data.length);

        // Dedicated File Name tag and its length
        out.write(DF_NAME_TAG);
        // Example: 16 data bytes give 6F 12 84 10 followed by the data and the status word.
        out.write(data.length);

        // Dedicated File Name payload
        out.write(data, 0, data.length);

        // Append NO_ERROR status word
        out.write(StatusWord.NO_ERROR.toBytes(), 0, 2);

        return new ApduResult(out.toByteArray());
    }
}
