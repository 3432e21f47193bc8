package com.evvador.adapter;

import android.app.Activity;

import com.evvador.datas.clients.Client;

import java.util.List;

/**
 * Clients of the clients screen: the client's title (society or names), then his coordinates,
 * city and reference. The screen pages and filters the list; clicks are handled by position.
 */
public class ClientRecyclerAdapter extends TwoLinesAdapter<Client> {

    public ClientRecyclerAdapter(Activity activity, List<Client> clients) {
        super(clients);
    }

    public List<Client> getClients() {
        return items;
    }

    public Client getItem(int position) {
        return items.get(position);
    }

    @Override
    protected void bind(TwoLinesViewHolder holder, Client client) {
        holder.title.setText(client.getDisplayTitle());
        String line2 = client.getDisplayLine2();
        holder.subtitle.setText(line2.isEmpty() ? client.getDisplayLine1() : client.getDisplayLine1() + "\n" + line2);
    }
}
