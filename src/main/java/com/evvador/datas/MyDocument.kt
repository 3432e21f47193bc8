/*
 * Models a sale document that Gson reads and writes under short field names: sale method, clients,
 * point of sale, address fields, order details, attributes, payments and card receipts. The
 * derived values all walk the details. dynamicTotalTTC sums each detail's dynamic total and
 * subtracts any fidelity credit. nLines counts printable lines across two levels of attributes.
 * getGroupedDetails merges identical unit-quantity lines into clones. saleMethod and pointOfSale
 * are lateinit, so code or deserialization must assign them before anything reads them.
 */
package com.evvador.datas

import com.evvador.datas.clients.Client
import com.evvador.datas.payment.CBReceipt
import com.evvador.datas.point_of_sale.PointOfSale
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.PaymentArrayList
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class MyDocument {
    @SerializedName("doc_ay")
    @Expose
    lateinit var saleMethod
            : SaleMethod
    
    @SerializedName("doc_aw")
    @Expose
    var client: Client? = null
    
    @SerializedName("doc_awR")
    @Expose
    var clientReceiver: Client? = null
    
    @SerializedName("doc_com")
    @Expose
    var comment = ""
    
    @SerializedName("doc_e")
    @Expose
    var nPeople = 0
    
    @SerializedName("doc_f")
    @Expose
    var nTable = 0
    
    @SerializedName("doc_i")
    @Expose
    var softwareVersion = ""
    
    @SerializedName("doc_d")
    @Expose
    var totalTTC = 0f
    
    @SerializedName("doc_poS")
    @Expose
    lateinit var pointOfSale: PointOfSale
    
    @SerializedName("doc_ah")
    @Expose
    var date: String = ""
    
    @SerializedName("doc_ak")
    @Expose
    var society = ""
    
    @SerializedName("doc_al")
    @Expose
    var address = ""
    
    @SerializedName("doc_am")
    @Expose
    var postalCode = ""
    
    @SerializedName("doc_an")
    @Expose
    var city = ""
    
    @SerializedName("doc_ao")
    @Expose
    var codeCountry = ""
    
    @SerializedName("doc_ax")
    @Expose
    var details = ArrayList<OrderDetail>()
    
    @SerializedName("doc_au")
    @Expose
    var attributes: List<InfoNote> = ArrayList()
    
    @SerializedName("doc_az")
    @Expose
    var payments = PaymentArrayList()
    
    /**
     * Subtracted from dynamicTotalTTC when it is non-zero; unlike the fields around it, it has no
     * Expose or SerializedName annotation.
     */
    var creditFidelityAmount = 0f
    
    @SerializedName("doc_cbR")
    @Expose
    var cbReceipts = ArrayList<CBReceipt>()
    
    open fun handleProductOption() {
    }
    
    /**
     * Builds one "name : firstValue" entry per attribute and joins them with delim through
     * Tools.implode. The null check covers reflective deserialization leaving attributes null,
     * which the non-null type cannot rule out.
     */
    open fun getAttributesString(delim: String): String {
        val l = ArrayList<String>()
        
        if(attributes != null) {
            for(n in attributes) {
                l.add(n.name + " : " + n.firstValue)
            }
        }
        
        return Tools.implode(delim, l)
    }
    
    /**
     * Builds a new list of the receipts whose type, turned into a string, contains SUCCESS;
     * cbReceipts itself is left as it is.
     */
    open val successCBReceipts: ArrayList<CBReceipt>
        get() {
            val l = ArrayList<CBReceipt>()
            for(cbReceipt in cbReceipts) {
                if("${cbReceipt.type}".contains("SUCCESS")) {
                    l.add(cbReceipt)
                }
            }
            return l
        }
    
    /**
     * Recomputed on every read instead of using the stored totalTTC. For example, details worth
     * 12.5 and 10.0 with creditFidelityAmount 2.5 give 20.0, which is then passed to Tools.round
     * with 2.
     */
    open val dynamicTotalTTC: Float
        get() {
            var total = 0f
            
            for(orderDetail in details) {
                total += orderDetail.getDynamicTotalTTC(true)
            }
            
            if(creditFidelityAmount != 0f) {
                Debug.d(TAG, "creditFidelityAmount = $creditFidelityAmount")
                total -= creditFidelityAmount
            }
            
            return Tools.round(total, 2)
        }
    
    /**
     * Converts date from yyyy-MM-dd HH:mm:ss into dd-MM-yyyy HH:mm:ss. If parsing fails, the
     * exception is only logged and the empty initial value of d is returned.
     */
    open fun formatDateText(): String {
        val initFormat: DateFormat
        var outputFormat: DateFormat
        val date_: Date?
        var d = ""
        
        initFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        
        outputFormat = SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault())
        
        try {
            date_ = initFormat.parse(date)
            d = outputFormat.format(date_!!)
        } catch(e: ParseException) {
            Debug.e("NoteTicket", "ParseException", e)
        }
        
        return d
    }
    
    /**
     * Counts one line per detail, one more per attribute of that detail, and one more per nested
     * attribute of each attribute. For example, one detail with two options, one of which has
     * three sub-options, gives 1 + 2 + 3 = 6.
     */
    open val nLines: Int
        get() {
            var nLines = this.details.size
            
            for(orderDetail in this.details) {
                if(orderDetail.attributes != null) {
                    nLines += orderDetail.attributes.size
                    
                    for(attribute in orderDetail.attributes) {
                        if(attribute.attributes != null) {
                            nLines += attribute.attributes.size
                        }
                    }
                }
            }
            
            return nLines
        }
    
    companion object {
        val TAG: String = "MyDocument"
    }
    
    
    /* Pour les produits à option vendus à l'unité : si le total divisé par la quantité
    * tient en 2 décimales, le total est reporté sur le prix de base du produit
    * et le prix de base des options passe à 0
    * */
    private fun handleProductOptionForDetails(details: ArrayList<OrderDetail>) {
        for(detail in details) {
            if(detail.attributes.size > 0) {
                // Formula products are not repriced themselves; the method recurses into their
                // attribute lines and applies the same rule there.
                if(detail.orderable.type == Product.FORMULA_PRODUCT) {
                    handleProductOptionForDetails(detail.attributes)
                } else if(detail.quantityDecimal == 1f && detail.orderable.type < 2) {
                    val detailTotalTTC = detail.getDynamicTotalTTC(true)
                    
                    // Divides with 5 significant digits, rounding HALF_UP. A total of 7.5 over
                    // quantity 3 gives 2.5 with scale 1, so prices are moved. A total of 10.0 over
                    // 3 gives 3.3333 with scale 4, so prices are left untouched.
                    val result = BigDecimal(detailTotalTTC.toString()).divide(BigDecimal(detail.quantity), MathContext(5, RoundingMode.HALF_UP))
                    
                    Debug.d(TAG, "result = $result")
                    Debug.d(TAG, "scale = ${result.scale()}")
                    
                    if(result.scale() <= 2) {
                        // les options passent à 0, le produit porte le total
                        for(subDetail in detail.attributes) {
                            subDetail.orderable.setBasePrice(0f)
                        }
                        
                        // Uses Float division, not the BigDecimal result, so the stored base price
                        // comes from detailTotalTTC / quantity in float arithmetic.
                        detail.orderable.setBasePrice(detailTotalTTC / detail.quantity)
                    }
                }
            }
        }
    }
    
    /**
     * Joins "quantity shortName" for each top-level detail with ", ", for example "2 Coffee, 1
     * Tart". Attribute lines are not included.
     */
    open fun getDynamicDetailResume(): String {
        val l = ArrayList<String>()
        
        for(detail in details) {
            l.add("${detail.quantity} ${detail.orderable.shortName}")
        }
        
        return Tools.implode(", ", l)
    }
    
    /**
     * Returns a new list in first-occurrence order. Each detail is either folded into an earlier
     * matching group or cloned and appended as a new group.
     */
    fun getGroupedDetails(): ArrayList<OrderDetail> {
        val groupedDetails = ArrayList<OrderDetail>()
        
        for(detail in details) {
            addGroupedDetail(detail, groupedDetails)
        }
        
        return groupedDetails
    }
    
    /**
     * Stops at the first group that equalsDetail accepts, because that call has already added od's
     * quantity and totals into the group. If no group accepts it, od is cloned and appended.
     */
    fun addGroupedDetail(od: OrderDetail, groupedDetails: ArrayList<OrderDetail>) {
        for(odGroup in groupedDetails) {
            if(equalsDetail(od, odGroup)) {
                return
            }
        }
        
        groupedDetails.add(od.clone())
    }
    
    /**
     * A true result means groupedDetail has already been changed, so calling this twice with the
     * same pair adds the quantities and totals twice.
     */
    fun equalsDetail(orderDetail: OrderDetail, groupedDetail: OrderDetail): Boolean {
        // Seul les produit normaux sont groupé, les option ne le seront pas.
        // puis ils doivent avoir la même comment , shortname, code de tva, prix et quantité
        // si oui les quantités et totaux sont cumulés dans groupedDetail
        
        if(orderDetail.quantityDecimal == 1f && groupedDetail.quantityDecimal == 1f &&
                (groupedDetail.orderable.type == Product.STANDARD_PRODUCT || groupedDetail.orderable.type == Product.OPTIONS_PRODUCT) &&
                groupedDetail.comment == orderDetail.comment &&
                orderDetail.orderable.shortName == groupedDetail.orderable.shortName &&
                orderDetail.orderable.tvaCode.id == groupedDetail.orderable.tvaCode.id &&
                orderDetail.unitHT == groupedDetail.unitHT &&
                orderDetail.unitTTC == groupedDetail.unitTTC &&
                orderDetail.discount == groupedDetail.discount &&
                orderDetail.free == groupedDetail.free) {
            // Merging a line of quantity 2 and total 6.0 into a group of quantity 1 and total 3.0
            // gives quantity 3 and total 9.0; HT totals add the same way.
            groupedDetail.setRQuantity(groupedDetail.quantity + orderDetail.quantity)
            groupedDetail.totalTTC = groupedDetail.getTotalTTC() + orderDetail.getTotalTTC()
            groupedDetail.totalHT = groupedDetail.getTotalHT() + orderDetail.getTotalHT()
            
            // Each option of the merged line is grouped into the group's attributes under the same
            // rules, so identical options collapse and different ones are cloned in.
            for(od in orderDetail.getAttributes()) {
                addGroupedDetail(od, groupedDetail.attributes)
            }
            
            return true
        }
        
        return false
    }
}
