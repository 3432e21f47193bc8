/*
 * Reads the fiscal archive rows through Observable.fromCallable and hands the list to the abstract
 * onSuccess. The query is the task, and the success lambda passes its result on. A subclass
 * supplies onSuccess and then calls execute.
 */
package com.evvador.asynctask;

import android.content.Context;

import com.evvador.asynctask.coroutines.Observable;
import com.evvador.database.ArchiveHelper;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

import kotlin.Unit;

/**
 * Reads every fiscal archive of the till, off the main thread.
 */
public abstract class GetArchivesTask {

    /**
     * The context is not kept, because the database comes from the application instance.
     */
    public GetArchivesTask(Context ctx) {
    }

    public void execute() {
        // This overload takes no error callback, and getCursor is always called with true.
        Observable.Companion.fromCallable(
                () -> MyApplication.getInstance().getDatabase().archiveHelper.getCursor(true),
                archives -> {
                    onSuccess(archives);
                    return Unit.INSTANCE;
                });
    }

    public abstract void onSuccess(ArrayList<ArchiveHelper.ArchiveCursor> archives);
}
