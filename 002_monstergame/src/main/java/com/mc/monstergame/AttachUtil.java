/*
 * Runs one attack turn between two image views: the attacker slides toward the target and back, a
 * coin flip at the turning point decides whether the target loses 30 to 39 points from its health
 * bar, and the target flashes red on a hit or blue on a miss for 400 ms. The listener is told when
 * the full out-and-back motion ends, so a caller can chain the next turn. The tinted bitmap,
 * canvas and paint are created on the first flash and reused afterwards.
 */
package com.mc.monstergame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.Random;

/**
 * to control attack and damage
 */
public class AttachUtil {
    /**
     * Shared by the hit coin flip and the damage roll.
     */
    private Random random;

    /**
     * The target's original image; it is drawn tinted into the new bitmap and put back after each
     * flash.
     */
    private Bitmap mBitmapOld;
    private Bitmap mBitmapNew;
    private Canvas mCanvas;
    private Paint mPaint;

    private ImageView mRoleView;
    private ImageView mTargetView;
    private ProgressBar mProgressBar;
    private TranslateAnimation translateAnimation;
    /**
     * Set at each turning point and read by light() to choose the tint colour.
     */
    private boolean isAttach;
    private OnAttachListener mOnAttachListener;

    public AttachUtil(ImageView roleView, ImageView targetView, ProgressBar progressBar,
                      OnAttachListener onAttachListener) {
        // Throws NullPointerException at the first null argument, before any field is assigned.
        isNull(roleView, progressBar, onAttachListener);
        mRoleView = roleView;
        mTargetView = targetView;
        mProgressBar = progressBar;
        // The target's drawable must be a BitmapDrawable, or this cast fails.
        mBitmapOld = ((BitmapDrawable) targetView.getDrawable()).getBitmap();
        mOnAttachListener = onAttachListener;
        random = new Random();
    }

    /**
     * The animation and its listener are built on the first call only; later calls replay that
     * same animation.
     */
    public void startAttach(int toXDelta, int toYDelta) {
        if (translateAnimation == null) {
            translateAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, toXDelta,
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, toYDelta);
            translateAnimation.setDuration(500);
            translateAnimation.setFillBefore(true);
            // With one reverse repeat, the view moves out over 500 ms and back over another 500
            // ms, so onAnimationRepeat fires once, at the point of contact.
            translateAnimation.setRepeatMode(Animation.REVERSE);
            translateAnimation.setRepeatCount(1);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    //do nothing
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Fires after the return trip, when the attacker is back in place.
                    mOnAttachListener.attachEnd();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // The assignment stores the coin flip so light() can pick red or blue from it.
                    if (isAttach = random.nextBoolean()) {
                        hurt();
                    }
                    light();
                }
            });
        }
        mRoleView.startAnimation(translateAnimation);
    }

    private void hurt() {
        // Damage is 30 to 39; with progress 50 and blood 35 the bar drops to 15, while with
        // progress 30 and blood 32 the target is hidden and the bar set to 0.
        int blood = 30 + random.nextInt(10);
        int progress = mProgressBar.getProgress();
        if (blood >= progress) {
            mTargetView.setVisibility(View.GONE);
            mProgressBar.setProgress(0);
        } else {
            mProgressBar.setProgress(progress - blood);
        }
    }

    /**
     * red: hurt
     * blue: stop attack
     */
    private void light() {
        // The buffer matches the original's size and config, so the original can be drawn into it
        // at identity scale.
        if (mBitmapNew == null) {
            mBitmapNew = Bitmap.createBitmap(mBitmapOld.getWidth(), mBitmapOld.getHeight(), mBitmapOld.getConfig());
            mCanvas = new Canvas(mBitmapNew);
            mPaint = new Paint();
        }
        if (!isAttach) {
            // In this 4x5 colour matrix the blue output is the input blue times 1.8, and red and
            // green are unchanged.
            mPaint.setColorFilter(new ColorMatrixColorFilter(COLOR_BLUE));
        } else {
            mPaint.setColorFilter(new ColorMatrixColorFilter(COLOR_RED));
        }
        mCanvas.drawBitmap(mBitmapOld, new Matrix(), mPaint);
        mTargetView.setImageBitmap(mBitmapNew);
        // Puts the original image back after 400 ms, shorter than the 500 ms return trip.
        handler.postDelayed(runnable, 400);
    }

    /**
     * Posts to the looper of the thread that builds this object.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mTargetView.setImageBitmap(mBitmapOld);
        }
    };

    private float[] COLOR_RED = {
            1.8f, 0f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f, 0f,
            0f, 0f, 1f, 0f, 0f,
            0f, 0f, 0f, 1f, 0f,
    };
    private float[] COLOR_BLUE = {
            1f, 0f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f, 0f,
            0f, 0f, 1.8f, 0f, 0f,
            0f, 0f, 0f, 1f, 0f,
    };

    private void isNull(Object... objects) {
        for (Object o : objects) {
            if (o == null) {
                throw new NullPointerException();
            }
        }
    }
    public void onDestroy(){
        // Drops a pending restore so it does not run after the screen is gone.
        handler.removeCallbacks(runnable);
    }


    public interface OnAttachListener {
        void attachEnd();
    }
}
