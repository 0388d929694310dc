package belvira.controls;

import belvira.LeadEvent;

/**
 * Holds the method that handles working interactive mode changed events.
 */
public interface WorkingInteractiveModeChangedListener {

    /***
     * Occurs when the working interactive mode has been changed.
     * @param event The event data.
     */
    void onWorkingInteractiveModeChanged(LeadEvent event);

}
