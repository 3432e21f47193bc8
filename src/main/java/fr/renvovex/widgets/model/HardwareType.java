package fr.renvovex.widgets.model;

/**
 * Kinds of hardware a SelectHardwareDialog lists, with the icon shown on each row.
 */
public enum HardwareType {
    UNKNOWN("/icons/hardware_unknown.png");

    private final String iconPath;

    HardwareType(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getIconPath() {
        return iconPath;
    }
}
