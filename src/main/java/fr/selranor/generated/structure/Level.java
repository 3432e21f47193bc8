package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

/**
 * Fill level of one denomination against its low and high warning levels. QtMatcher ids are the keys of the server's JSON.
 */
public class Level extends QtStructure {
	@QtMatcher(id = "is_currency", index = 0)
	private String currency;
	@QtMatcher(id = "idc_value", index = 1)
	private java.math.BigDecimal value;
	@QtMatcher(id = "ii_quantity", index = 2)
	private int quantity;
	@QtMatcher(id = "ii_low_level", index = 3)
	private int low_level;
	@QtMatcher(id = "ii_high_level", index = 4)
	private int high_level;

	public Level() {
		super();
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

	public int getLow_level() {
		return low_level;
	}

	public int getHigh_level() {
		return high_level;
	}

	/**
	 * Members of the JSON object, without its braces, as the lists of a request carry them.
	 */
	public String toJson() {
		String result = "";
		result += "\"is_currency\":\"" + currency + "\"";
		result += "," + "\"idc_value\":" + value;
		result += "," + "\"ii_quantity\":" + quantity;
		result += "," + "\"ii_low_level\":" + low_level;
		result += "," + "\"ii_high_level\":" + high_level;
		return result;
	}
}
