package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;

import java.io.IOException;

/**
 * A command of the Seos application: the APDU to send and how its response data reads.
 */
public abstract class Command<T> {
    private final ApduCommand apdu;

    protected Command(ApduCommand apdu) {
        this.apdu = apdu;
    }

    public ApduCommand apdu() {
        return apdu;
    }

    /** Reads the response data of a successful command. */
    public abstract T parse(byte[] responseData) throws IOException;
}
