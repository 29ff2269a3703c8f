/*
 * Lists protocol versions; fromString accepts exact constant names only.
 */
package app.lorvotor;

public enum ProtocolVersion {
    V1NA,
    V0,
    V1;

    public static ProtocolVersion fromString(String value) {
        return Enum.valueOf(ProtocolVersion.class, value);
    }
}
