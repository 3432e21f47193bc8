/*
 * Turns an order received as JSON into a document: the constructor copies its point of sale,
 * totals, dates, payments, clients, attributes and nested lines, and matches each line against
 * products in the local database. The sale method is read before the lines because each lookup is
 * made per sale method. convertToNoteTicket and transferToLocation copy the parsed lines into a
 * note ticket, bring captured payments in as advance-payment deposits, and may add a shipping or
 * delivery line. generateProcessingFees separately records and prints a closed ticket for a fee.
 * isPaid, isPayedOnline and getAmountNotCaptured report on the order's payments.
 */
package com.evvador.datas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evvador.R;
import com.evvador.activities.TakeNoteActivity;
import com.evvador.asynctask.UpdateDataLevelTask;
import com.evvador.asynctask.multipos.GetTableTask;
import com.evvador.asynctask.multipos.InsertNoteTask;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Addresse;
import com.evvador.datas.clients.Client;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.datas.point_of_sale.PointOfSale;
import com.evvador.datas.taxes.Tax;
import com.evvador.datas.taxes.TaxGrouping;
import com.evvador.datas.webshop.OrderLevel;
import com.evvador.datas.webshop.TimeSlot;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.manager.ServiceManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.printing.tasks.PrintingTaskType;
import com.evvador.tools.DateFormatter;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order extends MyDocument {

    protected static final String TAG = "Order";

    /**
     * Put before the reference by getPrefixedOrderReference, so reference "123" gives "FW-123".
     */
    public static final String PREFIX = "FW-";

    /**
     * These level values match the ids tested by isClosed (1) and isCancelled (-1), and CLOSED is
     * the level sent by transferToLocation.
     */
    public static int NOT_HANDLED = 0;
    public static int CANCELLED = -1;
    public static int CLOSED = 1;
    @Expose
    @SerializedName("ord_id")
    private long idOrder;
    @Expose
    @SerializedName("ord_r")
    private String orderReference;
    /**
     * Stays empty unless the JSON has a "_channel_deliverect" key.
     */
    @Expose
    @SerializedName("ord_cd")
    private String _channel_deliverect = "";
    @Expose
    @SerializedName("ord_de")
    private String dateExecution;
    @Expose
    @SerializedName("ord_he")
    private String hourExecution;
    @Expose
    @SerializedName("ord_dl")
    private String documentLink;

    /**
     * Stays 0 when "delivery_price" is missing or JSON null, and only a value above 0 adds a
     * delivery line in convertToNoteTicket.
     */
    @Expose
    @SerializedName("ord_dp")
    private float deliveryPrice = 0;
    @Expose
    @SerializedName("ord_sa")
    public Addresse shippingAddress;
    @Expose
    @SerializedName("ord_iddd")
    private String _id_display_deliverect = "";
    /**
     * Stays 0 when "shipping_price" is missing or JSON null; a value above 0 adds a shipping line
     * and takes precedence over deliveryPrice.
     */
    @Expose
    @SerializedName("ord_sp")
    private float shippingPrice = 0;

    @Expose
    @SerializedName("ord_t")
    private TimeSlot timeSlot;

    @Expose
    @SerializedName("ord_l")
    private OrderLevel orderLevel;

    private final ArrayList<OrderScan> scans = new ArrayList<>();

    /**
     * Keeps the raw parsed order so transferToLocation can broadcast it unchanged after the note
     * is inserted.
     */
    private final JSONObject jsonObject;

    /**
     * A mutable holder for the fidelity total summed while details are copied in
     * convertToNoteTicket.
     */
    static class FidelityCumul {
        float creditAmountFidelity = 0;
    }

    /**
     * A JSONException in one try block stops only that block, and the fields after the failing key
     * keep their defaults. A missing "credit_fidelity_amount" or "details" array, or a bad
     * "destination_address", is not caught and makes the constructor throw.
     */
    public Order(String datas) throws JSONException {

        jsonObject = new JSONObject(datas);
        try {
            this.idOrder = jsonObject.getLong("id");
            // Everything after this in the block depends on the point of sale, since the society,
            // address and country fields are copied from it.
            setPointOfSale(PointOfSale.get(jsonObject.getJSONObject("point_of_sale"), true));

            setSociety(getPointOfSale().getName());
            setAddress(getPointOfSale().getAddress());
            setPostalCode(getPointOfSale().getPostalCode());
            setCity(getPointOfSale().getCity());
            setCodeCountry(getPointOfSale().getCountry().getCode());

            setTotalTTC(Float.parseFloat(jsonObject.getString("total")));

            this.orderReference = jsonObject.getString("reference");

            setDate(jsonObject.getString("date_creation"));
            this.dateExecution = jsonObject.getString("date_execution");
            this.hourExecution = jsonObject.getString("hour_execution");

            setComment(jsonObject.optString("comment"));
            this.documentLink = jsonObject.optString("link");

            // isNull is true for an absent key and for JSON null, so either case keeps the price
            // at 0.
            if (!jsonObject.isNull("shipping_price"))
                shippingPrice = Float.parseFloat(jsonObject.getString("shipping_price"));
            if (!jsonObject.isNull("delivery_price"))
                deliveryPrice = Float.parseFloat(jsonObject.getString("delivery_price"));

            if (jsonObject.has("_id_display_deliverect"))
                _id_display_deliverect = jsonObject.getString("_id_display_deliverect");

            if (jsonObject.has("_channel_deliverect"))
                _channel_deliverect = jsonObject.getString("_channel_deliverect");

            // Each OrderScan is built from one element of the "scans" array, in array order.
            if(jsonObject.has("scans")) {
                for (int i = 0; i < jsonObject.getJSONArray("scans").length(); i++) {
                    scans.add(new OrderScan(jsonObject.getJSONArray("scans").getJSONObject(i)));
                }
            }

        } catch (JSONException e) {
            Debug.e(TAG, "Exception "+e.getMessage());
        }

            // Outside any try, so a missing key throws JSONException and a non-numeric string
            // throws NumberFormatException out of the constructor.
            Debug.d(TAG, "credit_fidelity_amount "+jsonObject.getString("credit_fidelity_amount"));
            setCreditFidelityAmount(Float.parseFloat(jsonObject.getString("credit_fidelity_amount")));

        // Each element of "charges" becomes a Movement in the payment list that isPaid,
        // isPayedOnline and the conversions read.
        try {
            for (int i = 0; i < jsonObject.getJSONArray("charges").length(); i++) {
                getPayments().add(new Movement(jsonObject.getJSONArray("charges").getJSONObject(i)));
            }
        } catch (JSONException e) {
            Debug.e(TAG, "Exception "+e.getMessage());
        }

        // Must succeed before the details are read, because getJsonOrderDetails looks products up
        // by getSaleMethod().getId().
        try{
            this.setSaleMethod(new SaleMethod(jsonObject.getJSONObject("sale_method").getLong("id"), jsonObject.getJSONObject("sale_method").getString("name")));
        }catch (JSONException e) {
            Debug.e(TAG, "Exception "+e.getMessage());
        }

        // Outside a try, so a malformed address object is thrown to the caller; a missing or null
        // key leaves shippingAddress null.
        if(!jsonObject.isNull("destination_address")){
            shippingAddress = Addresse.fromJSON(jsonObject.getJSONObject("destination_address"));
        }

        try{
            if(!jsonObject.isNull("client")) {
                setClient(new Client(jsonObject.getJSONObject("client")));
            }
        }catch (JSONException e) {
            Debug.e(TAG, "Exception "+e.getMessage());
        }

        try{
            if(!jsonObject.isNull("client_receiver")) {
                setClientReceiver(new Client(jsonObject.getJSONObject("client_receiver")));
            }
        }catch (JSONException e) {
            Debug.e(TAG, "Exception "+e.getMessage());
        }

        try{
            if(!jsonObject.isNull("time_slot")) {
                this.timeSlot = new TimeSlot(jsonObject.getJSONObject("time_slot"));
            }
        }catch (JSONException e) {
            Debug.e(TAG, "Exception TimeSlot "+e.getMessage());
        }

        try{
            if(!jsonObject.isNull("order_level")) {
                this.orderLevel = new OrderLevel(jsonObject.getJSONObject("order_level"));
            }
        }catch (JSONException e) {
            Debug.e(TAG, "Exception OrderLevel "+e.getMessage());
        }

        // The attribute list is reset first, so one bad element keeps the attributes read before
        // it. An attribute whose id equals the merchant's table or people attribute also sets the
        // table or people count from its first value.
        try{
            this.setAttributes(new ArrayList<>());
            for(int i=0;i<jsonObject.getJSONArray("attributes").length();i++){
                InfoNote infoNote = new InfoNote(jsonObject.getJSONArray("attributes").getJSONObject(i));
                infoNote.addValue(jsonObject.getJSONArray("attributes").getJSONObject(i).getString("value"));
                getAttributes().add(infoNote);
                if(infoNote.id==MerchantAccount.Companion.getInstance().getID_TableAttribute()){
                    this.setNTable(infoNote.getFirstIntValue());
                }else if(infoNote.id==MerchantAccount.Companion.getInstance().getID_PeopleAttribute()){
                    this.setNPeople(infoNote.getFirstIntValue());
                }
            }
        }catch (JSONException e) {
            Debug.e(TAG, "Exception "+e.getMessage());
        }

        this.setDetails(new ArrayList<>());

        // Top-level lines have no parent, so a product without its own rubric is skipped at this
        // level.
        getJsonOrderDetails(null, getDetails(), jsonObject.getJSONArray("details"));
    }

    public JSONObject getJsonObject(){
        return jsonObject;
    }

    /**
     * Recursive: each entry's own "details" array is parsed into that OrderDetail's attribute list
     * with the entry as parent. Entries whose id_product is 0 or less are skipped, and so is any
     * entry for which no Orderable can be found or built.
     */
    public void getJsonOrderDetails(OrderDetail detailParent, List<OrderDetail> details, JSONArray orderJson) throws JSONException {
        for(int i=0; i<orderJson.length(); i++) {
            JSONObject orderdetail = orderJson.getJSONObject(i);
            if(orderdetail.getLong("id_product")>0) {
                // The local Orderable for this sale method is preferred; the product and rubric
                // are only read when it is absent.
                Orderable orderable = MyApplication.getInstance().getDatabase().productHelper.getOrderable(getSaleMethod().getId(), orderdetail.getLong("id_product"));
                if(orderable==null) {
                    Debug.e(TAG, "orderable is null " + orderdetail.toString());
                    Product product = MyApplication.getInstance().getDatabase().productHelper.get(orderdetail.getLong("id_product"), false);

                    if(product==null) {
                        Debug.d(TAG, "product is null "+orderdetail.getLong("id_product"));
                    }else {
                        Rubric rubric;
                        // A product with no rubric uses its parent line's rubric, so a sub-entry
                        // of a line in rubric 5 is taxed as rubric 5.
                        if (product.getRubric() > 0)
                            rubric = MyApplication.getInstance().getDatabase().rubricHelper.get(product.getRubric());
                        else
                            rubric = detailParent != null ? MyApplication.getInstance().getDatabase().rubricHelper.get(detailParent.getOrderable().getRubric()) : null;

                        // Without a rubric, or a rubric without a default tax grouping, no tax can
                        // be set, so the entry is dropped.
                        if(rubric==null) {
                            Debug.d(TAG, "rubric is null "+orderdetail.getLong("id_product"));
                            continue;
                        }else{
                            Debug.d(TAG, "rubric is not null "+rubric.getName());
                        }
                        if(rubric.getDefaultTaxGrouping()==null) {
                            Debug.d(TAG, "rubric.getTvaCode() is null " + orderdetail.toString());
                            continue;
                        }

                        // The built Orderable takes the rubric's tax grouping for this order's
                        // sale method, not the default checked above.
                        orderable = new Orderable(product.getId(), rubric.getId(),  product.getName(), product.getShortName(), rubric.getTaxGroupingForSaleMethod(getSaleMethod().getId()), 0, rubric.getDecimals(), false, rubric.isExcluded(), product.getMinimumStock(), product.getExternalID(), product.getType(), false, false);
                    }
                }
                if (orderable != null) {

                    // The JSON price overrides the base price of the local product for this line.
                    orderable.setBasePrice(Float.parseFloat(orderdetail.getString("price")));

                    // The line is stamped with this device's code and the logged-in operator. The
                    // quantity must be an integer, and the price, discount and quantity_decimal
                    // strings must parse as floats.
                    OrderDetail orderDetail = new OrderDetail(OrderDetail.DEFAULT_ID, MyApplication.getInstance().getCodeDevice(), MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), 0, orderdetail.getString("date"), orderable, orderdetail.getInt("quantity"), Float.parseFloat(orderdetail.getString("discount")), "In", orderdetail.getString("uuid"));
                    orderDetail.setFree(orderdetail.getInt("free"));
                    orderDetail.setComment(orderdetail.getString("comment"));

                    orderDetail.setQuantityDecimal(Float.parseFloat(orderdetail.getString("quantity_decimal")));

                    // The sub-entries are attached before the totals below are computed.
                    getJsonOrderDetails(orderDetail, orderDetail.getAttributes(), orderdetail.getJSONArray("details"));

                    // Stores the computed totals on the line so later code can read getTotalTTC
                    // without recomputing them.
                    orderDetail.setTotalTTC(orderDetail.getDynamicTotalTTC(false));
                    orderDetail.setUnitTTC(orderDetail.getDynamicUnitTTC());

                    details.add(orderDetail);
                }
            }
        }
    }


    public String getDocumentLink() {
        return documentLink;
    }

    public Addresse getShippingAddress(){
        return shippingAddress;
    }

    public String get_id_display_deliverect() {
        return _id_display_deliverect;
    }

    public String get_channel_deliverect() {
        return _channel_deliverect;
    }

    public ArrayList<OrderScan> getScans() {
        return scans;
    }

    /**
     * With payments of 10.004 and a computed total of 10.00, both round to 10.00 and the order
     * counts as paid.
     */
    public boolean isPaid() {
        boolean isPaid;
        float totalorder = getDynamicTotalTTC();
        // Compares the payment total with the dynamically recomputed total, both rounded to two
        // decimals.
        isPaid = Tools.round(getPayments().getTotal(), 2) == Tools.round(totalorder, 2);
        Debug.d(TAG, "isPaid = " + isPaid);
        return isPaid;
    }

    /**
     * Adds up every payment not yet captured and returns 0 when there are none.
     */
    public float getAmountNotCaptured() {
        float sum = 0;
        for (Movement m : getPayments()) {
            if (!m.isCaptured()) {
                sum += m.getSum();
            }
        }
        return sum;
    }

    /**
     * Only payments with the CONSTANT_STRIPE or CONSTANT_PAYPAL payment mean whose captured flag
     * equals the argument are summed, then compared with the stored total. With a total of 20.00,
     * a captured 15.00 and a captured 5.00 give true for captured=true and false for
     * captured=false. A zero total with no such payments also gives true.
     */
    public boolean isPayedOnline(boolean captured) {
        Debug.d(TAG, "isPayedOnline() is called");
        boolean isPayedOnline = false;
        float total = Tools.round(getTotalTTC(), 2);
        float cumul=0;
        for (int i = 0; i < getPayments().size(); i++) {
            Movement payment = getPayments().get(i);
            if (((payment.getPaymentMean().getId()==MovementConstant.CONSTANT_STRIPE) || (payment.getPaymentMean().getId()==MovementConstant.CONSTANT_PAYPAL)) && payment.isCaptured()==captured) {
                cumul+=payment.getSum();
            }
        }
        cumul = Tools.round(cumul, 2);
        Debug.d(TAG, "total = " + total);
        Debug.d(TAG, "cumul = " + cumul);
        if(total==cumul)
            isPayedOnline = true;
        return isPayedOnline;
    }

    public float getShippingPrice() {
        return shippingPrice;
    }

    public float getDeliveryPrice() {
        return deliveryPrice;
    }

    public String getPrefixedOrderReference() {
        return PREFIX + orderReference;
    }

    public String getOrderReference() {
        return orderReference;
    }

    /**
     * Returns "" with no scans, otherwise for example "3 scan(s) - Dernier : " followed by the
     * date of the last scan in the list.
     */
    public String getScansText() {
        String scansText = "";
        if(!scans.isEmpty()){
            String dateLastScan = scans.get(scans.size()-1).getDate();
            scansText = scans.size()+" scan(s) - Dernier : "+dateLastScan;
        }
        return scansText;
    }
    public String getDateExecution(){
       return dateExecution;
    }
    public String getHourExecution(){
       return hourExecution;
    }

    /**
     * Joins the date and the hour with a space and parses them with DateFormatter.DATETIME,
     * returning null when parsing fails.
     */
    public Calendar getDateCalendarExecution(){
        try {
            Calendar dateCal = Calendar.getInstance(Locale.getDefault());
            // A missing hour is replaced by midnight before parsing.
            Date date = DateFormatter.parse(DateFormatter.DATETIME, getDateExecution()+" "+((getHourExecution() == null || getHourExecution().equals("null")) ? "00:00:00" : getHourExecution()));
            dateCal.setTime(date);
            return dateCal;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public TimeSlot getTimeSlot() {
        return timeSlot;
    }

    /**
     * Both checks read orderLevel, which stays null when the JSON has no "order_level".
     */
    public boolean isClosed() {
        return orderLevel.getId()==1;
    }

    public boolean isCancelled() {
        return orderLevel.getId()==-1;
    }

    public OrderLevel getOrderLevel() {
        return orderLevel;
    }


    /**
     * Getter
     */
    public long getId(){
        return this.idOrder;
    }

    /**
     * Builds a closed ticket for the current service that holds one processing-fee line and an
     * online payment of the same amount, so a fee of 2.50 gives a 2.50 line and a 2.50 payment.
     * The ticket is linked to the order, saved and printed. Returns false without a ticket when
     * the country fee tax rate is negative.
     */
    public static boolean generateProcessingFees(Context context, Order order, float processingFees) throws Exception {
        Debug.d(TAG, "generateProcessingFees");

        NoteTicket ticket = NoteTicket.newInstance(context, ServiceManager.getInstance().getCurrent(), order.getSaleMethod(), false);

        ticket.addIdOrder(new DocumentHierarchy(order.getId(), order.getOrderReference()));

        ticket.setLog(MyApplication.getInstance().getUserLogManager().getLoggedOperator());
        // This insert runs before the tax rate check, so a client can be stored even when the
        // method returns false.
        if(order.getClient()!=null) {
            MyApplication.getInstance().getDatabase().clientHelper.insert(order.getClient());
            ticket.setClient(context, order.getClient(), false);
        }

        // On enregistre la commission de webshop
        float countryTaxProcessingFees = MyApplication.getInstance().getDatabase().pointOfSaleHelper.getCountryTaxProcessingFees();
        Debug.d(TAG, "getCountryTaxProcessingFees = " + countryTaxProcessingFees);
        if(countryTaxProcessingFees<0){
            return false;
        }
        Tax tax = MyApplication.getInstance().getDatabase().tvaRateHelper.getByRate(countryTaxProcessingFees);
        // The id of the tax grouping comes from local preferences, with 0 when it is unset, and
        // its tax is the one found by rate.
        TaxGrouping taxGrouping = new TaxGrouping(LocalPreferenceManager.getInstance(context).getLong(LocalPreferenceConstant.TAX_GROUPING_PROCESSING_FEES, 0), context.getString(R.string.webshop_processing_fees), tax, tax, null, 100, 0, false);
        // The fee line uses the fixed product id -4 with rubric -99, as the shipping (-2) and
        // delivery (-3) lines do in convertToNoteTicket.
        Orderable orderable = new Orderable(-4, -99, context.getString(R.string.webshop_processing_fees), context.getString(R.string.webshop_processing_fees), taxGrouping, 0, 0, false, false, 0, "", 0, false, false);
        orderable.setBasePrice(processingFees);
        OrderDetail detail = new OrderDetail(orderable, 1);

        detail.setTotalTTC(detail.getDynamicTotalTTC(false));
        detail.setUnitTTC(detail.getDynamicUnitTTC());

        ticket.addDetail(detail);

        Movement movement = new Movement(1, 1, new PaymentMean(MovementConstant.CONSTANT_ONLINE, context.getString(R.string.online_payment)), processingFees, ticket.getDate(), ticket.getService().getDate(), "", ticket.getLog().getId(), null);
        ticket.getPayments().add(movement);
        ticket.level = NoteTicket.CLOSED;
        MyApplication.getInstance().getDatabase().noteHelper.insert(context, ticket, true);

        // Reads back the inserted ticket by its id, so the print job gets the stored version.
        NoteTicket newlyCreatedNote = MyApplication.getInstance().getDatabase().noteHelper.get(ticket.idTicket);
        PrintServiceManager.Companion.getInstance().startService(context.getApplicationContext(), service -> service.noteOrTicket(newlyCreatedNote));
        return true;
    }

    /**
     * Fills the given note, or a new PAYABLE note for the order's sale method when it is null. Any
     * exception in the steps below, including a failure to parse the execution date, is logged and
     * gives null, as does a missing shipping or delivery tax grouping.
     */
    public NoteTicket convertToNoteTicket(Context context, Service service, NoteTicket note) {
        try {
            if(note==null) {
                note = NoteTicket.newInstance(context, service, getSaleMethod(), false);
                note.level = NoteTicket.PAYABLE;
            }

            Debug.d(TAG, "getJsonOrder");

            note.addIdOrder(new DocumentHierarchy(getId(), getOrderReference()));
            note.setLog(MyApplication.getInstance().getUserLogManager().getLoggedOperator());
            note.setComment(getComment());
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            // The literal string "null" as hour becomes midnight, so "2024-05-01" with hour "null"
            // is read as that day at 00:00:00.
            Date date = DateFormatter.parse(DateFormatter.DATETIME, getDateExecution() + " " + (getHourExecution().equals("null") ? "00:00:00" : getHourExecution()));
            calendar.setTime(date);
            note.dateExecution = calendar;
            if(getTimeSlot()!=null){
                note.timeSlot = MyApplication.getInstance().getDatabase().timeSlotHelper.get(getTimeSlot().getId());
            }

            Client client = getClient();

            if(client!=null) {
                MyApplication.getInstance().getDatabase().clientHelper.insert(client);
                note.setClient(context, client, false);
            }
            // The receiver becomes the shipping client only when there is no ordering client or
            // its id differs, and it is looked up locally by cloud id.
            if(getClientReceiver()!=null) {
                if(getClient() == null || getClientReceiver().getId() != getClient().getId() )
                    note.clientShipping = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(getClientReceiver().getId());

            }
            if (shippingAddress != null){
                note.shippingAddress = shippingAddress;
            }

            // Lines whose product id is -6 are not copied to the note; their negated totals go
            // into fidelityCumul instead.
            FidelityCumul fidelityCumul = new FidelityCumul();
            for (OrderDetail detail : getDetails()){
                if(detail.getOrderable().getId() == -6){
                    fidelityCumul.creditAmountFidelity -= detail.getTotalTTC();
                }else {
                    note.getDetails().add(detail);
                }
            }

            Debug.d(TAG, "getCreditFidelityAmount() = "+getCreditFidelityAmount());

            // The credit is spread by OrderCreditFidelityCalculator over the copied lines only,
            // since the shipping or delivery line is added after this.
            if(getCreditFidelityAmount() > 0){
                new OrderCreditFidelityCalculator(note.getDetails()).executeFidelityByTaxes(getCreditFidelityAmount());
            }


            // Shipping wins over delivery: with a shipping price of 5 and a delivery price of 3,
            // only a shipping line of 5 is added.
            if(getShippingPrice()>0){
                Debug.d(TAG, "shipping_price = "+getShippingPrice());
                TaxGrouping taxGrouping = MyApplication.getInstance().getDatabase().tvaCodeHelper.get(MerchantAccount.Companion.getInstance().getIdShippingTaxGrouping());
                if(taxGrouping==null){
                    return null;
                }

                Orderable orderable = new Orderable(-2, -99, context.getString(R.string.shipping), context.getString(R.string.shipping), taxGrouping, 0, 0, false, false, 0, "", 0, false, false);
                orderable.setBasePrice(getShippingPrice());
                OrderDetail detail = new OrderDetail(OrderDetail.DEFAULT_ID, note.getCodeDevice(), MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), 0, Tools.now(), orderable, 1, 0, "In", "");

                detail.setTotalTTC(detail.getDynamicTotalTTC(false));
                detail.setUnitTTC(detail.getDynamicUnitTTC());

                note.addDetail(detail);
            }else if(getDeliveryPrice()>0){
                Debug.d(TAG, "delivery_price = "+getDeliveryPrice());
                TaxGrouping taxGrouping = MyApplication.getInstance().getDatabase().tvaCodeHelper.get(MerchantAccount.Companion.getInstance().getIdDeliveryTaxGrouping());
                if(taxGrouping==null){
                    return null;
                }

                Orderable orderable = new Orderable(-3, -99, context.getString(R.string.delivery), context.getString(R.string.delivery), taxGrouping, 0, 0, false, false, 0, "", 0, false, false);
                orderable.setBasePrice(getDeliveryPrice());
                OrderDetail detail = new OrderDetail(OrderDetail.DEFAULT_ID, note.getCodeDevice(), MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), 0, Tools.now(), orderable, 1, 0, "In", "");

                detail.setTotalTTC(detail.getDynamicTotalTTC(false));
                detail.setUnitTTC(detail.getDynamicUnitTTC());

                note.addDetail(detail);
            }


            // Only captured payments are carried over. Each gets the deposit payment mean, renamed
            // to the advance-payment label plus " / " and the original mean name, and keeps the
            // payment's uuid and the order id.
            for(int i=0; i<getPayments().size();i++){
                if(getPayments().get(i).isCaptured()){
                    Movement movement = new Movement(1, 1, getPayments().get(i).getPaymentMean(), getPayments().get(i).getSum(), note.getDate(), note.getService().getDate(), "", note.getLog().getId(), getPayments().get(i).getUuid());
                    movement.setIdOrder(getId());
                    String orderVoucher = movement.getPaymentMean().getName();
                    // The rename is made on the clone, not on the object that getDeposit returns.
                    movement.setPaymentMean(MovementConstant.getDeposit(context).clone());
                    movement.getPaymentMean().setName(context.getString(R.string.audit_use_advance_payment)+" / "+orderVoucher);
                    note.getPayments().add(movement);
                }

            }
            // The note first gets every attribute of its sale method from the database, then each
            // order attribute sets its first value by id.
            if(getAttributes()!=null) {
                note.setAttributes(MyApplication.getInstance().getDatabase().infoNoteHelper.getInBySm(note.getSaleMethod().getId()));
                for (int i = 0; i < getAttributes().size(); i++) {
                    InfoNote infoNote = getAttributes().get(i);
                    note.setInfoNote(infoNote.getId(), infoNote.getFirstValue());
                }
            }
            // Recomputed last so the total includes the shipping or delivery line and the fidelity
            // change.
            note.setTotalTTC(note.getDynamicTotalTTC());
            return note;
        }catch (Exception e){
            Debug.e(TAG, "Exception "+e.getMessage());
        }

        return null;
    }

    /**
     * Does nothing unless the order has a table number above 0. The order is merged into that
     * table's note through three tasks in turn: find the table, close the order, then insert the
     * note. The not-found case is only logged and the error callbacks do nothing.
     */
    public void transferToLocation(Activity activity, boolean print, boolean display) {

        if(getNTable()>0) {
            new GetTableTask((new ProgressDialog(activity, activity.getString(R.string.is_handling)))) {
                @Override
                public void onSuccess(NoteTicket noteTicket) {
                    Debug.d(TAG, "GetTableTask onSuccess " + noteTicket.getrNote());
                    // The order is set to CLOSED with the location-transfer label and table
                    // number, and the note is changed only after this request returns. The
                    // progress dialog is shown only when display is true.
                    UpdateDataLevelTask updateDataCloseTask = new UpdateDataLevelTask(activity, Order.this.getId(), Order.CLOSED, activity.getString(R.string.location_transfer) + " / " + Order.this.getNTable(), UpdateDataLevelTask.TYPE_ORDER, display ? new ProgressDialog(activity, null) : null) {
                        @Override
                        public void onPostRequest(JSONObject jsonObject) {
                            // Like convertToNoteTicket, the table note gets the order link and
                            // every captured payment as a relabelled deposit.
                            noteTicket.getIdsOrder().add(new DocumentHierarchy(Order.this.getId(), Order.this.getOrderReference()));
                            for (int i = 0; i < Order.this.getPayments().size(); i++) {
                                if (Order.this.getPayments().get(i).isCaptured()) {
                                    Movement movement = new Movement(1, 1, Order.this.getPayments().get(i).getPaymentMean(), Order.this.getPayments().get(i).getSum(), noteTicket.getDate(), noteTicket.getService().getDate(), "", noteTicket.getLog().getId(), Order.this.getPayments().get(i).getUuid());
                                    movement.setIdOrder(Order.this.getId());
                                    String orderVoucher = movement.getPaymentMean().getName();
                                    movement.setPaymentMean(MovementConstant.getDeposit(activity).clone());
                                    movement.getPaymentMean().setName(activity.getString(R.string.audit_use_advance_payment)+" / "+orderVoucher);
                                    noteTicket.getPayments().add(movement);
                                }
                            }
                            // Every order line is given the kitchen level at position 0 before it
                            // joins the table note.
                            for (OrderDetail detail : Order.this.getDetails()) {
                                detail.getOrderable().setKitchenLevel(MyApplication.getInstance().getDatabase().kitchenLevelHelper.getByPosition(0));
                                noteTicket.getDetails().add(detail);
                            }

                            // After the insert, the note can be sent to preparation printing and
                            // opened in TakeNoteActivity, depending on the print and display
                            // flags.
                            new InsertNoteTask(null, true, false) {
                                @Override
                                public void onSuccess(NoteTicket noteTicket) {
                                    if (print) {
                                        PrintServiceManager.Companion.getInstance().startService(activity.getApplicationContext(), service -> service.prepare(PrintingTaskType.PREPARE, noteTicket));
                                    }

                                    if (display) {
                                        Intent intent;
                                        intent = new Intent(activity, TakeNoteActivity.class);
                                        intent.putExtra("NOTE", noteTicket.idNote);
                                        intent.putExtra("SALE_METHOD", noteTicket.getSaleMethod().getId());
                                        activity.startActivity(intent);
                                    }

                                    // The raw order JSON is broadcast to the
                                    // "com.service.MultiPosServerService" action, limited to this
                                    // app's package.
                                    Intent intent = new Intent("com.service.MultiPosServerService");
                                    intent.putExtra("json", Order.this.jsonObject.toString());
                                    intent.setPackage(activity.getPackageName());
                                    activity.sendBroadcast(intent);
                                }
                                @Override
                                public void onError() {

                                }
                            }.launch(activity, noteTicket);
                        }
                    };
                    updateDataCloseTask.execute();
                }

                @Override
                public void onError() {

                }

                @Override
                public void onNotFound() {
                    Debug.d(TAG, "GetTableTask onNotFound");
                }
            }.launch(activity, -99, 0, getNTable());
        }
    }
}
