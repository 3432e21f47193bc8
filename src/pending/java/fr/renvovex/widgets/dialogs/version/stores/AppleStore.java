/*
 * Asks the Apple store lookup service for an app's published version and records its store page
 * URL. fetchStoreVersion reads the whole JSON response into one string, pulls the version and
 * track-view URL out with JsonMessage, and pads a two-part version to three parts. getUrlPattern
 * supplies a format with one %s placeholder for the bundle id.
 */
package fr.renvovex.widgets.dialogs.version.stores;

import fr.renvovex.core.version.exceptions.VersionError;
import fr.renvovex.core.version.exceptions.VersionException;
import fr.renvovex.core.version.json.JsonMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Application;

public class AppleStore extends Store {

    private static final String VERSION_KEY = "version";
    private static final String URL_KEY = "trackViewUrl";

    public AppleStore(String app, Application application) {

        super(app, application);
    }

    @Override
    protected String fetchStoreVersion(final String urlString) throws VersionException {

        // Holds the result; it stays null when the connection is null or the key is missing, and
        // null is returned.
        final AtomicReference<String> version = new AtomicReference<>();

        StringBuilder sb = new StringBuilder();

        try {

            URL url = new URL(urlString);

            URLConnection urlConn = url.openConnection();

            if (null != urlConn) {
                urlConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");

                try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()))) {

                String str;

                while ((str = bufferedReader.readLine()) != null) {
                    sb.append(str);
                }

                version.set(JsonMessage.extractValueForKey(sb.toString(), VERSION_KEY));

                if (version.get() != null && !version.get().isEmpty()) {

                    String[] extracted = version.get().split("\\.");
                    // A two-part version gains ".0", e.g. "2.4" becomes "2.4.0"; "2.4.1" and "7"
                    // stay as they are.
                    if (extracted.length > 0 && extracted.length == 2) {

                        version.set(version.get() + ".0");
                    }
                }

                // The store URL is taken from the same response even when no version was found.
                setStoreUrl(JsonMessage.extractValueForKey(sb.toString(), URL_KEY));
                }

            }
        } catch (IOException e) {

            // Any I/O failure, including a malformed URL, is rethrown as a store-version
            // VersionException carrying the original message.
            throw new VersionException(VersionError.STORE_VERSION_EXCEPTION.withExtraMessage(e.getMessage()));

        }

        return version.get();
    }

    @Override
    protected String getUrlPattern() {
        return "https://itunes.apple.com/lookup?bundleId=%s&country=fr";
    }

    @Override
    public String getStoreId() {
        return "Apple Store";
    }
}
