/*
 * Pushes the app's property set to the endpoint server only when it differs from what was last
 * sent successfully. perform builds the map from the session and the given properties,
 * fingerprints it with Adler32 and compares that with the checksum in session storage; on a
 * mismatch it PUTs the map as JSON. Storage is written only after a successful response, so a
 * failed attempt is retried on the next run. Each return wraps the caller's callback in a
 * TransactionCallbackHandler, with an ApiException on failure.
 */
package sdk;

import app.lorvotor.ApiContext;
import app.lorvotor.HttpRequester;
import app.lorvotor.HttpResponse;
import app.lorvotor.Job;
import app.lorvotor.PropertyBuilder;
import app.lorvotor.ServiceException;
import app.lorvotor.TaskCallback;
import app.lorvotor.TransactionCallbackHandler;

import com.google.gson.Gson;
import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;
import com.assaabloy.mobilekeys.endpointApi.dto.UpdateProperties;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.zip.Adler32;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertiesUpdateOperation implements Job {
    private static final Logger LOG = LoggerFactory.getLogger(PropertiesUpdateOperation.class);

	private final HttpRequester client;
	private final MobileKeysCallback callback;
	private final ApiContext session;
	private final ApplicationProperty[] applicationProperties;

	public PropertiesUpdateOperation(HttpRequester client, MobileKeysCallback callback,
			ApiContext session, ApplicationProperty... applicationProperties) {
		this.client = client;
		this.callback = callback;
		this.session = session;
		this.applicationProperties = applicationProperties;
	}

	private String buildPropertiesUrl() {
		// The download URL is used as a prefix with no separator added, so it has to end with a
		// slash; the access token goes into the query string as stored.
		return 	session.getEndpointInfo().getDirectDownloadURL() + "v1/endpoint/" +
				session.getEndpointInfo().getSeosId() +
				"/properties?accessToken=" +
				session.getStorage().getAccessToken();
	}

	/**
	 * Adler32 runs over each key with its value, so clearing a value or moving it to another key
	 * changes the checksum.
	 */
	private long computeChecksum(Map<EndpointApiProperty, String> properties) {
		Adler32 checksum = new Adler32();
		for (Map.Entry<EndpointApiProperty, String> property : properties.entrySet()) {
			// Each entry is hashed as NAME=value plus a newline in UTF-8, in the map's iteration
			// order; a null value is hashed as the text null.
			checksum.update((property.getKey().name() + '=' + property.getValue() + '\n').getBytes(Charset.forName("UTF-8")));
		}
		return checksum.getValue();
	}

	@Override
	public TaskCallback perform() {
		Map<EndpointApiProperty, String> properties = PropertyBuilder.buildProperties(session, applicationProperties);
		long checksum = computeChecksum(properties);

		// only send the properties when they changed since the last successful update
		if (session.getStorage().getPropertiesChecksum() != checksum) {
			try {
                String body = new Gson().toJson(new UpdateProperties().withProperties(properties));
                HttpResponse response = client.requestWithBody(buildPropertiesUrl(), body, HttpRequester.HttpMethod.PUT);
                if (!response.isSuccess()) {
                    return new TransactionCallbackHandler(callback, new ApiException(InternalErrorCode.INTERNAL_ERROR, "Request failed with status code " + response.getStatusCode() +", body: "+response.getBody()));
                }
                session.getStorage().setPropertiesChecksum(checksum);
				// The timestamp, in wall-clock milliseconds, is kept per getSeosId() value and
				// only for personalized endpoints.
				if(session.getEndpointInfo().isPersonalized()){
					session.getStorage().setLastPropertiesUpdate(session.getEndpointInfo().getSeosId(), System.currentTimeMillis());
				}
			} catch (ServiceException e) {
                // Only ServiceException is caught; it is logged at warn level and reported as
                // SERVER_COMMUNICATION_FAILED.
                LOG.warn(e.getMessage());
                return new TransactionCallbackHandler(callback, new ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, e));
			}
		}
		// Reached both when nothing changed, with no request sent, and after a successful update.
		return new TransactionCallbackHandler (callback);
	}
}
