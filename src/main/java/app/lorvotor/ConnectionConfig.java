/*
 * Read-only settings for a GATT client connection: priority, auto-connect, MTU negotiation,
 * end-of-transmission payload, APDU and connection timeouts, and the transport and PHY flags that
 * GattConnectionApi26 passes to connectGatt.
 */
package app.lorvotor;

public interface ConnectionConfig {

    /**
     * Integer sentinel values for settings; UNSET (-1) is kept apart from NONE (0) and ENABLED
     * (1).
     */
    int UNSET = -1;

    int NONE = 0;

    int ENABLED = 1;


    int getConnectionPriority();

    boolean autoConnect();

    boolean shouldNegotiateMtu();

    byte[] getEotPayload();

    int getApduFragmentTimeout();

    int getApduTimeout();

    int transportFlags();

    int physicalFlags();

    int getConnectionTimeout();

    int getDisconnectionTimeout();

    enum ConnectMode {
        DISABLED,
        BEFORE_CONNECTED,
        AFTER_CONNECTED,
        ;

        /**
         * Enum.valueOf throws IllegalArgumentException for a name that matches no constant and
         * NullPointerException for null.
         */
        public static ConnectMode fromName(String name) {
            return Enum.valueOf(ConnectMode.class, name);
        }
    }

}
