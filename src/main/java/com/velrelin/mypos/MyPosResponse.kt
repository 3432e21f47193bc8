/*
 * Holds one myPOS payment result as a read-only value and builds it from a result Bundle, a TWINT
 * result Bundle or a row of a content-provider Cursor. Each factory fills only the fields its
 * source carries and puts fixed blanks, zeros or false into the rest.
 * MyPosTools.getLastTransaction feeds fromCursor, and MyPosTools.handleMyPosResponse and
 * buildReceipt read the fields and the rounded Float views.
 */
package com.velrelin.mypos

import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import com.evvador.tools.Tools

/**
 * referenceNumber is nullable here, but handleMyPosResponse dereferences it with !!, so any
 * response passed there needs a non-null value.
 */
class MyPosResponse(
    val amount: Double,
    val tipAmount: Double,
    val currency: String,
    val referenceNumber: String?,
    val referenceNumberType: Int,
    val operatorCode: String?,
    val responseCode: String,
    val stan: Int,
    val dateTime: String,
    val authorizationCode: String,
    val cardBrand: String,
    val carholderName: String?,
    val transactionApproved: Boolean,
    val cvm: String,
    val transactionType: String,
    val rrn: String?,
    val applicationName: String,
    val pan: String,
    val aid: String,
    val signatureRequired: Boolean
) {

    companion object {
        /**
         * getString with a default returns that default both when a key is absent and when it maps
         * to null, so string fields come out empty rather than null and currency falls back to
         * CHF. STAN, CVM and AID are upper case while the other keys are lower case, and each must
         * match the sender exactly. referenceNumberType, operatorCode, responseCode and
         * transactionType are not read and stay 0 or empty.
         */
        fun fromBundle(bundle: Bundle): MyPosResponse {
            return MyPosResponse(
                amount = bundle.getDouble("amount", 0.0),
                tipAmount = bundle.getDouble("tip_amount", 0.0),
                currency = bundle.getString("currency", "CHF"),
                referenceNumber = bundle.getString("reference_number", ""),
                referenceNumberType = 0,
                operatorCode = "",
                responseCode = "",
                stan = bundle.getInt("STAN", 0),
                dateTime = bundle.getString("date_time", ""),
                authorizationCode = bundle.getString("authorization_code", ""),
                cardBrand = bundle.getString("card_brand", ""),
                carholderName = bundle.getString("carholder_name", ""),
                transactionApproved = bundle.getBoolean("transaction_approved", false),
                cvm = bundle.getString("CVM", ""),
                transactionType = "",
                rrn = bundle.getString("rrn", ""),
                applicationName = bundle.getString("application_name", ""),
                pan = bundle.getString("pan", ""),
                aid = bundle.getString("AID", ""),
                signatureRequired = bundle.getBoolean("signature_required", false)
            )
        }

        /**
         * getDouble without a default gives 0.0 when amount is missing; every other field is
         * fixed, so transactionApproved is true whatever the Bundle holds.
         */
        fun fromTwintBundle(data: Intent, bundle: Bundle): MyPosResponse {
            return MyPosResponse(
                amount = bundle.getDouble("amount"),
                tipAmount = 0.0,
                currency = bundle.getString("currency", "CHF"),
                referenceNumber = "",
                referenceNumberType = 0,
                operatorCode = "",
                responseCode = "",
                stan = 0,
                dateTime = "",
                authorizationCode = "",
                cardBrand = "",
                carholderName = "",
                transactionApproved = true,
                cvm = "",
                transactionType = "",
                rrn = "",
                applicationName = "",
                pan = "",
                aid = "",
                signatureRequired = false
            )
        }

        /**
         * Reads the row the cursor currently points at, so the caller must position it first;
         * getColumnIndexOrThrow throws IllegalArgumentException for a column absent from the
         * projection. Only an integer 1 in transaction_approved counts as approved, so 0 or 2 both
         * give false. Tip, cardholder name, application name, PAN and AID are not read.
         */
        fun fromCursor(cursor: Cursor): MyPosResponse {
            return MyPosResponse(
                amount = cursor.getDouble(cursor.getColumnIndexOrThrow("amount")),
                tipAmount = 0.0,
                currency = cursor.getString(cursor.getColumnIndexOrThrow("currency")),
                referenceNumber = cursor.getString(cursor.getColumnIndexOrThrow("reference_number")),
                referenceNumberType = cursor.getInt(cursor.getColumnIndexOrThrow("reference_number_type")),
                operatorCode = cursor.getString(cursor.getColumnIndexOrThrow("operator_code")),
                responseCode = cursor.getString(cursor.getColumnIndexOrThrow("response_code")),
                stan = cursor.getInt(cursor.getColumnIndexOrThrow("stan")),
                dateTime = cursor.getString(cursor.getColumnIndexOrThrow("date_time")),
                authorizationCode = cursor.getString(cursor.getColumnIndexOrThrow("authorization_code")),
                cardBrand = cursor.getString(cursor.getColumnIndexOrThrow("card_brand")),
                carholderName = "",
                transactionApproved = cursor.getInt(cursor.getColumnIndexOrThrow("transaction_approved")) == 1,
                cvm = cursor.getString(cursor.getColumnIndexOrThrow("cvm")),
                transactionType = cursor.getString(cursor.getColumnIndexOrThrow("transaction_type")),
                rrn = cursor.getString(cursor.getColumnIndexOrThrow("rrn")),
                applicationName = "",
                pan = "",
                aid = "",
                signatureRequired = false
            )
        }
    }

    /**
     * The Double is narrowed to Float before being passed to Tools.round with 2; receipts and
     * movements store these Float views.
     */
    val amountFloat: Float get() = Tools.round(amount.toFloat(), 2)

    val tipAmountFloat: Float get() = Tools.round(tipAmount.toFloat(), 2)
}
