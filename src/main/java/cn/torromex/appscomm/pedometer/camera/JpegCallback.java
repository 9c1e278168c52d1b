/*
 * Receives the JPEG bytes of a taken picture and shows a success toast. It saves the decoded image
 * rotated 90 degrees, then restarts preview on the owning CameraManager and updates its previewing
 * flag.
 */
package cn.torromex.appscomm.pedometer.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.widget.Toast;

import cn.torromex.appscomm.pedometer.GlobalApp;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.camera.util.BitmapRotator;
import cn.torromex.appscomm.pedometer.camera.util.BitmapSaver;
import cn.torromex.appscomm.pedometer.util.LogUtil;

class JpegCallback implements Camera.PictureCallback {

	final CameraManager owner;
	JpegCallback(CameraManager owner) {
		this.owner=owner;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		LogUtil.infoClass(CameraManager.TAG, "myJpegCallback:onPictureTaken...");
		Context context=GlobalApp.getInstance().getApplicationContext();
		if (context != null) {
			Toast.makeText(context,
					context.getString(R.string.s_public_successful), Toast.LENGTH_LONG)
					.show();
		}
		Bitmap bitmap=null;
		if (data != null) {
			// decodeByteArray returns null for bytes it cannot decode, and in that case nothing is
			// saved.
			bitmap=BitmapFactory.decodeByteArray(data, 0, data.length);
			owner.camera.stopPreview();
			owner.previewing=false;

		}
		if (bitmap != null) {
			BitmapSaver.saveBitmap(BitmapRotator.rotate(bitmap, 90f));
		}
		// Preview is restarted on every call, since Android stops preview when a picture is taken.
		owner.camera.startPreview();
		owner.previewing=true;
	}
}
