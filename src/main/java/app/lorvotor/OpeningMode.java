/*
 * Maps each supported opening method to the library's OpeningType, with NFC mapped to null, and
 * converts both from an OpeningType and from an enum name.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.ble.OpeningType;

public enum OpeningMode {
    NFC(null),
    BLE_TAP(OpeningType.PROXIMITY),
    BLE_TG(OpeningType.MOTION),
    BLE_SEAMLESS(OpeningType.SEAMLESS),
    BLE_APP(OpeningType.APPLICATION_SPECIFIC),
    ;

    private final OpeningType openingType;

    OpeningMode(OpeningType type) {
        this.openingType = type;
    }

    public static OpeningMode fromName(String name) {
        // Delegates to Enum.valueOf, which throws IllegalArgumentException for an unknown name and
        // NullPointerException for null.
        return OpeningMode.valueOf(OpeningMode.class, name);
    }

    public static OpeningMode fromOpeningType(OpeningType type) {
        for (OpeningMode mode : OpeningMode.values()) {
            // Compared by identity, so a null type returns NFC before name() could be reached; a
            // type not listed throws.
            if (type == mode.openingType) {
                return mode;
            }
        }

        throw new EnumConstantNotPresentException(OpeningMode.class, type.name());
    }

}
