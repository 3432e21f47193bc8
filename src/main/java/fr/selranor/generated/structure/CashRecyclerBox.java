package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

/**
 * A cash recycler the server can drive. QtMatcher ids are the keys of the server's JSON.
 */
public class CashRecyclerBox extends QtStructure {
	@QtMatcher(id = "ii_index", index = 0)
	private int index;
	@QtMatcher(id = "is_name", index = 1)
	private String name;
	@QtMatcher(id = "is_host_address", index = 2)
	private String host_address;

	public CashRecyclerBox() {
		super();
	}

	public CashRecyclerBox(int index, String name, String host_address) {
		super();
		this.index = index;
		this.name = name;
		this.host_address = host_address;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public String getHost_address() {
		return host_address;
	}

	/**
	 * Members of the JSON object, without its braces, as the lists of a request carry them.
	 */
	public String toJson() {
		String result = "";
		result += "\"ii_index\":" + index;
		result += "," + "\"is_name\":\"" + name + "\"";
		result += "," + "\"is_host_address\":\"" + host_address + "\"";
		return result;
	}
}
