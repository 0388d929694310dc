package belvira.controls;

/**
 * Handles the pinch gestures of two fingers within the bounds of the receiving view.
 */
public interface InteractiveOnPinchGestureListener {
	/**
	 * The sender is the detector. Started comes first, then any number of working calls, then
	 * completed.
	 */
	void onStarted(Object sender, PinchGestureEvent event);
	
	void onWorking(Object sender, PinchGestureEvent event);
	
	void onCompleted(Object sender, PinchGestureEvent event);
}
