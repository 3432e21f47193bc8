/*
 * A RecyclerView adapter that lists clients, showing a name and one contact line, and highlights
 * rows whose isSelected flag is true. A tap on a row hands that row's ClientSelected to the
 * callback. The adapter never changes isSelected itself, so the caller must update the flag and
 * notify the adapter for the highlight to change. ViewHolder is an inner class so its click
 * handler can reach listClient and callback.
 */
package com.evvador.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.datas.clients.Client

class SelectClientAdapter(
    private val ctx: Context, val listClient: List<ClientSelected>, val callback: CallbackSelectCustomerAdapter
) : RecyclerView.Adapter<SelectClientAdapter.ViewHolder>() {

    private val TAG = "SelectCustomerAdapter"

    companion object {
        /**
         * Pairs a client with a mutable selection flag. The flag is read only in onBindViewHolder.
         */
        data class ClientSelected(
            val client: Client,
            var isSelected: Boolean,
        )

        interface CallbackSelectCustomerAdapter {
            fun clientSelected(clientSelected: ClientSelected)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val containerClientInfo: LinearLayout = itemView.findViewById(R.id.container_client)
        val nameClient: TextView = itemView.findViewById(R.id.name_client)
        val infosClient: TextView = itemView.findViewById(R.id.infos_client)

        init {
            // The listener is attached once, when the holder is created. It looks up the position
            // at click time, so a recycled holder still reports its current row.
            containerClientInfo.setOnClickListener(this::onClickClient)
        }

        private fun onClickClient(view: View) {
            val position = absoluteAdapterPosition
            // Taps that arrive while the holder is unbound or being removed have no position and
            // are ignored.
            if (position == RecyclerView.NO_POSITION) return
            callback.clientSelected(listClient[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater
                .from(ctx)
                .inflate(R.layout.select_customer_adapter, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Shadows the parameter with the holder's absolute position. Every lookup below uses this
        // value.
        val position = holder.absoluteAdapterPosition
        holder.nameClient.text = listClient[position].client.lastName

        // Show the mail if present, otherwise the mobile number
        holder.infosClient.text = if (!listClient[position].client.mail.isNullOrEmpty()) {
            listClient[position].client.mail
        } else {
            if (!listClient[position].client.mobile.isNullOrEmpty()) {
                listClient[position].client.mobile
            } else {
                ""
            }
        }

        // Both branches set a colour, so a recycled row never keeps the highlight of the client it
        // showed before.
        if (listClient[position].isSelected) {
            holder.containerClientInfo.setBackgroundColor(ctx.resources.getColor(R.color.light_blue, null))
        } else {
            holder.containerClientInfo.setBackgroundColor(ctx.resources.getColor(R.color.white, null))
        }
    }

    override fun getItemCount(): Int {
        return listClient.size
    }
}
