package com.evvador.manager;

import android.app.Activity;

import com.evvador.R;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.utility.Debug;

/**
 * Blocks the till when the back office has not activated this device on its point of sale: the
 * home screen closes once the user has read why. The next start's synchronisation checks again.
 */
public class BlockDeviceManager {
    public static final String TAG = "BlockDeviceManager";

    public void execute(Activity activity) {
        Debug.d(TAG, "execute() is called");
        new MyAlertDialog(activity.getString(R.string.error), activity.getString(R.string.device_not_activated), activity, () -> {
            activity.finish();
            return null;
        }, false).show();
    }
}
