package app.lorvotor;

/**
 * Installs a card applet: called with the install data when the runtime creates the applet.
 */
public interface AppletInstallCallback {
    void install(byte[] bArray, Short bOffset, Byte bLength);
}
