/*
 * Creates and positions Android layout containers and views through reflection, returning them as
 * Object. Gravity and orientation arrive as constant names such as "CENTER" or "VERTICAL" and are
 * resolved by reading the matching static field of android.view.Gravity or LinearLayout. The
 * sizing and margin methods each build fresh LayoutParams and install them with setLayoutParams,
 * so whichever of them runs last on a view decides its size and margins. Pixel density comes from
 * the current activity's DisplayMetrics, reached through AndroidBuilder.
 */
package fr.renvovex.android.libraries.utils;

import fr.renvovex.android.libraries.exceptions.AndroidException;
import fr.renvovex.core.logs.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Layouts {

	//return layout configure with specified gravity
	public Object getContainer(String gravity, String orientation) throws ClassNotFoundException, InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException, NoSuchFieldException, AndroidException {
		
		Object linearLayoutInstance = AndroidBuilder.getAndroidInstanceForClass("android.widget.LinearLayout");
		
		AndroidBuilder.views.setBackgroundColor(linearLayoutInstance, "0,0,0,0");
		// The static field named by gravity, e.g. "CENTER_HORIZONTAL", is read and turned to int
		// through its string form; an unknown name throws NoSuchFieldException.
		Class.forName("android.widget.LinearLayout").getDeclaredMethod("setGravity", Integer.TYPE).invoke(linearLayoutInstance, Integer.parseInt(Class.forName("android.view.Gravity").getDeclaredField(gravity).get(null).toString()));
		// orientation must name a LinearLayout field such as "HORIZONTAL" or "VERTICAL", or
		// NoSuchFieldException propagates.
		Class.forName("android.widget.LinearLayout").getDeclaredMethod("setOrientation", Integer.TYPE).invoke(linearLayoutInstance, Integer.parseInt(Class.forName("android.widget.LinearLayout").getDeclaredField(orientation).get(null).toString()));
		
		return linearLayoutInstance;
		
	}

	//return Relative Layout instance
	public Object getRelativeContainer(String gravity) throws ClassNotFoundException, InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException, NoSuchFieldException, AndroidException {
		
		Object relativeLayoutInstance = AndroidBuilder.getAndroidInstanceForClass("android.widget.RelativeLayout");
		
		AndroidBuilder.views.setBackgroundColor(relativeLayoutInstance, "255,255,255,255");
		Class.forName("android.widget.RelativeLayout").getDeclaredMethod("setGravity", Integer.TYPE).invoke(relativeLayoutInstance, Integer.parseInt(Class.forName("android.view.Gravity").getDeclaredField(gravity).get(null).toString()));
		
		return relativeLayoutInstance;
		
	}

	//return frame layout
	public Object getFrameLayout() {
		
		Object frameLayoutInstance;
		
		try {
			// Any failure is logged and turned into null, so callers must check the result before
			// using it.
			frameLayoutInstance = AndroidBuilder.getAndroidInstanceForClass("android.widget.FrameLayout");
		} catch (Exception e) {
			Log.error("EXCEPTION ON CREATING FRAME LAYOUT", e);
			frameLayoutInstance = null;
		}
		
		return frameLayoutInstance;
		
	}
	
	
	//set gravity on the specified view
	public void setGravity(Object view, String gravity) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, ClassNotFoundException, NoSuchFieldException {
		
		try {
			// getDeclaredMethod only sees methods declared by the view's own class, so for a
			// subclass that inherits setGravity it throws and the fallback getMethod finds the
			// public inherited one; errors from the fallback propagate.
			view.getClass().getDeclaredMethod("setGravity", Integer.TYPE).invoke(view, Integer.parseInt(Class.forName("android.view.Gravity").getDeclaredField(gravity).get(null).toString()));
		} catch (Exception e) {
			view.getClass().getMethod("setGravity", Integer.TYPE).invoke(view, Integer.parseInt(Class.forName("android.view.Gravity").getDeclaredField(gravity).get(null).toString()));
		}
		
	}
	
	//set orientation on container
	public void setOrientation(Object view, String orientation) {
		
		try {
			// There is no inherited-method fallback here: any failure, including a view class that
			// does not itself declare setOrientation, is only logged and leaves the orientation
			// unchanged.
			view.getClass().getDeclaredMethod("setOrientation", Integer.TYPE).invoke(view, Integer.parseInt(Class.forName("android.widget.LinearLayout").getDeclaredField(orientation).get(null).toString()));
		} catch (Exception e) {
			Log.error("EXCEPTION ON CHANGING LINEAR LAYOUT ORIENTATION : " + orientation, e);
		}
	}
	
	//clear views
	public void clearViews(Object container) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		
		// removeAllViews is declared on ViewGroup, so the Method found through LinearLayout works
		// on any ViewGroup container.
		Class.forName("android.widget.LinearLayout").getMethod("removeAllViews").invoke(container);
		
	}
	
	//adjust size on specified view
	public void adjustSize(Object view, int width, int height) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException, NoSuchFieldException {

		int widthToApply, heightToApply;
		
		Object resources = Class.forName("android.app.Activity").getMethod("getResources").invoke(AndroidBuilder.getActivity());
		Object displayMetrics = Class.forName("android.content.res.Resources").getMethod("getDisplayMetrics").invoke(resources);
		
		// density is the number of pixels per dp on the activity's display, e.g. 2.0 on a 320 dpi
		// screen.
		float density = Class.forName("android.util.DisplayMetrics").getDeclaredField("density").getFloat(displayMetrics);
		
		//-2 is WRAP_CONTENT and -1 is MATCH_PARENT, kept as is; other values are dp converted to px
		if (width != -2 && width != -1) {
			// Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 100 dp
			// gives 150.5 and then 150, and 101 dp gives 152.0 and then 152.
			widthToApply = widthToApply = (int) (width * density + 0.5f);;
		} else {
			widthToApply = width;
		}
		
		if (height != -2 && height != -1) {
			heightToApply = (int) (height * density + 0.5f);
		} else {
			heightToApply = height;
		}
		
		
		// setLayoutParams is declared on View, so the Method looked up through Button works on any
		// view.
		Method setLayoutParams = Class.forName("android.widget.Button").getMethod("setLayoutParams", Class.forName("android.view.ViewGroup$LayoutParams"));
		
		// LinearLayout.LayoutParams suit a view placed in a LinearLayout; adjustSizeForFrame
		// builds FrameLayout params for children of a FrameLayout.
		setLayoutParams.invoke(view, Class.forName("android.widget.LinearLayout$LayoutParams").getConstructor(Integer.TYPE, Integer.TYPE).newInstance(widthToApply, heightToApply));
		
	}

	//adjust size on specified view
	public void adjustSizeForFrame(Object view, int width, int height) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException, NoSuchFieldException {

		int widthToApply, heightToApply;
		
		Object resources = Class.forName("android.app.Activity").getMethod("getResources").invoke(AndroidBuilder.getActivity());
		Object displayMetrics = Class.forName("android.content.res.Resources").getMethod("getDisplayMetrics").invoke(resources);
		
		float density = Class.forName("android.util.DisplayMetrics").getDeclaredField("density").getFloat(displayMetrics);
		
		//-2 is WRAP_CONTENT and -1 is MATCH_PARENT, kept as is; other values are dp converted to px
		if (width != -2 && width != -1) {
			widthToApply = widthToApply = (int) (width * density + 0.5f);;
		} else {
			widthToApply = width;
		}
		
		if (height != -2 && height != -1) {
			heightToApply = (int) (height * density + 0.5f);
		} else {
			heightToApply = height;
		}
		
		
		Method setLayoutParams = Class.forName("android.widget.Button").getMethod("setLayoutParams", Class.forName("android.view.ViewGroup$LayoutParams"));
		
		// The only difference from adjustSize: these are FrameLayout params, for a view placed in
		// a FrameLayout.
		setLayoutParams.invoke(view, Class.forName("android.widget.FrameLayout$LayoutParams").getConstructor(Integer.TYPE, Integer.TYPE).newInstance(widthToApply, heightToApply));
		
	}

	//adjust margin right size on specified view
	public void setRightMargin(Object view, int marginRight) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
		
		// New wrap-content params (-2, -2) replace whatever the view had, so a size set by
		// adjustSize and any other margin are dropped; only the right margin, in pixels as given,
		// remains.
		Object linearLayoutParamsInstance = Class.forName("android.widget.LinearLayout$LayoutParams").getConstructor(Integer.TYPE, Integer.TYPE).newInstance(-2, -2);
		
		Class.forName("android.widget.LinearLayout$LayoutParams").getMethod("setMargins", Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE).invoke(linearLayoutParamsInstance, 0, 0, marginRight, 0);
		Class.forName("android.widget.Button").getMethod("setLayoutParams", Class.forName("android.view.ViewGroup$LayoutParams")).invoke(view, linearLayoutParamsInstance);
		
	}

	//adjust margin bottom size on specified view
	public void setBottomMargin(Object view, int marginBottom) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
		
		// As with setRightMargin, the whole params object is replaced, leaving only the bottom
		// margin and a wrap-content size.
		Object linearLayoutParamsInstance = Class.forName("android.widget.LinearLayout$LayoutParams").getConstructor(Integer.TYPE, Integer.TYPE).newInstance(-2, -2);
		
		Class.forName("android.widget.LinearLayout$LayoutParams").getMethod("setMargins", Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE).invoke(linearLayoutParamsInstance, 0, 0, 0, marginBottom);
		Class.forName("android.widget.Button").getMethod("setLayoutParams", Class.forName("android.view.ViewGroup$LayoutParams")).invoke(view, linearLayoutParamsInstance);
		
	}

	//adjust margin left size on specified view
	public void setLeftMargin(Object view, int marginLeft) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
		
		// As with setRightMargin, the whole params object is replaced, leaving only the left
		// margin and a wrap-content size.
		Object linearLayoutParamsInstance = Class.forName("android.widget.LinearLayout$LayoutParams").getConstructor(Integer.TYPE, Integer.TYPE).newInstance(-2, -2);
		
		Class.forName("android.widget.LinearLayout$LayoutParams").getMethod("setMargins", Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE).invoke(linearLayoutParamsInstance, marginLeft, 0, 0, 0);
		Class.forName("android.widget.Button").getMethod("setLayoutParams", Class.forName("android.view.ViewGroup$LayoutParams")).invoke(view, linearLayoutParamsInstance);
		
	}

	//set view as position on a relative layout
	public void setRelativePosition(Object view, int left, int top) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {

		Object relativeLayoutParamsInstance = Class.forName("android.widget.RelativeLayout$LayoutParams").getConstructor(Integer.TYPE, Integer.TYPE).newInstance(-2, -2);
		
		// With no alignment rules set, the left and top margins place the view at that pixel
		// offset from the RelativeLayout's top-left corner, sized to wrap its content.
		Class.forName("android.widget.RelativeLayout$LayoutParams").getMethod("setMargins", Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE).invoke(relativeLayoutParamsInstance, left, top, 0, 0);
		Class.forName("android.widget.RelativeLayout").getMethod("setLayoutParams", Class.forName("android.view.ViewGroup$LayoutParams")).invoke(view, relativeLayoutParamsInstance);
		
	}

	//set padding to view
	public void setPadding(Object view, int padding) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {

		// The same pixel padding goes on all four sides, replacing any padding the view had.
		Class.forName("android.view.View").getDeclaredMethod("setPadding", Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE).invoke(view, padding, padding, padding, padding);
		
	}
	
}
