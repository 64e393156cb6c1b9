/*
 * One SQLite file, stats_log.db at schema version 1, reached through a lazily created singleton;
 * rawQuery and update both open the writable database, so the first call of either creates
 * table_log through onCreate.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The statistics event store: table_log(_id, type, msg, md5, state), state 0 pending, 1 uploading. */
public class LogDatabase extends SQLiteOpenHelper {
    public static LogDatabase instance;

    private LogDatabase(Context context) {
        super(context, "stats_log.db", null, 1);
    }

    public static synchronized LogDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton holds no activity alive; because
            // getInstance is synchronized, two first callers still share one helper.
            instance = new LogDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table table_log (_id integer primary key autoincrement, type integer, msg text, md5 text, state integer default 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor rawQuery(String sql, String[] args) {
        return getWritableDatabase().rawQuery(sql, args);
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        return getWritableDatabase().update(table, values, where, args);
    }
}
