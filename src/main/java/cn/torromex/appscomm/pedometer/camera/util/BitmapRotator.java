package cn.torromex.appscomm.pedometer.camera.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapRotator {

	/**
	 * Returns a copy of the bitmap turned clockwise by the given degrees.
	 */
	public static Bitmap rotate(Bitmap bitmap, float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// filter true smooths the turned pixels. For 0 degrees Android may return the source
		// bitmap itself, so check before recycling the input.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
