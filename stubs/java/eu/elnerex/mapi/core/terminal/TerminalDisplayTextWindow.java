/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: the terminal screens whose text can be set.
 */
package eu.elnerex.mapi.core.terminal;

public enum TerminalDisplayTextWindow {
    SCREEN_WAIT_FOR_CARD, SCREEN_AT_WAIT_FOR_FOLLOW_UP
}
