/*
 * Lets the operator enter the IP address and port of a Cashspeed coin acceptor, prefilled from the
 * stored coin-acceptor preferences JSON, and reconnects on save. Saving first resets the
 * application's coin-acceptor controller. If both fields are filled, it then builds connection
 * parameters from the fields, the logged operator's reference, the merchant currency code and the
 * device name. It starts a new controller with this fragment as the Connections listener. The
 * result arrives through onSuccessConnection or onErrorConnection, which store the online flag in
 * local preferences and tell the user.
 */
package com.evvador.fragments.devices

import android.os.Bundle
import android.util.Log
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
import org.json.JSONException

class EditCashSpeedFragment : Fragment(), Connections {

    private val TAG = "EditCashSpeedFragment"
    private lateinit var ipField: EditText
    private lateinit var portField: EditText
    private lateinit var ipPortMissing: TextView

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_edit_cashspeed, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val preferencesfileCoinAcceptor = MyApplication.getInstance().getPreferencesFileCoinAcceptor(requireActivity())

        val saveButton = view.findViewById<Button>(R.id.save_button)
        ipField = view.findViewById(R.id.ip_field)
        portField = view.findViewById(R.id.port_field)
        ipPortMissing = view.findViewById(R.id.ip_port_missing)

        // The fields are only read when the stored object has at least one key; a null preferences
        // object throws NullPointerException at the !!.
        if (preferencesfileCoinAcceptor!!.length() > 0) {
            try {
                // Both reads happen before either setText, so if one key is missing, getString
                // throws and neither field is filled.
                val ipServerAddress = preferencesfileCoinAcceptor.getString(PreferenceFieldConstant.IPSERVERADDRESS.toString())
                val portAddress = preferencesfileCoinAcceptor.getString(PreferenceFieldConstant.PORTSERVERADDRESS.toString())

                ipField.setText(ipServerAddress)
                portField.setText(portAddress)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

        saveButton.setOnClickListener (::setConnection)

    }

    private fun setConnection(v: View?) {
        try {
            // The controller is reset before the fields are checked, so pressing save with an
            // empty field still drops the current connection.
            MyApplication.getInstance().resetControllerCoinAcceptor(requireActivity())

            val operatorRef = MyApplication.getInstance().userLogManager.loggedOperator.reference
            // An empty device name is used when none is stored.
            val deviceName = LocalPreferenceManager.getInstance(this.activity).getString(LocalPreferenceConstant.DEVICE_NAME, "")
            val ipPortfield = verifyIpPortField()
            // Null means one field was empty: the warning is shown and no connection is attempted.
            if(ipPortfield == null) {
                ipPortMissing.visibility = View.VISIBLE
            } else {
                ipPortMissing.visibility = View.GONE
                // Arguments go in the order ip, port, operator reference, model, currency code,
                // device name. Each !! throws NullPointerException when the currency or the
                // returned parameters are null, and only JSONException is caught below.
                MyApplication.getInstance().initControllerCoinAcceptor(requireActivity(), CoinAcceptor.setConnectionParameters(ipPortfield[0], ipPortfield[1], operatorRef, CoinAcceptorModel.Cashspeed, MerchantAccount.getInstance().currency!!.code, deviceName)!!, this)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    private fun verifyIpPortField():Array<String>? {
        // Emptiness is tested before trimming, so a field holding only spaces passes; for example,
        // a port of "  " yields [ip, ""].
        return if(ipField.editableText.toString().isEmpty() || portField.editableText.toString().isEmpty()) null
        else {
            arrayOf(ipField.editableText.toString().trim(), portField.editableText.toString().trim())
        }
    }

    /**
     * requireActivity throws if the callback arrives after the fragment has detached; the same
     * holds in onErrorConnection.
     */
    override fun onSuccessConnection() {
        LocalPreferenceManager.getInstance(requireActivity()).putBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, true)
        Toast.makeText(requireActivity(), R.string.cashkeeper_successful, Toast.LENGTH_LONG).show()
        Log.e(TAG, "Connexion reussie")
    }

    override fun onErrorConnection() {
        LocalPreferenceManager.getInstance(requireActivity()).putBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, false)
        // The missing-field warning view is reused for the connection error, and its text is
        // replaced.
        ipPortMissing.setText(R.string.cashkeeper_error_connection)
        ipPortMissing.visibility = View.VISIBLE
        Toast.makeText(requireActivity(), R.string.cashkeeper_error, Toast.LENGTH_LONG).show()
        Log.e(TAG, "Connexion FAILED")
    }
}
