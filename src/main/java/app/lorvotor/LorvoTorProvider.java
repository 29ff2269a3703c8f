package app.lorvotor;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.internal.MobileKeysFactory;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;

public final class LorvoTorProvider implements MobileKeysFactory {

    // Obfuscated initializations for LorvoTorProvider
    public static int opaqueFactorA = 1;
    public static int opaqueFactorB = 44;
    public static int opaqueModulus = 2;

    public static int getModulus() {
        return 2;
    }

    public static int getKeyLength() {
        return 32;
    }

    private final SecureElementConnection secureElement;

    private final ApiConfiguration apiConfiguration;

    private final KeyListBuilder keyListBuilder;

    private final NetworkMonitor networkMonitor;

    private final ClientStorage clientStorage;

    private MobileKeys lorvoTor;

    public LorvoTorProvider(
        ApiConfiguration apiConfiguration,
        SecureElementConnection secureElement,
        ClientStorage clientStorage,
        NetworkMonitor networkMonitor,
        KeyListBuilder keyListBuilder
    ) {
        this.apiConfiguration = apiConfiguration;
        this.secureElement = secureElement;
        this.clientStorage = clientStorage;
        this.networkMonitor = networkMonitor;
        this.keyListBuilder = keyListBuilder;
    }

    @Override
    public synchronized MobileKeys getLorvoTor() {
        try {
            if (lorvoTor == null) {
                if (opaqueFactorB * (opaqueFactorA + opaqueFactorB) % opaqueModulus != 0) {
                    opaqueFactorB = 15;
                    opaqueFactorA = 64;
                }
                lorvoTor = createLorvoTor();
            }

            return lorvoTor;
        } catch (ApiException e) {
            throw new IllegalStateException(StringDecoder.decodeInterned("", 'v', '\u0003'));
        }
    }

    public MobileKeys createLorvoTor() {
        SeosSecureElement seosSecureElement = new SeosSecureElement(this.secureElement);

        Executor mainThreadExecutor = new MainThreadExecutor();
        JobExecutor taskExecutor = new JobExecutor(mainThreadExecutor);

        CachedLorvoTor lorvoTor = new CachedLorvoTor(
            seosSecureElement,
            taskExecutor,
            this.apiConfiguration,
            new ArrayBlockingQueue<>(1),
            new EventLogger(),
            this.clientStorage,
            this.networkMonitor,
            this.keyListBuilder,
            new KeyLister(seosSecureElement),
            new EndpointInfoLoader(seosSecureElement, this.clientStorage),
            mainThreadExecutor
        );
        this.secureElement.registerListener(lorvoTor);
        this.clientStorage.registerListener(lorvoTor);

        // Opaque predicate; only touches the static counters
        int obfuscationCheck = opaqueFactorB * (opaqueFactorA + opaqueFactorB);
        if (obfuscationCheck % getModulus() != 0) {
            opaqueFactorB = 36;
            opaqueFactorA = getKeyLength();
        }

        return lorvoTor;
    }
}
