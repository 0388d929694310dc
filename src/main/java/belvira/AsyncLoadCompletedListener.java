package belvira;

/**
 * Holds the method that handles the completion of an asynchronous load.
 */
public interface AsyncLoadCompletedListener {

    /**
     * Called once the asynchronous load has completed; the event's source raised it.
     */
    void onAsyncLoadCompleted(AsyncCompletedEvent e);
}
