/*
 * Keeps one shared object that connects the phone to a Bluetooth wearable for contact-sync
 * acknowledgements, emoji SMS replies, the remote camera shutter, find-phone ringing, and music
 * and volume control. start registers receivers for Bluetooth packets, music-player broadcasts,
 * volume changes and SMS-sent results, and it also creates the AudioManager that most handlers
 * use, so it must run first. parsePacket joins raw packets into frames, and handleCommand routes
 * each frame by its action byte. Every reply goes through sendCommand into BluetoothUtil's queue.
 * The song-name path shares songName, isPlaying, pendingSend, resendFlag, lastForced and
 * lastSendTime to decide when a title packet may be sent again.
 */
package cn.torromex.appscomm.pedometer.bluetooth;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.ContactsContract.CommonDataKinds;
import android.telephony.SmsManager;
import android.text.TextUtils;

import cn.torromex.appscomm.pedometer.GlobalApp;
import cn.torromex.appscomm.pedometer.R;
import cn.torromex.appscomm.pedometer.bluetooth.command.packet.EmptyPayloadCommand;
import cn.torromex.appscomm.pedometer.bluetooth.command.packet.PayloadCommand;
import cn.torromex.appscomm.pedometer.bluetooth.command.packet.ShortPayloadCommand;
import cn.torromex.appscomm.pedometer.command.query.LanguageQueryCommand;
import cn.torromex.appscomm.pedometer.contact.ContactInfo;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.service.BluetoothLeServiceNew;
import cn.torromex.appscomm.pedometer.service.NotificationPushService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 该类用来处理和蓝牙通信各种杂七杂八的数据
 */
public class OtherFunction implements BluetoothCallback {

    final static Class logTag = OtherFunction.class;

    /**
     * Created eagerly when the class loads. Field initialisers then read GlobalApp.getInstance(),
     * so the application object must already exist at that point.
     */
    private static OtherFunction instance = new OtherFunction();

    private Context context = GlobalApp.getInstance();
    /**
     * Guards start and stop, so the receivers are registered once and unregistered only while
     * registered.
     */
    private boolean registered = false;
    private MediaPlayer ringPlayer = null;
    /**
     * True from a successful ringtone start until stopRing. While it is set, playRingtone does not
     * create a second player and only shows the dialog again.
     */
    private boolean ringing = false;
    boolean needsRefresh = false;
    private LinkedList<byte[]> pendingPackets = new LinkedList();
    /**
     * Time of the last title packet. sendSongName sends again within 500 ms only when the play
     * state changed or a resend flag is set.
     */
    private long lastSendTime = 0;
    /**
     * sendSongInfoNow clears this flag. While it is false and NotificationPushService holds a
     * title, sendMusicState sends that title directly.
     */
    boolean pushPending = false;
    /**
     * Stays null until start runs, so any handler that uses it depends on start having been
     * called.
     */
    private AudioManager audioManager;
    /**
     * One intent is reused for every player command; each control method overwrites the "command"
     * extra before broadcasting it.
     */
    private Intent musicControlIntent;
    /**
     * Read only by the log line in stopRing.
     */
    private int audioMode = -1;
    private boolean enabled = true;
    private Handler handler;
    /**
     * Music-stream volume index from the last volume packet. sendVolume compares against it to
     * skip packets when nothing changed.
     */
    private int lastStreamVolume = 0;
    private final BroadcastReceiver packetReceiver;
    private final BroadcastReceiver smsSentReceiver;
    private final BroadcastReceiver volumeReceiver = new VolumeChangeReceiver();
    Intent mediaButtonIntent;
    long lastUptime;
    private AlertDialog ringDialog;//响铃对话框
    private byte[] packetBuffer =null;		//蓝牙发过来的数据组包
    private int bufferPos =0;					//指针的位置
    private int expectedLength = 0;			//将要发送的总数据长度
    /**
     * True between the first fragment of a multi-packet frame and its completion or reset, and
     * parsePacket routes later packets by it.
     */
    private boolean receivingMulti = false;
    private String smsName="";
    /**
     * smsName and smsCode hold only the latest request from action -44. They are read once the
     * language query issued there reports success.
     */
    private byte smsCode;

    /**
     * 单例
     *
     * @return OtherFunction nstance.
     */
    public static OtherFunction getInstance() {
        return instance;
    }

    private OtherFunction() {
        // Prepares a Looper when the constructing thread has none, before the ResetHandler
        // assigned to the Handler field is built.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        handler = new ResetHandler(this);

        lastStreamVolume = 0;
        packetReceiver = new PacketReceiver(this);
        smsSentReceiver = new SmsSentReceiver(this);
        mediaButtonIntent = new Intent("android.intent.action.MEDIA_BUTTON", null);
        lastUptime = SystemClock.uptimeMillis();

        packetBuffer = null;
        bufferPos =0;
        expectedLength = 0;
        receivingMulti = false;
    }

    /**
     * 注册监听系统音量改变的广播
     */
    private void registerVolumeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        context.registerReceiver(volumeReceiver, filter);
    }

    /**
     * Request code for the SMS-sent PendingIntent; no method here changes it, so every send uses
     * 100.
     */
    private int pendingRequestCode = 100; //发送短信时用
    public void start() {
        // Repeated calls do nothing once registered is set. The four receivers are registered
        // first, and only then are the AudioManager and music command intent created.
        if (!registered) {
            LogUtil.info(logTag, "开启OtherFunction...");
            registered = true;
            IntentFilter packetFilter = BluetoothLeServiceNew.createIntentFilter();
            // Priority only affects ordered broadcasts, where 1000 puts this receiver ahead of
            // lower-priority ones.
            packetFilter.setPriority(1000);
            context.registerReceiver(packetReceiver, packetFilter);
            registerMusicReceivers();
            registerVolumeReceiver();
            registerSmsReceiver();

            audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
            musicControlIntent = new Intent("com.android.music.musicservicecommand");
        }
    }

    /**
     * 设置接收发短信后的广播
     */
    private void registerSmsReceiver() {
        IntentFilter filter = new IntentFilter();
        // Matches the action of the PendingIntent built in sendSms, so the result of each send
        // comes back to smsSentReceiver.
        filter.addAction("SENT_SMS_ACTION");
        context.registerReceiver(smsSentReceiver, filter);
    }

    private void registerMusicReceivers() {
        IntentFilter musicFilter = new IntentFilter();
        musicFilter.addAction("com.android.music.metachanged");
        musicFilter.addAction("com.android.music.queuechanged");
        musicFilter.addAction("com.android.music.playbackcomplete");
        musicFilter.addAction("com.android.music.playstatechanged");
        context.registerReceiver(musicMetaReceiver, musicFilter);
    }

    public void stop() {
        LogUtil.info(logTag, "结束OtherFunction");
        // registered is cleared before unregistering, so start can register again later. All four
        // unregister calls share one try block.
        if ((this.packetReceiver != null) && (this.registered)) {
            this.registered = false;
            try {
                context.unregisterReceiver(this.packetReceiver);
                context.unregisterReceiver(this.musicMetaReceiver);
                context.unregisterReceiver(this.volumeReceiver);
                context.unregisterReceiver(this.smsSentReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBluetoothSuccessCallBack(Object object) {
        // Only command type 11 is handled; the log marks it as the end of the device-language
        // query. The SMS requested by action -44 is sent from here, after that query.
        if (object instanceof Command && ((Command) object).getCmdType() == 11) {
            LogUtil.warn(logTag, "获取设备语言完成");
            // The DeviceStatus language values are stored as strings.
            SharedPrefs.put("device_cur_language",
                    DeviceStatus.currentLanguage + "");
            SharedPrefs.put("device_ota_language",
                    DeviceStatus.otaLanguage + "");
            SharedPrefs.put("device_ota_language_version",
                    DeviceStatus.otaLanguageVersion);

            try {
                LogUtil.info(logTag, "smsCode:" + smsCode);
                LogUtil.info(logTag, "smsName:" + smsName);
                // Maps the emoji index from the device to text. An empty result means no SMS is
                // sent.
                String emoj = MiscUtils.getEmoticonByIndex(smsCode);
                LogUtil.info(logTag, "smsBody:" + emoj);
                if (!"".equals(emoj)) {
                    String number = findContactNumber(smsName);
                    // Falls back to the raw name as the destination when no contact matches it.
                    sendSms(number == null ? smsName : number, emoj);
                }
            } catch (Exception e) {
                LogUtil.error(logTag, "发送短信出错");
            }
        }
    }

    /**
     *
     * 方法 findContactNumber 是根据用户名查找号码
     */

    public String findContactNumber(String name) {
        // Matches the name as a substring through LIKE '%name%', so "li" matches any display name
        // containing "li". A '%' or '_' in the name acts as a wildcard. Returns the number of the
        // first matching row, or null when nothing matches or the query throws.
        String phoneNumber = null;

        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = CommonDataKinds.Phone.CONTENT_URI;
            Cursor cursor = contentResolver.query(uri, null, "display_name like ?", new String[]{"%" + name + "%"}, null);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                // "data1" is the number column of phone rows.
                int indexPhone = cursor.getColumnIndex("data1");
                if (cursor.moveToNext()) {
                    phoneNumber = cursor.getString(indexPhone);
                    LogUtil.info(logTag, "phoneNumber=" + phoneNumber);
                    cursor.close();
                    return phoneNumber;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return phoneNumber;
    }

    private void sendSms(String number, String body) {
        // No delivery intent is passed. Only the sent result returns, as a SENT_SMS_ACTION
        // broadcast carrying the number under KEY_PHONENUM.
        Intent intent = new Intent("SENT_SMS_ACTION");
        intent.putExtra("KEY_PHONENUM", number);
        PendingIntent sentIntent = PendingIntent.getBroadcast(context, pendingRequestCode, intent, PendingIntent.FLAG_ONE_SHOT);
        SmsManager.getDefault().sendTextMessage(number, null, body, sentIntent, null);
    }

    /**
     * 获取通讯录信息
     */
    public ArrayList<ContactInfo> loadContacts() {
        // Builds one ContactInfo per phone row, ordered by phonebook_label, so a contact with two
        // numbers appears twice. Returns an empty list when the cursor is null or has no rows, and
        // null on any exception.
        Cursor cursor = null;
        try {
            ArrayList<ContactInfo> list = new ArrayList<ContactInfo>();
            String[] PHONES_PROJECTION = new String[]{
                    "display_name", "data1",
                    "_id",
                    "phonebook_label",
                    "data_version"};
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(CommonDataKinds.Phone.CONTENT_URI,
                    PHONES_PROJECTION, null, null, "phonebook_label");
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        ContactInfo info = new ContactInfo();
                        int phoneId = cursor.getColumnIndex("data1");
                        int phoneLabelId = cursor.getColumnIndex("phonebook_label");
                        int phoneNameId = cursor.getColumnIndex("display_name");
                        int phoneIdId = cursor.getColumnIndex("_id");
						int phoneVersionId = cursor.getColumnIndex("data_version");
                        info.displayName = cursor.getString(phoneNameId);
                        info.phoneNumber = cursor.getString(phoneId);
                        String pyname = cursor.getString(phoneLabelId);
                        // The phonebook label becomes a one-letter sort key; see firstLetter.
                        info.sortId = firstLetter(pyname);
                        info.contactId = cursor.getString(phoneIdId);
                        info.version = cursor.getString(phoneVersionId);

                        list.add(info);
                    }
                    LogUtil.error(logTag, "list.size=" + list.size());
                    cursor.close();
                    // Closed here and nulled so the finally block does not close it again.
                    cursor = null;
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static String firstLetter(String pyString) {
        String first;
        // Examples: label "b" gives "B"; "#", "3" or a non-Latin first character gives "#"; null
        // or blank also gives "#".
        if (pyString == null) {
            first = "#";
        } else if (pyString.trim().length() == 0) {
            first = "#";
        } else {
            first = pyString.substring(0, 1).toUpperCase();
            if (!first.matches("[A-Z]")) {
                first = "#";
            }
        }
        return first;
    }

	/*************************************** 停止设备的铃声 *****************************************/
	final void stopRing(){
		// Runs from the dialog's positive button and from action -46 with content 1. Clearing
		// ringing first lets the next find-phone request build a new player. The audio mode is set
		// back to MODE_NORMAL whatever it was before.
		this.ringing = false;
		if (this.ringPlayer != null) {
			this.ringPlayer.stop();
		}
		if(this.ringDialog!=null){
			this.ringDialog.cancel();
		}
		LogUtil.info(logTag, "设置模式" + this.audioMode);
		this.audioManager.setMode(AudioManager.MODE_NORMAL); //还原模式为普通模式
	}

    /**
     * Stays -1 until findPhone sets it. playRingtone changes it to TYPE_RINGTONE after the first
     * failure.
     */
    int ringType = -1;
    private void findPhone() {
        try {
            // Runs before the vibration and the tone, so the dialog shown by playRingtone has a
            // foreground screen.
            bringAppToFront();
            Vibrator vibrator = (Vibrator) context.getSystemService("vibrator");
            vibrator.vibrate(1500L); //震动1.5秒

            // Reset to the alarm type on every request, so each request gets the
            // alarm-then-ringtone fallback again.
            ringType = RingtoneManager.TYPE_ALARM;//第一次铃声类型
            playRingtone();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the chosen default tone in a loop and shows a dialog that stops it. If the alarm type
     * throws anywhere in this block, for example when there is no UI context or the tone cannot be
     * opened, it retries once with the ringtone type. A second failure is only printed, because
     * ringType is no longer the alarm type.
     */
    @SuppressWarnings("deprecation")
    private void playRingtone() {
        try {
            if ((!this.ringing) && (this.ringType != -1)) {
                //开始准备播放提示音
                LogUtil.info(logTag, "当前模式" + this.audioManager.getMode());
                // Pausing also sends the current title with a paused state when the title and play
                // flag allow it; see pauseMusic.
                if (this.audioManager.isMusicActive()) { //如果正在播放音乐，先暂停
                    this.pauseMusic();
                }
                LogUtil.info(logTag, "准备播放铃声");
                Uri finalUri = RingtoneManager.getActualDefaultRingtoneUri(this.context, this.ringType);
                // MediaPlayer.create returns null when it cannot prepare the tone. The next call
                // then throws, which leads to the fallback in the catch block.
                this.ringPlayer = MediaPlayer.create(AppConfig.activeUI.getContext(), finalUri);
                this.ringPlayer.setLooping(true);
                this.ringPlayer.start();
                // Set only after start succeeds, so a failed attempt leaves the retry free to run.
                this.ringing = true;

				/**********弹出对话框**************/
				AlertDialog.Builder builder = new AlertDialog.Builder(AppConfig.activeUI.getContext());
				builder.setMessage(R.string.s_otherfunction_close_ring);

				builder.setPositiveButton(this.context.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						stopRing();
					}
				});

				this.ringDialog = builder.create();
				this.ringDialog.show();
                // When A2DP output is on, the mode switches to in-communication with the
                // speakerphone on and music volume at its maximum.
                if (this.audioManager.isBluetoothA2dpOn()) {
					this.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
					this.audioManager.setSpeakerphoneOn(true);
					this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                }
            } else if(this.ringDialog != null){
                //显示对话框
                this.ringDialog.show();
            }
        } catch (Exception e) {
            LogUtil.info(logTag, "播放音乐异常...");
            if (this.ringType == RingtoneManager.TYPE_ALARM) {//第一次
                this.ringType = RingtoneManager.TYPE_RINGTONE;
                playRingtone();
            } else {
                e.printStackTrace();
            }
        }
    }

    private void bringAppToFront() {
        ActivityManager am = (ActivityManager) this.context.getSystemService("activity");
        // Scans up to 100 running tasks. The first task whose top activity belongs to this package
        // is moved to the front; the logged "background" label comes from this branch, not from a
        // separate foreground check.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
        Iterator itr = tasks.iterator();
        while (itr.hasNext()) {
            ActivityManager.RunningTaskInfo task = (ActivityManager.RunningTaskInfo) itr.next();
            if (task.topActivity.getPackageName().equals(this.context.getPackageName())) {
                LogUtil.info(logTag, "在后台,移到前台...");
                am.moveTaskToFront(task.id, 0);
                return;
            }
        }
        LogUtil.info(logTag, "在前台，不需要。。。");
    }

    /**
     * Play flag sent as the first payload byte of a title packet: 0 means playing, 1 means paused.
     */
    private boolean isPlaying;
    /**
     * Latest known title, set by player broadcasts and by sendSongInfoNow. It is empty until one
     * of them runs.
     */
    private String songName = "";
    /**
     * 给设备发送音乐信息
     */
    private void sendMusicState() {
        // Answers the device's music-state query (action -48, content 112, last byte 0). With no
        // title known, it either pauses active playback or sends a one-byte payload of -1. With a
        // title, it marks a send pending and sends the pushed title or the cached one. In every
        // case it ends with a forced volume packet.
        this.isPlaying = this.audioManager.isMusicActive();
        //如果还没有歌曲名
        if ((TextUtils.isEmpty(this.songName)) && (TextUtils.isEmpty(NotificationPushService.currentSong))) {
            if (this.isPlaying) { //如果正在播放音乐
                pauseMusic();
            } else {
                // Two length bytes, low byte first as parsePacket reads them: {1, 0} means one
                // payload byte.
                byte[] lengthBytes = new byte[2];
                lengthBytes[0] = 1;
                lengthBytes[1] = 0;

                byte[] payload = new byte[1];
                payload[0] = -1;

                // 发送命令
                sendCommand(new PayloadCommand(lengthBytes, payload));
            }
        } else {
            //标记等待发送
            this.pendingSend = true;
            // The title from NotificationPushService is sent at once, which includes the 300 ms
            // sleep; otherwise the cached title goes through the throttle in sendSongName.
            if (!this.pushPending && !TextUtils.isEmpty(NotificationPushService.currentSong)) {
                sendSongInfo(NotificationPushService.currentSong, false);
            } else {
                sendSongName();
            }
        }
        // Forced, so every query gets the current volume even if it has not changed.
        sendVolume(true);
    }

    /**
     * 给设备发送音量指令
     *
     * @param force 是否强制发送
     */
    private void sendVolume(boolean force) {
        // Sends the music volume as a percentage in a {2, percent} payload. This happens only when
        // the index differs from the last one sent or when force is set.
        int nowStreamVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); //获取多媒体音量
        LogUtil.info(logTag, "上次发送音量" + lastStreamVolume + "stream音量" + nowStreamVolume);
        if ((lastStreamVolume != nowStreamVolume) || force) {
            int maxStream = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); //获取多媒体最大音量
            // Truncating percentage: index 7 of maximum 15 gives 7 / 15 * 100 = 46.67, which
            // becomes 46. The maximum index gives 100, which fits in a byte.
            int realVolume = (int) ((float) nowStreamVolume / maxStream * 100.0F);
            lastStreamVolume = nowStreamVolume;
            //发送音量命令的内容数组
            byte[] payload = new byte[2];
            payload[0] = 2;
            payload[1] = (byte) realVolume;
            // 发送命令
            sendCommand(new ShortPayloadCommand(payload));
        }
    }

    /**
     * pendingSend lets the next sendSongName pass its first check. When already playing with a
     * title, the title is sent now, because the log notes the play broadcast may have no effect.
     * The command then goes to the player service as a broadcast.
     */
    @SuppressWarnings("deprecation")
    private void playMusic() {
        LogUtil.info(logTag, "播放音乐..." + this.pushPending);
        this.pendingSend = true;
        if ((this.isPlaying) && (songName != "")) {
            LogUtil.info(logTag, "播放器目前的状态是:播放，可能发送广播播放无效，现在单独发送播放状态...!!!");
            sendSongName();
        }
        musicControlIntent.putExtra("command", "play");
        this.context.sendBroadcast(this.musicControlIntent);
        onControlSent();
        LogUtil.info(logTag, "设备控制--->播放");
    }

    private void pauseMusic() {
        LogUtil.info(logTag, "暂停音乐..." + this.pushPending);
        this.pendingSend = true;
        // Mirror of the check in playMusic: when the player is already paused, the title and
        // paused state are sent directly.
        if ((!this.isPlaying) && (songName != "")) {
            // 不播放
            LogUtil.info(logTag, "播放器目前的状态是:暂停，可能发送广播暂停无效，现在单独发送暂停状态...!!!");
            sendSongName();
        }
        this.musicControlIntent.putExtra("command", "pause");
        this.context.sendBroadcast(this.musicControlIntent);
        onControlSent();
        LogUtil.info(logTag, "设备控制--->暂停");
    }

    /**
     * Empty hook, called after each player command broadcast.
     */
    private void onControlSent() {
    }

    private void previousTrack() {
        // Marks a title send as pending so the next sendSongName call is not refused for that
        // reason.
        this.pendingSend = true;
        this.musicControlIntent.putExtra("command", "previous");
        this.context.sendBroadcast(this.musicControlIntent);
        onControlSent();
        LogUtil.info(logTag, "设备控制--->上一首");
    }

    private void nextTrack() {
        this.pendingSend = true;
        this.musicControlIntent.putExtra("command", "next");
        this.context.sendBroadcast(this.musicControlIntent);
        onControlSent();
        LogUtil.info(logTag, "设备控制--->下一首");
    }

    /**
     * Frames start with 0x6F (111) and end with 0x8F (-113). Bytes 3 and 4 hold the payload
     * length, low byte first, and six more bytes complete the frame. A complete frame is handled
     * at once. Otherwise the first fragment opens a buffer and later packets are appended until
     * the buffer is full. A packet starting with 0x6F during reassembly is treated as a
     * continuation.
     */
    void parsePacket(byte[] packet) {
        // A find-phone packet (action -46) whose last payload byte is 0 ends any reassembly in
        // progress. It is then handled as a single frame, and the half-built buffer is discarded
        // by the reset below.
        if ((packet != null) && (packet.length > 2) && (packet[1] == -46)
                && (packet[packet.length - 2] == 0)) {
            this.receivingMulti = false;
        }
        //如果是单条命令
        if ((packet[0] == 111) && (packet[packet.length - 1] == -113) && (!this.receivingMulti) && (isSingleCommand(packet))) {
            LogUtil.info(logTag, "单条命令解析...");
            handleCommand(packet);
        } else {
            if ((packet[0] == 111) && (!this.receivingMulti)) {
                try {
                    //重置变量
                    this.bufferPos = 0;
                    // Example: bytes 3 and 4 of 0x10 and 0x00 give 16 + 6 = 22 bytes. Bytes of
                    // 0x00 and 0x01 give 256 + 6 = 262, which is capped to 140.
                    this.expectedLength = (((packet[3] & 0xFF) + ((packet[4] & 0xFF) << 8)) + 6);
                    this.expectedLength = this.expectedLength <= 140 ? this.expectedLength : 140; //设置总长度
                    this.packetBuffer = new byte[this.expectedLength];
                    // A first fragment longer than the buffer throws here. The catch leaves
                    // receivingMulti false, so the next packet starting with 0x6F starts over.
                    System.arraycopy(packet, 0, this.packetBuffer, this.bufferPos, packet.length);
                    this.bufferPos += packet.length;
                    this.receivingMulti = true;
                } catch (ArrayIndexOutOfBoundsException e) {
                }
                // Returning skips the reset at the end, which would otherwise discard the buffer
                // just started.
                return; //一定要返回
            } else if (this.receivingMulti) {//当前是多条命令
				/*
				 * 		bytes.len:每条命令的总长度
				 * 		pos:指针 移动的长度为每条bytes的长度
				 * 		totallen:总长度 pos达到totallen时停止
				 * 		执行复制 否则返回
				 */

                try {
                    LogUtil.info(logTag, "指针位置pos : " + this.bufferPos + " 此条数组长度bytes.len : " + packet.length + " 总长度totallen : " + this.expectedLength);
                    System.arraycopy(packet, 0, this.packetBuffer, this.bufferPos, packet.length);
                    this.bufferPos += packet.length;
                    // Not yet full: the state is kept for the next fragment.
                    if (this.bufferPos != this.expectedLength) {
                        return;
                    }
                    // A full buffer is handled only when the last fragment ends with the end
                    // marker; either way the state is reset.
                    if (packet[packet.length - 1] == -113) {
                        handleCommand(this.packetBuffer);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    // Longer than its total length: the command is dropped and the state is reset below.
                }
            }
        }

        // Reached after a single frame, a completed or overflowing buffer, or a packet that starts
        // no frame and continues none.
        this.receivingMulti = false;
        this.bufferPos = 0;
        this.expectedLength = 0;
        this.packetBuffer = null;
        return;
    }

    private boolean isSingleCommand(byte[] packet) {
        // Example: an 8-byte packet declaring length 2 has 8 - 6 = 2 payload bytes, so it counts
        // as single. Payload bytes start at index 5, after the marker, action, content and two
        // length bytes.
        int declaredLength = (packet[3] & 0xFF) + ((packet[4] & 0xFF) << 8);
        int payloadLength = packet.length - 6;
        boolean isSingle = declaredLength == payloadLength;
        if (!isSingle) {
            LogUtil.info(logTag, "该命令虽然以0x6F开始,0x8F结束,但不是单条命令!!!");
        }
        return isSingle;
    }

    private void handleCommand(byte[] packet) {
        // Byte 1 is the action and byte 2 the content. The second-to-last byte is the last payload
        // byte and serves as the value for most actions.
        byte action = packet[1];
        byte content = packet[2];
        byte realContent = packet[packet.length - 2];
        LogUtil.error(logTag, "bytes=" + MiscUtils.bytesToHexSpaced(packet));

        //有结果命令，发回时的内容，如果发回时为空，则内容设定为-1
        int newContentBack = -1;
        switch (action) {
            case 1: {
                byte subCommand = packet[5];
                boolean lastPacket = packet[6] == 0;
                LogUtil.info(logTag, "发送联系人... action : " + content + " content : " + realContent);
                // The queued BluetoothUtil command is finished when this acknowledgement has
                // content -127 and sub-command -43, and either byte 6 is 0 or the last payload
                // byte is 1.
                if ((content == -127) && (subCommand == -43)) {
                    if (lastPacket || (realContent == 1)) {
                        BluetoothUtil.getInstance().onCommandFinished();
                    }
                }
                break;
            }
            case -44:
                try {
                    // The first payload byte is the emoji index. The bytes after it, up to the end
                    // marker, are decoded as the contact name. The SMS goes out only after the
                    // language query queued next succeeds.
                    smsCode = packet[5];
                    smsName = new String (Arrays.copyOfRange(packet, 6, packet.length-1), "utf8");
                    sendCommand(new LanguageQueryCommand(this, 1,0));
                } catch (Exception e) {
                    LogUtil.error(logTag,"发送短信出错");
                }
                break;
            case -47:
                // The back-camera screen takes priority over the front one. The reply is 0 when a
                // photo was triggered and 1 when neither screen is open.
                if ((content == 113) && (realContent == 0)) {
                    LogUtil.info(logTag, "settingCameraBackUI : " + (AppConfig.cameraBackUI != null) + " settingCameraFrontUI : " + (AppConfig.cameraFrontUI != null));
                    if (AppConfig.cameraBackUI != null) {
                        AppConfig.cameraBackUI.takePhoto();
                        newContentBack = 0;
                    } else if (AppConfig.cameraFrontUI != null) {
                        AppConfig.cameraFrontUI.takePhoto();
                        newContentBack = 0;
                    } else {
                        newContentBack = 1;
                    }
                }
                break;
            case -46:
                LogUtil.info(logTag, "寻找手机... action : " + content + " content : " + realContent);
                if (content == 113) {
                    if (realContent == 0) {
                        findPhone();
                    } else if (realContent == 1) {
                        stopRing();
                    }
                }
                break;
            // Content 112 is a state query. Content 113 sets the state: 0 to 3 are play, pause,
            // previous and next. Any other value is read as a volume when the byte before it is 4.
            case -48:
                if (content == 112) {
                    LogUtil.info(logTag, "设备查询音乐状态" + this.audioManager.isMusicActive() + " content : " + realContent);
                    if (realContent == 0) {
                        sendMusicState();
                    }
                } else if (content == 113) {
                    LogUtil.info(logTag, "设备设置音乐状态");
                    switch (realContent) {
                        case 0:
                            playMusic();
                            break;
                        case 1:
                            pauseMusic();
                            break;
                        case 2:
                            previousTrack();
                            break;
                        case 3:
                            nextTrack();
                            break;
                        default:
                            if (packet[packet.length - 3] == 4) {
                                // Masked so percentages stored in negative bytes read as 0 to 255.
                                int stream = packet[packet.length - 2] & 0xFF;
                                LogUtil.error(logTag, "设备的音量值:" + stream);
                                // Rounds half up, the reverse of sendVolume. Example: 50% with
                                // maximum 15 gives 750 / 100 + 0.5 = 8.0, so index 8; 46% gives
                                // 6.9 + 0.5, so index 7.
                                int volume = (int) (stream
                                        * this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                                        / 100F + 0.5f);
                                this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                        volume, 0);
                            }
                            break;
                    }
                }
                break;
        }
        if (newContentBack >= 0) {
            //回应通信
            //准备内容
            byte[] payload = new byte[2];
            // The reply echoes the action byte with the result, for example {-47, 1} when no
            // camera screen is open.
            payload[0] = action;
            payload[1] = (byte) newContentBack;
            //发送蓝牙命令
            sendCommand(new EmptyPayloadCommand(payload));
        }
    }

    void sendCommand(Command command) {
        // Only queues the command; BluetoothUtil decides when it is written.
        BluetoothUtil.getInstance().enqueueCommand(command);
    }

    /**
     * Set by music controls, queries and player broadcasts. sendSongName sends only while it is
     * set and then clears it.
     */
    private boolean pendingSend;
    /**
     * Set when a player broadcast reports playerState 3. It bypasses the 500 ms throttle once and,
     * through lastForced, allows one more bypass on the following call.
     */
    private boolean resendFlag = false;
    private boolean lastForced = false;

    /**
     * Trace: with resendFlag true, a call sends and sets lastForced to true. A second call within
     * 500 ms, with pendingSend set again, still sends because of lastForced, and then copies the
     * now-false resendFlag. Payload: one play-state byte, then the title cut to
     * MAX_SONG_NAME_BYTES bytes, with that total length in two bytes.
     */
    @SuppressWarnings("deprecation")
    public void sendSongName() {
        if ((this.pendingSend) && (
                (Math.abs(System.currentTimeMillis() - this.lastSendTime) > 500L)
                        || (this.isPlaying != this.audioManager.isMusicActive())
                        || (this.resendFlag)
                        || (this.lastForced))) {
            this.lastSendTime = System.currentTimeMillis();
            if (this.lastForced) {
                this.lastForced = false;
            }
            this.lastForced = this.resendFlag;
            this.resendFlag = false;
            this.pendingSend = false;
            LogUtil.info(logTag, "发送歌曲名 : " + this.songName + " 歌名长度 : " + this.songName.getBytes().length + " isplaying : " + this.isPlaying);
            //发送的内容为歌名的字节数+1，首字节0x00表示播放，0x01表示暂停
            int length = this.songName.getBytes().length > BleConstants.MAX_SONG_NAME_BYTES?BleConstants.MAX_SONG_NAME_BYTES:this.songName.getBytes().length;
            length++;
            byte[] lengthBytes = MiscUtils.intToBytes(length,2);
            byte[] payload = new byte[length];
            payload[0] = (this.isPlaying ? (byte) 0 : (byte) 1);
            System.arraycopy(this.songName.getBytes(), 0, payload, 1, length - 1);
            sendCommand(new PayloadCommand(lengthBytes, payload));
        }
    }

    //延后发送歌名
    public synchronized void sendSongInfo(String songInfo, boolean delay) {
        // With delay set, the work goes to a DelayedCallTask on a new thread. Otherwise it runs
        // inline while this object's lock is held.
        if (delay) {
            new Thread(new DelayedCallTask(this, songInfo)).start();
        } else {
            sendSongInfoNow(songInfo);
        }
    }

    synchronized void sendSongInfoNow(String songInfo) {
        // Sends at once with no pendingSend or throttle check. Because it records songName and
        // lastSendTime, a sendSongName call within the next 500 ms is held back unless the play
        // state changes or a resend flag is set.
        this.pushPending = false;
        LogUtil.info(logTag, "是否发送 : " + this.audioManager.isMusicActive()
                + "歌曲名是" + this.songName
                + "传入的歌曲名" + songInfo);
        this.songName = songInfo;
        this.lastSendTime = System.currentTimeMillis();
        int length = songInfo.getBytes().length > BleConstants.MAX_SONG_NAME_BYTES ?BleConstants.MAX_SONG_NAME_BYTES:songInfo.getBytes().length;
        length++;
        byte[] lengthBytes = MiscUtils.intToBytes(length, 2);
        byte[] payload = new byte[length];
        //等待300ms,让其初始化有了返回值在发送
        SystemClock.sleep(300);
        this.isPlaying = this.audioManager.isMusicActive();
        LogUtil.info(logTag, "发送歌曲名 : " + songInfo + " 歌名长度 : " + songInfo.getBytes().length  + " isplaying : " + this.isPlaying);
        payload[0] = (this.isPlaying ? (byte) 0 : (byte) 1);
        System.arraycopy(songInfo.getBytes(), 0, payload, 1, length - 1);
        //发送音乐名字
        sendCommand(new PayloadCommand(lengthBytes, payload));
    }

    /**
     * 监听系统音量改变的广播
     */
    private class VolumeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Non-forced, so only a change in the music-stream index produces a packet; changes to
            // other streams send nothing.
            String action = intent.getAction();
            if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
                sendVolume(false);
            }
        }
    }

    /**
     * Field initialisers run before the constructor body, so this receiver exists before start
     * registers it.
     */
    private BroadcastReceiver musicMetaReceiver = new MusicReceiver(this);

    /**
     * 处理音乐播放器的广播，并给设备发送歌曲信息
     *
     * @param intent
     */
    void onMusicBroadcast(Intent intent) {
        // Broadcasts with an empty track are ignored. A forced skip counts as playing. playerState
        // 3 sleeps one second on the calling thread, then sets resendFlag so the send below passes
        // the throttle. The title and play flag are cached before the throttled send.
        LogUtil.error(logTag, "playMusic2--");
        //获取信息
        String track = intent.getStringExtra("track");
        boolean music_states = intent.getBooleanExtra("playing", false);
        int listPosition = intent.getIntExtra("listPosition", 0);
        LogUtil.info(logTag, "接收到广播，广播内容:" + intent.getExtras().toString());
        if (!TextUtils.isEmpty(track)) {
            //等待发送
            this.pendingSend = true;
            if (intent.hasExtra("isForcedNextSkip")) {
                boolean forcedNextSkip = intent.getBooleanExtra("isForcedNextSkip", false);
                if (forcedNextSkip) {
                    LogUtil.error(logTag, "执行上一首或下一首动作");
                    music_states = true;
                }
            }
            if (intent.hasExtra("playerState")) {
                int playerState = intent.getIntExtra("playerState", 0);
                if (playerState == 3) {
                    LogUtil.error(logTag, "准备再次发送播放状态，先延迟1s...");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {}
                    resendFlag = true;
                    this.pendingSend = true;
                }
            }

            this.isPlaying = music_states;
            this.songName = track;

            sendSongName();
        }
    }

    /**
     * Does nothing on failure, so a failed language query sends no SMS; smsCode and smsName keep
     * their values until the next -44 request.
     */
    @Override
    public void onBluetoothFailedCallBack(Object object) {

    }


}
