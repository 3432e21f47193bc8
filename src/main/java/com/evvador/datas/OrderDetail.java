/*
 * Models one order line of a ticket as a tree, where each attribute is itself an OrderDetail
 * carrying its own price, quantity and state. Gson serializes the exposed fields under short keys,
 * and toJSON writes a readable export of the same data. Prices are computed in layers:
 * getUnitLineAmount applies the percent discount to the catalog price, getTotalLineAmount
 * multiplies by both quantities and adds the attribute totals, and TaxCalculator turns that total
 * into HT and TTC figures. The free, discount, fidelity and reverse setters cascade into every
 * attribute, so a parent and its children stay consistent. Static helpers merge a new line into an
 * existing ticket line and expand barcode variations into product names.
 */
package com.evvador.datas;

import android.content.Context;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.taxes.Tax;
import com.evvador.datas.taxes.TaxCalculator;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order line of a ticket, possibly holding attribute lines.
 */
public class OrderDetail implements Cloneable {

    /**
     * Log tag passed to every Debug call in this class.
     */
    public final static String TAG = "OrderDetail";
    // State product send
    public final static int NOT_SENDED = 0;
    /**
     * Only NOT_SENDED lets setQuantity change the quantity, and isClaimedSendedWithDetail reports
     * a line as sent only for SENDED or CLAIMED.
     */
    public final static int SENDED = 1;
    public final static int CLAIMED = 2;
    public final static int PREPARED = 3;

    /**
     * Same value as the literal -99 that the constructors use for placeholder ids and for idLine.
     */
    public final static long DEFAULT_ID = -99;
    /**
     * Used as the initial comment so getComment does not return null; setComment ignores null,
     * which keeps the equals call in testCumul from failing.
     */
    public final static String NO_COMMENT = "";

    public final static String ORIGIN_IN = "In";
    public final static String ORIGIN_EX = "Ex";
    /**
     * Has no Expose annotation, so it is not part of the Gson data, unlike the annotated fields
     * below.
     */
    public OrderDetail parent;

    public final static String ORIGIN_ORDER = "ORDER";
    /**
     * The one-letter SerializedName values are the JSON keys Gson uses for these fields, so
     * renaming a key breaks reading previously serialized lines.
     */
    @Expose
    @SerializedName("a")
    private int sended = NOT_SENDED;
    @Expose
    @SerializedName("b")
    private long id;
    /**
     * Holds the idOperator given to the constructor; testCumul merges only into lines whose
     * operator is the one currently logged in.
     */
    @Expose
    @SerializedName("c")
    private final long log;
    @Expose
    @SerializedName("r")
    private final String origin;
    @Expose
    @SerializedName("d")
    private long idLine;

    @Expose
    @SerializedName("e")
    private int line;
    @Expose
    @SerializedName("s")
    private final String date;

    @Expose
    @SerializedName("h")
    private int quantity;
    /**
     * Multiplier applied alongside the integer quantity in every total. It starts at 1, and the
     * setter rejects 0, so this factor never zeroes a line.
     */
    @Expose
    @SerializedName("g")
    private float quantityDecimal;
    @Expose
    @SerializedName("f")
    private Orderable orderable;
    /**
     * Per-tax breakdown supplied from outside through setTaxes. toJSON and getDiscountTotal read
     * it, and both tolerate null.
     */
    @Expose
    @SerializedName("y")
    private ArrayList<DetailTVACursor> taxes;
    @Expose
    @SerializedName("v")
    private boolean usedFidelityPoints;
    @Expose
    @SerializedName("w")
    private ArrayList<OrderDetail> attributes;
    /**
     * Stored price sent as "price" by toJSON and shown per unit measure; the pricing methods read
     * orderable.getBasePrice() instead.
     */
    @Expose
    @SerializedName("o")
    private float basePrice;
    /**
     * A TypeFree id. isFree treats any value above the NO_FREE id as free, while setFree's own
     * test is simply greater than zero.
     */
    @Expose
    @SerializedName("p")
    private long free;
    /**
     * Percent discount, applied as (100 - discount) / 100. A manual value of 100 turns the line
     * free instead of being stored.
     */
    @Expose
    @SerializedName("j")
    private float discount;

    /**
     * These four stored amounts are changed only through their setters and serialized as is. The
     * getDynamic methods compute fresh values and never write back here.
     */
    @Expose
    @SerializedName("k")
    private float unitHT;
    @Expose
    @SerializedName("m")
    private float unitTTC;
    @Expose
    @SerializedName("l")
    private float totalHT;
    @Expose
    @SerializedName("n")
    private float totalTTC;

    @Expose
    @SerializedName("q")
    private String comment;
    /**
     * Not exposed, so the selection state stays out of the serialized data.
     */
    public boolean selected;
    @Expose
    @SerializedName("x")
    private long idDiscount;

    /**
     * Given a random value whenever the constructor receives null or an empty string.
     * hasSameParticipation counts lines that share one value.
     */
    @Expose
    @SerializedName("u")
    private String uuid;

    @Expose
    @SerializedName("i")
    private final int codeDevice;
    /**
     * Always set to "Vente" by the constructor and never changed afterwards.
     */
    @Expose
    @SerializedName("t")
    private final String codeOperation;

    /**
     * The orderable must be non-null, because setManualDiscount reads it as the last step. The
     * attributes list must exist before that call, because setManualDiscount loops over it.
     */
    public OrderDetail(long id, int codeDevice, long idOperator, int line, String date, Orderable orderable, int quantity, float discount, String origin, String uuid) {
        this.sended = NOT_SENDED;
        this.selected = false;
        this.id = id;

        this.comment = NO_COMMENT;

        this.line = line;
        this.codeDevice = codeDevice;
        this.free = TypeFree.Companion.getNO_FREE().getId();

        this.log = idOperator;

        this.date = date;
        this.orderable = orderable;
        this.quantity = quantity;


        this.uuid = uuid;
        // A blank uuid is replaced so that every line gets an identifier of its own.
        if(uuid == null || uuid.isEmpty()) {
            resetUuid();
        }

        this.origin = origin;

        // Starting at 1 makes the totals depend on the integer quantity alone until a decimal
        // quantity is set.
        this.quantityDecimal = 1;
        this.unitHT = 0;
        this.totalHT = 0;
        this.idLine = -99;

        this.taxes = new ArrayList<>();

        this.attributes = new ArrayList<>();

        this.codeOperation = "Vente";

        this.usedFidelityPoints = false;

        // Runs last and resets idDiscount to 0. A discount of 100 marks the line FREE_OTHER, and a
        // positive discount on a blocked product leaves the discount at 0.
        setManualDiscount(discount);
    }

    // Contructeur bidon
    public OrderDetail(Orderable orderable, int qte){
        this(-99, -99, -99, 0, Tools.now(), orderable, qte, 0, "", "");
    }

    public boolean getUsedFidelityPoints() {
        return usedFidelityPoints;
    }

    // fidelity points
    public void setUsedFidelityPoints(boolean used) {
        // Marking the line used sets FREE_OTHER directly, without setFree's blocked check, so the
        // pricing methods return 0. Unmarking restores NO_FREE. Either way the discount is cleared
        // and the change cascades into the attributes.
        usedFidelityPoints = used;
        free = (used ? TypeFree.Companion.getFREE_OTHER() : TypeFree.Companion.getNO_FREE()).getId();
        discount = 0;

        for(OrderDetail detail : attributes) {
            detail.setUsedFidelityPoints(used);
        }
    }

    /**
     * Ignores this line's own fields and only counts list entries whose uuid equals the argument,
     * returning true for two or more. Each entry's uuid must be non-null.
     */
    public boolean hasSameParticipation(List<OrderDetail> details, String uuid) {
        int participantsNumber = 0;

        for(OrderDetail d : details) {
            if(d.getUuid().equals(uuid)) {
                participantsNumber++;
            }
        }

        return participantsNumber > 1;
    }

    /**
     * Scales by both quantities; for example, 10 points with quantity 2 and decimal 1.5 gives 30.
     */
    public float getTotalPoints() {
        return orderable.getPoints() * quantity * quantityDecimal;
    }

    public float getTotalFidelitesPoints() {
        return orderable.getFidelityPoints() * quantity * quantityDecimal;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void resetUuid() {
        this.uuid = UUID.randomUUID().toString();
    }

    public long getIdLine() {
        return idLine;
    }

    public void setIdLine(long idLine) {
        this.idLine = idLine;
    }

    public ArrayList<OrderDetail>  getAttributes() {
        return this.attributes;
    }

    /**
     * A free parent hands its free type to the child before storing it. A non-free parent leaves
     * the child's state as it is.
     */
    public void addAttribute(OrderDetail product) {
        if(this.isFree()) {
            product.setFree(free);
        }
        this.attributes.add(product);
    }

    public void setAttributes(ArrayList<OrderDetail>  array) {
        // Builds a new list instead of keeping the argument, so each element passes through
        // addAttribute and picks up the parent's free state.
        this.attributes = new ArrayList<>();

        for(OrderDetail od: array) {
            this.addAttribute(od);
        }
    }

    public void setTaxes(ArrayList<DetailTVACursor> taxes) {
        this.taxes = taxes;
    }

    public ArrayList<DetailTVACursor> getTaxes() {
        // Returns a fresh empty list when taxes is null, so callers can iterate without a null
        // check.
        if(taxes == null){
            return new ArrayList<>();
        }
        return taxes;
    }

    public void setBasePrice(float price) {
        basePrice = price;
    }

    public int getCodeDevice() { return codeDevice; }

    public String getCodeOperation() {
        return codeOperation;
    }

    public long getLog() {
        return this.log;
    }

    public String getOrigin() {
        return this.origin;
    }

    public String getDate() {
        return this.date;
    }

    public void setLine(int line) {
        this.line = line;
    }

    public int getLine() {
        return line;
    }

    public float getQuantityDecimal() {
        return quantityDecimal;
    }

    public String getQuantityDecimalText() {
        String priceText;

        // A fractional value is formatted with three decimals in the default locale, so 1.5
        // becomes "1.500". A whole value drops its decimals, so 2.0 becomes "2". The unit symbol
        // is then appended to either form.
        if ((quantityDecimal % 1) != 0)
            priceText = String.format("%.3f", quantityDecimal);
        else
            priceText = String.valueOf((int) quantityDecimal);

        priceText += UnitMeasure.Companion.getSymbol(getOrderable().getUnitMeasure());

        return priceText;
    }

    public String getPriceByUnitMeasureText(Context context) {
        String text = "";
        // Lines without a unit measure (zero or less) get an empty string.
        if(orderable.getUnitMeasure() > 0) {
            text += Tools.roundDecimals(context, basePrice) + MerchantAccount.Companion.getInstance().currency.getSymbol();
            text += "/"+UnitMeasure.Companion.getSymbol(getOrderable().getUnitMeasure());
        }
        return text;
    }

    public void setQuantityDecimal(float quantityDecimal) {
        // Zero is ignored, so a zero value never wipes out every total of the line.
        if(quantityDecimal != 0)
            this.quantityDecimal = quantityDecimal;
    }

    public float getUnitTTC() {
        return unitTTC;
    }

    public void setUnitTTC(float price) {
        unitTTC = price;
    }

    public float getUnitHT() {
        return unitHT;
    }

    public void setUnitHT(float price) {
        unitHT = price;
    }

    public float getTotalTTC() {
        return totalTTC;
    }

    public void setTotalTTC(float price) {
        totalTTC = price;
    }

    public float getTotalHT() {
        return totalHT;
    }

    public void setTotalHT(float price) {
        totalHT = price;
    }

    public String getUuid() {
        return uuid;
    }

    public String getShortName() {
        StringBuilder name = new StringBuilder();

        name.append(orderable.getShortName());

        // The float discount prints with its decimal, for example " (-10.0%)", and the decimal
        // quantity is shown only when it differs from 1.
        if(discount > 0) {
            name.append(" (-").append(discount).append("%)");
        }

        if(quantityDecimal != 1) {
            name.append(" (").append(getQuantityDecimalText()).append(")");
        }

        return name.toString();
    }

    public String getName(NoteTicket ticket) {
        StringBuilder name = new StringBuilder();

        name.append(orderable.getName());

        // The line discount is shown only when the ticket has no discount of its own. The decimal
        // quantity is appended as a raw float, for example " (1.5)".
        if(!ticket.hasDiscount()) {
            if (discount > 0) {
                name.append(" (-").append(discount).append("%)");
            }
        }

        if(quantityDecimal != 1) {
            name.append(" (").append(quantityDecimal).append(")");
        }

        return name.toString();
    }

    /**
     * Builds a display entry. total_value is either the localized free label or the TTC total with
     * attributes, rounded and followed by the currency symbol.
     */
    public JSONObject writeInternalJSON(Context context) throws JSONException {
        JSONObject json = new JSONObject();

        json.put("name", orderable.getName());
        json.put("image", MyApplication.getInstance().getDatabase().productGalleryHelper.get(orderable.getId()));
        json.put("quantity", getQuantity());
        json.put("total_value", (isFree() ? context.getString(R.string.free) : Tools.roundDecimals(context, getDynamicTotalTTC(true)) + MerchantAccount.Companion.getInstance().currency.getSymbol()));

        return json;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        // A JSONException is only logged, so the object returned may hold only the keys written
        // before the failure.
        try {
            json.put("id_product", orderable.getId());
            json.put("id_operator", log);
            json.put("state", sended);
            json.put("name", orderable.getName());
            json.put("short_name", orderable.getShortName());
            json.put("comment", comment);
            json.put("price", basePrice);
            json.put("discount", discount);

            // id_discount is written only when the line belongs to a discount group, meaning the
            // id is positive.
            if(idDiscount > 0) {
                json.put("id_discount", idDiscount);
            }

            json.put("free", free);
            json.put("excluded", orderable.isExcluded() ? 1 : 0);
            json.put("id_tax_grouping", orderable.getTvaCode().getId());
            json.put("rate_1", orderable.getTvaCode().getTva1().getPercent());
            json.put("rate_2", orderable.getTvaCode().getTva2().getPercent());
            json.put("percent_1", orderable.getTvaCode().getPercentTva1());
            json.put("percent_2", orderable.getTvaCode().getPercentTva2());
            json.put("quantity", quantity);
            json.put("quantity_decimal", quantityDecimal);
            json.put("date", date);
            json.put("unit_ht", unitHT);
            json.put("total_ht", totalHT);
            json.put("unit_ttc", unitTTC);
            json.put("total_ttc", totalTTC);
            json.put("uuid", uuid);
            json.put("use_fidelity_points", usedFidelityPoints ? 1 : 0);

            // The kitchen level is optional; without one, the key is omitted.
            if(orderable.getKitchenLevel() != null) {
                json.put("id_kitchen_level", orderable.getKitchenLevel().getId());
            }

            // taxes
            JSONArray taxes = new JSONArray();
            if(this.taxes != null) {
                for (DetailTVACursor tva : this.taxes) {
                    JSONObject tax = new JSONObject();
                    tax.put("repartition", tva.repartition);
                    tax.put("unit_ht", tva.htUnit);
                    tax.put("unit_ttc", tva.ttcUnit);
                    tax.put("total_ht", tva.htTotal);
                    tax.put("total_ttc", tva.ttcTotal);
                    tax.put("total_discount", tva.discountTotal);
                    // Each tax entry wraps its number and rate in a Tax object with the
                    // placeholder id -99.
                    tax.put("tax", new Tax(-99, tva.nTva, tva.rate).toJSON());
                    taxes.put(tax);
                }
            }
            json.put("taxes", taxes);

            // attributes
            JSONArray details = new JSONArray();
            // Attributes are exported recursively under "details", so nested attributes appear at
            // every depth.
            if(this.attributes != null) {
                for (OrderDetail att : this.attributes) {
                    details.put(att.toJSON());
                }
            }
            json.put("details", details);

        } catch (JSONException e) {
            Debug.e(TAG, "JSONException", e);
        }

        return json;
    }

    /**
     * Looks only at direct attributes, testing for the orderable id -5.
     */
    public boolean hasParticipation() {
        for(OrderDetail attribute : attributes) {
            if(attribute.getOrderable().getId() == -5) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sums discountTotal across the tax breakdown; the result is 0 when taxes is null or empty.
     */
    public float getDiscountTotal() {
        float amount = 0;

        if(taxes != null) {
            for (DetailTVACursor tax : taxes) {
                amount += tax.discountTotal;
            }
        }

        return amount;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() { return id; }

    public float getDiscount() {
        return discount;
    }

    public float getIDDiscount() {
        return idDiscount;
    }

    public String getComment() {
        return this.comment;
    }

    public Boolean isFree() {
        return free > TypeFree.Companion.getNO_FREE().getId();
    }

    public int getQuantity() {
        return quantity;
    }

    public Orderable getOrderable() {
        return orderable;
    }

    // Prix catalogue total (prix sans remise)
    public float getPriceWithoutDiscount(){
        // Catalog price times quantity times decimal quantity, without attributes. For example,
        // 4.50 x 3 x 1 gives 13.50, and a free line gives 0.
        if(isFree())
            return 0;
        else
            return Tools.round(((orderable.getBasePrice() * quantity) * quantityDecimal), 2);
    }

    /**
     * A line bought with fidelity points keeps its value here even though it is free. The result
     * is the catalog price times the decimal quantity plus each attribute's value; the integer
     * quantity is not applied.
     */
    public float getFidelityTheoricUnitTTC() {
        if(isFree() && !usedFidelityPoints) {
            return 0;
        }

        float totalAmount;
        float attributesAmount = 0;

        totalAmount = orderable.getBasePrice();

        ArrayList<OrderDetail> arrayList = getAttributes();
        for(OrderDetail detail : arrayList){
            if(detail != null){
                attributesAmount += detail.getFidelityTheoricUnitTTC();
            }
        }

        return Tools.round((totalAmount * quantityDecimal), 2) + attributesAmount;
    }

    // Prix catalogue total (calculé dynamiquement ici)
    public float getDynamicTotalTTC(boolean withAttributes) {
        // The calculator receives the tax code, the undiscounted price, the discount and the
        // discounted total. getPriceTTC is read only after execute() has run.
        TaxCalculator taxCalculator = new TaxCalculator(getOrderable().getTvaCode(), getPriceWithoutDiscount(), getDiscount(), getTotalLineAmount(withAttributes));
        taxCalculator.execute();

        return taxCalculator.getPriceTTC();
    }
    
    // Prix catalogue total HT (calculé dynamiquement ici)
    public float getDynamicTotalHT(boolean withAttributes){
        // Same inputs as getDynamicTotalTTC, reading the HT side of the calculation instead.
        TaxCalculator taxCalculator = new TaxCalculator(getOrderable().getTvaCode(), getPriceWithoutDiscount(), getDiscount(), getTotalLineAmount(withAttributes));
        taxCalculator.execute();
        return taxCalculator.getPriceHT();
    }

    // Prix catalogue unitaire (calculé dynamiquement ici)
    public float getDynamicUnitTTC(){
        // When the country's default price type is 1, the discounted unit amount goes through
        // TaxCalculator. Otherwise that amount is returned unchanged.
        float price;
        // On teste si l'on vend en TTC ou HT par défaut
        if(MyApplication.getPointOfSaleInfos().getCountry().getDefault_price_type() == 1){
            TaxCalculator taxCalculator = new TaxCalculator(getOrderable().getTvaCode(), getPriceWithoutDiscount(), getDiscount(), getUnitLineAmount());
            taxCalculator.execute();
            price = taxCalculator.getPriceTTC();
        }else{
            price = getUnitLineAmount();
        }

        return price;
    }

    /*
    Ce prix correspond au prix final après remise (la remise peut être en % ou manuelle).
     */
    public float getTotalLineAmount(boolean withAttributes) {
        // A free line returns 0 without visiting its attributes, so free attributes under a free
        // parent add nothing.
        if(isFree()) {
            return 0;
        }

        float totalAmount;
        float attributesAmount = 0;

        // The line part is rounded on its own before the attributes are added. For example, a unit
        // amount of 2.00 with quantity 3 and decimal 1 gives 6.00.
        totalAmount = Tools.round(getUnitLineAmount() * this.quantity * getQuantityDecimal(), 2);

        // Each attribute contributes its own full total, including its nested attributes, so the
        // discount and free state of each child apply separately.
        if(withAttributes) {
            ArrayList<OrderDetail> arrayList = getAttributes();
            for (OrderDetail detail : arrayList) {
                if (detail != null) {
                    attributesAmount += detail.getTotalLineAmount(true);
                }
            }
        }

        // Currency-specific rounding is applied once to the combined sum, then the result is
        // rounded again to 2 decimals.
        totalAmount = Tools.round(MyApplication.roundForSpecificCurrency(totalAmount + attributesAmount), 2);

        return  totalAmount;
    }

    public float getBasePrice() {
        return basePrice;
    }

    public float getUnitLineAmount() {
        if (isFree()) {
            return 0;
        }

        float unitAmount;

        // Applies the percent discount to the catalog price; for example, 10.00 at 15 percent
        // gives 8.50.
        unitAmount = Tools.round(getOrderable().getBasePrice() * ((100f - discount) / 100f), 2);

        return Tools.round(MyApplication.roundForSpecificCurrency(unitAmount), 2);
    }

    // Prix catalogue total (calculé dynamiquement ici) sans remise
    public float getAmountWithoutDiscount() {
        // Adds each attribute's catalog price times its own quantity to the line's catalog price,
        // ignoring the attributes' discounts and free states. For example, 5 + 2 x 1 = 7, and with
        // quantity 2 the result is 14.
        if(isFree()) {
            return 0;
        }

        float totalAmount;

        totalAmount = orderable.getBasePrice();

        ArrayList<OrderDetail> arrayList = getAttributes();
        for(OrderDetail detail : arrayList){
            if(detail != null){
                totalAmount += detail.getOrderable().getBasePrice() * detail.getQuantity();
            }
        }

        return Tools.round((totalAmount * quantity) * getQuantityDecimal(), 2);
    }

    public long getDiscountGroupId() {
        return idDiscount;
    }

    public void setAutomaticDiscount(float discount, long idDiscount) {
        // A blocked product refuses any positive discount but still accepts 0, and ids -6 and -7
        // are skipped entirely. Unlike the manual path, this keeps the free state and records the
        // discount group id.
        if(discount > 0 && orderable.isBlocked()) return;
        if(orderable.getId() == -6 || orderable.getId() == -7) return;

        this.discount = discount;
        this.idDiscount = idDiscount;

        ArrayList<OrderDetail> arrayList = getAttributes();

        for(OrderDetail detail : arrayList){
            if(detail != null){
                detail.setAutomaticDiscount(discount, idDiscount);
            }
        }
    }

    public void setIdDiscount(long idDiscount) {
        this.idDiscount = idDiscount;
    }

    // Set the discount directly entered manually on a product (by the operator on the sale)
    public void setManualDiscount(float discount){
        // We reset the discount group identifier
        idDiscount = 0;

        // idDiscount is cleared before the early returns, so even a rejected manual discount
        // detaches the line from its discount group.
        if(discount > 0 && orderable.isBlocked()) return;
        if(orderable.getId() == -6 || orderable.getId() == -7) return;

        // At 100 percent the line becomes FREE_OTHER. setFree zeroes the discount and cascades the
        // free state, but the manual discount is not pushed to the attributes.
        if(discount == 100) {
            this.setFree(TypeFree.Companion.getFREE_OTHER().getId());
            return;
        }

        // A positive discount cancels the free state
        if(discount > 0){
            this.setFree(TypeFree.Companion.getNO_FREE().getId());
        }

        // A zero discount keeps any existing free state. The same manual discount is then applied
        // to every attribute.
        this.discount = discount;

        for (OrderDetail attributeDetail : attributes){
            attributeDetail.setManualDiscount(discount);
        }
    }

    public void setComment(String comment) {
        if(comment != null)
            this.comment = comment;
    }

    public void setFree(long free) {
        // Any positive value counts as free here. A blocked product refuses only the free state,
        // and going free zeroes the discount before the value cascades to the attributes.
        boolean isFree = free > 0;

        if(isFree && orderable.isBlocked()) return;

        if(isFree) discount = 0;

        this.free = free;

        for(OrderDetail attribute : attributes) {
            attribute.setFree(free);
        }
    }

    public long getFree() {
        return this.free;
    }

    
    public void setQuantity(int quantity) {
        // Once a line has left the NOT_SENDED state its quantity is frozen; setRQuantity writes
        // the quantity without this check.
        if(this.sended == NOT_SENDED)
            this.quantity = quantity;
    }

    
    public void setRQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getRQuantity() {
        return quantity;
    }


    /**
     * Negates the quantity of the line and of every nested attribute, for example 3 becomes -3.
     * quantityDecimal keeps its sign, so every total flips sign.
     */
    public void reverse() {
        // On inverse le signe du produit
        this.quantity = -this.quantity;

        // Et ceci récursivement pour les attributs
        if(attributes != null) {
            for (OrderDetail element : attributes) {
                element.reverse();
            }
        }
    }

    
    public boolean isClaimed(){ return this.sended == CLAIMED; }

    
    public boolean isSended(){ return this.sended == SENDED; }

    public boolean isNotSended() { return this.sended == NOT_SENDED; }

    public void setSended(int sended) {
        this.sended = sended;
    }

    public int getSended() {
        return sended;
    }

    /**
     * Gives the same product as getTotalFidelitesPoints.
     */
    public float getFidelityPoints() {
        return (orderable.getFidelityPoints() * quantity) * quantityDecimal;
    }

    /**
     * For formula products, the last attribute in the list that is claimed or sent overrides the
     * line's own state, and attributes still NOT_SENDED do not reset it. For example, a NOT_SENDED
     * line with one SENDED attribute returns true.
     */
    public boolean isClaimedSendedWithDetail() {
        boolean isSended = false;
        int sendedState = this.sended;

        // composed product: the attributes' states count too
        if(getOrderable().getType() == Product.FORMULA_PRODUCT) {
            for(OrderDetail attribute : this.getAttributes()) {
                if(attribute.isClaimed()) {
                    sendedState = OrderDetail.CLAIMED;
                } else if(attribute.isSended()) {
                    sendedState = OrderDetail.SENDED;
                }
            }
        }

        if(sendedState == OrderDetail.CLAIMED || sendedState == OrderDetail.SENDED)  {
            isSended = true;
        }

        return isSended;
    }

    public void setOrderable(Orderable orderable) {
        this.orderable = orderable;
    }

    @Override
    public OrderDetail clone() throws CloneNotSupportedException {
        // super.clone copies the field references, so the orderable is replaced with its clone.
        // setAttributes gives the copy its own list, and each attribute is cloned recursively;
        // other reference fields such as taxes still point to the same objects.
        OrderDetail o = (OrderDetail) super.clone();
        o.setOrderable(this.orderable.clone());
        o.setAttributes(new ArrayList<OrderDetail>());
        for(int i=0; i < this.getAttributes().size(); i++) {
            o.addAttribute(this.getAttributes().get(i).clone());
        }
        return o;
    }

    /**
     * Vérifier si le produit peut être mis dans la ligne précedente ou passer sur une nouvelle ligne
     * @param note Ticket
     * @param response OrderDetail à mettre dans une ligne
     * @return L'index de la ligne trouvée, ou -1
     *
     * Condition pour cumuler :
     *
     * point d'entrée : une nouvelle ligne va être ajouter dans le ticket, on va regarder si elle peut cumulé avec une autre.
     *
     * <ul>
     *     <li>Le produit ne doit pas être offert.</li>
     *     <li>La remise doit être identique</li>
     *     <li>La quantité doit être de 1 (soit pleine unité du produit.</li>
     *     <li>Le produit ne doit pas avoir été envoyé.</li>
     *     <li>Le commentaire doit être identique.</li>
     *     <li>Le prix doit être identique.</li>
     *     <li>Pas d'attribut.</li>
     *     <li>L'operateur qui ajoute cette quantité doit être le même que celui d'origine.</li>
     *     <li>Respecter le level de cuisine</li>
     *     <li>Ne pas dépasser 9999 articles</li>
     * </ul>
     */
    public static int testCumul(NoteTicket note, OrderDetail response){

        // Returns the index of the first existing line that can absorb the new one, or -1 when
        // none can.
        Debug.d(TAG, "testCumul() is called");

        try {
            for (int j = 0; j < note.getDetails().size(); j++) {

                OrderDetail cumul = note.getDetails().get(j);
                // On test le produit
                if (response.getOrderable().getId() == cumul.getOrderable().getId()) {

                    // The kitchen level is checked only under LEVEL_KITCHEN sale methods: if
                    // either product has a level, both must have one with the same id.
                    boolean testedKitchenLevel = true;

                    if(note.getSaleMethod().getKitchenLevel() == SaleMethod.LEVEL_KITCHEN)
                        if(response.getOrderable().getKitchenLevel() != null || cumul.getOrderable().getKitchenLevel() != null)
                            if(response.getOrderable().getKitchenLevel() == null || cumul.getOrderable().getKitchenLevel() == null || response.getOrderable().getKitchenLevel().getId() != cumul.getOrderable().getKitchenLevel().getId())
                                testedKitchenLevel = false;

                    // The free, decimal, sent and attribute conditions are tested on the existing
                    // line, not on the new one. The merged quantity must stay within ±9999, so
                    // adding 2 to 9998 is refused.
                    if (!cumul.isFree() && cumul.getDiscount() == response.getDiscount() && cumul.getQuantityDecimal() == 1 && cumul.isNotSended() && cumul.getComment().equals(response.getComment()) && response.getOrderable().getBasePrice() == cumul.getOrderable().getBasePrice() && cumul.getAttributes().isEmpty() && cumul.getLog() == MyApplication.getInstance().getUserLogManager().getLoggedOperatorID() && testedKitchenLevel && (response.getQuantity() + cumul.getQuantity() <= 9999) && (response.getQuantity() + cumul.getQuantity() >= -9999)) {
                        Debug.d(TAG, "testCumul() found = " + j);
                        return j;
                    }
                }
            }
        }catch (Exception e){
            // Any exception during the scan is logged, and the method then reports that no line
            // matched.
            Debug.e(TAG, e.getMessage());
        }

        Debug.d(TAG, "testCumul() not found");
        return -1;
    }

    /**
     * Handle product variations
     * @param orderable OrderDetail
     * @return false if a variation could not be found
     */
    public static boolean handleVariations(OrderDetail orderable) {
        // The names are built aside, so if any variation has no variant the method returns false
        // with the product names untouched. With no variations, the names are set back to their
        // current values and true is returned.
        StringBuilder shortName = new StringBuilder(orderable.getOrderable().getShortName());
        StringBuilder name = new StringBuilder(orderable.getOrderable().getName());

        List<ProductBarcodeVariation> variations = orderable.getOrderable().getProductBarcode().getVariations();

        for(ProductBarcodeVariation variation : variations) {
            Orderable variant = MyApplication.getInstance().getDatabase().productCategoryHelper.getVariation(orderable.getOrderable(), variation.getIdCategory(), variation.getIdOption());
            if(variant != null) {
                shortName.append(" ").append(variant.getShortName());
                name.append(" ").append(variant.getName());
            } else {
                return false;
            }
        }

        orderable.getOrderable().setShortName(shortName.toString());
        orderable.getOrderable().setName(name.toString());

        return true;
    }

    public int getNLines() {
        // Counts this line plus every nested attribute; for example, a line with two attributes,
        // one of which has its own attribute, gives 4.
        int lines = 1;

        for(OrderDetail attribut : attributes) {
            lines += attribut.getNLines();
        }

        return lines;
    }
}
