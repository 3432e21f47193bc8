/*
 * Records a yes or no in local preferences. The positive button stores MYPOS_SLAVE_ACTIVATE as
 * true, and the negative one, labelled deactivate, stores false; both then dismiss. The neutral
 * button is hidden, and newInstance supplies the layout, labels and top gravity.
 */
package com.evvador.dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evvador.R
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager

class MyPosSlaveDialog : MyDialogFragment() {

    private val TAG = "MyPosSlaveDialog"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setNeutralVisibility(View.GONE)

        negativeButton.setOnClickListener { onCancel(it) }
        positiveButton.setOnClickListener { onValid(it) }

    }

    private fun onCancel(view: View) {
        // Writes false before dismissing, so choosing deactivate clears any earlier true value.
        LocalPreferenceManager.getInstance(requireContext()).putBoolean(LocalPreferenceConstant.MYPOS_SLAVE_ACTIVATE,false)
        dismiss()
    }

    private fun onValid(view: View) {
        LocalPreferenceManager.getInstance(requireContext()).putBoolean(LocalPreferenceConstant.MYPOS_SLAVE_ACTIVATE,true)
        dismiss()

    }

    fun test(){

    }

    companion object {
        /**
         * Sets no full_width key, unlike ListCountryToActivateDialog.newInstance.
         */
        fun newInstance(): MyPosSlaveDialog {
            val dialog = MyPosSlaveDialog()
            val arg = Bundle()
            arg.putInt("layout",R.layout.dialog_mypos_slave)
            arg.putInt("positive", R.string.valid)
            arg.putInt("negative", R.string.deactivate)
            arg.putInt("gravity", Gravity.TOP)
            dialog.arguments = arg
            return dialog
        }
    }
}
