package belvira.controls;

import android.view.MotionEvent;
import android.view.ViewGroup;

final class LeadViewersHelper {
	public final static int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;

	private static int sdkVersion = android.os.Build.VERSION_CODES.CUPCAKE;

	static {
		try {
			sdkVersion = LeadBuildVersion.getBuildVersion();
		} catch (Throwable doNothing) {
			sdkVersion = android.os.Build.VERSION_CODES.CUPCAKE;
		}
	}

	public static float getX(MotionEvent event, int pointer) {
		if (isSuppotMultiTouch())
			return LeadMultiTouchHelper.getX(event, pointer);
		else
			return event.getX();
	}

	public static float getY(MotionEvent event, int pointer) {
		if (isSuppotMultiTouch())
			return LeadMultiTouchHelper.getY(event, pointer);
		else
			return event.getY();
	}

	public static int getPointerCount(MotionEvent event) {
		if (isSuppotMultiTouch())
			return LeadMultiTouchHelper.getPointerCount(event);
		else
			return 1;
	}

	public static int getActionPointerDownValue() {
		if (isSuppotMultiTouch())
			return LeadMultiTouchHelper.ACTION_POINTER_DOWN;
		else
			return 0;
	}

	public static int getActionPointerUpValue() {
		if (isSuppotMultiTouch())
			return LeadMultiTouchHelper.ACTION_POINTER_UP;
		else
			return 0;
	}

	public static boolean isSuppotMultiTouch() {
		return sdkVersion >= android.os.Build.VERSION_CODES.ECLAIR;
	}
}
