package com.evvador.asynctask.multipos;

import android.app.Activity;

import com.evvador.multipos.MultiPosClientService;
import com.evvador.utility.MyApplication;

/**
 * Takes the settings the server till shares (those flagged for multipos) into this client till.
 */
public class SyncSettingTask {

    public void execute(Activity activity) {
        if (MultiPosClientService.isMultiposClientActive(activity) && MyApplication.getInstance().getMultiposClientservice() != null) {
            MyApplication.getInstance().getMultiposClientservice().sendTask(activity.getApplicationContext(),
                    new SyncSettingWebSocketTask(activity, WebSocketTask.Companion.getListSettings()));
        }
    }
}
