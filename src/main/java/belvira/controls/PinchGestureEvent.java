package belvira.controls;

import android.graphics.PointF;

/**
 * Represents data associated with an interactive-service pinch event.
 */
public class PinchGestureEvent{
	private float scale;
	private PointF position1;
	private PointF position2;
	private float distance;
	private float angle;

	/**
	 * Gets the first touch position.
	 * 
	 * 
	 * @return The first touch position.
	 */
	public PointF getPosition1() {
		return position1;
	}

	/**
	 * Gets angle of two fingers in the pinch gesture.
	 * 
	 * 
	 * @return angle of two fingers in the pinch gesture.
	 */
	public float getAngle() {
		return angle;
	}

	/**
	 * Gets the second touch position.
	 * 
	 * 
	 * @return The second touch position.
	 */
	public PointF getPosition2() {
		return position2;
	}

	/**
	 * Gets distance between two fingers in the pinch gesture.
	 * 
	 * 
	 * @return distance of two fingers in the pinch gesture.
	 */
	public float getDistance() {
		return distance;
	}

	/**
	 * Gets the scale factor for a multi-touch gesture.
	 * 
	 * 
	 * @return scale of Pinch gesture.
	 */
	public float getScale() {
		return scale;
	}
	
	/**
	 * Initializes a new instance of the PinchGestureEvent class.
	 * 
	 * 
	 * @param p1 The first touch position.
	 * @param p2 The second touch position.
	 * @param scale The Scale of Pinch gesture.
	 * @param distance The distance between two fingers.
	 * @param angle The angle of two fingers.
	 */
	public PinchGestureEvent(PointF p1, PointF p2, float scale, float distance, float angle) {
		this.position1 = p1;
		this.position2 = p2;
		this.scale = scale;
		this.distance = distance;
		this.angle = angle;
	} 
}
