// Stand-in for kotlin-coroutines-retrofit (not served by the registry): Call.await() runs the call through
// Retrofit's own suspend support and wraps the outcome in a Result.
package ru.gildor.coroutines.retrofit

import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.awaitResponse

sealed class Result<out T : Any> {
    class Ok<out T : Any>(val value: T, val response: Response<*>) : Result<T>()
    class Error(val exception: HttpException, val response: Response<*>) : Result<Nothing>()
    class Exception(val exception: Throwable) : Result<Nothing>()
}

/**
 * The library's await() returns the body or throws; its awaitResult() is what returns a Result.
 */
suspend fun <T : Any> Call<T>.await(): Result<T> = try {
    val response = awaitResponse()
    val body = response.body()
    if (response.isSuccessful && body != null) Result.Ok(body, response) else Result.Error(HttpException(response), response)
} catch (e: java.lang.Exception) {
    Result.Exception(e)
}
