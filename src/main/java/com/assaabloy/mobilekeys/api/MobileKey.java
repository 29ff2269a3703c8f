package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

/**
 * A key in the vault: an ADF, known by its OID, with the metadata that the server stored with it.
 */
public class MobileKey {
    private final KeyIdentifier identifier;
    private final Metadata metadata;

    public MobileKey(Oid oid, Metadata metadata) {
        this.identifier = new KeyIdentifier(oid);
        this.metadata = metadata;
    }

    public KeyIdentifier getIdentifier() {
        return identifier;
    }

    public String getReadbackURL() {
        return metadata.getReadbackUrl();
    }

    public String getExternalId() {
        return metadata.getExternalId();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MobileKey && identifier.equals(((MobileKey) o).identifier)
                && metadata.equals(((MobileKey) o).metadata);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    @Override
    public String toString() {
        return "MobileKey " + identifier.value();
    }

    /** The key's OID. */
    public static final class KeyIdentifier {
        private final Oid oid;

        KeyIdentifier(Oid oid) {
            this.oid = oid;
        }

        public Oid oid() {
            return oid;
        }

        /** The OID's content bytes as hex. */
        public String value() {
            return HexUtils.toHex(oid.seosData());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof KeyIdentifier && oid.equals(((KeyIdentifier) o).oid);
        }

        @Override
        public int hashCode() {
            return oid.hashCode();
        }
    }
}
