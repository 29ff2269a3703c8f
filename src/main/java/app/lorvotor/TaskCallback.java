package app.lorvotor;

public interface TaskCallback {
    void notifyCallback();

    boolean isSuccessful();
}
