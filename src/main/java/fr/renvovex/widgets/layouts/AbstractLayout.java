package fr.renvovex.widgets.layouts;

import fr.renvovex.android.libraries.model.Dimension;

import java.util.List;

/**
 * A panel of the control panel, with its id and size, built as an Android view.
 */
public abstract class AbstractLayout {

    private final String id;
    private Dimension size = new Dimension(0, 0);
    private boolean enabled = true;

    protected AbstractLayout(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Dimension getSize() {
        return size;
    }

    public void setSize(Dimension size) {
        this.size = size;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract Object getLayoutForAndroid();

    public abstract void refresh();

    /**
     * @return the id of the enabled panel after the given one, going round; the given id when it
     * is not in the list or no other panel is enabled
     */
    public static String getNextId(List<? extends AbstractLayout> panels, String currentId) {
        return getIdAtOffset(panels, currentId, 1);
    }

    /**
     * @return the id of the enabled panel before the given one, going round
     */
    public static String getPreviousId(List<? extends AbstractLayout> panels, String currentId) {
        return getIdAtOffset(panels, currentId, -1);
    }

    private static String getIdAtOffset(List<? extends AbstractLayout> panels, String currentId, int offset) {
        int current = -1;
        for (int i = 0; i < panels.size(); i++) {
            if (panels.get(i).getId().equalsIgnoreCase(currentId)) {
                current = i;
            }
        }
        if (current >= 0) {
            for (int step = 1; step < panels.size(); step++) {
                AbstractLayout panel = panels.get(Math.floorMod(current + offset * step, panels.size()));
                if (panel.isEnabled()) {
                    return panel.getId();
                }
            }
        }
        return currentId;
    }
}
