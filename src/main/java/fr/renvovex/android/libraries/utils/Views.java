package fr.renvovex.android.libraries.utils;

import fr.renvovex.core.logs.Log;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The views utility class
 */
public class Views
{
	public void addView(Object layout, Object widget) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		// getMethod also finds addView inherited from ViewGroup. A layout that is not a
		// LinearLayout makes invoke throw IllegalArgumentException.
		Method method = Class.forName("android.widget.LinearLayout").getMethod("addView", Class.forName("android.view.View"));
		method.invoke(layout, widget);
	}

	public void setView(Object dialog, Object content) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		Method method = Class.forName("android.app.AlertDialog").getMethod("setView", Class.forName("android.view.View"));
		method.invoke(dialog, content);
	}
	
	/**
	 * Both colors go through getColor, so a malformed string yields transparent black instead of
	 * an error.
	 */
	public void applyDefaultStyle(Object button, String backgroundColorString, String textColorString) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		Method method = Class.forName("android.widget.Button").getMethod("setBackgroundColor", int.class);
		method.invoke(button, getColor(backgroundColorString));

		method = Class.forName("android.widget.Button").getMethod("setTextColor", int.class);
		method.invoke(button, getColor(textColorString));
	}
	
	public int getColor(String colorString) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		// Accepts "r,g,b" or "r,g,b,a" as decimal components. Any other form returns 0, and a
		// non-numeric or space-padded part throws NumberFormatException.
		if(colorString.contains(","))
		{
			String[] splittedString = colorString.split(",");
			
			if(splittedString.length == 3)
			{
				// "255,0,0" packs to 0xFFFF0000.
				int alpha = 255;
				int red = Integer.parseInt(splittedString[0]);
				int green = Integer.parseInt(splittedString[1]);
				int blue = Integer.parseInt(splittedString[2]);
				
				Method method = Class.forName("android.graphics.Color").getDeclaredMethod("argb", int.class, int.class, int.class, int.class);
				
				// argb is static, hence the null receiver.
				return (int) method.invoke(null, alpha, red, green, blue);
			}
			else if(splittedString.length == 4)
			{
				int red = Integer.parseInt(splittedString[0]);
				int green = Integer.parseInt(splittedString[1]);
				int blue = Integer.parseInt(splittedString[2]);
				// Alpha comes last in the string but is passed first to argb, so "255,0,0,128"
				// gives 0x80FF0000.
				int alpha = Integer.parseInt(splittedString[3]);
				
				Method method = Class.forName("android.graphics.Color").getDeclaredMethod("argb", int.class, int.class, int.class, int.class);
				
				return (int) method.invoke(null, alpha, red, green, blue);
			}
		}
		
		// 0 is also the packed value of "0,0,0,0", so callers cannot tell a bad string from
		// transparent black.
		return 0;
	}
	
	public void setId(Object view, int id) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		Method method = Class.forName("android.view.View").getDeclaredMethod("setId", int.class);
		method.invoke(view, id);
	}
	
	public int getId(Object view) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		Method method = Class.forName("android.view.View").getDeclaredMethod("getId");
		return (int) method.invoke(view);
	}
	
	public void setBackgroundColor(Object button, String backgroundColorString) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		Method method = Class.forName("android.widget.Button").getMethod("setBackgroundColor", int.class);
		method.invoke(button, getColor(backgroundColorString));
	}
	
	public void setBackgroundWithCorner(Object view, float cornerSize, String backgroundColorString, String strokeColorString, int strokeSize) 
			throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException
	{
		// A new drawable on each call, so views never share background state.
		Object gradient = Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredConstructor().newInstance();
		
		// Shape 0 is a rectangle
		Method method = Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredMethod("setShape", int.class);
		method.invoke(gradient, 0);

		method = Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredMethod("setColor", int.class);
		method.invoke(gradient, getColor(backgroundColorString));
		
		method = Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredMethod("setStroke", int.class, int.class);
		method.invoke(gradient, strokeSize, getColor(strokeColorString));
		
		method = Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredMethod("setCornerRadius", float.class);
		method.invoke(gradient, cornerSize);
		
		method = Class.forName("android.view.View").getDeclaredMethod("setBackground", Class.forName("android.graphics.drawable.Drawable"));
		method.invoke(view, gradient);
	}
	
	/**
	 * Same steps as setBackgroundWithCorner, but the drawable is returned unattached, e.g. to
	 * become a layer for getTransitionFromDrawables.
	 */
	public Object getDrawableWithCorner(float cornerSize, String backgroundColorString, String strokeColorString, int strokeSize) 
			throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException
	{
		Object gradient = Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredConstructor().newInstance();
		
		// Shape 0 is a rectangle
		Method method = Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredMethod("setShape", int.class);
		method.invoke(gradient, 0);

		method = Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredMethod("setColor", int.class);
		method.invoke(gradient, getColor(backgroundColorString));
		
		method = Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredMethod("setStroke", int.class, int.class);
		method.invoke(gradient, strokeSize, getColor(strokeColorString));
		
		method = Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredMethod("setCornerRadius", float.class);
		method.invoke(gradient, cornerSize);
		
		return gradient;
	}
	
	/**
	 * Any Drawable is accepted, not only a TransitionDrawable.
	 */
	public void setTransitionBackgroundWithCorner(Object view, Object transitionDrawable) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		Method method = Class.forName("android.view.View").getDeclaredMethod("setBackground", Class.forName("android.graphics.drawable.Drawable"));
		method.invoke(view, transitionDrawable);
	}
	
	public Object getTransitionFromDrawables(Object firstLayer, Object secondLayer) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException
	{
		// A real Drawable[] is built because getDeclaredConstructor(array.getClass()) must match
		// TransitionDrawable(Drawable[]) exactly. Array.set rejects a layer that is not a
		// Drawable. Layer 0 is the starting image and layer 1 the final one.
		Object array = Array.newInstance(Class.forName("android.graphics.drawable.Drawable"), 2);
		Array.set(array, 0, firstLayer);
		Array.set(array, 1, secondLayer);
	
		// `array` is typed Object, so the varargs newInstance wraps it as the single Drawable[]
		// argument. Typed as Object[], it would be spread into two arguments and the constructor
		// call would fail.
		return Class.forName("android.graphics.drawable.TransitionDrawable").getDeclaredConstructor(array.getClass()).newInstance(array);
	}
	
	public void setVisibility(final Object view, final int visibility) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		Method method = Class.forName("android.view.View").getDeclaredMethod("setVisibility", int.class);
		method.invoke(view, visibility);
	}
	
	public int getVisibility(Object view)
	{
		try
		{
			Method method = Class.forName("android.view.View").getDeclaredMethod("getVisibility");
			return (int) method.invoke(view);
		}
		catch(Exception exception)
		{
			// View.GONE
			return 8;
		}
	}

	public Object getChildAt(Object view, int index) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		Method method = Class.forName("android.view.ViewGroup").getDeclaredMethod("getChildAt", int.class);
		return method.invoke(view, index);
	}

	/**
	 * Verify if the coordinates point is over the specified view
	 * Warning : method is not recursive
	 * @param view View to be searched
	 * @param x X coordinate of point
	 * @param y Y coordinate of point
	 * @return If the point is over the view
	 * @throws ClassNotFoundException 
	 * @throws InvocationTargetException 
	 * @throws NoSuchMethodException 
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 */
	public boolean contains(Object view, int x, int y) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException 
	{
		int offsetX = 0;
		int offsetY = 0;
		boolean hasParent = true;
		Object father = null;
		Object child = view;
		
		// Width and height come from the original view only; ancestors contribute offsets only.
		int viewWidth = 0;
		Method method = Class.forName("android.view.View").getDeclaredMethod("getWidth");
		viewWidth = (int) method.invoke(view);
		
		int viewHeight = 0;
		method = Class.forName("android.view.View").getDeclaredMethod("getHeight");
		viewHeight = (int) method.invoke(view);
		
		while(hasParent)
		{
			try
			{
				// getLeft is called only as a probe. Once the parent chain reaches a parent that
				// is not a View, invoke throws IllegalArgumentException and the walk stops.
				method = Class.forName("android.view.View").getDeclaredMethod("getLeft");
				method.invoke(child);
			}
			catch(IllegalArgumentException exception)
			{
				hasParent = false;
			}
			
			if(hasParent)
			{
				method = Class.forName("android.view.View").getDeclaredMethod("getLeft");
				int left = (int) method.invoke(child);

				method = Class.forName("android.view.View").getDeclaredMethod("getMeasuredWidth");
				int measuredWidth = (int) method.invoke(child);

				// The X offset is added only when left differs from the measured width, while the
				// Y offset is always added. IconPanel relies on this: it tests its right-column
				// views, whose left equals their width, at a tap shifted by that width.
				if(left != measuredWidth)
				{
					int childLeft = 0;
					
					method = Class.forName("android.view.View").getDeclaredMethod("getLeft");
					childLeft = (int) method.invoke(child);

					offsetX += childLeft;
				}
				
				int top = 0;
				
				method = Class.forName("android.view.View").getDeclaredMethod("getTop");
				top = (int) method.invoke(child);				
				
				offsetY += top;
	
				// Only the exact ScrollView class matches, case-insensitively. Subclasses and
				// HorizontalScrollView are not matched.
				if (child.getClass().getName().equalsIgnoreCase("android.widget.ScrollView"))
					father = child;
	
				method = Class.forName("android.view.View").getDeclaredMethod("getParent");
				if (method.invoke(child) != null)
					child = method.invoke(child);
				else
					hasParent = false;
				
				// The scroll of a matched ScrollView is subtracted once, after its own left/top
				// were added. Clearing father keeps it from being subtracted again.
				if (father != null)
				{
					int scrollX = 0;
					method = Class.forName("android.view.View").getDeclaredMethod("getScrollX");
					scrollX = (int) method.invoke(father);
					
					int scrollY = 0;
					method = Class.forName("android.view.View").getDeclaredMethod("getScrollY");
					scrollY = (int) method.invoke(father);
					
					offsetX -= scrollX;
					offsetY -= scrollY;
					father = null;
				}
			}
		}
		
		AndroidSize size = new AndroidSize();
		
		// A positive offsetX is wrapped into the screen width, e.g. width 1080 and offsetX 2300
		// give 140. A negative offsetX is left as is.
		if (offsetX >= size.getWidth())
			while (offsetX >= size.getWidth())
				offsetX -= size.getWidth();

		// Rect(left, top, right, bottom). Rect.contains includes the left/top edges but excludes
		// the right/bottom ones, so x and y must be in the same root-relative space.
		Object location = Class.forName("android.graphics.Rect").getDeclaredConstructor(int.class, int.class, int.class, int.class).newInstance(offsetX, offsetY, offsetX + viewWidth, offsetY + viewHeight);
		boolean result = (boolean) Class.forName("android.graphics.Rect").getDeclaredMethod("contains", int.class, int.class).invoke(location, x, y);
		
		return result;
	}

	/**
	 * Rotate a view
	 * @param view The view to be rotated
	 * @param angle The angle used to rotate the view
	 */
	public void setRotation(Object view, float angle) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		Method method = Class.forName("android.view.View").getDeclaredMethod("setRotation", float.class);
		method.invoke(view, angle);
	}
	
	public void setTranslationY(Object view, float value) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		Method method = Class.forName("android.view.View").getDeclaredMethod("setTranslationY", float.class);
		method.invoke(view, value);
	}
	
	/**
	 * Get width to the view
	 * @param view The view to get the width
	 * @return The width of the view
	 */
	public int getWidth(Object view)
	{
		try
		{
			Method method = Class.forName("android.view.View").getDeclaredMethod("getWidth");
			return (int) method.invoke(view);
		}
		catch(Exception exception)
		{
			// Failure returns 0, which cannot be told apart from a zero-width view.
			return 0;
		}
	}

	/**
	 * Get height of the view
	 * @param view The view to get the height
	 * @return The height of the view
	 */
	public int getHeight(Object view)
	{
		try
		{
			Method method = Class.forName("android.view.View").getDeclaredMethod("getHeight");
			return (int) method.invoke(view);
		}
		catch(Exception exception)
		{
			// Failure returns 0, which cannot be told apart from a zero-height view.
			return 0;
		}
	}
	
	/**
	 * Set the opacity of the view
	 * @param view View to be modified
	 * @param opacity Opacity to be set (value must be between 0 and 1)
	 */
	public void setOpacity(Object view, float opacity)
	{
		// Failures are logged, not thrown.
		try
		{
			Method method = Class.forName("android.view.View").getDeclaredMethod("setAlpha", float.class);
			method.invoke(view, opacity);
		}
		catch (Exception exception)
		{
			Log.error("EXCEPTION ON VIEW : ALPHA MANIPULATION " + exception.getMessage(), exception);
		}
	}

	/**
	 * Request the focus on the view
	 * @param view The view to request the focus
	 * @param show If we must show the keyboard or not when focus is on the view
	 */
	public void requestFocusInActivity(Object view, boolean show)
	{
		try
		{
			if (show)
			{
				// The soft input mode is set before focusing so the keyboard appears when focus
				// lands. The mode stays on the window for later focus changes.
				Method method = Class.forName("android.app.Activity").getDeclaredMethod("getWindow");
				Object window = method.invoke(AndroidBuilder.getActivity());
				
				// Soft input state 4 is SOFT_INPUT_STATE_VISIBLE
				method = Class.forName("android.view.Window").getDeclaredMethod("setSoftInputMode", int.class);
				method.invoke(window, 4);
			}
			
			Method method = Class.forName("android.view.View").getDeclaredMethod("requestFocus");
			method.invoke(view);
		}
		catch (Exception exception)
		{
			Log.error("EXCEPTION ON VIEW : FOCUS REQUESTING " + exception.getMessage(), exception);
		}
	}

	public void requestFocusInDialog(Object view, boolean show, final Object dialog)
	{
		try
		{
			if (show)
			{
				Method method = Class.forName("android.content.Context").getDeclaredMethod("getSystemService", String.class);
				// "input_method" is the input method service name. The window token is null while
				// the view is not attached.
				Object imManager = method.invoke(AndroidBuilder.getActivity(), "input_method");

				method = Class.forName("android.view.View").getDeclaredMethod("getWindowToken");
				Object token = method.invoke(view);

				// Show flag 2 (SHOW_FORCED), hide flag 1 (HIDE_IMPLICIT_ONLY)
				method = Class.forName("android.view.inputmethod.InputMethodManager").getDeclaredMethod("toggleSoftInputFromWindow", Class.forName("android.os.IBinder"), int.class, int.class);
				// This toggles the keyboard instead of forcing it, so calling it while the
				// keyboard is shown can hide it.
				method.invoke(imManager, token, 2, 1);
			}
			
			Method method = Class.forName("android.view.View").getDeclaredMethod("requestFocus");
			method.invoke(view);
		}
		catch (Exception exception)
		{
			Log.error("EXCEPTION ON VIEW : FOCUS REQUESTING " + exception.getMessage(), exception);
		}
	}
	
	/**
	 * Get the parent of the view to be tested
	 * @param view View to test its parent
	 * @return Parent of the view if any, else null
	 */
	public Object getParent(Object view)
	{
		Object parent = null;
		
		try
		{
			Method method = Class.forName("android.view.View").getDeclaredMethod("getParent");
			// Stays null both when there is no parent and when the call fails.
			parent = method.invoke(view);
		}
		catch (Exception exception)
		{
			Log.error("EXCEPTION ON RETRIEVING THE PARENT VIEW : " + exception.getMessage(), exception);
		}
		
		return parent;
	}
	
	/**
	 * Get the index of the child in its parent view
	 * @param parent The parent of the child
	 * @param child The child for which we want to know its index
	 * @return Index of child in its parent
	 */
	public int indexOfChild(Object parent, Object child)
	{
		int index = 0;
		
		try
		{
			Method method = Class.forName("android.view.ViewGroup").getDeclaredMethod("indexOfChild", Class.forName("android.view.View"));
			index = (int) method.invoke(parent, child);
		}
		catch (Exception exception)
		{
			Log.error("EXCEPTION ON RETRIEVING THE INDEX OF CHILD IN PARENT : " + exception.getMessage(), exception);
			// ViewGroup.indexOfChild also returns -1 for a missing child, so -1 covers both cases.
			index = -1;
		}
		
		return index;
	}
	
	/**
	 * Remove the specified view from its parent
	 * @param parent Parent to remove the child
	 * @param child Child to be removed from parent
	 */
	public void removeView(Object parent, Object child)
	{
		try
		{
			Method method = Class.forName("android.view.ViewGroup").getDeclaredMethod("removeView", Class.forName("android.view.View"));
			method.invoke(parent, child);
		}
		catch (Exception exception)
		{
			Log.error("EXCEPTION ON REMOVING CHILD FROM PARENT : " + exception.getMessage(), exception);
		}
	}

	/**
	 * Add the view to the parent
	 * @param parent Parent to add the child
	 * @param child Child to be added to parent
	 * @param index Index where the child must be added to the parent
	 */
	public void addView(Object parent, Object child, int index)
	{
		try
		{
			Method method = Class.forName("android.view.ViewGroup").getDeclaredMethod("addView", Class.forName("android.view.View"), int.class);
			// An index of -1 appends at the end.
			method.invoke(parent, child, index);
		}
		catch (Exception exception)
		{
			Log.error("EXCEPTION ON ADDING CHILD TO PARENT : " + exception.getMessage(), exception);
		}
	}

	/**
	 * Recreate the view in its parent so we can load some resources when presenting the view
	 * @param view The view to recreate in its parent
	 */
	public void recreateInParent(Object view)
	{
		try
		{
			Method method = Class.forName("android.view.View").getDeclaredMethod("getParent");
			Object parent = method.invoke(view);

			// The parent must be a LinearLayout. Any failure, including a null parent, is
			// logged.
			method = Class.forName("android.widget.LinearLayout").getMethod("indexOfChild", Class.forName("android.view.View"));
			int index = (int) method.invoke(parent, view);

			method = Class.forName("android.widget.LinearLayout").getMethod("removeView", Class.forName("android.view.View"));
			method.invoke(parent, view);

			
			// Re-adding at the previous index keeps the view in its position among its
			// siblings.
			method = Class.forName("android.widget.LinearLayout").getMethod("addView", Class.forName("android.view.View"), int.class);
			method.invoke(parent, view, index);
		}
		catch (Exception exception)
		{
			Log.error("EXCEPTION ON RECREATING VIEW IN PARENT : " + exception.getMessage(), exception);
		}
	}
}
