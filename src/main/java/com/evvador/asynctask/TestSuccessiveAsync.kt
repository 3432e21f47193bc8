package com.evvador.asynctask

import com.evvador.utility.Debug
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

class TestSuccessiveAsync {

    // Function to execute successive async tasks
    suspend fun executeSuccessiveAsyncTasks(callback: () -> Unit) {
        try {
            // Each await returns before the next async starts, so the tasks run strictly in order,
            // about 4.5 seconds in total.
            coroutineScope {
                // Step 1: Wait for the first async task to complete
                async { performAsyncTask1() }.await()

                // Step 2: Wait for the second async task to complete
                async { performAsyncTask2() }.await()

                // Step 3: Wait for the third async task to complete
                async { performAsyncTask3() }.await()

                // All tasks completed successfully
                callback()  // Invoke the callback function upon completion
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failure is only logged, and the callback is not invoked.
            Debug.d("LoadSmTask", "An error occurred: ${e.message}")
        }
    }

    suspend fun executeParallelAsyncTasks(callback: () -> Unit) {
        try {
            // All three start before any await, so the total time is the longest delay, about 2
            // seconds rather than 4.5. If one fails, coroutineScope cancels the others and
            // rethrows, so the callback is skipped.
            coroutineScope {
                // Launch three tasks asynchronously
                val deferredResult1 = async { performAsyncTask1() }
                val deferredResult2 = async { performAsyncTask2() }
                val deferredResult3 = async { performAsyncTask3() }

                // Wait for all tasks to complete
                val result1 = deferredResult1.await()
                val result2 = deferredResult2.await()
                val result3 = deferredResult3.await()

                // Process results as needed
                val combinedResult = result1 + result2 + result3
                // With these tasks this logs 1 + 2 + 3 = 6.
                Debug.d("LoadSmTask", "Combined Result: $combinedResult")

                // All tasks completed successfully
                callback()  // Invoke the callback function upon completion
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Debug.d("LoadSmTask", "An error occurred: ${e.message}")
        }
    }

    // Dummy functions to simulate asynchronous tasks
    suspend fun performAsyncTask1(): Int {
        delay(1000) // Simulated operation taking 1 second
        Debug.d("LoadSmTask", "Task 1 completed")
        return 1
    }

    suspend fun performAsyncTask2(): Int {
        delay(1500) // Simulated operation taking 1.5 seconds
        Debug.d("LoadSmTask", "Task 2 completed")
        return 2
    }

    suspend fun performAsyncTask3(): Int {
        delay(2000) // Simulated operation taking 2 seconds
        Debug.d("LoadSmTask", "Task 3 completed")
        return 3
    }

}
