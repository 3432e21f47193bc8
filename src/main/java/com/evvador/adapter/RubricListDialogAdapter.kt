/*
 * Lists rubrics in a dialog, each row showing a coloured circle and a name, and lets a rubric with
 * children expand in place to show them. onBindViewHolder sets up each row and puts a toggle on
 * its more-rubric view. The toggle fills or empties the row's container with child rows loaded
 * from the database for the given sale method. Tapping a top-level row or a child row passes that
 * Rubric to CallbackClickOnRubric. The callback interface and ViewHolder sit in the companion
 * object.
 */
package com.evvador.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvador.R
import com.evvador.datas.Rubric
import com.evvador.utility.MyApplication

class RubricListDialogAdapter(private val ctx: Activity, private val saleMethod: Long, private val listRubric: List<Rubric>, private val callback: RubricListDialogAdapter.Companion.CallbackClickOnRubric) : RecyclerView.Adapter<RubricListDialogAdapter.Companion.ViewHolder>() {
    private var parent: ViewGroup? = null
    private val TAG = RubricListDialogAdapter::class.java.simpleName

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(ctx).inflate(R.layout.rubric_list_dialog_adapter, parent, false)
        this.parent = parent
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        val adapterPosition = holder.adapterPosition
        val rubric = listRubric[adapterPosition]
        holder.colorRubric.setImageResource(R.drawable.circle)
        holder.colorRubric.adjustViewBounds = true
        holder.colorRubric.setColorFilter(rubric.colorInt)
        holder.nameRubric.text = rubric.name
        // The rubric's own childs list only decides whether the expand control appears. The
        // children actually shown come from rubricHelper.getChildsForSaleMethod.
        if (rubric.childs != null && !rubric.childs!!.isEmpty()) {
            holder.moreRubric.visibility = View.VISIBLE
            // Clearing and hiding the container on every bind stops a recycled holder from showing
            // another rubric's expanded children.
            holder.container.removeAllViews()
            holder.container.visibility = View.GONE
            holder.moreRubric.setOnClickListener {
                // An empty container means the row is collapsed. The first tap builds the child
                // rows and the next removes them, so children are reloaded from the database on
                // each expand.
                if (holder.container.childCount <= 0) {
                    holder.container.visibility = View.VISIBLE
                    for (child in MyApplication.getInstance().database.rubricHelper!!.getChildsForSaleMethod(saleMethod, rubric.id)) {
                        val viewItem = LayoutInflater.from(ctx).inflate(R.layout.rubric_list_dialog_adapter, holder.container, false)
                        // Child rows reuse the same row layout but hide its expand control, so
                        // nesting stops at one level.
                        viewItem.findViewById<View>(R.id.more_rubric).visibility = View.GONE
                        viewItem.setOnClickListener { callback.onClickRubric(child) }

                        val colorRubric = viewItem.findViewById<ImageView>(R.id.color_rubric)
                        val nameRubric = viewItem.findViewById<TextView>(R.id.name_rubric)
                        colorRubric.setImageResource(R.drawable.circle)
                        colorRubric.adjustViewBounds = true
                        colorRubric.setColorFilter(child.colorInt)
                        nameRubric.text = child.name
                        holder.container.addView(viewItem)
                    }
                } else {
                    holder.container.removeAllViews()
                    holder.container.visibility = View.GONE

                }
            }
        } else {
            holder.moreRubric.visibility = View.GONE
            holder.container.visibility = View.GONE
            holder.container.removeAllViews()
        }
        // The position is read when the row is tapped, not when it was bound, so the callback gets
        // the rubric currently at that row.
        holder.itemView.setOnClickListener {
            callback.onClickRubric(listRubric[holder.adapterPosition])
        }
    }

    override fun getItemCount(): Int {
        return listRubric.size
    }

    companion object {


        interface CallbackClickOnRubric {
            fun onClickRubric(rubric: Rubric)
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val containerNameRubric: LinearLayout
            val moreRubric: View
            val nameRubric: TextView
            val colorRubric: ImageView
            val container: LinearLayout


            init {

                containerNameRubric = itemView.findViewById(R.id.container_name_rubric)
                moreRubric = itemView.findViewById(R.id.more_rubric)
                nameRubric = itemView.findViewById(R.id.name_rubric)
                colorRubric = itemView.findViewById(R.id.color_rubric)
                container = itemView.findViewById(R.id.container)
            }
        }

    }
}
