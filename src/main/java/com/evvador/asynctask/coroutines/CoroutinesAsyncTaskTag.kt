package com.evvador.asynctask.coroutines

/**
 * Log tag
 */
private val CoroutinesAsyncTaskTag = { "CoroutinesAsyncTask" }
