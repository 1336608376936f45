/*
 * Stores events in a SQLite table as JSON text with an auto-incremented id, a timestamp and a
 * NEED_TO_FIX flag, and reads and deletes them by id. selectUnsent builds a SELECT that skips
 * flagged rows and ids already being sent, then hands it to queryEvents, which maps each row to a
 * TopicRecord. removeEvents deletes a batch of records by key inside one transaction. In
 * debuggable builds it first copies those rows to a mirror table and sends each record's name to
 * the static clientMessenger. onCreate builds the schema, and onUpgrade brings versions 1 and 2 up
 * to it.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.List;

/**
 * Event 数据库
 */
public final class EventDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, and onUpgrade
     * only has steps starting from 1 and from 2.
     */
    private static final int DATABASE_VERSION = 3;

    private static final String DATABASE_NAME = "AutoPilot.db";

    private static final String TABLE_EVENTS = "TABLE_EVENTS";

    private static final String COL_ID = "EVENT_ID";
    private static final String COL_JSON = "EVENT_JSON";
    private static final String COL_TIMESTAMP = "TIMESTAMP";
    /**
     * Rows with a nonzero value here are skipped by selectUnsent and by the debug copy in
     * removeEvents; new rows get 0 by default.
     */
    private static final String COL_NEED_TO_FIX = "NEED_TO_FIX";

    /*
     * for Debug
     * 原表结构的同步表
     */
    private static final String TABLE_EVENTS_DEBUG = "TABLE_EVENTS_LOG_DEBUG";
    /**
     * Passed to every SystemUtils.isDebuggable call here, which decides whether the debug table
     * and the debug messages are used.
     */
    public Context context;

    public EventDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run against a file that already has the table without failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + TABLE_EVENTS + " (" +
                COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_JSON + " TEXT, " +
                COL_TIMESTAMP + " LONG, " +
                COL_NEED_TO_FIX + " INTEGER DEFAULT 0, " +
                " CONSTRAINT " + COL_ID + "_unique" + " UNIQUE (" + COL_ID + ")" +
                ")");

        createIndex(db, TABLE_EVENTS, COL_ID);
        // The debug table has the same columns in the same order, which removeEvents relies on
        // when it copies rows with SELECT *.
        if (SystemUtils.isDebuggable(this.context)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + TABLE_EVENTS_DEBUG + " (" +
                    COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COL_JSON + " TEXT, " +
                    COL_TIMESTAMP + " LONG, " +
                    COL_NEED_TO_FIX + " INTEGER DEFAULT 0, " +
                    " CONSTRAINT " + COL_ID + "_unique" + " UNIQUE (" + COL_ID + ")" +
                    ")");

            createIndex(db, TABLE_EVENTS, COL_ID);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AutopilotLog.log("try to upgrade db from oldVersion:" + oldVersion + " to newVersion:" + newVersion);
        // Upgrades chain through the two switches. Case 1 adds the flag column and rewrites
        // oldVersion to 2, so the second switch then runs its case 2 as well. Going from 1 to 3
        // runs both steps, going from 2 to 3 runs only the second, and any other old version
        // changes nothing.
        switch (oldVersion) {
            case 1:
                String sql = "ALTER TABLE " + TABLE_EVENTS
                        + " ADD COLUMN " + COL_NEED_TO_FIX + " INTEGER DEFAULT 0;";
                AutopilotLog.log("sql:" + sql);
                db.execSQL(sql);
                AutopilotLog.log("upgrade to 2 succeed.");
                oldVersion = 2;
            default:
                break;
        }
        switch (oldVersion) {
            case 2:
                // In a non-debuggable build this step creates nothing, yet SQLiteOpenHelper still
                // records version 3 once onUpgrade returns.
                if (SystemUtils.isDebuggable(this.context)) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS "
                            + TABLE_EVENTS_DEBUG + " (" +
                            COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            COL_JSON + " TEXT, " +
                            COL_TIMESTAMP + " LONG, " +
                            COL_NEED_TO_FIX + " INTEGER DEFAULT 0, " +
                            " CONSTRAINT " + COL_ID + "_unique" + " UNIQUE (" + COL_ID + ")" +
                            ")");

                    createIndex(db, TABLE_EVENTS, COL_ID);
                }
                AutopilotLog.log("upgrade to 3 succeed.");
            default:
                break;
        }
    }

    /**
     * 排除传入列表中的记录id，选择需要发送的记录
     * 返回值：List<TopicRecord>
     */
    public List<TopicRecord> selectUnsent(List<TopicRecord> sentRecordList) {
        /*
         * SELECT EVENT_ID,EVENT_JSON,TIMESTAMP
         * FROM TABLE_EVENTS
         * WHERE NEED_TO_FIX=0 AND EVENT_ID NOT IN(1,2,3,4)
         * ORDER BY TIMESTAMP
         */
        StringBuilder sqlStringBuilder = new StringBuilder();
        sqlStringBuilder.append("SELECT ");
        sqlStringBuilder.append(COL_ID);
        sqlStringBuilder.append(",");
        sqlStringBuilder.append(COL_JSON);
        sqlStringBuilder.append(",");
        sqlStringBuilder.append(COL_TIMESTAMP);
        sqlStringBuilder.append(" FROM ");
        sqlStringBuilder.append(TABLE_EVENTS);
        sqlStringBuilder.append(" WHERE ");
        sqlStringBuilder.append(COL_NEED_TO_FIX);
        sqlStringBuilder.append("=0 ");
        // An empty list leaves out the NOT IN clause, so every unflagged row is returned; a null
        // list throws here. Keys 4, 7 and 9 become " AND EVENT_ID NOT IN(4,7,9) " once the
        // trailing comma is deleted.
        if (sentRecordList.size() > 0) {
            sqlStringBuilder.append(" AND ");
            sqlStringBuilder.append(COL_ID);
            sqlStringBuilder.append(" NOT IN(");
            for (TopicRecord sentRecord : sentRecordList) {
                sqlStringBuilder.append(sentRecord.key);
                sqlStringBuilder.append(",");
            }
            sqlStringBuilder.deleteCharAt(sqlStringBuilder.length() - 1);
            sqlStringBuilder.append(") ");
        }
        // Ascending by timestamp, so the oldest unsent events come first.
        sqlStringBuilder.append(" ORDER BY ");
        sqlStringBuilder.append(COL_TIMESTAMP);

        return queryEvents(sqlStringBuilder.toString());
    }

    /**
     * 根据传入的 clause 返回满足条件的记录列表
     */
    public List<TopicRecord> queryEvents(String clause) {

        // The clause must be a complete SELECT that returns EVENT_ID, EVENT_JSON and TIMESTAMP,
        // because each row's columns are looked up by name.
        List<TopicRecord> records = new ArrayList<>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            cursor = db.rawQuery(clause, null);

            while (cursor.moveToNext()) {
                TopicRecord record = new TopicRecord(
                        cursor.getLong(cursor.getColumnIndex(COL_ID)),
                        cursor.getString(cursor.getColumnIndex(COL_JSON)),
                        cursor.getLong(cursor.getColumnIndex(COL_TIMESTAMP))
                );
                records.add(record);
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, and the caller gets whatever rows were read
            // before it, possibly none.
            AutopilotLog.log("EventDBHelper.err:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    public int countEvents() {
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Counts every row, flagged or not. The loop reads the single result row, and 0 is
            // returned if the query fails.
            cursor = db.rawQuery("SELECT COUNT(" + COL_ID + ") FROM " + TABLE_EVENTS, null);
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            Logger3.info("EventDBHelper.err:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * 根据传入的 key 列表删除满足条件的记录列表
     *
     * @param records 待删除的记录
     */
    public void removeEvents(List<TopicRecord> records) {
        // Returning here also keeps the deleteCharAt below from running on an empty builder, where
        // it would throw.
        if (records == null || records.size() == 0) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (TopicRecord record : records) {
            builder.append(record.key);
            builder.append(",");
            //调试模式下 展示在客户端的调试 Log
            if (SystemUtils.isDebuggable(context)) {
                try {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("data", record.name);
                    msg.obj = data;

                    if (clientMessenger != null && clientMessenger.getBinder().isBinderAlive())
                        clientMessenger.send(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // Drops the trailing comma, so keys 5 and 9 give "5,9" for the IN lists below.
        builder.deleteCharAt(builder.length() - 1);

        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
            // The copy and the delete run in one transaction. setTransactionSuccessful is reached
            // only if both statements succeed; otherwise endTransaction rolls both back.
            database.beginTransaction();
            //debug 模式下备份原 Event 表到 debug 表
            if (SystemUtils.isDebuggable(this.context)) {
                // Only unflagged rows are copied. If an id already exists in the debug table, its
                // unique key rejects the insert, the exception skips the delete, and the whole
                // batch stays in TABLE_EVENTS.
                database.execSQL("INSERT INTO "
                        + TABLE_EVENTS_DEBUG
                        + "  SELECT * FROM " + TABLE_EVENTS
                        + " WHERE " + COL_ID + " IN("
                        + builder
                        + ") AND " + COL_NEED_TO_FIX + "=0");
            }

            database.execSQL("DELETE FROM " + TABLE_EVENTS + " WHERE " + COL_ID + " IN(" + builder + ")");
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // The failure is only logged, so the caller cannot tell whether the rows were removed.
            AutopilotLog.log("EventDBHelper.ignore:" + e);
        } finally {
            if (database != null) {
                database.endTransaction();
            }
        }
    }

    /**
     * For TABLE_EVENTS and EVENT_ID this creates "TABLE_EVENTS_EVENT_ID_index"; IF NOT EXISTS
     * makes repeated calls a no-op.
     */
    private static void createIndex(SQLiteDatabase database, String tableName, String colName) {
        database.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_" + colName
                + "_index ON " + tableName + "(" + colName + ");");
    }

    /**
     * Static and shared by all instances. removeEvents sends its debug messages here when it is
     * set and its binder is alive.
     */
    public static Messenger clientMessenger;
    public static Messenger serviceMessenger;
}
