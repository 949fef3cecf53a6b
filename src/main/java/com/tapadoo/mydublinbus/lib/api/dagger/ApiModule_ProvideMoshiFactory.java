/*
 * Supplies the module's Moshi instance through one shared, stateless factory object, so create
 * always returns that same factory.
 */
package com.tapadoo.mydublinbus.lib.api.dagger;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiModule_ProvideMoshiFactory implements Factory<Moshi> {

    private static final ApiModule_ProvideMoshiFactory instance = new ApiModule_ProvideMoshiFactory();

    @Override
    public Moshi get() {
        return createMoshi();
    }

    public Moshi createMoshi() {
        // Each call asks the module again; a null result fails fast with NullPointerException.
        return Preconditions.checkNotNull(ApiModule.provideMoshi(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ApiModule_ProvideMoshiFactory create() {
        return instance;
    }
}
