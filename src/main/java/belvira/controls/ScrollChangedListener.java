package belvira.controls;

import belvira.LeadEvent;

/**
 * Holds the method that handles scroll changed events.
 */
public interface ScrollChangedListener {

    /***
     * Triggered when the scroll position has been changed.
     * @param event The event data.
     */
    public void onScrollChanged(LeadEvent event);
}
