package com.assaabloy.seos.access.internal.crypto;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.ByteUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.util.Arrays;

/**
 * <p>Pseudo random calculator that is used to calculate randomICC value and keyICC.</p>
 */
public class PseudoRandomCalculator {

    private PseudoRandomCalculator() {
    }

    /**
     * 22 bytes are needed: 6 for R.ICC and 16 for keyICC.
     */
    private static final int PSEUDO_RANDOM_DATA_LENGTH = 22;
    private static final byte[] SEPARATOR = HexUtils.toBytes("000000000000000000 02 00");

    /**
     * Calculate randomICC and keyICC values.
     *
     * @param sessionKey expected session key
     * @param counter    session counter
     * @return CardRandom instance where holding randomIcc and keyIcc values
     */
    public static CardRandom calculateCardRandom(SymmetricKeyPair sessionKey, short counter) {

        final FluentOutputStream pseudoRandomData = new FluentOutputStream();

        //Pseudo-random calculator is CMAC based.  Here we want to create 22 bytes,
        //so we have to continue until we have enough data
        byte iterator = 1;
        // With a 16-byte CMAC this runs twice (16 bytes, then 32), so 10 bytes are discarded. The
        // iterator byte, starting at 1, makes each block's input distinct.
        while (pseudoRandomData.size() < PSEUDO_RANDOM_DATA_LENGTH) {
            // Each input is the 2-byte counter, the separator, 176 as a big-endian short, and the
            // iterator byte, so different counters yield different randoms.
            final byte[] input = new FluentOutputStream()
                    .write(ByteUtils.shortToByteArray(counter))
                    .write(SEPARATOR)
                    .write(ByteUtils.shortToByteArray((short) 176))
                    .write(iterator)
                    .toByteArray();

            final byte[] calculatedMac =  sessionKey.macKey().cmac(input);
            pseudoRandomData.write(calculatedMac);

            iterator++;
        }

        //Split the data into randomICC (6 first bytes) and keyICC (16 remaining bytes)
        //The randomICC is to be a concatenation of the counter and the calculated 6 bytes
        final byte[] totalData = pseudoRandomData.toByteArray();
        // For example, with counter 5, R.ICC is 00 05 followed by derived bytes 0 to 5; keyICC is
        // derived bytes 6 to 21.
        final byte[] randomICC = new FluentOutputStream().write(ByteUtils.shortToByteArray(counter))
                .write(Arrays.copyOfRange(totalData, 0, 6)).toByteArray();
        final byte[] keyICC = Arrays.copyOfRange(totalData, 6, PSEUDO_RANDOM_DATA_LENGTH);

        return new CardRandom(randomICC, keyICC);
    }

    /**
     * A simple class to holding randomIcc and keyIcc values.
     */
    public static class CardRandom {

        private final byte[] randomIcc;
        private final byte[] keyIcc;

        /**
         * @param randomIcc randomICC, R.ICC
         * @param keyIcc    keyICC, KICC.ICC
         */
        CardRandom(byte[] randomIcc, byte[] keyIcc) {
            // Arrays are copied both on the way in and on the way out, so the stored values cannot
            // be changed from outside.
            this.randomIcc = ArrayUtils.copy(randomIcc);
            this.keyIcc = ArrayUtils.copy(keyIcc);
        }

        /**
         * @return keyICC, KICC.ICC
         */
        public byte[] keyIcc() {
            return ArrayUtils.copy(keyIcc);
        }

        /**
         * @return randomICC, R.ICC
         */
        public byte[] randomIcc() {
            return ArrayUtils.copy(randomIcc);
        }

    }

}
