/*
 * Builds the networking stack and hands out the bus API client. Moshi and the OkHttpClient both
 * feed into provideRetrofit, and the Retrofit instance from that then creates BusApiService, so
 * the providers must be called in that order.
 */
package com.tapadoo.mydublinbus.lib.api.dagger

import com.squareup.moshi.Moshi
import com.tapadoo.mydublinbus.lib.api.data.BusApiService
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object ApiModule {

    @JvmStatic
    fun provideMoshi(): Moshi = Moshi.Builder().build()

    @JvmStatic
    fun provideOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        val interceptor = HttpLoggingInterceptor()
        // BODY level logs the request and response lines, their headers and their full bodies.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY)

        return builder.addInterceptor(interceptor).build()
    }

    @JvmStatic
    fun provideRetrofit(okHttpClient: OkHttpClient, moshi: Moshi): Retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("mydublinbus.rtpi.url", "http://94.236.101.9/RTPIPublicService/service.svc/"))
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()

    @JvmStatic
    fun provideBusApiService(retrofit: Retrofit): BusApiService = retrofit.create(BusApiService::class.java)
}
