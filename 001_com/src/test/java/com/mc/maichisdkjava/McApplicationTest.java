/*
 * Checks under Robolectric that the application built from the manifest is McApplication and that
 * it readies the SDK parts an activity uses: AutoUtils density, Naver login and the event tracker.
 * The second test changes the font scale on the running application and checks that a later
 * activity's scaled density follows it.
 */
package com.mc.maichisdkjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginState;
import com.vallaria.overseasdk.analyze.EventBuilder;
import com.vallaria.overseasdk.analyze.EventTracker;
import com.vallaria.support.utils.AutoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class McApplicationTest {

    @Test
    public void theApplicationStartsTheSdk() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof McApplication);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // throws "please invoke McSdk.initApplication()" when AutoUtils was not set up
        AutoUtils.setAutoDensity(activity);
        // Nobody has logged in during the test, so the shared login singleton reports NEED_LOGIN.
        assertEquals(OAuthLoginState.NEED_LOGIN, OAuthLogin.getInstance().getState(activity));
        // EventTracker has its application: without a token the event is only stored
        EventTracker.getInstance().send(EventBuilder.create(activity, "boot").obtain());
        // Only the first EventLog entry is read, so the skip message must be the earliest line
        // logged under that tag.
        assertTrue(ShadowLog.getLogsForTag("EventLog").get(0).msg.startsWith("td null,skip"));
    }

    @Test
    public void activitiesTakeTheFontScaleSetWhileTheAppRuns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RuntimeEnvironment.setFontScale(2f);
        // The configuration change reaches the application before the activity is built, so the
        // new activity starts with scale 2.
        app.onConfigurationChanged(app.getResources().getConfiguration());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoUtils.setAutoDensity(activity);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Scale 2 doubles the text density: density 1.5 gives scaledDensity 3.0.
        assertEquals(2 * metrics.density, metrics.scaledDensity, 0.001f);
    }
}
