package cn.torromex.appscomm.pedometer.camera.util;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks picture and preview sizes: the smallest size at least minWidth wide whose width/height
 * ratio matches the wanted one; if none matches, the largest size offered.
 */
public class CameraSizeHelper {

	private static CameraSizeHelper instance = null;
	/**
	 * How far a size's ratio may lie from the wanted one and still count as the same.
	 */
	private static final float RATIO_TOLERANCE = 0.03f;

	private CameraSizeHelper() {
	}

	public static synchronized CameraSizeHelper getInstance() {
		if (instance == null) {
			instance = new CameraSizeHelper();
		}
		return instance;
	}

	public Camera.Size findBestPictureSize(List<Camera.Size> sizes, float aspectRatio, int minWidth) {
		return findBestSize(sizes, aspectRatio, minWidth);
	}

	public Camera.Size findBestPreviewSize(List<Camera.Size> sizes, float aspectRatio, int minWidth) {
		return findBestSize(sizes, aspectRatio, minWidth);
	}

	private Camera.Size findBestSize(List<Camera.Size> sizes, float aspectRatio, int minWidth) {
		// A sorted copy, ascending by width, leaves the camera's list untouched and makes the
		// first match the smallest.
		List<Camera.Size> sorted = new ArrayList<Camera.Size>(sizes);
		Collections.sort(sorted, new Comparator<Camera.Size>() {
			@Override
			public int compare(Camera.Size lhs, Camera.Size rhs) {
				return lhs.width - rhs.width;
			}
		});
		for (Camera.Size size : sorted) {
			// 1280x720 gives 1.778, matching 16/9; 1280x768 gives 1.667, outside the 0.03
			// tolerance.
			float ratio = (float) size.width / size.height;
			if (size.width >= minWidth && Math.abs(ratio - aspectRatio) <= RATIO_TOLERANCE) {
				return size;
			}
		}
		// With no match the widest size is used. An empty list throws IndexOutOfBoundsException
		// here.
		return sorted.get(sorted.size() - 1);
	}
}
