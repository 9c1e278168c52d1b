/*
 * Reports whether the device declares a camera feature, and returns false when no Context is
 * given.
 */
package cn.torromex.appscomm.pedometer.camera;

import android.content.Context;
import android.content.pm.PackageManager;

public class CameraSupport {

	private static int cameraId=1;

	public static boolean hasCamera(final Context context) {
		if (context == null) {
			return false;
		}
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}
}
