/*
 * Builds SessionStarter instances from fixed lists of Validatable checks: one client-state check
 * for a key list and three device checks for an empty one.
 */
package app.lorvotor;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;

import java.util.Arrays;
import java.util.List;
import java.util.Queue;

public class ProtocolTaskFactory extends KeyListBuilder
{
    private final Context context;

    public ProtocolTaskFactory(Context context)
    {
        this.context = context;
    }

    @Override
    public SessionStarter buildKeyList(MobileKeysCallback eventListener, HttpRequester requester,
            ApiContext deviceAuth, ClientStorage clientStorage, Queue<ServiceKey> pool, List<ApplicationProperty> appProperties)
    {
        // The explicit <Validatable> type argument makes asList return List<Validatable> rather
        // than a list typed to the single element's own class. The other parameters are not used
        // here.
        List<Validatable> list = Arrays
                .<Validatable> asList(new ClientStateCheck(clientStorage));
        return new SessionStarter(list, eventListener);
    }

    @Override
    public SessionStarter emptyKeyList()
    {
        List<Validatable> list = Arrays.<Validatable> asList(new DeviceKeyProvider(context), new DeviceStateCheck(context),
                new SecureKeyStorage(context));
        // This starter gets the three device checks in the order listed and no callback listener.
        return new SessionStarter(list, null);
    }
}
