package com.assaabloy.mobilekeys.api;

/**
 * One step of a server exchange.
 */
public class ProgressEvent {
    private final ProgressType type;

    public ProgressEvent(ProgressType type) {
        this.type = type;
    }

    public ProgressType getType() {
        return type;
    }
}
