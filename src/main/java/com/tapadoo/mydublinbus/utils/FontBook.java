/*
 * Gives a text view the light sans-serif system typeface in normal style.
 */
package com.tapadoo.mydublinbus.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The app's header typeface.
 */
public class FontBook {

    public static void applyTypeface(Context context, TextView textView) {
        textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}
