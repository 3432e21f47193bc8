package com.solralio.payment_sdk.scanner

/**
 * Scanner settings: how many consecutive frames must read the same barcode before it is reported.
 */
object prefs {
    var confidenceCount = 3
}
