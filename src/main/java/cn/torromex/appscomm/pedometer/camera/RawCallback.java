/*
 * Raw picture callback for CameraManager that only logs the event and ignores the image bytes.
 */
package cn.torromex.appscomm.pedometer.camera;

import android.hardware.Camera;

import cn.torromex.appscomm.pedometer.util.LogUtil;

class RawCallback implements Camera.PictureCallback {

	final CameraManager owner;

	RawCallback(CameraManager owner) {
		this.owner=owner;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		LogUtil.infoClass(CameraManager.TAG, "myRawCallback:onPictureTaken...");
	}
}
