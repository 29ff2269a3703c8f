/*
 * Holds the outgoing fragments of one message and a read index into them. Loading bytes or a
 * message replaces the list with the fragmenter's output and rewinds the index to 0. next advances
 * through the list, and isComplete becomes true once the index equals the list size.
 */
package app.lorvotor;

import java.util.ArrayList;
import java.util.List;

public class FragmentBuffer {
    private List<ProtocolFragment> fragments = new ArrayList<>();
    private int index;

    public FragmentBuffer() {
    }

    public void loadBytes(byte[] responseData, ApduFragmenter fragmenter) {
        this.fragments = fragmenter.fragment(responseData);
        this.index = 0;
    }

    public int getIndex() {
        return this.index;
    }

    public ProtocolFragment next() {
        // There is no bounds check here: BleSession tests isComplete through isEnabled first, and
        // reading past the end throws from the list.
        return this.fragments.get(this.index++);
    }

    public void setIndex(int index) {
        if (index >= this.fragments.size()) {
            throw new IllegalArgumentException("Specified fragment number exceeds number of available fragments");
        } else {
            this.index = index;
        }
    }

    public void loadMessage(ProtocolV1Fragment eotFragment, ApduFragmenter fragmenter) {
        this.fragments = fragmenter.fragment(eotFragment);
        this.index = 0;
    }

    public boolean isComplete() {
        return this.index == this.fragments.size();
    }

    public boolean hasPending() {
        // True only before the first next() of a non-empty message, for example index 0 with two
        // fragments loaded.
        return this.index == 0 && !this.fragments.isEmpty();
    }

    public void clear() {
        this.fragments = new ArrayList<>();
        this.index = 0;
    }
}
