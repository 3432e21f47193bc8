package com.galvivan

/**
 * A hotel PMS configuration of the account (/pms_configuration): its id, name and type (the PMS it
 * talks to), whether guests are found by NFC card, and the fields a booking is searched by.
 */
data class PmsSetting(
    val id: Long,
    val name: String,
    val type: String,
    val handleNFC: Boolean,
    val fields: ArrayList<PmsSettingFilter>
)
