/*
 * Maps the angle carried in arg1 of message 88888 to one of four orientation codes in the shared
 * ConfigStore, and flips its portrait flag when the angle enters the 225 to 315 band or the band
 * around 0.
 */
package cn.torromex.appscomm.pedometer.camera.test;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class OrientationHandler extends Handler {
    final ConfigStore state;
    OrientationHandler(ConfigStore state) {
        this.state = state;
    }
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
        case 88888:
                int degrees = msg.arg1;
                // All bounds are exclusive, so 0, 45, 135, 225 and 315 match no band and leave the
                // stored orientation as it was; an angle of 100 gives 2.
                if (45 < degrees && degrees < 135){
                    this.state.orientation = 2;
                    break;
                }
                if (135 < degrees && degrees < 225){
                    this.state.orientation = 3;
                    break;
                }
                if (225 < degrees && degrees < 315) {
                    // isPortrait changes only in this band and the next one; codes 2 and 3 leave
                    // it untouched.
                    if (state.isPortrait){
                        Log.d(ConfigStore.TAG, "切换成横屏");
                        state.isPortrait = false;
                    }
                    this.state.orientation = 1;
                    break;
                }
                if ((315 < degrees && degrees < 360) || (0 < degrees && degrees < 45)) {
                    if (!state.isPortrait){
                        Log.d(ConfigStore.TAG, "切换成竖屏");
                        this.state.isPortrait = true;
                    }
                    this.state.orientation = 0;
                }
                break;
		}
	}
}
