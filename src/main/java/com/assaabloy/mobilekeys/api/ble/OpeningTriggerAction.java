package com.assaabloy.mobilekeys.api.ble;

/**
 * What to do about a reader that a scan has shown: open it now with a given opening type, or
 * nothing.
 */
public class OpeningTriggerAction {
    public enum OpeningAction {
        OPEN,
        NONE
    }

    private static final OpeningTriggerAction NO_ACTION = new OpeningTriggerAction(OpeningAction.NONE, null, null);

    private final OpeningAction action;
    private final Reader reader;
    private final OpeningType openingType;

    private OpeningTriggerAction(OpeningAction action, Reader reader, OpeningType openingType) {
        this.action = action;
        this.reader = reader;
        this.openingType = openingType;
    }

    public static OpeningTriggerAction openReader(Reader reader, OpeningType openingType) {
        return new OpeningTriggerAction(OpeningAction.OPEN, reader, openingType);
    }

    public static OpeningTriggerAction noAction() {
        return NO_ACTION;
    }

    public OpeningAction action() {
        return action;
    }

    public Reader reader() {
        return reader;
    }

    public OpeningType openingType() {
        return openingType;
    }

    public String getReaderAddress() {
        return reader != null ? reader.address() : null;
    }
}
