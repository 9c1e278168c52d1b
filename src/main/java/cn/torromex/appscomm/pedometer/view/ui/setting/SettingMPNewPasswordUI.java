/*
 * Lets the user change the account password. On each resume the stored password is read from
 * SharedPrefs and the three input fields are cleared. goSave runs a fixed chain of checks and
 * shows a toast for the first one that fails; only when every check passes does it hide the
 * keyboard and pass the old and new password to AccountManager. initData writes to the fields that
 * init looks up, so init has to run before the first onResume.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.account.AccountManager;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;

/**
 * 设置－修改密码UI
 */
public class SettingMPNewPasswordUI extends BaseUI{
    private final static Class TAG=SettingMPNewPasswordUI.class;

    private EditText et_setting_MP_old_password;
    private EditText et_setting_MP_new_password;
    private EditText et_setting_MP_repeat_password;

    @Override
    public Page getID() {
        return Page.SETTING_MY_PROFILE_NEW_PASSWORD;
    }

    public SettingMPNewPasswordUI(Context context) {
        super(context);
    }

    @Override
    public void init() {
        middle=(ViewGroup) View.inflate(context, R.layout.ui_setting_my_profile_new_password, null);

        et_setting_MP_old_password= (EditText) findViewById(R.id.et_setting_MP_old_password);
        et_setting_MP_new_password= (EditText) findViewById(R.id.et_setting_MP_new_password);
        et_setting_MP_repeat_password= (EditText) findViewById(R.id.et_setting_MP_repeat_password);
    }

    /**
     * Saved password, reloaded by initData on every onResume; goSave compares the typed old
     * password against it, so it is null until onResume has run.
     */
    private String configPassword;
    private void initData(){
       // 1: read the value as a string
       configPassword=(String) SharedPrefs.get("password", 1);

        // Clearing on every resume means entries from an earlier visit never reappear when the
        // page is shown again.
        et_setting_MP_old_password.setText("");
        et_setting_MP_new_password.setText("");
        et_setting_MP_repeat_password.setText("");
    }

    @Override
    public void setListener() {

    }

    @Override
    public void goSave(TextView saveText, TextView editText) {
        String oldPw=et_setting_MP_old_password.getText().toString();
        String newPw=et_setting_MP_new_password.getText().toString();
        String repeatPw=et_setting_MP_repeat_password.getText().toString();
        // Checks run top to bottom and stop at the first failure, so only one toast appears; e.g.
        // old "abc123" (matching the saved value), new "abc123", repeat "abc123" passes the empty,
        // saved-match and repeat-match checks, then stops at the same-password check.
        if(TextUtils.isEmpty(oldPw)){
            Toast.makeText(context,R.string.s_setting_my_profile_must_input_old_pwd, Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(newPw)){
            Toast.makeText(context,R.string.s_setting_my_profile_must_input_new_pwd, Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(repeatPw)){
            Toast.makeText(context,R.string.s_setting_my_profile_must_input_repeated_pwd, Toast.LENGTH_SHORT).show();
        }else if (!configPassword.equals(oldPw)){
            Toast.makeText(context,R.string.s_setting_my_profile_old_pwd_error, Toast.LENGTH_SHORT).show();
        }else if(!newPw.equals(repeatPw)){
            Toast.makeText(context,R.string.s_setting_my_profile_new_not_same_repeat, Toast.LENGTH_SHORT).show();
        }else if(oldPw.equals(newPw)){
            Toast.makeText(context,R.string.s_setting_my_profile_same_password, Toast.LENGTH_SHORT).show();
        }else if(oldPw.length()<6 || oldPw.length()>16
                ||newPw.length()<6 || newPw.length()>16
                ||repeatPw.length()<6 || repeatPw.length()>16){
            Toast.makeText(context, R.string.s_login_password_length, Toast.LENGTH_SHORT).show();
        }else{
            // The keyboard is hidden before the request starts, so the screen is not covered while
            // AccountManager handles the change.
            closeInputMethod();
            AccountManager.getInstance().changePassword(context,oldPw,newPw);
        }
    }

    @Override
    public void goBack() {
        closeInputMethod();
        PageManager.getInstance().openPage(SettingMyProfileUI.class);
    }

    @Override
    public void onResume() {
        initData();
    }

    /**
     * Any view's window token identifies the whole window, so using the old-password field's token
     * closes the keyboard whichever of the three fields has focus.
     */
    private void closeInputMethod(){
        InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(et_setting_MP_old_password.getWindowToken(), 0); //隐藏键盘
    }

}
