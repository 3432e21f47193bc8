/*
 * Samples memory use on the main thread with a fixed delay between samples. Each sample logs the
 * device's total RAM and this process's proportional set size, and also shows them in a toast when
 * debug is on. startMonitoring builds a runnable that re-posts itself to the main-looper handler
 * after each sample, so sampling goes on until stopMonitoring removes the pending callback.
 */
package com.evvador.tools

import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.evvador.utility.Debug
import java.util.Timer

class MemoryUsageMonitor(val ctx: Context) {

    private val timer = Timer()
    /**
     * Bound to the main looper, so the sampling runnable and its toast run on the UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper()) ////the main thread
    /**
     * lateinit because the runnable re-posts itself through this field; it is assigned only in
     * startMonitoring.
     */
    private lateinit var monitoringRunnable: Runnable
    fun startMonitoring(intervalMillis: Long) {
        monitoringRunnable = Runnable {
            // The finally block re-posts after every sample, even a failed one, so one exception
            // does not end the loop; each delay counts from the end of the previous sample.
            try {
                Debug.d(TAG, "startMonitoring scheduleAtFixedRate")
                val memoryInfo = android.os.Debug.MemoryInfo()
                android.os.Debug.getMemoryInfo(memoryInfo)
                val systemMemoryInfo = ActivityManager.MemoryInfo()
                (ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(systemMemoryInfo)
                // totalMem is in bytes, so 4294967296 bytes gives 4096 MB.
                val totalMemory =
                    systemMemoryInfo.totalMem / (1024 * 1024)
                // totalPss is in kilobytes, and integer division truncates: 153900 kB gives 150
                // MB.
                val usedMemory = memoryInfo.totalPss / 1024
                Debug.traceLog(ctx, TAG, "Total Memory: $totalMemory MB / Used Memory: $usedMemory MB")
                if (Debug.debug) {
                    Toast.makeText(ctx, "Total Memory: $totalMemory MB / Used Memory: $usedMemory MB", Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Debug.e(TAG,"Exception = " + e.message)
            } finally {
                //also call the same runnable
                handler.postDelayed(monitoringRunnable, intervalMillis)
            }
        }
        // The first sample runs as soon as the main thread reaches it, not after intervalMillis.
        handler.post(monitoringRunnable)
    }

    fun stopMonitoring() {
        timer.cancel()
        // Calling stop before start would otherwise read an uninitialized lateinit and throw
        // UninitializedPropertyAccessException.
        if (::monitoringRunnable.isInitialized) {
            handler.removeCallbacks(monitoringRunnable)
        }
    }

    companion object {
        private const val TAG = "MemoryUsageMonitor"
    }
}
