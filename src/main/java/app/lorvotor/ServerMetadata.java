/*
 * Holds the version, name and environment of a server, either the shared default or values that
 * parse decodes from an ASN.1 sequence. parse accepts only version 1 and reports unknown versions
 * and read errors as ApiException.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.seos.access.domain.SeosTag;

import java.io.IOException;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;

public class ServerMetadata {
    public static final SeosTag metadataTag = new SeosTag(65281);
    /**
     * isCustom compares against this exact instance, so only it counts as non-custom.
     */
    public static final ServerMetadata defaultMetadata = new ServerMetadata(1, (String)null, Environment.NONE);
    private final int version;
    private final Environment environment;
    private final String name;

    public ServerMetadata(int version, String name, Environment environment) {
        this.version = version;
        this.name = name;
        this.environment = environment;
    }

    public static ServerMetadata parse(byte[] metadataEncoded) {
        try {
            ASN1InputStream decoder = new ASN1InputStream(metadataEncoded);
            Enumeration<?> content = ((ASN1Sequence)decoder.readObject()).getObjects();
            // The version is read as a signed value, while the name and environment below use
            // getPositiveValue.
            int version = ((ASN1Integer)content.nextElement()).getValue().intValue();
            if (version == 1) {
                ASN1Integer aName = (ASN1Integer)content.nextElement();
                Environment environment = Environment.fromCode(((ASN1Integer)content.nextElement()).getPositiveValue().intValue());
                // The name is the decimal text of an integer; for example, an encoded 42 becomes
                // "42".
                return new ServerMetadata(version, String.valueOf(aName.getPositiveValue()), environment);
            } else {
                throw new ApiException(InternalErrorCode.INTERNAL_ERROR, "Failed to parse server metadata, unknown version: " + version);
            }
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.INTERNAL_ERROR, e, "Failed to parse server metadata");
        }
    }

    public int getVersion() {
        return this.version;
    }

    public Environment getMode() {
        return this.environment;
    }

    public String getName() {
        return this.name;
    }

    public boolean isCustom() {
        // This is identity, not field equality: a parsed version 1 metadata with a null name and
        // NONE environment still counts as custom.
        return this != defaultMetadata;
    }
}
