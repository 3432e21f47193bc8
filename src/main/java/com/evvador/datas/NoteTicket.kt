/*
 * Models a sale note that later becomes a ticket. It holds the ordered lines, payments, taxes,
 * discounts, client and invoicing terms, and it derives totals, change, fidelity points and
 * printed references from them. newInstance numbers a new note, copies the point-of-sale identity
 * and the selected invoicing terms, and calls the full constructor; the no-argument primary
 * constructor leaves every field at its declared default. The level field, compared against the
 * companion constants, picks which reference and signature identify the note. Discount, removal
 * and reversal helpers change details and payments in place, and toJSON, writeInternalJSON and
 * writeNEWOrderJSON turn the current state into JSON.
 */
package com.evvador.datas

import android.app.Activity
import android.content.Context
import android.util.Base64
import android.widget.Toast

import com.evvador.R
import com.evvador.datas.account.MerchantAccount
import com.evvador.datas.clients.Addresse
import com.evvador.datas.clients.Client
import com.evvador.datas.country.Country
import com.evvador.datas.discount.Discount
import com.evvador.datas.discount.DiscountGroup
import com.evvador.datas.logs.UserLog
import com.evvador.datas.payment.CreditHistory
import com.evvador.datas.payment.Movement
import com.evvador.datas.payment.MovementConstant
import com.evvador.datas.payment.Payer
import com.evvador.datas.payment.PaymentMean
import com.evvador.datas.taxes.NoteTaxe
import com.evvador.datas.webshop.TimeSlot
import com.evvador.http.MyHttpConnection
import com.evvador.interfaces.RemoveDetailCallback
import com.evvador.manager.PermissionManager
import com.evvador.multipos.DeviceMultipos
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.printing.model.Justificatif
import com.evvador.tools.DateFormatter
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.evvador.utility.PaymentArrayList
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.nf_525.tracing.NF525_Events
import com.nf_525.tracing.TracingDatabaseManager
import com.galvivan.PmsBooking

import java.util.Arrays
import java.util.Calendar
import java.util.Locale

import kotlin.jvm.JvmStatic
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.pow

import org.apache.commons.lang3.StringUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

open class NoteTicket constructor() : MyDocument() {
    @SerializedName("tick_a")
    @Expose
    @JvmField
    var idNote: Long = 0

    @SerializedName("tick_b")
    @Expose
    @JvmField
    var idTicket: Long = 0

    /**
     * Stage of the note, compared with ONGOING (1), PAYABLE (2), CLOSED (3) and SYNCHRONIZED (4).
     * Above PAYABLE, getRestitutionSignature reads signature. At PAYABLE or below, it reads
     * noteSignature. From CLOSED on, identification returns ticketReference instead of rNote.
     */
    @SerializedName("tick_s")
    @Expose
    @JvmField
    var level: Long = 0

    @SerializedName("tick_as")
    @Expose
    @JvmField
    var typeDocument: String? = null

    /**
     * Note sequence number taken from getNewNoteNumber by newInstance. It stays 0 for notes
     * created as orders.
     */
    @SerializedName("tick_u")
    @Expose
    private var nNote: Int = 0

    /**
     * Printable note reference, built by generateRNote in the form "<prefix>-N" plus eight padded
     * digits. It is empty for orders. doRemove logs it through identification while the level is
     * below CLOSED.
     */
    @SerializedName("tick_ac")
    @Expose
    var rNote: String? = null
        private set

    @SerializedName("tick_t")
    @Expose
    var ticketNumber: Int = 0

    /**
     * Lines that were already claimed or sent before being removed, collected by addCancellation.
     * The full constructor starts it as an empty list, and setCancellations ignores a null
     * argument so the list is not dropped.
     */
    @SerializedName("tick_bc")
    @Expose
    private var cancellation: MutableList<OrderDetail>? = null

    @SerializedName("tick_ba")
    @Expose
    @JvmField
    var taxes: ArrayList<NoteTaxe>? = null

    /**
     * Number of equal parts the total is split into. 0 means no split, in which case
     * getAmountPerPeople and getTotalName fall back to the people attribute.
     */
    @SerializedName("tick_bg")
    @Expose
    private var nParts: Int = 0

    @SerializedName("tick_l")
    @Expose
    @JvmField
    var cloudId: Long = 0

    @SerializedName("tick_c")
    @Expose
    @JvmField
    var totalHT: Float = 0F

    @SerializedName("tick_bl")
    @Expose
    @JvmField
    var totalPayments: Float = 0F

    @SerializedName("tick_k")
    @Expose
    @JvmField
    var reversalInvoiceId: Long = 0

    /**
     * Print counters. The full constructor starts J, N, T and F at -1 and G at 0.
     */
    @SerializedName("tick_w")
    @Expose
    @JvmField
    var nbPrintJ: Int = 0

    @SerializedName("tick_x")
    @Expose
    @JvmField
    var nbPrintN: Int = 0

    @SerializedName("tick_y")
    @Expose
    var nbPrintT: Int = 0

    @SerializedName("tick_z")
    @Expose
    var nbPrintF: Int = 0

    @SerializedName("tick_bf")
    @Expose
    var nbPrintG: Int = 0

    @SerializedName("tick_n")
    @Expose
    var codeDevice: Int = 0

    /**
     * Ticket signature. getRestitutionSignature uses its characters at indexes 2, 6, 12 and 18
     * once level is above PAYABLE. The full constructor sets it to an empty string.
     */
    @SerializedName("tick_bb")
    @Expose
    @JvmField
    var signature: String? = null

    @SerializedName("tick_fl")
    @Expose
    var fiscalLaw: FiscalLaw? = null

    @SerializedName("tick_g")
    @Expose
    @JvmField
    var detailResume: String? = null

    @SerializedName("tick_h")
    @Expose
    @JvmField
    var paymentResume: String? = null

    /**
     * Note-stage signature, used in the same way as signature while level is at or below PAYABLE,
     * and only when it is not empty.
     */
    @SerializedName("tick_af")
    @Expose
    @JvmField
    var noteSignature: String? = null

    var hasPreviousSignature: String? = null

    @SerializedName("tick_v")
    @Expose
    var invoiceNumber: Int = 0

    @SerializedName("tick_p")
    @Expose
    @JvmField
    var blockedDevice: DeviceMultipos? = null

    /**
     * Sending state, starting at NOT_SENDED (-1). toJSON writes it under the key "state".
     */
    @SerializedName("tick_q")
    @Expose
    @JvmField
    var sended: Int = NOT_SENDED

    @SerializedName("tick_be")
    @Expose
    @JvmField
    var currentSendedPosition: Long = 0

    @SerializedName("tick_o")
    @Expose
    @JvmField
    var blocked: Boolean = false

    @SerializedName("tick_bh")
    @Expose
    @JvmField
    var bookingID: Long = 0

    @SerializedName("tick_ser")
    @Expose
    var service: Service? = null

    @SerializedName("tick_r")
    @Expose
    var isReverse: Boolean = false

    @SerializedName("tick_av")
    @Expose
    lateinit var log: UserLog

    /**
     * Payers of a split payment, searched by getPayer. The setter only logs before storing the
     * value.
     */
    @SerializedName("tick_bi")
    @Expose
    var listPayer: ArrayList<Payer>? = null
        set(value) {
            Debug.d(TAG, "setListPayer() is called")
            field = value
        }

    /**
     * Discount group in force. It is set by setDiscount(DiscountGroup), by createCustomDiscount,
     * or, in the full constructor, from the details' group ids. The id -99 is the per-note group
     * that createCustomDiscount loads, whose value is the entry keyed by idNote.
     */
    @SerializedName("tick_bj")
    @Expose
    var discountGroup: DiscountGroup? = null
        private set

    @SerializedName("tick_bd")
    @Expose
    @JvmField
    var currentFidelityPoints: Float  = 0F

    @SerializedName("tick_j")
    @Expose
    @JvmField
    var serviceDate: String? = null

    @SerializedName("tick_bk")
    @Expose
    private var rServiceNote: Int = 0

    /**
     * Hierarchy of documents this note comes from. toJSON writes the first id as id_order and all
     * ids as ids_order. It can become null through setIdOrders, so readers go through getIdsOrder.
     */
    @SerializedName("tick_bp")
    @Expose
    private var idsOrder: ArrayList<DocumentHierarchy>? = ArrayList()

    @SerializedName("tick_bm")
    @Expose
    @JvmField
    var invoicingTerms: JsonObject? = null

    @SerializedName("tick_bo")
    @Expose
    @JvmField
    var pmsBooking: PmsBooking? = null

    /**
     * Gson fills fields by reflection and can leave this non-null Kotlin property null when the
     * key is absent or null. The getter replaces that with an empty list before returning.
     */
    @SerializedName("tick_br")
    @Expose
    var justificatifs: ArrayList<Justificatif> = ArrayList()
        get() {
            if (field == null) {
                field = ArrayList()
            }
            return field
        }

    /**
     * Type opération
     */
    @SerializedName("tick_aj")
    @Expose
    @JvmField
    var typeOperation: String? = null

    /**
     * These four fields carry no Gson annotations and are read by writeNEWOrderJSON. dateExecution
     * must be set before that call, because its dates are taken through !!.
     */
    @JvmField
    var dateExecution: Calendar? = null
    @JvmField
    var timeSlot: TimeSlot? = null
    @JvmField
    var clientShipping: Client? = null
    @JvmField
    var shippingAddress: Addresse? = null

    /**
     * Ticket reference. It is empty until one is assigned, and fulleQRCODE returns an empty string
     * while it stays empty.
     */
    @SerializedName("tick_ad")
    @Expose
    var ticketReference: String = ""

    @JvmField
    var creditHistory: CreditHistory? = null

    /**
     * Builds a receipt link with two query values. The first is the URL-safe, no-wrap Base64 of
     * ticketReference, "_" and the point-of-sale id. The second is MyHttpConnection.getToken of
     * date, "_" and totalTTC scaled to whole minor units. For example, a total of 12.345 with 2
     * decimals gives floor(1234.5) = 1234. Any exception, or an empty ticketReference, yields "".
     */
    val fulleQRCODE: String
        get() {
            try {
                val toHashAll = ticketReference + "_" + MyApplication.getPointOfSaleInfos().id
                val toHashBase64 = Base64.encodeToString(
                        toHashAll.toByteArray(charset("UTF-8")),
                        Base64.URL_SAFE or Base64.NO_WRAP)
                val toHash = date + "_" + floor(totalTTC * 10.0.pow(MyApplication.getDecimals().toDouble())).toInt()
                val toHashSecondBase64 = MyHttpConnection.getToken(toHash)
                if (ticketReference.isNotEmpty()) {
                    val lien = "http://w.receipts.example/?a=$toHashBase64&b=$toHashSecondBase64"
                    Debug.d(TAG, "getFulleQRCODE = $lien")
                    return lien
                }
            } catch (e: Exception) {
                Debug.e(TAG, "Exception " + e.message)
            }
            return ""
        }

    /**
     * Joins codeDevice, "-G" and ticketNumber padded to eight digits. For example, device 3 and
     * ticket 42 give "3-G00000042".
     */
    fun generateGTicket(): String {
        return codeDevice.toString() + "-G" + StringUtils.leftPad(ticketNumber.toString(), 8, '0')
    }

    /**
     * Sums totalTVA over taxes. taxes must not be null; the full constructor sets an empty list,
     * which gives 0.
     */
    val taxAmount: Float
        get() {
            var amount = 0F
            for (t in taxes!!) amount += t.totalTVA
            return amount
        }

    /**
     * Sums totalDiscount over taxes, with the same non-null requirement as taxAmount.
     */
    val discountAmount: Float
        get() {
            var amount = 0F
            for (t in taxes!!) amount += t.totalDiscount
            return amount
        }

    fun getCancellation(): List<OrderDetail>? {
        return cancellation
    }

    fun setCancellations(c: MutableList<OrderDetail>?) {
        if (c != null) {
            cancellation = c
        }
    }

    /**
     * Returns "(NF525) B ", the certificate number padded to four digits (12 becomes "0012"), a
     * space and four characters picked from a signature. It picks from signature above PAYABLE and
     * from a non-empty noteSignature otherwise. It returns "" when the certificate number is not
     * positive, when noteSignature is empty, or when reading the signature throws.
     */
    open fun getRestitutionSignature(ctx: Context): String {
        try {
            if (ctx.resources.getInteger(R.integer.nf_certificate_number) > 0) {
                val certificate = String.format(Locale.getDefault(), "%04d", ctx.resources.getInteger(R.integer.nf_certificate_number))
                if (level > PAYABLE) {
                    return "(NF525) B " + certificate + " " + signature!![2] + signature!![6] + signature!![12] + signature!![18]
                }
                if (level <= PAYABLE) {
                    if (noteSignature != null && noteSignature!!.isNotEmpty()) {
                        return "(NF525) B " + certificate + " " + noteSignature!![2] + noteSignature!![6] + noteSignature!![12] + noteSignature!![18]
                    }
                }
            }
        } catch (e: Exception) {
            Debug.e(TAG, "Exception " + e.message)
        }
        return ""
    }

    /**
     * True only when a group is set and its first discount has a value above 0. Later entries are
     * not checked.
     */
    fun hasDiscount(): Boolean {
        return discountGroup != null && discountGroup!!.listDiscount != null && discountGroup!!.listDiscount.size > 0 && discountGroup!!.listDiscount[0].valueDiscount > 0
    }

    /**
     * Value of the per-note group (id -99) whose object id equals idNote. It is 0 for any other
     * group, or when no entry matches.
     */
    val discountGlobale: Float
        get() {
            if (discountGroup != null && discountGroup!!.id == -99L) {
                for (d in discountGroup!!.listDiscount) {
                    val (_, _, idObjectDiscount, valueDiscount) = d
                    if (idObjectDiscount == idNote) {
                        return valueDiscount
                    }
                }
            }
            return 0F
        }

    /**
     * Parcours la liste ded idDiscountGroup et charge le DiscountGroup
     */
    private fun getDiscountGroupFromOrderDetails(details: List<OrderDetail>) {
        // Called by the full constructor. When several details carry a group id above 0 or equal
        // to -99, the last one in list order decides discountGroup.
        Debug.d(TAG, "getDiscountGroupFromOrderDetails() is called")
        for (detail in details) {
            if (detail.discountGroupId > 0L || detail.discountGroupId == -99L) {
                Debug.d(TAG, "discountGroup affected")
                discountGroup = MyApplication.getInstance().database.discountsHelper.getDiscount(detail.discountGroupId)
            }
        }
    }

    /**
     * With the per-note group (-99), the product and rubric ids are ignored and discountGlobale is
     * returned. Otherwise the first entry whose object id matches either the product id or the
     * rubric id gives the value, and 0 means no match or no group.
     */
    fun getDiscountForObject(idProduct: Long, idRubric: Long): Float {
        Debug.d(TAG, "getDiscountForObject() is called")
        if (discountGroup != null) {
            Debug.d(TAG, "this.discountGroup != null")
            if (discountGroup!!.id == -99L) {
                Debug.d(TAG, "this.discountGroup.getId() == -99")
                return discountGlobale
            }
            for (d in discountGroup!!.listDiscount) {
                val (_, _, idObjectDiscount, valueDiscount) = d
                if (idProduct == idObjectDiscount || idRubric == idObjectDiscount) {
                    return valueDiscount
                }
            }
        }
        return 0F
    }

    /**
     * Formats the applied_discount_to_note string with the group name, or returns "" when
     * hasDiscount is false.
     */
    val discountString: String
        get() {
            var text = ""
            if (hasDiscount()) {
                text = String.format(MyApplication.getInstance().resources.getString(R.string.applied_discount_to_note), discountGroup!!.name)
            }
            return text
        }

    /**
     * Always stores a per-note discount row, even for 0, and reloads discountGroup as group -99.
     * The value is pushed to every detail only when it is positive or automaticMode is set.
     * resetDiscount uses automaticMode to force 0 onto each line.
     */
    fun setDiscount(discount: Float, automaticMode: Boolean) {
        createCustomDiscount(discount)
        if (discount > 0 || automaticMode) {
            for (od in details) {
                od.setAutomaticDiscount(discount, discountGroup!!.id)
            }
        }
    }

    /**
     * Replaces the group, null included, and re-applies it to every detail at once through
     * applyDiscountOnOrderable.
     */
    fun setDiscount(discountGroup: DiscountGroup?) {
        Debug.d(TAG, "setDiscount() is called")
        if (discountGroup != null) {
            Debug.d(TAG, "discountGroup = " + discountGroup.id)
        }
        this.discountGroup = discountGroup
        applyDiscountOnOrderable()
    }

    /**
     * Writes a 0 discount with group -99 onto every detail through setDiscount, and only then
     * clears discountGroup. setDiscount needs a group to read its id from.
     */
    fun resetDiscount() {
        Debug.d(TAG, "resetDiscount() is called")
        setDiscount(0f, true)
        discountGroup = null
    }

    /**
     * Inserts a Discount whose object id is idNote and then loads group -99 from the database.
     * That group is expected to contain this entry, which discountGlobale and
     * applyDiscountOnOrderable later find by idNote.
     */
    private fun createCustomDiscount(discount: Float) {
        Debug.d(TAG, "createCustomDiscount() is called")
        Debug.d(TAG, "discount = $discount")
        val globalDiscount = Discount(-99, -99L, idNote, discount, false, false)
        MyApplication.getInstance().database.discountProductRubricHelper.insert(globalDiscount)
        discountGroup = MyApplication.getInstance().database.discountsHelper.getDiscount(-99L)
    }

    /**
     * Does nothing without a group. For group -99, the entry keyed by idNote (0 if absent) is
     * applied to every detail. For other groups, each detail is first reset to 0 and then gets the
     * first entry matching its rubric (when the entry applies to rubrics) or its product id (when
     * it applies to products).
     */
    fun applyDiscountOnOrderable() {
        if (discountGroup != null) {
            if (discountGroup!!.id == -99L) {
                Debug.d(TAG, "getIdNote = $idNote")
                var valueDiscountToApply = 0f
                for (d in discountGroup!!.listDiscount) {
                    val (_, _, idObjectDiscount, valueDiscount) = d
                    Debug.d(TAG, "discount.getIdObjectDiscount() = $idObjectDiscount")
                    if (idObjectDiscount == idNote) {
                        valueDiscountToApply = valueDiscount
                        break
                    }
                }
                Debug.d(TAG, "valueDiscountToApply = $valueDiscountToApply")
                // Lines are updated even when no entry matched, so a per-note value can be cleared
                // back to 0 here.
                for (od in details) {
                    od.setAutomaticDiscount(valueDiscountToApply, discountGroup!!.id)
                }
            } else {
                // The reset to 0 before the inner loop removes an earlier group's value from lines
                // this group does not cover.
                for (od in details) {
                    od.setAutomaticDiscount(0F, discountGroup!!.id)

                    for (d in discountGroup!!.listDiscount) {
                        val (_, _, idObjectDiscount, valueDiscount, applyOnProduct, applyOnRubric) = d
                        if (applyOnRubric && od.orderable.rubric == idObjectDiscount) {
                            od.setAutomaticDiscount(valueDiscount, discountGroup!!.id)
                            break
                        } else {
                            if (applyOnProduct) {
                                if (od.orderable.id == idObjectDiscount) {
                                    od.setAutomaticDiscount(valueDiscount, discountGroup!!.id)
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks the path by the line's state. A line claimed and sent with details needs permission 19
     * and is recorded through addCancellation before removal. A stored line (id above 0) needs the
     * same permission but records nothing. A new line is removed at once. When permission is
     * refused, onAllow never runs and the line stays.
     */
    fun remove(ctx: Activity, rdc: RemoveDetailCallback, orderDetail: OrderDetail) {
        if (Debug.debug) {
            Debug.d(TAG, "remove() is called")
            Debug.d(TAG, orderDetail.getShortName())
        }
        if (orderDetail.isClaimedSendedWithDetail) {
            PermissionManager.execute(ctx, 19, object: PermissionManager.PreferencePermissionCallback {
                override fun onAllow() {
                    addCancellation(orderDetail)
                    doRemove(ctx, rdc, orderDetail)
                }
            })
        } else if (orderDetail.id > 0) {
            PermissionManager.execute(ctx, 19, object: PermissionManager.PreferencePermissionCallback {
                override fun onAllow() {
                    doRemove(ctx, rdc, orderDetail)
                }
            })
        } else {
            doRemove(ctx, rdc, orderDetail)
        }
    }

    /**
     * Records the line only when it is claimed or sent. For a formula product, its attribute lines
     * are checked one by one and recorded as well. cancellation must already be a list, as the
     * full constructor leaves it.
     */
    fun addCancellation(orderDetail: OrderDetail) {
        if (orderDetail.isClaimed || orderDetail.isSended) {
            cancellation!!.add(orderDetail)
        }
        if (orderDetail.orderable.type == Product.FORMULA_PRODUCT) {
            for (attribute: OrderDetail in orderDetail.attributes) {
                if (attribute.isClaimed || orderDetail.isSended) {
                    cancellation!!.add(attribute)
                }
            }
        }
    }

    /**
     * Writes an item-return line to the fiscal tracing store first, with the note identification,
     * quantity and name, and operator name. The detail is removed and rdc notified only when that
     * write returns a positive result. Otherwise the user is asked to retry and the note is left
     * unchanged.
     */
    private fun doRemove(ctx: Activity, rdc: RemoveDetailCallback, orderDetail: OrderDetail) {
        val datas = HashMap<String, String>()
        datas["data_1"] = identification.toString()
        datas["data_2"] = orderDetail.quantity.toString() + " " + orderDetail.getShortName()
        datas["data_3"] = MyApplication.getInstance().userLogManager.loggedOperatorName!!
        if (MyApplication.getInstance().tracing.addFiscalLawOperation(ctx, NF525_Events.AUDIT_ITEM_RETURN, TracingDatabaseManager.getJsonLine(ctx, NF525_Events.AUDIT_ITEM_RETURN, datas).toString()) > 0) {
            details.remove(orderDetail)
            rdc.onRemoved()
        } else {
            Toast.makeText(ctx.applicationContext, R.string.error_retry, Toast.LENGTH_SHORT).show()
        }
    }

    val idLog: Long
        get() {
            var id = -99L
            if (log != null) {
                id = log.id
            }
            return id
        }

    val nLog: String
        get() {
            var nLog = ""
            if (log != null) {
                nLog = log.fullName!!
            }
            return nLog
        }

    /**
     * Total minus payments, rounded to 2 decimals. Its sign is flipped for a negative total, so a
     * result at or below 0 always means paid or overpaid. For example, a total of 20 with 25 paid
     * gives -5, and a total of -20 with -25 paid gives -(-20 + 25) = -5.
     */
    val change: Float
        get() {
            val base_price = dynamicTotalTTC
            return if (base_price >= 0.0f) {
                Tools.round(base_price - payments.total, 2)
            } else  -Tools.round(base_price - payments.total, 2)
        }

    /**
     * Passes change, all payments and whether the total is negative to the companion
     * getOverPayment, which returns null while something is still owed.
     */
    fun getOverPayment(ctx: Context?): Movement? {
        val base_price = dynamicTotalTTC
        return getOverPayment(ctx, change, serviceDate, payments, base_price < 0)
    }

    /**
     * Same as getOverPayment, but limited to one payer. It uses that payer's remaining amount and
     * only the payments carrying that payer's number.
     */
    fun getOverPaymentPerPayer(ctx: Context?, payer: Payer): Movement? {
        val base_price = dynamicTotalTTC
        return getOverPayment(ctx,
                payments.getRestTotalToPay(payer),
                serviceDate, payments.getPaymentsForPayer(payer.numberPayer), base_price < 0)
    }

    /**
     * Copies the client's fidelity points only when they are not 0, so a client with 0 leaves the
     * current points in place. Line discounts are rewritten only when editPointValue is true.
     */
    fun setClient(ctx: Context?, client: Client?, editPointValue: Boolean) {
        this.client = client
        if (this.client != null && this.client!!.fidelityPoints != 0f) {
            currentFidelityPoints = this.client!!.fidelityPoints
        }
        if (editPointValue) {
            applyClientDiscount()
        }
    }

    /**
     * A group-wide discount above 0 is written to every line as a manual discount. Otherwise each
     * line takes the first per-rubric discount matching its rubric, and lines without a match keep
     * what they had.
     */
    fun applyClientDiscount() {
        if (client != null && client!!.group != null) {
            if (client!!.group.discount > 0) {
                Debug.d(TAG, "client.getGroup().getDiscount() " + client!!.group.discount)
                for (od in details) {
                    od.setManualDiscount(client!!.group.discount.toFloat())
                }
            } else {
                if (client!!.group.discounts.size > 0) {
                    for (od in details) {
                        for (discount in client!!.group.discounts) {
                            if (od.orderable.rubric == discount.rubric) {
                                od.setManualDiscount(discount.discount)
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sums each line's getDynamicTotalHT(true) and rounds to 2 decimals. It is 0 when details is
     * null.
     */
    val subTotal: Float
        get() {
        return if (details == null) {
            0F
        } else {
            var total = 0F
            for (orderDetail in details) {
                total += orderDetail.getDynamicTotalHT(true)
            }
            Tools.round(total, 2)
        }
    }

    /**
     * Short names of unclaimed lines and attribute lines whose kitchen level has the given id.
     * Attributes are checked even when their parent line does not match or is claimed.
     */
    fun getDetailsWithLevel(level: KitchenLevel): ArrayList<String> {
        val list = ArrayList<String>()
        for (od in details) {
            if (!od.isClaimed && od.orderable.kitchenLevel != null && od.orderable.kitchenLevel.id == level.id) {
                list.add(od.orderable.getShortName())
            }
            for (attribute in od.attributes) {
                if (!attribute.isClaimed && attribute.orderable.kitchenLevel != null && attribute.orderable.kitchenLevel.id == level.id) {
                    list.add(attribute.orderable.getShortName())
                }
            }
        }
        return list
    }

    /**
     * Lowest position among the kitchen levels of unclaimed lines and attribute lines, which is
     * the next level to send. It is null when nothing unclaimed has a level. Among equal
     * positions, the first found is kept.
     */
    val nextLevelToSend: KitchenLevel?
        get() {
            var highestPriority: KitchenLevel? = null
            for (od in details) {
                if (od.orderable.kitchenLevel != null && !od.isClaimed) {
                    if (highestPriority == null || highestPriority.position > od.orderable.kitchenLevel.position) {
                        highestPriority = od.orderable.kitchenLevel
                    }
                }
                for (attribute in od.attributes) {
                    if (attribute.orderable.kitchenLevel != null && !attribute.isClaimed) {
                        if (highestPriority == null || highestPriority.position > attribute.orderable.kitchenLevel.position) {
                            highestPriority = attribute.orderable.kitchenLevel
                        }
                    }
                }
            }
            return highestPriority
        }

    /**
     * Recursive sum of totalTTC over lines and all nested attributes. An excluded orderable adds
     * nothing itself, but its attributes are still counted. Each level is rounded to 2 decimals
     * before it is added to its parent.
     */
    private fun getTurnOverTTC(details: List<OrderDetail>): Float {
        var CA = 0.0f
        for (attachedDetails in details) {
            if (!attachedDetails.orderable.isExcluded) {
                CA += attachedDetails.totalTTC
            }
            CA += getTurnOverTTC(attachedDetails.attributes)
        }
        return Tools.round(CA, 2)
    }

    /**
     * Sums each line's amountWithoutDiscount and rounds to 2 decimals.
     */
    val amountWithoutDiscount: Float
        get() {
            var amount = 0f
            for (orderDetail in details) {
                amount += orderDetail!!.amountWithoutDiscount
            }
            return Tools.round(amount, 2)
        }

    /**
     * Sums getDynamicTotalTTC(true) over lines, rounded to 2 decimals. writeInternalJSON prints
     * this value with the currency symbol.
     */
    val totalTTCInPoints: Float
        get() {
            var amount = 0f
            for (orderDetail in details) {
                amount += orderDetail!!.getDynamicTotalTTC(true)
            }
            return Tools.round(amount, 2)
        }

    /**
     * Counts the quantities of lines and of their direct attribute lines. Nested levels below the
     * attributes are not added.
     */
    val quantity: Int
        get() {
            var quantity = 0
            for (orderDetail in details) {
                quantity += orderDetail.quantity
                if (orderDetail.attributes != null) {
                    for (attached in orderDetail.attributes) {
                        quantity += attached.quantity
                    }
                }
            }
            return quantity
        }

    fun clear() {
        details.clear()
    }

    /**
     * Sums each detail's own nLines, so a line can count for more than one.
     */
    override val nLines: Int get() {
        var nLines = 0
        for (orderDetail in details) {
            nLines += orderDetail.nLines
        }
        return nLines
    }

    fun getDetail(id: Long): OrderDetail? {
        for (detail in details) {
            if (detail.id == id) {
                return detail
            }
        }
        return null
    }

    /**
     * A negative base price is turned positive and the negated quantity is passed to setRQuantity,
     * so the line's sign sits in its quantity. For example, a price of -5 with quantity 2 becomes
     * a price of 5 with quantity -2.
     */
    fun addDetail(newOrder: OrderDetail) {
        if (newOrder.orderable.basePrice < 0) {
            newOrder.orderable.basePrice = - newOrder.orderable.basePrice
            newOrder.setRQuantity(-newOrder.quantity)
        }
        details.add(newOrder)
    }

    /**
     * Returns the attribute with this id, or null when none has it.
     */
    fun hasAttribute(id: Long): InfoNote? {
        for (infoNote in attributes) {
            if (infoNote.id == id) {
                return infoNote
            }
        }
        return null
    }

    /**
     * Replaces all values of the first attribute with this id by a single value. An unknown id
     * changes nothing.
     */
    fun setInfoNote(id: Long, value: Int) {
        Debug.d(TAG, "setInfoNote id = $id / value = $value")
        for (infoNote in attributes) {
            if (infoNote.id == id) {
                infoNote.values.clear()
                infoNote.addValue(value.toString())
                break
            }
        }
    }

    fun setInfoNote(id: Long, value: String) {
        Debug.d(TAG, "setInfoNote id = $id / value = $value")

        for (infoNote in attributes) {
            if (infoNote.id == id) {
                infoNote.values.clear()
                infoNote.addValue(value)
                break
            }
        }
    }

    /**
     * Inverse la commande
     */
    fun reversal() {
        // Every line reverses itself, and every payment gets a negated quantity, no tips, the id
        // -99 (the same value as ID_UNKNOW) and the current date.
        for (orderDetailReverse in details) {
            orderDetailReverse.reverse()
        }
        for (m in payments) {
            m.quantity = -m.quantity
            m.tips = 0f
            m.id = -99L
            m.date = Tools.now()
        }

        // Only numeric attributes that are averaged are negated. A first value that is missing or
        // not an integer is left as it is.
        for (infoNote in attributes) {
            if (infoNote.isNumeric && infoNote.isAverage) {
                try {
                    val value = -Integer.valueOf(infoNote.firstValue!!)
                    infoNote.values.clear()
                    infoNote.addValue(value.toString())
                } catch (e: Exception) {}
            }
        }
    }

    /**
     * True when a required attribute has a first value that is blank after trimming. Attributes
     * with no value at all (null) are not counted as invalid here.
     */
    fun hasNotValidInformations(): Boolean {
        Debug.d(TAG, "hasValidInformations() is called")
        for (i in attributes.indices) {
            Debug.d(TAG, "getName : " + attributes[i].name)
            if (attributes[i].firstValue != null) {
                Debug.d(TAG, "getValue : " + attributes[i].firstValue)
                val isEmpty = attributes[i].firstValue!!.trim { it <= ' ' }.isEmpty()
                if (isEmpty && attributes[i].isRequired) {
                    Debug.d(TAG, "isRequired")
                    return true
                }
            }
        }
        return false
    }

    /**
     * Finds the attribute whose id is the merchant's people attribute id, or returns null.
     */
    fun getPeopleInformation(ctx: Context): InfoNote? {
        val peopleAttribute = MerchantAccount.getInstance().ID_PeopleAttribute
        for (infoNote in attributes) {
            if (infoNote.id == peopleAttribute) {
                return infoNote
            }
        }
        return null
    }

    /**
     * Finds the attribute whose id is the merchant's table attribute id. getLocationsImplode joins
     * its values, or returns "" when there is none.
     */
    fun getLocations(): InfoNote? {
        val tableAttribute = MerchantAccount.getInstance().ID_TableAttribute
        for (infoNote in attributes) {
            if (infoNote.id == tableAttribute) {
                return infoNote
            }
        }
        return null
    }

    fun getLocationsImplode(displayAll: Boolean, withName: Boolean, delim: String?): String {
        return getLocations()?.getImplode(displayAll, withName, delim)?:""
    }

    /**
     * Sets the count on every attribute matching the people attribute id, not just the first, and
     * reports whether at least one was found.
     */
    fun setPeopleInformation(ctx: Context?, nb: Int): Boolean {
        Debug.d(TAG, "setPeopleInformation() is called = $nb")
        val peopleAttribute = MerchantAccount.getInstance().ID_PeopleAttribute
        var isSet = false
        for (infoNote in attributes) {
            if (infoNote.id == peopleAttribute) {
                infoNote.values.clear()
                Debug.d(TAG, "infoNote.addValue = $nb")
                infoNote.addValue(nb.toString())
                isSet = true
            }
        }
        return isSet
    }

    /**
     * Divides the current total by nParts. For example, 30 over 4 parts gives 7.5. It is 0 when
     * the total is 0 or no split is set.
     */
    val amountPerPart: Float
        get() {
            val amount = dynamicTotalTTC
            return if (amount != 0f && nParts > 0) amount / nParts else 0f
        }

    /**
     * Divides the current total by nParts when it is set, otherwise by the people attribute's
     * value. For example, 45 with a people value of "3" gives 15. It is 0 when the total is 0, or
     * when the value is missing, empty or not positive. ctx must not be null when nParts is 0.
     */
    fun getAmountPerPeople(ctx: Context?): Float {
        val amount = dynamicTotalTTC
        if (amount != 0f) {
            var nbPeople: Float
            if (nParts > 0) {
                nbPeople = nParts.toFloat()
            } else {
                val infoNote = getPeopleInformation(ctx!!)
                if (infoNote == null || infoNote.firstValue == null) {
                    return 0f
                }
                if (infoNote.firstValue!!.isEmpty()) {
                    return 0f
                }
                // A value that cannot be read as a number throws here and is not caught.
                if (!(java.lang.Float.valueOf(infoNote.firstValue!!) > 0)) {
                    return 0f
                }
                nbPeople = java.lang.Float.valueOf(infoNote.firstValue!!)
            }
            return amount / nbPeople
        }
        return 0f
    }

    /**
     * Label plus a count in parentheses. With no people attribute, the label is total_per_part;
     * with one, it is total_per_person with "NAME" replaced by the attribute name. When nParts is
     * 0, the count comes from the attribute; if it cannot be parsed, it stays 0. nParts 0 with no
     * attribute returns "".
     */
    fun getTotalName(ctx: Context): String {
        var TOTAL_NAME_TXT = ""
        var nBis = nParts
        val info = getPeopleInformation(ctx)
        if (nParts == 0) {
            if (info == null) {
                return TOTAL_NAME_TXT
            }
            try {
                nBis = Integer.parseInt(info.firstValue!!)
            } catch (e: Exception) {
                Debug.e(TAG, "Exception " + e.message)
            }
        }

        TOTAL_NAME_TXT = ctx.resources.getString(R.string.total_per_part)
        if (info != null) {
            TOTAL_NAME_TXT = ctx.resources.getString(R.string.total_per_person).replace("NAME", info.name, false)
        }

        return "$TOTAL_NAME_TXT ($nBis)"
    }

    /**
     * Names of the payment means in payment order, joined with ", ". The same mean can appear more
     * than once.
     */
    fun getDetailPayments(): String {
        val payments = ArrayList<String>()
        for (m in this.payments) {
            payments.add(m.paymentMean.name)
        }
        return Tools.implode(", ", payments)
    }

    /**
     * Short internal form holding r_note, the lines, the payments and total_value. total_value is
     * totalTTCInPoints formatted with the merchant currency symbol appended.
     */
    @Throws(JSONException::class)
    fun writeInternalJSON(ctx: Context?): JSONObject {
        val note = JSONObject()
        val details = JSONArray()
        val payments = JSONArray()
        for (od in this.details) {
            details.put(od!!.writeInternalJSON(ctx))
        }
        for (m in this.payments) {
            payments.put(m.writeInternalJSON(ctx))
        }
        note.put("r_note", rNote)
        note.put("details", details)
        note.put("payments", payments)
        note.put("total_value", Tools.roundDecimals(ctx, totalTTCInPoints) + MerchantAccount.getInstance().currency.symbol!!)
        return note
    }

    /**
     * Full JSON of the note with operator, booking, client, sale method, service, point of sale,
     * attributes, taxes, lines and payments. The id is written only when cloudId is above 0. Any
     * JSONException makes the whole result null.
     */
    fun toJSON(ctx: Context): JSONObject? {
        var note: JSONObject?
        try {
            note = JSONObject()
            if (cloudId > 0) {
                note.put("id", cloudId)
            }

            // The first origin document is also sent alone as id_order, next to the full ids_order
            // array.
            if (getIdsOrder().isNotEmpty()) {
                note.put("id_order", getIdsOrder()[0].id)

                    val valuesIdsOrder = JSONArray()
                for (doc in getIdsOrder()) {
                    valuesIdsOrder.put(doc.id)
                }
                    note.put("ids_order", valuesIdsOrder)
                    Debug.d(TAG, "object = $note")

            }

            note.put("comment", comment)
            note.put("date", this.date)
            note.put("n_note", nNote)
            note.put("r_note", rNote)
            note.put("r_service_note", rServiceNote)

            note.put("n_ticket", ticketNumber)
            note.put("r_ticket", ticketReference)
            note.put("n_people", nPeople)
            note.put("n_table", nTable)
            note.put("software_version", softwareVersion)
            note.put("type_operation", typeOperation)
            note.put("type_document", typeDocument)
            note.put("n_lines", details.size)
            note.put("total_ttc", totalTTC)
            note.put("total_ht", totalHT)
            note.put("total_ca", getTurnOverTTC(details))
            note.put("reverse", if (isReverse) 1 else 0)
            note.put("reversal", reversalInvoiceId)
            note.put("short_signature", getRestitutionSignature(ctx))
            if (log != null) {
                note.put("operator", log.toJSON(false))
            }

            if (pmsBooking != null) {
                note.put("booking", pmsBooking!!.toJSON())
            }

            // The note picture is sent only when a client is set. The client JSON is then extended
            // with name, postal address and a country object holding only its name.
            if (client != null) {
                note.put("picture_base64", MyApplication.getInstance().database.notePictureHelper.getBase64(idNote))
                val clientJson = client!!.toJSON()
                clientJson.put("fullname", client!!.fullName)
                clientJson.put("address", client!!.address)
                clientJson.put("postal", client!!.postalCode)
                clientJson.put("city", client!!.city)
                val country = JSONObject()
                country.put("name", client!!.country)
                clientJson.put("country", country)
                note.put("client", clientJson)
            }

            note.put("sale_method", saleMethod.toJSON())
            if (service != null) {
                note.put("service", service!!.toJSON())
            }

            val pointOfSale = JSONObject()
            val countryObj = JSONObject()
            countryObj.put("code", codeCountry)
            pointOfSale.put("id", MyApplication.getPointOfSaleInfos().id)
            pointOfSale.put("name", society)
            pointOfSale.put("address", address)
            pointOfSale.put("postal", postalCode)
            pointOfSale.put("city", city)
            pointOfSale.put("country", countryObj)

            // Only the transmitter terms are sent, converted from a Gson array to an org.json
            // array through its string form.
            if (invoicingTerms != null) {
                pointOfSale.put("invoicing_terms", JSONArray(invoicingTerms!!.getAsJsonArray("transmitter").toString()))
            }

            note.put("point_of_sale", pointOfSale)
            val informations = JSONArray()
            for (infoNote in attributes) {
                informations.put(infoNote!!.toJSON())
            }
            note.put("attributes", informations)
            note.put("state", sended)

            val taxes = JSONArray()
            if (this.taxes != null) {
                for (nt in this.taxes!!) {
                    taxes.put(nt!!.toJSON())
                }
            }
            note.put("taxes", taxes)

            val detail = JSONArray()
            if (details != null) {
                for (od in details) {
                    detail.put(od!!.toJSON())
                }
            }
            note.put("details", detail)

            val payments = JSONArray()
            if (this.payments != null) {
                for (m in this.payments) {
                    payments.put(m!!.toJSON())
                }
            }
            note.put("payments", payments)
        } catch (e: JSONException) {
            Debug.e(TAG, "JSONException " + e.message)
            note = null
        }

        return note
    }

    /**
     * The ticket reference from CLOSED on, the note reference before that.
     */
    val identification: String?
        get() {
            return if (level >= CLOSED) ticketReference else rNote
        }

    fun getnNote(): Int {
        return nNote
    }

    fun getrNote(): String? {
        return rNote
    }

    fun getrServiceNote(): Int {
        return rServiceNote
    }

    fun setrServiceNote(rServiceNote: Int) {
        this.rServiceNote = rServiceNote
    }

    /**
     * Builds the order payload for a new order. dateExecution must be set: a null value throws at
     * the first put, the catch logs it, and the returned object lacks every later field.
     */
    fun writeNEWOrderJSON(idPointOfSale: Long): JSONObject {
        val order = JSONObject()
        val details = JSONArray()
        val payments = JSONArray()
        val informations = JSONArray()
        try {
            order.put("date_execution", DateFormatter.format(DateFormatter.DATE, dateExecution!!.time))
            order.put("hour_execution", DateFormatter.format(DateFormatter.HOUR, dateExecution!!.time))
            order.put("date_creation", date)
            order.put("sale_method", saleMethod.toJSON())

            order.put("total", totalTTC)
            if (log != null) {
                order.put("operator", log.toJSON(false))
            }

            val orderLevel = JSONObject()
            orderLevel.put("id", level)
            order.put("order_level", orderLevel)

            val pointOfSale = JSONObject()
            pointOfSale.put("id", idPointOfSale)
            order.put("point_of_sale", pointOfSale)

            val infoNotes = JSONArray()
            if (attributes != null) {
                for (infoNote in attributes) {
                    infoNotes.put(infoNote!!.toJSON())
                }
            }
            order.put("attributes", infoNotes)

            if (timeSlot != null) {
                order.put("time_slot", timeSlot!!.toJSON())
            }

            if (client != null) {
                Debug.d(TAG, client!!.toJSON()!!.toString())
                order.put("client", client!!.toJSON())
            }

            if (clientShipping != null) {
                order.put("client_receiver", clientShipping!!.toJSON())
            }

            order.put("comment", comment)

            if (shippingAddress != null) {
                order.put("destination_address", shippingAddress!!.toJSON())
            }

            for (od in this.details) {
                details.put(od!!.toJSON())
            }

            // Attributes are written twice: once as "attributes" and again here as "informations".
            for (infoNote in attributes) {
                informations.put(infoNote!!.toJSON())
            }

            for (m in this.payments) {
                payments.put(m.toJSON())
            }

            order.put("software_version", softwareVersion)
            order.put("type_operation", typeOperation)
            order.put("type_document", typeDocument)
            order.put("n_lines", this.details.size)
            order.put("details", details)
            order.put("charges", payments)
            order.put("informations", informations)
        } catch (e: JSONException) {
            Debug.e(TAG, "JSONException " + e.message)
        } catch (e: Exception) {
            Debug.e(TAG, "Exception " + e.message)
        }

        return order
    }

    /**
     * Highest payer number among the payments. It is -1 when there are no payments, and 0 when no
     * payment has a payer number above 0.
     */
    val lastIdPayer: Int
        get() {
            var nPayer = 0
            if (payments != null && !payments.isEmpty()) {
                for (m in payments) {
                    if (m.getnPayer() > 0) {
                        if (nPayer < m.getnPayer()) {
                            nPayer = m.getnPayer()
                        }
                    }
                }
            } else {
                return -1
            }
            return nPayer
        }

    /**
     * Returns [earned, used]. Lines paid with points add to used. Other lines earn their points
     * only when they are not free and carry no discount.
     */
    val totalPointsArray: FloatArray
        get() {
            var totalPoints = 0F
            var usedPoints = 0F
            for (orderDetail in details) {
                if (orderDetail.usedFidelityPoints) {
                    usedPoints += orderDetail.totalFidelitesPoints
                } else {
                    if (!orderDetail.isFree && orderDetail.discount == 0F) {
                        totalPoints += orderDetail.getTotalPoints()
                    }
                }
            }
            return floatArrayOf(totalPoints, usedPoints)
        }

    /**
     * Net balance: points of lines paid with points are subtracted, and every other line adds its
     * points, free or discounted ones included.
     */
    val totalPoints: Float
        get() {
            var totalPoints = 0F
            for (orderDetail in details) {
                if (orderDetail.usedFidelityPoints) {
                    totalPoints -= orderDetail.totalFidelitesPoints
                } else {
                    totalPoints += orderDetail.getTotalPoints()
                }
            }
            return totalPoints
        }

    /**
     * True when any line or direct attribute line has a prestation quantity above 0. An exception
     * while reading gives false.
     */
    fun hasContreMarque(): Boolean {
        try {
            for (orderDetail in details) {
                if (orderDetail.orderable.prestationQuantity > 0) {
                    return true
                }
                for (orderDetailAtt in orderDetail.attributes) {
                    if (orderDetailAtt.orderable.prestationQuantity > 0) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
        }

        return false
    }

    /**
     * Client balance minus the points spent on lines paid with points, rounded to 2 decimals. It
     * is 0 without the FIDELITY_GESTION option or a client.
     */
    fun getClientFidelitySold(): Float {
        return if (MerchantAccount.getInstance().hasOption("FIDELITY_GESTION") && client != null) {
            var totalPoints = client!!.fidelityPoints
            for (orderDetail in details) {
                if (orderDetail.usedFidelityPoints) {
                    totalPoints -= orderDetail.fidelityPoints
                }
            }
            Tools.round(totalPoints, 2)
        } else {
            0f
        }
    }

    /**
     * Sums payments made with the client-account mean that are not linked to an order (idOrder at
     * or below 0).
     */
    val accountClientUsed: Float
        get() {
            var newValue = 0f
            if (payments != null) {
                for (m in payments) {
                    if (m.idOrder <= 0L && m.paymentMean.id == MovementConstant.CONSTANT_CLIENT_ACCOUNT) {
                        newValue += m.getSum()
                    }
                }
            }
            Debug.d(TAG, "getAccountClientUsed = $newValue")
            return newValue
        }

    /**
     * Negated dynamic totals of lines and attribute lines whose orderable id is -6. The sign is
     * flipped on each.
     */
    val accountFidelityClientUsed: Float
        get() {
            var newValue = 0f
            if (details != null) {
                for (od in details) {
                    if (od.orderable.id == -6L) {
                        newValue -= od.getDynamicTotalTTC(false)
                    }
                    for (odAtt in od.attributes) {
                        if (odAtt.orderable.id == -6L) {
                            newValue -= odAtt.getDynamicTotalTTC(false)
                        }
                    }
                }
            }
            Debug.d(TAG, "getAccountFidelityClientUsed = $newValue")
            return newValue
        }


    /**
     * Smallest fidelity cost among lines that are not blocked, not discounted, not free unless
     * paid with points, and cost more than 0 points. -99 means no such line or no FIDELITY_GESTION
     * option.
     */
    val lowPointsProduct: Float
        get() {
            var lowPointsProduct = -99F
            if (MerchantAccount.getInstance().hasOption("FIDELITY_GESTION")) {
                for (orderDetail in details) {
                    if (!orderDetail.orderable.isBlocked && orderDetail.discount == 0f && !(orderDetail.isFree && !orderDetail.usedFidelityPoints) && orderDetail.orderable.fidelityPoints > 0) {
                        if (lowPointsProduct < 0) {
                            lowPointsProduct = orderDetail.orderable.fidelityPoints
                        } else {
                            lowPointsProduct = min(lowPointsProduct, orderDetail.orderable.fidelityPoints)
                        }
                    }
                }
            }
            return lowPointsProduct
        }

    /**
     * True when a client is set and their remaining points cover at least the cheapest eligible
     * line. For example, a balance of 40 against a lowest cost of 30 returns true.
     */
    fun displayFidelityPopUp(): Boolean {
        Debug.d(TAG, "displayFidelityPopUp() is called")
        if (MerchantAccount.getInstance().hasOption("FIDELITY_GESTION") && client != null) {
            val lowPointsProduct = lowPointsProduct
            Debug.d(TAG, "getLowPointsProduct = $lowPointsProduct")
            if (lowPointsProduct > 0f) {
                val clientSoldFidelity = getClientFidelitySold()
                Debug.d(TAG, "getClientFidelitySold = $clientSoldFidelity")
                return clientSoldFidelity >= lowPointsProduct
            }
        }
        return false
    }

    /**
     * Sums payments whose comment contains the fixed marker text.
     */
    val amountByCoinAcceptor: Float
        get() {
            var amountByCoinAcceptor = 0f
            for (movement in payments) {
                val comment = movement!!.comment
                if (comment.contains("solvovex")) {
                    amountByCoinAcceptor += movement.getSum()!!
                }
            }
            return amountByCoinAcceptor
        }

    /**
     * New movement dated now, tied to this note's serviceDate and to the logged operator.
     */
    fun newMovement(pm: PaymentMean, quantity: Int, sum: Float, comment: String?): Movement {
        return Movement(1, quantity, pm, sum, Tools.now(), serviceDate, comment, MyApplication.getInstance().userLogManager.loggedOperatorID, null)
    }

    /**
     * Finds the payer with this number. It is null for numbers at or below 0, for a missing list,
     * or when there is no match.
     */
    fun getPayer(numberPayer: Int): Payer? {
        if (listPayer != null && numberPayer > 0) {
            for (payer in listPayer!!) {
                if (payer.numberPayer == numberPayer) {
                    return payer
                }
            }
        }
        return null
    }

    /**
     * True when invoicingTerms, which must not be null, holds a non-empty customer_society array.
     */
    fun isSocietyCustomer(): Boolean {
        return invoicingTerms!!.has("customer_society") && invoicingTerms!!.getAsJsonArray("customer_society").size() > 0
    }

    private val countryCode: String
        get() {
            // "FR" is kept when code_country is missing or cannot be read.
            var codeCountry = "FR"
            try {
                codeCountry = invoicingTerms!!.get("code_country").asString
            } catch (e: Exception) {
                Debug.d(TAG, "Exception " + e.message)
            }

            return codeCountry
        }

    /**
     * Copies the transmitter terms whose base_v is not in excludes. Each term must have a base_v,
     * and invoicingTerms must not be null.
     */
    private fun getTransmitterTerms(excludes: Array<String>): JsonArray {
        val transmitterTerms = JsonArray()
        Debug.d(TAG, "getTransmitterTerms = " + invoicingTerms!!)
        if (invoicingTerms!!.has("transmitter")) {
            for (i in 0 until invoicingTerms!!.getAsJsonArray("transmitter").size()) {
                if (Arrays.asList(*excludes).indexOf(invoicingTerms!!.getAsJsonArray("transmitter").get(i).asJsonObject.get("base_v").asString) == -1) {
                    transmitterTerms.add(invoicingTerms!!.getAsJsonArray("transmitter").get(i).asJsonObject)
                }
            }
        }

        return transmitterTerms
    }

    /**
     * Invoice footer lines by country. The codes FR, MQ, GP, RE and YT get legal form with capital
     * and the company identifiers. CH gets two identifiers. Any other code gives an empty list. A
     * missing term still adds a row, either empty or with only its separator text.
     */
    fun getTransmitterRows(excludes: Array<String>): ArrayList<String> {
        val textences = ArrayList<String>()
        val invoicingTerms = getTransmitterTerms(excludes)
        when (countryCode) {
            "FR", "MQ", "GP", "RE", "YT" -> {
                textences.add(getValueFromParam(invoicingTerms, "forme_juridique", false) + " au capital de " + getValueFromParam(invoicingTerms, "capital_social", false))
                textences.add(getValueFromParam(invoicingTerms, "siret", true))
                textences.add(getValueFromParam(invoicingTerms, "siren", true))
                textences.add(getValueFromParam(invoicingTerms, "tva_intracommunataire", true))
                textences.add(getValueFromParam(invoicingTerms, "rcs", true))
                textences.add(getValueFromParam(invoicingTerms, "code_naf", true) + " - " + getValueFromParam(invoicingTerms, "ville_greffe", true))
                textences.add(getValueFromParam(invoicingTerms, "numero_repertoire_metiers", true))
            }
            "CH" -> {
                textences.add(getValueFromParam(invoicingTerms, "n_ide", true))
                textences.add(getValueFromParam(invoicingTerms, "tva_intracommunataire", true))
            }
        }

        return textences
    }

    /**
     * Value of the first term whose id matches, prefixed with "name : " when titleInRow is true. A
     * term is used when it is required or has a non-empty value. Otherwise, or when none matches,
     * the result is "".
     */
    private fun getValueFromParam(jsonArray: JsonArray, what: String, titleInRow: Boolean): String {
        try {
            for (i in 0 until jsonArray.size()) {
                if (jsonArray[i].asJsonObject.get("id").asString == what) {
                    if (jsonArray[i].asJsonObject.get("required").asInt == 1 || jsonArray[i].asJsonObject.get("value").asString.isNotEmpty()) {
                        if (titleInRow) {
                            return jsonArray[i].asJsonObject.get("name").asString + " : " + jsonArray[i].asJsonObject.get("value").asString
                        } else {
                            return jsonArray[i].asJsonObject.get("value").asString
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            Debug.d(TAG, "JSONException " + e.message)
        }

        return ""
    }

    /**
     * One "name : value" row for each customer term that is required or has a non-empty value.
     */
    val customerRows: ArrayList<String>
        get() {
        val textences = ArrayList<String>()
        val invoicingTerms = customerTerms
        for (i in 0 until invoicingTerms.size()) {
            if (invoicingTerms[i].asJsonObject.get("required").asInt == 1 || invoicingTerms[i].asJsonObject.get("value").asString.isNotEmpty()) {
                textences.add(invoicingTerms[i].asJsonObject.get("name").asString + " : " + invoicingTerms[i].asJsonObject.get("value").asString)
            }
        }

        return textences
    }

    /**
     * Uses the society customer terms when that array is present and not empty, otherwise the
     * physical ones. A null physical array becomes an empty one.
     */
    private val customerTerms: JsonArray
        get() {
            try {
                return if (invoicingTerms!!.has("customer_society") && invoicingTerms!!.getAsJsonArray("customer_society").size() > 0) {
                    invoicingTerms!!.getAsJsonArray("customer_society")
                } else {
                    invoicingTerms!!.getAsJsonArray("customer_physical") ?: JsonArray()
                }
            } catch (e: JSONException) {
                Debug.d(TAG, "JSONException " + e.message)
            }
            return JsonArray()
        }

    /**
     * Full constructor used by newInstance. comment, payments, softwareVersion and saleMethod must
     * not be null. Totals, counters, signatures and origin documents are reset to their starting
     * values, and the discount group is read from the given details.
     */
    constructor(ctx: Context, idNote: Long, idTicket: Long, codeDevice: Int, typeDocument: String?, typeOperation: String?, softwareVersion: String?, saleMethod: SaleMethod?, date: String, details: ArrayList<OrderDetail>, comment: String?, service: Service?, level: Long, nNote: Int, rNote: String?, nTicket: Int, rTicket: String?, payments: PaymentArrayList?, society: String?, address: String?, postalCode: String?, city: String?, country: String?, log: UserLog, invoicingTerms: JsonObject) : this() {
        Debug.d(TAG, "NoteTicket is called")
        this.idNote = idNote
        this.idTicket = idTicket
        this.invoicingTerms = invoicingTerms
        this.date = date
        this.log = log
        this.comment = comment!!
        this.service = service
        this.level = level
        this.typeDocument = typeDocument
        this.nNote = nNote
        this.rNote = rNote
        this.ticketNumber = nTicket
        if (rTicket != null) {
            this.ticketReference = rTicket
        }
        this.payments = payments!!
        this.cancellation = ArrayList()
        this.details = details
        // Runs after details is assigned, so a note rebuilt from stored lines gets back the
        // discount group those lines carry.
        getDiscountGroupFromOrderDetails(details)

        taxes = ArrayList()
        attributes = ArrayList()

        this.softwareVersion = softwareVersion!!

        nParts = 0
        cloudId = 0L
        totalHT = 0f
        this.totalTTC = 0.00f
        totalPayments = 0f
        reversalInvoiceId = 0L
        // -1 for these four counters, while G starts at 0.
        nbPrintJ = -1
        nbPrintN = -1
        nbPrintT = -1
        nbPrintF = -1
        nbPrintG = 0
        nPeople = 1
        nTable = 0
        this.codeDevice = codeDevice

        this.saleMethod = saleMethod!!

        this.typeOperation = typeOperation
        signature = ""
        detailResume = ""
        paymentResume = ""
        noteSignature = ""
        // Marks a note signature chain. The value has no Gson annotation, so it is not tied to any
        // JSON key.
        hasPreviousSignature = "O"
        serviceDate = if (service != null) service.date else ""

        idsOrder = ArrayList()

        this.society = society ?: ""

        this.address = address ?: ""
        this.postalCode = postalCode ?: ""
        this.city = city ?: ""
        this.codeCountry = country ?: ""
        // In France and its overseas areas, an empty siret or intra-community VAT value in the
        // transmitter terms is replaced in place with a localized placeholder, so these rows are
        // never printed blank.
        if (invoicingTerms.has("transmitter")) {
            for (i in 0 until invoicingTerms.getAsJsonArray("transmitter").size()) {
                val objectTransmitter = invoicingTerms.getAsJsonArray("transmitter").get(i).asJsonObject
                if (Country.isFranceAndDomTom()) {
                    if (objectTransmitter.get("id").asString == "siret") {
                        if (objectTransmitter.get("value").asString.isEmpty()) {
                            objectTransmitter.addProperty("value", ctx.getString(R.string.france_no_siret))
                        }
                    }
                    if (objectTransmitter.get("id").asString == "tva_intracommunataire") {
                        if (objectTransmitter.get("value").asString.isEmpty()) {
                            objectTransmitter.addProperty("value", ctx.getString(R.string.france_no_tva_intracomm))
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces a null list with an empty one before returning, so callers can always iterate.
     */
    fun getIdsOrder(): ArrayList<DocumentHierarchy> {
        if (idsOrder == null) {
            idsOrder = ArrayList()
        }
        return idsOrder!!
    }

    fun setIdOrders(idsOrder: ArrayList<DocumentHierarchy>?) {
        this.idsOrder = idsOrder
    }

    /**
     * Ids at or below 0 are ignored, so unsaved documents never enter the hierarchy.
     */
    fun addIdOrder(orderId: DocumentHierarchy) {
        if (idsOrder == null) {
            idsOrder = ArrayList()
        }
        if (orderId.id > 0) {
            idsOrder!!.add(orderId)
        }
    }

    fun getnParts(): Int {
        return nParts
    }

    fun setnParts(nParts: Int) {
        this.nParts = nParts
    }

    /**
     * Sums each payment's sumForTips.
     */
    fun getTips(): Float {
        var tips = 0f
        for (movement in payments) {
            tips += movement.sumForTips
        }
        return tips
    }

    /**
     * The level constants are increasing numbers, and the comparisons in this class (above
     * PAYABLE, at least CLOSED) depend on that order.
     */
    companion object {
        var SENDED = 0
        @JvmField
        var NOT_SENDED = -1
        const val ID_UNKNOW = -99L
        const val TAG = "NoteTicket"

        @JvmField
        var ONGOING = 1
        @JvmField
        var PAYABLE = 2
        @JvmField
        var CLOSED = 3
        @JvmField
        var SYNCHRONIZED = 4

        /**
         * Joins the stored prefix (1 by default), "-N" and the number padded to eight digits. For
         * example, prefix 1 and note 7 give "1-N00000007".
         */
        fun generateRNote(ctx: Context, nNote: Int): String {
            return LocalPreferenceManager.getInstance(ctx).getInteger(LocalPreferenceConstant.prefix, 1).toString() + "-N" + StringUtils.leftPad(nNote.toString(), 8, '0')
        }

        /**
         * Like generateRNote but with "-T". For example, prefix 2 and ticket 15 give
         * "2-T00000015".
         */
        @JvmStatic
        fun generateRTicket(ctx: Context, nTicket: Int): String {
            return LocalPreferenceManager.getInstance(ctx).getInteger(LocalPreferenceConstant.prefix, 1).toString() + "-T" + StringUtils.leftPad(nTicket.toString(), 8, '0')
        }

        /**
         * "F" followed by the number padded to ten digits. For example, 5 gives "F0000000005". It
         * does not depend on the prefix.
         */
        @JvmStatic
        fun generateRInvoice(ctx: Context, nInvoice: Int): String {
            return "F" + StringUtils.leftPad(nInvoice.toString(), 10, '0')
        }

        /**
         * Reads the last note number (0 if none), stores the next one, and returns it. Each call
         * uses up a number, so the first call gives 1.
         */
        fun getNewNoteNumber(ctx: Context): Int {
            val nNote = LocalPreferenceManager.getInstance(ctx).getInteger(LocalPreferenceConstant.nNote, 0) + 1
            LocalPreferenceManager.getInstance(ctx).putInt(LocalPreferenceConstant.nNote, nNote)
            return nNote
        }

        /**
         * Creates an ONGOING note with unknown ids, the current date, no lines, empty payments,
         * the logged operator and the point-of-sale identity. Orders get no note number or
         * reference. The point-of-sale country must not be null.
         */
        @JvmStatic
        fun newInstance(ctx: Context, service: Service?, saleMethod: SaleMethod, isOrder: Boolean): NoteTicket {
            val softwareVersion = MyApplication.getInstance().appName
            val nNote: Int
            val rNote: String
            if (!isOrder) {
                nNote = getNewNoteNumber(ctx)
                rNote = generateRNote(ctx, nNote)
            } else {
                nNote = 0
                rNote = ""
            }

            val invoicingTerms = JsonObject()
            invoicingTerms.add("transmitter", JsonArray())
            // Keeps only terms whose base_v is company_identification, activity_identification or
            // tax_identification, as the transmitter list. The constructor then fills placeholders
            // into it.
            for (i in 0 until MyApplication.getPointOfSaleInfos().invoicingTerms.size()) {
                val term = MyApplication.getPointOfSaleInfos().invoicingTerms.get(i).asJsonObject
                if (term.get("base_v").asString == "company_identification" ||
                        term.get("base_v").asString == "activity_identification" ||
                        term.get("base_v").asString == "tax_identification") {
                    invoicingTerms.getAsJsonArray("transmitter").add(term)
                }
            }

            val note = NoteTicket(
                    ctx, ID_UNKNOW, ID_UNKNOW, /* id */
                    MyApplication.getInstance().codeDevice,
                    ctx.getString(R.string.note), /* type document */
                    ctx.getString(R.string.sale), /* type operation */
                    softwareVersion,
                    saleMethod,
                    Tools.now(),
                    ArrayList(),
                    "", /* comment */
                    service,
                    ONGOING.toLong(),
                    nNote,
                    rNote, /* r note */
                    0, /* n ticket */
                    "", /* r ticket */
                    PaymentArrayList(),
                    MyApplication.getPointOfSaleInfos().name, /* society */
                    MyApplication.getPointOfSaleInfos().address, /* address */
                    MyApplication.getPointOfSaleInfos().postalCode, /* postal code */
                    MyApplication.getPointOfSaleInfos().city, /* city */
                    MyApplication.getPointOfSaleInfos().country!!.code, /* country */
                    MyApplication.getInstance().userLogManager.loggedOperator,
                    invoicingTerms
            )

            // The note's attributes are those defined for the sale method, loaded after
            // construction.
            val attributes = MyApplication.getInstance().database.infoNoteHelper.getInBySm(saleMethod.id)

            note.attributes = attributes
            return note
        }

        /**
         * This method returns the overpayment movement, or null when nothing is overpaid
         */
        @JvmStatic
        fun getOverPayment(ctx: Context?, change: Float, serviceDate: String?, payments: PaymentArrayList, isNegative: Boolean): Movement? {
            Debug.d(TAG, "getOverPayment() is called")
            Debug.d(TAG, "serviceDate = $serviceDate")
            Debug.d(TAG, "change = $change")
            Debug.d(TAG, "getPayments = " + payments.size)
            Debug.d(TAG, "isNegative = $isNegative")
            var overPayment: Movement? = null
            // Nothing is returned while change is positive, that is while money is still owed. A
            // change of exactly 0 still creates a movement with sum 0.
            if (change <= 0) {
                var overPaymentMean: PaymentMean
                var pmComment = ""
                // Branches are tried in order. If the cash payments cover the change, it is given
                // in cash. In Luxembourg it is always given in cash. If cashback is enabled and
                // the cashback payments cover it, it is given as cashback. Otherwise it is a plain
                // overpayment, unless an asset mean was used.
                when {
                    abs(payments.moneyPaymentsTotal) >= abs(change) -> overPaymentMean = MovementConstant.getMoney(ctx)
                    Country.isLuxembourg() -> overPaymentMean = MovementConstant.getMoney(ctx)
                    LocalPreferenceManager.getInstance(ctx)!!.getBoolean(LocalPreferenceConstant.PREFERENCE_ENABLE_CASHBACK, false) && abs(payments.cashbackPaymentsTotal) >= abs(change) -> overPaymentMean = MovementConstant.getCashback(ctx)
                    else -> {
                        overPaymentMean = MovementConstant.getOverPayment(ctx)

                        var isPayedWithAsset = false

                        // A payment counts as made with an asset when asset management is licensed
                        // and its mean is one of the asset means, or when its mean id is -20.
                        for (movement in payments) {
                            if (LicenceManager.hasAssetManagement(ctx) && MyApplication.getInstance().database.assetSettingHelper.getPaymentMeans().contains(movement.paymentMean.id) || movement.paymentMean.id == -20L) {
                                isPayedWithAsset = true
                                break
                            }
                        }

                        // the change is given back as a new asset only when an asset payment mean was used
                        if (isPayedWithAsset) {
                            val asset = Asset.generate(ctx, serviceDate, change)
                            if (asset != null) {
                                pmComment = asset.reference!!
                                overPaymentMean = MovementConstant.getAsset(ctx)
                            }
                        }
                    }
                }
                Debug.d(TAG, "getOverPayment() is called / change = $change")
                Debug.d(TAG, "pmComment = $pmComment")
                // Sum is change for a positive note and -change for a negative one. For example, a
                // change of -5 gives -5, or 5 on a negative note. The comment holds the new asset
                // reference when one was created.
                overPayment = Movement(
                        1,
                        1,
                        overPaymentMean,
                        if (isNegative) -change else change,
                        Tools.now(), /* DATE */
                        serviceDate,
                        pmComment,
                        MyApplication.getInstance().userLogManager.loggedOperatorID,
                        null
                )
            }

            return overPayment
        }
    }
}
