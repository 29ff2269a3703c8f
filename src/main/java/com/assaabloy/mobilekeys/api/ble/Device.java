package com.assaabloy.mobilekeys.api.ble;

/**
 * A Bluetooth peer, known by its address; its name is refreshed on each scan.
 */
public class Device {
    private final String address;
    private String name;

    public Device(String address, String name) {
        this.address = address;
        this.name = name;
    }

    public String address() {
        return address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
