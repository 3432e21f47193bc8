/*
 * Models a stored-value voucher with a reference, an amount, an expiration date and a list of
 * payment movements. It is built in one of two ways: the JSON constructor takes a server object,
 * keeps the raw object and parses any attached payments, while generate builds a new voucher
 * locally from asset settings and a service date. Every field except the used flag is final.
 * isExpired compares the expiration date with a given day.
 */
package com.evvador.datas;

import android.content.Context;

import com.evvador.datas.payment.Movement;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.PaymentArrayList;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Asset {

    /**
     * Type codes passed to the constructor; generate always uses TYPE_ASSET.
     */
    public static final int TYPE_ASSET = 1;
    public static final int TYPE_GIFT_CARD = 3;
    public static final int TYPE_CHECK = 4;
    public static final String TAG = "Asset";
    private final String reference;
    private final String name;
    private final String expiration;
    private final float amount;
    private final float initialAmount;
    private final String date;
    private final int type;
    private final String dateUsed;
    private final long pointOfSale;
    private final int privacy;
    /**
     * Created empty by the field constructor; only the JSON constructor fills it.
     */
    private final PaymentArrayList payments;
    private boolean used;
    /**
     * Set only by the JSON constructor, so it stays null for vouchers made by generate or by the
     * field constructor.
     */
    public JSONObject json;

    public float getInitialAmount() {
        return initialAmount;
    }

    /**
     * All listed keys are required, and a missing key throws JSONException. Amounts are read as
     * strings and parsed, so a non-numeric amount throws NumberFormatException. The used flag is
     * true only when "used" equals 1.
     */
    public Asset(JSONObject jsonObject) throws JSONException {
        this(
                jsonObject.getInt("type"),
                jsonObject.getString("reference"),
                jsonObject.getString("name"),
                jsonObject.getString("date"),
                jsonObject.getString("expiration"),
                Float.parseFloat(jsonObject.getString("amount")),
                jsonObject.getLong("id_point_of_sale"),
                jsonObject.getInt("privacy"),
                (jsonObject.getInt("used") == 1),
                jsonObject.getString("date_used"),
                Float.parseFloat(jsonObject.getString("initial_amount")));

        json = jsonObject;

        // Runs after this(...) because the payments list is created there. The "payments" key is
        // optional, and each array element becomes one Movement in array order.
        if(jsonObject.has("payments")) {
            JSONArray paymentsJSON = jsonObject.getJSONArray("payments");
            for (int i = 0; i < paymentsJSON.length(); ++i) {
                payments.add(new Movement(paymentsJSON.getJSONObject(i)));
            }
        }
    }


    public int getType() {
        return type;
    }

    public Asset(int type, String reference, String name, String date, String expiration, float amount, long pointOfSale, int privacy, boolean used, String dateUsed, float initialAmount) {
        this.reference = reference;
        this.expiration = expiration;
        this.name = name;
        this.amount = amount;
        this.date = date;
        this.type = type;
        this.dateUsed = dateUsed;
        this.pointOfSale = pointOfSale;
        this.privacy = privacy;
        this.used = used;
        payments = new PaymentArrayList();
        this.initialAmount = initialAmount;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getDateUsed() {
        return dateUsed;
    }

    /**
     * Returns a new unused voucher whose expiration is serviceDate plus the configured number of
     * validity days. Its reference is the expiration as yyMMdd, then the current time as HHmmss,
     * then the stored prefix, then one random digit. For example, with prefix 1 and random digit
     * 7, the reference is the six expiry digits, the six time digits, then "17".
     */
    public static Asset generate(Context ctx, String serviceDate, float amount) {
        Debug.d(TAG, "generate() is called / serviceDate = " + serviceDate + " / amount = " + amount);
        int validity = MyApplication.getInstance().getDatabase().assetSettingHelper.getExpirationDays();
        int privacy = MyApplication.getInstance().getDatabase().assetSettingHelper.getPrivacy();

        // Negative amounts become positive, and the same value is also used as the initial amount.
        amount = Math.abs(amount);

        StringBuilder builder = new StringBuilder();
        try {
            // Defaults to 1 when nothing is stored. A prefix with more digits makes the reference
            // longer, so its length is not fixed.
            int prefix = LocalPreferenceManager.getInstance(ctx).getInteger(LocalPreferenceConstant.prefix, 1);

            Calendar now = Calendar.getInstance();
            // The clock time must be read here, before the same Calendar is moved to the service
            // date below.
            String currentTime = new SimpleDateFormat("HHmmss", Locale.getDefault()).format(now.getTime());

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date serviceD = df.parse(serviceDate);
            // From here on, now holds the service date plus the validity days, which is the
            // expiration date.
            now.setTime(serviceD);
            now.add(Calendar.DATE, validity);

            // reference = expiration date + current time + prefix + random digit
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyMMdd", Locale.getDefault());
            builder.append(dateFormatter.format(now.getTime()));
            builder.append(currentTime);
            builder.append(prefix);
            // nextInt(9) gives 0 to 8, so the appended digit is 1 to 9 and never 0.
            builder.append(String.valueOf(new SecureRandom().nextInt(9) + 1));

            Debug.d(TAG, "builder = " + builder.toString());

            // The creation date comes from Tools.now(), and the expiration is stored as
            // yyyy-MM-dd. Amount and initial amount are equal, and the voucher starts unused with
            // an empty used date.
            return new Asset(TYPE_ASSET, builder.toString(), "", Tools.now(), df.format(now.getTime()), amount, MyApplication.getPointOfSaleInfos().getId(), privacy, false, "", amount);
        } catch (ParseException e) {
            Debug.e(TAG, "ParseException", e);
        } catch (NumberFormatException e) {
            Debug.e(TAG, "NumberFormatException", e);
        } catch (NullPointerException e) {
            Debug.e(TAG, "NullPointerException", e);
        }

        // Reached after any of the caught exceptions, such as a serviceDate not in yyyy-MM-dd
        // form, so callers must handle a null result.
        return null;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public String getReference() {
        return reference;
    }

    public String getExpiration() {
        return expiration;
    }

    public long getPointOfSale() {
        return pointOfSale;
    }

    public float getAmount() {
        return amount;
    }

    public int getPrivacy() {
        return privacy;
    }

    public boolean isUsed() {
        return used;
    }

    /**
     * Both strings are parsed as yyyy-MM-dd, and parse ignores trailing text, so any time part of
     * now is dropped. The voucher counts as expired only when the expiration is strictly before
     * now: if expiration equals now, compareTo returns 0 and the result is false. A parse failure
     * also returns false.
     */
    public boolean isExpired(String now) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date currentDate = formatter.parse(now);
            Date expirationDate = formatter.parse(expiration);

            if(expirationDate != null)
                return (expirationDate.compareTo(currentDate) < 0);
        } catch (ParseException e) {
            Debug.e(TAG, "ParseException "+e.getMessage());
        }

        return false;
    }

    /**
     * Returns the internal list itself, so changes made by the caller affect this voucher.
     */
    public PaymentArrayList getPayments() {
        return payments;
    }
}
