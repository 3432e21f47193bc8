/*
 * Holds the widgets' fixed texts as shared I18nString constants, plus one static call that passes
 * the translation locale to I18n.
 */
package fr.renvovex.widgets.shared;

import fr.renvovex.i18n.cmbase.I18n;
import fr.renvovex.i18n.model.I18nString;

import java.util.Locale;

/**
 * Texts of the widgets, in the library's language; each is translated when read.
 */
public final class MessageApp {

    /**
     * The source texts are written in French; each constant is created once when the class loads
     * and is shared by every widget that reads it.
     */
    public static final I18nString BTN_CANCEL = new I18nString("Annuler");
    public static final I18nString BTN_VALIDATE = new I18nString("Valider");
    public static final I18nString NOT_CONNECTED = new I18nString("Non connect\u00e9");
    public static final I18nString INVALID_LICENSE = new I18nString("Licence invalide");
    public static final I18nString STATUS = new I18nString("Statut");
    public static final I18nString READY = new I18nString("Pr\u00eat");
    public static final I18nString DEPOSITS = new I18nString("D\u00e9p\u00f4ts");
    public static final I18nString DOORS = new I18nString("Portes");
    public static final I18nString CLAIM = new I18nString("Disponible");
    public static final I18nString LOW_STOCK = new I18nString("Stock bas");
    public static final I18nString HIGH_STOCK = new I18nString("Stock haut");
    public static final I18nString URGENT_MESSAGE = new I18nString("Message urgent");
    public static final I18nString STOCKS = new I18nString("Stocks");
    public static final I18nString INVENTORY = new I18nString("Inventaire");
    public static final I18nString MSG_CHECK_ACCESS = new I18nString("V\u00e9rification des droits...");
    public static final I18nString MSG_NO_PERMISSIONS = new I18nString("Aucune permission");
    public static final I18nString MSG_INVALID_SESSION = new I18nString("Session invalide, reconnexion");

    /**
     * Private, so the class only serves as a holder of constants and is never instantiated.
     */
    private MessageApp() {
    }

    /**
     * Texts read on the calling thread are translated for this locale.
     */
    public static void initTranslationSetting(Locale locale) {
        // The locale goes straight to I18n with no check here; texts already read before this call
        // keep the translation they had.
        I18n.setLocale(locale);
    }
}
