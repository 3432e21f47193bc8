package fr.selranor.api.model;

import fr.selranor.api.exceptions.RenvoVexError;
import fr.selranor.api.utils.ObjectLoader;
import fr.selranor.api.websocket.handshake.HandShakeDelegate;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tools and utilities for extracting values from a JSON format string given a key
 */
public abstract class HandshakeMessage {

	/* Functions to deal with JSON */

	public final static String CALLER_KEY = "cm_ws_rpc_call";
	public final static String FUNCTION_KEY = "function";
	public final static String JOB_ID_KEY = "job_id";
	public final static String PARAM_KEY = "params";
	public final static String RESULT_KEY = "result";
	public final static String RESULT_OPT_SUB_KEY = "a_result";
	public final static String INSTANCE_KEY = "instance";
	public final static String STATUS_KEY = "status";
	private final static String PICTURE_KEY = "ipix_picture";
	public final static String SESSION_ID = "session_id";

	public final static String STATUS_CODE_BOOL_KEY = "ib_ok";
	public final static String STATUS_CODE_NUM_KEY = "ii_status";
	public final static String STATUS_WARNINGS_KEY = "islst_warnings";
	public final static String STATUS_MESSAGE_KEY = "is_message";

	/**
	 * Gets the exact piece of value matching the given key inside the provided reference JSON string.
	 * <p>
	 * Please note that one of the parameter of JSON format is that value is returned if the main value key has a the same value as a
	 * parameter one.
	 *
	 * @param source
	 * 		the JSON string from which the string must be extracted
	 * @param key
	 * 		the key of the value that needs to be extracted
	 *
	 * @return the extracted value
	 */
	public static synchronized String extractValueForKey(String source, final String key) {
		//Specific case for ipix which uses custom format
		if (key.equalsIgnoreCase(PICTURE_KEY)) {
			return HandshakeMessage.extractOversizeString(source, key);
		}
		//Specific case for font which uses custom format
		else if (key.startsWith("ifont_")) {
			return HandshakeMessage.extractFontString(source, key);
		}
		//Simple extract for a string
		else if (!HandshakeMessage.extract(HandshakeMessage.buildValueRegex(key), source, key).isEmpty()) {
			//Reformat
			String value = safeExtractStringValue(source, key);
			if (HandshakeMessage.extract(HandshakeMessage.buildValueRegex(key), source, key).equalsIgnoreCase("crCashType")) {
				value = safeExtractStringValue(source, key);
			}
			// safeExtractStringValue only returns quoted values. Unquoted numbers, booleans and
			// null, and a space after the colon, give an empty string, so the regex result is used
			// instead. For example, "ii_status": 3 gives 3.
			if (value.trim().isEmpty()) {
				return HandshakeMessage.extract(HandshakeMessage.buildValueRegex(key), source, key);
			} else {
				return value;
			}
		}
		//Not a simple key/value, but an object
		else if (!HandshakeMessage.extract(HandshakeMessage.buildObjectRegex(key), source, key).isEmpty()) {
			String str = HandshakeMessage.extract(HandshakeMessage.buildObjectRegex(key), source, key);
			return HandshakeMessage.cleanExtracted(str);
		}
		//Not an object, but an array
		else if (!HandshakeMessage.extract(HandshakeMessage.buildArrayRegex(key), source, key).isEmpty()) {
			return HandshakeMessage.cleanExtracted(HandshakeMessage.extract(HandshakeMessage.buildArrayRegex(key), source, key));
		}
		//Not found
		else {
			return "";
		}
	}

	/**
	 * Extracts a very long String starting with the given key in the reference source JSON String.
	 *
	 * @param source
	 * 		the JSON String from which the source String must be extracted
	 * @param key
	 * 		the key to allows extraction of the value
	 *
	 * @return a very long String which matches the given key in the source String
	 */
	private synchronized static String extractOversizeString(String source, final String key) {
		//Remove the beginning
		if (source.contains(key)) {
			// Skips the key plus its closing quote. For "ipix_picture":"ABC","x":1 this leaves
			// :"ABC","x":1, which is cut at the first comma to :"ABC". Then ':"' and the last
			// quote are dropped, giving ABC. A comma inside the value truncates it.
			String extract = source.substring(source.indexOf(key) + key.length() + 1);
			//There are still "," at the end so eliminating everything after the first ","
			int idx = extract.split(",")[0].length();
			extract = extract.substring(0, idx);
			//Eliminates quotes
			return extract.substring(2, extract.length() - 1);
		}
		return "";
	}

	/**
	 * Extracts the font String starting with the given key in the reference source JSON String.
	 *
	 * @param source
	 * 		the JSON String from which the font String must be extracted
	 * @param key
	 * 		the key to allows extraction of the value
	 *
	 * @return the font String which matches the given key in the source String
	 */
	private synchronized static String extractFontString(String source, final String key) {
		if (source.contains(key)) {
			// For "ifont_f":"Arial&sep12,true","n":1, splitting on ':' gives
			// "Arial&sep12,true","n". Stripping quotes and cutting at the last comma gives
			// Arial&sep12,true". Restoring &sep and dropping quotes gives Arial,12,true.
			String extract = source.substring(source.indexOf(key) + key.length() + 1);
			//Cut before the boolean values, specified at the end of the string
			extract = extract.split(":")[1];
			//Trim quotes at beginning
			while (extract.startsWith("\"")) {
				extract = extract.substring(1);
			}
			//Cuts at the end
			try {
				// With no comma left, lastIndexOf gives -1, the substring throws, and the result
				// becomes empty.
				extract = extract.substring(0, extract.lastIndexOf(","));
			} catch (StringIndexOutOfBoundsException ex) {
				extract = "";
			}
			//Restore the comma at the end
			extract = extract.replaceAll("&sep", ",");
			//Remove the quotes
			return extract.replaceAll("\"", "");
		}
		return "".replaceAll("&sep", ",");
	}

	/**
	 * Extract the first element found matching the given specific regex using the related source of String and the concerned key
	 *
	 * @param regex
	 * 		Regex used to match exactly the value and not cut too soon
	 * @param source
	 * 		JSON formated String used to extract the value
	 * @param key
	 * 		the key of the JSON value to extract
	 *
	 * @return the first piece of String matching the given regex
	 */
	private synchronized static String extract(String regex, String source, final String key) {
		// Only the first match is used. The key prefix, one optional space, the opening quote and
		// one trailing quote are removed from it.
		Matcher matcher = Pattern.compile(regex).matcher(source);
		if (matcher.find()) {
			//Get the first element matched, it allows to take quotes for the string
			String extract = matcher.group();
			//Take the rest of the string
			extract = extract.replaceAll("\"" + key + "\":\\s?(\")?", "");
			//Takes off the last quote
			if (extract.endsWith("\"")) {
				extract = extract.substring(0, extract.length() - 1);
			}
			return extract;
		}
		return "";
	}

	/**
	 * Clean the given String by cutting the beginning until an equal amount of opening list/object have an equivalent amount of closing
	 * list/object
	 *
	 * @param extracted
	 * 		the String that needs to be cleaned
	 *
	 * @return a cell String so it can be unmarshall correctly
	 */
	public synchronized static String cleanExtracted(String extracted) {
		// Object and array regexes are greedy up to the last closing brace or bracket, so this
		// cuts where the counts balance. For example, {"a":{"b":1}},"c":{} becomes {"a":{"b":1}}.
		// Brackets inside string values are counted too. The first character picks the bracket
		// type: anything but '{' is treated as an array.
		String first = extracted.substring(0, 1);
		String last = (first.equalsIgnoreCase("{") ? "}" : "]");
		int nbrFirst = 0, nbrLast = 0;
		for (int i = 0; i < extracted.length(); i++) {
			if (extracted.charAt(i) == first.charAt(0)) {
				nbrFirst++;
			}
			if (extracted.charAt(i) == last.charAt(0)) {
				nbrLast++;
			}
			if (nbrFirst == nbrLast) {
				return extracted.substring(0, i + 1);
			}
		}
		return extracted;
	}

	/**
	 * Build a specific regex to find a key in a JSON formatted string using a simple String key/value structure
	 *
	 * @param key
	 * 		the key to get the value from a JSON formated String
	 *
	 * @return a generated regex to find a value
	 */
	private synchronized static String buildValueRegex(String key) {
		return "\"" + key + "\":\\s?(" + "(\"){0,1}([^\\,\\{\\}\\[\\]])+(\"){0,1}" + ")";
	}

	/**
	 * Build a specific regex to find a key in a JSON formatted string using an object structure
	 *
	 * @param key
	 * 		the key to get the value from a JSON formated String
	 *
	 * @return a generated regex to find a value
	 */
	private synchronized static String buildObjectRegex(String key) {
		return "\"" + key + "\":\\s?\\{.*\\}";
	}

	/**
	 * Using alto string technique, using cut using substring with an absolute index returns a String value using one of the key/value
	 * pair.
	 * <p>
	 * Stopper value is {"} though {,} can be displayed into the string. The closer quote will be removed from the end.
	 * </p>
	 *
	 * @param source
	 * 		JSON formated String used to extract the value
	 * @param key
	 * 		the key of the JSON value to extract
	 *
	 * @return the best value that can be extracted from the provided data
	 */
	private synchronized static String safeExtractStringValue(String source, final String key) {
		//Help error display messages
		if (source.contains("<html>")) {
			return "";
		}

		//Specific search of the string value
		String pattern = "\"" + key + "\":";
		// Only reached after the value regex matched, so the pattern is present. The value ends at
		// the first quote, and a trailing comma is dropped.
		String extract = source.substring(source.indexOf(pattern) + pattern.length());
		if (extract.startsWith("\"")) {
			//Take the rest of the string
			if (extract.startsWith("\"")) {
				extract = extract.substring(1);
			}
			int idx = extract.indexOf("\"");
			if (idx != -1) {
				extract = extract.substring(0, idx);
				if (extract.endsWith(",")) {
					extract = extract.substring(0, extract.length() - 1);
				}
				return extract;
			}
			return "";
		}
		return "";
	}

	/**
	 * Build a specific regex to find a key in a JSON formatted string using an array structure
	 *
	 * @param key
	 * 		the key to get the value from a JSON formated String
	 *
	 * @return a generated regex to find a value
	 */
	private static String buildArrayRegex(String key) {
		return "\"" + key + "\":\\s?\\[.*\\]";
	}

	/**
	 * Gets the String value used to sent to the server regarding every RPC call
	 *
	 * @param function
	 * 		the function to be called
	 *
	 * @return the String used to be sent to the server
	 */
	public synchronized static String getJson(final String function) {

		StringBuilder model = new StringBuilder("{\"cm_ws_rpc_call\":{\"function\":\"%s\",\"job_id\":\"%s\",");

		//Part where sessionId is only added if id exist
		if (!HandShakeDelegate.getSessionId().isEmpty()) {
			model.append("\"session_id\":\"%s\",");
		}

		model.append("\"status\":null,\"params\":null,\"result\":null,\"instance\":null }}");

		if (HandShakeDelegate.getSessionId().isEmpty()) {
			return String.format(model.toString(), function, UUID.randomUUID().toString());
		} else {
			return String.format(model.toString(), function, UUID.randomUUID().toString(), HandShakeDelegate.getSessionId());
		}
	}

	/**
	 * Extracts the status code in the provided JSON back from the server.
	 *
	 * @param source
	 * 		the JSON String from which the status code must be extracted
	 *
	 * @return the int value of the status code in the JSON
	 */
	public synchronized static int getStatusCode(final String source) {
		if (!HandshakeMessage.extractValueForKey(source, "status").isEmpty()) {
			String value = HandshakeMessage.extractValueForKey(source, "status");
			// ib_ok is checked before ii_status, and is used only when its value is integer text.
			// A missing status or missing keys give the UNKNOWN value.
			if (value.contains(STATUS_CODE_BOOL_KEY) && HandshakeMessage.extractValueForKey(value, STATUS_CODE_BOOL_KEY).trim().matches("-?[0-9]+")) {
				return Integer.parseInt(HandshakeMessage.extractValueForKey(value, STATUS_CODE_BOOL_KEY).trim());
			} else if (value.contains(STATUS_CODE_NUM_KEY)) {
				return Integer.parseInt(HandshakeMessage.extractValueForKey(value, STATUS_CODE_NUM_KEY).trim());
			}
		}
		return RenvoVexError.UNKNOWN.getValue();
	}

	/**
	 * Extracts the warnings in the provided JSON back from the server.
	 *
	 * @param source
	 * 		the JSON String from which the warning must be extracted
	 *
	 * @return the warnings in the JSON or an empty array representation
	 */
	public synchronized static String getWarnings(final String source) {
		if (!HandshakeMessage.extractValueForKey(source, "status").isEmpty()) {
			String value = HandshakeMessage.extractValueForKey(source, "status");
			if (value.contains(STATUS_WARNINGS_KEY)) {
				return HandshakeMessage.extractValueForKey(value, STATUS_WARNINGS_KEY).trim();
			}
		}
		// The default is "[]" so RequestStatus.withWarnings can always strip a first and last
		// character.
		return "[]";
	}

	public synchronized static String prepareSafePrices(String source) {
		// Only a price that is a member's value (after its colon): the commas between the numbers
		// of an array stay separators.
		return getSafePattern(source, ":\\s?-?[0-9]+,[0-9]{0,2}");
	}

	/**
	 * Commas inside matched text become "&sep" so the comma-based cuts above do not split the
	 * value; extractFontString turns them back into commas. For example, 12,50 becomes 12&sep50,
	 * while a match ending in a comma such as 12, is left unchanged. String.replace rewrites every
	 * occurrence of the matched text in the whole string.
	 */
	private synchronized static String getSafePattern(final String source, final String regex) {
		String safeFormat = source;
		Matcher matcher = Pattern.compile(regex).matcher(safeFormat);
		while (matcher.find()) {
			String value = matcher.group();
			if (!value.endsWith(",")) {
				String newValue = value.replaceAll(",", "&sep");
				//Matched text is replaced literally, it may contain regex characters
				safeFormat = safeFormat.replace(value, newValue);
			}
		}
		return safeFormat;
	}

	public synchronized static String prepareSafeMessages(String source) {
		return getSafePattern(source, "\"is_message\"\\s?:\\s?\"[^\"]*,[^\"]*\"");
	}

	public synchronized static String prepareSafeWarnings(String source) {
		return getSafePattern(source, "\"islst_warnings\"\\s?:\\s?\".*,\\s?.*\"");
	}

	/**
	 * Extract the first element from the Json String if the object is an array.
	 * <p>
	 * Please note that <b>element</b> in the parameter <i>source</i> means everything between the first <i>{</i> and the last <i>}</i>
	 * </p>
	 *
	 * @param source
	 * 		Json String that needs to be extracted
	 * @param function
	 * 		the function associated with the source
	 *
	 * @return the Json representation of the first element in the array
	 */
	public synchronized static String extractFirstElement(String source, String function) {
		return ObjectLoader.extractFirstElement(source, function);
	}

}
