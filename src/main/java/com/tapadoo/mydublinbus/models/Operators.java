/*
 * Holds four transport operator codes as string constants, written in mixed letter case.
 */
package com.tapadoo.mydublinbus.models;

public class Operators {
    public static final String DUBLIN_BUS = "bac";
    public static final String BUSEIREANN = "BE";
    public static final String LUAS = "LUAS";
    public static final String IRISH_RAIL = "ir";
}
