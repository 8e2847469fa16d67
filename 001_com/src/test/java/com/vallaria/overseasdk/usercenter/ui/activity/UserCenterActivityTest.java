/*
 * Tests UserCenterActivity directly, built with Robolectric rather than started through the SDK.
 * The open helper logs in through AirRuntime, builds the activity, and waits until the account and
 * an empty bill list have loaded. The tests cover what happens with no token, the bind-phone
 * dialog's checks and area-code picker, dialogs leaving EventBus, replies that fail the listener,
 * and Facebook, Naver and Google binds. tearDown destroys the controller, so every test must build
 * one. The helpers look views up by resource name.
 */
package com.vallaria.overseasdk.usercenter.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mc.ane.SDKExtension;
import com.mc.example.AirRuntime;
import com.nhn.android.naverlogin.OAuthLogin;
import com.vallaria.overseasdk.usercenter.api.AccountApi;
import com.vallaria.overseasdk.usercenter.bean.AreaCode;
import com.vallaria.overseasdk.usercenter.ui.dialog.BindPhoneDialog;
import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.utils.ResourceUtil;
import com.vallaria.support.utils.http.Replies;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

    private AirRuntime air;
    private ActivityController<UserCenterActivity> controller;
    private UserCenterActivity uc;

    @After
    public void tearDown() {
        // Each test assigns controller before any step that can fail, so this teardown always has
        // an activity to destroy.
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutATokenEveryRequestShowsTheInitFailToastAndNothingIsSent() throws Exception {
        // Only gets the server; no runtime logs in, so no token exists.
        AirRuntime.server();
        controller = Robolectric.buildActivity(UserCenterActivity.class).setup();
        uc = controller.get();
        view("btn_bind_phone").performClick();
        // user info, bills, area codes
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(string("toast_init_fail"), ShadowToast.getTextOfLatestToast());
        // a request started from the activity would have shown the loading dialog
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void bindPhoneRefusesEmptyFieldsAndSendsThePickedAreaCode() throws Exception {
        open();
        view("btn_bind_phone").performClick();
        air.until(() -> ShadowDialog.getLatestDialog() instanceof BindPhoneDialog);
        Dialog bind = ShadowDialog.getLatestDialog();
        // the dialog's window is wide enough that each field takes over half the screen
        int half = uc.getWindow().getDecorView().getWidth() / 2;
        assertTrue(find(bind, "et_phone_num").getWidth() > half && find(bind, "et_vercode").getWidth() > half);
        // The server summary changes with any request, so an equal summary later proves nothing
        // was sent.
        String before = AirRuntime.server().summary();
        click(bind, "btn_confirm");
        assertEquals(string("toast_phone_num_empty"), ShadowToast.getTextOfLatestToast());
        click(bind, "btn_request");
        // Requesting a code with no phone number shows the same empty-phone toast again, making
        // two toasts in all.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(string("toast_phone_num_empty"), ShadowToast.getTextOfLatestToast());
        String phone = "01099998888";
        ((EditText) find(bind, "et_phone_num")).setText(phone);
        click(bind, "btn_confirm");
        assertEquals(string("toast_vercode_empty"), ShadowToast.getTextOfLatestToast());
        // Idling 300 ms gives any stray request time to reach the server before the summary is
        // compared.
        air.idle(300);
        assertEquals(before, AirRuntime.server().summary());

        click(bind, "tv_area_code");
        Dialog picker = ShadowDialog.getLatestDialog();
        air.idle(50);
        ((RecyclerView) find(picker, "rv_area")).getChildAt(1).performClick();
        assertFalse(picker.isShowing());
        assertEquals("+1", ((TextView) find(bind, "tv_area_code")).getText().toString());
        click(bind, "btn_request");
        air.until(() -> AirRuntime.server().smsCode(phone) != null);
        List<JSONObject> sms = AirRuntime.server().recorded("sms");
        // The picked area code is sent as its region code, "US".
        assertEquals("US", sms.get(sms.size() - 1).getString("region"));
        // bound: the dialog closes and leaves EventBus
        ((EditText) find(bind, "et_vercode")).setText(AirRuntime.server().smsCode(phone));
        click(bind, "btn_confirm");
        air.until(() -> !bind.isShowing());
        // Once bound, the dialog closes and is no longer registered with EventBus.
        assertFalse(EventBus.getDefault().isRegistered(bind));

        view("btn_bind_phone").performClick();
        // Waits for a new BindPhoneDialog, since the latest dialog could still be the closed one.
        air.until(() -> ShadowDialog.getLatestDialog() != bind && ShadowDialog.getLatestDialog() instanceof BindPhoneDialog);
        Dialog again = ShadowDialog.getLatestDialog();
        // Backing out also closes the dialog and unregisters it.
        click(again, "iv_back");
        assertFalse(again.isShowing());
        assertFalse(EventBus.getDefault().isRegistered(again));
        view("iv_close").performClick();
        assertTrue(uc.isFinishing());
    }

    @Test
    public void withNoAreaCodesTheCodeIsStillRequested() throws Exception {
        open();
        // A dialog built with an empty area-code list still sends the code request.
        Dialog bind = new BindPhoneDialog(uc, new ArrayList<AreaCode>());
        bind.show();
        ((EditText) find(bind, "et_phone_num")).setText("01011112222");
        String before = AirRuntime.server().summary();
        click(bind, "btn_request");
        air.until(() -> !before.equals(AirRuntime.server().summary()));
        // The summary shows one sms request.
        assertTrue(AirRuntime.server().summary().contains("sms: 1/"));
        bind.dismiss();
    }

    @Test
    public void emptyMalformedOrDatalessRepliesReachTheListenerAsFailures() throws Exception {
        open();
        final List<String> results = new ArrayList<>();
        OnRequestListener listener = new OnRequestListener() {
            @Override
            public void onSuccess(Object o) {
                results.add("success");
            }

            @Override
            public void onFail(String msg) {
                results.add("fail");
            }
        };
        // An empty body and a non-JSON body both make fetchUserInfo report onFail.
        for (String body : new String[]{"", "not json"}) {
            try (Replies replies = Replies.open(200, body)) {
                AccountApi.getInstance().fetchUserInfo(uc, listener);
                // Waits for both the reply and the listener's call, so each body is checked on its
                // own.
                air.until(() -> replies.count() == 1 && !results.isEmpty());
            }
        }
        // a bind that succeeded without its data
        try (Replies replies = Replies.open(200, "{\"statusCode\":1}")) {
            // A success status without data still fails the bind.
            AccountApi.getInstance().bindThirdParty(uc, "f1", "fb-token", 1, listener);
            air.until(() -> results.size() == 3);
        }
        assertEquals(Arrays.asList("fail", "fail", "fail"), results);
    }

    @Test
    public void facebookAndNaverBindTheirAccountsAndAFailedSignInShowsItsMessage() throws Exception {
        open();
        TextView tpName = (TextView) view("tv_tp_name");
        socialButton("btn_fb");
        ShadowActivity.IntentForResult facebook = shadowOf(uc).getNextStartedActivityForResult();
        // 64206 is the request code of the Facebook login screen; its result carries the token and
        // user id.
        assertEquals(64206, facebook.requestCode);
        shadowOf(uc).receiveResult(facebook.intent, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "fb-token").putExtra("user_id", "f1"));
        waitFor(tpName, "FACEBOOK");

        // The Naver button is shown while "naver_clientId" is in the meta-data, and clicking it
        // starts the Naver login activity.
        assertEquals(View.VISIBLE, find(socialButton("btn_naver"), "btn_naver").getVisibility());
        assertEquals("com.nhn.android.naverlogin.ui.OAuthLoginActivity",
                shadowOf(uc).getNextStartedActivity().getComponent().getClassName());
        // Completes the Naver login with a token, which leads to the bind.
        OAuthLogin.getInstance().loginScreenSucceeded("naver-token");
        waitFor(tpName, "NAVER");

        Dialog social = socialButton("btn_google");
        // A canceled Google result is reported as status 12501 in a toast, and the social dialog
        // stays open.
        shadowOf(uc).receiveResult(shadowOf(uc).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("google login failed, statusCode = 12501", ShadowToast.getTextOfLatestToast());
        assertTrue(social.isShowing());
        click(social, "iv_back");
        assertFalse(social.isShowing());

        // Removing "naver_clientId" from the app's meta-data hides the Naver button the next time
        // the dialog opens.
        shadowOf(uc.getPackageManager()).getInternalMutablePackageInfo(uc.getPackageName())
                .applicationInfo.metaData.remove("naver_clientId");
        assertEquals(View.GONE, find(socialButton(null), "btn_naver").getVisibility());
    }

    /**
     * Logs in, builds the activity, and waits for the account text and the bill adapter before any
     * test step runs.
     */
    private void open() throws Exception {
        air = new AirRuntime(new SDKExtension(), null);
        air.initAndLogin();
        controller = Robolectric.buildActivity(UserCenterActivity.class).setup();
        uc = controller.get();
        RecyclerView bills = (RecyclerView) view("rv_bill");
        air.until(() -> ((TextView) view("tv_account")).length() != 0 && bills.getAdapter() != null);
        // a new account has no bills: the server sends none
        assertEquals(0, bills.getAdapter().getItemCount());
    }

    /** Opens the bind-account dialog and clicks the button (none if null). */
    private Dialog socialButton(String button) {
        // Every call opens a new bind dialog, and the latest dialog is returned.
        view("btn_bind_social").performClick();
        Dialog social = ShadowDialog.getLatestDialog();
        if (button != null) {
            click(social, button);
        }
        return social;
    }

    private void waitFor(TextView view, String text) throws Exception {
        // Polls until the text matches; the assert repeats the check so a mismatch is reported
        // clearly.
        air.until(() -> text.equals(view.getText().toString()));
        assertEquals(text, view.getText().toString());
    }

    private String string(String name) {
        // Reads a string resource by name, for comparing with toast texts.
        return ResourceUtil.findStringByName(uc, name);
    }

    private View view(String name) {
        return uc.findViewById(ResourceUtil.findViewIdByName(uc, name));
    }

    private View find(Dialog dialog, String name) {
        return dialog.findViewById(ResourceUtil.findViewIdByName(uc, name));
    }

    private void click(Dialog dialog, String name) {
        find(dialog, name).performClick();
    }
}
