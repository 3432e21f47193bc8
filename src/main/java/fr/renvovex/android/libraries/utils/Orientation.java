package fr.renvovex.android.libraries.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Orientation
{
	/**
	 * Represents the current screen orientation
	 */
	private int currentOrientation;
	
	/**
	 * Init the current orientation to no orientation
	 */
	public Orientation()
	{
		// -1 marks that no orientation has been stored yet; it stays until setCurrentOrientation
		// overwrites it.
		currentOrientation = -1;
	}
	
	/**
	 * Set the current orientation of the virtual machine
	 * @param currentOrientation
	 */
	public synchronized void setCurrentOrientation(int currentOrientation)
	{
		this.currentOrientation = currentOrientation;
	}
	
	/**
	 * Get the current orientation of the virtual machine
	 * @return
	 */
	public synchronized int getCurrentOrientation()
	{
		return currentOrientation;
	}
	
	/**
	 * Get the current orientation of the phone
	 * Can return one of these values :
	 * <ul>
	 * 	<li><b>Configuration.ORIENTATION_LANDSCAPE</b> if the phone is oriented to landscape</li>
	 * 	<li><b>Configuration.ORIENTATION_UNDEFINED</b> if the phone orientation is not defined yet</li>
	 * 	<li><b>Configuration.ORIENTATION_PORTRAIT</b> if the phone is oriented to portrait</li>
	 * 	<li><b>Configuration.ORIENTATION_SQUARE</b> if the phone is oriented to square (deprecated in Android specs)</li>
	 * </ul>
	 * @return One of the values as described above 
	 * @throws ClassNotFoundException 
	 * @throws NoSuchMethodException 
	 * @throws InvocationTargetException 
	 * @throws IllegalAccessException 
	 * @throws NoSuchFieldException 
	 */
	public synchronized int getOrientation() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, NoSuchFieldException
	{
		// This reads the live configuration on every call, whereas currentOrientation only holds
		// whatever was last set.
		Method method = Class.forName("android.app.Activity").getMethod("getResources");
		// The activity comes from AndroidBuilder. An exception thrown inside getResources reaches
		// the caller wrapped in InvocationTargetException.
		Object ressources = method.invoke(AndroidBuilder.getActivity());

		method = Class.forName("android.content.res.Resources").getDeclaredMethod("getConfiguration");
		Object configuration = method.invoke(ressources);

		// getDeclaredField finds only a field declared directly on Configuration.
		Field field = Class.forName("android.content.res.Configuration").getDeclaredField("orientation");
		
		return field.getInt(configuration);
	}
}
