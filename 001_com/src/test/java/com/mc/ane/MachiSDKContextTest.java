/*
 * Drives the SDK end to end through the extension's AIR functions on a Robolectric activity,
 * against a server that records each request by endpoint. Helpers clear the collected events, call
 * a function and wait for its outcome event. Each login is checked by decoding the issued token's
 * payload and comparing the token with the one saved in "mc.db". Sign-in screens are answered by
 * completing the started activity for result, and tracker output is read back by log tag. Tests
 * count recorded requests before acting, then assert how many requests the action added.
 */
package com.mc.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.adobe.air.AndroidActivityWrapper;
import com.mc.example.AirRuntime;
import com.nhn.android.naverlogin.OAuthLogin;
import com.vallaria.overseasdk.analyze.EventBuilder;
import com.vallaria.stubs.SdkServer;
import com.vallaria.support.utils.http.Replies;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

/**
 * Init, login, logout, event and purchase reports, role reports, activity results and state
 * changes through MachiSDKContext's functions, as the AIR runtime calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class MachiSDKContextTest {

    private AirRuntime air;
    /**
     * Obtained through a static accessor, so tests compare against counts taken at their start
     * rather than against absolute numbers.
     */
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        air = new AirRuntime(new SDKExtension(), null);
        server = AirRuntime.server();
    }

    /** Calls initSDK and waits for its outcome event. */
    private String init() throws Exception {
        // Clearing first means the level lookups below see only this call's events.
        air.events.clear();
        air.call("initSDK", "ko-KR");
        // initSDK reports the requested language as an "init" event immediately, before any
        // outcome.
        assertEquals("language=ko-KR", air.level("init"));
        // Polls until one of the two outcome events appears; if both somehow appear, init_done is
        // reported.
        air.until(() -> air.level("init_done") != null || air.level("init_fail") != null);
        return air.level("init_done") != null ? "init_done" : air.level("init_fail") != null ? "init_fail" : null;
    }

    /** Calls login(type) and returns the userid of its "login_done". */
    private String loginDone(Object type) throws Exception {
        air.events.clear();
        air.call("login", type);
        assertEquals("loginType:" + type, air.level("loginType"));
        // After the loginType echo, waits for login_done and checks its token.
        return login(air.waitFor("login_done"));
    }

    private String login(String level) throws Exception {
        JSONObject json = new JSONObject(level);
        String token = json.getString("token");
        // the token the server issued for this account (its payload names it) and the one kept
        JSONObject payload = new JSONObject(new String(Base64.decode(token.split("\\.")[1], Base64.URL_SAFE)));
        assertEquals(payload.getString("aid"), json.getString("userid"));
        assertEquals(token, token());
        return json.getString("userid");
    }

    private String token() {
        // Reads app_token from "mc.db" with a default of "", the same preferences file that
        // SystemUtils uses for the device UUID.
        return air.activity.getSharedPreferences("mc.db", 0).getString("app_token", "");
    }

    private void loginFails(Object type, Runnable user) throws Exception {
        air.events.clear();
        air.call("login", type);
        assertEquals("loginType:" + type, air.level("loginType"));
        if (user != null) {
            // Acts on the open sign-in screen before waiting, so the failure comes from that
            // screen's answer and not from a timeout.
            user.run();
        }
        air.waitFor("login_fail");
        // Asserts that a failed login produces no success event alongside login_fail.
        assertEquals(null, air.level("login_done"));
    }

    private JSONObject lastLogin() {
        List<JSONObject> logins = server.recorded("account/login");
        // The body of the most recent account/login request; this throws if no login was recorded.
        return logins.get(logins.size() - 1);
    }

    private void answer(int requestCode, Intent data) {
        IntentForResult started = shadowOf(air.activity).getNextStartedActivityForResult();
        // Confirms the sign-in screen was started with the expected request code before returning
        // a result; a null intent is delivered as RESULT_CANCELED.
        assertEquals(requestCode, started.requestCode);
        air.result(requestCode, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    private static String last(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // The last message logged under that tag, which shows what the SDK most recently passed to
        // that library.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void initFetchesTheInstallTokenAndRefreshesItOnlyOnceExpired() throws Exception {
        int installs = server.recorded("account/init-install").size();
        int refreshes = server.recorded("account/token").size();
        // A negative lifetime makes the issued install token already expired, yet this first init
        // only fetches it and does no refresh.
        server.setTokenLifetime(-60);
        assertEquals("init_done", init());
        assertEquals(installs + 1, server.recorded("account/init-install").size());
        assertEquals(refreshes, server.recorded("account/token").size());
        String expired = token();

        server.setTokenLifetime(3600);
        int settings = server.recorded("game/set").size();
        // Now the stored token is expired, so init refreshes it once and fetches the game
        // settings.
        assertEquals("init_done", init());
        assertEquals(refreshes + 1, server.recorded("account/token").size());
        assertEquals(settings + 1, server.recorded("game/set").size());
        assertNotEquals(expired, token());
        // the game settings were asked for with the refreshed token, not the expired one
        String lastTd = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("yoyo")) {
            // Keeps the text after "td=" from the last header line logged, which is the token the
            // settings request carried.
            lastTd = item.msg.contains("header: td=") ? item.msg.substring(item.msg.indexOf("td=") + 3) : lastTd;
        }
        assertEquals(token(), lastTd);

        // With a valid token already stored, a third init neither installs nor refreshes.
        assertEquals("init_done", init());
        assertEquals(installs + 1, server.recorded("account/init-install").size());
        assertEquals(refreshes + 1, server.recorded("account/token").size());
    }

    @Test
    public void initFailsWhenTheServerRefuses() throws Exception {
        // With a mismatched app key the server refuses; the key is restored in finally because the
        // server outlives this test.
        server.setAppKey("other");
        try {
            assertEquals("init_fail", init());
        } finally {
            server.setAppKey("demo-app-key");
        }
    }

    @Test
    public void visitorAndAutoLoginUntilLogout() throws Exception {
        assertEquals("init_done", init());
        String visitor = loginDone(1);
        // Login type 1 creates a visitor account and records loginMethod 5; type -1 then logs into
        // the same account with loginMethod 3.
        assertEquals(5, lastLogin().getInt("loginMethod"));
        assertEquals(visitor, loginDone(-1));
        assertEquals(3, lastLogin().getInt("loginMethod"));
        // the token that auto login got is not written to the SDK's log
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("yoyo")) {
            assertTrue(item.msg, !item.msg.contains(token()));
        }

        air.call("logout");
        air.waitFor("logout_done");
        air.events.clear();
        air.call("login", -1);
        // After logout there is nothing to log in with automatically, so type -1 ends in
        // auto_login_fail.
        air.waitFor("auto_login_fail");
    }

    @Test
    public void emptyOrMalformedRepliesEndInitAndLoginInFailure() throws Exception {
        assertEquals("init_done", init());
        loginDone(1);
        for (String body : new String[]{"", "not json"}) {
            // While Replies is open, every request gets status 200 with this body; closing it at
            // the end of the block restores normal answers.
            try (Replies replies = Replies.open(200, body)) {
                // the game settings, with a valid token
                assertEquals(body, "init_fail", init());
                loginFails(1, null);
                loginFails(5, new Runnable() {
                    public void run() {
                        OAuthLogin.getInstance().loginScreenSucceeded("naver-at");
                    }
                });
                air.events.clear();
                air.call("login", -1);
                air.waitFor("auto_login_fail");
                // the refresh of an expired token, then the install with no token
                air.activity.getSharedPreferences("mc.db", 0).edit().putString("app_token", "h."
                        + Base64.encodeToString("{\"exp\":1}".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP) + ".s").commit();
                assertEquals(body, "init_fail", init());
                // With no token stored, init takes the install path instead.
                air.activity.getSharedPreferences("mc.db", 0).edit().remove("app_token").commit();
                assertEquals(body, "init_fail", init());
                // Six requests were answered here: settings, visitor login, Naver login, auto
                // login, refresh and install.
                assertEquals(body, 6, replies.count());
            }
            // Once normal replies return, init and login succeed again, so the empty body is
            // followed by the malformed one from a working state.
            assertEquals("init_done", init());
            loginDone(1);
        }
    }

    @Test
    public void aDisposedContextGetsNoMoreResultsOrStateChanges() throws Exception {
        // After dispose, a pause and an activity result must add no state codes.
        air.context.dispose();
        air.events.clear();
        air.state(AndroidActivityWrapper.ActivityState.PAUSED);
        air.result(1, Activity.RESULT_OK, null);
        assertEquals("", air.codes());
    }

    @Test
    public void naverGoogleAndFacebookSignInsLogInOnTheServer() throws Exception {
        assertEquals("init_done", init());
        air.call("login", 5);
        // Login type 5 opens the Naver login activity, and loginScreenSucceeded then completes it
        // with an access token.
        assertEquals("com.nhn.android.naverlogin.ui.OAuthLoginActivity",
                shadowOf(air.activity).getNextStartedActivity().getComponent().getClassName());
        OAuthLogin.getInstance().loginScreenSucceeded("naver-at");
        String naver = login(air.waitFor("login_done"));
        // The Naver token reaches account/login as the token, with tpType 4.
        assertEquals(4, lastLogin().getInt("tpType"));
        assertEquals("naver-at", lastLogin().getString("token"));

        // the sign-in screens' results reach McSdk through the runtime's activity results
        air.events.clear();
        air.call("login", 2);
        // The Google sign-in result comes back with RC_SIGN_IN 9001, carrying id and id_token
        // extras that become openid and token with tpType 2.
        answer(9001, new Intent().putExtra("id", "g-1").putExtra("id_token", "google-it"));
        String google = login(air.waitFor("login_done"));
        assertEquals(2, lastLogin().getInt("tpType"));
        assertEquals("g-1", lastLogin().getString("openid"));
        assertEquals("google-it", lastLogin().getString("token"));

        air.events.clear();
        air.call("login", 3);
        // The Facebook result uses the request code that its login was started with, and reaches
        // the server with tpType 1 and openid fb-1.
        answer(64206, new Intent().putExtra("access_token", "fb-at").putExtra("user_id", "fb-1"));
        String facebook = login(air.waitFor("login_done"));
        assertEquals(1, lastLogin().getInt("tpType"));
        assertEquals("fb-1", lastLogin().getString("openid"));
        // Each provider maps to its own account, so the three user ids differ.
        assertNotEquals(naver, google);
        assertNotEquals(google, facebook);
    }

    @Test
    public void refusedOrCancelledSignInsAndTwitterFail() throws Exception {
        assertEquals("init_done", init());
        int logins = server.recorded("account/login").size();
        // Each refused or cancelled screen must end in login_fail without any account/login
        // request, as the count comparison below shows.
        loginFails(5, new Runnable() {
            public void run() {
                OAuthLogin.getInstance().loginScreenFailed("user_cancel", "cancelled");
            }
        });
        loginFails(2, new Runnable() {
            public void run() {
                answer(9001, null);
            }
        });
        loginFails(3, new Runnable() {
            public void run() {
                answer(64206, null);
            }
        });
        // Type 4 fails with nothing to answer, because no sign-in screen is started for it.
        loginFails(4, null);
        assertEquals(logins, server.recorded("account/login").size());

        // a wrong argument type is reported as the function's error event
        air.call("login", "1");
        assertNotNull(air.level("login"));
    }

    @Test
    public void reportedEventsAndPurchasesReachTheTrackers() throws Exception {
        assertEquals("init_done", init());
        air.call("reportEvent", "tutorial_done");
        // One reported event reaches all three tracker log tags, with no parameters passed to the
        // first one.
        assertEquals("trackEvent tutorial_done null", last("AppsFlyerLib"));
        assertTrue(last("AppEventsLogger").startsWith("logEvent tutorial_done {"));
        assertTrue(last("FirebaseAnalytics").startsWith("logEvent tutorial_done {"));

        // A pay event is bracketed by TracePurchase start and end events, and becomes purchase
        // events carrying revenue 0.99, currency KRW, and the given type and id.
        air.call("reportPayEvent", "gems", "gem_100", 0.99, "KRW");
        assertNotNull(air.level("TracePurchase start"));
        assertNotNull(air.level("TracePurchase end"));
        String af = last("AppsFlyerLib");
        assertTrue(af, af.startsWith("trackEvent af_purchase {"));
        assertTrue(af, af.contains("af_revenue=0.99") && af.contains("af_content_type=gems")
                && af.contains("af_content_id=gem_100") && af.contains("af_currency=KRW"));
        String firebase = last("FirebaseAnalytics");
        assertTrue(firebase, firebase.startsWith("logEvent ecommerce_purchase {")
                && firebase.contains(" currency=KRW") && firebase.contains(" value=0.99"));
    }

    @Test
    public void roleEventsReachTheServerAndTagLaterEvents() throws Exception {
        assertEquals("init_done", init());
        loginDone(1);
        air.call("createRoleEvent", "s1", "Server One", "r42", "Hero");
        air.call("roleLevelUp", "s1", "r42", 7);
        // The role reports are sent in the background, so the test waits until both endpoints have
        // recorded a request.
        air.until(() -> !server.recorded("account/level-up").isEmpty()
                && !server.recorded("account/create-role").isEmpty());
        JSONObject role = server.recorded("account/create-role").get(0);
        assertEquals("s1", role.getString("svrId"));
        assertEquals("Server One", role.getString("svrName"));
        assertEquals("r42", role.getString("roleId"));
        assertEquals("Hero", role.getString("roleName"));
        JSONObject level = server.recorded("account/level-up").get(0);
        assertEquals("s1", level.getString("svrId"));
        assertEquals("r42", level.getString("roleId"));
        assertEquals(7, level.getInt("level"));

        // Events built afterwards carry the server and role ids from the role calls.
        Map<String, Object> next = EventBuilder.create(air.activity, "next").obtain().getParams();
        assertEquals("s1", next.get("svrId"));
        assertEquals("r42", next.get("roleId"));
    }

    @Test
    public void stateChangesReachMcSdk() throws Exception {
        // Launching the activity has already produced the STARTED and RESUMED codes, each followed
        // by ": ", before any init.
        assertEquals("STARTED: RESUMED: ", air.codes());
        assertEquals("init_done", init());
        air.finish();
        // Finishing the activity passes PAUSED, STOPPED and DESTROYED through to the SDK in that
        // order.
        assertTrue(air.codes(), air.codes().endsWith("PAUSED: STOPPED: DESTROYED: "));
        // On destroy, the in-app purchase client reports that it was never initialized, since
        // nothing in this test started it.
        assertEquals("PurchaseClient is not initialized", last("OnestoreIAP"));
    }
}
