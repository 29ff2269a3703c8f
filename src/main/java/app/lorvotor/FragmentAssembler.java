/*
 * Rebuilds one message from a run of ProtocolFragments. An INITIAL fragment opens the buffer and
 * its counter says how many fragments follow it, INTERMEDIATE fragments must then arrive with
 * counters counting down by one, and FINAL closes the run; a STAND_ALONE fragment is a whole
 * message by itself. The caller adds fragments, checks isComplete, then calls assemble, which
 * returns the joined bodies and clears all state. Any out-of-order, missing or unknown fragment
 * throws FragmentException and leaves the buffer as it was, so reset can be used to start over.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.ByteUtils;

public class FragmentAssembler {

    /**
     * Defaults of 1 expected and 0 received let a lone STAND_ALONE fragment complete the count
     * without an INITIAL.
     */
    private int expectedCount = 1;
    private int receivedCount = 0;
    private AssemblyState state = AssemblyState.EMPTY;
    private byte[] buffer = new byte[0];

    /**
     * EXTENSION fragments match no case and fall to the default branch, which throws.
     */
    public void addFragment(ProtocolFragment fragment) {
        switch (fragment.getType()) {
            case INITIAL:
                startFragment(fragment);
                break;
            case INTERMEDIATE:
                appendIntermediate(fragment);
                break;
            case FINAL:
                appendFinal(fragment);
                break;
            case STAND_ALONE:
                appendFinal(fragment);
                break;
            default:
                throw new FragmentException("Fragment type not handled: " + fragment.getType(), true);
        }
    }

    private void startFragment(ProtocolFragment fragment) {
        if (state != AssemblyState.EMPTY) {
            throw new FragmentException("Received initial fragment when buffer was not empty");
        }

        // A counter of 3 means three more fragments follow, so 4 are expected in all and the
        // INITIAL counts as the first.
        expectedCount = fragment.getCounter() + 1;
        receivedCount = 1;
        buffer = fragment.getBody();
        state = AssemblyState.PROCESSING;
    }

    private int nextIndex() {
        return receivedCount + 1;
    }

    /**
     * With 4 expected and 1 received, the required counter is 4 - 2 = 2; after it is added the
     * next must be 1, so intermediate counters descend toward the final fragment.
     */
    private void appendIntermediate(ProtocolFragment fragment) {
        if (state == AssemblyState.EMPTY) {
            throw new FragmentException("Lost initial APDU fragment", true);
        }

        int nextIndex = expectedCount - nextIndex();

        if (nextIndex != fragment.getCounter()) {
            throw new FragmentException("Missing fragment detected, index: " + receivedCount, true);
        }

        buffer = ByteUtils.join(buffer, fragment.getBody());
        receivedCount++;
    }

    /**
     * The final fragment's own counter is not checked; only the count is. With 4 expected and 3
     * received, nextIndex() is 4 and the fragment is accepted, making receivedCount equal
     * expectedCount.
     */
    private void appendFinal(ProtocolFragment fragment) {
        // A STAND_ALONE may arrive with nothing buffered; the defaults of 1 expected and 0
        // received then make nextIndex() equal 1 and the check pass.
        if (state == AssemblyState.EMPTY) {
            if (fragment.getType() != ProtocolFragment.FragmentType.STAND_ALONE) {
                throw new FragmentException("Lost initial APDU fragment", true);
            }
        }

        int nextIndex = nextIndex();

        if (nextIndex != expectedCount) {
            throw new FragmentException("Missing fragment detected, index: " + receivedCount, true);
        }

        buffer = ByteUtils.join(buffer, fragment.getBody());
        receivedCount++;
    }

    /**
     * Hands back the joined bodies and restores the same initial values as reset, so the next
     * message starts from EMPTY.
     */
    public byte[] assemble() {
        byte[] ret = ArrayUtils.copy(buffer);
        state = AssemblyState.EMPTY;
        expectedCount = 1;
        receivedCount = 0;
        buffer = new byte[0];
        return ret;
    }

    public int getReceivedCount() {
        return receivedCount;
    }

    /**
     * True only once the final fragment of the run, or a lone STAND_ALONE, has been accepted.
     */
    public boolean isComplete() {
        return receivedCount == expectedCount;
    }

    public void reset() {
        state = AssemblyState.EMPTY;
        expectedCount = 1;
        receivedCount = 0;
        buffer = new byte[0];
    }

    public enum AssemblyState {
        EMPTY,
        PROCESSING,

        ;

        /**
         * Enum.valueOf throws IllegalArgumentException for an unknown name.
         */
        public static AssemblyState fromName(String name) {
            return Enum.valueOf(AssemblyState.class, name);
        }

    }

}
