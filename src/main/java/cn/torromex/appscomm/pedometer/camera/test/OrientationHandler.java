package cn.torromex.appscomm.pedometer.camera.test;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class OrientationHandler extends Handler {
    final ConfigStore host;
    OrientationHandler(ConfigStore configStore) {
        this.host = configStore;
    }
	@Override
	public void handleMessage(Message msg) {
		// 88888 carries an orientation in degrees in arg1 and maps it to quadrant codes 0 to 3.
		switch (msg.what) {
        case 88888:
                int i = msg.arg1;
                if (45 < i && i < 135){
                    this.host.orientation = 2;
                    break;
                }
                if (135 < i && i < 225){
                    this.host.orientation = 3;
                    break;
                }
                if (225 < i && i < 315) {
                    if (host.isPortrait){
                        Log.d(ConfigStore.TAG, "切换成横屏");
                        host.isPortrait = false;
                    }
                    this.host.orientation = 1;
                    break;
                }
                // Exact boundary values such as 0, 45, 135, 225 and 315 match no range, so the
                // previous orientation stays unchanged.
                if ((315 < i && i < 360) || (0 < i && i < 45)) {
                    if (!host.isPortrait){
                        Log.d(ConfigStore.TAG, "切换成竖屏");
                        this.host.isPortrait = true;
                    }
                    this.host.orientation = 0;
                }
                break;
		}
	}
}
