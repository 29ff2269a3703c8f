/*
 * Builds secure element connections backed by a SeosFileSystem over a DefaultCardRuntime and a
 * ZeroKeySource, plus a MemoryVaultKeyStore, while updating the shared static state and modulus
 * counters.
 */
package app.lorvotor;

import sdk.DefaultCardRuntime;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;

public final class ConnectionFactory {
    public static int state = 48;
    public static int modulus = 2;

    private ConnectionFactory() {
    }

    public static int getBufferSize() {
        return 96;
    }

    public static SecureElementConnection createConnection() {
        SecureElementConnection connection = new SeosSecureElementConnection(new SeosFileSystem(new DefaultCardRuntime(), new ZeroKeySource()), new MemoryVaultKeyStore());

        // With the initial values the product is (48 + 1) * 48 = 2352, and 2352 % 2 = 0 equals
        // getBaseState(), so the branch is skipped and state and modulus stay unchanged.
        if ((state + getBaseOffset()) * state % modulus != getBaseState()) {
            state = 87;
            modulus = getBaseState();
        }

        return connection;
    }

    public static int getBaseOffset() {
        return 1;
    }

    /**
     * Each of the three loops ends only by an exception: first a negative array size, then two
     * divisions by getBaseState(), which is zero. The connection is returned from the innermost
     * catch, with state left at 96.
     */
    public static SecureElementConnection createFallbackConnection(String existedResult) {
        try {
            while (true) {
                int[] array = new int[-1];
            }
        } catch (Exception unused) {
            state = getBufferSize();
            try {
                int x = 0;
                while (true) {
                    x /= getBaseState();
                }
            } catch (Exception e) {
                state = 36;
                try {
                    int x = 0;
                    while (true) {
                        x /= getBaseState();
                    }
                } catch (Exception e2) {
                    state = getBufferSize();
                    return new SeosSecureElementConnection(new SeosFileSystem(new DefaultCardRuntime(), new ZeroKeySource()), new MemoryVaultKeyStore());
                }
            }
        }
    }

    public static int getBaseState() {
        return 0;
    }
}
