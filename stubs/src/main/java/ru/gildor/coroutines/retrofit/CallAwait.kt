/*
 * Stand-in for ru.gildor.coroutines:kotlin-coroutines-retrofit, which Maven Central does not serve.
 * Written from its one caller (EventsRepository.loadFromServerByKey): a Retrofit call awaited in a
 * coroutine, its outcome as a Result.
 */
package ru.gildor.coroutines.retrofit

import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.resume

sealed class Result<out T> {
    class Ok<out T>(val value: T) : Result<T>()
    class Error(val exception: HttpException) : Result<Nothing>()
    class Exception(val exception: Throwable) : Result<Nothing>()
}

/** Enqueues the call; a successful answer with a body is Ok, another answer Error, a failure Exception. */
suspend fun <T : Any> Call<T>.awaitResult(): Result<T> = suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation { cancel() }
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            continuation.resume(if (response.isSuccessful && body != null) Result.Ok(body) else Result.Error(HttpException(response)))
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            continuation.resume(Result.Exception(t))
        }
    })
}
