/*
 * Shows the form for creating a new reminder or changing an existing one, and sends the result to
 * the watch before saving it locally. Each time the page resumes, initData decides the mode: a
 * null bundle means add mode, and a bundle holding "reminderEdit" means edit mode. The six radio
 * buttons select the reminder type, and the seven day toggles build a weekday bitmask. The time
 * wheel writes into currentHour and currentMin. goSave validates the input and sends a Bluetooth
 * command. The local database is written only in onBluetoothSuccessCallBack, so a reminder never
 * reaches the database unless the device accepted it.
 */
package cn.torromex.appscomm.pedometer.view.ui.reminder;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.bluetooth.BluetoothUtil;
import cn.torromex.appscomm.pedometer.bluetooth.Command;
import cn.torromex.appscomm.pedometer.contact.ReminderData;
import cn.torromex.appscomm.pedometer.util.CommandSender;
import cn.torromex.appscomm.pedometer.util.DialogUtil;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.Page;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;
import cn.torromex.appscomm.pedometer.widget.TimeWheelDialog;

import java.util.ArrayList;
import java.util.List;

public class ReminderAddChgUI extends BaseUI {


    private static final Class TAG = ReminderAddChgUI.class;

    /**
     * The list order is fixed by init and matters. Radio index i is one of the TYPE_* positions,
     * and toggle index i is bit i of the weekday mask, with Monday at bit 0.
     */
    private List<ToggleButton> toggleButtons;
    private List<RadioButton> radioButtons;
    private TextView tv_reminder_addchg_time;
    private RadioGroup rg_reminder_addchg;


    /**
     * True when the page was opened without a bundle. goSave and the success callback both read it
     * to choose between add and update.
     */
    private boolean isAddFlag;

    /**
     * Built in goSave from the current form values. It is kept until the device replies, because
     * the success callback is what writes it to the database.
     */
    private ReminderData reminderSave;
    /**
     * The reminder as it was before editing. Its reminderId identifies the database row to update,
     * and its time and cycle are compared with the new ones in goSave.
     */
    private ReminderData reminderEdit;
    private TimeWheelDialog timeWheel;
    /**
     * The form's selected time. initData sets it from the clock or from the edited reminder, and a
     * committed time wheel selection overwrites it.
     */
    int currentHour, currentMin;

    private final int TYPE_HOUR = 1;
    private final int TYPE_MINUTES = 2;


    /**
     * These are positions in radioButtons and do not match the device type codes. The translation
     * between the two is done by the switch statements in initData and getReminderType.
     */
    private final int TYPE_SPORT = 0;
    private final int TYPE_SLEEP = 1;
    private final int TYPE_EAT = 2;

    private final int TYPE_MEDICINE = 3;
    private final int TYPE_AWAKE = 4;
    private final int TYPE_MEETING = 5;


    public ReminderAddChgUI(Context context) {
        super(context);
    }

    @Override
    public Page getID() {
        return Page.REMINDER_ADD_CHG;
    }

    @Override
    public void init() {
        middle = (ViewGroup) View.inflate(context, R.layout.ui_reminder_add_chg, null);
        rg_reminder_addchg = (RadioGroup) findViewById(R.id.rg_reminder_addchg);
        radioButtons = new ArrayList<>();
        radioButtons.add((RadioButton) findViewById(R.id.rb_reminder_addchg_sport));
        radioButtons.add((RadioButton) findViewById(R.id.rb_reminder_addchg_sleep));
        radioButtons.add((RadioButton) findViewById(R.id.rb_reminder_addchg_eat));
        radioButtons.add((RadioButton) findViewById(R.id.rb_reminder_addchg_medicine));
        radioButtons.add((RadioButton) findViewById(R.id.rb_reminder_addchg_awake));
        radioButtons.add((RadioButton) findViewById(R.id.rb_reminder_addchg_meeting));

        // The toggles are added Monday to Sunday, so toggle i corresponds to bit value 1 << i
        // (Monday 1, Tuesday 2, …, Sunday 64).
        toggleButtons = new ArrayList<>();
        toggleButtons.add((ToggleButton) findViewById(R.id.tb_reminder_addchg_monday));
        toggleButtons.add((ToggleButton) findViewById(R.id.tb_reminder_addchg_tuesday));
        toggleButtons.add((ToggleButton) findViewById(R.id.tb_reminder_addchg_wednesday));
        toggleButtons.add((ToggleButton) findViewById(R.id.tb_reminder_addchg_thursday));
        toggleButtons.add((ToggleButton) findViewById(R.id.tb_reminder_addchg_friday));
        toggleButtons.add((ToggleButton) findViewById(R.id.tb_reminder_addchg_saturday));
        toggleButtons.add((ToggleButton) findViewById(R.id.tb_reminder_addchg_sunday));
        tv_reminder_addchg_time = (TextView) findViewById(R.id.tv_reminder_addchg_time);
    }

    private void initData() {
        if (bundle == null) {
            LogUtil.infoClass(TAG, "新增...!!!");
            isAddFlag = true;
            rg_reminder_addchg.clearCheck();
            for (ToggleButton toggleButton : toggleButtons) {
                toggleButton.setChecked(false);
            }
            // In add mode the form starts at the current clock time. The formatted string is split
            // on ':' and its first two parts are parsed as hour and minute.
            String time = MiscUtils.formatTimestampByType(System.currentTimeMillis(), 4);
            currentHour = Integer.parseInt(time.split(":")[0]);
            currentMin = Integer.parseInt(time.split(":")[1]);
        } else {
            isAddFlag = false;
            // The key must match the one ReminderUI uses when it opens this page for editing.
            reminderEdit = (ReminderData) bundle.getSerializable("reminderEdit");
            LogUtil.infoClass(TAG, "修改 : reminderData : " + reminderEdit.toString());
            // 提醒类型 -> 单选按钮的位置
            int checkID;
            // Converts the stored device type code to a radio position. For example, code 3
            // selects position TYPE_SLEEP (1), and code 6 selects TYPE_MEETING (5). Unknown codes
            // fall back to the sport button.
            switch (reminderEdit.type) {
                case 0:
                    checkID = TYPE_EAT;
                    break;
                case 1:
                    checkID = TYPE_MEDICINE;
                    break;
                case 3:
                    checkID = TYPE_SLEEP;
                    break;
                case 4:
                    checkID = TYPE_AWAKE;
                    break;
                case 5:
                    checkID = TYPE_SPORT;
                    break;
                case 6:
                    checkID = TYPE_MEETING;
                    break;
                default:
                    checkID = TYPE_SPORT;
            }
            radioButtons.get(checkID).setChecked(true);
            // Each toggle is checked against its own bit. For example, cycle 21 (1 + 4 + 16)
            // checks Monday, Wednesday and Friday and clears the other four.
            int weekDayId = 0x01;
            for (int i = 0; i < toggleButtons.size(); i++) {
                if ((reminderEdit.cycle & weekDayId) > 0) {
                    toggleButtons.get(i).setChecked(true);
                } else {
                    toggleButtons.get(i).setChecked(false);
                }
                weekDayId <<= 1;
            }
            // 时分
            currentHour = reminderEdit.hour;
            currentMin = reminderEdit.minute;
        }
        // 设置时分
        setTimeView();
    }

    @Override
    public void setListener() {
        tv_reminder_addchg_time.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_reminder_addchg_time) {
            // 时间滚轮的选择
            if (timeWheel != null) {
                timeWheel.dismiss();
                timeWheel = null;
            }
            // Any dialog that is already open is dismissed first, so only one wheel is on screen
            // and only the newest one's listener updates the time.
            timeWheel = new TimeWheelDialog(context, 6, currentHour, currentMin, new TimeWheelDialog.OnDialogSelectTimeListener() {
                @Override
                public void dialogSelectTime(int type, int hour, int minutes) {
                    LogUtil.infoClass(TAG, "Type: " + type + ", hour: " + hour + ", minutes: " + minutes);
                    // Only a commit updates the form. Any other callback type leaves currentHour
                    // and currentMin unchanged.
                    if (type == TIME_WHEEL_COMMIT) {
                        // 提交
                        currentHour = hour;
                        currentMin = minutes;
                        setTimeView();
                    }
                }
            });
            timeWheel.showAtLocation(PageManager.getInstance().getContentLayout(), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 上一个界面
     */
    @Override
    public void goBack() {
        PageManager.getInstance().openPage(ReminderUI.class);
    }

    @Override
    public void goSave(TextView tv_title_top_save, TextView tv_title_top_edit) {
        // Nothing is validated or sent unless the Bluetooth layer reports that a response was
        // received. Otherwise only a disconnected message is shown.
        if (!BluetoothUtil.getInstance().isResponseReceived()) {
            Toast.makeText(context, R.string.s_public_ble_disconnected, Toast.LENGTH_SHORT).show();
        } else {
            int type = getReminderType();
            int cycle = getReminderCycle();
            // A mask of 0 means no day toggle is checked. This is rejected before the type or time
            // checks run.
            if (cycle == 0) {
                Toast.makeText(context, R.string.s_reminder_toast_no_reminder_day, Toast.LENGTH_SHORT).show();
            } else {
                // 先实例化一个
                reminderSave = new ReminderData(type, currentHour, currentMin, cycle, true, "");
                LogUtil.infoClass(TAG, "type : " + type + " cycle : " + cycle);
                if (isAddFlag) {
                    if (type == -1) {
                        Toast.makeText(context, R.string.s_reminder_toast_no_reminder_type, Toast.LENGTH_SHORT).show();
                    } else if (reminderDB.getReminderCount() >= 10) {
                        Toast.makeText(context, R.string.s_reminder_toast_max_count, Toast.LENGTH_SHORT).show();
                    } else {
                        // Add mode passes -1 where edit mode passes the edited reminder's id. A
                        // matching hour, minute and cycle blocks the add.
                        if (reminderDB.isTimeExist(currentHour, currentMin, cycle, -1)) {
                            Toast.makeText(context, R.string.s_reminder_toast_time_same, Toast.LENGTH_SHORT).show();
                        } else {
                            // 正常添加，添加到设备，在成功的回调中添加到数据库
                            DialogUtil.showProgress(context, R.string.s_public_connect);
                            CommandSender.getInstance().setReminder(this, reminderSave);
                        }
                    }
                } else {
                    // The edit is sent in two cases: the time and cycle are unchanged (only the
                    // type may differ), or no other reminder has the same time and cycle, with the
                    // edited reminder's own id passed so it does not count against itself.
                    if ((reminderEdit.hour == currentHour && reminderEdit.minute == currentMin && reminderEdit.cycle == cycle)
                            || !reminderDB.isTimeExist(currentHour, currentMin, cycle, reminderEdit.reminderId)) {
                        // 正常修改
                        DialogUtil.showProgress(context, R.string.s_public_connect);
                        // Both the old and the new reminder are passed to the sender.
                        CommandSender.getInstance().setReminderPair(this, reminderEdit, reminderSave);
                    } else {
                        Toast.makeText(context, R.string.s_reminder_toast_time_same, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the mode and form contents are rebuilt from the bundle each
        // time the page is shown.
        initData();
    }

    /**
     * 添加时间到view
     */
    final void setTimeView() {
        // Pads both parts to two digits, so hour 7 and minute 5 display as "07:05".
        tv_reminder_addchg_time.setText(MiscUtils.padTwoDigits(currentHour) + ":" + MiscUtils.padTwoDigits(currentMin));
    }


    /**
     * 获取提醒的类型
     */
    private int getReminderType() {
        // 获取现在选中的是哪个
        int index = -1;
        for (int i = 0; i < radioButtons.size(); i++) {
            if (radioButtons.get(i).isChecked()) {
                index = i;
                break;
            }
        }
        // Converts the radio position back to the device type code, the inverse of the mapping in
        // initData. For example, position TYPE_MEETING (5) returns 6. No checked button gives
        // index -1, which returns -1.
        switch (index) {
            case TYPE_AWAKE:
                return 4;
            case TYPE_EAT:
                return 0;
            case TYPE_MEDICINE:
                return 1;
            case TYPE_MEETING:
                return 6;
            case TYPE_SLEEP:
                return 3;
            case TYPE_SPORT:
                return 5;
            default:
                return -1;
        }
    }


    /**
     * Adds bit 1 << i for each checked toggle. For example, Monday plus Sunday gives 1 + 64 = 65,
     * and all seven give 127.
     */
    private int getReminderCycle() {
        int ret = 0;
        int weekDayId = 0x01;
        for (int i = 0; i < toggleButtons.size(); i++) {
            if (toggleButtons.get(i).isChecked()) {
                ret += weekDayId;
            }
            weekDayId <<= 1;
        }
        return ret;
    }

    /**
     * 成功返回
     */
    @Override
    public void onBluetoothSuccessCallBack(Object object) {
        // The progress dialog opened in goSave is closed whatever the reply is.
        DialogUtil.dismissProgress();
        if (object instanceof Command) {
            Command command = (Command) object;
            // Only a reply of command type -110 is treated as the reminder command finishing. Any
            // other object only closes the progress dialog.
            if (command.getCmdType() == -110) {
                if (isAddFlag) {
                    // 添加
                    LogUtil.infoClass(TAG, "新增提醒:更新到设备成功...!!!");
                    reminderDB.addReminder(reminderSave);
                } else {
                    // 修改后的结果
                    LogUtil.infoClass(TAG, "修改提醒:更新到设备成功...!!!");
                    // The row is found by the edited reminder's original id and overwritten with
                    // the new values.
                    reminderDB.updateReminder(reminderEdit.reminderId, reminderSave);
                }
                Toast.makeText(context, R.string.s_public_successful, Toast.LENGTH_SHORT).show();
                PageManager.getInstance().openPage(ReminderUI.class);
            }
        }

    }

    /**
     * 失败返回
     */
    @Override
    public void onBluetoothFailedCallBack(Object object) {
        // Nothing is saved and the page stays open with the user's input, so the save can be tried
        // again.
        DialogUtil.dismissProgress();
        Toast.makeText(context, R.string.s_public_failed, Toast.LENGTH_SHORT).show();
    }
}
