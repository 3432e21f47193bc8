/*
 * Shows a fixed "payment in progress, please wait" screen with a spinning circular indicator. The
 * indicator is built and started in onViewCreated and kept in progressIcon, so onDestroyView can
 * stop it when the view goes away.
 */
package com.torlatro.android.sdk.core.devmode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.torlatro.android.sdk.core.R

/**
 * Loading screen to be shown during a developer selected payment flow.
 */
class DevModeLoadingFragment : Fragment() {
    private lateinit var titleText: TextView
    private lateinit var subTitleText: TextView

    private lateinit var icon: ImageView
    /**
     * Null until a view has been created, which is why onDestroyView calls stop through a safe
     * call.
     */
    private var progressIcon: CircularProgressDrawable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(
        R.layout.dev_mode_loading_fragment,
        container,
        false
    )

    override fun onDestroyView() {
        super.onDestroyView()

        progressIcon?.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleText = view.findViewById(R.id.dev_mode_loading_title)
        subTitleText = view.findViewById(R.id.dev_mode_loading_sub_title)

        icon = view.findViewById(R.id.dev_mode_loading_icon)

        // Stroke width and colour come from resources, so the spinner follows the theme's primary
        // action colour.
        val circularProgressDrawable = CircularProgressDrawable(requireContext())
        circularProgressDrawable.strokeWidth =
            resources.getDimension(R.dimen.dev_mode_loading_stroke_width)
        circularProgressDrawable.setColorSchemeColors(
            ResourcesCompat.getColor(
                resources,
                R.color.actionPrimaryBackgroundDefault,
                null
            )
        )
        progressIcon = circularProgressDrawable
        // The drawable animates itself once started, and it stays running until onDestroyView
        // stops it.
        circularProgressDrawable.start()
        icon.setImageDrawable(circularProgressDrawable)

        // The texts never change, so this runs once per view creation.
        updateLoadingViews()
    }

    private fun updateLoadingViews() {
        titleText.setText(R.string.dev_mode_loading_payment_in_progress)
        subTitleText.setText(R.string.dev_mode_loading_payment_please_wait)
    }
}
