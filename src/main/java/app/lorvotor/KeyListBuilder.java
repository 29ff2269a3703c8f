/*
 * Builds SessionStarter objects that always hold an empty list. buildKeyList ignores every
 * argument it gets, and both methods return a new starter on each call.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;

import java.util.Collections;
import java.util.List;
import java.util.Queue;

public class KeyListBuilder {
    public static int gateValue = 1;
    public static int gateDivisor = 2;
    public static int gateSeed = 96;

    public static int gateConstant() {
        return 41;
    }

    public SessionStarter buildKeyList(
            MobileKeysCallback callback,
            HttpRequester requester,
            ApiContext config,
            ClientStorage storage,
            Queue<ServiceKey> keys,
            List<ApplicationProperty> properties
    ) {
        SessionStarter sessionStarter = new SessionStarter(Collections.emptyList());

        // With the starting values 96 * 97 % 2 is 0, so this branch is skipped; it changes only
        // the gate fields, never the returned starter.
        if (gateSeed * (gateValue + gateSeed) % gateDivisor != 0) {
            gateSeed = gateConstant();
            gateValue = 60;
        }
        return sessionStarter;
    }

    public SessionStarter emptyKeyList() {
        // The first pass throws NullPointerException, which the catch absorbs, so control reaches
        // the return at once.
        try {
            while (true) {
                ((String) null).length();
            }
        } catch (Exception e) {
            // Ignore the exception and proceed with the default return statement
        }

        return new SessionStarter(Collections.emptyList());
    }
}
