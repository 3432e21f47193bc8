/*
 * QtStructure.fill sets these fields from the server's JSON, and toJson writes them back as bare
 * object members.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

/**
 * A cash recycler offered when changing device, with its states. QtMatcher ids are the keys of the server's JSON.
 */
public class ChangeDeviceInfo extends QtStructure {
	@QtMatcher(id = "ii_index", index = 0)
	private int index;
	@QtMatcher(id = "is_name", index = 1)
	private String name;
	/**
	 * ObjectLoader matches the enum by its getValue code first, so a raw 2 becomes
	 * IN_USE_BY_ANOTHER.
	 */
	@QtMatcher(id = "ie_claim_state", index = 2)
	private fr.selranor.generated.enumeration.ClaimState claim_state;
	@QtMatcher(id = "is_claim_state_message", index = 3)
	private String claim_state_message;
	@QtMatcher(id = "ie_device_online_state", index = 4)
	private fr.selranor.generated.enumeration.EventStateType device_online_state;
	/**
	 * For this nested object, ObjectLoader builds a BooleanStatus with its no-argument constructor
	 * and fills it from the inner JSON object.
	 */
	@QtMatcher(id = "iobj_start_status", index = 5)
	private BooleanStatus start_status;

	/**
	 * ObjectLoader.load creates structures through this constructor, so fields missing from the
	 * JSON keep 0 or null.
	 */
	public ChangeDeviceInfo() {
		super();
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public fr.selranor.generated.enumeration.ClaimState getClaim_state() {
		return claim_state;
	}

	public String getClaim_state_message() {
		return claim_state_message;
	}

	public fr.selranor.generated.enumeration.EventStateType getDevice_online_state() {
		return device_online_state;
	}

	public BooleanStatus getStart_status() {
		return start_status;
	}

	/**
	 * Members of the JSON object, without its braces, as the lists of a request carry them.
	 */
	public String toJson() {
		String result = "";
		result += "\"ii_index\":" + index;
		// A null name is written as the quoted text "null".
		result += "," + "\"is_name\":\"" + name + "\"";
		// An enum is written as its server code, so FREE gives 0, and an unset one gives JSON
		// null.
		result += "," + "\"ie_claim_state\":" + (claim_state == null ? null : claim_state.getValue());
		result += "," + "\"is_claim_state_message\":\"" + claim_state_message + "\"";
		result += "," + "\"ie_device_online_state\":" + (device_online_state == null ? null : device_online_state.getValue());
		// BooleanStatus.toJson omits braces, so they are added here; a null status gives a bare
		// null.
		result += "," + "\"iobj_start_status\":" + (start_status == null ? null : "{" + start_status.toJson() + "}");
		return result;
	}
}
