/*
 * Keeps the id of the logged-in operator in local preferences and looks up the matching UserLog
 * from the database on each read. -99 means no operator. Setting an operator stores its id, shows
 * a toast and records a login trace, plus a fiscal maintenance audit event when the id is the
 * super admin's; passing null writes -99 back. Name and permission queries fall back to "N/A" and
 * false when no operator is found.
 */
package com.evvador.manager;

import android.content.Context;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.datas.logs.UserLog;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.MyApplication;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.HashMap;

public class UserLogManager {

    public long getLoggedOperatorID() {
        // -99 is returned when nothing is stored, the same value written when the operator is
        // cleared.
        return LocalPreferenceManager.getInstance(MyApplication.getInstance().getApplicationContext()).getLong(LocalPreferenceConstant.CURRENT_LOGGED_VENDOR, -99);
    }

    public String getLoggedOperatorName() {
        UserLog user = getLoggedOperator();
        if (user != null)
            return user.getFullName();
        return "N/A";
    }

    public UserLog getLoggedOperator() {
        try {
            long idLog = getLoggedOperatorID();
            // Any exception from the lookup gives null, so callers see "no operator" instead of an
            // error.
            return MyApplication.getInstance().getDatabase().logHelper.get(idLog);
        } catch (Exception e) {
            return null;
        }
    }

    public void setLoggedOperator(Context ctx, UserLog userLog) {

        if (userLog != null) {
            LocalPreferenceManager.getInstance(ctx.getApplicationContext()).putLong(LocalPreferenceConstant.CURRENT_LOGGED_VENDOR, userLog.getId());
            Toast.makeText(MyApplication.getInstance().getApplicationContext(), String.format(ctx.getString(R.string.logged), userLog.getFullName()), Toast.LENGTH_SHORT).show();
            HashMap<String, String> data = new HashMap<>();
            data.put("data_1", userLog.getFullName());
            data.put("data_2", String.valueOf(userLog.getId()));
            MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.LOGIN_OPERATOR, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.LOGIN_OPERATOR, data).toString());
            // The super admin is recognised by id alone, compared with UserLog.SUPER_ADMIN_OBJECT.
            if (userLog.getId() == UserLog.SUPER_ADMIN_OBJECT.getId())
                MyApplication.getInstance().getTracing().addFiscalLawOperation(ctx, NF525_Events.AUDIT_MAINTENANCE,
                        TracingDatabaseManager.getJsonLine(ctx, NF525_Events.AUDIT_MAINTENANCE, new HashMap<String, String>()).toString());
        } else {
            LocalPreferenceManager.getInstance(ctx.getApplicationContext()).putLong(LocalPreferenceConstant.CURRENT_LOGGED_VENDOR, -99);
        }
    }

    public boolean hasPermission(int op) {
        UserLog userLog = getLoggedOperator();
        // With no operator found, every permission check returns false.
        return (userLog != null) && userLog.hasPermission(op);
    }
}
