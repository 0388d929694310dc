/*
 * Turns a stream of touch events into start, working and completed calls on one listener,
 * following one pinch at a time through the working flag. Each event it builds measures the first
 * two pointers against the distance captured when the pinch began. The last event built is kept,
 * so completion can still report values once only one finger remains.
 */
package belvira.controls;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Detects the pinch of two fingers: the second finger going down starts it, moving fingers work it and a finger going up completes it.
 */
class InteractivePinchGestureDetector {
	private InteractiveOnPinchGestureListener listener;
	
	private boolean working;
	
	/**
	 * Finger distance at the start of the pinch; zero until createEvent fills it, and every later
	 * scale is measured against it.
	 */
	private float startDistance;
	
	private PinchGestureEvent lastEvent;
	
	public InteractivePinchGestureDetector(InteractiveOnPinchGestureListener listener) {
		this.listener = listener;
	}
	
	public boolean isWorking() {
		return working;
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		boolean twoFingers = LeadViewersHelper.getPointerCount(event) >= 2;
		
		if (!working) {
			// While idle, only a pointer going down with at least two pointers present begins a
			// pinch; any other event returns false and is left to other handlers.
			if (action != LeadViewersHelper.getActionPointerDownValue() || !twoFingers) {
				return false;
			}
			working = true;
			// Cleared before the first createEvent so that this event's distance becomes the
			// baseline and the start event reports a scale of 1.
			startDistance = 0;
			listener.onStarted(this, createEvent(event));
		}
		else if (action == MotionEvent.ACTION_MOVE) {
			if (twoFingers) {
				listener.onWorking(this, createEvent(event));
			}
		}
		else if (action == LeadViewersHelper.getActionPointerUpValue() || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			working = false;
			// With fewer than two pointers left, pointer 1 cannot be read, so the last event built
			// is reported again. It is set by the start call, so it is not null here.
			listener.onCompleted(this, twoFingers ? createEvent(event) : lastEvent);
		}
		// Every event during a pinch counts as handled, including one-finger moves that raise no
		// callback.
		return true;
	}
	
	private PinchGestureEvent createEvent(MotionEvent event) {
		PointF p1 = new PointF(LeadViewersHelper.getX(event, 0), LeadViewersHelper.getY(event, 0));
		PointF p2 = new PointF(LeadViewersHelper.getX(event, 1), LeadViewersHelper.getY(event, 1));
		float distance = (float) Math.hypot(p2.x - p1.x, p2.y - p1.y);
		// Fingers that start on the same spot give a distance of 0, so the baseline stays 0 and
		// the next event tries again.
		if (startDistance == 0) {
			startDistance = distance;
		}
		// A zero baseline would divide by zero, so it yields 1. For example, a start of 100 and a
		// current distance of 150 give 1.5.
		float scale = startDistance == 0 ? 1 : distance / startDistance;
		// Direction from finger one to finger two in degrees, in the range returned by atan2 (-180
		// to 180). Screen y grows downward.
		float angle = (float) Math.toDegrees(Math.atan2(p2.y - p1.y, p2.x - p1.x));
		lastEvent = new PinchGestureEvent(p1, p2, scale, distance, angle);
		return lastEvent;
	}
}
