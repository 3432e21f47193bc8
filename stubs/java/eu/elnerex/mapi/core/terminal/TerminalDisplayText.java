/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: the lines shown on one terminal screen.
 */
package eu.elnerex.mapi.core.terminal;

import java.util.List;

public class TerminalDisplayText {
    private final TerminalDisplayTextWindow window;
    private final List<String> lines;

    public TerminalDisplayText(TerminalDisplayTextWindow window, List<String> lines) {
        this.window = window;
        this.lines = lines;
    }
}
