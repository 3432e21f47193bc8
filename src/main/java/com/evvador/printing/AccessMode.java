/*
 * Names the two access modes, Local and Distant.
 */
package com.evvador.printing;

public enum AccessMode {
    Local, Distant
}
