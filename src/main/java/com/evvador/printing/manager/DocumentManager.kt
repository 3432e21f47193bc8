/*
 * Collects DocumentTask objects in creation order, each built from the shared Context plus the
 * given command builder and optional PosApiHelper, so callers can read back the first or newest
 * task.
 */
package com.evvador.printing.manager

import android.content.Context
import com.ctk.sdk.PosApiHelper
import com.starmicronics.starioextension.ICommandBuilder

class DocumentManager(val context: Context) {

    private var documentTasks: ArrayList<DocumentTask>
    val TAG = "DocumentManager"

    init {
        documentTasks = ArrayList()
    }

    fun createTask(iCommandBuilder: ICommandBuilder, posApiHelper: PosApiHelper?){
        documentTasks.add(DocumentTask(context, iCommandBuilder, posApiHelper))
    }

    /**
     * Throws IndexOutOfBoundsException if createTask has not been called yet, and
     * firstDocumentTask does the same.
     */
    val lastDocumentTask: DocumentTask
        get() = documentTasks[documentTasks.size - 1]

    val firstDocumentTask: DocumentTask
        get() = documentTasks[0];

}
