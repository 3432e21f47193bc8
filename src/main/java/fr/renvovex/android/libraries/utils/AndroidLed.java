package fr.renvovex.android.libraries.utils;

import fr.renvovex.android.libraries.exceptions.AndroidException;
import fr.renvovex.core.logs.Log;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 *
 * a Led wrapper for manage quickly Led property
 */
public class AndroidLed {

    /**
     * Resource paths loaded through getResourceAsStream. They also serve as the color keys that
     * manageFlashingLed compares.
     */
    public static final String GREEN = "/leds/ledgreen.png";
    public static final String BLUE = "/leds/ledblue.png";
    public static final String ORANGE = "/leds/ledorange.png";
    public static final String PURPLE = "/leds/ledpurple.png";
    public static final String RED = "/leds/ledred.png";
    public static final String YELLOW = "/leds/ledyellow.png";
    public static final String LIGHT_BLUE = "/leds/ledlightblue.png";
    public static final String LIGHT_GREEN = "/leds/ledlightgreen.png";
    private TimerTask taskFlashing;
    private Timer timerFlashing;
    /**
     * Toggled before each tick. The first tick turns it false, so startTransition runs first.
     */
    private boolean revert = true;
    private boolean isFlashing = false;
    /**
     * Milliseconds for each cross-fade between the two layers.
     */
    private final int TRANSITION_TIME = 50;
    private final int sideLength;
    /**
     * Holds the image path of the current LED. The initial value matches none of the paths above,
     * so the first manageFlashingLed call always counts as a change.
     */
    private String currentColor = "0,0,0,0";
    private String filterColor = "0,0,0,0";
    private Object imageView = null;


    public AndroidLed(int pSideLength) {
        // The side is used for both width and height, so it must be at least 1.
        if (pSideLength < 1) {
            throw new IllegalArgumentException("Length must be a positive number");
        }
        sideLength = pSideLength;
    }

    /**
     *
     * @param pUriOfImage
     * @return an android ImageView with resized Ui control and image set
     *
     */
    public Object getImage(String pUriOfImage) throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException, ClassNotFoundException, NoSuchFieldException, AndroidException {
        Object imageAndroid = null;
        imageAndroid = AndroidBuilder.widgets.getImage("");
        // Sized to a square before the drawable is attached.
        AndroidBuilder.layouts.adjustSize(imageAndroid, sideLength, sideLength);
        AndroidBuilder.widgets.setImageDrawable(imageAndroid, DrawableConverter.getImageAsDrawable(getClass().getResourceAsStream(pUriOfImage)));
        return imageAndroid;
    }

    /**
     *
     * @param pUriOfImage
     * @param pFilterColor
     * @return an android ImageView with resized Ui control , image set and a
     * color filter applied.
     * @throws NoSuchMethodException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws ClassNotFoundException
     * @throws NoSuchFieldException
     * @throws AndroidException
     *
     */
    public Object getImageWithColorFilter(String pUriOfImage, String pFilterColor) throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException, ClassNotFoundException, NoSuchFieldException, AndroidException {
        Object aImageAndroid = null;
        aImageAndroid = AndroidBuilder.widgets.getImage("");
        AndroidBuilder.layouts.adjustSize(aImageAndroid, sideLength, sideLength);
        Object aDrawable = DrawableConverter.getImageAsDrawable(getClass().getResourceAsStream(pUriOfImage));
        // add color filter if required
        if (!pFilterColor.isEmpty()) {
            // The index relies on the declaration order of PorterDuff.Mode.
            Class.forName("android.graphics.drawable.Drawable").getDeclaredMethod("setColorFilter", int.class, Class.forName("android.graphics.PorterDuff$Mode")).
                    invoke(aDrawable, AndroidBuilder.views.getColor(pFilterColor), Class.forName("android.graphics.PorterDuff$Mode").getEnumConstants()[9]);
            // 9 corresponds to MULTIPLY
        }
        // SET PIXMAP
        AndroidBuilder.widgets.setImageDrawable(aImageAndroid, aDrawable);

        return aImageAndroid;
    }

    /**
     *
     * @param pUriOfImage
     * @param pFilterColor
     * @return an android TransitionDrawable switching between the plain image
     * and the image with a color filter applied, for flashing purpose
     * @throws NoSuchMethodException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws ClassNotFoundException
     * @throws NoSuchFieldException
     * @throws AndroidException
     *
     */
    public Object getTransitionDrawable(String pUriOfImage, String pFilterColor) throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException, ClassNotFoundException, NoSuchFieldException, AndroidException {
        // the blink image with filter color
        Object aDrawable = DrawableConverter.getImageAsDrawable(getClass().getResourceAsStream(pUriOfImage));
        // add color filter if required
        if (!pFilterColor.isEmpty()) {
            Class.forName("android.graphics.drawable.Drawable").getDeclaredMethod("setColorFilter", int.class, Class.forName("android.graphics.PorterDuff$Mode")).
                    invoke(aDrawable, AndroidBuilder.views.getColor(pFilterColor), Class.forName("android.graphics.PorterDuff$Mode").getEnumConstants()[9]);
            // 9 corresponds to MULTIPLY
        }

        // create array initialized with 2 Drawable for TransitionDrawable builder ( to switch the image in flashing )
        Object layers = Array.newInstance(Class.forName("android.graphics.drawable.Drawable"), 2);
        // Layer 0 is a second, unfiltered decode from a fresh stream. The transition therefore
        // fades between the plain image and the filtered one.
        Array.set(layers, 0, DrawableConverter.getImageAsDrawable(getClass().getResourceAsStream(pUriOfImage)));
        Array.set(layers, 1, aDrawable);
        // the transition drawable
        return Class.forName("android.graphics.drawable.TransitionDrawable").getDeclaredConstructor(layers.getClass()).newInstance(layers);

    }

    /**
     *
     * @param pUiControl
     * @param pNewColor
     * @param pFilterColor
     *
     * this function take care of transition between each cycle and check on new
     * color value is required to stop or not current flashing mode
     *
     */
    public void manageFlashingLed(Object pUiControl, String pNewColor, String pFilterColor) throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException, ClassNotFoundException, NoSuchFieldException, AndroidException {
        // if new color exists in comparison stored value by current.
        // STOP CURRENT FLASHING and reinit flashing timer task for new color

        // save new color and context
        if (hasChanged(pNewColor)) {
            // Context is stored only when the color changes. With the same color, the control and
            // filter passed to this call are ignored.
            currentColor = pNewColor;
            filterColor = pFilterColor;
            imageView = pUiControl;
            // Must follow the field updates because it rebuilds the task from currentColor and
            // filterColor.
            stopFlashingIfRequired(); // stop current flashing belonging to previos color
        }

        // if not flashing, prepare flashing belonging to the given color
        if (!isFlashing) {
            // no flashing for purple (WHITE) color
            if (!pNewColor.equalsIgnoreCase(AndroidLed.PURPLE)) {
                // Builds the task and a fresh daemon timer but schedules nothing; startFlashing
                // does that. While not flashing, every call replaces the pending task and timer.
                initFlashingTimerTask();
                timerFlashing = new Timer("Flashing_led", true);
            }
        }
        // special management of PURPLE color ( white - like clear ) to force 
        // led state to white
        if (pNewColor.equalsIgnoreCase(AndroidLed.PURPLE)) {
            // Purple never gets a task, so startFlashing leaves it static. The plain image
            // replaces any transition drawable.
            manageLed(pUiControl, pNewColor);
        }

    }

    private void initFlashingTimerTask() throws NoSuchMethodException, InstantiationException, NoSuchFieldException, AndroidException, IllegalAccessException, InvocationTargetException, ClassNotFoundException {
        // The drawable is installed on imageView immediately, and the task captures this exact
        // instance.
        Object aDrawableFlashing = getTransitionDrawable(currentColor, filterColor);
        AndroidBuilder.widgets.setImageDrawable(imageView, aDrawableFlashing);

        // reconfigure timer task for flashing purpose
        taskFlashing = new TimerTask() {
            @Override
            public void run() {

                // put switch state here
                setRevert(!isRevert());
                try {
                    AndroidBuilder.runOnUiThread(() -> {
                        try {
                            // here manage revers effect
                            if (revert) {
                                // android.graphics.drawable.TransitionDrawable.reverseTransition(int duration)
                                Class.forName("android.graphics.drawable.TransitionDrawable").getDeclaredMethod("reverseTransition", int.class).invoke(aDrawableFlashing, TRANSITION_TIME);
                            } else {
                                // android.graphics.drawable.TransitionDrawable.startTransition(int durationMillis)
                                Class.forName("android.graphics.drawable.TransitionDrawable").getDeclaredMethod("startTransition", int.class).invoke(aDrawableFlashing, TRANSITION_TIME);
                            }
                        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException ex) {
                            Log.error("Flashing exception : " + ex.getMessage(), ex);
                        }
                    });

                } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException ex) {
                    Log.error("UI Thread exception : " + ex.getMessage(), ex);
                }
            }
        };

    }

    /**
     *
     * @param pFirstFlashingDate
     * @param pDelayInMillis
     *
     * Start Flashing if required
     *
     */
    public void startFlashing(Date pFirstFlashingDate, int pDelayInMillis) {
        // if not started
        if (!isFlashing) {
            // is taskflashing exists (due to reflection exception)
            if (taskFlashing != null) {
                // if exists ...
                timerFlashing.scheduleAtFixedRate(taskFlashing, pFirstFlashingDate, pDelayInMillis);
                // Reached only when a task exists; otherwise the call is a no-op. With
                // scheduleAtFixedRate, a first date in the past makes Timer run the missed ticks
                // in quick succession.
                isFlashing = true;
            }
        }
    }

    /**
     *
     * @param pControl
     * @param pFileNameForLocalLed
     * @throws java.lang.NoSuchMethodException
     * @throws java.lang.IllegalAccessException
     * @throws java.lang.reflect.InvocationTargetException
     * @throws java.lang.ClassNotFoundException
     * @throws java.lang.NoSuchFieldException
     * @throws AndroidException
     *
     * Just Manage Led switch ( on/off ) with filter color set to null
     */
    public void manageLed(Object pControl, String pFileNameForLocalLed) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, ClassNotFoundException, NoSuchFieldException, AndroidException {
        // AndroidImageView 
        final Object _aImageView = pControl;
        // Replaces whatever drawable the control shows but leaves any running timer untouched.
        AndroidBuilder.widgets.setImageDrawable(_aImageView, DrawableConverter.getImageAsDrawable(getClass().getResourceAsStream(pFileNameForLocalLed)));

    }

    /**
     *
     * @param pControl
     * @param pFileNameForLocalLed
     * @param pFilterColor
     * @throws java.lang.NoSuchMethodException
     * @throws java.lang.IllegalAccessException
     * @throws java.lang.reflect.InvocationTargetException
     * @throws java.lang.ClassNotFoundException
     * @throws java.lang.NoSuchFieldException
     * @throws AndroidException
     *
     * Just Manage Led switch ( on/off ) with filter color set
     */
    public void manageLed(Object pControl, String pFileNameForLocalLed, String pFilterColor) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, ClassNotFoundException, NoSuchFieldException, AndroidException {

        // AndroidImageView 
        Object _aImageView = pControl;
        Object _aDrawable = DrawableConverter.getImageAsDrawable(getClass().getResourceAsStream(pFileNameForLocalLed));
        // FILTER COLOR 
        if (!pFilterColor.isEmpty()) {
            Class.forName("android.graphics.drawable.Drawable").getDeclaredMethod("setColorFilter", int.class, Class.forName("android.graphics.PorterDuff$Mode")).
                    invoke(_aDrawable, AndroidBuilder.views.getColor(pFilterColor), Class.forName("android.graphics.PorterDuff$Mode").getEnumConstants()[9]);
            // 9 corresponds to MULTIPLY
        }

        AndroidBuilder.widgets.setImageDrawable(_aImageView, _aDrawable);
    }

    /**
     *
     * @return boolean of revert mode
     * reverse state of drawable => on -> off / off -> on
     */
    public boolean isRevert() {
        return revert;
    }

    public void setRevert(boolean goLeft) {
        this.revert = goLeft;
    }

    /**
     * stop current flashing.
     */
    public void stopFlashingIfRequired() {
        if (timerFlashing != null) {

            if (isFlashing()) {
                // Both are cancelled because a cancelled Timer cannot take new tasks. A new task
                // and timer are built below so startFlashing can schedule again.
                timerFlashing.cancel();
                taskFlashing.cancel();

                try {
                    // recreate a new timer task with new event color belonging to init.
                    initFlashingTimerTask();
                } catch (NoSuchMethodException | InstantiationException | NoSuchFieldException | AndroidException | IllegalAccessException | InvocationTargetException | ClassNotFoundException ex) {
                    Log.error("RECREATE TIMER TASK EXCEPTION : " + ex.getMessage(), ex);
                }
                timerFlashing = new Timer("Flashing_led", true);
                // Cleared last so startFlashing accepts the rebuilt task.
                isFlashing = false;
            }
        }

    }

    /**
     *
     * @param pNewImageViewFileNameForLed
     * @return boolean : new color or not (based on stored file name )
     *
     */
    public boolean hasChanged(String pNewImageViewFileNameForLed) {
         // Image paths are compared ignoring case. A null argument throws NullPointerException.
         return !(pNewImageViewFileNameForLed.equalsIgnoreCase(currentColor));
    }

    /**
     *
     * @return a boolean for current transition state enabled
     *
     */
    public boolean isFlashing() {
        return isFlashing;
    }

    public void setFlashing(boolean pFlashing) {
        isFlashing = pFlashing;
    }
}
