/*
 * Animates falling snowflakes or raindrops, one kind at a time as chosen by configure. An
 * endlessly repeating animator serves as a frame tick. Each tick moves every particle of the
 * active kind down by its speed times the elapsed seconds, wraps it above the top once it passes
 * the bottom, spins snowflakes, and then redraws. Particles are rebuilt from the view size in
 * onSizeChanged or startParticles, in portrait only, so configure must come before these rebuilds.
 */
package com.tapadoo.mydublinbus.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import com.tapadoo.mydublinbus.R;

import java.util.ArrayList;

import timber.log.Timber;

public class ParticleView extends View {
    private int particleCount = 0;
    private int speedRange = 0;
    private int sizeRange;

    private ArrayList<SnowFlake> snowflakes = new ArrayList<>();
    private ArrayList<RainDrop> raindrops = new ArrayList<>();
    /**
     * This is boxed, so configure(null, ...) throws when !raining unboxes it.
     */
    private Boolean snowMode = false;

    private ValueAnimator animator;

    private Matrix matrix = new Matrix();
    private Bitmap snowBitmap =
            BitmapFactory.decodeResource(getResources(), R.drawable.snowflake);
    private Bitmap rainBitmap =
            BitmapFactory.decodeResource(getResources(), R.drawable.raindrop);

    private Paint paint;
    private long lastFrameTime;

    public ParticleView(Context context) {
        super(context);
        paint = new Paint();
        animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long nowTime = System.currentTimeMillis();
                // This is the number of seconds since the last tick. At 120 px/s, a 50 ms gap
                // moves a particle 6 px.
                float secs = (float) (nowTime - lastFrameTime) / 1000f;
                lastFrameTime = nowTime;
                for (int i = 0; i < particleCount; i++) {
                    if (snowMode) {
                        SnowFlake flake = snowflakes.get(i);
                        flake.positionY += flake.speed * secs;
                        if (flake.positionY > getHeight()) {
                            // The particle resets to one height above the top, so it falls back in
                            // from off screen, and its x position is kept.
                            flake.positionY = (0 - flake.height);
                        }
                        // Drift is in degrees per second and ranges from -45 to 45, so flakes spin
                        // either way.
                        flake.rotation += flake.drift * secs;
                    } else {
                        RainDrop drop = raindrops.get(i);
                        drop.positionY += drop.speed * secs;
                        if (drop.positionY > getHeight()) {
                            drop.positionY = (0 - drop.height);
                        }
                    }
                }
                invalidate();
            }
        });
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(3000);
    }

    public void configure(Boolean raining, int speedRange, int sizeRange) {
        // Passing true for raining selects rain and false selects snow. Snow falls at 50 px/s plus
        // up to speedRange, rain at 100 px/s plus up to speedRange, and widths start at 5 px for
        // snow and 2 px for rain, plus up to sizeRange.
        this.snowMode = !raining;
        this.speedRange = speedRange;
        this.sizeRange = sizeRange;
    }


    public void setNumParticles(int numParticles) {
        this.particleCount = numParticles;
        // This appends particles of the current kind at the current view size, and onSizeChanged
        // clears both lists before calling it.
        addParticles(particleCount);
    }

    void addParticles(int numParticles) {
        for (int i = 0; i < numParticles; i++) {
            if (snowMode) {
                snowflakes.add(SnowFlake.create(getWidth(), getHeight(), snowBitmap,
                        speedRange, sizeRange));
            } else {
                raindrops.add(RainDrop.create(getWidth(), getHeight(), rainBitmap, speedRange,
                        sizeRange));
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Timber.d("Size changed called");
        snowflakes.clear();
        raindrops.clear();
        animator.cancel(); //stop it till it has correct dimensions of screen
        if (getResources() != null) {
            if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                Timber.d("animation started");
                setNumParticles(particleCount);
                // Setting this just before start makes the first tick's elapsed time near zero
                // rather than the gap since the previous run.
                lastFrameTime = System.currentTimeMillis();
                animator.start();
            } else {
                // The lists stay empty in landscape, so the count drops to 0 with them.
                particleCount = 0;
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only the active list is indexed, and it must hold at least particleCount entries.
        for (int i = 0; i < particleCount; i++) {
            if (snowMode) {
                paint.setAlpha(150);
                SnowFlake flake = snowflakes.get(i);
                matrix.setTranslate((-flake.width / 2), (-flake.height / 2));
                // Rotating between the two translations turns the flake about its own centre
                // rather than the view's origin.
                matrix.postRotate(flake.rotation);
                matrix.postTranslate(flake.width / 2 + flake.positionX,
                        flake.height / 2 + flake.positionY);
                canvas.drawBitmap(flake.bitmap, matrix, paint);
            } else {
                // Raindrops draw more opaque than snowflakes (175 against 150 out of 255) and
                // without rotation.
                paint.setAlpha(175);
                RainDrop drop = raindrops.get(i);
                matrix.setTranslate((-drop.width / 2), (-drop.height / 2));
                matrix.postTranslate(drop.width / 2 + drop.positionX,
                        drop.height / 2 + drop.positionY);
                canvas.drawBitmap(drop.bitmap, matrix, paint);
            }
        }
    }

    public void stopParticles() {
        animator.cancel();
    }

    public void startParticles() {
        if (getResources() != null) {
            if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT) {
                Timber.d("animation started");
                setNumParticles(particleCount);
                lastFrameTime = System.currentTimeMillis();
                animator.start();
            } else {
                // Outside portrait the view is hidden and the count is zeroed, so the tick and
                // onDraw loop over nothing.
                setVisibility(GONE);
                particleCount = 0;
            }
        }
    }
}
