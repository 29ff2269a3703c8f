/*
 * Validates stored client state by returning true or throwing, never by returning false.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientStateCheck implements Validatable {
    private static final Logger log = LoggerFactory.getLogger(ClientStateCheck.class);
    private final ClientStorage store;

    public ClientStateCheck(ClientStorage store) {
        this.store = store;
    }

    @Override
    public boolean isValid() {
        // Both a non-null access token and the store's own isValid are required. Any other case
        // throws ApiException with ENDPOINT_ERROR, so callers must catch it rather than test for
        // false.
        boolean valid = this.store.getAccessToken() != null && this.store.isValid();
        if (!valid) {
            log.warn("Client state is to old, clear and personalize");
            throw new ApiException(InternalErrorCode.ENDPOINT_ERROR);
        } else {
            return true;
        }
    }
}
