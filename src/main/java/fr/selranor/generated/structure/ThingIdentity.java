/*
 * Holds the same seven identifying strings as DeviceIdentity, with identical @QtMatcher ids and
 * indexes, so both map to the same wire shape. The display name is reached through setName and
 * getName. toJson emits the bare quoted members in declaration order, and toString lists them one
 * per line.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

public class ThingIdentity extends QtStructure {
	/**
	 * Index order, category_name 0 to cbms 6, matches the constructor parameters, not the order of
	 * these declarations.
	 */
	@QtMatcher(id = "is_serial", index = 4)
	private String serial;
	@QtMatcher(id = "is_model_variant", index = 5)
	private String model_variant;
	@QtMatcher(id = "is_category_name", index = 0)
	private String category_name;
	@QtMatcher(id = "is_brand", index = 2)
	private String brand;
	@QtMatcher(id = "is_model", index = 3)
	private String model;
	@QtMatcher(id = "is_display_name", index = 1)
	private String display_name;
	@QtMatcher(id = "is_cbms", index = 6)
	private String cbms;

	public ThingIdentity() {
		super();
	}

	public ThingIdentity(String category_name, String display_name, String brand, String model, String serial, String model_variant, String cbms) {
		super();
		this.serial = serial;
		this.model_variant = model_variant;
		this.category_name = category_name;
		this.brand = brand;
		this.model = model;
		this.display_name = display_name;
		this.cbms = cbms;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public void setModel_variant(String model_variant) {
		this.model_variant = model_variant;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setModel(String model) {
		this.model = model;
	}

	/**
	 * Writes display_name; the accessor pair is named differently from the field, but the
	 * serialised key stays is_display_name.
	 */
	public void setName(String display_name) {
		this.display_name = display_name;
	}

	public void setCbms(String cbms) {
		this.cbms = cbms;
	}

	public String getSerial() {
		return serial;
	}

	public String getModel_variant() {
		return model_variant;
	}

	public String getCategory_name() {
		return category_name;
	}

	public String getBrand() {
		return brand;
	}

	public String getModel() {
		return model;
	}

	public String getName() {
		return display_name;
	}

	public String getCbms() {
		return cbms;
	}

	/**
	 * With every field set to "x" this gives "is_serial":"x" followed by the six other keys in the
	 * same form, comma-separated and without braces so an enclosing object can add them.
	 */
	public String toJson() {
		String result = "";
		result += "\"is_serial\":\"" + serial + "\"";
		result += "," + "\"is_model_variant\":\"" + model_variant + "\"";
		result += "," + "\"is_category_name\":\"" + category_name + "\"";
		result += "," + "\"is_brand\":\"" + brand + "\"";
		result += "," + "\"is_model\":\"" + model + "\"";
		result += "," + "\"is_display_name\":\"" + display_name + "\"";
		result += "," + "\"is_cbms\":\"" + cbms + "\"";
		return result;
	}

	@Override
	public String toString(){
		String result ="";
		result += "\n is_serial : "+serial;
		result += "\n is_model_variant : "+model_variant;
		result += "\n is_category_name : "+category_name;
		result += "\n is_brand : "+brand;
		result += "\n is_model : "+model;
		result += "\n is_display_name : "+display_name;
		result += "\n is_cbms : "+cbms;
		return result;
	}
}
