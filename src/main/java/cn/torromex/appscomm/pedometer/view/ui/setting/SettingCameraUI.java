/*
 * Camera page that opens the device camera when the page resumes, shows its preview in a
 * CameraPreview view, and saves each photo as a JPEG. initData creates mHandler, which startFocus,
 * stopFocus and the save thread all use, so it must run before any of them. While a camera is
 * open, a handler loop runs every FOCUS_DURATION ms: it restarts the preview, triggers auto focus
 * and clears takePhotoStatus. A shot stops that loop and disables capture through
 * safeToTakePicture. onPictureTaken then rotates and saves the bitmap on a worker thread, which
 * posts TAKE_PHOTO_FINISH back to the handler to restart the preview and the focus loop.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.camera.test.BitmapUtils;
import cn.torromex.appscomm.pedometer.camera.test.CameraPreview;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 相机
 */
public class SettingCameraUI extends BaseUI implements PictureCallback,
		ShutterCallback {

	/**
	 * Class passed to LogUtil.infoClass as the log tag.
	 */
	private static final Class TAG = SettingCameraUI.class;
	/** 返回后重启相机的请求code */
	private static final int REQUEST_CODE_IMAGE = 1000;

	/** 自动对焦消息 */
	private final int FLAG_AUTO_FOCUS = 1001;
	/** 拍照完毕 */
	private final int TAKE_PHOTO_FINISH = 1002;
	/** 对焦间隔 */
	private final int FOCUS_DURATION = 3000;

	/// 视图
	/** 自定义相机视图 */
	private CameraPreview cgsv_setting_camera_frame;
	/** 查看照片 */
	private ImageButton ib_setting_camera_view_photo;
	/** 拍照按钮 */
	private ImageButton ib_setting_camera_take_photo;
	/** 切换相机 */
	private ImageButton ib_setting_camera_change_camera;

	// 拍照用的参数
	Camera mCamera = null;
	/**
	 * Set to defaultCameraId each time startCamera runs; changeCamera does not update it.
	 */
	int cameraCurrentlyLocked;
	/** 是否可以安全的拍照 */
	boolean safeToTakePicture = true;
	/** 默认相机编号 */
	private int defaultCameraId = 1;
	/** 当前处于后置(1)还是前置(0) */
	int cameraPosition = 1;
	/** 方向状态 */
	private int orientationState = 0;
	/** 是否正在拍照,为true时不能再拍 */
	boolean takePhotoStatus = false;
	/**
	 * Last rotated photo; handleAndSaveBitmap recycles it before building the next one.
	 */
	Bitmap rightBitmap;

	public SettingCameraUI(Context context) {
		super(context);
	}

	@Override
	public Page getID() {
		return Page.SETTING_CAMERA;
	}

	@Override
	public void init() {
		// Must run before onResume, because startCamera and changeCamera hand
		// cgsv_setting_camera_frame to the camera.
		middle = (ViewGroup) View.inflate(context,
				R.layout.ui_setting_camera1, null);
		// 预览
		cgsv_setting_camera_frame = (CameraPreview) findViewById(R.id.cgsv_setting_camera_frame);
		// 查看照片
		ib_setting_camera_view_photo = (ImageButton) findViewById(R.id.ib_setting_camera_view_photo);
		// 拍照
		ib_setting_camera_take_photo = (ImageButton) findViewById(R.id.ib_setting_camera_take_photo);
		// 切换相机
		ib_setting_camera_change_camera = (ImageButton) findViewById(R.id.ib_setting_camera_change_camera);

	}

	/**
	 * Safe to call on every resume: the handler is created only once, and startCamera opens a
	 * camera only when none is held.
	 */
	private void initData() {
		AppConfig.cameraUI = SettingCameraUI.this;
		if (mHandler == null) {
			// A Handler built without a Looper binds to the calling thread's looper, so the
			// message posted from the save thread is handled on this thread.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Focus tick, for example at 3000, 6000 and 9000 ms after startFocus; it is
					// skipped while a picture is in flight (safeToTakePicture false).
					if (msg.what == FLAG_AUTO_FOCUS) {
						if (mCamera != null && safeToTakePicture) {
							// getFlashMode is null on cameras without flash, so those cameras
							// never get the preview restart or auto focus, but takePhotoStatus is
							// still cleared.
							if (!TextUtils.isEmpty(mCamera.getParameters()
									.getFlashMode())) { // 有闪光模式时才对焦
								try {
									// The preview stops after takePicture, so it is restarted
									// here; exceptions are swallowed so the loop keeps running.
									mCamera.startPreview();
									mCamera.autoFocus(null); // 自动对焦
								} catch (Exception e) {
								}
							}
							// 恢复拍照状态
							takePhotoStatus = false;
						}
						// Reposts on every tick, even with no camera open; only stopFocus ends the
						// loop.
						mHandler.sendEmptyMessageDelayed(FLAG_AUTO_FOCUS,
								FOCUS_DURATION);
					} else if (msg.what == TAKE_PHOTO_FINISH) { // 拍完了
						// A page paused meanwhile has released its camera; its resume opens it again.
						if (mCamera != null) {
							// The camera is still open here, so startCamera only rebinds it to the
							// preview and restarts the focus loop that doTakePicture stopped.
							startCamera();
						}
						Toast.makeText(context, R.string.s_setting_camera_tip, Toast.LENGTH_SHORT).show();
						LogUtil.info("test-test", "处理完毕,可以拍照..");
					}
				}
			};
		}
		// Without a camera, nothing is opened and no focus loop is scheduled.
		if (!BitmapUtils.hasCamera(context)) { // 没有相机
			Toast.makeText(context, "No Camera", Toast.LENGTH_SHORT).show();
		} else { // 有相机,打开相机
			startCamera();
			// startCamera reopens the default camera, so a page left on the front camera is
			// switched back to it. changeCamera needs cameraPosition set to 1 to look for the
			// front-facing one.
			if(cameraPosition == 0){
				cameraPosition = 1;
				changeCamera();
			}
		}
	}

	@Override
	public void setListener() {
		ib_setting_camera_view_photo.setOnClickListener(this);
		ib_setting_camera_take_photo.setOnClickListener(this);
		ib_setting_camera_change_camera.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_setting_camera_view_photo: // 查看照片
			// Stops focus and releases the camera before the gallery opens; onResume reopens it on
			// return.
			onPause();
			Intent intent = new Intent(Intent.ACTION_VIEW,
				    MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
			context.startActivity(intent);
			break;
		case R.id.ib_setting_camera_take_photo: // 拍照
			takePhoto();
			break;
		case R.id.ib_setting_camera_change_camera: // 切换相机
			changeCamera();
			break;

		default:
			break;
		}
	}

	public void takePhoto(){
		LogUtil.infoClass(TAG, "点击拍照...");
		// The flag stays true after a shot until the next focus tick clears it, about
		// FOCUS_DURATION after the save finishes and the loop restarts.
		if (!takePhotoStatus) { // 等于false,可以拍照
			LogUtil.info("test-test", "可以拍照..");
			doTakePicture();
			takePhotoStatus = true;
		}else{
			LogUtil.info("test-test", "还不可以拍照..");
		}
	}
	
	
	// 返回
	@Override
	public void goBack() {
		PageManager.getInstance().openPage(SettingUI.class);
		PageManager.getInstance().removePage(SettingCameraUI.class);
	}

	@Override
	public void onResume() {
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
		// Same as onResume; repeated calls do not open a second camera or a second handler.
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
		// Same as onPause: the focus loop is stopped and the camera released.
		onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request code restarts the camera; other results are ignored.
		if (requestCode == REQUEST_CODE_IMAGE) {
			LogUtil.infoClass(TAG, "重启相机...");
			onResume();
		}
	}

	//-----------------------------------------------内部方法---------------------------------------------

	/**
	 * 拍照
	 */
	public void doTakePicture() {

		// Removes the pending focus tick so the handler does not restart the preview or autofocus
		// during capture; exceptions from the capture are only logged.
		stopFocus();// 停止自动对焦
		try {
			takePicture(mShutterCallback, null, SettingCameraUI.this); // 拍照
		} catch (Exception e) {
			LogUtil.infoClass(TAG, "异常了..................");
		}
	}

	/**
	 * 切换相机
	 */
	private void changeCamera() {
		// Walks the cameras and opens the first one facing the other way from cameraPosition. If
		// no such camera exists, the current camera and the flag stay as they are. If the front
		// camera can't be opened (e.g. it is busy), no camera is left open and the flag stays.
		int camerasNum;
		Camera.CameraInfo info = new Camera.CameraInfo();
		camerasNum = Camera.getNumberOfCameras();
		for (int i = 0; i < camerasNum; i++) {
			Camera.getCameraInfo(i, info);
			if (cameraPosition == 1) {
				// Opens the default camera if none is held, so the stopPreview and release below
				// have an instance to act on.
				if (mCamera == null) {
					mCamera = Camera.open();
				}
				if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
					// Only one client can hold a camera, so the current one is released before
					// Camera.open(i).
					mCamera.stopPreview();
					releaseCamera();
					try {
						mCamera = Camera.open(i);
						// Binds the new camera to the preview surface and tells the view which
						// camera it now shows.
						mCamera.setPreviewDisplay(cgsv_setting_camera_frame
								.getLouisSurfaceHolder());
						cgsv_setting_camera_frame.setCamera(mCamera);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (mCamera != null) {
						mCamera.startPreview();
						cameraPosition = 0;
					}
					break;
				}

			} else {
				if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
					mCamera.stopPreview();
					releaseCamera();
					mCamera = Camera.open(i);
					try {
						mCamera.setPreviewDisplay(cgsv_setting_camera_frame
								.getLouisSurfaceHolder());
						cgsv_setting_camera_frame.setCamera(mCamera);
					} catch (IOException e) {
						e.printStackTrace();
					}
					mCamera.startPreview();
					cameraPosition = 1;
					break;
				}
			}
		}

	}

	/**
	 * 打开摄像头
	 */
	final void startCamera() {
		try {
			if (mCamera == null) {
				mCamera = Camera.open();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cameraCurrentlyLocked = defaultCameraId;
		cgsv_setting_camera_frame.setCamera(mCamera);
		startFocus();// 开启自动对焦
	}

	/**
	 * 开启自动对焦
	 */
	private void startFocus() {
		LogUtil.infoClass(TAG, "自动对焦");
		// Removes any pending tick first, so repeated calls keep exactly one focus message queued
		// instead of speeding up the loop.
		stopFocus();
		mHandler.sendEmptyMessageDelayed(FLAG_AUTO_FOCUS, FOCUS_DURATION); // 开启自动对焦消息
	}

	/**
	 * 关闭自动对焦
	 */
	private void stopFocus() {
		LogUtil.infoClass(TAG, "关闭自动对焦");
		mHandler.removeMessages(FLAG_AUTO_FOCUS);
	}

	/**
	 * 释放相机
	 */
	private void releaseCamera() {
		if (mCamera != null) {
			// Detaches the camera from the preview before release; clearing mCamera lets
			// startCamera open a fresh one.
			cgsv_setting_camera_frame.setCamera(null);
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * 拍照
	 */
	public void takePicture(ShutterCallback shutter, PictureCallback raw,
			PictureCallback jpeg) {
		// A second call before onPictureTaken is ignored; this page is passed as the JPEG
		// callback.
		if (mCamera != null && safeToTakePicture) {
			mCamera.takePicture(shutter, raw, jpeg);
			safeToTakePicture = false;
		}
	}

	@Override
	public void onPictureTaken(final byte[] data, Camera camera) {
		// Decoding, rotating and saving run on a new thread to keep this callback short. Capture
		// is re-enabled at once on both paths, before the save finishes.
		if (data != null && data.length > 0) {
			Log.d("CameraSurfaceView", "CameraSurfaceView onPictureTaken data.length : " + data.length);
			new Thread(new Runnable() {
				public void run() {
					handleAndSaveBitmap(data);
				}
			}).start();
			safeToTakePicture = true;
		} else {
			safeToTakePicture = true;
		}
	}

	/**
	 * 回调方法
	 */
	@Override
	public void onShutter() {
	}
	
	/**
	 * synchronized so save threads from quick successive shots take turns replacing rightBitmap.
	 */
	final synchronized void handleAndSaveBitmap(byte[] data) {
		// 后台线程处理图片旋转显示问题
		Bitmap darwBitmap = BitmapUtils.decodeBytes(data);
		if (rightBitmap != null) {
			if (!rightBitmap.isRecycled()) {
				rightBitmap.recycle();
				rightBitmap = null;
			}
		}
		// Back camera: 90° plus an extra turn per orientationState. State 1 adds 270°, a net 360°,
		// so the image returns to the sensor orientation. orientationState is never changed in
		// this class, so it stays 0.
		if (cameraPosition == 1) {
			rightBitmap = BitmapUtils.rotateBitmap(darwBitmap, 90);
			switch (orientationState) {
				case 0:
					break;
				case 1:
					rightBitmap = BitmapUtils.rotateBitmap(rightBitmap, 270);
					break;
				case 2:
					rightBitmap = BitmapUtils.rotateBitmap(rightBitmap, 90);
					break;
				case 3:
					rightBitmap = BitmapUtils.rotateBitmap(rightBitmap, 180);
					break;
				default:
					break;
			}
		} else {
			// Front camera: 270° base. With state 2 it adds 270°, a net 540°, which is the same as
			// 180°.
			rightBitmap = BitmapUtils.rotateBitmap(darwBitmap, 270);
			switch (orientationState) {
				case 0:
					break;
				case 1:
					rightBitmap = BitmapUtils.rotateBitmap(rightBitmap, 90);
					break;
				case 2:
					rightBitmap = BitmapUtils.rotateBitmap(rightBitmap, 270);
					break;
				case 3:
					rightBitmap = BitmapUtils.rotateBitmap(rightBitmap, 180);
					break;
				default:
					break;
			}
		}
		saveImageFile(rightBitmap); // 保存图片
		LogUtil.infoClass(TAG, "照片路径:" + filePath);

		// 发送图片保存成功消息
		Message msg = mHandler.obtainMessage();
		msg.what = TAKE_PHOTO_FINISH;
		msg.sendToTarget();
	}

	/**
	 * Path of the last saved file, or null if the last write failed.
	 */
	private String filePath = null;
	/**
	 * 将bitmap保存成文件
	 */
	public String saveImageFile(Bitmap bitmap) {
		filePath = null; // 每次进来都要置空
		File file = null;
		// Saves into DCIM/Camera under storageRoot when that folder exists, otherwise directly in
		// storageRoot.
		File dir = new File(AppConfig.storageRoot.getAbsolutePath() + "/DCIM/Camera");
		String time = MiscUtils.formatTimestampByType(System.currentTimeMillis(), 22);
		String mFileName = time + ".jpg"; // 文件名
		if (dir.exists()) { // 文件夹存在
			file = new File(dir, mFileName);
		} else { // 不存在,存到其他地方
			file = new File(AppConfig.storageRoot,mFileName);
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// JPEG at quality 100.
			bitmap.compress(CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			filePath = file.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 扫描图片,使其出现在相册中
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+file.getAbsolutePath())));
		LogUtil.info("test-test","保存成功...");
		return filePath;
	}


	
	/**
	 * Shutter callback that does nothing, passed as the shutter argument of takePicture.
	 */
	ShutterCallback mShutterCallback = new ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

}
