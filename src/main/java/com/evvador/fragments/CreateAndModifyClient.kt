/*
 * Shows a form for a person's civility, names, e-mail, phone and comments, checks what was typed,
 * and sends a create-or-update request for a client. When the server accepts it, the fragment
 * stores the returned id, saves the client in the local database and reports to the parent
 * fragment. `refreshClient` fills the form from a selected client, or clears it, and loads that
 * client's attributes into a list. The button handler then either builds a new `Client` or
 * overwrites the one it holds. The phone input is a child `AskNumberPhone` fragment added in
 * `onViewCreated`, so `refreshClient` and validation only work after the view exists.
 */
package com.evvador.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.adapter.ListClientAttributesAdapter
import com.evvador.datas.clients.Civility
import com.evvador.datas.clients.Client
import com.evvador.datas.clients.ClientAttributesClient
import com.evvador.dialogs.AlertView
import com.evvador.fragments.askNumberPhone.AskNumberPhone
import com.evvador.http.MyHttpConnectionError
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.interfaces.GetClient
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.android.material.textfield.TextInputLayout
import com.google.i18n.phonenumbers.PhoneNumberUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements `GetClient`, so other code can pull a validated `Client` out of the form through
 * `getClient`.
 */
class CreateAndModifyClient() : Fragment(),
    GetClient {
    /** The callback is the host dialog, taken on attach, so the system can rebuild the page. */
    constructor(callback: CallbackCreateClientAndBooking) : this()

    /**
     * Set only in `onAttach`, so it is usable from attach onward; the upload's success and error
     * paths both report through it.
     */
    lateinit var callback: CallbackCreateClientAndBooking

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws if this fragment is not nested in a parent fragment, or if that parent does not
        // implement `CallbackCreateClientAndBooking`.
        callback = requireParentFragment() as CallbackCreateClientAndBooking
    }

    private val TAG = "CreateAndModifyClient"

    private lateinit var contactFirstnameLayout: TextInputLayout
    private lateinit var contactLastnameLayout: TextInputLayout
    private lateinit var contactEmailLayout: TextInputLayout
    private lateinit var phoneFragment: AskNumberPhone
    private lateinit var containerPhone: FragmentContainerView
    private lateinit var civilityArray: ArrayList<Civility>
    /**
     * Id of the chosen `Civility`: 0 by default and after clearing, set by a dropdown click or
     * copied from the client in `refreshClient`.
     */
    private var contactCivilityValue: Int = 0
    private lateinit var contactCommentsText: TextInputLayout
    private lateinit var clientAttributesRecyclerView: RecyclerView
    private lateinit var adapterClientAttributes: ListClientAttributesAdapter
    private lateinit var contactCivility: AutoCompleteTextView

    /**
     * Null means the button creates a new client; non-null means the held object is edited in
     * place. Set by `refreshClient`, or by `getClient` in the click handler.
     */
    private var client: Client? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.create_client_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contactFirstnameLayout = view.findViewById(R.id.firstname)
        contactLastnameLayout = view.findViewById(R.id.lastname)
        contactEmailLayout = view.findViewById(R.id.mail)
        containerPhone = view.findViewById(R.id.container_phone)

        val transaction = childFragmentManager.beginTransaction()
        // The phone fragment gets whatever client is held at this moment; later changes reach it
        // through `setClient` in `refreshClient`.
        phoneFragment = AskNumberPhone(requireActivity(),
            client,
            true
        )
        transaction.add(R.id.container_phone, phoneFragment)
        transaction.commit()

        contactCommentsText = view.findViewById(R.id.comments)

        contactCivility = view.findViewById(R.id.civility)
        contactCivility.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // `position` indexes `civilityArray` directly because the adapter below is built
                // on that same list.
                contactCivilityValue = civilityArray[position].id
            }
        }
        civilityArray = Civility.get(this.requireContext())
        val adapter = ArrayAdapter(
            this.requireContext(),
            R.layout.list_item,
            civilityArray
        )
        contactCivility.setAdapter(adapter)

        // While the comments field has focus, the parent is asked not to intercept touches, so the
        // field can scroll its own text instead of the enclosing container. Returning false leaves
        // normal handling to the field; only `ACTION_SCROLL` gives interception back and is
        // consumed.
        contactCommentsText.setOnTouchListener { v, event ->
            if (contactCommentsText.hasFocus()) {
                v.parent.requestDisallowInterceptTouchEvent(true)
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_SCROLL -> {
                        v.parent.requestDisallowInterceptTouchEvent(false)
                        true
                    }
                    else -> false
                }
            } else {
                false
            }
        }

        clientAttributesRecyclerView = view.findViewById(R.id.list_client_attributes)
        view.findViewById<Button>(R.id.add_client).setOnClickListener(::onClickCreateSelectCustomer)
    }

    /**
     * Returns five strings in fixed order (first name, last name, e-mail, phone in E.164,
     * comment), or null after marking the first failing field. Checks stop at the first failure,
     * so only one error shows at a time. The e-mail is not checked here and may be empty.
     */
    private fun verifyInformation(): Array<String>? {
        val contactFirstname = contactFirstnameLayout.editText!!.text.toString()
        val contactLastname = contactLastnameLayout.editText!!.text.toString()
        val contactEmail = contactEmailLayout.editText!!.text.toString()
        var numberPhoneFormat = ""
        try {
            // If the child fragment rejects the input, the phone stays empty and fails the
            // required check below.
            numberPhoneFormat = phoneFragment.numberPhone[1]
        } catch (e: AskNumberPhone.NotAPhoneNumberException) {
            Debug.d(TAG, "not a phone")
        }
        val contactComment = contactCommentsText.editText!!.text.toString()

        if (contactFirstname == "") {
            setErrorForLayout(
                contactFirstnameLayout,
                requireContext().resources.getString(R.string.error_field_required)
            )
            return null
        }
        if (contactLastname == "") {
            setErrorForLayout(
                contactLastnameLayout,
                requireContext().resources.getString(R.string.error_field_required)
            )
            return null
        }
        if (numberPhoneFormat == "") {
            phoneFragment.setError(
                requireContext().resources.getString(R.string.error_field_required)
            )
            return null
        }

        if (numberPhoneFormat != "") {
            // Parsing uses the point of sale's country as the default region, so a number typed
            // without a leading + is read as a number from that country.
            val phoneUtil = PhoneNumberUtil.getInstance()
            val numberInternational =
                phoneUtil.parse(
                    numberPhoneFormat,
                    MyApplication.getPointOfSaleInfos().country.code
                )
            if (!phoneUtil.isValidNumber(numberInternational)) {
                errorPhone(
                    requireContext().resources.getString(R.string.error_phone_number)
                )
                return null
            }
            // E.164 is a plus sign, the country code and the national number with no spaces; for
            // example "06 12 34 56 78" with region FR becomes "+33612345678".
            numberPhoneFormat =
                phoneUtil.format(numberInternational, PhoneNumberUtil.PhoneNumberFormat.E164)
        }

        return arrayOf(
            contactFirstname,
            contactLastname,
            contactEmail,
            numberPhoneFormat,
            contactComment
        )
    }

    /*
    =================   PUBLIC
     */
    fun refreshClient(clientSelected: Client?) {
        // Touches the views and `phoneFragment` set up in `onViewCreated`, so it must not be
        // called before that. Each call with a client also starts a request for that client's
        // attributes.
        Debug.d(TAG, "refreshClient() is called")
        client = clientSelected
        if (clientSelected != null) {
            contactFirstnameLayout.editText!!.setText(clientSelected.firstName)
            contactLastnameLayout.editText!!.setText(clientSelected.lastName)
            contactEmailLayout.editText!!.setText(clientSelected.mail)
            phoneFragment.setClient(client)
            contactCivilityValue = clientSelected.civility
            // A negative civility shows the first entry's name, but `contactCivilityValue` keeps
            // the negative value.
            if(clientSelected.civility < 0) {
                contactCivility.setText(civilityArray[0].name, false)
            } else {
                // Falls back to the first entry of a freshly loaded list when no id matches; if
                // several entries share the id, the last one wins.
                var civility: Civility =
                    Civility.get(requireContext())[0]
                for (civilityTmp in civilityArray) {
                    if (civilityTmp.id == clientSelected.civility) {
                        civility = civilityTmp
                    }
                }
                contactCivility.setText(civility.name, false)
            }

            // Runs asynchronously. A JSON error is only logged and `onError` does nothing, so on
            // failure the attribute list keeps its previous adapter, or none on the first call.
            object : ApiFulleAppsAsyncTask(
                requireContext()
            ) {
                override fun onSuccess(result: JSONObject?) {
                    if(result != null) {
                        try {
                            Debug.e("ApiFulleAppsAsyncTask", "result = $result")
                            // Expects the attributes under a "list" array; each element is turned
                            // into an attribute tied to `clientSelected.id`.
                            val arrayJsonAttributes = result.getJSONArray("list")
                            val clientAttributes = ClientAttributesClient.fromArrayJSON(clientSelected.id, arrayJsonAttributes)
                            adapterClientAttributes =
                                ListClientAttributesAdapter(activity, clientAttributes)
                            clientAttributesRecyclerView.setHasFixedSize(true)
                            clientAttributesRecyclerView.adapter = adapterClientAttributes
                            clientAttributesRecyclerView.layoutManager =
                                LinearLayoutManager(
                                    requireContext()
                                )
                            adapterClientAttributes.notifyItemRangeInserted(0, clientAttributes.size)
                        } catch (e: JSONException) {
                            Debug.e("ApiFulleAppsAsyncTask", "JSONException ${e.message}")
                        }
                    }
                }

                override fun onError() {}
            }.executeRoutine(
                ApiFulleApps(requireContext()).getClientAttributes(clientSelected.id),
                null
            )
        } else {
            contactFirstnameLayout.editText!!.setText("")
            contactLastnameLayout.editText!!.setText("")
            contactEmailLayout.editText!!.setText("")
            phoneFragment.setClient(null)
            contactCivility.setText("", false)
            contactCivilityValue = 0

            // Clearing installs an empty adapter, so `getAttributesClients` returns an empty array
            // afterwards rather than null.
            adapterClientAttributes = ListClientAttributesAdapter(
                requireContext(),
                ArrayList()
            )
            clientAttributesRecyclerView.setHasFixedSize(true)
            clientAttributesRecyclerView.adapter = adapterClientAttributes
            clientAttributesRecyclerView.layoutManager =
                LinearLayoutManager(
                    requireContext()
                )
            adapterClientAttributes.notifyDataSetChanged()
        }
    }

    /**
     * adapterClientAttributes is assigned only in refreshClient.
     * Returns null when the adapter is not assigned yet or holds no list, an empty array for an
     * empty list, and otherwise one JSON object per attribute.
     */
    private fun getAttributesClients(): JSONArray? {
        if (!::adapterClientAttributes.isInitialized) return null
        val clientAttributesClient = adapterClientAttributes.clientAttributesClient
        return if (clientAttributesClient != null) {
            val attributes = JSONArray()

            if (clientAttributesClient.size > 0) {
                for (bd in clientAttributesClient) {
                    val attribute = bd.toJson()
                    attributes.put(attribute)
                }
            }
            attributes
        } else {
            null
        }
    }

    /**
     * Validation shows field errors as a side effect. The new client carries `UNDEFINED_ID` and
     * the person category, and takes the validated strings by their fixed indices; the other text
     * fields are left empty.
     */
    override fun getClient(): Client? {
        val informations = verifyInformation()
        return if(informations != null && informations.isNotEmpty()) {
            Client(
                Client.UNDEFINED_ID.toLong(),
                contactCivilityValue,
                Client.CATEGORY_PERSON,
                false,
                informations[0],
                informations[1],
                "",
                informations[2],
                "",
                informations[3],
                "",
                "",
                "",
                "",
                null,
                informations[4],
                ""
            )
        } else {
            null
        }
    }

    /*
    =================   MODIFICATION CLIENT
     */
    private fun modifyClient() {
        val informations = verifyInformation()
        // On failed validation the existing client keeps its old values.
        if(informations != null) {
            if (informations.isNotEmpty()) {
                // Writes into the held `Client` object itself, so the new values stay on it even
                // if the upload later fails.
                client?.let {
                    it.firstName = informations[0]
                    it.lastName = informations[1]
                    it.civility = contactCivilityValue
                    it.mail = informations[2]
                    it.mobile = informations[3]
                    it.description = informations[4]
                }
            }
        }
    }

    /**
     * In create mode, a failed validation leaves `client` null and nothing is sent. In modify
     * mode, validation runs here to stop early and again inside `modifyClient`. After a rejected
     * creation, `client` stays non-null, so the next press takes the modify path and resends the
     * same object.
     */
    private fun onClickCreateSelectCustomer(v: View) {
        if (client == null) {
            client = getClient()
        } else {
            if (verifyInformation() == null) return
            modifyClient()
        }
        if (client != null) {
            val clientJSON = client!!.toJSON()
            // When the attribute adapter was never assigned, the value is null, and
            // `JSONObject.put` with a null value removes the "client_attributes" key instead of
            // sending it.
            clientJSON.put("client_attributes", getAttributesClients())
            object : ApiFulleAppsAsyncTask(requireContext()) {
                override fun onSuccess(result: JSONObject) {
                    // A positive "code" means success: the server id replaces the undefined one
                    // before the local insert and the callback, so both see the saved id.
                    if (result.getInt("code") > 0) {

                        client!!.id = result.getLong("id")

                        MyApplication.getInstance().database.clientHelper.insert(client!!)

                        callback.onSuccess(client!!)
                    } else {
                        // Any other response is mapped from its "message" code onto the matching
                        // field; codes not listed below show no field error.
                        val errorBuilder = MyHttpConnectionError.getErrorClientAPI(
                            requireContext(),
                            result.getString("message")
                        )
                        when (result.getString("message")) {
                            "CODE_ERR_NOT_VALID" -> {
                                contactFirstnameLayout.setErrorIconDrawable(
                                    ContextCompat.getDrawable(requireActivity(), R.drawable.ic_action_client)
                                )
                                contactFirstnameLayout.isErrorEnabled = true
                                contactFirstnameLayout.error = errorBuilder
                                contactLastnameLayout.setErrorIconDrawable(
                                    ContextCompat.getDrawable(requireActivity(), R.drawable.ic_action_client)
                                )
                                contactLastnameLayout.isErrorEnabled = true
                                contactLastnameLayout.error = errorBuilder
                            }
                            "CODE_ERR_PHONE_USED" -> errorPhone(errorBuilder)
                            "CODE_ERR_MAIL_USED" -> errorMail(errorBuilder)
                            "CODE_ERR_MAIL_NOT_VALID" -> errorMail(errorBuilder)
                            "CODE_ERR_PHONE_NOT_VALID" -> errorPhone(errorBuilder)
                        }
                    }
                }

                // Reached on request failure rather than a rejection; the user gets a retry alert
                // and the parent is told through `onError`.
                override fun onError() {
                    AlertView.showError(R.string.error_retry, requireContext())
                    callback.onError()
                }
            }.executeRoutine(
                ApiFulleApps(requireContext()).updateOrCreateClient(clientJSON),
                null
            )
        }
    }


    /**
     * Internal so other classes in this module can flag the e-mail field, for example from a
     * server error.
     */
    internal fun errorMail(errorString: String) {
        setErrorForLayout(contactEmailLayout, errorString)
    }

    /**
     * Phone errors are shown by the child phone fragment, since the phone input lives there.
     */
    internal fun errorPhone(errorString: String) {
        phoneFragment.setError(errorString)
    }

    /**
     * Sets the icon, turns error display on and sets the message; this is shared by the validation
     * and server-error paths.
     */
    internal fun setErrorForLayout(textInputLayout: TextInputLayout, errorString: String) {
        textInputLayout.setErrorIconDrawable(
            ContextCompat.getDrawable(requireActivity(), R.drawable.ic_action_client)
        )
        textInputLayout.isErrorEnabled = true
        textInputLayout.error = errorString
    }

    companion object {
        /**
         * Implemented by the parent fragment. `onSuccess` receives the client after its server id
         * has been stored.
         */
        interface CallbackCreateClientAndBooking {
            fun onSuccess(clientSelected: Client)
            fun onError()
        }
    }
}
