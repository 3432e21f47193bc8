/*
 * Returns the application's private files directory by calling Context.getFilesDir through
 * reflection on the activity that AndroidBuilder supplies.
 */
package fr.renvovex.android.libraries.utils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Storage
{
	/** ROOT DIRECTORY OF THE APPLICATION'S PRIVATE STORAGE **/
	public File getFilesDir() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		// Reflective invocation dispatches to the activity's own implementation, so looking the
		// method up on Context is enough.
		Method method = Class.forName("android.content.Context").getDeclaredMethod("getFilesDir");
		return (File) method.invoke(AndroidBuilder.getActivity());
	}
}
