package com.evvador.datas;

import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The modules an account's licence holds. */
@RunWith(RobolectricTestRunner.class)
public class LicenceManagerTest {

    /** Behind the licence check: each way an account falls short of a licence in force is refused. */
    @Test
    public void aFeatureIsRefusedWhenTheLicenceIsNotInForce() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        TestShop.open();
        TestShop.setAccount("licence", new JSONObject("{name:'Premium',level:'premium'}"));
        assertFalse(LicenceManager.hasStatisticAccess(ctx));
        TestShop.setAccount("activate", 2);
        TestShop.setAccount("licence", new JSONObject("{name:'Basic',level:'basic'}"));
        assertFalse(LicenceManager.hasStatisticAccess(ctx));
        TestShop.setAccount("licence", new JSONObject("{name:'Premium',level:'premium'}"));
        TestShop.setAccount("expiration", "2000-01-01");
        assertFalse(LicenceManager.hasStatisticAccess(ctx));
    }
}
