// Stand-in for the card payment SDK's auth logging (com.zalsavel.android.auth.log), not served:
// messages go to the logger under the class's tag.
package com.zalsavel.android.auth.log

interface Logger {
    fun log(tag: String, message: String)
}

interface Loggable {
    val logger: Logger
    val logTag: String

    fun info(message: String) = logger.log(logTag, message)
}

/** The message followed by the stack of its caller. */
fun String.withStackTrace(): String = this + "\n" + Throwable().stackTraceToString()
