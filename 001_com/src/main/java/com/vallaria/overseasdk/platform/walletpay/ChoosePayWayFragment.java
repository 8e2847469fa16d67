/*
 * Shows a full-screen dialog that cannot be cancelled, offering three buttons: close, Google Play,
 * and web payment. showPayWayChooser creates the fragment, sets the caller's callback directly on
 * it, and shows it. onCreateView inflates a layout found by resource name and binds the three
 * buttons. onClick forwards the pressed button to the callback and dismisses the dialog. The
 * callback is held only in a field, not in the arguments.
 */
package com.vallaria.overseasdk.platform.walletpay;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.vallaria.support.utils.ResourceUtil;

public final class ChoosePayWayFragment extends DialogFragment implements View.OnClickListener {

    private Context context;
    private IChoose listener;
    private View rootView;
    private View closeButton, googlePayButton, webPayButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The context is stored first because findViewByName needs it to turn view names into ids.
        context = inflater.getContext();
        rootView = inflater.inflate(ResourceUtil.findLayoutIdByName(context, "mc_show_payway"), container, false);
        closeButton = findViewByName("btn_payway_close");
        googlePayButton = findViewByName("btn_choose_google_pay");
        webPayButton = findViewByName("btn_choose_web_pay");
        // bindClickListener skips any button the layout lacks, so a missing view does not throw
        // here.
        bindClickListener(closeButton);
        bindClickListener(googlePayButton);
        bindClickListener(webPayButton);

        // The transparent background lets the layout draw its own frame. The full-screen size is
        // set again in onStart, once the dialog is showing.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Back presses and touches outside the dialog do not close it. Only a button does.
        getDialog().setCancelable(false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the title bar. It is set in onCreate, before the dialog is built.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Both checks guard the case where no dialog or window exists yet.
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
    }

    private void bindClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    private View findViewByName(String name) {
        int id = ResourceUtil.findViewIdByName(context, name);
        // The id comes from ResourceUtil by name, so the layout only needs views with these names.
        return rootView.findViewById(id);
    }

    /**
     * A chooser rebuilt by the system after a restart has no listener; its buttons only close it.
     */
    @Override
    public void onClick(View v) {
        if (listener == null) {
            dismiss();
        } else if (v.equals(closeButton)) {
            listener.onClose();
            dismiss();
        } else if (v.equals(googlePayButton)) {
            listener.onGooglePay();
            dismiss();
        } else if (v.equals(webPayButton)) {
            listener.onWebPay();
            dismiss();
        }
    }

    public static void showPayWayChooser(Activity activity, IChoose listener) {
        ChoosePayWayFragment cf = new ChoosePayWayFragment();
        // No arguments are kept. The listener is a plain field, so a chooser the system rebuilds
        // has none.
        cf.setArguments(null);
        cf.listener = listener;
        // The tag names this dialog in the activity's fragment manager.
        cf.show(activity.getFragmentManager(), "ChoosePayWayFragment");
    }

    /**
     * While a listener is set, one of these runs per button press, and the dialog then closes.
     */
    interface IChoose {
        void onClose();

        void onGooglePay();

        void onWebPay();
    }

}
