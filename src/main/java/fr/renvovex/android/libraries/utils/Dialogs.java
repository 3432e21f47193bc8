/*
 * Builds and tunes AlertDialog objects through reflection, so callers pass and receive plain
 * Object handles. getDialog makes a non-cancelable dialog with two labelled buttons, an optional
 * content view and a solid window background. The button methods then restyle the negative (-2)
 * and positive (-1) buttons by id. showDialog, dismissDialog, adjustSize and clearFlags act on the
 * dialog or its window. Shared state lives in AndroidBuilder: its invertButtonOrder flag decides
 * which label and which DialogVisibility flag each button gets, and its views, widgets, layouts
 * and actions helpers do the styling and sizing.
 */
package fr.renvovex.android.libraries.utils;

import fr.renvovex.android.libraries.exceptions.AndroidException;
import fr.renvovex.android.libraries.model.DialogVisibility;
import fr.renvovex.core.logs.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

public class Dialogs {

	/*
	 * Method to create base dialog
	 */
	public Object getDialog(String validLabel, String cancelLabel, Object contentView) throws ClassNotFoundException, InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException, AndroidException {
		
		// The builder comes from AndroidBuilder, and setCancelable(false) keeps the dialog from
		// being cancelled by the back key or by a touch outside it.
		Object miscBuilderInstance = AndroidBuilder.getAndroidInstanceForClass("android.app.AlertDialog$Builder");
		Class.forName("android.app.AlertDialog$Builder").getDeclaredMethod("setCancelable", Boolean.TYPE).invoke(miscBuilderInstance, false);
		
		// Both setters take a CharSequence and a DialogInterface.OnClickListener; null is passed
		// as the listener, so no click handler is attached here.
		Method setNegativeButtonMethod = Class.forName("android.app.AlertDialog$Builder").getDeclaredMethod("setNegativeButton", Class.forName("java.lang.CharSequence"), Class.forName("android.content.DialogInterface$OnClickListener"));
		Method setPositiveButtonMethod = Class.forName("android.app.AlertDialog$Builder").getDeclaredMethod("setPositiveButton", Class.forName("java.lang.CharSequence"), Class.forName("android.content.DialogInterface$OnClickListener"));
		
		// The button order is swapped here. Without invertButtonOrder, validLabel goes on the
		// negative (-2) button and cancelLabel on the positive (-1) one. With it, the labels go
		// the other way round. The DialogVisibility overloads swap their flags to match.
		// Callers give the cancel text first, so the second label sits on the validating button.
		if (AndroidBuilder.invertButtonOrder) {
			setNegativeButtonMethod.invoke(miscBuilderInstance, new String(cancelLabel.getBytes(), StandardCharsets.UTF_8), null);
			setPositiveButtonMethod.invoke(miscBuilderInstance, new String(validLabel.getBytes(), StandardCharsets.UTF_8), null);
		} else {
			setNegativeButtonMethod.invoke(miscBuilderInstance, new String(validLabel.getBytes(), StandardCharsets.UTF_8), null);
			setPositiveButtonMethod.invoke(miscBuilderInstance, new String(cancelLabel.getBytes(), StandardCharsets.UTF_8), null);
		}
		
		if (contentView != null) {
			//set view if not null
			Class.forName("android.app.AlertDialog$Builder").getMethod("setView", Class.forName("android.view.View")).invoke(miscBuilderInstance, contentView);
		}
		
		// create() builds the AlertDialog without showing it; the steps below style it, and
		// showDialog is needed to display it.
		Object dialogInstance = Class.forName("android.app.AlertDialog$Builder").getDeclaredMethod("create").invoke(miscBuilderInstance);
		
		/*
		 * Manage the default buttons
		 */
		AndroidBuilder.actions.manageButtonImpl(dialogInstance, ((contentView == null) ? true : false));
		
		//Create Drawable to change white border around dialog
		Object newCD = Class.forName("android.graphics.drawable.ColorDrawable").getDeclaredConstructor(Integer.TYPE).newInstance(AndroidBuilder.views.getColor("255,255,255,255"));
		// getWindow returns the dialog's Window, whose background is replaced by the ColorDrawable
		// built from the getColor result.
		Object window = Class.forName("android.app.AlertDialog").getMethod("getWindow").invoke(dialogInstance);
		
		//Set background for this dialog
		Class.forName("android.view.Window").getDeclaredMethod("setBackgroundDrawable", Class.forName("android.graphics.drawable.Drawable")).invoke(window, newCD);
		
		// The returned handle is the AlertDialog itself, which every other dialog method here
		// takes as dialogInstance.
		return dialogInstance;
	}

	//method to show Dialog
	public void showDialog(Object dialogInstance) throws ClassNotFoundException, InvocationTargetException, NoSuchMethodException, IllegalAccessException {
		
		// Displays a dialog built by getDialog; nothing appears on screen until this runs.
		Class.forName("android.app.AlertDialog").getMethod("show").invoke(dialogInstance);
		
	}
	
	//method to dismiss Dialog
	public void dismissDialog(Object dialogInstance) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		
		Class.forName("android.app.AlertDialog").getMethod("dismiss").invoke(dialogInstance);
	
	}
	
	/*
	 * Method to set Title and Message on a dialog
	 */
	public void setQuestionInfo(Object dialogInstance, String title, String message) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		
		// Both texts are unescaped before display: "&sep" becomes a comma, and a backslash
		// followed by n becomes a real newline, so "Save&sepquit" plus backslash, n and "now"
		// shows "Save,quit" and "now" on two lines. A null title or message throws
		// NullPointerException.
		Class.forName("android.app.AlertDialog").getDeclaredMethod("setTitle", Class.forName("java.lang.CharSequence")).invoke(dialogInstance, title.replaceAll("&sep", ",").replaceAll("\\\\n", "\n"));
		Class.forName("android.app.AlertDialog").getDeclaredMethod("setMessage", Class.forName("java.lang.CharSequence")).invoke(dialogInstance, message.replaceAll("&sep", ",").replaceAll("\\\\n", "\n"));
		
	}
	
	/*
	 * Manage cancel button
	 */
	public void setCancelButton(Object dialogInstance, boolean isCancelVisible) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
		
		// -2 is DialogInterface.BUTTON_NEGATIVE, the button that getDialog filled with
		// setNegativeButton.
		Object button = AndroidBuilder.widgets.getButton(dialogInstance, -2);
		Method setVisibility = Class.forName("android.widget.Button").getMethod("setVisibility", Integer.TYPE);
		// setRightMargin installs fresh wrap-content layout params, so any size set earlier
		// through layout params on this button is replaced.
		AndroidBuilder.layouts.setRightMargin(button, 10);
		
		// 0 is View.VISIBLE and 4 is View.INVISIBLE; an invisible button still takes its space, so
		// the other button does not shift.
		if (isCancelVisible) {
			setVisibility.invoke(button, 0);
		} else {
			setVisibility.invoke(button, 4);
		}
		
		//apply default style to the button
		AndroidBuilder.views.applyDefaultStyle(button, "0,0,0,30", "0,0,0,255");  
		
		AndroidBuilder.widgets.adjustButtonSize(button, 20);
	
	}
	
	/*
	 * Manage validation button
	 */
	public void setValidationButton(Object dialogInstance, String text, boolean isValidVisible) throws ClassNotFoundException, InvocationTargetException, IllegalAccessException, NoSuchMethodException, InstantiationException {
		
		// -1 is DialogInterface.BUTTON_POSITIVE; unlike the cancel variant, this one overwrites
		// the label with text and sets no margin.
		Object button = AndroidBuilder.widgets.getButton(dialogInstance, -1);
		
		Class.forName("android.widget.Button").getMethod("setText", Class.forName("java.lang.CharSequence")).invoke(button, text);
		Class.forName("android.widget.Button").getMethod("setVisibility", Integer.TYPE).invoke(button, isValidVisible ? 0 : 4);
		
		AndroidBuilder.views.applyDefaultStyle(button, "0,0,0,30", "0,0,0,255");
		
		AndroidBuilder.widgets.adjustButtonSize(button, 20);
	
	}

	/*
	 * Manage cancel button
	 */
	public void setCancelButton(Object dialogInstance, DialogVisibility visibility) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
		
		// A null visibility skips both the margin and the visibility change, so the button is only
		// styled and sized.
		Object button = AndroidBuilder.widgets.getButton(dialogInstance, -2);
		Method setVisibility = Class.forName("android.widget.Button").getMethod("setVisibility", Integer.TYPE);
		
		if (visibility != null) {
			AndroidBuilder.layouts.setRightMargin(button, 10);
			
			// Under invertButtonOrder the negative button carries the other label, so it follows
			// isValidVisible instead of isCancelVisible; setValidationButton swaps the flags the
			// same way.
			if (AndroidBuilder.invertButtonOrder) {
				if (visibility.isValidVisible()) {
					setVisibility.invoke(button, 0);
				} else {
					setVisibility.invoke(button, 4);
				}
			} else {
				if (visibility.isCancelVisible()) {
					setVisibility.invoke(button, 0);
				} else {
					setVisibility.invoke(button, 4);
				}
			}
		}
		
		//apply default style to the button
		AndroidBuilder.views.applyDefaultStyle(button, "0,0,0,30", "0,0,0,255");  
		
		// Null visibility gives size 20; otherwise the screen width decides, 15 above 750 dp and
		// 25 at or below it, so an 800 dp screen gives 15 and a 400 dp one gives 25.
		if (visibility == null) {
			AndroidBuilder.widgets.adjustButtonSize(button, 20);
		} else if (new AndroidSize().getWidthInDp() > 750) {
			AndroidBuilder.widgets.adjustButtonSize(button, 15);
		} else {
			AndroidBuilder.widgets.adjustButtonSize(button, 25);
		}
	
	}
	
	/*
	 * Manage validation button
	 */
	public void setValidationButton(Object dialogInstance, DialogVisibility visibility) throws ClassNotFoundException, InvocationTargetException, IllegalAccessException, NoSuchMethodException, InstantiationException {
		
		// Mirrors the DialogVisibility setCancelButton for button -1, with the flags swapped and
		// no right margin.
		Object button = AndroidBuilder.widgets.getButton(dialogInstance, -1);
		Method setVisibility = Class.forName("android.widget.Button").getMethod("setVisibility", Integer.TYPE);
		
		if (visibility != null) {
			if (AndroidBuilder.invertButtonOrder) {
				if (visibility.isCancelVisible()) {
					setVisibility.invoke(button, 0);
				} else {
					setVisibility.invoke(button, 4);
				}
			} else {
				if (visibility.isValidVisible()) {
					setVisibility.invoke(button, 0);
				} else {
					setVisibility.invoke(button, 4);
				}
			}
		}
		
		//apply default style to the button
		AndroidBuilder.views.applyDefaultStyle(button, "0,0,0,30", "0,0,0,255");  
		
		// Same sizing rule as the cancel overload, so both buttons on one screen end up with the
		// same size.
		if (visibility == null) {
			AndroidBuilder.widgets.adjustButtonSize(button, 20);
		} else if (new AndroidSize().getWidthInDp() > 750) {
			AndroidBuilder.widgets.adjustButtonSize(button, 15);
		} else {
			AndroidBuilder.widgets.adjustButtonSize(button, 25);
		}
	
	}
	
	/*
	 * Manage cancel button
	 */
	public void setCancelButton(Object dialogInstance, DialogVisibility visibility, int fontSize) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
		
		// Same as the DialogVisibility overload, except that the size comes from fontSize instead
		// of the screen width.
		Object button = AndroidBuilder.widgets.getButton(dialogInstance, -2);
		Method setVisibility = Class.forName("android.widget.Button").getMethod("setVisibility", Integer.TYPE);
		
		if (visibility != null) {
			AndroidBuilder.layouts.setRightMargin(button, 10);
			
			if (AndroidBuilder.invertButtonOrder) {
				if (visibility.isValidVisible()) {
					setVisibility.invoke(button, 0);
				} else {
					setVisibility.invoke(button, 4);
				}
			} else {
				if (visibility.isCancelVisible()) {
					setVisibility.invoke(button, 0);
				} else {
					setVisibility.invoke(button, 4);
				}
			}
		}
		
		//apply default style to the button
		AndroidBuilder.views.applyDefaultStyle(button, "0,0,0,30", "0,0,0,255");  
		AndroidBuilder.widgets.adjustButtonSize(button, fontSize);
	}
	
	/*
	 * Manage validation button
	 */
	public void setValidationButton(Object dialogInstance, DialogVisibility visibility, int fontSize) throws ClassNotFoundException, InvocationTargetException, IllegalAccessException, NoSuchMethodException, InstantiationException {
		
		// Same as the DialogVisibility overload, except that the size comes from fontSize instead
		// of the screen width.
		Object button = AndroidBuilder.widgets.getButton(dialogInstance, -1);
		Method setVisibility = Class.forName("android.widget.Button").getMethod("setVisibility", Integer.TYPE);
		
		if (visibility != null) {
			if (AndroidBuilder.invertButtonOrder) {
				if (visibility.isCancelVisible()) {
					setVisibility.invoke(button, 0);
				} else {
					setVisibility.invoke(button, 4);
				}
			} else {
				if (visibility.isValidVisible()) {
					setVisibility.invoke(button, 0);
				} else {
					setVisibility.invoke(button, 4);
				}
			}
		}
		
		//apply default style to the button
		AndroidBuilder.views.applyDefaultStyle(button, "0,0,0,30", "0,0,0,255");  
		
		AndroidBuilder.widgets.adjustButtonSize(button, fontSize);
	
	}
	
	/*
	 * Method to adjust size of a dialog
	 */
	public void adjustSize(Object dialogInstance, int width, int height) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		
		// Window.setLayout receives width and height unchanged, as pixels or as -1 (MATCH_PARENT)
		// and -2 (WRAP_CONTENT); unlike Layouts.adjustSize, no dp conversion happens here.
		Class.forName("android.view.Window").getDeclaredMethod("setLayout", Integer.TYPE, Integer.TYPE).invoke(Class.forName("android.app.AlertDialog").getMethod("getWindow").invoke(dialogInstance), width, height);
		
	}
	
	/**
	 * Returns the width in pixels of the activity window's decor view, not of the dialog window;
	 * the result is 0 when any reflective step throws or before that view is laid out.
	 */
	public int getDialogWidth(Object dialogInstance) {
		
		int width;
		
		try {
			
			Object window = Class.forName("android.app.Activity").getDeclaredMethod("getWindow").invoke(AndroidBuilder.getActivity());
			Object decorView = Class.forName("android.view.Window").getDeclaredMethod("getDecorView").invoke(window);
			
			width = (Integer) Class.forName("android.view.View").getDeclaredMethod("getWidth").invoke(decorView);
			
			return width;
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Clears the given WindowManager.LayoutParams flag bits on the dialog's window; any failure is
	 * logged and swallowed, so the caller gets no signal.
	 */
	public void clearFlags(Object dialogInstance, int flags) {
		
		try {
			
			Object window = Class.forName("android.app.AlertDialog").getMethod("getWindow").invoke(dialogInstance);
			Class.forName("android.view.Window").getDeclaredMethod("clearFlags", Integer.TYPE).invoke(window, flags);
			
		} catch (Exception e) {
			Log.error(" EXCEPTION ON REMOVING FLAGS FOR DIALOG : " + e.getMessage(), e);
		}
	}
}
