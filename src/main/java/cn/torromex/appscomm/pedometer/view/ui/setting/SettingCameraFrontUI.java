/*
 * Runs a camera page that first opens the default camera through startCamera, then looks for a
 * front-facing camera by index and, if it finds one, switches to it. The page keeps focus with a
 * Handler tick that re-posts itself every 3000 ms. A shutter click calls Camera.takePicture, and
 * onPictureTaken saves the JPEG on a new thread. That thread rotates the file 270 degrees, or 90
 * for one model and manufacturer pair, then posts TAKE_PHOTO_FINISH so the handler restarts
 * preview and focus. Lifecycle callbacks open the camera on start and resume and release it on
 * pause, stop and destroy, and the preview's isFront flag follows whether a camera is held.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.camera.CameraPreview;
import cn.torromex.appscomm.pedometer.camera.CameraSupport;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.ImageUtil;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;

import java.io.File;
import java.io.FileOutputStream;

public class SettingCameraFrontUI extends BaseUI
		implements Camera.PictureCallback, Camera.ShutterCallback {

	static final Class TAG = SettingCameraFrontUI.class;
	private static final int REQUEST_CODE_IMAGE = 1000;
	private ImageButton ib_setting_camera_view_photo;
	private ImageButton ib_setting_camera_take_photo;
	private ImageButton ib_setting_camera_change_camera;
	private CameraPreview cgsv_setting_camera_frame;
	Camera mCamera;
	private Bitmap rightBitmap;

	private final int FLAG_AUTO_FOCUS = 1001;
	private final int TAKE_PHOTO_FINISH = 1002;
	private final int FOCUS_DURATION = 3000;

	/**
	 * Set to false when a capture is requested and back to true in onPictureTaken; the focus tick
	 * leaves the camera alone while it is false.
	 */
	boolean safeToTakePicture = true;
	/**
	 * Only ever written, to 0, when the front camera is opened.
	 */
	private int cameraPosition = 0;
	boolean takePhotoStatus = false;		//false可以点击拍照， true是在拍照中，点击无效
	private String filePath = null;

	public SettingCameraFrontUI(Context context) {
		super(context);
	}

	@Override
	public Page getID() {
		return Page.SETTING_CAMERA_FRONT;
	}

	@Override
	public void init() {
		middle = (ViewGroup) View.inflate(context, R.layout.ui_setting_camera, null);
		this.cgsv_setting_camera_frame = (CameraPreview) findViewById(R.id.cgsv_setting_camera_frame);
		this.ib_setting_camera_view_photo = (ImageButton) findViewById(R.id.ib_setting_camera_view_photo);
		this.ib_setting_camera_take_photo = (ImageButton) findViewById(R.id.ib_setting_camera_take_photo);
		this.ib_setting_camera_change_camera = (ImageButton) findViewById(R.id.ib_setting_camera_change_camera);
	}


	private void initData() {
		// Set on every resume; cleared by goBack and by the switch to the back camera.
		AppConfig.cameraFrontUI = this;

		// Only the first resume builds the handler; its messages run on the looper of the thread
		// that called initData.
		if (mHandler == null) {
            mHandler = new Handler() {
                public void handleMessage(Message msg) {
                    if (msg.what == FLAG_AUTO_FOCUS) {
                        LogUtil.infoClass(TAG, "自动对焦");
                        // No preview restart or focus while a shot is pending; errors are
                        // swallowed so the next tick is still posted.
                        if (mCamera != null && safeToTakePicture) {
							try {
								mCamera.startPreview();
								mCamera.autoFocus(null);
							} catch (Exception e) {
							}
							// The shutter button works again only after this reset.
							takePhotoStatus = false;
						}
                        // Posted whether or not a camera is open; only stopFocus ends the loop.
                        mHandler.sendEmptyMessageDelayed(FLAG_AUTO_FOCUS, FOCUS_DURATION);
                    } else if (msg.what == TAKE_PHOTO_FINISH) {
                        // The front camera still open gets its preview and focus back. A page
                        // paused meanwhile has released it; its resume opens it again.
                        if (mCamera != null) {
                            startCamera();
                        }
                        Toast.makeText(context, R.string.s_setting_camera_tip, Toast.LENGTH_SHORT).show();
                        LogUtil.info("test-test", "处理完毕,可以拍照..");
                    }
                };
            };
		}
        if (CameraSupport.hasCamera(context)) {
			// startCamera first opens the default camera and starts the focus loop;
			// changeCameraToFront then replaces that camera with a front-facing one when one
			// exists.
			startCamera();
			changeCameraToFront();
		} else {
			Toast.makeText(context, "No Camera", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void setListener() {
		this.ib_setting_camera_view_photo.setOnClickListener(this);
		this.ib_setting_camera_take_photo.setOnClickListener(this);
		this.ib_setting_camera_change_camera.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_setting_camera_view_photo:
			// The camera is released before another app is shown, and reopened through onResume
			// only if both gallery launches throw.
			onPause();
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				context.startActivity(intent);
			} catch (Exception e) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
					context.startActivity(intent);
				} catch (Exception e1) {
					LogUtil.infoClass(TAG, "打开图库失败...");
					onResume();
				}
			}
			break;
		case R.id.ib_setting_camera_take_photo:
			LogUtil.infoClass(TAG, "点击拍照...");
			takePhoto();
			break;
		case R.id.ib_setting_camera_change_camera:
			// Clearing this before opening the back page keeps the registration from pointing at
			// the page about to be removed.
			AppConfig.cameraFrontUI = null;
			PageManager.getInstance().openPage(SettingCameraBackUI.class);
			PageManager.getInstance().removePage(SettingCameraFrontUI.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void goBack() {
		AppConfig.cameraFrontUI = null;
		PageManager.getInstance().openPage(SettingUI.class);
		PageManager.getInstance().removePage(SettingCameraFrontUI.class);
	}

	@Override
	public void onResume() {
		// onStart routes here and onStop routes to onPause, so each lifecycle pair opens and
		// releases the camera once.
		LogUtil.infoClass(TAG, "onResume...");
		initData();
	}

	@Override
	public void onDestroy() {
		LogUtil.infoClass(TAG, "onDestroy...");
		releaseCamera();
		super.onDestroy();
	}

	@Override
	public void onStart() {
		onResume();
	}
	
	@Override
	public void onPause() {
		LogUtil.infoClass(TAG, "onPause...");
		stopFocus();
		releaseCamera();
	}
	
	@Override
	public void onStop() {
		onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_IMAGE) {
			LogUtil.infoClass(TAG, "重启相机...");
			onResume();
		}
	}

	private Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {
		}
	};

	@Override
	public void onPictureTaken(final byte[] data, Camera camera) {
		if (data != null && data.length > 0) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					handleAndSaveBitmap(data);
				}	
			}).start();
			safeToTakePicture = true;
		} else {
			safeToTakePicture = true;
		}
		
	}

	@Override
	public void onShutter() {

	}

	/**
	 * A shot is requested only while takePhotoStatus is false. The flag becomes true afterwards
	 * even if takePicture skipped the shot or threw, and it stays true until a focus tick runs
	 * with a camera open.
	 */
	public void takePhoto() {
		LogUtil.infoClass(TAG, "takePhotoStatus : " + takePhotoStatus);
		if (!takePhotoStatus) {
			LogUtil.info("test-test", "可以拍照..");
			stopFocus();
			try {
				takePicture(mShutterCallback, null, this);
			} catch (Exception e) {
				LogUtil.infoClass(TAG, "异常了..................");
			}
			takePhotoStatus = true;
		} else {
			LogUtil.info("test-test", "还不可以拍照..");
		}
	}

	/**
	 * Example: with two cameras, index 0 back-facing and index 1 front-facing, index 0 is skipped;
	 * at index 1 the held camera is released, camera 1 is opened on the preview's surface holder,
	 * and the loop breaks. With no front-facing camera, the camera from startCamera stays in use.
	 */
	private void changeCameraToFront() {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		// getNumberOfCameras returns 0 on a device without cameras, and then the loop body never
		// runs.
		int cameraCount = Camera.getNumberOfCameras();	//得到摄像头的个数
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, cameraInfo);	//得到每一个摄像头的信息
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
				//先关闭当前相机，再重新打开前置相机
				releaseCamera();
				try {
					mCamera = Camera.open(i);
					// The surface holder comes from the preview view, so the reopened camera draws
					// into the same surface.
					mCamera.setPreviewDisplay(cgsv_setting_camera_frame.getLouisSurfaceHolder());
					cgsv_setting_camera_frame.isFront = true;
					cgsv_setting_camera_frame.setCamera(mCamera);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This sits outside the try block. If setPreviewDisplay throws, the preview still
				// starts, without a display set on this path; if the camera could not be opened
				// (e.g. it is busy), there is none to start.
				if (mCamera != null) {
					mCamera.startPreview();
				}
				cameraPosition = 0;
				break;
			}
		}
	}

	final void startCamera() {
		try {
			if (mCamera == null) {
				mCamera = Camera.open();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Marks the preview as front-facing before it gets the camera; releaseCamera sets the mark
		// back to false.
		cgsv_setting_camera_frame.isFront = true;
		cgsv_setting_camera_frame.setCamera(mCamera);
		startFocus();
	}

	private void startFocus() {
		LogUtil.infoClass(TAG, "自动对焦");
		stopFocus();
		// Any queued tick is removed first, so only one focus tick is pending, due 3000 ms from
		// now.
		mHandler.sendEmptyMessageDelayed(FLAG_AUTO_FOCUS, FOCUS_DURATION);
	}

	private void stopFocus() {
		LogUtil.infoClass(TAG, "关闭自动对焦");
		mHandler.removeMessages(FLAG_AUTO_FOCUS);
	}

	private void releaseCamera() {
		if (null != mCamera) {
			// The front mark is cleared and the preview detached before release, and the field set
			// to null, so the next startCamera opens a fresh camera.
			cgsv_setting_camera_frame.isFront = false;
			cgsv_setting_camera_frame.setCamera(null);
			mCamera.release();
			mCamera = null;
		}
	}
	
	private void takePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback rawCallback, Camera.PictureCallback jpegCallback) {
		// Needs an open camera and no capture in progress; safeToTakePicture stays false until
		// onPictureTaken.
		if (null != mCamera && safeToTakePicture) {
			mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
			safeToTakePicture = false;
		}
	}

	/*
     * 解析、保存byte到Bitmap文件并做处理
     */
	final synchronized void handleAndSaveBitmap(byte[] data) {
		// Runs on the worker thread under this object's monitor, so concurrent saves take turns
		// using filePath.
		saveImageFile(data);
		String model = Build.MODEL;
		String manufacturer = Build.MANUFACTURER;
		LogUtil.infoClass(TAG, "model=" + model + "/carrier=" + manufacturer);
		// Both strings must match exactly, since equals is case-sensitive; that one pair gets 90
		// degrees, and every other device gets 270.
		if ("Nexus 6P".equals(model) && "Huawei".equals(manufacturer)) {
			ImageUtil.rotateImageFile(90, filePath, context);
		} else {
			ImageUtil.rotateImageFile(270, filePath, context);
		}
		LogUtil.infoClass(TAG, "照片路径:" + filePath);
		// The message goes to mHandler, so the camera restart and the toast run on the handler's
		// thread and not on this worker.
		Message message = mHandler.obtainMessage();
		message.what = TAKE_PHOTO_FINISH;
		message.sendToTarget();
	}

	private String saveImageFile(byte[] data) {
		filePath = null;
		File outputImage = null;
		// The DCIM/Camera folder under storageDir is used only if it already exists; otherwise the
		// top of storageDir is used.
		File firstDir = new File(AppConfig.storageDir.getAbsolutePath() + "/DCIM/Camera");
		String fileName = MiscUtils.formatTimestampByType(System.currentTimeMillis(), 22) +".jpg";
		if (firstDir.exists()) {
			outputImage = new File(firstDir, fileName);
		} else {
			outputImage = new File(AppConfig.storageDir, fileName);
		}
		try {
			FileOutputStream outputStream = new FileOutputStream(outputImage);
			outputStream.write(data, 0, data.length);
			outputStream.flush();
			outputStream.close();

			filePath = outputImage.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The scan request goes out for the planned path even after a failed write; on success it
		// makes the photo visible to the gallery.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + outputImage.getAbsolutePath())));
		LogUtil.info("test-test", "保存成功...");
		return filePath;
	}

}
