/*
 * Runs MyApplication and passes Umeng custom push messages to PushAgent, then reads the posted
 * notifications from Robolectric's NotificationManager shadow. In these messages sendType serves
 * as the notification id, title and text fill the notification, and tapping it opens GameActivity.
 * The second test turns each shared-preference switch off in turn and checks that only its own
 * sendType is dropped.
 */
package com.pribevik.ane.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.mc.monstergame.GameActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class MyApplicationTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    private void deliver(int sendType) {
        String json = "{\"title\":\"News " + sendType + "\",\"text\":\"Come back\",\"sendType\":" + sendType + "}";
        PushAgent.getInstance(app).deliverCustomMessage(new UMessage(json));
        // Idles the main looper so work the delivery queued is done before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCustomMessageBecomesANotificationAndACustomActionAToast() {
        deliver(2);
        Notification n = notifications.getNotification(2);
        assertEquals("News 2", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(GameActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // A custom action's JSON comes back as a toast, text unchanged.
        PushAgent.getInstance(app).clickCustomAction(new UMessage("{\"go\":\"shop\"}"));
        assertEquals("{\"go\":\"shop\"}", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachSwitchHoldsBackOnlyItsOwnCategory() {
        String[] keys = {"isLunchAndDinner", "isNew", "isSeries", "isUinonBattle", "custom1", "custom2",
                "custom3", "custom4", "custom5", "custom6", "custom7", "custom8", "custom9", "custom10",
                "custom11", "custom12", "custom13"};
        // types[i] is the sendType that keys[i] switches: 1 to 3, then 5 to 18.
        int[] types = {1, 2, 3, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
        for (int i = 0; i < keys.length; i++) {
            MyApplication.editor.putBoolean(keys[i], false).commit();
            // The next type, wrapping to the first: for custom13 at i = 16, (16 + 1) % 17 = 0
            // gives type 1.
            int other = types[(i + 1) % types.length];
            deliver(types[i]);
            deliver(other);
            assertNull(keys[i], notifications.getNotification(types[i]));
            assertNotNull(keys[i], notifications.getNotification(other));
            // Turning the switch back on and cancelling all leaves the next pass with one switch
            // off and no notifications.
            MyApplication.editor.putBoolean(keys[i], true).commit();
            manager.cancelAll();
        }
    }
}
