package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

/**
 * A message of the machine (system check or status). QtMatcher ids are the keys of the server's JSON.
 */
public class Message extends QtStructure {
	@QtMatcher(id = "ii_level", index = 0)
	private int level;
	@QtMatcher(id = "is_severity", index = 1)
	private String severity;
	@QtMatcher(id = "is_label", index = 2)
	private String label;
	@QtMatcher(id = "is_sublabel", index = 3)
	private String sublabel;
	@QtMatcher(id = "is_message_id", index = 4)
	private String message_id;
	@QtMatcher(id = "is_message", index = 5)
	private String message;

	public Message() {
		super();
	}

	public int getLevel() {
		return level;
	}

	public String getSeverity() {
		return severity;
	}

	public String getLabel() {
		return label;
	}

	public String getSublabel() {
		return sublabel;
	}

	public String getMessage_id() {
		return message_id;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Members of the JSON object, without its braces, as the lists of a request carry them.
	 */
	public String toJson() {
		String result = "";
		result += "\"ii_level\":" + level;
		result += "," + "\"is_severity\":\"" + escape(severity) + "\"";
		result += "," + "\"is_label\":\"" + escape(label) + "\"";
		result += "," + "\"is_sublabel\":\"" + escape(sublabel) + "\"";
		result += "," + "\"is_message_id\":\"" + escape(message_id) + "\"";
		result += "," + "\"is_message\":\"" + escape(message) + "\"";
		return result;
	}

	private static String escape(String value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
