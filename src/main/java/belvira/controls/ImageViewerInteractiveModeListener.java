package belvira.controls;

import belvira.LeadEvent;

/**
 * Holds the methods that handle the work of an interactive mode.
 */
public interface ImageViewerInteractiveModeListener {

    /***
     * Occurs when the mode starts working; the source of the event is the mode.
     */
    void workStarted(LeadEvent e);

    /***
     * Occurs when the mode has completed its work; the source of the event is the mode.
     */
    void workCompleted(LeadEvent e);
}
