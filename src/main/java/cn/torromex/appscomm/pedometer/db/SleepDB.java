package cn.torromex.appscomm.pedometer.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.torromex.appscomm.pedometer.GlobalApp;
import cn.torromex.appscomm.pedometer.contact.SleepData;
import cn.torromex.appscomm.pedometer.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide DAO for tb_sleep, one row per sleep period keyed by its awake day (yyyy-MM-dd);
 * minutes are stored per stage and a flag of -1 marks a record not uploaded yet.
 */
public class SleepDB {
    private static final Class TAG = SleepDB.class;
    /**
     * Created when the class loads, so the first use of SleepDB builds its helper from
     * GlobalApp.getInstance().
     */
    private static SleepDB instance = new SleepDB();
    private final String tableName = "tb_sleep";
    private DatabaseHelper dbHelper;

    private SleepDB() {
        dbHelper = new DatabaseHelper(GlobalApp.getInstance());
    }

    public static SleepDB getInstance() {
        return instance;
    }

    /**
     * Inserts every record inside one transaction and returns the new row ids (null for a null
     * input); an exception rolls back every row.
     */
    public synchronized List<Long> saveAll(List<SleepData> list) {
        List<Long> ids = null;
        if (list != null) {
            ids = new ArrayList<>();
            SQLiteDatabase db = null;
            // Set only once beginTransaction has returned, so endTransaction runs only for a
            // transaction that was started.
            boolean isTransaction = false;
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                isTransaction = true;
                for (SleepData sleepData : list) {
                    ContentValues values = new ContentValues();
                    values.put("total_sleep", sleepData.totalSleep);
                    values.put("awake", sleepData.awake);
                    values.put("light", sleepData.light);
                    values.put("deep", sleepData.deep);
                    values.put("wake_count", sleepData.wakeCount);
                    values.put("detail", sleepData.detail);
                    values.put("date", sleepData.date);
                    values.put("flag", sleepData.flag);
                    LogUtil.info(TAG, "新增睡眠(" + sleepData.toString() + ")");
                    // insert returns -1 instead of throwing when a row can't be written, so a -1
                    // can appear among the ids while the other rows still commit.
                    ids.add(db.insert(tableName, null, values));
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the catch, so the database is closed on both paths. If
            // setTransactionSuccessful was not reached, endTransaction rolls every insert back.
            if (db != null) {
                if (isTransaction)
                    db.endTransaction();
                db.close();
            }
        }
        return ids;
    }

    /**
     * A null list throws inside the try and is caught. The transaction then rolls back and nothing
     * is deleted.
     */
    public synchronized void deleteByIds(List<Long> ids) {
        SQLiteDatabase db = null;
        boolean isTransaction = false;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            isTransaction = true;
            for (long id : ids) {
                db.delete(tableName, "_id=?", new String[]{"" + id});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (db != null) {
            if (isTransaction)
                db.endTransaction();
            db.close();
        }
    }

    public synchronized void deleteAll() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // A null where clause removes every row of the table.
            db.delete(tableName, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (db != null) {
            db.close();
        }
    }

    /**
     * Date bounds are compared as strings and are inclusive at both ends. Returns an empty list,
     * never null, when nothing matches.
     */
    public synchronized List<SleepData> getSleepDatas(String startDate, String endDate) {
        SQLiteDatabase db = null;
        List<SleepData> list = new ArrayList<>();
        try {
            db = dbHelper.getReadableDatabase();
            // The zero-padded yyyy-MM-dd text sorts in date order, so string bounds work as date
            // bounds. Rows of one day come back in insert order.
            Cursor cursor = db.query(tableName, null, "date >= ? and date <= ?", new String[]{startDate, endDate}, null, null, "date, _id");
            while (cursor.moveToNext()) {
                list.add(new SleepData(cursor.getInt(cursor.getColumnIndex("_id")),
                        cursor.getInt(cursor.getColumnIndex("total_sleep")),
                        cursor.getInt(cursor.getColumnIndex("awake")),
                        cursor.getInt(cursor.getColumnIndex("light")),
                        cursor.getInt(cursor.getColumnIndex("deep")),
                        cursor.getInt(cursor.getColumnIndex("wake_count")),
                        cursor.getString(cursor.getColumnIndex("detail")),
                        cursor.getString(cursor.getColumnIndex("date")),
                        cursor.getInt(cursor.getColumnIndex("flag"))));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (db != null) {
            db.close();
        }
        return list;
    }

    /**
     * Minutes asleep (light plus deep, as in the week and month charts) over every record of the
     * day.
     */
    public synchronized int getSleepMinutes(String date) {
        int minutes = 0;
        for (SleepData sleepData : getSleepDatas(date, date)) {
            // Awake minutes are left out. For two records of the day with light 200 + deep 120 and
            // light 30 + deep 10, the result is 360.
            minutes += sleepData.light + sleepData.deep;
        }
        return minutes;
    }

    /**
     * The records not uploaded yet (flag -1), with their row ids; an empty list when there are none.
     */
    public synchronized List<SleepData> loadUnuploaded() {
        List<SleepData> list = new ArrayList<>();
        // These bounds take in every stored date string of the yyyy-MM-dd form, so all rows are
        // read and then filtered here.
        for (SleepData sleepData : getSleepDatas("", "\uffff")) {
            if (sleepData.flag == -1) {
                list.add(sleepData);
            }
        }
        return list;
    }

    /**
     * Sets flag 0 (uploaded) on the rows of these records, by row id.
     */
    public synchronized void markUploaded(List<SleepData> list) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("flag", 0);
            for (SleepData sleepData : list) {
                // Each update commits on its own with no transaction, so an exception midway
                // leaves the earlier rows already marked.
                db.update(tableName, values, "_id=?", new String[]{"" + sleepData.id});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (db != null) {
            db.close();
        }
    }
}
