/*
 * Holds one payment or cash movement and carries it between three forms: the Java fields, the JSON
 * object from toJSON that the JSON constructor reads back, and the single-letter Gson form set by
 * the field annotations. There are two ways to duplicate one. The copy constructor keeps the uuid
 * and row id, so the copy stands for the same record. clone makes a new record with a fresh uuid
 * and id -99. Both give the copy its own PaymentMean. Money figures come from getSum, which
 * multiplies amount by quantity in decimal arithmetic and rounds to cents.
 */
package com.evvador.datas.payment;

import com.evvador.datas.MovementType;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One payment on a note, or one cash movement (action 2: cash in or out of the drawer), as kept
 * in table nf_payments. The sum is amount × quantity: a refund has quantity -1. The single-letter
 * names are the JSON keys between tills.
 */
public class Movement implements Cloneable, Serializable {
    /** Type of a movement that no cash-flow screen has typed (note and credit payments). */
    public static final int TYPE_UNDEFINED = -99;

    /**
     * -99 marks a movement with no stored row yet; the JSON constructor and clone fall back to the
     * same value.
     */
    @Expose
    @SerializedName("a")
    private long id = -99;
    @Expose
    @SerializedName("b")
    private String uuid;
    @Expose
    @SerializedName("c")
    private int action;
    /**
     * The sign of quantity drives both getSum and getSumForTips, so a refund is a quantity of -1,
     * not a negative amount.
     */
    @Expose
    @SerializedName("d")
    private int quantity;
    @Expose
    @SerializedName("e")
    private PaymentMean paymentMean;
    @Expose
    @SerializedName("f")
    private float amount;
    @Expose
    @SerializedName("g")
    private String date;
    @Expose
    @SerializedName("h")
    private String serviceDate;
    @Expose
    @SerializedName("i")
    private String comment;
    @Expose
    @SerializedName("j")
    private long log;
    /**
     * Stays TYPE_UNDEFINED unless set, and getTypeText gives "" for it.
     */
    @Expose
    @SerializedName("k")
    private int type = TYPE_UNDEFINED;
    @Expose
    @SerializedName("l")
    private int idCurrency;
    @Expose
    @SerializedName("m")
    private String nCurrency;
    @Expose
    @SerializedName("n")
    private long bank;
    @Expose
    @SerializedName("o")
    private String document;
    @Expose
    @SerializedName("p")
    private int codeDevice;
    @Expose
    @SerializedName("q")
    private String profitCenter;
    @Expose
    @SerializedName("r")
    private String codeOperation;
    @Expose
    @SerializedName("s")
    private long client;
    @Expose
    @SerializedName("t")
    private long idOrder;
    @Expose
    @SerializedName("u")
    private float tips;
    @Expose
    @SerializedName("v")
    private int nPayer;
    /**
     * Written to JSON as 1 or 0, and read back as true when the key is missing.
     */
    @Expose
    @SerializedName("w")
    private boolean captured = true;

    /**
     * action is 1 for a payment and 2 for a cash movement; log is the operator's id. A null uuid
     * gets a new one.
     */
    public Movement(int action, int quantity, PaymentMean paymentMean, float amount, String date, String serviceDate, String comment, long log, String uuid) {
        this.action = action;
        this.quantity = quantity;
        this.paymentMean = paymentMean;
        this.amount = amount;
        this.date = date;
        this.serviceDate = serviceDate;
        // A null comment becomes "", so toJSON always writes the "comment" key.
        this.comment = comment == null ? "" : comment;
        this.log = log;
        // The JSON constructor passes null when "uuid" is absent, so a movement read without one
        // still gets a random uuid.
        this.uuid = uuid == null ? UUID.randomUUID().toString() : uuid;
    }

    /** A copy of the movement, same uuid. */
    public Movement(Movement movement) {
        // The payment mean is cloned so that changing the copy's conversion or values leaves the
        // original untouched.
        this(movement.action, movement.quantity, movement.paymentMean.clone(), movement.amount, movement.date, movement.serviceDate, movement.comment, movement.log, movement.uuid);
        // The nine-argument constructor sets only the base fields, so the remaining details are
        // copied afterwards, and the row id last because neither step copies it.
        copyDetails(movement, this);
        this.id = movement.id;
    }

    /** A payment as toJSON writes it (ticket and order payments, asset payments). */
    public Movement(JSONObject json) throws JSONException {
        // action and quantity default to 1. id_payment_mean and amount are required: getLong and
        // getDouble throw JSONException when they are missing.
        this(json.optInt("action", 1), json.optInt("quantity", 1),
                new PaymentMean(json.getLong("id_payment_mean"), json.optString("payment_mean")),
                (float) json.getDouble("amount"), json.optString("date"), json.optString("service_date"),
                json.optString("comment"), json.optLong("id_log"), json.optString("uuid", null));
        id = json.optLong("id", -99);
        type = json.optInt("type", TYPE_UNDEFINED);
        idCurrency = json.optInt("id_currency");
        nCurrency = json.optString("n_currency");
        bank = json.optLong("id_bank");
        document = json.optString("n_document");
        codeDevice = json.optInt("code_device");
        profitCenter = json.optString("profit_center");
        codeOperation = json.optString("code_operation");
        client = json.optLong("id_client");
        idOrder = json.optLong("id_order");
        tips = (float) json.optDouble("tips", 0);
        nPayer = json.optInt("n_payer");
        // Only a present value other than 1 clears it: 0 gives false, and a missing key gives
        // true.
        captured = json.optInt("captured", 1) == 1;
        // The conversion is set after construction because the two-argument PaymentMean
        // constructor leaves it at 1. A missing key also gives 1.
        paymentMean.setConversion((float) json.optDouble("conversion", 1));
    }

    /**
     * Copies every field except the base fields and the id. A new field added to the class must be
     * copied here too, or the copy constructor drops it.
     */
    private static void copyDetails(Movement from, Movement to) {
        to.type = from.type;
        to.idCurrency = from.idCurrency;
        to.nCurrency = from.nCurrency;
        to.bank = from.bank;
        to.document = from.document;
        to.codeDevice = from.codeDevice;
        to.profitCenter = from.profitCenter;
        to.codeOperation = from.codeOperation;
        to.client = from.client;
        to.idOrder = from.idOrder;
        to.tips = from.tips;
        to.nPayer = from.nPayer;
        to.captured = from.captured;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // These keys match what the JSON constructor reads, except "sum" and "type_text",
            // which are derived on writing and not read back.
            json.put("id", id);
            json.put("uuid", uuid);
            json.put("action", action);
            json.put("quantity", quantity);
            json.put("id_payment_mean", paymentMean.getId());
            json.put("payment_mean", paymentMean.getName());
            json.put("conversion", paymentMean.getConversion());
            json.put("amount", amount);
            // For example, amount 1.115 with quantity 3 writes a sum of 3.35.
            json.put("sum", getSum());
            json.put("date", date);
            json.put("service_date", serviceDate);
            json.put("comment", comment);
            json.put("id_log", log);
            json.put("type", type);
            json.put("type_text", getTypeText());
            json.put("id_currency", idCurrency);
            json.put("n_currency", nCurrency);
            json.put("id_bank", bank);
            json.put("n_document", document);
            json.put("code_device", codeDevice);
            json.put("profit_center", profitCenter);
            json.put("code_operation", codeOperation);
            json.put("id_client", client);
            json.put("id_order", idOrder);
            json.put("tips", tips);
            json.put("n_payer", nPayer);
            json.put("captured", captured ? 1 : 0);
        } catch (JSONException e) {
            // put only throws for a non-finite number: the amounts are finite.
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** The cash movement sent to POST /movements; the server answers with it under "request". */
    public JSONObject toMovementJson() {
        // The body is the same object toJSON builds.
        return toJSON();
    }

    /**
     * The copy is a new movement (a refund line is made from it): it gets its own uuid and no
     * row id yet.
     */
    @Override
    public Movement clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly. The payment mean is replaced below, or the original
        // and the clone would share one mutable object.
        Movement clone = (Movement) super.clone();
        clone.paymentMean = paymentMean.clone();
        clone.uuid = UUID.randomUUID().toString();
        clone.id = -99;
        return clone;
    }

    /** amount × quantity, to the cent (half up, as the tills round). */
    public float getSum() {
        // Float.toString gives the shortest decimal, so 0.1f enters as 0.1 rather than its binary
        // expansion. HALF_UP rounds away from zero: 2.345 with quantity -1 gives -2.35.
        return new BigDecimal(Float.toString(amount)).multiply(BigDecimal.valueOf(quantity)).setScale(2, RoundingMode.HALF_UP).floatValue();
    }

    /** What the movement pays of an order: the sum, tips aside as they are kept apart. */
    public float getSumForOrder() {
        // tips are not added here; getSumForTips returns them separately.
        return getSum();
    }

    /** The tips, signed like the movement (a refund gives them back). */
    public float getSumForTips() {
        // Tips are not multiplied by quantity: tips of 2 give -2 for quantity -1 and 2 for
        // quantity 3. A quantity of 0 counts as positive.
        return quantity < 0 ? -tips : tips;
    }

    /** The text kept beside the type in nf_payments. */
    public String getTypeText() {
        // Any type outside the four constants, TYPE_UNDEFINED included, gives "".
        switch (type) {
            case MovementType.MOVEMENT_DEFAULT: return "DEFAULT";
            case MovementType.MOVEMENT_BANK: return "BANK";
            case MovementType.MOVEMENT_PROVIDER: return "PROVIDER";
            case MovementType.MOVEMENT_CHECK_CARD: return "CHECK_CARD";
            default: return "";
        }
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getUuid() { return uuid; }
    public int getAction() { return action; }
    public int getQuantity() { return quantity; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
    public PaymentMean getPaymentMean() { return paymentMean; }
    public void setPaymentMean(PaymentMean paymentMean) { this.paymentMean = paymentMean; }
    public float getAmount() { return amount; }
    public void setAmount(float amount) { this.amount = amount; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getServiceDate() { return serviceDate; }
    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }
    public long getLog() { return log; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public void setIdCurrency(int idCurrency) { this.idCurrency = idCurrency; }
    public String getnCurrency() { return nCurrency; }
    public void setnCurrency(String nCurrency) { this.nCurrency = nCurrency; }
    public long getBank() { return bank; }
    public void setBank(long bank) { this.bank = bank; }
    public String getDocument() { return document; }
    public void setDocument(String document) { this.document = document; }
    public int getCodeDevice() { return codeDevice; }
    public void setCodeDevice(int codeDevice) { this.codeDevice = codeDevice; }
    public String getProfitCenter() { return profitCenter; }
    public void setProfitCenter(String profitCenter) { this.profitCenter = profitCenter; }
    public String getCodeOperation() { return codeOperation; }
    public void setCodeOperation(String codeOperation) { this.codeOperation = codeOperation; }
    public long getClient() { return client; }
    public void setClient(long client) { this.client = client; }
    public long getIdOrder() { return idOrder; }
    public void setIdOrder(long idOrder) { this.idOrder = idOrder; }
    public float getTips() { return tips; }
    public void setTips(float tips) { this.tips = tips; }
    public int getnPayer() { return nPayer; }
    public void setnPayer(int nPayer) { this.nPayer = nPayer; }
    /**
     * captured has no setter, so only the JSON constructor and the copy paths can set it to false.
     */
    public boolean isCaptured() { return captured; }
}
