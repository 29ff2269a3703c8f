package app.lorvotor;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.seos.access.domain.SeosTag;

import java.io.IOException;
import java.util.Enumeration;

import org.a.a.k;
import org.a.a.l;
import org.a.a.u;

public class ServerMetadata {
    public static final SeosTag metadataTag = new SeosTag(65281);
    public static final ServerMetadata defaultMetadata = new ServerMetadata(1, (String)null, ServerType.NONE);
    private final int version;
    private final ServerType mode;
    private final String name;

    public ServerMetadata(int version, String name, ServerType mode) {
        this.version = version;
        this.name = name;
        this.mode = mode;
    }

    public static ServerMetadata parse(byte[] metadataEncoded) {
        try {
            k decoder = new k(metadataEncoded);
            Enumeration<?> content = ((u)decoder.readObject()).b();
            int version = ((l)content.nextElement()).a().intValue();
            if (version == 1) {
                l aName = (l)content.nextElement();
                ServerType mode = ServerType.fromCode(((l)content.nextElement()).b().intValue());
                return new ServerMetadata(version, String.valueOf(aName.b()), mode);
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

    public ServerType getMode() {
        return this.mode;
    }

    public String getName() {
        return this.name;
    }

    public boolean isCustom() {
        return this != defaultMetadata;
    }
}
