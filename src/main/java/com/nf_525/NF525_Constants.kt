/*
 * Holds the single-letter codes that mark whether a report is signed.
 */
package com.nf_525

class NF525_Constants {
    companion object {
        val REPORT_SIGNATURE_YES = "O"
        val REPORT_SIGNATURE_NO = "N"
    }
}
