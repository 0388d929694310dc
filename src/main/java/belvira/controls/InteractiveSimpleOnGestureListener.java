package belvira.controls;

import android.view.MotionEvent;

/**
 * Handles touch events occurring within the bounds of the receiving view.
 */
public class InteractiveSimpleOnGestureListener {
	public InteractiveSimpleOnGestureListener() {
		
	}
	
	public void onDown(Object sender, MotionEvent event) {
		
	}
	
	public void onFling(Object sender, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		
	}
	
	public void onLongPress(Object sender, MotionEvent event) {
		
	}
	
	public void onShowPress(Object sender, MotionEvent event) {
		
	}
	
	public void onMove(Object sender, MotionEvent event) {
		
	}
	
	public void onSingleTapUp(Object sender, MotionEvent event) {
		
	}
	
	public void onDoubleTap(Object sender, MotionEvent event) {
		
	}
	
	public void onUp(Object sender, MotionEvent event) {
		
	}

	public void onSingleTap(Object sender, MotionEvent event) {
		
	}
}
