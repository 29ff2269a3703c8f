package com.assaabloy.mobilekeys.endpointApi.dto;

/** The server has nothing yet: ask again after the interval. */
public class PollForMoreData extends SetupCommand {
    private long pollIntervalMillis;

    public long getPollIntervalMillis() {
        return pollIntervalMillis;
    }
}
