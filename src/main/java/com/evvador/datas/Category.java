/*
 * Describes a selection group of formula products, with a minimum and maximum quantity, an
 * automatic flag, a distinct-selection flag, a kitchen level and a list of product options. clone
 * copies the product list deeply, and toJSON sends the settings and options but not the products.
 */
package com.evvador.datas;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Cloneable, Serializable {

	protected long id;

	protected String name;
	protected ArrayList<FormulaProduct> products;
	/**
	 * Not set by the constructor, so it is null until assigned, and clone shares it with the
	 * original.
	 */
	public ArrayList<Orderable> orderables;
	protected int maxQuantity;
	protected int minQuantity;
	protected ArrayList<ProductOption> options;

	protected boolean automatic;
	protected boolean distinctSelection;

	protected long id_kitchen_level;

	public boolean isDistinctSelection() {
		return distinctSelection;
	}

	public void setDistinctSelection(boolean distinctSelection) {
		this.distinctSelection = distinctSelection;
	}

	/**
	 * Products and options start as empty lists.
	 */
	public Category(long id, String name, int maxQuantity, boolean distinctSelection, boolean automatic, long id_kitchen_level, int minQuantity) {
		super();
		this.id = id;
		this.name = name;
		this.maxQuantity = maxQuantity;
		this.minQuantity = minQuantity;
		this.automatic = automatic;
		this.distinctSelection = distinctSelection;
		this.id_kitchen_level = id_kitchen_level;
		this.products = new ArrayList<>();
		this.options = new ArrayList<>();
	}

	public int getMinQuantity() {
		return minQuantity;
	}

	public long getId_kitchen_level() {
		return id_kitchen_level;
	}

	public void setId_kitchen_level(long id_kitchen_level) {
		this.id_kitchen_level = id_kitchen_level;
	}

	public ArrayList<ProductOption> getOptions() {
		return options;
	}

	public void setOptions(ArrayList<ProductOption> options) {
		this.options = options;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProducts(ArrayList<FormulaProduct> products) {
		this.products = products;
	}

	public long getId() {
		return id;
	}

	public void setMinQuantity(int minQuantity) {
		this.minQuantity = minQuantity;
	}

	public String getName() {
		return name;
	}

	public void setMaxQuantity(int maxQuantity) {
		this.maxQuantity = maxQuantity;
	}

	public int getMaxQuantity() {
		return maxQuantity;
	}

	public void setAutomatic(boolean automatic) {
		this.automatic = automatic;
	}

	public boolean isAutomatic() {
		return automatic;
	}



	public ArrayList<FormulaProduct> getProducts() {
		return products;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public Category clone() throws CloneNotSupportedException {
		Category clone = (Category) super.clone();

		ArrayList<FormulaProduct> newProducts = new ArrayList<>();
		for(FormulaProduct formulaProduct : this.products)
			newProducts.add(formulaProduct.clone());

		clone.setProducts(newProducts);

		return clone;
	}

	public JSONObject toJSON() {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("id", id);
			jsonObject.put("name", name);
			// Compulsory is derived, not stored: a minQuantity of 0 gives false and 2 gives true.
			// It is written as a boolean, while automatic and distinct_selection are written as 1
			// or 0.
			jsonObject.put("compulsory", (minQuantity > 0));
			jsonObject.put("automatic", (automatic)?1:0);
			jsonObject.put("distinct_selection", (distinctSelection)?1:0);
			jsonObject.put("id_kitchen_level", id_kitchen_level);
			jsonObject.put("min_quantity", minQuantity);
			jsonObject.put("max_quantity", maxQuantity);
			// Always sent as 1.
			jsonObject.put("callback", 1);

			JSONArray array = new JSONArray();

			// Each option adds whatever its own toJSON returns.
			for(ProductOption option : options)
				array.put(option.toJSON());

			jsonObject.put("details", array);
		} catch (JSONException e) {
			// Callers get null instead of a partial object when any put fails.
			return null;
		}
		return jsonObject;
	}
}
