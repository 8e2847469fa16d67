/*
 * Runs one in-app purchase at a time through the ONE store IAP v5 PurchaseClient, from a single
 * shared instance behind the IPayment interface. Once billing has been confirmed, a call to pay
 * goes straight to the purchase flow. Otherwise it first connects the client and checks billing
 * support, and if the store asks for login it runs the login flow and then repeats the check. A
 * successful purchase is reported to the shared pay listener and then consumed, and each consumed
 * purchase is saved and sent on for coin delivery under the order ID carried in its developer
 * payload. The host activity must forward onActivityResult so the client can finish the login and
 * purchase screens, and must call onDestroy to terminate the client; the flags isOk and isBusy,
 * along with the pending product, order and activity, tie the asynchronous callbacks together.
 */
package com.vallaria.onestore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.vallaria.support.commoninterface.IPayment;
import com.vallaria.support.constants.PayConstant;
import com.vallaria.support.listener.ListenerContainer;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.OrderUtil;
import com.vallaria.support.utils.PayUtil;
import com.vallaria.support.utils.ResourceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * ONE store in-app payment using IAP API version 5.<br/>
 * <br/>
 * The processing order is as follows.<br/>
 * <ol type="1">
 * <li>Create the PurchaseClient and connect to the ONE store service.</li>
 * <li>Check whether billing is supported (logging in first if needed).</li>
 * <li>Launch the purchase flow.</li>
 * <li>Consume the purchased item and request delivery of the goods.</li>
 * </ol>
 */
public class OnestoreIAP implements IPayment{
    private static final String TAG = OnestoreIAP.class.getSimpleName();

    /**
     * onActivityResult routes results by these two codes, so they must stay distinct from each
     * other.
     */
    private static final int LOGIN_REQUEST_CODE = 1001;
    private static final int PURCHASE_REQUEST_CODE = 2001;
    /**
     * Passed as the API version to every PurchaseClient call in this class.
     */
    private static final int IAP_API_VERSION = 5;

    /**
     * Null until the first pay that needs a connection, and rebuilt on every connect; onDestroy
     * and queryProductInfo both check it for null.
     */
    private PurchaseClient mPurchaseClient;
    /**
     * Held weakly so the singleton does not keep an activity alive; it is read only to replay pay
     * after a login result.
     */
    private WeakReference<Activity> actRef;
    /**
     * True only after the billing check succeeds, and every failure path sets it back to false, so
     * the next pay reconnects instead of reusing the client.
     */
    private volatile boolean isOk = false;
    /**
     * Together with mOrderId, this is the last request passed to onestorePay; both are replayed by
     * onActivityResult after login.
     */
    private String mProductId;
    private String mOrderId;
    /**
     * Set just before the purchase flow is launched and cleared in each purchase callback; while
     * it is true, onestorePay only logs and returns, with no fail notification.
     */
    private boolean isBusy = false;

    private OnestoreIAP() {
    }

    private static OnestoreIAP sOnstoreIap;

    /**
     * The instance is created on first use under a class lock, and every later call returns that
     * same object.
     */
    public static OnestoreIAP getInstance() {
        if (sOnstoreIap == null) {
            synchronized (OnestoreIAP.class) {
                if (sOnstoreIap == null) {
                    sOnstoreIap = new OnestoreIAP();
                }
            }
        }
        return sOnstoreIap;
    }

    /**
     * Connects to the ONE store service, then checks billing support and pays.
     *
     * @param act
     */
    private void init(final Activity act, final String productId, final String orderId) {
        // Private overload reached from pay; it carries the product and order through the connect,
        // billing-check and pay chain.
        LogUtil.i(TAG, "onestore init:productId =" + productId + " ,orderId=" + orderId);
        // The licence key comes from the string resource named onestore_key; a new client is built
        // on each call.
        this.mPurchaseClient = new PurchaseClient(act, ResourceUtil.findStringByName(act, "onestore_key"));
        this.mPurchaseClient.connect(new PurchaseClient.ServiceConnectionListener() {
            @Override
            public void onConnected() {
                LogUtil.i(TAG, "Service connected");//成功进行服务连接
                // Billing is checked only from here, so nothing else in the flow runs until the
                // service reports a connection.
                checkBillingSupported(act, productId, orderId);
            }

            @Override
            public void onDisconnected() {
                // isOk is left unchanged here, so a later pay can still go straight to the
                // purchase flow.
                LogUtil.i(TAG, "Service disconnected");//服务连接断开
            }

            @Override
            public void onErrorNeedUpdateException() {//需要更新ONE store客户端
                // The caller's listener gets a failure before the store's update or install screen
                // is opened.
                isOk = false;
                notifyFail();
                LogUtil.e(TAG, "connect onError, 需要更新ONE store客户端 ");
                Toast.makeText(act, "Update is needed for the ONE store service app", Toast.LENGTH_LONG).show();
                PurchaseClient.launchUpdateOrInstallFlow(act);
            }
        });
    }

    /**
     * Check pay ability
     *
     * @param act A receiver for receiving results
     */
    private void checkBillingSupported(final Activity act, final String productId, final String orderId) {
        // The result of this check decides isOk; on success it also starts the pending purchase.
        this.mPurchaseClient.isBillingSupportedAsync(IAP_API_VERSION, new PurchaseClient.BillingSupportedListener() {
            @Override
            public void onSuccess() {
                LogUtil.i(TAG, "isBillingSupportedAsync onSuccess");
                isOk = true;
                // The pending purchase starts first, then ONE store order compensation runs, then
                // queryPurchases consumes any in-app purchases left unconsumed by earlier
                // sessions.
                onestorePay(act, productId, orderId);
                PayUtil.compensation(act, PayConstant.PayType.ONESTORE);//对ONE store中的订单补单
                queryPurchases(act);
            }

            @Override
            public void onError(IapResult result) {
                isOk = false;
                LogUtil.e(TAG, "isBillingSupportedAsync onError, " + result.toString());
                Toast.makeText(act, result.getDescription(), Toast.LENGTH_LONG).show();
                // Only the need-login result goes on to the login flow; every other onError result
                // ends here after the toast.
                if (IapResult.RESULT_NEED_LOGIN == result) {
                    launchLoginFlow(act, productId, orderId);
                }
            }

            @Override
            public void onErrorRemoteException() {
                isOk = false;
                notifyFail();
                Toast.makeText(act, "Failed to connect to the ONE store service", Toast.LENGTH_LONG).show();
                LogUtil.e(TAG, "isBillingSupportedAsync onError, 无法连接ONE store服务");
            }

            @Override
            public void onErrorSecurityException() {
                isOk = false;
                notifyFail();
                Toast.makeText(act, "Payment is requested in an abnormal app.", Toast.LENGTH_LONG).show();
                LogUtil.e(TAG, "isBillingSupportedAsync onError, 应用状态异常下请求支付，确认是否设置测试账号；重启ondstore以及测试应用");
            }

            @Override
            public void onErrorNeedUpdateException() {
                isOk = false;
                notifyFail();
                Toast.makeText(act, "Update is needed for the ONE store service app", Toast.LENGTH_LONG).show();
                LogUtil.e(TAG, "isBillingSupportedAsync onError, 需要更新ONE store客户端");
                PurchaseClient.launchUpdateOrInstallFlow(act);
            }
        });
    }

    private void launchLoginFlow(final Activity act, final String productId, final String orderId) {
        // The login screen reports back through onActivityResult with LOGIN_REQUEST_CODE; when
        // this listener succeeds, the billing check runs again with the same product and order,
        // and that check then pays.
        this.mPurchaseClient.launchLoginFlowAsync(IAP_API_VERSION, act, LOGIN_REQUEST_CODE, new PurchaseClient.LoginFlowListener() {
            @Override
            public void onSuccess() {
                checkBillingSupported(act, productId, orderId);
                LogUtil.i(TAG, "launchLoginFlowAsync onSuccess");
            }

            @Override
            public void onError(IapResult result) {
                LogUtil.e(TAG, "launchLoginFlowAsync onError, " + result.toString());
                Toast.makeText(act, result.getDescription(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onErrorRemoteException() {
                LogUtil.e(TAG, "launchLoginFlowAsync onErrorRemoteException.");
            }

            @Override
            public void onErrorSecurityException() {
                LogUtil.e(TAG, "launchLoginFlowAsync onErrorSecurityException.");
                Toast.makeText(act, "Payment is requested in an abnormal app.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onErrorNeedUpdateException() {
                LogUtil.e(TAG, "launchLoginFlowAsync onErrorNeedUpdateException");
                PurchaseClient.launchUpdateOrInstallFlow(act);
            }
        });
    }

    /**
     * Search unconfirmed items and consume remained purchases
     *
     * @param act An activity for receiving results
     */
    private void queryPurchases(final Activity act) {
        // Only IN_APP purchases are asked for, which matches the type used when purchasing.
        this.mPurchaseClient.queryPurchasesAsync(IAP_API_VERSION, IapEnum.ProductType.IN_APP.getType(), new PurchaseClient.QueryPurchaseListener() {
            @Override
            public void onSuccess(List<PurchaseData> purchaseDataList, String productType) {
                LogUtil.i(TAG, "queryPurchasesAsync onSuccess, " + purchaseDataList.toString());
                // The whole list is handed over; consumeItem returns at once when the list is
                // empty.
                consumeItem(act, purchaseDataList);
            }

            @Override
            public void onError(IapResult result) {
                Toast.makeText(act, result.getDescription(), Toast.LENGTH_LONG).show();
                LogUtil.i(TAG, "queryPurchasesAsync onError, " + result.toString());
            }

            @Override
            public void onErrorRemoteException() {
                LogUtil.i(TAG, "queryPurchasesAsync onError, 无法连接ONE store服务");
            }

            @Override
            public void onErrorSecurityException() {
                LogUtil.i(TAG, "queryPurchasesAsync onError, 应用状态异常下请求支付");
            }

            @Override
            public void onErrorNeedUpdateException() {
                LogUtil.i(TAG, "queryPurchasesAsync onError, 需要更新ONE store客户端 ");
                PurchaseClient.launchUpdateOrInstallFlow(act);
            }
        });
    }

    /**
     * Does nothing except log, because connecting is put off until pay, when the product and order
     * are known.
     */
    @Override
    public void init(Activity activity) {
        LogUtil.i("onestore init在pay接口");
    }

    @Override
    public void pay(Activity act, String productId, String orderId) {
        // When isOk is true the client is connected and billing is confirmed, so the purchase
        // starts directly; otherwise the full connect chain runs and ends in onestorePay.
        if (isOk) {//防多次连续连接服务对象
            onestorePay(act, productId, orderId);
        } else {
            init(act, productId, orderId);
        }
    }

    /**
     * 进行onestore支付
     *
     * @param productId 商品ID
     */
    private void onestorePay(final Activity act, String productId, final String orderId) {
        LogUtil.i(TAG, "onestore pay...");
        // A second order that arrives while one is in flight is dropped here, not queued.
        if (isBusy) {
            LogUtil.e(TAG, "上一个订单还在处理中,不接受新订单...");
            return;
        }
        mProductId = productId;
        mOrderId = orderId;
        // Kept so that onActivityResult can replay pay after a login returns.
        actRef = new WeakReference<>(act);
        isBusy = true;
        // The orderId is placed where handleConsumeResult later reads it back with
        // getDeveloperPayload, which is how a consumed purchase is tied to the caller's order.
        mPurchaseClient.launchPurchaseFlowAsync(IAP_API_VERSION, act, PURCHASE_REQUEST_CODE, productId, "",
                IapEnum.ProductType.IN_APP.getType(), orderId, "", false, new PurchaseClient.PurchaseFlowListener() {
                    @Override
                    public void onSuccess(PurchaseData purchaseData) {
                        LogUtil.i(TAG, "launchPurchaseFlowAsync onSuccess, " + purchaseData.toString());
                        // Success is reported before consumption, so the listener hears it even if
                        // consuming or coin delivery fails later.
                        notifySuccess();
                        // Cleared in this callback and in every error callback below, so the next
                        // order is accepted.
                        isBusy = false;
                        //消费商品
                        ArrayList<PurchaseData> purchaseDatas = new ArrayList<>();
                        // Wrapped in a one-item list so the same consume path used for leftover
                        // purchases can be reused.
                        purchaseDatas.add(purchaseData);
                        consumeItem(act, purchaseDatas);
                    }

                    @Override
                    public void onError(IapResult result) {
                        notifyFail();
                        isBusy = false;
                        Toast.makeText(act, result.getDescription(), Toast.LENGTH_LONG).show();
                        LogUtil.e(TAG, "launchPurchaseFlowAsync onError, " + result.toString());
                    }

                    @Override
                    public void onErrorRemoteException() {
                        notifyFail();
                        isBusy = false;
                        LogUtil.e(TAG, "launchPurchaseFlowAsync onErrorRemoteException, 无法连接ONE store服务 ");
                    }

                    @Override
                    public void onErrorSecurityException() {
                        notifyFail();
                        isBusy = false;
                        LogUtil.e(TAG, "launchPurchaseFlowAsync onErrorSecurityException, 应用状态异常下请求支付 ");
                    }

                    @Override
                    public void onErrorNeedUpdateException() {
                        notifyFail();
                        isBusy = false;
                        LogUtil.e(TAG, "launchPurchaseFlowAsync onError, 需要更新ONE store客户端 ");
                        PurchaseClient.launchUpdateOrInstallFlow(act);
                    }
                });
    }

    /**
     * Consumes the given purchases
     */
    private void consumeItem(final Context cxt, List<PurchaseData> purchaseDatas) {
        // A null or empty list means there is nothing to consume.
        if ((purchaseDatas == null) || (purchaseDatas.size() < 1)) {
            return;
        }
        // One listener serves every consume request in the loop, and each success is handled on
        // its own; on failure only a log or toast follows, and the purchase stays unconsumed for
        // the next queryPurchases.
        PurchaseClient.ConsumeListener consumeListener = new PurchaseClient.ConsumeListener() {
            @Override
            public void onSuccess(PurchaseData purchaseData) {
                LogUtil.i(TAG, "consumeAsync onSuccess, " + purchaseData.toString());
                handleConsumeResult(cxt, purchaseData);
            }

            @Override
            public void onErrorRemoteException() {
                LogUtil.i(TAG, "consumeAsync onError, 无法连接ONE store服务");
            }

            @Override
            public void onErrorSecurityException() {
                LogUtil.e(TAG, "consumeAsync onError, 应用状态异常下请求支付");
            }

            @Override
            public void onErrorNeedUpdateException() {
                LogUtil.e(TAG, "consumeAsync onError, 需要更新ONE store客户端 ");
            }

            @Override
            public void onError(IapResult result) {
                LogUtil.e(TAG, "consumeAsync onError, " + result.toString());
                Toast.makeText(cxt, result.getDescription(), Toast.LENGTH_LONG).show();
            }
        };

        for (PurchaseData purchaseData : purchaseDatas) {
            // Requests are fired one per purchase without waiting, so their results can arrive in
            // any order.
            this.mPurchaseClient.consumeAsync(IAP_API_VERSION, purchaseData, consumeListener);
        }
    }

    /**
     * 处理消费结果
     */
    private void handleConsumeResult(final Context context, PurchaseData purchaseData) {
        // Any exception from reading, saving or requesting delivery is caught and printed so it
        // does not escape the consume callback.
        try {
            // The developer payload holds the caller's order ID, because onestorePay passed it in
            // that position.
            String orderId = purchaseData.getDeveloperPayload();
            // Joins the store purchase ID and store order ID with a dot; for example, purchase ID
            // P1 and order ID O9 give P1.O9.
            String resData = purchaseData.getPurchaseId() + "." + purchaseData.getOrderId();
            // The order is saved before delivery is requested, using the same orderId and resData
            // for both calls.
            OrderUtil.save(context, orderId, resData);
            PayUtil.requestSendCoin(context, orderId, resData, PayConstant.PayType.ONESTORE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.e(TAG, "onActivityResult resultCode " + resultCode);
        // Any request code other than the two below is ignored.
        switch (requestCode) {
            case LOGIN_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // handleLoginData gives the login result to the client; on true, pay is
                    // replayed with the stored product and order, but only if the stored activity
                    // is still alive.
                    if (this.mPurchaseClient.handleLoginData(data)) {
                        if (actRef != null && actRef.get() != null) {
                            // pay reconnects here whenever isOk is false, which is the case right
                            // after a need-login result.
                            pay(actRef.get(), mProductId, mOrderId);
                        }
                    } else {
                        LogUtil.e(TAG, "onActivityResult handleLoginData false ");
                    }
                } else {
                    LogUtil.e(TAG, "onActivityResult user canceled");
                }
                break;
            case PURCHASE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // handlePurchaseData passes the result to the client, which then calls the
                    // PurchaseFlowListener given in onestorePay.
                    if (!this.mPurchaseClient.handlePurchaseData(data)) {
                        LogUtil.e(TAG, "onActivityResult handlePurchaseData false ");
                    }
                } else {
                    LogUtil.e(TAG, "onActivityResult user canceled");
                }
                break;
        }
    }

    /**
     * Looks up details for the given IN_APP product IDs and only logs the outcome; it does nothing
     * when the client has not been built yet.
     */
    private void queryProductInfo(final Activity act, ArrayList<String> productIds) {
        if (this.mPurchaseClient != null) {
            String productType = IapEnum.ProductType.IN_APP.getType();
            this.mPurchaseClient.queryProductsAsync(IAP_API_VERSION, productIds, productType, new PurchaseClient.QueryProductsListener() {
                @Override
                public void onSuccess(List<ProductDetail> productDetails) {
                    LogUtil.i(TAG, "queryProductsAsync onSuccess, " + productDetails.toString());
                }

                @Override
                public void onError(IapResult result) {
                    LogUtil.e(TAG, "queryProductsAsync onError, " + result.toString());
                }

                @Override
                public void onErrorRemoteException() {
                    LogUtil.e(TAG, "queryProductsAsync onErrorRemoteException");
                }

                @Override
                public void onErrorSecurityException() {
                    LogUtil.e(TAG, "queryProductsAsync onError");
                }

                @Override
                public void onErrorNeedUpdateException() {
                    LogUtil.e(TAG, "queryProductsAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
                    PurchaseClient.launchUpdateOrInstallFlow(act);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Reached when pay never ran, so no client was ever built.
        if (this.mPurchaseClient == null) {
            LogUtil.i(TAG, "PurchaseClient is not initialized");
            return;
        }
        this.mPurchaseClient.terminate();
    }

    /**
     * Reports to the static pay listener in ListenerContainer; when none is registered the result
     * is only logged.
     */
    private void notifySuccess() {
        if (ListenerContainer.sOnPayListenter != null) {
            ListenerContainer.sOnPayListenter.onSuccess();
        } else {
            Log.e("yoyo", "ListenerContainer.sOnPayListenter == null");
        }
    }

    /**
     * Reports failure the same way as notifySuccess, through the same static listener, and only
     * logs when that listener is null.
     */
    private void notifyFail() {
        if (ListenerContainer.sOnPayListenter != null) {
            ListenerContainer.sOnPayListenter.onFail();
        } else {
            Log.e("yoyo", "ListenerContainer.sOnPayListenter == null");
        }
    }

}
