/*
 * Single host activity for the app's pages. onCreate wires the navigation singletons and utility
 * state, restarts the push services, opens the first page and registers a receiver for locale,
 * time zone, date and rating-prompt broadcasts. Key, activity-result and permission callbacks are
 * forwarded to whichever page AppConfig.activeUI holds, and onStart and onStop start and stop
 * every page through PageManager. The handler is created before the receiver is registered because
 * the receiver posts messages to it. onDestroy shuts these pieces down and unregisters the
 * receiver.
 */
package cn.torromex.appscomm.pedometer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;

import cn.torromex.appscomm.pedometer.bluetooth.FirmwareUpgradeManager;
import cn.torromex.appscomm.pedometer.service.MessagePushNewService;
import cn.torromex.appscomm.pedometer.service.NotificationPushService;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.CommandSender;
import cn.torromex.appscomm.pedometer.util.DialogUtil;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.PropertiesStore;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.nav.BottomManager;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.nav.TitleBar;
import cn.torromex.appscomm.pedometer.view.ui.LoginUI;
import cn.torromex.appscomm.pedometer.view.ui.WelcomeUI;

import com.facebook.drawee.backends.pipeline.Fresco;

public class MainActivity extends Activity {

	static final Class TAG = MainActivity.class;
	/**
	 * Built with this activity. It posts rating prompts to handler and restarts the app on the
	 * other registered actions.
	 */
	private BroadcastReceiver statusReceiver = new StarReceiver(MainActivity.this);
	/**
	 * Set once by ensureHandler during initModules; StarReceiver reads it directly.
	 */
	protected Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initModules();
	}

	private void initModules() {
		LogUtil.infoClass(TAG, "init()");
		TitleBar.getInstance().bindActivity(this);
		PageManager.getInstance().init(MainActivity.this);
		BottomManager.getInstance().init(MainActivity.this);
		// The title bar and the bottom bar are registered as observers, so they hear about page
		// changes made through PageManager.
		PageManager.getInstance().addObserver(TitleBar.getInstance());
		PageManager.getInstance().addObserver(BottomManager.getInstance());
		DialogUtil.initHandler();
		MiscUtils.refreshFormats();
		SharedPrefs.initDefaults();
		AppConfig.reloadLocaleData();
		// Properties Table Store
		PropertiesStore.getInstance().loadTables();
		startPushServices();

		ensureHandler();
		// The stored flag is read as a Boolean: true opens LoginUI and false opens WelcomeUI.
		boolean autoLogin = (Boolean) SharedPrefs.get("auto_login", 4);
		Class initPage = autoLogin ? LoginUI.class : WelcomeUI.class;
		PageManager.getInstance().openPage(initPage);
		IntentFilter dateFilter = new IntentFilter();
		dateFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		dateFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		dateFilter.addAction(Intent.ACTION_DATE_CHANGED);
		dateFilter.addAction("com.mykronoz.zewatch4.ACTION_GATT_STAR_EXPERIENCE");
		registerReceiver(statusReceiver, dateFilter);
	}

	private void startPushServices() {
		// Restart the message push service
		LogUtil.infoClass(TAG, "初始化通知...");
		Intent newMessage = new Intent(this, MessagePushNewService.class);
		// Stopping the message service before starting it makes it start fresh even if it was
		// already running.
		stopService(newMessage);
		startService(newMessage);
		// Toggle the notification listener component off and on, retrying until it succeeds
		boolean success = false;
		// A failed attempt sleeps 300 ms and then tries again, with no limit on attempts, so this
		// returns only after both setting calls succeed in one pass.
		do {
			try {
				PackageManager pm = getPackageManager();
				ComponentName cn = new ComponentName(this, NotificationPushService.class);
				pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
				pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
				success = true;
			} catch (Exception e) {
				success = false;
				SystemClock.sleep(300);
			}
		} while (!success);
	}

	/** 捕获操作系统的 返回键事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to the active page, and super.onKeyDown is not called for it, so the
		// page decides what back does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppConfig.activeUI.goBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppConfig.activeUI.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Permission results go to the active page, which asked for them.
		AppConfig.activeUI.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		LogUtil.infoClass(TAG, "onResume...");
		LogUtil.infoClass(TAG, "language1=" + AppConfig.language);
		// The language and the unit names are rebuilt on every resume so they follow the current
		// locale. In both arrays, index 0 is the imperial unit and index 1 the metric one.
		AppConfig.language = AppConfig.getLocaleLanguage();
		AppConfig.heightUnitNames = new String[] {
				GlobalApp.getInstance().getString(R.string.s_setting_my_profile_unit_fit_in),
				GlobalApp.getInstance().getString(R.string.s_setting_my_profile_unit_cm), };
		AppConfig.weightUnitNames = new String[] {
				GlobalApp.getInstance().getString(R.string.s_setting_my_profile_unit_lbs),
				GlobalApp.getInstance().getString(R.string.s_setting_my_profile_unit_kg), };
		LogUtil.infoClass(TAG, "language2=" + AppConfig.language);
		super.onResume();
	}

	@Override
	protected void onStart() {
		LogUtil.infoClass(TAG, "onStart...");
		PageManager.getInstance().startAll();
		super.onStart();
	}

	@Override
	protected void onStop() {
		PageManager.getInstance().stopAll();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// One try block covers every teardown step, so the first step that throws skips the rest,
		// including unregistering the receiver. super.onDestroy still runs afterwards.
		try {
			LogUtil.infoClass(TAG, "onDestroy...");
			boolean thirdPartyLogin = (Boolean) SharedPrefs.get("third_party_login", 4);
			// After a third-party login, the stored email is blanked when the activity is
			// destroyed.
			if (thirdPartyLogin) {
				SharedPrefs.put("email", "");
			}
			Fresco.shutDown();
			PageManager.getInstance().destroyPages();
			PageManager.getInstance().clearPages();
			CommandSender.getInstance().stop();
			FirmwareUpgradeManager.getInstance().close();
			unregisterReceiver(statusReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void ensureHandler() {
		if (handler == null) {
			handler = new StarHandler(MainActivity.this);
		}
	}
}
