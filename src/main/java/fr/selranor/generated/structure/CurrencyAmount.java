package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

/**
 * An amount of money in a currency. QtMatcher ids are the keys of the server's JSON.
 */
public class CurrencyAmount extends QtStructure {
	@QtMatcher(id = "is_currency", index = 0)
	private String currency;
	@QtMatcher(id = "idc_amount", index = 1)
	private java.math.BigDecimal amount;

	public CurrencyAmount() {
		super();
	}

	public CurrencyAmount(String currency, java.math.BigDecimal amount) {
		super();
		this.currency = currency;
		this.amount = amount;
	}

	public String getCurrency() {
		return currency;
	}

	public java.math.BigDecimal getAmount() {
		return amount;
	}

	/**
	 * Members of the JSON object, without its braces, as the lists of a request carry them.
	 */
	public String toJson() {
		String result = "";
		result += "\"is_currency\":\"" + currency + "\"";
		result += "," + "\"idc_amount\":" + amount;
		return result;
	}
}
