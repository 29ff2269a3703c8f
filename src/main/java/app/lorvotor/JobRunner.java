package app.lorvotor;

public interface JobRunner {
    boolean isActive();

    void executeBlocking(Job job);

    void execute(Job job);

    void executeWithBackoff(Job job);
}
