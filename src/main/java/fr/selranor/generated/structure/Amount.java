package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

/**
 * A quantity of one denomination (value) of a currency. QtMatcher ids are the keys of the server's JSON.
 */
public class Amount extends QtStructure {
	@QtMatcher(id = "is_currency", index = 0)
	private String currency;
	@QtMatcher(id = "idc_value", index = 1)
	private java.math.BigDecimal value;
	@QtMatcher(id = "ii_quantity", index = 2)
	private int quantity;

	public Amount() {
		super();
	}

	public Amount(String currency, java.math.BigDecimal value, int quantity) {
		super();
		this.currency = currency;
		this.value = value;
		this.quantity = quantity;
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
		result += "\"is_currency\":\"" + currency + "\"";
		result += "," + "\"idc_value\":" + value;
		result += "," + "\"ii_quantity\":" + quantity;
		return result;
	}
}
