package fr.renvovex.android.libraries.utils;

import fr.renvovex.android.libraries.event.ActivityObserver;
import fr.renvovex.android.libraries.event.InitCallBack;
import fr.renvovex.android.libraries.event.UserAction;
import fr.renvovex.android.libraries.exceptions.AndroidError;
import fr.renvovex.android.libraries.exceptions.AndroidException;
import fr.renvovex.android.libraries.model.AbstractCustomDialog;
import fr.renvovex.core.logs.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Static entry point that holds the current activity and the shared helper instances. Every
 * Android call goes through reflection.
 */
public class AndroidBuilder {

    private static Object activity;
    // create all bean for Android builder acces 
    public static final Dialogs dialogs = new Dialogs();
    public static final Views views = new Views();
    public static final Layouts layouts = new Layouts();
    public static final Widgets widgets = new Widgets();
    public static final UserAction actions = new UserAction();
    public static final Animations animations = new Animations();
    public static final Orientation orientation = new Orientation();
    public static final Storage storage = new Storage();
    /**
     * Entries are unique; see subscribeForActivity.
     */
    private static final ArrayList<ActivityObserver> activityObservers = new ArrayList<>();
    public static AbstractCustomDialog currentDialog = null;

    public static InitCallBack callback;
    /**
     * When true, enableValidButton targets the negative button slot instead of the positive one.
     */
    public static boolean invertButtonOrder=false;

    /**
     * runOnUiThread
     * 
     * @param pRunnable a runnable object to run on Ui Thread
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     *   
     * to run any process into UI thread 
     */
    public synchronized static void runOnUiThread(Runnable pRunnable) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
            // android.app.Activity.runOnUiThread() called by reflection
            Class.forName("android.app.Activity")
                    .getDeclaredMethod("runOnUiThread", Runnable.class)
                    .invoke(getActivity(), pRunnable);
            // mark the callback as initialized once the first task is posted
            if(callback!=null)
                if(!callback.isInitialized()) 
                    callback.setInitialized(true);
            SimpleDateFormat _sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    }

    /**
     *
     * @param pClassName inner class name as package.class$innerclass
     * @return an object for requested class into parameter.
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws InstantiationException
     * @throws AndroidException
     *
     * This method is to get an instanciated object related to requested class
     * into parameter and without doing any call on Runonthread. If no context
     * (activity) is founded an AndroidException is thown from this method.
     * Clients of this method musts do looks into getActivity(} and call a setter on this
     * object prior to call this method
     *
     */
    public static Object getAndroidInstanceForClass(String pClassName) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException, AndroidException {
        // result 
        Object aResult = null;
        // setActivity must have been called before; otherwise this throws NO_ACTIVITY.
        if (getActivity() == null) {
            throw new AndroidException(AndroidError.NO_ACTIVITY);
        }
        // is the given activity a real android activity ?
        if (isValidActivity()) {
            // The class needs a public constructor taking a single Context. The activity is passed
            // as that context.
            Class clazz = Class.forName(pClassName);
            // get view Constructor
            Constructor constructor = clazz.getConstructor(Class.forName("android.content.Context"));
            // instanciate
            aResult = constructor.newInstance(getActivity());
        } else {
            // throw thrown exception on that
            throw new AndroidException(AndroidError.INVALID_ACTIVITY.withExtraMessage(getActivity().getClass().getName()));
        }

        return aResult;
    }

    /**
     * getActivity
     *
     * @return
     *  an activity related to application (modern style android)
     */
    public synchronized static Object getActivity() {
        return activity;
    }
    /**
     * setActivity : setter of activity related to application
     * @param pActivity an android Object with is an activity
     */
    public synchronized static void setActivity(Object pActivity) {
        // The activity is assigned first because orientation is read from it. An orientation
        // failure is only logged and does not stop the observers from being notified.
        activity = pActivity;
        // set current orientation
        try {
            orientation.setCurrentOrientation(orientation.getOrientation());
        } catch (Exception ex) {
            Log.error(" Unable to initialize orientation ", ex);
        }

        // notify all subscribers for activity changes
        if (activityObservers.size() > 0) {
            for (ActivityObserver activityObserver : activityObservers) {
                // Each observer runs on its own daemon thread, so setActivity returns without
                // waiting. Notifications may run concurrently and in any order.
                Thread t = new Thread(() -> {
                    activityObserver.doOnActivityChanged();
                });
                t.setDaemon(true);
                t.start();
            }
        }

    }

    public static InitCallBack getCallback() {
        return callback;
    }

    public static void setCallback(InitCallBack pCallback) {
        callback = pCallback;
    }

    /**
     *
     * @return a boolean | true when static  android.app.Activity is implemented
     * into current object getActivity(}
     */
    public static synchronized boolean isValidActivity() {

        // Needs a non-null activity. Matching is by class name, ignoring case, while walking up
        // the superclasses.
        Class aClazz = getActivity().getClass();

        if (!aClazz.getName().equalsIgnoreCase("android.app.Activity")) {
            aClazz = getActivity().getClass();
            while (aClazz.getSuperclass() != null) {
                if (aClazz.getSuperclass().getName().equalsIgnoreCase("android.app.Activity")) {
                    return true;
                } else {
                    // update clazz
                    aClazz = aClazz.getSuperclass();
                }

            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * subscribeForActivity on observable model 
     * 
     * @param pActivityObserver 
     */
    public static void subscribeForActivity(ActivityObserver pActivityObserver) {
        // contains() uses equals, so an observer registered twice is still notified only once.
        if (!activityObservers.contains(pActivityObserver)) {
            activityObservers.add(pActivityObserver);
        }
    }
}
