package fr.renvovex.android.libraries.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/**
 *
 *  a standard class to extract metrics from Android API
 */
public class AndroidSize {

    /**
     * Field names of android.util.DisplayMetrics, read reflectively.
     */
    private final String HEIGHT_IN_PIXEL = "heightPixels";
    private final String WIDTH_IN_PIXEL = "widthPixels";
    private final String DENSITY = "density";
    private float widthInDp = 0;
    private float heightInDp = 0;
    private float width = 0;
    private float height = 0;
    private float density = 0;

    public AndroidSize(){
        // get use DisplayMetrics
        Object _displayMetrics = getDisplayMetrics();

        // A caught reflection failure yields 0 for that field.
        density = getValueForField(_displayMetrics, DENSITY);
        this.height = getValueForField(_displayMetrics, HEIGHT_IN_PIXEL);
        this.width = getValueForField(_displayMetrics, WIDTH_IN_PIXEL);
        // Dp values stay 0 when density is 0. Example: 1080 px at density 2.625 gives about 411
        // dp.
        if (density != 0) {
            heightInDp = getValueForField(_displayMetrics, HEIGHT_IN_PIXEL) / density;
            widthInDp = getValueForField(_displayMetrics, WIDTH_IN_PIXEL) / density;
        }
    }

    /**
     * Returns null when one of the caught reflective exceptions occurs.
     */
    private Object getDisplayMetrics() {
        // the DisplayMetrics result 
        Object _displayMetrics = null;
        try {
            // getting Resources object
            Object _resources = Class.forName("android.app.Activity").getMethod("getResources").invoke(AndroidBuilder.getActivity());
            // getting DisplayMetrics object
            Object _displayMetricsClass = Class.forName("android.content.res.Resources").getDeclaredMethod("getDisplayMetrics").invoke(_resources);
            // to keep Object as return type 
            _displayMetrics = _displayMetricsClass;
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException ex) {
            // we do nothing just return null
        }
        return _displayMetrics;
    }

    /**
     *
     * @param pDisplayMetrics a valid android DisplayMetrics object
     * @param pFieldName
     * @return float associated with pFiledname
     * ( DENSITY, HEIGHT_IN_PIXEL, WIDTH_IN_PIXEL ) can bne mapped
     */
    private float getValueForField(Object pDisplayMetrics, String pFieldName) {
        // in case of exception initialize to 0 
        float _aValue = 0;
        try {
            // get  class DisplayMetrics to validate and get fields
            Class _displayMetricsClass = Class.forName("android.util.DisplayMetrics");
            Field _aField = _displayMetricsClass.getDeclaredField(pFieldName);
            // getFloat widens the int pixel fields to float.
            _aValue = _aField.getFloat(pDisplayMetrics);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            // we do nothing
        }
        return _aValue;
    }
 
    public float getWidthInDp() {
        return widthInDp;
    } 
    public float getHeightInDp() {
        return heightInDp; 
    } 
    public float getWidth() {
        return width;  
    } 
    public float getHeight() {
        return height;  
    } 
    public float getDensity() {
        return density;  
    } 
     
}
