/*
 * Checks that a shutter frame from the watch takes a picture while a camera page is open, and that
 * the phone then answers with 0 as its second byte, or with 1 when no camera page is open.
 * JpegCamera replaces the platform camera through @Config. Camera 0 faces back and camera 1 faces
 * front, and the static frontBusy flag, set by the test, makes camera 1 fail to open. The test
 * then checks that a page left while its photo is saved, or a busy front camera, leaves mCamera
 * null. It also checks that the one-page SettingCameraUI takes repeated front photos and opens the
 * gallery.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import standin.Watch;

/** Job: with a camera page open (Settings, camera; back or front) the watch's shutter takes a picture and the phone answers success; else failure. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraShutterTest.JpegCamera.class)
public class CameraShutterTest {
    @Test
    public void watchShutterTakesAPictureOnTheOpenCameraPageElseAnswersFailure() {
        Application app = RuntimeEnvironment.getApplication();
        // The camera feature and both camera infos must be registered before the app starts, so
        // that the camera pages find cameras.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.addCameraInfo(0, camera(Camera.CameraInfo.CAMERA_FACING_BACK));
        ShadowCamera.addCameraInfo(1, camera(Camera.CameraInfo.CAMERA_FACING_FRONT));
        Watch watch = Watch.install(Phone.model(true));
        MainActivity activity = Phone.startLinked(watch);
        Phone.click(activity, R.id.rb_bottom_settings);
        Phone.click(activity, R.id.clv_setting_camera);
        assertEquals(SettingCameraBackUI.class, Phone.page().getClass());
        shutter(watch);
        // The answer echoes 0xD1 in its first character, and the 0 in the second means success.
        assertEquals("\u00d1\0", answer(watch, 0));

        Phone.click(activity, R.id.ib_setting_camera_change_camera);
        assertEquals(SettingCameraFrontUI.class, Phone.page().getClass());
        shutter(watch);
        assertEquals("\u00d1\0", answer(watch, 1));

        Phone.back(activity);
        assertEquals(SettingUI.class, Phone.page().getClass());
        // On SettingUI no camera page is open, so no toast follows. The test instead waits for the
        // third answer frame, which carries 1.
        watch.notifyFrame(Watch.frame(0xD1, 0x71, (byte) 0));
        Phone.idleUntil(() -> watch.received(0x01).size() == 3);
        assertEquals("\u00d1\1", answer(watch, 2));

        // a page left while its photo is saved opens no camera again; a busy front camera leaves the front page without one
        Phone.click(activity, R.id.clv_setting_camera);
        SettingCameraBackUI back = (SettingCameraBackUI) Phone.page();
        // Switching camera while the back page saves its photo must leave that page without a
        // camera.
        takePhotoAndLeave(activity, () -> Phone.click(activity, R.id.ib_setting_camera_change_camera));
        assertNull(back.mCamera);
        SettingCameraFrontUI front = (SettingCameraFrontUI) Phone.page();
        takePhotoAndLeave(activity, () -> Phone.back(activity));
        assertNull(front.mCamera);
        Phone.click(activity, R.id.clv_setting_camera);
        // frontBusy is set only around the switch and cleared at once. Camera 1's open then
        // throws, and the front page stays open with no camera.
        JpegCamera.frontBusy = true;
        Phone.click(activity, R.id.ib_setting_camera_change_camera);
        JpegCamera.frontBusy = false;
        assertNull(((SettingCameraFrontUI) Phone.page()).mCamera);

        // the one-page camera: photo after photo with the front camera, which has no flash mode; its gallery shows the stored photos
        PageManager.getInstance().openPage(SettingCameraUI.class);
        SettingCameraUI page = (SettingCameraUI) Phone.page();
        Phone.click(activity, R.id.ib_setting_camera_change_camera);
        for (int i = 0; i < 2; i++) {
            takePhotoAndLeave(activity, () -> { }); // and stay
            // Three seconds on the main looper run the page's delayed work before the next shot.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        takePhotoAndLeave(activity, () -> Phone.click(activity, R.id.ib_setting_camera_view_photo));
        // The gallery button starts an activity whose data is the external images URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(activity).getNextStartedActivity().getData());
        assertNull(page.mCamera);
    }

    /** Presses the page's shutter, does what the user does next, and waits until the photo is saved. */
    private static void takePhotoAndLeave(MainActivity activity, Runnable leave) {
        // The toast is reset so that the wait below stops at this photo's toast, not at an earlier
        // one.
        ShadowToast.reset();
        activity.findViewById(R.id.ib_setting_camera_take_photo).performClick();
        leave.run();
        // The jpeg callback is posted to the main looper, so the save finishes only while idling.
        Phone.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /** The watch's shutter frame; waits until the page has saved the picture and says so. */
    private static void shutter(Watch watch) {
        ShadowToast.reset();
        watch.notifyFrame(Watch.frame(0xD1, 0x71, (byte) 0));
        Phone.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.s_setting_camera_tip), ShadowToast.getTextOfLatestToast());
        List<Intent> sent = new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
        // Only media-scanner broadcasts are kept. The last one names the file just saved, which
        // must not be empty. get throws if there is none.
        sent.removeIf(intent -> !Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction()));
        assertTrue(new File(sent.get(sent.size() - 1).getData().getPath()).length() > 0);
    }

    private static String answer(Watch watch, int index) {
        byte[] frame = watch.received(0x01).get(index);
        return new String(new char[]{(char) (frame[5] & 0xFF), (char) frame[6]});
    }

    private static Camera.CameraInfo camera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // orientation 90 is given to both cameras.
        info.orientation = 90;
        return info;
    }

    /** The phone's camera: its picture, a few JPEG bytes, comes on the main looper; the front one has no flash mode, and while another app holds it, it can't be opened. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * A static flag, read by the static open and written by the test thread.
         */
        static boolean frontBusy;

        @Implementation
        protected static Camera open(int cameraId) {
            if (frontBusy && cameraId == 1) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            // Opening delegates to ShadowCamera. Only camera 1 then loses its flash-mode
            // parameter.
            Camera camera = ShadowCamera.open(cameraId);
            if (cameraId == 1) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.remove("flash-mode");
                camera.setParameters(parameters);
            }
            return camera;
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            try {
                // An 8 by 6 black RGB image is encoded as JPEG, so the page gets real JPEG bytes.
                // An IOException turns into a test failure.
                ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", picture);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            shutter.onShutter();
            // The shutter callback runs at once, while the jpeg callback is posted and runs only
            // after takePicture has returned and the main looper is idled.
            new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(picture.toByteArray(), null));
        }
    }
}
