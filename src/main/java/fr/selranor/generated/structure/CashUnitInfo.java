package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

/**
 * A cash unit (recycler drum, cassette, hopper) of the machine. QtMatcher ids are the keys of the server's JSON.
 */
public class CashUnitInfo extends QtStructure {
	@QtMatcher(id = "is_name", index = 0)
	private String name;
	@QtMatcher(id = "ie_way", index = 1)
	private fr.selranor.generated.enumeration.CashUnitWay way;
	@QtMatcher(id = "is_currency", index = 2)
	private String currency;
	@QtMatcher(id = "idc_value", index = 3)
	private java.math.BigDecimal value;
	@QtMatcher(id = "ii_quantity", index = 4)
	private int quantity;
	@QtMatcher(id = "ii_capacity", index = 5)
	private int capacity;

	public CashUnitInfo() {
		super();
	}

	public String getName() {
		return name;
	}

	public fr.selranor.generated.enumeration.CashUnitWay getWay() {
		return way;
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

	public int getCapacity() {
		return capacity;
	}

	/**
	 * Members of the JSON object, without its braces, as the lists of a request carry them.
	 */
	public String toJson() {
		String result = "";
		result += "\"is_name\":\"" + name + "\"";
		result += "," + "\"ie_way\":" + (way == null ? null : way.getValue());
		result += "," + "\"is_currency\":\"" + currency + "\"";
		result += "," + "\"idc_value\":" + value;
		result += "," + "\"ii_quantity\":" + quantity;
		result += "," + "\"ii_capacity\":" + capacity;
		return result;
	}
}
