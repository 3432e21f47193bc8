package com.evvador.utility;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evvador.datas.account.MerchantAccount;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.printing.tasks.PrintingTasksManager;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/**
 * The application of every Robolectric test: Robolectric starts the class named Test + the
 * manifest's application in its place, and calls it before and after each test. All the tests run
 * in one process, where a new application is made for each test but what the program keeps in
 * statics stays; this class gives each test what a process that has just started would have.
 */
public class TestMyApplication extends MyApplication implements TestLifecycleApplication {

    /**
     * Play services reads the manifest's version once a process and keeps what it read, even when
     * the read failed. Firebase Analytics, once a test has logged an event (a printer added, a card
     * receipt kept), reads it on a thread of its own that outlives the test, and may do so between
     * two tests, when Robolectric has removed the package: from then on the version is missing and
     * the push set-up that HomeActivity runs (initFirebaseMessaging) throws. Read here, with the
     * package installed, the version kept is the manifest's.
     */
    @Override
    public void beforeTest(Method method) {
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * The singletons that would carry an earlier test's state: the print service bound, the
     * printers' queues with their polling threads and pending tasks, the account read from an
     * earlier database, and the local broadcasts' receivers of earlier activities.
     */
    @Override
    public void afterTest(Method method) {
        PrintServiceManager.Companion.getInstance().stopService(this);
        for (PrintingTasksManager.PrintingTaskQueue queue : PrintingTasksManager.Companion.getInstance().getQueues().values())
            queue.stopThread();
        PrintingTasksManager.Companion.getInstance().getQueues().clear();
        forget(MerchantAccount.class);
        forget(LocalBroadcastManager.class);
    }

    private static void forget(Class<?> singleton) {
        try {
            Field instance = singleton.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
