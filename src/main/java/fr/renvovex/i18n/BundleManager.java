package fr.renvovex.i18n;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The translation bundles. This build ships none: the texts show in the language they are
 * written in, the default locale's.
 */
public class BundleManager {

    private final CopyOnWriteArrayList<Locale> availableLocale = new CopyOnWriteArrayList<>();

    BundleManager() {
        availableLocale.add(Locale.getDefault());
    }

    public CopyOnWriteArrayList<Locale> getAvailableLocale() {
        return availableLocale;
    }
}
