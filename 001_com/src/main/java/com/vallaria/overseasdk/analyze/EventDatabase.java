/*
 * Keeps events that could not be sent in a one-table SQLite database so they can be sent later.
 * EventTracker calls insert when an upload is skipped or fails. Its flush thread calls
 * fetchPending to read up to ten stored events, then delete to remove those rows before sending
 * them again. Each row holds the event as JSON text plus its index in evIndex, which is the key
 * used for deletion. One instance per process holds one writable connection, opened at
 * construction.
 */
package com.vallaria.overseasdk.analyze;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventDatabase {

    private static volatile EventDatabase instance;

    /**
     * Uses double-checked locking on the volatile field. The application context is passed so that
     * the singleton does not hold the caller's context.
     */
    public static EventDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (EventDatabase.class) {
                if (instance == null) {
                    instance = new EventDatabase(new DbHelper(context.getApplicationContext()));
                }
            }
        }
        return instance;
    }

    private SQLiteDatabase database;

    private EventDatabase(DbHelper helper) {
        this.database = helper.getWritableDatabase();
    }

    /**
     * Returns the new row id, or -1 when the JSON is empty or any step throws, since every failure
     * is swallowed.
     */
    public final long insert(EventRecord record) {
        long id = -1;
        try {
            String jsonEv = EventCodec.toJson(record);
            if (!StringUtil.isEmpty(jsonEv)) {
                ContentValues values = new ContentValues();
                values.put("ev", jsonEv);
                values.put("evIndex", EventCodec.getIndex(record));
                id = database.insert("evlog", null, values);
                LogUtil.e("EventDB:save Event: " + id + " : " + jsonEv);
            }
        } catch (Throwable t) {

        }
        return id;
    }

    /**
     * Rows are matched by evIndex, so every stored row sharing a record's index is removed. A
     * failure on one record is printed and the remaining records are still deleted. All the
     * deletes commit together in one transaction.
     */
    public final void delete(List<EventRecord> records) {
        database.beginTransaction();
        try {
            for (EventRecord record : records) {
                try {
                    int index = EventCodec.getIndex(record);
                    long rows = database.delete(
                            "evlog", "evIndex = ?",
                            new String[]{String.valueOf(index)}
                    );
                    LogUtil.e("EventDB:deleteRows: " + rows + " : " + record.toString());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public final List<EventRecord> fetchPending() {
        Cursor cursor = null;
        try {
            String[] columns = new String[]{"ev"};
            // Reads at most ten rows per call, and the query sets no ordering.
            String limit = "10";
            cursor = database.query("evlog", columns, null, null, null, null,
                    null, limit);
        } catch (Exception e) {
            LogUtil.e("EvLog", e.getMessage());
            e.printStackTrace();
        }
        // A failed query yields an empty list, which the flush thread treats as nothing left to
        // send.
        if (cursor == null) {
            return Collections.emptyList();
        }
        int evColumnIdx = cursor.getColumnIndex("ev");
        List<EventRecord> buffers = new ArrayList<>();
        while (cursor.moveToNext()) {
            try {
                String str = cursor.getString(evColumnIdx);
                // A row whose JSON cannot be parsed is logged and left out of the result. It stays
                // in the table, because delete only sees the returned records.
                buffers.add(EventCodec.fromJson(str));
            } catch (Exception e) {
                LogUtil.e("EvLog", e.getMessage());
                e.printStackTrace();
            }
        }
        try {
            cursor.close();
        } catch (Exception e) {
        }
        return buffers;
    }

    public final static class DbHelper extends SQLiteOpenHelper {

        private static final int VERSION = 2;
        private static final String NAME = "evlog.db";

        public DbHelper(Context context) {
            super(context, NAME, null, VERSION);
        }

        @Override
        public final void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS evlog (_id INTEGER PRIMARY KEY,"
                    + "evIndex INTEGER,ev TEXT);");

        }

        @Override
        public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,
                                    int newVersion) {
            Log.d("EventDbHelper", "onUpgrade: " + oldVersion + "->" + newVersion);
            // Any version change, up or down, drops the table and recreates it empty, discarding
            // all stored events.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS evlog");
            onCreate(sqLiteDatabase);
        }

        @Override
        public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgrade(db, oldVersion, newVersion);
        }
    }
}
