package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

/**
 * Balance of a payment transaction. QtMatcher ids are the keys of the server's JSON.
 */
public class TransactionBalance extends QtStructure {
	@QtMatcher(id = "idc_amount_due", index = 0)
	private java.math.BigDecimal amount_due;
	@QtMatcher(id = "idc_amount_paid", index = 1)
	private java.math.BigDecimal amount_paid;
	@QtMatcher(id = "idc_amount_dispensed", index = 2)
	private java.math.BigDecimal amount_dispensed;
	@QtMatcher(id = "idc_rest_to_dispense", index = 3)
	private java.math.BigDecimal rest_to_dispense;

	public TransactionBalance() {
		super();
	}

	public java.math.BigDecimal getAmount_due() {
		return amount_due;
	}

	public java.math.BigDecimal getAmount_paid() {
		return amount_paid;
	}

	public java.math.BigDecimal getAmount_dispensed() {
		return amount_dispensed;
	}

	public java.math.BigDecimal getRest_to_dispense() {
		return rest_to_dispense;
	}

	/**
	 * Members of the JSON object, without its braces, as the lists of a request carry them.
	 */
	public String toJson() {
		String result = "";
		result += "\"idc_amount_due\":" + amount_due;
		result += "," + "\"idc_amount_paid\":" + amount_paid;
		result += "," + "\"idc_amount_dispensed\":" + amount_dispensed;
		result += "," + "\"idc_rest_to_dispense\":" + rest_to_dispense;
		return result;
	}
}
