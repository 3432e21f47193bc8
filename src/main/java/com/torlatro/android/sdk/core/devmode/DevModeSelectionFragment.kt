/*
 * Base screen listing simulated payment scenarios. onViewCreated looks up the container and then
 * calls showCases, where a subclass adds one row per case through addCaseView; each row is a list
 * item followed by an inset divider.
 */
package com.torlatro.android.sdk.core.devmode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.zalsavel.ui.components.listitem.ListItemTypes
import com.zalsavel.ui.components.listitem.OttoListItemComponent
import com.torlatro.android.sdk.core.R

/**
 * Shows selection of payment scenarios to simulate.
 */
internal abstract class DevModeSelectionFragment : Fragment() {
    /**
     * Assigned in onViewCreated before showCases runs; calling addCaseView earlier would throw
     * because the lateinit property is not yet set.
     */
    private lateinit var container: ViewGroup

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.dev_mode_selection_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.container = view.findViewById(R.id.dev_mode_selection_container)

        showCases()
    }

    abstract fun showCases()

    /**
     * Appends a clickable row labelled with the case name, then a divider. When the fragment has
     * no context, nothing is added and no error is raised.
     */
    fun addCaseView(dmc: DevModeCase, onClicked: () -> Unit) {
        context?.let { context ->
            val newCaseView = OttoListItemComponent(context).apply {
                trailingIconDrawable = R.drawable.otto_icon_simpleandarrows_simple_arrow_right_m
                trailingPrimaryTexAppearance =
                    R.style.TextAppearance_Otto_RegularSecondary
                listItemType = ListItemTypes.INTERACTIVE
                leadingPrimaryText = context.getString(dmc.nameResId)
                // The same string serves as the visible label and the accessibility description.
                contentDescription = context.getString(dmc.nameResId)
                setOnClickListener { onClicked() }
            }

            container.addView(newCaseView)

            // The divider spans the full width and takes its height from the default divider
            // dimension.
            container.addView(View(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    resources.getDimensionPixelSize(R.dimen.default_divider_height)
                )
                setBackgroundResource(R.drawable.list_item_divider_inset_left_long)
            })
        }
    }
}
