/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: the terminal's configuration data, passed on as it is.
 */
package eu.elnerex.mapi.core.api.response.result;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;

public class ConfigData {
    public ConfigData() {
    }

    public ConfigData(List<Locale> languages, SortedMap<String, String> processingUnits, Map<String, String> configuration) {
    }
}
