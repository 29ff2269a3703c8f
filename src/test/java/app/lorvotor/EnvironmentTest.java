package app.lorvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class EnvironmentTest {

    @Test
    public void resolvesByCodeLabelAndOid() {
        assertEquals(Environment.DEMO, Environment.fromCode(1));
        assertEquals(Environment.NONE, Environment.fromCode(15));
        assertEquals(Environment.STAGING, Environment.fromLabel("Staging"));
        assertEquals(Environment.NONE, Environment.fromLabel("unknown"));
        assertEquals(Environment.TEST, Environment.fromOid("2b0601040181e4380101040b01"));
        assertEquals(Environment.NONE, Environment.fromOid(null));
    }

    @Test
    public void rejectsCodesOutOfRangeOrUnused() {
        assertThrows(IllegalArgumentException.class, () -> Environment.fromCode(16));
        assertThrows(IllegalArgumentException.class, () -> Environment.fromCode(4));
    }
}
