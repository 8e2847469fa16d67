package com.mc.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;

import com.mc.monstergame.GameActivity;
import com.mc.monstergame.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The demo game under Robolectric: launches GameActivity with the launcher's intent and a
 * "player_id" extra (-Dplayer_id=..., default 0), taps Attack -Dtaps=... times (default 5) and after
 * each tap, once the attack and the counterattack have played, prints both bars and the toast shown.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // With no -Dplayer_id property set, the extra is 0.
        intent.putExtra("player_id", Integer.getInteger("player_id", 0));
        System.out.println("launch " + intent + " player_id=" + intent.getIntExtra("player_id", 0));
        // Robolectric plays no sound: it is told raw/bg_music is there, so the game's music starts.
        // The clip is made as long as it can be (about 24 days): each time a looping clip ends,
        // Robolectric's player adds to the looper's work, and a run would slow down second by second.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.mc.monstergame/" + R.raw.bg_music),
                new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
        // setup() creates, starts, resumes and shows the activity, so the bars and the button
        // exist before the first tap.
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        ProgressBar hp1 = game.findViewById(R.id.hp1);
        ProgressBar hp2 = game.findViewById(R.id.hp2);
        // Zero or a negative number of taps skips the loop and only launches the game.
        int taps = Integer.getInteger("taps", 5);
        for (int i = 1; i <= taps; i++) {
            // The toast count before the tap tells whether this tap showed a new toast. Otherwise
            // "-" prints rather than an older toast's text.
            int shown = ShadowToast.shownToastCount();
            game.findViewById(R.id.btnAttack).performClick();
            // 1 s the player's attack, 1 s the counterattack, 0.4 s the tint
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            // Newlines in the toast are replaced, so each tap prints on one line.
            System.out.println("tap " + i + ": your bar (hp1) " + hp1.getProgress()
                    + ", opponent's bar (hp2) " + hp2.getProgress() + ", toast: "
                    + (ShadowToast.shownToastCount() > shown
                    ? ShadowToast.getTextOfLatestToast().replace('\n', ' ') : "-"));
        }
    }
}
