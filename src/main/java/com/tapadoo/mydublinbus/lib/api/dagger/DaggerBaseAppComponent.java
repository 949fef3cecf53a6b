/*
 * Wires the app's object graph: the builder takes the Application, initialize chains provider
 * factories from it, and inject writes the database and API service into a BaseApplication. The
 * Application feeds the database, while the HTTP client and Moshi feed Retrofit, which feeds the
 * API service.
 */
package com.tapadoo.mydublinbus.lib.api.dagger;

import android.app.Application;

import com.squareup.moshi.Moshi;
import com.tapadoo.mydublinbus.lib.api.BaseApplication;
import com.tapadoo.mydublinbus.lib.api.BaseApplication_MembersInjector;
import com.tapadoo.mydublinbus.lib.api.data.BusApiService;
import com.tapadoo.mydublinbus.lib.api.room.MyDublinBusDatabase;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerBaseAppComponent implements BaseAppComponent {
  private Provider<Application> applicationProvider;

  private Provider<MyDublinBusDatabase> databaseProvider;

  private Provider<OkHttpClient> okHttpClientProvider;

  private Provider<Moshi> moshiProvider;

  private Provider<Retrofit> retrofitProvider;

  private Provider<BusApiService> busApiServiceProvider;

  private DaggerBaseAppComponent(final Builder builder) {
    this.initialize(builder);
  }

  public static BaseAppComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each provider is built from fields assigned above it, so moving a line would
   * pass a still-null provider to its factory and fail on first get.
   */
  private void initialize(final Builder builder) {
    this.applicationProvider = InstanceFactory.create(builder.application);
    // DoubleCheck caches the first object created, so the database, client, Moshi, Retrofit and
    // API service are each built lazily, at most once per component.
    this.databaseProvider = DoubleCheck.provider(RoomModule_ProvideDatabaseFactory.create(applicationProvider));
    this.okHttpClientProvider = DoubleCheck.provider(ApiModule_ProvideOkHttpClientFactory.create());
    this.moshiProvider = DoubleCheck.provider(ApiModule_ProvideMoshiFactory.create());
    this.retrofitProvider = DoubleCheck.provider(ApiModule_ProvideRetrofitFactory.create(okHttpClientProvider, moshiProvider));
    this.busApiServiceProvider = DoubleCheck.provider(ApiModule_ProvideApiServiceFactory.create(retrofitProvider));
  }

  @Override
  public void inject(final BaseApplication application) {
    injectMembers(application);
  }

  /**
   * The first inject triggers the whole creation chain; later injects reuse the cached database
   * and service.
   */
  private BaseApplication injectMembers(final BaseApplication instance) {
    BaseApplication_MembersInjector.injectDatabase(instance, databaseProvider.get());
    BaseApplication_MembersInjector.injectBusApiService(instance, busApiServiceProvider.get());
    return instance;
  }

  private static final class Builder implements BaseAppComponent.Builder {
    private Application application;

    @Override
    public BaseAppComponent.Builder application(final Application application) {
      return setApplication(application);
    }

    @Override
    public BaseAppComponent build() {
      // setApplication already rejects null, so this check catches only a builder whose
      // application was never set.
      if (application == null) {
        throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
      }
      return new DaggerBaseAppComponent(this);
    }

    public Builder setApplication(final Application application) {
      this.application = Preconditions.checkNotNull(application);
      return this;
    }
  }
}
