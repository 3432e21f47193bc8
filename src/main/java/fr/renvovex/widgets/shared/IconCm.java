package fr.renvovex.widgets.shared;

/**
 * Ids of the control panel's icon panels.
 */
public final class IconCm {

    public static final String PANEL_STOCKS_ID = "PANEL_STOCKS";
    public static final String PANEL_ADMINISTRATION_ID = "PANEL_ADMINISTRATION";

    private IconCm() {
    }
}
