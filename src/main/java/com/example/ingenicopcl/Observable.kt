/*
 * Runs a task on a background coroutine and hands its result to callbacks on the Android main
 * thread. Both overloads launch in GlobalScope, so the work is not tied to any lifecycle and runs
 * until the task returns.
 */
package com.example.ingenicopcl

import android.util.Log
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Observable {
    companion object {

        private const val TAG = "Observable"
        @OptIn(DelicateCoroutinesApi::class)
        fun <T> fromCallable(
            task: () -> T,
            onSuccess: (T) -> Unit,
            onError: (Throwable) -> Unit,
        ) {
            Log.d(TAG, "subscribe() is called")
            // With no dispatcher given, launch uses Dispatchers.Default, so task runs off the main
            // thread.
            GlobalScope.launch {
                Log.d(TAG, "call task")
                val response = task()
                Log.d(TAG, "task is finished")
                // Callbacks run on the main thread, so they may update views.
                withContext(Dispatchers.Main) {
                    Log.d(TAG, "onSuccess() is called")
                    // onError is reached only for a null result; an exception thrown by task is
                    // not passed to onError.
                    if (null != response) onSuccess(response)
                    else onError(Throwable("response is null"))
                }
            }
        }

        @OptIn(DelicateCoroutinesApi::class)
        fun <T> fromCallable(
            task: () -> T,
            onSuccess: (T) -> Unit,
        ) {
            Log.d(TAG, "subscribe() is called")
            GlobalScope.launch {
                Log.d(TAG, "call task")
                val response = task()
                Log.d(TAG, "task is finished")
                withContext(Dispatchers.Main) {
                    Log.d(TAG, "onSuccess() is called")
                    // Unlike the overload above, a null result goes straight to onSuccess when T
                    // is nullable.
                    onSuccess(response)
                }
            }
        }
    }

}
