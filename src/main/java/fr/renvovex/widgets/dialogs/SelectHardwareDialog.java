/*
 * Builds and shows a singleton Android dialog that lists hardware entries as tappable rows and
 * records which one the user picked. Callers fill the map from getData() with numeric string keys
 * and labels, and set the title and hardware type. They then call open(), which builds the dialog
 * (or rebuilds its content) on the UI thread with only the title and a progress indicator showing.
 * Next they call updateDialog(), which fills the scroll list and reveals it. Each row's clickable
 * container is stored under its key, so performClick can map a tapped view back to that key, keep
 * it as the selection, notify the observer and dismiss.
 */
package fr.renvovex.widgets.dialogs;

import fr.renvovex.android.libraries.event.AndroidClickHandler;
import fr.renvovex.android.libraries.exceptions.AndroidException;
import fr.renvovex.android.libraries.model.AbstractCustomDialog;
import fr.renvovex.android.libraries.model.DialogVisibility;
import fr.renvovex.android.libraries.model.Dimension;
import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.android.libraries.utils.AndroidSize;
import fr.renvovex.android.libraries.utils.DrawableConverter;
import fr.renvovex.core.logs.Log;
import fr.renvovex.widgets.model.HardwareType;
import fr.renvovex.widgets.shared.MessageApp;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class SelectHardwareDialog extends AbstractCustomDialog implements AndroidClickHandler {
	
	/**
	 * Created lazily by getInstance(); every caller shares this one dialog with its data map,
	 * selection and views.
	 */
	private static SelectHardwareDialog instance;
	private Object mainContainer;
	private Object headerContainer;
	/**
	 * Hidden when the content is built and revealed by updateDialog, which also hides
	 * progressLoading; scrollContainer inside it holds the rows.
	 */
	private Object scrollView;
	private Object scrollContainer;
	private Object progressLoading;
	private Object titleLabel;
	
	/**
	 * Percentage handed to setCancelButton and setValidationButton in open(); constructDialog
	 * lowers it to 15 on wide devices.
	 */
	private int pctButton = 25;
	private String titleText = "";
	/**
	 * Supplies the icon path for the rows, so every row shows the same icon.
	 */
	private HardwareType hardwareType = HardwareType.UNKNOWN;	
	/**
	 * Key is the row index as a decimal string and value is the row label; getData() exposes this
	 * live map so callers fill it before updateDialog. A key that Integer.parseInt rejects makes
	 * loadList log and skip that row.
	 */
	private final HashMap<String, String> data = new HashMap<>();
	/**
	 * Maps each row key to its clickable row container; cleared and refilled on each updateDialog
	 * so rows from a previous list cannot match a click.
	 */
	private final HashMap<String, Object> viewsForClicks = new HashMap<>();
	/**
	 * Key of the tapped row, empty until a row is tapped, and reset on every updateDialog.
	 */
	private String userSelection = "";

	private SelectHardwareDialog() {
		// The flag is static on AndroidBuilder, so it stays set for whatever else reads it, not
		// only for this dialog.
		AndroidBuilder.invertButtonOrder = true;
	}

	public static SelectHardwareDialog getInstance() {
		if (instance == null) {
			instance = new SelectHardwareDialog();
		}
		return instance;
	}

	private void constructDialog() {

		try {
			// Registers this dialog as the builder's current dialog before any of its views are
			// built.
			AndroidBuilder.currentDialog = SelectHardwareDialog.this;
			
			mainContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
			AndroidBuilder.views.setBackgroundColor(mainContainer, "255,255,255,255");
			createContentLayout();

			// In single-button mode both labels are the cancel text; open() then passes false
			// visibility flags for the cancel button and true ones for validation.
			if (singleButtonMode) {
				setDialog(AndroidBuilder.dialogs.getDialog(MessageApp.BTN_CANCEL.toString(), MessageApp.BTN_CANCEL.toString(), mainContainer));
			} else {
				setDialog(AndroidBuilder.dialogs.getDialog(MessageApp.BTN_CANCEL.toString(), MessageApp.BTN_VALIDATE.toString(), mainContainer));
			}
			
			// Runs after the dialog exists but before open() places the buttons; e.g. a device 800
			// dp wide gets buttons at 15 percent instead of 25.
			if (deviceSize.getWidthInDp() > 750){
				pctButton = 15;
			}

		} catch (ClassNotFoundException | IllegalAccessException | InstantiationException | NoSuchMethodException
				| IllegalArgumentException | InvocationTargetException e) {
			Log.error("CAN'T SHOW SELECT HARDWARE DIALOG !!! (REFLEXION)", e);
		} catch (Exception e) {
			Log.error("CAN'T SHOW SELECT HARDWARE DIALOG !!! (OTHER)", e);
		}
	}

	private void createContentLayout() {

		try {

			// Keeps the method usable on its own; clearViews then empties the container so a
			// reopen does not stack a second title, scroll view and progress indicator.
			if (mainContainer == null) {
				mainContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
				AndroidBuilder.views.setBackgroundColor(mainContainer, "255,255,255,255");
			}
			
			AndroidBuilder.layouts.clearViews(mainContainer);
			
			Object labelleftViewContainer = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
			AndroidBuilder.layouts.adjustSize(labelleftViewContainer, baseWidth, 40);
			
			headerContainer = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
			scrollView = AndroidBuilder.widgets.getScrollView(60f);
			// The scroll area is 60 percent of the screen height in dp, e.g. 800 dp gives 480. The
			// product is cast to int before the division, so the result truncates.
			int dialogHeight = (int) (deviceSize.getHeightInDp() * 60) / 100;
			AndroidBuilder.layouts.adjustSize(scrollView, baseWidth, dialogHeight);
			AndroidBuilder.views.setBackgroundWithCorner(scrollView, 0f, "255,255,255,255", "0,0,0,175", 1);

			scrollContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
			AndroidBuilder.layouts.adjustSize(scrollContainer, baseWidth, -2);
			progressLoading = AndroidBuilder.widgets.getProgressIndicator();

			titleLabel =  AndroidBuilder.widgets.getLabel(getTitleText());
			AndroidBuilder.widgets.setTextSize(titleLabel, 20f);
			AndroidBuilder.views.addView(labelleftViewContainer, titleLabel);
			
			AndroidBuilder.views.addView(scrollView, scrollContainer);
			
			AndroidBuilder.views.addView(mainContainer, labelleftViewContainer);
			
			AndroidBuilder.views.addView(mainContainer, headerContainer);
			AndroidBuilder.views.addView(mainContainer, scrollView);
			AndroidBuilder.views.addView(mainContainer, progressLoading);
			
			// 8 and 0 are the Android GONE and VISIBLE values: list and header stay hidden, and
			// only the title and progress indicator show until updateDialog fills the list.
			AndroidBuilder.views.setVisibility(scrollView, 8);
			AndroidBuilder.views.setVisibility(headerContainer, 8);			
		} catch (ClassNotFoundException | IllegalAccessException | InstantiationException | NoSuchMethodException
				| IllegalArgumentException | InvocationTargetException e) {
			Log.error("CAN'T BUILD DIALOG !!! (REFLEXION)", e);
		} catch (Exception e) {
			Log.error("CAN'T BUILD DIALOG !!! (OTHER)", e);
		}
	}

	@Override
	public void open(final Dimension testedDeviceSize) {

		this.deviceSize = new AndroidSize();
		setBaseWidth(testedDeviceSize);

		try {
			AndroidBuilder.runOnUiThread(() -> {
				try {
					// The dialog is built only on the first opening. Later openings rebuild its
					// content so the title is current; `pctButton` keeps its first value.
					if (getDialog() == null) {
						constructDialog();
					} else {
						createContentLayout();
					}
					AndroidBuilder.actions.manageSelectionImpl(getDialog(), false, SelectHardwareDialog.this);
					AndroidBuilder.dialogs.showDialog(getDialog());
					// Buttons are configured after showDialog has run, using pctButton from the
					// first build.
					if (singleButtonMode) {
						AndroidBuilder.dialogs.setCancelButton(getDialog(), new DialogVisibility(false, false), pctButton);
						AndroidBuilder.dialogs.setValidationButton(getDialog(), new DialogVisibility(true, true), pctButton);
					} else {
						AndroidBuilder.dialogs.setCancelButton(getDialog(), new DialogVisibility(true, true), pctButton);
						AndroidBuilder.dialogs.setValidationButton(getDialog(), new DialogVisibility(true, true), pctButton);
					}
					setOpened(true);
				} catch (IllegalArgumentException e) {
					Log.error("ANDROID EXCEPTION : UI Thread : " + e.getMessage(), e);
				} catch (Exception e) {
					Log.error("ANDROID EXCEPTION : UI Thread : bad context => " + e.getMessage(), e);
					for (StackTraceElement trace : e.getStackTrace()) {
						Log.error(" => " + trace.toString());
					}
				}
			});
		} catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | IllegalArgumentException
				| InvocationTargetException e) {
			Log.error("CAN'T SHOW DIALOG !!! (REFLEXION)", e);
		} catch (Exception e) {
			Log.error("CAN'T SHOW DIALOG !!! (OTHER)", e);
		}
	}

	@Override
	public void updateDialog() {

		try {
			AndroidBuilder.runOnUiThread(() -> {

				try {
					
					/* On nettoie la liste */
					AndroidBuilder.layouts.clearViews(scrollContainer);
					// Selection and click map are reset together with the visible rows, so a click
					// can only resolve to a key of the current list.
					userSelection = "";
					viewsForClicks.clear();
					loadList();

					AndroidBuilder.views.setVisibility(scrollView, 0);
					AndroidBuilder.views.setVisibility(progressLoading, 8);

					// The density check keeps the division from running with zero; when the
					// measured width in dp is below baseWidth, the container is resized with the
					// -2 values also used for the scroll container height.
					if (deviceSize.getDensity() > 0) {
						if ((AndroidBuilder.views.getWidth(mainContainer) / deviceSize.getDensity()) < baseWidth) {
							AndroidBuilder.layouts.adjustSizeForFrame(mainContainer, -2, -2);
						}
					}
				} catch (Exception e) {
					Log.error("EXCEPTION ON UPDATE DIALOG : " + e.getMessage(), e);
				}
			});
		} catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | IllegalArgumentException
				| InvocationTargetException e) {
			Log.error("CAN'T UPDATE DIALOG !!! (REFLEXION)", e);
		} catch (Exception e) {
			Log.error("CAN'T UPDATE DIALOG !!! (OTHER)", e);
		}
	}

	private void loadList() {

		// HashMap iteration has no defined order, so rows are not guaranteed to follow the numeric
		// order of their keys.
		for (String index : getData().keySet()) {
			Log.debug("DO ROW FOR INDEX : " + index + "  LABEL : " + getData().get(index));
			try {
				AndroidBuilder.views.addView(scrollContainer, getCellForList(Integer.parseInt(index), getData().get(index)));
			} catch (Exception e) {
				Log.error(" EXCEPTION ON ADDING ROW FOR INDEX : " + index + "  LABEL : " + getData().get(index) + "  ERROR : " + e.getMessage());
			}
		}

	}
	
	private Object getCellForList(int index, String text) {

		Object mainRowContainer;

		try {
			mainRowContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
			// Rows take 90 percent of baseWidth; e.g. baseWidth 500 gives a 450 by 140 outer row
			// and a 430 by 120 clickable inner row.
			AndroidBuilder.layouts.adjustSize(mainRowContainer, (int) (baseWidth * 0.9), 140);
			Object rowContainer = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
			AndroidBuilder.layouts.adjustSize(rowContainer, (int) (baseWidth * 0.9) - 20, 120);
			AndroidBuilder.actions.manageClick(rowContainer, this);
			// Only the inner container is registered and made clickable, so performClick receives
			// it and maps it back to this key.
			viewsForClicks.put(index + "", rowContainer);
			
			AndroidBuilder.views.setBackgroundWithCorner(rowContainer, 15f, "255,255,255,255", "0,0,0,255", 3);			

			Object imageView = AndroidBuilder.widgets.getImage(hardwareType.getIconPath(), 100, 100);
			// The icon is also loaded from the classpath as a drawable, so the filter can tint it
			// black before it replaces the image.
			Object drawableImage = DrawableConverter.getImageAsDrawable(getClass().getResourceAsStream(hardwareType.getIconPath()));			
			AndroidBuilder.widgets.applyFilterOnDrawable(drawableImage, "0,0,0,255");
			AndroidBuilder.widgets.setImageDrawable(imageView, drawableImage);
			
			AndroidBuilder.views.addView(rowContainer, imageView);
			
			Object cellLabel = AndroidBuilder.widgets.getLabel(text);
			// Label width is one third of the row minus 100 on wide dialogs and two thirds on
			// narrow ones: baseWidth 500 gives 450/3-100 = 50, and baseWidth 400 gives 720/3-100 =
			// 140.
			if (baseWidth > 400) {
				AndroidBuilder.layouts.adjustSize(cellLabel, (int) (((baseWidth * 0.9) * 1) / 3 - 100), -2);
			} else {
				AndroidBuilder.layouts.adjustSize(cellLabel, (int) (((baseWidth * 0.9) * 2) / 3 - 100), -2);
			}
			AndroidBuilder.widgets.setTextSize(cellLabel, 18f);
			AndroidBuilder.views.addView(rowContainer, cellLabel);
			AndroidBuilder.views.addView(mainRowContainer, rowContainer);

		} catch (Exception e) {
			Log.error("EXCEPTION ON CREATING CELL FOR INDEX : " + index + " WITH LABEL : " + text, e);
			// A failed cell yields null; loadList still passes it to addView inside its own try.
			mainRowContainer = null;
		}

		return mainRowContainer;

	}

	public void doOnValid() {
		if (getDialogObserver() != null) {
			getDialogObserver().onValid();
		}
		// The observer runs before dismiss; with no observer set, the dialog just closes.
		dismiss();
	}

	public void doOnCancel() {
		if (getDialogObserver() != null) {
			getDialogObserver().onCancel();
		}
		dismiss();
	}

	public void forceDialogsClosing() {
		// Closes without notifying the observer, unlike doOnValid and doOnCancel.
		dismiss();
	}

	public String getTitleText() {
		return titleText;
	}

	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	public HardwareType getHardwareType() {
		return hardwareType;
	}

	public void setHardwareType(HardwareType hardwareType) {
		this.hardwareType = hardwareType;
	}

	public HashMap<String, String> getData() {
		return data;
	}

	public String getUserSelection() {
		return userSelection;
	}

	@Override
	public void performClick(Object view) throws AndroidException {
		// Compares every registered row with equals; a match stores the key and validates, which
		// notifies the observer and dismisses.
		for (String index : viewsForClicks.keySet()) {
			if (viewsForClicks.get(index).equals(view)) {
				userSelection = index;
				doOnValid();
			}
		}
	}

	@Override
	public void performSingleTapUp(Object view, Object e) throws AndroidException {
	}

	@Override
	public void performSwipeLeft(Object view) throws AndroidException {
	}

	@Override
	public void performSwipeRight(Object view) throws AndroidException {
	}

	@Override
	protected void doOnShown() {
	}		
}
