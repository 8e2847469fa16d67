// Stand-in for the ONE store IAP client's PurchaseClient (not served here): a store that answers
// unpaid. Its user is not signed in until a login flow ends well; a purchase flow ends paid only
// when the host (a test) calls markPendingPurchasePaid(). It makes no key and checks no signature
// with the key it is given. Every call answers at once, on the caller's thread.
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PurchaseClient {

    private static final String TAG = "PurchaseClient";
    private static final String LOGIN_ACTIVITY = "com.onestore.iap.api.LoginActivity";
    private static final String PURCHASE_ACTIVITY = "com.onestore.iap.api.PurchaseActivity";

    // The store's own state, kept for the process (the store remembers it across clients). It
    // starts afresh for a new Application, i.e. for each Robolectric test.
    private static Context sApp;
    private static boolean sSignedIn;
    private static final List<PurchaseData> sOwned = new ArrayList<>();
    private static PurchaseData sPending;
    private static boolean sPendingPaid;

    private LoginFlowListener loginListener;
    private PurchaseFlowListener purchaseListener;

    public PurchaseClient(Context context, String base64PublicKey) {
        Context app = context.getApplicationContext();
        if (app != sApp) {
            sApp = app;
            sSignedIn = false;
            sOwned.clear();
            sPending = null;
            sPendingPaid = false;
        }
        Log.i(TAG, "new PurchaseClient, key " + (TextUtils.isEmpty(base64PublicKey) ? "empty" : "given")
                + " (no signature check)");
    }

    public void connect(ServiceConnectionListener listener) {
        Log.i(TAG, "connect");
        listener.onConnected();
    }

    public void isBillingSupportedAsync(int apiVersion, BillingSupportedListener listener) {
        Log.i(TAG, "isBillingSupportedAsync apiVersion=" + apiVersion + " signedIn=" + sSignedIn);
        if (sSignedIn) {
            listener.onSuccess();
        } else {
            listener.onError(IapResult.RESULT_NEED_LOGIN);
        }
    }

    public void launchLoginFlowAsync(int apiVersion, Activity activity, int requestCode,
            LoginFlowListener listener) {
        Log.i(TAG, "launchLoginFlowAsync apiVersion=" + apiVersion + " requestCode=" + requestCode);
        loginListener = listener;
        activity.startActivityForResult(new Intent().setClassName(activity, LOGIN_ACTIVITY), requestCode);
    }

    /**
     * Any non-null Intent signs the user in here without its contents being read, whereas ONE
     * store's client reads the login result from this Intent.
     */
    public boolean handleLoginData(Intent data) {
        Log.i(TAG, "handleLoginData " + data);
        if (data == null) {
            loginListener.onError(IapResult.RESULT_USER_CANCELED);
            return false;
        }
        sSignedIn = true;
        loginListener.onSuccess();
        return true;
    }

    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode,
            String productId, String productName, String productType, String developerPayload,
            String gameUserId, boolean promotionApplicable, PurchaseFlowListener listener) {
        purchaseListener = listener;
        sPending = new PurchaseData(UUID.randomUUID().toString(), UUID.randomUUID().toString(),
                productId, productType, developerPayload);
        sPendingPaid = false;
        Log.i(TAG, "launchPurchaseFlowAsync apiVersion=" + apiVersion + " requestCode=" + requestCode
                + " productName=" + productName + " gameUserId=" + gameUserId
                + " promotionApplicable=" + promotionApplicable + " pending " + sPending);
        Intent intent = new Intent().setClassName(activity, PURCHASE_ACTIVITY);
        intent.putExtra("productId", productId);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Host side (what the user paying in the store's screen does): only tests call it. */
    public static void markPendingPurchasePaid() {
        sPendingPaid = sPending != null;
        Log.i(TAG, "markPendingPurchasePaid " + sPending);
    }

    /**
     * The Intent is only logged: the outcome comes from whether markPendingPurchasePaid() ran
     * since the flow started, whereas ONE store's client reads the purchase result from this
     * Intent. An unpaid flow always answers RESULT_USER_CANCELED.
     */
    public boolean handlePurchaseData(Intent data) {
        PurchaseData purchase = sPending;
        boolean paid = sPendingPaid;
        sPending = null;
        sPendingPaid = false;
        Log.i(TAG, "handlePurchaseData " + data + " paid=" + paid + " " + purchase);
        if (paid) {
            sOwned.add(purchase);
            purchaseListener.onSuccess(purchase);
            return true;
        }
        purchaseListener.onError(IapResult.RESULT_USER_CANCELED);
        return false;
    }

    public void queryPurchasesAsync(int apiVersion, String productType, QueryPurchaseListener listener) {
        List<PurchaseData> found = new ArrayList<>();
        for (PurchaseData purchase : sOwned) {
            if (purchase.getProductType().equals(productType)) {
                found.add(purchase);
            }
        }
        Log.i(TAG, "queryPurchasesAsync apiVersion=" + apiVersion + " productType=" + productType
                + " owned " + found);
        listener.onSuccess(found, productType);
    }

    /**
     * Here the purchase is matched by object identity, as PurchaseData has no equals, so only the
     * object handed out by handlePurchaseData or queryPurchasesAsync is found.
     */
    public void consumeAsync(int apiVersion, PurchaseData purchaseData, ConsumeListener listener) {
        boolean owned = sOwned.remove(purchaseData);
        Log.i(TAG, "consumeAsync apiVersion=" + apiVersion + " owned=" + owned + " " + purchaseData);
        if (owned) {
            listener.onSuccess(purchaseData);
        } else {
            listener.onError(IapResult.RESULT_ITEM_NOT_OWNED);
        }
    }

    public void queryProductsAsync(int apiVersion, ArrayList<String> productIdList, String productType,
            QueryProductsListener listener) {
        Log.i(TAG, "queryProductsAsync apiVersion=" + apiVersion + " " + productIdList + " productType="
                + productType);
        listener.onSuccess(new ArrayList<ProductDetail>());
    }

    /**
     * This only logs and ends no connection, unlike ONE store's client, which disconnects from the
     * store service, so this client keeps answering after it.
     */
    public void terminate() {
        Log.i(TAG, "terminate");
    }

    /**
     * No store screen opens here; the call only logs.
     */
    public static void launchUpdateOrInstallFlow(Activity activity) {
        Log.i(TAG, "launchUpdateOrInstallFlow " + activity);
    }

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener {
        void onSuccess();

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface LoginFlowListener {
        void onSuccess();

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface PurchaseFlowListener {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface QueryPurchaseListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface ConsumeListener {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface QueryProductsListener {
        void onSuccess(List<ProductDetail> productDetails);

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }
}
