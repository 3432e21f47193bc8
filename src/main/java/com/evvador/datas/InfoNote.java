/*
 * Represents a named note field with string values, numeric, average, required and archived flags,
 * and links to sale methods. Gson exposes only id, name, values, required and isNumeric. Values go
 * in through addValue and are read back as strings, as integers or joined into one string.
 * writeJSON and toJSON send only the first value, and clone copies the value list.
 */
package com.evvador.datas;

import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoNote implements Serializable, Cloneable {

	public static final String TAG = "InfoNote";

	@Expose
	@SerializedName("a")
	protected long id;
	@Expose
	@SerializedName("b")
	protected String name;
	@Expose
	@SerializedName("d")
	protected ArrayList<String> values;
	@Expose
	@SerializedName("e")
	protected boolean required;
	@Expose
	@SerializedName("f")
	protected boolean isNumeric;

	protected boolean isAverage;
	protected ArrayList<SaleMethodInfoNote> saleMethods;
	protected boolean archived;

	public boolean isArchived() {
		return archived;
	}

	public boolean isAverage() {
		return isAverage;
	}

	public long getId() {
		return id;
	}

	/**
	 * A null list yields a fresh empty list that is not stored, so anything added to it is lost.
	 * The constructors never leave the field null.
	 */
	public ArrayList<SaleMethodInfoNote> getSaleMethods() {
		if(saleMethods == null)
			return new ArrayList<>();
		return saleMethods;
	}

	public String getName() {
		return name;
	}

	public boolean isNumeric() {
		return isNumeric;
	}

	/**
	 * Returns an empty string for an empty list, and assumes the list itself is non-null.
	 */
	public String getFirstValue() {
		if(!values.isEmpty()) {
			return values.get(0);
		}
		return "";
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	/**
	 * Returns 0 both for an empty list and for an unparsable first value, so it cannot be told
	 * apart from a stored "0".
	 */
	public int getFirstIntValue() {
		try {
			if(!values.isEmpty()) {
				return Integer.parseInt(values.get(0));
			}
		} catch (Exception e) {
			Debug.d(TAG, "Exception "+e.getMessage());
		}
		return 0;
	}

	/**
	 * Stops at the first value that does not parse but keeps the earlier ones, so ["3", "x", "5"]
	 * gives [3].
	 */
	public ArrayList<Integer> getIntValues() {
		ArrayList<Integer> integers = new ArrayList<>();
		try {
			for(String value : getValues()) {
				integers.add(Integer.parseInt(value));
			}
		} catch (Exception e) {
			Debug.d(TAG, "Exception "+e.getMessage());
		}
		return integers;
	}

	public ArrayList<String> getValues() {
		return values;
	}

	/**
	 * Null is ignored. For a numeric note, a value that parses as a long and has more than 12
	 * characters is cut to its first 12, so "1234567890123" becomes "123456789012". A value that
	 * fails parseLong, including digit strings too long for a long, is logged and still added
	 * unchanged.
	 */
	public void addValue(String newValue) {
		// Les infos notes numériques ne peuvent pas dépasser 12 caractères
		if(newValue == null)
			return;

		Debug.d(TAG, "addValue() is called = "+newValue);

		if(isNumeric) {
			try {
				Long.parseLong(newValue);
				// Si on dépasse on enlève les derniers chiffres
				if(newValue.length() > 12)
					newValue = newValue.substring(0, 12);

			} catch (NumberFormatException e) {
				Debug.e(TAG, "NumberFormatException "+e.getMessage());
			}
		}

		getValues().add(newValue);
	}

	private void setValues(ArrayList<String> values) {
		this.values = values;
	}

	public void setAverage(boolean average) {
		isAverage = average;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumeric(boolean numeric) {
		isNumeric = numeric;
	}

	/**
	 * True when the name contains at least one non-whitespace character.
	 */
	public boolean isValid() {
		return name.trim().length() > 0;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Sends the first value under "value" and the id under "info_note"; any later values are not
	 * included.
	 */
	public JSONObject writeJSON() {
		JSONObject infoNoteJSON = new JSONObject();
		try {
			infoNoteJSON.put("value", this.getFirstValue());
			infoNoteJSON.put("name", this.name);
			infoNoteJSON.put("info_note", this.id);
		} catch (JSONException e) {
			Debug.e("InfoNote", "JSONException", e);
		}
		return infoNoteJSON;
	}

	@Override
	public InfoNote clone() throws CloneNotSupportedException {
		// Only the values list is copied; saleMethods and the other references stay shared with
		// the original.
		InfoNote infoNote = (InfoNote) super.clone();

		ArrayList<String> newValues = new ArrayList<>();
		for(String value : getValues())
			newValues.add(new String(value));
		infoNote.setValues(newValues);

		return infoNote;
	}

	public JSONObject toJSON() {

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", id);
			jsonObject.put("value", getFirstValue());
			jsonObject.put("name", name);
			jsonObject.put("is_numeric", isNumeric ? 1 : 0);
			jsonObject.put("is_average", isAverage ? 1 : 0);

			JSONArray saleMethodsArray = new JSONArray();
			if(saleMethods != null) {
				for (int i = 0; i < saleMethods.size(); ++i) {
					// Skips null entries and entries with no sale method. Each kept entry sends
					// only the sale method id and its compulsory flag as 1 or 0.
					if(saleMethods.get(i) != null && saleMethods.get(i).getSaleMethod() != null) {
						JSONObject saleMethod = new JSONObject();

						JSONObject saleMethodInfos = new JSONObject();
						saleMethodInfos.put("id", saleMethods.get(i).getSaleMethod().getId());

						saleMethod.put("compulsory", (saleMethods.get(i).isCompulsory()) ? 1 : 0);
						saleMethod.put("sale_method", saleMethodInfos);
						saleMethodsArray.put(saleMethod);
					}
				}
			}
			jsonObject.put("sale_methods", saleMethodsArray);

			return jsonObject;

		} catch (JSONException e) {
			Debug.e(TAG, "JSONException " + e.getMessage());
		}

		// Reached only when a put fails, so callers must handle null.
		return null;
	}

	/**
	 * With values ["A","B"] and delimiter ", ", toPrint true gives "A, B" while toPrint false
	 * gives "A+". With associateWithName and name "TABLE", the second case gives "TABLE A+". A
	 * single value is returned as is.
	 */
	public String getImplode(boolean toPrint, boolean associateWithName, String delimiter) {
		if(getValues().isEmpty()) {
			return "";
		} else {
			String implodeValues;
			if(getValues().size() > 1) {
				// there are 2 or more values
				if(toPrint) {
					implodeValues = Tools.implode(delimiter, getValues());
				} else {
					implodeValues = getValues().get(0) + '+';
				}
			} else {
				// only one value
				implodeValues = String.valueOf(getValues().get(0));
			}
			return (associateWithName) ? name + " " + implodeValues : implodeValues;
		}
	}

    public InfoNote(long id, String name, boolean isNumeric, boolean isAverage, boolean archived, ArrayList<SaleMethodInfoNote> saleMethods) {
        this.id = id;
        // The name is upper-cased using the device's default locale, and a null name throws
        // NullPointerException.
        this.name = name.toUpperCase(Locale.getDefault());
        this.isNumeric = isNumeric;
        this.isAverage = isAverage;
        this.required = false;
        this.archived = archived;
        values = new ArrayList<>();
        if(saleMethods == null)
            this.saleMethods = new ArrayList<>();
        else
            this.saleMethods = saleMethods;
    }

    public InfoNote(JSONObject jsonObject) throws JSONException {
        // Reads the archived flag from "archive". Values and sale methods start empty, since no
        // value is read from the JSON.
        this(jsonObject.getLong("id"), jsonObject.getString("name"), (jsonObject.getInt("is_numeric") == 1), (jsonObject.getInt("is_average") == 1), jsonObject.getInt("archive") == 1, new ArrayList<>());
	}
}
