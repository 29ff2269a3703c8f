/*
 * Wraps an ErrorReason in a file-system-protection-failed analytics event whose one entry maps
 * "Error" to the reason's name.
 */
package app.lorvotor;

import java.util.AbstractMap;

public class ProtocolErrorException extends AnalyticsEvent {
    private static final String errorKey = "Error";

    public ProtocolErrorException(ErrorReason errorReason) {
        super(StatusReport.StatusEvent.FILE_SYSTEM_PROTECTION_FAILED,
                new AbstractMap.SimpleEntry<>(errorKey, errorReason.name()));
    }

    public enum ErrorReason {
        DECRYPTION_ERROR,
        ENCRYPTION_ERROR,
        NO_KEYS_DECRYPTION,
        NO_KEYS_ENCRYPTION,
        DEVICE_ID_HMAC,
        NIL_KEY_DECRYPTION,
        NIL_KEY_ENCRYPTION;

        /**
         * Enum.valueOf needs the exact constant name and throws IllegalArgumentException for an
         * unknown name, NullPointerException for null.
         */
        public static ErrorReason fromName(String name) {
            return Enum.valueOf(ErrorReason.class, name);
        }
    }
}
