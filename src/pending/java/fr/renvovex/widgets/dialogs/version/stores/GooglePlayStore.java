/*
 * Scrapes the Play store details page for an app's version by matching the HTML text rather than
 * parsing it. fetchStoreVersion joins the page into one string and runs two regex passes through
 * getApplicationVersion: the first isolates the markup that follows the version label, the second
 * pulls the text out of a span inside it. A missing label gives null instead of an exception; I/O
 * failures become a VersionException.
 */
package fr.renvovex.widgets.dialogs.version.stores;

import fr.renvovex.core.logs.Log;
import fr.renvovex.core.version.exceptions.VersionError;
import fr.renvovex.core.version.exceptions.VersionException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javafx.application.Application;

public class GooglePlayStore extends Store {

    public GooglePlayStore(String app, Application application) {

        super(app, application);
    }

    @Override
    protected String fetchStoreVersion(final String urlString) throws VersionException {

        // Group 1 captures, lazily, from the span after the label's div up to the next "><div"
        // sequence; getApplicationVersion returns only that group.
        final String regex =
                "<div[^>]*?>" + getCurrentVersionIncludingTranslations() + "</div><span[^>]*?>(.*?)" +
                        "><div[^>]*?>(.*?)><span[^>]*?>(.*?)</span>";

        final AtomicReference<String> version = new AtomicReference<>();

        StringBuilder sb = new StringBuilder();

        try {
            URL url = new URL(urlString);
            URLConnection urlConn = url.openConnection();
            if (null != urlConn) {
                urlConn.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) " +
                                "Gecko/20070725 Firefox/2.0.0.6");

                // Lines are joined without separators, so a match can span source lines even
                // though no multiline flags are set.
                try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()))) {

                String str;
                while ((str = bufferedReader.readLine()) != null) {
                    sb.append(str);
                }

                final String isolatedVersionDiv = getApplicationVersion(regex, sb.toString());

                // No label match means the page held no version block; null is returned instead of
                // an exception.
                if (isolatedVersionDiv == null) {
                    return null;
                }

                // Second pass: the text after this marker up to the first '<', which must be
                // followed by "</s"; null if absent.
                version.set(getApplicationVersion("htlgb\">([^<]*)</s", isolatedVersionDiv));
                }
            }
        } catch (IOException e) {

            throw new VersionException(VersionError.STORE_VERSION_EXCEPTION.withExtraMessage(e.getMessage()));

        }
        return version.get();
    }

    @Override
    protected String getUrlPattern() {
        return "https://play.google.com/store/apps/details?id=%s&hl=fr";
    }

    @Override
    public String getStoreId() {
        return "Google Play Store";
    }

    /**
     * Returns capture group 1 of the first match, or null when nothing matches or the pattern does
     * not compile; compile errors are logged, not thrown.
     */
    private String getApplicationVersion(String regexToUse, String html) {
        try {
            Pattern pattern = Pattern.compile(regexToUse);
            if (pattern == null) {
                return null;
            }
            Matcher matcher = pattern.matcher(html);
            if (matcher != null && matcher.find()) {
                return (matcher.group(1));
            }
        } catch (PatternSyntaxException e) {
            Log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Regex fragment for the label; \s lets any single whitespace character separate its two
     * words.
     */
    private String getCurrentVersionIncludingTranslations() {
        return "Version\\sactuelle";
    }
}
