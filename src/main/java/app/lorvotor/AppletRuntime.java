package app.lorvotor;

import javacard.framework.AID;
import javacard.framework.Applet;

import lorvotor.Apdu;

public interface AppletRuntime {
    void setStatusByte(byte state);
    AID toAid(byte[] aidBytes, short offset, byte aidLength);

    ByteSource processApdu(Apdu input);

    void reset();

    AID registerApplet(AID aid, AppletInstallCallback installer);

    ByteSource selectApplet(AID aid);

    AID createApplet(AID aid, AppletInstallCallback installer, byte[] aidBytes, short offset, byte aidLength);

    void flushState();

    ByteSource processCommand(Apdu input);

    Applet getAppletObject(AID aid);
}
