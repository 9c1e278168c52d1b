/*
 * Saves a bitmap as a full-quality JPEG in the external storage root. It then stamps an EXIF date
 * on the file, inserts it into the MediaStore image collection and broadcasts a media scan request
 * for it. The directory path is looked up on first use and kept in a static field.
 */
package cn.torromex.appscomm.pedometer.camera.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import cn.torromex.appscomm.pedometer.GlobalApp;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {

	private static final File storageDir=Environment.getExternalStorageDirectory();
	private static String cachedPath="";

	private static String getCachedPath() {
		if (cachedPath.equals("")) {
			cachedPath=storageDir.getAbsolutePath();
			File file=new File(cachedPath);
			// mkdir creates only the last path element, and its result is not checked.
			if (!file.exists()) {
				file.mkdir();
			}
		}
		return cachedPath;
	}

	public static void saveBitmap(Bitmap bitmap) {
		String path=getCachedPath();
		long time=System.currentTimeMillis();
		// The file is named by milliseconds: 1234567890123 gives 1234567890123.jpg, so two saves
		// in the same millisecond share a name.
		String jpegName=path + "/" + time + ".jpg";
		Log.i("FileUtil", "saveBitmap:jpegName = " + jpegName + " time : "
				+ MiscUtils.formatTimestampByType(System.currentTimeMillis(), 21));
		try {
			FileOutputStream fileOutputStream=new FileOutputStream(jpegName);
			BufferedOutputStream bos=new BufferedOutputStream(fileOutputStream);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
			// EXIF is written once the image bytes exist, since ExifInterface reads the file.
			ExifInterface exif=new ExifInterface(jpegName);
			exif.setAttribute(ExifInterface.TAG_DATETIME,
					MiscUtils.formatTimestampByType(System.currentTimeMillis(), 21));
			exif.saveAttributes();
			Log.i("FileUtil", "saveBitmap成功");
			// Caught here so that a failed insert still lets the scan broadcast run.
			try {
				MediaStore.Images.Media.insertImage(GlobalApp.getInstance().getContentResolver(),
						jpegName, time + ".jpg", null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// Asks the media scanner to index the new file so it shows up in galleries.
			GlobalApp.getInstance().sendBroadcast(
					new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + jpegName)));
		} catch (IOException e) {
			Log.i("FileUtil", "saveBitmap:失败");
			e.printStackTrace();
		}
	}
}
