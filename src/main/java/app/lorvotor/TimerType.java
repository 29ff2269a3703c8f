/*
 * Names the four session timers, each with the label BleSession writes to its timeout log.
 * fromName looks up a constant by its exact enum name, not its label, and throws
 * IllegalArgumentException for an unknown name.
 */
package app.lorvotor;

public enum TimerType {
    APDU("APDU"),
    FRAGMENT("fragment"),
    CONNECTION("connection"),
    DISCONNECTION("disconnection");

    public final String label;

    private TimerType(String label) {
        this.label = label;
    }

    public static TimerType fromName(String name) {
        return Enum.valueOf(TimerType.class, name);
    }
}
