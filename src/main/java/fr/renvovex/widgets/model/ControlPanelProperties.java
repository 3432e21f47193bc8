/*
 * Holds the display and behaviour settings of a control panel, filled through chained with* calls
 * that each set one value and return the same instance, then read back through getters. Expanded
 * sizes are kept per orientation in a map that the constructor seeds for VERTICAL and HORIZONTAL.
 * getOpenedWidth and getOpenedHeight look up the current orientation in that map and fall back to
 * 0 by 0 when it has no entry. Dialog sizes live in a second map that starts empty. The
 * saved-message count is not stored here but written straight into the shared MessageManager
 * instance.
 */
package fr.renvovex.widgets.model;

import fr.renvovex.android.libraries.model.Dimension;
import fr.renvovex.widgets.library.MessageManager;

import java.util.HashMap;

public class ControlPanelProperties {

    public enum OpeningMode {
        COMPACT, EXPANDED
    }

    private int autoCloseDelay = 0;

    private Orientation orientation = Orientation.AUTO;
    private int compactSideLength = 60;
    private int openedWidth = 160;
    private int openedHeight = 190;

    /**
     * Stays within 0 to 1 inclusive, because withOpacity rejects anything outside that range.
     */
    private float opacity = 1f;
    private boolean noGui = false;

    private float fontSizeInPx = 0f;
    private float iconSizeInPx = 0f;

    private boolean customSizing = false;
    private boolean compactModeDisabled = false;

    /**
     * Keyed by orientation. AUTO has no entry until the deprecated int overload of
     * withDimensionWhenExpanded writes one. So with the default AUTO orientation, getDimension
     * finds neither VERTICAL nor HORIZONTAL matching and getOpenedWidth returns 0.
     */
    private final HashMap<Orientation, Dimension> expandedDimensions = new HashMap<>();
    /**
     * Starts empty, so getDialogsDimension returns 0 by 0 for every orientation until
     * withDialogMaxDimension sets one.
     */
    private final HashMap<Orientation, Dimension> dialogsDimensions = new HashMap<>();

    private OpeningMode openingMode = OpeningMode.COMPACT;

    public ControlPanelProperties() {
        expandedDimensions.put(Orientation.VERTICAL, new Dimension(160, 190));
        expandedDimensions.put(Orientation.HORIZONTAL, new Dimension(190, 160));
    }

    public ControlPanelProperties withAutoCloseDelay(int value) {
        this.autoCloseDelay = value;
        return this;
    }

    public ControlPanelProperties withOrientation(Orientation orientation) {
        this.orientation = orientation;
        return this;
    }

    public ControlPanelProperties withCompactSideLength(int sideSize) {
        this.compactSideLength = sideSize;
        return this;
    }

    @Deprecated
    public ControlPanelProperties withDimensionWhenExpanded(int width, int height) {
        this.openedWidth = width;
        this.openedHeight = height;
        expandedDimensions.put(Orientation.AUTO, new Dimension(width, height));
        expandedDimensions.put(Orientation.VERTICAL, new Dimension(width, height));
        expandedDimensions.put(Orientation.HORIZONTAL, new Dimension(width, height));
        setCustomSizing(true);
        return this;
    }

    /**
     * Replaces only the entry for the given orientation; the other orientations keep their sizes.
     * Like the other overload it marks custom sizing, and nothing here ever sets it back to false.
     */
    public ControlPanelProperties withDimensionWhenExpanded(Dimension dimension, Orientation orientation) {
        expandedDimensions.put(orientation, dimension);
        setCustomSizing(true);
        return this;
    }

    public ControlPanelProperties withDialogMaxDimension(Dimension dimension, Orientation orientation) {
        dialogsDimensions.put(orientation, dimension);
        return this;
    }

    public ControlPanelProperties withOpacity(float opacity) {
        // Both ends are allowed: 0 and 1 pass, while -0.1 or 1.01 throws.
        if (opacity < 0f || opacity > 1f) {
            throw new IllegalArgumentException("The scale is 0.0 to 1.0 (0% to 100% default 100%)");
        }
        this.opacity = opacity;
        return this;
    }

    public ControlPanelProperties withOpeningMode(OpeningMode openingMode) {
        this.openingMode = openingMode;
        return this;
    }

    /**
     * Changes a process-wide value in MessageManager, so it affects every user of that manager,
     * not only this object.
     */
    public ControlPanelProperties withMessageSaved(int value) {
        MessageManager.getInstance().setNbMessageSaved(value);
        return this;
    }

    public ControlPanelProperties withCompactModeDisabled(boolean disabled) {
        this.compactModeDisabled = disabled;
        return this;
    }

    public ControlPanelProperties withNoGUI(boolean value) {
        this.noGui = value;
        return this;
    }

    public ControlPanelProperties withCustomFontSize(float sizeInPx) {
        this.fontSizeInPx = sizeInPx;
        return this;
    }

    public ControlPanelProperties withCustomIconSize(float sizeInPx) {
        this.iconSizeInPx = sizeInPx;
        return this;
    }

    public int getAutoCloseDelay() {
        return autoCloseDelay;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public int getCompactSideLength() {
        return compactSideLength;
    }

    public int getOpenedWidth() {
        return getDimension(orientation).getWidth();
    }

    public int getOpenedHeight() {
        return getDimension(orientation).getHeight();
    }

    /**
     * Scans the keys with equals rather than calling get directly. A missing orientation yields a
     * new 0 by 0 Dimension instead of null, so callers can read width and height without a null
     * check.
     */
    private Dimension getDimension(Orientation orientation) {
        for (Orientation o : expandedDimensions.keySet()) {
            if (o.equals(orientation)) {
                return expandedDimensions.get(o);
            }
        }

        return new Dimension(0, 0);
    }

    public Dimension getDialogsDimension(Orientation orientation) {
        for (Orientation o : dialogsDimensions.keySet()) {
            if (o.equals(orientation)) {
                return dialogsDimensions.get(o);
            }
        }

        return new Dimension(0, 0);
    }

    public float getOpacity() {
        return opacity;
    }

    public boolean hasNoGuiMode() {
        return noGui;
    }

    public float getFontSizeInPx() {
        return fontSizeInPx;
    }

    public float getIconSizeInPx() {
        return iconSizeInPx;
    }

    public boolean hasCustomSizing() {
        return customSizing;
    }

    private void setCustomSizing(boolean customSizing) {
        this.customSizing = customSizing;
    }

    public OpeningMode getOpeningMode() {
        return openingMode;
    }

    public boolean hasCompactModeDisabled() {
        return compactModeDisabled;
    }
}
