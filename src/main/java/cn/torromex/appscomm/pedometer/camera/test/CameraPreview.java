package cn.torromex.appscomm.pedometer.camera.test;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The preview of the camera test page; it is the same view as the main camera pages use.
 */
public class CameraPreview extends cn.torromex.appscomm.pedometer.camera.CameraPreview {

	/**
	 * Adds nothing; both constructors only pass through to the main CameraPreview.
	 */
	public CameraPreview(Context context) {
		super(context);
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
