/*
 * Reaches the Android activity and opens a link through reflection, so this code compiles without
 * Android classes on the classpath. getActivity fetches the activity from the static
 * FXActivity.getInstance, isValidActivity checks an object against android.app.Activity, and
 * openPlayStore parses the link into a Uri and starts a VIEW Intent on the activity. Each
 * reflection failure propagates to the caller unchanged.
 */
package fr.renvovex.android.libraries.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ActivityLauncher {

    public static Object getActivity() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Class fxActivity = Class.forName("javafxports.android.FXActivity");
        return fxActivity.getMethod("getInstance").invoke(null);
    }

    public static boolean isValidActivity(Object pFxActivity) throws ClassNotFoundException {
        Class clazz = Class.forName("android.app.Activity");
        // isInstance also accepts subclasses, so any activity subtype passes, and a null argument
        // returns false.
        return clazz.isInstance(pFxActivity);
    }

    public static void openPlayStore(String pPlayStoreLink) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
        Class uri1 = Class.forName("android.net.Uri");
        Object uri = uri1.getMethod("parse", String.class).invoke(null, pPlayStoreLink);
        Method m1 = Class.forName("android.app.Activity").getMethod("startActivity", Class.forName("android.content.Intent"));
        Object activity = ActivityLauncher.getActivity();
        Class c1 = Class.forName("android.content.Intent");
        Class c2 = Class.forName("android.net.Uri");
        m1.invoke(activity,
                c1.getConstructor(String.class, c2).newInstance(
                        "android.intent.action.VIEW", uri));
    }

}
