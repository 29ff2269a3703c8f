package app.lorvotor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;

/**
 * The vault's file-system applet: pages of storage, the first of 512 bytes and the others of
 * 32,767, which the other applet reaches through this object rather than through APDUs. Once a
 * page key is set, pages are written and read encrypted with it (AES with ciphertext stealing).
 */
public abstract class PageStorage extends Applet {
    private static final int FIRST_PAGE_SIZE = 512;
    private static final int KEY_LENGTH = 16;

    private final List<byte[]> pages = new ArrayList<>();
    private byte[] pageKey;

    protected PageStorage(short storageIndex) {
        pages.add(new byte[FIRST_PAGE_SIZE]);
    }

    @Override
    public void process(APDU apdu) {
        if (!selectingApplet()) {
            ISOException.throwIt(ISO7816.SW_INS_NOT_SUPPORTED);
        }
    }

    /** The index that the next new page gets, which is also the number of pages. */
    public short allocatePageIndex() {
        return (short) pages.size();
    }

    /** The page; the index after the last page adds a new one. */
    private byte[] page(short pageNo) {
        if (pageNo == pages.size()) {
            pages.add(new byte[Short.MAX_VALUE]);
        }
        return pages.get(pageNo);
    }

    public void writeToPage(byte[] src, short srcOffset, short pageNo, short pageOffset, short length) {
        System.arraycopy(src, srcOffset, page(pageNo), pageOffset, length);
    }

    public void writeBytesToPage(byte[] src, short srcOffset, short pageNo, short pageOffset, short length) {
        writeToPage(src, srcOffset, pageNo, pageOffset, length);
    }

    public void readPageRange(short pageNo, short pageOffset, byte[] dst, short dstOffset, short length) {
        System.arraycopy(page(pageNo), pageOffset, dst, dstOffset, length);
    }

    /** Copies the page, from the offset on, into the buffer, as much as fits. */
    public void readWholePage(short pageNo, short pageOffset, byte[] dst) {
        byte[] page = page(pageNo);
        System.arraycopy(page, pageOffset, dst, 0, Math.min(dst.length, page.length - pageOffset));
    }

    public void swapPages(short first, short second) {
        page(first);
        page(second);
        Collections.swap(pages, first, second);
    }

    public void setPageKey(byte[] keyData, short offset) {
        pageKey = Arrays.copyOfRange(keyData, offset, offset + KEY_LENGTH);
    }

    public void encryptPage(short pageNo, short pageOffset, short length, byte[] src, short srcOffset) {
        byte[] encrypted = pageCipher().encrypt(Arrays.copyOfRange(src, srcOffset, srcOffset + length));
        writeBytesToPage(encrypted, (short) 0, pageNo, pageOffset, length);
    }

    /** Decrypts the range into the buffer; returns the offset after it. */
    public short decryptPage(short pageNo, short pageOffset, byte[] dst, short dstOffset, short length) {
        byte[] encrypted = new byte[length];
        readPageRange(pageNo, pageOffset, encrypted, (short) 0, length);
        byte[] decrypted = pageCipher().decrypt(encrypted);
        System.arraycopy(decrypted, 0, dst, dstOffset, length);
        Arrays.fill(decrypted, (byte) 0);
        return (short) (dstOffset + length);
    }

    public void encryptPageInPlace(short pageNo, short pageOffset, short length) {
        byte[] plain = new byte[length];
        readPageRange(pageNo, pageOffset, plain, (short) 0, length);
        encryptPage(pageNo, pageOffset, length, plain, (short) 0);
        Arrays.fill(plain, (byte) 0);
    }

    private AbstractCtsCipher pageCipher() {
        return new AbstractCtsCipher() {
            @Override
            public void initKey() {
            }

            @Override
            public byte[] getKey() {
                // The cipher wipes the key it is given after use.
                return pageKey.clone();
            }
        };
    }
}
