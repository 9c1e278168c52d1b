/*
 * Keeps a local cache of sport totals in the tb_sport_cache table, where each row's time column
 * holds a timestamp string that may be followed by "&" and a number. Every read loads the whole
 * table through getAll and filters or sums in Java, matching a day by formatting each row's
 * timestamp with MiscUtils format type 2. Writes go straight to SQLite inside a transaction, and
 * each call opens and closes the database itself. One eagerly created instance serves all callers,
 * and every public method synchronizes on it, so collectUploaded and deleteCacheForDate can call
 * getAll and deleteById reentrantly. Database failures are printed and swallowed, but a
 * non-numeric "&" suffix makes Long.parseLong throw out of collectUploaded and deleteCacheForDate.
 */
package cn.torromex.appscomm.pedometer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.torromex.appscomm.pedometer.GlobalApp;
import cn.torromex.appscomm.pedometer.contact.SportCacheData;
import cn.torromex.appscomm.pedometer.util.MiscUtils;
import cn.torromex.appscomm.pedometer.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SportCacheDao {
    private static final Class TAG = SportCacheDao.class;
    private Context context;
    /**
     * Built when the class is first loaded, so the constructor's GlobalApp.getInstance() calls
     * happen at that moment; getInstance only hands back this object.
     */
    private static SportCacheDao instance = new SportCacheDao();
    /**
     * Rows are matched on the time column, which stores the same string the code calls date.
     */
    private final String tableName = "tb_sport_cache";

    /**
     * Each method gets a fresh readable or writable database from this helper and closes it before
     * returning.
     */
    private DatabaseHelper dbHelper;

    private SportCacheDao() {
        dbHelper = new DatabaseHelper(GlobalApp.getInstance());
        context = GlobalApp.getInstance();
    }

    public static SportCacheDao getInstance() {
        return instance;
    }

    /**
     * Sums the cached rows whose day (format type 2) equals time and that carry an "&timestamp"
     * suffix; rows with that suffix on any other day are deleted as they are met. Rows without a
     * suffix are neither summed nor deleted.
     */
    public synchronized SportCacheData collectUploaded(String time){
        final SportCacheData data = new SportCacheData();
        List<SportCacheData> all = getAll();
        for (SportCacheData scd : all) {
            // A date of the form "X&1700" splits into two parts and gives timestamp 1700. A date
            // with no "&" gives one part, so timestamp stays 0. A date with two "&" gives three
            // parts and is also treated as unsuffixed.
            String[] times = scd.date.split("&");
            String timeStr = times[0];
            long timestamp = 0;
            if (times.length == 2){
                timestamp = Long.parseLong(times[1]);
            }
            LogUtil.info("testCache上传中 time : " + timeStr + " scd.time : " + scd.date);
            // The match is on the day string from format type 2, so several rows from different
            // times of the same day all match the same argument.
            if (time.equals(MiscUtils.formatTimestampByType(MiscUtils.parseIsoTimestamp(timeStr), 2))){
                if (timestamp == 0){
                    continue;
                }
                LogUtil.info("testCache", "存在今天上传中的数据");
                data.steps += scd.steps;
                data.distance += scd.distance;
                data.calories += scd.calories;
                data.duration += scd.duration;
            }else {
                if (timestamp == 0){
                    continue;
                }
                LogUtil.info("testCache", "删除以前的上传中，因为手环显示的是今天的数据，就当该条数据已经成功上传了");
                // Deleting inside the loop works because the loop walks the list that getAll
                // copied out, not a live cursor. Each deleteById runs its own transaction, so
                // earlier deletions stay even if a later row fails.
                deleteById(scd.id);
            }
        }
        // An object is returned even when no row matched; its fields then hold only what the
        // no-argument constructor set.
        return data;
    }

    /**
     * Removes only the rows for this day that carry an "&timestamp" suffix; unsuffixed rows of the
     * same day stay.
     */
    public synchronized void deleteCacheForDate(String time) {
        List<SportCacheData> all = getAll();
        for (SportCacheData scd : all) {
            String[] times = scd.date.split("&");
            String timeStr = times[0];
            long timestamp = 0;
            if (times.length == 2){
                timestamp = Long.parseLong(times[1]);
            }
            LogUtil.info("testCache", "删除今天的缓存:" + timestamp + " id : " + scd.id);
            // Uses the same day match as collectUploaded, but rows on other days are left alone
            // here.
            if (time.equals(MiscUtils.formatTimestampByType(MiscUtils.parseIsoTimestamp(timeStr), 2))){
                if (timestamp == 0){
                    continue;
                }
                deleteById(scd.id);
            }
        }
    }

    /**
     * Sums steps, distance, calories and duration over every row of the day, with or without a "&"
     * suffix, so it counts both the rows collectUploaded sums and the rows it skips.
     */
    public synchronized SportCacheData getCacheData(String time) {
        SportCacheData data = new SportCacheData();
        List<SportCacheData> all = getAll();
        for (SportCacheData scd : all) {
            // Only the part before the first "&" is parsed and the suffix is never read, so a
            // non-numeric suffix cannot throw here.
            String timeStr = scd.date.split("&")[0];
            LogUtil.info("testCache" + "time : " + timeStr + " scd.time : " + scd.date);
            if (time.equals(MiscUtils.formatTimestampByType(MiscUtils.parseIsoTimestamp(timeStr), 2))){
                data.steps += scd.steps;
                data.distance += scd.distance;
                data.calories += scd.calories;
                data.duration += scd.duration;
            }
        }
        return data;
    }

    /**
     * Returns the rows whose type-2 day lies between startDay and endDay inclusive, or null rather
     * than an empty list when none match.
     */
    public synchronized List<SportCacheData> getCacheDatasByRange(String startDay, String endDay) {
        List<SportCacheData> list = null;
        List<SportCacheData> all = getAll();
        for (SportCacheData entry : all) {
            // Unlike the other lookups, the whole date string, including any suffix, is passed to
            // parseIsoTimestamp.
            String timeStr = MiscUtils.formatTimestampByType(MiscUtils.parseIsoTimestamp(entry.date), 2);
            // The bounds use lexicographic compareTo, so startDay and endDay must be in the same
            // type-2 format for the range to follow calendar order.
            if (timeStr.compareTo(startDay) >= 0 && timeStr.compareTo(endDay) <= 0) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(entry);
            }
        }
        return list;
    }

    /**
     * Returns null when no row falls on the day.
     */
    public synchronized List<SportCacheData> getCacheDatasByDate(String time) {
        List<SportCacheData> list = null;
        List<SportCacheData> all = getAll();
        for (SportCacheData entry : all) {
            long timestamp = MiscUtils.parseIsoTimestamp(entry.date);
            String timeStr = MiscUtils.formatTimestampByType(timestamp, 2);
            if (time.equals(timeStr)) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                // Only the in-memory copy from getAll is changed; the stored row keeps its
                // original string.
                entry.date = MiscUtils.formatTimestampByType(timestamp, 18);//将当前时间戳放到实体中
                list.add(entry);
            }
        }
        return list;
    }

    /**
     * Overwrites the first row whose time column equals time with all of entity's values. If no
     * row has that time, nothing is written and nothing is inserted. Because the time column is
     * set from entity.date, the row takes a new key whenever entity.date differs from time.
     */
    public synchronized void updateEntry(SportCacheData entity, String time) {
        if (entity != null) {
            SQLiteDatabase db = null;
            boolean isTransaction = false;
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                // isTransaction records that beginTransaction ran, so endTransaction below is
                // called only for a transaction that was started.
                isTransaction = true;
                Cursor cursor = db.query(tableName, new String[]{"_id"}, "time = ?", new String[]{time}, null, null, null);
                if (cursor.getCount() > 0) {
                    ContentValues values = new ContentValues();
                    values.put("step", entity.steps);
                    values.put("distance", entity.distance);
                    values.put("sporttime", entity.duration);
                    values.put("calories", entity.calories);
                    values.put("time", entity.date);

                    cursor.moveToFirst();
                    int id = cursor.getInt(0);
                    LogUtil.info(TAG, "修改缓存运动数据(" + entity.toString() + ")");
                    db.update(tableName, values, "_id=?", new String[]{"" + id});
                }
                cursor.close();
                // If an exception skips this call, endTransaction rolls the update back.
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
     * Upserts each entry, keyed by its date string, in a single transaction. It returns the row
     * ids of inserted entries only, since updated rows add nothing; a null list returns null
     * instead of an empty list.
     */
    public synchronized List<Long> saveAll(List<SportCacheData> list) {
        List<Long> insertedIds = null;
        if (list != null) {
            insertedIds = new ArrayList<>();
            SQLiteDatabase db = null;
            boolean isTransaction = false;
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                isTransaction = true;
                for (SportCacheData entry : list) {
                    // A row with the same time string is updated in place, so saving the same list
                    // twice still leaves one row per date.
                    Cursor cursor = db.query(tableName, new String[]{"_id"}, "time = ?", new String[]{"" + entry.date}, null, null, null);
                    ContentValues values = new ContentValues();
                    values.put("step", entry.steps);
                    values.put("distance", entry.distance);
                    values.put("sporttime", entry.duration);
                    values.put("calories", entry.calories);
                    values.put("time", entry.date);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int id = cursor.getInt(0);
                        LogUtil.info(TAG, "修改运动数据(" + entry.toString() + ")");
                        db.update(tableName, values, "_id=?", new String[]{"" + id});
                    } else {
                        LogUtil.info(TAG, "新增运动数据(" + entry.toString() + ")");
                        // db.insert returns -1 on failure, and that value is added to the returned
                        // list too.
                        long id = db.insert(tableName, null, values);
                        insertedIds.add(id);
                    }
                    cursor.close();
                }
                // An exception on any entry skips this call, so endTransaction rolls back the
                // whole batch.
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
        return insertedIds;
    }

    public synchronized void deleteById(int id) {
        SQLiteDatabase db = null;
        boolean isTransaction = false;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            isTransaction = true;
            // -1 is a reserved id that means delete every row; deleteAll relies on it.
            if (id == -1) {
                db.delete(tableName, null, null);
            } else {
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

    public synchronized void deleteByIds(List<Long> ids) {
        for (long id : ids) {
            // Each id is cast to int and deleted in its own transaction, so a failure on one id
            // does not undo the others.
            deleteById((int) id);
        }
    }

    public synchronized int deleteByTime(String time) {
        int count = 0;
        LogUtil.info(TAG, "删除运动数据:" + time);
        SQLiteDatabase db = null;
        boolean isTransaction = false;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            isTransaction = true;
            // Matches the whole time string exactly, so a suffixed row is removed only when the
            // suffix is part of time. Returns the number of rows deleted, or 0 if the delete
            // failed.
            count = db.delete(tableName, "time = ?", new String[]{time});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (db != null) {
            if (isTransaction)
                db.endTransaction();
            db.close();
        }
        return count;
    }

    public synchronized int deleteByTimePrefixes(List<String> list) {
        SQLiteDatabase db = null;
        boolean isTransaction = false;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            isTransaction = true;
            for (String prefix : list) {
                LogUtil.info(TAG, "删除运动数据:" + prefix);
                // LIKE with prefix + "%" removes every row whose time starts with the prefix,
                // suffixed or not. Any "%" or "_" inside the prefix also acts as a wildcard, and
                // SQLite's LIKE ignores ASCII case by default.
                db.execSQL("delete from " + tableName + " where time like ?", new Object[]{prefix + "%"});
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
        // The result is 0 whatever was deleted, so callers cannot learn the count from it.
        return 0;
    }

    public synchronized void deleteAll() {
        deleteById(-1);
    }

    /**
     * Loads every row as SportCacheData. Returns an empty list, never null, when the table is
     * empty or the query fails before the first row.
     */
    public synchronized List<SportCacheData> getAll() {
        SQLiteDatabase db = null;
        List<SportCacheData> list = new ArrayList<>();
        try {
            db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from " + tableName, null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                int steps = cursor.getInt(cursor.getColumnIndex("step"));
                int distance = cursor.getInt(cursor.getColumnIndex("distance"));
                int sportTime = cursor.getInt(cursor.getColumnIndex("sporttime"));
                int calories = cursor.getInt(cursor.getColumnIndex("calories"));
                String time = cursor.getString(cursor.getColumnIndex("time"));
                list.add(new SportCacheData(id, steps, distance, sportTime, calories, time));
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
