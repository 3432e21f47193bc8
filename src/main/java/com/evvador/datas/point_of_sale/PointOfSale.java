/*
 * Holds one point of sale's identity, contact details, closing day and month, order and client
 * flags, country, invoicing terms, messaging topics and decoded logo as an observable data-binding
 * model. Instances come from get(JSONObject, boolean), which maps a server-style JSON record onto
 * the constructor and then fills the extra lists and optional fields, or from get(), which reads
 * the first record stored locally. toJSON writes a record back with mostly the same key names,
 * while writeInternalJSON writes only the address block and logo. Setters for bound properties
 * call notifyPropertyChanged so views observing the getters refresh.
 */
package com.evvador.datas.point_of_sale;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Base64;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointOfSale extends BaseObservable {
    public static final String TAG = "PointOfSale";

    protected long id;
    protected String name, reference, address, postalCode, city, phone, website, logo, mobile, invoiceDescription;
    /**
     * Gson array of term objects, each read through its "id" and "value" members by getSiren and
     * by the internal-account masking in get(JSONObject, boolean).
     */
    private JsonArray invoicingTerms;
    private final PointOfSaleCountry country;
    protected int closeDay, closeMonth;
    protected boolean activated, enableOrder, mandatoryClient;
    /**
     * Decoded from logo in the constructor; null when the Base64 string is empty or does not
     * produce an image.
     */
    protected Bitmap bmpLogo;
    protected ArrayList<String> messagingTopics;

    /**
     * Stays 0 unless the source record carries a non-null id_point_of_stock.
     */
    protected long idPointOfStock = 0;
    public boolean checked = false;

    /**
     * city, phone, mobile, website and logoBase64 must be non-null because trim and isEmpty are
     * called on them; name, address, postal code and reference are stored as given, untrimmed.
     */
    public PointOfSale(long id, String name, String address, String postalCode, String city, String phone, String mobile, String website, String reference, boolean mandatoryClient, String logoBase64, boolean activated, int closeDay, int closeMonth, boolean enableOrder, PointOfSaleCountry country) {
        this.id = id;
        this.name = name;
        this.reference = reference;
        this.address = address;
        this.postalCode = postalCode;
        this.city = city.trim();
        this.phone = phone.trim();
        this.country = country;
        this.logo = logoBase64;
        this.mobile = mobile.trim();
        this.website = website.trim();
        // Invoice description, messaging topics and invoicing terms start empty here and are
        // filled by get(JSONObject, boolean) after construction.
        this.invoiceDescription = "";

        this.closeDay = closeDay;
        this.closeMonth = closeMonth;
        this.activated = activated;
        this.enableOrder = enableOrder;
        this.mandatoryClient = mandatoryClient;

        this.bmpLogo = null;

        this.messagingTopics = new ArrayList<>();

        this.invoicingTerms = new JsonArray();

        // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, so bmpLogo can
        // stay null even for a non-empty string; only StringIndexOutOfBoundsException is caught
        // around the decoding.
        if (!logoBase64.isEmpty()) {
            try {
                byte[] decodedString = Base64.decode(logoBase64, Base64.DEFAULT);
                this.bmpLogo = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            } catch (StringIndexOutOfBoundsException e) {
                Debug.e(TAG, "StringIndexOutOfBoundsException " + e.getMessage());
            }
        }
    }

    public JsonArray getInvoicingTerms() {
        return invoicingTerms;
    }

    public void setInvoicingTerms(JsonArray invoicingTerms) {
        this.invoicingTerms = invoicingTerms;
    }

    public ArrayList<String> getMessagingTopics() {
        return messagingTopics;
    }

    @Bindable
    public boolean isEnableOrder() {
        return enableOrder;
    }

    /**
     * Writes only name, address, postal code, city and, when set, the raw Base64 logo; the postal
     * code key here is "postalCode", whereas toJSON uses "postal".
     */
    public JSONObject writeInternalJSON(Context context) throws JSONException {
        JSONObject returnObj = new JSONObject();
        returnObj.put("name", name);
        returnObj.put("address", address);
        returnObj.put("postalCode", postalCode);
        returnObj.put("city", city);
        if (logo != null) {
            returnObj.put("logo", logo);
        }

        return returnObj;
    }

    public String getInvoiceDescription() {
        return invoiceDescription;
    }

    public void setInvoiceDescription(String invoiceDescription) {
        this.invoiceDescription = invoiceDescription;
    }

    public long getIdPointOfStock() {
        return idPointOfStock;
    }

    public void setIdPointOfStock(long idPointOfStock) {
        this.idPointOfStock = idPointOfStock;
    }

    public PointOfSaleCountry getCountry() {
        return country;
    }

    public int getCloseDay() {
        return closeDay;
    }

    public int getCloseMonth() {
        return closeMonth;
    }

    public boolean isActivated() {
        return activated;
    }

    /**
     * Reads each key with a getX call, so an absent key throws JSONException; mandatory_client and
     * enable_order become true only when equal to 1. Note the crossing: "phone_2" feeds the phone
     * field and "phone" feeds mobile.
     */
    public static PointOfSale get(JSONObject p, boolean activated) throws JSONException {
        Gson gson = new Gson();

        // The country object passes through its string form to become the Gson JsonObject that
        // PointOfSaleCountry takes.
        String fiscalCountry = p.getJSONObject("country").toString();
        JsonObject objCountry = gson.fromJson(fiscalCountry, JsonObject.class);

        PointOfSale pointOfSale = new PointOfSale(
                p.getLong("id"),
                p.getString("name"),
                p.getString("address"),
                p.getString("postal"),
                p.getString("city"),
                p.getString("phone_2"),
                p.getString("phone"),
                p.getString("website"),
                p.getString("reference"),
                (p.getInt("mandatory_client") == 1),
                p.getString("logo_base64"),
                activated,
                p.getInt("close_day"),
                p.getInt("close_month"),
                (p.getInt("enable_order") == 1),
                new PointOfSaleCountry(objCountry)
        );

        // The same string round trip turns the org.json array into the Gson JsonArray that
        // getSiren and toJSON read.
        pointOfSale.setInvoicingTerms(gson.fromJson(p.getJSONArray("invoicing_terms").toString(), JsonArray.class));

        // For an internal merchant account outside debug mode, the address fields are overwritten
        // with fixed placeholder text through the notifying setters, and each invoicing term's
        // value becomes "TEST".
        if (MerchantAccount.Companion.getInstance().isInternal() && !Debug.debug) {
            pointOfSale.setAddress("1, Testing Street");
            pointOfSale.setPostalCode("12345");
            pointOfSale.setCity("Test City");

            // A term that is not a JSON object makes getAsJsonObject throw; the exception is
            // logged and the terms after it keep their real values.
            try {
                for (int i = 0; i < pointOfSale.getInvoicingTerms().size(); i++) {
                    pointOfSale.getInvoicingTerms().get(i).getAsJsonObject().addProperty("value", "TEST");
                }
            } catch (Exception e) {
                Debug.e(TAG, "Exception = " + e.getMessage());
            }
        }

        // Topics are appended, in array order, to the list created by the constructor.
        for (int j = 0; j < p.getJSONArray("messaging_topics").length(); j++) {
            pointOfSale.getMessagingTopics().add(p.getJSONArray("messaging_topics").getString(j));
        }

        pointOfSale.setInvoiceDescription(p.getString("description"));

        // isNull is true both when the key is absent and when it holds JSON null, leaving
        // idPointOfStock at 0.
        if (!p.isNull("id_point_of_stock")) {
            Debug.d(TAG, "setIdPointOfStock " + p.getLong("id_point_of_stock"));
            pointOfSale.setIdPointOfStock(p.getLong("id_point_of_stock"));
        } else {
            Debug.d(TAG, "id_point_of_stock == null");
        }

        return pointOfSale;
    }

    /**
     * Builds from the first entry of the locally stored "list" array, with activation taken from
     * device.activated == 1. Any exception, including an empty list or no stored record, is logged
     * and yields null, so callers must check the result.
     */
    public static PointOfSale get() throws NullPointerException {
        try {
            JSONObject result = MyApplication.getInstance().getDatabase().pointOfSaleHelper.get();
            return PointOfSale.get(result.getJSONArray("list").getJSONObject(0), (result.getJSONObject("device").getInt("activated") == 1));
        } catch (NullPointerException e) {
            Debug.e(TAG, "NullPointerException", e);
        } catch (Exception e) {
            Debug.e(TAG, "Exception", e);
        }

        return null;
    }

    /**
     * Keys mirror get(JSONObject, boolean): mobile goes back under "phone" and phone under
     * "phone_2", and the flags become 1 or 0. Logo, country, description, messaging topics and
     * point-of-stock id are not written.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject returnObj = new JSONObject();
        returnObj.put("id", id);
        returnObj.put("name", name);
        returnObj.put("reference", reference);
        returnObj.put("address", address);
        returnObj.put("postal", postalCode);
        returnObj.put("city", city);
        returnObj.put("phone", mobile);
        returnObj.put("phone_2", phone);
        returnObj.put("website", website);
        returnObj.put("close_day", closeDay);
        returnObj.put("close_month", closeMonth);
        returnObj.put("mandatory_client", mandatoryClient ? 1 : 0);
        returnObj.put("enable_order", enableOrder ? 1 : 0);
        // Invoicing terms pass through their string form into an org.json array.
        returnObj.put("invoicing_terms", new JSONArray(invoicingTerms.toString()));

        return returnObj;
    }

    @Bindable
    public boolean isMandatoryClient() {
        return mandatoryClient;
    }

    public long getId() {
        return id;
    }

    @Bindable
    public String getWebsite() {
        return website;
    }

    @Bindable
    public String getMobile() {
        return mobile;
    }

    @Bindable
    public String getName() {
        return name;
    }

    @Bindable
    public String getAddress() {
        return address;
    }

    /**
     * Scales the logo to half of a target width, keeping its aspect ratio, and centres it on a
     * white RGB_565 bitmap of the full width. The logo comes from
     * MyApplication.getPointOfSaleInfos(), not from this instance, and must be non-null. Example:
     * paperWidth 58 gives with = 580 / 1.45 = 400; a 300x150 logo has coeff 300 / 200 = 1.5, so it
     * is scaled to 200x100 and drawn at left 100, top 0 on a 400x100 bitmap.
     */
    public Bitmap getScaledBitmapLogo(Context context, int paperWidth) {
        // paperWidth * 10 is computed in integer arithmetic before the float division, and the
        // cast truncates the result.
        int with = (int) (paperWidth * 10 / 1.45f);
        Bitmap originalBMP = MyApplication.getPointOfSaleInfos().getBitmapLogo();

        int originalBMPWidth = originalBMP.getWidth();
        int originalBMPHeight = originalBMP.getHeight();

        int coeffScaled = 2;
        // Ratio of the original width to the target logo width; dividing the height by the same
        // ratio keeps the proportions.
        float coeff = (float) originalBMPWidth / (float) (with / coeffScaled);

        int newBMPWidth = with / coeffScaled;
        int newBMPHeight = (int) (originalBMPHeight / coeff);

        Debug.d(TAG, "originalBMPWidth " + originalBMPWidth);
        Debug.d(TAG, "originalBMPHeight " + originalBMPHeight);

        Debug.d(TAG, "coeffScaled " + coeff);

        Debug.d(TAG, "newBMPWidth " + newBMPWidth);
        Debug.d(TAG, "newBMPHeight " + newBMPHeight);

        Bitmap bmpScaled = Bitmap.createScaledBitmap(originalBMP, newBMPWidth, newBMPHeight, true);
        // The canvas height equals the scaled logo height, so there is no vertical padding.
        Bitmap resizedBMP = Bitmap.createBitmap(with, newBMPHeight, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(resizedBMP);
        // Painting the background first leaves white margins on both sides once the logo is drawn
        // over it.
        canvas.drawColor(context.getResources().getColor(R.color.white));

        float top = 0;
        float left = (float) (with - newBMPWidth) / 2;

        canvas.drawBitmap(bmpScaled, left, top, new Paint());

        return resizedBMP;
    }

    public Bitmap getBitmapLogo() {
        return this.bmpLogo;
    }

    @Bindable
    public String getPostalCode() {
        return postalCode;
    }

    @Bindable
    public String getReference() {
        return reference;
    }

    @Bindable
    public String getCity() {
        return city;
    }

    /**
     * Joins the non-empty numbers among phone and mobile, phone first, with " / ": "01" and "06"
     * give "01 / 06", and an empty mobile gives just "01". Both fields must be non-null.
     */
    public String getPhones() {
        ArrayList<String> phones = new ArrayList<>();

        if (!phone.isEmpty()) {
            phones.add(phone);
        }

        if (!mobile.isEmpty()) {
            phones.add(mobile);
        }

        return Tools.implode(" / ", phones);
    }

    @Bindable
    public String getPhone() {
        return phone;
    }

    /**
     * Returns the value of the first term whose id is "siren" and whose value is non-empty,
     * skipping siren terms with empty values, or "N/A" when none qualifies. Every term needs an
     * "id" member, and siren terms need a "value" member, otherwise get returns null and the
     * chained call throws.
     */
    public String getSiren() {
        for (int i = 0; i < invoicingTerms.size(); i++) {
            JsonObject invoicingTerm =  invoicingTerms.get(i).getAsJsonObject();

            if (invoicingTerm.get("id").getAsString().equals("siren")) {
                String sirenValue = invoicingTerm.get("value").getAsString();

                if (!sirenValue.isEmpty()) {
                    return sirenValue;
                }
            }
        }

        return "N/A";
    }

    /** SETTERS **/
    public void setName(String name) {
        // Each setter stores the value, then passes its own fixed numeric property id to
        // notifyPropertyChanged so data-bound views re-read the matching getter.
        this.name = name;
        this.notifyPropertyChanged(45);
    }

    public void setAddress(String address) {
        this.address = address;
        this.notifyPropertyChanged(5);
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
        this.notifyPropertyChanged(52);
    }

    public void setCity(String city) {
        this.city = city;
        this.notifyPropertyChanged(13);
    }

    public void setPhone(String phone) {
        this.phone = phone;
        this.notifyPropertyChanged(50);
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
        this.notifyPropertyChanged(42);
    }

    public void setWebsite(String website) {
        this.website = website;
        this.notifyPropertyChanged(67);
    }

    public void setReference(String reference) {
        this.reference = reference;
        this.notifyPropertyChanged(58);
    }

    public void setMandatoryClient(boolean mandatoryClient) {
        this.mandatoryClient = mandatoryClient;
        this.notifyPropertyChanged(39);
    }

    public void setEnableOrder(boolean enableOrder) {
        this.enableOrder = enableOrder;
        this.notifyPropertyChanged(25);
    }

    public void setCloseMonth(int closeMonth) {
        this.closeMonth = closeMonth;
    }

}
