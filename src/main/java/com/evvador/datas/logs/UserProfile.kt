/*
 * Holds a user profile (id, name, default and ask-password flags, permission list) that
 * round-trips through org.json: the JSONObject constructor reads the keys id, name, is_default,
 * ask_password and permissions, and toJSON writes the same keys back. The two flags travel as
 * integers, 1 for true and 0 for false. Gson @Expose marks the fields for serialization.
 * permissionsString and hasPermission both read the permission list and match permissions by id.
 */
package com.evvador.datas.logs

import com.google.gson.annotations.Expose

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UserProfile {
    @Expose
    var id: Long = 0
    @Expose
    var name: String
    @Expose
    var isDefault = false
        private set
    @Expose
    var isAskPassword = false
        private set
    @Expose
    var permissions: ArrayList<UserPermission>? = null
        private set

    constructor(
        id: Long,
        name: String,
        isDefault: Boolean,
        askPassword: Boolean,
        permissions: ArrayList<UserPermission>?
    ) {
        this.id = id
        this.name = name
        this.isDefault = isDefault
        isAskPassword = askPassword
        this.permissions = permissions
    }

    @Throws(JSONException::class)
    constructor(profile: JSONObject) : super() {
        id = profile.getLong("id")
        name = profile.getString("name")
        // Any value other than 1 reads as false, so 2 gives false just as 0 does.
        isDefault = profile.getInt("is_default") == 1
        isAskPassword = profile.getInt("ask_password") == 1
        // A fresh list is built, and only the "id" key of each array element is read; any other
        // keys in an element are ignored.
        this.permissions = ArrayList<UserPermission>()
        val array = profile.getJSONArray("permissions")
        for (i in 0..<array.length()) {
            this.permissions!!.add(
                UserPermission(
                    array.getJSONObject(i).getLong("id")
                )
            )
        }
    }

    /**
     * If any put throws JSONException, the whole result becomes null rather than a partly filled
     * object.
     */
    fun toJSON(): JSONObject? {
        var profile: JSONObject?
        try {
            profile = JSONObject()
            profile.put("id", id)
            profile.put("name", name)
            profile.put("is_default", if (isDefault) 1 else 0)
            profile.put("ask_password", if (isAskPassword) 1 else 0)
            val permissions = JSONArray()
            // A null list is written as an empty array, so reading the output back gives an empty
            // list, not null.
            if (null != this.permissions) {
                val size = this.permissions!!.size
                for (i in 0..<size) {
                    permissions.put(this.permissions!![i].toJSON())
                }
            }
            profile.put("permissions", permissions)
        } catch (e: JSONException) {
            profile = null
        }
        return profile
    }

    val permissionsString: String
        /**
         * @return Return selected permissions in a comma-separated string
         */
        get() {
            val permissions = StringBuilder()
            // Ids are joined with commas and no trailing separator: ids 3, 7 and 9 give "3,7,9",
            // and an empty list gives "".
            val size = this.permissions!!.size
            for (index in 0..<size) {
                permissions.append(this.permissions!![index].id)
                if (index + 1 > 0) {
                    if (index < this.permissions!!.size - 1) {
                        permissions.append(",")
                    }
                }
            }
            return permissions.toString()
        }

    /**
     * @param permission : The permission to test
     * @return Return a boolean which indicate if user has the permission in parameter
     */
    fun hasPermission(permission: UserPermission): Boolean {
        // This is a linear scan that compares ids only, so a different UserPermission instance
        // with the same id also counts as held.
        for (userPermission in this.permissions!!) {
            if (userPermission.id == permission.id) {
                return true
            }
        }
        return false
    }

    /**
     * Only emptiness is checked, so a name of spaces still counts as valid.
     */
    val isValid: Boolean
        get() = name.isNotEmpty()

    override fun toString(): String {
        return name
    }

    companion object {
        const val TAG: String = "UserProfile"
    }
}
