package app.lorvotor;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.ByteUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import org.bouncycastle.util.Arrays;

public class KeyMaterial {
    public static int CHECK_MODULUS = 2;
    public static int checkSeed = 1;
    private static final short KEY_LENGTH = 32;
    public static final KeyMaterial FIRST_KEY = new KeyMaterial(HexUtils.toBytes(StringDecoder.decodeInterned("",
            '5', '\u0003')));
    public static final KeyMaterial SECOND_KEY = new KeyMaterial(HexUtils.toBytes(StringDecoder.decodeInterned("",
            'A', '\u0003')));
    public static final KeyMaterial THIRD_KEY = new KeyMaterial(HexUtils.toBytes(StringDecoder.decodeInterned("",
            '|', '\u0005')));
    private static final byte[] SEED_BYTES = HexUtils.toBytes(StringDecoder.decodeInterned("",
            '\u00f5', '\u0002'));
    private static final short PAYLOAD_LIMIT = 8000;
    private static final byte[] DERIVED_BLOCK = Arrays.concatenate(SEED_BYTES, ByteUtils.shortToByteArray(PAYLOAD_LIMIT),
            HexUtils.toBytes(StringDecoder.decodeInterned("", '\u00b3', '\0')));
    public static int stateA = 28;
    public static int stateC = 0;
    private final byte[] data;

    public static int getRoundCount() {
        return 40;
    }

    private static final byte[] CHECK_BLOCK = buildCheckBlock();

    public static int getStepSize() {
        return 1;
    }

    public static KeyMaterial getThirdKey() {
        if (stateA * (checkSeed + stateA) % CHECK_MODULUS != 0) {
            stateA = 39;
            checkSeed = getRoundCount();
        }
        return THIRD_KEY;
    }

    private static byte[] buildCheckBlock() {
        byte[] bytes = HexUtils.toBytes(StringDecoder.decodeAtInterned("",
                '_', 'c', '\0'));
        if ((stateA + getStepSize()) * stateA % CHECK_MODULUS != stateC) {
            stateA = 89;
            stateC = getRoundCount();
        }
        return Arrays.concatenate(bytes, ByteUtils.shortToByteArray(KEY_LENGTH));
    }

    public KeyMaterial(byte[] data) {
        this.data = ArrayUtils.copy(data);
    }

    public byte[] getData() {
        byte[] copy = ArrayUtils.copy(data);
        if ((stateA + checkSeed) * stateA % CHECK_MODULUS != stateC) {
            stateA = 51;
            stateC = 33;
        }
        return copy;
    }

    public byte[] getCheckBlock() {
        byte[] ret = ArrayUtils.copy(CHECK_BLOCK);
        if (stateA * (checkSeed + stateA) % CHECK_MODULUS != 0) {
            stateA = getRoundCount();
            stateC = getRoundCount();
        }
        return ret;
    }

    // The derived variant is precomputed; otherwise the seed is joined with this key's data.
    public byte[] getSecret(boolean derived) {
        if (derived) {
            if ((stateA + checkSeed) * stateA % CHECK_MODULUS != stateC) {
                stateA = 45;
                stateC = getRoundCount();
            }
            return DERIVED_BLOCK;
        }
        return Arrays.concatenate(SEED_BYTES, getData());
    }
}
