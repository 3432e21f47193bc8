/*
 * Compares an application's dotted version string with a server version and an app-store version,
 * and shows JavaFX dialogs that report a mismatch or offer an update. The constructor and
 * forApplication pick a store object by platform through GluonHelper, with none on desktop, and
 * usingNativeDelegate attaches a delegate to whichever store exists at that moment.
 * isSupportedByServer records the server version that isClientUpdateRequired and showDefaultDialog
 * read later, so it has to be called first. The dialog methods run their work on the JavaFX
 * application thread through Platform.runLater.
 */
package fr.renvovex.widgets.dialogs.version;

import fr.renvovex.core.logs.Log;
import fr.renvovex.core.version.dependency.DefaultDialogType;
import fr.renvovex.core.version.dependency.GluonHelper;
import fr.renvovex.core.version.exceptions.VersionError;
import fr.renvovex.core.version.exceptions.VersionException;
import fr.renvovex.i18n.Translator;
import fr.renvovex.i18n.model.I18nSimpleArgument;
import fr.renvovex.widgets.dialogs.version.dialogs.DefaultDialog;
import fr.renvovex.widgets.dialogs.version.exceptions.DialogException;
import fr.renvovex.widgets.dialogs.version.graphics.IconFactory;
import fr.renvovex.widgets.dialogs.version.stores.AppleStore;
import fr.renvovex.widgets.dialogs.version.stores.GooglePlayStore;
import fr.renvovex.widgets.dialogs.version.stores.NativeHandler;
import fr.renvovex.widgets.dialogs.version.stores.Store;
import fr.renvovex.widgets.dialogs.version.translations.MessageDialog;

import java.util.Locale;
import java.util.Optional;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.Pane;

public class AppVersionController {

    /**
     * Default id for the store built in the constructor; forApplication replaces it and rebuilds
     * the store.
     */
    private String appId = "fr.renvovex.application";
	private Application applicationInstance;
	private final String applicationVersion;
	/**
	 * Set only by isSupportedByServer and null until then.
	 */
	private String serverVersion;
	/**
	 * Passed to the translator each time a dialog is shown; defaults to France.
	 */
	private Locale local  = Locale.FRANCE;
    /**
     * Null on desktop and before any platform matches in initStore.
     */
    private Store store = null;

    public AppVersionController(String applicationVersion) throws VersionException {
        this.applicationVersion = applicationVersion;        
        initStore();
    }

    public AppVersionController forApplication(String appId, Application applicationInstance) throws VersionException {
        this.appId = appId;
        this.applicationInstance = applicationInstance;
        // Rebuilding replaces the store object, so a native delegate set before this call is lost;
        // call usingNativeDelegate afterwards.
        initStore();
        return this;
    }
    
    public AppVersionController usingLocale(Locale local) {
        this.local = local;
        return this;
    }
    
    public AppVersionController usingNativeDelegate(NativeHandler nativeHandler) {
        // With no store, as on desktop, the delegate is dropped without notice.
        if (store != null) {
            store.setNativeStoreDelegate(nativeHandler);
        }
        return this;
    }

    private void initStore() throws VersionException {
        GluonHelper helper = new GluonHelper();
        // If none of the three platform checks matches, the store keeps its current value.
        if (helper.isDesktop()) {
            //Desktop platform
            store = null;
        } else if (helper.isAndroid()) {
            //Android store
            store = new GooglePlayStore(appId, applicationInstance);
        } else if (helper.isIOS()) {
            //Apple store
            store = new AppleStore(appId, applicationInstance);
        }
    }

	/**
	 * True when the versions cannot be compared: with a server version set, only when both strings
	 * are empty; without one, when the application version is empty.
	 */
	private boolean isNotValid() {
	    if (serverVersion != null) {
	    	return (serverVersion.isEmpty() && applicationVersion.isEmpty());
		} else {
			return (applicationVersion.isEmpty());
		}
	}

	public  boolean isSupportedByServer(String serverVersion) throws VersionException {
		this.serverVersion = serverVersion;
		if (!isNotValid()) {
			String[] serverVersions = this.serverVersion.split("\\.");
			String[] applicationVersions = this.applicationVersion.split("\\.");

			// The server string needs at least as many parts as the application one: server "2.1"
			// against application "2.1.0" throws a mismatch.
			if (serverVersions.length < applicationVersions.length) {
				throw new VersionException(VersionError.VERSION_MISMATCHES.withExtraMessage("[1] server :  " + this.serverVersion + "  application : " + applicationVersion));
			}

			try {
				boolean isOk = false;		
				// Only the major part decides support: "2.5.3" against "2.1.0" is supported, and
				// "3.0.0" against "2.9.9" is not.
				if (Integer.parseInt(serverVersions[0]) == Integer.parseInt(applicationVersions[0])) {
					isOk = true;
				}
				return isOk;
			} catch (NumberFormatException e) {
				throw new VersionException(VersionError.VERSION_INVALID_NUMERIC_FORMAT);
			}
		} else {
			throw new VersionException(VersionError.VERSION_UNCOMPLETED);
		}
	}	

	private boolean isClientUpdateRequired() throws VersionException {
		if (!isNotValid()) {
			String[] serverVersions = serverVersion.split("\\.");
			String[] applicationVersions = applicationVersion.split("\\.");
			if (serverVersions.length < applicationVersions.length) {
				throw new VersionException(VersionError.VERSION_MISMATCHES.withExtraMessage("[2] server :  " + serverVersion + "  application : " + applicationVersion));
			}
			// True when the server major is greater, e.g. server "3.0.0" and application "2.4.1";
			// an equal or lower server major gives false.
			return (Integer.parseInt(serverVersions[0]) > Integer.parseInt(applicationVersions[0]));
		} else {
			throw new VersionException(VersionError.VERSION_UNCOMPLETED);
		}
	}

	
	public boolean updateIsAvailable() throws VersionException {   		   		
	    
	    GluonHelper helper = new GluonHelper();

	    // Desktop clears the store and reports no update. Android and iOS share one rule: an equal
	    // version defers to canUpdateFromCloud, an application ahead of the store gives false, and
	    // otherwise the store is ahead and the result is true; e.g. application 1.2.3 against
	    // store 1.3.0 gives true.
	    if (helper.isDesktop()) {
            //Desktop platform
            Log.info("No update available for desktop");
	    	store = null;
	    	return false;
        } else if (helper.isAndroid()) {
            //Android store
            if (isUpToDate(store.getStoreVersion())) {
				return canUpdateFromCloud();	
			} else if (isHigherThanLastUpdate(store.getStoreVersion())){
				//No Update available ! Current is upper than store version
				return false;
			} else {
				Log.info("Store version : " + store.getStoreVersion());
				return true;
			}
        } else if (helper.isIOS()) {
            //Apple store
        	if (isUpToDate(store.getStoreVersion())) {
				return canUpdateFromCloud();
			} else if (isHigherThanLastUpdate(store.getStoreVersion())){
				//No Update available ! Current is upper than store version
				return false;
			} else {
				Log.info("Store App version : " + store.getStoreVersion());
				return true;
			}
        } else {
            // Any platform other than desktop, Android and iOS is rejected here, whereas initStore
            // leaves the store as it was.
            throw new VersionException(VersionError.UNKNOWN_PLATFORM);
        }	    	   		
	}

	private boolean isHigherThanLastUpdate(String storeVersion) throws VersionException {
		String[] storeVersions = storeVersion.split("\\.");
		String[] applicationVersions = applicationVersion.split("\\.");

		// Part counts must match, and the loop reads three parts, so both strings need at least
		// three; parts after the third are ignored.
		if (storeVersions.length != applicationVersions.length) {
			throw new VersionException(VersionError.VERSION_MISMATCHES.withExtraMessage("[3] server :  " + storeVersion + "  application : " + applicationVersion));
		}

		try {
			// Compare major, minor and patch in order; the first differing part decides
			for (int i = 0; i < 3; i++) {
				// The first differing part decides: application 1.4.0 against store 1.3.9 stops at
				// the minor part and returns true, and equal versions fall through to true.
				int applicationPart = Integer.parseInt(applicationVersions[i]);
				int storePart = Integer.parseInt(storeVersions[i]);
				if (applicationPart != storePart) {
					return applicationPart > storePart;
				}
			}
			return true;

		} catch (NumberFormatException e) {
			throw new VersionException(VersionError.VERSION_INVALID_NUMERIC_FORMAT);
		}
	}

	private boolean canUpdateFromCloud() {
		Log.warn(" To do :  canUpdateFromCloud () implementation");
		return false;	
	}

	private boolean isUpToDate(String storeVersion) throws VersionException {
		String[] storeVersions = storeVersion.split("\\.");
		String[] applicationVersions = applicationVersion.split("\\.");

		// Same part-count rule as isHigherThanLastUpdate; the first three parts must all match, so
		// "1.2.3" equals "1.2.3" but not "1.2.4".
		if (storeVersions.length != applicationVersions.length) {
			throw new VersionException(VersionError.VERSION_MISMATCHES.withExtraMessage("[4] server :  " + storeVersion + "  application : " + applicationVersion));
		}

		try {
			boolean isOk = false;

			if (Integer.parseInt(storeVersions[0]) == Integer.parseInt(applicationVersions[0])) {
				if (Integer.parseInt(storeVersions[1]) == Integer.parseInt(applicationVersions[1])) {
					if (Integer.parseInt(storeVersions[2]) == Integer.parseInt(applicationVersions[2])) {
						isOk = true;
					}
				}
			}

			return isOk;

		} catch (NumberFormatException e) {
			throw new VersionException(VersionError.VERSION_INVALID_NUMERIC_FORMAT);
		}
	}

	/*
	 * In case of the App version on store is higher than the current one, 
	 * then display dedicated dialog.
	 */
	public void askForUpdate(DefaultDialogType dialogType, Pane context) throws VersionException {
		// Without a store the caller gets an exception at once. With one, the method returns
		// before the dialog is shown, and failures inside the dialog task are handled there rather
		// than reaching the caller.
		if (store != null) {

			Platform.runLater(() -> {
				// The locale is applied inside the task so the title and message built below use
				// the controller's locale.
				Translator.getInstance().createLocale(local.getLanguage(),local.getCountry());
				MessageDialog.initTranslationSetting(Translator.getInstance().getCurrentLocale());
				try {
					Optional<ButtonType> optionButton;

					DefaultDialog dialog = new DefaultDialog(DefaultDialogType.getLevelForDialog(dialogType),context);
					new IconFactory();
					String title = MessageDialog.UPDATE_AVAILABLE.toString();  
					String message = MessageDialog.UPDATE_ON_STORE.withArg(store.getStoreId()).toString();
					
					optionButton = dialog.withCustomIcon("/update.png").prepare(title,message, null).show();

					// Only an OK answer opens the store: through the native delegate with the
					// store URL when one is set, otherwise through the store itself.
					if (optionButton.isPresent() && optionButton.get().equals(ButtonType.OK)) {

						if (store.getNativeStoreDelegate() == null) {
							store.openStore();	
						} else {
							store.getNativeStoreDelegate().open(store.getStoreUrl());
						}
						
					}
				} catch (DialogException e) {	
					e.handle();
				} catch (VersionException e) {
					e.handle();
				} catch (Exception e1) {
					Log.error(e1.getMessage());
				}
			});

		} else {
			throw new VersionException(VersionError.UNKNOWN_PLATFORM.withExtraMessage(MessageDialog.MISSING_STORE.toString()));	
		}

	}
	
	public void showDefaultDialog(DefaultDialogType dialogType, Pane context) {
		Platform.runLater(() -> {
			boolean openStore = false;
			Translator.getInstance().createLocale(local.getLanguage(),local.getCountry());
			MessageDialog.initTranslationSetting(Translator.getInstance().getCurrentLocale());

			try {
				StringBuilder iconPath = new StringBuilder();
				StringBuilder title = new StringBuilder();
				StringBuilder message = new StringBuilder();
				/* Default informational dialog */
				title.append(MessageDialog.VERSION_CONTROL.toString());

				Optional<ButtonType> optionButton = null;
				switch (dialogType) {
					case UNSUPPORTED_VERSION:
						message.append(MessageDialog.UNSUPPORTED_VERSION.toString());
						message.append("\n\n");
						// Reads the serverVersion stored by isSupportedByServer.
						message.append(MessageDialog.SERVER_VERSION.withArg(new I18nSimpleArgument(serverVersion)).toString());
						message.append("\n");
						message.append(MessageDialog.CLIENT_VERSION.withArg(new I18nSimpleArgument(applicationVersion)).toString());						
						message.append("\n\n\n");

						// Picks the message: an available store update gives the must-update text
						// and marks the store to be opened on OK; otherwise a higher server major
						// asks for an upgrade, and any other case reports a downgrade.
						if (updateIsAvailable()) {
							new IconFactory();
							iconPath.append("/error.png");

							message.append(MessageDialog.MUST_UPDATE_ON_STORE.withArg(new I18nSimpleArgument(store.getStoreId()))
									.toString());
							openStore = true;
						} else {							
							if (isClientUpdateRequired()) {
								new IconFactory();
								iconPath.append("/error.png");								
								
								message.append(MessageDialog.UPGRADE.toString());
							} else {
								new IconFactory();
								iconPath.append("/error.png");
								
								message.append(MessageDialog.DOWNGRADE.toString());
							}
						}
						optionButton = new DefaultDialog(DefaultDialogType.getLevelForDialog(dialogType),context)
								.withCustomIcon(iconPath.toString()).prepare(title.toString(), message.toString(), null).show();
						break;
					case UNKNOWN_VERSION:
						new IconFactory();
						iconPath.append("/error.png");
						message.append(MessageDialog.UNKNOWN_VERSION.toString()).append("\n\n")
						.append(MessageDialog.CHECK.withArg(new I18nSimpleArgument(MessageDialog.SERVER_RUNNING.toString())).toString());
						optionButton = new DefaultDialog(DefaultDialogType.getLevelForDialog(dialogType),context)
								.withCustomIcon(iconPath.toString()).prepare(title.toString(), message.toString(), null).show();

						break;
					default:
						break;
				}				
				// The store opens only in the unsupported-version case, with an available update
				// and an OK answer.
				if (optionButton.isPresent() && optionButton.get().equals(ButtonType.OK)) {
					if (openStore) {
						store.openStore();	
					}
				}
			} catch (DialogException e1) {
				e1.handle();
			} catch (VersionException e1) {
				e1.handle();
			} catch(Exception ex) {
				Log.error("CM-EXCEPTION:"+ex.getMessage(),ex);
			}
		});
		
	}	
}
