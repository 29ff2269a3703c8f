/*
 * Walks a string one UTF-16 char at a time: hasNext compares the shared position with the length
 * cached at construction, and nextCodePoint returns the char at that position and then advances
 * it.
 */
package codec;

public final class CodePointReader {
    public static final int HIGH_SURROGATE_MIN = 0xd800;
    public static final int LOW_SURROGATE_MIN  = 0xdc00;
    public static final int PRIVATE_USE_MIN    = 0xe000;
    public static final int HIGH_SURROGATE_LIMIT = 0xdc00;

    public final String input;
    public final int length;

    public CodePointReader(String input) {
        this.input = input;
        this.length = input.length();
    }

    public boolean hasNext() {
        return position < length;
    }

    /**
     * Callers must check hasNext first, since charAt throws past the end; a surrogate pair comes
     * back as two separate values, each within 0 to 0xffff.
     */
    public int nextCodePoint() {
        int codePoint = input.charAt(position);
        ++position;
        return codePoint & 0xffff;
    }

    private int position = 0;
}
