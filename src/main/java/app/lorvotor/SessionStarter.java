package app.lorvotor;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionStarter implements Job {

    private final List<Validatable> checks;
    private final MobileKeysCallback callback;

    public static int checkFactor = 61;
    public static int checkDivisor = 2;
    public static int checkOffset = 1;

    private static final Logger log = LoggerFactory.getLogger(SessionStarter.class);

    // Opaque consistency check on the static counters
    static {
        if (getBaseValue() * (getUnitValue() + getBaseValue()) % checkDivisor != 0) {
            checkFactor = getBaseValue();
            checkOffset = 70;
        }
    }

    public static int getBaseValue() {
        return 46;
    }

    public static int getUnitValue() {
        return 1;
    }

    public SessionStarter(List<Validatable> checks) {
        this.checks = checks;
        this.callback = null;
    }

    public SessionStarter(List<Validatable> checks, MobileKeysCallback callback) {
        this.checks = checks;
        this.callback = callback;
    }

    @Override
    public TaskCallback perform() {
        log.debug(StringDecoder.decodeInterned("", '\u00f5', '\0'), checks.size());
        if (checkFactor * (checkOffset + checkFactor) % checkDivisor != 0){
            checkFactor = getBaseValue();
            checkOffset = 56;
        }
        for (Validatable v : checks) {
            log.debug(StringDecoder.decodeAtInterned("", '\u00a6', 'L', '\u0001'), v.getClass());
            try {
                boolean valid = v.isValid();
                if (!valid) {
                    log.error(StringDecoder.decodeAtInterned("", 'x', 'L', '\u0003'), v.getClass());
                    throw new RuntimeException(StringDecoder.decodeAtInterned("", 'J', 'L', '\0'));
                }
            } catch (ApiException e) {
                log.error(StringDecoder.decodeAtInterned("", '\u00d9', 'g', '\0'), v.getClass(), e);
                throw new RuntimeException(StringDecoder.decodeAtInterned("", 'a', '\n', '\0'));
            }
        }
        if (callback != null) {
            return new TransactionCallbackHandler(callback);
        }
        return new FixedTaskCallback(true);
    }

}
