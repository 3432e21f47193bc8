/*
 * Builds and drives a control panel widget: a rounded root container holding a status panel and
 * extra panels, one shown at a time. On Android the views are made through AndroidBuilder's
 * reflection helpers, and on Gluon a JavaFX Pane is made the same way. The build assembles the
 * views, and later refreshes only resize and restyle them. Taps toggle between compact and
 * expanded display, swipes move between panels, and a timer collapses the panel again after a
 * delay. The shared field currentPanelId decides what is visible: most navigation paths set it,
 * then call managePanelVisibility, then refreshForAndroid. Activity changes rebuild the view, and
 * open dialogs can be closed and reopened.
 */
package fr.renvovex.widgets.library;

import fr.renvovex.android.libraries.event.ActivityObserver;
import fr.renvovex.android.libraries.event.AndroidClickHandler;
import fr.renvovex.android.libraries.exceptions.AndroidError;
import fr.renvovex.android.libraries.exceptions.AndroidException;
import fr.renvovex.android.libraries.model.AbstractCustomDialog;
import fr.renvovex.android.libraries.model.Dimension;
import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.core.logs.Log;
import fr.renvovex.i18n.cmbase.I18n;
import fr.renvovex.widgets.dialogs.LastMessageDialog;
import fr.renvovex.widgets.dialogs.SelectHardwareDialog;
import fr.renvovex.widgets.dialogs.StockDialog;
import fr.renvovex.widgets.exception.WidgetException;
import fr.renvovex.widgets.layouts.AbstractLayout;
import fr.renvovex.widgets.layouts.IconPanel;
import fr.renvovex.widgets.model.ControlPanelProperties;
import fr.renvovex.widgets.model.Orientation;
import fr.renvovex.widgets.model.TargetPlatform;
import fr.renvovex.widgets.shared.AbstractWidget;
import fr.renvovex.widgets.shared.IconCm;
import fr.renvovex.widgets.shared.MessageApp;
import fr.renvovex.widgets.shared.SwipeObserver;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as the click and gesture handler for its own root view and as an activity observer, so the
 * same instance receives taps, swipes and activity-change callbacks.
 */
public class ControlPanel extends AbstractWidget implements AndroidClickHandler, ActivityObserver {
	/**
	 * Created on the UI thread during the Android build, or on demand by getGestureDetector if it
	 * is still null.
	 */
	private Object gestureDetector;
	/**
	 * Inner container for the status views, replaced on every initializeView. It is sized and
	 * shown or hidden apart from the root widget.
	 */
	private Object statusContainer;
	public final long TIMEOUT = 5000;
	private StatusPanel status = null;

	/**
	 * Replaced by setProperties. An AUTO orientation is switched to a concrete one in place during
	 * the build and on activity changes.
	 */
	private ControlPanelProperties properties = new ControlPanelProperties();
	/**
	 * This is only the starting value: each build applies the opening mode from the properties
	 * over it.
	 */
	private boolean compactDisplay = true;
	private TargetPlatform targetPlatform = TargetPlatform.UNSUPPORTED;
	/**
	 * Root view built by buildForAndroid or buildForGluon. While it is null, refreshForAndroid
	 * does nothing.
	 */
	private Object widget = null;
	/**
	 * Allows only one auto-compact timer at a time. It is cleared on the UI thread when that timer
	 * fires.
	 */
	private boolean timerScheduled = false;
	private boolean refreshRequired = false;
	/**
	 * Id of the panel currently shown, compared case-insensitively everywhere. It stays empty
	 * until the status panel is created.
	 */
	private String currentPanelId = "";
	/**
	 * Read by onRefreshFinished and cleared once the queued LastMessageDialog has been opened.
	 */
	private boolean dialogIsWaiting = false;
	private final FlashingAlert flashingAlert = new FlashingAlert();

	/**
	 * Margin between the root widget and statusContainer. For example, a compact side of 100 gives
	 * a status container of 90 by 90.
	 */
	private final int space = 10;

	/**
	 * Logical panels in navigation order. Copy-on-write iteration works on a snapshot, so removals
	 * during another loop over the list do not throw.
	 */
	private final CopyOnWriteArrayList<AbstractLayout> panels = new CopyOnWriteArrayList<>();
	/**
	 * Native views of the non-status panels, cleared and refilled by initializeView and matched by
	 * view id in managePanelVisibility.
	 */
	private final CopyOnWriteArrayList<Object> extraPanels = new CopyOnWriteArrayList<>();
	private final NavigationIndicator navigationIndicator = new NavigationIndicator();
	private boolean hasUser = false;
	/**
	 * True only while doOnActivityChanged replays a swipe, which lets that swipe pass a locked
	 * IconPanel.
	 */
	private boolean isAutomaticAction = false;

	/**
	 * Holds the dialog that forceDialogsClosing closed last. reopenDialog sets it back to null
	 * once that dialog is reopened.
	 */
	private AbstractCustomDialog dialogToReopenIfRequired = null;
	private SwipeObserver swipeObserver = null;

	/**
	 * Cached so that translations are set up again only when I18n reports a different locale.
	 */
	private Locale currentLocale = null;

	private TimeExecChrono chrono = null;

	public ControlPanel() {
		super("control_panel");
		// Registers for activity notifications, which arrive in doOnActivityChanged.
		AndroidBuilder.subscribeForActivity(this);
	}

	/**
	 * Sets whether the panel is displayed in compact mode, showing only the status (TRUE), or with all other controls (FALSE). Default is compact mode.
	 *
	 * @param compactDisplay whether the compact mode is used
	 * @return this panel
	 */
	public ControlPanel withCompactDisplay(boolean compactDisplay) {
		setCompactDisplay(compactDisplay);
		return this;
	}

	/**
	 * Adds an enabled {@link AbstractLayout} as an extra panel at the given position of the panel list, as long as fewer than three panels are registered.
	 *
	 * @param layout   the panel to add
	 * @param position the index of the panel in the list
	 * @return this panel
	 */
	public ControlPanel withExtraPanel(AbstractLayout layout, int position) {
		// Duplicate or disabled layouts are ignored. At most three panels are accepted, and
		// position may be at most the current size, so with two panels positions 0 to 2 work and 3
		// is dropped. Position must not be negative.
		if (!panels.contains(layout) && layout.isEnabled()) {
			if (position < panels.size() + 1 && panels.size() < 3) {
				panels.add(position, layout);
			}
		}
		return this;
	}

	/**
	 * @return whether the panel is displayed in compact mode or not
	 */
	public boolean hasCompactDisplay() {
		return compactDisplay;
	}

	/**
	 * Forwards the mode to the status panel only if it already exists. Otherwise the StatusPanel
	 * picks it up through later updates.
	 */
	private void setCompactDisplay(boolean compactDisplay) {
		this.compactDisplay = compactDisplay;
		if (status != null) {
			status.setCompact(compactDisplay);
		}
	}

	public void setProperties(ControlPanelProperties properties) {
		this.properties = properties;
	}

	/**
	 * Creates the status panel lazily and makes it the selected panel at the same moment. A panel
	 * created here is not added to panels; only buildForAndroid does that.
	 */
	public StatusPanel getStatus() {
		if (status == null) {
			status = new StatusPanel(properties);
			currentPanelId = getStatus().getId();
		}
		return status;
	}

	/**
	 * @return whether a refresh is required
	 */
	public boolean isRefreshRequired() {
		return refreshRequired;
	}

	public void setRefreshRequired(boolean refreshRequired) {
		// While the device reports it is starting, the flag is forced to false whatever is passed.
		// Calling this creates the status panel if needed.
		if (!getStatus().getDevice().isStarting()) {
			this.refreshRequired = refreshRequired;
		} else {
			this.refreshRequired = false;
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object buildForGluon() {
		// Gluon builds a plain styled Pane; the opening mode still selects compact or expanded
		// display. JavaFX is looked up at run time, as Gluon is in GluonHelper, so that this
		// class also compiles on Android, which has no JavaFX.
		targetPlatform = TargetPlatform.GLUON;
		try {
			// If JavaFX cannot be found, the error is logged and widget keeps its previous value,
			// which is null on a first build.
			widget = Class.forName("javafx.scene.layout.Pane").getConstructor().newInstance();
			((java.util.List<String>) widget.getClass().getMethod("getStyleClass").invoke(widget)).add("gluon");
		} catch (ReflectiveOperationException e) {
			Log.error("JavaFX is missing", e);
		}
		// The switch has no default, so any other opening mode keeps the current compact flag.
		switch (properties.getOpeningMode()) {
			case COMPACT:
				setCompactDisplay(true);
				break;

			case EXPANDED:
				setCompactDisplay(false);
				break;
		}
		refreshForGluon();
		return widget;
	}

	@Override
	protected void refreshForGluon() {
	}

	@Override
	protected void refreshForAndroid() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, ClassNotFoundException {
		// Work is posted to the UI thread. Only the size is adjusted unless the status panel is
		// the current one; in that case the background, alerts, mode UI and child visibility are
		// also refreshed.
		if (widget != null) {
			Runnable runThis = () -> {
				try {
					// adjustSize runs first because in compact mode it resets currentPanelId to
					// the status panel, and the check below depends on that.
					adjustSize();
					if (currentPanelId.equalsIgnoreCase(getStatus().getId())) {
						manageBackground();
						manageOutputAlert();
						if (hasCompactDisplay() && !properties.hasCompactModeDisabled()) {
							getStatus().updateUi("COMPACT_MODE");
						} else {
							getStatus().updateUi("EXPANDED_MODE");
						}
						updateVisibility();
					}
				} catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | InstantiationException | IllegalAccessException | NoSuchFieldException e) {
					Log.error("EXCEPTION REFRESH : " + e, e);
				}
			};

			AndroidBuilder.runOnUiThread(runThis);
		}
	}

	private void onRefreshFinished() {
		if (dialogIsWaiting) {
			ControlPanel instance = this;
			// The dialog is opened 250 ms later by a one-shot daemon Timer, so the refresh is not
			// blocked and the timer thread does not keep the process alive.
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					LastMessageDialog.getInstance().open(getStatus(), instance.properties.getDialogsDimension(instance.properties.getOrientation()));
					dialogIsWaiting = false;
				}
			};
			final Timer timer = new Timer("DIALOG_OPENING", true);
			timer.schedule(task, 250);
		}
	}

	@Override
	public Object buildForAndroid() {
		// The whole build runs on a separate daemon thread, and the caller waits for it through
		// join, so the root view returned is already built.
		Thread widgetLoadingThread = new Thread(() -> {
			chrono = new TimeExecChrono();
			chrono.showExecutionTime("START BUILD");
			targetPlatform = TargetPlatform.ANDROID;
			// On the first build currentLocale is null, so translations are always set up once.
			if (currentLocale == null || !currentLocale.equals(I18n.getLocale())) {
				currentLocale = I18n.getLocale();
				MessageApp.initTranslationSetting(I18n.getLocale());
			}
			// The status panel is put into panels only when it is created here. It is added at the
			// end, after any extra panels already registered.
			if (status == null) {
				status = new StatusPanel(properties);
				if (!panels.contains(status)) {
					panels.add(status);
					try {
						status.manageOptionalVisibility(false, 3);
					} catch (Exception e) {
						Log.error("", e);
					}
				}
				currentPanelId = getStatus().getId();
			}
			try {
				// A new root container is made on each build, so any earlier views are not reused.
				widget = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
				switch (properties.getOpeningMode()) {
					case COMPACT:
						setCompactDisplay(true);
						break;

					case EXPANDED:
						setCompactDisplay(false);
						break;
				}
				// Orientation values other than 1 or 2 leave AUTO in place.
				if (properties.getOrientation().equals(Orientation.AUTO)) {
					// 1 = portrait, 2 = landscape
                    switch (AndroidBuilder.orientation.getCurrentOrientation()) {
                        case 2:
                            properties.withOrientation(Orientation.HORIZONTAL);
                            break;
                        case 1:
                            properties.withOrientation(Orientation.VERTICAL);
                    }
				}
				// The view is laid out before the click handler and gesture detector are attached
				// to the root container.
				initializeView();
				AndroidBuilder.actions.manageClick(widget, this);
				try {
					AndroidBuilder.runOnUiThread(() -> {
						try {
							// The detector is made on the UI thread. getGestureDetector also
							// creates one if this has not happened yet.
							gestureDetector = AndroidBuilder.actions.createTouchGestureDetector(widget, this);
						} catch (Exception e) {
							Log.error("EXCEPTION gesture detector instance : " + e, e);
						}
					});
				} catch (Exception e) {
					Log.error("EXCEPTION UI Thread gesture detector instance : " + e, e);
				}
				if (navigationIndicator != null) {
					// The selected panel is taken from the navigation indicator, so a rebuild
					// keeps the panel that was shown before.
					currentPanelId = navigationIndicator.getCurrentActive();
					managePanelVisibility();
				}
			} catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException | NoSuchFieldException e) {
				Log.error("Exception reflection : " + e.getMessage(), e);
			} catch (AndroidException e) {
				e.handle();
			} catch (NullPointerException e) {
				Log.error("Exception null : " + e.getMessage(), e);
			}
		});
		widgetLoadingThread.setDaemon(true);
		widgetLoadingThread.start();
		try {
			widgetLoadingThread.join();
		} catch (InterruptedException e) {
			Log.error("Widget Loading thread interrupted", e);
		}
		chrono.showExecutionTime("FINISH BUILD");
		return widget;
	}

	/**
	 * Rebuilds the whole child tree in a fixed order: status container first, then each non-status
	 * panel added hidden, then the navigation indicator last. The indicator ends up with only the
	 * enabled panels, and its active id falls back to the status panel.
	 */
	private void initializeView() throws NoSuchMethodException, IllegalAccessException, InstantiationException, NoSuchFieldException, InvocationTargetException, ClassNotFoundException, AndroidException {
		AndroidBuilder.layouts.clearViews(widget);
		extraPanels.clear();
		getStatus().clear();
		manageBackground();
		buildStatusPanel();
		adjustSize();
		for (AbstractLayout layout : panels) {
			if (!layout.getId().equalsIgnoreCase(getStatus().getId())) {
				// Extra panels always get the full opened size, whatever the compact state.
				layout.setSize(new Dimension(properties.getOpenedWidth(), properties.getOpenedHeight()));
				Object layoutForAndroid = layout.getLayoutForAndroid();
				// Guards against adding the same native view twice when two layouts return the
				// same object.
				if (!extraPanels.contains(layoutForAndroid)) {
					extraPanels.add(layoutForAndroid);
					// 8 = GONE
					AndroidBuilder.views.setVisibility(layoutForAndroid, 8);
					AndroidBuilder.views.addView(widget, layoutForAndroid);
				}
			} else {
				if (hasCompactDisplay() && !properties.hasCompactModeDisabled()) {
					getStatus().updateUi("COMPACT_MODE");
				} else {
					getStatus().updateUi("EXPANDED_MODE");
				}
				updateVisibility();
			}
		}
		// The indicator list is rebuilt from scratch, so panels that are now disabled drop out of
		// navigation.
		navigationIndicator.getPanelIdList().clear();
		for (AbstractLayout layout : panels) {
			if (layout.isEnabled()) {
				navigationIndicator.registerPanelForNavigation(layout.getId());
			}
		}
		AndroidBuilder.views.addView(widget, navigationIndicator.getLayoutForAndroid());
		try {
			// If currentPanelId is not registered (for example, still empty), setActiveId throws.
			// The status panel is then registered and made active.
			navigationIndicator.setActiveId(currentPanelId);
		} catch (WidgetException e) {
			e.handle();
			navigationIndicator.registerPanelForNavigation(getStatus().getId());
			try {
				navigationIndicator.setActiveId(getStatus().getId());
			} catch (WidgetException e2) {
				e2.handle();
			}
		}

		navigationIndicator.adjustPosition(getNavigationY());

		// When compact mode is disabled, false is passed whatever the compact flag says.
		if (!properties.hasCompactModeDisabled()) {
			navigationIndicator.manageVisibility(hasCompactDisplay());
		} else {
			navigationIndicator.manageVisibility(false);
		}
	}

	/**
	 * Hides every extra view, then shows only the one that matches currentPanelId. It also prunes
	 * disabled panels. It is synchronized because it is reached from the build thread, the UI
	 * thread and the swipe path.
	 */
	private synchronized void managePanelVisibility() throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		// visibility values: 0 = VISIBLE, 8 = GONE
		for (Object extraPanel : extraPanels) {
			AndroidBuilder.views.setVisibility(extraPanel, 8);
		}
		// Disabled panels are collected during the loop and removed afterwards, and are also taken
		// out of the indicator's id list.
		ArrayList<AbstractLayout> toRemove = new ArrayList<>();
		for (AbstractLayout layout : panels) {
			if (layout.getId().equalsIgnoreCase(currentPanelId)) {
				layout.refresh();
			}
			if (!layout.isEnabled()) {
				toRemove.add(layout);
				navigationIndicator.getPanelIdList().remove(layout.getId());
			}
		}
		panels.removeAll(toRemove);
		if (currentPanelId.equalsIgnoreCase(getStatus().getId())) {
			// statusContainer is only created by the Android build, so it is touched only on that
			// platform.
			if (targetPlatform.equals(TargetPlatform.ANDROID)) {
				AndroidBuilder.views.setVisibility(statusContainer, 0);
			}
		} else {
			if (targetPlatform.equals(TargetPlatform.ANDROID)) {
				AndroidBuilder.views.setVisibility(statusContainer, 8);
			}
			// extra panels are told apart by their view id
			for (Object extraPanel : extraPanels) {
				// Extra views are matched by view id: id 101 is shown only for the stocks panel
				// id, and ids above 103 only for the administration panel id. Ids 102 and 103 are
				// never shown by this loop.
				if (AndroidBuilder.views.getId(extraPanel) == 101) {
					if (currentPanelId.equalsIgnoreCase(IconCm.PANEL_STOCKS_ID)) {
						AndroidBuilder.views.setVisibility(extraPanel, 0);
					}
				} else if (AndroidBuilder.views.getId(extraPanel) > 103 && currentPanelId.equalsIgnoreCase(IconCm.PANEL_ADMINISTRATION_ID)) {
					AndroidBuilder.views.setVisibility(extraPanel, 0);
				}
			}
		}
		if (!properties.hasCompactModeDisabled()) {
			navigationIndicator.manageVisibility(hasCompactDisplay());
		} else {
			navigationIndicator.manageVisibility(false);
		}
	}

	private void manageBackground() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, InstantiationException, IllegalAccessException {
		// Corner radius 20 and a black fill whose alpha 175 is scaled by the configured opacity
		// through getColorWithModifiedOpacity.
		AndroidBuilder.views.setBackgroundWithCorner(widget, 20.0F, getColorWithModifiedOpacity("0,0,0,175"), "0,0,0,0", 5);
	}

	private void manageOutputAlert() {
		// The alert states are rebuilt from the device on every call. For example, output
		// "PARTIALLY" with interactive "NO" leaves only output_tray, and both conditions add both
		// names.
		getFlashingAlert().getCurrentStates().clear();
    	if (getStatus().getDevice().getOutputEmpty().equalsIgnoreCase("NO") ||
				getStatus().getDevice().getOutputEmpty().equalsIgnoreCase("PARTIALLY")) {
			getFlashingAlert().getCurrentStates().add("output_tray");
		}
		if (getStatus().getDevice().getInteractiveDeviceActivated().equalsIgnoreCase("YES") ||
				getStatus().getDevice().getInteractiveDeviceActivated().equalsIgnoreCase("PARTIALLY")) {
			getFlashingAlert().getCurrentStates().add("interactive_device");
		}
		getFlashingAlert().manageAnimation(statusContainer);
	}

	public FlashingAlert getFlashingAlert() {
		return flashingAlert;
	}

	/**
	 * Expects exactly four comma-separated parts and scales only the alpha. For example, with an
	 * opacity factor of 0.5, "0,0,0,175" becomes "0,0,0,87" after truncation to int. Any other
	 * part count throws IllegalArgumentException.
	 */
	private String getColorWithModifiedOpacity(String color) {
		String[] tab = color.split(",");
		if (tab.length == 4) {
			int opa = (int) (Integer.parseInt(tab[3]) * properties.getOpacity());
			return tab[0] + "," + tab[1] + "," + tab[2] + "," + opa;
		}
		throw new IllegalArgumentException("Invalid color must be red, green, blue, alpha (range 0- 255)");
	}

	/**
	 * The status panel uses the size rules in adjustMainPanelSize. Other panels resize the root
	 * only when custom sizing is set.
	 */
	private void adjustSize() throws NoSuchMethodException, IllegalAccessException, InstantiationException, NoSuchFieldException, InvocationTargetException, ClassNotFoundException {
		if (hasCompactDisplay() && !properties.hasCompactModeDisabled()) {
			currentPanelId = getStatus().getId();
		}
		if (currentPanelId.equalsIgnoreCase(getStatus().getId())) {
			adjustMainPanelSize();
		} else {
			if (properties.hasCustomSizing()) {
				AndroidBuilder.layouts.adjustSize(widget, properties.getOpenedWidth(), properties.getOpenedHeight());
			}
		}
	}

	/**
	 * Compact mode makes a square of compactSideLength, with the container space smaller. Expanded
	 * mode uses defaults of 80 (offline) and 190 (online), or half and all of openedHeight with
	 * custom sizing. For example, VERTICAL with openedWidth 300 while offline ("NONE") gives
	 * 300x80 and a 290x70 container, and once online 300x190 and 290x180.
	 */
	private void adjustMainPanelSize() throws NoSuchMethodException, IllegalAccessException, InstantiationException, NoSuchFieldException, InvocationTargetException, ClassNotFoundException {
		if (hasCompactDisplay() && !properties.hasCompactModeDisabled()) {
			AndroidBuilder.layouts.adjustSize(widget, properties.getCompactSideLength(), properties.getCompactSideLength());
			AndroidBuilder.layouts.adjustSize(statusContainer, properties.getCompactSideLength() - space, properties.getCompactSideLength() - space);
		} else {
			// length along the orientation axis while offline and while online
			int collapsedLength = 80;
			int expandedLength = 190;
			if (properties.hasCustomSizing()) {
				collapsedLength = properties.getOpenedHeight() / 2;
				expandedLength = properties.getOpenedHeight();
			}
			switch (properties.getOrientation()) {
				case VERTICAL:
					AndroidBuilder.layouts.adjustSize(widget, properties.getOpenedWidth(), collapsedLength);
					AndroidBuilder.layouts.adjustSize(statusContainer, properties.getOpenedWidth() - space, collapsedLength - space);
					if (!getStatus().getDevice().getOnlineState().equalsIgnoreCase("NONE")) {
						AndroidBuilder.layouts.adjustSize(widget, properties.getOpenedWidth(), expandedLength);
						AndroidBuilder.layouts.adjustSize(statusContainer, properties.getOpenedWidth() - space, expandedLength - space);
					}
					break;
				case HORIZONTAL:
					AndroidBuilder.layouts.adjustSize(widget, collapsedLength, properties.getOpenedHeight());
					AndroidBuilder.layouts.adjustSize(statusContainer, collapsedLength - space, properties.getOpenedHeight() - space);
					if (!getStatus().getDevice().getOnlineState().equalsIgnoreCase("NONE")) {
						AndroidBuilder.layouts.adjustSize(widget, expandedLength, properties.getOpenedHeight());
						AndroidBuilder.layouts.adjustSize(statusContainer, expandedLength - space, properties.getOpenedHeight() - space);
					}
					break;
			}
			// With custom sizing, an online device always gets the full opened width and height,
			// which overrides the orientation-based sizes set above.
			if (properties.hasCustomSizing() && !getStatus().getDevice().getOnlineState().equalsIgnoreCase("NONE")) {
				AndroidBuilder.layouts.adjustSize(widget, properties.getOpenedWidth(), properties.getOpenedHeight());
				AndroidBuilder.layouts.adjustSize(statusContainer, properties.getOpenedWidth() - space, properties.getOpenedHeight() - space);
			}

			// Every expanded resize asks for the auto-collapse timer, and timerScheduled keeps
			// that to a single pending timer.
			if (properties.getAutoCloseDelay() > 0) {
				manageAutoCompactMode();
			}
		}
	}

	private void buildStatusPanel() throws NoSuchMethodException, IllegalAccessException, InstantiationException, ClassNotFoundException, AndroidException, InvocationTargetException, NoSuchFieldException {
		// A new container is made each time. The supported alerts below are registered again on
		// every build.
		statusContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
		getFlashingAlert().addSupportedAlert("empty", "0,0,0,0", "0,0,0,0", "0,0,0,0");
		getFlashingAlert().addSupportedAlert("output_tray", "0,0,0,0", "255,255,0,255", "0,0,0,0");
		getFlashingAlert().addSupportedAlert("interactive_device", "0,0,0,0", "135,206,250,255", "0,0,0,0");
		getFlashingAlert().addSupportedAlert("both", "255,255,0,255", "135,206,250,255", "0,0,0,0");
		getStatus().attachCompactLed(statusContainer, properties.getCompactSideLength());
		getStatus().attachProgressIndicator(statusContainer, properties.getCompactSideLength());
		// The expanded content gets the opened size minus the margin, for example 300x200 gives
		// 290x190.
		Dimension size = new Dimension(properties.getOpenedWidth() - space, properties.getOpenedHeight() - space);
		getStatus().attachTitle(statusContainer, size.getWidth());
		try {
			// The order of attachment sets the child order: in VERTICAL the expanded panel comes
			// before the expanded progress indicator, and in HORIZONTAL the progress indicator
			// comes first. The 70x180 and 180x70 sizes are provisional, because adjustSize in
			// initializeView replaces them.
			switch (properties.getOrientation()) {
				case VERTICAL:
					AndroidBuilder.layouts.adjustSize(statusContainer, 70, 180);
					getStatus().attachExpandedPanel(statusContainer, this, properties.getOrientation(), size);
					getStatus().attachExpandedProgressIndicator(statusContainer, size.getWidth());
					break;
				case HORIZONTAL:
					AndroidBuilder.layouts.adjustSize(statusContainer, 180, 70);
					getStatus().attachExpandedProgressIndicator(statusContainer, size.getWidth());
					getStatus().attachExpandedPanel(statusContainer, this, properties.getOrientation(), size);
					break;
			}
		} catch (Exception e) {
			Log.error("Status panel attachment", e);
		}

		updateVisibility();
		manageOutputAlert();
		AndroidBuilder.views.addView(widget, statusContainer);
	}

	private void updateVisibility() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		// Exactly one of the compact and expanded groups is visible. Compact is used only when the
		// flag is set and compact mode is not disabled.
		if (hasCompactDisplay() && !properties.hasCompactModeDisabled()) {
			getStatus().manageCompactVisibility(true);
			getStatus().manageExpandedVisibility(false);
		} else {
			getStatus().manageCompactVisibility(false);
			getStatus().manageExpandedVisibility(true);
		}
	}

	/**
	 * One-shot daemon timer. After getAutoCloseDelay milliseconds (for example, 5000 gives 5 s) it
	 * collapses the panel on the UI thread and returns to the status panel. Nothing is scheduled
	 * when compact mode is disabled.
	 */
	private void manageAutoCompactMode() {
		if (!timerScheduled && !properties.hasCompactModeDisabled()) {
			ControlPanel instance = this;
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					try {
						AndroidBuilder.runOnUiThread(() -> {
							instance.setCompactDisplay(true);
							try {
								currentPanelId = getStatus().getId();
								managePanelVisibility();
								refreshForAndroid();
							} catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
								Log.error("", e);
							}
							timerScheduled = false;
						});
					} catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
						Log.error("" + e);
					}
				}
			};

			final Timer timer = new Timer("AUTO_COMPACT_TIMER", true);
			timer.schedule(task, properties.getAutoCloseDelay());
			timerScheduled = true;
		}
	}

	public Object getGestureDetector() {
		// Creates the detector on first request if the build has not created one yet. On failure
		// it logs and returns null.
		if (gestureDetector == null) {
			try {
				gestureDetector = AndroidBuilder.actions.createTouchGestureDetector(widget, this);
			} catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException | InstantiationException e) {
				Log.error("no gesture available : " + e.getMessage(), e);
			}
		}
		return gestureDetector;
	}

	/**
	 * @param messageFull     the complete message text
	 * @param level           the level of this message
	 * @param severityLabel   the severity label of this message
	 * @param messageLabel    the summary of the message
	 * @param messageSublabel the label of the messages class
	 * @param messageId       the id of this message
	 */
	public void receiveMessage(String messageFull, int level, String severityLabel, String messageLabel, String messageSublabel, String messageId) {
		// Messages are handed to MessageManager first. A background thread then clears the
		// device's important flag and redraws the expanded UI once no error message remains in the
		// list.
		MessageManager.getInstance().receiveMessage(messageFull, level, severityLabel, messageLabel, messageSublabel, messageId);
		Thread thread = new Thread(() -> {
			if (!MessageManager.getInstance().containsErrorMessageInList() && getStatus() != null && getStatus().getDevice().isMessageImportant()) {
				getStatus().getDevice().setMessageImportant(false);
				getStatus().updateUi("EXPANDED_MODE");
			}

		});
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Forces opened dialogs closing, then reopens the last one closed.
	 */
	public void forceDialogsClosing() {
		// Checks run in a fixed order, so if several dialogs are open all of them close. Only the
		// last one found (SelectHardware, then Stock, then LastMessage) is reopened.
		if (LastMessageDialog.getInstance().isOpened()) {
			LastMessageDialog.getInstance().forceDialogsClosing();
			dialogToReopenIfRequired = LastMessageDialog.getInstance();
		}
		if (StockDialog.getInstance().isOpened()) {
			StockDialog.getInstance().forceDialogsClosing();
			dialogToReopenIfRequired = StockDialog.getInstance();
		}
		if (SelectHardwareDialog.getInstance().isOpened()) {
			SelectHardwareDialog.getInstance().forceDialogsClosing();
			dialogToReopenIfRequired = SelectHardwareDialog.getInstance();
		}
		if (dialogToReopenIfRequired != null) {
			reopenDialog();
		}
	}

	/**
	 * Blocks the calling thread, polling every millisecond until the dialog reports it is closed.
	 * It then reopens the dialog with the size for the current orientation and clears the field.
	 * On failure the field keeps the dialog.
	 */
	private void reopenDialog() {
		if (dialogToReopenIfRequired != null) {
			try {
				while (dialogToReopenIfRequired.isOpened()) {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
					}
				}

				dialogToReopenIfRequired
						.open(properties.getDialogsDimension(properties.getOrientation()));
				dialogToReopenIfRequired.updateDialog();
				dialogToReopenIfRequired = null;
			} catch (Exception e) {
				Log.error("REOPENING DIALOG : " + dialogToReopenIfRequired.getClass().getName(), e);
			}
		}
	}

	/**
	 * Updates the indicator before showing the panel. setActiveId throws WidgetException for an id
	 * it does not know.
	 */
	public void navigateToPanel(String panelId) throws WidgetException, ClassNotFoundException, InvocationTargetException, NoSuchMethodException, IllegalAccessException {
		currentPanelId = panelId;
		navigationIndicator.setActiveId(panelId);
		managePanelVisibility();
		refreshForAndroid();
	}

	@Override
	public void performClick(Object object) throws AndroidException {

	}

	@Override
	public void performSingleTapUp(Object v, Object nativeEvent) throws AndroidException {
		try {
			// Tap coordinates are read from the MotionEvent by reflection, as are all Android
			// types here.
			float xEvent = (float) Class.forName("android.view.MotionEvent").getDeclaredMethod("getX").invoke(nativeEvent);
			float yEvent = (float) Class.forName("android.view.MotionEvent").getDeclaredMethod("getY").invoke(nativeEvent);

			if (getStatus().getImportantMessageView() != null) {
				// A tap on the important-message view, while the status panel is shown, opens
				// LastMessageDialog. The last messages are loaded 250 ms later on a daemon timer.
				if (AndroidBuilder.views.contains(getStatus().getImportantMessageView(), (int) xEvent, (int) yEvent)) {
					if (currentPanelId.equalsIgnoreCase(getStatus().getId())) {
						LastMessageDialog.getInstance().open(getStatus(), properties.getDialogsDimension(properties.getOrientation()));
						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								LastMessageDialog.getInstance().loadLastMessages();
							}
						};
						final Timer timer = new Timer("DIALOG_OPENING", true);
						timer.schedule(task, 250);
					}
				} else {
					// Only taps on the root container count. On the status panel they toggle
					// compact mode; on another panel they are forwarded to the matching IconPanel.
					if (v.equals(widget)) {
						if (currentPanelId.equalsIgnoreCase(getStatus().getId())) {
							if (!properties.hasCompactModeDisabled()) {
								setCompactDisplay(!hasCompactDisplay());
							}
								// After a toggle the shown panel comes from the indicator, so
								// expanding returns to the last panel navigated to. In compact
								// mode, adjustSize forces the status panel again.
								currentPanelId = navigationIndicator.getCurrentActive();
								managePanelVisibility();
							refreshForAndroid();
						} else {
							for (AbstractLayout layoutElement : panels) {
								if (currentPanelId.equalsIgnoreCase(layoutElement.getId())) {
									if (layoutElement instanceof IconPanel) {
										((IconPanel) layoutElement).performSingleTapUp(v, nativeEvent);
									}
								}
							}
						}
					}
				}
			} else {
				if (v.equals(widget) && currentPanelId.equalsIgnoreCase(getStatus().getId())) {
					if (!properties.hasCompactModeDisabled()) {
						setCompactDisplay(!hasCompactDisplay());
					}
						currentPanelId = navigationIndicator.getCurrentActive();
						managePanelVisibility();
					refreshForAndroid();
				}
			}
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException | InstantiationException e) {
			// Reflection failures are rethrown as an INVALID_ACTIVITY AndroidException that
			// carries the original message.
			throw new AndroidException(AndroidError.INVALID_ACTIVITY.withExtraMessage(e.getMessage()));
		}
	}

	@Override
	public void performSwipeLeft(Object view) throws AndroidException {
		// Swipes are ignored in compact display. Swiping left moves to the next panel (+1), and
		// swiping right moves to the previous one (-1).
		if (view.equals(widget) && !hasCompactDisplay()) {
			performSwipeAction(1);
		}
	}

	@Override
	public void performSwipeRight(Object view) throws AndroidException {
		if (view.equals(widget) && !hasCompactDisplay()) {
			performSwipeAction(-1);
		}
	}

	@Override
	public void doOnActivityChanged() {
		try {
			// Runs on the UI thread. It resolves an AUTO orientation again, then resizes and
			// rebuilds the view for the new activity state.
			Runnable refresh = () -> {
				if (properties.getOrientation().equals(Orientation.AUTO)) {
					// 1 = portrait, 2 = landscape
					switch (AndroidBuilder.orientation.getCurrentOrientation()) {
						case 2:
							Log.info("INIT AUTO LANDSCAPE");
							properties.withOrientation(Orientation.HORIZONTAL);
							break;
						case 1:
							Log.info("INIT AUTO PORTRAIT");
							properties.withOrientation(Orientation.VERTICAL);
					}
				}
				if (widget != null) {
					try {
						adjustSize();
						initializeView();
					} catch (Exception e) {
						Log.error("EXCEPTION ON REFRESH CONTROL PANEL", e);
					}
					// 50 ms after the rebuild, if a non-status panel was shown, a swipe is
					// replayed with isAutomaticAction set so that a locked panel does not block
					// it. The stocks panel replays a right swipe and the administration panel a
					// left one.
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							if (!currentPanelId.equalsIgnoreCase(getStatus().getId())) {
								for (AbstractLayout layout : panels) {
									if (layout.getId().equalsIgnoreCase(currentPanelId)) {
										try {
											AndroidBuilder.runOnUiThread(() -> {
												try {
													if (layout.getId().equalsIgnoreCase(IconCm.PANEL_STOCKS_ID)) {
														isAutomaticAction = true;
														performSwipeRight(widget);
													} else if (layout.getId().equalsIgnoreCase(IconCm.PANEL_ADMINISTRATION_ID)) {
														isAutomaticAction = true;
														performSwipeLeft(widget);
													}
												} catch (Exception e) {
													Log.error("", e);
												}
												isAutomaticAction = false;
											});
										} catch (Exception e) {
											Log.error("", e);
										}
									}
								}
							}
						}
					};
					final Timer timer = new Timer("REFRESH ORIENTATION TIMER", true);
					timer.schedule(task, 50);
				}

			};

			AndroidBuilder.runOnUiThread(refresh);

		} catch (Exception e) {
			Log.error("Unable to update activity", e);
		}
	}

	/**
	 * Notifies the swipe observer, then moves to the previous or next panel unless the current
	 * IconPanel is locked. An offset of 0 keeps the panel and only refreshes it. Any exception
	 * sends the view back to the status panel.
	 */
	private void performSwipeAction(int offset) {
		if (getSwipeObserver() != null) {
			getSwipeObserver().onSwipeDetected();
		}

		try {
			boolean isLocked = false;
			for (AbstractLayout layout : panels) {
				// Only an IconPanel that matches currentPanelId can lock swiping; other layouts
				// never do.
				if (layout instanceof IconPanel && layout.getId().equalsIgnoreCase(currentPanelId)) {
					isLocked = ((IconPanel) layout).isLocked();
				}
			}
			if (isLocked && !isAutomaticAction) {
				Log.info("NO SWIPE LOCKED");
			} else {
				if (offset < 0) {
					currentPanelId = AbstractLayout.getPreviousId(panels, currentPanelId);
				} else if (offset > 0) {
					currentPanelId = AbstractLayout.getNextId(panels, currentPanelId);
				}
				navigationIndicator.setActiveId(currentPanelId);
				managePanelVisibility();
				refreshForAndroid();
			}
		} catch (Exception e) {
			Log.error("SWIPE ACTION EXCEPTION : " + e.getMessage(), e);
			try {
				currentPanelId = getStatus().getId();
				navigationIndicator.setActiveId(currentPanelId);
				managePanelVisibility();
				refreshForAndroid();
			} catch (Exception ex) {
				Log.error("SWIPE INIT EXCEPTION : " + ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Remove extra panels except status panel
	 */
	public void clearExtraPanel() {
		// The status panel is kept by equality. Native views of the removed panels stay in
		// extraPanels until the next initializeView.
		ArrayList<AbstractLayout> list = new ArrayList<>();
		for (AbstractLayout abstractLayout : panels) {
			if (!abstractLayout.equals(getStatus())) {
				list.add(abstractLayout);
			}
		}
		panels.removeAll(list);
	}

	public CopyOnWriteArrayList<AbstractLayout> getPanels() {
		return panels;
	}

	public boolean hasUser() {
		return hasUser;
	}

	public void setHasUser(boolean hasUser) {
		this.hasUser = hasUser;
	}

	public void selectDefaultPanel() {
		try {
			currentPanelId = getStatus().getId();
			try {
				// If the status id is not registered with the indicator yet, it is registered and
				// then activated.
				navigationIndicator.setActiveId(getStatus().getId());
			} catch (WidgetException e) {
				navigationIndicator.registerPanelForNavigation(getStatus().getId());
				navigationIndicator.setActiveId(getStatus().getId());
			}
			refreshForAndroid();
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
			Log.error("CAN'T SELECT DEFAULT PANEL", e);
		} catch (WidgetException e) {
			e.handle();
		}
	}

	public SwipeObserver getSwipeObserver() {
		return swipeObserver;
	}

	public void setSwipeObserver(SwipeObserver swipeObserver) {
		this.swipeObserver = swipeObserver;
	}

	public boolean isMotionFromWidget(Object motionEvent) {
		try {
			// Compares the raw event coordinates with the root view's bounds. Any reflection or
			// view failure is logged and counts as outside.
			float xEvent = (float) Class.forName("android.view.MotionEvent").getDeclaredMethod("getX").invoke(motionEvent);
			float yEvent = (float) Class.forName("android.view.MotionEvent").getDeclaredMethod("getY").invoke(motionEvent);
			boolean isInside = AndroidBuilder.views.contains(widget, (int) xEvent, (int) yEvent);
			if (isInside) {
				return true;
			}
		} catch (Exception e) {
			Log.error("Exception : " + e, e);
		}
		return false;
	}

	public void setHasValidLicense(boolean hasValidLicense) {
		// Uses the status field directly rather than getStatus, so the status panel must already
		// exist, for example after a build.
		status.setHasValidLicense(hasValidLicense, hasCompactDisplay());
	}

	public Object getWidget() {
		return widget;
	}

	public ControlPanelProperties getPanelProperties() {
		return properties;
	}

	private int getNavigationY() {
		// Fixed vertical offset passed to the navigation indicator by initializeView.
		return -10;
	}
}
