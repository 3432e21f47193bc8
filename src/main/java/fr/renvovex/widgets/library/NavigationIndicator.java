/*
 * Keeps the ordered ids of the panels one can navigate between, plus the active one, and draws
 * them as a horizontal row of dot labels, with the active dot given a different colour.
 * getLayoutForAndroid must run before anything is drawn. Until it creates the container,
 * setActiveId only records the id, and position and visibility calls do nothing. Each redraw
 * clears the row and rebuilds every dot.
 */
package fr.renvovex.widgets.library;

import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.core.logs.Log;
import fr.renvovex.widgets.exception.WidgetException;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The row of dots under the control panel, one per panel one can swipe to; the active panel's
 * dot is opaque.
 */
public class NavigationIndicator {

    /**
     * A copy-on-write list, so drawDots can iterate it while another thread registers a panel.
     */
    private final CopyOnWriteArrayList<String> panelIdList = new CopyOnWriteArrayList<>();
    /**
     * An empty string means no panel is set as active. The getter then falls back to the first
     * registered id.
     */
    private String currentActive = "";
    private Object layout;

    public CopyOnWriteArrayList<String> getPanelIdList() {
        return panelIdList;
    }

    public void registerPanelForNavigation(String panelId) {
        // Duplicates are ignored, so each panel gets one dot, in registration order.
        if (!panelIdList.contains(panelId)) {
            panelIdList.add(panelId);
        }
    }

    /**
     * @return the active panel's id, the first registered one when none was set
     */
    public String getCurrentActive() {
        // The fallback is stored, so it stays the active panel when more panels register later.
        if (currentActive.isEmpty() && !panelIdList.isEmpty()) {
            currentActive = panelIdList.get(0);
        }
        return currentActive;
    }

    public void setActiveId(String panelId) throws WidgetException {
        // This check is case sensitive, while drawDots compares ids ignoring case.
        if (!panelIdList.contains(panelId)) {
            throw new WidgetException("Panel not registered for navigation : " + panelId);
        }
        currentActive = panelId;
        // Redraws at once, which does nothing if the layout is not built yet.
        drawDots();
    }

    public Object getLayoutForAndroid() {
        try {
            // Each call creates a fresh container and replaces the stored reference, so later
            // redraws, moves and visibility changes act only on the newest one.
            layout = AndroidBuilder.layouts.getContainer("CENTER", "HORIZONTAL");
            drawDots();
        } catch (Exception e) {
            Log.error("EXCEPTION ON NAVIGATION INDICATOR", e);
        }
        return layout;
    }

    public void adjustPosition(int y) {
        try {
            if (layout != null) {
                AndroidBuilder.views.setTranslationY(layout, y);
            }
        } catch (Exception e) {
            Log.error("EXCEPTION ON NAVIGATION INDICATOR POSITION", e);
        }
    }

    public void manageVisibility(boolean visible) {
        try {
            if (layout != null) {
                // 0 = VISIBLE, 8 = GONE
                AndroidBuilder.views.setVisibility(layout, visible ? 0 : 8);
            }
        } catch (Exception e) {
            Log.error("EXCEPTION ON NAVIGATION INDICATOR VISIBILITY", e);
        }
    }

    private void drawDots() {
        // There is nothing to draw into before getLayoutForAndroid has run.
        if (layout == null) {
            return;
        }
        try {
            AndroidBuilder.layouts.clearViews(layout);
            for (String panelId : panelIdList) {
                Object dot = AndroidBuilder.widgets.getLabel("\u25CF");
                // Calling getCurrentActive here can make the first registered panel the active one
                // if none was set.
                AndroidBuilder.widgets.setTextColor(dot, panelId.equalsIgnoreCase(getCurrentActive()) ? "255,255,255,255" : "255,255,255,90");
                AndroidBuilder.views.addView(layout, dot);
            }
        } catch (Exception e) {
            Log.error("EXCEPTION ON NAVIGATION DOTS", e);
        }
    }
}
