package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

/**
 * Outcome of an operation: ok, or the message telling why not. QtMatcher ids are the keys of the server's JSON.
 */
public class BooleanStatus extends QtStructure {
	@QtMatcher(id = "ib_ok", index = 0)
	private boolean ok;
	@QtMatcher(id = "is_message", index = 1)
	private String message;

	public BooleanStatus() {
		super();
	}

	public boolean getOk() {
		return ok;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Members of the JSON object, without its braces, as the lists of a request carry them.
	 */
	public String toJson() {
		String result = "";
		result += "\"ib_ok\":" + ok;
		result += "," + "\"is_message\":\"" + message + "\"";
		return result;
	}
}
