package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

/**
 * A loader (refill cassette) known to the machine. QtMatcher ids are the keys of the server's JSON.
 */
public class Loader extends QtStructure {
	@QtMatcher(id = "is_id", index = 0)
	private String id;
	@QtMatcher(id = "is_name", index = 1)
	private String name;

	public Loader() {
		super();
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Members of the JSON object, without its braces, as the lists of a request carry them.
	 */
	public String toJson() {
		String result = "";
		result += "\"is_id\":\"" + id + "\"";
		result += "," + "\"is_name\":\"" + name + "\"";
		return result;
	}
}
