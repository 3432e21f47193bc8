/*
 * Prints barcode labels from an HTML template. print chooses the template by ID, then for each
 * price, or once with none, renders every product barcode into a bitmap. Each bitmap is sent
 * quantityToPrint times, each copy followed by two line feeds and a cut. generateBarcodeBitmap
 * fills the template placeholders with the product name, reference, a base64 PNG barcode, the
 * price and, when a tax grouping is found, the pre-tax price and tax values.
 */
package com.evvador.printing.manager.templates

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import com.evvador.datas.Price
import com.evvador.datas.PrintBarcode
import com.evvador.datas.ProductBarcode
import com.evvador.datas.account.MerchantAccount
import com.evvador.datas.taxes.TaxCalculator
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.printing.manager.PrinterManager
import com.evvador.printing.model.BarcodeTemplate
import com.evvador.printing.tasks.PrintingTask
import com.evvador.tools.Tools
import com.evvador.utility.BarCodeGenerator
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.zxing.BarcodeFormat
import com.zalsavel.html2bitmap.Html2Bitmap
import com.zalsavel.html2bitmap.content.WebViewContent
import java.io.ByteArrayOutputStream

class BarcodeManager(val ctx: Context, val printTask: PrintingTask) : PrinterManager(ctx, printTask) {

    private var barcodeTemplate: BarcodeTemplate? = null
    private val TAG: String = "BarcodeManager"

    fun print(printBarcode: PrintBarcode) {
        // The template ID is saved even if loading that template fails afterwards.
        LocalPreferenceManager.getInstance(ctx)
            .putInt(LocalPreferenceConstant.BARCODE_TEMPLATE_ID, printBarcode.templateID)
        // Negative IDs select a built-in default template, while zero and above index the merchant
        // account's stored templates.
        if(printBarcode.templateID < 0) barcodeTemplate = BarcodeTemplate.getDefault(ctx, printBarcode.templateID)
        else {
            // A missing or non-string entry is only logged. barcodeTemplate is then null and
            // nothing prints.
            try {
                val template =
                    MerchantAccount.getInstance().barcodeTemplate[printBarcode.templateID]
                barcodeTemplate = BarcodeTemplate(ctx, 0, "", template)
            } catch (e: Exception) {
                Debug.d(TAG, "Exception " + e.message)
            }
        }

        if (barcodeTemplate == null) return

        // An empty price list still prints one set of labels, with the price placeholders blanked.
        if(printBarcode.listPrice.isEmpty()){
            printItems(printBarcode, null)
        }
        else {
            printBarcode.listPrice.forEach { price ->
                printItems(printBarcode, price)
            }
        }
    }

    private fun printItems(data: PrintBarcode, price: Price?){
        data.productBarcode.forEach { productBarcode ->
            val bitmap = generateBarcodeBitmap(productBarcode, data, price)
            if (bitmap != null) {
                // A quantityToPrint of zero or less prints nothing for that barcode.
                for (i in 0 until data.quantityToPrint) {
                    bitmap(bitmap)
                    lineFeed()
                    lineFeed()
                    cut()
                }
            }
        }
    }

    private fun generateBarcodeBitmap(productBarcode: ProductBarcode, data: PrintBarcode, price: Price?): Bitmap?{
        var s = barcodeTemplate!!.html.replace("%NAME_PRODUCT%", data.nameToPrint)
        s = s.replace("%REFERENCE_PRODUCT%", productBarcode.reference)
        // Digit-only references of up to 13 characters use EAN-13 and anything else uses CODE_128.
        // For example, "4006381333931" gives EAN_13 and "AB-12" gives CODE_128.
        val format = if(productBarcode.reference.length <= 13 && productBarcode.reference.all { it in '0'..'9' }) BarcodeFormat.EAN_13 else BarcodeFormat.CODE_128
        // The barcode is drawn at the printer width and 100 pixels high, then PNG-encoded to
        // base64 for the template's %BARCODE_BASE64% slot.
        val bitmap = BarCodeGenerator.generate(productBarcode.reference, format, myPrinter.width, 100)

        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        var b = baos.toByteArray()
        val barcodeBase64 = Base64.encodeToString(b, Base64.DEFAULT)
        s = s.replace( "%BARCODE_BASE64%", barcodeBase64)

        var printHT = false
        s = if(price != null)
            s.replace("%PRICE_PRODUCT%",
                Tools.roundDecimals(ctx, price.price)+ MerchantAccount.getInstance().currency.symbol)
        else
            s.replace("%PRICE_PRODUCT%",
                "")

        // Only products with a positive id and a known price look up a tax grouping for that sale
        // method.
        if (productBarcode.idProduct > 0 && price != null){
            val ts = MyApplication.getInstance().database.productHelper.getTaxGroupingForProduct(price.saleMethod, productBarcode.idProduct)

            if (ts != null) {
                // fill in the price excluding tax and the tax values
                val taxCalculator = TaxCalculator(ts, price.price, 0F, price.price).execute()
                s = s.replace("%PRICE_HT_PRODUCT%",
                    Tools.roundDecimals(ctx, taxCalculator.priceHT)+ MerchantAccount.getInstance().currency.symbol)
                s = s.replace("%TAX_VALUES%",
                    (ts.taxValues))
                printHT = true
            }
        }

        // Blanks the pre-tax and tax placeholders when no tax grouping was applied, so the raw
        // tokens never reach the printout.
        s = if (!printHT) s.replace("%PRICE_HT_PRODUCT%","").replace("%TAX_VALUES%","") else s

        // The label is rendered 500 pixels wide whatever myPrinter.width is.
        return Html2Bitmap.Builder()
            .setContext(ctx)
            .setBitmapWidth(500)
            .setContent(WebViewContent.html(s)).build().bitmap
    }
}
