/*
 * Opens the app database on demand from the Application supplied by its provider, delegating to
 * the module and failing with NullPointerException on a null result. Each get repeats the call;
 * the component wraps it so the database is built once.
 */
package com.tapadoo.mydublinbus.lib.api.dagger;

import android.app.Application;

import com.tapadoo.mydublinbus.lib.api.room.MyDublinBusDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RoomModule_ProvideDatabaseFactory implements Factory<MyDublinBusDatabase> {
  private final Provider<Application> applicationProvider;

  @Override
  public MyDublinBusDatabase get() {
    return createDatabase();
  }

  public RoomModule_ProvideDatabaseFactory(final Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  public MyDublinBusDatabase createDatabase() {
    return Preconditions.checkNotNull(RoomModule.provideDatabase(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Returns a new factory on every call, unlike the stateless singleton factories.
   */
  public static RoomModule_ProvideDatabaseFactory create(final Provider<Application> applicationProvider) {
    return new RoomModule_ProvideDatabaseFactory(applicationProvider);
  }
}
