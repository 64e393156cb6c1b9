/*
 * Keeps statistics events in table_log and sends batches to the server. insertLog stores a row as
 * pending and reports the pending count, markUploading moves a batch to state 1, and deleteLogs
 * removes rows by md5. upload runs asynchronously and only reports through UploadCallback, leaving
 * every row change to its caller.
 */
package logs;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.config.ApiUrls;
import db.LogDatabase;
import net.UploadCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stats.StatsReporter;

/**
 * Row operations on table_log and the upload to the statistics server. The static methods are
 * synchronized, so they share the LogSender.class lock StatsReporter takes around its queries.
 */
public class LogSender {
    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static boolean isReady(Context context, Application application) {
        return context != null && application != null;
    }

    private static SQLiteDatabase db() {
        // Relies on StatsReporter.context, so StatsReporter must have set it before any row
        // operation runs.
        return LogDatabase.getInstance(StatsReporter.context).getWritableDatabase();
    }

    /** Stores a pending row and returns how many rows are pending. */
    public static synchronized long insertLog(int type, String msg, String md5) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("msg", msg);
        values.put("md5", md5);
        values.put("state", 0);
        SQLiteDatabase db = db();
        db.insert("table_log", null, values);
        // The count runs after the insert under the same lock, so the new row is included, e.g. 4
        // pending rows before give 5.
        return DatabaseUtils.queryNumEntries(db, "table_log", "state=?", new String[]{"0"});
    }

    /** md5Rule is the list StatsReporter builds, ('a','b'); each md5 is bound as a parameter. */
    public static synchronized void markUploading(String md5Rule) {
        ArrayList<String> md5s = new ArrayList<>();
        // Strips the outer parentheses and splits on commas, e.g. ('a','b') gives 'a' and 'b'; the
        // next line then drops each piece's surrounding quotes.
        for (String item : md5Rule.substring(1, md5Rule.length() - 1).split(",")) {
            // Pieces shorter than two characters are skipped, such as the single empty piece that
            // () produces.
            if (item.length() >= 2) md5s.add(item.substring(1, item.length() - 1));
        }
        ContentValues values = new ContentValues();
        values.put("state", 1);
        SQLiteDatabase db = db();
        // One transaction makes the batch change together: if any update throws, none of the state
        // changes is kept.
        db.beginTransaction();
        try {
            for (String md5 : md5s) db.update("table_log", values, "md5=?", new String[]{md5});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static synchronized void deleteLogs(ArrayList<String> md5s) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Rows are matched by md5, so every row sharing an md5 is removed; an empty list
            // commits an empty transaction.
            for (String md5 : md5s) db.delete("table_log", "md5=?", new String[]{md5});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Quoted, escaped md5 list for an "md5 in (...)" clause. */
    public static String joinMd5s(List<String> md5s) {
        StringBuilder sb = new StringBuilder();
        for (String md5 : md5s) {
            if (sb.length() > 0) sb.append(',');
            // sqlEscapeString wraps each value in single quotes and doubles any inner quote, e.g.
            // a and b become 'a','b'; an empty list gives an empty string.
            sb.append(DatabaseUtils.sqlEscapeString(md5));
        }
        return sb.toString();
    }

    /** POSTs the payload; any 2xx answer is success, other codes fail with that code, I/O errors with -1. */
    public static void upload(String json, UploadCallback callback) {
        Request request = new Request.Builder()
                .url(ApiUrls.INSTANCE.getBackhaulUrl() + "/stats/upload")
                .post(RequestBody.create(JSON, json))
                .build();
        // Both callbacks run on an OkHttp worker thread, not the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(-1);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                // The body is never read, so the response is closed at once to release its
                // connection.
                response.close();
                if (code >= 200 && code < 300) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(code);
                }
            }
        });
    }
}
