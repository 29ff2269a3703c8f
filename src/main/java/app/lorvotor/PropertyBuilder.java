package app.lorvotor;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;

import java.util.EnumMap;
import java.util.Map;

/**
 * The properties of the endpoint that its server keeps: the device's, then those that the app
 * gives, which take precedence.
 */
public final class PropertyBuilder {
    private PropertyBuilder() {
    }

    public static Map<EndpointApiProperty, String> buildProperties(ApiContext context,
                                                                   ApplicationProperty... applicationProperties) {
        ClientStorage storage = context.getStorage();
        Map<EndpointApiProperty, String> properties = new EnumMap<>(EndpointApiProperty.class);
        properties.put(EndpointApiProperty.DEVICE_MODEL, storage.getModel());
        properties.put(EndpointApiProperty.OS_VERSION, storage.getVersion());
        properties.put(EndpointApiProperty.LOCALE, storage.getLocale());
        for (ApplicationProperty property : applicationProperties) {
            properties.put(property.getKey(), property.getValue());
        }
        return properties;
    }
}
