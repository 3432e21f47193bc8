/*
 * Builds a grid of icon buttons, two per row, inside a vertical Android container, and sends taps
 * on those views back to each button's click handler. getLayoutForAndroid creates the root
 * container and fills it on a daemon thread. refresh, manageLocking and setCheckingPermission
 * later clear or rebuild it through the UI thread. addContent records each built item in
 * buttonViews, and performClick and performSingleTapUp look a view's index up in a fresh
 * getButtonsToDisplay result, so both lists must stay in step. The buttons list is shared between
 * callers adding icons and each rebuild, which ends by pruning buttons whose icon path is empty.
 */
package fr.renvovex.widgets.layouts;

import fr.renvovex.android.libraries.event.AndroidClickHandler;
import fr.renvovex.android.libraries.exceptions.AndroidException;
import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.core.logs.Log;
import fr.renvovex.i18n.cmbase.I18n;
import fr.renvovex.widgets.library.ControlPanel;
import fr.renvovex.widgets.model.IconButton;
import fr.renvovex.widgets.shared.MessageApp;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

public class IconPanel extends AbstractLayout implements AndroidClickHandler {

    /**
     * Iterators of a CopyOnWriteArrayList work on a snapshot, so withIcon can add buttons from
     * another thread while a rebuild iterates without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<IconButton> buttons = new CopyOnWriteArrayList<>();
    /**
     * Item containers from the last addContent, in build order; a view's position here is the
     * index used to pick its button from getButtonsToDisplay.
     */
    private final ArrayList<Object> buttonViews = new ArrayList<>();
    /**
     * Applied to both icon and label of every item while the panel is locked.
     */
    private final float lockedOpacity;
    /**
     * Columns per row, used by the inner build loop and the icon width; the row counts and the
     * item index in addContent use a literal 2 alongside it.
     */
    private int maxElementForLine = 2;
    /**
     * When true, addContent renders only the access-check message instead of icons.
     */
    private boolean isCheckingPermission = false;
    /**
     * Lets refresh queue one rebuild at a time; it is reset only after the queued rebuild finishes
     * without an exception.
     */
    private boolean refreshing = false;
    /**
     * Optional; when its panel properties carry positive sizes, they override the computed icon
     * size and the default font size.
     */
    private ControlPanel controlPanel = null;
    private boolean locked = false;
    /**
     * Null until getLayoutForAndroid succeeds; refresh and setCheckingPermission do nothing while
     * it is null.
     */
    private Object rootContainer;

    public IconPanel(String id) {
        super(id);
        lockedOpacity = 0.6f;
        // Sets up MessageApp translations for the current locale before any status message is
        // rendered.
        MessageApp.initTranslationSetting(I18n.getLocale());
    }

    public void setControlPanel(ControlPanel controlPanel) {
        this.controlPanel = controlPanel;
    }

    @Override
    public Object getLayoutForAndroid() {

        // Reset on every call, so a failed build below returns null rather than an older
        // container.
        rootContainer = null;
        try {

            rootContainer = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");
            // Height is the panel height minus 10. The id is derived from the button count, e.g. 4
            // buttons give id 104.
            AndroidBuilder.layouts.adjustSize(rootContainer, -1, getSize().getHeight() - 10);
            AndroidBuilder.views.setId(rootContainer, buttons.size() + 100);
        } catch (Exception e) {
            Log.error("EXCEPTION : " + e.getMessage(), e);
        }

        // The container is returned at once while the content is built in the background;
        // addContent posts each finished row to the UI thread itself, and the daemon flag keeps
        // this thread from holding the JVM open.
        Thread thread = new Thread(this::addContent);
        thread.setDaemon(true);
        thread.start();

        return rootContainer;
    }

    @Override
    public synchronized void refresh() {
        if (rootContainer != null) {
            synchronized (rootContainer) {
                if (!refreshing) {
                    refreshing = true;

                    try {
                        AndroidBuilder.runOnUiThread(() -> {
                            synchronized (IconPanel.this) {
                                try {
                                    // Clearing first keeps rebuilt rows from being stacked under
                                    // the old ones.
                                    AndroidBuilder.layouts.clearViews(rootContainer);
                                    addContent();
                                    // If clearing or building throws, the flag stays true and
                                    // later refresh calls skip their rebuild.
                                    refreshing = false;
                                } catch (Exception e) {
                                    Log.error("EXCEPTION ICON PANEL REFRESH : " + e.getMessage(), e);
                                }
                            }
                        });
                    } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                        Log.error("EXCEPTION ICON PANEL REFRESH UI THREAD : " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Renders one of three states: access-check message, no-permissions message, or rows of icons.
     * Rows are built off the UI thread and attached to the root through runOnUiThread.
     * Synchronized, so it serialises with refresh's task and with the click handlers reading
     * buttonViews.
     */
    private synchronized void addContent() {
        try {
            if (isCheckingPermission()) {

                addSimpleLabel(MessageApp.MSG_CHECK_ACCESS.toString());

            } else {

                // Cleared so view indexes restart at 0 and line up with a fresh
                // getButtonsToDisplay list.
                buttonViews.clear();

                // getButtonsToDisplay runs twice here and disables any favourite-index-3 button
                // each time; the second call's list is the one used for layout.
                if (hasEnabledElements() && !getButtonsToDisplay().isEmpty()) {
                    ArrayList<IconButton> elements = getButtonsToDisplay();
                    // For an odd count a disabled blank entry with an empty icon path is inserted;
                    // it never gets a view, so it leaves one item alone on its row. With 3
                    // elements [A,B,C] it becomes [blank,A,B,C]: row 0 shows A alone, row 1 shows
                    // B and C. With 5 it goes at index 2, so the third item sits alone on the
                    // middle row. Other odd counts, e.g. 1 or 7, get no blank.
                    if (elements.size() % maxElementForLine != 0) {
                        IconButton empty = new IconButton("EMPTY", "", null);
                        empty.setEnabled(false);
                        if (elements.size() == 3) {
                            elements.add(0, empty);
                        } else if (elements.size() == 5) {
                            elements.add(2, empty);
                        }
                    }
                    // Row count comes from every stored button, enabled or not: ceil(size/2), e.g.
                    // 5 buttons give 3 rows. Rows past the end of elements build nothing and are
                    // not attached.
                    for (int i = 0; i < getNumberOfRowRequired(); i++) {

                        Object rowContainer = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");

                        // Row height divides the panel height minus 20 by the rows needed for
                        // enabled buttons, e.g. (420-20)/2 = 200 for 4 enabled; hasEnabledElements
                        // above keeps that divisor above zero.
                        AndroidBuilder.layouts.adjustSize(rowContainer, -1, (getSize().getHeight() - 20) / getNumberOfRowRequiredForSize());

                        boolean hasButtonToShow = false;

                        for (int j = 0; j < maxElementForLine; j++) {

                            // Row-major index with two columns: row 1, column 0 reads element 2.
                            int currentIndex = i * 2 + j;

                            // Skips indexes past the list and any entry with an empty icon path,
                            // which includes the blank padding entry.
                            if (currentIndex < elements.size() && !elements.get(currentIndex).getIconPath().equalsIgnoreCase("")) {

                                if (elements.get(currentIndex).isEnabled()) {
                                    hasButtonToShow = true;
                                }

                                Object applicationItem = AndroidBuilder.layouts.getContainer("CENTER", "VERTICAL");

                                // Recorded before the enabled check, so every built item takes a
                                // slot in buttonViews even when it is not attached to the row.
                                buttonViews.add(applicationItem);

                                // Default size fits the cell; a positive configured pixel size
                                // replaces it after conversion to int through BigDecimal.
                                int iconSize = getIconSize();

                                if (controlPanel != null && controlPanel != null && controlPanel.getPanelProperties() != null) {
                                    if (controlPanel.getPanelProperties().getIconSizeInPx() > 0) {
                                        iconSize = new BigDecimal(controlPanel.getPanelProperties().getIconSizeInPx()).intValue();
                                    }
                                }

                                // Each item takes half the panel width, one of the two columns.
                                AndroidBuilder.layouts.adjustSize(applicationItem, getSize().getWidth() / 2, -1);

                                Object icon = null;
                                icon = AndroidBuilder.widgets.getImage(elements.get(currentIndex).getIconPath(), iconSize, iconSize);

                                if (locked) {
                                    AndroidBuilder.views.setOpacity(icon, lockedOpacity);
                                }

                                AndroidBuilder.views.addView(applicationItem, icon);

                                // A label is added only for non-empty text, in white, at size 11
                                // unless a positive configured font size replaces it.
                                if (!elements.get(currentIndex).getText().isEmpty()) {

                                    Object label = AndroidBuilder.widgets.getLabel(elements.get(currentIndex).getText());
                                    AndroidBuilder.layouts.setGravity(label, "CENTER");
                                    AndroidBuilder.layouts.adjustSize(label, -1, -2);
                                    AndroidBuilder.widgets.setTextColor(label, "255,255,255,255");

                                    if (locked) {
                                        AndroidBuilder.views.setOpacity(label, lockedOpacity);
                                    }

                                    int fontSize = 11;
                                    if (controlPanel != null && controlPanel.getPanelProperties() != null && controlPanel.getPanelProperties().getFontSizeInPx() > 0) {
                                        fontSize = new BigDecimal(controlPanel.getPanelProperties().getFontSizeInPx()).intValue();
                                    }

                                    AndroidBuilder.widgets.setTextSize(label, fontSize);

                                    AndroidBuilder.views.addView(applicationItem, label);

                                }

                                // Only enabled items are attached to the row.
                                if (elements.get(currentIndex).isEnabled()) {
                                    AndroidBuilder.views.addView(rowContainer, applicationItem);
                                }
                            }
                        }

                        // Rows without any enabled item are not attached; attachment goes through
                        // runOnUiThread because this method may run on the background thread.
                        if (hasButtonToShow) {
                            AndroidBuilder.runOnUiThread(() -> {
                                try {
                                    AndroidBuilder.views.addView(rootContainer, rowContainer);
                                } catch (Exception e) {
                                    Log.error("Exception adding view on Icon panel", e);
                                }
                            });
                        }
                    }

                } else {
                    // Reached when no stored button is enabled or the display list is empty.
                    addSimpleLabel(MessageApp.MSG_NO_PERMISSIONS.toString());
                }

            }
            // Runs after every rebuild, whichever state was rendered.
            cleanList();
        } catch (Exception e) {
            Log.error("EXCEPTION : " + e.getMessage(), e);
        }
    }

    /**
     * Builds a centred white label of size 18 and posts its attachment to the root container on
     * the UI thread; build failures are only logged.
     */
    private void addSimpleLabel(String label) {
        try {
            Object statusLabel = AndroidBuilder.widgets.getLabel(label);
            AndroidBuilder.layouts.setGravity(statusLabel, "CENTER");
            AndroidBuilder.widgets.setTextSize(statusLabel, 18.0f);
            AndroidBuilder.widgets.setTextColor(statusLabel, "255,255,255,255");
            AndroidBuilder.runOnUiThread(() -> {
                try {
                    AndroidBuilder.views.addView(rootContainer, statusLabel);
                } catch (Exception e) {
                    Log.error("Exception adding view on Icon panel", e);
                }
            });
        } catch (Exception e) {
            Log.error("EXCEPTION (SIMPLE LABEL ON ICON PANEL) : " + e.getMessage(), e);
        }
    }

    /**
     * Collects first and removes afterwards, so every stored button whose icon path is empty is
     * dropped.
     */
    protected void cleanList() {
        ArrayList<IconButton> toRemove = new ArrayList<>();
        for (IconButton panel : buttons) {
            if (panel.getIconPath().isEmpty()) {
                toRemove.add(panel);
            }
        }
        buttons.removeAll(toRemove);
    }

    /**
     * Smaller of column width and row height, minus a 20 px margin: width 400, height 420 and 4
     * enabled buttons give min(200, 200) - 20 = 180.
     */
    private int getIconSize() {
        int iconSize = Math.min(getSize().getWidth() / maxElementForLine, (getSize().getHeight() - 20) / getNumberOfRowRequiredForSize());
        return (iconSize - 20);
    }

    /**
     * A button already present by equals is not added twice; returns this so calls can be chained.
     */
    public IconPanel withIcon(IconButton button) {
        if (!buttons.contains(button)) {
            buttons.add(button);
        }
        return this;
    }

    /**
     * Returns the live list, so changes made by callers affect the next rebuild.
     */
    public CopyOnWriteArrayList<IconButton> getButtons() {
        return buttons;
    }

    /**
     * Counts every stored button, e.g. 3 give ceil(1.5) = 2 rows.
     */
    private int getNumberOfRowRequired() {
        return (int) Math.ceil((float) (buttons.size()) / 2);
    }

    /**
     * Same rounding as above, but over enabled buttons only.
     */
    private int getNumberOfRowRequiredForSize() {
        return (int) Math.ceil((float) (getNumberOfDisplayedButtons()) / 2);
    }

    private int getNumberOfDisplayedButtons() {
        int count = 0;
        for (IconButton b1 : buttons) {
            if (b1.isEnabled()) {
                count++;
            }
        }
        return count;
    }

    private boolean hasEnabledElements() {
        for (IconButton button : buttons) {
            if (button.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    public boolean isCheckingPermission() {
        return isCheckingPermission;
    }

    public void setCheckingPermission(boolean isCheckingPermission) {
        this.isCheckingPermission = isCheckingPermission;
        if (rootContainer != null) {
            try {
                AndroidBuilder.runOnUiThread(() -> {
                    try {
                        AndroidBuilder.layouts.clearViews(rootContainer);
                    } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                        Log.error("EXCEPTION REMOVE CHILD ON CHECK PERMISSION CHANGED UI TREAD EXEC", e);
                    }
                });
            } catch (Exception e) {
                Log.error("EXCEPTION REMOVE CHILD ON CHECK PERMISSION CHANGED UI THREAD CALL", e);
            }
        }


    }

    public void manageLocking(boolean locked) {
        this.locked = locked;
        refresh();
    }

    /**
     * Also mutates the stored buttons: any with favourite index 3 is disabled for good. Keeps
     * enabled buttons, drops later ones whose id matches an earlier one ignoring case, and sorts
     * by ascending favourite index; Collections.sort is stable, so ties keep list order.
     */
    private synchronized ArrayList<IconButton> getButtonsToDisplay() {
        ArrayList<IconButton> toShow = new ArrayList<>();

        for (IconButton button : getButtons()) {

            if (button.getFavoriteIndex() == 3) {
                button.setEnabled(false);
            }

            if (button.isEnabled()) {
                boolean contained = false;

                for (IconButton added : toShow) {
                    if (button.getId().equalsIgnoreCase(added.getId())) {
                        contained = true;
                        break;
                    }
                }
                if (!contained) {
                    toShow.add(button);
                }
            }
        }

        Collections.sort(toShow, new Comparator<IconButton>() {
            @Override
            public int compare(IconButton b1, IconButton b2) {
                return (b1.getFavoriteIndex() - b2.getFavoriteIndex());
            }
        });
        return toShow;
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public synchronized void performClick(Object view) throws AndroidException {

        if (buttonViews.contains(view)) {

            IconButton iconButton = getButtonsToDisplay().get(buttonViews.indexOf(view));

            if (iconButton != null) {
                iconButton.getClickHandler().performClick(iconButton.getId());
            }
        }
    }

    @Override
    public synchronized void performSingleTapUp(Object view, Object event) throws AndroidException {
        try {

            int tapPositionX = (int) ((Float) Class.forName("android.view.MotionEvent").getDeclaredMethod("getX").invoke(event)).floatValue();
            int tapPositionY = (int) ((Float) Class.forName("android.view.MotionEvent").getDeclaredMethod("getY").invoke(event)).floatValue();

            // With five views, padding leaves the third item alone: views 0 and 1 share row 0,
            // view 2 is alone, views 3 and 4 share the last row. Parity would put view 3 in the
            // right column, so it is tested unshifted and view 4 shifted.
            if (buttonViews.size() == 5) {

                for (Object v : buttonViews) {

                    if (buttonViews.indexOf(v) == 3) {
                        if (AndroidBuilder.views.contains(v, tapPositionX, tapPositionY)) {

                            IconButton iconButton = getButtonsToDisplay().get(buttonViews.indexOf(v));
                            if (iconButton != null) {
                                iconButton.getClickHandler().performClick(iconButton.getId());
                            }
                        }
                    } else if (buttonViews.indexOf(v) == 4) {
                        if (AndroidBuilder.views.contains(v, tapPositionX - getSize().getWidth() / 2, tapPositionY)) {

                            IconButton iconButton = getButtonsToDisplay().get(buttonViews.indexOf(v));
                            if (iconButton != null) {
                                iconButton.getClickHandler().performClick(iconButton.getId());
                            }
                        }
                    } else if (buttonViews.indexOf(v) % 2 != 0) {
                        if (AndroidBuilder.views.contains(v, tapPositionX - getSize().getWidth() / 2, tapPositionY)) {

                            IconButton iconButton = getButtonsToDisplay().get(buttonViews.indexOf(v));
                            if (iconButton != null) {
                                iconButton.getClickHandler().performClick(iconButton.getId());
                            }
                        }
                    } else {
                        if (AndroidBuilder.views.contains(v, tapPositionX, tapPositionY)) {

                            IconButton iconButton = getButtonsToDisplay().get(buttonViews.indexOf(v));
                            if (iconButton != null) {
                                iconButton.getClickHandler().performClick(iconButton.getId());
                            }
                        }
                    }

                }
            } else {


                // With three views the first one is alone and centred on its row, so only index
                // 2 sits in the right column.
                for (Object v : buttonViews) {

                    if (buttonViews.size() == 3 ? buttonViews.indexOf(v) == 2 : buttonViews.indexOf(v) % 2 != 0) {
                        if (AndroidBuilder.views.contains(v, tapPositionX - getSize().getWidth() / 2, tapPositionY)) {

                            IconButton iconButton = getButtonsToDisplay().get(buttonViews.indexOf(v));
                            if (iconButton != null) {
                                iconButton.getClickHandler().performClick(iconButton.getId());
                            }
                        }
                    } else {
                        if (AndroidBuilder.views.contains(v, tapPositionX, tapPositionY)) {

                            IconButton iconButton = getButtonsToDisplay().get(buttonViews.indexOf(v));
                            if (iconButton != null) {
                                iconButton.getClickHandler().performClick(iconButton.getId());
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Any failure, including the reflective MotionEvent calls, is logged and the tap is
            // dropped.
            Log.error(e.getMessage(), e);
        }
    }

    /**
     * Swipes are accepted and ignored in both directions.
     */
    @Override
    public void performSwipeLeft(Object view) throws AndroidException {
    }

    @Override
    public void performSwipeRight(Object view) throws AndroidException {
    }

    /**
     * Logs each button's id, optional parameter and enabled flag at debug level as a side effect,
     * then returns a fixed text.
     */
    @Override
    public String toString() {
        for (IconButton button : buttons) {
            Log.debug(button.getId() + "  : " + button.getOptionalParam() + " : " + button.isEnabled());
        }

        return "IconPanel{" +
                "}";
    }
}
