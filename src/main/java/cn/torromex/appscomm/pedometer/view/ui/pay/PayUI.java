/*
 * Screen with one notify-me switch. init inflates the layout and labels the switch, and
 * setListener routes its clicks to onClick. Each onResume shows the stored value at once, then
 * asks PayNotifyManager for the server state. A click stores the new value and uploads it behind a
 * progress dialog; when the reply comes, the switch is redrawn from the store and a success or
 * failure toast is shown.
 */
package cn.torromex.appscomm.pedometer.view.ui.pay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.account.PayNotifyManager;
import cn.torromex.appscomm.pedometer.device.NetCallback;
import cn.torromex.appscomm.pedometer.util.DialogUtil;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;
import cn.torromex.appscomm.pedometer.view.ui.custom.ListViewItem;

/**
 * 支付界面: the notify-me switch, kept in "sp_pay_notify" and on the server.
 */
public class PayUI extends BaseUI {
    private static final Class TAG = PayUI.class;
    /**
     * Tag of the switch view; onClick handles only views whose tag is this Integer.
     */
    private static final int PAY_NOTIFY = 0;
    private ListViewItem clv_pay_notify;  //通知开关

    public PayUI(Context context) {
        super(context);
    }

    @Override
    public Page getID() {
        return Page.PAY;
    }

    @Override
    public void init() {
        middle = (ViewGroup) View.inflate(context, R.layout.ui_pay, null);
        clv_pay_notify = (ListViewItem) findViewById(R.id.clv_pay_notify);
        clv_pay_notify.setTextLeftView(true, R.string.s_pay_notify);
    }

    /**
     * Shows the stored state at once, then asks the server, whose reply is stored and shown.
     */
    private void initData() {
        refreshSwitchView();
        PayNotifyManager.getInstance().fetchNotifyState(new NetCallback() {
            @Override
            public void onNetFinalResultCallBack(boolean success) {
                LogUtil.infoClass(TAG, "获取通知状态:" + success);
                // Reads the store again rather than using success, so the switch shows whatever
                // value the fetch left stored.
                refreshSwitchView();
            }
        });
    }

    @Override
    public void setListener() {
        clv_pay_notify.setToggleButtonIdByTag(PAY_NOTIFY).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof Integer && (Integer) tag == PAY_NOTIFY) {
            boolean state = clv_pay_notify.getSwitchChecked();
            LogUtil.infoClass(TAG, "开关:通知 " + state);
            // Stored first; PayNotifyManager puts the old value back when the upload fails.
            SharedPrefs.put("sp_pay_notify", state);
            DialogUtil.showProgress(context, context.getString(R.string.s_public_connect));
            PayNotifyManager.getInstance().uploadNotifyState(state, new NetCallback() {
                @Override
                public void onNetFinalResultCallBack(boolean success) {
                    DialogUtil.dismissProgress();
                    // Redrawn from the store, which after a failed upload holds the old value
                    // again, so the switch flips back.
                    refreshSwitchView();
                    Toast.makeText(context, success ? R.string.s_public_successful : R.string.s_public_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void refreshSwitchView() {
        clv_pay_notify.setSwitchViewAndChecked(true, (boolean) SharedPrefs.get("sp_pay_notify", 4));
    }

    @Override
    public void goBack() {
        // Back on this page goes through DialogUtil.exitOnBackPress instead of opening another
        // page.
        DialogUtil.exitOnBackPress(context);
    }

    @Override
    public void onResume() {
        initData();
    }
}
