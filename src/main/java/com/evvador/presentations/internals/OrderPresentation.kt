/*
 * Drives a secondary-display screen for an order that is being edited. onCreate inflates
 * presentation_order, sizes the root to the display when the device check is true, and caches the
 * views that later calls update. setSelectedItem only stores an order line, and nothing is drawn
 * until refresh runs. refresh shows or hides the selected-product block, then passes the ticket's
 * client, details and total to the inherited CommonPresentation helpers. setWeight separately
 * reveals the scale weight row, and both refresh and setWeight depend on onCreate having run
 * first.
 */
package com.evvador.presentations.internals

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.Display
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.evvador.R
import com.evvador.datas.NoteTicket
import com.evvador.datas.OrderDetail
import com.evvador.datas.account.MerchantAccount
import com.evvador.presentations.CommonPresentation
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.branono.devicerecognizer.POSDevices
import java.io.File

class OrderPresentation(context: Context?, display: Display) : CommonPresentation(context, display) {

    /**
     * These views stay null until onCreate runs, and refresh dereferences them with !!, so calling
     * refresh before the presentation is created throws.
     */
    private var LinearLayoutSelectedProduct: LinearLayout? = null
    private var ImageViewSelectedProduct: ImageView? = null
    private var TextViewSelectedProductName: TextView? = null
    private var TextViewSelectedProductPrice: TextView? = null
    private lateinit var mainDirectory: File
    private lateinit var sectionBalanceWeightTextView: TextView
    private var sectionBalanceWeightLinearLayout: LinearLayout? = null
    /**
     * Only setSelectedItem assigns this, and nothing here clears it, so every later refresh keeps
     * showing this line until another one replaces it.
     */
    private var selectedItem: OrderDetail? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.presentation_order)

        // Product images are read from a p_images folder under the app's external files directory,
        // and refresh builds each file name from the product id.
        mainDirectory = File(context.getExternalFilesDir(null).toString() + "/p_images")
        // On Solralio terminals the root layout is pinned to the display's full pixel size.
        if (POSDevices.isSolralio()) {
            val windowManager = display
            val size = Point()
            // getSize fills size with the display's width and height in pixels, and these become
            // the root's FrameLayout params.
            windowManager.getSize(size)
            findViewById<View>(R.id.layout).setLayoutParams(FrameLayout.LayoutParams(size.x, size.y))
        }

        initViews()
        sectionBalanceWeightTextView = findViewById(R.id.sectionBalanceWeightTextView)
        sectionBalanceWeightLinearLayout = findViewById(R.id.sectionBalanceWeightLinearLayout)

        LinearLayoutSelectedProduct = findViewById(R.id.LinearLayoutSelectedProduct)
        ImageViewSelectedProduct = findViewById(R.id.ImageViewSelectedProduct)
        TextViewSelectedProductName = findViewById(R.id.TextViewSelectedProductName)
        TextViewSelectedProductPrice = findViewById(R.id.TextViewSelectedProductPrice)
    }

    fun setWeight(kilos: Float) {
        // This check guards both weight views, because onCreate assigns the lateinit text view
        // just before this layout. A non-null layout therefore means the text view is ready, and a
        // call made before onCreate is ignored.
        if (sectionBalanceWeightLinearLayout != null) {
            Debug.d(TAG, "setWeight = $kilos")
            sectionBalanceWeightLinearLayout!!.visibility = LinearLayout.VISIBLE
            // For example, 1.25 becomes "1.25 (" followed by the balance_kg string and ")".
            sectionBalanceWeightTextView.text = kilos.toString() + " (" + context.getString(R.string.balance_kg) + ")"
        }
    }

    /**
     * To have the image and the info of the item to display
     */
    fun setSelectedItem(selectedItem:OrderDetail) {
        Debug.d(TAG, "setSelectedItem() is called")
        this.selectedItem = selectedItem
    }

    fun refresh(ticketToEdit: NoteTicket) {
        Debug.d(TAG, "refresh() is called")
        // The block is hidden first so that a refresh with no selected item leaves it hidden.
        LinearLayoutSelectedProduct!!.visibility = LinearLayout.GONE

        if (selectedItem != null) {
            LinearLayoutSelectedProduct!!.visibility = LinearLayout.VISIBLE

            // For product id 42 this points at product-42.png inside mainDirectory, loaded with a
            // circle crop.
            val resource = "file:///" + mainDirectory.absolutePath + "/product-" + selectedItem!!.orderable.id + ".png"
            Glide.with(context)
                .load(resource)
                .apply(RequestOptions.circleCropTransform())
                .format(DecodeFormat.PREFER_ARGB_8888)
                .into(ImageViewSelectedProduct!!)


            TextViewSelectedProductName!!.text = selectedItem!!.orderable.name

            // The rounded line total is followed directly by the merchant's currency symbol, with
            // no space between them.
            TextViewSelectedProductPrice!!.text = Tools.roundDecimals(context, selectedItem!!.getTotalLineAmount(true)) + MerchantAccount.instance.currency.symbol
        }

        // These inherited calls run on every refresh, whether or not an item is selected.
        showClient(ticketToEdit.client)
        setDetails(ticketToEdit.details)
        setTotal(ticketToEdit.dynamicTotalTTC)
    }

    companion object {
        const val TAG = "OrderPresentation"
    }
}
