package com.evvador.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.datas.clients.Client;

import java.util.List;

/**
 * Clients of the clients screen: the client's title (society or names), then his coordinates,
 * city and reference. The screen pages and filters the list; clicks are handled by position.
 */
public class ClientRecyclerAdapter extends RecyclerView.Adapter<TwoLinesViewHolder> {

    private final List<Client> clients;

    public ClientRecyclerAdapter(Activity activity, List<Client> clients) {
        this.clients = clients;
    }

    public List<Client> getClients() {
        return clients;
    }

    public Client getItem(int position) {
        return clients.get(position);
    }

    @Override
    public TwoLinesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TwoLinesViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(TwoLinesViewHolder holder, int position) {
        Client client = clients.get(position);
        holder.title.setText(client.getDisplayTitle());
        String line2 = client.getDisplayLine2();
        holder.subtitle.setText(line2.isEmpty() ? client.getDisplayLine1() : client.getDisplayLine1() + "\n" + line2);
    }

    @Override
    public int getItemCount() {
        return clients.size();
    }
}
