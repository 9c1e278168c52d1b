package cn.torromex.appscomm.pedometer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The one database of the app; every DAO opens it through its own helper instance and closes it
 * after each call.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "pedometer.db";
    /**
     * Raising this runs onUpgrade, which drops every table and its rows.
     */
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // sport: type 1 holds 24 comma-separated hourly values per column, type 2 one daily total
        db.execSQL("create table if not exists tb_sport (_id integer primary key autoincrement, step text, distance text, sporttime text, calories text, date text, type integer)");
        // sport cache: time is the ISO record time, optionally followed by "&millis"
        db.execSQL("create table if not exists tb_sport_cache (_id integer primary key autoincrement, step integer, distance integer, sporttime integer, calories integer, time text)");
        // heart rate: one row per date; flag -1 marks local submit_detail not uploaded yet
        db.execSQL("create table if not exists tb_heartrate (_id integer primary key autoincrement, heartrate integer, detail text, submit_detail text, date text, flag integer)");
        // sleep: one row per sleep period, date is the awake day
        db.execSQL("create table if not exists tb_sleep (_id integer primary key autoincrement, total_sleep integer, awake integer, light integer, deep integer, wake_count integer, detail text, date text, flag integer)");
        // reminder: cycle is the weekday bitmask, enabled 0 or 1
        db.execSQL("create table if not exists tb_reminder (_id integer primary key autoincrement, type integer, hour integer, minute integer, cycle integer, enabled integer, content text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No data survives an upgrade: every table is dropped and created again, whatever the old
        // version.
        db.execSQL("drop table if exists tb_sport");
        db.execSQL("drop table if exists tb_sport_cache");
        db.execSQL("drop table if exists tb_heartrate");
        db.execSQL("drop table if exists tb_sleep");
        db.execSQL("drop table if exists tb_reminder");
        onCreate(db);
    }
}
