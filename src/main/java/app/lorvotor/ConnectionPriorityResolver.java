/*
 * Chooses whether connection priority is applied before or after connecting. The device
 * manufacturer and product, both lowercased, are matched against a set of (manufacturer, product)
 * pairs. A pair with ALL_MODELS_MARKER as its second value covers every product of that
 * manufacturer.
 */
package app.lorvotor;

import android.os.Build;
import android.util.Pair;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionPriorityResolver {

    private static final Logger log = LoggerFactory.getLogger(ConnectionPriorityResolver.class);

    public static final String ALL_MODELS_MARKER = "ALL_MODELS";
    private static final String UNSET_VALUE = "not set";

    /**
     * Build values that are null become "not set", so the pairs below never hold null.
     */
    private static final String manufacturer =
            android.os.Build.MANUFACTURER != null ? android.os.Build.MANUFACTURER.toLowerCase() : UNSET_VALUE;

    private static final String brand =
            android.os.Build.BRAND != null ? android.os.Build.BRAND.toLowerCase() : UNSET_VALUE;

    private static final String product =
            android.os.Build.PRODUCT != null ? android.os.Build.PRODUCT.toLowerCase() : UNSET_VALUE;

    private static final String model =
            android.os.Build.MODEL != null ? android.os.Build.MODEL.toLowerCase() : UNSET_VALUE;

    private final Pair<String, String> manufacturerProductPair = new Pair<>(manufacturer, product);
    private final Pair<String, String> manufacturerAllModelsPair = new Pair<>(manufacturer, ALL_MODELS_MARKER);
    private final Set<Pair<String, String>> priorityOverrides = new HashSet<>();

    /**
     * Default override list; its entries must be lowercase, since the device values are lowercased
     * before comparison.
     */
    public ConnectionPriorityResolver() {
        this(new HashSet<>(Collections.singletonList(
                Pair.create("huawei", "gra-l09")
        )));
    }

    public ConnectionPriorityResolver(Set<Pair<String, String>> overrides) {
        log.debug("Running on {} {}", manufacturer, product);
        priorityOverrides.addAll(overrides);
    }

    /**
     * Pair equality compares both members, so a device reporting "HUAWEI" and "GRA-L09" becomes
     * ("huawei", "gra-l09"), matches the default entry and gets AFTER_CONNECTED; any unmatched
     * device gets BEFORE_CONNECTED.
     */
    public ConnectionConfig.ConnectMode getConnectionPriority() {
        if (priorityOverrides.contains(manufacturerAllModelsPair) ||
                priorityOverrides.contains(manufacturerProductPair)) {
            log.debug("Connection priority strategy for {} {}: after connected", manufacturer, product);
            return ConnectionConfig.ConnectMode.AFTER_CONNECTED;
        }

        log.debug("Connection priority strategy for {} {}: before connected (default)", manufacturer, product);
        return ConnectionConfig.ConnectMode.BEFORE_CONNECTED;
    }
}
