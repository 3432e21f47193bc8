package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

/**
 * What to move from the recycler to a cassette. QtMatcher ids are the keys of the server's JSON.
 */
public class TransferFromRecyclerToCassetteParameters extends QtStructure {
	@QtMatcher(id = "ie_cassette_location", index = 0)
	private fr.selranor.generated.enumeration.CassetteLocation cassette_location;
	@QtMatcher(id = "idc_amount", index = 1)
	private java.math.BigDecimal amount;

	public TransferFromRecyclerToCassetteParameters() {
		super();
	}

	public TransferFromRecyclerToCassetteParameters(fr.selranor.generated.enumeration.CassetteLocation cassette_location, java.math.BigDecimal amount) {
		super();
		this.cassette_location = cassette_location;
		this.amount = amount;
	}

	public fr.selranor.generated.enumeration.CassetteLocation getCassette_location() {
		return cassette_location;
	}

	public java.math.BigDecimal getAmount() {
		return amount;
	}

	/**
	 * Members of the JSON object, without its braces, as the lists of a request carry them.
	 */
	public String toJson() {
		String result = "";
		result += "\"ie_cassette_location\":" + (cassette_location == null ? null : cassette_location.getValue());
		result += "," + "\"idc_amount\":" + amount;
		return result;
	}
}
