/*
 * Shows a settings dialog that loads three stored payment flags into checkboxes, lets the user
 * sign in to or out of the payment SDK, and opens the card reader screen. onViewCreated binds the
 * views, fills the checkboxes from local preferences and subscribes to the SDK user state. Each
 * state change decides which of the login and logout buttons is shown and copies the state into a
 * stored connected flag. onResume sizes and places the window, and the save button writes the
 * checkboxes back.
 */
package com.zalsavel.dialog

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.evvador.R
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.utility.MyApplication
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.sdk.ZalsaVelSDK
import com.zalsavel.payments.android.sdk.User
import com.zalsavel.payments.android.ui.readers.CardReadersActivity

/**
 * Settings dialog for zalsaVel login and payment options. Checkbox changes are stored only when the
 * save button is pressed; closing without saving discards them.
 */
class DialogZalsaVelParameters() : DialogFragment() {
    /** The activity is the host's, read when needed, so the system can rebuild the dialog. */
    constructor(ctx: Activity) : this()

    /**
     * Resolved on every access through requireActivity(), which throws while the fragment is
     * detached, so callers must run only while it is attached.
     */
    private val ctx: Activity get() = requireActivity()

    private val TAG = "DialogZalsaVelParameters"

    /**
     * Assigned in onViewCreated; reading any of these views before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var loginStateText: TextView
    private lateinit var loginButton: Button
    private lateinit var logoutButton: Button
    private lateinit var loginCheckBox: CheckBox
    private lateinit var installmentsCheckBox: CheckBox
    private lateinit var tippingCheckBox: CheckBox
    private lateinit var savePaymentSettingsButton: Button
    private lateinit var settingsButton: Button

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_zalsavel_parameters, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loginStateText = view.findViewById(R.id.login_state)
        loginButton = view.findViewById(R.id.login_btn)
        logoutButton = view.findViewById(R.id.logout_btn)

        loginButton.setOnClickListener { onLoginClicked() }
        logoutButton.setOnClickListener { onLogoutClicked() }

        // Each flag defaults to false when it was never saved, so on the first opening all three
        // boxes are unchecked.
        val isTippingEnable = LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.ZALSAVEL_ENABLE_TIPPING, false)
        val isInstallmentsEnable = LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.ZALSAVEL_ENABLE_INSTALLMENTS, false)
        val isLoginEnable = LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.ZALSAVEL_ENABLE_LOGIN, false)

        tippingCheckBox = view.findViewById(R.id.tipping_check_box)
        tippingCheckBox.isChecked = isTippingEnable

        loginCheckBox = view.findViewById(R.id.login_check_box)
        loginCheckBox.isChecked = isLoginEnable

        installmentsCheckBox = view.findViewById(R.id.installments_check_box)
        installmentsCheckBox.isChecked = isInstallmentsEnable

        savePaymentSettingsButton = view.findViewById(R.id.save_settings_payments)
        savePaymentSettingsButton.setOnClickListener { onSaveSettingsPaymentsClicked() }


        // Initialises the SDK before ZalsaVelSDK.user is read below.
        MyApplication.getInstance().initZalsaVelSDK()
        // The fragment is the lifecycle owner, so states arrive only while it is at least started,
        // and a state the LiveData already holds is delivered when the observer becomes active.
        ZalsaVelSDK.user.state.toLiveData().observe(this@DialogZalsaVelParameters) {
            onUserAuthStateChanged(it is User.AuthState.LoggedIn)
        }


        settingsButton = view.findViewById(R.id.settings_btn)
        settingsButton.setOnClickListener { onSettingsClicked() }

    }

    override fun onResume() {
        super.onResume()
        // The dialog must already exist here; when it has no window, the method returns without
        // resizing.
        val window = dialog!!.window ?: return
        val size = Point()

        val display = window.windowManager.defaultDisplay
        display.getSize(size)

        val params = window.attributes
        var multiplier = 1.0f
        // For a display 2000 pixels wide in landscape, the width is 0.5 * 2000 = 1000 pixels; in
        // portrait it is the full 2000.
        if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            multiplier = 0.5f
        params.width = (size.x * multiplier).toInt()
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.TOP
        params.dimAmount = 0.5f
        // OR keeps the existing flags and adds dimming, which dimAmount needs in order to take
        // effect.
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        // With gravity TOP, this is an offset of 5 pixels down from the top edge.
        params.y = 5
        window.attributes = params
    }

    /**
     * True only for AuthState.LoggedIn, and any other state counts as logged out. Exactly one of
     * the two buttons ends up visible and enabled.
     */
    private fun onUserAuthStateChanged(isSdkLoggedIn: Boolean) {
        val resourceId =
            if (isSdkLoggedIn) R.string.zalsavel_state_authentication else R.string.zalsavel_state_unauthentication

        // If the fragment is detached, activity is null and the text becomes null.
        loginStateText.text = activity?.resources?.getString(resourceId)
        loginButton.isEnabled = !isSdkLoggedIn
        loginButton.visibility = if (isSdkLoggedIn) View.GONE else View.VISIBLE
        logoutButton.isEnabled = isSdkLoggedIn
        logoutButton.visibility = if (isSdkLoggedIn) View.VISIBLE else View.GONE
        // Runs on every auth-state delivery, including the first, so ZALSAVEL_CONNECTED follows the
        // SDK state.
        LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.ZALSAVEL_CONNECTED, isSdkLoggedIn)
    }

    /**
     * Nothing is returned here; the buttons change only when the observed user state changes.
     */
    private fun onLoginClicked() {
        ZalsaVelSDK.user.login(ctx)
    }

    private fun onLogoutClicked() {
        ZalsaVelSDK.user.logout()
    }

    private fun onSettingsClicked() {
        // The intent is built with the host activity and started from the fragment.
        startActivity(CardReadersActivity.newIntent(ctx))
    }

    /**
     * Each key is overwritten with the checkbox's current value, even when it is unchanged, and
     * the dialog stays open afterwards.
     */
    private fun onSaveSettingsPaymentsClicked() {
        LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.ZALSAVEL_ENABLE_INSTALLMENTS, installmentsCheckBox.isChecked)
        LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.ZALSAVEL_ENABLE_LOGIN, loginCheckBox.isChecked)
        LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.ZALSAVEL_ENABLE_TIPPING, tippingCheckBox.isChecked)

        // active le terminal de paiement
        LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.activatePaymentTerminal, true)

        Toast.makeText(ctx, R.string.saved_configuration, Toast.LENGTH_LONG).show()
    }
}
