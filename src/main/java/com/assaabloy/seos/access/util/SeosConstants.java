package com.assaabloy.seos.access.util;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

/**
 * The application identifiers of the vault's two card applets.
 */
public final class SeosConstants {
    private static final String SEOS_APPLET_AID = "A0000004400006010001";
    private static final String SEOS_FILE_SYSTEM_APPLET_AID = "A0000004400006020001";

    private SeosConstants() {
    }

    public static byte[] getSeosAppletAid() {
        return HexUtils.toBytes(SEOS_APPLET_AID);
    }

    public static byte[] getSeosFileSystemAppletAid() {
        return HexUtils.toBytes(SEOS_FILE_SYSTEM_APPLET_AID);
    }
}
