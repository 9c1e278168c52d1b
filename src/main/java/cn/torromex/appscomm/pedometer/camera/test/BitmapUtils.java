/*
 * Static bitmap helpers: a camera-feature check, a rotation that keeps the input when memory runs
 * out, and a byte decoder that retries with coarser sampling after a failure.
 */
package cn.torromex.appscomm.pedometer.camera.test;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class BitmapUtils {

    /**
     * A null context yields false rather than an exception.
     */
    public static boolean hasCamera(Context context) {
        return ((context != null) && (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)));
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {

        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        try {
            // With filter set to true the rotated copy is smoothed; on OutOfMemoryError the
            // unrotated input is returned as is.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {

        }
        return bitmap;
    }

    /**
     * Shared across all calls: each failed decode doubles it (1, 2, 4, ...), and a successful
     * decode resets it to 1 for the next call.
     */
    private static int sampleSize = 1;

    public static Bitmap decodeBytes(byte[] bytes) {
        Bitmap bitmap = null;
        // An empty array skips decoding and returns null.
        if (bytes.length != 0) {
            try {
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inSampleSize = sampleSize;
                bitmapOptions.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bitmapOptions);
                sampleSize = 1;
            } catch (Exception e) {
                sampleSize = sampleSize * 2;
                return decodeBytes(bytes);
            } catch (OutOfMemoryError e) {
                sampleSize = sampleSize * 2;
                return decodeBytes(bytes);
            }
        }
        return bitmap;
    }
}
