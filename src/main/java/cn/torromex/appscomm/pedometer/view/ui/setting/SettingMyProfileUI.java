/*
 * Shows and edits the signed-in user's profile: names, email, avatar, gender, birthday, weight,
 * height and country. init binds the views and setListener routes taps to onClick. onResume
 * reloads every value from SharedPrefs through initData, but only when the page is entered from
 * the settings, register or login page. Wheel popups and the camera, gallery and crop flow write
 * into the shared current* fields. goSave checks the names, uploads the fields through
 * AccountManager and, on success, pushes the unit and personal info to the device before leaving.
 * currentUnit governs both the weight and height rows, so switching the unit in either wheel
 * converts the other value as well.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.account.AccountManager;
import cn.torromex.appscomm.pedometer.account.HttpRequester;
import cn.torromex.appscomm.pedometer.bluetooth.BluetoothUtil;
import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.CommandSender;
import cn.torromex.appscomm.pedometer.util.CountryData;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.util.PropertiesStore;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.nav.TitleBar;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;
import cn.torromex.appscomm.pedometer.view.ui.LoginUI;
import cn.torromex.appscomm.pedometer.view.ui.RegisterUI;
import cn.torromex.appscomm.pedometer.view.ui.activity.ActivityUI;
import cn.torromex.appscomm.pedometer.view.ui.custom.CircleImageView;
import cn.torromex.appscomm.pedometer.view.ui.custom.ListViewItem;
import cn.torromex.appscomm.pedometer.widget.BirthdayWheel;
import cn.torromex.appscomm.pedometer.widget.HeightWheel;
import cn.torromex.appscomm.pedometer.widget.OptionWheel;
import cn.torromex.appscomm.pedometer.widget.WeightWheel;

import java.io.File;
import java.util.Calendar;

public class SettingMyProfileUI extends BaseUI {
    /**
     * Passed as the class-based tag to every LogUtil.infoClass call in this page.
     */
    static final Class<SettingMyProfileUI> TAG = SettingMyProfileUI.class;

    private CircleImageView civ_photo_text_img;
    private LinearLayout ll_main;
    private EditText et_photo_text_name, et_setting_my_profile_first_name, et_setting_my_profile_last_name;
    private ListViewItem clv_setting_myProfile_password, clv_setting_myProfile_gender, clv_setting_myProfile_birthday,
            clv_setting_myProfile_weight, clv_setting_myProfile_height;
    private LinearLayout ll_setting_myProfile_country;
    private TextView tv_setting_myProfile_submit, af_text_email, af_text_country;

    /**
     * Set only in onResume from AppConfig.previousUI. Entry from settings shows the title-bar Save
     * button and returns to SettingUI. Entry from register or login blanks placeholder names,
     * skips the Bluetooth check and skips the device sync in goSave.
     */
    boolean lastIsSettingUI, lastIsRegisterUI;

    private String currentName;
    /**
     * Working copy that the wheels edit and goSave uploads. Weight and height are each held as a
     * whole part plus one digit after the point. Unit 0 shows pounds and feet/inches; any other
     * unit shows kg and cm. lastUnit is the unit captured when a weight or height wheel opens.
     */
    int currentGenderIndex, currentBirthdayYear, currentBirthdayMonth, currentBirthdayDay, currentWeightInt,
            currentWeightDec, currentUnit, lastUnit, currentHeightInt, currentHeightDec, currentCountry;
    private Uri photoUri;// 拍照照片的Uri
    private String currentEmail;
    String currentFirstName;
    String currentLastName;

    /**
     * Also names the avatar file storageRoot/<accountID>.jpg, which initData reads and the camera
     * option writes.
     */
    String accountID;

    private AlertDialog dialog = null;
    /**
     * Used by both the camera and the gallery; onActivityResult tells them apart by whether
     * photoUri is set.
     */
    private static final int REQUEST_CODE_IMAGE = 1000;
    private int CROP_REQUEST_CODE = 10000;

    /**
     * Bitmap currently held for the avatar; each showPhoto overload recycles it when it is
     * non-null.
     */
    private Bitmap picBitmap;
    private OptionWheel genderWheel, countryWheel;
    private BirthdayWheel birthdayWheel;
    private WeightWheel weightWheel;
    private HeightWheel heightWheel;

    /**
     * Assigned in initData; the weight and height wheel callbacks call it for unit conversion, so
     * they depend on initData having run.
     */
    PropertiesStore heightWeightUtil;

    public SettingMyProfileUI(Context context) {
        super(context);
    }

    @Override
    public Page getID() {
        return Page.SETTING_MY_PROFILE;
    }

    @Override
    public void init() {
        // Every view field is bound here, so init has to run before setListener and initData touch
        // them.
        middle = (ViewGroup) View.inflate(context, R.layout.ui_setting_my_profile, null);

        civ_photo_text_img = (CircleImageView) findViewById(R.id.civ_photo_text_img);
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        et_photo_text_name = (EditText) findViewById(R.id.et_photo_text_name);
        et_setting_my_profile_first_name = (EditText) findViewById(R.id.et_setting_my_profile_first_name);
        et_setting_my_profile_last_name = (EditText) findViewById(R.id.et_setting_my_profile_last_name);

        clv_setting_myProfile_password = (ListViewItem) findViewById(R.id.clv_setting_myProfile_password);
        clv_setting_myProfile_gender = (ListViewItem) findViewById(R.id.clv_setting_myProfile_gender);
        clv_setting_myProfile_birthday = (ListViewItem) findViewById(R.id.clv_setting_myProfile_birthday);
        clv_setting_myProfile_weight = (ListViewItem) findViewById(R.id.clv_setting_myProfile_weight);
        clv_setting_myProfile_height = (ListViewItem) findViewById(R.id.clv_setting_myProfile_height);
        ll_setting_myProfile_country = (LinearLayout) findViewById(R.id.ll_setting_myProfile_country);

        tv_setting_myProfile_submit = (TextView) findViewById(R.id.tv_setting_myProfile_submit);

        af_text_email = (TextView) findViewById(R.id.af_text_email);
        af_text_country = (TextView) findViewById(R.id.af_text_country);
    }

    private void initData() {
        heightWeightUtil = PropertiesStore.getInstance();
        // From settings, saving goes through the title bar's Save button; otherwise the inline
        // submit button is shown instead.
        tv_setting_myProfile_submit.setVisibility(lastIsSettingUI ? View.GONE : View.VISIBLE);
        TitleBar.getInstance().setSaveVisible(lastIsSettingUI);
        TitleBar.getInstance().setCenterText(
                lastIsRegisterUI ? context.getString(R.string.s_register_my_profile) : null);
        ll_main.setVisibility(View.GONE);
        et_photo_text_name.setVisibility(View.GONE);
        // The casts throughout pair the second argument 1 with String, 2 with Integer and 4 with
        // boolean.
        currentFirstName = (String) SharedPrefs.get("first_name", 1);
        currentLastName = (String) SharedPrefs.get("last_name", 1);

        // The default placeholder name is cleared only on entry from register or login, so the
        // user types a real name; from settings, the stored value is shown even if it equals the
        // placeholder.
        if (currentFirstName.equals(context.getString(R.string.s_register_name_default)) && lastIsRegisterUI) { // 获取默认的第一大名
            et_setting_my_profile_first_name.setText("");
        } else {
            et_setting_my_profile_first_name.setText(currentFirstName);
        }

        if (currentLastName.equals(context.getString(R.string.s_register_name_default)) && lastIsRegisterUI) {
            et_setting_my_profile_last_name.setText("");
        } else {
            et_setting_my_profile_last_name.setText(currentLastName);
        }

        currentEmail = (String) SharedPrefs.get("email", 1);
        af_text_email.setText(currentEmail);

        accountID = (String) SharedPrefs.get("account_id", 1);
        // The cached avatar is loaded only when an account id exists and its jpg is on disk;
        // otherwise the layout's default image stays.
        if (!TextUtils.isEmpty(accountID)) {
            File file = new File(AppConfig.storageRoot, accountID + ".jpg");
            LogUtil.infoClass(TAG, "file : " + file.getAbsolutePath());
            if (file.exists()) {
                showPhoto(file.getAbsolutePath());
            }
        }

        currentGenderIndex = (Integer) SharedPrefs.get("gender", 2);
        // The stored gender is used directly as an index into genderNames, so it has to be within
        // that array.
        clv_setting_myProfile_gender.setTextRightView(true, AppConfig.genderNames[currentGenderIndex]);

        currentBirthdayYear = (Integer) SharedPrefs.get("birthday_year", 2);
        currentBirthdayMonth = (Integer) SharedPrefs.get("birthday_month", 2);
        currentBirthdayDay = (Integer) SharedPrefs.get("birthday_day", 2);

        // The month is 1-based: day 17, month 5, year Y displays "17 " + monthShortNames[4] + "
        // Y".
        clv_setting_myProfile_birthday.setTextRightView(true, "" + currentBirthdayDay + " "
                + AppConfig.monthShortNames[currentBirthdayMonth - 1] + " " + currentBirthdayYear);

        currentUnit = (Integer) SharedPrefs.get("unit", 2);
        // The stored weight is an integer in tenths of a kilogram, since it is passed to
        // kgToPounds after dividing by 10. In unit 1, 705 becomes 70 and 5. In unit 0, 70.5 goes
        // through the getWeightValue lookup, and kgToPounds is used when that returns empty. A
        // converted 155.5 then gives 155 and (int)1555 % 10 = 5.
        int weight = (Integer) SharedPrefs.get("weight", 2);
        if (currentUnit == 0) {
            String weightText = heightWeightUtil.getWeightValue("" + (weight / 10f));
            float convertedWeight = TextUtils.isEmpty(weightText) ? heightWeightUtil.kgToPounds((weight / 10f), true) : Float
                    .parseFloat(weightText);
            currentWeightInt = (int) convertedWeight;
            currentWeightDec = (int) (convertedWeight * 10) % 10;
        } else {
            currentWeightInt = weight / 10;
            currentWeightDec = weight % 10;
        }
        updateWeightView();

        // The stored height is in tenths of a centimetre: in unit 1, 1755 becomes 175 and 5; in
        // unit 0, 175.5 is passed to lookupHeight.
        int height = (Integer) SharedPrefs.get("height", 2);
        if (currentUnit == 0) {
            // The result packs feet before the point and inches after it, so 5.9 means five feet
            // nine and 5.10 five feet ten.
            String[] heightParts = heightWeightUtil.lookupHeight((height / 10f)).split("\\.");
            currentHeightInt = Integer.parseInt(heightParts[0]);
            currentHeightDec = Integer.parseInt(heightParts[1]);
        } else {
            currentHeightInt = height / 10;
            currentHeightDec = height % 10;
        }

        updateHeightView();
        LogUtil.infoClass(TAG, "wi : " + currentWeightInt + " wd : " + currentWeightDec + " hi : " + currentHeightInt
                + " hd : " + currentHeightDec);

        String code = (String) SharedPrefs.get("country", 1);

        // -1 marks an unknown country code so the default below applies
        currentCountry = -1;
        // Linear search for the stored code; the first match wins, and no match leaves the -1
        // marker.
        for (int i = 0; i < AppConfig.countryCodes.length; i++) {
            if (AppConfig.countryCodes[i].equals(code)) {
                currentCountry = i;
                break;
            }
        }
        currentCountry = currentCountry < 0 ? 30 : currentCountry;
        af_text_country.setText(AppConfig.countryNames[currentCountry]);
        LogUtil.infoClass(TAG, "currentCountry : " + currentCountry);
    }

    @Override
    public void setListener() {
        civ_photo_text_img.setOnClickListener(this);
        clv_setting_myProfile_password.setOnClickListener(this);
        clv_setting_myProfile_gender.setOnClickListener(this);
        clv_setting_myProfile_birthday.setOnClickListener(this);
        clv_setting_myProfile_weight.setOnClickListener(this);
        clv_setting_myProfile_height.setOnClickListener(this);
        ll_setting_myProfile_country.setOnClickListener(this);
        tv_setting_myProfile_submit.setOnClickListener(this);
    }
    /**
     * The camera/gallery chooser opens only once camera permission is held, even if the user then
     * picks the gallery. Request code 1 is answered in onRequestPermissionsResult.
     */
    private void requestPermission() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            //权限还没有授予
            ActivityCompat.requestPermissions((Activity) context, new String[]
                    {Manifest.permission.CAMERA}, 1);
        } else {
            //有权限
            choosePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("TAG","requestcode="+requestCode);
        //判断调用请求的权限
        if (grantResults!=null&&grantResults.length > 0&&grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //允许权限
            choosePhoto();
        } else {
            Log.e("TAG", "\u6ca1\u6709\u6743\u9650!");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.civ_photo_text_img:
                LogUtil.infoClass(TAG, "\u5934\u50cf");
                // The network is required up front, because a new avatar is uploaded as soon as
                // cropping finishes.
                if(HttpRequester.getInstance().isNetworkAvailable()) {
                    requestPermission();
                }else {
                    Toast.makeText(context, context.getResources().getString(R.string.s_public_networkerror), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.clv_setting_myProfile_password:
                LogUtil.infoClass(TAG, "\u5bc6\u7801");
                // The password page opens only from the settings entry for accounts that did not
                // sign in through a third party; in every other case the tap does nothing.
                boolean thirdPartyLogin = (boolean) SharedPrefs.get("third_party_login", 4);
                if (lastIsSettingUI && !thirdPartyLogin) {
                    PageManager.getInstance().showPage(SettingMPNewPasswordUI.class, bundle);
                }
                break;

            case R.id.clv_setting_myProfile_gender:
                LogUtil.infoClass(TAG, "\u6027\u522b");
                showGenderWheel();
                break;

            case R.id.clv_setting_myProfile_birthday:
                LogUtil.infoClass(TAG, "\u751f\u65e5");
                showBirthdayWheel();
                break;

            case R.id.clv_setting_myProfile_weight:
                LogUtil.infoClass(TAG, "\u4f53\u91cd");
                showWeightWheel();
                break;

            case R.id.clv_setting_myProfile_height:
                LogUtil.infoClass(TAG, "\u8eab\u9ad8");
                showHeightWheel();
                break;

            case R.id.ll_setting_myProfile_country:
                LogUtil.infoClass(TAG, "\u56fd\u5bb6");
                showCountryWheel();
                break;

            case R.id.tv_setting_myProfile_submit:
                LogUtil.infoClass(TAG, "\u63d0\u4ea4");
                // The inline button passes nulls, while the title bar passes its own views; the
                // body of goSave uses neither.
                goSave(null, null);
                break;
        }
    }

    @Override
    public void goBack() {
        closeInputMethod();
        PageManager.getInstance().openPage(lastIsSettingUI ? SettingUI.class : ActivityUI.class);
    }

    @Override
    public void goSave(TextView saveText, TextView editText) {
        closeInputMethod();
        // Outside the register flow, the device must already have answered over Bluetooth, because
        // a successful save sends the unit and personal info to it.
        if (!lastIsRegisterUI && !BluetoothUtil.getInstance().isResponseReceived()) {
            Toast.makeText(context, R.string.s_public_ble_disconnected, Toast.LENGTH_SHORT).show();
            return;
        }

        currentFirstName = et_setting_my_profile_first_name.getText().toString().trim();
        currentLastName = et_setting_my_profile_last_name.getText().toString().trim();

        // The limits count bytes in the platform default charset, not characters. Under UTF-8,
        // eleven three-byte characters make 33 bytes and are rejected.
        if (TextUtils.isEmpty(currentFirstName)) {
            Toast.makeText(context, R.string.s_public_no_first_name, Toast.LENGTH_SHORT).show();
            return;
        } else if (currentFirstName.getBytes().length > 32) {
            Toast.makeText(context, R.string.s_setting_my_profile_firstname_length_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(currentLastName)) {
            Toast.makeText(context, R.string.s_public_no_last_name, Toast.LENGTH_SHORT).show();
            return;
        } else if (currentLastName.getBytes().length > 32) {
            Toast.makeText(context, R.string.s_setting_my_profile_lastname_length_tip, Toast.LENGTH_SHORT).show();
            return;
        }

        // currentCountry is a valid index after initData or the country wheel; an empty code at
        // that index is replaced by "CH".
        String value = AppConfig.countryCodes[currentCountry];
        String country = TextUtils.isEmpty(value) ? "CH" : value;

        // The upload is asynchronous. Everything after it, including leaving the page, happens in
        // the callback and only when success is true; on failure the page stays and no message is
        // shown here.
        AccountManager.getInstance().uploadPersonalInfo(context, currentFirstName, currentLastName, currentGenderIndex,
                currentBirthdayYear, currentBirthdayMonth, currentBirthdayDay, currentWeightInt, currentWeightDec,
                currentHeightInt, currentHeightDec, currentUnit, country, new NetCallback() {
                    @Override
                    public void onNetFinalResultCallBack(boolean success) {
                        if (success) {
                            LogUtil.infoClass(TAG, "准备更新First/Last Name...");
                            AccountManager.getInstance().updateProfile(currentFirstName, currentLastName);
                            if (!lastIsRegisterUI) {
                                // Passing this as the receiver routes the device's reply to
                                // onBluetoothSuccessCallBack, which stores the unit only once the
                                // reply arrives.
                                CommandSender.getInstance().setUnit(SettingMyProfileUI.this, currentUnit);
                                // The device values are read back from SharedPrefs, not from the
                                // current* fields. The height is cut to whole centimetres (1755
                                // gives 175), the weight is sent in raw tenths, and age is only
                                // the difference in years, ignoring month and day.
                                int gender = (Integer) SharedPrefs.get("gender", 2);
                                Calendar calendar = Calendar.getInstance();
                                int age = calendar.get(Calendar.YEAR) - (Integer) SharedPrefs.get("birthday_year", 2);
                                int height = (Integer) SharedPrefs.get("height", 2) / 10;
                                int weight = (Integer) SharedPrefs.get("weight", 2);
                                CommandSender.getInstance().setPersonalInfo(SettingMyProfileUI.this, gender, age, height, weight);
                            }

                            // A settings entry returns to SettingUI; a register or login entry
                            // moves on to choosing a device.
                            PageManager.getInstance().openPage(
                                    lastIsSettingUI ? SettingUI.class : SettingConnChooseDeviceUI.class);
                        }
                    }
                });
    }

    @Override
    public void onBluetoothSuccessCallBack(Object responseData) {
        // Only a Command reply of type 12 commits currentUnit to SharedPrefs; any other response
        // is ignored.
        if (responseData instanceof Command) {
            Command command = (Command) responseData;
            if (command.getCmdType() == 12) {
                SharedPrefs.put("unit", currentUnit);
            }
        }
    }

    @Override
    public void onResume() {
        // Arriving from any other page leaves the fields as they were, so unsaved edits survive;
        // only these three sources reset them from SharedPrefs.
        if (AppConfig.previousUI.getClass() == SettingUI.class
                || AppConfig.previousUI.getClass() == RegisterUI.class
                || AppConfig.previousUI.getClass() == LoginUI.class) {
            lastIsSettingUI = AppConfig.previousUI.getClass() == SettingUI.class;
            lastIsRegisterUI = AppConfig.previousUI.getClass() == RegisterUI.class
                    || AppConfig.previousUI.getClass() == LoginUI.class;
            initData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-null photoUri means the camera option wrote to that file; the gallery option
        // clears it, so the image Uri comes from the result intent.
        if (requestCode == REQUEST_CODE_IMAGE && resultCode == Activity.RESULT_OK) {
            LogUtil.infoClass(TAG, "data : " + (data != null) + " photoUri : " + (photoUri != null));
            String real = showPhoto(photoUri != null ? photoUri : data.getData());

            // A null or empty path (an unknown scheme or a failed lookup) is reported as a
            // failure; otherwise the resolved file is handed to the crop screen.
            if (TextUtils.isEmpty(real)) {
                Toast.makeText(context, R.string.s_public_failed, Toast.LENGTH_SHORT).show();
            } else {
                Uri uri = Uri.fromFile(new File(real));
                startPhotoZoom(uri);
            }

        } else if (requestCode == CROP_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Some crop apps return the bitmap inline under "data", others only a Uri; both are
            // handled, anything else (no result intent either) is reported as a failure.
            Bundle extras = data == null ? null : data.getExtras();
            if (extras != null && extras.getParcelable("data") != null) {
                Bitmap bitmap = extras.getParcelable("data");
                // An inline bitmap goes straight to the Bitmap overload, which saves it, uploads
                // it and shows it.
                showPhoto(bitmap);
            } else if (data != null && data.getData() != null) {
                // The Uri is resolved to a file path, the whole file is decoded, and the result
                // takes the same save-and-upload route.
                String tmpPath = showPhoto(data.getData());
                Bitmap bitmap = BitmapFactory.decodeFile(tmpPath);
                showPhoto(bitmap);
            } else {
                Toast.makeText(context, R.string.s_public_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 裁剪重图
     */
    public void startPhotoZoom(Uri uri) {
        // Asks for a square 1:1 crop scaled to 96 by 96, returned inline through return-data; the
        // crop branch of onActivityResult reads it from the "data" extra.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 96);
        intent.putExtra("outputY", 96);
        intent.putExtra("return-data", true);
        ((Activity) context).startActivityForResult(intent, CROP_REQUEST_CODE);
    }

    private void choosePhoto() {
        // The dialog is built once and reused; the isShowing check below stops a second show on
        // repeated taps.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context)
                    .setItems(new String[] {
                            context.getResources().getString(R.string.s_public_camera),
                            context.getResources().getString(R.string.s_setting_my_profile_album) },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = null;
                                    switch (which) {
                                    case 0:
                                        // 拍照
                                        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // The camera writes over the same file that initData loads
                                        // as the cached avatar.
                                        photoUri = Uri.fromFile(new File(AppConfig.storageRoot, accountID + ".jpg"));

                                        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                        ((Activity) context).startActivityForResult(intentFromCapture,
                                                REQUEST_CODE_IMAGE);
                                        break;
                                    case 1:
                                        // 从文件中选择
                                        photoUri = null;
                                        try {
                                            intent = new Intent(Intent.ACTION_PICK,
                                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        } catch (Exception e) {
                                            // If building the external-storage picker throws, the
                                            // internal-storage picker is tried; if both fail,
                                            // intent stays null and nothing is launched.
                                            try {
                                                intent = new Intent(Intent.ACTION_PICK,
                                                        MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                                            } catch (Exception e1) {

                                            }
                                        }

                                        if (intent != null) {// intent可能为null
                                            intent.setType("image/*");
                                            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_IMAGE);
                                        }
                                        break;
                                    }
                                }
                            }).create();

        }

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    final void updateHeightView() {
        // Unit 0 renders, for example, 5'9" followed by the feet/inch label; otherwise it renders
        // 175.5 followed by the cm label.
        if (currentUnit == 0)
            clv_setting_myProfile_height.setTextRightView(true, currentHeightInt + "'" + currentHeightDec + "\" "
                    + context.getString(R.string.s_setting_my_profile_unit_fit_in));
        else
            clv_setting_myProfile_height.setTextRightView(true, currentHeightInt + "." + currentHeightDec + " "
                    + context.getString(R.string.s_setting_my_profile_unit_cm));
    }

    final void updateWeightView() {
        // Both units use the same whole.tenth text; only the unit label differs.
        if (currentUnit == 0)
            clv_setting_myProfile_weight.setTextRightView(true, currentWeightInt + "." + currentWeightDec + " "
                    + context.getString(R.string.s_setting_my_profile_unit_lbs));
        else
            clv_setting_myProfile_weight.setTextRightView(true, currentWeightInt + "." + currentWeightDec + " "
                    + context.getString(R.string.s_setting_my_profile_unit_kg));
    }

    private void showGenderWheel() {
        // Built once and reused, so the wheel's starting position is currentGenderIndex as it was
        // on the first opening. The pick is kept only in memory until goSave.
        if (genderWheel == null) {
            genderWheel = new OptionWheel(context, AppConfig.genderNames, 8, currentGenderIndex,
                    new OptionWheel.WheelCallback() {
                        @Override
                        public void callBack(int which) {
                            currentGenderIndex = which;
                            clv_setting_myProfile_gender.setTextRightView(true,
                                    AppConfig.genderNames[currentGenderIndex]);
                        }
                    });
        }
        genderWheel.showAtLocation(PageManager.getInstance().getContentLayout(), Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void showBirthdayWheel() {
        // Rebuilt on every opening so that it starts at the current birthday.
        if (birthdayWheel != null) {
            birthdayWheel.dismiss();
            birthdayWheel = null;
        }

        // The wheel works with the year as an offset from 1900 and with zero-based month and day:
        // year 1990, month 5, day 17 becomes 90, 4 and 16, and the callback adds the offsets back.
        int year = currentBirthdayYear - 1900;
        int month = currentBirthdayMonth - 1;
        int day = currentBirthdayDay - 1;

        birthdayWheel = new BirthdayWheel(context, year, month, day, 8, new BirthdayWheel.BirthdayCallback() {
            @Override
            public void callBack(int year, int month, int day) {
                year += 1900;
                month += 1;
                day += 1;
                LogUtil.infoClass(TAG, "year : " + year + " month : " + month + " day : " + day);
                // A date after today is rejected with a toast, and the previous birthday stays.
                if (MiscUtils.isDateOnOrBeforeToday(year, month, day)) {
                    currentBirthdayYear = year;
                    currentBirthdayMonth = month;
                    currentBirthdayDay = day;
                    String birthday = "" + currentBirthdayDay + " "
                            + AppConfig.monthShortNames[currentBirthdayMonth - 1] + " " + currentBirthdayYear;
                    LogUtil.infoClass(TAG, "birthday : " + birthday);
                    clv_setting_myProfile_birthday.setTextRightView(true, birthday);
                } else {
                    Toast.makeText(context, context.getString(R.string.s_setting_my_profile_set_time_error),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
        birthdayWheel.showAtLocation(PageManager.getInstance().getContentLayout(), Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void showWeightWheel() {
        // The unit is captured before the wheel opens, so the callback can tell whether the user
        // switched units inside it.
        lastUnit = currentUnit;
        if (weightWheel != null) {
            weightWheel.dismiss();
            weightWheel = null;
        }
        // Wheel index 0 maps to 70 in unit 0 and to 30 otherwise: 155 lbs opens at index 85 and 70
        // kg at 40. The callback adds back the offset for the unit it returns.
        int index = currentUnit == 0 ? currentWeightInt - 70 : currentWeightInt
                - 30;
        weightWheel = new WeightWheel(context, index, currentWeightDec, currentUnit, 8,
                new WeightWheel.WeightCallback() {
                    @Override
                    public void callBack(int integer, int decimal, int unit) {
                        currentWeightInt = unit == 0 ? integer + 70 : integer
                                + 30;
                        currentWeightDec = decimal;
                        currentUnit = unit;
                        updateWeightView();
                        // After a unit switch the height is converted too, so both rows share one
                        // unit. Switching to unit 0 sends the cm value (175.5) through
                        // lookupHeight; switching to unit 1 sends the "feet.inches" text through
                        // feetInchesToCm. Both results are split at the dot into whole and
                        // fractional parts.
                        if (lastUnit != currentUnit) {
                            float height = currentHeightInt + currentHeightDec / 10f;
                            String[] heightParts = (currentUnit == 0 ? heightWeightUtil.lookupHeight(height)
                                    : "" + heightWeightUtil.feetInchesToCm(currentHeightInt + "." + currentHeightDec)).split("\\.");
                            currentHeightInt = Integer.parseInt(heightParts[0]);
                            currentHeightDec = Integer.parseInt(heightParts[1]);
                            updateHeightView();
                        }

                    }
                });

        weightWheel.showAtLocation(PageManager.getInstance().getContentLayout(), Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void showHeightWheel() {
        // Same unit snapshot as in showWeightWheel, used to detect a unit switch.
        lastUnit = currentUnit;
        if (heightWheel != null) {
            heightWheel.dismiss();
            heightWheel = null;
        }
        heightWheel = new HeightWheel(context, currentHeightInt, currentHeightDec, currentUnit, 8,
                new HeightWheel.HeightCallback() {
                    @Override
                    public void callBack(int integer, int decimal, int unit) {
                        // Unlike the weight wheel, the height wheel's values are used as given,
                        // with no index offset.
                        currentHeightInt = integer;
                        currentHeightDec = decimal;
                        currentUnit = unit;
                        updateHeightView();
                        if (lastUnit != currentUnit) {
                            // After a unit switch the weight is converted. Switching to unit 0
                            // uses the getWeightValue lookup and switching away uses the reverse
                            // findWeightKey lookup; either falls back to arithmetic conversion
                            // when the lookup is empty. The result is split into whole and tenths
                            // as in initData.
                            float weight = currentWeightInt + currentWeightDec / 10f;
                            LogUtil.infoClass(TAG, "heightWeightUtil : " + (heightWeightUtil != null));
                            String weightText = currentUnit == 0 ? heightWeightUtil.getWeightValue("" + weight)
                                    : heightWeightUtil.findWeightKey("" + weight);
                            if (TextUtils.isEmpty(weightText))
                                weightText = currentUnit == 0 ? ""
                                        + heightWeightUtil.kgToPounds(weight, true) : ""
                                        + heightWeightUtil.poundsToKg(weight, true);
                            float convertedWeight = Float.parseFloat(weightText);
                            currentWeightInt = (int) (convertedWeight);
                            currentWeightDec = (int) (convertedWeight * 10) % 10;
                            updateWeightView();
                        }
                    }
                });
        heightWheel.showAtLocation(PageManager.getInstance().getContentLayout(), Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void showCountryWheel() {
        // Rebuilt on every opening so that it starts at the current country.
        if (countryWheel != null) {
            countryWheel.dismiss();
            countryWheel = null;
        }
        countryWheel = new OptionWheel(context, AppConfig.countryNames, 8, currentCountry,
                new OptionWheel.WheelCallback() {
                    @Override
                    public void callBack(int which) {
                        // The new country is held only in memory until goSave uploads its code.
                        currentCountry = which;
                        LogUtil.infoClass(TAG, "---countryAB : " + CountryData.countryCodes[which] + " country : "
                                + AppConfig.countryNames[which]);
                        af_text_country.setText(AppConfig.countryNames[currentCountry]);
                    }
                });
        countryWheel.showAtLocation(PageManager.getInstance().getContentLayout(), Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Used for crop results. The bitmap is saved through MiscUtils.saveBitmapAsPng, the avatar is
     * uploaded only while the network is up, and then the bitmap is shown. A null bitmap gives a
     * failure toast, and an exception is only printed.
     */
    private void showPhoto(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                if (picBitmap != null) {
                    picBitmap.recycle();
                }

                picBitmap = bitmap;

                MiscUtils.saveBitmapAsPng(picBitmap);

                LogUtil.infoClass(TAG, "\u4e0a\u4f20\u56fe\u7247\u3002\u3002\u3002");
                if(HttpRequester.getInstance().isNetworkAvailable()) {
                    AccountManager.getInstance().uploadAvatar();
                }else {
                    Toast.makeText(context, context.getString(R.string.s_public_networkerror), Toast.LENGTH_SHORT).show();
                }

                civ_photo_text_img.setImageBitmap(picBitmap);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, R.string.s_public_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private String showPhoto(Uri uri) {
        if (uri != null) {
            try {
                // The avatar view shows the default picture until the new one is set, so it never
                // draws the recycled bitmap.
                if (picBitmap != null) {
                    civ_photo_text_img.setImageResource(R.drawable.icon_avatar);
                    picBitmap.recycle();
                }

                String path = uri.toString();
                String filePath = "";

                LogUtil.infoClass(TAG, "\u4e34\u65f6\u8def\u5f84 : " + path);
                if (path.startsWith("content://")) {
                    Cursor cursor = ((Activity) context).managedQuery(uri, new String[] { MediaStore.Images.Media.DATA },
                            null, null, null);
                    if (cursor != null) {
                        int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        filePath = cursor.getString(index);
                    }
                } else if (path.startsWith("file://")) {
                    filePath = path.substring(7);
                }

                LogUtil.infoClass(TAG, "path : " + filePath);

                return filePath;

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, R.string.s_public_failed, Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    /**
     * Used for the cached avatar file in initData; it shows the decoded bitmap but, unlike the
     * Bitmap overload, saves and uploads nothing.
     */
    private void showPhoto(String path) {
        if (picBitmap != null) {
            picBitmap.recycle();
        }
        picBitmap = MiscUtils.decodeSampledRotatedBitmap(path);
        civ_photo_text_img.setImageBitmap(picBitmap);
        LogUtil.infoClass(TAG, "\u56fe\u7247\u8def\u5f84:" + path);

    }

    /**
     * 关闭软键盘
     */
    private void closeInputMethod() {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(et_photo_text_name.getWindowToken(), 0);
    }

}
