package belvira.controls;

import android.view.MotionEvent;

final class LeadMultiTouchHelper {

	public static int ACTION_POINTER_DOWN = MotionEvent.ACTION_POINTER_DOWN;

	public static int ACTION_POINTER_UP = MotionEvent.ACTION_POINTER_UP;

	public static int getPointerCount(MotionEvent event) {
		return event.getPointerCount();
	}

	public static float getX(MotionEvent event, int pointer) {
		return event.getX(pointer);
	}

	public static float getY(MotionEvent event, int pointer) {
		return event.getY(pointer);
	}
}
