package cn.torromex.appscomm.pedometer.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.torromex.appscomm.pedometer.MainActivity;
import cn.torromex.appscomm.pedometer.Phone;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.ui.activity.ActivityUI;
import standin.AccountServer;
import standin.Watch;

@RunWith(RobolectricTestRunner.class)
public class AvatarTest {
    @Test
    public void avatarIsUploadedFromTheProfileAndDownloadedAfterLogin() throws Exception {
        AccountServer server = new AccountServer();
        AccountServer.Account ann = Phone.account(server);
        MainActivity activity = Phone.startPaired(server, Watch.install(Phone.model(true)));
        Phone.click(activity, R.id.rb_bottom_settings);
        Phone.click(activity, R.id.clv_setting_myProfile);

        // Photo from the album, cropped
        Phone.click(activity, R.id.civ_photo_text_img);
        // Item index 1 of the photo source dialog starts an activity for result; its intent is
        // answered below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File picked = new File(activity.getCacheDir(), "picked.png");
        Bitmap photo = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        ShadowActivity shadow = shadowOf(activity);
        // Only the URI of picked.png is handed back, and the test never writes that file. The app
        // needs the URI for the crop request it starts next.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop result carries the bitmap in the "data" extra. From it the app saves the file
        // and uploads it.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        Phone.idleUntil(() -> ann.avatar != null);
        File avatar = new File(AppConfig.storageRoot, ann.id + ".jpg");
        // The server must hold exactly the bytes of the locally saved file.
        assertArrayEquals(Files.readAllBytes(avatar.toPath()), ann.avatar);

        // Another photo: while it is cropped the avatar shows no recycled picture; a crop that returns no intent fails
        Phone.click(activity, R.id.civ_photo_text_img);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Only the pick is answered here, so the crop is still pending while the view is checked.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Drawable shown = ((ImageView) activity.findViewById(R.id.civ_photo_text_img)).getDrawable();
        // Any drawable passes except a BitmapDrawable whose bitmap has been recycled.
        assertFalse(shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().isRecycled());
        // A null data intent stands for a crop that returned nothing.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.s_public_failed), ShadowToast.getTextOfLatestToast());

        // The next login, on a phone that kept nothing
        Session.logout(activity);
        // initDefaults after clear makes the preferences look like a fresh install, not merely
        // empty.
        SharedPrefs.clear();
        SharedPrefs.initDefaults();
        // Without the local file, the only way the jpg can reappear is a download after login.
        avatar.delete();
        Session.login(activity, Phone.EMAIL, Phone.PASSWORD, ActivityUI.class);
        // The file appearing marks the end of the download.
        Phone.idleUntil(() -> avatar.exists());
        assertArrayEquals(ann.avatar, Files.readAllBytes(avatar.toPath()));
        Phone.click(activity, R.id.rb_bottom_settings);
        Phone.click(activity, R.id.clv_setting_myProfile);
        // The profile page must fill the image from the downloaded file.
        assertTrue(((android.widget.ImageView) activity.findViewById(R.id.civ_photo_text_img)).getDrawable() != null);
    }
}
