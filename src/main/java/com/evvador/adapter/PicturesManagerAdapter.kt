/*
 * Shows a collection of pictures as cards and lets the user toggle a selection on them. Each card
 * tap adds its Picture to listPictureSelected or removes it, and recolours the card red or white.
 * onBindViewHolder repaints from the same list, so recycled cards match the selection. The
 * PictureSelected callback reports whether any picture is selected.
 */
package com.evvador.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evvador.R
import com.google.android.material.card.MaterialCardView

class PicturesManagerAdapter(private val ctx: Activity, private val list: Collection<PicturesManagerAdapter.Picture>, private val callbackPictureSelected: PictureSelected) :
    RecyclerView.Adapter<PicturesManagerAdapter.ViewHolder>() {
    private val TAG = PicturesManagerAdapter::class.java.simpleName
    /**
     * Pictures compare by their data string. Two entries with the same data therefore count as one
     * selection, and both draw red when bound.
     */
    private val listPictureSelected: MutableList<Picture> = ArrayList()

    /**
     * Returns a copy, so callers cannot change the selection through it.
     */
    fun getListPictureSelected(): List<Picture> {
        return listPictureSelected.toList()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView
        val cv: MaterialCardView

        init {
            imageView = itemView.findViewById(R.id.picture)
            cv = itemView.findViewById(R.id.card_view)
            cv.setOnClickListener {
                // The collection is turned into a list on each tap, so the adapter position
                // indexes it in iteration order.
                val picture = list.toList()[adapterPosition]
                if (listPictureSelected.contains(picture)) {
                    cv.setBackgroundColor(ctx.resources.getColor(R.color.white))
                    listPictureSelected.remove(picture)
                    if (listPictureSelected.size <= 0) {
                        // false is sent only when the last selected picture is removed, while true
                        // is sent on every add, so a caller can receive true several times in a
                        // row.
                        callbackPictureSelected.pictureSelected(false)
                    }
                } else {
                    listPictureSelected.add(picture)
                    cv.setBackgroundColor(ctx.resources.getColor(R.color.red))
                    callbackPictureSelected.pictureSelected(true)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PicturesManagerAdapter.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.pictures_manager_adapter, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: PicturesManagerAdapter.ViewHolder, i: Int) {
        val adapterPosition = holder.adapterPosition
        val picture = list.toList()[adapterPosition]
        holder.cv.setBackgroundColor(ctx.resources.getColor(if (listPictureSelected.contains(picture)) R.color.red else R.color.white
        ))
        Glide.with(ctx).load(picture.data).apply(RequestOptions.fitCenterTransform()).into(holder.imageView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Only the list is cleared. Cards already painted red keep that colour until they are bound
     * again.
     */
    fun clearListPictureSelected() {
        listPictureSelected.clear()
    }

    interface PictureSelected {
        fun pictureSelected(somePictureSelected: Boolean)
    }

    data class Picture(val data: String)
}
