/*
 * Draws clouds that drift left to right across the top half of the view, driven by an endlessly
 * repeating animator that serves only as a frame tick. Each tick moves every cloud by its speed
 * times the seconds since the last tick, then redraws, and onDraw places each bitmap at its
 * position. Clouds are rebuilt from the view size in onSizeChanged or startClouds, in portrait
 * only. The tick and onDraw both loop up to cloudCount.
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
import android.util.Log;
import android.view.View;

import com.tapadoo.mydublinbus.R;

import java.util.ArrayList;

import timber.log.Timber;

public class CloudView extends View {
    private boolean night;
    private int cloudCount = 0;
    private ArrayList<Cloud> clouds = new ArrayList<>();
    private ValueAnimator animator;
    private Matrix matrix = new Matrix();
    private Bitmap cloudBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cloud);
    private Paint paint;
    private long lastFrameTime;

    public CloudView(Context context) {
        super(context);
        paint = new Paint();
        animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                long nowTime = System.currentTimeMillis();
                // This uses elapsed real time, so speed is in px per second whatever the frame
                // rate. For example, 40 ms between ticks at speed 8 moves a cloud 0.32 px.
                float secs = (float) (nowTime - lastFrameTime) / 1000f;
                lastFrameTime = nowTime;

                for (int i = 0; i < cloudCount; i++) {
                    Cloud cloud = clouds.get(i);
                    cloud.positionX += cloud.speed * secs;
                    if (cloud.positionX > getWidth()) {
                        // Parking the cloud one width left of the edge lets it slide back in from
                        // fully off screen.
                        cloud.positionX = (0 - cloud.width);
                    }
                }
                invalidate();
            }
        });
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(3000);
    }

    public void setTimeOfDay(boolean night) {
        this.night = night;
    }

    public void setNumClouds(int numClouds) {
        this.cloudCount = numClouds;
        // This appends rather than replaces, so callers clear the list first, and new clouds use
        // the view's current size.
        addClouds(cloudCount);
    }

    void addClouds(int numClouds) {
        for (int i = 0; i < numClouds; i++) {
            clouds.add(Cloud.create(getWidth(), getHeight(), cloudBitmap, 4, 400));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Timber.d("Size changed called");
        clouds.clear();
        animator.cancel(); //stop it till it has correct dimensions of screen
        if (getResources() != null) {
            if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {

                Timber.d("animation started");
                setNumClouds(cloudCount);
                // Resetting the clock just before start keeps the first tick from moving clouds by
                // the whole gap since the last run.
                lastFrameTime = System.currentTimeMillis();
                animator.start();
            } else {
                // The list stays empty in landscape, so the count drops to 0 with it.
                cloudCount = 0;
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < cloudCount; i++) {
            try {
                if (night) {
                    // Alpha is out of 255: clouds draw at 100 at night and at 75 by day.
                    paint.setAlpha(100);
                } else {
                    paint.setAlpha(75);
                }
                Cloud cloud = clouds.get(i);
                // The net effect is a plain translation to the cloud's position, because the
                // centring offsets cancel out.
                matrix.setTranslate((-cloud.width / 2), (-cloud.height / 2));
                matrix.postTranslate(cloud.width / 2 + cloud.positionX,
                        cloud.height / 2 + cloud.positionY);
                canvas.drawBitmap(cloud.bitmap, matrix, paint);
            } catch (Exception e) {
                Timber.d(Log.getStackTraceString(e));
            }
        }
    }

    public void stopClouds() {
        animator.cancel();
    }

    public void startClouds() {
        if (getResources() != null) {
            if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT) {
                Timber.d("animation started");
                setNumClouds(cloudCount);
                lastFrameTime = System.currentTimeMillis();
                animator.start();
            } else {
                setVisibility(GONE);
                cloudCount = 0;
            }
        }
    }
}
