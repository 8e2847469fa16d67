/*
 * Base for the user-center dialogs: applies the dialog_parent style, adjusts density for the
 * hosting Activity, and wires a back view that dismisses the dialog and then calls onBackClicked.
 */
package com.vallaria.overseasdk.usercenter.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.vallaria.support.utils.AutoUtils;
import com.vallaria.support.utils.ResourceUtil;

/**
 * 用户中心相关Dialog的基类Dialog
 */
public class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context) {
        super(context, ResourceUtil.findStyleIdByName(context, "dialog_parent"));

        // A non-Activity context fails the cast; the exception is caught, so the dialog is still
        // built, only without the density adjustment.
        try {
            AutoUtils.setAutoDensity((Activity) context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Call this after setContentView, and the layout must hold an iv_back view, or setting the
     * listener fails on a null view.
     */
    protected final void initBackButton(final Context context) {
        View backView = findViewById(ResourceUtil.findViewIdByName(context, "iv_back"));
        backView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
                BaseDialog.this.dismiss();
                onBackClicked();
           }
        });
    }

    /**
     * Hook that runs after the dialog has been dismissed by the back view.
     */
    protected void onBackClicked() {
        // do nothing
    }
}
