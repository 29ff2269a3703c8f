/*
 * Describes a status report: which event occurred, numeric counters by name, and extra values.
 * Each event constant carries a readable label for display.
 */
package app.lorvotor;

import java.util.Map;

public interface StatusReport {
    public static enum StatusEvent {
        UNLOCK("Unlock"),
        UNLOCK_FAILED("Unlock failed"),
        KEY_ISSUED("Key issued"),
        KEY_REVOKED("Key revoked"),
        KEY_UPDATED("Key updated"),
        CORRUPT_ENCRYPTION_KEY("Corrupt encryption key"),
        STARTED("Started"), PERSONALIZATION("Personalization"), PERSONALIZATION_FAILED("Personalization failed"),
        SETUP_INIT("Setup INIT"), SETUP_CDM("Setup CDM"), SETUP_AKE_1("Setup AKE Challenge"), SETUP_AKE_2("Setup AKE GDF"), SETUP_AKE_OVERFLOW("Setup AKE Overflow"), SETUP_PERSONALIZE("Setup PERSONALIZE"),
        FILE_SYSTEM_PROTECTION_FAILED("Filesystem protection failed"),
        ;
        private final String label;

        StatusEvent(String label) {
            this.label = label;
        }

        /**
         * Matches the constant name, such as "KEY_ISSUED", not the label "Key issued". An unknown
         * name throws IllegalArgumentException, and null throws NullPointerException.
         */
        public static StatusEvent fromName(String statusName) {
            return Enum.valueOf(StatusEvent.class, statusName);
        }

        public String getLabel() {
            return label;
        }
    }

    Map<String, ? extends Number> getCounters();
    Map<String,Object> getExtras();
    StatusEvent getStatus();
}
