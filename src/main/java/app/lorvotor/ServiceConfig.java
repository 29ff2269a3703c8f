package app.lorvotor;

/**
 * The GATT service that the phone offers in the peripheral role.
 */
public interface ServiceConfig {
    /** The base of the service UUID. */
    String getKeyAlias();

    /** The short code that completes the service and characteristic UUIDs. */
    int getMaxAttempts();

    /** The base of the characteristic UUID. */
    String getLabel();

    /** The UUID of the characteristic's notification descriptor. */
    String getSettingsTag();
}
