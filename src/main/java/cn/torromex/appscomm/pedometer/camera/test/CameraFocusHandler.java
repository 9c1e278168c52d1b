/*
 * Runs a repeating autofocus cycle and a camera shutdown for the activity it is built with,
 * reading that activity's camera, its autofocus flag and its focus handler.
 */
package cn.torromex.appscomm.pedometer.camera.test;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.torromex.appscomm.pedometer.R;

class CameraFocusHandler extends Handler {
    final CameraActivity activity;

    CameraFocusHandler(CameraActivity cam) {
        this.activity = cam;
    }
	@Override
	public void handleMessage(Message msg) {
		if(msg.what == 1001){
            //1001表示需要聚焦
            if(activity.camera != null && activity.autoFocusEnabled
                    && !TextUtils.isEmpty(activity.camera.getParameters().getFlashMode())){
                activity.camera.startPreview();
                activity.camera.autoFocus(null);
            }
            // Reposted every 3000 ms whether or not focus ran, so one 1001 message starts a
            // self-repeating cycle.
            activity.focusHandler.sendEmptyMessageDelayed(1001,3000);
        }else if(msg.what == 1002){
            // The camera is released before the tip toast is shown.
            activity.releaseCamera();
            Toast.makeText(activity,R.string.s_setting_camera_tip,Toast.LENGTH_SHORT).show();
        }
        return;
	}
}
