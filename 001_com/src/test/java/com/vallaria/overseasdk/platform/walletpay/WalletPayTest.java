/*
 * Pays through a wallet app that the game settings name, which replaces ONE store at init. The
 * @Before method makes the server offer the wallet's package, its apk bytes and a product map (gem
 * to wallet.gem), logs in, and waits until the downloaded apk matches. With the wallet installed,
 * the wallet is started with request code 30003, and its "#$"-joined result is verified at
 * verify-res/10. Without it, a ChoosePayWayFragment offers to close, to pay on the web, or to
 * install from the store. Further tests cover odd settings, a chooser restored after the activity
 * is recreated, and the apk md5 check.
 */
package com.vallaria.overseasdk.platform.walletpay;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mc.ane.SDKExtension;
import com.mc.example.AirRuntime;
import com.vallaria.overseasdk.pay.ui.PayActivity;
import com.vallaria.support.utils.OrderUtil;
import com.vallaria.support.utils.ResourceUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

/** Pay through the wallet that the game settings carry: WalletPay replaces ONE store at init. */
@RunWith(RobolectricTestRunner.class)
public class WalletPayTest {

    private static final String WALLET = "com.muter.wallet";
    /**
     * The exact bytes the server serves as the apk; the downloaded file must match them byte for
     * byte.
     */
    private static final byte[] APK = "the wallet's apk".getBytes();
    private static final String PAY = "{\"amount\":\"500\",\"productId\":\"gem\"}";
    private AirRuntime rt;
    private File apk;

    @Before
    public void initWithWallet() throws Exception {
        AirRuntime.server().setWallet(WALLET, APK, Collections.singletonMap("gem", "wallet.gem"));
        rt = new AirRuntime(new SDKExtension(), null);
        rt.initAndLogin();
        // The file the manager downloads the wallet apk into; it is read back to compare with APK.
        apk = WalletPayManager.getWalletApkFile(rt.activity);
        waitForApk(); // the wallet check (swap to WalletPay, apk download) runs after init_done
    }

    private void waitForApk() throws Exception {
        // Polls until the download has both appeared and finished with the expected content.
        rt.until(() -> apk.exists() && Arrays.equals(APK, Files.readAllBytes(apk.toPath())));
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
    }

    /**
     * Registers the wallet package with the shadow package manager, so the SDK finds it installed.
     */
    private void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = WALLET;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = WALLET;
        shadowOf(rt.activity.getPackageManager()).installPackage(info);
    }

    private IntentForResult walletStarted() throws Exception {
        IntentForResult started = rt.startedForResult();
        // 30003 is the request code of the wallet's payment screen.
        assertEquals(30003, started.requestCode);
        assertEquals(WALLET, started.intent.getComponent().getPackageName());
        return started;
    }

    private void choose(String button) throws Exception {
        rt.call("pay", PAY);
        DialogFragment chooser = null;
        // Polls up to 3000 times at 10 ms each, because the fragment can be added before its
        // dialog exists.
        for (int i = 0; i < 3000 && (chooser == null || chooser.getDialog() == null); i++) {
            rt.idle(10);
            chooser = (DialogFragment) rt.activity.getFragmentManager().findFragmentByTag("ChoosePayWayFragment");
        }
        // The chooser's buttons are found by resource name inside its dialog.
        chooser.getDialog().findViewById(ResourceUtil.findViewIdByName(rt.activity, button)).performClick();
        rt.idle(50);
    }

    /**
     * Matches a whole message logged under tag "WalletPay", not a substring.
     */
    private static boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WalletPay")) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void job5_installedWalletPays() throws Exception {
        install();
        rt.call("pay", PAY);
        Intent request = walletStarted().intent;
        // The store product id is translated through the product map from the server's settings.
        assertEquals("wallet.gem", request.getStringExtra("SKUID"));
        // The order number is passed to the wallet in PAYLOAD and comes back as the first field of
        // WALLET_DATA.
        String order = request.getStringExtra("PAYLOAD");
        List<JSONObject> orders = AirRuntime.server().recorded("account/recharge");
        // Wallet orders are created with pay type 10, which matches the verify-res/10 path below.
        assertEquals(10, orders.get(orders.size() - 1).getInt("payType"));

        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"wallet.gem\"}";
        rt.result(30003, RESULT_OK, new Intent().putExtra("WALLET_CODE", 0).putExtra("WALLET_MSG", "ok")
                .putExtra("WALLET_DATA", order + "#$" + json + "#$sig#$1"));
        rt.waitFor("pay_done");
        rt.until(() -> "{}".equals(OrderUtil.getOrders(rt.activity))); // kept until verify-res/10 confirms it
        assertEquals("{}", OrderUtil.getOrders(rt.activity));
        List<JSONObject> verified = AirRuntime.server().recorded("account/recharge/verify-res/10");
        JSONObject delivery = verified.get(verified.size() - 1);
        assertEquals(order, delivery.getString("orderNum"));
        // resData is sent as the Base64 of the purchase JSON, a dot, then the signature, for
        // example base64(json) + ".sig".
        String[] resData = delivery.getString("resData").split("\\.");
        assertEquals(json, new String(Base64.decode(resData[0], 0)));
        assertEquals("sig", resData[1]);
    }

    @Test
    public void job5_missingWalletOffersThePayWays() throws Exception {
        choose("btn_payway_close");
        // Closing the chooser fails the payment with an empty message.
        assertEquals("", rt.waitFor("pay_fail"));

        choose("btn_choose_web_pay");
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), web.getComponent().getClassName());
        // Web pay opens PayActivity with the server's wallet.apk URL, and the page loads it in a
        // WebView.
        assertEquals(AirRuntime.server().url() + "wallet.apk", web.getStringExtra("url"));
        ViewGroup content = Robolectric.buildActivity(PayActivity.class, web).setup().get().findViewById(android.R.id.content);
        assertEquals(web.getStringExtra("url"), shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());

        choose("btn_choose_google_pay");
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The store choice opens the store's details page for the wallet package.
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=" + WALLET));
        install();
        // Resuming the activity checks for the install again; the wallet is now present, so it is
        // started.
        rt.controller.pause().resume(); // back from the store: the install is checked
        walletStarted();
    }

    @Test
    public void settingsWithoutProductsOrWithANullWalletAreTakenAsTheyCome() throws Exception {
        WalletPayManager manager = WalletPayManager.getInstance();
        // Wallet settings without a products map and with an empty download URL are still
        // accepted, and the package name is stored.
        manager.checkAndUpdateWallet(rt.activity, new JSONObject()
                .put("wallet", new JSONObject().put("pkgName", "other.wallet").put("downLoadUrl", "")));
        assertEquals("other.wallet", WalletPayManager.getWalletPkgName(rt.activity));
        manager.checkAndUpdateWallet(rt.activity, new JSONObject().put("wallet", JSONObject.NULL));
        // A null wallet is skipped with this message, including its double space.
        assertTrue(logged("wallet  not found,skip"));
    }

    @Test
    public void aChooserRestoredAfterTheActivityIsRecreatedCloses() throws Exception {
        rt.call("pay", PAY);
        rt.until(() -> rt.activity.getFragmentManager().findFragmentByTag("ChoosePayWayFragment") != null);
        // The fragment is restored in the recreated activity, so it is looked up through the new
        // activity's FragmentManager.
        rt.controller.recreate();
        DialogFragment restored = (DialogFragment) rt.controller.get().getFragmentManager()
                .findFragmentByTag("ChoosePayWayFragment");
        restored.getDialog().findViewById(ResourceUtil.findViewIdByName(rt.activity, "btn_payway_close")).performClick();
        rt.idle(50);
        // Closing the restored chooser removes it rather than leaving it behind.
        assertNull(rt.controller.get().getFragmentManager().findFragmentByTag("ChoosePayWayFragment"));
    }

    @Test
    public void walletApkIsKeptWhileItsMd5MatchesAndFetchedAgainWhenNot() throws Exception {
        rt.call("initSDK", "en-US");
        // A second init finds the downloaded apk's md5 matching and skips the download.
        rt.until(() -> logged("wallet md5 equal,skip"));
        assertTrue(logged("wallet md5 equal,skip"));
        // Changing the file breaks the md5 match, so the next init downloads it again and
        // waitForApk passes only once the original bytes are back.
        Files.write(apk.toPath(), "changed".getBytes());
        rt.call("initSDK", "en-US");
        waitForApk();
    }
}
