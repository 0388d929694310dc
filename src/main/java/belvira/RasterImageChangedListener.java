package belvira;

/**
 * Holds the method that handles the changes of a RasterImage.
 */
public interface RasterImageChangedListener {

    /**
     * Called once per change; the event's flags tell what changed.
     */
    void onImageChangedAlert(RasterImageChangedEvent e);
}
