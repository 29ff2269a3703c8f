package app.lorvotor;

import lorvotor.StatusChecks;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import lorvotor.StatusChecks;
import com.assaabloy.mobilekeys.api.MobileKeys;
import lorvotor.StatusChecks;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import lorvotor.StatusChecks;
import com.assaabloy.seos.access.Select;
import lorvotor.StatusChecks;
import com.assaabloy.seos.access.Session;
import lorvotor.StatusChecks;
import com.assaabloy.seos.access.SessionException;
import lorvotor.StatusChecks;
import com.assaabloy.seos.access.SessionParameters;
import lorvotor.StatusChecks;
import com.assaabloy.seos.access.auth.GenesisPrivacyKeyset;
import lorvotor.StatusChecks;
import com.assaabloy.seos.access.commands.CommandResult;
import lorvotor.StatusChecks;
import com.assaabloy.seos.access.commands.Commands;
import lorvotor.StatusChecks;
import com.assaabloy.seos.access.commands.SeosObjects;
import lorvotor.StatusChecks;
import com.assaabloy.seos.access.domain.DataObject;
import lorvotor.StatusChecks;
import com.assaabloy.seos.access.domain.EndpointParameters;

public class EndpointInfoLoader {
    private final SeosSecureElement sessionProvider;
    private final ClientStorage config;

    public EndpointInfoLoader(SeosSecureElement sessionProvider, ClientStorage config) {
        this.sessionProvider = sessionProvider;
        this.config = config;
    }

    private EndpointInfo readEndpointInfo(Session session) {
        CommandResult endpointResult = session.execute(Commands.getSeosObject(SeosObjects.ENDPOINT_PARAMETERS));
        StatusChecks.checkStatus(endpointResult, "Get endpoint info");
        CommandResult metaDataResult = session.execute(Commands.getSeosObject(SeosObjects.dataObject(ServerMetadata.metadataTag)));
        StatusChecks.checkStatus(metaDataResult, "Get server data");
        ServerMetadata serverMetadata = metaDataResult.hasResponseData() ?
                ServerMetadata.parse(((DataObject) metaDataResult.responseData()).seosData()) :
                ServerMetadata.defaultMetadata;

        if (endpointResult.hasResponseData()) {
            return new EndpointInfo(serverMetadata, (EndpointParameters) endpointResult.responseData(),
                    session.selectionResult(), config.getLocale(), config);
        }

        throw new SecureElementException("Permission denied reading endpoint info");
    }

    public EndpointInfo getEndpointInfo() {
        Session session = null;
        try {
            try {
                session = sessionProvider.openSession(MobileKeys.ADMIN_SESSION_PARAMS);
            } catch (SessionException e) {
                session = sessionProvider.openSession(new SessionParameters.Builder()
                        .setSelection(Select.selectEmptySeos())
                        .setPrivacyKeyset(new GenesisPrivacyKeyset())
                        .build());
            }
            return readEndpointInfo(session);
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }
}
