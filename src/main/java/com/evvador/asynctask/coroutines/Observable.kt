package com.evvador.asynctask.coroutines

/**
 * Runs a task off the main thread and hands its result to the main thread. The work is done by
 * com.example.ingenicopcl.Observable, which has the same API.
 */
class Observable {
    companion object {
        fun <T> fromCallable(task: () -> T, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) =
            com.example.ingenicopcl.Observable.fromCallable(task, onSuccess, onError)

        fun <T> fromCallable(task: () -> T, onSuccess: (T) -> Unit) =
            com.example.ingenicopcl.Observable.fromCallable(task, onSuccess)
    }
}
