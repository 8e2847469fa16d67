/*
 * Runs one attack between two fighters. The attacker view slides toward the target and back, and
 * at the turning point a coin flip decides whether the target loses 30 to 39 points from its
 * progress bar. Either way, the target is briefly redrawn with a red tint on a hit or a blue tint
 * on a miss, and a delayed runnable restores its original bitmap. When the whole out-and-back
 * motion ends, the listener is told, so the owner can chain the next action. The owner must call
 * onDestroy to drop a pending restore.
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

public class AttachUtil {


    private Random random;
    private ImageView mRoleView, mTargetView;
    private ProgressBar mProgressBar;
    private TranslateAnimation translateAnimation;
    /**
     * Result of the last coin flip, set in onAnimationRepeat and read by light to choose the tint.
     */
    private boolean isAttach;
    private Bitmap mBitmapOld, mBitmapNew;
    private Canvas mCanvas;
    private Paint mPaint;
    private OnAttachListener mOnAttachListener;
    /**
     * Scales the red channel by 1.8 and leaves green, blue and alpha unchanged, so the target
     * looks reddened.
     */
    private float[] COLOR_RED = new float[]{
            1.8f, 0, 0, 0, 0,
            0, 1.f, 0, 0, 0,
            0, 0, 1.f, 0, 0,
            0, 0, 0, 1.f, 0,
    };
    /**
     * Same as the red matrix but boosts the blue channel instead.
     */
    private float[] COLOR_BLUE = new float[]{
            1.f, 0, 0, 0, 0,
            0, 1.f, 0, 0, 0,
            0, 0, 1.8f, 0, 0,
            0, 0, 0, 1.f, 0,
    };

    private Handler handler = new Handler();

    /**
     * Puts the untinted bitmap back once the flash delay has passed.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mTargetView.setImageBitmap(mBitmapOld);
        }
    };

    public AttachUtil(ImageView roleView, ImageView targetView, ProgressBar progressBar, OnAttachListener onAttachListener) {
        // Rejects a null role view, bar or listener up front with a NullPointerException.
        isNull(roleView, progressBar, onAttachListener);
        mRoleView = roleView;
        mTargetView = targetView;
        mProgressBar = progressBar;
        // The target's drawable must be a BitmapDrawable; its bitmap is kept as the untinted
        // source for every flash.
        mBitmapOld = ((BitmapDrawable) targetView.getDrawable()).getBitmap();
        mOnAttachListener = onAttachListener;
        random = new Random();
    }

    public void startAttach(int x, int y) {
        // The animation is built only on the first call, so later calls reuse the x and y given
        // then.
        if (translateAnimation == null) {
            translateAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, x,
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, y);
            translateAnimation.setDuration(500L);
            translateAnimation.setFillBefore(true);
            // REVERSE with one repeat plays 500 ms out and 500 ms back, so onAnimationRepeat fires
            // once, at the point of contact.
            translateAnimation.setRepeatMode(Animation.REVERSE);
            translateAnimation.setRepeatCount(1);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mOnAttachListener.attachEnd();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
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
        // Damage ranges from 30 to 39. For example, progress 35 with damage 37 hides the target
        // and sets 0, while progress 100 with damage 32 leaves 68.
        int blood = random.nextInt(10) + 30;
        int bolldOld = mProgressBar.getProgress();
        if (blood >= bolldOld) {
            mTargetView.setVisibility(View.GONE);
            mProgressBar.setProgress(0);
        } else {
            mProgressBar.setProgress(bolldOld - blood);
        }
    }

    private void light() {
        // The tint bitmap, canvas and paint are made once, with the original's size and config,
        // and reused for every flash.
        if (mBitmapNew == null) {
            mBitmapNew = Bitmap.createBitmap(mBitmapOld.getWidth(), mBitmapOld.getHeight(), mBitmapOld.getConfig());
            mCanvas = new Canvas(mBitmapNew);
            mPaint = new Paint();
        }
        if (!isAttach) {
            mPaint.setColorFilter(new ColorMatrixColorFilter(COLOR_BLUE));
        } else {
            mPaint.setColorFilter(new ColorMatrixColorFilter(COLOR_RED));
        }
        mCanvas.drawBitmap(mBitmapOld, new Matrix(), mPaint);
        mTargetView.setImageBitmap(mBitmapNew);
        // Shows the tint for 400 ms, just before the 500 ms return leg ends.
        handler.postDelayed(runnable, 400L);
    }

    /**
     * Throws on the first null among the arguments.
     */
    private void isNull(Object... objects) {
        for (Object object : objects) {
            if (object == null) {
                throw new NullPointerException();
            }
        }
    }

    public void onDestroy() {
        // Drops a queued restore so it does not run after the owner is torn down.
        handler.removeCallbacks(runnable);
    }

    public interface OnAttachListener {
        void attachEnd();
    }
}
