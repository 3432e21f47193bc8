package fr.renvovex.widgets.library;

import fr.renvovex.android.libraries.event.AndroidClickHandler;
import fr.renvovex.android.libraries.exceptions.AndroidException;
import fr.renvovex.android.libraries.model.Dimension;
import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.android.libraries.utils.AndroidLed;
import fr.renvovex.android.libraries.utils.AndroidSize;
import fr.renvovex.core.logs.Log;
import fr.renvovex.i18n.model.I18nString;
import fr.renvovex.widgets.layouts.AbstractLayout;
import fr.renvovex.widgets.model.ControlPanelProperties;
import fr.renvovex.widgets.model.DeviceStatus;
import fr.renvovex.widgets.model.Orientation;
import fr.renvovex.widgets.model.PanelState;
import fr.renvovex.widgets.shared.MessageApp;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StatusPanel extends AbstractLayout
{
	/** Available display modes for the panel. */
	public final String COMPACT_MODE = "COMPACT_MODE";
	public final String EXPANDED_MODE = "EXPANDED_MODE";
	/** Flash frequency constants in milliseconds. */
	public final int FAST_FLASH_FREQUENCY = 250;
	public final int SLOW_FLASH_FREQUENCY = 500;
	/**
	 * Number of expanded rows. getExpandedLedLength divides the row area by this count plus one.
	 */
	private final int nbLed = 7;

	/** Current device status data. */
	private final DeviceStatus deviceStatus = new DeviceStatus();
	/** Component references indexed by keys. */
	private final ConcurrentHashMap<String, Object> components = new ConcurrentHashMap<>();
	/** LEDs indexed by component keys. */
	private final Map<String, AndroidLed> expandedLedList = new ConcurrentHashMap<>();
	/** List of currently flashing LEDs. */
	private final ArrayList<AndroidLed> flashingLedList = new ArrayList<>();
	/** Rendering metrics. */
	private Dimension currentExpandedSize = new Dimension(0, 0);
	private Dimension titleSize = new Dimension(0, 0);
	private Dimension expandedProgressBarSize = new Dimension(0, 0);
	private AndroidSize deviceSize = new AndroidSize();
	/** Component keys, indexed by view id. */
	private final String[] indicators;
	private AndroidLed reducedLed;
	private Object importantMessageView;

	/** Current state of the panel. */
	private PanelState currentState = PanelState.OFFLINE;
	private boolean isCompact = false;
	private String currentMode = "";
	private Orientation currentOrientation;
	private ControlPanelProperties properties;

	/**
	 * Builds the layout from the given configuration.
	 *
	 * @param properties panel configuration
	 */
	public StatusPanel(ControlPanelProperties properties)
	{
		super("STATUS_PANEL");
		this.properties = properties;

		// Position in this array is also the view id and the key into components and
		// expandedLedList. Positions 0, 1, 2 and 10 come from the attach methods, and 3 to 9 from
		// the expanded rows in the order attachExpandedPanel adds them. Reordering it means
		// changing every numeric index used in this class.
		indicators = new String[] { "Compact_led", "Small_progress_bar", "Title", "MessageApp.READY", "MessageApp.DEPOSITS", "MessageApp.DOORS", "MessageApp.CLAIM",
				"MessageApp.LOW_STOCK", "MessageApp.HIGH_STOCK", "MessageApp.URGENT_MESSAGE", "Large_progress_bar" };
	}

	/**
	 * Attaches the title label to the layout.
	 *
	 * @param linearLayout parent layout
	 * @param panelWidth   width of the panel
	 * @throws NoSuchMethodException       if call on method is invalid
	 * @throws IllegalAccessException      if call on method is invalid
	 * @throws InstantiationException      if layout have been calculated as null if not incorrect surface
	 * @throws NoSuchFieldException        if call on method is invalid
	 * @throws InvocationTargetException   if call on method is invalid
	 * @throws ClassNotFoundException      if call on method is invalid
	 * @throws AndroidException if conversion to android layout cannot happen.
	 */
	@SuppressWarnings("unused")
	public synchronized void attachTitle(Object linearLayout, int panelWidth) throws NoSuchMethodException, IllegalAccessException, InstantiationException, NoSuchFieldException, InvocationTargetException, ClassNotFoundException, AndroidException
	{
		Object title = AndroidBuilder.widgets.getLabel(MessageApp.NOT_CONNECTED.toString());
		// This fixed height of 25 is subtracted from the row area in attachExpandedPanel.
		titleSize = new Dimension(panelWidth, 25);
		if (properties != null && properties.getFontSizeInPx() > 0)
		{
			AndroidBuilder.widgets.setTextSize(title, properties.getFontSizeInPx());
		}
		AndroidBuilder.widgets.setTextColor(title, "255,255,255,255");
		AndroidBuilder.layouts.setGravity(title, "CENTER");
		AndroidBuilder.layouts.adjustSize(title, titleSize.getWidth(), titleSize.getHeight());
		AndroidBuilder.views.setId(title, 2);
		AndroidBuilder.views.setTranslationY(title, 5);
		components.put(indicators[2], title);
		AndroidBuilder.views.addView(linearLayout, title);
	}

	/**
	 * Builds and attaches the compact LED indicator.
	 *
	 * @param linearLayout parent layout
	 * @param width        width of the layout
	 * @throws NoSuchMethodException       if call on method is invalid
	 * @throws IllegalAccessException      if call on method is invalid
	 * @throws InstantiationException      if layout have been calculated as null if not incorrect surface
	 * @throws NoSuchFieldException        if call on method is invalid
	 * @throws InvocationTargetException   if call on method is invalid
	 * @throws ClassNotFoundException      if call on method is invalid
	 * @throws AndroidException            when incompatible call seen
	 */
	@SuppressWarnings("unused")
	public void attachCompactLed(Object linearLayout, int width) throws NoSuchMethodException, IllegalAccessException, InstantiationException, NoSuchFieldException, InvocationTargetException, ClassNotFoundException, AndroidException
	{
		reducedLed = new AndroidLed(width / 2);
		// reducedLed is assigned on the line above because the purple fallback of
		// getCompactLedColor dereferences it.
		Object image = reducedLed.getImage(getCompactLedColor());

		AndroidBuilder.views.setId(image, 0);
		components.put(indicators[0], image);
		AndroidBuilder.views.addView(linearLayout, image);
	}

	/**
	 * Builds and attaches a small progress indicator used in compact mode.
	 *
	 * @param linearLayout parent layout
	 * @param width        width of the layout
	 * @throws NoSuchMethodException       if call on method is invalid
	 * @throws IllegalAccessException      if call on method is invalid
	 * @throws InstantiationException      if layout have been calculated as null if not incorrect surface
	 * @throws NoSuchFieldException        if call on method is invalid
	 * @throws InvocationTargetException   if call on method is invalid
	 * @throws ClassNotFoundException      if call on method is invalid
	 * @throws AndroidException            when incompatible call seen
	 */
	@SuppressWarnings("unused")
	public void attachProgressIndicator(Object linearLayout, int width) throws NoSuchMethodException, IllegalAccessException, InstantiationException, NoSuchFieldException, InvocationTargetException, ClassNotFoundException, AndroidException
	{
		// android.R.attr.progressBarStyleHorizontal
		Object progressIndicator = AndroidBuilder.widgets.getProgressIndicator(16842872);
		// Half the width plus 10: a 100 wide layout gives a 60 x 10 bar.
		AndroidBuilder.layouts.adjustSize(progressIndicator, (width / 2) + 10, 10);
		AndroidBuilder.widgets.setProgressIndicatorColor(progressIndicator, "255,255,255,255");
		AndroidBuilder.widgets.setProgressIndicatorBackgroundColor(progressIndicator, "0,0,0,0");
		AndroidBuilder.views.setId(progressIndicator, 1);

		components.put(indicators[1], progressIndicator);
		AndroidBuilder.views.addView(linearLayout, progressIndicator);
	}

	/**
	 * Builds and attaches the expanded progress indicator.
	 *
	 * @param mainLayout  parent layout
	 * @param panelWidth  width of the layout
	 * @throws NoSuchMethodException       if call on method is invalid
	 * @throws IllegalAccessException      if call on method is invalid
	 * @throws InstantiationException      if layout have been calculated as null if not incorrect surface
	 * @throws NoSuchFieldException        if call on method is invalid
	 * @throws InvocationTargetException   if call on method is invalid
	 * @throws ClassNotFoundException      if call on method is invalid
	 * @throws AndroidException            when incompatible call seen
	 */
	@SuppressWarnings("unused")
	public void attachExpandedProgressIndicator(Object mainLayout, int panelWidth) throws NoSuchMethodException, IllegalAccessException, InstantiationException, NoSuchFieldException, InvocationTargetException, ClassNotFoundException, AndroidException
	{
		// android.R.attr.progressBarStyleHorizontal
		Object progressIndicator = AndroidBuilder.widgets.getProgressIndicator(16842872);
		// 80 % of the panel width: 500 gives 400. Its height of 10 is later subtracted from the
		// row area in attachExpandedPanel.
		expandedProgressBarSize = new Dimension((int) (panelWidth * 0.8), 10);
		AndroidBuilder.layouts.adjustSize(progressIndicator, expandedProgressBarSize.getWidth(), expandedProgressBarSize.getHeight());
		AndroidBuilder.widgets.setProgressIndicatorColor(progressIndicator, "255,255,255,255");
		AndroidBuilder.widgets.setProgressIndicatorBackgroundColor(progressIndicator, "0,0,0,0");
		AndroidBuilder.views.setId(progressIndicator, 10);

		components.put(indicators[10], progressIndicator);
		AndroidBuilder.views.addView(mainLayout, progressIndicator);

	}

	/**
	 * Builds and adds the expanded panel.
	 *
	 * @param mainLayout    parent layout
	 * @param clickHandler  click handling
	 * @param orientation   layout orientation
	 * @param panelSize     size of the panel
	 * @throws NoSuchMethodException       if call on method is invalid
	 * @throws IllegalAccessException      if call on method is invalid
	 * @throws InstantiationException      if layout have been calculated as null if not incorrect surface
	 * @throws NoSuchFieldException        if call on method is invalid
	 * @throws InvocationTargetException   if call on method is invalid
	 * @throws ClassNotFoundException      if call on method is invalid
	 * @throws AndroidException            when incompatible call seen
	 */
	public void attachExpandedPanel(Object mainLayout, AndroidClickHandler clickHandler, Orientation orientation, Dimension panelSize) throws NoSuchMethodException, IllegalAccessException, InstantiationException, NoSuchFieldException, InvocationTargetException, ClassNotFoundException, AndroidException
	{
		Object expandedLayout;
		deviceSize = new AndroidSize();

		// Requires attachTitle and attachExpandedProgressIndicator to have run first, otherwise
		// their sizes are still 0 and nothing is subtracted. Example: a 400 high panel minus a 25
		// title and a 10 bar leaves 365 for the rows.
		currentExpandedSize = new Dimension(panelSize.getWidth(), panelSize.getHeight() - (titleSize.getHeight() + expandedProgressBarSize.getHeight()));
		currentOrientation = orientation;

		switch (orientation)
		{
			case VERTICAL:
				expandedLayout = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
				break;
			case HORIZONTAL:
				expandedLayout = AndroidBuilder.layouts.getContainer("CENTER_HORIZONTAL", "HORIZONTAL");
				break;
			default:
				// Any other orientation adds no expanded view at all.
				expandedLayout = null;
				break;
		}

		if (expandedLayout != null)
		{
			AndroidBuilder.views.addView(mainLayout, expandedLayout);
			AndroidBuilder.views.setBackgroundColor(expandedLayout, "0,0,0,0");
			addAndroidRow(expandedLayout, clickHandler, MessageApp.READY, getDevice().getOnlineState(), false, false);
			addAndroidRow(expandedLayout, clickHandler, MessageApp.DEPOSITS, getDevice().getDepositOpenedState(), false, false);
			addAndroidRow(expandedLayout, clickHandler, MessageApp.DOORS, getDevice().getDoorClosedState(), false, false);
			addAndroidRow(expandedLayout, clickHandler, MessageApp.CLAIM, getDevice().getClaimedState(), false, false);
			addAndroidRow(expandedLayout, clickHandler, MessageApp.LOW_STOCK, "" + getDevice().isLowStock(), true, true);
			addAndroidRow(expandedLayout, clickHandler, MessageApp.HIGH_STOCK, "" + getDevice().isHighStock(), true, true);
			addAndroidRow(expandedLayout, clickHandler, MessageApp.URGENT_MESSAGE, "" + getDevice().isMessageImportant(), true, false);
		}
	}

	/**
	 * Adds a row (label and LED) to the expanded layout.
	 *
	 * @param linearLayout layout receiving the row
	 * @param messageApp   label to display
	 * @param stateOrCount state value or count
	 * @param isBoolean    true when value is boolean
	 * @param isStockInfo  true for stock related info
	 * @throws NoSuchMethodException       if call on method is invalid
	 * @throws IllegalAccessException      if call on method is invalid
	 * @throws InstantiationException      if layout have been calculated as null if not incorrect surface
	 * @throws NoSuchFieldException        if call on method is invalid
	 * @throws InvocationTargetException   if call on method is invalid
	 * @throws ClassNotFoundException      if call on method is invalid
	 * @throws AndroidException            when incompatible call seen
	 */
	@SuppressWarnings("unused")
	private void addAndroidRow(Object linearLayout, AndroidClickHandler clickHandler, I18nString messageApp, String stateOrCount, boolean isBoolean, boolean isStockInfo) throws NoSuchMethodException, IllegalAccessException, InstantiationException, NoSuchFieldException, InvocationTargetException, ClassNotFoundException, AndroidException
	{
		Object container = null;

		Object textView = AndroidBuilder.widgets.getLabel("  " + messageApp);
		if (properties != null && properties.getFontSizeInPx() > 0)
		{
			AndroidBuilder.widgets.setTextSize(textView, properties.getFontSizeInPx());
		}
		int expandedLedSize = getExpandedLedLength(currentExpandedSize);
		AndroidBuilder.widgets.setTextColor(textView, "255,255,255,255");
		AndroidBuilder.layouts.setGravity(textView, "CENTER_VERTICAL");

		switch (currentOrientation)
		{
			case VERTICAL:
				// For a width of 500, the container is 450 wide and the label takes four fifths of
				// it, 360. The rest is left for the LED.
				Dimension containerSize = new Dimension((int) (currentExpandedSize.getWidth() * 0.9), expandedLedSize + 2);
				container = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
				AndroidBuilder.layouts.adjustSize(textView, (containerSize.getWidth() * 4) / 5, expandedLedSize);
				AndroidBuilder.layouts.adjustSize(container, containerSize.getWidth(), containerSize.getHeight());
				break;

			case HORIZONTAL:
				// For a width of 500, the row is 400 along the rotated axis and the label is 266
				// (two thirds, integer division).
				Dimension labelRowSize = new Dimension((int) (currentExpandedSize.getWidth() * 0.8), expandedLedSize + 2);
				container = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");

				// Width and height are swapped because the label is rotated by -90 degrees below,
				// so the container is sized along the rotated axis.
				AndroidBuilder.layouts.adjustSize(container, labelRowSize.getHeight(), labelRowSize.getWidth());
				AndroidBuilder.layouts.adjustSize(textView, (labelRowSize.getWidth() * 2) / 3, expandedLedSize);
				AndroidBuilder.views.setRotation(textView, -90);

				if (deviceSize.getDensity() > 1.5f)
				{
					// Denser screens move the rotated label further up. Density 2.0 gives -(0.5 *
					// 25 + 25) = -37.5, truncated to -37. Density 1.5 or lower uses -25.
					int totalTranslation = (int) -((deviceSize.getDensity() - 1.5f) * 25 + 25);
					AndroidBuilder.views.setTranslationY(textView, totalTranslation);
				}
				else
				{
					AndroidBuilder.views.setTranslationY(textView, -25);
				}
				break;
			default:
				break;
		}

		if (container != null)
		{
			AndroidBuilder.views.setBackgroundColor(container, "0,0,0,0");
			// Only a boolean, non-stock row (URGENT_MESSAGE in attachExpandedPanel) gets the click
			// handler. If several rows qualify, the last one becomes importantMessageView.
			if (isBoolean && !isStockInfo)
			{
				AndroidBuilder.actions.manageClick(container, clickHandler);
				importantMessageView = container;
			}
			// The LED is one pixel smaller than the row's LED length, while the container is two
			// pixels taller than that length.
			AndroidLed androidLed = new AndroidLed(expandedLedSize-1);
			Object androidLedView;

			// While the claim state is IN_USE_BY_ANOTHER, every LED gets the overlay color except
			// a row whose own value equals that state (ignoring case), which keeps its plain
			// color.
			if (getDevice().getClaimedState().equalsIgnoreCase("IN_USE_BY_ANOTHER") && !stateOrCount.equalsIgnoreCase(getDevice().getClaimedState()))
			{
				androidLedView = androidLed.getImageWithColorFilter(getLedColorForValue(stateOrCount, isBoolean, isStockInfo), "0,0,0,102");
			}
			else
			{
				androidLedView = androidLed.getImage(getLedColorForValue(stateOrCount, isBoolean, isStockInfo));
			}

			if (isFlashingLed(messageApp.toString()))
			{
				androidLed.manageFlashingLed(androidLedView, getLedColorForValue(stateOrCount, isBoolean, isStockInfo), "0,0,0,102");
				// A row created in a flashing state starts blinking immediately at the slow 500 ms
				// period.
				androidLed.startFlashing(new Date(), SLOW_FLASH_FREQUENCY);
			}
			// With -1 the row is still added to the layout but never registered, so it stays
			// visible and is never updated or hidden afterwards.
			int labelIndex = getIndexForLabel(messageApp);
			if (labelIndex >= 0)
			{
				AndroidBuilder.views.setId(container, labelIndex);
				components.put(indicators[labelIndex], container);
				// hidden (View.GONE) until the expanded mode is displayed
				AndroidBuilder.views.setVisibility(container, 8);
				expandedLedList.put(indicators[labelIndex], androidLed);
			}

			// Child order is fixed here: vertical rows hold the LED at child 0 and the label at
			// child 1, and horizontal rows the reverse. updateExpandedLed reads the children by
			// these positions, so both places must change together.
			switch (currentOrientation)
			{
				case VERTICAL:
					AndroidBuilder.views.addView(container, androidLedView);
					AndroidBuilder.views.addView(container, textView);
					break;

				case HORIZONTAL:
					AndroidBuilder.views.addView(container, textView);

					try
					{
						// Read by reflection. Any failure, including these classes being absent,
						// falls back to the same offset of 30 used below Android Q. Only Q or
						// later with a density above 1.5 gets 60.
						int API_VERSION = (int) Class.forName("android.os.Build$VERSION").getDeclaredField("SDK_INT").get(null);
						int Q_VERSION = (int) Class.forName("android.os.Build$VERSION_CODES").getDeclaredField("Q").get(null);

						if (API_VERSION >= Q_VERSION)
						{
							if (deviceSize.getDensity() > 1.5f)
							{
								AndroidBuilder.views.setTranslationY(androidLedView, 60);
							}
							else
							{
								AndroidBuilder.views.setTranslationY(androidLedView, 30);
							}
						}
						else
						{
							AndroidBuilder.views.setTranslationY(androidLedView, 30);
						}
					}
					catch (Exception e)
					{
						AndroidBuilder.views.setTranslationY(androidLedView, 30);
					}

					AndroidBuilder.views.addView(container, androidLedView);
					break;

				default:
					break;
			}

			AndroidBuilder.views.addView(linearLayout, container);
		}
	}

	/**
	 * Extracts the LED length for expanded mode.
	 *
	 * @param maxLength maximum dimension
	 * @return LED length in pixels
	 */
	private int getExpandedLedLength(Dimension maxLength)
	{
		int delimiter = 0;
		switch (currentOrientation)
		{
			case VERTICAL:
				delimiter = maxLength.getHeight();
				break;
			case HORIZONTAL:
				delimiter = maxLength.getWidth();
				break;
		}

		// Leaves room for seven rows plus one spare slot: a 365 px height gives 365 / 8 = 45. Any
		// orientation other than the two handled gives 0.
		return delimiter / (nbLed+1);
	}

	/**
	 * Returns the view index associated with the label.
	 *
	 * @param label displayed label
	 * @return index of the view
	 */
	private int getIndexForLabel(I18nString label)
	{
		for (int i = 0; i < indicators.length; i++)
		{
			if (indicators[i].equalsIgnoreCase(label.getKey()))
				return i;
		}

		// Fallback when the key matches no entry. These numbers must stay aligned with positions 3
		// to 9 of indicators. A label matching neither gives -1.
		if (label.equals(MessageApp.READY))
			return 3;
		else if (label.equals(MessageApp.DEPOSITS))
			return 4;
		else if (label.equals(MessageApp.DOORS))
			return 5;
		else if (label.equals(MessageApp.CLAIM))
			return 6;
		else if (label.equals(MessageApp.LOW_STOCK))
			return 7;
		else if (label.equals(MessageApp.HIGH_STOCK))
			return 8;
		else if (label.equals(MessageApp.URGENT_MESSAGE))
			return 9;
		else
			return -1;
	}

	/**
	 * Computes the drawable path for the compact LED.
	 *
	 * @return drawable path depending on device status
	 */
	private String getCompactLedColor()
	{
		// Checks run in priority order: offline, interactive device active, deposit open, then
		// online. The first match wins, so an online device with an open deposit shows yellow.
		if (getDevice().getOnlineState().equalsIgnoreCase("NO"))
			return "/leds/ledred.png";

		else if (getDevice().getInteractiveDeviceActivated().equalsIgnoreCase("YES") || getDevice().getInteractiveDeviceActivated().equalsIgnoreCase("PARTIALLY"))
			return "/leds/ledlightblue.png";

		else if (getDevice().getDepositOpenedState().equalsIgnoreCase("YES") || getDevice().getDepositOpenedState().equalsIgnoreCase("PARTIALLY"))
			return "/leds/ledyellow.png";

		else if (getDevice().getOnlineState().equalsIgnoreCase("YES") || getDevice().getOnlineState().equalsIgnoreCase("PARTIALLY"))
			return "/leds/ledlightgreen.png";
		else
		{
			// Falling through to purple also stops the compact LED and every expanded LED from
			// flashing, as a side effect of computing the color.
			reducedLed.stopFlashingIfRequired();
			for (String label : expandedLedList.keySet())
			{
				if (expandedLedList.get(label) != null)
					expandedLedList.get(label).stopFlashingIfRequired();
			}

			return "/leds/ledpurple.png";
		}
	}

	/**
	 * Determines which drawable should be used to display a given value.
	 *
	 * @param cashValue value to interpret
	 * @param isBoolean whether the value is a boolean
	 * @param isStockInfo true if it concerns stock information
	 * @return path of the drawable
	 */
	private String getLedColorForValue(String cashValue, boolean isBoolean, boolean isStockInfo)
	{
		// Checked before the online-state rule, so a "NONE" value, in any case, shows purple on
		// every row.
		if (cashValue.equalsIgnoreCase("NONE"))
		{
			return "/leds/ledpurple.png";
		}
		// While the online state is "NONE", state and stock rows turn purple. Only a boolean
		// non-stock row still shows red or green.
		if (getDevice().getOnlineState().equalsIgnoreCase("NONE"))
		{
			if (!isBoolean || isStockInfo)
				return "/leds/ledpurple.png";
		}

		if (isBoolean)
		{
			// These matches are case-sensitive, unlike the checks above. "" + boolean always
			// yields lower-case "true" or "false". Any other text drops through to the claim
			// values below.
			switch (cashValue)
			{
				case "true":
					return isStockInfo ? "/leds/ledyellow.png" : "/leds/ledred.png";
				case "false":
					return "/leds/ledlightgreen.png";
			}
		}
		else
		{
			switch (cashValue)
			{
				case "YES":
					return "/leds/ledlightgreen.png";
				case "NO":
					return "/leds/ledred.png";
				case "PARTIALLY":
					return "/leds/ledyellow.png";
			}
		}

		// Reached by claim states and by any value not matched above. Anything else ends as
		// purple.
		switch (cashValue)
		{
			case "FREE":
				return "/leds/ledlightblue.png";
			case "IN_USE_BY_MYSELF":
				return "/leds/ledlightgreen.png";
			case "IN_USE_BY_ANOTHER":
				return "/leds/ledred.png";
			default:
				return "/leds/ledpurple.png";
		}
	}

	/**
	 * Returns device status.
	 *
	 * @return device status instance
	 */
	public DeviceStatus getDevice()
	{
		return deviceStatus;
	}

	/**
	 * Returns the view for important messages.
	 *
	 * @return view instance
	 */
	public Object getImportantMessageView()
	{
		return importantMessageView;
	}

	/**
	 * Indicates if the given label requires flashing.
	 *
	 * @param label label to evaluate
	 * @return true when the LED should flash
	 */
	private boolean isFlashingLed(String label)
	{
		// COMPACT_MODE serves as a pseudo-label for the compact LED. It flashes when offline, a
		// door is not closed, a message is important or either stock alert is set. Pending
		// deposits do not make it flash.
		if (label.equalsIgnoreCase(COMPACT_MODE))
		{
			return getDevice().getOnlineState().equalsIgnoreCase("NO") || getDevice().getDoorClosedState().equalsIgnoreCase("NO") || getDevice().isMessageImportant()
					|| getDevice().isHighStock() || getDevice().isLowStock();
		}
		if (label.equalsIgnoreCase(MessageApp.READY.toString()))
		{
			return getDevice().getOnlineState().equalsIgnoreCase("NO");
		}
		else if (label.equalsIgnoreCase(MessageApp.DEPOSITS.toString()))
		{
			return getDevice().hasPendingDeposits() && (getDevice().getDepositOpenedState().equalsIgnoreCase("YES") || getDevice().getDepositOpenedState().equalsIgnoreCase("PARTIALLY"));
		}
		else if (label.equalsIgnoreCase(MessageApp.URGENT_MESSAGE.toString()))
		{
			return getDevice().isMessageImportant();
		}
		else
		{
			return false;
		}
	}

	/**
	 * Shows or hides compact mode views.
	 *
	 * @param visible visibility flag
	 * @throws ClassNotFoundException if call on method is invalid
	 * @throws NoSuchMethodException if call on method is invalid
	 * @throws IllegalAccessException if call on method is invalid
	 * @throws InvocationTargetException if call on method is invalid
	 */
	public void manageCompactVisibility(boolean visible) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		// Index 0 is the compact LED and 1 is the small progress bar.
		manageSimpleVisibility(visible, 0);
		manageProgressVisibility(visible, 1);
	}

	/**
	 * Shows or hides expanded mode views.
	 *
	 * @param visible visibility flag
	 * @throws ClassNotFoundException if call on method is invalid
	 * @throws NoSuchMethodException if call on method is invalid
	 * @throws IllegalAccessException if call on method is invalid
	 * @throws InvocationTargetException if call on method is invalid
	 */
	public void manageExpandedVisibility(boolean visible) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		if (!currentMode.equalsIgnoreCase(EXPANDED_MODE))
		{
			// Index 2 is the title and 3 the READY row, both following the flag directly. Indexes
			// 4 to 9 are the other rows, and 10 is the expanded progress bar.
			manageSimpleVisibility(visible, 2);
			manageSimpleVisibility(visible, 3);
			manageOptionalVisibility(visible, 4);
			manageOptionalVisibility(visible, 5);
			manageOptionalVisibility(visible, 6);
			manageOptionalVisibility(visible, 7);
			manageOptionalVisibility(visible, 8);
			manageOptionalVisibility(visible, 9);
			manageProgressVisibility(visible, 10);
		}
		else
		{
			manageSimpleVisibility(visible, 2);
			manageSimpleVisibility(visible, 3);
			manageOptionalVisibility(visible, 4);
			manageOptionalVisibility(visible, 5);
			manageOptionalVisibility(visible, 6);
			manageOptionalVisibility(visible, 7);
			manageOptionalVisibility(visible, 8);
			manageOptionalVisibility(visible, 9);
			manageProgressVisibility(visible, 10);
		}
	}

	/**
	 * Shows or hides a component based on the current state.
	 *
	 * @param visible expected visibility
	 * @param index   component index
	 * @throws ClassNotFoundException if call on method is invalid
	 * @throws NoSuchMethodException if call on method is invalid
	 * @throws IllegalAccessException if call on method is invalid
	 * @throws InvocationTargetException if call on method is invalid
	 */
	public void manageSimpleVisibility(boolean visible, int index) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		if (components.get(indicators[index]) != null)
			AndroidBuilder.views.setVisibility(components.get(indicators[index]), getVisibility(visible));
	}

	/**
	 * Shows or hides an optional component depending on the online state.
	 *
	 * @param visible expected visibility
	 * @param index   component index
	 * @throws ClassNotFoundException if call on method is invalid
	 * @throws NoSuchMethodException if call on method is invalid
	 * @throws IllegalAccessException if call on method is invalid
	 * @throws InvocationTargetException if call on method is invalid
	 */
	public void manageOptionalVisibility(boolean visible, int index) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		if (components.get(indicators[index]) != null)
		{
			// Optional rows are forced hidden while the online state is "NONE", whatever
			// visibility is requested.
			if (getDevice().getOnlineState().equalsIgnoreCase("NONE"))
				AndroidBuilder.views.setVisibility(components.get(indicators[index]), getVisibility(false));
			else
				AndroidBuilder.views.setVisibility(components.get(indicators[index]), getVisibility(visible));
		}
	}

	/**
	 * Shows or hides a progress component if the device is starting.
	 *
	 * @param visible expected visibility
	 * @param index   component index
	 * @throws ClassNotFoundException if call on method is invalid
	 * @throws NoSuchMethodException if call on method is invalid
	 * @throws IllegalAccessException if call on method is invalid
	 * @throws InvocationTargetException if call on method is invalid
	 */
	public void manageProgressVisibility(boolean visible, int index) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		if (components.get(indicators[index]) != null)
		{
			// Progress bars show only while the device is starting. Otherwise they are hidden even
			// when visible is true.
			if (getDevice().isStarting())
				AndroidBuilder.views.setVisibility(components.get(indicators[index]), getVisibility(visible));
			else
				AndroidBuilder.views.setVisibility(components.get(indicators[index]), getVisibility(false));
		}
	}

	/**
	 * Updates the compact LED.
	 *
	 * @throws NoSuchMethodException       if call on method is invalid
	 * @throws InstantiationException      if layout have been calculated as null if not incorrect surface
	 * @throws NoSuchFieldException        if call on method is invalid
	 * @throws AndroidException            when incompatible call seen
	 * @throws IllegalAccessException      if call on method is invalid
	 * @throws InvocationTargetException   if call on method is invalid
	 * @throws ClassNotFoundException      if call on method is invalid
	 */
	private void updateCompactLed() throws NoSuchMethodException, InstantiationException, NoSuchFieldException, AndroidException, IllegalAccessException, InvocationTargetException, ClassNotFoundException
	{
		if (reducedLed != null)
		{
			if (isFlashingLed(COMPACT_MODE))
			{
				reducedLed.manageFlashingLed(components.get(indicators[0]), getCompactLedColor(), "0,0,0,102");
				// isFlashingLed(COMPACT_MODE) is true exactly when one of these two groups holds,
				// so one branch always starts flashing. Offline, a door not closed or an important
				// message flash fast (250 ms). Stock alerts alone flash slow (500 ms).
				if (getDevice().getOnlineState().equalsIgnoreCase("NO") || getDevice().getDoorClosedState().equalsIgnoreCase("NO") || getDevice().isMessageImportant())
				{
					reducedLed.startFlashing(new Date(), FAST_FLASH_FREQUENCY);
				}
				else if (getDevice().isHighStock() || getDevice().isLowStock())
				{
					reducedLed.startFlashing(new Date(), SLOW_FLASH_FREQUENCY);
				}
			}
			else
			{
				reducedLed.stopFlashingIfRequired();
				// Clears the device flashing flag once the compact LED shows a steady color.
				getDevice().setFlashing(false);
				if (getDevice().getClaimedState().equalsIgnoreCase("IN_USE_BY_ANOTHER"))
					reducedLed.manageLed(components.get(indicators[0]), getCompactLedColor(), "0,0,0,102");
				else
					reducedLed.manageLed(components.get(indicators[0]), getCompactLedColor());
			}
		}
	}

	/**
	 * Updates an expanded LED.
	 *
	 * @param index        index of the LED
	 * @param cashValue    state to display
	 * @param isBoolean    whether the value is boolean
	 * @param isStockInfo  true when stock related
	 * @throws ClassNotFoundException      if call on method is invalid
	 * @throws NoSuchMethodException       if call on method is invalid
	 * @throws IllegalAccessException      if call on method is invalid
	 * @throws InvocationTargetException   if call on method is invalid
	 * @throws AndroidException            when incompatible call seen
	 * @throws NoSuchFieldException        if call on method is invalid
	 * @throws InstantiationException      if layout have been calculated as null if not incorrect surface
	 */
	private void updateExpandedLed(int index, String cashValue, boolean isBoolean, boolean isStockInfo) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, AndroidException, NoSuchFieldException, InstantiationException
	{
		Object labelView = null, imageView = null;

		// Nothing happens until the row for this index has been attached.
		if (indicators[index] == null || components.get(indicators[index]) == null)
			return;

		// Mirrors the insertion order in addAndroidRow: vertical rows store the LED first,
		// horizontal rows store the label first.
		switch (currentOrientation)
		{
			case VERTICAL:
				imageView = AndroidBuilder.views.getChildAt(components.get(indicators[index]), 0);
				labelView = AndroidBuilder.views.getChildAt(components.get(indicators[index]), 1);
				break;
			case HORIZONTAL:
				labelView = AndroidBuilder.views.getChildAt(components.get(indicators[index]), 0);
				imageView = AndroidBuilder.views.getChildAt(components.get(indicators[index]), 1);
				break;
		}

		if (labelView == null || imageView == null)
			return;

		// Labels carry two leading spaces from addAndroidRow. Trimming lets them match the
		// MessageApp texts that isFlashingLed compares against.
		if (expandedLedList.get(indicators[index]) != null && isFlashingLed(AndroidBuilder.widgets.getText(labelView).trim()))
		{
			// The LED is only queued here. startSynchronizedFlashing, run at the end of
			// updateIfOnline, starts all queued LEDs on the same date.
			flashingLedList.add(expandedLedList.get(indicators[index]));
			expandedLedList.get(indicators[index]).manageFlashingLed(imageView, getLedColorForValue(cashValue, isBoolean, isStockInfo), "0,0,0,102");
		}
		else if (expandedLedList.get(indicators[index]) != null)
		{
			if (expandedLedList.get(indicators[index]).isFlashing())
			{
				expandedLedList.get(indicators[index]).stopFlashingIfRequired();
				expandedLedList.get(indicators[index]).setFlashing(false);
				flashingLedList.remove(expandedLedList.get(indicators[index]));
			}

			// Same overlay rule as when the row was created in addAndroidRow.
			if (getDevice().getClaimedState().equalsIgnoreCase("IN_USE_BY_ANOTHER") && !cashValue.equalsIgnoreCase(getDevice().getClaimedState()))
				expandedLedList.get(indicators[index]).manageLed(imageView, getLedColorForValue(cashValue, isBoolean, isStockInfo), "0,0,0,102");
			else
				expandedLedList.get(indicators[index]).manageLed(imageView, getLedColorForValue(cashValue, isBoolean, isStockInfo));
		}
	}

	/**
	 * Restarts all flashing LEDs on a common start date so they blink together.
	 */
	private void startSynchronizedFlashing()
	{
		for (AndroidLed led : flashingLedList)
		{
			// The whole list is restarted only when at least one listed LED is not flashing yet.
			// If all already flash, they keep their current phase. The break makes the restart
			// happen at most once per call.
			if (!led.isFlashing())
			{
				Date initializationDate = new Date();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(initializationDate);
				// The common start lies 250 ms ahead: a call at time t makes every listed LED
				// start at t + 250 ms and then blink with a 500 ms period.
				calendar.add(Calendar.MILLISECOND, FAST_FLASH_FREQUENCY);

				Date globalDate = calendar.getTime();

				for (AndroidLed led2 : flashingLedList)
				{
					try
					{
						led2.stopFlashingIfRequired();
						led2.startFlashing(globalDate, SLOW_FLASH_FREQUENCY);
					}
					catch (IllegalStateException e)
					{
						Log.error("TIMER EXCEPTION : " + e.getMessage(), e);
					}
				}
				break;
			}
		}
	}

	/**
	 * Updates the UI according to the provided mode.
	 *
	 * @param mode the new mode
	 */
	public void updateUi(String mode)
	{
		try
		{
			// The work runs later on the UI thread. Exceptions raised there are logged inside and
			// never reach the caller.
			AndroidBuilder.runOnUiThread(() -> {
				try
				{
					currentMode = mode;
					// A mode other than the two constants only records currentMode. A null mode
					// throws inside the lambda and is logged.
					switch (mode)
					{
						case EXPANDED_MODE:
							updateIfOnline();
							break;
						case COMPACT_MODE:
							updateCompactLed();
							break;
						default:
							break;
					}
				}
				catch (Exception e)
				{
					Log.error("Exception UI thread update", e);
				}
			});
		}
		catch (Exception e)
		{
			Log.error("EXCEPTION UPDATE UI : " + e.getMessage(), e);
		}
	}

	/**
	 * Updates the UI when the device is offline.
	 */
	@SuppressWarnings("unused")
	private void updateIfOffline()
	{
		try
		{
			AndroidBuilder.widgets.setText(components.get(indicators[2]), MessageApp.NOT_CONNECTED.toString());
		}
		catch (Exception e)
		{
			Log.error("", e);
		}
	}

	/**
	 * Updates the UI when the license is invalid.
	 */
	@SuppressWarnings("unused")
	private void updateForInvalidLicense()
	{
		try
		{
			AndroidBuilder.widgets.setText(components.get(indicators[2]), MessageApp.INVALID_LICENSE.toString());
			manageSimpleVisibility(false, 3);
			manageOptionalVisibility(true, 9);
			updateExpandedLed(9, "" + getDevice().isMessageImportant(), true, false);
		}
		catch (Exception e)
		{
			Log.error("", e);
		}
	}

	/**
	 * Updates the UI when the device is online.
	 */
	private void updateIfOnline()
	{
		// The compact LED stops flashing whenever the expanded view is updated.
		if (reducedLed != null)
			reducedLed.stopFlashingIfRequired();
		// The list is rebuilt on each expanded update, so only LEDs that still need to flash get
		// restarted and none appears twice.
		flashingLedList.clear();

		try
		{
			manageSimpleVisibility(true, 3);

			if (components.get(indicators[2]) != null)
				AndroidBuilder.widgets.setText(components.get(indicators[2]), MessageApp.STATUS.toString());

			updateExpandedLed(3, getDevice().getOnlineState(), false, false);
			updateExpandedLed(4, getDevice().getDepositOpenedState(), false, false);
			updateExpandedLed(5, getDevice().getDoorClosedState(), false, false);
			updateExpandedLed(6, getDevice().getClaimedState(), false, false);
			updateExpandedLed(7, "" + getDevice().isLowStock(), true, true);
			updateExpandedLed(8, "" + getDevice().isHighStock(), true, true);
			updateExpandedLed(9, "" + getDevice().isMessageImportant(), true, false);
		}
		catch (Exception e)
		{
			Log.error("", e);
		}

		// Runs after every row has been evaluated, so the list is complete. It also runs when one
		// of the updates above threw.
		startSynchronizedFlashing();
	}

	/**
	 * Clears all the LEDs and flashing lists.
	 */
	public void clear()
	{
		// Only the LED objects are dropped. The views in components stay registered.
		expandedLedList.clear();
		flashingLedList.clear();
	}

	/**
	 * This method indicates to the UI the validity of its license and refreshes the expanded view when not compact.
	 *
	 * @param hasValidLicense True when the UI has a valid license, False other case
	 * @param compact         true when the panel is displayed in compact mode
	 */
	void setHasValidLicense(boolean hasValidLicense, boolean compact)
	{
		this.isCompact = compact;
		if (!hasValidLicense)
		{
			currentState = PanelState.INVALID_LICENSE;
			// An invalid license marks the message as important, so the URGENT_MESSAGE LED turns
			// red and flashes and the compact LED flashes fast. Clearing starting hides the
			// progress bars on their next visibility update.
			getDevice().setMessageImportant(true);
			getDevice().setStarting(false);
		}
		else
		{
			currentState = PanelState.ONLINE;
		}

		// Only the expanded view is refreshed here. In compact mode nothing is redrawn until
		// updateUi is called.
		if (!isCompact)
		{
			try
			{
				AndroidBuilder.runOnUiThread(() -> {
					// updateUi posts its own work to the UI thread again, so the refresh runs one
					// more UI-thread turn later.
					updateUi(EXPANDED_MODE);
				});
			}
			catch (Exception e)
			{
				Log.error("", e);
			}
		}

	}

	public void setCompact(boolean compact)
	{
		this.isCompact = compact;
	}

	/** @return the android visibility value (VISIBLE or GONE) for the given flag */
	private int getVisibility(boolean visible)
	{
		return visible ? 0 : 8;
	}

	/**
	 * Returns the layout for Android {@inheritDoc}
	 */
	@Override
	public Object getLayoutForAndroid()
	{
		return null;
	}

	@Override
	public void refresh()
	{
	}
}
