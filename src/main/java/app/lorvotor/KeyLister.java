/*
 * Lists the mobile keys on a secure element. listKeys opens an admin session, runs one list-ADF
 * command, wraps each returned Oid and Metadata pair in a MobileKey, and closes the session in
 * finally even when listing throws. listAllKeys and listAvailableKeys differ only in the boolean
 * passed through as the second argument of Commands.listAdf.
 */
package app.lorvotor;

import lorvotor.StatusChecks;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.util.SeosException;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class KeyLister {

    private final SeosSecureElement sessionOpener;

    public KeyLister(SeosSecureElement sessionOpener) {
        this.sessionOpener = sessionOpener;
    }

    private List<MobileKey> toLorvoTor(Map<Oid, Metadata> adfs) {
        // Keys are appended in the map's iteration order.
        List<MobileKey> lorvoTor = new LinkedList<>();
        for (Map.Entry<Oid, Metadata> adfEntry : adfs.entrySet()) {
            lorvoTor.add(new MobileKey(adfEntry.getKey(), adfEntry.getValue()));
        }
        return lorvoTor;
    }

    private List<MobileKey> listKeys(boolean includeRevoked) {
        Session session = null;
        try {
            session = sessionOpener.openSession(MobileKeys.ADMIN_SESSION_PARAMS);
            Map<Oid, Metadata> adfs = listAdfs(session, includeRevoked);
            return toLorvoTor(adfs);
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    private Map<Oid, Metadata> listAdfs(Session session, boolean inclMetadata) {
        try {
            // The first listAdf argument is always true; only the second varies between callers.
            CommandResult result = session.execute(Commands.listAdf(true, inclMetadata));
            StatusChecks.checkStatus(result, "List keys");

            // The response is cast to a map unchecked; if it is not a Map, the ClassCastException
            // is turned into an UNKNOWN_ERROR ApiException below.
            return (Map<Oid, Metadata>) result.responseData();
        } catch (SeosException e) {
            throw new SecureElementException("Failed to list ADF", e);
        } catch (Exception e) {
            // Catches everything else, including anything checkStatus throws that is not a
            // SeosException.
            throw new ApiException(InternalErrorCode.UNKNOWN_ERROR, e);
        }
    }

    public List<MobileKey> listAllKeys() {
        return listKeys(true);
    }

    public List<MobileKey> listAvailableKeys() {
        return listKeys(false);
    }

}
