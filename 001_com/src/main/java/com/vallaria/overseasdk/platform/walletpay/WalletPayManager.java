/*
 * Turns the server's latest JSON into local wallet state and keeps a wallet APK in the app's files
 * directory. If the JSON has no wallet object, only the env flag is cleared. Otherwise
 * checkAndUpdateWallet sets the env flag and installs WalletPay as the SDK's pay instance through
 * reflection. It then writes the wallet package name, the checksum and each product name to
 * product id pair into the "tellaw" preferences. It downloads the APK unless the stored file's MD5
 * already matches. The static getters only return what an earlier checkAndUpdateWallet call
 * stored.
 */
package com.vallaria.overseasdk.platform.walletpay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.vallaria.overseasdk.entrance.McSdk;
import com.vallaria.overseasdk.entrance.impl.McSdkImpl;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.MD5Util;
import com.vallaria.support.utils.SharedPreferencesUtil;
import com.vallaria.support.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletPayManager {

  private static WalletPayManager instance;

  public WalletPayManager() {
  }

  /**
   * Creates the shared instance on the first call and checks again inside the class lock, so two
   * threads that race on the first call still get one object.
   */
  public static WalletPayManager getInstance() {
    if (instance == null) {
      synchronized (WalletPayManager.class) {
        if (instance == null) {
          instance = new WalletPayManager();
        }
      }
    }

    return instance;
  }
  private String logTag = "WalletPay";

  /**
   * The static helpers below pass this same literal, so they read and write the same preference
   * file that checkAndUpdateWallet fills.
   */
  final String prefsName = "tellaw";

  /**
   * getWalletPkgName reads the stored wallet package name under this key, and isWalletInstalled
   * looks that package up.
   */
  final String pkgKey = "WalletPn";
  final String latestKey = "latest";
  final String envKey = "env";

  final String hasUrlKey = "hasUrl"; // 远程服务器是否包含下载链接

  final String walletKey = "wallet";
  final String pkgNameKey = "pkgName";

  final String downLoadUrlKey = "downLoadUrl"; // 钱包下载链接
  final String md5Key = "md5";
  /**
   * productIdList is a top-level array in the latest JSON, not part of the wallet object, and each
   * entry carries a name and a walletProductId.
   */
  final String productIdListKey = "productIdList";
  final String nameKey = "name";
  final String walletProductIdKey = "walletProductId";

  final String apkFileName = "wallet.apk";

  /** 待下载地址url **/
  private String pendingUrl = "";

  /** 设置待下载地址url **/
  public final void setPendingUrl(String url) {
    // checkAndUpdateWallet sets this on every call that finds a wallet object, even when the URL
    // is empty, so it holds the most recently seen link.
    pendingUrl = url;
  }

  /** 获取待下载地址url **/
  public final String getPendingUrl() {
    return pendingUrl;
  }

  // 保存是否含有钱包下载链接
  private static void saveHasUrl(Context context, boolean hasUrl) {
    // This is written true or false only after the wallet object exists, so it is not touched when
    // the wallet entry is absent.
    SharedPreferencesUtil.saveSimpleInfo(context,"tellaw", "hasUrl", hasUrl);
  }

  // 是否存在钱包
  public static boolean isEnv(Context context) {
    // This is set to false when latest has no wallet object and to true as soon as one is found.
    return SharedPreferencesUtil.getSimpleBoolean(context,"tellaw", "env");
  }

  // 保存环境
  private static void saveEnv(Context context, boolean env) {
    SharedPreferencesUtil.saveSimpleInfo(context,"tellaw", "env", env);
  }

  public static File getWalletApkFile(Context context) {
    // The same path is both checked against the MD5 and used as the download target, so a new
    // download replaces the old copy.
    return new File(context.getFilesDir(), "wallet.apk");
  }


  /**
   * This reads back any key stored here, such as "md5" or a product name that maps to its
   * walletProductId.
   */
  public static String getPrefString(Context context, String keyName) {
    return SharedPreferencesUtil.getSimpleString(context,"tellaw", keyName);
  }

  public static String getWalletPkgName(Context context) {
    return SharedPreferencesUtil.getSimpleString(context,"tellaw", "WalletPn");
  }

  /**
   * 检查更新钱包
   *
   * @param activity Activity
   */
  public final void checkAndUpdateWallet(Context activity, JSONObject latest) {
    // latest must not be null, because it is dereferenced here before any check.
    LogUtil.i(logTag, "checkAndUpdateWallet:: " + latest.toString());

    // 是否存在钱包
    if (latest.optJSONObject(walletKey) == null) {
      LogUtil.i(logTag, "wallet  not found,skip");

      saveEnv(activity, false);

      return;
    }

    saveEnv(activity, true);

    // The Context must be an Activity. This cast is outside the try, so any other Context throws
    // before injection.
    Activity active = (Activity) activity;
    // 通过反射将钱包支付实例注入 SDK
    try {
      WalletPay walletPay = WalletPay.getInstance();
      // The private payInstance field of McSdkImpl is set on the object that McSdk.getInstance
      // returns, so that object must be a McSdkImpl. Any failure is only printed, and the method
      // goes on to the preferences and the download.
      Field field = McSdkImpl.class.getDeclaredField("payInstance");
      field.setAccessible(true);
      field.set(McSdk.getInstance(), walletPay);
      walletPay.init(active);
    } catch (Exception e) {
      e.printStackTrace();
    }


    JSONObject wallet = latest.optJSONObject(walletKey);
    String md5 = wallet.optString(md5Key, "");

    File walletApkFile = getWalletApkFile(activity);
    String pkgName = wallet.optString(pkgNameKey);
    String downLoadUrl = wallet.optString(downLoadUrlKey);
    setPendingUrl(downLoadUrl);

    // These are stored before the URL check, so the package name and checksum update even when the
    // remote link has been withdrawn.
    SharedPreferencesUtil.saveSimpleInfo(activity,prefsName, pkgKey, pkgName);
    SharedPreferencesUtil.saveSimpleInfo(activity,prefsName, md5Key, md5);

    JSONArray productIdList = latest.optJSONArray(productIdListKey);
    // A missing array skips the loop, and entries that are not objects are skipped. Each name
    // becomes its own preference key, so a repeated name keeps the last product id.
    for (int i = 0; productIdList != null && i < productIdList.length(); i++) {
      JSONObject productIdObject = productIdList.optJSONObject(i);
      if (productIdObject != null) {
        String name = productIdObject.optString(nameKey);
        String productId = productIdObject.optString(walletProductIdKey);
        SharedPreferencesUtil.saveSimpleInfo(activity,prefsName, name, productId);
      }
    }

    // 是否下架远程的钱包,如果下架，本地也要删除钱包下载链接
    if (!StringUtil.isEmpty(downLoadUrl) && (downLoadUrl != null && downLoadUrl.trim().length() != 0 && !downLoadUrl.equals(
        "null"))) {
      getInstance().saveHasUrl(activity, true); // 远程并没有下架
    } else {
      getInstance().saveHasUrl(activity, false); // 远程已下架
      return; // 已下架
    }

    // The download stays true unless the file exists and its MD5 matches case-insensitively, for
    // example "AB12" against "ab12". An IOException while hashing also leaves it true.
    boolean download = true;
    if (walletApkFile.exists()) {
      LogUtil.i(logTag, "walletApkFile:exist: " + walletApkFile.length());
      try {
        String fileMD5String = MD5Util.getFileMD5String(walletApkFile);
        if (md5.toLowerCase().equals(fileMD5String.toLowerCase())) {
          download = false;
          LogUtil.i(logTag, "wallet md5 equal,skip");
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    } else {
      LogUtil.i(logTag, "walletApkFile:not exist");
    }

    if (download) {
      LogUtil.i(logTag, "redownload walletApkFile again");
      FileDownloader fileDownloader = new FileDownloader();
      fileDownloader.download(downLoadUrl, walletApkFile);
    }
  }

  /**
   * Returns false when PackageManager cannot find the stored package name, and true when it can.
   */
  public static boolean isWalletInstalled(Context activity) {
    boolean installed = false;
    String payPackage = getWalletPkgName(activity);
    try {
      /** PackageManager * 参数1： 包名 * 参数2： 获取状态信息 * */
      activity.getPackageManager().getApplicationInfo(payPackage, 0);
      installed = true;

    } catch (PackageManager.NameNotFoundException e) {
    }
    return installed;
  }
}
