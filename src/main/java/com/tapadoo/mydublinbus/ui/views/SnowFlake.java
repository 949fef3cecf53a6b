package com.tapadoo.mydublinbus.ui.views;

import android.graphics.Bitmap;
import android.util.SparseArray;

public class SnowFlake {
    float positionX, positionY; // position in canvas
    float speed; // speed in px/sec
    float rotation; // rotation in degrees
    float drift; // rotation speed in degrees/sec
    int width, height; // size in px
    Bitmap bitmap; // Snowflake bitmap, scaled to the correct size

    /** Keep cache of resource bitmaps so we don't setup the same scaled one over and over **/
    static SparseArray<Bitmap> bitmapCache = new SparseArray<Bitmap>();

    /** Factory method to create a snowflake at a random position in the canvas,
     *  with a random speed, size and rotation
     */

    static SnowFlake create(float canvasW, float canvasH, Bitmap original, int speedFactor,
                            int sizeFactor) {
        SnowFlake s = new SnowFlake();

        // Width runs from 5 to 5 + sizeFactor px, truncated. For example, sizeFactor 20 gives 5 to
        // 24.
        s.width = (int) (5 + (float) Math.random() * sizeFactor);
        float ratio = original.getHeight() / (float) original.getWidth();
        s.height = (int) (s.width * ratio);

        s.positionX = ((float) Math.random()) * (canvasW - s.width);
        s.positionY = ((float) Math.random()) * (canvasH - s.height);

        // Speed runs from 50 to 50 + speedFactor px per second.
        s.speed = (50 + (float) Math.random() * speedFactor);
        // The starting angle lies between -90 and 90 degrees.
        s.rotation = (float) Math.random() * 180 - 90;
        // Spin lies between -45 and 45 degrees per second, either direction.
        s.drift = (float) Math.random() * 90 - 45;

        // Keyed by width alone, which holds only while every caller passes the same original
        // bitmap.
        s.bitmap = bitmapCache.get(s.width);
        if (s.bitmap == null) {
            s.bitmap = Bitmap.createScaledBitmap(original, s.width, s.height, true);
            bitmapCache.put(s.width, s.bitmap);
        }

        return s;
    }
}
