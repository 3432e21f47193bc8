package com.evvador.asynctask;

import android.content.Context;

/**
 * Marks the notifications of one type as read.
 */
public abstract class UpdateNotificationsTask extends GetNotificationsTask {

    public UpdateNotificationsTask(Context ctx, long type) {
        super(ctx, type, "POST");
    }
}
