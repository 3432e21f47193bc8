// Stand-in for the card payment SDK's result type (com.zalsavel.android.core.data.result), not
// served.
package com.zalsavel.android.core.data.result

sealed class Result<out T, out E> {
    data class Success<out T>(val value: T) : Result<T, Nothing>()
    data class Failure<out E>(val error: E) : Result<Nothing, E>()
}

fun <T> T.asSuccess(): Result<T, Nothing> = Result.Success(this)

fun <E> E.asFailure(): Result<Nothing, E> = Result.Failure(this)
