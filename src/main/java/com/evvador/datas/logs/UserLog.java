package com.evvador.datas.logs;

import android.content.Context;

import com.evvador.utility.MyApplication;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An operator of the till (table logs, synchronised from the account): he logs in with his
 * password or his card (reference) and may do what his profile permits. The single-letter names
 * are the JSON keys between tills.
 */
public class UserLog {
    /**
     * The maintenance operator of the support. He holds every permission and the fiscal journal
     * records his logins; his password is the support's and is not kept on the till.
     */
    public static final UserLog SUPER_ADMIN_OBJECT = new UserLog(-1, "SUPPORT", "", null, "", "", "", false, null);

    @Expose
    @SerializedName("a")
    private final long id;
    @Expose
    @SerializedName("b")
    private final String firstname;
    @Expose
    @SerializedName("c")
    private final String lastName;
    private final String password;
    @Expose
    @SerializedName("d")
    private final String reference;
    @Expose
    @SerializedName("e")
    private final String phone;
    @Expose
    @SerializedName("f")
    private final String mail;
    @Expose
    @SerializedName("g")
    private final boolean isDefault;
    @Expose
    @SerializedName("h")
    private final UserProfile profile;

    public UserLog(long id, String firstname, String lastName, String password, String reference, String phone, String mail, boolean isDefault, UserProfile profile) {
        this.id = id;
        this.firstname = firstname;
        this.lastName = lastName;
        this.password = password;
        this.reference = reference;
        this.phone = phone;
        this.mail = mail;
        this.isDefault = isDefault;
        this.profile = profile;
    }

    /** An operator known only by his id (deleted since, or not synchronised yet). */
    public UserLog(long id) {
        this(id, "", "", null, "", "", "", false, null);
    }

    /** An operator as the account sends it, with his profile. */
    public UserLog(JSONObject json) throws JSONException {
        this(json.getLong("id"), json.optString("firstname"), json.optString("lastname"),
                json.optString("password"), json.optString("reference"), json.optString("phone"),
                json.optString("mail"), json.optInt("is_default") == 1,
                json.isNull("profile") ? null : new UserProfile(json.getJSONObject("profile")));
    }

    /**
     * The operator whose password this is, null when none. The support's maintenance login is
     * not possible on the till alone: it is refused.
     */
    public static UserLog logIn(Context context, String password, boolean superAdminMode) {
        if (superAdminMode) {
            return null;
        }
        return MyApplication.getInstance().getDatabase().logHelper.get(password);
    }

    public boolean hasPermission(int permission) {
        if (id == SUPER_ADMIN_OBJECT.id) {
            return true;
        }
        return profile != null && profile.hasPermission(new UserPermission(permission));
    }

    /** The operator as documents carry him; withProfile adds his profile and its rights. */
    public JSONObject toJSON(boolean withProfile) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("firstname", firstname);
            json.put("lastname", lastName);
            json.put("reference", reference);
            if (withProfile && profile != null) {
                json.put("profile", profile.toJSON());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public long getId() {
        return id;
    }

    public String getFullName() {
        return (firstname + " " + lastName).trim();
    }

    /** His first name, or his last name when he has none, for a button. */
    public String getShortName() {
        return firstname == null || firstname.isEmpty() ? lastName : firstname;
    }

    /** The first letters of his first and last names, as the ticket list's badge shows him. */
    public String getInitials() {
        StringBuilder initials = new StringBuilder();
        for (String name : new String[]{firstname, lastName}) {
            if (name != null && !name.trim().isEmpty()) initials.append(Character.toUpperCase(name.trim().charAt(0)));
        }
        return initials.toString();
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPassword() {
        return password;
    }

    public String getReference() {
        return reference;
    }

    public String getPhone() {
        return phone;
    }

    public String getMail() {
        return mail;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public UserProfile getProfile() {
        return profile;
    }

    @Override
    public String toString() {
        return getFullName();
    }
}
