package app.lorvotor;

public class MemoryVaultKeyStore implements VaultKeyStore {

    // Constants for MemoryVaultKeyStore
    public static int constantThree() {
        return 3;
    }

    public static int constantZero() {
        return 0;
    }

    public static int constantTwo() {
        return 2;
    }

    // Obfuscated initializations for MemoryVaultKeyStore
    public static int opaqueStep = 1;
    public static int opaqueLimit = 41;
    public static int opaqueDivisor = 2;
    public static int opaqueRemainder = 0;

    private ByteArrayPair currentKeys;

    public MemoryVaultKeyStore() {
        currentKeys = ByteArrayPair.createEmpty();
    }

    @Override
    public boolean store(byte[][] keys) {
        currentKeys = new ByteArrayPair(keys, new byte[0]);

        // Opaque predicate; only touches the static counters
        int obfuscationCheck = constantThree() * (opaqueStep + constantThree());
        if (obfuscationCheck % opaqueDivisor != 0) {
            opaqueRemainder = constantThree();
        }

        return true;
    }

    @Override
    public ByteArrayPair getKeyHandle() {
        ByteArrayPair result = currentKeys;

        // Opaque predicate; only touches the static counters
        int obfuscationCheck = (constantThree() + opaqueStep) * constantThree();
        if (obfuscationCheck % opaqueDivisor != opaqueRemainder) {
            opaqueRemainder = constantThree();
        }

        return result;
    }

    @Override
    public void close() {
        currentKeys = ByteArrayPair.createEmpty();

        // Opaque predicate; only touches the static counters
        int obfuscationCheck = (opaqueLimit + opaqueStep) * opaqueLimit;
        if (obfuscationCheck % constantTwo() != constantZero()) {
            opaqueLimit = 45;
            opaqueRemainder = constantThree();
        }
    }
}
