/*
 * Writes a database and an API service straight into an application's fields; the generated
 * component calls both setters each time it injects an application.
 */
package com.tapadoo.mydublinbus.lib.api;

import com.tapadoo.mydublinbus.lib.api.data.BusApiService;
import com.tapadoo.mydublinbus.lib.api.room.MyDublinBusDatabase;

public final class BaseApplication_MembersInjector {
  public static void injectDatabase(BaseApplication instance, MyDublinBusDatabase database) {
    instance.database = database;
  }

  public static void injectBusApiService(BaseApplication instance, BusApiService busApiService) {
    instance.api = busApiService;
  }
}
