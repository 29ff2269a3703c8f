package app.lorvotor;

import javacard.framework.AID;
import javacard.framework.Applet;

import lorvotor.Apdu;

public interface AppletRuntime {
    void setState(byte state);
    AID toAid(byte[] aidBytes, short offset, byte aidLength);

    ByteSource getInstanceByKey(Apdu input);

    void reset();

    AID registerApplet(AID aid, AppletInstallCallback installer);

    ByteSource getInstance(AID aid);

    AID createApplet(AID aid, AppletInstallCallback installer, byte[] aidBytes, short offset, byte aidLength);

    void flushState();

    ByteSource findByKey(Apdu input);

    Applet getAppletObject(AID aid);
}
