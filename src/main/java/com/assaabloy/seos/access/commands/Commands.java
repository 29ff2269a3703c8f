package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The commands that the library runs in a session.
 */
public final class Commands {
    private static final byte TAG_LIST = 0x5C;

    private Commands() {
    }

    /** GET DATA of one object; the card answers with the object's TLV, or none if it is not set. */
    public static Command<Object> getSeosObject(final SeosObjects object) {
        byte[] tag = object.tag().toBytes();
        byte[] tagList = new FluentOutputStream().write(TAG_LIST).writeLength(tag.length).write(tag).toByteArray();
        return new Command<Object>(SeosApduFactory.getDataCommand(tagList)) {
            @Override
            public Object parse(byte[] responseData) throws IOException {
                if (responseData.length == 0) {
                    return null;
                }
                SeosObject read = new SeosInputStream(responseData).readObject();
                if (read == null || !object.tag().equals(read.seosTag())) {
                    throw new IOException("Expected data object " + object.tag());
                }
                return object.read(read.seosData());
            }
        };
    }

    /** The ADFs of the vault: each OID followed by its metadata in a data object of tag A1. */
    public static Command<Map<Oid, Metadata>> listAdf(boolean includeMetadata, boolean changedOnly) {
        return new Command<Map<Oid, Metadata>>(SeosApduFactory.listAdfCommand(includeMetadata, changedOnly)) {
            @Override
            public Map<Oid, Metadata> parse(byte[] responseData) throws IOException {
                Map<Oid, Metadata> adfs = new LinkedHashMap<>();
                SeosInputStream in = new SeosInputStream(responseData);
                Oid oid = null;
                SeosObject object;
                while ((object = in.readObject()) != null) {
                    if (object instanceof Oid) {
                        oid = (Oid) object;
                        adfs.put(oid, new Metadata(new byte[0]));
                    } else if (oid != null) {
                        adfs.put(oid, new Metadata(object.seosData()));
                    }
                }
                return adfs;
            }
        };
    }

    public static Command<Void> enableDisableAdf(Oid oid, boolean enable) {
        return new Command<Void>(enable ? SeosApduFactory.activateAdfCommand(oid.seosData(), false)
                : SeosApduFactory.deactivateAdfCommand(oid.seosData(), false)) {
            @Override
            public Void parse(byte[] responseData) {
                return null;
            }
        };
    }
}
