/*
 * Models a catalog product as loaded from the server, with its prices per sale method, barcode
 * variations, categories, stock, kitchen and loyalty settings. It is built field by field or from
 * a JSON object, whose flags use 1 for true and whose optional numbers arrive as strings. Name and
 * short name are observable through data binding, so bound views refresh when they change. The
 * price list drives both the sale-method lookup and the product's tax grouping, and cloning copies
 * that list price by price.
 */
package com.evvador.datas;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.evvador.datas.taxes.TaxGrouping;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Product extends BaseObservable implements Cloneable {
    /**
     * Codes stored in type, which the JSON constructor reads from product_type.
     */
    public static final int STANDARD_PRODUCT = 0; // les produits standards. PAS des formules
    public static final int OPTIONS_PRODUCT = 1;
    public static final int FORMULA_PRODUCT = 2;
    public static final int GIFT_CARD_PRODUCT = 3;
    public static final int PRODUCT_SYSTEM_SHIPPING = -2;
    public static final int PRODUCT_SYSTEM_DELIVERY = -3;
    public static final int PRODUCT_SYSTEM_PROCESSING_FEE = -4;
    public static final int PRODUCT_SYSTEM_PARTICIPATION = -5;
    public static final int PRODUCT_SYSTEM_FIDELITY_GAIN = -6;
    public static final int PRODUCT_SYSTEM_ORDER_FIDELITY_GAIN = -7;
    /**
     * Values for prestationDisplay.
     */
    public static final int PRESTATION_DISPLAY_SQUARE = 1;
    public static final int PRESTATION_DISPLAY_ROW = 2;
    public static String TAG = "Product";
    protected boolean freePrice;
    protected long id;
    protected String name;
    protected String shortName;
    protected long rubric;
    protected long category;
    protected long accountId;
    protected ArrayList<Price> prices;
    protected String image;
    protected ArrayList<ProductBarcode> barcodeVariations;
    protected ArrayList<Category> categories;
    protected boolean archived;
    private boolean blocked;
    protected boolean favorite;
    protected String externalID;
    protected String kitchenSuffix;
    protected String urlPath;
    protected String orderName;
    protected int prestationQuantity;
    protected int prestationDisplay;
    protected int minimumStock;
    protected int type;
    protected float fidelityPoints;
    protected float points;
    protected long id_kitchen_level;
    protected int expiration;
    private int unitMeasure = 0;
    private float unitMeasureValue = 0;
    /**
     * Public selection state for callers: checked starts false and checkedType starts at 1, and
     * neither constructor changes them.
     */
    public boolean checked = false;
    public int checkedType = 1;
    private boolean optionalSelection;

    /**
     * Fills the core fields. accountId starts at 0, image and kitchenSuffix at empty strings,
     * urlPath at null, categories as a new empty list and both point counters at zero. The prices
     * and barcode lists are kept as passed, not copied, so later changes by the caller show
     * through.
     */
    public Product(long id, final String name, final String shortName, final String orderName, final long rubric,
                   final ArrayList<Price> prices, final boolean archived, final boolean favorite, final boolean freePrice,
                   final ArrayList<ProductBarcode> barcodeVariations, final int prestationQuantity,
                   final int prestationDisplay, final int minimumStock, final String externalID, final int type,
                   final boolean optionalSelection, final boolean blocked) {
        this.id = id;
        this.name = name;
        this.shortName = shortName;
        this.orderName = orderName;
        this.rubric = rubric;
        this.accountId = 0L;
        this.prices = prices;
        this.blocked = blocked;
        this.image = "";
        this.kitchenSuffix = "";
        this.urlPath = null;
        this.externalID = externalID;
        this.type = type;

        this.archived = archived;
        this.minimumStock = minimumStock;
        this.optionalSelection = optionalSelection;
        this.prestationQuantity = prestationQuantity;
        this.prestationDisplay = prestationDisplay;
        this.barcodeVariations = barcodeVariations;
        this.favorite = favorite;
        this.freePrice = freePrice;
        this.categories = new ArrayList<>();
        this.fidelityPoints = 0;
        this.points = 0;
    }

    public float getUnitMeasureValue() {
        return unitMeasureValue;
    }

    public void setUnitMeasureValue(float unitMeasureValue) {
        this.unitMeasureValue = unitMeasureValue;
    }

    public int getExpiration() {
        return expiration;
    }

    public void setExpiration(int expiration) {
        this.expiration = expiration;
    }

    public void setOptionalSelection(boolean optionalSelection) {
        this.optionalSelection = optionalSelection;
    }

    public boolean isOptionalSelection() {
        return optionalSelection;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setFidelityPoints(float fidelityPoints) {
        this.fidelityPoints = fidelityPoints;
    }

    public void setPoints(float points) {
        this.points = points;
    }

    public float getFidelityPoints() {
        return fidelityPoints;
    }

    public float getPoints() {
        return points;
    }

    public void setCategory(long category) {
        this.category = category;
    }

    public long getCategory() {
        return category;
    }

    /**
     * Delegates with empty price and barcode lists and favorite false. The rubric id comes from
     * the nested rubric object, and each 1/0 flag becomes a boolean. Any missing required key
     * throws JSONException.
     */
    public Product(final JSONObject json) throws JSONException {
        this(json.getLong("id"), json.getString("name"), json.getString("short_name"),
                json.getString("order_name"), json.getJSONObject("rubric").getLong("id"), new ArrayList<>(),
                json.getInt("archive") == 1, false, json.getInt("free_price") == 1, new ArrayList<>(),
                json.getInt("prestation_quantity"), json.getInt("prestation_display"), json.getInt("minimum_stock"),
                json.getString("external_id"), json.getInt("product_type"),
                json.getInt("optional_selection") == 1, json.getInt("blocked") == 1);
        // These keys are required too; they are read after the delegated call because the main
        // constructor takes no parameters for them.
        this.accountId = json.getInt("account_id");
        this.id_kitchen_level = json.getLong("id_kitchen_level");
        this.kitchenSuffix = json.getString("kitchen_suffix");
        this.expiration = json.getInt("expiration");
        this.unitMeasure = json.getInt("unit_measure");
        // Optional numbers arrive as strings: "2.5" becomes 2.5f, while a null or absent key keeps
        // the default of 0.
        if (!json.isNull("unit_measure_value")) {
            this.unitMeasureValue =  Float.parseFloat(json.getString("unit_measure_value"));
        }
        if (!json.isNull("points")) {
            this.points =  Float.parseFloat(json.getString("points"));
        }
        if (!json.isNull("fidelity_points")) {
            this.fidelityPoints =  Float.parseFloat(json.getString("fidelity_points"));
        }
    }

    public int getUnitMeasure() {
        return unitMeasure;
    }

    public void setUnitMeasure(int unitMeasure) {
        this.unitMeasure = unitMeasure;
    }

    public String getKitchenSuffix() {
        return kitchenSuffix;
    }

    public void setKitchenSuffix(String kitchenSuffix) {
        this.kitchenSuffix = kitchenSuffix;
    }

    public void setId_kitchen_level(long id_kitchen_level) {
        this.id_kitchen_level = id_kitchen_level;
    }

    public long getId_kitchen_level() {
        return id_kitchen_level;
    }

    public int getType() {
        return type;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public void setMinimumStock(int minimumStock) {
        this.minimumStock = minimumStock;
    }

    public int getMinimumStock() {
        return minimumStock;
    }

    public String getExternalID() {
        return externalID;
    }

    public void setAccountId(long id) {
        this.accountId = id;
    }

    public long getAccountId() {
        return accountId;
    }

    public int getPrestationQuantity() {
        return prestationQuantity;
    }

    public int getPrestationDisplay() {
        return prestationDisplay;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRubric(long rubric) {
        this.rubric = rubric;
    }

    public long getRubric() {
        return rubric;
    }

    /**
     * Stores the name, then fires a property change through BaseObservable with a fixed id so
     * observers bound to this object refresh; setShortName does the same with its own id.
     */
    public void setName(final String name) {
        this.name = name;
        notifyPropertyChanged(45);
    }

    @Bindable
    public String getName() {
        return name;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
        notifyPropertyChanged(63);
    }

    @Bindable
    public String getShortName() {
        return shortName;
    }

    public boolean isFreePrice() {
        return freePrice;
    }

    public void setFreePrice(boolean freePrice) {
        this.freePrice = freePrice;
    }

    public void setBarcodes(final ArrayList<ProductBarcode> barcodes) {
        this.barcodeVariations = barcodes;
    }

    /**
     * Creates an empty list on first call when none is set, so callers never get null here and
     * items they add stay on this product.
     */
    public ArrayList<ProductBarcode> getBarcodeVariations() {
        if (this.barcodeVariations == null) {
            this.barcodeVariations = new ArrayList<>();
        }

        return this.barcodeVariations;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public String getImage() {
        return image;
    }

    /**
     * Ignores null, so image stays a string, at least the empty one set by the constructor.
     */
    public void setImage(final String image) {
        if (image != null) {
            this.image = image;
        }
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    public boolean isArchived() {
        return archived;
    }

    /**
     * Integer form of archived: 1 or 0.
     */
    public int getArchived() {
        return (archived) ? 1 : 0;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public ArrayList<Price> getPrices() {
        return prices;
    }

    /**
     * Linear scan that returns the first price whose sale method matches; null when prices is null
     * or no entry matches.
     */
    public Price getPriceForSm(long id_sale_method) {
        if (prices == null) return null;
        for (Price price : prices) {
            if (price.getSaleMethod() == id_sale_method) {
                return price;
            }
        }

        return null;
    }

    public void setPrices(ArrayList<Price> prices) {
        this.prices = prices;
    }

    /**
     * Uses the tax grouping of the first price; an empty list gives null, and prices must be
     * non-null here.
     */
    public TaxGrouping getTvaCode() {
        return getPrices().isEmpty() ? null : getPrices().get(0).getTvaCode();
    }

    /**
     * Clones each Price into a new list, so the clone's prices can change apart from the
     * original's. barcodeVariations, categories and other references stay shared through the
     * shallow super.clone. prices must be non-null.
     */
    public Product clone() throws CloneNotSupportedException {
        Product clone = (Product) super.clone();
        ArrayList<Price> pricesClone = new ArrayList<>();
        for (final Price price : prices) {
            pricesClone.add(price.clone());
        }
        clone.setPrices(pricesClone);

        return clone;
    }

    /**
     * Renders as the short name, so this returns null when shortName is null.
     */
    @Override
    public String toString() {
        return shortName;
    }
}
