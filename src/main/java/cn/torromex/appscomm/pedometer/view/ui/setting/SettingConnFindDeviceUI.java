/*
 * Runs the watch-search page. It scans for Bluetooth LE devices whose name contains the selected
 * device type followed by "#", shows up to four of their names in item views, and lets the user
 * pick one to connect to. onResume calls initData to reset the lists, labels and flags, then
 * starts a scan. A scan stops when the 20-second timer on mHandler fires, when the user presses
 * Cancel or Next, or when a fifth match arrives. If a scan stops with no matches, Next becomes Try
 * again. Pressing Next with a device picked stops the scan, asks CommandSender to connect to that
 * device's address and opens the pair page.
 */
package cn.torromex.appscomm.pedometer.view.ui.setting;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.bluetooth.BluetoothUtil;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.CommandSender;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;
import cn.torromex.appscomm.pedometer.view.ui.custom.SettingFindDeviceItem;

import java.util.ArrayList;
import java.util.List;

public class SettingConnFindDeviceUI extends BaseUI {
    /**
     * True only after a scan has stopped with an empty device list; while true, Next restarts
     * scanning instead of connecting. initData clears it, and so does the Try again click.
     */
    private boolean isTryAgain = false;
    static final Class TAG=SettingConnFindDeviceUI.class;
    private RelativeLayout ll_setting_find_device;
    /**
     * Matching devices in the order they were found, so index i feeds item view i for the first
     * four. It stays null until the first initData, and onClick returns early while it is null.
     */
    List<BluetoothDevice> bluetoothDevices;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The device picked by tapping an item. When it is null, Next refreshes the page through
     * onResume instead of connecting.
     */
    private BluetoothDevice currentSelectDevice;
    /**
     * Exactly four item views, built by initChoose in slot order 0 to 3; the scan callback and
     * onClick index into this list by slot.
     */
    List<SettingFindDeviceItem> settingFindDeviceItems;
    private ImageView iv_setting_conn_find_device_background;
    private TextView tv_setting_conn_find_device_cancel, tv_setting_conn_find_device_cannot_see,
            tv_setting_conn_find_device_title, tv_setting_conn_findDevice_next;

    public SettingConnFindDeviceUI(Context context) {
        super(context);
    }

    @Override
    public Page getID() {
        return Page.SETTING_CONNECT_FIND_DEVICE;
    }

    @Override
    public void init() {
        middle = (ViewGroup) View.inflate(context, R.layout.ui_setting_connect_find_device, null);
        ll_setting_find_device = (RelativeLayout) findViewById(R.id.ll_setting_find_device);
        // Must run before cleanSelect and setListener, because both iterate the list that
        // initChoose builds; without it, that list is still null.
        initChoose();

        iv_setting_conn_find_device_background = (ImageView) findViewById(R.id.list_background);
        tv_setting_conn_find_device_cancel = (TextView) findViewById(R.id.tv_setting_conn_find_device_cancel);
        tv_setting_conn_find_device_title = (TextView) findViewById(R.id.tv_setting_conn_find_device_title);
        tv_setting_conn_find_device_cannot_see = (TextView) findViewById(R.id.tv_setting_conn_find_device_cannot_see);
        tv_setting_conn_findDevice_next = (TextView) findViewById(R.id.tv_setting_conn_findDevice_next);

        cleanSelect();
        changeBackground();
        changeTitle();
    }

    /**
     * 适配英文
     */
    private void changeTitle() {
        //to 适配英文代码
        if (getContext().getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("en")) {
            // Only for English is the title built from pieces: the base string, then the
            // superscript model suffix, then a space and the second string.
            tv_setting_conn_find_device_title.setText("");
            tv_setting_conn_find_device_title.setText(R.string.s_setting_conn_find_device_select_device);

            // "ZeWatch4 HR" gets the superscript "4HR"; "ZeWatch4" and every other value fall
            // through to "4".
            switch (AppConfig.selectedDeviceType) {
                case "ZeWatch4":
                    tv_setting_conn_find_device_title.append(MiscUtils.superscriptHtml("4"));
                    break;
                case "ZeWatch4 HR":
                    tv_setting_conn_find_device_title.append(MiscUtils.superscriptHtml("4HR"));
                    break;
                default:
                    tv_setting_conn_find_device_title.append(MiscUtils.superscriptHtml("4"));
                    break;
            }

            tv_setting_conn_find_device_title.append(" " + getContext().getString(R.string.s_setting_conn_find_device_select_device_2));
        } else {
            // Any other language shows only the base string, with no model suffix.
            tv_setting_conn_find_device_title.setText(R.string.s_setting_conn_find_device_select_device);
        }

    }

    /**
     * The switch has no default, so for an unlisted device type the image keeps whatever it showed
     * before.
     */
    private void changeBackground() {
        //to 切换界面背景
        switch (AppConfig.selectedDeviceType) {
            case "ZeWatch4":
                iv_setting_conn_find_device_background.setImageResource(R.mipmap.setting_connect_start_zewatch4_img);
                break;
            case "ZeWatch4 HR":
                iv_setting_conn_find_device_background.setImageResource(R.mipmap.setting_connect_start_zewatch4hr_img);
                break;
        }
    }

    /**
     * Called from both init and initData, so every resume replaces the list with a new one built
     * from the same four view ids, all unchecked.
     */
    private void initChoose() {
        settingFindDeviceItems = new ArrayList<>();
        SettingFindDeviceItem sfi1 = (SettingFindDeviceItem) findViewById(R.id.sfdi_setting_conn_find_device1);
        sfi1.setChecked(false);
        SettingFindDeviceItem sfi2 = (SettingFindDeviceItem) findViewById(R.id.sfdi_setting_conn_find_device2);
        sfi2.setChecked(false);
        SettingFindDeviceItem sfi3 = (SettingFindDeviceItem) findViewById(R.id.sfdi_setting_conn_find_device3);
        sfi3.setChecked(false);
        SettingFindDeviceItem sfi4 = (SettingFindDeviceItem) findViewById(R.id.sfdi_setting_conn_find_device4);
        sfi4.setChecked(false);

        settingFindDeviceItems.add(sfi1);
        settingFindDeviceItems.add(sfi2);
        settingFindDeviceItems.add(sfi3);
        settingFindDeviceItems.add(sfi4);

    }


    /**
     * Resets the page for a fresh search: it asks the system to turn Bluetooth on, rebuilds the
     * item list, title and background, empties the device list, blanks the four labels and
     * restores the Next label.
     */
    private void initData() {

        //请求系统打开蓝牙
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // This enable request is sent again on every resume, even when Bluetooth is already on.
        context.startActivity(intent);
        initChoose();
        changeTitle();
        changeBackground();

        //初始化蓝牙适配器
        if (mBluetoothAdapter == null) {
            // The adapter is looked up only once and kept for later resumes.
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }

        //初始化探测到的设备列表
        if (bluetoothDevices == null) {
            bluetoothDevices = new ArrayList<>();
        }
        // Emptying the list keeps devices from an earlier visit from being matched to the freshly
        // blanked slots.
        bluetoothDevices.clear();

        //重置显示的选项和next按钮状态
        for (SettingFindDeviceItem item : settingFindDeviceItems) {
            item.setText("");
        }
        tv_setting_conn_findDevice_next.setText(R.string.s_public_next);
        tv_setting_conn_find_device_cannot_see.setVisibility(View.INVISIBLE);


        isTryAgain = false;
        // Clearing the pick makes Next refresh the page until the user taps a newly found device.
        currentSelectDevice = null;
        BluetoothUtil.getInstance().startServiceOnly();
    }


    @Override
    public void setListener() {
        // Every item, Cancel and Next share this page's onClick, which tells them apart by view
        // id.
        for (SettingFindDeviceItem item : settingFindDeviceItems)
            item.setOnClickListener(this);
        tv_setting_conn_find_device_cancel.setOnClickListener(this);
        tv_setting_conn_findDevice_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!AppConfig.checkBluetoothEnabled(context, false)) return;

        // Every click clears all checks first, so tapping a slot leaves only that slot checked,
        // and Cancel or Next leaves none checked.
        cleanSelect();

        if (bluetoothDevices == null)
            return;

        switch (v.getId()) {
            case R.id.sfdi_setting_conn_find_device1:
                // A slot is selectable only once a device exists at its index. For example,
                // tapping slot 3 with 2 devices found only clears the checks.
                if (bluetoothDevices.size() >= 1) {
                    settingFindDeviceItems.get(0).setChecked(true);
                    currentSelectDevice = bluetoothDevices.get(0);
                    LogUtil.log(TAG, "选中device1 设备名:" + currentSelectDevice.getName() + " MAC:" + currentSelectDevice.getAddress());
                }
                break;
            case R.id.sfdi_setting_conn_find_device2:
                if (bluetoothDevices.size() >= 2) {
                    settingFindDeviceItems.get(1).setChecked(true);
                    currentSelectDevice = bluetoothDevices.get(1);
                    LogUtil.log(TAG, "选中device2 设备名:" + currentSelectDevice.getName() + " MAC:" + currentSelectDevice.getAddress());
                }
                break;
            case R.id.sfdi_setting_conn_find_device3:
                if (bluetoothDevices.size() >= 3) {
                    settingFindDeviceItems.get(2).setChecked(true);
                    currentSelectDevice = bluetoothDevices.get(2);
                    LogUtil.log(TAG, "选中device3 设备名:" + currentSelectDevice.getName() + " MAC:" + currentSelectDevice.getAddress());
                }
                break;
            case R.id.sfdi_setting_conn_find_device4:
                if (bluetoothDevices.size() >= 4) {
                    settingFindDeviceItems.get(3).setChecked(true);
                    currentSelectDevice = bluetoothDevices.get(3);
                    LogUtil.log(TAG, "选中device4 设备名:" + currentSelectDevice.getName() + " MAC:" + currentSelectDevice.getAddress());
                }
                break;
            case R.id.tv_setting_conn_find_device_cancel:
                // Cancel only stops the scan; if nothing was found, that stop switches Next to Try
                // again.
                scanLeDevice(false);
                break;
            case R.id.tv_setting_conn_findDevice_next:
                // Try again undoes the empty-result state (Next label, Cancel visible, hint
                // hidden) and starts a new scan, which also restarts the 20-second timer.
                if (isTryAgain) {//如果按钮是try again，那么就开始重新查找
                    isTryAgain = false;
                    tv_setting_conn_findDevice_next.setText(R.string.s_public_next);
                    tv_setting_conn_find_device_cancel.setVisibility(View.VISIBLE);
                    tv_setting_conn_find_device_cannot_see.setVisibility(View.INVISIBLE);
                    scanLeDevice(true);
                    break;
                }

                // 手动停止扫描
                scanLeDevice(false);

                // The steps run in this order: stop the scan, release the BluetoothUtil service,
                // connect to the MAC, then show the pair page with "mac" and "name" in the bundle.
                // The return skips the break, and with no pick the page resets and rescans.
                if (currentSelectDevice != null) {
                    BluetoothUtil.getInstance().releaseService();
                    CommandSender.connect(currentSelectDevice.getAddress());
                    Bundle bundle = new Bundle();
                    bundle.putString("mac", currentSelectDevice.getAddress());
                    bundle.putString("name", currentSelectDevice.getName());
                    PageManager.getInstance().showPage(SettingConnPairUI.class, bundle);
                    return;
                } else {
                    //没有选中任何设备，刷新界面
                    this.onResume();
                }
                break;
        }
    }


    @Override
    public void goBack() {
        // Back leads to the light-device tip page.
        PageManager.getInstance().openPage(SettingConnLightDeviceTipUI.class);
    }


    @Override
    public void onResume() {
        // If the Bluetooth or GPS check in scanLeDevice fails, the page stays reset with no scan
        // running and no timer set.
        initData();
        scanLeDevice(true);
    }

    /**
     * 重置按钮状态
     */
    private void cleanSelect() {
        // Unchecks all four items; it does not clear currentSelectDevice.
        for (SettingFindDeviceItem i : settingFindDeviceItems) {
            i.setChecked(false);
        }
    }

    /**
     * Scan stops by itself 20000 ms after it starts; each start drops what an earlier scan left
     * on the handler, so an earlier timer cannot stop a later scan early.
     */
    private final int SCAN_TIMEOUT = 20 * 1000;
    /**
     * Carries both the scan timeout and the label updates posted by the scan callback. Clearing it
     * when a scan starts also drops any label update still pending from the previous scan.
     */
    Handler mHandler = new Handler();

    /**
     * 寻找要连接的手表
     *
     * @param enable 开始或停止扫描
     */
    final synchronized void scanLeDevice(boolean enable) {
        // Synchronized, because it can be called from clicks, from the timeout Runnable and from
        // the scan callback when a fifth device arrives.
        if (enable) {
            //检测系统蓝牙是否一切正常。
            if (!(AppConfig.isBluetoothEnabled() && AppConfig.checkGpsEnabled(true))) {
                // When the check fails, no timer is set and no scan starts.
                return;
            }

            LogUtil.log(TAG, "准备扫描设备...");

            //扫描超时时间
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanLeDevice(false);
                }
            }, SCAN_TIMEOUT);
            // The list is cleared again so a restarted scan refills the slots from index 0.
            if (bluetoothDevices != null) {
                bluetoothDevices.clear();
            }
            mBluetoothAdapter.startLeScan(mLeScanCallback);

        } else {
            LogUtil.log(TAG, "停止扫描...!!!");
            mBluetoothAdapter.stopLeScan(mLeScanCallback);

            // Only an empty result switches to the Try again state; with one or more devices
            // found, the labels and buttons stay as they are.
            if (bluetoothDevices.size() == 0) {//如果当前没有搜索到设备，那么切换到try again和can not see you watch的提示。
                isTryAgain = true;
                tv_setting_conn_findDevice_next.setText(R.string.s_public_try_again);//try again
                tv_setting_conn_find_device_cannot_see.setVisibility(View.VISIBLE);//can not see you watch?
                tv_setting_conn_find_device_cancel.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 回调函数：处理扫描到的设备
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @SuppressLint("NewApi")
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            try {
                // The name is kept in a final local so the posted Runnable can show it.
                final String name = device.getName();
                LogUtil.log(TAG, "扫描到的设备:" + name + " mac:" + device.getAddress());
                // Filters by name: it must be non-null, longer than 8 characters, and contain the
                // selected type plus "#". For example, with type "ZeWatch4", the name "ZeWatch4
                // HR#01" is dropped because it lacks "ZeWatch4#".
                if (name == null || name.length() <= 8 || !name.contains(AppConfig.selectedDeviceType + "#"))//过滤设备列表
                    return;

                // Android's BluetoothDevice equality compares addresses, so repeated
                // advertisements from one watch are ignored.
                if (bluetoothDevices.contains(device)) //设备查重
                    return;

                bluetoothDevices.add(device);
                // The index is captured before posting, so each device writes to the slot it was
                // given when it was added.
                final int slot = bluetoothDevices.size() - 1;

                // The first four matches fill slots 0 to 3. The fifth is still added to the list,
                // then the scan is stopped; the list size is now 5, so the stop does not switch to
                // Try again.
                if (bluetoothDevices.size() < 5){
                    LogUtil.log(TAG, "+++找到一个蓝牙设备:" + device.getAddress());

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // The slot is the device's index when it was added, so quick hits
                                // each fill their own slot.
                                settingFindDeviceItems.get(slot).setText(name);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }else{ //设备数量超出时,手动停止扫描。
                    scanLeDevice(false);
                }
            } catch (Exception e) {
            }
        }
    };
}
