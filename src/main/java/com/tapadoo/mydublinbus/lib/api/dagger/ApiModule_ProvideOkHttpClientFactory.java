/*
 * Hands out the module's HTTP client through one shared stateless factory; every get delegates to
 * the module and rejects a null client.
 */
package com.tapadoo.mydublinbus.lib.api.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class ApiModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  /**
   * Created when the class loads, so create never allocates.
   */
  private static final ApiModule_ProvideOkHttpClientFactory instance = new ApiModule_ProvideOkHttpClientFactory();

  @Override
  public OkHttpClient get() {
    return createOkHttpClient();
  }

  public OkHttpClient createOkHttpClient() {
    return Preconditions.checkNotNull(ApiModule.provideOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApiModule_ProvideOkHttpClientFactory create() {
    return instance;
  }
}
