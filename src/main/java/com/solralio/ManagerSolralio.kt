/*
 * Wraps a ConnectionPrinter so bitmaps can be sent to a direct print service. Constructing it
 * binds to the service, printBitmap hands each bitmap to the printer along with one shared
 * listener, and release unbinds. The listener only logs job events such as start, block, cancel,
 * failure and completion, and reports nothing back to the caller.
 */
package com.solralio

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import com.evvador.utility.Debug
import com.solralio.peripherals.IDirectPrintListener
import com.solralio.printing.ConnectionPrinter

class ManagerSolralio(val ctx:Context){
    private val TAG = "ManagerSolralio"
    private val printer = ConnectionPrinter(ctx)

    /**
     * This block runs after printer is initialized because it comes later in the class body;
     * moving it above that property would make it use an uninitialized printer.
     */
    init {
        Log.i(TAG, "In psdkInit")
        printer.bindToDirectPrintService()
    }

    private val callback = object : IDirectPrintListener.Stub() {

        private val ctx:Context = this@ManagerSolralio.ctx

        override fun started(jobId: String?) {
            Debug.e(TAG,"started : $jobId")
        }

        override fun block(jobId: String?, reason: String?) {
            Debug.e(TAG,"block : $jobId $reason")
        }

        override fun cancel(jobId: String?) {
            Debug.e(TAG,"cancel : $jobId")
        }

        override fun failed(jobId: String?, reason: String?, code: Int) {
            Debug.e(TAG,"failed : $jobId $reason $code")
        }

        override fun complete(jobId: String?) {
            Debug.e(TAG,"complete : $jobId")
        }
    }

    fun printBitmap(toPrint: Bitmap) {
        printer.printBitmap(callback, toPrint)
    }

    fun release() {
        printer.unbindFromDirectPrintService()
    }
}
