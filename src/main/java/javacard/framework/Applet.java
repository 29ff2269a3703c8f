package javacard.framework;

import lorvotor.RuntimeFacade;

/**
 * A card applet: it registers with the runtime under its AID and processes the APDUs sent to it
 * while it is selected.
 */
public abstract class Applet {
    public abstract void process(APDU apdu);

    /** Whether the applet agrees to be selected. */
    public boolean select() {
        return true;
    }

    public void deselect() {
    }

    public Shareable getShareableInterfaceObject(AID clientAid, byte parameter) {
        return null;
    }

    protected final void register(byte[] bArray, short bOffset, byte bLength) {
        RuntimeFacade.registerApplet(this, bArray, bOffset, bLength);
    }

    /** Whether the APDU being processed is the SELECT of this applet. */
    protected final boolean selectingApplet() {
        return RuntimeFacade.isRegistered(this);
    }
}
