package app.lorvotor;

public class UpdateAction extends ApiError {
    public UpdateAction() {
        super(StatusReport.StatusEvent.KEY_UPDATED);
    }
}
