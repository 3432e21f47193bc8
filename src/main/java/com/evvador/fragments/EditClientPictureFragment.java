/*
 * Shows a client's pictures as a grid and lets the user open one in a full view. onCreateView
 * builds the grid over an empty list, then asks the server for the client's pictures through
 * ApiFulleAppsAsyncTask. On success it appends one Picture per entry to that list and refreshes
 * the adapter. The grid and the expanded image sit in a ViewSwitcher: tapping a thumbnail loads a
 * larger URL into the expanded image and switches to it, and tapping the expanded image switches
 * again.
 */
package com.evvador.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evvador.R;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditClientPictureFragment extends Fragment {
    private static final String TAG = "EditClientPictureFragment";
    private Context context;
    private ImageView expandedImage;
    /**
     * The ViewSwitcher that holds both the grid and the expanded image; showNext moves between
     * them.
     */
    private ViewSwitcher container;
    /**
     * The adapter holds this same list object, so items added here in onSuccess show up after
     * notifyDataSetChanged.
     */
    private List<Picture> pictures;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_client_picture, container, false);
        context = view.getContext();
        this.container = view.findViewById(R.id.container);
        RecyclerView listPicture = view.findViewById(R.id.listPicture);
        expandedImage = view.findViewById(R.id.expanded_image);
        // Tapping the full-size image calls showNext once more to leave the expanded view.
        expandedImage.setOnClickListener(v -> this.container.showNext());
        pictures = new ArrayList<>();


        // When the fragment has no arguments the id falls back to 0, and the request is still sent
        // with that id.
        long argumentIdClient = getArguments() != null ? getArguments().getLong("CLIENT") : 0;
        // The column count comes from an integer resource, so it can differ by device
        // configuration.
        listPicture.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_client_pictures)));
        AdapterListPicture adapter_item = new AdapterListPicture(pictures);
        listPicture.setAdapter(adapter_item);

        ApiFulleAppsAsyncTask apiFulleAppsAsyncTask = new ApiFulleAppsAsyncTask(context) {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The response must hold a "list" array. Each item needs a "picture" array of
                    // URL strings, a "date" and an "n_document" value.
                    JSONArray array = response.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        Debug.d("ApiFulleAppsAsyncTask", "picture = " + jsonObject);
                        // The URL array is sized to the item's "picture" array. For example, four
                        // URLs give indexes 0 to 3, which is what the thumbnail (index 0) and the
                        // click (index 3) read.
                        String[] UrlPicture = new String[jsonObject.getJSONArray("picture").length()];
                        for (int j = 0; j < jsonObject.getJSONArray("picture").length(); j++)
                            UrlPicture[j] = jsonObject.getJSONArray("picture").getString(j);
                        pictures.add(new Picture(jsonObject.getString("date"), jsonObject.getString("n_document"), UrlPicture));
                    }
                    adapter_item.notifyDataSetChanged();
                } catch (JSONException e) {
                    Debug.d(TAG, "invalid picture response: " + e.getMessage());
                    adapter_item.notifyDataSetChanged();
                }
            }

            @Override
            public void onError() {

            }
        };

        // The request is built by ApiFulleApps for the client id. executeRoutine then sends it,
        // and the result arrives in onSuccess or onError above.
        com.evvador.http.api.ApiFulleAppsRequest request = new ApiFulleApps(context).getClientPictures(argumentIdClient);
        apiFulleAppsAsyncTask.executeRoutine(request, null);

        return view;
    }

    /**
     * One grid entry: its date, the value of "n_document" stored as ticket, and the URL array from
     * the server.
     */
    private static class Picture {
        private final String date;
        private final String ticket;
        private final String[] UrlPicture;

        public Picture(String date, String ticket, String[] UrlPicture) {
            this.date = date;
            this.ticket = ticket;
            this.UrlPicture = UrlPicture;
        }
    }

    /**
     * An inner, non-static class, so it can reach the fragment's context, expandedImage and
     * container fields.
     */
    private class AdapterListPicture extends RecyclerView.Adapter<ViewHolder> {
        private final List<Picture> pictures;

        public AdapterListPicture(List<Picture> list_item) {
            this.pictures = list_item;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_client_picture, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The position is taken from the holder and captured for the click listener. Each bind
            // sets a new listener, so a recycled holder always opens its current item.
            final int pos = holder.getAdapterPosition();
            // The thumbnail loads the item's first URL.
            Glide.with(context).load(pictures.get(pos).UrlPicture[0]).apply(RequestOptions.fitCenterTransform()).into(holder.picture);
            holder.nTicket.setText(pictures.get(pos).ticket);
            // The raw date string is formatted by Tools.frenchTime before it is shown.
            holder.date.setText(Tools.frenchTime(pictures.get(pos).date));

            holder.picture.setOnClickListener(v -> {
                // The expanded view loads the item's fourth URL, so each item needs at least four
                // URLs.
                String url = pictures.get(pos).UrlPicture[3];
                Glide.with(context).load(url).into(expandedImage);
                container.showNext();
            });
        }

        @Override
        public int getItemCount() {
            return pictures.size();
        }
    }

    /**
     * Caches the picture, date and ticket views of one grid cell, so binding does not search the
     * layout again.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView picture;
        private final TextView date;
        private final TextView nTicket;

        public ViewHolder(View view) {
            super(view);

            picture = view.findViewById(R.id.picture);
            date = view.findViewById(R.id.date);
            nTicket = view.findViewById(R.id.n_ticket);
        }
    }


}
