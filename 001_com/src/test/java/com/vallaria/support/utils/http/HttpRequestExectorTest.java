/*
 * Runs HttpUtil and HttpRequestExector against a local Replies server. One test checks that a 500
 * answer is sent again and that the second reply is returned. The other starts three async
 * requests and waits until every one is answered and no HttpRequestAsyncTask thread is left.
 */
package com.vallaria.support.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vallaria.support.listener.HttpRequestListener;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The requests the SDK sends: their retries and their threads. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestExectorTest {

    @Test
    public void aFailedAttemptIsSentAgainOnANewConnection() throws Exception {
        // Replies answers 500 with no body, then 200 with the JSON every time after that, so two
        // answered requests mean one retry.
        try (Replies replies = Replies.open(500, "", 200, "{\"statusCode\":1}")) {
            HttpResponse response = HttpUtil.doPost(replies.url() + "account/event", "{\"a\":1}", null);
            assertEquals("{\"statusCode\":1}", response.getResult());
            assertEquals(2, replies.count());
        }
    }

    @Test
    public void noThreadIsLeftOnceTheRequestsAreAnswered() throws Exception {
        final AtomicInteger answered = new AtomicInteger();
        try (Replies replies = Replies.open(200, "{\"statusCode\":1}")) {
            for (int i = 0; i < 3; i++) {
                // While Replies is open, it puts its own address in HttpRequestExector's static
                // hackUrl field.
                new HttpRequestExector(RuntimeEnvironment.getApplication(), "https://api.example/account/event", "{}",
                        new HttpRequestListener() {
                            @Override
                            public void onResponse(HttpResponse response) {
                                answered.incrementAndGet();
                            }
                        }).execute();
            }
            long deadline = System.currentTimeMillis() + 10000;
            // Both conditions are polled because a listener can run before its thread ends. Idling
            // the main looper runs callbacks posted to it. The ten-second deadline ends a hang,
            // and the asserts then fail.
            while ((answered.get() < 3 || requestThreads() > 0) && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
        assertEquals(3, answered.get());
        assertEquals(0, requestThreads());
    }

    private static int requestThreads() {
        int n = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads are matched by their name prefix, and threads still listed but no longer
            // alive are not counted.
            n += thread.isAlive() && thread.getName().startsWith("HttpRequestAsyncTask #") ? 1 : 0;
        }
        return n;
    }
}
