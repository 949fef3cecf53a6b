/*
 * Builds a Retrofit instance from an HTTP client and a Moshi instance, each fetched from its own
 * provider at call time, so this factory never holds either object itself. A null from the module
 * raises NullPointerException.
 */
package com.tapadoo.mydublinbus.lib.api.dagger;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class ApiModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;
  private final Provider<Moshi> moshiProvider;

  @Override
  public Retrofit get() {
    return createRetrofit();
  }

  public ApiModule_ProvideRetrofitFactory(final Provider<OkHttpClient> okHttpClientProvider, final Provider<Moshi> moshiProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.moshiProvider = moshiProvider;
  }

  /**
   * Both providers are read on every call; when they are wrapped in caching providers, as the
   * component does, repeated calls reuse the same client and Moshi objects.
   */
  public Retrofit createRetrofit() {
    return Preconditions.checkNotNull(ApiModule.provideRetrofit(okHttpClientProvider.get(), moshiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The client and Moshi providers differ in type, so swapping them will not compile.
   */
  public static ApiModule_ProvideRetrofitFactory create(final Provider<OkHttpClient> okHttpClientProvider, final Provider<Moshi> moshiProvider) {
    return new ApiModule_ProvideRetrofitFactory(okHttpClientProvider, moshiProvider);
  }
}
