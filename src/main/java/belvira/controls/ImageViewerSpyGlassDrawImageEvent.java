package belvira.controls;

import belvira.LeadEvent;

/**
 * Data of the event raised to draw the image inside a spy glass.
 */
public class ImageViewerSpyGlassDrawImageEvent extends LeadEvent {

    /**
     * The source is the object that asks for the spy glass image.
     */
    public ImageViewerSpyGlassDrawImageEvent(Object source) {
        super(source);
    }
}
