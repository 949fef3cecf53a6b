/*
 * Builds one cloud with a random size, position and speed for the cloud view, and shares scaled
 * bitmaps between clouds through a static cache keyed by width.
 */
package com.tapadoo.mydublinbus.ui.views;

import android.graphics.Bitmap;
import android.util.SparseArray;

public class Cloud {
    float positionX;
    float positionY;
    float speed;
    int width;
    int height;
    Bitmap bitmap;

    /**
     * Keep cache of resource bitmaps so we don't setup the same scaled one over and over
     */
    static SparseArray<Bitmap> bitmapCache = new SparseArray<>();

    static Cloud create(float canvasW, float canvasH, Bitmap original,
                        int speedFactor, float sizeFactor) {
        Cloud c = new Cloud();

        // Width is 100 px plus up to sizeFactor px. With sizeFactor 400 and a random 0.5 the width
        // is 300, and a 200x100 original then gives a height of 150.
        c.width = (int) (100 + (float) Math.random() * sizeFactor);
        float ratio = original.getHeight() / (float) original.getWidth();
        c.height = (int) (c.width * ratio);

        c.positionX = ((float) Math.random()) * canvasW;
        c.positionY = ((float) Math.random()) * (canvasH / 2 - c.height);

        c.speed = (6+ (float) Math.random() * speedFactor);
        // The cache is keyed by width alone, and the height comes from the ratio of whichever
        // original is passed.
        c.bitmap = bitmapCache.get(c.width);
        if (c.bitmap == null) {
            c.bitmap = Bitmap.createScaledBitmap(original, c.width, c.height, true);
            bitmapCache.put(c.width, c.bitmap);
        }
        return c;
    }
}
