package app.lorvotor;

import java.util.Date;

/**
 * Class that represents last time MK was successfully
 * synced with SDK server.
 */
public class ServerSyncState {

    private Date lastServerSyncDate;

    public ServerSyncState() {

    }

    /**
     * @param value timestamp in milliseconds
     */
    public void setLastServerSyncDate(long value) {
        // -1 means no sync time and leaves any earlier value in place.
        if (value != -1) {
            lastServerSyncDate = new Date(value);
        }
    }

    public Date getLastServerSyncDate() {
        if (lastServerSyncDate != null) {
            // Returns a copy so callers cannot change the stored date.
            return new Date(lastServerSyncDate.getTime());
        } else {
            return null;
        }
    }
}
