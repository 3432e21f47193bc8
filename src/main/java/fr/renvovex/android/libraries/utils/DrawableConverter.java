/*
 * Wraps two android.graphics.drawable.Drawable calls through reflection: decoding an input stream
 * into a Drawable, and toggling a Drawable's visibility with errors logged instead of thrown.
 */
package fr.renvovex.android.libraries.utils;

import fr.renvovex.core.logs.Log;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

public class DrawableConverter {

	private static final String DEFAULT_FILENAME = "generated.png";
	
	public static Object getImageAsDrawable(InputStream is) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		// createFromStream is static, hence the null target; DEFAULT_FILENAME is only the source
		// name passed along, and no file is read.
		return Class.forName("android.graphics.drawable.Drawable").getDeclaredMethod("createFromStream", InputStream.class, String.class).invoke(null, is, DEFAULT_FILENAME);
	}
	
	public static void manageVisibility(Object drawableImage, boolean visible, boolean restart) {
		try {
			Class.forName("android.graphics.drawable.Drawable").getDeclaredMethod("setVisible", Boolean.TYPE, Boolean.TYPE).invoke(drawableImage, visible, restart);
		} catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
			Log.error("CAN'T HIDE DRAWABLE", e);
		}
	}
	
}
