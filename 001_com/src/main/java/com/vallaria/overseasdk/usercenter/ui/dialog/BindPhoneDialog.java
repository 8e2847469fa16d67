/*
 * Dialog for binding a phone number: the user picks an area code, requests an SMS code, then
 * confirms with the phone and the code. The area code starts as the list's first entry and changes
 * when AreaCodeDialog, opened from the area text, posts an AreaCodeEvent that refreshAreaCode
 * receives while this dialog is registered on EventBus. A successful bind posts a BindPhoneEvent
 * carrying the phone and closes the dialog, and failures of either request get no handling.
 */
package com.vallaria.overseasdk.usercenter.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vallaria.overseasdk.usercenter.api.AccountApi;
import com.vallaria.overseasdk.usercenter.bean.AreaCode;
import com.vallaria.overseasdk.usercenter.bean.AreaCodeEvent;
import com.vallaria.overseasdk.usercenter.bean.BindPhoneEvent;
import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.utils.ResourceUtil;
import com.vallaria.support.utils.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 绑定手机号Dialog
 */
public final class BindPhoneDialog extends BaseDialog implements View.OnClickListener{

    private List<AreaCode> areaCodes;
    /**
     * Holds the area whose getCode is sent to the server, while areaCodeText shows its getNum; the
     * two are always set together.
     */
    private AreaCode selectedArea;
    private TextView areaCodeText;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button requestButton;
    private Button confirmButton;

    /**
     * Registers with EventBus so it can receive area codes chosen in AreaCodeDialog, until it is
     * dismissed.
     */
    public BindPhoneDialog(@NonNull Context context, List<AreaCode> areaCodes) {
        super(context);
        this.areaCodes = areaCodes;

        setContentView(ResourceUtil.findLayoutIdByName(context, "mc_dialog_bind_phone"));
        initBackButton(context);

        areaCodeText = (TextView) findViewById(ResourceUtil.findViewIdByName(context, "tv_area_code"));
        areaCodeText.setOnClickListener(this);
        phoneEdit = (EditText) findViewById(ResourceUtil.findViewIdByName(context, "et_phone_num"));
        codeEdit = (EditText) findViewById(ResourceUtil.findViewIdByName(context, "et_vercode"));
        requestButton = (Button) findViewById(ResourceUtil.findViewIdByName(context, "btn_request"));
        requestButton.setOnClickListener(this);
        confirmButton = (Button) findViewById(ResourceUtil.findViewIdByName(context, "btn_confirm"));
        confirmButton.setOnClickListener(this);
        EventBus.getDefault().register(this);
        // Defaults to the first code. With a null or empty list selectedArea stays null, and the
        // send and confirm actions send no area code.
        if(this.areaCodes != null && areaCodes.size()>0) {
            areaCodeText.setText(areaCodes.get(0).getNum());
            selectedArea = areaCodes.get(0);
        }
    }

    /**
     * Runs on the main thread, as EventBus MAIN mode guarantees, so touching areaCodeText is
     * allowed even if the event is posted from another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void refreshAreaCode(AreaCodeEvent event) {
        areaCodeText .setText(event.getAreaCode().getNum());
        selectedArea = event.getAreaCode();
    }

    @Override
    public final void onClick(View v) {
        // Checks run in order: an empty phone shows its toast first, and only a non-empty phone
        // goes on to the code check, so each tap shows at most one toast.
        if (v == confirmButton) {
            final String phone = phoneEdit.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(getContext(), ResourceUtil.findStringByName(getContext(), "toast_phone_num_empty"));
            } else {
                String code = codeEdit.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.show(getContext(), ResourceUtil.findStringByName(getContext(), "toast_vercode_empty"));
                } else {
                    // 请求服务器
                    AccountApi.getInstance().bindPhone(getContext(), phone, code, selectedArea == null ? null : selectedArea.getCode(),
                            new OnRequestListener() {
                        // Runs when the server accepts the bind; phone is final so this callback
                        // can capture it.
                        @Override
                        public void onSuccess(Object o) {
                            // 返回上一级页面
                            EventBus.getDefault().post(new BindPhoneEvent(phone));
                            // The bind result is posted before dismissing.
                            BindPhoneDialog.this.dismiss();
                        }

                        @Override
                        public void onFail(String msg) {
                            // Nothing
                        }
                    });
                }
            }
        } else if (v == requestButton) {
            // Requesting an SMS needs only a phone number; the code field is not read here, and
            // neither outcome gives any feedback.
            final String phone = phoneEdit.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(getContext(), ResourceUtil.findStringByName(getContext(), "toast_phone_num_empty"));
            } else {
                AccountApi.getInstance().sendSms(getContext(), phone, selectedArea == null ? null : selectedArea.getCode(),
                        new OnRequestListener() {
                    @Override
                    public void onSuccess(Object o) {
                    }

                    @Override
                    public void onFail(String msg) {
                        // Nothing
                    }
                });
            }
        } else if (v == areaCodeText) {
            // Passes the same list, so any code picked there is one of this dialog's entries; the
            // pick comes back through refreshAreaCode, not as a return value.
            new AreaCodeDialog(getContext(), areaCodes).show();
        }
    }

    /**
     * Pairs with the register call in the constructor, so a stopped dialog no longer receives
     * area-code events and is not held by EventBus.
     */
    @Override
    protected final void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
