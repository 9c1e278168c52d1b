/*
 * Owns the app's one android.hardware.Camera through a lazily created singleton. Callers call open
 * first; startPreview then binds a SurfaceTexture, and applyParameters picks picture and preview
 * sizes for the requested aspect ratio and starts preview. release stops the camera and clears
 * state so open can run again. The camera and previewing fields are package-visible because the
 * picture callbacks in this package stop and restart preview after a shot.
 */
package cn.torromex.appscomm.pedometer.camera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import cn.torromex.appscomm.pedometer.camera.util.CameraSizeHelper;
import cn.torromex.appscomm.pedometer.util.LogUtil;

import java.io.IOException;

public class CameraManager {

	private static CameraManager instance=null;
	static final Class TAG=CameraManager.class;
	Camera camera;
	boolean previewing=false;
	/**
	 * Aspect ratio of the running preview; -1 means none is set, and release puts it back to -1.
	 */
	private float aspectRatio =-1.0f;
	private int cameraId=1;
	private Camera.Parameters parameters;


	/**
	 * Callbacks for a picture capture, each holding this manager so it can reach the camera.
	 */
	Camera.ShutterCallback shutterCallback=new ShutterCallbackImpl(this);
	Camera.PictureCallback rawCallback=new RawCallback(this);
	Camera.PictureCallback jpegCallback=new JpegCallback(this);
	private CameraManager() {}

	public static synchronized CameraManager getInstance() {
		if (instance == null) {
			instance=new CameraManager();
		}
		return instance;
	}
	public interface OpenCallback {
		void onOpened();
	}

	public void open(OpenCallback callback) {
		LogUtil.infoClass(TAG, "Camera open....");
		// With no camera held, it opens the default camera and reports success; if one is already
		// held, that camera is released instead and the callback is not called.
		if (camera == null) {
			camera=Camera.open();
			LogUtil.infoClass(TAG, "Camera open over....");
			if (callback != null) {
				callback.onOpened();
			}
		} else {
			LogUtil.infoClass(TAG, "Camera open 异常!!!");
			release();
		}
	}

	public void startPreview(SurfaceTexture texture, float aspectRatio) {
		LogUtil.infoClass(TAG, "doStartPreview...");
		// If preview is already running, this call only stops it and returns.
		if (previewing) {
			camera.stopPreview();
			return;
		}

		if (this.camera != null) {
			try {
				// A failed texture bind is only logged; parameters are still applied.
				this.camera.setPreviewTexture(texture);
			} catch (IOException e) {
				e.printStackTrace();
			}

			applyParameters(aspectRatio);
		}
	}

	public void release() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			previewing=false;
			aspectRatio=-1.0f;
			camera.release();
			camera=null;
		}
	}
	public boolean isPreviewing() {
		return previewing;
	}
	private void applyParameters(float aspectRatio) {
		if (camera != null) {
			parameters=camera.getParameters();
			parameters.setPictureFormat(ImageFormat.JPEG);
			Camera.Size pictureSize=CameraSizeHelper.getInstance().findBestPictureSize(
					parameters.getSupportedPictureSizes(), aspectRatio, 800);
			parameters.setPictureSize(pictureSize.width, pictureSize.height);

			Camera.Size previewSize=CameraSizeHelper.getInstance().findBestPreviewSize(
					parameters.getSupportedPreviewSizes(), aspectRatio, 800);
			parameters.setPreviewSize(previewSize.width, previewSize.height);
			// Rotates the preview 90 degrees clockwise for portrait display.
			camera.setDisplayOrientation(90);
			if (parameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			camera.setParameters(parameters);
			camera.startPreview();
			previewing=true;
			this.aspectRatio=aspectRatio;
			// Read back so the log shows the sizes the driver actually accepted.
			parameters=camera.getParameters();
			LogUtil.infoClass(TAG, "最终设置:PreviewSize--With = " + parameters.getPreviewSize().width
					+ "Height = " + parameters.getPreviewSize().height);
			LogUtil.infoClass(TAG, "最终设置:PictureSize--With = " + parameters.getPictureSize().width
					+ "Height = " + parameters.getPictureSize().height);
		}
	}
}
