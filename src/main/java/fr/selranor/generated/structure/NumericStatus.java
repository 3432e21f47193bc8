package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

/**
 * Status code of an operation (0 when it succeeded) with its message. QtMatcher ids are the keys of the server's JSON.
 */
public class NumericStatus extends QtStructure {
	@QtMatcher(id = "ii_status", index = 0)
	private int status;
	@QtMatcher(id = "is_message", index = 1)
	private String message;

	public NumericStatus() {
		super();
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Members of the JSON object, without its braces, as the lists of a request carry them.
	 */
	public String toJson() {
		String result = "";
		result += "\"ii_status\":" + status;
		result += "," + "\"is_message\":\"" + message + "\"";
		return result;
	}
}
