package app.lorvotor;

/**
 * Installs a card applet: called with the install data when the runtime creates the applet.
 */
public interface ResponseCallback {
    void onResponse(byte[] data, Short offset, Byte length);
}
