/*
 * Asks the Gluon Charm Down Platform class which platform the app runs on, reaching it by
 * reflection so no compile-time dependency is needed. The constructor loads the class once, and
 * each check calls one of its static no-argument methods by name. Reflection failures become a
 * GluonException whose error code tells which step failed.
 */
package fr.renvovex.android.libraries.gluon;

import fr.renvovex.android.libraries.exceptions.GluonError;
import fr.renvovex.android.libraries.exceptions.GluonException;

import java.lang.reflect.InvocationTargetException;

public class GluonHelper {

    private final String PLATFORM = "com.gluonhq.charm.down.Platform";
    private final String IS_DESKTOP = "isDesktop";
    private final String IS_ANDROID = "isAndroid";
    private final String IS_IOS = "isIOS";

    private Class platformClass;

    public GluonHelper() throws GluonException {
        try {
            // Loading the class up front means a missing library fails at construction, before any
            // platform check is attempted.
            platformClass = Class.forName(PLATFORM);
        } catch (ClassNotFoundException ex) {
            throw new GluonException(GluonError.GLUON_PLATFORM_IS_MISSING);
        }
    }

    public boolean isDesktop() throws GluonException {
        return invokeMethodForGluon(IS_DESKTOP);
    }

    public boolean isAndroid() throws GluonException {
        return invokeMethodForGluon(IS_ANDROID);
    }

    public boolean isIOS() throws GluonException {
        return invokeMethodForGluon(IS_IOS);
    }

    private boolean invokeMethodForGluon(String methodName) throws GluonException {
        boolean response;
        try {
            // The null target works because these are static methods, and the returned Boolean is
            // unboxed into the result.
            response = (Boolean) platformClass.getMethod(methodName).invoke(null);
        } catch (NoSuchMethodException ex) {
            throw new GluonException(GluonError.GLUON_PLATFORM_MISSING_METHOD);
        } catch (IllegalAccessException ex) {
            throw new GluonException(GluonError.GLUON_PLATFORM_VIOLATION);
        } catch (InvocationTargetException ex) {
            throw new GluonException(GluonError.GLUON_PLATFORM_INVOCATION_ERROR);
        }
        return response;
    }

}
