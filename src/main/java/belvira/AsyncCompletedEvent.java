package belvira;

/**
 * Data of the event raised when an asynchronous operation has completed.
 */
public class AsyncCompletedEvent extends LeadEvent {

    /**
     * The source is the object that completed the operation.
     */
    public AsyncCompletedEvent(Object source) {
        super(source);
    }
}
