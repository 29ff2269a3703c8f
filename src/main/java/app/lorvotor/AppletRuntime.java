package app.lorvotor;

import javacard.framework.AID;
import javacard.framework.Applet;

public interface AppletRuntime {
    void setState(byte state);
    AID buildAid(byte[] aidBytes, short offset, byte aidLength);

    ByteSource openSource(ByteInput input);

    void reset();

    AID selectAid(AID aid, KeyProfile key);

    ByteSource getSource(AID aid);

    AID createAid(AID aid, KeyProfile key, byte[] aidBytes, short offset, byte aidLength);

    void clear();

    ByteSource wrapSource(ByteInput input);

    Applet getApplet(AID aid);
}
