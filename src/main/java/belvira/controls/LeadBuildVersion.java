package belvira.controls;

import android.os.Build;

final class LeadBuildVersion {

	private static int sdkVersion = Build.VERSION_CODES.CUPCAKE;

	static {
		try {
			sdkVersion = Build.VERSION.SDK_INT;
		} catch (Exception doNothing) {
			sdkVersion = Build.VERSION_CODES.CUPCAKE;
		}
	}

	public final static int getBuildVersion() {
		return sdkVersion;
	}
}
