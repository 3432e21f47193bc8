package fr.renvovex.i18n.model;

/**
 * Translates keys. With no translation bundle shipped (see BundleManager), a key reads as itself.
 */
public class I18nDynamic {

    private static I18nDynamic instance;

    public static synchronized I18nDynamic getInstance() {
        if (instance == null) {
            instance = new I18nDynamic();
        }
        return instance;
    }

    public String getTranslation(String key, String keyForClassAndMethod, int quantity) {
        return key;
    }
}
