package fr.renvovex.widgets.model;

import fr.renvovex.android.libraries.event.AndroidClickHandler;

/**
 * A button of an IconPanel: its id, its icon, and the handler its clicks go to (performClick
 * receives the button's id). A button tied to a controlled function is enabled only when the
 * user may run that function.
 */
public class IconButton {

    private final String id;
    private final String iconPath;
    private final AndroidClickHandler clickHandler;
    private String text = "";
    private Object associatedFunction = null;
    private int favoriteIndex = 0;
    private String optionalParam = "";
    private boolean enabled = true;

    public IconButton(String id, String iconPath, AndroidClickHandler clickHandler) {
        this.id = id;
        this.iconPath = iconPath;
        this.clickHandler = clickHandler;
    }

    public String getId() {
        return id;
    }

    public String getIconPath() {
        return iconPath;
    }

    public AndroidClickHandler getClickHandler() {
        return clickHandler;
    }

    public String getText() {
        return text;
    }

    public Object getAssociatedFunction() {
        return associatedFunction;
    }

    public int getFavoriteIndex() {
        return favoriteIndex;
    }

    public String getOptionalParam() {
        return optionalParam;
    }

    public void setOptionalParam(String optionalParam) {
        this.optionalParam = optionalParam;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
