/*
 * Holds one client record, either a person or a company and optionally flagged as a supplier, and
 * converts it between an org.json object (read by the JSONObject constructor and written by
 * toJSON) and Java serialization. Data binding reads the @Bindable getters, and several setters
 * notify observers by property id. The birth date is stored both as a yyyy-MM-dd string and as
 * day, month and year numbers, which buildBirthFields derives from the string. The first entry of
 * the references list serves as the client's single display reference, and the invoicing terms are
 * searched for the tax identification.
 */
package com.evvador.datas.clients;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java serialization of this class needs every non-transient field type to be serializable as
 * well; the invoicing terms, a Gson tree, are written as their JSON text.
 */
public class Client extends BaseObservable implements Serializable {
    /**
     * Log tag passed to Debug in getTva, isCashlessClient and toJSON.
     */
    public static final String TAG = "Client";
    public static int UNDEFINED_ID = -99;

    /**
     * Codes stored in the civility field.
     */
    public static int CIVILITY_MR = 0;
    public static int CIVILITY_MS = 1;
    @Deprecated
    public static int CIVILITY_MLLE = 2;
    public static int CIVILITY_NON_BINARY = 3;

    /**
     * Only CATEGORY_ENTITY is tested elsewhere in this class, so any other category value is
     * treated as a person when titles and invoicing names are built.
     */
    public static int CATEGORY_PERSON = 1;
    public static int CATEGORY_ENTITY = 2;

    @Expose
    private long id;
    @Expose
    private int civility;
    @Expose
    private boolean isSupplier;
    @Expose
    private String firstName;
    @Expose
    private String lastName;
    /**
     * Added to creditFidelityAmount by getTotalCreditAmount.
     */
    @Expose
    private float creditAmount;
    @Expose
    private float creditFidelityAmount;
    @Expose
    private int category;
    @Expose
    private String society;
    @Expose
    private String mail;
    @Expose
    private String secondaryMail;
    @Expose
    private String mobile;
    @Expose
    private String phone;
    @Expose
    private String address;
    @Expose
    private String postalCode;
    @Expose
    private String city;
    @Expose
    private String country;
    @Expose
    private String description;
    /**
     * Expected in yyyy-MM-dd form; birthDay, birthMonth and birthYear are derived from it and are
     * 0 when unknown.
     */
    @Expose
    private String birthDate;
    private Group group;
    @Expose
    private ArrayList<ClientReference> references;
    @Expose
    private boolean sendBy;
    private String account;
    private String accountSupplier;
    @Expose
    private int birthDay;
    @Expose
    private int birthMonth;
    @Expose
    private int birthYear;
    @Expose
    private int archive;

    @Expose
    private boolean enableMarketing;
    @Expose
    private long idClientAccount;

    @Expose
    private String phone2Country;

    @Expose
    private String phoneCountry;

    @Expose
    private float fidelityPoints;

    /**
     * Written by Java serialization as JSON text through writeObject and readObject, because the
     * Gson tree cannot go through defaultWriteObject.
     */
    @Expose
    private JsonArray invoicingTerms;

    public Client(long id, int civility, int category, boolean isSupplier, String firstName, String lastName, String society, String mail,
                  String secondaryMail, String mobile, String phone, String address, String postalCode, String city,
                  Group group, String description, String birthDate) {

        this.id = id;
        this.civility = civility;
        this.isSupplier = isSupplier;
        this.category = category;
        this.firstName = firstName.trim();
        this.lastName = lastName.trim();
        this.society = society.trim();
        // Emails are trimmed and lowercased independently of the device locale. Every trimmed argument must be
        // non-null. Description and birthDate are kept as given and may be null.
        this.mail = mail.trim().toLowerCase(Locale.ROOT);
        this.secondaryMail = secondaryMail.trim().toLowerCase(Locale.ROOT);
        this.mobile = mobile.trim();
        this.phone = phone.trim();
        this.address = address.trim();
        this.postalCode = postalCode.trim();
        this.city = city.trim();
        // References and invoicing terms start empty rather than null, so getReference, getTva and
        // toJSON can iterate a freshly built client.
        this.references = new ArrayList<>();
        this.group = group;
        this.description = description;
        this.creditAmount = 0f;
        this.sendBy = false;
        this.birthDate = birthDate;
        this.country = "";
        this.account = "";
        this.accountSupplier = "";
        this.invoicingTerms = new JsonArray();
        this.birthDay = 0;
        this.birthMonth = 0;
        this.birthYear = 0;
        this.archive = 0;
        // Must run after birthDate and the zeroed birth fields are assigned, because it overwrites
        // those fields only when the date parses.
        buildBirthFields();
    }
    // Constructeur depuis un objet JSON
    public Client(JSONObject json) throws JSONException {
        // JSON key "phone" fills the mobile parameter and "phone_2" fills phone, the same mapping
        // toJSON writes back. A null group becomes a placeholder Group with id 0, and otherwise
        // only the group id is kept. Any missing key throws JSONException.
        this(json.getLong("id"), json.getInt("civility"), json.getInt("category"),
                (json.getInt("supplier") == 1), json.getString("firstname"), json.getString("lastname"),
                json.getString("society"), json.getString("mail"), json.getString("mail_2"),
                json.getString("phone"), json.getString("phone_2"), json.getString("address"),
                json.getString("postal"), json.getString("city"), (json.isNull("group") ? new Group(0, null, 0f, 0) : new Group(json.getJSONObject("group").getLong("id"), null, 0f, 0)),
                json.getString("description"), json.getString("birthday"));
        this.account = json.getString("account");

        this.accountSupplier = json.getString("account_supplier");
        this.enableMarketing = (json.getInt("enable_marketing") == 1);
        this.sendBy = (json.getInt("send_by_mail") == 1);
        // Amounts are read as strings and parsed, so a non-numeric value throws
        // NumberFormatException rather than JSONException.
        this.creditAmount = Float.parseFloat(json.getString("credit_amount"));
        this.creditFidelityAmount = Float.parseFloat(json.getString("credit_fidelity_amount"));
        this.idClientAccount = !json.isNull("id_client_account") ? json.getLong("id_client_account") : 0;

        this.phoneCountry = json.getString("phone_country");
        this.phone2Country = json.getString("phone_2_country");

        this.fidelityPoints = Float.parseFloat(json.getString("fidelity_points"));
        this.archive = json.getInt("archive");
        // The org.json array is turned into text and parsed again by Gson, because the two
        // libraries do not share a tree type.
        if (json.has("invoicing_terms"))
            setInvoicingTerms(new Gson().fromJson(json.getJSONArray("invoicing_terms").toString(), JsonArray.class));
        if (json.has("references"))
        {
            // Replaces the empty list created by the delegated constructor with the references
            // parsed from the JSON.
            this.references = new ArrayList<>();
            for (int i = 0; i< json.getJSONArray("references").length(); i++)
                references.add(ClientReference.Companion.fromJsonObject(json.getJSONArray("references").getJSONObject(i)));
        }
    }

    public JsonArray getInvoicingTerms()
    {
        return invoicingTerms;
    }

    public void setInvoicingTerms(JsonArray invoicingTerms)
    {
        this.invoicingTerms = invoicingTerms;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // The field is cleared while defaultWriteObject runs so the Gson tree is not written, and
        // the finally block restores it even if writing fails. The terms then follow as one extra
        // String object, which may be null.
        JsonArray terms = invoicingTerms;
        invoicingTerms = null;
        try {
            out.defaultWriteObject();
        } finally {
            invoicingTerms = terms;
        }
        out.writeObject(terms == null ? null : terms.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Reads back in the same order writeObject wrote: default fields first, then the JSON text
        // of the terms.
        in.defaultReadObject();
        String terms = (String) in.readObject();
        invoicingTerms = terms == null ? null : new Gson().fromJson(terms, JsonArray.class);
    }

    public ArrayList<ClientReference> getReferences()
    {
        // Created on demand so callers can always iterate or add, even after setReferences(null).
        if (references == null)
            references = new ArrayList<>();
        return references;
    }

    public void setReferences(ArrayList<ClientReference> references)
    {
        this.references = references;
    }

    @Bindable
    public float getFidelityPoints()
    {
        return fidelityPoints;
    }

    public String getFidelityPointsFormatted(Context context)
    {
        // Joins the rounded points and the localized short unit with a single space.
        return String.format("%s %s",
                Tools.roundDecimals(context,fidelityPoints),
                context.getResources().getString( R.string.fidelity_points_short ) );
    }

    public void setFidelityPoints(float fidelityPoints)
    {
        this.fidelityPoints = fidelityPoints;
    }

    public void setMail(String mail)
    {
        this.mail = mail;
        notifyPropertyChanged(38);
    }

    public void setSecondaryMail(String second_mail)
    {
        this.secondaryMail = second_mail;
        notifyPropertyChanged(60);
    }

    public String getPhoneCountry()
    {
        return phoneCountry;
    }

    public void setPhoneCountry(String phoneCountry)
    {
        this.phoneCountry = phoneCountry;
    }

    public String getPhone2Country()
    {
        return phone2Country;
    }

    public void setPhone2Country(String phone2Country)
    {
        this.phone2Country = phone2Country;
    }

    public void setIdClientAccount(long id_client_account) {
        this.idClientAccount = id_client_account;
    }

    @Bindable
    public long getIdClientAccount() {
        return idClientAccount;
    }

    public void setPostalCode(String postal_code) {
        this.postalCode = postal_code;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    @Bindable
    public boolean getEnableMarketing() {
        return this.enableMarketing;
    }

    public void setEnableMarketing(boolean enable_marketing) {
        this.enableMarketing = enable_marketing;
        notifyPropertyChanged(24);
    }

    public void setFirstName(String first_name)
    {
        this.firstName = first_name;
        notifyPropertyChanged(29);
    }

    public void setLastName(String last_name)
    {
        this.lastName = last_name;
        notifyPropertyChanged(36);
    }

    public void setCategory(int category)
    {
        this.category = category;
        notifyPropertyChanged(12);
    }

    @Bindable
    public boolean getSendBy() {
        return this.sendBy;
    }

    public void setSendBy(boolean send_by)
    {
        this.sendBy = send_by;
        notifyPropertyChanged(62);
    }

    private void buildBirthFields()
    {
        // Parses with the device's default locale. On a ParseException the day, month and year
        // keep whatever values they already had.
        if (birthDate != null)
        {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd", Locale.getDefault() );
            try {
                cal.setTime( dateFormat.parse( birthDate ) );
                birthDay = cal.get( Calendar.DAY_OF_MONTH );
                // Calendar months start at 0, so the value is shifted to 1 to 12. For "1990-03-05"
                // the fields become day 5, month 3, year 1990.
                birthMonth = cal.get( Calendar.MONTH ) + 1;
                int year = cal.get( Calendar.YEAR );
                // A parsed year of 1 or less leaves birthYear at its prior value, so a date
                // without a real year does not produce a birth year.
                if ( year > 1 )
                    birthYear = cal.get( Calendar.YEAR );
            } catch ( ParseException e ) {}
        }
    }

    /**
     * Builds the yyyy-MM-dd string that buildBirthFields reads. It returns null unless both day
     * and month are positive, and it writes 0000 for an unknown year. For example, (5, 3, 0) gives
     * "0000-03-05" and (5, 3, 1990) gives "1990-03-05".
     */
    public static String buildBirthDate( int day, int month, int year )
    {
        String birthDate = null;
        if ( day > 0 && month > 0 )
        {
            String day_str = ( day < 10 )?( "0" + day ):( day + "" );
            String month_str = ( month < 10 )?( "0" + month ):( month + "" );
            String year_str = ( year > 0 )?( year + "" ):"0000";
            birthDate = year_str + "-" + month_str + "-" + day_str;
        }
        return birthDate;
    }

    public int getArchive() {
        return this.archive;
    }

    public void setArchive( int archive ) {
        this.archive = archive;
    }

    public int getBirthMonth()
    {
        return this.birthMonth;
    }

    public int getBirthYear()
    {
        return this.birthYear;
    }

    public int getBirthDay() {
        return this.birthDay;
    }

    public String getBirthDate()
    {
        return this.birthDate;
    }

    public void setBirthDate( String birthDate )
    {
        this.birthDate = birthDate;
        // A null date clears the derived fields here, because buildBirthFields does nothing for
        // null.
        if (birthDate == null)
        {
            this.birthDay = 0;
            this.birthMonth = 0;
            this.birthYear = 0;
        }
        buildBirthFields();
    }

    public String getCountry()
    {
        return this.country;
    }


    /**
     * Returns the value of the first invoicing term whose base_v is "tax_identification", or "" if
     * there is none. Each element must be a JSON object with a base_v entry, and invoicingTerms
     * must be non-null.
     */
    public String getTva() {
        for (int i = 0; i < invoicingTerms.size(); i++) {
            JsonObject object = invoicingTerms.get(i).getAsJsonObject();
            if (object.get("base_v").getAsString().equals("tax_identification")) {
                Debug.d(TAG, "tax_identification = "+object.get("value").getAsString());
                return object.get("value").getAsString();
            }
        }
        return "";
    }

    @Bindable
    public String getDescription()
    {
        return description;
    }
    public void setDescription(String description)
    {
        this.description = description;
        notifyPropertyChanged(21);
    }

    @Bindable
    public String getAccount() {
        return account;
    }
    public void setAccount(String account) {
        this.account = account;
        notifyPropertyChanged(1);
    }

    @Bindable
    public String getAccountSupplier() {
        return accountSupplier;
    }
    public void setAccountSupplier(String accountSupplier) {
        this.accountSupplier = accountSupplier;
        notifyPropertyChanged(2);
    }


    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    @Bindable
    public int getCategory() {
        return category;
    }

    public String getDisplayLine1() {
        return getCoordinates();
    }

    /**
     * Joins the city and the first reference with " / ", skipping empty parts. For example, it
     * gives "Lyon / A12", just "A12" when the city is empty, or "" when both are missing.
     */
    public String getDisplayLine2() {
        ArrayList<String> toDisplays2 = new ArrayList<>();
        if ( city != null && !city.isEmpty() )
            toDisplays2.add( city );
        if ( !getReference().isEmpty() )
            toDisplays2.add( getReference() );
        return toDisplays2.isEmpty()?"":Tools.implode( " / " , toDisplays2);
    }

    /**
     * Fallback chain: company name for entities, otherwise "last first"; then the mobile number if
     * that is blank; then "N/A". For example, a person with both names empty trims " " to "" and
     * shows the mobile number.
     */
    public String getDisplayTitle() {
        String title = ( getCategory() == CATEGORY_ENTITY ? getSociety() : getLastName()+" "+getFirstName() ).trim();
        if ( title.isEmpty() )
            title = getMobile();
        title = title.trim();
        // JUST IN CASE
        if ( title.isEmpty() )
            title = "N/A";
        return title;
    }

    @Bindable
    public boolean isCashlessClient()
    {
        // True only for a client that has at least one reference and empty names, company and
        // mobile. An exception, such as one of those fields being null, is logged and yields
        // false.
        try {
            return (!getReferences().isEmpty() && firstName.isEmpty() && lastName.isEmpty() && society.isEmpty() && mobile.isEmpty());
        } catch (Exception e) {
            Debug.e(TAG, "Exception "+e.getMessage());
            return false;
        }
    }

    public Group getGroup() {
        return group;
    }
    public void setGroup(Group group) {
        this.group = group;
    }

    public String getReference()
    {
        // Only the first reference is treated as the client's reference; later entries are ignored
        // here.
        return (!getReferences().isEmpty()?getReferences().get(0).getReference():"");
    }

    /**
     * Keeps the first reference in step with the given text. With an empty list, "" does nothing
     * and "A12" adds a default reference; with a non-empty list, "" removes the first entry and
     * any other text overwrites it. The argument must be non-null.
     */
    public void setReference( String reference ) {
        if (!getReferences().isEmpty()) {
            if (reference.isEmpty())
                getReferences().remove(0);
            else
                getReferences().get(0).setReference(reference);
        }
        else
            if (!reference.isEmpty())
                getReferences().add(new ClientReference(0, "default", reference, 0));
    }

    @Bindable
    public float getCreditAmount() {
        return creditAmount;
    }

    public float getTotalCreditAmount() {
        // For example, a credit of 10.5 and a fidelity credit of 2 give 12.5.
        return creditAmount + creditFidelityAmount;
    }

    @Bindable
    public float getCreditFidelityAmount() {
        return creditFidelityAmount;
    }

    public String getAccountText(Context context) {
        // The currency symbol comes from the shared MerchantAccount instance and is appended
        // directly after the rounded total.
        return Tools.roundDecimals(context, getTotalCreditAmount()) + MerchantAccount.Companion.getInstance().currency.getSymbol();
    }

    public void setCreditAmount( float creditAmount ) {
        this.creditAmount = creditAmount;
    }

    public void setCreditFidelityAmount( float fidelityAmount ) {
        this.creditFidelityAmount = fidelityAmount;
    }

    @Bindable
    public String getSociety() {
        return society;
    }

    public void setSociety( String society ) {
        this.society = society;
        notifyPropertyChanged(64);
    }

    @Bindable
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile)
    {
        this.mobile = mobile;
        notifyPropertyChanged(42);
    }

    public String getFullAddress() {
        // For example, "1 rue Haute, 75001 Paris".
        return address+", "+(postalCode+" "+city);
    }

    @Bindable
    public String getAddress() {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    @Bindable
    public String getPostalCode()
    {
        return postalCode;
    }

    @Bindable
    public String getCity()
    {
        return city;
    }

    public void setCity( String city )
    {
        this.city = city;
        notifyPropertyChanged(13);
    }

    @Bindable
    public int getCivility() {
        return civility;
    }

    public void setCivility(int civility)
    {
        this.civility = civility;
        notifyPropertyChanged(14);
    }


    public JSONObject toJSON()
    {
        JSONObject json = new JSONObject();

        try
        {
            // Category and civility are sent as strings, while supplier is sent as 0 or 1 and the
            // two flags below as JSON booleans.
            json.put("category", String.valueOf( category ) );
            json.put("civility", String.valueOf( civility ) );
            // The group is written as an object holding only its id, and it is omitted when group
            // is null.
            if (group != null) {
                JSONObject groupObj = new JSONObject();
                groupObj.put("id", group.getId());
                json.put("group", groupObj);
            }
            json.put("firstname", this.firstName);
            json.put("lastname", this.lastName);
            json.put("society", this.society);
            json.put("mail", this.mail);
            json.put("mail_2", this.secondaryMail);
            json.put("description", this.description);
            json.put("phone", this.mobile);
            json.put("phone_country", this.phoneCountry);
            json.put("phone_2", this.phone);
            json.put("phone_2_country", this.phone2Country);
            json.put("address", this.address);
            json.put("postal", this.postalCode);
            json.put("city", this.city);
            json.put("supplier", ( isSupplier ? 1 : 0 ));
            json.put("account", account);
            json.put("account_supplier", accountSupplier);
            // The birth date goes out as three numbers, whereas the JSONObject constructor reads a
            // single "birthday" string.
            json.put("birth_day", birthDay);
            json.put("birth_month", birthMonth);
            json.put("birth_year", birthYear);

            json.put("send_by_mail", sendBy);
            json.put("enable_marketing", enableMarketing);
            json.put("id", id);
            json.put("phone", mobile);
            json.put("phone_2", phone);
            json.put("archive", archive);

            JSONArray references_json = new JSONArray();
            for ( ClientReference reference_ : getReferences() )
            {
                references_json.put( reference_.toJSON() );
            }
            json.put( "references" , references_json);
            // Gson's array is converted to org.json through its text form, so invoicingTerms must
            // be non-null.
            json.put( "invoicing_terms" ,  new JSONArray(invoicingTerms.toString()));

            if (Debug.debug)
                Debug.d(TAG, "object.toString() = " + json.toString());
        }
        catch (JSONException e)
        {
            // Any JSONException makes the whole result null, so callers must check for it.
            json = null;
        }
        return json;
    }

    @Bindable
    public boolean getIsSupplier()
    {
        return isSupplier;
    }
    public void setIsSupplier( boolean isSupplier )
    {
        this.isSupplier = isSupplier;
        notifyPropertyChanged(35);
    }
    @Bindable
    public String getFirstName() { return firstName; }
    @Bindable
    public String getLastName() { return lastName; }


    @Bindable
    public String getCoordinates()
    {
        // Lists the main email, mobile and phone that are non-empty, joined with " / ", or "" when
        // none is set.
        ArrayList<String> toDisplay = new ArrayList<>();

        if ( mail != null && !mail.isEmpty() )
            toDisplay.add( mail );
        if ( mobile != null && !mobile.isEmpty() )
            toDisplay.add( mobile );
        if ( phone != null && !phone.isEmpty() )
            toDisplay.add( phone );

        return toDisplay.isEmpty()?"":Tools.implode( " / " , toDisplay);
    }

    public String getFullName()
    {
        ArrayList<String> toDisplay = new ArrayList<>();

        // For example, "Doe John", or just "Doe" when the first name is empty. Both names must be
        // non-null.
        if ( !lastName.isEmpty() )
            toDisplay.add( lastName );
        if ( !firstName.isEmpty() )
            toDisplay.add( firstName );

        return Tools.implode( " " , toDisplay);
    }

    @Bindable
    public String getMail() {
        return mail;
    }

    @Bindable
    public String getSecondaryMail() {
        return secondaryMail;
    }


    @Bindable
    public String getPhone() {
        return phone;
    }
    public void setPhone(String phone)
    {
        this.phone = phone;
        notifyPropertyChanged(50);
    }
    public String getPhones()
    {
        ArrayList<String> toDisplay = new ArrayList<>();

        if (!mobile.isEmpty()) {
            toDisplay.add(mobile);
        }
        if (!phone.isEmpty()) {
            toDisplay.add(phone);
        }

        return Tools.implode( " / " , toDisplay);
    }

    public void call( Activity activity )
    {
        try
        {
            // Dials the landline and falls back to the mobile number when the landline is empty.
            // ACTION_CALL needs the call permission; without it a SecurityException is thrown, and
            // with no dialer an ActivityNotFoundException is thrown. Both cases show an alert
            // instead.
            activity.startActivity( new Intent( Intent.ACTION_CALL, Uri.parse( "tel:" + ( ( phone.isEmpty()?mobile:phone) ) ) ) );
        }
        catch ( SecurityException | ActivityNotFoundException e )
        {
            new MyAlertDialog(R.string.error, R.string.unavailable_feature, activity, null).show();
        }
    }


    public String getInvoicingName() {
        // Same name choice as getDisplayTitle but without any fallback, so it can return "".
        return ( category == Client.CATEGORY_ENTITY ? society : lastName+" "+firstName ).trim();
    }

    @Override
    public String toString() {

        // Unlike getDisplayTitle, the chosen name is returned untrimmed. A person with last name
        // "Doe" and an empty first name gives "Doe ". A blank name falls back to the mobile
        // number, then to "N/A".
        String username = ( category == Client.CATEGORY_ENTITY ? society : lastName+" "+firstName );
        if (username.trim().isEmpty() && !mobile.isEmpty())
            username = mobile;
        // JUST IN CASE
        if ( username.trim().isEmpty() )
            username = "N/A";
        return username;
    }

}
