package belvira.controls;

import belvira.LeadEvent;

/**
 * Holds the method that handles transform changed events.
 */
public interface TransformChangedListener {

    /***
     * Occurs when the transformation has been changed.
     * @param event The event data.
     */
    void onTransformChanged(LeadEvent event);
}
