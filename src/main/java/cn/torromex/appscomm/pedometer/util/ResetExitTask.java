/*
 * Timer task that zeroes the back-press counter, so the next press starts a new double-press exit.
 */
package cn.torromex.appscomm.pedometer.util;

import java.util.TimerTask;

final class ResetExitTask extends TimerTask {
    @Override
    public void run() {
        DialogUtil.exitClickCount = 0;
    }
}
