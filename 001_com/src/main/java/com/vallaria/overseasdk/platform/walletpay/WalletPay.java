/*
 * Runs payments through a separate wallet app. pay reads the wallet package and the wallet SKU for
 * the product and keeps the order id as the payload. If the wallet is installed, pay starts its
 * payment activity for a result; otherwise it shows a chooser to close, install the wallet from
 * Google Play, or pay on a web page. onActivityResult turns the wallet's reply into success or
 * failure for the global pay listener. On success it splits the returned data into payload,
 * purchase JSON, signature and state, then passes a combined sign to OrderUtil.save and
 * PayUtil.requestSendCoin.
 */
package com.vallaria.overseasdk.platform.walletpay;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.vallaria.overseasdk.pay.ui.PayActivity;
import com.vallaria.support.commoninterface.IPayment;
import com.vallaria.support.constants.PayConstant;
import com.vallaria.support.listener.ListenerContainer;
import com.vallaria.support.utils.Base64;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.OrderUtil;
import com.vallaria.support.utils.PayUtil;
import com.vallaria.support.utils.ToastUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WalletPay implements IPayment {

    private static WalletPay sWalletPay;
    /**
     * Weak, so the singleton does not keep the init activity alive. get() returns null once that
     * activity is collected.
     */
    private WeakReference<Activity> actWeakReference;
    /**
     * Shared state set by pay and read later by startWalletPay and the install monitor. A second
     * pay call overwrites the first one's values.
     */
    private String walletPn;
    private String walletPayload;
    private String walletSkuId;
    private String serviceName = "com.muter.wallet.OrderService";

    private final String RESPONSE_CODE_KEY = "RESPONSE_CODE_KEY";
    private final String RESPONSE_ORDER_KEY = "RESPONSE_ORDER_KEY";
    /**
     * String.split reads its argument as a regex, where "$" means end of input. So "#$" splits
     * only at a trailing "#". SEP_STRING2 escapes the dollar to match the literal two-character
     * separator.
     */
    private final String SEP_STRING = "#$";
    private final String SEP_STRING2 = "#\\$";
    private final String tag = "WalletPay";
    /**
     * Lets onActivityResult recognise the wallet's reply among the host's other results.
     */
    private final int WALLET_PAY_REQUEST_CODE = 30003;
    private final String WALLET_CODE = "WALLET_CODE";
    private final String WALLET_MSG = "WALLET_MSG";
    private final String WALLET_DATA = "WALLET_DATA";
    private final String PAYLOAD = "PAYLOAD";
    private final String SKUID = "SKUID";
    private final int WALLET_CODE_SUCCESS = 0;
    private final int WALLET_CODE_FAIL = -1;

    public WalletPay() {
    }

    public static WalletPay getInstance() {
        if (sWalletPay == null) {
            synchronized (WalletPay.class) {
                if (sWalletPay == null) {
                    sWalletPay = new WalletPay();
                }
            }
        }
        return sWalletPay;
    }

    @Override
    public void init(final Activity activity) {
        actWeakReference = new WeakReference<>(activity);
        walletPn = WalletPayManager.getInstance().getWalletPkgName(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PayUtil.compensation(activity, PayConstant.PayType.GOOGLE);
            }
        });
    }

    @Override
    public void pay(Activity activity, String productId, String orderId) {
        walletPn = WalletPayManager.getInstance().getWalletPkgName(activity);
        walletSkuId = WalletPayManager.getInstance().getPrefString(activity, productId);
        walletPayload = orderId;
        // When the wallet is missing, the listener hears nothing until the user picks in the
        // chooser or the host activity resumes after the store.
        boolean walletInstalled = WalletPayManager.getInstance().isWalletInstalled(activity);
        if (walletInstalled) {
            LogUtil.i(tag, "wallet installed: " + walletPn + "walletSkuId: " + walletSkuId + ",walletPayload: " + walletPayload);
            startWalletPay(activity);
        } else {
            LogUtil.i(tag, "wallet start install");
            showChoosePayWayFragment(activity);
        }
    }

    private void showChoosePayWayFragment(final Activity activity) {
        ChoosePayWayFragment.showPayWayChooser(activity, new ChoosePayWayFragment.IChoose() {
            @Override
            public void onClose() {
                LogUtil.i(tag, "showChoosePayWayFragment onClose");
                // Closing the chooser counts as a failed payment.
                notifyFail();
            }

            @Override
            public void onGooglePay() {
                // Opens the store page first, then waits for the host activity to resume before
                // checking the install again.
                tryInstall(activity);
                monitorInstallChange(activity);
            }

            @Override
            public void onWebPay() {
                // Web payment opens PayActivity with the pending URL. No success or failure is
                // reported from here.
                Intent intent = new Intent(activity, PayActivity.class);
                intent.putExtra("url", WalletPayManager.getInstance().getPendingUrl());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so the host can forward every result to this method.
        if (WALLET_PAY_REQUEST_CODE == requestCode) {
            LogUtil.i(tag, "onActivityResult::enterWalletOnActivityResult: ");
            if (data == null) {
                LogUtil.i(tag, "onActivityResult::data null");
                notifyFail();
            } else {
                // A reply without WALLET_CODE reads as 0, which is the success value.
                int code = data.getIntExtra(WALLET_CODE, 0);
                String msg = data.getStringExtra(WALLET_MSG);
                LogUtil.i(tag, "onActivityResult::requestCode: " + code + ",msg: " + msg + ",data: " + data);
                if (code == WALLET_CODE_SUCCESS) {
                    String wallet_data = data.getStringExtra(WALLET_DATA);
                    // The listener hears success before delivery is requested. Delivery uses the
                    // activity from init, not the one that started the payment.
                    notifySuccess();
                    requestDelivery(actWeakReference.get(), wallet_data);
                } else {
                    notifyFail();
                    LogUtil.e(tag, msg);
                    ToastUtils.show(actWeakReference.get(), msg);
                }
            }
        }
    }

    private void notifySuccess() {
        // The pay listener is a global static field. When it is null, the outcome is only logged.
        if (ListenerContainer.sOnPayListenter != null) {
            ListenerContainer.sOnPayListenter.onSuccess();
        } else {
            android.util.Log.e("yoyo", "ListenerContainer.sOnPayListenter == null");
        }
    }

    private void notifyFail() {
        if (ListenerContainer.sOnPayListenter != null) {
            ListenerContainer.sOnPayListenter.onFail();
        } else {
            android.util.Log.e("yoyo", "ListenerContainer.sOnPayListenter == null");
        }
    }

    @Override
    public void onDestroy() {
    }

    private void tryInstall(Activity activity) {
        tryGooglePlayInstallWallet(activity);
    }

    private void addExePermission(File file) {
        try {
            String command = "chmod 777 " + file.getAbsolutePath();
            Runtime runtime = Runtime.getRuntime();
            Process proc = runtime.exec(command);
            proc.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void tryLocalInstall(Activity activity) {
        File file = WalletPayManager.getInstance().getWalletApkFile(activity);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            // On API levels after N (25 and up), the APK is shared as a content URI through this
            // app's FileProvider with authority "<package>.fileprovider", plus grant flags. Lower
            // levels use a plain file URI.
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(tag, "local install fail:pn: " + walletPn);
            e.printStackTrace();
            // Logs the wallet package and rethrows, so the caller still sees the failure.
            throw e;
        }
    }

    private void tryGooglePlayInstallWallet(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The details link targets the wallet package through the market scheme.
        intent.setData(Uri.parse("market://details?id=" + walletPn));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(intent, 0);
        // Pins the intent to the first handler whose package name contains the Google Play Store
        // package, so the store opens instead of a chooser.
        for (ResolveInfo info : appList) {
            if (info.activityInfo.applicationInfo.packageName.contains("com.android.vending")) {
                intent.setPackage(info.activityInfo.applicationInfo.packageName);
                break;
            }
        }
        // If nothing can handle the market link, the Play web page is opened instead.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            LogUtil.i(tag, "startGooglePlay install wallet: " + walletPn);
            context.startActivity(intent);
        } else {
            LogUtil.i(tag, "start browser install wallet: " + walletPn);
            intent.setDataAndType(Uri.parse("https://play.google.com/store/apps/details?id=" + walletPn), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    //启动wallet去支付
    private void startWalletPay(Activity activity) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(walletPn, "com.muter.wallet.WalletActivity"));
        intent.putExtra(PAYLOAD, walletPayload);
        intent.putExtra(SKUID, walletSkuId);
        // Clearing FLAG_ACTIVITY_NEW_TASK keeps the wallet in the caller's task. With that flag,
        // startActivityForResult gets an immediate cancel instead of the wallet's real result.
        int flags = intent.getFlags() & (~Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(flags);
        // Explicit component in walletPn. The reply comes back to onActivityResult with
        // WALLET_PAY_REQUEST_CODE.
        activity.startActivityForResult(intent, WALLET_PAY_REQUEST_CODE);
    }

    private void monitorInstallChange(final Activity hostActivity) {
        // Registers a one-shot callback on the application, since the host activity leaves the
        // foreground while the store is open.
        final Application application = hostActivity.getApplication();
        final WalletPay walletPay = this;
        hostActivity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d("wallet", "wallet: " + walletPn);
                Log.d("wallet", "wallet: " + walletSkuId);
                // Only the host activity counts, compared by identity. The callback removes itself
                // before acting, so a later resume does not start a second payment.
                if (activity == hostActivity) {
                    application.unregisterActivityLifecycleCallbacks(this);
                    boolean walletInstalled = WalletPayManager.getInstance().isWalletInstalled(activity);
                    if (walletInstalled) {
                        walletPay.startWalletPay(hostActivity);
                    } else {
                        notifyFail();
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Also removes itself if the host is destroyed before it resumes, so the callback
                // does not outlive it.
                if (activity == hostActivity) {
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }

    private void requestDelivery(final Activity activity, final String data) {
        // Needs at least four fields: payload, purchase JSON, signature and order state. For
        // example, "p1#$J#$s#$1" gives one field on the first split, then ["p1","J","s","1"] on
        // the escaped one. Fewer than four fields after both splits throws on the index reads
        // below.
        String[] dataArray = data.split(SEP_STRING);
        if (dataArray == null || dataArray.length < 4) {
            dataArray = data.split(SEP_STRING2);
        }
        String payload = dataArray[0];
        String orginalJson = dataArray[1];
        String signature = dataArray[2];
        String orderState = dataArray[3];
        LogUtil.i(tag, "delivery order" + String.format("payload: %s,orginalJson:%s,signature: %s,orderState: %s", payload, orginalJson, signature, orderState));
        String sign;
        try {
            // The sign is "<Base64 of the UTF-8 JSON>.<signature>". UTF-8 is always available in
            // Java, so the catch only wraps a checked exception.
            sign = Base64.encodeToString(orginalJson.getBytes("UTF-8"), 0) + "." + signature;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new RuntimeException("UnsupportedEncodingException", e);
        }
        // The sign goes to OrderUtil.save before the send request, keyed with the same payload.
        OrderUtil.save(activity, payload, sign);
        PayUtil.requestSendCoin(activity, payload, sign, PayConstant.PayType.GOOGLE);
    }

    private void walletReplenishment() {
        try {
            LogUtil.i(tag, "walletReplenishment###start");
            final Activity activity = actWeakReference.get();
            // Queries the wallet's "orders" content URI under "<walletPn>.provider".
            Uri uri = Uri.parse("content://" + walletPn + ".provider/" + "orders");
            Cursor cursor = activity.getContentResolver().query(
                    uri, null, null, new String[]{"axx"}, null);
            if (cursor != null) {
                Bundle extras = cursor.getExtras();
                // The order list is read from the cursor's extras, not its rows. Null extras or a
                // null list throw and are caught below.
                ArrayList<String> orders = extras.getStringArrayList(RESPONSE_ORDER_KEY);
                for (final String orderId : orders) {
                    LogUtil.i(tag, "walletReplenishment###order: " + orderId);
                    // Each entry is posted to the main looper and delivered with requestDelivery,
                    // so it must use the same separator format as a wallet reply.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            requestDelivery(activity, orderId);
                        }
                    });
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LogUtil.i(tag, "walletReplenishment###end");
        }
    }

}
