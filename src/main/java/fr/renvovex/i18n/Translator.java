/*
 * Lazily created single instance that holds the one BundleManager, whose available locales start
 * with the default locale.
 */
package fr.renvovex.i18n;

/**
 * Entry point of the translations: holds the bundle manager.
 */
public class Translator {

    private static Translator instance;

    private final BundleManager bundleManager = new BundleManager();

    private Translator() {
    }

    /**
     * Synchronized so that two threads arriving first at the same time cannot each create an
     * instance.
     */
    public static synchronized Translator getInstance() {
        if (instance == null) {
            instance = new Translator();
        }
        return instance;
    }

    public BundleManager getBundleManager() {
        return bundleManager;
    }
}
