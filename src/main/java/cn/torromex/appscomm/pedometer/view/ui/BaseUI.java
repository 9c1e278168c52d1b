/*
 * Abstract base for each screen: the constructor stores the Context, builds a DailySummary, then
 * calls the subclass's init() and setListener() in that order, so init() must assign middle before
 * setListener() or findViewById() use it. Each screen keeps its inflated view in middle, and
 * getView() hands it out with full-size RelativeLayout params. Lifecycle, click, Bluetooth,
 * activity-result and permission callbacks arrive through empty hooks that subclasses override as
 * needed. The shared database singletons are fetched when the object is built.
 */
package cn.torromex.appscomm.pedometer.view.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torromex.appscomm.pedometer.db.DailySummary;
import cn.torromex.appscomm.pedometer.db.HeartRateDB;
import cn.torromex.appscomm.pedometer.db.SleepDB;
import cn.torromex.appscomm.pedometer.db.SportCacheDao;
import cn.torromex.appscomm.pedometer.db.SportDao;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.Page;

/**
 * 基板类
 */
public abstract class BaseUI implements View.OnClickListener, BluetoothCallback {
    public Context context;
    protected ViewGroup middle;
    public Bundle bundle;
    public Handler mHandler;
    /**
     * Field initializers run before the constructor body, so these singletons are already set
     * inside init().
     */
    protected SportCacheDao sportCacheDB = SportCacheDao.getInstance();
    protected SleepDB sleepDB = SleepDB.getInstance();
    protected SportDao sportDB = SportDao.getInstance();
    protected HeartRateDB heartRateDB = HeartRateDB.getInstance();
    protected DailySummary reminderDB;

    /**
     * 初始化UI
     *
     * @param context
     */
    public BaseUI(Context context) {
        this.context = context;
        // reminderDB has no initializer, so it is still null here and a new DailySummary is built
        // for every screen.
        if (reminderDB == null) {
            reminderDB = new DailySummary(context);
        }
        // init() runs before the subclass constructor body and before subclass field initializers,
        // so a subclass field with an explicit initializer is reset after init() returns; fields
        // set in init() must be declared without one.
        init();
        setListener();
    }


    /*
    * 获取Context对象
    * */
    public Context getContext() {
        return context;
    }

    /*
    * 设置数据
    * @param bundle
    * */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /*
    * 获取需要显示UI的View
    * */
    public View getView() {
        // View.inflate with a null root leaves no layout params, so the first call gives middle
        // MATCH_PARENT in both directions and later calls keep whatever is already set.
        if (middle.getLayoutParams() == null) {
            middle.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        return middle;
    }

    /*
    * Handle
    * */
    public Handler getHandler() {
        return mHandler;
    }

    public void goBack() {

    }

    public void goToday() {

    }

    public void goWeek() {

    }

    public void goMonth() {

    }

    public void goShare() {

    }

    public void goMore() {

    }

    public void goSave(TextView tv_save, TextView tv_edit) {

    }

    public void goEdit(TextView tv_save, TextView tv_edit) {

    }

    /*
    * 获取ID
    * */
    public abstract Page getID();

    /*
    * 初始化变量
    * */
    public abstract void init();

    /*
    * 设置监听器
    * */
    public abstract void setListener();


    @Override
    public void onClick(View v) {

    }

    /*
    * onPause()
    * */
    public void onPause() {
    }

    /*
    * onResume()
    * */
    public void onResume() {
    }


    public void onStart() {

    }

    public void onStop() {

    }


    public void onDestroy() {

    }

    /*
    * 获取ID的View
    * @param id
    *
    * */
    public View findViewById(int id) {
        // Searches only inside middle, so it returns null for ids outside the inflated layout and
        // fails if middle has not been assigned yet.
        return middle.findViewById(id);
    }

    /*
    *  蓝牙连接成功后返回
    * @Object
    * */
    @Override
    public void onBluetoothSuccessCallBack(Object obj) {

    }

    /*
    * 蓝牙CallBack失败后返回的对象
    * @Object
    * */
    @Override
    public void onBluetoothFailedCallBack(Object obj) {

    }

    /*
    * 为一个请求启动的活动被完成时被调用,
    * @param requestCode
    * @param resultCode
    * @param data
    * */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /*
    * onRequestPermissionsResult
    * @param requestCode
    * @param permissions
    * @grantResult
    * */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }
}
