/*
 * Device helpers: a non-loopback IPv4 address, a per-install identifier persisted in preferences,
 * a connectivity check and the screen size in pixels.
 */
package com.vallaria.support.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

public class SystemUtils {

    /**
     * 设备的IPv4地址，取不到时为空字符串
     */
    public static String getPhoneIp(Context context) {
        try {
            // Returns the first non-loopback IPv4 address in interface enumeration order, so on a
            // multi-interface device the result depends on that order.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 设备标识：第一次生成后保存在mc.db中
     */
    public static String getUUID(Context context) {
        // A missing key reads as "", so the first call creates a random UUID and saves it; later
        // calls return the saved value until the app's data is cleared.
        String uuid = SharedPreferencesUtil.getSimpleString(context, "mc.db", "uuid");
        if (StringUtil.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPreferencesUtil.saveSimpleInfo(context, "mc.db", "uuid", uuid);
        }
        return uuid;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, so the method reports false.
        return info != null && info.isConnected();
    }

    public static int getScreenWidthSize(Context context) {
        // The display metrics follow the current orientation, so width and height swap when the
        // device rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightSize(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
