/*
 * Checks two manager rules on a freshly opened test shop database. PermissionManager runs an
 * action only when the logged operator's profile holds the permission id asked for; when it does
 * not, it opens a LogDialog to ask for another operator. ServiceManager reports a service as
 * opened after an open service row is inserted, and not after a closed row for the same day
 * follows it.
 */
package com.evvador.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.Service;
import com.evvador.datas.TestShop;
import com.evvador.dialogs.LogDialog;
import com.evvador.utility.MyApplication;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The operator's rights and the service under way. */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

    @Test
    public void anOperatorDoesWhatHisProfileAllowsAndIsAskedForAnotherOperatorElse() throws Exception {
        _MainDatabaseHelper db = TestShop.open();
        // The profile grants only permission 33, so below id 33 runs its action and id 9 does not.
        String waiter = "{id:1,name:'Waiter',is_default:0,ask_password:0,permissions:[{id:33}]}";
        db.profileHelper.insert(new JSONArray("[" + waiter + "]"));
        db.logHelper.insert(new JSONArray("[{id:5,firstname:'Ann',lastname:'Lee',profile:" + waiter + "}]"));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Operator 5 carries that profile; PermissionManager checks the operator logged in here.
        MyApplication.getInstance().getUserLogManager().setLoggedOperator(activity, db.logHelper.get(5));

        // One flag per request records whether its action ran; both start false.
        boolean[] done = new boolean[2];
        PermissionManager.execute(activity, 33, () -> done[0] = true);
        PermissionManager.execute(activity, 9, () -> done[1] = true);
        assertTrue(done[0]);
        assertFalse(done[1]);
        // The refused request leaves a LogDialog as the most recent dialog, asking for another
        // operator.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LogDialog);
    }

    @Test
    public void theServiceIsOpenFromItsOpeningToItsClosing() throws Exception {
        ServiceManager services = ServiceManager.getInstance();
        // Checked before TestShop.open, so no service is current yet.
        assertNull(services.getCurrent());
        _MainDatabaseHelper db = TestShop.open();
        assertFalse(services.hasServiceOpened());
        // Open flag true and no closing time, so this row counts as an opened service.
        db.serviceHelper.insert(new Service(0, "2024-03-01", 1, "2024-03-01 08:00:00", null, true, 0, 0, false, 0));
        assertTrue(services.hasServiceOpened());
        // The same day's service with a closing time and its open flag false turns
        // hasServiceOpened back to false.
        db.serviceHelper.insert(new Service(0, "2024-03-01", 1, "2024-03-01 08:00:00", "2024-03-01 23:00:00", false, 0, 0, false, 0));
        assertFalse(services.hasServiceOpened());
    }
}
