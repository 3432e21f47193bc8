package fr.renvovex.android.libraries.event;

import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.core.logs.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * Wires user actions (clicks, taps, swipes, dialog buttons) on Android views by reflection, so the
 * library compiles without Android. Android's listener interfaces are implemented with proxies.
 */
public class UserAction {

    /**
     * Calls handler.performClick(view) when the view is clicked.
     */
    public void manageClick(Object view, AndroidClickHandler handler) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Class<?> listener = Class.forName("android.view.View$OnClickListener");
        Class.forName("android.view.View").getMethod("setOnClickListener", listener).invoke(view, proxy(listener, (p, method, args) -> {
            if (method.getName().equals("onClick")) {
                handler.performClick(args[0]);
            }
            return null;
        }));
    }

    /**
     * Builds a GestureDetector on the activity that reports single taps and horizontal flings of
     * the view to the handler, and feeds it the view's touch events.
     *
     * @return the GestureDetector
     */
    public Object createTouchGestureDetector(Object view, AndroidClickHandler handler) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
        Class<?> gestureListener = Class.forName("android.view.GestureDetector$OnGestureListener");
        Class<?> motionEvent = Class.forName("android.view.MotionEvent");
        Object listener = proxy(gestureListener, (p, method, args) -> {
            switch (method.getName()) {
                case "onSingleTapUp":
                    handler.performSingleTapUp(view, args[0]);
                    return true;
                case "onFling":
                    // A fling towards the left shows the next panel, towards the right the previous one
                    if (args[0] != null) {
                        float startX = (float) motionEvent.getMethod("getX").invoke(args[0]);
                        float endX = (float) motionEvent.getMethod("getX").invoke(args[1]);
                        if (endX < startX) {
                            handler.performSwipeLeft(view);
                        } else {
                            handler.performSwipeRight(view);
                        }
                    }
                    return true;
                case "onDown":
                case "onScroll":
                    return method.getName().equals("onDown");
                default:
                    return null;
            }
        });
        Object detector = Class.forName("android.view.GestureDetector")
                .getConstructor(Class.forName("android.content.Context"), gestureListener)
                .newInstance(AndroidBuilder.getActivity(), listener);
        Class<?> touchListener = Class.forName("android.view.View$OnTouchListener");
        Class.forName("android.view.View").getMethod("setOnTouchListener", touchListener).invoke(view, proxy(touchListener, (p, method, args) ->
                method.getName().equals("onTouch") ? detector.getClass().getMethod("onTouchEvent", motionEvent).invoke(detector, args[1]) : null));
        return detector;
    }

    /**
     * Once the dialog is shown, its two buttons call doOnValid or doOnCancel of the current
     * dialog (AndroidBuilder.currentDialog), the valid one being the negative button when the
     * button order is inverted.
     *
     * @param messageOnly true for a dialog without content view, whose buttons are wired alike
     */
    public void manageButtonImpl(Object dialog, boolean messageOnly) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Class<?> showListener = Class.forName("android.content.DialogInterface$OnShowListener");
        Class.forName("android.app.Dialog").getMethod("setOnShowListener", showListener).invoke(dialog, proxy(showListener, (p, method, args) -> {
            if (method.getName().equals("onShow")) {
                wireButton(dialog, -1, AndroidBuilder.invertButtonOrder ? "doOnCancel" : "doOnValid");
                wireButton(dialog, -2, AndroidBuilder.invertButtonOrder ? "doOnValid" : "doOnCancel");
            }
            return null;
        }));
    }

    /**
     * Makes the given dialog the current one, so that the buttons of its Android dialog report to
     * it, and sets whether the back key may cancel it.
     */
    public void manageSelectionImpl(Object dialog, boolean cancelable, Object selectionDialog) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (selectionDialog instanceof fr.renvovex.android.libraries.model.AbstractCustomDialog) {
            AndroidBuilder.currentDialog = (fr.renvovex.android.libraries.model.AbstractCustomDialog) selectionDialog;
        }
        Class.forName("android.app.Dialog").getMethod("setCancelable", Boolean.TYPE).invoke(dialog, cancelable);
    }

    private void wireButton(Object dialog, int which, String action) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Object button = AndroidBuilder.widgets.getButton(dialog, which);
        if (button != null) {
            manageClick(button, new AndroidClickHandler() {
                @Override
                public void performClick(Object view) {
                    Object current = AndroidBuilder.currentDialog;
                    try {
                        if (current != null) {
                            current.getClass().getMethod(action).invoke(current);
                        } else {
                            AndroidBuilder.dialogs.dismissDialog(dialog);
                        }
                    } catch (Exception e) {
                        Log.error("EXCEPTION ON DIALOG BUTTON " + action, e);
                    }
                }

                @Override
                public void performSingleTapUp(Object view, Object event) {
                }

                @Override
                public void performSwipeLeft(Object view) {
                }

                @Override
                public void performSwipeRight(Object view) {
                }
            });
        }
    }

    private static Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return p == args[0];
                    case "hashCode":
                        return System.identityHashCode(p);
                    default:
                        return type.getName() + "@proxy";
                }
            }
            return handler.invoke(p, method, args);
        });
    }
}
