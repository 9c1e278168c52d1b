/*
 * Stores one sport record per date and type in the tb_sport table, writing by upsert and reading
 * back single records or date ranges. Each method opens its own database from DatabaseHelper and
 * closes it before returning. Writes run inside a transaction that commits only if every step
 * finishes, so a failed write leaves the table unchanged. One eagerly created instance is shared,
 * and its methods synchronize on it, so calls made through getInstance run one at a time.
 * Exceptions are printed and swallowed rather than thrown.
 */
package cn.torromex.appscomm.pedometer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.torromex.appscomm.pedometer.GlobalApp;
import cn.torromex.appscomm.pedometer.contact.SportRecord;
import cn.torromex.appscomm.pedometer.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SportDao {
    private static final Class TAG = SportDao.class;
    private Context context;
    /**
     * Built when the class loads, so the constructor calls GlobalApp.getInstance() at that time.
     */
    private static SportDao instance = new SportDao();
    private DatabaseHelper dbHelper;
    private final String tableName;

    private SportDao() {
        tableName = "tb_sport";
        dbHelper = new DatabaseHelper(GlobalApp.getInstance());
        context = GlobalApp.getInstance();
    }

    public static SportDao getInstance() {
        return instance;
    }

    /**
     * Upserts one record: a row with the same date and type is updated in place, otherwise a new
     * row is inserted. A null record is ignored.
     */
    public synchronized void saveRecord(SportRecord sportRecord){
        if (sportRecord != null) {
            SQLiteDatabase db = null;
            boolean isTransaction = false;
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                isTransaction = true;
                // type is bound as its decimal string; for example, type 3 is passed as "3".
                Cursor cursor = db.query(tableName, new String[]{"_id"}, "date = ? and type = ?", new String[]{sportRecord.date, ""+sportRecord.type}, null, null, null);
                ContentValues values = new ContentValues();
                values.put("step", sportRecord.steps);
                values.put("distance", sportRecord.distance);
                values.put("sporttime", sportRecord.duration);
                values.put("calories", sportRecord.calories);
                values.put("date", sportRecord.date);
                values.put("type", sportRecord.type);
                // When several rows share the date and type, only the first one is updated.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int id = cursor.getInt(0);
                    LogUtil.info(TAG, "修改运动(" + sportRecord.toString() + ")");
                    db.update(tableName, values, "_id=?", new String[]{"" + id});
                } else {
                    LogUtil.info(TAG, "新增运动(" + sportRecord.toString() + ")");
                    db.insert(tableName, null, values);
                }
                cursor.close();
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
     * Applies the same date-and-type upsert as saveRecord to each record, but in one transaction,
     * so an exception on any record rolls back all of them. Null or empty input never opens the
     * database.
     */
    public synchronized void saveRecords(List<SportRecord> sportRecords){
        if (sportRecords != null && sportRecords.size() != 0) {
            SQLiteDatabase db = null;
            boolean isTransaction = false;
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                isTransaction = true;
                for (SportRecord sportRecord : sportRecords) {
                    Cursor cursor = db.query(tableName, new String[]{"_id"}, "date = ? and type = ?", new String[]{sportRecord.date, ""+sportRecord.type}, null, null, null);
                    ContentValues values = new ContentValues();
                    values.put("step", sportRecord.steps);
                    values.put("distance", sportRecord.distance);
                    values.put("sporttime", sportRecord.duration);
                    values.put("calories", sportRecord.calories);
                    values.put("date", sportRecord.date);
                    values.put("type", sportRecord.type);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int id = cursor.getInt(0);
                        LogUtil.info(TAG, "修改运动(" + sportRecord.toString() + ")");
                        db.update(tableName, values, "_id=?", new String[]{"" + id});
                    } else {
                        LogUtil.info(TAG, "新增运动(" + sportRecord.toString() + ")");
                        db.insert(tableName, null, values);
                    }
                    cursor.close();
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

    public synchronized void deleteById(int id){
        SQLiteDatabase db = null;
        boolean isTransaction = false;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            isTransaction = true;
            // -1 means delete every row, which is how deleteAll is implemented.
            if (id == -1){
                db.delete(tableName, null, null);
            }else {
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

    public synchronized void deleteAll(){
        deleteById(-1);
    }

    /**
     * Returns the row for this date and type, or null when none exists; if there are several, only
     * the first is read.
     */
    public synchronized SportRecord getSportData(String date, int type) {
        SQLiteDatabase db = null;
        SportRecord sportRecord = null;
        try {
            db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(tableName, null, "date = ? and type = ?", new String[]{date, "" + type}, null, null, null);
            LogUtil.info(TAG, "查到" + cursor.getCount() + "条运动数据...");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                sportRecord = new SportRecord();
                sportRecord.id = cursor.getInt(cursor.getColumnIndex("_id"));
                // The numeric columns are read back as strings to fill SportRecord's string
                // fields.
                sportRecord.steps = cursor.getString(cursor.getColumnIndex("step"));
                sportRecord.distance = cursor.getString(cursor.getColumnIndex("distance"));
                sportRecord.duration = cursor.getString(cursor.getColumnIndex("sporttime"));
                sportRecord.calories = cursor.getString(cursor.getColumnIndex("calories"));
                // date and type are copied from the arguments rather than read from the cursor,
                // because the query matched them exactly.
                sportRecord.date = date;
                sportRecord.type = type;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (db != null) {
            db.close();
        }
        return sportRecord;
    }

    /**
     * Returns the records of one type whose date lies between startDate and endDate inclusive, or
     * null when there are none.
     */
    public synchronized List<SportRecord> getSportDatas(String startDate, String endDate, int type) {
        SQLiteDatabase db = null;
        List<SportRecord> list = null;
        try {
            db = dbHelper.getReadableDatabase();
            // The range test compares the stored date text, so both bounds must use the same
            // format as the saved dates for the result to follow calendar order.
            Cursor cursor = db.rawQuery("select * from " + tableName + " where date >= ? and date <= ? and type = ?", new String[]{startDate, endDate, ""+type});
            if (cursor.getCount() > 0) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String step = cursor.getString(cursor.getColumnIndex("step"));
                    String distance = cursor.getString(cursor.getColumnIndex("distance"));
                    String sporttime = cursor.getString(cursor.getColumnIndex("sporttime"));
                    String calories = cursor.getString(cursor.getColumnIndex("calories"));
                    String date = cursor.getString(cursor.getColumnIndex("date"));
                    // The constructor takes calories before sporttime, which is not the order the
                    // columns are read above.
                    list.add(new SportRecord(id, step, distance, calories, sporttime, date, type));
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
}
