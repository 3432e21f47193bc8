package com.evvador.datas.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A way to pay (cash, card, cheque, voucher...). Negative ids are the built-in means of
 * MovementConstant; positive ids are the means the account defines (/payment_means, table
 * payment_means). The single-letter names are the JSON keys between tills.
 */
public class PaymentMean implements Cloneable, Serializable {
    @Expose
    @SerializedName("a")
    private long id;
    @Expose
    @SerializedName("b")
    private String name;
    @Expose
    @SerializedName("c")
    private boolean favorite;
    @Expose
    @SerializedName("d")
    private boolean archived;
    @Expose
    @SerializedName("e")
    private boolean triggerCashDrawer;
    @Expose
    @SerializedName("f")
    private float conversion = 1f;
    @Expose
    @SerializedName("g")
    private ArrayList<Float> values = new ArrayList<>();
    @Expose
    @SerializedName("h")
    private PaymentMeanTypeConstant type = PaymentMeanTypeConstant.TYPE_CUSTOM;
    private int ressource;

    public PaymentMean(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public PaymentMean(long id, String name, boolean triggerCashDrawer) {
        this(id, name);
        this.triggerCashDrawer = triggerCashDrawer;
    }

    public PaymentMean(long id, String name, boolean favorite, boolean archived, boolean triggerCashDrawer, float conversion, ArrayList<Float> values, PaymentMeanTypeConstant type) {
        this(id, name, triggerCashDrawer);
        this.favorite = favorite;
        this.archived = archived;
        // A conversion of 0 (column left NULL) means the account's own currency.
        this.conversion = conversion == 0 ? 1f : conversion;
        this.values = values == null ? new ArrayList<>() : values;
        this.type = type;
    }

    /**
     * A mean as /payment_means sends it: id, name, archive, money (opens the drawer),
     * conversion and values (preset amounts, an array or a text list).
     */
    public PaymentMean(JSONObject json) throws JSONException {
        this(json.getLong("id"), json.getString("name"), false, json.optInt("archive") == 1,
                json.optInt("money") == 1, (float) json.optDouble("conversion", 1), readValues(json.opt("values")),
                PaymentMeanTypeConstant.TYPE_CUSTOM);
    }

    private static ArrayList<Float> readValues(Object values) throws JSONException {
        ArrayList<Float> result = new ArrayList<>();
        if (values instanceof JSONArray) {
            JSONArray array = (JSONArray) values;
            for (int i = 0; i < array.length(); i++) {
                result.add((float) array.getDouble(i));
            }
        } else if (values != null && values != JSONObject.NULL && !values.toString().trim().isEmpty()) {
            for (String value : values.toString().trim().split("[;,\\s]+")) {
                result.add(Float.parseFloat(value));
            }
        }
        return result;
    }

    /** Cash in the drawer: cash (-9), cash recycler (-55), change given back (-10), cashback (-46). */
    public static boolean isMoneyPayment(long id) {
        return id == MovementConstant.CONSTANT_CASH || id == MovementConstant.CONSTANT_CASH_RECYCLER || id == MovementConstant.CONSTANT_MONEY || id == MovementConstant.CONSTANT_CASHBACK;
    }

    /** Bank cards paid on a terminal (-18, American Express -28, Diners -26, card reader -39). */
    public static boolean isCardPayment(long id) {
        return id == MovementConstant.CONSTANT_CREDIT_CARD || id == MovementConstant.CONSTANT_AMERICAN_EXPRESS || id == MovementConstant.CONSTANT_DINERS_CLUB || id == MovementConstant.CONSTANT_SUMUP;
    }

    /** Tips are taken on the card payments. */
    public static boolean isTipsEnabled(long id) {
        return isCardPayment(id);
    }

    @Override
    public PaymentMean clone() {
        try {
            PaymentMean clone = (PaymentMean) super.clone();
            clone.values = new ArrayList<>(values);
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isArchived() {
        return archived;
    }

    /** The ARCHIVE column value (2 marks a mean the server no longer sends). */
    public int getArchived() {
        return archived ? 1 : 0;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public boolean canTriggerCashDrawer() {
        return triggerCashDrawer;
    }

    public void setTriggerCashDrawer(boolean triggerCashDrawer) {
        this.triggerCashDrawer = triggerCashDrawer;
    }

    public float getConversion() {
        return conversion;
    }

    public void setConversion(float conversion) {
        this.conversion = conversion;
    }

    public ArrayList<Float> getValues() {
        return values;
    }

    public void setValues(ArrayList<Float> values) {
        this.values = values == null ? new ArrayList<>() : values;
    }

    public PaymentMeanTypeConstant getType() {
        return type;
    }

    public void setType(PaymentMeanTypeConstant type) {
        this.type = type;
    }

    public int getRessource() {
        return ressource;
    }

    public void setRessource(int ressource) {
        this.ressource = ressource;
    }

    @Override
    public String toString() {
        return name;
    }
}
