/*
 * Callbacks for connection progress and failure, and for a finished printing task.
 */
package com.evvador.printing;

import com.evvador.printing.tasks.PrintingTask;

public interface PrintingListener {
    void onConnecting();
    void onConnected();
    void onConnectFailed(PrintingTask printingTask, String details);
    void onEndPrintingTask(PrintingTask printingTask);
}
