/*
 * Lifecycle states a task can report: pending, running, finished.
 */
package com.evvador.asynctask.coroutines

class Constant {
    enum class Status {
        PENDING,
        RUNNING,
        FINISHED,
    }
}
