package cn.torromex.appscomm.pedometer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具: screenshots of the current screen and rotation of saved photos.
 */
public class ImageUtil {

    /**
     * Passed as the tag to LogUtil, which logs a Class tag under its simple name.
     */
    private static final Class TAG = ImageUtil.class;

    /**
     * 截屏: draws the activity's window into the file as PNG.
     */
    public static void saveActivityImage(Activity activity, File file) throws IOException {
        View view = activity.getWindow().getDecorView();
        // The size comes from the decor view's last layout. Before the view has been laid out,
        // both sides are 0 and createBitmap throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            out.close();
            bitmap.recycle();
        }
        LogUtil.infoClass(TAG, "截屏保存到: " + file.getAbsolutePath());
    }

    /**
     * 旋转照片: turns the JPEG at path clockwise by degrees and writes it back to the same file,
     * then asks the media scanner to index it again. It runs on the photo page's save thread: a
     * missing path (failed save), a file that can't be decoded, an I/O error or too little memory
     * leave the file as it is, without throwing.
     */
    public static void rotateImageFile(int degrees, String path, Context context) {
        if (path == null) {
            LogUtil.error(TAG, "照片路径为空,不旋转");
            return;
        }
        Bitmap source = null;
        Bitmap rotated = null;
        try {
            source = BitmapFactory.decodeFile(path);
            if (source == null) {
                LogUtil.error(TAG, "照片解码失败: " + path);
                return;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // A matrix that changes nothing, such as 0 degrees, can make createBitmap return
            // source itself. For 90 or 270 degrees, width and height swap.
            rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            FileOutputStream out = new FileOutputStream(path);
            try {
                rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
        } catch (IOException e) {
            LogUtil.error(TAG, "旋转照片失败: " + e.getMessage());
        } catch (OutOfMemoryError e) {
            LogUtil.error(TAG, "旋转照片内存不足: " + e.getMessage());
        } finally {
            // When createBitmap returned source itself, that bitmap is recycled once, through
            // source below.
            if (rotated != null && rotated != source) {
                rotated.recycle();
            }
            if (source != null) {
                source.recycle();
            }
        }
    }
}
