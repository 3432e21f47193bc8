/*
 * Three panel states: offline, online, or with an invalid license.
 */
package fr.renvovex.widgets.model;

public enum PanelState {
    OFFLINE, ONLINE, INVALID_LICENSE
}
