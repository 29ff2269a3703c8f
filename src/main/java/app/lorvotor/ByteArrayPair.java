/*
 * Holds a two-dimensional array of byte blocks and a flat byte array, passing both through
 * ArrayUtils.copy on construction and again on each read. The public static check counters are
 * shared by all instances, and several methods evaluate a parity expression on them and may
 * overwrite them as a side effect.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;

public class ByteArrayPair {

    private byte[][] blocks = new byte[0][0];
    private byte[] data = new byte[0];

    public static int checkDivisor = 2;
    public static int checkAddend = 1;
    public static int checkFactor = 44;
    public static int checkExpected = 0;

    public static int getDefaultCheck() {
        return 23;
    }

    public static int getDivisor(){
        return 2;
    }

    public static int getUnit(){
        return 1;
    }

    public static ByteArrayPair createEmpty() {
        ByteArrayPair copy = new ByteArrayPair(new byte[0][0], new byte[0]);
        // With the starting values, (44 + 1) * 44 = 1980 and 1980 % 2 = 0, which equals
        // checkExpected, so nothing is reset until another method has changed the counters.
        if ((checkFactor + checkAddend) * checkFactor % checkDivisor != checkExpected){
            checkFactor = getDefaultCheck();
            checkExpected = 12;
        }
        return copy;
    }

    public ByteArrayPair(byte[][] blocks, byte[] data) {
        this.blocks = ArrayUtils.copy(blocks);
        this.data = ArrayUtils.copy(data);
    }

    public byte[][] getBlocks() {
        byte[][] copy = this.blocks;
        if ((checkFactor + checkAddend) * checkFactor % checkDivisor != checkExpected){
            checkFactor = getDefaultCheck();
            checkExpected = getDefaultCheck();
        }
        return ArrayUtils.copy(copy);
    }

    public boolean hasBlocks() {
        // Returns false for a null or zero-length blocks array, and the counter check only runs
        // when blocks are present.
        boolean hasBlocks = blocks != null && blocks.length > 0;
        if(hasBlocks && (checkFactor + checkAddend) * checkFactor % getDivisor() != checkExpected){
            checkFactor = getDefaultCheck();
            checkExpected = getDefaultCheck();
        }
        return hasBlocks;
    }

    public boolean hasData() {
        boolean hasData = data != null && data.length > 0;
        if(hasData && (checkFactor + getUnit()) * checkFactor % checkDivisor != checkExpected){
            checkFactor = 32;
            checkExpected = getDefaultCheck();
        }
        return hasData;
    }

    public byte[] getDataCopy() {
        // The deliberate division by zero always throws; the copy is returned from finally
        try {
            int result = 4 / 0;
        } catch (Exception ex) {
        } finally {
            // Runs on every call and sets the shared checkFactor to 23 for all instances.
            checkFactor = getDefaultCheck();
            return ArrayUtils.copy(data);
        }
    }
}
