/*
 * Lists the stored reminders in ten fixed rows, each with a per-row on/off switch and, in edit
 * mode, delete and open-for-editing actions. initDatas reloads everything from the database on
 * each resume. It fills one row per reminder with an icon chosen by type, the time, and the
 * weekday text from getRemindDay. Clicks are sorted by view tag into row, delete and switch
 * actions. Switch and delete changes are first sent to the watch, and selectIndex and isDel carry
 * the context to the Bluetooth callbacks. Those callbacks apply the change to the database and the
 * list only on success.
 */
package cn.torromex.appscomm.pedometer.view.ui.reminder;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.contact.ReminderData;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.CommandSender;
import cn.torromex.appscomm.pedometer.util.DialogUtil;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.nav.TitleBar;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;
import cn.torromex.appscomm.pedometer.view.ui.custom.ListViewItem;
import cn.torromex.appscomm.pedometer.view.ui.setting.SettingUI;

import java.util.ArrayList;
import java.util.List;

public class ReminderUI extends BaseUI {


    private static final Class TAG = ReminderUI.class;

    /**
     * Holds exactly ten rows in display order. Row i shows reminderDatas.get(i), and any reminders
     * beyond the tenth have no row.
     */
    private List<ListViewItem> listViewItems;
    private LinearLayout ll_reminder_add;
    private LinearLayout ll_reminder_empty_tip;
    /**
     * True while the title bar is in edit mode. In that mode rows show delete and next views
     * instead of switches, and tapping a row opens it for editing.
     */
    private boolean isEditStatus = false;
    private TextView tip5;

    private String[] weeks = null;
    /**
     * Indexed directly by ReminderData.type, so a stored type must be between 0 and 7. Types 2 and
     * 7 hold -1.
     */
    private int[] reminderIconID = null;

    private List<ReminderData> reminderDatas;
    /**
     * The row index of the last delete or switch action. The Bluetooth callbacks use it to find
     * the affected reminder and row.
     */
    private int selectIndex;
    /**
     * Set in onClick through this.isDel. It tells the callbacks whether the pending command was a
     * delete or a switch change.
     */
    private boolean isDel;

    public ReminderUI(Context context) {
        super(context);
    }

    @Override
    public Page getID() {
        return Page.REMINDER;
    }

    @Override
    public void init() {
        middle = (ViewGroup) View.inflate(context, R.layout.ui_reminder, null);
        ll_reminder_empty_tip = (LinearLayout) findViewById(R.id.ll_reminder_empty_tip);
        tip5 = (TextView) findViewById(R.id.ll_reminder_empty_tip_5);
        // The fourth empty-list line contains the placeholder "ZeRound". It is replaced with the
        // device name string, which differs depending on whether a heart rate device is
        // configured.
        boolean isShowHeartRate = AppConfig.isHeartRateDevice();
        String txt = getContext().getString(R.string.s_reminder_empty_text_line4);
        String replaceTxt = getContext().getString(isShowHeartRate ? R.string.zewatch4hr_choose : R.string.zewatch4_choose);

        txt = txt.replace("ZeRound", replaceTxt);
        tip5.setText(txt);

        listViewItems = new ArrayList<>();
        listViewItems.add((ListViewItem) findViewById(R.id.clv_reminder_item1));
        listViewItems.add((ListViewItem) findViewById(R.id.clv_reminder_item2));
        listViewItems.add((ListViewItem) findViewById(R.id.clv_reminder_item3));
        listViewItems.add((ListViewItem) findViewById(R.id.clv_reminder_item4));
        listViewItems.add((ListViewItem) findViewById(R.id.clv_reminder_item5));
        listViewItems.add((ListViewItem) findViewById(R.id.clv_reminder_item6));
        listViewItems.add((ListViewItem) findViewById(R.id.clv_reminder_item7));
        listViewItems.add((ListViewItem) findViewById(R.id.clv_reminder_item8));
        listViewItems.add((ListViewItem) findViewById(R.id.clv_reminder_item9));
        listViewItems.add((ListViewItem) findViewById(R.id.clv_reminder_item10));
        ll_reminder_add = (LinearLayout) findViewById(R.id.rl_reminder_add);
    }

    private void initDatas() {
        AppConfig.checkBluetoothEnabled(context, false);
        LogUtil.infoClass(TAG, "weeks : " + (weeks != null) + " reminderIconID : " + (reminderIconID != null) + " reminderDatas : " + (reminderDatas != null));

        // Any reload leaves edit mode, so the rows below are always rebuilt in normal mode.
        isEditStatus = false;
        reminderDatas = reminderDB.getAllReminders();
        LogUtil.infoClass(TAG, "提醒的条数:" + reminderDatas.size());
        // With no reminders, the empty tip is shown and all four right-side title slots are
        // hidden. Otherwise only the second slot is shown.
        if (reminderDatas.size() == 0) {
            ll_reminder_empty_tip.setVisibility(View.VISIBLE);
            TitleBar.getInstance().setRightVisibility(false, false, false, false);
        } else {
            ll_reminder_empty_tip.setVisibility(View.GONE);
            TitleBar.getInstance().setRightVisibility(false,true,false, false);
        }

        // The weekday labels are built once and reused on later resumes.
        if (weeks == null) {
            weeks = getWeeks();
        }

        LogUtil.infoClass(TAG, "--------提醒条数:" + reminderDatas.size());


        // 此处刷新数据吧
        if (reminderIconID == null) {
            reminderIconID = new int[]{R.mipmap.reminder_eat,
                    R.mipmap.reminder_medicine,
                    -1,
                    R.mipmap.reminder_sleep,
                    R.mipmap.reminder_awake,
                    R.mipmap.reminder_sport,
                    R.mipmap.reminder_meeting,
                    -1
            };
        }

        if ((listViewItems != null) && (reminderDatas != null)) {
            // Rows 0 to size-1 are filled and shown, and the remaining rows are hidden. With 3
            // reminders, rows 3 to 9 become GONE.
            for (int i = 0; i < listViewItems.size(); i++) {
                if (i < reminderDatas.size()) {
                    ListViewItem listViewItem = listViewItems.get(i);
                    ReminderData reminderData = reminderDatas.get(i);
                    listViewItem.setVisibility(View.VISIBLE);
                    listViewItem.setDelView(isEditStatus);
                    listViewItem.setIconView(reminderIconID[reminderData.type]);
                    listViewItem.setTextTopView(true, MiscUtils.padTwoDigits(reminderData.hour) + ":" + MiscUtils.padTwoDigits(reminderData.minute));
                    listViewItem.setTextBottomView(true, getRemindDay(reminderData.cycle));
                    listViewItem.setNextView(isEditStatus);
                    // The switch is shown only outside edit mode, and its checked state is the
                    // stored enabled flag.
                    listViewItem.setSwitchViewAndChecked(!isEditStatus, reminderData.enabled);
                } else {
                    listViewItems.get(i).setVisibility(View.GONE);
                }
            }
            if (reminderDatas.size() == 0) {
            }
        }
    }

    @NonNull
    private String[] getWeeks() {
        return new String[]{
                getContext().getString(R.string.s_reminder__mon),
                getContext().getString(R.string.s_reminder__tues),
                getContext().getString(R.string.s_reminder__wed),
                getContext().getString(R.string.s_reminder__thu),
                getContext().getString(R.string.s_reminder__fri),
                getContext().getString(R.string.s_reminder__sat),
                getContext().getString(R.string.s_reminder__sun)
        };
    }

    @Override
    public void setListener() {
        // Each row's views get tags in separate ranges: the row itself gets i, the delete view
        // gets 100 + i, and the switch gets 1000 + i. onClick depends on these ranges.
        for (int i = 0; i < listViewItems.size(); i++) {
            // tag
            ListViewItem listViewItem = listViewItems.get(i);
            listViewItem.setOnClickListener(this);
            listViewItem.getDelImageView().setOnClickListener(this);
            listViewItem.getSwitchToggleButton().setOnClickListener(this);

            listViewItem.setTag(i);
            listViewItem.getDelImageView().setTag(100 + i);
            listViewItem.getSwitchToggleButton().setTag(1000 + i);
        }

        ll_reminder_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // If Bluetooth is not enabled, the click is ignored, including the add button.
        if (AppConfig.checkBluetoothEnabled(context, true)) {
            if (v.getId() == R.id.rl_reminder_add) {
                // 新增界面
                PageManager.getInstance().openPage(ReminderAddChgUI.class);
            } else {
                // 操作某条
                int tag = (int) v.getTag();
                // These locals shadow the isDel field. Only this.isDel below is seen by the
                // callbacks.
                boolean isItem = false;
                boolean isDel = false;
                boolean isSwitchButton = false;
                if (tag >= 1000) {
                    isSwitchButton = true;
                } else if (tag >= 100) {
                    isDel = true;
                } else {
                    isItem = true;
                }
                // Because row indexes are 0 to 9, the last digit recovers the row. For example,
                // tag 1003 gives row 3, and tag 105 gives row 5.
                selectIndex = tag % 10;
                LogUtil.infoClass(TAG, "现在操作第" + selectIndex + "条(" + (isSwitchButton ? "开关)" : "") + (isDel ? "删除)" : "") + (isItem ? "条目)" : ""));
                // In edit mode, a row tap opens the edit page with that reminder under the
                // "reminderEdit" key. That key is what puts ReminderAddChgUI into edit mode.
                if (isEditStatus && isItem) {
                    // 编辑状态
                    isEditStatus = false;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("reminderEdit", reminderDatas.get(selectIndex));
                    PageManager.getInstance().showPage(ReminderAddChgUI.class, bundle);
                } else {
                    // 正常状态
                    if (isSwitchButton) {
                        // 开关
                        this.isDel = false;
                        // The switch already shows the state the user asked for. That state is
                        // stored as the new enabled value, then the switch is shown as the old
                        // state until the device confirms. The success callback then redraws it
                        // from the stored value.
                        boolean isChecked = listViewItems.get(selectIndex).getSwitchChecked();
                        reminderDatas.get(selectIndex).enabled = isChecked;
                        listViewItems.get(selectIndex).setSwitchViewAndChecked(true, !isChecked);
                        // 发送数据至设备
                        DialogUtil.showProgress(context, context.getString(R.string.s_public_connect));
                        CommandSender.getInstance().setReminderWithFlag(this, reminderDatas.get(selectIndex), isChecked);
                    } else if (isDel) {
                        // 删除
                        this.isDel = true;
                        DialogUtil.showProgress(context, context.getString(R.string.s_public_connect));
                        CommandSender.getInstance().deleteReminder(this, reminderDatas.get(selectIndex));
                    }
                }
            }
        }
    }

    /**
     * 完成
     */
    @Override
    public void goSave(TextView tv_title_top_save, TextView tv_title_top_edit) {
        // Leaving edit mode swaps the title buttons back and restores the switches in place of the
        // delete and next views.
        isEditStatus = false;
        tv_title_top_save.setVisibility(View.GONE);
        tv_title_top_edit.setVisibility(View.VISIBLE);

        for (ListViewItem listViewItem : listViewItems) {
            listViewItem.setDelView(false);
            listViewItem.setNextView(false);
            listViewItem.setSwitchView(true);
        }
    }

    /**
     * 编辑
     */
    @Override
    public void goEdit(TextView tv_title_top_save, TextView tv_title_top_edit) {
        // Entering edit mode hides the switches. This is why switch clicks only occur in normal
        // mode, while row taps open the editor in edit mode.
        isEditStatus = true;
        tv_title_top_save.setVisibility(View.VISIBLE);
        tv_title_top_edit.setVisibility(View.GONE);

        for (ListViewItem listViewItem : listViewItems) {
            listViewItem.setDelView(true);
            listViewItem.setNextView(true);
            listViewItem.setSwitchView(false);
        }
    }


    /**
     * 上一个界面
     */
    @Override
    public void goBack() {
        PageManager.getInstance().openPage(SettingUI.class);
    }

    /**
     * 当前界面显示
     */
    @Override
    public void onResume() {
        LogUtil.infoClass(TAG, "onResume");
        initDatas();
    }

    /**
     * 获取提醒的日子
     */
    private String getRemindDay(int cycle) {
        // Joins the labels of the set bits, each followed by a space. For example, cycle 5 gives
        // the Monday and Wednesday labels.
        String ret = "";
        int weekDayId = 0x01;
        for (int i = 0; i < weeks.length; i++) {
            if ((cycle & weekDayId) > 0) {
                ret += weeks[i] + " ";
            }
            weekDayId <<= 1;
        }
        // split drops the trailing empty string, so seven labels give 7 parts and cycle 127 shows
        // the every-day text. This holds only while no label contains a space. Cycle 0 returns an
        // empty string.
        if (ret.split(" ").length == 7) {
            return context.getString(R.string.s_reminder_every_day);
        }
        return ret;
    }

    /**
     * 成功时回调
     */
    @Override
    public void onBluetoothSuccessCallBack(Object object) {
        DialogUtil.dismissProgress();
        if (object instanceof Command) {
            Command command = (Command) object;
            // Command type -110 is the reminder command. Sub type 112 is the query of all
            // reminders, which is only logged here.
            byte cmdType = command.getCmdType();
            byte subType = command.getSubType();
            if (cmdType == -110) {
                if (subType == 112) {
                    // 查询所有的提醒
                    LogUtil.infoClass(TAG, "查询所有提醒成功...!!!");
                } else {
                    if (isDel) {
                        // 删除
                        LogUtil.infoClass(TAG, "删除提醒成功...!!!");
                        // 先删除数据库中的
                        reminderDB.deleteReminder(reminderDatas.get(selectIndex).reminderId);
                        // 再在集合中删除
                        reminderDatas.remove(selectIndex);
                        // 刷新界面
                        initDatas();
                    } else {
                        LogUtil.infoClass(TAG, "修改提醒开关成功...!!!");
                        // Redraws the switch from the enabled value set in onClick, now that the
                        // device has accepted it, then saves the flag.
                        listViewItems.get(selectIndex).setSwitchViewAndChecked(true, reminderDatas.get(selectIndex).enabled);
                        // 更新到数据库中
                        reminderDB.updateReminderEnabled(reminderDatas.get(selectIndex));
                    }
                    // 提示
                    Toast.makeText(context, R.string.s_public_successful, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 失败时回调
     */
    @Override
    public void onBluetoothFailedCallBack(Object object) {
        DialogUtil.dismissProgress();
        if (object instanceof Command) {
            Command command = (Command) object;
            if (command.getCmdType() == -110) {
                if (command.getSubType() == 112) {
                    // 查询所有的提醒
                    LogUtil.infoClass(TAG, "查询所有提醒失败...!!!");
                } else {
                    if (isDel) {
                        // 删除
                        LogUtil.infoClass(TAG, "删除提醒失败...!!!");
                        // 此处暂时没有删除
                    } else {
                        LogUtil.infoClass(TAG, "修改提醒开关失败...!!!");
                        // 还原
                        reminderDatas.get(selectIndex).enabled = listViewItems.get(selectIndex).getSwitchChecked();
                    }
                    // 提示
                    Toast.makeText(context, R.string.s_public_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
