package com.assaabloy.seos.access.internal.crypto;

import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The dynamic authentication template of GENERAL AUTHENTICATE (ISO 7816-4): tag 7C holding data
 * objects such as the challenge (81) and the response (82).
 */
public class AuthenticationTemplate {
    public static final SeosTag TEMPLATE_TAG = new SeosTag(0x7C);
    public static final SeosTag CHALLENGE_TAG = new SeosTag(0x81);
    public static final SeosTag RESPONSE_TAG = new SeosTag(0x82);
    public static final SeosTag ENCRYPTED_CERTIFICATE = new SeosTag(0x86);

    private final Map<SeosTag, byte[]> contents = new LinkedHashMap<>();

    public AuthenticationTemplate(SeosTag tag, byte[] content) {
        contents.put(tag, content.clone());
    }

    private AuthenticationTemplate() {
    }

    /**
     * @throws SeosException if the bytes are not one 7C template of data objects
     */
    public static AuthenticationTemplate parse(byte[] encoded) {
        try {
            SeosObject template = new SeosInputStream(encoded).readObject();
            if (template == null || !TEMPLATE_TAG.equals(template.seosTag())) {
                throw new SeosException("Not an authentication template");
            }
            AuthenticationTemplate parsed = new AuthenticationTemplate();
            SeosInputStream objects = new SeosInputStream(template.seosData());
            SeosObject object;
            while ((object = objects.readObject()) != null) {
                parsed.contents.put(object.seosTag(), object.seosData());
            }
            return parsed;
        } catch (IOException e) {
            throw new SeosException("Malformed authentication template", e);
        }
    }

    public boolean containsTag(SeosTag tag) {
        return contents.containsKey(tag);
    }

    public byte[] getContent(SeosTag tag) {
        byte[] content = contents.get(tag);
        return content == null ? null : content.clone();
    }

    public byte[] toBytes() {
        FluentOutputStream inner = new FluentOutputStream();
        for (Map.Entry<SeosTag, byte[]> entry : contents.entrySet()) {
            inner.write(entry.getKey().toBytes()).writeLength(entry.getValue().length).write(entry.getValue());
        }
        byte[] body = inner.toByteArray();
        return new FluentOutputStream().write(TEMPLATE_TAG.toBytes()).writeLength(body.length).write(body).toByteArray();
    }
}
