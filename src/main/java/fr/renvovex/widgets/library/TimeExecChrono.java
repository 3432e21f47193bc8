package fr.renvovex.widgets.library;

import fr.renvovex.core.logs.Log;

/**
 * Logs the time elapsed since its creation at each step.
 */
public class TimeExecChrono {

    private final long start = System.currentTimeMillis();

    public void showExecutionTime(String step) {
        Log.debug(step + " : " + (System.currentTimeMillis() - start) + " ms");
    }
}
