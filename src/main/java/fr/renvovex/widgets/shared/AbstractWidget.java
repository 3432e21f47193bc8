package fr.renvovex.widgets.shared;

import java.lang.reflect.InvocationTargetException;

/**
 * A widget of the library, built and refreshed for the platform it runs on: Android, through
 * AndroidBuilder, or Gluon (JavaFX).
 */
public abstract class AbstractWidget {

    private final String id;

    protected AbstractWidget(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * @return the root Android view of the widget
     */
    public abstract Object buildForAndroid();

    /**
     * @return the root JavaFX node of the widget
     */
    public abstract Object buildForGluon();

    protected abstract void refreshForAndroid() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, ClassNotFoundException;

    protected abstract void refreshForGluon();
}
