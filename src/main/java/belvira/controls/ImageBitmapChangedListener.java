package belvira.controls;

import belvira.LeadEvent;

/**
 * Holds the method that handles image bitmap changed events.
 */
public interface ImageBitmapChangedListener {

    /***
     * Occurs when the image bitmap of the viewer has been changed.
     * @param event The event data.
     */
    void onImageBitmapChanged(LeadEvent event);
}
