/*
 * Drives ONE store payments end to end through AirRuntime's "pay" call. The test answers the store
 * screens by request code: 1001 for the login screen and 2001 for the purchase screen. It then
 * checks the runtime's events, the requests the shared server recorded, and the orders OrderUtil
 * keeps until a verify-res/6 call confirms them. Each test gets a fresh, logged-in runtime from
 * login(), but the server and the store connection carry over, so the tests run in name order and
 * count server requests relative to a baseline.
 */
package com.vallaria.onestore;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mc.ane.SDKExtension;
import com.mc.example.AirRuntime;
import com.onestore.iap.api.PurchaseClient;
import com.vallaria.support.bean.OrderResult;
import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.network.PayRequestController;
import com.vallaria.support.utils.OrderUtil;
import com.vallaria.support.utils.PayUtil;
import com.vallaria.support.utils.ResourceUtil;
import com.vallaria.support.utils.http.Replies;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Pay through the MachiSDK context's "pay" with ONE store, the default payInstance. OnestoreIAP
 * keeps its store connection for the JVM, so only the first test (by name) meets the store's login.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnestorePayTest {

    /**
     * The amount is a JSON string, and the first logged parameter message must echo this text
     * exactly.
     */
    private static final String PAY = "{\"amount\":\"500\",\"productId\":\"gem\",\"server\":\"1\",\"roleId\":\"r1\"}";
    /**
     * The server's recorded list for this path grows across tests, so the tests compare counts
     * before and after rather than absolute sizes.
     */
    private static final String VERIFY = "account/recharge/verify-res/6";
    private AirRuntime rt;

    @Before
    public void login() throws Exception {
        // A new runtime for every test; only the server returned by AirRuntime.server() and the
        // store connection persist between tests.
        rt = new AirRuntime(new SDKExtension(), null);
        rt.initAndLogin();
    }

    @Test
    public void job4_payUnpaidThenPaid() throws Exception {
        // Baseline taken before paying, so the final check at the end of the test counts only this
        // test's verify calls.
        int verified = AirRuntime.server().recorded(VERIFY).size();
        rt.call("pay", PAY);
        assertEquals(PAY, rt.waitFor("支付参数："));
        assertEquals("PayParam{amount=500, productId='gem', description='null', detail='null', extend='null',"
                + " server='1', roleId='r1'}", rt.waitFor("pay"));
        // "job4_" sorts before every "rule_" test, so this test is the one that meets the login
        // screen.
        assertEquals(1001, rt.startedForResult().requestCode); // the store's login screen
        rt.result(1001, RESULT_OK, new Intent());
        IntentForResult purchase = rt.startedForResult();
        assertEquals(2001, purchase.requestCode);
        assertEquals("gem", purchase.intent.getStringExtra("productId"));
        // An empty result with RESULT_OK still counts as unpaid until markPendingPurchasePaid is
        // called, so the order ends in pay_fail.
        rt.result(2001, RESULT_OK, new Intent()); // not paid
        rt.waitFor("pay_fail");

        // Clearing the events lets the final assertNull prove that the second attempt raised no
        // pay_fail of its own.
        rt.events.clear();
        rt.call("pay", PAY);
        // The store stays connected from the first attempt, so the purchase screen comes up
        // without a login screen.
        assertEquals(2001, rt.startedForResult().requestCode);
        // Flags the pending purchase as paid, so the same empty result now completes it.
        PurchaseClient.markPendingPurchasePaid();
        rt.result(2001, RESULT_OK, new Intent());
        rt.waitFor("pay_done");
        // The order is kept locally after pay_done and only removed once the verify call succeeds,
        // so the test polls for an empty map.
        rt.until(() -> "{}".equals(OrderUtil.getOrders(rt.activity))); // kept until verify-res/6 confirms it
        assertEquals("{}", OrderUtil.getOrders(rt.activity));
        // Exactly one verify call came from this test, whatever earlier tests sent.
        assertEquals(1, AirRuntime.server().recorded(VERIFY).size() - verified);
        assertNull(rt.level("pay_fail"));
    }

    @Test
    public void rule_missingAmountIs0AndASecondPurchaseIsRefusedWhileOneIsInFlight() throws Exception {
        // The size before this call is the index the new order gets in the recorded list.
        List<JSONObject> orders = AirRuntime.server().recorded("account/recharge");
        rt.call("pay", "{\"productId\":\"gem\"}");
        IntentForResult purchase = rt.startedForResult();
        // Whether the login screen appears depends on whether an earlier test in this JVM already
        // connected the store, so both paths are accepted.
        if (purchase.requestCode == 1001) {
            rt.result(1001, RESULT_OK, new Intent());
            purchase = rt.startedForResult();
        }
        assertEquals(2001, purchase.requestCode);
        // A pay request without "amount" still creates a server order, with amount 0.
        assertEquals(0, AirRuntime.server().recorded("account/recharge").get(orders.size()).getInt("amount"));

        // Emptying the log makes the wait on the next line react only to the second order's store
        // log.
        ShadowLog.clear();
        rt.call("pay", PAY);
        rt.until(() -> !ShadowLog.getLogsForTag("OnestoreIAP").isEmpty()); // until the second order reaches the store
        // Both orders reached the server (+2), yet the second one started no purchase screen while
        // the first is still open.
        assertEquals(orders.size() + 2, AirRuntime.server().recorded("account/recharge").size());
        assertNull(shadowOf(rt.activity).getNextStartedActivityForResult());
        // Answering the first purchase unpaid is what ends the in-flight payment with pay_fail.
        rt.result(2001, RESULT_OK, new Intent());
        rt.waitFor("pay_fail");
    }

    @Test
    public void rule_badAmountOrRefusedOrderFails() throws Exception {
        rt.call("pay", "{\"amount\":\"five\",\"productId\":\"gem\"}");
        // "five" fails number parsing before any "pay" event is raised, so no order is attempted.
        assertTrue(rt.waitFor("pay error").contains("NumberFormatException"));
        assertNull(rt.level("pay"));

        // With a different app key the server refuses the order. The finally block restores the
        // key from the mcAppKey resource so that later tests sharing the server still succeed.
        AirRuntime.server().setAppKey("other");
        try {
            rt.call("pay", PAY);
            rt.waitFor("pay_fail");
        } finally {
            AirRuntime.server().setAppKey(ResourceUtil.findStringByName(rt.activity, "mcAppKey"));
        }
        // A refused order never opens the store's purchase screen.
        assertNull(shadowOf(rt.activity).getNextStartedActivityForResult());
    }

    @Test
    public void rule_anEmptyMalformedOrDatalessReplyFailsTheOrderAndKeepsTheDelivery() throws Exception {
        // The bodies are an empty reply, one that is not JSON, and a success status with no data.
        // Each of them must end the pay call in pay_fail.
        for (String body : new String[]{"", "not json", "{\"statusCode\":1}"}) {
            // While this block is open, requests are answered with status 200 and this body.
            try (Replies replies = Replies.open(200, body)) {
                rt.events.clear();
                rt.call("pay", PAY);
                rt.waitFor("pay_fail");
            }
        }
        assertNull(shadowOf(rt.activity).getNextStartedActivityForResult());

        // a confirmation without the order number: the order stays kept
        OrderUtil.save(rt.activity, "MC1", "P1.O1");
        try (Replies replies = Replies.open(200, "{\"statusCode\":1}")) {
            // Pay type 6 matches the verify-res/6 path, so compensation resends the kept order
            // there.
            PayUtil.compensation(rt.activity, 6);
            rt.until(() -> replies.count() == 1);
            // Waiting for the one reply is not enough: idling a further 200 ms lets the reply's
            // handling run before the map is checked.
            rt.idle(200);
        }
        // The confirmation had no order number, so the kept entry is left in place.
        assertEquals("{\"MC1\":\"P1.O1\"}", OrderUtil.getOrders(rt.activity));
    }

    @Test
    public void rule_compensationResendsKeptOrdersAndKeepsTheRefusedOnes() throws Exception {
        // A one-slot array, because the anonymous listener can only write to a final reference.
        final String[] order = new String[1];
        // Creates a real order on the server (500, pay type 6) so that its number will be
        // confirmed when verified.
        PayRequestController.getInstance().createOrder(rt.activity, 500, "d", "d", "1", "r1", "gem", "x", 6,
                new OnRequestListener() {
                    @Override
                    public void onSuccess(Object o) {
                        order[0] = ((OrderResult) o).getOutTradeNo();
                    }

                    @Override
                    public void onFail(String status) {
                    }
                });
        rt.until(() -> order[0] != null);
        OrderUtil.save(rt.activity, order[0], "P1.O1");
        // MC0 was never created on the server, so its verification is refused.
        OrderUtil.save(rt.activity, "MC0", "P0.O0");
        PayUtil.compensation(rt.activity, 6);
        // Both outcomes are awaited: the refusal of MC0 shows its "order not found" toast, and the
        // real order leaves the kept map.
        rt.until(() -> "order not found".equals(ShadowToast.getTextOfLatestToast())
                && !OrderUtil.getOrders(rt.activity).contains(order[0]));
        // Only the refused order is still kept.
        assertEquals("{\"MC0\":\"P0.O0\"}", OrderUtil.getOrders(rt.activity));
        List<JSONObject> verified = AirRuntime.server().recorded(VERIFY);
        JSONObject last = verified.get(verified.size() - 1);
        // The last verify call carried the order number and the store data exactly as saved.
        assertEquals(order[0], last.getString("orderNum"));
        assertEquals("P1.O1", last.getString("resData"));
    }
}
