/*
 * Lets the user enter the IP and port of a cash machine and connect to it through the
 * application's coin-acceptor controller. When the view is created, the fields are filled from the
 * saved coin-acceptor preferences. The save button resets the current controller and checks both
 * fields. It then starts a new controller with this class's model, the logged operator, the
 * merchant currency and the device name. The controller answers through the Connections callbacks:
 * a toast on success, or the message view on error.
 */
package com.evvador.fragments.devices

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.evvador.R
import com.evvador.datas.account.MerchantAccount
import com.evvador.interfaces.Connections
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.utility.MyApplication
import com.solvovex.CoinAcceptor
import com.solvovex.utility.CoinAcceptorModel
import com.solvovex.utility.preference.PreferenceFieldConstant

/**
 * Connects a CashKeeper cash machine at an IP and port, the form of EditCashSpeedFragment.
 */
open class EditCashKeeper(val ctx: Activity? = null) : Fragment(), Connections {

    /**
     * Subclasses override this to connect another model with the same form. It is read only when
     * connect() builds the connection parameters.
     */
    protected open val model = CoinAcceptorModel.CashKeeper_CK900
    private lateinit var ipField: EditText
    private lateinit var portField: EditText
    private lateinit var message: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_edit_cashspeed, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ipField = view.findViewById(R.id.ip_field)
        portField = view.findViewById(R.id.port_field)
        message = view.findViewById(R.id.ip_port_missing)
        // When no preferences are saved, the call yields null, the block is skipped and both
        // fields stay empty.
        MyApplication.getInstance().getPreferencesFileCoinAcceptor(requireActivity())?.let {
            ipField.setText(it.optString(PreferenceFieldConstant.IPSERVERADDRESS.toString()))
            portField.setText(it.optString(PreferenceFieldConstant.PORTSERVERADDRESS.toString()))
        }
        view.findViewById<Button>(R.id.save_button).setOnClickListener { connect() }
    }

    private fun connect() {
        // The reset comes before validation, so a press with an empty field still resets the
        // current controller.
        MyApplication.getInstance().resetControllerCoinAcceptor(requireActivity())
        val ip = ipField.text.toString().trim()
        val port = portField.text.toString().trim()
        // Both values are trimmed first, so a field holding only spaces counts as missing.
        if (ip.isEmpty() || port.isEmpty()) {
            message.visibility = View.VISIBLE
            return
        }
        message.visibility = View.GONE
        val operatorRef = MyApplication.getInstance().userLogManager.loggedOperator.reference
        val deviceName = LocalPreferenceManager.getInstance(activity).getString(LocalPreferenceConstant.DEVICE_NAME, "")
        MyApplication.getInstance().initControllerCoinAcceptor(requireActivity(),
            CoinAcceptor.setConnectionParameters(ip, port, operatorRef, model, MerchantAccount.getInstance().currency!!.code, deviceName), this)
    }

    override fun onSuccessConnection() {
        Toast.makeText(requireActivity(), R.string.cashkeeper_successful, Toast.LENGTH_LONG).show()
    }

    override fun onErrorConnection() {
        // This replaces the text of the same view that the missing-field check shows, then makes
        // it visible.
        message.setText(R.string.cashkeeper_error_connection)
        message.visibility = View.VISIBLE
    }
}
