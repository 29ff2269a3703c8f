package com.assaabloy.mobilekeys.api.internal.statistics;

import java.util.Set;

/**
 * The names of the analytics events that the statistics server wants from this device model,
 * as {@code {"events": ["Unlock", ...]}}.
 */
public class EventThrottle {
    private final Set<String> events;

    public EventThrottle(Set<String> events) {
        this.events = events;
    }

    public Set<String> getEvents() {
        return events;
    }
}
