/*
 * Runs the user center end to end. After login it creates three ONE store orders of 100, 200 and
 * 300, then opens the center through the "userCenter" call. UserCenterActivity is built from the
 * intent that call started. The test checks the loading dialog, the account id, the bill list and
 * its row colors, binds a phone with the SMS code the server recorded, binds a Google account
 * through request code 9001, and finally closes the center with closeUserCenter. The id and view
 * helpers look resources up by name through ResourceUtil.
 */
package com.vallaria.overseasdk.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mc.ane.SDKExtension;
import com.mc.example.AirRuntime;
import com.vallaria.overseasdk.usercenter.ui.activity.UserCenterActivity;
import com.vallaria.overseasdk.usercenter.ui.dialog.BindPhoneDialog;
import com.vallaria.support.constants.PayConstant;
import com.vallaria.support.dialog.LoadingDialog;
import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.network.PayRequestController;
import com.vallaria.support.utils.ResourceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class McSdkUserCenterTest {

    /** The user center: the account and its bills (striped in portrait), a phone and a Google account bound, closeUserCenter. */
    @Test
    public void userCenterShowsTheAccountAndBillsAndBindsAPhoneAndAnAccount() throws Exception {
        AirRuntime air = new AirRuntime(new SDKExtension(), null);
        // initAndLogin returns the login reply as JSON; its "userid" is what the account field
        // must show.
        String userId = new JSONObject(air.initAndLogin()).getString("userid");
        // A one-slot counter the anonymous listeners can increment; the until call below waits for
        // all three orders.
        final int[] made = {0};
        for (int amount : new int[]{100, 200, 300}) {
            PayRequestController.getInstance().createOrder(air.activity, amount, "gems", "", "1", "r1", "gem",
                    "", PayConstant.PayType.ONESTORE, new OnRequestListener() {
                        @Override
                        public void onSuccess(Object o) {
                            made[0]++;
                        }

                        @Override
                        public void onFail(String msg) {
                        }
                    });
        }
        air.until(() -> made[0] >= 3);

        air.call("userCenter");
        // The "userCenter" call only starts the activity, so the test builds it itself from the
        // same intent.
        Intent started = shadowOf(air.activity).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<UserCenterActivity> controller = Robolectric.buildActivity(UserCenterActivity.class,
                started).create();
        UserCenterActivity uc = controller.get();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog is already showing after create(), before any data has arrived.
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        // The activity must be resumed and visible for the RecyclerView to lay out its rows.
        controller.start().postCreate(null).resume().visible();
        TextView account = (TextView) view(uc, "tv_account");
        RecyclerView bills = (RecyclerView) view(uc, "rv_bill");
        air.until(() -> bills.getChildCount() >= 3 && account.length() != 0);
        // The dialog is dismissed once the account and bills have loaded.
        assertFalse(loading.isShowing());
        assertEquals(userId, account.getText().toString());
        assertEquals(3, bills.getAdapter().getItemCount());
        // The first row shows 300, the last order created, so the newest bill is listed first.
        assertEquals("300", ((TextView) bills.getChildAt(0).findViewById(id(uc, "tv_amount"))).getText().toString());
        int gray = uc.getResources().getColor(ResourceUtil.findColorIdByName(uc, "mc_light_gray"));
        // Rows alternate white and mc_light_gray starting with white, so row 1 is gray.
        int[] stripes = {0xFFFFFFFF, gray, 0xFFFFFFFF};
        for (int i = 0; i < 3; i++) {
            assertEquals(stripes[i], ((ColorDrawable) bills.getChildAt(i).getBackground()).getColor());
        }

        view(uc, "btn_bind_phone").performClick();
        air.until(() -> ShadowDialog.getLatestDialog() instanceof BindPhoneDialog);
        Dialog bind = ShadowDialog.getLatestDialog();
        // The bind dialog starts with +82 as its area code.
        assertEquals("+82", ((TextView) bind.findViewById(id(uc, "tv_area_code"))).getText().toString());
        String phone = "01012345678";
        ((EditText) bind.findViewById(id(uc, "et_phone_num"))).setText(phone);
        bind.findViewById(id(uc, "btn_request")).performClick();
        // The server records the code it would send by SMS, and the test types that code in.
        air.until(() -> AirRuntime.server().smsCode(phone) != null);
        ((EditText) bind.findViewById(id(uc, "et_vercode"))).setText(AirRuntime.server().smsCode(phone));
        bind.findViewById(id(uc, "btn_confirm")).performClick();
        TextView phoneText = (TextView) view(uc, "tv_phone");
        air.until(() -> phoneText.length() != 0);
        assertEquals(phone, phoneText.getText().toString());
        // A successful bind closes the dialog and fills the phone field.
        assertFalse(bind.isShowing());

        view(uc, "btn_bind_social").performClick();
        ShadowDialog.getLatestDialog().findViewById(id(uc, "btn_google")).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(uc).getNextStartedActivityForResult();
        // 9001 is the request code of the Google sign-in screen; its result carries the account id
        // and token.
        assertEquals(9001, signIn.requestCode);
        shadowOf(uc).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "g1").putExtra("id_token", "google-token"));
        TextView tpName = (TextView) view(uc, "tv_tp_name");
        air.until(() -> tpName.length() != 0);
        // The bound provider is shown by name once the bind reply arrives.
        assertEquals("GOOGLE", tpName.getText().toString());

        McSdk.getInstance().closeUserCenter();
        // closeUserCenter finishes the open user center activity.
        assertTrue(uc.isFinishing());
        controller.pause().stop().destroy();
    }

    private static int id(Activity activity, String name) {
        // Resolves a view id from its resource name, so layouts are read without generated R
        // constants.
        return ResourceUtil.findViewIdByName(activity, name);
    }

    private static View view(Activity activity, String name) {
        return activity.findViewById(id(activity, name));
    }
}
