package cn.torromex.appscomm.pedometer.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.torromex.appscomm.pedometer.util.LogUtil;

import java.io.IOException;

/**
 * 相机预览控件: shows the preview of the camera handed in through setCamera. The camera pages open
 * and release the camera themselves; this view only attaches it to its surface.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	static final Class TAG = CameraPreview.class;
	/**
	 * Set by the front-camera page while a front-facing camera is attached; it selects which
	 * camera's mounting angle the preview is turned by.
	 */
	public boolean isFront = false;
	private Camera camera;
	private SurfaceHolder holder;

	public CameraPreview(Context context) {
		super(context);
		init();
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		holder = getHolder();
		holder.addCallback(this);
	}

	public SurfaceHolder getLouisSurfaceHolder() {
		return holder;
	}

	/**
	 * Attaches the camera and starts its preview once the surface exists; null detaches it.
	 */
	public void setCamera(Camera camera) {
		this.camera = camera;
		// Attaching before surfaceCreated does not start the preview on a missing surface;
		// surfaceCreated starts it instead.
		if (camera != null && holder.getSurface() != null && holder.getSurface().isValid()) {
			startPreview();
		}
	}

	private void startPreview() {
		try {
			// The display is set before startPreview, and the orientation is set in between.
			camera.setPreviewDisplay(holder);
			applyDisplayOrientation();
			camera.startPreview();
		} catch (IOException e) {
			LogUtil.error(TAG, "预览失败: " + e.getMessage());
		}
	}

	/**
	 * Turns the preview upright for the portrait screen: the back camera by its mounting angle, the
	 * front camera the other way because its preview is mirrored.
	 */
	private void applyDisplayOrientation() {
		int facing = isFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo info = new Camera.CameraInfo();
		// If no camera faces the wanted way, the orientation is left unchanged.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				// Front camera mounted at 270 gives (360 - 270) % 360 = 90. The outer % 360 turns
				// 360 - 0 into 0.
				camera.setDisplayOrientation(isFront ? (360 - info.orientation % 360) % 360 : info.orientation);
				return;
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		LogUtil.infoClass(TAG, "surfaceCreated...");
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		// The preview is restarted so it follows the new surface size.
		if (camera != null && surfaceHolder.getSurface() != null) {
			// The preview is stopped first, so the display and orientation are set again on a
			// stopped preview.
			camera.stopPreview();
			startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		LogUtil.infoClass(TAG, "surfaceDestroyed...");
		if (camera != null) {
			// The preview is only stopped, not released, because the page that opened the camera
			// releases it.
			camera.stopPreview();
		}
	}
}
