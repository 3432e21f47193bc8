package fr.renvovex.i18n.model;

/**
 * A value put in place of the next "%s" of an I18nString.
 */
public class I18nSimpleArgument {

    private final String value;

    public I18nSimpleArgument(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
