/*
 * Checks that UmengMassage's umengInit hands the push registration id to AIR as a Token event once
 * registration is done, and that getDeviceInfo's JSON fills device_id from the telephony device id
 * or, lacking one, from the mac value.
 */
package com.pribevik.ane.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.mc.example.AirRuntime;
import com.talvotia.ane.ZipExtension;
import com.umeng.message.UmengRegistrar;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UmengMassageTest {

    @Test
    public void umengInitSendsTheTokenOncePushIsRegistered() throws Exception {
        AirRuntime air = new AirRuntime(new ZipExtension(), null);
        UmengMassage.getintance().umengInit(air.context, true);
        // the looper's clock moves only when told (AirRuntime.idle does not move it): push registers at 1 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(950));
        // Nothing reaches AIR before registration.
        assertNull(air.level("Token"));
        // 950 + 400 = 1350 ms, past the one-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        String token = air.level("Token");
        assertNotNull(token);
        // The token sent is the same id UmengRegistrar holds for the activity.
        assertEquals(UmengRegistrar.getRegistrationId(air.activity), token);
    }

    @Test
    public void deviceInfoFallsBackFromTheDeviceIdToTheMac() throws Exception {
        AirRuntime air = new AirRuntime(new ZipExtension(), null);
        JSONObject info = new JSONObject(UmengMassage.getDeviceInfo(air.activity, air.context));
        String mac = info.getString("mac");
        // No device id is set in the telephony shadow, so device_id repeats the mac.
        assertEquals(mac, info.getString("device_id"));

        shadowOf((TelephonyManager) air.activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("356938035643809");
        info = new JSONObject(UmengMassage.getDeviceInfo(air.activity, air.context));
        // The mac stays the same once a device id exists.
        assertEquals(mac, info.getString("mac"));
        assertEquals("356938035643809", info.getString("device_id"));
    }
}
