package cn.torromex.appscomm.pedometer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;
import java.util.ArrayList;
import java.util.List;

import cn.torromex.appscomm.pedometer.bluetooth.BluetoothUtil;
import cn.torromex.appscomm.pedometer.service.BluetoothLeServiceNew;
import cn.torromex.appscomm.pedometer.service.DFUUpdateService;
import cn.torromex.appscomm.pedometer.service.MessagePushNewService;
import cn.torromex.appscomm.pedometer.service.SynBluetoothDataNewService;
import cn.torromex.appscomm.pedometer.util.AppConfig;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;
import cn.torromex.appscomm.pedometer.view.nav.PageManager;
import cn.torromex.appscomm.pedometer.view.ui.BaseUI;
import cn.torromex.appscomm.pedometer.view.ui.LoginUI;
import standin.AccountServer;
import standin.Watch;
import cn.torromex.appscomm.pedometer.view.ui.activity.ActivityUI;

/**
 * The phone's part under Robolectric, for the start and the tests: Bluetooth and location on,
 * permissions granted, the watch stand-in in place (the heart-rate model unless the test installed another),
 * the app's services created and handed to bindService, MainActivity launched.
 */
public final class Phone {
    private Phone() {
    }

    /** Sets up the phone and launches MainActivity (so GlobalApp runs first); the app's requests go to an account server stand-in. */
    public static MainActivity start() {
        // Set only when absent. startLoggedIn keeps its own server, and a plain start gets a fresh
        // one.
        if (System.getProperty("server.url") == null) {
            try {
                System.setProperty("server.url", new AccountServer().url());
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // Granted before launch, so the app's permission checks pass at startup.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager location = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A watch the test installed before start is kept.
        if (Watch.get() == null) {
            Watch.install(model(true));
        }
        // Registered before the activity is built, so binds made during its setup find these
        // services.
        bind(app, BluetoothLeServiceNew.class);
        bind(app, SynBluetoothDataNewService.class);
        bind(app, DFUUpdateService.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Started rather than bound, with flags 0 and start id 1.
        Robolectric.buildService(MessagePushNewService.class).create().startCommand(0, 1);
        idle();
        return activity;
    }

    /** The app's name for a watch model, from a watch id with that model's code at chars 5-6 (heart-rate model or not). */
    public static String model(boolean heartRate) {
        return AppConfig.deviceNameFromCode(heartRate ? "000002500000" : "000002400000");
    }

    public static final String EMAIL = "ann@example.com";
    public static final String PASSWORD = "secret1";

    /** The user's account on the server stand-in, with a profile (made on the first call). */
    public static AccountServer.Account account(AccountServer server) throws Exception {
        return account(server, EMAIL, PASSWORD);
    }

    /** A validated account on the server stand-in with the profile the app uploads (metric, 170.0 cm, 60.0 kg), made on the first call. */
    public static AccountServer.Account account(AccountServer server, String email, String password) throws Exception {
        // Made only when absent, so later calls return the same account with its profile and
        // pairings.
        if (server.account(email) == null) {
            server.createAccount(email, password, "Ann", "Lee", true).profile = new org.json.JSONObject().put("gender", "FEMALE")
                    .put("country", "CH").put("nickname", "").put("dateOfBirth", "1990-5-12").put("height", "170.0")
                    .put("heightUnit", "METRIC").put("weight", "60.0").put("weightUnit", "METRIC");
        }
        return server.account(email);
    }

    /** Starts the app for this user with the login stored (auto login) and waits until the login has led on. */
    public static MainActivity startLoggedIn(AccountServer server) throws Exception {
        // Set unconditionally, so start() keeps this server.
        System.setProperty("server.url", server.url());
        account(server);
        SharedPrefs.put("email", EMAIL);
        SharedPrefs.put("password", PASSWORD);
        SharedPrefs.put("auto_login", true);
        MainActivity activity = start();
        // Fails with the page's name if the login page is still shown after 10 s.
        idleUntil(() -> !(page() instanceof LoginUI));
        return activity;
    }

    private static void bind(Application app, Class<? extends Service> type) {
        Service service = Robolectric.buildService(type).create().get();
        Intent intent = new Intent(app, type);
        // onBind is called once here, so every bind with this intent gets the same binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
    }

    /** The user's pairing of this watch on the server, as pairing leaves it. */
    public static org.json.JSONObject paired(AccountServer server, Watch watch) throws Exception {
        org.json.JSONObject device = new org.json.JSONObject().put("id", watch.watchId).put("model", watch.model)
                .put("sim", watch.mac).put("firmwareName", watch.name).put("firmwareVersion", watch.version);
        // Keyed by watch id: pairing the same watch again replaces the entry.
        account(server).pairings.put(watch.watchId, device);
        return device;
    }

    /** Starts the app for the user with this watch paired on the server; waits on the home page until the link is up. */
    public static MainActivity startPaired(AccountServer server, Watch watch) throws Exception {
        paired(server, watch);
        MainActivity activity = startLoggedIn(server);
        // Waits for both the home page and the watch's link.
        idleUntil(() -> page() instanceof ActivityUI && watch.isConnected());
        return activity;
    }

    /** Pulls the home page down to sync with the watch (a finger dragged over SwipeRefreshLayout) and waits until the refresh ends. */
    public static void pullToSync(Activity activity) {
        android.support.v4.widget.SwipeRefreshLayout layout = activity.findViewById(R.id.srl_activity_sync);
        // The finger goes down at y 10 and is dragged to y 300 in 20 ms steps.
        long t = android.os.SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        for (int[] step : new int[][]{{android.view.MotionEvent.ACTION_DOWN, 10}, {android.view.MotionEvent.ACTION_MOVE, 150},
                {android.view.MotionEvent.ACTION_MOVE, 300}, {android.view.MotionEvent.ACTION_UP, 300}}) {
            layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t += 20, step[0], x, step[1], 0));
        }
        // The refresh must start on the up event itself. Otherwise the test fails at once instead
        // of waiting.
        if (!layout.isRefreshing()) {
            throw new AssertionError("the pull started no refresh");
        }
        idleUntil(() -> !layout.isRefreshing());
        // One more idle runs what the end of the refresh queued.
        idle();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (replies of other threads arrive), at most 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        // If the condition already holds, this returns without idling. The 10 s is wall-clock
        // time.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("still waiting on " + page());
            }
            idle();
            try {
                // The short sleep lets replies from other threads arrive between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The watch stand-in. */
    public static Watch watch() {
        return Watch.get();
    }

    /** The page shown now. */
    public static BaseUI page() {
        return AppConfig.activeUI;
    }

    /** Clicks the view with this id on the page shown, then runs what the click queued. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails with the id's resource name instead of a NullPointerException.
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " on " + page());
        }
        view.performClick();
        idle();
    }

    /** Types text into the EditText with this id on the page shown. */
    public static void type(Activity activity, int id, String text) {
        ((android.widget.EditText) activity.findViewById(id)).setText(text);
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The window must be laid out already. A width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // file must have a parent directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Starts as a user whom login and pairing left signed in (the SharedPrefs keys LoginCallback and
     * DeviceBindCallback set) with a watch of this model, and opens ActivityUI; the watch's link stays down.
     */
    public static MainActivity startSignedIn(String model) {
        SharedPrefs.put("token", "Bearer signed-in");
        SharedPrefs.put("account_id", "1");
        SharedPrefs.put("email", "user@mail.example");
        SharedPrefs.put("watch_ID", "W-1");
        // fresh strings, as the server's reply gives them (not the interned literal)
        SharedPrefs.put("device_name", new String(model));
        SharedPrefs.put("device_type", new String(model));
        MainActivity activity = start();
        // Opened directly after start, without going through the login page.
        PageManager.getInstance().openPage(ActivityUI.class);
        idle();
        return activity;
    }

    /**
     * Starts signed in with this watch (installed before) as the paired one, its address and version stored as
     * pairing leaves them, and waits until the link is up and the home page's first commands are answered.
     */
    public static MainActivity startLinked(Watch watch) {
        // Stored before start, so they are in place when the app starts.
        SharedPrefs.put("mac", watch.mac);
        SharedPrefs.put("device_version", watch.version);
        MainActivity activity = startSignedIn(watch.model);
        BluetoothUtil link = BluetoothUtil.getInstance();
        // Waits until the watch has answered and no commands are left in the queue.
        idleUntil(() -> link.isResponseReceived() && link.getCommands().isEmpty());
        return activity;
    }

    /** The texts a view draws (custom views draw their values instead of holding them in TextViews). */
    public static List<String> drawnTexts(View view) {
        final List<String> texts = new ArrayList<>();
        // Only this drawText overload is recorded. Text drawn from char arrays or ranges is not.
        // The 1x1 bitmap keeps what is drawn from costing memory.
        view.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    /** Sets the columns of the wheel popup shown last to these indexes, then presses its OK. */
    public static void commitWheel(int... values) {
        // The values are indexes, not shown values. NumberPicker.setValue does not call the change
        // listener, so the unit conversion in HeightWheel and WeightWheel does not run.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup content = (ViewGroup) popup.getContentView();
        ViewGroup wheels = (ViewGroup) content.getChildAt(1);
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) wheels.getChildAt(i)).setValue(values[i]);
        }
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        idle();
    }

    /** Presses the phone's Back key. */
    public static void back(Activity activity) {
        // Both down and up are sent, because Back is acted on at key up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }
}
