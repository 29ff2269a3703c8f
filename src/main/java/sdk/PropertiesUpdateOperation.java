package sdk;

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

public class PropertiesUpdateOperation implements ApiOperation {
    private static final Logger LOG = LoggerFactory.getLogger(EndpointManager.class);

	private final RestClient client;
	private final MobileKeysCallback callback;
	private final EndpointContext session;
	private final ApplicationProperty[] applicationProperties;

	public PropertiesUpdateOperation(RestClient client, MobileKeysCallback callback,
			EndpointContext session, ApplicationProperty... applicationProperties) {
		this.client = client;
		this.callback = callback;
		this.session = session;
		this.applicationProperties = applicationProperties;
	}

	private String buildPropertiesUrl() {
		return 	session.getEndpointInfo().getDirectDownloadURL() + "v1/endpoint/" +
				session.getEndpointInfo().getSeosId() +
				"/properties?accessToken=" +
				session.getStorage().getAccessToken();
	}

	/**
	 * Empty and null values are skipped, so removing such a property leaves the checksum
	 * unchanged. Because Adler32 runs over concatenated values, the result depends on map
	 * iteration order and not on keys.
	 */
	private long computeChecksum(Map<EndpointApiProperty, String> properties) {
		Adler32 checksum = new Adler32();
		for (String s : properties.values()) {
			if (s != null && !s.isEmpty()) {
				checksum.update(s.getBytes(Charset.forName("UTF-8")));
			}
		}
		return checksum.getValue();
	}

	@Override
	public ApiOperationResult perform() {
		Map<EndpointApiProperty, String> properties = EndpointPropertiesBuilder.build(session.getEndpointInfo(),
				session.getStorage(), session.getPlatformInfo(), applicationProperties);
		long checksum = computeChecksum(properties);

		// only send the properties when they changed since the last successful update
		if (session.getStorage().getPropertiesChecksum() != checksum) {
			try {
                String body = new Gson().toJson(new UpdateProperties().withProperties(properties));
                // The access token travels in the query string built by buildPropertiesUrl.
                RestResponse response = client.request(buildPropertiesUrl(), body, RestClient.HttpMethod.PUT);
                if (!response.isSuccessful()) {
                    return new CallbackResult(callback, new ApiException(InternalErrorCode.INTERNAL_ERROR, "Request failed with status code " + response.getStatusCode() +", body: "+response.getBody()));
                }
                session.getStorage().setPropertiesChecksum(checksum);
				// The update time is recorded only for personalized endpoints, keyed by Seos ID.
				if(session.getEndpointInfo().isPersonalized()){
					session.getStorage().setLastPropertiesUpdate(session.getEndpointInfo().getSeosId(), System.currentTimeMillis());
				}
			} catch (RequestException e) {
                LOG.warn(e.getMessage());
                return new CallbackResult(callback, new ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, e));
			}
		}
		return new CallbackResult (callback);
	}
}
