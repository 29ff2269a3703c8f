/*
 * Immutable record of one reader connection event, built only through three factories that fill
 * the fields meaningful for their ConnectionState and leave the rest null. A failed event carries
 * a type and a status, an opened event carries only a type, and a closed event carries only a
 * result. Callers should read getState before trusting the other getters.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;

public class ConnectionEvent
{
    public enum ConnectionState
    {
        CONNECTION_OPENED, CONNECTION_CLOSED, CONNECTION_FAILED;

        public static ConnectionState fromString(String newValue)
        {
            // Enum.valueOf needs the exact constant name, such as CONNECTION_OPENED; any other
            // text throws IllegalArgumentException and null throws NullPointerException.
            return ConnectionState.valueOf(ConnectionState.class,
                                           newValue);
        }
    }

    final private ConnectionState state;
    final private Reader reader;
    private final OpeningResult result;
    final private OpeningType type;
    final private OpeningStatus status;



    /**
     * Private so that every instance pairs its state with one of the three field combinations the
     * factories allow.
     */
    private ConnectionEvent(ConnectionState state,
                            Reader reader,
                            OpeningType type,
                            OpeningStatus status,
                            OpeningResult result)
    {
        this.state = state;
        this.reader = reader;
        this.result = result;
        this.type = type;
        this.status = status;
    }



    public static ConnectionEvent connectionFailed(Reader reader,
                                                   OpeningType type,
                                                   OpeningStatus status)
    {
        // A failed event has a null result; status carries the reason instead.
        return new ConnectionEvent(ConnectionState.CONNECTION_FAILED,
                                   reader,
                                   type,
                                   status,
                                   null);
    }



    public static ConnectionEvent connectionOpened(Reader reader,
                                                   OpeningType type)
    {
        return new ConnectionEvent(ConnectionState.CONNECTION_OPENED,
                                   reader,
                                   type,
                                   null,
                                   null);
    }



    public static ConnectionEvent connectionClosed(Reader reader,
                                                   OpeningResult result)
    {
        // A closed event has a null type and status, so only getResult describes how it ended.
        return new ConnectionEvent(ConnectionState.CONNECTION_CLOSED,
                                   reader,
                                   null,
                                   null,
                                   result);
    }



    public ConnectionState getState()
    {
        return this.state;
    }



    public Reader getReader()
    {
        return this.reader;
    }



    public OpeningStatus getStatus()
    {
        return this.status;
    }



    public OpeningType getType()
    {
        return this.type;
    }



    public OpeningResult getResult()
    {
        return this.result;
    }
}
