/*
 * Shows a dialog that collects an amount, a payment description and a mail address or mobile
 * number for a client, then sends a payment request through the app's API. newInstance puts the
 * layout, button labels, payment type and client into the arguments. onViewCreated binds the
 * fields, picks a default description from the payment type, and fills the contact field whenever
 * a radio button is checked. The positive button runs onClickValid, which builds the request with
 * getParams and runs it asynchronously; on success, closing the confirmation alert dismisses this
 * dialog and finishes the host activity. amountFixed, ids and idOrder are set after construction
 * and kept across recreation through the saved state.
 */
package com.normera

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.RadioButton
import android.widget.Toast
import com.evvador.R
import com.evvador.datas.clients.Client
import com.evvador.dialogs.MyDialogFragment
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.api.ApiFulleApps
import com.evvador.utility.Debug
import com.google.android.material.textfield.TextInputLayout
import com.evvador.activities.MyAppCompatActivity
import com.evvador.dialogs.MyAlertDialog
import com.evvador.http.api.ApiFulleAppsAsyncTask
import org.json.JSONObject

class DialogParametersNormera() : MyDialogFragment() {

    /**
     * The system rebuilds the dialog with the no-argument constructor; onCreate then takes the
     * type and client back from the arguments, and what was set after from the saved state.
     */
    constructor(typePayment : Int, client: Client) : this() {
        this.typePayment = typePayment
        this.client = client
    }

    /**
     * Compared in onViewCreated against the NormeraConstant codes 1, 3 and 4 to pick the default
     * description, and sent as the request's action; any other value keeps FILL_ACCOUNT.
     */
    var typePayment : Int = 0
    lateinit var client: Client

    /**
     * A positive value locks the amount field and writes itself into it, so 12.5 shows "12.5" in a
     * disabled field; zero or below is ignored and the stored value stays unchanged. Before the
     * view exists amountTextView is null, so only the value is stored and onViewCreated applies
     * it.
     */
    var amountFixed : Float = 0f
        set(value) {
            if(value > 0) {
                amountTextView?.apply {
                    isEnabled = false
                    editText!!.setText(value.toString())
                }
                field = value
            }
        }

    /**
     * When non-empty, these are sent as id_order; when empty, the request is built without that
     * field.
     */
    var ids : Array<String> = arrayOf()
    /**
     * A positive value replaces the client id as customer_id in getParams.
     */
    var idOrder : Long = 0

    private var amountTextView : TextInputLayout? = null

    /**
     * Holds either the mail address or the phone number, sent as send_to.
     */
    private lateinit var moreInfosTextView : TextInputLayout

    protected lateinit var mobilePhone: RadioButton
    protected lateinit var mailButton: RadioButton

    private var paymentDescription : TextInputLayout? = null
    private var validButton : Button? = null

    /**
     * Replaced by the payment type in onViewCreated and then by any dropdown choice.
     */
    private var descriptionPayment = NormeraConstant.Companion.DescriptionPayment.FILL_ACCOUNT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system: the type and the client come back, the fixed amount, the lines
        // and the order paid too.
        if (savedInstanceState != null) {
            typePayment = requireArguments().getInt("typePayment")
            client = requireArguments().getSerializable("client") as Client
            // The view is not built yet, so the setter only stores the value; a saved 0 is ignored
            // by the setter and the field keeps its default of 0.
            amountFixed = savedInstanceState.getFloat("amountFixed")
            ids = savedInstanceState.getStringArray("ids")!!
            idOrder = savedInstanceState.getLong("idOrder")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys must match the ones read back in onCreate.
        outState.putFloat("amountFixed", amountFixed)
        outState.putStringArray("ids", ids)
        outState.putLong("idOrder", idOrder)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val v = super.onCreateView(inflater, container, savedInstanceState)

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        amountTextView = view.findViewById(R.id.amount)
        // Repeats the setter's work because a value set before the view existed was only stored.
        if(amountFixed > 0) {
            amountTextView!!.isEnabled = false
            amountTextView!!.editText!!.setText(amountFixed.toString())
        }

        if(typePayment == NormeraConstant.TYPE_ADVANCE_PAYMENT) {
            descriptionPayment =
                NormeraConstant.Companion.DescriptionPayment.FILL_ACCOUNT
        } else if(typePayment == NormeraConstant.TYPE_CREDIT_PAYMENT) {
            descriptionPayment = NormeraConstant.Companion.DescriptionPayment.PAYMENT_CREDIT
        } else if(typePayment == NormeraConstant.TYPE_ORDER_PAYMENT) {
            descriptionPayment = NormeraConstant.Companion.DescriptionPayment.PAYMENT_ORDER
        }

        paymentDescription = view.findViewById(R.id.payment_description)

        // The adapter shows each enum constant through its toString, which returns the resource
        // text. Passing false to setText shows the current description without filtering the
        // dropdown.
        val adapter = ArrayAdapter(
            requireContext(), android.R.layout.simple_dropdown_item_1line, NormeraConstant.Companion.DescriptionPayment.values()
        )
        (paymentDescription!!.editText as AutoCompleteTextView).setAdapter(adapter)
        (paymentDescription!!.editText as AutoCompleteTextView).setOnItemClickListener { _, _, position, _ ->
            descriptionPayment = adapter.getItem(position)!!
        }
        (paymentDescription!!.editText as AutoCompleteTextView).setText(descriptionPayment.value, false)

        // Starts with the client's mail, if there is one, and is rewritten each time a radio
        // button is checked.
        moreInfosTextView = view.findViewById<View>(R.id.more_infos) as TextInputLayout

        setTitle(R.string.payment_normera)

        // The positive button validates the entry and sends the request through onClickValid.
        setPositiveListener(fun(view: View) {
            onClickValid(view)
        })

        setNegativeListener {
            dismiss()
        }

        setNeutralVisibility(View.GONE)

        mailButton = view.findViewById(R.id.mail)
        // Checking mail swaps in the client's mail, the mail icon, the hint and an email input
        // type; unchecking does nothing, because the other button's listener rewrites the field.
        mailButton.setOnCheckedChangeListener { compoundButton, b ->
            if(b) {
                moreInfosTextView.editText!!.setText(client.mail)
                moreInfosTextView.setStartIconDrawable(R.drawable.ic_action_mail)
                moreInfosTextView.hint = requireContext().resources.getString(R.string.mail)
                moreInfosTextView.editText!!.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }
        }
        client?.let {
            if(it.mail != null)
                moreInfosTextView.editText!!.setText(it.mail)
        }
        mobilePhone = view.findViewById(R.id.phone)
        // Checking phone swaps in the mobile number, the phone icon, the hint and the phone input
        // type.
        mobilePhone.setOnCheckedChangeListener { compoundButton, b ->
            if(b) {
                // In debug builds, fall back to a test number when the client has no mobile
                if (Debug.debug && client.mobile.isNullOrEmpty()) {
                    moreInfosTextView.editText!!.setText("0600000000")
                }
                else {
                    moreInfosTextView.editText!!.setText(client.mobile)
                }
                moreInfosTextView.setStartIconDrawable(R.drawable.ic_list_phone)
                moreInfosTextView.hint = requireContext().resources.getString(R.string.phone_mobile)
                moreInfosTextView.editText!!.inputType = InputType.TYPE_CLASS_PHONE
            }
        }

    }

    /**
     * Reads the form into a request, or returns null when the amount cannot be parsed; for example
     * "12.50" gives 12.5f, while "abc" gives null.
     */
    private fun getParams() : ParametersRequestNormera? {

        val amountStr = amountTextView!!.editText!!.text.toString()

        // An empty or non-numeric amount is rejected here, and the caller turns it into an error
        // toast.
        if(amountStr.isEmpty()) {
            return null
        }

        val amountFloat = amountStr.toFloatOrNull() ?: return null

        // Anything but a checked phone button sends by mail, including when neither button is
        // checked.
        val sendType = if(mobilePhone.isChecked) "phone" else "mail"
        val sendTo = moreInfosTextView.editText!!.text.toString()

        // With idOrder 42 the request sends customer_id 42 whatever the client id is; with idOrder
        // 0 it sends client.id.
        val idCustomer = if(idOrder > 0) idOrder else client.id

        // The two branches differ only in whether id_order is set.
        return if(ids.isNotEmpty()) {
            ParametersRequestNormera(
                amount = amountFloat,
                description = descriptionPayment,
                send_method = sendType,
                send_to = sendTo,
                action = typePayment,
                customer_id = idCustomer,
                id_order = ids
            )
        }
        else {
            ParametersRequestNormera(
                amount = amountFloat,
                description = descriptionPayment,
                send_method = sendType,
                send_to = sendTo,
                action = typePayment,
                customer_id = idCustomer
            )
        }
    }

    /**
     * Shows an error toast and returns when getParams gives null; otherwise it runs the API call
     * with a progress dialog and handles the JSON reply.
     */
    fun onClickValid(v: View) {

        val paramsRequest = getParams()

        if(paramsRequest == null) {
            Toast.makeText(requireContext(), R.string.error_entry, Toast.LENGTH_LONG).show()
            return
        }

        val progressDialog = ProgressDialog(
            requireContext(),
            requireContext().resources.getString(R.string.transaction_in_process)
        )

        object : ApiFulleAppsAsyncTask(requireContext()) {
            override fun onSuccess(result: JSONObject?) {

                // Success needs a non-null result whose "code" is above 0; a null result or a code
                // of 0 or below goes to onError.
                if(result != null && result.getInt("code") > 0) {
                    Debug.e("ApiFulleAppsAsyncTask", result.toString())

                    MyAlertDialog(
                        R.string.payment_normera,
                        R.string.normera_transaction_sended,
                        requireContext()
                    ) {
                        // Runs when the alert is closed. The cast requires the host activity to be
                        // a MyAppCompatActivity.
                        dismiss()
                        (requireActivity() as MyAppCompatActivity).finish()
                        null
                    }.show()
                }
                else {
                    onError()
                }
            }

            override fun onError() {
                Toast.makeText(requireContext(), R.string.error_internet_ok, Toast.LENGTH_LONG).show()
            }
        }.executeRoutine(
            ApiFulleApps(requireContext()).normeraPaymentRequest(paramsRequest.toJSON()),
            progressDialog,
            R.string.transaction_in_process,
        )
    }

    companion object {

        const val TAG = "DialogParametersNormera"

        /**
         * The arguments carry the layout and button-label resources as well as the type and
         * client, which onCreate reads back after the system recreates the dialog.
         */
        fun newInstance(activity: Activity?, typePayment: Int, client: Client) : DialogParametersNormera {
            val dialogNormera = DialogParametersNormera(typePayment, client)
            val args = Bundle()
            args.putInt("layout", R.layout.dialog_parameters_normera)
            args.putInt("typePayment", typePayment)
            args.putSerializable("client", client)
            args.putInt("positive", R.string.valid)
            args.putInt("neutral", R.string.valid)
            args.putInt("negative", R.string.back)
            dialogNormera.arguments = args
            return dialogNormera
        }
    }
}
