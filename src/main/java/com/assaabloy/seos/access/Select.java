package com.assaabloy.seos.access;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.util.SeosConstants;

/**
 * What a session selects: the Seos application itself, or one of its ADFs.
 */
public final class Select {
    private static final byte P1_EXTENDED = 0x04;

    private final ApduCommand command;

    private Select(ApduCommand command) {
        this.command = command;
    }

    public static Select selectEmptySeos() {
        return new Select(SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid()));
    }

    public static Select extendedSelectAdf(Oid oid) {
        return new Select(SeosApduFactory.selectAdfCommand(P1_EXTENDED, new byte[][] {oid.seosData()}));
    }

    public ApduCommand command() {
        return command;
    }
}
