/*
 * Records analytics events and sends them as JSON through LogSender, either at once or after
 * storing them in a local table. onEvent builds an event map, Base64-encodes its JSON and takes an
 * MD5 hex hash of it. It then either uploads the event wrapped by buildPayload, or posts it to the
 * handler, which inserts it and uploads a batch once the stored count reaches batchSize. Stored
 * rows move through a state column: 0 means waiting and 1 means picked for upload; uploadBatch's
 * callback then deletes the rows on success or returns them to 0 on failure. Database reads and
 * updates in this class lock on LogSender.class, and getInstance must run first because the
 * constructor and the handler paths read the static context.
 */
package stats;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import logs.LogEntry;
import logs.LogSender;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import db.LogDatabase;
import net.UploadCallback;
import settings.BlackListConfig;
import settings.StatsConfig;
import settings.StatsUserInfo;

import util.HandlerFactory;
import util.Logger;

import json.JsonEncoder;

import oaid.OaidHelper;

import device.DeviceInfo;

public class StatsReporter {
    /**
     * Shared instance created lazily by getInstance; the static fields below are rewritten on
     * every getInstance call, so the latest caller's context, config and user info apply to all
     * later work.
     */
    public static StatsReporter instance;
    /**
     * Cast to Application in the constructor and in sendBatchIfFull, so it must hold an
     * Application object or those casts throw ClassCastException.
     */
    public static Context context = null;

    /**
     * Read by buildPayload for the "ap" field; getInstance replaces it with whatever config it is
     * given, including null.
     */
    public static StatsConfig config = new StatsConfig();
    /**
     * Copied from config.debug only when getInstance receives a non-null config; otherwise it
     * keeps its earlier value.
     */
    public static boolean debug;
    /**
     * When non-null and holding a non-empty uid or ls, those values are added to every event built
     * by onEvent, onAdEvent and onDspEvent.
     */
    public static StatsUserInfo userInfo = null;
    /**
     * While this is null, onEvent and onAdEvent filter nothing.
     */
    public static BlackListConfig blackList;
    public JsonEncoder encoder;

    /**
     * Events per upload and the stored-row threshold for sendBatchIfFull; with 30 and 65 waiting
     * rows, sendAllLogs sends batches of 30, 30 and 5.
     */
    public static long batchSize = 30;

    /**
     * Field initializers run before this body, so handler already exists here. MSG_DEAL is posted
     * before MSG_SEND_ALL, and the handler runs them in that order, so rows left in state 1 by an
     * earlier run go back to 0 before the send reads state 0 rows.
     */
    public StatsReporter() {
        encoder = new JsonEncoder();
        if (LogSender.isReady(context, (Application) context)) {
            handler.sendEmptyMessage(MSG_DEAL);
            handler.sendEmptyMessage(MSG_SEND_ALL);
        }
    }

    /**
     * Turns on Logger when a file named rlog.txt exists in the chosen storage directory, then
     * stores the arguments in the static fields and builds the instance once; being synchronized,
     * two threads cannot both construct it.
     */
    public synchronized static StatsReporter getInstance(Context context, StatsConfig config, StatsUserInfo userInfo) {
        boolean processing = false;
        try {

            String logPath = null;
            try {
                File targetFile = null;
                // The app-specific external directory is used only when both the device and the
                // app's target SDK are Q or later; otherwise the shared external storage root is
                // used.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
                    targetFile = context.getExternalFilesDir(null);
                } else {
                    targetFile = Environment.getExternalStorageDirectory();
                }
                // Any exception here leaves logPath null, and the check below still runs with that
                // string; the outer catch leaves processing false on later failures.
                logPath = targetFile.getAbsolutePath();
            } catch (Throwable e) {
            }
            File fp = new File(logPath+"/rlog.txt");
            processing = fp.exists();
        } catch (Throwable e) {
        }
        if(processing){
            try{
                Logger.enabled = true;
            }catch(Throwable e){}
        }
        // These assignments run on every call, even when the instance already exists.
        StatsReporter.context = context;
        StatsReporter.config = config;
        if (config != null) StatsReporter.debug = config.debug;
        StatsReporter.userInfo = userInfo;
        if (instance == null) {
            instance = new StatsReporter();
        }
        return instance;
    }

    /**
     * Zero or negative sizes are ignored, so batchSize stays positive and the modulo in
     * sendAllLogs never divides by zero.
     */
    public static void setBatchSize(int size) {
        if (size > 0) {
            batchSize = size;
        }
    }


    private static final int MSG_SEND_ALL = 1;
    private static final int MSG_DEAL = 2;
    private static final int MSG_INSERT = 3;
    private static final int MSG_DELETE = 5;
    private static final int MSG_REBACK = 6;

    /**
     * Each message is handled one at a time in posting order, so inserts, sends, deletes and
     * rollbacks do not interleave with each other within this handler.
     */
    public Handler handler = HandlerFactory.create("zl",new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                try {
                    if (msg.what == MSG_SEND_ALL) {
                        Logger.log("action：MSG_SEND_ALL");
                        sendAllLogs(StatsReporter.this);
                    } else if (msg.what == MSG_DEAL) {
                        Logger.log("action：MSG_DEAL");
                        resetSendingState(StatsReporter.this);
                    } else if (msg.what == MSG_INSERT) {
                        Logger.log("action：MSG_INSERT");
                        Object object = msg.obj;
                        // instanceof already rejects null, so the first test adds nothing.
                        if (object != null && object instanceof LogEntry) {
                            LogEntry logEntry = (LogEntry) object;
                            sendBatchIfFull(StatsReporter.this, logEntry);
                        }
                    } else if (msg.what == MSG_REBACK) {
                        Logger.log("action：MSG_REBACK");
                        Object object = msg.obj;
                        if (object != null && object instanceof ArrayList) {
                            ArrayList<String> paramArray = (ArrayList<String>) object;
                            rollbackSending(StatsReporter.this, paramArray);
                        }
                    } else if (msg.what == MSG_DELETE) {
                        Logger.log("action：MSG_DELETE");
                        Object object = msg.obj;
                        if (object != null && object instanceof ArrayList) {
                            ArrayList<String> paramArray = (ArrayList<String>) object;
                            LogSender.deleteLogs(paramArray);
                        }
                    }
                } catch (Throwable ex) {
                    Logger.logError(ex);
                }
            }
            // Returning false lets the Handler go on to its own handleMessage after this callback.
            return false;
        }
    });

    //-------------------------------以下为操作数据库的方法--------------------------------
    public static void sendAllLogs(StatsReporter that) {
        HashMap<String, String> data = null;
        int i;
        // The same lock guards sendBatchIfFull, rollbackSending and resetSendingState, so a row
        // cannot be selected here while another of them changes its state.
        synchronized (LogSender.class) {
            LogDatabase db = LogDatabase.getInstance(context);
            i = 0;
            Cursor cursor = db.rawQuery(" select msg , md5 from table_log where state = 0", null);
            StringBuilder rule = new StringBuilder();
            rule.append("(");
            data = new HashMap<>();
            while (cursor != null && cursor.moveToNext()) {
                String md5 = cursor.getString(1);
                byte[] msgBytes = cursor.getString(0).getBytes();
                String msg = null;
                try {
                    // If decoding throws, msg stays null and null is stored for that md5, so the
                    // encoder later receives null for it.
                    msg = new String(Base64.decode(msgBytes, Base64.DEFAULT));
                } catch (Throwable e) {
                }
                // Keyed by md5, so two rows with the same md5 collapse into one entry, while the
                // IN list still names that md5 twice.
                data.put(md5, msg);
                rule.append("'" + md5 + "',");
            }
            cursor.close();
            // Drops the trailing comma: md5s a and b give "('a','b')". With no rows the text is
            // just ")", and the size check below skips marking.
            String md5Rule = rule.toString().substring(0, rule.length() - 1) + ")";
            Logger.log("getAllLogsMsg msg md5 rule:" + md5Rule);
            if (data.size() > 0) {
                // mark the selected rows as uploading
                LogSender.markUploading(md5Rule);
            }
        }
        Logger.log("全部数据条数：" + data.size());

        ArrayList eventArray = new ArrayList<>();
        ArrayList<String> paramArray = new ArrayList<>();
        // HashMap iteration order, so batches are not grouped by insertion order.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            i++;
            String query_md5 = entry.getKey();
            String query_msg = entry.getValue();
            Logger.log("query result : md5 = " + query_md5 + " and data = " + query_msg);
            paramArray.add(query_md5);
            eventArray.add(that.encoder.fromJson(query_msg));
            // i is at least 1 after the increment; with batchSize 30 a batch is flushed at entries
            // 30, 60 and so on.
            if (i > 0 && (i % batchSize) == 0) {
                String dataJson = that.buildPayload(1, eventArray);
                that.uploadBatch(dataJson, paramArray);
                eventArray = new ArrayList<>();
                paramArray = new ArrayList<>();
            }
        }
        // Sends the leftover entries that did not fill a full batch, e.g. the last 5 of 65.
        if (eventArray.size() > 0) {
            String dataJson = that.buildPayload(1, eventArray);
            that.uploadBatch(dataJson, paramArray);
        }
    }

    /**
     * Inserts the entry through LogSender.insertLog, whose return value is used as the stored-row
     * count. When that count reaches batchSize and LogSender.isReady reports true, it takes the
     * oldest batchSize waiting rows by _id, marks them uploading and sends them as one batch. If
     * the insert throws, the count stays 0 and nothing is sent.
     */
    public static void sendBatchIfFull(StatsReporter that, LogEntry entry) {
        long recordCount = 0;
        try {
            recordCount = LogSender.insertLog(entry.type, entry.msg, entry.md5);
        } catch (Throwable e) {
            Logger.logError(e);
        }
        if (recordCount >= batchSize) {
            if (LogSender.isReady(context, (Application) context)) {
                long limit = batchSize;
                //从数据库取数据
                HashMap<String, String> data = null;
                synchronized (LogSender.class) {
                    LogDatabase db = LogDatabase.getInstance(context);
                    String sql = " select msg , md5 from table_log where state = 0 order by _id asc limit " + limit;
                    data = null;
                    Cursor cursor = db.rawQuery(sql, null);
                    // If fewer than limit rows are still in state 0, for example because some are
                    // already marked 1, data stays null and nothing is sent; those rows wait for a
                    // later call.
                    if (cursor.getCount() >= limit) {
                        StringBuilder rule = new StringBuilder();
                        rule.append("(");
                        data = new HashMap<>();
                        while (cursor.moveToNext()) {
                            String md5 = cursor.getString(1);
                            byte[] msgBytes = cursor.getString(0).getBytes();
                            String msg = null;
                            try {
                                msg = new String(Base64.decode(msgBytes, Base64.DEFAULT));
                            } catch (Throwable e) {
                            }
                            data.put(md5, msg);
                            rule.append("'" + md5 + "',");
                        }
                        cursor.close();
                        String md5Rule = rule.toString().substring(0, rule.length() - 1) + ")";
                        Logger.log("getLogsMsg md5 rule:" + md5Rule);
                        LogSender.markUploading(md5Rule);
                    } else {
                        cursor.close();
                    }
                }
                // data is non-null only when a full batch was selected and marked above.
                if (data != null) {
                    ArrayList eventArray = new ArrayList<>();
                    ArrayList<String> paramArray = new ArrayList<>();
                    for (Map.Entry<String, String> entry2 : data.entrySet()) {
                        String query_md5 = entry2.getKey();
                        String query_msg = entry2.getValue();
                        Logger.log("query result : md5 = " + query_md5 + " and data = " + query_msg);
                        paramArray.add(query_md5);
                        eventArray.add(that.encoder.fromJson(query_msg));
                    }
                    String dataJson = that.buildPayload(1, eventArray);
                    that.uploadBatch(dataJson, paramArray);
                }


            }
        }

    }


    /**
     * Resets to 0 only the listed md5s whose rows are still in state 1, so the next sendAllLogs or
     * sendBatchIfFull picks them again.
     */
    public static void rollbackSending(StatsReporter that, ArrayList<String> md5Array) {
        synchronized (LogSender.class) {
            LogDatabase db = LogDatabase.getInstance(context);
            ContentValues values = new ContentValues();
            values.put("state", 0);
            db.update("table_log", values, "state=? and md5 in (" + LogSender.joinMd5s(md5Array) + ")", new String[]{String.valueOf(1)});
        }

    }

    /**
     * Returns every state 1 row to 0; run through MSG_DEAL when the instance is built.
     */
    public static void resetSendingState(StatsReporter that) {
        synchronized (LogSender.class) {
            LogDatabase db = LogDatabase.getInstance(context);
            ContentValues values = new ContentValues();
            values.put("state", 0);
            db.update("table_log", values, "state=?", new String[]{String.valueOf(1)});
        }
    }


    /**
     * whichOne 1 wraps the whole list under "et" with "apy" set to "app". Values 2 and 3 use only
     * the first event, placed under "kv", with "app_ad" or "app_public_dsp". Any other value, or
     * an empty list for 2 or 3, returns null.
     */
    public final String buildPayload(int whichOne, ArrayList<HashMap<String, Object>> events) {
        String result = null;
        if (whichOne == 1) {
            HashMap<String, Object> commonInfo = new HashMap<>();
            commonInfo.put("ap", config.appId);
            commonInfo.put("ai", "Android");
            commonInfo.put("udi", DeviceInfo.getUdi());
            commonInfo.put("udinew", DeviceInfo.getUdiNew());
            commonInfo.put("imei1", DeviceInfo.getImei(0));
            commonInfo.put("imei2", DeviceInfo.getImei(1));
            commonInfo.put("di", DeviceInfo.getDeviceId());
            commonInfo.put("aid", DeviceInfo.getAndroidId());
            commonInfo.put("oaid", OaidHelper.getOaid(context));
            commonInfo.put("vc", DeviceInfo.getVersionCode());
            commonInfo.put("vn", DeviceInfo.getVersionName());
            commonInfo.put("os", DeviceInfo.getOsVersion());
            commonInfo.put("md", DeviceInfo.getModel());
            commonInfo.put("ba", DeviceInfo.getBrand());
            commonInfo.put("sv", "1.0.6");
            commonInfo.put("w", DeviceInfo.getScreenWidth());
            commonInfo.put("h", DeviceInfo.getScreenHeight());
            // Time the payload is built; for stored rows this is send time, while each event's own
            // "ett" holds the time it was recorded.
            commonInfo.put("ct", System.currentTimeMillis());
            commonInfo.put("apy", "app");
            commonInfo.put("et", events);
            result = encoder.toJson(commonInfo);
        } else if (whichOne == 2) {

            HashMap<String, Object> adField = null;
            if (events.size() > 0) {
                HashMap<String, Object> init = events.get(0);
                adField = null;
                if (init != null) {
                    adField = new HashMap<String, Object>();
                    adField.put("ap", config.appId);
                    adField.put("ai", "Android");
                    adField.put("udi", DeviceInfo.getUdi());
                    adField.put("udinew", DeviceInfo.getUdiNew());
                    adField.put("imei1", DeviceInfo.getImei(0));
                    adField.put("imei2", DeviceInfo.getImei(1));
                    adField.put("di", DeviceInfo.getDeviceId());
                    adField.put("aid", DeviceInfo.getAndroidId());
                    adField.put("oaid", OaidHelper.getOaid(context));
                    adField.put("vc", DeviceInfo.getVersionCode());
                    adField.put("vn", DeviceInfo.getVersionName());
                    adField.put("os", DeviceInfo.getOsVersion());
                    adField.put("md", DeviceInfo.getModel());
                    adField.put("ba", DeviceInfo.getBrand());
                    adField.put("sv", "1.0.6");
                    adField.put("w", DeviceInfo.getScreenWidth());
                    adField.put("h", DeviceInfo.getScreenHeight());
                    adField.put("ct", System.currentTimeMillis());
                    adField.put("apy", "app_ad");// 表示广告
                    // Moves "ln" and "la" from the event to the top level; remove changes the
                    // caller's map, so the "kv" map no longer holds them.
                    if (init.containsKey("ln")) {
                        adField.put("ln", init.remove("ln"));
                    }
                    if (init.containsKey("la")) {
                        adField.put("la", init.remove("la"));
                    }
                    adField.put("kv", init);
                }
                // When the first event is null, adField stays null and that null is passed to the
                // encoder.
                result = encoder.toJson(adField);
            }
        } else if (whichOne == 3) {

            HashMap<String, Object> adField = null;
            if (events.size() > 0) {
                HashMap<String, Object> init = events.get(0);
                adField = null;
                if (init != null) {
                    adField = new HashMap<String, Object>();
                    adField.put("ap", config.appId);
                    adField.put("ai", "Android");
                    adField.put("udi", DeviceInfo.getUdi());
                    adField.put("udinew", DeviceInfo.getUdiNew());
                    adField.put("imei1", DeviceInfo.getImei(0));
                    adField.put("imei2", DeviceInfo.getImei(1));
                    adField.put("di", DeviceInfo.getDeviceId());
                    adField.put("aid", DeviceInfo.getAndroidId());
                    adField.put("oaid", OaidHelper.getOaid(context));
                    adField.put("vc", DeviceInfo.getVersionCode());
                    adField.put("vn", DeviceInfo.getVersionName());
                    adField.put("os", DeviceInfo.getOsVersion());
                    adField.put("md", DeviceInfo.getModel());
                    adField.put("ba", DeviceInfo.getBrand());
                    adField.put("sv", "1.0.6");
                    adField.put("w", DeviceInfo.getScreenWidth());
                    adField.put("h", DeviceInfo.getScreenHeight());
                    adField.put("ct", System.currentTimeMillis());
                    adField.put("apy", "app_public_dsp");// DSP
                    adField.put("kv", init);
                }
                result = encoder.toJson(adField);
            }
        }
        return result;
    }

    /**
     * Used for events sent at once; nothing is stored, so the callbacks only log and no retry
     * follows.
     */
    public final void upload(String dataJson) {
        Logger.log("upLoadData：" + dataJson);
        LogSender.upload(dataJson, new UploadCallback() {
            @Override
            public void onSuccess() {
                Logger.log("upLoadData sucess");
            }

            @Override
            public void onFailure(int errorCode) {
                Logger.log("upLoadData fail:" + errorCode);
            }
        });
    }

    /**
     * Drops the event when the sub-event blacklist maps eventId to a list containing subEventId.
     * Otherwise it builds the event and its MD5 key, then either queues it for storage when
     * isOfflineUpload is true or uploads it at once as a one-event payload.
     */
    public void onEvent(String eventId, String subEventId, List<String> params, boolean isOfflineUpload) {
        boolean _filtered = false;
        if (blackList != null && blackList.getSubEventBlackList() != null) {
            if (blackList.getSubEventBlackList() != null && blackList.getSubEventBlackList().size() > 0) {
                if (blackList.getSubEventBlackList().containsKey(eventId)) {
                    ArrayList<String> paramsLs = blackList.getSubEventBlackList().get(eventId);
                    if (paramsLs != null && paramsLs.size() > 0 && paramsLs.contains(subEventId)) {
                        _filtered = true;
                    }
                }
            }
        }
        if (_filtered) {
            Logger.log("onEvent BlackList:" + subEventId);
            return;
        }
        HashMap<String, Object> event = new HashMap<String, Object>();
        event.put("ett", System.currentTimeMillis());
        if (userInfo != null && (!TextUtils.isEmpty(userInfo.getUid()))) {
            event.put("uid", userInfo.getUid());
        }
        event.put("qid", DeviceInfo.getQid());
        event.put("nw", DeviceInfo.getNetworkType());
        if (userInfo != null && (!TextUtils.isEmpty(userInfo.getLs()))) {
            event.put("ls", userInfo.getLs());
        }
        event.put("en", eventId);
        event.put("sub_en", subEventId);
        HashMap<String, Object> kv = new HashMap<String, Object>();
        if (params != null && params.size() > 0) {
            // Parameters are numbered from p1 by position; null or empty values are skipped but
            // keep their index, so ["a", "", "c"] gives p1=a and p3=c.
            for (int i = 0; i < params.size(); i++) {
                String val = params.get(i);
                if (!TextUtils.isEmpty(val)) {
                    kv.put("p" + (i + 1), val);
                }
            }
        }
        event.put("kv", kv);

        String dataJson = encoder.toJson(event);
        String rawData = null;
        try {
            // If encoding throws, rawData stays null and the stored row gets a null message.
            rawData = Base64.encodeToString(dataJson.getBytes(), Base64.DEFAULT);
        } catch (Throwable e) {
        }

        String md5 = null;

        // The key is the hex MD5 of the JSON; since "ett" holds the current time, identical events
        // recorded in different milliseconds get different keys.
        if (dataJson != null) {
            byte[] digest;
            try {
                byte[] inputBytes = dataJson.getBytes("utf-8");
                if (inputBytes != null) {
                    ByteArrayInputStream bis = new ByteArrayInputStream(inputBytes, 0, inputBytes.length);
                    digest = null;
                    try {
                        byte[] buffer = new byte[1024];
                        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                        int len;
                        // Feeds the digest in chunks of up to 1024 bytes until read returns -1.
                        while ((len = bis.read(buffer)) != -1) {
                            messageDigest.update(buffer, 0, len);
                        }
                        digest = messageDigest.digest();
                    } catch (Throwable e) {
                    }
                    bis.close();
                } else {
                    digest = null;
                }
            } catch (Throwable e) {
                digest = null;
            }

            // If hashing failed, md5 stays null and the row is queued with a null key.
            if (digest != null) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < digest.length; i++) {
                    // Each byte becomes two lowercase hex digits, so a 16-byte digest gives 32
                    // characters; a byte of -1 prints as "ff".
                    sb.append(String.format("%02x", digest[i]));
                }
                md5 = sb.toString();
            }
        }
        try {
            // The stored path goes through the handler, so the insert and any batch it triggers
            // run in order with other queued database work.
            if (isOfflineUpload) {
                Message msgInsert = new Message();
                msgInsert.what = MSG_INSERT;
                LogEntry insertData = new LogEntry(1, rawData, md5);
                msgInsert.obj = insertData;
                Logger.log("insertMsg：dataJson：" + dataJson + " md5：" + md5);
                handler.sendMessage(msgInsert);
            } else {
                ArrayList<HashMap<String, Object>> eventList = new ArrayList<HashMap<String, Object>>();
                eventList.add(event);
                String body = buildPayload(1, eventList);
                if (!TextUtils.isEmpty(body)) {
                    upload(body);
                }
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }
    }

    /**
     * md5Array is captured by the callback, which posts it back to the handler: MSG_DELETE on
     * success removes the rows, MSG_REBACK on failure returns them to state 0.
     */
    public final void uploadBatch(String dataJson, ArrayList<String> md5Array) {
        Logger.log("upLoadBatchData：" + dataJson);
        LogSender.upload(dataJson, new UploadCallback() {

            @Override
            public void onSuccess() {
                Logger.log("upLoadBatchData sucess");

                Message msgDelete = new Message();
                msgDelete.what = MSG_DELETE;
                msgDelete.obj = md5Array;
                handler.sendMessage(msgDelete);
            }

            @Override
            public void onFailure(int errorCode) {
                Logger.log("upLoadBatchData fail:" + errorCode);
                Message msgDelete = new Message();
                msgDelete.what = MSG_REBACK;
                msgDelete.obj = md5Array;
                handler.sendMessage(msgDelete);
            }
        });
    }

    /**
     * Skips the event when its "act" value is in the act blacklist; otherwise builds the common
     * fields, merges args and uploads at once with payload type 2. A non-String "act" makes the
     * cast throw ClassCastException.
     */
    public void onAdEvent(HashMap<String, Object> args) {
        if (args != null) {
            String act = (String) args.get("act");
            boolean _filtered = false;
            if (blackList != null && blackList.getActBlackList() != null) {
                if (blackList.getActBlackList().size() > 0 && blackList.getActBlackList().contains(act)) {
                    _filtered = true;
                }
            }
            if (_filtered) {
                Logger.log("onEvent BlackList:" + act);
                return;
            }

            HashMap<String, Object> event = new HashMap<String, Object>();
            event.put("ett", System.currentTimeMillis());
            if (userInfo != null && (!TextUtils.isEmpty(userInfo.getUid()))) {
                event.put("uid", userInfo.getUid());
            }
            event.put("qid", DeviceInfo.getQid());
            event.put("nw", DeviceInfo.getNetworkType());
            if (userInfo != null && (!TextUtils.isEmpty(userInfo.getLs()))) {
                event.put("ls", userInfo.getLs());
            }
            // putAll runs last, so keys in args such as "ett" or "uid" replace the values set
            // above.
            event.putAll(args);

            ArrayList<HashMap<String, Object>> eventArray = new ArrayList<HashMap<String, Object>>();
            eventArray.add(event);

            String dataJson = buildPayload(2, eventArray);
            if (!TextUtils.isEmpty(dataJson)) {
                upload(dataJson);
            }
        }

    }


    /**
     * Same flow as onAdEvent without blacklist filtering, sent with payload type 3, which keeps
     * "ln" and "la" inside "kv".
     */
    public void onDspEvent(HashMap<String, Object> args) {
        if (args != null) {
            String act = (String) args.get("act");
            HashMap<String, Object> event = new HashMap<String, Object>();
            event.put("ett", System.currentTimeMillis());
            if (userInfo != null && (!TextUtils.isEmpty(userInfo.getUid()))) {
                event.put("uid", userInfo.getUid());
            }
            event.put("qid", DeviceInfo.getQid());
            event.put("nw", DeviceInfo.getNetworkType());
            if (userInfo != null && (!TextUtils.isEmpty(userInfo.getLs()))) {
                event.put("ls", userInfo.getLs());
            }
            event.putAll(args);

            ArrayList<HashMap<String, Object>> eventArray = new ArrayList<HashMap<String, Object>>();
            eventArray.add(event);

            String dataJson = buildPayload(3, eventArray);
            if (!TextUtils.isEmpty(dataJson)) {
                upload(dataJson);
            }
        }
    }

}
