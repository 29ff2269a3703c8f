package com.mixpanel.android.mpmetrics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the client of an outside analytics service: it keeps what it is given in memory
 * and sends nothing. Only the members that the app calls are here.
 */
public class MixpanelAPI {
    private static final Map<String, MixpanelAPI> INSTANCES = new HashMap<>();

    private final Map<String, Object> superProperties = new HashMap<>();
    private final Map<String, Long> eventTimers = new HashMap<>();
    private final List<Map<String, Object>> trackedEvents = new ArrayList<>();
    private final People people = new People();
    private String distinctId;

    /** One instance per project token, as the service's client keeps them. */
    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        MixpanelAPI instance = INSTANCES.get(token);
        if (instance == null) {
            instance = new MixpanelAPI();
            INSTANCES.put(token, instance);
        }
        return instance;
    }

    public void identify(String distinctId) {
        this.distinctId = distinctId;
    }

    public People getPeople() {
        return people;
    }

    /** Records an event with the super properties, the distinct id and, if timed, its duration. */
    public synchronized void trackMap(String eventName, Map<String, Object> properties) {
        Map<String, Object> event = new HashMap<>(superProperties);
        event.putAll(properties);
        event.put("event", eventName);
        event.put("distinct_id", distinctId);
        Long started = eventTimers.remove(eventName);
        if (started != null) {
            event.put("$duration", (System.currentTimeMillis() - started) / 1000.0);
        }
        trackedEvents.add(event);
    }

    public synchronized void timeEvent(String eventName) {
        eventTimers.put(eventName, System.currentTimeMillis());
    }

    public synchronized void registerSuperPropertiesMap(Map<String, Object> properties) {
        superProperties.putAll(properties);
    }

    public synchronized List<Map<String, Object>> getTrackedEvents() {
        return new ArrayList<>(trackedEvents);
    }

    /** The profile of the identified user. */
    public class People {
        private final Map<String, Object> properties = new HashMap<>();
        private String profileId;

        public void identify(String distinctId) {
            profileId = distinctId;
        }

        public synchronized void set(String property, Object value) {
            properties.put(property, value);
        }

        /** Adds each amount to the property's current number. */
        public synchronized void increment(Map<String, ? extends Number> amounts) {
            for (Map.Entry<String, ? extends Number> amount : amounts.entrySet()) {
                Object current = properties.get(amount.getKey());
                double base = current instanceof Number ? ((Number) current).doubleValue() : 0;
                properties.put(amount.getKey(), base + amount.getValue().doubleValue());
            }
        }
    }
}
