package com.assaabloy.seos.access.apdu;

import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

/**
 * Builds the APDUs of the Seos application. SELECT, GET DATA, PUT DATA, GET RESPONSE and
 * GENERAL AUTHENTICATE are the ISO 7816-4 commands; the others are the application's own, in the
 * proprietary class 80, and the card applet answers the same codes.
 */
public final class SeosApduFactory {
    private static final int CLA_ISO = 0x00;
    private static final int CLA_PROPRIETARY = 0x80;

    private static final int INS_SELECT = 0xA4;
    private static final int INS_GET_DATA = 0xCB;
    private static final int INS_PUT_DATA = 0xDB;
    private static final int INS_GET_RESPONSE = 0xC0;
    private static final int INS_GENERAL_AUTHENTICATE = 0x87;

    public static final int INS_SELECT_ADF = 0xA5;
    public static final int INS_LIST_ADF = 0xA6;
    public static final int INS_AMR = 0xA0;
    public static final int INS_ACTIVATE = 0x44;
    public static final int INS_DEACTIVATE = 0x04;
    public static final int INS_REMOVE_APPLICATION = 0xE4;
    public static final int INS_AKE = 0x88;
    public static final int INS_AUTHENTICATE_ECC = 0x86;
    public static final int INS_CLEAR_FILE_SYSTEM = 0xE0;
    public static final int INS_INITIALIZE_FILE_SYSTEM = 0xE2;

    private static final int P1_SELECT_BY_AID = 0x04;
    private static final int P1_ADMIN_SELECT = 0x04;
    private static final int P1_GLOBAL_WITH_RESPONSE = 0x06;
    private static final int P1_GLOBAL = 0x07;
    private static final int P1_GLOBAL_ADF = 0x00;
    private static final int P1_ONE_ADF = 0x01;
    private static final int P1_GLOBAL_ONE_TIME = 0x02;

    private SeosApduFactory() {
    }

    public static ApduCommand selectAidCommand(byte[] aid) {
        return new ApduCommand(CLA_ISO, INS_SELECT, P1_SELECT_BY_AID, 0x00, aid, 256);
    }

    /** Selects the first ADF of the list that the card holds; each entry is an OID's content. */
    public static ApduCommand selectAdfCommand(byte p1, byte[][] oids) {
        return new ApduCommand(CLA_PROPRIETARY, INS_SELECT_ADF, p1, 0x00, oidList(oids), 256);
    }

    public static ApduCommand adminSelectAdfCommand(byte[][] oids) {
        return new ApduCommand(CLA_PROPRIETARY, INS_SELECT_ADF, P1_ADMIN_SELECT, 0x01, oidList(oids), 256);
    }

    /** Bit 0 of P2 asks for each ADF's metadata, bit 1 for the changed ADFs only. */
    public static ApduCommand listAdfCommand(boolean includeMetadata, boolean changedOnly) {
        int p2 = (includeMetadata ? 0x01 : 0) | (changedOnly ? 0x02 : 0);
        return new ApduCommand(CLA_PROPRIETARY, INS_LIST_ADF, 0x00, p2, null, 256);
    }

    public static ApduCommand selectGlobalAdfWithResponseCommand(byte keyReference) {
        return new ApduCommand(CLA_PROPRIETARY, INS_SELECT_ADF, P1_GLOBAL_WITH_RESPONSE, keyReference, null, 256);
    }

    public static ApduCommand selectGlobalAdfCommand() {
        return new ApduCommand(CLA_PROPRIETARY, INS_SELECT_ADF, P1_GLOBAL, 0x00, null, null);
    }

    public static ApduCommand getChallengeCommand(byte keyReference, byte[] template) {
        return new ApduCommand(CLA_ISO, INS_GENERAL_AUTHENTICATE, 0x00, keyReference, template, 256);
    }

    /** GET DATA of the objects that the data names: a tag list (5C) or a header list (4D). */
    public static ApduCommand getDataCommand(byte[] data) {
        return new ApduCommand(CLA_ISO, INS_GET_DATA, 0x3F, 0xFF, data, 256);
    }

    public static ApduCommand putDataCommand() {
        return new ApduCommand(CLA_ISO, INS_PUT_DATA, 0x3F, 0xFF, null, null);
    }

    public static ApduCommand amrCommand() {
        return new ApduCommand(CLA_PROPRIETARY, INS_AMR, 0x00, 0x00, null, null);
    }

    public static ApduCommand removeApplicationCommand(Oid oid) {
        return new ApduCommand(CLA_PROPRIETARY, INS_REMOVE_APPLICATION, 0x00, 0x00, oid.tlvEncode(), null);
    }

    /** GET RESPONSE of the bytes that a 61xx status announced. */
    public static ApduCommand getResponseCommand(StatusWord bytesRemaining) {
        return new ApduCommand(CLA_ISO, INS_GET_RESPONSE, 0x00, 0x00, null, bytesRemaining.toBytes()[1] & 0xFF);
    }

    public static ApduCommand activateAdfCommand(byte[] oid, boolean oneTime) {
        return new ApduCommand(CLA_PROPRIETARY, INS_ACTIVATE, P1_ONE_ADF, oneTime ? 0x01 : 0x00, new Oid(oid).tlvEncode(), null);
    }

    public static ApduCommand activateGlobal() {
        return new ApduCommand(CLA_PROPRIETARY, INS_ACTIVATE, P1_GLOBAL_ADF, 0x00, null, null);
    }

    public static ApduCommand activateGlobalOneTime() {
        return new ApduCommand(CLA_PROPRIETARY, INS_ACTIVATE, P1_GLOBAL_ONE_TIME, 0x00, null, null);
    }

    public static ApduCommand deactivateAdfCommand(byte[] oid, boolean oneTime) {
        return new ApduCommand(CLA_PROPRIETARY, INS_DEACTIVATE, P1_ONE_ADF, oneTime ? 0x01 : 0x00, new Oid(oid).tlvEncode(), null);
    }

    public static ApduCommand deactivateGlobalCommand() {
        return new ApduCommand(CLA_PROPRIETARY, INS_DEACTIVATE, P1_GLOBAL_ADF, 0x00, null, null);
    }

    public static ApduCommand akeCommand(byte keyReference) {
        return new ApduCommand(CLA_PROPRIETARY, INS_AKE, 0x00, keyReference, null, 256);
    }

    public static ApduCommand generalAuthenticateEcc(byte keyReference) {
        return new ApduCommand(CLA_PROPRIETARY, INS_AUTHENTICATE_ECC, 0x00, keyReference, null, 256);
    }

    public static ApduCommand generalAuthenticateEccTerminalMode(byte keyReference) {
        return new ApduCommand(CLA_PROPRIETARY, INS_AUTHENTICATE_ECC, 0x01, keyReference, null, 256);
    }

    public static ApduCommand clearFileSystemCommand() {
        return new ApduCommand(CLA_PROPRIETARY, INS_CLEAR_FILE_SYSTEM, 0x00, 0x00, null, null);
    }

    public static ApduCommand initializeFileSystemCommand(byte[] key) {
        return new ApduCommand(CLA_PROPRIETARY, INS_INITIALIZE_FILE_SYSTEM, 0x00, 0x00, key, null);
    }

    private static byte[] oidList(byte[][] oids) {
        FluentOutputStream out = new FluentOutputStream();
        for (byte[] oid : oids) {
            out.write(new Oid(oid).tlvEncode());
        }
        return out.toByteArray();
    }
}
