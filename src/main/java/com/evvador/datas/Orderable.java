/*
 * Holds the shared data of a sellable item, either a product or a formula: its id, rubric and
 * category, tax grouping, rounded base price, stock and kitchen settings, loyalty points and
 * display options. Gson writes the exposed fields under one-letter keys, so the compact form
 * carries only what @Expose marks. The external ID is parsed on demand into a reference and its
 * source prefix. The unit measure only counts when the item allows decimals. Copies come from a
 * shallow clone, so objects such as the tax grouping and the barcode stay shared.
 */
package com.evvador.datas;

import com.evvador.datas.taxes.TaxGrouping;
import com.evvador.tools.Tools;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Base pour les produits ou formules
 */
public class Orderable implements Cloneable, Serializable {
    /**
     * Recognised prefixes of an external ID written as prefix:reference; the prefix is matched
     * after lowercasing, so its case does not matter.
     */
    public static final String PREFIX_REF_leni = "leni";
    public static final String PREFIX_REF_ikontrols = "i-kontrols";
    public static final String PREFIX_REF_designsystem = "designsystem";
    public static final String TAG = "Orderable";
    // constantes
    public static int NO_DECIMALS = 0;
    /**
     * Fixed at construction and read only through getProductRef and getProductRefType, which parse
     * it on every call.
     */
    private final String externalID;
    private String description;
    @Expose
    @SerializedName("r")
    protected long idPricePeriod;
    // les categories
    @Expose
    @SerializedName("d")
    private long category;
    @Expose
    @SerializedName("o")
    protected int type;
    @Expose
    @SerializedName("b")
    private long id;
    @Expose
    @SerializedName("c")
    private final long rubric;
    @Expose
    @SerializedName("i")
    private TaxGrouping tvaCode;
    /**
     * Passed through Tools.round(…, 2) by the constructor and setBasePrice, and again on read.
     */
    @Expose
    @SerializedName("j")
    private float basePrice;
    @Expose
    @SerializedName("f")
    private String name;
    @Expose
    @SerializedName("a")
    private final int minimumStock;
    @Expose
    @SerializedName("g")
    private String shortName;
    @Expose
    @SerializedName("h")
    private String kitchenSuffix;
    @Expose
    @SerializedName("n")
    private KitchenLevel kitchenLevel;
    private boolean favorite;
    /**
     * Fixed at construction; above zero it unlocks unitMeasure, while at zero or below
     * getUnitMeasure reports UNDEFINED.
     */
    @Expose
    @SerializedName("e")
    private final int decimals;
    private final boolean freePrice;
    private final boolean optionalSelection;
    @Expose
    @SerializedName("k")
    private final boolean excluded;
    @Expose
    @SerializedName("s")
    private ProductBarcode productBarcode;
    private String orderName;
    @Expose
    @SerializedName("p")
    protected float fidelityPoints;
    @Expose
    @SerializedName("q")
    protected float points;
    @Expose
    @SerializedName("t")
    private boolean blocked;
    @Expose
    @SerializedName("l")
    private int prestationQuantity;
    // affichage en ligne ou autre
    @Expose
    @SerializedName("m")
    private int prestationDisplay;
    private float unitMeasureValue = 0;
    private int unitMeasure = 0;

    /**
     * Sets every final field once. Description, order name and kitchen suffix start empty rather
     * than null, favorite starts false and both point counters start at zero. Category, price
     * period, barcode, kitchen level and the prestation values keep Java defaults until their
     * setters run.
     */
    public Orderable(long id, long rubric, String name, String shortName, TaxGrouping taxGrouping, float basePrice,
                     int decimals, boolean freePrice, boolean excluded, int minimumStock, String externalID,
                     int type, boolean optionalSelection, boolean blocked
    ) {
        this.id = id;
        this.rubric = rubric;
        this.tvaCode = taxGrouping;
        this.basePrice = Tools.round(basePrice, 2);
        this.name = name;
        this.minimumStock = minimumStock;
        this.externalID = externalID;
        this.shortName = shortName;
        this.blocked = blocked;
        this.description = "";
        this.orderName = "";
        this.decimals = decimals;
        this.type = type;
        this.kitchenSuffix = "";
        this.favorite = false;
        this.optionalSelection = optionalSelection;
        this.excluded = excluded;
        this.freePrice= freePrice;
        fidelityPoints = 0;
        points = 0;
    }

    /**
     * Short form: rubric -99, no tax grouping, zero price and decimals, and an empty external ID,
     * so getProductRef and getProductRefType both return null for it.
     */
    public Orderable(long id, String name, String shortName) {
        this(id, -99, name, shortName, null, 0, 0, false, false, 0, "", 0, false, false);
    }

    /**
     * Returns the stored unit only when decimals is above zero; for example, with decimals 0 an
     * earlier setUnitMeasure(3) was dropped and this returns UnitMeasure UNDEFINED.
     */
    public int getUnitMeasure() {
        if (decimals > 0) {
            return unitMeasure;
        }

        return UnitMeasure.Companion.getUNDEFINED();
    }

    /**
     * Drops the value without notice when decimals is zero or negative, in step with the guard in
     * getUnitMeasure.
     */
    public void setUnitMeasure(int unitMeasure) {
        if (decimals > 0) {
            this.unitMeasure = unitMeasure;
        }
    }

    public float getUnitMeasureValue() {
        return unitMeasureValue;
    }

    public void setUnitMeasureValue(float unitMeasureValue) {
        this.unitMeasureValue = unitMeasureValue;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public ProductBarcode getProductBarcode() {
        return productBarcode;
    }

    public void setProductBarcode(ProductBarcode productBarcode) {
        this.productBarcode = productBarcode;
    }

    public boolean isOptionalSelection() {
        return optionalSelection;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getIdPricePeriod() {
        return idPricePeriod;
    }

    public void setIdPricePeriod(long idPricePeriod) {
        this.idPricePeriod = idPricePeriod;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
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

    public String getKitchenSuffix() {
        return kitchenSuffix;
    }

    public void setKitchenSuffix(String kitchenSuffix) {
        this.kitchenSuffix = kitchenSuffix;
    }

    public KitchenLevel getKitchenLevel() {
        return kitchenLevel;
    }

    public void setKitchenLevel(KitchenLevel kitchenLevel) {
        this.kitchenLevel = kitchenLevel;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public long getCategory() {
        return category;
    }

    public void setCategory(long category) {
        this.category = category;
    }

    public int getType() {
        return type;
    }

    // récupère la référence produit
    public String getProductRef() {
        // A null or empty external ID has no reference.
        if (externalID == null || externalID.isEmpty()) {
            return null;
        }

        // Needs exactly two parts and a known prefix. "LENI:1234" gives "1234". "leni:a:b" has
        // three parts and gives null. "leni:" splits to one part because trailing empty strings
        // are dropped, so it also gives null.
        String[] parts = externalID.split(":");
        if (parts.length == 2 && parts[0].toLowerCase().equals(PREFIX_REF_leni)) {
            return parts[1];
        } else if (parts.length == 2 && parts[0].toLowerCase().equals(PREFIX_REF_ikontrols)) {
            return parts[1];
        } else if (parts.length == 2 && parts[0].toLowerCase().equals(PREFIX_REF_designsystem)) {
            return parts[1];
        }

        return null;
    }

    /**
     * Same parsing as getProductRef, but returns the matched prefix constant in lowercase, so
     * "I-Kontrols:77" gives PREFIX_REF_ikontrols; it is null in exactly the cases where
     * getProductRef is null.
     */
    public String getProductRefType() {
        if (externalID == null || externalID.isEmpty()) {
            return null;
        }

        String[] parts = externalID.split(":");
        if (parts.length == 2 && parts[0].toLowerCase().equals(PREFIX_REF_leni)) {
            return PREFIX_REF_leni;
        } else if (parts.length == 2 && parts[0].toLowerCase().equals(PREFIX_REF_ikontrols)) {
            return PREFIX_REF_ikontrols;
        } else if (parts.length == 2 && parts[0].toLowerCase().equals(PREFIX_REF_designsystem)) {
            return PREFIX_REF_designsystem;
        }

        return null;
    }

    /**
     * Compares ids only, so items with the same id but different names or prices count as equal; p
     * must be non-null.
     */
    public boolean equals(final Orderable p) {
        return p.getId() == this.id;
    }

    public int getMinimumStock() {
        return minimumStock;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getPrestationQuantity() {
        return prestationQuantity;
    }

    public void setPrestationQuantity(int prestationQuantity) {
        this.prestationQuantity = prestationQuantity;
    }

    public int getPrestationDisplay() {
        return prestationDisplay;
    }

    public void setPrestationDisplay(int prestationDisplay) {
        this.prestationDisplay = prestationDisplay;
    }

    public int getDecimals() {
        return decimals;
    }

    public boolean isFreePrice() {
        return freePrice;
    }

    public String getShortName() {
        return shortName;
    }

    public String getName() {
        return name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public long getRubric() {
        return rubric;
    }

    public TaxGrouping getTvaCode() {
        return tvaCode;
    }

    public void setTvaCode(TaxGrouping tvaCode) {
        this.tvaCode = tvaCode;
    }

    /**
     * Rounds again on read so the result goes through the same rounding as the stored value.
     */
    public float getBasePrice() {
        return Tools.round(basePrice, 2);
    }

    public void setBasePrice(float basePrice) {
        this.basePrice = Tools.round(basePrice, 2);
    }

    /**
     * Shallow copy from Object.clone: primitives and final fields are copied, while tvaCode,
     * productBarcode and kitchenLevel are the same objects in both copies.
     */
    @Override
    public Orderable clone() throws CloneNotSupportedException {
        return (Orderable) super.clone();
    }
}
