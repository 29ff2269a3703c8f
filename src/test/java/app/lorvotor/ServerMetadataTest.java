package app.lorvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.junit.Test;

public class ServerMetadataTest {

    private static byte[] sequence(long... values) throws Exception {
        ASN1EncodableVector vector = new ASN1EncodableVector();
        for (long value : values) {
            vector.add(new ASN1Integer(value));
        }
        return new DERSequence(vector).getEncoded();
    }

    @Test
    public void readsVersionNameAndEnvironment() throws Exception {
        ServerMetadata metadata = ServerMetadata.parse(sequence(1, 42, 2));
        assertEquals(1, metadata.getVersion());
        assertEquals("42", metadata.getName());
        assertEquals(Environment.TEST, metadata.getMode());
    }

    @Test
    public void rejectsOtherVersionsAndBrokenData() throws Exception {
        assertThrows(ApiException.class, () -> ServerMetadata.parse(sequence(2, 42, 2)));
        assertThrows(ApiException.class, () -> ServerMetadata.parse(new byte[] {0x30, 0x05, 0x02}));
    }
}
