/*
 * Reads and writes the reminders table through a DatabaseHelper owned by each instance. Every
 * public method is synchronized on the instance, opens the database, runs one query or write, and
 * closes it again. Exceptions are printed and swallowed, so a failing read returns an empty list,
 * 0 or false, and a failing write does nothing. Multi-row inserts go through insertAll in one
 * transaction. The lock is per instance, so separate instances do not serialize against each
 * other.
 */
package cn.torromex.appscomm.pedometer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.torromex.appscomm.pedometer.contact.ReminderData;
import cn.torromex.appscomm.pedometer.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for tb_reminder, the local copy of the reminders set on the watch; a reminder's id is its
 * row id. Each page creates its own instance.
 */
public class DailySummary {
    private static final Class TAG = DailySummary.class;
    private final String tableName = "tb_reminder";
    private DatabaseHelper dbHelper;

    public DailySummary(Context context) {
        // Each DAO gets its own helper, but all helpers open the same database file.
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Returns an empty list, never null, when there is no reminder; ordered by row id.
     */
    public synchronized List<ReminderData> getAllReminders() {
        SQLiteDatabase db = null;
        List<ReminderData> list = new ArrayList<>();
        try {
            db = dbHelper.getReadableDatabase();
            // Null columns select every column, and "_id" orders the rows by id.
            Cursor cursor = db.query(tableName, null, null, null, null, null, "_id");
            while (cursor.moveToNext()) {
                // enabled is stored as 0 or 1, and any value other than 1 reads as false.
                list.add(new ReminderData(cursor.getInt(cursor.getColumnIndex("_id")),
                        cursor.getInt(cursor.getColumnIndex("type")),
                        cursor.getInt(cursor.getColumnIndex("hour")),
                        cursor.getInt(cursor.getColumnIndex("minute")),
                        cursor.getInt(cursor.getColumnIndex("cycle")),
                        cursor.getInt(cursor.getColumnIndex("enabled")) == 1,
                        cursor.getString(cursor.getColumnIndex("content"))));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closed outside the try so that the database is closed even after a query exception,
        // provided it was opened.
        if (db != null) {
            db.close();
        }
        return list;
    }

    public synchronized int getReminderCount() {
        SQLiteDatabase db = null;
        int count = 0;
        try {
            db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(tableName, new String[]{"_id"}, null, null, null, null, null);
            // Counts rows by fetching only their ids; the count stays 0 if the query fails.
            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (db != null) {
            db.close();
        }
        return count;
    }

    /**
     * True when another reminder (excludeId is skipped; -1 skips none) has the same hour, minute
     * and weekday cycle.
     */
    public synchronized boolean isTimeExist(int hour, int minute, int cycle, int excludeId) {
        SQLiteDatabase db = null;
        boolean exist = false;
        try {
            db = dbHelper.getReadableDatabase();
            // All values are bound as strings. Against the integer columns, SQLite converts "7" so
            // it matches 7. The cycle must match exactly: cycles 3 and 1 share a weekday bit but
            // do not count as the same time.
            Cursor cursor = db.query(tableName, new String[]{"_id"}, "hour = ? and minute = ? and cycle = ? and _id != ?",
                    new String[]{"" + hour, "" + minute, "" + cycle, "" + excludeId}, null, null, null);
            exist = cursor.getCount() > 0;
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (db != null) {
            db.close();
        }
        return exist;
    }

    public synchronized void addReminder(ReminderData reminderData) {
        List<ReminderData> list = new ArrayList<>();
        list.add(reminderData);
        // toValues leaves out _id, so the stored row gets a new autoincrement id whatever
        // reminderId the object holds.
        insertAll(list);
    }

    /**
     * Inserts every reminder inside one transaction; an exception rolls back every row.
     */
    public synchronized void insertAll(List<ReminderData> list) {
        // A null or empty list returns without opening the database.
        if (list != null && list.size() != 0) {
            SQLiteDatabase db = null;
            boolean isTransaction = false;
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                // Set only after beginTransaction succeeded, so endTransaction is never called on
                // a transaction that did not start.
                isTransaction = true;
                for (ReminderData reminderData : list) {
                    LogUtil.info(TAG, "新增提醒(" + reminderData.toString() + ")");
                    db.insert(tableName, null, toValues(reminderData));
                }
                // Reached only when no insert threw. SQLiteDatabase.insert reports a failed row by
                // returning -1 rather than throwing, so such a row does not stop the commit.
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
     * Replaces every value of the reminder with this id; its id stays.
     */
    public synchronized void updateReminder(int reminderId, ReminderData newData) {
        // toValues leaves out _id, so the reminder keeps its row id. An id with no row updates
        // nothing, with no error.
        update(toValues(newData), reminderId);
    }

    public synchronized void updateReminderEnabled(ReminderData reminderData) {
        ContentValues values = new ContentValues();
        // Only the enabled column changes; the other columns keep their stored values.
        values.put("enabled", reminderData.enabled ? 1 : 0);
        update(values, reminderData.reminderId);
    }

    /**
     * Private and called only from synchronized methods, so it always runs under the instance
     * lock.
     */
    private void update(ContentValues values, int reminderId) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.update(tableName, values, "_id=?", new String[]{"" + reminderId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (db != null) {
            db.close();
        }
    }

    public synchronized void deleteReminder(int reminderId) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // Deleting an id that has no row removes nothing and raises no error.
            db.delete(tableName, "_id=?", new String[]{"" + reminderId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (db != null) {
            db.close();
        }
    }

    public synchronized void deleteAll() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // A null where clause deletes every row. AUTOINCREMENT ids keep growing afterwards, so
            // new reminders do not reuse deleted ids.
            db.delete(tableName, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (db != null) {
            db.close();
        }
    }

    /**
     * A null content is stored as SQL NULL, and enabled becomes 1 or 0.
     */
    private ContentValues toValues(ReminderData reminderData) {
        ContentValues values = new ContentValues();
        values.put("type", reminderData.type);
        values.put("hour", reminderData.hour);
        values.put("minute", reminderData.minute);
        values.put("cycle", reminderData.cycle);
        values.put("enabled", reminderData.enabled ? 1 : 0);
        values.put("content", reminderData.content);
        return values;
    }
}
