package cn.torromex.appscomm.pedometer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The phone's own stores, for the tests: the messages ("sms"), the call log ("call_log") and the contacts'
 * numbers ("com.android.contacts", also looked up by number under data/phones/filter/…), each a table of an
 * in-memory database that the app's own selections and orders run against. An insert notifies the observers
 * of its URI, as the phone's providers do.
 */
public class PhoneData extends ContentProvider {
    /**
     * One in-memory database per instance. All three authorities share it, and it is lost when a
     * new instance is made.
     */
    private SQLiteDatabase db;

    /** Puts the stores in place; call before Phone.start(). */
    public static void install() {
        // setupContentProvider creates the provider and runs onCreate. The other authorities reuse
        // that instance.
        PhoneData data = Robolectric.setupContentProvider(PhoneData.class, "sms");
        ShadowContentResolver.registerProviderInternal("call_log", data);
        ShadowContentResolver.registerProviderInternal("com.android.contacts", data);
    }

    /** Adds a row (column, value, column, value, …) to the store of this URI. */
    public static Uri add(Uri uri, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            // Every value is stored as a string. SQLite's INTEGER affinity turns "5" into 5 in the
            // integer columns. An odd count of arguments throws.
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        return RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, person TEXT, body TEXT, date INTEGER,"
                + " type INTEGER DEFAULT 1, read INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE call_log (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, date INTEGER, type INTEGER,"
                + " new INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT, phonebook_label TEXT,"
                + " data_version INTEGER DEFAULT 1)");
        return true;
    }

    private static String table(Uri uri) {
        // The path is ignored, so any URI under one authority reaches the same table.
        return "com.android.contacts".equals(uri.getAuthority()) ? "contacts" : uri.getAuthority();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // A filter lookup replaces the caller's selection with an exact match of data1 against the
        // last path segment.
        if (uri.getPathSegments().contains("filter")) {
            selection = "data1 = ?";
            args = new String[]{uri.getLastPathSegment()};
        }
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // If the insert fails, db.insert returns -1 and the URI ends in -1.
        long id = db.insert(table(uri), null, values);
        // Notified after the row is in, so observers that query find it.
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("the app changes no rows");
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException("the app deletes no rows");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
