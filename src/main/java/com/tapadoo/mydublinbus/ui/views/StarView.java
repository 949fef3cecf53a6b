/*
 * Draws stars in the upper part of the view and makes them twinkle by stepping each star's paint
 * alpha on every animator frame. Stars are built from the view size in portrait by onSizeChanged
 * or startStars. The repeating animator is used only as a frame tick and adds no timing of its
 * own. One shared flag decides whether alphas rise or fall for all the stars.
 */
package com.tapadoo.mydublinbus.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import com.tapadoo.mydublinbus.R;

import java.util.ArrayList;

import timber.log.Timber;

public class StarView extends View {
    /**
     * This holds the alpha of the star being updated, and only within one tick.
     */
    int alpha = 0;
    boolean fadingIn = true;
    private int starCount = 0;

    private ArrayList<Star> stars = new ArrayList<>();

    private ValueAnimator animator;

    private Matrix matrix = new Matrix();
    private Bitmap starBitmap =
            BitmapFactory.decodeResource(getResources(), R.drawable.star);


    public StarView(Context context) {
        super(context);
        animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Alpha moves by 1 per frame, not per second. At 60 frames a second, a full rise
                // from 0 to 255 takes about 4.3 s.
                for (int i = 0; i < starCount; i++) {
                    Star star = stars.get(i);
                    alpha = star.paint.getAlpha();
                    if (fadingIn) {
                        alpha++;
                        if (alpha >= 255) {
                            // Flipping the flag here changes direction for every star updated
                            // after this one, both in this tick and in later ones.
                            fadingIn = false;
                        }
                    } else {
                        alpha--;
                        if (alpha <= 0) {
                            fadingIn = true;
                        }
                    }
                    star.paint.setAlpha(alpha);
                }
                invalidate();
            }
        });
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(3000);
    }

    public void setNumStars(int numStars) {
        this.starCount = numStars;
        addStars(starCount);
    }

    void addStars(int numStars) {
        for (int i = 0; i < numStars; i++) {
            // Width is 2 px plus up to 25 px, the position lies in the upper two thirds of the
            // view, and the starting alpha is 1 to 255.
            stars.add(Star.create(getWidth(), getHeight(), starBitmap, 25));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Timber.d("Size changed called");
        stars.clear();
        animator.cancel(); //stop it till it has correct dimensions of screen
        if (getResources() != null) {
            if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                Timber.d("animation started");
                setNumStars(starCount);
                animator.start();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < starCount; i++) {
            Star star = stars.get(i);
            matrix.setTranslate((-star.width / 2), (-star.height / 2));
            matrix.postTranslate(star.width / 2 + star.positionX,
                    star.height / 2 + star.positionY);
            canvas.drawBitmap(star.bitmap, matrix, star.paint);
        }
    }

    public void stopStars() {
        animator.cancel();
    }

    public void startStars() {
        // Clearing first means repeated calls rebuild the list instead of adding to it.
        stars.clear();
        if (getResources() != null) {
            if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT) {
                Timber.d("animation started");
                setNumStars(starCount);
                animator.start();
            } else {
                setVisibility(GONE);
                starCount = 0;
            }
        }
    }
}
