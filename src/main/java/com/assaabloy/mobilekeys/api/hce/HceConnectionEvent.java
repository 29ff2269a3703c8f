/*
 * Immutable record of one HCE connection event: opened, closed with an int status, or info
 * carrying a status mapped from a StatusWord. Instances come only from three package-private
 * factories, and each one fixes which fields carry meaning. An unused status is -1, and an unused
 * info is INFO_NO_INFO. The nested info enum turns a StatusWord into one of its own constants and
 * falls back to INFO_NO_INFO.
 */
package com.assaabloy.mobilekeys.api.hce;

import com.assaabloy.seos.access.apdu.StatusWord;

/**
 * Information about a SEOS HCE connection
 * <p>
 * When a HCE connection to a door is opened an event will be posted to
 * indicate the status of the connection.
 */
public class HceConnectionEvent {

    /**
     * Which of status and info is meaningful depends on this type: only closed events carry a
     * status, and only info events carry a real info value.
     */
    private final HceConnectionEventType eventType;
    private final int status;
    private final HceConnectionInfoType info;
    
    /**
     * Private, so callers must use the factories, which keep the field combinations consistent.
     */
    private HceConnectionEvent(HceConnectionEventType eventType, int status, HceConnectionInfoType info) {
        this.eventType = eventType;
        this.status = status;
        this.info = info;
    }
    
    /**
     * The status is stored exactly as given; info is fixed to INFO_NO_INFO because a close carries
     * no status word.
     */
    static HceConnectionEvent connectionClosed(int status) {
        return new HceConnectionEvent(HceConnectionEventType.CONNECTION_CLOSED, status, HceConnectionInfoType.INFO_NO_INFO);
    }

    static HceConnectionEvent connectionInfo(HceConnectionInfoType info) {
        // Status is -1 because info events carry their detail in the info field instead.
        return new HceConnectionEvent(HceConnectionEventType.CONNECTION_INFO, -1, info);
    }

    static HceConnectionEvent connectionOpened() {
        return new HceConnectionEvent(HceConnectionEventType.CONNECTION_OPENED, -1, HceConnectionInfoType.INFO_NO_INFO);
    }

    public HceConnectionEventType getEventType() {
        return eventType;
    }

    public HceConnectionInfoType getInfo() {
        return info;
    }

    /**
     * Returns -1 for opened and info events; only closed events hold a caller-supplied value.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Kind of HCE connection event
     */
    public enum HceConnectionEventType {
        CONNECTION_OPENED,
        CONNECTION_CLOSED,
        CONNECTION_INFO
    }

    /**
     * Status info from HCE
     */
    public enum HceConnectionInfoType {
        /**
         * Used both for events that have no info and for status words the mapping below does not
         * recognise.
         */
        INFO_NO_INFO,
        INFO_NO_ERROR,
        INFO_APPLET_SELECT_FAILED,
        INFO_BYTES_REMAINING,
        INFO_CLA_NOT_SUPPORTED,
        INFO_COMMAND_NOT_ALLOWED,
        INFO_CONDITIONS_NOT_SATISFIED,
        INFO_CORRECT_LENGTH,
        INFO_DATA_INVALID,
        INFO_SECURE_MESSAGING_DATA_INCORRECT,
        INFO_FILE_FULL,
        INFO_FILE_INVALID,
        INFO_FILE_NOT_FOUND,
        INFO_FUNCTION_NOT_SUPPORTED,
        INFO_INCORRECT_PARAMETERS_P1P2,
        INFO_INS_NOT_SUPPORTED,
        INFO_RECORD_NOT_FOUND,
        INFO_SECURITY_STATUS_NOT_SATISFIED,
        INFO_UNKNOWN,
        INFO_WRONG_DATA,
        INFO_WRONG_LENGTH,
        INFO_WRONG_PARAMETERS_P1P2;

        /**
         * Compares by reference with ==, so only the exact StatusWord constants match. For
         * example, SECURE_MESSAGING_INCORRECT maps to INFO_SECURE_MESSAGING_DATA_INCORRECT, while
         * a null argument matches no branch.
         */
        static HceConnectionInfoType fromStatusWord(StatusWord status) {

            if (status == StatusWord.NO_ERROR) {
                return INFO_NO_ERROR;
            }
            if (status == StatusWord.APPLET_SELECT_FAILED) {
                return INFO_APPLET_SELECT_FAILED;
            }
            if (status == StatusWord.BYTES_REMAINING) {
                return INFO_BYTES_REMAINING;
            }
            if (status == StatusWord.CLA_NOT_SUPPORTED) {
                return INFO_CLA_NOT_SUPPORTED;
            }
            if (status == StatusWord.COMMAND_NOT_ALLOWED) {
                return INFO_COMMAND_NOT_ALLOWED;
            }
            if (status == StatusWord.CONDITIONS_NOT_SATISFIED) {
                return INFO_CONDITIONS_NOT_SATISFIED;
            }
            if (status == StatusWord.CORRECT_LENGTH) {
                return INFO_CORRECT_LENGTH;
            }
            if (status == StatusWord.DATA_INVALID) {
                return INFO_DATA_INVALID;
            }
            if (status == StatusWord.SECURE_MESSAGING_INCORRECT) {
                return INFO_SECURE_MESSAGING_DATA_INCORRECT;
            }
            if (status == StatusWord.FILE_FULL) {
                return INFO_FILE_FULL;
            }
            if (status == StatusWord.FILE_INVALID) {
                return INFO_FILE_INVALID;
            }
            if (status == StatusWord.FILE_NOT_FOUND) {
                return INFO_FILE_NOT_FOUND;
            }
            if (status == StatusWord.FUNC_NOT_SUPPORTED) {
                return INFO_FUNCTION_NOT_SUPPORTED;
            }
            if (status == StatusWord.INCORRECT_P1P2) {
                return INFO_INCORRECT_PARAMETERS_P1P2;
            }
            if (status == StatusWord.INS_NOT_SUPPORTED) {
                return INFO_INS_NOT_SUPPORTED;
            }
            if (status == StatusWord.RECORD_NOT_FOUND) {
                return INFO_RECORD_NOT_FOUND;
            }
            if (status == StatusWord.SECURITY_STATUS_NOT_SATISFIED) {
                return INFO_SECURITY_STATUS_NOT_SATISFIED;
            }
            if (status == StatusWord.UNKNOWN) {
                return INFO_UNKNOWN;
            }
            if (status == StatusWord.WRONG_DATA) {
                return INFO_WRONG_DATA;
            }
            if (status == StatusWord.WRONG_LENGTH) {
                return INFO_WRONG_LENGTH;
            }
            if (status == StatusWord.WRONG_P1P2) {
                return INFO_WRONG_PARAMETERS_P1P2;
            }

            // Any status word not listed above, including null, ends here, so callers cannot tell
            // an unmapped word from an event with no info.
            return HceConnectionInfoType.INFO_NO_INFO;

        }
    }

}
