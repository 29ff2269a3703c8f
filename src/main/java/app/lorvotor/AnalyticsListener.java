package app.lorvotor;

/**
 * Visitor-style callbacks for a status report, its events, entries and text.
 */
public interface AnalyticsListener {

    void visitElement(StatusReport statusReport);

    void visitAttribute(StatusReport.StatusEvent statusEvent);

    void visitEntry(String entryName, int entrySize);

    void visitEnd();

    void visitText(String content);
}
