package com.assaabloy.seos.access.domain;

import java.util.Arrays;

/**
 * The endpoint's parameters in the vault: its Seos id, a big-endian number of up to eight bytes,
 * which is 0 until the endpoint is personalised.
 */
public class EndpointParameters {
    private final byte[] data;

    public EndpointParameters(byte[] data) {
        this.data = data.clone();
    }

    public long seosId() {
        long id = 0;
        for (byte b : data) {
            id = (id << 8) | (b & 0xFF);
        }
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EndpointParameters && Arrays.equals(data, ((EndpointParameters) o).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }
}
