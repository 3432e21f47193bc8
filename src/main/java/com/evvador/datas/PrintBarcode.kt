package com.evvador.datas

/**
 * A job of barcode labels: each barcode printed quantityToPrint times per chosen price (once
 * without price when none is chosen), with the template of id templateID (negative: built-in).
 */
class PrintBarcode(
    val productBarcode: List<ProductBarcode>,
    val templateID: Int,
    val nameToPrint: String,
    val quantityToPrint: Int,
    val listPrice: List<Price>
)
