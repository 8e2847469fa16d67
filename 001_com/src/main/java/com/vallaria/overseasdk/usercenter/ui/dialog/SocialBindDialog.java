/*
 * Dialog for binding a Google, Facebook or Naver account to the current user. Each button asks the
 * hosting UserCenterActivity to run that provider's login. On success it posts a BindSocialEvent
 * whose value is the provider name, a colon and the token, then closes; on failure it shows the
 * message as a toast and stays open. The Naver button appears only when a client id is configured.
 */
package com.vallaria.overseasdk.usercenter.ui.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.vallaria.overseasdk.usercenter.bean.BindSocialEvent;
import com.vallaria.overseasdk.usercenter.listener.OnBindListener;
import com.vallaria.overseasdk.usercenter.ui.activity.UserCenterActivity;
import com.vallaria.support.utils.MetadataUtil;
import com.vallaria.support.utils.ResourceUtil;
import com.vallaria.support.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 绑定第三方账号Dialog
 */
public final class SocialBindDialog extends BaseDialog {

    private Button naverButton;
    /**
     * The activity must be a UserCenterActivity, since each click casts it to one; any other
     * activity makes the first tap throw a ClassCastException.
     */
    public SocialBindDialog(@NonNull final Activity activity) {
        super(activity);
        setContentView(ResourceUtil.findLayoutIdByName(activity, "mc_dialog_bind_social_account"));
        initBackButton(activity);

        naverButton = (Button) findViewById(ResourceUtil.findViewIdByName(activity, "btn_naver"));

        // The client id is looked up first as a string resource and, only if that is empty, as
        // manifest metadata; the Naver button is hidden only when both are empty.
        String clientId = ResourceUtil.findStringByName(activity, "naver_clientId");
        if (TextUtils.isEmpty(clientId)) {
            clientId = MetadataUtil.getStringMeta(activity, "naver_clientId");

            if (TextUtils.isEmpty(clientId)) {
                naverButton.setVisibility(View.GONE);
            } else {
                naverButton.setVisibility(View.VISIBLE);
            }
        } else {
            naverButton.setVisibility(View.VISIBLE);
        }
        
        // 第三方账号-谷歌登录
        findViewById(ResourceUtil.findViewIdByName(activity, "btn_google")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserCenterActivity) activity).loginWithGoogle(new OnBindListener() {
                    @Override
                    public void onSuccess(String token) {
                        // With a token of abc the posted value is GOOGLE:abc; the prefix marks the
                        // provider inside the single string the event carries, as the Facebook and
                        // Naver handlers do with their own names.
                        EventBus.getDefault().post(new BindSocialEvent("GOOGLE:" + token));
                        SocialBindDialog.this.dismiss();
                    }

                    @Override
                    public void onFail(String msg) {
                        // On failure the dialog is not dismissed, so all three buttons stay
                        // usable.
                        ToastUtils.show(activity, msg);
                    }
                });
            }
        });
        
        // 第三方账号-Fb登录
        findViewById(ResourceUtil.findViewIdByName(activity, "btn_fb")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserCenterActivity) activity).loginWithFacebook(new OnBindListener() {
                    @Override
                    public void onSuccess(String token) {
                        EventBus.getDefault().post(new BindSocialEvent("FACEBOOK:" + token));
                        SocialBindDialog.this.dismiss();
                    }

                    @Override
                    public void onFail(String msg) {
                        ToastUtils.show(activity, msg);
                    }
                });
            }
        });
        
        // 第三方账号-Naver登录
        naverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserCenterActivity) activity).loginWithNaver(new OnBindListener() {
                    @Override
                    public void onSuccess(String token) {
                        EventBus.getDefault().post(new BindSocialEvent("NAVER:" + token));
                        SocialBindDialog.this.dismiss();
                    }

                    @Override
                    public void onFail(String msg) {
                        ToastUtils.show(activity, msg);
                    }
                });
            }
        });
    }
}
