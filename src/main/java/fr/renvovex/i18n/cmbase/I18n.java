package fr.renvovex.i18n.cmbase;

import fr.renvovex.core.logs.Log;
import fr.renvovex.i18n.Translator;
import fr.renvovex.i18n.model.I18nDynamic;
import fr.renvovex.i18n.model.I18nSimpleArgument;
import fr.renvovex.i18n.model.I18nString;

import java.lang.reflect.Field;
import java.util.Currency;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.StringUtils;

public abstract class I18n {
	private static final Thread initialThread = Thread.currentThread();
    private static final ConcurrentMap<Thread,Locale> registeredThread = new ConcurrentHashMap<>();

	public synchronized static String tr(final String a_key) {
		return I18n.tr(a_key, "");
	} //tr

	public synchronized static String tr(final String a_key, final String a_className) {
		return I18n.tr(a_key, a_className, 1);
	} //tr

	public synchronized static String tr(final String a_key, final String a_className, final int a_quantity, final String a_methodName) {
		final String l_keyForClassAndMethod = I18n.extractKeyForClassBundle(a_methodName, a_className) + a_key;
		return I18nDynamic.getInstance().getTranslation(a_key, l_keyForClassAndMethod, a_quantity);
	}

	public synchronized static String tr(final String a_key, final String a_className, final int a_quantity) {
		final String l_keyForClassAndMethod = I18n.extractKeyForClassBundle("", a_className) + a_key;
		return I18nDynamic.getInstance().getTranslation(a_key, l_keyForClassAndMethod, a_quantity);
	} //tr

	public static Thread getInitialThread() {
		return I18n.initialThread;
	} //getInitialThread

	/**
	 * Retourne la chaine de caractère formatée [methode|classe\u0004].
	 * Si la methode n'est pas renseignée, on utilise le nom complet
	 * de la premiere classe appelante hors I18n.
	 */
	private synchronized static String extractKeyForClassBundle(final String a_methodName, final String a_className) {
		if (StringUtils.isEmpty(a_methodName)) {
			final StackTraceElement[] l_allstackTraceElements = Thread.currentThread().getStackTrace();
			boolean l_dynamicContext = false;
			for (final StackTraceElement l_stackTraceElement : l_allstackTraceElements) {
				if (l_stackTraceElement.getClassName().equalsIgnoreCase(I18n.class.getName())) {
					l_dynamicContext = true;
				}
				if (l_dynamicContext
						&& !l_stackTraceElement.getClassName().equalsIgnoreCase(I18n.class.getName())) {
					return l_stackTraceElement.getClassName() + "|" + a_className + ((char)4);
				}
			}
			return "";
		} else {
			return a_methodName + "|" + a_className + ((char)4);
		}
	} //extractKeyForClassBundle

	/**
	 * Application local settings.
	 *
	 * @param locale local
	 */
    public synchronized static void setLocale(final Locale locale) {
        if(locale != null) {
			// Si la region (locale.getCountry()) est renseignée, on ne garde que la langue.
			if (!locale.getCountry().isEmpty()) {
				final Locale l_generalLocale = Locale.forLanguageTag(locale.getLanguage());
				I18n.setLocale(Thread.currentThread(), l_generalLocale);
			} else {
				I18n.setLocale(Thread.currentThread(), locale);
			}
        }
    } //setLocale

    /**
	 * Thread local settings. If locale is null, set System default locale.
	 *
	 * @param thread Owner thread
	 * @param locale Wanted local
	 */
	public synchronized static void setLocale(final Thread thread, final Locale locale) {
        if(locale == null) {
			I18n.registeredThread.put(thread, Locale.getDefault());
		} else {
			I18n.registeredThread.put(thread, locale);
		}
	}//setLocale

    public synchronized static void setAppLocale(final Locale locale) {
        setLocale(locale);
        final Set<Map.Entry<Thread,Locale>> l_set = I18n.registeredThread.entrySet();

        for (final Map.Entry<Thread,Locale> l_map : l_set) {
            I18n.setLocale(l_map.getKey(), locale);
        }
    }

    /**
     * Thread locale getters.
     *
     * @return
     * Thread locale
     */
    public synchronized static Locale getLocale() {
		return I18n.getLocale(Thread.currentThread());
	}

    public synchronized static Locale getLocale(final Thread a_thread) {
		if (I18n.isAndroidUnsupportedVersion()) {
			return I18n.registeredThread.containsKey(a_thread) ? I18n.registeredThread.get(a_thread) : Locale.getDefault();
		} else {
			return I18n.registeredThread.getOrDefault(a_thread, Locale.getDefault());
		}
	}

	public synchronized static Currency getCurrency() {
    	return I18n.getCurrency( I18n.getLocale() );
	}

	public synchronized static Currency getCurrency(final Locale locale) {
		Currency l_currency = null;
			try {
				l_currency = Currency.getInstance( I18n.getSafeLocaleForCurrency(locale) );
			} catch (final IllegalArgumentException e) {
				Log.error(e.getMessage());
			}

		return l_currency;
	}

	public synchronized static Locale getSafeLocaleForCurrency(final Locale locale) {
		//==========================
		// 1- Recherche d'une locale matchante parfaitement
		// en LANGUE ET PAYS
		//==========================
		for (final Locale l_locale : Locale.getAvailableLocales()) {
			if(	l_locale.getLanguage().equalsIgnoreCase(locale.getLanguage()) ) {
				if(	!l_locale.getCountry().isEmpty() ) {
					if (l_locale.getCountry().equalsIgnoreCase(locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getCountry())) {
						return l_locale;
					}
				}
			}
		}

		//==========================
		// 2- Recherche d'un pays associé à la langue
		// exemple : FR, une lib appele fr_CH ;-)
		//==========================
		for (final Locale l_locale : Locale.getAvailableLocales()) {
			if(	l_locale.getLanguage().equalsIgnoreCase(locale.getLanguage()) ) {
				if(	!l_locale.getCountry().isEmpty() ) {
					return l_locale;
				}
			}
		}

		//==========================
		// 3- Retourn de la locale primitive
		//==========================
		return locale;
	}

    public synchronized static String format(final String format, final Object... args){
        final I18nString l_string = new I18nString(format);
        l_string.clearArgs();

        try {
            for (final Object arg : args) {
                l_string.withArg(new I18nSimpleArgument(String.valueOf(arg)));
            }
        } catch (final Exception e) {
            Log.error(e.getMessage());
        }
        return l_string.toString();
    }

    public synchronized static CopyOnWriteArrayList<Locale> getAvailableLocales() {
    	return Translator.getInstance().getBundleManager().getAvailableLocale();
	}

	public synchronized static String getLocaleInUserLanguage(final Locale locale) {
    	return locale.getDisplayLanguage(locale);
	}

    public synchronized static boolean isAndroidUnsupportedVersion() {
    	int buildVersionSdk = -1;
    	boolean l_isAndroid = false;
    	try {
    		/*
    	     * android.os.Build is looked up by reflection since it only exists on Android.
    	     */
    		final Field declaredField = Class.forName("android.os.Build$VERSION").getDeclaredField("SDK_INT");
    		buildVersionSdk = (int) declaredField.get(null);
    		l_isAndroid = true;
    	} catch (final Exception e) {
    		return false;
    	}
    	try {
    		final Class<?> forName = Class.forName("android.os.Build$VERSION_CODES");
    		final Field declaredField = forName.getDeclaredField("O");
    		final int sdkVersionOreo = (int) declaredField.get(null);
    		if (buildVersionSdk < sdkVersionOreo) {
    			return true;
    		}
    	} catch (final Exception e) {
			if (l_isAndroid) {
				return true;
			}
		}
    	return false;
    }
} //I18n
