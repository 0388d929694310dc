package belvira.controls;

import java.util.ArrayList;

import belvira.LeadEvent;

/**
 * The base of the interactive modes that a caller hands to the ImageViewer. A mode extends start and stop
 * to hook the listeners of the viewer's InteractiveService, and calls onWorkStarted and onWorkCompleted
 * around its work.
 */
public abstract class ImageViewerInteractiveMode {
	private boolean started;
	
	private boolean working;
	
	private ArrayList<ImageViewerInteractiveModeListener> listeners = new ArrayList<ImageViewerInteractiveModeListener>();
	
	/**
	 * Subclasses that override start and stop must call these, or isStarted goes wrong.
	 */
	public void start(ImageViewer viewer) {
		started = true;
	}
	
	public void stop(ImageViewer viewer) {
		started = false;
	}
	
	public boolean isStarted() {
		return started;
	}
	
	public boolean isWorking() {
		return working;
	}
	
	/**
	 * Gets whether the viewer restarts this mode when it gets a new image while the mode is started and idle.
	 */
	public boolean getInternalRestartOnImageChange() {
		// True by default, so a started, idle mode is restarted on each new image.
		return true;
	}
	
	public void addImageViewerInteractiveModeListener(ImageViewerInteractiveModeListener listener) {
		// A listener is kept once, so it gets each event once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public void removeImageViewerInteractiveModeListener(ImageViewerInteractiveModeListener listener) {
		listeners.remove(listener);
	}
	
	protected void onWorkStarted() {
		// Set before the listeners run, so they see isWorking as true; onWorkCompleted clears it
		// the same way.
		working = true;
		for (ImageViewerInteractiveModeListener listener : listeners) {
			// Each listener gets its own event, with this mode as the source.
			listener.workStarted(LeadEvent.getEmpty(this));
		}
	}
	
	protected void onWorkCompleted() {
		working = false;
		for (ImageViewerInteractiveModeListener listener : listeners) {
			listener.workCompleted(LeadEvent.getEmpty(this));
		}
	}
}
