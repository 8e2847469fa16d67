/*
 * Shows a two-fighter battle screen with looping background music. Tapping either button starts
 * the player's attack through one AttachUtil. When that attack ends, the opponent's AttachUtil
 * counterattacks along the same offset in reverse. When the counterattack ends, taps are accepted
 * again. isGameOver is checked before each step and shows a win or loss toast once either bar is
 * empty.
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

	private ImageView role1, role2;
	private ProgressBar hp1, hp2;
	private int x, y;
	private Toast mToast;
	//角色IDX
	private int[] roleResources = new int[]{
            R.drawable.role1, R.drawable.role2, R.drawable.role3
	};

	private AttachUtil role1Attach, role2Attach;
	private MediaPlayer mediaPlayer;
	/**
	 * Blocks new taps while an attack and its counterattack are still playing.
	 */
	private boolean isClickable = true;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setTransparentStatusBar(this);
		setContentView(R.layout.game_game);
		initMediaPLay();
		int roleId = getIntent().getIntExtra("player_id", 0);
		// An id past the end is clamped to the last role. For example, 5 becomes 2.
		roleId = roleId < roleResources.length ? roleId : roleResources.length - 1;
		role2 = findViewById(R.id.role2);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			role2.setImageDrawable(getResources().getDrawable(roleResources[roleId], null));
		} else {
			role2.setImageDrawable(getResources().getDrawable(roleResources[roleId]));
		}
		if (roleId == 2 || roleId == 1) {
			// Roles 1 and 2 are mirrored horizontally.
			role2.setRotationY(180);
		}
		role1 =  findViewById(R.id.role1);
		hp1 =  findViewById(R.id.hp1);
		hp2 =  findViewById(R.id.hp2);
		findViewById(R.id.btnDefend).setOnClickListener(this);
		findViewById(R.id.btnAttack).setOnClickListener(this);
		role1Attach = new AttachUtil(role1, role2, hp2, new AttachUtil.OnAttachListener() {
			@Override
			public void attachEnd() {
				if (!isGameOver()) {
					// Uses the unnegated x and y, so the opponent moves back toward the player.
					role2Attach.startAttach(x, y);
				}
			}
		});
		role2Attach = new AttachUtil(role2, role1, hp1, new AttachUtil.OnAttachListener() {
			@Override
			public void attachEnd() {
				// Clicks are re-enabled once the counterattack ends.
				isClickable = true;
				// Called only for its toast, since clicks are already re-enabled.
				isGameOver();
			}
		});
	}

	private void initMediaPLay() {
		// MediaPlayer.create returns null when it fails, and the resulting exception is caught
		// here so the game runs without music.
		try {
			mediaPlayer = MediaPlayer.create(this, R.raw.bg_music);
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (!isGameOver() && isClickable) {
			// The gap is measured from the opponent's right edge to the player's left edge. If
			// role1 has left 600 and role2 has right 200, x is 400, and the player moves by -400.
			x = role1.getLeft() - role2.getRight();
			y = role1.getBottom() - role2.getBottom();
			role1Attach.startAttach(-x, -y);
			isClickable = false;
		}
	}

	private boolean isGameOver() {
		// A loss is checked before a win, so if both bars are empty the loss message is shown.
		if (hp1.getProgress() <= 0) {
			toast("It's a pity that you lose.");
		}else if (hp2.getProgress() <= 0){
			toast("Congratulate!\nYou win!\nyour score:" + hp1.getProgress());
		}else{
			return false;
		}
		return true;
	}

	@SuppressLint("ShowToast")
	private void toast(String mess){
		// One Toast is reused so that a new message replaces the current one instead of queueing
		// behind it.
		if (mToast == null) {
			mToast = Toast.makeText(this, mess, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(mess);
		}
		mToast.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any pending bitmap restore in both attackers.
		role1Attach.onDestroy();
		role2Attach.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
	}
}
