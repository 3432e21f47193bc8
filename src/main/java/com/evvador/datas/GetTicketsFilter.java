/*
 * Bundles ticket-search criteria (dates, hour, types, sort order, sale method, payment mean,
 * operator, custom search, limits, service number and document type) for Gson serialization under
 * the single-letter keys a to m. The constructor only assigns the fields.
 */
package com.evvador.datas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetTicketsFilter {

    /**
     * Values 0, 1 and 2, which sit alongside the typeDocument field. These are static but not
     * final.
     */
    public static int TYPE_ALL = 0;
    public static int TYPE_TICKET = 1;
    public static int TYPE_INVOICE = 2;

    @Expose
    @SerializedName("a")
    public String date;
    @Expose
    @SerializedName("b")
    public String serviceDate;
    @Expose
    @SerializedName("c")
    public int hour;
    @Expose
    @SerializedName("d")
    public String activatedTypes;
    @Expose
    @SerializedName("e")
    public int sortBy;
    @Expose
    @SerializedName("f")
    public boolean getAll;
    @Expose
    @SerializedName("g")
    public long saleMethod;
    @Expose
    @SerializedName("h")
    public long paymentMean;
    @Expose
    @SerializedName("i")
    public CustomSearch customSearch;
    /**
     * Stores the caller's array reference without copying it.
     */
    @Expose
    @SerializedName("j")
    public int[] arrayLimit;
    @Expose
    @SerializedName("k")
    public int serviceNumber;
    @Expose
    @SerializedName("l")
    public long operator;
    @Expose
    @SerializedName("m")
    public int typeDocument;

    /**
     * Parameter order differs from key order: operator comes before customSearch here but is
     * serialized under l, after i. Check positions when adding arguments.
     */
    public GetTicketsFilter(String date, String serviceDate, int hour, String activatedTypes, int sortBy, boolean getAll, long saleMethod, long paymentMean, long operator, CustomSearch customSearch, int[] arrayLimit, int serviceNumber, int typeDocument) {
        this.date = date;
        this.serviceDate = serviceDate;
        this.hour = hour;
        this.activatedTypes = activatedTypes;
        this.sortBy = sortBy;
        this.getAll = getAll;
        this.saleMethod = saleMethod;
        this.paymentMean = paymentMean;
        this.operator = operator;
        this.customSearch = customSearch;
        this.arrayLimit = arrayLimit;
        this.serviceNumber = serviceNumber;
        this.typeDocument = typeDocument;
    }
}
