/*
 * Declares a contract for encoding fragments, with readiness, completion, reset, size, label and
 * payload queries.
 */
package app.lorvotor;

public interface FragmentCodec {

    byte[] getPayload();

    String getLabel();

    boolean isReady();

    boolean isComplete();

    void reset();

    int getSize();

    byte[] encode(byte[] fragment);

}
