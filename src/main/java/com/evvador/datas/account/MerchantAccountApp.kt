/*
 * Reads the app version details from the "android_app" JSON object once, in init. The version code
 * and the four download paths are required. version_test and minimum_version_code are optional and
 * keep "" and 0 when absent.
 */
package com.evvador.datas.account

import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MerchantAccountApp(jsonObject: JsonObject) {

    @SerializedName("version_code")
    @Expose
    val versionCode: Int

    @SerializedName("version_path")
    @Expose
    val versionPath: String

    @SerializedName("version_path_no_ps")
    @Expose
    val versionPathNoPlayStore: String

    @SerializedName("version_path_sunmi")
    @Expose
    val versionPathSunmi: String

    @SerializedName("version_path_imin")
    @Expose
    val versionPathImin: String

    @SerializedName("version_test")
    @Expose
    var versionTest: String = ""

    @SerializedName("minimum_version_code")
    @Expose
    var minimumVersionCode: Long = 0

    init {
        versionTest = ""

        // These five keys must exist with non-null values, or the constructor throws.
        versionCode = jsonObject["version_code"].asInt
        versionPath = jsonObject["version_path"].asString
        versionPathNoPlayStore = jsonObject["version_path_no_ps"].asString
        versionPathSunmi = jsonObject["version_path_sunmi"].asString
        versionPathImin = jsonObject["version_path_imin"].asString

        // has() checks only that the key exists, so a key set to JSON null still reaches asString
        // or asLong and throws.
        if(jsonObject.has("version_test")){
            versionTest = jsonObject["version_test"].asString
        }
        if(jsonObject.has("minimum_version_code")) {
            minimumVersionCode = jsonObject["minimum_version_code"].asLong
        }
    }
}
