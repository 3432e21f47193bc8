package com.evvador.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evvador.R
import com.evvador.utility.Debug
import room.components.FormView

class LocationHistoryFragment : Fragment() {

    // Déclaration explicite de la variable globale
    private val TAG = "LocationHistoryFragment"
    var locationNumberTextView: TextView? = null
    var formView: FormView? = null

    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    //---------------                            Gestion du cycle de vie du fragment
    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // On crée une vue en le liant avec un fichier XML
        return inflater.inflate(R.layout.list_booking_fragment, container, false)
    }


    // Méthode appelée après la création de la vue
    //If this fragment is recreated from a previous state, the given Bundle is non-null and contains the state the fragment was previously in.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Debug.d(TAG, "onViewCreated() is called")
        Debug.d(TAG, "savedInstanceState is null : " + (savedInstanceState == null))

        locationNumberTextView = view.findViewById(R.id.LocationNumberTewtView)
        refreshScreen()
    }

    /**
     * May be called before or after the view exists; the location is stored either way and shown
     * once the text view is also bound.
     */
    fun setLocation(formView: FormView) {
        this.formView = formView
        refreshScreen()
    }


    /**
     * Needs both the text view and the location, so whichever of onViewCreated and setLocation
     * runs last fills the text.
     */
    fun refreshScreen() {

        try {
            // Throws when the fragment is detached; the exception is only logged and the refresh
            // still continues.
            requireContext()
        } catch (e: IllegalStateException) {
            Debug.e(TAG, "IllegalStateException")
        }

        if (locationNumberTextView != null && formView != null) {
            locationNumberTextView!!.text = formView!!.getnTable().toString()
        }
    }


}
