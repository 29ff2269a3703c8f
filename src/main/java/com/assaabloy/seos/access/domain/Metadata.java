package com.assaabloy.seos.access.domain;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * What the server stored with a key: its external id (80) and its readback URL (81), each UTF-8
 * text in a data object.
 */
public class Metadata {
    private static final SeosTag EXTERNAL_ID = new SeosTag(0x80);
    private static final SeosTag READBACK_URL = new SeosTag(0x81);

    private String externalId;
    private String readbackUrl;

    public Metadata(byte[] data) throws IOException {
        SeosInputStream objects = new SeosInputStream(data);
        SeosObject object;
        while ((object = objects.readObject()) != null) {
            String text = new String(object.seosData(), StandardCharsets.UTF_8);
            if (EXTERNAL_ID.equals(object.seosTag())) {
                externalId = text;
            } else if (READBACK_URL.equals(object.seosTag())) {
                readbackUrl = text;
            }
        }
    }

    public String getExternalId() {
        return externalId;
    }

    public String getReadbackUrl() {
        return readbackUrl;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Metadata && Objects.equals(externalId, ((Metadata) o).externalId)
                && Objects.equals(readbackUrl, ((Metadata) o).readbackUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(externalId, readbackUrl);
    }
}
