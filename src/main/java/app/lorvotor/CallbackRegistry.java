package app.lorvotor;

public interface CallbackRegistry {
    boolean isActive();

    void addListener(Job  listener);

    void removeListener(Job  listener);

    void notifyListeners(Job  listener);
}
