package fr.renvovex.android.libraries.utils;

import fr.renvovex.android.libraries.exceptions.AndroidError;
import fr.renvovex.android.libraries.exceptions.AndroidException;
import fr.renvovex.android.libraries.model.Dimension;
import fr.renvovex.core.logs.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

/**
 * This class contains methods to print interface elements on screen and to manipulate
 * them.
 */
public class Widgets
{
	
	/**
	 * Create a TextView with a label.
	 * Fonts size and colors can be adjusted by calling {@link #setTextColor(Object, String)}}
	 * or {@link #setTextSize(Object, float)}
	 * @param name Text of the label
	 * @return The created label
	 * @see #setTextColor(Object, String) 
	 * @see #setTextSize(Object, float)
	 * @throws ClassNotFoundException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws AndroidException
	 */
	public Object getLabel (final String name) throws ClassNotFoundException, InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException, AndroidException
	{
		Object label = AndroidBuilder.getAndroidInstanceForClass ("android.widget.TextView");
		Class.forName ("android.widget.TextView").getDeclaredMethod ("setText", Class.forName ("java.lang.CharSequence")).invoke (label, name);
		return label;
	}
	
	/**
	 * Retrieves text contained in a TextView
	 * @param object The TextView
	 * @return Text the text contained in the TextView, or an empty string if the view is null
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 */
	public String getText (final Object object) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		// A null view yields "" instead of failing, so callers can read optional fields directly.
		if (object==null)
			return "";
		return Class.forName ("android.widget.TextView").getDeclaredMethod ("getText").invoke (object).toString ();
	}
	
	/**
	 * Set text to an Android label.
	 * "&amp;sep" is replaced by a comma and escaped "\n" sequences by line breaks.
	 * @param object The label
	 * @param text Text to set
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 */
	public void setText (final Object object, final String text) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		// Both patterns are regular expressions: "&sep" becomes a comma, and a literal backslash
		// followed by 'n' becomes a real line break. Example: "a&sepb\nc" (backslash-n) becomes
		// "a,b", a line break, then "c". A null text throws before setText is reached.
		Class.forName ("android.widget.TextView").getDeclaredMethod ("setText", Class.forName ("java.lang.CharSequence")).invoke (object, text.replaceAll ("&sep", ",").replaceAll ("\\\\n", "\n"));
	}
	
	/**
	 * Set the size of a text for a TextView, a TextEdit or a Button
	 * @param object View on which change is done
	 * @param size Size of the text
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 */
	public void setTextSize (final Object object, final float size) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		Class.forName ("android.widget.TextView").getDeclaredMethod ("setTextSize", float.class).invoke (object, size);
	}
	
	/**
	 * Set the style of a text (bold / italic) for a TextView, a TextEdit or a Button
	 * @param object
	 * @param style
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 */
	public void setTextStyle (final Object object, final int style) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		// A null typeface with a style makes TextView pick the default family in that style.
		// Typeface.BOLD is 1 and ITALIC is 2.
		Class.forName ("android.widget.TextView").getDeclaredMethod ("setTypeface", Class.forName ("android.graphics.Typeface"), int.class).invoke (object, null, style);
	}
	
	/**
	 * Set the color of a text for a TextView, a TextEdit or a Button
	 * @param object View on which change is done
	 * @param color Color of the text
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 */
	public void setTextColor (final Object object, final String color) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		Class.forName ("android.widget.TextView").getDeclaredMethod ("setTextColor", int.class).invoke (object, AndroidBuilder.views.getColor (color));
	}
	
	/**
	 * Limits the number of displayed lines in a TextView
	 * @param object The text view
	 * @param lines Number of lines in the text view visible at once.
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws NoSuchFieldException
	 */
	public void adjustTextViewLines (final Object object, final int lines) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException, NoSuchFieldException
	{
		// The line limit has to be set before scrolling is enabled; scrolling only comes into play
		// once the text is longer than this limit.
		Class.forName ("android.widget.TextView").getDeclaredMethod ("setMaxLines", int.class).invoke (object, lines);
		// setVerticalScrollBarEnabled is inherited from View, hence getMethod instead of
		// getDeclaredMethod.
		Class.forName ("android.widget.TextView").getMethod ("setVerticalScrollBarEnabled", boolean.class).invoke (object, true);
		adjustTextViewScrolling (object);
	}
	
	/**
	 * Enables scrolling in a TextView
	 * @param object The text view
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws NoSuchFieldException
	 */
	public void adjustTextViewScrolling (final Object object) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException, NoSuchFieldException
	{
		Class.forName ("android.widget.TextView").getDeclaredMethod ("setMovementMethod", Class.forName ("android.text.method.MovementMethod")).invoke (object, Class.forName ("android.text.method.ScrollingMovementMethod").newInstance ());
		// Gravity.BOTTOM is read reflectively and converted to an int through its string form.
		// Bottom gravity keeps the last lines in view when the text exceeds the line limit.
		Class.forName ("android.widget.TextView").getDeclaredMethod ("setGravity", int.class).invoke (object, Integer.parseInt (Class.forName ("android.view.Gravity").getDeclaredField ("BOTTOM").get (null).toString ()));
	}
	
	/**
	 * Creates a TextEdit widget
	 * @return The text edit
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 * @throws AndroidException
	 * @throws InstantiationException
	 */
	public Object getEditText () throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, AndroidException, InstantiationException
	{
		return AndroidBuilder.getAndroidInstanceForClass ("android.widget.EditText");
	}
	
	/**
	 * Set the type of text input in a text edit field
	 * @param textEdit The text edit field
	 * @param inputType Input type of the field
	 */
	public void setInputType (final Object textEdit, final int inputType)
	{
		try
		{
			Class.forName ("android.widget.TextView").getDeclaredMethod ("setInputType", int.class).invoke (textEdit, inputType);
		}
		catch (final Exception e)
		{
			Log.error ("EXCEPTION ON INPUT TYPE SETTING FOR VALUE : " + inputType + " for class object : " + textEdit.getClass ().getName (), e);
		}
	}
	
	/**
	 * Select a part of the text in a text edit field
	 * @param textEdit The text edit field
	 * @param selection First character of selection, last is the end of text
	 */
	public void setSelection (final Object textEdit, final int selection)
	{
		try
		{
			// The lookup uses the runtime class's own declared methods, so that class itself must
			// declare setSelection; superclasses are not searched. Any failure, including an index
			// past the end of the text, is only logged.
			textEdit.getClass ().getDeclaredMethod ("setSelection", int.class).invoke (textEdit, selection);
		}
		catch (final Exception e)
		{
			Log.error ("EXCEPTION ON CHANGING TEXT EDIT SELECTION FOR INDEX : " + selection + "  ON OBJECT OF CLASS : " + textEdit.getClass ().getName (), e);
		}
	}

	/**
	 * Create a new HTML label as a {@link android.webkit.WebView} instance.
	 * Fonts size and colors can be adjusted by setting style properties 
	 * in the HTML text (eg &lt;font&gt; tag).
	 * @param text The HTML label
	 * @return The created HTML label
	 * @see android.webkit.WebView
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws AndroidException
	 * @throws ClassNotFoundException
	 */
	public Object getHtmlLabel(final String text) throws ClassNotFoundException, InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException, AndroidException
	{
		Object label = AndroidBuilder.getAndroidInstanceForClass ("android.webkit.WebView");
		// The replacements run as regular expressions, in this order: backslash-quote becomes a
		// single quote, "&sep" a comma, a literal backslash-t "&nbsp;", backslash-r nothing,
		// backslash-n "<br>", and html tags and every '#' are dropped. Example: "a\tb\nc" (with
		// literal backslashes) becomes "a&nbsp;b<br>c". The '#' removal also strips it from colour
		// codes and numeric character references.
		String htmlText = text.replaceAll ("\\\\\\\"", "\'").replaceAll ("&sep", ",").replaceAll ("\\\\t","&nbsp;").replaceAll ("\\\\r","").replaceAll ("\\\\n","<br>").replaceAll ("<html>", "").replaceAll ("</html>", "").replaceAll ("#", "");
		// The content is wrapped in a centred div that is 95 % wide, and loaded as UTF-8 HTML.
		Class.forName ("android.webkit.WebView").getDeclaredMethod ("loadData", String.class, String.class, String.class).invoke (label, "<div style=\" width:95%;position:relative;margin:auto \" >"+htmlText+"</div>", "text/html;charset=utf-8", "UTF-8");
		return label;
	}
	/**
	 * Load HTML text into an HTML label. (HTML label can be created by a call to {@link #getHtmlLabel(String)})
	 * @param textView
	 * @param text HTML text to load into the label
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 */
	public void loadHtml (final Object textView, final String text) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		// Same replacement chain as in getHtmlLabel. The wrapping div here also adds overflow-wrap
		// so that long words break instead of widening the page.
		String htmlText = text.replaceAll ("\\\\\\\"", "\'").replaceAll ("&sep", ",").replaceAll ("\\\\t","&nbsp;").replaceAll ("\\\\r","").replaceAll ("\\\\n","<br>").replaceAll ("<html>", "").replaceAll ("</html>", "").replaceAll ("#", "");
		Class.forName ("android.webkit.WebView").getDeclaredMethod ("loadData", String.class, String.class, String.class).invoke (textView, "<div style=\" overflow-wrap: break-word;width:95%;position:relative;margin:auto\" >"+htmlText+"</div>", "text/html;charset=utf-8", "UTF-8");
	}
	
	/**
	 * Set a drawable image on an image view.
	 * Drawable can be generated by calling {@link DrawableConverter#getImageAsDrawable(java.io.InputStream)}
	 * @param view Image View
	 * @param image Drawable image
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 */
	public void setImageDrawable (final Object view, final Object image) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		Class.forName ("android.widget.ImageView").getMethod ("setImageDrawable", Class.forName ("android.graphics.drawable.Drawable")).invoke (view, image);
	}
	
	/**
	 * Defines picture to show on an image  view
	 * @param view Image View
	 * @param image Picture to show (Base64 encoded)
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public void setImageDrawable (final Object view, final String image) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException
	{
		// A flags value of 0 is Base64.DEFAULT. Malformed input makes decode throw, which reaches
		// the caller wrapped in InvocationTargetException.
		final byte[] buffer = (byte[]) Class.forName ("android.util.Base64").getDeclaredMethod ("decode", String.class, int.class).invoke (null, image, 0);
		final ByteArrayInputStream stream = new ByteArrayInputStream (buffer);
		// Drawable.createFromStream returns null when the bytes cannot be decoded as an image, and
		// setting a null drawable clears the view. The "generated.png" string is only the source
		// name given to the drawable.
		final Object drawable = Class.forName ("android.graphics.drawable.Drawable").getDeclaredMethod ("createFromStream", InputStream.class, String.class).invoke (null, stream, "generated.png");
		Class.forName ("android.widget.ImageView").getMethod ("setImageDrawable", Class.forName ("android.graphics.drawable.Drawable")).invoke (view, drawable);
	}
	
	/**
	 * Creates an empty image view.
	 * Width and height can be changed by calling {@link Layouts#adjustSize(Object, int, int)}
	 * @param stream Unused
	 * @return An Android {@linkplain android.widget.ImageView} instance
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws AndroidException
	 */
	public Object getImage (final String stream) throws ClassNotFoundException, InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException, AndroidException
	{
		return AndroidBuilder.getAndroidInstanceForClass ("android.widget.ImageView");
	}
	
	/**
	 * Creates an image view and sets picture to it.
	 * Width and height can be changed by calling {@link Layouts#adjustSize(Object, int, int)}
	 * @param name File name of the picture (the method looks the file in project resource folder and must be specified as absolute path without /res prefix
	 * @param width Width of the target image view in Dp
	 * @param height Height of the target image view in Dp
	 * @return An Android {@linkplain android.widget.ImageView} instance showing the picture
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws AndroidException
	 * @throws NoSuchFieldException 
	 */
	public Object getImage (final String name, final int width, final int height) throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException, ClassNotFoundException, NoSuchFieldException, AndroidException
	{
		// The argument is ignored by the one-argument overload. The size is applied before the
		// picture is set.
		Object image = AndroidBuilder.widgets.getImage ("");
		AndroidBuilder.layouts.adjustSize (image, width, height);
		// getResourceAsStream resolves a name without a leading '/' relative to this class's
		// package.
		AndroidBuilder.widgets.setImageDrawable (image, DrawableConverter.getImageAsDrawable (getClass ().getResourceAsStream (name)));
		return image;
	}
	
	/**
	 * Applies a filter to an image (can also be used to create transparency
	 * effects on pictures
	 * @param image Picture on which the filter will be applied (Drawable)
	 * @param color Color to apply on picture
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 */
	public void applyFilterOnDrawable (final Object image, final String color) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		Class<?> drawableClass = Class.forName ("android.graphics.drawable.Drawable");
		Class modeClass = Class.forName ("android.graphics.PorterDuff$Mode");
		// The mode is picked by its position in the declaration order of PorterDuff.Mode rather
		// than by name, so the filter depends on that enum keeping its order.
		drawableClass.getDeclaredMethod ("setColorFilter", Integer.TYPE, modeClass).invoke (image, AndroidBuilder.views.getColor (color), Class.forName ("android.graphics.PorterDuff$Mode").getEnumConstants ()[9]);
	}
	
	/**
	 * Returns a progress indicator wheel.
	 * Wheel can be disabled with {@link #releaseProgressIndicator(Object)}
	 * and color can be adjusted with {@link #setProgressIndicatorColor(Object, String)}
	 * and {@link #setProgressIndicatorBackgroundColor(Object, String)}
	 * @return A progress indicator wheel
	 * @see #releaseProgressIndicator(Object)
	 * @see #setProgressIndicatorColor(Object, String)
	 * @see #setProgressIndicatorBackgroundColor(Object, String)
	 * @throws ClassNotFoundException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws AndroidException
	 */
	public Object getProgressIndicator () throws ClassNotFoundException, InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException, AndroidException
	{
		Object progressBar = AndroidBuilder.getAndroidInstanceForClass ("android.widget.ProgressBar");
		Class.forName ("android.widget.ProgressBar").getDeclaredMethod ("setIndeterminate", boolean.class).invoke (progressBar, true);
		// 0 = View.VISIBLE
		Class.forName ("android.widget.ProgressBar").getMethod ("setVisibility", int.class).invoke (progressBar, 0);
		return progressBar;
	}
	
	/**
	 * Returns a progress indicator wheel with specified style attribute.
	 * Wheel can be disabled with {@link #releaseProgressIndicator(Object)}
	 * and color can be adjusted with {@link #setProgressIndicatorColor(Object, String)}
	 * and {@link #setProgressIndicatorBackgroundColor(Object, String)}
	 * @param style Style attribute for the indicator
	 * @return A progress indicator wheel
	 * @see #releaseProgressIndicator(Object)
	 * @see #setProgressIndicatorColor(Object, String)
	 * @see #setProgressIndicatorBackgroundColor(Object, String)
	 * @throws ClassNotFoundException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws AndroidException
	 */
	public Object getProgressIndicator (final int style) throws ClassNotFoundException, InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException, AndroidException
	{
		if (AndroidBuilder.getActivity () == null)
			throw new AndroidException (AndroidError.NO_ACTIVITY);
		if ( ! AndroidBuilder.isValidActivity ())
			throw new AndroidException (AndroidError.INVALID_ACTIVITY.withExtraMessage (AndroidBuilder.getActivity ().getClass ().getName ()));
		// The three-argument constructor takes a Context, a null AttributeSet and the style
		// attribute, so the activity checks above must pass first; otherwise no Context is
		// available.
		final Object progressBar = Class.forName ("android.widget.ProgressBar").getConstructor(new Class[]{Class.forName ("android.content.Context"), Class.forName ("android.util.AttributeSet"), int.class }).newInstance (new Object[]{AndroidBuilder.getActivity (), null, style });
		Class.forName ("android.widget.ProgressBar").getDeclaredMethod ("setIndeterminate", boolean.class).invoke (progressBar, true);
		// 0 = View.VISIBLE
		Class.forName ("android.widget.ProgressBar").getMethod ("setVisibility", int.class).invoke (progressBar, 0);
		return progressBar;
	}
	
	/**
	 * Makes the progress indicator disappear.
	 * @param progressBar The progress indicator wheel
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws ClassNotFoundException 
	 * @throws NoSuchMethodException 
	 */
	public void releaseProgressIndicator (final Object progressBar) throws ClassNotFoundException, InvocationTargetException, IllegalAccessException, NoSuchMethodException
	{
		// 4 = View.INVISIBLE
		Class.forName ("android.widget.ProgressBar").getMethod ("setVisibility", int.class).invoke (progressBar, 4);
	}
	
	/**
	 * Changes the color of the progress indicator wheel.
	 * @param progressBar The progress indicator wheel
	 * @param color Color to set to the wheel.
	 * @throws ClassNotFoundException
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 * @throws NoSuchMethodException
	 */
	public void setProgressIndicatorColor (final Object progressBar, final String color) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		// ColorStateList.valueOf uses the single colour for every view state.
		Class.forName ("android.widget.ProgressBar").getDeclaredMethod ("setIndeterminateTintList", Class.forName ("android.content.res.ColorStateList")).invoke (progressBar, Class.forName ("android.content.res.ColorStateList").getDeclaredMethod ("valueOf", int.class).invoke (null, AndroidBuilder.views.getColor (color)));
	}
	
	/**
	 * Changes the color of the progress indicator wheel background.
	 * @param progressBar The progress indicator wheel
	 * @param color Color to set to the background.
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException 
	 * @throws NoSuchMethodException 
	 */
	public void setProgressIndicatorBackgroundColor (final Object progressBar, String color) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		Class.forName ("android.widget.ProgressBar").getMethod ("setBackgroundColor", int.class).invoke (progressBar, AndroidBuilder.views.getColor (color));
	}
	
	/**
	 * Returns a standard button from an alert dialog.
	 * @param alert Alert dialog the button belongs to
	 * @param which Identifier of the button in the alert dialog
	 * @return The requested button
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException 
	 */
	public Object getButton (final Object alert, int which) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		// which is one of the DialogInterface button constants, such as BUTTON_POSITIVE (-1). The
		// result is null when the dialog has no such button.
		return Class.forName ("android.app.AlertDialog").getDeclaredMethod ("getButton", int.class).invoke (alert, which);
	}
	
	/**
	 * Enables or disable a button. It can be used to disallow user to process an action
	 * (e.g. forbid a user to press OK button in an alert dialog if a value is invalid)
	 * @param button The button
	 * @param state Enabled (true) or disabled (false)
	 */
	public void setEnabled (final Object button, final boolean state) {
		try
		{
			// setEnabled is declared on View, so getMethod is needed to find it through Button.
			// The text colour is changed alongside the state so that a disabled button also looks
			// disabled. Any exception is only logged, and the remaining steps are skipped.
			Class.forName ("android.widget.Button").getMethod ("setEnabled",  boolean.class).invoke (button, state);			
			if (state)
				AndroidBuilder.widgets.setTextColor (button, "0,0,0,255");
			else
				AndroidBuilder.widgets.setTextColor (button, "121,121,121,255");
		}
		catch (final Exception e)
		{
			Log.error ("EXCEPTION ON ENABLE METHOD : " + e.getMessage (), e);
		}
	}
	
	/**
	 * Set a checkbox checked or unchecked
	 * @param checkbox The checbox
	 * @param state True to check checkbox, false to uncheck it
	 * @throws ClassNotFoundException
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 * @throws NoSuchMethodException
	 */
	public void setChecked (final Object checkbox, final boolean state) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		// The method is looked up on android.widget.Switch, so the object must be a Switch or a
		// subclass of it; invoke rejects any other compound button.
		Class.forName ("android.widget.Switch").getDeclaredMethod ("setChecked", boolean.class).invoke (checkbox, state);
	}
	
	/**
	 * Get current checkbox state (checked or unchecked)
	 * @param checkbox The checkbox
	 * @return Current checkbox state (true = checked, false = unchecked)
	 * @throws ClassNotFoundException
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 * @throws NoSuchMethodException
	 */
	public boolean isChecked (final Object checkbox) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		return (Boolean) Class.forName ("android.widget.Switch").getMethod ("isChecked").invoke (checkbox);
	}
	
	/**
	 * Defines the size of the button. The actual size in pixels is 
	 * computed as a percentage of the screen's width
	 * @param button The button to be resized
	 * @param percentage Buttons width, as a percentage of the screen's width
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws InstantiationException 
	 */
	protected void adjustButtonSize (final Object button, final int percentage) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException
	{
		final AndroidSize screen = new AndroidSize ();
		// Percentage of the screen width in dp, truncated to int, then converted to pixels with
		// the density. Example: 30 % of 360 dp gives 108 dp, which at density 2.0 gives 216 px.
		final int width = (int) (((float) percentage * screen.getWidthInDp ()) / 100f);
		// -2 = ViewGroup.LayoutParams.WRAP_CONTENT
		final Object params = Class.forName ("android.widget.LinearLayout$LayoutParams").getConstructor (new Class[] {int.class, int.class}).newInstance ((int) (((float) width) * screen.getDensity ()), -2);
		// Only the right margin is set, at 10 pixels, which keeps space between buttons placed
		// side by side in a row.
		Class.forName ("android.widget.LinearLayout$LayoutParams").getMethod ("setMargins", int.class, int.class, int.class, int.class).invoke (params, 0, 0, 10, 0);
		Class.forName ("android.widget.Button").getMethod ("setLayoutParams", Class.forName ("android.view.ViewGroup$LayoutParams")).invoke (button, params);
	}
	
	/**
	 * Creates a scroll view which can be modified by adding one and only one 
	 * layout (or any other view) in it. Scroll view length is defined as a 
	 * percentage of the screen's height
	 * @param scrollAsPercentage Scroll view's length as a percentage of the screen's height
	 * @return A scrolling view area as an Android ScrollView
	 * @throws NoSuchMethodException
	 * @throws AndroidException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws InvocationTargetException
	 * @throws ClassNotFoundException
	 * @throws NoSuchFieldException 
	 */
	public Object getScrollView (final float scrollAsPercentage) throws NoSuchMethodException, AndroidException, IllegalAccessException, InstantiationException, InvocationTargetException, ClassNotFoundException, NoSuchFieldException
	{
		Object scrollView = AndroidBuilder.getAndroidInstanceForClass ("android.widget.ScrollView");
		AndroidSize size = new AndroidSize ();
		// The product is truncated to int before the integer division by 100. Example: 640 dp at
		// 37.5 % gives 24000, then 240.
		int height = (int) (size.getHeightInDp () * scrollAsPercentage) / 100;
		// -1 = fill parent width
		AndroidBuilder.layouts.adjustSize (scrollView, -1, height);
		return scrollView;
	}
	
	/**
	 * Scroll down contents of a ScrollView.
	 * The view itself and its height should be explicitly defined by a call to
	 * {@link Layouts#adjustSize(Object, int, int)}
	 * @param scrollView Scroll View to manipulate
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 */
	public void scrollToBottom (final Object scrollView) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		// The measurement runs 100 ms later on the view's message queue, so the child's bottom is
		// read after the view has had a chance to be laid out; before layout getBottom returns 0.
		// Child 0 is the single content child of the ScrollView, so its bottom is the full content
		// height, and smoothScrollTo clamps it to the furthest scroll position.
		Class.forName ("android.view.View").getDeclaredMethod ("postDelayed", java.lang.Runnable.class, long.class).invoke (scrollView, (Runnable) () -> {
			try
			{
				final Integer distance = (Integer) Class.forName ("android.view.View").getDeclaredMethod ("getBottom").invoke (AndroidBuilder.views.getChildAt (scrollView, 0));
				Class.forName ("android.widget.ScrollView").getDeclaredMethod ("smoothScrollTo", new Class[] {int.class, int.class}).invoke (scrollView, 0, distance.intValue ());
			}
			catch (final Exception e)
			{
				Log.error ("EXCEPTION ON SCROLLING BOTTOM", e);
			}
		}, 100);
	}
	
	/**
	 * Scroll down contents of a ScrollView until a specific child field has reached
	 * the bottom of ScrollView
	 * @param scrollView Scroll View to manipulate
	 * @param child Object (view, layout...) to reach at the end of scroll
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 */
	public void scrollToBottom (final Object scrollView, final Object child) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		Class.forName ("android.view.View").getDeclaredMethod ("postDelayed", java.lang.Runnable.class, long.class).invoke (scrollView, (Runnable) () -> {
			try
			{
				// The scroll target is the child's bottom minus the scroll view's bottom plus a
				// fixed 135 pixels. Example: child bottom 1200, scroll view bottom 800, gives 1200
				// - 800 + 135 = 535.
				final int distance = ((Integer) Class.forName ("android.view.View").getDeclaredMethod ("getBottom").invoke (child)).intValue () - ((Integer) Class.forName ("android.view.View").getDeclaredMethod ("getBottom").invoke (scrollView)).intValue () + 135;
				Class.forName ("android.widget.ScrollView").getDeclaredMethod ("smoothScrollTo", new Class[] {int.class, int.class}).invoke (scrollView, 0, distance);
			}
			catch (final Exception e)
			{
				Log.error ("EXCEPTION ON SCROLLING BOTTOM");
			}
		}, 100);
	}
	
	/**
	 * Scroll down contents of a ScrollView until a specific child field has reached
	 * the bottom of ScrollView + offset (if defined)
	 * @param scrollView Scroll view to manipulate
	 * @param child Object (view, layout...) to reach at the end of scroll
	 * @param offset Additional offset to apply after scrolling
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 */
	public void scrollToBottom (final Object scrollView, final Object child, final int offset) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
		Class.forName ("android.view.View").getDeclaredMethod ("postDelayed", java.lang.Runnable.class, long.class).invoke (scrollView, (Runnable) () -> {
			try
			{
				// Same computation as the two-argument overload, with offset added after the fixed
				// 135 pixels.
				final int distance = ((Integer) Class.forName ("android.view.View").getDeclaredMethod ("getBottom").invoke (child)).intValue () - ((Integer) Class.forName ("android.view.View").getDeclaredMethod ("getBottom").invoke (scrollView)).intValue () + 135 + offset;
				Class.forName ("android.widget.ScrollView").getDeclaredMethod ("smoothScrollTo", new Class[] {int.class, int.class}).invoke (scrollView, 0, distance);
			}
			catch (final Exception e)
			{
				Log.error ("EXCEPTION ON SCROLLING BOTTOM", e);
			}
		}, 100);
	}
	
	/**
	 * Utility function to create colors table for gradient drawable - Apply colored lines for each 10 lines
	 * Generate an array of color ids.
	 * Every 10th line gets color2, all other lines get color1.
	 * @param sz Number of lines
	 * @param color1 1st gradient color
	 * @param color2 2nd gradient color
	 * @return An array of colors for each line.
	 * @see #getImageGradientDrawable(Dimension, String)
	 */
	private int[] getColorTable(int sz, String color1, String color2) {
		// Every index divisible by 10, including index 0, gets color2. Example: sz = 25 gives
		// color2 at 0, 10 and 20. An entry whose colour lookup fails stays 0. A negative sz throws
		// before the loop, outside the try, and zero gives an empty array.
		int[] tabColor = new int[sz];
		for (int i=0; i<sz; i++)
			try {
				if (i % 10 == 0)
					tabColor[i] = AndroidBuilder.views.getColor(color2);
				else
					tabColor[i] = AndroidBuilder.views.getColor(color1);
			} catch (Exception e) {
				Log.error("EXCEPTION ON GENERATING COLOR TABLE", e);
			}
		return tabColor;
	}

	/**
	 * Create an empty image filled with a gradient.
	 * @param dim Size of the image as a Dimension object
	 * @param orientation Direction of gradient, as the name of a GradientDrawable.Orientation
	 * constant (e.g. TL_BR, LEFT_RIGHT). Ignored if empty.
	 * @return An empty image with gradient drawn on it, as an android ImageView instance,
	 * or null if the image could not be created
	 */
	public Object getImageGradientDrawable(Dimension dim, String orientation) {
		Object view = null;
		try {
			Object grad = Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredConstructor().newInstance();
			// One colour per pixel of width, so the gradient gets a dark stripe every 10 steps
			// across it.
			int[] tabColor = getColorTable (dim.getWidth(), "0,0,0,0", "0,0,0,175");
			// 0 is GradientDrawable.LINEAR_GRADIENT.
			Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredMethod("setGradientType", int.class).invoke(grad, new Object[]{0});
			Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredMethod("setColors", tabColor.getClass()).invoke(grad, new Object[]{tabColor});
			// 0 is GradientDrawable.RECTANGLE.
			Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredMethod("setShape", int.class).invoke(grad, new Object[]{0});
			Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredMethod("setSize", int.class, int.class).invoke(grad, new Object[]{dim.getWidth(), dim.getHeight()});

			if (!orientation.isEmpty()) {
				// An unknown constant name makes valueOf throw, and a null orientation or dim
				// throws as well; the catch below then makes the whole method return null.
				Object vOrientation = Class.forName("android.graphics.drawable.GradientDrawable$Orientation").getDeclaredMethod("valueOf", String.class).invoke(null, new Object[]{orientation});
				Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredMethod("setOrientation", Class.forName("android.graphics.drawable.GradientDrawable$Orientation")).invoke(grad, new Object[]{vOrientation});
			}
			Object image = AndroidBuilder.getAndroidInstanceForClass ("android.widget.ImageView");
			Class.forName ("android.widget.ImageView").getDeclaredMethod ("setImageDrawable", Class.forName ("android.graphics.drawable.Drawable")).invoke (image, grad);
			view = image;
		} catch (Exception e) {
			Log.error ("EXCEPTION ON GENERATING GRADIENT IMAGE", e);
		}
		return view;
	}

}
