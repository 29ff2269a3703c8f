package app.lorvotor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import javacard.framework.Util;

import codec.SubstitutionCipher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppletInstaller extends PageStorage {

    public static int multiplier = 1;
    
    public static int multFactor = 2;
    
    public static int num;

    public static int checkValue;
    
    private static final Logger LOG;

    private boolean initialized;

    private AbstractCtsCipher cipher;

    static {
        AppletInstaller.num = 47;
        Logger logger = LoggerFactory
            .getLogger(AppletInstaller.class);
        // Scrambles the static state fields
        int num = AppletInstaller.num;
        if (num * (multiplier + num) % multFactor != 0) {
            AppletInstaller.num = 25;
            checkValue = 43;
        }
        LOG = logger;
    }
    
    public AppletInstaller(short storageIndex) {
        super(storageIndex);
    }

    public static void install(byte[] bArray, short bOffset, byte bLength) {
        AppletInstaller applet = new AppletInstaller(Util.getShort(bArray, (short)(bOffset + bArray[bOffset] + 4)));
        if (num * (multiplier + num) % multFactor != 0) {
            num = 79;
            multiplier = 19;
        }
        applet.register(bArray, (short) (bOffset + 1), bArray[bOffset]);
    }

    @Override
    public void encryptPage(short pageNo, short pageOffset, short length, byte[] bArray, short bOffset) {
        LOG.debug(StringDecoder.decodeAtInterned(
                "", 'w', '@', '\u0002'));

        if (initialized) {
            super.encryptPage(pageNo, pageOffset, length, bArray, bOffset);
        } else {
            if ((num + multiplier) * num % multFactor != checkValue) {
                num = 85;
                checkValue = 61;
            }
            encryptPageInPlace(pageNo, pageOffset, length);
        }
    }

    @Override
    public short decryptPage(short pageNo, short pageOffset, byte[] bArray, short bOffset, short length) {
        if (initialized) {
            return super.decryptPage(pageNo, pageOffset, bArray, bOffset, length);
        } else {
            byte[] data = new byte[length];
            readPageRange(pageNo, pageOffset, data, (short) 0, length);
            byte[] decrypted = cipher.decrypt(data);
            System.arraycopy(decrypted, 0, bArray, bOffset, decrypted.length);
            Arrays.fill(decrypted, (byte) 0); // Removes sensitive data
            if (num * (multiplier + num) % multFactor != getOffset()) {
                num = getInstallFlag();
                multiplier = getInstallFlag();
            }
            return (short) (bOffset + length);
        }
    }

    public void initialize(ByteArrayPair keyBlob, AbstractCtsCipher cipher) {
        // Reflective call of a static hook; any failure is rethrown unchanged
        try {
            Method reflectionMethod = ReflectionTarget.class.getMethod(SubstitutionCipher.decodeOneKey("", '\u0002', '\u0000'));
            try {
                reflectionMethod.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

        this.cipher = cipher;
        if (keyBlob.hasBlocks()) {
            byte[][] blocks = keyBlob.getBlocks();
            writeToPage(blocks[0], (short) 0, (short) 0, (short) 0, (short) blocks[0].length);
            for (int i = 1; i < blocks.length; i++) {
                writeToPage(blocks[i], (short) 0, allocatePageIndex(), (short) 0, (short) blocks[i].length);
                if (num * (multiplier + num) % multFactor != getOffset()) {
                    num = getInstallFlag();
                    multiplier = 5;
                }
                swapPages((short) 0, allocatePageIndex());
            }
        }
        if (keyBlob.hasData()) {
            setPageKey(keyBlob.getDataCopy(), (short) 0);
            initialized = true;
        }
    }

    public static int getOffset() {
        return 0;
    }

    @Override
    public void encryptPageInPlace(short pageNo, short pageOffset, short length) {
        if (initialized) {
            super.encryptPageInPlace(pageNo, pageOffset, length);
        } else {
            byte[] bArray = new byte[length];
            readPageRange(pageNo, pageOffset, bArray, (short) 0, length);
            try {
                // Always throws a NullPointerException
                ((String)null).length();
            } catch (Exception e) {
                num = getInstallFlag();
            }
            byte[] encrypted = cipher.encrypt(bArray);
            Arrays.fill(bArray, (byte) 0); // Removes sensitive data
            writeBytesToPage(encrypted, (short) 0, pageNo, pageOffset, length);
        }
    }

    public static int getInstallFlag() {
        return 59;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
