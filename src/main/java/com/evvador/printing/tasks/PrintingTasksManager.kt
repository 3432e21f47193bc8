/*
 * Keeps one task queue per printer id, each with its own polling thread that runs the head task
 * when no job is flagged as running. pushTask saves the task to the database, appends it and
 * installs a callback: onEndPrintingTask marks it printed and removes it, while onDisconnected
 * clears the running flag. The flag stays set after a task's run returns, so the next head starts
 * only after onDisconnected. Access goes through the lazily created instance.
 */
package com.evvador.printing.tasks

import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import java.util.ArrayList
import java.util.HashMap

class PrintingTasksManager private constructor() {
    
    /**
     * A queue is created on the first push for a printer and is never removed here.
     */
    var queues = HashMap<Long, PrintingTaskQueue>()
    
    @Synchronized
    fun pushTask(idPrinter: Long, printingTask: PrintingTask) {
        
        if (queues[idPrinter] == null) {
            queues[idPrinter] = PrintingTaskQueue()
        }
        val queue = queues[idPrinter]!!
        
        // Backup the PrintingTask before print it
        MyApplication.getInstance().database.printingTaskHelper.insert(printingTask)
        // The list is locked on its own because the polling thread reads its head without holding
        // the manager's monitor.
        synchronized(queue.tasks) { queue.tasks.add(printingTask) }
        
        printingTask.callbackPrintingTask = object : CallbackPrintingTask {
            override fun onDisconnected() {
                Debug.d(TAG, "onDisconnected is called")
                Debug.d(TAG, "isRunning = false")
                try {
                    // Clearing the flag lets the polling thread run the head on its next pass,
                    // which is this same task again if it has not yet been removed.
                    queue.printThread!!.isRunning = false
                } catch (e: NullPointerException) {
                    Debug.e(TAG, "NullPointerException " + e.message)
                }
            }
            
            override fun onEndPrintingTask() {
                MyApplication.getInstance().database.printingTaskHelper.setPrinted(printingTask)
                try {
                    synchronized(queue.tasks) { queue.tasks.remove(printingTask) }
                } catch (e: NullPointerException) {
                    Debug.e(TAG, "NullPointerException " + e.message)
                }
            }
            
            override fun onConnecting() {}
        }
        
        if (Debug.debug)
            Debug.d(TAG, "Device ID : " + idPrinter + " / pushTask is called / size = " + queues[idPrinter]!!.tasks.size)
    }
    
    @Synchronized
    fun getPrinterTasks(idPrinter: Long): PrintingTaskQueue? {
        // Returns null for a printer that has never had a task pushed.
        return if (queues[idPrinter] == null) {
            null
        } else queues[idPrinter]!!
    }

    interface CallbackPrintingTask {
        fun onConnecting()
        fun onDisconnected()
        fun onEndPrintingTask()
    }
    
    class PrintingTaskQueue {
        
        val tasks = ArrayList<PrintingTask>()
        /**
         * Volatile because stopThread sets it to null from another thread while the loop reads it
         * on every pass.
         */
        @Volatile var printThread: PrintingThread? = null
        
        init {
            executeThread()
        }
        
        @Synchronized private fun executeThread() {
            printThread = PrintingThread(Runnable {
                while (true) {
                    // A null printThread, set by stopThread, ends the loop.
                    val thread = printThread ?: break
                    val head = synchronized(tasks) { tasks.firstOrNull() }
                    if (head != null) {
                        if (!thread.isRunning) {
                            if (Debug.debug) Debug.d(TAG, this@PrintingTaskQueue.toString() + " - executeThread")
                            thread.isRunning = true
                            // The task runs on this polling thread, so polling pauses until run
                            // returns.
                            head.run()
                        } else if (Debug.debug)
                            Debug.d(TAG, this@PrintingTaskQueue.toString() + " / you have to wait !")
                    }
                    
                    try {
                        // The queue is checked every two seconds, so a new task can wait up to
                        // that long before it starts.
                        Thread.sleep(2000)
                    } catch (e: InterruptedException) {
                        Debug.e(TAG, this@PrintingTaskQueue.toString() + " / InterruptedException")
                    }
                }
            })
            
            this.printThread!!.start()
        }
        
        fun stopThread() {
            Debug.d(TAG, "stopThread")
            if (printThread != null) {
                // Interrupting wakes the sleep; the loop logs the interruption, then reads the
                // null and exits.
                printThread!!.interrupt()
                printThread = null
            }
        }
        
        class PrintingThread(target: Runnable) : Thread(target) {
            @Volatile var isRunning = false
        }
    }
    
    companion object {
        
        const val TAG = "PrintingTasksManager"
        
        private var mInstance: PrintingTasksManager? = null
        val instance: PrintingTasksManager
            get() {
                if (mInstance == null) {
                    mInstance = PrintingTasksManager()
                }
                return mInstance!!
            }
    }
}
