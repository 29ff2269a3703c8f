/*
 * Reads endpoint details from a Seos secure element and wraps them in an EndpointInfo.
 * getEndpointInfo opens a session first with the admin session parameters, and falls back to an
 * empty-Seos selection with a Genesis privacy keyset if that open throws SessionException.
 * readEndpointInfo then fetches the endpoint parameters and server metadata objects over that
 * session. The session is closed afterwards whether reading succeeded or not.
 */
package app.lorvotor;

import lorvotor.StatusChecks;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.auth.GenesisPrivacyKeyset;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.assaabloy.seos.access.domain.DataObject;
import com.assaabloy.seos.access.domain.EndpointParameters;

public class EndpointInfoLoader {
    private final SeosSecureElement secureElement;
    private final ClientStorage storage;

    public EndpointInfoLoader(SeosSecureElement secureElement, ClientStorage storage) {
        this.secureElement = secureElement;
        this.storage = storage;
    }

    private EndpointInfo readEndpointInfo(Session session) {
        CommandResult endpointResult = session.execute(Commands.getSeosObject(SeosObjects.ENDPOINT_PARAMETERS));
        StatusChecks.checkStatus(endpointResult, "Get endpoint info");
        CommandResult metaDataResult = session.execute(Commands.getSeosObject(SeosObjects.dataObject(ServerMetadata.metadataTag)));
        StatusChecks.checkStatus(metaDataResult, "Get server data");
        // A metadata read that passes its status check but returns no data falls back to the
        // default metadata, so only the endpoint parameters are required.
        ServerMetadata serverMetadata = metaDataResult.hasResponseData() ?
                ServerMetadata.parse(((DataObject) metaDataResult.responseData()).seosData()) :
                ServerMetadata.defaultMetadata;

        // A passing status with no endpoint data is treated as a permission failure under this
        // session and surfaces as SecureElementException.
        if (endpointResult.hasResponseData()) {
            return new EndpointInfo(serverMetadata, (EndpointParameters) endpointResult.responseData(),
                    session.selectionResult(), storage.getLocale(), storage);
        }

        throw new SecureElementException("Permission denied reading endpoint info");
    }

    public EndpointInfo getEndpointInfo() {
        Session session = null;
        try {
            try {
                session = secureElement.openSession(MobileKeys.ADMIN_SESSION_PARAMS);
            } catch (SessionException e) {
                // Only a SessionException from the admin open triggers this fallback; if this open
                // also throws, the exception propagates with session still null.
                session = secureElement.openSession(new SessionParameters.Builder()
                        .setSelection(Select.selectEmptySeos())
                        .setPrivacyKeyset(new GenesisPrivacyKeyset())
                        .build());
            }
            return readEndpointInfo(session);
        } finally {
            // The null check covers the case where neither open produced a session, so close is
            // only called on a session that was opened.
            if (session != null) {
                session.close();
            }
        }
    }
}
