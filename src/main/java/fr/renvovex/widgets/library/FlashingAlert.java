package fr.renvovex.widgets.library;

import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.core.logs.Log;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The coloured frame that flashes round the status panel while the device waits for the user
 * (output tray to empty, interactive device active). Each alert flashes between two colours.
 */
public class FlashingAlert {

    private final HashMap<String, String[]> supportedAlerts = new HashMap<>();
    private final CopyOnWriteArrayList<String> currentStates = new CopyOnWriteArrayList<>();

    /**
     * @param name        "empty", a state name, or "both" for two states at once
     * @param firstColor  colour of the first phase
     * @param secondColor colour of the second phase
     * @param background  background colour inside the frame
     */
    public void addSupportedAlert(String name, String firstColor, String secondColor, String background) {
        supportedAlerts.put(name, new String[]{firstColor, secondColor, background});
    }

    public CopyOnWriteArrayList<String> getCurrentStates() {
        return currentStates;
    }

    /**
     * Puts on the view the alert matching the current states and starts its flashing.
     */
    public void manageAnimation(Object view) {
        String alert = currentStates.size() > 1 ? "both" : currentStates.isEmpty() ? "empty" : currentStates.get(0);
        String[] colors = supportedAlerts.get(alert);
        if (colors == null || view == null) {
            return;
        }
        try {
            Object first = AndroidBuilder.views.getDrawableWithCorner(20f, colors[2], colors[0], 5);
            Object second = AndroidBuilder.views.getDrawableWithCorner(20f, colors[2], colors[1], 5);
            Object transition = AndroidBuilder.views.getTransitionFromDrawables(first, second);
            AndroidBuilder.views.setTransitionBackgroundWithCorner(view, transition);
            transition.getClass().getMethod("startTransition", Integer.TYPE).invoke(transition, 500);
        } catch (Exception e) {
            Log.error("EXCEPTION ON FLASHING ALERT", e);
        }
    }
}
