package cn.torromex.appscomm.pedometer.camera.test;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;

import cn.torromex.appscomm.pedometer.camera.util.BitmapSaver;

/**
 * Camera test screen: CameraFocusHandler refocuses while autoFocusEnabled is set, and PhotoDataTask
 * hands each picture to processPicture off the UI thread.
 */
public class CameraActivity extends Activity {

	Camera camera;
	boolean autoFocusEnabled = true;
	Handler focusHandler = new CameraFocusHandler(this);

	/**
	 * Clearing the field makes a second call do nothing.
	 */
	final void releaseCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	/**
	 * Saves the picture upright (the sensor delivers it turned by 90 degrees), then lets the focus
	 * handler release the camera and show the tip.
	 */
	final void processPicture(byte[] data) {
		// A picture that fails to decode is not saved. Message 1002 is still sent, so the camera
		// is released either way.
		Bitmap bitmap = BitmapUtils.decodeBytes(data);
		if (bitmap != null) {
			BitmapSaver.saveBitmap(BitmapUtils.rotateBitmap(bitmap, 90));
		}
		focusHandler.sendEmptyMessage(1002);
	}
}
