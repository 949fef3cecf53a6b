/*
 * Builds the bus API service on demand by pulling a Retrofit instance from its provider and
 * handing it to the module's provider method. Each get repeats this, so any caching comes from
 * whatever wraps the factory.
 */
package com.tapadoo.mydublinbus.lib.api.dagger;

import com.tapadoo.mydublinbus.lib.api.data.BusApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApiModule_ProvideApiServiceFactory implements Factory<BusApiService> {

    private final Provider<Retrofit> retrofitProvider;

    @Override
    public BusApiService get() {
        return createApiService();
    }

    public ApiModule_ProvideApiServiceFactory(final Provider<Retrofit> retrofitProvider) {
        this.retrofitProvider = retrofitProvider;
    }

    public BusApiService createApiService() {
        // A null result from the module throws NullPointerException here rather than reaching the
        // injected field.
        return Preconditions.checkNotNull(ApiModule.provideBusApiService(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ApiModule_ProvideApiServiceFactory create(final Provider<Retrofit> retrofitProvider) {
        return new ApiModule_ProvideApiServiceFactory(retrofitProvider);
    }
}
