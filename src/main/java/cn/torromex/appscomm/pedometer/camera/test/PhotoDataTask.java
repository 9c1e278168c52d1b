/*
 * Wraps captured picture bytes so that the activity's processPicture runs on whichever thread
 * executes this Runnable.
 */
package cn.torromex.appscomm.pedometer.camera.test;

class PhotoDataTask implements Runnable {
    final CameraActivity activity;
	final byte[] data;

    PhotoDataTask(CameraActivity activityIn,byte[] data) {
        this.activity = activityIn;
		this.data = data;
	}
	
	@Override
	public void run(){
		activity.processPicture(data);
	}
}
