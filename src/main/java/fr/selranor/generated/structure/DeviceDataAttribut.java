package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

/**
 * A named value of a device's data. QtMatcher ids are the keys of the server's JSON.
 */
public class DeviceDataAttribut extends QtStructure {
	@QtMatcher(id = "is_name", index = 0)
	private String name;
	@QtMatcher(id = "is_value", index = 1)
	private String value;

	public DeviceDataAttribut() {
		super();
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Members of the JSON object, without its braces, as the lists of a request carry them.
	 */
	public String toJson() {
		String result = "";
		result += "\"is_name\":\"" + name + "\"";
		result += "," + "\"is_value\":\"" + value + "\"";
		return result;
	}
}
