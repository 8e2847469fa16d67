/*
 * Runs a turn-based fight between the player's character and a chosen opponent, with background
 * music. A click starts the player's attack. When that attack ends, the opponent counterattacks
 * along the same path in reverse unless someone has already lost. Clicks stay blocked until the
 * counterattack ends. Health lives in two progress bars, and isGameOver() reads them both to
 * decide the result and show the toast.
 */
package com.mc.monstergame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

public class GameActivity extends Activity implements View.OnClickListener {

    private int[] roleResources = {R.drawable.role1, R.drawable.role2, R.drawable.role3};
    /**
     * Gap between the two characters, measured on each click and reused by the opponent's
     * counterattack.
     */
    private int x, y;
    private ImageView role1, role2;
    private ProgressBar hp1, hp2;
    private AttachUtil role1Attach, role2Attach;
    /**
     * False from the moment the player attacks until the opponent's counterattack ends.
     */
    private boolean isClickable = true;

    private MediaPlayer mediaPlayer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparentStatusBar(this);
        setContentView(R.layout.game_game);
        initMediaPLay();
        int roleId = getIntent().getIntExtra("player_id", 0);
        // Only ids past the end are clamped; for example, an id of 5 becomes 2.
        if (roleId >= roleResources.length) {
            roleId = roleResources.length - 1;
        }
        role2 = (ImageView) findViewById(R.id.role2);
        // API 21 and above take the theme argument; older versions use the single-argument
        // overload.
        if (Build.VERSION.SDK_INT >= 21) {
            role2.setImageDrawable(getResources().getDrawable(roleResources[roleId], null));
        } else {
            role2.setImageDrawable(getResources().getDrawable(roleResources[roleId]));
        }
        //mirror the second and third roles horizontally
        if (roleId == 2 || roleId == 1) {
            role2.setRotationY(180f);
        }
        role1 = (ImageView) findViewById(R.id.role1);
        hp1 = (ProgressBar) findViewById(R.id.hp1);
        hp2 = (ProgressBar) findViewById(R.id.hp2);
        findViewById(R.id.btnDefend).setOnClickListener(this);
        findViewById(R.id.btnAttack).setOnClickListener(this);
        //to do the animation of attach and defend
        role1Attach = new AttachUtil(role1, role2, hp2, new AttachUtil.OnAttachListener() {
            @Override
            public void attachEnd() {
                if (!isGameOver()) {
                    role2Attach.startAttach(x, y);
                }
            }
        });
        role2Attach = new AttachUtil(role2, role1, hp1, new AttachUtil.OnAttachListener() {
            @Override
            public void attachEnd() {
                // Clicks are re-enabled once the counterattack ends; this also shows the result
                // toast if the player has lost.
                isClickable = true;
                isGameOver();
            }
        });
    }
    private void initMediaPLay() {
        try {
            // Any exception during setup is printed, and the game continues without music.
            mediaPlayer = MediaPlayer.create(this, R.raw.bg_music);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //player click to attack
    @Override
    public void onClick(View v) {
        if (!isGameOver() && isClickable) {
            // With role1's left edge at 600 and role2's right edge at 200, x is 400; role1 moves
            // by -400 and role2 later moves by +400, so the two edges meet.
            x = role1.getLeft() - role2.getRight();
            y = role1.getBottom() - role2.getBottom();
            role1Attach.startAttach(-x, -y);
            isClickable = false;
        }
    }

    private boolean isGameOver() {
        if (hp1.getProgress() <= 0) {
            toast("It's a pity that you lose.");
            return true;
        }
        if (hp2.getProgress() <= 0) {
            // The score is the player's remaining health.
            toast("Congratulate!\nYou win!\nyour score:" + hp1.getProgress());
            return true;
        }
        return false;
    }

    private Toast mToast;

    @SuppressLint("ShowToast")
    private void toast(String content) {
        // One Toast is reused, so a new message replaces the shown one instead of queuing behind
        // it.
        if (mToast == null) {
            mToast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(content);
        }
        mToast.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        role1Attach.onDestroy();
        role2Attach.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }
}
