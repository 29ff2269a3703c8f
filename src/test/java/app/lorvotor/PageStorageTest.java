package app.lorvotor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class PageStorageTest {

    @Test
    public void writesPagesEncryptedAndReadsThemBack() {
        PageStorage storage = new PageStorage((short) 0) {
        };
        assertEquals(1, storage.allocatePageIndex());
        storage.setPageKey(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16}, (short) 0);

        byte[] plain = new byte[40];
        Arrays.fill(plain, (byte) 0x5A);
        short page = storage.allocatePageIndex();
        storage.encryptPage(page, (short) 100, (short) 40, plain, (short) 0);
        assertEquals(2, storage.allocatePageIndex());

        byte[] stored = new byte[40];
        storage.readPageRange(page, (short) 100, stored, (short) 0, (short) 40);
        assertFalse(Arrays.equals(plain, stored));
        byte[] read = new byte[42];
        assertEquals(42, storage.decryptPage(page, (short) 100, read, (short) 2, (short) 40));
        assertArrayEquals(plain, Arrays.copyOfRange(read, 2, 42));

        byte[] whole = new byte[Short.MAX_VALUE];
        storage.swapPages((short) 0, page);
        storage.readWholePage((short) 0, (short) 0, whole);
        assertArrayEquals(stored, Arrays.copyOfRange(whole, 100, 140));
    }
}
