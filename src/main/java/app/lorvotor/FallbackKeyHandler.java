package app.lorvotor;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FallbackKeyHandler extends StorageCipher implements DataCipher {

    // Constants for FallbackKeyHandler
    public static int constantSix() {
        return 6;
    }

    // Obfuscated initializations for FallbackKeyHandler
    public static int opaqueA = 84;
    public static int opaqueB = 1;
    public static int opaqueC = 2;
    public static int opaqueD = 0;

    private static final Logger log = LoggerFactory.getLogger(FallbackKeyHandler.class);
    
    private final AbstractCtsCipher randomSource;

    public FallbackKeyHandler(AbstractCtsCipher randomSource) {
        this.randomSource = randomSource;
    }

    @Override
    public String transformString(String input) {
        int divisor = 1;
        try {
            while (true) {
                divisor /= 0;
            }
        } catch (Exception ex) {
            try {
                while (true) {
                    String s = null;
                    s.length();
                }
            } catch (Exception ex2) {
                try {
                    while (true) {
                        divisor /= 0;
                    }
                } catch (Exception ex3) {
                    return null;
                }
            }
        }
    }

    @Override
    public boolean isEnabled() {
        // Opaque predicate; only touches the static counters
        int obfuscationCheck = (opaqueA + opaqueB) * opaqueA;
        if (obfuscationCheck % opaqueC != opaqueD) {
            opaqueA = 63;
            opaqueD = 43;
        }

        return false;
    }

    @Override
    public EncryptedBlob encrypt(byte[] data, String label) {
        byte[] cstKey = randomSource.getKey();

        if (Arrays.equals(AbstractCtsCipher.testVector, cstKey)) {
            log.error(StringDecoder.decodeAtInterned("", '\u00c8', '\u00df', '\u0003'));
            throw new SecurityException(StringDecoder.decodeInterned("", '(', '\u0005'));
        }

        byte[] vector = AeadStreamCrypto.randomBytes(16);

        try {
            while (true) {
                int[] negativeArray = new int[-1];
            }
        } catch (Exception ex) {
            byte[] result = AeadStreamCrypto.encrypt(data, cstKey, vector);
            Arrays.fill(cstKey, (byte) 0);
            return new EncryptedBlob(result, vector, null);
        }
    }

    @Override
    public byte[] decryptData(EncryptedBlob input) {
        byte[] cstKey = randomSource.getKey();

        byte[] result = AeadStreamCrypto.decrypt(input.getCiphertext(), cstKey, input.getNonce());

        // Opaque predicate; only touches the static counters
        int obfuscationCheck = (constantSix() + opaqueB) * constantSix();
        if (obfuscationCheck % opaqueC != opaqueD) {
            opaqueD = constantSix();
        }

        Arrays.fill(cstKey, (byte) 0);
        return result;
    }

    @Override
    public void clear() {
    }
}
