/*
 * Connects a scale section of the screen to a Sunmi scale. On a Sunmi S2 it creates a
 * ScalePresenter whose callback sends the net weight, pnet and status bits to setDataChanged on
 * the UI thread. setDataChanged shows the weight in kilograms, colours it, picks one status
 * message by priority, then hands the kilograms to the subclass through onDataChanged. The tare
 * and zero buttons forward to the presenter, getWeight polls a stable weight, and onDestroy
 * releases the presenter.
 */
package com.evvador.manager

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evvador.R
import com.evvador.datas.country.Country
import com.evvador.utility.Debug
import com.branono.devicerecognizer.POSDevices
import com.sunmi.ScalePresenter

abstract class BalanceManager(protected val activity: Activity, sectionBalanceLayout: ViewGroup?) {

    protected var scalePresenter: ScalePresenter? = null

    protected var sectionBalanceWeightTextView: TextView? = null
    protected var sectionBalanceTareBtn: Button? = null
    protected var sectionBalanceZeroBtn: Button? = null
    protected var sectionBalanceStatusTextView: TextView? = null

    init {
        if (sectionBalanceLayout != null) {
            sectionBalanceLayout.visibility = View.VISIBLE
            sectionBalanceWeightTextView = sectionBalanceLayout.findViewById(R.id.sectionBalanceWeightTextView)
            sectionBalanceTareBtn = sectionBalanceLayout.findViewById(R.id.sectionBalanceTareBtn)
            sectionBalanceZeroBtn = sectionBalanceLayout.findViewById(R.id.sectionBalanceZeroBtn)
            sectionBalanceStatusTextView = sectionBalanceLayout.findViewById(R.id.sectionBalanceStatusTextView)
        }

        // Only the zero button is checked, so the tare button must exist whenever the zero button
        // does, or its !! throws. The listeners use safe calls because the presenter is created
        // afterwards and stays null on other devices.
        if (sectionBalanceZeroBtn != null) {
            sectionBalanceTareBtn!!.setOnClickListener { scalePresenter?.tare() }
            sectionBalanceZeroBtn!!.setOnClickListener { scalePresenter?.zero() }
        }

        if(POSDevices.isSunmiS2()) {
            scalePresenter = ScalePresenter(activity, object : ScalePresenter.ScalePresenterCallback {
                override fun getData(net: Int, pnet: Int, statu: Int) {
                    Debug.d(TAG, "getData() is called")
                    Debug.d(TAG, "net = $net")
                    Debug.d(TAG, "pnet = $pnet")
                    Debug.d(TAG, "statu = $statu")

                    // setDataChanged changes views, so it is posted to the UI thread rather than
                    // run on the callback's thread.
                    activity.runOnUiThread { setDataChanged(net, pnet, statu) }
                }

                override fun isScaleCanUse(isCan: Boolean) {
                    Debug.d(TAG, "isScaleCanUse() is called")
                    Debug.d(TAG, "isCan = $isCan")
                }
            })
        }
    }

    /**
     * Needs both the weight and status text views; with a null layout the !! accesses throw. net
     * is in grams, so net = 1250 shows 1.25.
     */
    internal fun setDataChanged(net: Int, pnet: Int, statu: Int) {
        // Attention aux conditions, testons par priorité
        val kgWeight = net / 1000.0f

        sectionBalanceWeightTextView!!.text = "$kgWeight (${activity.getString(R.string.balance_kg)})"
        sectionBalanceWeightTextView!!.setTextColor(ContextCompat.getColor(activity, R.color.black))

        // Reset status
        sectionBalanceStatusTextView!!.visibility = View.INVISIBLE

        // 1. Instable
        if ((statu and 0x01) != 1) {
            // Bit 0 clear means the weight is not stable, e.g. statu = 0 shows the unstable
            // message in orange.
            sectionBalanceStatusTextView!!.visibility = View.VISIBLE
            sectionBalanceStatusTextView!!.text = activity.getString(R.string.balance_instable)
            sectionBalanceWeightTextView!!.setTextColor(ContextCompat.getColor(activity, R.color.dark_orange))
        }

        // 2. Surcharge (UpWeight)
        if ((statu and 0x04) shr 2 == 1) {
            // Bit 2 set means overload; its text and red colour replace whatever the unstable
            // check set.
            sectionBalanceStatusTextView!!.visibility = View.VISIBLE
            sectionBalanceStatusTextView!!.text = activity.getString(R.string.balance_upweight)
            sectionBalanceWeightTextView!!.setTextColor(ContextCompat.getColor(activity, R.color.dark_red))
        }
        // 3. Négatif (DownWeight)
        else if (pnet+net < 0) {
            // A negative sum, e.g. net = -200 and pnet = 100 giving -100, is reported as
            // underweight.
            sectionBalanceStatusTextView!!.visibility = View.VISIBLE
            sectionBalanceStatusTextView!!.text = activity.getString(R.string.balance_downweight)
            sectionBalanceWeightTextView!!.setTextColor(ContextCompat.getColor(activity, R.color.dark_red))
        }
        // 4. Choisir Plat (statu=1 : stable uniquement)
        else if (statu == 1) {
            // Only statu exactly 1, meaning stable with no other bits, gets here. Only the text
            // changes, so the status view stays hidden from the reset above.
            sectionBalanceStatusTextView!!.text = activity.getString(R.string.balance_select_item)
        }

        onDataChanged(kgWeight)
    }

    /**
     * Gets the current stable weight in kilograms.
     * @return net weight in float, or -1 if no stable weight is available
     */
    fun getWeight(): Float {
        // The == true comparison also covers a null presenter, which returns -1.
        if(scalePresenter?.isStable() == true) {
            // Reads the shared net value in grams, e.g. 500 gives 0.5.
            return ScalePresenter.net/1000f
        }
        return -1f
    }

    /**
     * A weight has been returned on the scale
     */
    abstract fun onDataChanged(kilos: Float)

    /**
     * Releases the scale presenter.
     */
    fun onDestroy() {
        scalePresenter?.onDestroy()
    }

    /**
     * isBalanceDevice is true only on a Sunmi S2, and then only outside France and DOM-TOM or when
     * Debug.debug is set.
     */
    companion object {
        protected var TAG = "BalanceManager"

        /**
         * Checks if a balance adapter could be used.
         *
         * @return true if a balance adapter could be used
         */
        val isBalanceDevice: Boolean
            get() { return (!Country.isFranceAndDomTom() || Debug.debug) && POSDevices.isSunmiS2() }
    }
}
