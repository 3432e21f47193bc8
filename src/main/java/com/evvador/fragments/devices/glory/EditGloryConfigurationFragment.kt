/*
 * Lets the user set the coin acceptor's server IP and model on the parent's shared SolvovexBind,
 * then log in, reset or log out from this screen. When the view is created, the stored coin
 * acceptor preferences are copied into that bind, and only then is the bind attached to the
 * data-binding layout so the fields show the loaded values. The IP, reset and logout buttons open
 * dialogs that receive this fragment, while the login button passes the bind to the parent's
 * startConnection. The parent's solvovexBind must already exist before onViewCreated runs, because
 * it is read there.
 */
package com.evvador.fragments.devices.glory

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.evvador.R
import com.evvador.databinding.EditGloryConfigurationFragmentBinding
import com.evvador.datas.SolvovexBind
import com.evvador.dialogs.MyAlertDialog
import com.evvador.fragments.devices.EditGloryFragment
import com.evvador.utility.MyApplication
import com.solvovex.utility.CoinAcceptorModel
import com.solvovex.utility.preference.PreferenceFieldConstant
import org.json.JSONException
import org.json.JSONObject

/**
 * The parent fragment owns solvovexBind; this screen edits that same object, so whatever is
 * entered here is what the parent receives when connecting.
 */
class EditGloryConfigurationFragment(val mainFragment: EditGloryFragment) : Fragment() {

    private val TAG = "EditGloryConfigurationFragment"
    private lateinit var binding : EditGloryConfigurationFragmentBinding

    lateinit var solvovexBind : SolvovexBind
    private lateinit var logoutButton : Button
    private lateinit var resetButton : Button
    private lateinit var loginButton : Button
    private lateinit var IPButton : Button
    /**
     * Holds the JSON read from the coin acceptor preferences file. A null value means nothing is
     * stored, and the hard-coded defaults are used instead.
     */
    private var preferenceToSave : JSONObject? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.edit_glory_configuration_fragment, container, false)

        return binding.root
    }

    @SuppressLint("UseRequireInsteadOfGet")
     override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logoutButton = view.findViewById(R.id.LogoutButton)
        resetButton = view.findViewById(R.id.ResetButton)
        loginButton = view.findViewById(R.id.LoginButton)
        IPButton = view.findViewById(R.id.IPButton)
        // requireActivity throws if the fragment is not attached, so this line is only valid from
        // onViewCreated onward.
        preferenceToSave = MyApplication.getInstance().getPreferencesFileCoinAcceptor(requireActivity()!!)

        solvovexBind = mainFragment.solvovexBind
        // Saved preferences take precedence; otherwise fall back to defaults
        preferenceToSave?.let {
            // A missing key makes getString throw. If the IP line succeeds and the model line
            // fails, the new IP is kept and modelToSave keeps its previous value. The defaults
            // below are not applied in that case.
            try {
                solvovexBind.ip = it.getString(PreferenceFieldConstant.IPSERVERADDRESS.toString())
                solvovexBind.modelToSave = CoinAcceptorModel.fromString(it.getString(PreferenceFieldConstant.MODELCOINACCEPTOR.toString()))
            } catch (e : JSONException) {
                e.printStackTrace()
            }
        }?: run {
            solvovexBind.ip = ""
            solvovexBind.modelToSave = CoinAcceptorModel.GLORY_CI10
        }

        // This is assigned after the values are loaded, so the first render already shows the
        // stored or default IP and model.
        binding.solvovex = solvovexBind

        IPButton.setOnClickListener {
            // The dialog gets the current IP and model as its starting values, plus this fragment
            // so it can refer back to this screen.
            IpAddressDialog(
                this,
                requireContext(),
                solvovexBind.ip,
                solvovexBind.modelToSave!!
            ).show()
        }

        resetButton.setOnClickListener {
            val message = getString(R.string.reset_coin_acceptor)
            val resetAcceptorDialog = ResetAcceptorDialog(this, message, context)
            resetAcceptorDialog.show()
        }

        loginButton.setOnClickListener {
            // Only an empty IP is rejected. Any non-empty text is passed on to the parent
            // unchanged, without checking its format.
            if(solvovexBind.ip.isEmpty()) {
                MyAlertDialog(R.string.coin_acceptor, "Veuillez rentrer l'ip de l'automate", activity, null)
                    .show()
            } else {
                mainFragment.startConnection(solvovexBind)
            }
        }

        logoutButton.setOnClickListener {
            var message = getString(R.string.log_out)
            LogoutDialog(this, message, context).show()
        }
    }
}
