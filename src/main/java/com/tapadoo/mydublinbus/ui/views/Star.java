package com.tapadoo.mydublinbus.ui.views;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.SparseArray;

public class Star {
    float positionX, positionY; // position in canvas
    int width, height; // size in px
    Bitmap bitmap; // star bitmap, scaled to the correct size
    Paint paint;

    /** Keep cache of resource bitmaps so we don't setup the
     * * same scaled one over and over
     * */
    static SparseArray<Bitmap> bitmapCache = new SparseArray<Bitmap>();

    /** Factory method to create a star at a random position in the upper part
     *  of the canvas, with a random size and alpha
     */

    static Star create(float canvasW, float canvasH, Bitmap original, float sizeFactor) {
        Star s = new Star();
        // Each star has its own Paint so its alpha can change on its own.
        s.paint = new Paint();

        // Width runs from 2 to 2 + sizeFactor px. StarView's 25 gives 2 to 26.
        s.width = (int) (2 + (float) Math.random() * sizeFactor);
        float ratio = original.getHeight() / (float) original.getWidth();
        s.height = (int) (s.width * ratio);

        s.positionX = ((float) Math.random()) * (canvasW);
        // Keeps the star in the top two-thirds, less its height.
        s.positionY = ((float) Math.random()) * ((float) (canvasH / 1.5) - s.height);
        // Alpha lies between 1 and 255, since the random value stays below 1.
        int alpha = (int) (Math.random()*255+1);
        s.paint.setAlpha(alpha);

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
