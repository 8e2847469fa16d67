/*
 * Plays GameActivity under Robolectric with native graphics, so bitmaps and pixels are real. Each
 * tap on btnAttack starts the player's attack on the opponent and, while the opponent stands, its
 * counterattack; a hit flashes the target red, a miss blue, and hp1 or hp2 drops by the damage.
 * rig fixes hit and damage through each side's AttachUtil, idle and stepUntil advance the main
 * looper, and start rebinds the view fields to the newest activity.
 */
package com.mc.monstergame;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest {

    private GameActivity game;
    private ImageView role1, role2;
    private ProgressBar hp1, hp2;

    private ActivityController<GameActivity> start(Intent intent) {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        game = controller.get();
        role1 = game.findViewById(R.id.role1);
        role2 = game.findViewById(R.id.role2);
        hp1 = game.findViewById(R.id.hp1);
        hp2 = game.findViewById(R.id.hp2);
        return controller;
    }

    /** Fixes the coin flip and the damage roll (30 + roll) of one side's AttachUtil. */
    private void rig(String attach, final boolean hit, final int roll) throws Exception {
        // attach names the field: role1Attach for the player's attack on hp2, or role2Attach for
        // the counterattack on hp1.
        Field util = GameActivity.class.getDeclaredField(attach);
        Field random = AttachUtil.class.getDeclaredField("random");
        util.setAccessible(true);
        random.setAccessible(true);
        // The Random goes into the AttachUtil of the current game, so rig must follow start and
        // lasts only for that activity.
        random.set(util.get(game), new Random() {
            @Override
            public boolean nextBoolean() {
                return hit;
            }

            @Override
            public int nextInt(int bound) {
                // Any other bound fails the test; roll should be 0 to 9, giving damage 30 to 39.
                assertEquals(10, bound);
                return roll;
            }
        });
    }

    private void tap() {
        game.findViewById(R.id.btnAttack).performClick();
    }

    private static void idle() {
        // Three seconds of looper time let one tap's attack and counterattack finish before the
        // bars are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static Bitmap shown(ImageView view) {
        // A tinted frame is a new bitmap, so comparing identity with the first one tells a tinted
        // frame from the original.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Runs the main looper's tasks one by one until the view shows a tinted copy or the original again. */
    private static long stepUntil(ImageView view, Bitmap original, boolean tinted) {
        // Loops while the tint state differs from the wanted one; the 10000 cap ends a run that
        // never reaches it, and the assert below then fails.
        for (int i = 0; i < 10000 && (shown(view) != original) != tinted; i++) {
            shadowOf(getMainLooper()).runOneTask();
        }
        assertEquals(tinted, shown(view) != original);
        // Returns the looper clock when the state was reached, so two calls measure how long a
        // flash lasted.
        return SystemClock.uptimeMillis();
    }

    private static int roleOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launchedFromTheLauncherTheGamePlaysToItsEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // player_id 1 puts the second role picture in the opponent's view, mirrored by a 180° turn
        // about the Y axis.
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("player_id", 1));
        assertEquals(R.drawable.role2, roleOf(role2));
        assertEquals(180f, role2.getRotationY(), 0f);
        // on a 320 dp screen the opponent's bar ends before the player's begins
        assertTrue(hp2.getRight() < hp1.getLeft());
        // The player always hits for 30 + 9 = 39 and the opponent for 30 + 0 = 30, so the first
        // exchange leaves 61 and 70.
        rig("role1Attach", true, 9);
        rig("role2Attach", true, 0);
        tap();
        idle();
        assertEquals(61, hp2.getProgress());
        assertEquals(70, hp1.getProgress());
        // The second exchange leaves 61 − 39 = 22 and 70 − 30 = 40.
        tap();
        idle();
        tap();
        idle();
        // 39 against 22 left: the bar stops at 0, the opponent is gone and does not strike back
        assertEquals(0, hp2.getProgress());
        assertEquals(View.GONE, role2.getVisibility());
        assertEquals(40, hp1.getProgress());
        // The score here matches the player's remaining bar, 40.
        assertEquals("Congratulate!\nYou win!\nyour score:40", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRoleComesFromPlayerIdIdsPastTheEndTakeTheLast() {
        start(new Intent());
        assertEquals(R.drawable.role1, roleOf(role2));
        assertEquals(0f, role2.getRotationY(), 0f);
        start(new Intent().putExtra("player_id", 7));
        assertEquals(R.drawable.role3, roleOf(role2));
        assertEquals(180f, role2.getRotationY(), 0f);
    }

    @Test
    public void aMissFlashesBlueAHitRedEachUndoneAfter400ms() throws Exception {
        start(new Intent());
        // The player misses and the opponent hits for 30.
        rig("role1Attach", false, 0);
        rig("role2Attach", true, 0);
        Bitmap look1 = shown(role1), look2 = shown(role2);
        tap();
        // the placeholders are neither pure red nor pure blue, so a tint shows in their centre pixel
        long at = stepUntil(role2, look2, true);
        int was = look2.getPixel(32, 32), now = shown(role2).getPixel(32, 32);
        assertTrue(Color.blue(now) > Color.blue(was) && Color.red(now) == Color.red(was));
        // The miss did no damage.
        assertEquals(100, hp2.getProgress());
        // within a frame (15 ms): the looper's clock jumps a frame at a time while animating
        assertEquals(400, stepUntil(role2, look2, false) - at, 15);
        // Steps on from the end of the blue flash until role1 shows the counterattack's red flash.
        at = stepUntil(role1, look1, true);
        was = look1.getPixel(32, 32);
        now = shown(role1).getPixel(32, 32);
        assertTrue(Color.red(now) > Color.red(was) && Color.blue(now) == Color.blue(was));
        assertEquals(70, hp1.getProgress());
        assertEquals(400, stepUntil(role1, look1, false) - at, 15);
    }

    @Test
    public void tapsDuringEitherAttackAndAfterTheEndAreIgnored() throws Exception {
        start(new Intent());
        rig("role1Attach", true, 0);
        rig("role2Attach", true, 9);
        tap();
        stepUntil(role2, shown(role2), true);
        tap(); // at the far point of the lunge
        idle();
        // One exchange only, 100 − 30 = 70 and 100 − 39 = 61, so the tap during the lunge did
        // nothing.
        assertEquals(70, hp2.getProgress());
        assertEquals(61, hp1.getProgress());
        tap();
        stepUntil(role1, shown(role1), true);
        tap(); // during the opponent's counterattack
        idle();
        assertEquals(40, hp2.getProgress());
        assertEquals(22, hp1.getProgress());
        // The third exchange takes hp2 from 40 to 10, then the counterattack's 39 empties the 22
        // left in hp1.
        tap();
        idle();
        assertEquals(0, hp1.getProgress());
        assertEquals(View.GONE, role1.getVisibility());
        assertEquals("It's a pity that you lose.", ShadowToast.getTextOfLatestToast());
        tap();
        idle();
        // Had this tap attacked, 30 damage would have emptied hp2; it stays at 10.
        assertEquals(10, hp2.getProgress());
    }

    @Test
    public void theMusicLoopsFromRawBgMusicUntilTheGameCloses() {
        // as long as GameExample's clip, which does not end while a test runs
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.mc.monstergame/" + R.raw.bg_music),
                new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
        final MediaPlayer[] made = new MediaPlayer[1];
        // Set before start because the player is created during setup.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                made[0] = player;
            }
        });
        ActivityController<GameActivity> controller = start(new Intent());
        assertEquals(R.raw.bg_music, shadowOf(made[0]).getSourceResId());
        assertTrue(made[0].isLooping());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(made[0]).getState());
        // Destroying the activity must release the player, taking it to END.
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(made[0]).getState());
    }
}
