package fr.renvovex.android.libraries.utils;

/**
 * Animation helpers of the builder; none is used by this application yet.
 */
public class Animations {
}
