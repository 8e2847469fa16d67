/*
 * Exercises EventTracker.send through three phases in one test. With no install token, an event is
 * kept in EventDatabase. Once AccountManager stores "app_token" in the "mc.db" preferences, a send
 * goes out and the kept event is flushed with it. With a wrong app key, each refusal bumps the
 * record's "retry" parameter until the third one drops it. Progress is measured by counting the
 * "trackEvent; " messages logged under tag "yoyo", one per server answer. idle() pumps the main
 * looper under a shared 60-second deadline.
 */
package com.vallaria.overseasdk.analyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.mc.example.AirRuntime;
import com.vallaria.overseasdk.common.init.AccountManager;
import com.vallaria.stubs.SdkServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The SDK event log, from EventTracker.send. */
@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set once, when the test object is built, so every wait in the test shares the same 60 s
     * budget.
     */
    private final long deadline = System.currentTimeMillis() + 60000;

    @Test
    public void eventsAreKeptUntilSentAndDroppedAfterThreeFailures() throws Exception {
        SdkServer server = AirRuntime.server();
        EventTracker tracker = EventTracker.getInstance();
        EventDatabase db = EventDatabase.getInstance(app);

        // no token yet: kept in the database
        tracker.send(EventBuilder.create(app, "offline").obtain());
        assertEquals(1, db.fetchPending().size());

        // with the install token: sent, and the flush sends the kept one
        AccountManager.getInstance().initAccount(app, null);
        // The token is written asynchronously, so the looper is pumped until the preference is
        // non-empty.
        while (app.getSharedPreferences("mc.db", 0).getString("app_token", "").isEmpty()) {
            idle();
        }
        tracker.send(EventBuilder.create(app, "online").obtain());
        // Two answers are expected: the new "online" event and the flushed "offline" one.
        while (answers() < 2) {
            idle();
        }
        List<JSONObject> sent = server.recorded("account/event");
        // The two sends may arrive in either order, so the "offline" one is picked by name.
        JSONObject offline = sent.get(0).getString("event").equals("offline") ? sent.get(0) : sent.get(1);
        assertEquals("offline", offline.getString("event"));
        assertEquals("1", offline.getString("index"));
        // Exactly these two events reached the server, and nothing is left pending.
        assertEquals(2, sent.size());
        assertEquals(0, db.fetchPending().size());

        // the server refuses (wrong sign): kept with its retry count, dropped at the third failure
        server.setAppKey("other");
        EventRecord record = EventBuilder.create(app, "refused").obtain();
        // Three attempts with the same record: each refusal keeps it with a higher retry count
        // until the third.
        for (int retry = 1; retry <= 3; retry++) {
            int answers = answers();
            tracker.send(record);
            // Waits for exactly one more answer than before this attempt.
            while (answers() == answers) {
                idle();
            }
            List<EventRecord> kept = db.fetchPending();
            if (retry < 3) {
                // The retry count is kept as a string parameter: "1" after the first refusal, "2"
                // after the second.
                assertEquals(String.valueOf(retry), kept.get(0).getParams().get("retry"));
                // what the flush does with the kept events
                db.delete(kept);
                // Resending the stored copy rather than the original is what lets the retry count
                // carry over to the next attempt.
                record = kept.get(0);
            } else {
                // The third refusal leaves nothing pending.
                assertEquals(0, kept.size());
            }
        }
        // Refused sends add nothing to the accepted events, so only the two from earlier remain.
        assertEquals(2, server.recorded("account/event").size());
    }

    /**
     * Counts the server answers by counting "trackEvent; " messages under tag "yoyo"; callers
     * compare the count before and after a send.
     */
    private static int answers() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("yoyo")) {
            n += item.msg.startsWith("trackEvent; ") ? 1 : 0;
        }
        return n;
    }

    private void idle() throws InterruptedException {
        // Fails instead of hanging once the shared deadline has passed.
        assertTrue("timed out", System.currentTimeMillis() < deadline);
        shadowOf(Looper.getMainLooper()).idle();
        // A short sleep gives background request threads time to post their results to the main
        // looper.
        Thread.sleep(10);
    }
}
