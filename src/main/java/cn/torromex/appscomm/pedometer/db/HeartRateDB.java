/*
 * Keeps one row per date of heart rate data for the whole process through a single eagerly created
 * instance. saveAll stores the watch's readings: it merges them into submit_detail, recomputes the
 * day average and flags the row -1. saveRates and saveDetails store server data: they upsert one
 * column by date and leave an existing row's flag as it is. loadUnuploaded then markUploaded form
 * the upload cycle, which reads the -1 rows and afterwards sets their flag to 0. Every public
 * method is synchronized on the instance, opens and closes the database per call, and prints and
 * swallows exceptions.
 */
package cn.torromex.appscomm.pedometer.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.torromex.appscomm.pedometer.GlobalApp;
import cn.torromex.appscomm.pedometer.contact.HeartRateData;
import cn.torromex.appscomm.pedometer.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Process-wide DAO for tb_heartrate, one row per date (yyyy-MM-dd): heartrate is the day average,
 * detail the server's "slot&bpm," list and submit_detail the watch's list still to upload. A flag
 * of -1 marks a row whose submit_detail is not uploaded yet.
 */
public class HeartRateDB {
    private static final Class TAG = HeartRateDB.class;
    /**
     * Created when the class loads, so GlobalApp.getInstance() must already return a context by
     * the first use.
     */
    private static HeartRateDB instance = new HeartRateDB();
    private final String tableName = "tb_heartrate";
    private DatabaseHelper dbHelper;

    private HeartRateDB() {
        dbHelper = new DatabaseHelper(GlobalApp.getInstance());
    }

    public static HeartRateDB getInstance() {
        return instance;
    }

    /**
     * Saves the watch's readings (date to "slot&bpm," list): merged into the date's submit_detail,
     * the day average recomputed over detail and submit_detail, and the row marked not uploaded.
     */
    public synchronized void saveAll(Map<String, String> dateToDetails) {
        if (dateToDetails != null && dateToDetails.size() != 0) {
            SQLiteDatabase db = null;
            boolean isTransaction = false;
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                isTransaction = true;
                for (Map.Entry<String, String> entry : dateToDetails.entrySet()) {
                    // Only the first row of a date is merged, since just moveToFirst is read; the
                    // table schema does not make dates unique.
                    Cursor cursor = db.query(tableName, new String[]{"_id", "detail", "submit_detail"}, "date = ?", new String[]{entry.getKey()}, null, null, null);
                    // Stays empty for a new date, so the average then covers only the new
                    // readings.
                    String detail = "";
                    String submitDetail = entry.getValue();
                    int id = -1;
                    if (cursor.moveToFirst()) {
                        id = cursor.getInt(0);
                        detail = cursor.isNull(1) ? "" : cursor.getString(1);
                        // The stored submit_detail is passed first and the new readings second to
                        // HeartRateData.mergeRecords.
                        submitDetail = HeartRateData.mergeRecords(cursor.getString(2), submitDetail);
                    }
                    cursor.close();
                    ContentValues values = new ContentValues();
                    // The average covers both the server detail and the local readings, because
                    // the two strings are joined before averaging.
                    values.put("heartrate", HeartRateData.averageValue(detail + submitDetail));
                    values.put("submit_detail", submitDetail);
                    values.put("date", entry.getKey());
                    // Every saved date is flagged not uploaded, even when merging added nothing
                    // new.
                    values.put("flag", -1);
                    // -1 means no row was found; the autoincrement ids start at 1.
                    if (id != -1) {
                        // Updating leaves the detail column untouched, so server minute data
                        // survives.
                        db.update(tableName, values, "_id=?", new String[]{"" + id});
                    } else {
                        db.insert(tableName, null, values);
                    }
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
    }

    /**
     * Rows whose submit_detail is not uploaded yet, with id, date and submit_detail; an empty list
     * when there are none.
     */
    public synchronized List<HeartRateData> loadUnuploaded() {
        SQLiteDatabase db = null;
        List<HeartRateData> list = new ArrayList<>();
        try {
            db = dbHelper.getReadableDatabase();
            // Rows come back ordered by the date text; yyyy-MM-dd strings sort in calendar order.
            // Unlike getHeartRateDatas, an empty result is an empty list.
            Cursor cursor = db.query(tableName, null, "flag = ? and submit_detail is not null", new String[]{"-1"}, null, null, "date");
            while (cursor.moveToNext()) {
                list.add(readRow(cursor));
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
     * Marks the rows of these records (by id) as uploaded.
     */
    public synchronized void markUploaded(List<HeartRateData> list) {
        if (list != null) {
            for (HeartRateData data : list) {
                // Each record opens and closes the database on its own without a shared
                // transaction. A failure on one row is printed, and the remaining rows are still
                // marked.
                updateFlag("_id=?", "" + data.recordId);
            }
        }
    }

    /**
     * Marks the rows of these dates as uploaded.
     */
    public synchronized void markUploaded(String[] dates) {
        if (dates != null) {
            for (String date : dates) {
                updateFlag("date=?", date);
            }
        }
    }

    private void updateFlag(String whereClause, String arg) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("flag", 0);
            // The extra flag test changes only rows still at -1. whereClause must hold exactly one
            // placeholder, because the arguments are arg followed by "-1".
            db.update(tableName, values, whereClause + " and flag = ?", new String[]{arg, "-1"});
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (db != null) {
            db.close();
        }
    }

    public synchronized void deleteRecord(int recordId) {
        // An id with no row deletes nothing.
        delete("_id=?", new String[]{"" + recordId});
    }

    public synchronized void deleteAll() {
        // A null where clause removes every row, uploaded or not.
        delete(null, null);
    }

    private void delete(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.delete(tableName, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (db != null) {
            db.close();
        }
    }

    /**
     * Server day averages: upserts heartrate by date.
     */
    public synchronized void saveRates(List<HeartRateData> list) {
        saveColumn(list, true);
    }

    /**
     * Server minute details: upserts detail by date.
     */
    public synchronized void saveDetails(List<HeartRateData> list) {
        saveColumn(list, false);
    }

    /**
     * Upserts one column by date inside one transaction; an insert also stores the record's flag,
     * an update keeps the row's flag so local data still to upload stays marked.
     */
    private void saveColumn(List<HeartRateData> list, boolean isRate) {
        if (list != null && list.size() != 0) {
            SQLiteDatabase db = null;
            boolean isTransaction = false;
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                isTransaction = true;
                for (HeartRateData data : list) {
                    Cursor cursor = db.query(tableName, new String[]{"_id"}, "date = ?", new String[]{data.date}, null, null, null);
                    ContentValues values = new ContentValues();
                    // Rates write only heartrate, and details write only detail, so the other
                    // column keeps its stored value.
                    if (isRate) {
                        values.put("heartrate", data.heartRate);
                    } else {
                        values.put("detail", data.detail);
                    }
                    if (cursor.moveToFirst()) {
                        // An update never sets flag, so a row still at -1 from saveAll stays
                        // queued for upload.
                        db.update(tableName, values, "_id=?", new String[]{"" + cursor.getInt(0)});
                    } else {
                        // A new row built from details also gets its average computed from that
                        // detail. TextUtils.isEmpty skips both null and "".
                        if (!isRate && !TextUtils.isEmpty(data.detail)) {
                            values.put("heartrate", HeartRateData.averageValue(data.detail));
                        }
                        values.put("date", data.date);
                        // Only an insert takes the record's flag.
                        values.put("flag", data.flag);
                        db.insert(tableName, null, values);
                    }
                    cursor.close();
                }
                db.setTransactionSuccessful();
                // Logged after the transaction is marked successful; it is committed when
                // endTransaction runs below.
                LogUtil.info(TAG, "保存心率(" + list.size() + ")");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (db != null) {
                if (isTransaction)
                    db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Returns null when there is no row for the date.
     */
    public synchronized HeartRateData queryByDate(String date) {
        SQLiteDatabase db = null;
        HeartRateData data = null;
        try {
            db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(tableName, null, "date = ?", new String[]{date}, null, null, null);
            // Only the first row is read when a date has more than one.
            if (cursor.moveToFirst()) {
                data = readRow(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (db != null) {
            db.close();
        }
        return data;
    }

    /**
     * Date bounds are compared as strings and are inclusive at both ends. Returns null, not an
     * empty list, when nothing matches.
     */
    public synchronized List<HeartRateData> getHeartRateDatas(String startDate, String endDate) {
        SQLiteDatabase db = null;
        List<HeartRateData> list = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Both bounds are inclusive string comparisons, which match calendar order for
            // yyyy-MM-dd dates. Rows are ordered by date.
            Cursor cursor = db.query(tableName, null, "date >= ? and date <= ?", new String[]{startDate, endDate}, null, null, "date");
            if (cursor.getCount() > 0) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    list.add(readRow(cursor));
                }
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

    private HeartRateData readRow(Cursor cursor) {
        // Columns are looked up by name, so their order in the table does not matter. The
        // constructor receives id, heartrate, detail, submit_detail, date and flag in that order.
        return new HeartRateData(cursor.getInt(cursor.getColumnIndex("_id")),
                cursor.getInt(cursor.getColumnIndex("heartrate")),
                cursor.getString(cursor.getColumnIndex("detail")),
                cursor.getString(cursor.getColumnIndex("submit_detail")),
                cursor.getString(cursor.getColumnIndex("date")),
                cursor.getInt(cursor.getColumnIndex("flag")));
    }
}
