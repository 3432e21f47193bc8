/*
 * Shows a dialog with one switch that edits the tips-enabled flag in local preferences.
 * onViewCreated loads the stored value, defaulting to off, and the save button writes the switch
 * state back and dismisses the dialog. Closing the dialog any other way leaves the stored flag
 * unchanged.
 */
package com.beltelin

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.DialogFragment

import com.evvador.R
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.google.android.material.materialswitch.MaterialSwitch

class VivaWalletDialogParameters() : DialogFragment() {
    /** The activity is the host's, read when needed, so the system can rebuild the dialog. */
    constructor(ctx: Activity) : this()

    /**
     * requireActivity throws when the fragment is not attached. It is read only from view
     * callbacks, when the fragment is attached.
     */
    private val ctx: Activity get() = requireActivity()
    private val TAG = "VivaWalletDialogParameters"

    private lateinit var enableTips: MaterialSwitch
    private lateinit var saveButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.viva_wallet_dialog_parameters, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back press or an outside tap closes the dialog without saving the switch.
        isCancelable = true
        enableTips = view.findViewById(R.id.enable_tips)
        enableTips.isChecked = LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.VIVAWALLET_TIPS_ENABLE, false)
        saveButton = view.findViewById(R.id.save_button)
        saveButton.setOnClickListener(this::onClickSaveButton)
    }

    /**
     * Writes the current switch state, including an unchanged one, then closes the dialog.
     */
    private fun onClickSaveButton(view: View) {
        LocalPreferenceManager.getInstance(ctx).putBoolean(
                LocalPreferenceConstant.VIVAWALLET_TIPS_ENABLE, enableTips.isChecked)
        dismiss()
    }
}
