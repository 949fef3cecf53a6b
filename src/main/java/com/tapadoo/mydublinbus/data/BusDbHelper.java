/*
 * Creates the local SQLite schema for stops, routes, per-route stop lists and the user's saved
 * stop screens, plus indexes for stop and route lookups. SQLiteOpenHelper calls onCreate only when
 * the database file does not exist yet, and the constructor fixes the file name and schema
 * version.
 */
package com.tapadoo.mydublinbus.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BusDbHelper extends SQLiteOpenHelper
{
  @Override
  public void onCreate(SQLiteDatabase sqLiteDatabase)
  {
    sqLiteDatabase.execSQL("CREATE TABLE stops (\n" +
        "stopId INTEGER PRIMARY KEY ," +
        "shortname TEXT, " +
        "fullname TEXT, " +
        "displayStopId TEXT, " +
        "latitude TEXT, " +
        "longitude TEXT);");

    sqLiteDatabase.execSQL("CREATE TABLE routes (\n" +
        "origin TEXT, " +
        "originLocalised TEXT, " +
        "destination TEXT, " +
        "destinationLocalised TEXT, " +
        "route TEXT PRIMARY KEY );");

    sqLiteDatabase.execSQL("CREATE TABLE stopsPerRoute (\n" +
        "_id INTEGER PRIMARY KEY ASC, " +
        "routeNumber TEXT, " +
        "stopId TEXT, " +
        "origin TEXT, " +
        "destination TEXT, " +
        "timestamp INTEGER );");

    // UNIQUE on stopId allows at most one saved screen per stop, so a second row for the same stop
    // violates the constraint.
    sqLiteDatabase.execSQL("CREATE TABLE screens (\n" +
        "_id INTEGER PRIMARY KEY ASC," +
        "screenName TEXT, " +
        "stopId INTEGER UNIQUE, " +
        "screenOrder INTEGER, " +
        "filters TEXT);");

    sqLiteDatabase.execSQL("CREATE INDEX idx_stop_stopid ON stops( stopId ASC)");
    sqLiteDatabase.execSQL("CREATE INDEX idx_stop_displaystopid ON stops( displayStopId ASC)");
    sqLiteDatabase.execSQL("CREATE INDEX idx_route_route ON routes( route ASC)");

  }

  public BusDbHelper(Context context)
  {
    // Schema version 1: onUpgrade runs only when this number is raised above the version already
    // stored on the device.
    super(context, "MyDublinBus.db", null, 1);
  }

  @Override
  public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
  {

  }
}
