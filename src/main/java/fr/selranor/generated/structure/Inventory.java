package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

/**
 * Content of one denomination in one place of the machine. QtMatcher ids are the keys of the server's JSON.
 */
public class Inventory extends QtStructure {
	@QtMatcher(id = "ie_cassette_location", index = 0)
	private fr.selranor.generated.enumeration.CassetteLocation cassette_location;
	@QtMatcher(id = "is_currency", index = 1)
	private String currency;
	@QtMatcher(id = "idc_value", index = 2)
	private java.math.BigDecimal value;
	@QtMatcher(id = "ii_quantity", index = 3)
	private int quantity;

	public Inventory() {
		super();
	}

	public fr.selranor.generated.enumeration.CassetteLocation getCassette_location() {
		return cassette_location;
	}

	public String getCurrency() {
		return currency;
	}

	public java.math.BigDecimal getValue() {
		return value;
	}

	public int getQuantity() {
		return quantity;
	}

	/**
	 * Members of the JSON object, without its braces, as the lists of a request carry them.
	 */
	public String toJson() {
		String result = "";
		result += "\"ie_cassette_location\":" + (cassette_location == null ? null : cassette_location.getValue());
		result += "," + "\"is_currency\":\"" + currency + "\"";
		result += "," + "\"idc_value\":" + value;
		result += "," + "\"ii_quantity\":" + quantity;
		return result;
	}
}
