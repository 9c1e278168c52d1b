/*
 * Runs a camera page that opens the first back-facing camera with Camera.open(), shows it in a
 * CameraPreview, and keeps it focused with an auto-focus message that re-posts itself every 3000
 * ms on a Handler. A shutter click stops that loop and calls Camera.takePicture with this object
 * as the JPEG callback. onPictureTaken passes the bytes to a new thread, which writes a
 * timestamped JPEG, rotates it 90 degrees through ImageUtil and posts TAKE_PHOTO_FINISH back to
 * the handler, which restarts preview and focus. Start and resume open the camera; pause, stop and
 * destroy release it. Two flags gate capture: safeToTakePicture covers the time between
 * takePicture and its callback, and takePhotoStatus lasts until the next focus tick.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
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

public class SettingCameraBackUI extends BaseUI
		implements Camera.PictureCallback, Camera.ShutterCallback {

	static final Class TAG = SettingCameraBackUI.class;	
	/**
	 * onActivityResult reopens the camera only for results carrying this request code.
	 */
	private static final int REQUEST_CODE_IMAGE = 1000;
	private ImageButton ib_setting_camera_view_photo;
	private ImageButton ib_setting_camera_take_photo;
	private ImageButton ib_setting_camera_change_camera;
	private CameraPreview cgsv_setting_camera_frame;
	Camera mCamera;
	private Bitmap rightBitmap;

	/**
	 * The two message codes share mHandler; FOCUS_DURATION is the focus period in milliseconds.
	 */
	private final int FLAG_AUTO_FOCUS = 1001;
	private final int TAKE_PHOTO_FINISH = 1002;
	private final int FOCUS_DURATION = 3000;

	/**
	 * takePicture sets this to false right after calling Camera.takePicture, and onPictureTaken
	 * sets it back to true; the focus tick does nothing to the camera while it is false.
	 */
	boolean safeToTakePicture = true;
	boolean takePhotoStatus = false;		//false可以点击拍照， true是在拍照中，点击无效
	/**
	 * saveImageFile sets this to null first and sets the saved path only after a complete write,
	 * so a failed write leaves it null.
	 */
	private String filePath = null;

	public SettingCameraBackUI(Context context) {
		super(context);
	}

	@Override
	public Page getID() {
		return Page.SETTING_CAMERA_BACK;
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
		// Stays set while the page is active; goBack and the camera switch set it back to null.
		AppConfig.cameraBackUI = this;

		// The handler is built on the first resume only and reused afterwards; the no-argument
		// Handler runs its messages on the looper of the thread that calls initData.
		if (mHandler == null) {
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == FLAG_AUTO_FOCUS) {
						LogUtil.infoClass(TAG, "自动对焦");
						// Skipped while a capture is pending, so the preview is not restarted
						// during takePicture; exceptions from startPreview or autoFocus are
						// swallowed so the loop keeps running.
						if (mCamera != null && safeToTakePicture) {
							try {
								mCamera.startPreview();
								mCamera.autoFocus(null);
							} catch (Exception e) {
							}
							// Clearing takePhotoStatus here is what turns the shutter button back
							// on after a shot.
							takePhotoStatus = false;
						}
						// Re-posted on every tick, even without a camera, so the loop runs until
						// stopFocus removes the pending message.
						mHandler.sendEmptyMessageDelayed(FLAG_AUTO_FOCUS, FOCUS_DURATION);
					} else if (msg.what == TAKE_PHOTO_FINISH) {
						// This runs on the handler's thread after the background save. A page
						// paused meanwhile has released its camera; its resume opens it again.
						if (mCamera != null) {
							startCamera();
						}
						Toast.makeText(context, R.string.s_setting_camera_tip, Toast.LENGTH_SHORT).show();
						LogUtil.info("test-test", "处理完毕,可以拍照..");
					}
				};
			};
		}
		// When no camera is reported, only a toast is shown and the focus loop is never started.
		if (CameraSupport.hasCamera(context)) {
			startCamera();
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
			// Stops focus and releases the camera before the gallery opens; if neither gallery URI
			// can be launched, onResume opens it again.
			onPause();
			try {
				// The external image store is tried first; an exception such as no matching
				// activity falls back to the internal store.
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
			// Cleared before the page switch, because the front page opens and this page is
			// removed right after.
			AppConfig.cameraBackUI = null;
			PageManager.getInstance().openPage(SettingCameraFrontUI.class);
			PageManager.getInstance().removePage(SettingCameraBackUI.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks each gallery intent with resolveActivity instead of catching exceptions; if neither
	 * resolves, nothing is launched.
	 */
	private void scanPhoto() {
		Intent intent = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		PackageManager packageManager =this.getContext().getPackageManager();
		if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
			Intent mIntent = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
			if (packageManager.resolveActivity(mIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
				context.startActivity(mIntent);
			}
		} else {
			context.startActivity(intent);
		}
	}

	@Override
	public void goBack() {
		AppConfig.cameraBackUI = null;
		PageManager.getInstance().openPage(SettingUI.class);
		PageManager.getInstance().removePage(SettingCameraBackUI.class);
	}

	@Override
	public void onResume() {
		LogUtil.infoClass(TAG, "onResume...");
		// onStart also comes here and onStop goes to onPause, so each start or resume reopens the
		// camera and each pause or stop releases it.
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
	synchronized public void onPictureTaken(final byte[] data, Camera camera) {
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
	 * Example: the first click with takePhotoStatus false stops focus, takes the shot and sets the
	 * flag to true; a second click before the next focus tick only logs.
	 */
	public void takePhoto() {
		LogUtil.infoClass(TAG, "takePhotoStatus : " + takePhotoStatus);
		if (!takePhotoStatus) {
			LogUtil.info("test-test", "可以拍照..");
			stopFocus();
			try {
				// No raw callback is passed, so only JPEG data arrives. An exception from
				// takePicture is logged, and the flag below is still set.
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
	 * Opens a camera only when none is held, so the restart after a capture reuses the open one;
	 * if open throws, mCamera stays null and the preview is given null. Needs mHandler, which
	 * initData creates first.
	 */
	final void startCamera() {
		try {
			if (mCamera == null) {
				mCamera = Camera.open();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cgsv_setting_camera_frame.setCamera(mCamera);
		startFocus();
	}

	/**
	 * Removing any pending tick first keeps at most one tick queued; the first one arrives 3000 ms
	 * later.
	 */
	private void startFocus() {
		LogUtil.infoClass(TAG, "自动对焦");
		stopFocus();
		mHandler.sendEmptyMessageDelayed(FLAG_AUTO_FOCUS, FOCUS_DURATION);
	}

	private void stopFocus() {
		LogUtil.infoClass(TAG, "关闭自动对焦");
		mHandler.removeMessages(FLAG_AUTO_FOCUS);
	}

	/**
	 * Setting the field to null lets every mCamera != null check see the camera as closed, and
	 * lets startCamera open a new one.
	 */
	private void releaseCamera() {
		if (null != mCamera) {
			cgsv_setting_camera_frame.setCamera(null);
			mCamera.release();
			mCamera = null;
		}
	}
	
	private void takePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback rawCallback, Camera.PictureCallback jpegCallback) {
		if (null != mCamera && safeToTakePicture) {
			mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
			safeToTakePicture = false;
		}
	}

	/*
     * 解析、保存byte到Bitmap文件并做处理
     */
	final synchronized void handleAndSaveBitmap(byte[] data) {
		// Runs on the worker thread. The method holds this object's monitor, as onPictureTaken
		// does, so two saves cannot interleave their writes to the shared filePath.
		saveImageFile(data);
		LogUtil.infoClass(TAG, "照片路径:" + filePath);
		ImageUtil.rotateImageFile(90, filePath, context);
		// obtainMessage targets mHandler, so TAKE_PHOTO_FINISH is handled on the handler's thread,
		// where the toast and the camera restart run.
		Message message = mHandler.obtainMessage();
		message.what = TAKE_PHOTO_FINISH;
		message.sendToTarget();
	}
	
	private String saveImageFile(byte[] data) {
		filePath = null;
		File outputImage = null;
		// Example: when storageDir/DCIM/Camera exists the file goes there; otherwise it lands in
		// the top of storageDir.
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
		// Asks the media scanner to index the file so it appears in the gallery; it is sent with
		// the planned path whether or not the write succeeded.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + outputImage.getAbsolutePath()))); // 更新图库
		LogUtil.info("test-test", "保存成功...");
		return filePath;
	}
}
