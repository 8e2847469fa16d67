/*
 * Runs ONE store in-app purchases for a host activity, from connecting to the billing service
 * through consuming the bought item and asking for its coins to be delivered. A pay call that
 * finds the service not yet ready builds a PurchaseClient, connects, and checks billing support.
 * Once that check passes, it starts the purchase, runs compensation, and consumes any owned items.
 * A login-required answer starts the login flow, then repeats the check. The host must forward
 * onActivityResult so the client can finish login and purchase flows. Readiness, a busy flag, the
 * last product and order, and a weak activity reference are shared across the callbacks.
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
 * Single shared instance behind IPayment; every SDK callback below reads or writes its fields, so
 * they hold state between pay calls.
 */
public class OnestoreIAP implements IPayment {
  private PurchaseClient mPurchaseClient;
  /**
   * Passed as the API level to every PurchaseClient call, so all requests use the same version.
   */
  private static final int IAP_API_VERSION = 5;
  /**
   * Request codes that onActivityResult uses to tell a login result from a purchase result; the
   * two must stay distinct.
   */
  private static final int LOGIN_REQUEST_CODE = 1001;
  private static final int PURCHASE_REQUEST_CODE = 2001;
  /**
   * Set true only when the billing support check succeeds, and reset to false by the connection
   * and support errors that set it; pay uses it to choose between purchasing directly and
   * reconnecting first.
   */
  private volatile boolean isOk = false;//是否可以支付了，及能否连接上 oneStore 服务
  private static OnestoreIAP sOnstoreIap;
  private static final String TAG = OnestoreIAP.class.getSimpleName();
  /**
   * Product, order and activity of the latest purchase launch, kept so onActivityResult can retry
   * pay after a login; the weak reference lets the activity be collected if it is destroyed.
   */
  private String mProductId;
  private String mOrderId;
  private WeakReference<Activity> actRef;
  /**
   * True while a purchase flow is open; every PurchaseFlowListener callback clears it, and
   * onestorePay refuses new orders while it is set.
   */
  private boolean isBusy = false;

  private OnestoreIAP() {
  }

  /**
   * Creates the instance lazily on the first call behind a class lock; later calls return that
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
   * Builds a fresh PurchaseClient with the key read from the string resource named onestore_key,
   * then connects; the purchase only continues asynchronously once onConnected runs.
   */
  private void init(final Activity act, final String productId, final String orderId) {
    LogUtil.i(TAG, "onestore init:productId =" + productId + " ,orderId=" + orderId);
    mPurchaseClient =
        new PurchaseClient(act, ResourceUtil.findStringByName(act, "onestore_key"));
    mPurchaseClient.connect(new PurchaseClient.ServiceConnectionListener() {
      @Override
      public void onConnected() {
        LogUtil.i(TAG, "Service connected");
        checkBillingSupported(act, productId, orderId);
      }

      @Override
      public void onDisconnected() {
        LogUtil.i(TAG, "Service disconnected");
      }

      @Override
      public void onErrorNeedUpdateException() {
        // The client app is too old, so the pending payment is reported as failed and the user is
        // sent to install or update it.
        isOk = false;
        notifyFail();
        LogUtil.e(TAG, "connect onError, 需要更新ONE store客户端 ");
        Toast.makeText(act, "Update is needed for the ONE store service app", Toast.LENGTH_LONG)
            .show();
        PurchaseClient.launchUpdateOrInstallFlow(act);
      }
    });
  }

  private void checkBillingSupported(final Activity act, final String productId,
      final String orderId) {
    // Asks the service whether in-app billing works for this API version; this is the gate that
    // turns isOk on.
    mPurchaseClient.isBillingSupportedAsync(IAP_API_VERSION, new PurchaseClient.BillingSupportedListener() {
          @Override
          public void onSuccess() {
            LogUtil.i(TAG, "isBillingSupportedAsync onSuccess");
            // Order here: mark ready, launch the requested purchase, run compensation, then query
            // owned items so any left unconsumed are consumed and delivered.
            isOk = true;
            onestorePay(act, productId, orderId);
            PayUtil.compensation(act, PayConstant.PayType.ONESTORE);
            queryPurchases(act);
          }

          @Override
          public void onError(IapResult result) {
            isOk = false;
            LogUtil.e(TAG, "isBillingSupportedAsync onError, " + result.toString());
            Toast.makeText(act, result.getDescription(), Toast.LENGTH_LONG).show();
            // Only RESULT_NEED_LOGIN leads on; login success calls checkBillingSupported again
            // with the same product and order, which resumes the purchase.
            if (IapResult.RESULT_NEED_LOGIN == result) {
              launchLoginFlow(act, productId, orderId);// 调起登录
            }
          }

          @Override
          public void onErrorRemoteException() {
            isOk = false;
            notifyFail();
            Toast.makeText(act, "Failed to connect to the ONE store service", Toast.LENGTH_LONG)
                .show();
            LogUtil.e(TAG, "isBillingSupportedAsync onError, 无法连接ONE store服务");
          }

          @Override
          public void onErrorSecurityException() {
            isOk = false;
            notifyFail();
            Toast.makeText(act, "Payment is requested in an abnormal app.", Toast.LENGTH_LONG)
                .show();
            LogUtil.e(TAG,
                "isBillingSupportedAsync onError, 应用状态异常下请求支付，确认是否设置测试账号；重启ondstore以及测试应用");
          }

          @Override
          public void onErrorNeedUpdateException() {
            isOk = false;
            notifyFail();
            Toast.makeText(act, "Update is needed for the ONE store service app", Toast.LENGTH_LONG)
                .show();
            LogUtil.e(TAG, "isBillingSupportedAsync onError, 需要更新ONE store客户端");
            PurchaseClient.launchUpdateOrInstallFlow(act);
          }
        }
    );
  }

  private void launchLoginFlow(final Activity act, final String productId, final String orderId) {
    // Shows the ONE store login screen under LOGIN_REQUEST_CODE; the result arrives through
    // onActivityResult before this listener fires.
    mPurchaseClient.launchLoginFlowAsync(IAP_API_VERSION, act, LOGIN_REQUEST_CODE, new PurchaseClient.LoginFlowListener() {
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

      @Override public void onErrorRemoteException() {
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

  private void queryPurchases(final Activity act) {
    // Lists the user's owned in-app products; every returned item is handed to consumeItem.
    mPurchaseClient.queryPurchasesAsync(IAP_API_VERSION, IapEnum.ProductType.IN_APP.getType(), new PurchaseClient.QueryPurchaseListener() {
      @Override
      public void onSuccess(List<PurchaseData> purchaseDataList, String productType) {
        LogUtil.i(TAG, "queryPurchasesAsync onSuccess, " + purchaseDataList.toString());
        consumeItem(act, purchaseDataList);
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

      @Override
      public void onError(IapResult result) {
        Toast.makeText(act, result.getDescription(), Toast.LENGTH_LONG).show();
        LogUtil.i(TAG, "queryPurchasesAsync onError, " + result.toString());
      }
    });
  }

  @Override
  public void init(Activity activity) {
    LogUtil.i("onestore init在pay接口");
  }

  @Override
  public void pay(final Activity act, final String productId, final String orderId) {
    if (isOk) {
      onestorePay(act, productId, orderId);
    } else {
      init(act, productId, orderId);
    }
  }

  /**
   * Launches one purchase and reports its outcome to the shared pay listener.
   */
  private void onestorePay(final Activity act, String productId, String orderId) {
    LogUtil.i(TAG, "onestore pay...");
    // A second order while one is open is dropped without any success or failure callback.
    if (isBusy) {
      LogUtil.e(TAG, "上一个订单还在处理中,不接受新订单...");
      return;
    }
    mProductId = productId;
    mOrderId = orderId;
    actRef = new WeakReference<>(act);
    isBusy = true;
    // The orderId is passed as the purchase's developer payload, which handleConsumeResult later
    // reads back as the order id.
    mPurchaseClient.launchPurchaseFlowAsync(IAP_API_VERSION, act, PURCHASE_REQUEST_CODE, productId, "", IapEnum.ProductType.IN_APP.getType(), orderId, "", false, new PurchaseClient.PurchaseFlowListener() {
      @Override
      public void onSuccess(PurchaseData purchaseData) {
        LogUtil.i(TAG, "launchPurchaseFlowAsync onSuccess, " + purchaseData.toString());
        // Success is reported as soon as the purchase completes; coin delivery only happens after
        // the consume below succeeds.
        notifySuccess();
        isBusy = false;
        // Wraps the single purchase in a list so the same consume path as queryPurchases is used.
        ArrayList<PurchaseData> list = new ArrayList<>();
        list.add(purchaseData);
        consumeItem(act, list);
      }

      @Override
      public void onError(IapResult result) {
        notifyFail();
        isBusy = false;
        Toast.makeText(act, result.getDescription(), Toast.LENGTH_LONG).show();
        LogUtil.e(TAG, "launchPurchaseFlowAsync onError, " + result.toString());
      }

      @Override public void onErrorRemoteException() {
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

      @Override public void onErrorNeedUpdateException() {
        notifyFail();
        isBusy = false;
        LogUtil.e(TAG, "launchPurchaseFlowAsync onError, 需要更新ONE store客户端 ");
        PurchaseClient.launchUpdateOrInstallFlow(act);
      }
    });
  }

  /**
   * Consumes each purchase with its own consumeAsync call sharing one listener; a null or empty
   * list does nothing, and each success is handled on its own.
   */
  private void consumeItem(final Context cxt, final List<PurchaseData> list) {
    if (list == null || list.size() < 1) {
      return;
    }
    PurchaseClient.ConsumeListener consumeListener =
        new PurchaseClient.ConsumeListener() {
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

          @Override public void onError(IapResult result) {
            LogUtil.e(TAG, "consumeAsync onError, " + result.toString());
            Toast.makeText(cxt, result.getDescription(), Toast.LENGTH_LONG).show();
          }
        };

    for (PurchaseData purchaseData : list) {
      mPurchaseClient.consumeAsync(IAP_API_VERSION, purchaseData, consumeListener);
    }
  }

  // 消耗成功的处理结果
  private void handleConsumeResult(Context context, PurchaseData result) {
    try {
      // The payload is the orderId given at launch, so it ties the store purchase back to the game
      // order.
      String orderId = result.getDeveloperPayload();
      // Joins the store purchase id and store order id with a dot; for example purchase id P1 and
      // order O9 give "P1.O9".
      String payInfo = result.getPurchaseId() + "." + result.getOrderId();
      // Saved locally before the delivery request is sent.
      OrderUtil.save(context, orderId, payInfo);

      PayUtil.requestSendCoin(context, orderId, payInfo, PayConstant.PayType.ONESTORE);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Must be forwarded from the host activity's onActivityResult, since the client needs these
   * results to complete its login and purchase flows.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    LogUtil.e(TAG, "onActivityResult resultCode " + resultCode);
    switch (requestCode) {
      case LOGIN_REQUEST_CODE:
        if (resultCode == Activity.RESULT_OK) {
          // When handleLoginData accepts the data, pay is retried with the remembered product and
          // order, but only if an activity is still referenced.
          if (!mPurchaseClient.handleLoginData(data)) {
            LogUtil.e(TAG, "onActivityResult handleLoginData false ");
          } else {
            if (actRef != null && actRef.get() != null) {
              pay(actRef.get(), mProductId, mOrderId);
            }
          }
        } else {
          LogUtil.e(TAG, "onActivityResult user canceled");
        }
        break;

      case PURCHASE_REQUEST_CODE:
        if (resultCode == Activity.RESULT_OK) {
          // Passes the purchase result to the client, which then invokes the PurchaseFlowListener
          // set in onestorePay.
          if (!mPurchaseClient.handlePurchaseData(data)) {
            LogUtil.e(TAG, "onActivityResult handlePurchaseData false ");
          }
        } else {
          LogUtil.e(TAG, "onActivityResult user canceled");
        }
        break;

      default:
        break;
    }
  }

  /**
   * Returns at once if init has not yet built a client; results are only logged.
   */
  private void queryProductInfo(Activity act, ArrayList<String> productIds) {
    if (mPurchaseClient == null) {
      return;
    }

    String productType = IapEnum.ProductType.IN_APP.getType();
    mPurchaseClient.queryProductsAsync(IAP_API_VERSION, productIds, productType, new PurchaseClient.QueryProductsListener() {
      @Override
      public void onSuccess(List<ProductDetail> productDetails) {
        LogUtil.i(TAG, "queryProductsAsync onSuccess, " + productDetails.toString());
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

      @Override
      public void onError(IapResult result) {
        LogUtil.e(TAG, "queryProductsAsync onError, " + result.toString());
      }
    });
  }

  /**
   * Ends the client's service connection if one was ever created.
   */
  public void onDestroy() {
    if (mPurchaseClient == null) {
      LogUtil.i(TAG, "PurchaseClient is not initialized");
      return;
    }
    mPurchaseClient.terminate();
  }

  /**
   * Reports through the static listener in ListenerContainer; when none is registered the outcome
   * is only logged.
   */
  private void notifySuccess() {
    if (ListenerContainer.sOnPayListenter != null) {
      ListenerContainer.sOnPayListenter.onSuccess();
    } else {
      Log.e("yoyo", "ListenerContainer.sOnPayListenter == null");
    }
  }

  private void notifyFail() {
    if (ListenerContainer.sOnPayListenter != null) {
      ListenerContainer.sOnPayListenter.onFail();
    } else {
      Log.e("yoyo", "ListenerContainer.sOnPayListenter == null");
    }
  }
}
