package belvira.controls;

import android.view.MotionEvent;

final class LeadMultiTouchHelper {

	public static int ACTION_POINTER_DOWN = 5; // MotionEvent.ACTION_POINTER_1_DOWN;

	public static int ACTION_POINTER_UP = 6; // MotionEvent.ACTION_POINTER_1_UP;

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
