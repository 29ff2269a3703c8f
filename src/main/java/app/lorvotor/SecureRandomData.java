/*
 * Backs the Java Card RandomData interface with a java.security.SecureRandom, using temporary
 * arrays to move bytes between the caller's offset range and the generator.
 */
package app.lorvotor;

import java.security.SecureRandom;

import javacard.security.RandomData;

public class SecureRandomData extends RandomData {

    private SecureRandom secureRandom = new SecureRandom();

    @Override
    public void generateData(byte[] bArray, short bOfst, short bLen) {
        final byte[] bytes = new byte[bLen];
        secureRandom.nextBytes(bytes);
        System.arraycopy(bytes, 0, bArray, bOfst, bLen);
    }

    @Override
    public void setSeed(final byte[] bArray, final short bOfst, final short bLen) {
        final byte[] bytes = new byte[bLen];
        System.arraycopy(bArray, bOfst, bytes, 0, bLen);
        // SecureRandom.setSeed adds to the existing seed rather than replacing it.
        secureRandom.setSeed(bytes);
    }

}
