package app.lorvotor;

public interface SessionState2 {
    void connect();

    boolean isConnected();
}
