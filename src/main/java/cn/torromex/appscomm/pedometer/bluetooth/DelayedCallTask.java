/*
 * Waits one second on the thread running it, then asks OtherFunction to send the given song text
 * at once.
 */
package cn.torromex.appscomm.pedometer.bluetooth;

import android.os.SystemClock;

class DelayedCallTask implements Runnable {
    final OtherFunction owner;
    final String text;

    DelayedCallTask(OtherFunction otherFunction, String text) {
        this.owner = otherFunction;
        this.text = text;
    }

    @Override
    public void run() {
        // This blocks the executing thread for the full second.
        SystemClock.sleep(1000);
        owner.sendSongInfoNow(text);
    }
}
