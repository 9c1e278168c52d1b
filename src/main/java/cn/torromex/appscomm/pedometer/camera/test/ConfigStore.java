package cn.torromex.appscomm.pedometer.camera.test;

/**
 * Screen orientation state of the camera test, kept up to date by OrientationHandler: orientation
 * is the quadrant code 0 to 3 and isPortrait the last portrait/landscape switch.
 */
class ConfigStore {

	static final String TAG = "ConfigStore";
	/**
	 * These start as 0 and portrait until OrientationHandler first updates them.
	 */
	int orientation = 0;
	boolean isPortrait = true;
}
