/*
 * Posts events to the event endpoint with a token header and keeps failed or unsendable ones in
 * EventDatabase. init must run before getInstance, since the constructor reads the token from the
 * app's preferences. On success a record goes back to EventPool; otherwise it is stored unless it
 * has failed three times. After each post, send may start a background thread that repeatedly
 * takes stored events from the database, deletes them and passes them to send again.
 */
package com.vallaria.overseasdk.analyze;

import android.app.Application;
import android.util.Log;

import com.vallaria.support.constants.BaseConstant.StatusCode;
import com.vallaria.support.listener.HttpRequestListener;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.ParamBuildUtil;
import com.vallaria.support.utils.SharedPreferencesUtil;
import com.vallaria.support.utils.StringUtil;
import com.vallaria.support.utils.SystemUtils;
import com.vallaria.support.utils.http.HttpRequestExector;
import com.vallaria.support.utils.http.HttpResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EventTracker {

    protected static Application app;
    private static volatile EventTracker instance;

    public static void init(Application application) {
        EventTracker.app = application;
    }

    private Map<String, String> headers;

    /**
     * When the stored token is empty, hasToken is set false, so each send reads the preference
     * again until a token appears.
     */
    EventTracker() {
        headers = new HashMap<>();
        String appToken = SharedPreferencesUtil.getSimpleString(app, "mc.db", "app_token");
        if (StringUtil.isEmpty(appToken)) {
            hasToken = false;
        }
        headers.put("td", appToken);
    }

    public static EventTracker getInstance() {
        if (instance == null) {
            synchronized (EventTracker.class) {
                if (instance == null) {
                    instance = new EventTracker();
                }
            }
        }
        return instance;
    }

    private EventUploadThread flushThread = null;
    private long lastFlushTime = -1L;
    private boolean hasToken = true;

    public final void send(final EventRecord record) {
        // Re-reads the token only while none has been found. Once one is present, the header is
        // not refreshed.
        if (!hasToken) {
            String appToken = SharedPreferencesUtil.getSimpleString(app, "mc.db", "app_token");
            hasToken = !StringUtil.isEmpty(appToken);
            headers.put("td", appToken);
        }
        if (!hasToken) {
            Log.d("EventLog", "td null,skip: " + record.toString());
            // Without a token the event is stored rather than posted, and this path never starts a
            // flush thread.
            EventDatabase.getInstance(app).insert(record);
            return;
        }
        String paramStr = ParamBuildUtil.buildJsonParam(app, record.getParams());
        HttpRequestExector exector = new HttpRequestExector(app, "https://api.example/account/event",
                paramStr, headers, new HttpRequestListener() {
            @Override
            public final void onResponse(HttpResponse response) {
                if (response == null || response.getResult() == null) {
                    LogUtil.i("trackEvent fail null result");
                    // kept, as on a refusal, for the flush to send again
                    EventDatabase.getInstance(app).insert(record);
                    return;
                }
                String text = response.getResult();
                LogUtil.i("trackEvent; " + text);
                int state = -1;
                try {
                    state = new JSONObject(text).getInt("statusCode");
                } catch (Exception e) {
                }
                if (state == StatusCode.SUCCESS) {
                    LogUtil.i("trackEvent success");
                    EventPool.asPool().recycle(record);
                } else {
                    // Values are Integers on a fresh event but strings on one read back through
                    // EventCodec, hence both checks. On a first failure retry goes from 0 to 1 and
                    // the event is stored. On the third failure it reaches 3 and is not stored
                    // again.
                    if (record.getParams().containsKey("retry")) {
                        Object retryObj = record.getParams().get("retry");
                        int retry = retryObj.getClass().equals(String.class) ?
                                Integer.valueOf((String) retryObj) : (int) retryObj;
                        record.getParams().put("retry", retry + 1);
                    }
                    Object retryObj = record.getParams().get("retry");
                    int retry = retryObj.getClass().equals(String.class) ?
                            Integer.valueOf((String) retryObj) : (int) retryObj;
                    // keep the event for a later upload until it has failed three times
                    if (retry < 3)
                        EventDatabase.getInstance(app).insert(record);
                    LogUtil.i("trackEvent fail");
                }
            }
        });
        exector.showLoading(false);
        exector.setRequestMethod("POST");
        exector.execute();

        // lastFlushTime starts at -1, so the first send may start a flush. Later sends start a
        // thread only when none is running and more than a minute has passed since the last one
        // finished.
        if (flushThread == null || !flushThread.isAlive()) {
            if ((System.currentTimeMillis() - lastFlushTime) > 60 * 1000) {
                flushThread = new EventUploadThread("eventThread");
                flushThread.start();
            }
        }
    }

    final class EventUploadThread extends Thread {

        public EventUploadThread(String name) {
            super(name);
        }

        @Override
        public final void run() {
            // resend stored events until the database has none left
            for (; ; ) {
                // Rows are deleted before resending, so a record that fails again is stored as a
                // new row by the response handler.
                List<EventRecord> records = EventDatabase.getInstance(app).fetchPending();
                if (records != null && records.size() != 0) {
                    EventDatabase.getInstance(app).delete(records);
                    for (EventRecord record : records) {
                        send(record);
                    }
                    // Waits 20 seconds between batches while the network is connected and 120
                    // seconds otherwise; an interrupt only cuts the wait short.
                    long waitTime = SystemUtils.isNetworkConnected(app) ? 20000 : 120000;
                    try {
                        Thread.sleep(waitTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
            // Set on exit, so the one-minute gap checked in send is measured from when
            // fetchPending last returned nothing.
            lastFlushTime = System.currentTimeMillis();
        }
    }
}
