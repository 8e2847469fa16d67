/*
 * Builds the user center from resources looked up by name, then fetches account details and
 * recharge history and shows them as they arrive; a failed request leaves its views untouched. The
 * bind-phone button fetches area codes before opening its dialog, and the other bind button opens
 * a social-binding dialog. Results return as EventBus events, so the activity registers in
 * onCreate and unregisters in onDestroy. A social event triggers a server bind whose answer
 * replaces the shown third-party name. Sign-ins started here depend on onActivityResult forwarding
 * results, and a static weak reference lets closeShowing finish the screen.
 */
package com.vallaria.overseasdk.usercenter.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.vallaria.overseasdk.login.constants.LoginConstant;
import com.vallaria.overseasdk.platform.facebook.FacebookFactory;
import com.vallaria.overseasdk.platform.google.GoogleLogin;
import com.vallaria.overseasdk.platform.naver.NaverLogin;
import com.vallaria.overseasdk.usercenter.adapter.BillAdapter;
import com.vallaria.overseasdk.usercenter.api.AccountApi;
import com.vallaria.overseasdk.usercenter.bean.AreaCode;
import com.vallaria.overseasdk.usercenter.bean.BindPhoneEvent;
import com.vallaria.overseasdk.usercenter.bean.BindSocialEvent;
import com.vallaria.overseasdk.usercenter.bean.Order;
import com.vallaria.overseasdk.usercenter.bean.OrderManager;
import com.vallaria.overseasdk.usercenter.bean.UserInfo;
import com.vallaria.overseasdk.usercenter.listener.OnBindListener;
import com.vallaria.overseasdk.usercenter.ui.dialog.BindPhoneDialog;
import com.vallaria.overseasdk.usercenter.ui.dialog.SocialBindDialog;
import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.ui.BaseActivity;
import com.vallaria.support.utils.ResourceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户中心：账号信息、充值记录、绑定手机号及第三方账号
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Points to the most recently created screen; it is held weakly, so a destroyed activity can
     * still be garbage-collected, and closeShowing reads it.
     */
    private static WeakReference<UserCenterActivity> sShowing;

    private TextView accountText, phoneText, tpNameText;
    private RecyclerView billView;
    private View bindPhoneButton, bindSocialButton, closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.findLayoutIdByName(this, "mc_user_center"));
        accountText = (TextView) findViewByName("tv_account");
        phoneText = (TextView) findViewByName("tv_phone");
        tpNameText = (TextView) findViewByName("tv_tp_name");
        billView = (RecyclerView) findViewByName("rv_bill");
        // A RecyclerView lays out nothing without a layout manager; this one gives a vertical
        // list.
        billView.setLayoutManager(new LinearLayoutManager(this));
        bindPhoneButton = findViewByName("btn_bind_phone");
        bindSocialButton = findViewByName("btn_bind_social");
        closeButton = findViewByName("iv_close");
        bindPhoneButton.setOnClickListener(this);
        bindSocialButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Paired with the unregister in onDestroy, this lets the @Subscribe methods below receive
        // bind events only while the screen exists.
        EventBus.getDefault().register(this);
        // Each onCreate overwrites the reference, so only the newest instance can be closed
        // through closeShowing.
        sShowing = new WeakReference<>(this);

        AccountApi.getInstance().fetchUserInfo(this, new OnRequestListener() {
            @Override
            public void onSuccess(Object o) {
                UserInfo userInfo = (UserInfo) o;
                accountText.setText(userInfo.getAccountId());
                phoneText.setText(userInfo.getPhone());
                tpNameText.setText(userInfo.getTpName());
            }

            @Override
            public void onFail(String msg) {
            }
        });
        // Passes 0 and 20 as the paging arguments of the recharge request; the list stays empty
        // until this answer arrives.
        AccountApi.getInstance().fetchRecharges(this, 0, 20, new OnRequestListener() {
            @Override
            public void onSuccess(Object o) {
                // 没有充值记录时服务器给出的是null
                List<Order> orders = o == null ? new ArrayList<Order>() : ((OrderManager) o).getOrders();
                billView.setAdapter(new BillAdapter(UserCenterActivity.this, orders));
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    /**
     * Resolves a view through its id name in the app's package; an unknown name resolves to id 0.
     */
    private View findViewByName(String name) {
        return findViewById(ResourceUtil.findViewIdByName(this, name));
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by identity against the three stored buttons; a click from any
        // other view does nothing.
        if (v == bindPhoneButton) {
            // Area codes are fetched again on every click, and the dialog opens only after they
            // arrive; on failure, no dialog appears.
            AccountApi.getInstance().fetchAreaCodes(this, new OnRequestListener() {
                @Override
                @SuppressWarnings("unchecked")
                public void onSuccess(Object o) {
                    // The unchecked cast relies on fetchAreaCodes delivering a List of AreaCode.
                    new BindPhoneDialog(UserCenterActivity.this, (List<AreaCode>) o).show();
                }

                @Override
                public void onFail(String msg) {
                }
            });
        } else if (v == bindSocialButton) {
            new SocialBindDialog(this).show();
        } else if (v == closeButton) {
            finish();
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the view can be updated even when
     * the event is posted from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindPhone(BindPhoneEvent event) {
        phoneText.setText(event.getPhone());
    }

    /**
     * 第三方授权成功后把该账号绑定到当前账号
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindSocial(BindSocialEvent event) {
        // A limit of 2 splits only at the first colon: "GOOGLE:a:b" gives ["GOOGLE", "a:b"], so
        // the token keeps its own colons.
        String[] providerAndToken = event.getProviderAndToken().split(":", 2);
        int tpType;
        if ("GOOGLE".equals(providerAndToken[0])) {
            tpType = LoginConstant.OAuthType.GOOGLE;
        } else if ("FACEBOOK".equals(providerAndToken[0])) {
            tpType = LoginConstant.OAuthType.FACEBOOK;
        } else {
            // Any prefix other than GOOGLE or FACEBOOK, not only NAVER, is bound as the Naver
            // type.
            tpType = LoginConstant.OAuthType.NAVER;
        }
        // Sends an empty string as the second argument along with the token; on success, the
        // answer is a String that becomes the shown third-party name.
        AccountApi.getInstance().bindThirdParty(this, "", providerAndToken[1], tpType, new OnRequestListener() {
            @Override
            public void onSuccess(Object o) {
                tpNameText.setText((String) o);
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    /**
     * Each sign-in helper reports through its own listener interface; BindCallback implements all
     * three so that any of them can drive the same OnBindListener.
     */
    public void loginWithGoogle(OnBindListener listener) {
        GoogleLogin.getInstance().login(this, new BindCallback(listener));
    }

    public void loginWithFacebook(OnBindListener listener) {
        FacebookFactory.getInstance().login(this, new BindCallback(listener));
    }

    public void loginWithNaver(OnBindListener listener) {
        NaverLogin.getInstance().login(this, new BindCallback(listener));
    }

    /**
     * 第三方授权的结果交给绑定监听：成功时只带授权token
     */
    private static final class BindCallback implements NaverLogin.OnNaverLoginListener,
            GoogleLogin.OnGoogleLoginListener, FacebookFactory.OnFacebookLoginListener {
        /**
         * The class is static, so it holds only the bind listener and no reference to the
         * activity.
         */
        private final OnBindListener listener;

        BindCallback(OnBindListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(String accessToken) {
            listener.onSuccess(accessToken);
        }

        @Override
        public void onSuccess(String userId, String accessToken) {
            listener.onSuccess(accessToken);
        }

        @Override
        public void onFail(String error) {
            listener.onFail(error);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both helpers receive every result: GoogleLogin filters by its own request code, and
        // FacebookFactory leaves the matching to its CallbackManager.
        GoogleLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        FacebookFactory.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching views that are being
        // torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 关闭正在显示的用户中心（McSdkImpl.closeUserCenter）
     */
    public static void closeShowing() {
        // Null when no screen has been created, or when the last one has been garbage-collected.
        UserCenterActivity activity = sShowing == null ? null : sShowing.get();
        if (activity != null) {
            activity.finish();
        }
    }
}
