package com.evvador.dialogs

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.adapter.RubricListDialogAdapter
import com.evvador.datas.Rubric

class RubricListDialogFragment(
    private val ctx: Activity?,
    private val saleMethod: Long,
    private val listRubric: List<Rubric>,
    private val callbackOnClickRubricChoosen: RubricListDialogFragment.Companion.CallbackRubricListDialog?
)
: MyDialogFragment(), RubricListDialogAdapter.Companion.CallbackClickOnRubric{

    /**
     * Used only when the system rebuilds the dialog, which then closes (see onCreate): the
     * caller's rubrics and callback are not kept.
     */
    constructor() : this(null, 0, emptyList(), null)

    private lateinit var listRubricRecyclerView: RecyclerView
    /**
     * Built on first use from the given list. Clicks on a row come back to this fragment
     * through onClickRubric.
     */
    private val adaper by lazy { RubricListDialogAdapter(ctx!!,
        saleMethod,
        listRubric,
        this) }

    companion object{
        private const val TAG = "RubricListDialogFragment"

        fun newInstance(
            ctx: Activity,
            saleMethod: Long,
            listRubric: List<Rubric>,
            callbackOnClickRubricChoosen: CallbackRubricListDialog
        ): RubricListDialogFragment {
            val frag = RubricListDialogFragment(
                ctx,
                saleMethod,
                listRubric,
                callbackOnClickRubricChoosen
            )
            // Layout, back-button label and top gravity are passed as arguments instead of being
            // set on the view.
            val args = Bundle()
            args.putInt("layout", R.layout.rubric_list_dialog)
            args.putInt("negative", R.string.back)
            args.putInt("gravity", android.view.Gravity.TOP)
            frag.arguments = args
            return frag
        }

        interface CallbackRubricListDialog{
            fun callbackOnClickRubricChoosen(rubricChoosen: Rubric)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system, it has no callback to report to: it closes as the back button
        // does, before a rubric can be chosen.
        if (callbackOnClickRubricChoosen == null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = super.onCreateView(inflater, container, savedInstanceState)

        // Assumes the inflated view is non-null. A null view throws here.
        listRubricRecyclerView = v!!.findViewById(R.id.list_rubric)

        listRubricRecyclerView.layoutManager = LinearLayoutManager(ctx)

        listRubricRecyclerView.adapter = adaper
        // The adapter already holds the full list, so the whole range is announced as inserted
        // once it is attached.
        adaper.notifyItemRangeInserted(0, listRubric.size)

        setTitle(R.string.rubric)

        // Only the back button is shown. A rubric is chosen by tapping its row.
        setNeutralVisibility(View.GONE)
        setPositiveVisibility(View.GONE)
        setNegativeVisibility(View.VISIBLE)

        setNegativeListener{
            dismiss()
        }

        return v
    }

    override fun onClickRubric(rubric: Rubric) {
        // The dialog is dismissed first, so the callback runs after the dialog has closed.
        this.dismiss()
        this.callbackOnClickRubricChoosen!!.callbackOnClickRubricChoosen(rubricChoosen = rubric)
    }
}
