/*
 * Finishes scheduled analytics jobs by waiting on AnalyticsManager state instead of doing the work
 * itself. Each job observes that state, and its first change after registration ends the job.
 * Every use of the job list locks on the list.
 */
package com.zalsavel.payments.android.analytics

import android.app.job.JobParameters
import android.app.job.JobService

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.state.stateObserver
import com.zalsavel.android.commons.util.Log

internal class AnalyticsJobService : JobService() {

    private val jobs = mutableListOf<Job>()

    override fun onDestroy() {
        synchronized(jobs) {
            super.onDestroy()
            jobs.forEach(Job::stop)
        }
    }

    /**
     * Returning true means the work goes on after this call, so jobFinished is called later by the
     * job's observer.
     */
    override fun onStartJob(params: JobParameters): Boolean {
        synchronized(jobs) {
            jobs.add(Job(params, AnalyticsManager.getInstance(this)).apply(Job::start))
        }
        return true
    }

    /**
     * Matching jobs stop observing but stay in the list. Returning true asks the system to
     * reschedule.
     */
    override fun onStopJob(params: JobParameters): Boolean {
        synchronized(jobs) {
            jobs.filter { it.params.jobId == params.jobId }.forEach(Job::stop)
        }
        return true
    }

    inner class Job(
        val params: JobParameters,
        val analyticsManager: AnalyticsManager
    ) {
        var isInitial = true

        // Ignores the state delivered on registration, then reports the job as finished
        private val dispatcherObserver: StateObserver<AnalyticsManager.State> = stateObserver {
            if (isInitial) {
                isInitial = false
            } else {
                synchronized(jobs) {
                    this@Job.stop()
                    jobs.remove(this@Job)
                }
                // false means no reschedule.
                jobFinished(params, false)
            }
        }

        fun start() {
            Log.analytics.d("Starting Job with jobId ${params.jobId}")
            analyticsManager.state.addObserver(dispatcherObserver)
        }

        fun stop() {
            Log.analytics.d("Stopping Job with jobId ${params.jobId}")
            analyticsManager.state.removeObserver(dispatcherObserver)
        }
    }
}
