/*
 * Three platform values: unsupported, Android and Gluon, nothing more.
 */
package fr.renvovex.widgets.model;

public enum TargetPlatform {
    UNSUPPORTED, ANDROID, GLUON
}
