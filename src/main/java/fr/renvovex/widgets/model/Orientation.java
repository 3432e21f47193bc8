package fr.renvovex.widgets.model;

/**
 * Orientation of the control panel; AUTO follows the device's.
 */
public enum Orientation {
    AUTO, HORIZONTAL, VERTICAL
}
