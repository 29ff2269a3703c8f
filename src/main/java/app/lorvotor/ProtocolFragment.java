/*
 * One protocol fragment: a single header byte followed by a body. The top three bits of the header
 * hold the FragmentType and the low five bits hold a counter of up to 0x1F. toBytes packs the
 * header and body, and FragmentType.fromHeaderByte recovers the type from a received header.
 * FragmentAssembler uses the type and counter to put fragments back in order.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.Arrays;

public class ProtocolFragment {

    /**
     * Maximum value of counter field in fragment
     */
    public static final int MAX_COUNTER = 0x1F;

    public static final int MIN_COUNTER = 0x1;

    public static final int DEFAULT_COUNTER = 0x1;

    public static final int COUNTER_STEP = 0x2;

    public static final int HEADER_VERSION = 0x1;

    private final FragmentType type;
    private final int counter;
    private final byte[] body;

    /**
     * Only the upper bound is checked, so the counter cannot spill into the type bits; the body
     * array is stored as passed.
     */
    public ProtocolFragment(FragmentType type, int counter, byte... body) {
        if (counter > MAX_COUNTER) {
            throw new IllegalArgumentException("Counter value must fit into five bits");
        }

        this.type = type;
        this.counter = counter;
        this.body = body;
    }

    public FragmentType getType() {
        return type;
    }

    public int getCounter() {
        return counter;
    }

    public byte[] getBody() {
        return ArrayUtils.copy(body);
    }

    public boolean isExtension() {
        return type == FragmentType.EXTENSION && counter == 0x1;
    }

    public byte[] toBytes() {
        // Counter and type bits do not overlap, so OR-ing them is lossless; for example counter 3
        // with INITIAL (0x80) gives header 0x83, and counter 0x1F with FINAL gives 0x5F.
        byte first = (byte) ((byte) counter & 0xFF);

        first = (byte) (first | FragmentType.toBits(type));

        byte[] ret = new byte[1 + body.length];

        ret[0] = first;

        System.arraycopy(body, 0, ret, 1, body.length);

        return ret;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (!(o instanceof ProtocolFragment)) {
            return false;
        }

        ProtocolFragment that = (ProtocolFragment) o;

        // Bodies are compared by content, so two fragments built from different but equal arrays
        // are equal.
        return counter == that.counter && Arrays.equals(body, that.body) && type == that.type;
    }

    @Override
    public int hashCode() {

        // Uses the same three fields as equals, with body content hashed through Arrays.hashCode,
        // keeping it consistent with equals.
        int result = type != null ? type.hashCode() : 0;

        result = 31 * result + counter;
        result = 31 * result + (body != null ? Arrays.hashCode(body) : 0);

        return result;
    }

    @Override
    public String toString() {
        return "ProtocolV1Fragment{"
                + "type=" + type
                + ", counter=" + counter
                + ", body=" + HexUtils.toHex(body)
                + '}';
    }

    /**
     * STAND_ALONE (0xC0) is INITIAL and FINAL combined, and EXTENSION (0xE0) is the only type that
     * also sets bit 0x20.
     */
    public enum FragmentType {

        /**
         * First fragment
         */
        INITIAL((byte) 0x80),

        /**
         * Intermediate fragment
         */
        INTERMEDIATE((byte) 0x00),

        /**
         * Last fragment
         */
        FINAL((byte) 0x40),


        /**
         * Only fragment
         */
        STAND_ALONE((byte) 0xC0),

        /**
         * Protocol extension
         */
        EXTENSION((byte) 0xE0),

        ;

        /**
         * EXTENSION's bits, 0xE0, cover all three type bits, so they also serve as the mask that
         * removes the counter from a header.
         */
        private static final byte TYPE_MASK = (byte) (EXTENSION.bits);

        private final byte bits;

        FragmentType(byte bits) {

            this.bits = bits;
        }

        /**
         * Masks off the counter and matches what is left; header 0x83 gives 0x80, which is
         * INITIAL, while 0xA3 gives 0xA0, which matches no type and throws.
         */
        public static FragmentType fromHeaderByte(byte header) {

            byte type = (byte) (header & TYPE_MASK);

            for (FragmentType t : FragmentType.values()) {
                if (t.bits == type) {
                    return t;
                }
            }

            throw new EnumConstantNotPresentException(
                    FragmentType.class,
                    HexUtils.toHex((byte) (type & TYPE_MASK))
            );
        }

        public static FragmentType fromName(String name) {

            return Enum.valueOf(FragmentType.class, name);
        }

        /**
         * Gives the raw header bits for a type, with the counter bits all zero.
         */
        public static byte toBits(FragmentType type) {
            return type.bits;
        }
    }
}
