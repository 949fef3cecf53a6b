package com.tapadoo.mydublinbus.ui.views;

import android.graphics.Bitmap;
import android.util.SparseArray;

public class RainDrop {
    float positionX, positionY; // position in canvas
    float speed; // speed in px/sec
    int width, height; // size in px
    Bitmap bitmap; // Raindrop bitmap, scaled to the correct size

    /** Keep cache of resource bitmaps so we don't setup the same scaled one over and over **/
    static SparseArray<Bitmap> bitmapCache = new SparseArray<Bitmap>();

    /** Factory method to create a raindrop at a random position in the canvas,
     *  with a random speed and size within the given ranges
     */

    static RainDrop create(float canvasW, float canvasH, Bitmap original,
                           int speedFactor, int sizeFactor) {
        RainDrop s = new RainDrop();

        // Width runs from 2 to 2 + sizeFactor px, truncated. For example, sizeFactor 10 gives 2 to
        // 11.
        s.width = (int) (2 + (float) Math.random() * sizeFactor);
        float ratio = original.getHeight() / (float) original.getWidth();
        s.height = (int) (s.width * ratio);

        // Subtracting the size keeps the whole drop inside the canvas when it is created.
        s.positionX = ((float) Math.random()) * (canvasW - s.width);
        s.positionY = ((float) Math.random()) * (canvasH - s.height);

        // Speed runs from 100 to 100 + speedFactor px per second.
        s.speed = (100 + (float) Math.random() * speedFactor);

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
