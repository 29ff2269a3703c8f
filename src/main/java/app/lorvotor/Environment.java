package app.lorvotor;

/**
 * Enumeration of known LorvoTor server environments.
 *
 * <p>Each constant encapsulates the Transport Service URL and one or two
 * hex-encoded object identifiers (OIDs). The {@link #fromOid} factory method
 * matches a hex OID string against the OIDs of each constant.</p>
 */
public enum Environment {

    PROD(0, "Prod", "https://transport.vendor.example/TransportService/", "2B0601040181E4380101040C0103"),
    DEMO(1, "Demo", "https://demo-transport.vendor.example/TransportService/", "2B0601040181E4380101040C0101", "2B0601040181E4380101040C0102"),
    TEST(2, "Test", "https://test-transport.vendor.example/TransportService/", "2B0601040181E4380101040C0105", "2B0601040181E4380101040B01"),
    DEV(3, "Dev", "https://dev-transport.vendor.example/TransportService/", "2B0601040181E4380101040C0106"),
    STAGING(5, "Staging", "https://staging-transport.vendor.example/TransportService/", "2B0601040181E4380101040C0107"),
    /**
     * An empty primary OID never matches a real OID string, so fromOid cannot return this constant
     * for non-empty input.
     */
    ACCEPTANCE(6, "Acceptance", "https://acceptance.vendor.example/TransportService/", ""),
    /**
     * Code 15 equals MAX_CODE, so fromCode(15) resolves here; an empty label lets fromLabel("")
     * return this constant.
     */
    NONE(15, "", "", "", "");

    private static final int MAX_CODE = 15;

    private final int code;
    private final String label;
    private final String url;
    private final String oid;
    private final String altOid;

    Environment(int code, String label, String url, String oid) {
        this(code, label, url, oid, null);
    }

    Environment(int code, String label, String url, String oid, String altOid) {
        this.code = code;
        this.label = label;
        this.url = url;
        this.oid = oid;
        this.altOid = altOid;
    }

    /** Returns {@code true} if the given hex-encoded OID string equals one of this environment's OIDs. */
    private boolean matchesOid(String hexOid) {
        // A null hexOid yields false from equalsIgnoreCase, so fromOid(null) returns NONE rather
        // than throwing.
        return oid.equalsIgnoreCase(hexOid)
            || (altOid != null && altOid.equalsIgnoreCase(hexOid));
    }

    /**
     * Resolves an {@code Environment} by its enum constant name (e.g. {@code "PROD"}).
     *
     * @param name the exact constant name
     * @return the matching constant
     * @throws IllegalArgumentException if no constant with the given name exists
     */
    public static Environment fromName(String name) {
        // Matching is case-sensitive on the constant name, so "Prod" fails while "PROD" succeeds;
        // a null name throws NullPointerException.
        return Enum.valueOf(Environment.class, name);
    }

    /**
     * Resolves an {@code Environment} by its numeric code.
     *
     * @param code an integer in [0, 15]
     * @return the matching constant
     * @throws IllegalArgumentException if the code is out of range or no constant uses it
     */
    public static Environment fromCode(int code) {
        // Codes 4 and 7 to 14 pass this check but match no constant, so they throw the second
        // exception instead.
        if (code < 0 || code > MAX_CODE) {
            throw new IllegalArgumentException("Environment code must be between 0 and " + MAX_CODE);
        }
        Environment result = null;
        // The loop keeps scanning after a hit, so if two constants ever shared a code the later
        // one in declaration order would win.
        for (Environment env : values()) {
            if (env.getCode() == code) {
                result = env;
            }
        }
        if (result == null) {
            throw new IllegalArgumentException("No environment found with code: " + code);
        }
        return result;
    }

    /**
     * Maps a hex-encoded OID (e.g. {@code "2B0601040181E4380101040C0103"}) to the
     * corresponding environment.  Matching is case-insensitive.
     *
     * <p>When multiple constants share the same OID the last match wins.
     * When no constant matches, {@link #NONE} is returned.</p>
     *
     * @param hexOid the OID as a contiguous hex string
     * @return the matching environment, or {@link #NONE} if unrecognised
     */
    public static Environment fromOid(String hexOid) {
        // Starting from NONE means an unmatched OID never yields null; callers must test for NONE
        // themselves.
        Environment result = NONE;
        for (Environment env : values()) {
            if (env.matchesOid(hexOid)) {
                result = env;
            }
        }
        return result;
    }

    /**
     * Resolves an {@code Environment} by its human-readable label (e.g. {@code "Demo"}).
     *
     * @param label the label string
     * @return the matching constant, or {@link #NONE} if no label matches
     */
    public static Environment fromLabel(String label) {
        Environment result = NONE;
        for (Environment env : values()) {
            if (env.label.equals(label)) {
                result = env;
            }
        }
        return result;
    }

    /** Returns the human-readable label. */
    public String getLabel() {
        return label;
    }

    /** Returns the numeric code associated with this environment. */
    public int getCode() {
        return code;
    }

    /** Returns the Transport Service base URL for this environment. */
    public String getUrl() {
        return url;
    }

}
