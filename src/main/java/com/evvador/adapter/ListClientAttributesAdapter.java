/*
 * Shows one row per client attribute defined in the local database and lets the user either pick
 * one of that attribute's predefined values from a spinner or type a free value. The choice is
 * recorded in the client's list of attribute entries. The constructor reads all attribute
 * definitions once, and row positions index into that list. Each view holder owns one text watcher
 * and one spinner listener, created once. Every bind points both listeners at the bound position
 * before the views are filled. Both listeners edit the caller's clientAttributesClient list in
 * place, and getClientAttributesClient hands back that same list.
 */
package com.evvador.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.clients.ClientAttributes;
import com.evvador.datas.clients.ClientAttributesClient;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class ListClientAttributesAdapter extends RecyclerView.Adapter<ListClientAttributesAdapter.ViewHolder> {

    /**
     * Attribute definitions, read once at construction and not reloaded here; adapter positions
     * and listener positions are indexes into this list.
     */
    private final List<ClientAttributes> listClientAttributes;
    /**
     * Entries supplied by the caller and changed in place by the row listeners; each entry links
     * an attribute id to either a chosen value id or a free text value.
     */
    private final List<ClientAttributesClient> clientAttributesClient;
    private final Context ctx;

    public ListClientAttributesAdapter(Context ctx, List<ClientAttributesClient> clientAttributesClient) {
        this.ctx = ctx;
        this.clientAttributesClient = clientAttributesClient;
        listClientAttributes = MyApplication.getInstance().getDatabase().clientAttributesHelper.getAll();
    }

    /**
     * Returns the list given to the constructor, now carrying the user's edits, so the caller
     * reads results from it after editing.
     */
    public List<ClientAttributesClient> getClientAttributesClient() {
        return clientAttributesClient;
    }

    @NonNull
    @Override
    public ListClientAttributesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.fragment_edit_client_attributes_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListClientAttributesAdapter.ViewHolder holder, int position) {
        // The holder's binding position is used as the index both into listClientAttributes and
        // for the listeners.
        int clientPosition = holder.getBindingAdapterPosition();
        // Must run before the setText calls below, because setText calls the text watcher
        // synchronously and the watcher writes to whatever position it holds.
        holder.updatePositionForListener(clientPosition);

        holder.nameClientAttributes.setText(listClientAttributes.get(clientPosition).getName());
        ClientAttributes clientAttributes = listClientAttributes.get(clientPosition);
        // Attributes with a fixed value set show the spinner and hide the free-text field;
        // free-value attributes get the reverse.
        if(!clientAttributes.isFreeValue()) {
            holder.hideOrNot.setVisibility(View.GONE);
            holder.valueClientAttributes.setVisibility(View.VISIBLE);
            List<Object> adapterVal = new ArrayList<>();
            // Placeholder at spinner index 0 with id -99 and an uppercased label; the spinner
            // listener treats index 0 as no value and never reads this id.
            adapterVal.add(new ClientAttributes.ClientAttributesValues(-99L, ctx.getResources().getString(R.string.not_specified).toUpperCase()));
            adapterVal.addAll(clientAttributes.getValues());
            // ArrayAdapter renders each entry with its toString(), which is why the list mixes the
            // placeholder and the attribute values as plain objects.
            ArrayAdapter<Object> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, adapterVal);
            holder.valueClientAttributes.setAdapter(adapter);
        } else {
            holder.hideOrNot.setVisibility(View.VISIBLE);
            holder.valueClientAttributes.setVisibility(View.GONE);
        }
        // Finds the client's entry for this attribute by id; the loop stops at the first match, so
        // later entries with the same id are ignored.
        ClientAttributesClient clientAttr = null;
        for (int i = 0; i < clientAttributesClient.size(); i++) {
            if(clientAttributesClient.get(i).getIdClientAttributes() == clientAttributes.getId()) {
                clientAttr = clientAttributesClient.get(i);
                break;
            }
        }
        // the spinner's first entry is the "not specified" placeholder, hence the offset
        for (int i = 0; i < clientAttributes.getValues().size(); i++) {
            // Example: if the stored value id equals the id of the third value (i = 2), the
            // spinner selects index 3. With no match, the selection is left as it is.
            if (clientAttr != null && clientAttr.getIdClientAttributesValues() == clientAttributes.getValues().get(i).getId()) {
                holder.valueClientAttributes.setSelection(i + 1);
                break;
            }
        }
        // A non-empty stored text is shown, and this setText also passes through the watcher for
        // this position.
        if(clientAttr != null && clientAttr.getValue() != null && !clientAttr.getValue().isEmpty()) {
            holder.freeValues.setText(clientAttr.getValue());
        } else {
            // Detaching the watcher while clearing keeps an empty field from creating or
            // overwriting this attribute's entry in clientAttributesClient.
            holder.freeValues.removeTextChangedListener(holder.listenerEditText);
            holder.freeValues.setText("");
            holder.freeValues.addTextChangedListener(holder.listenerEditText);
        }

    }

    @Override
    public int getItemCount() {
        return listClientAttributes.size();
    }

    /**
     * Not static, because the listeners it creates are inner classes that read the adapter's
     * lists.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameClientAttributes;
        private final TextInputLayout hideOrNot;
        private final TextInputEditText freeValues;
        private final Spinner valueClientAttributes;
        /**
         * Created once per holder and retargeted on each bind instead of being registered again,
         * so a recycled row keeps a single watcher and a single spinner listener.
         */
        private final onItemclickListener listenerSpinner;
        private final listenerEditText listenerEditText;

        public ViewHolder(View itemView) {
            super(itemView);
            nameClientAttributes = itemView.findViewById(R.id.nameClientAttributes);
            hideOrNot = itemView.findViewById(R.id.hideOrNot);
            valueClientAttributes = itemView.findViewById(R.id.valueClientAttributes);
            listenerSpinner = new onItemclickListener();
            valueClientAttributes.setOnItemSelectedListener(listenerSpinner);

            freeValues = itemView.findViewById(R.id.freeValues);
            listenerEditText = new listenerEditText();
            freeValues.addTextChangedListener(listenerEditText);
        }

        public void updatePositionForListener(int position) {
            listenerEditText.upadePostion(position);
            listenerSpinner.upadePostion(position);
        }

    }

    public class listenerEditText implements TextWatcher {

        /**
         * Index into listClientAttributes, set on every bind through upadePostion.
         */
        private int position;

        public void upadePostion(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            Debug.d("adapter", "onTextChanged " + charSequence.toString());
            // Runs on every keystroke with the full current text, not just the change.
            long idClientAttributes = listClientAttributes.get(position).getId();
            boolean addAttr = true;
            for (int index = 0; index < clientAttributesClient.size(); index++) {
                if(clientAttributesClient.get(index).getIdClientAttributes() == idClientAttributes) {
                    clientAttributesClient.get(index).setValue(charSequence.toString());
                    // Free text and a chosen value exclude each other, so typing resets the value
                    // id to 0.
                    clientAttributesClient.get(index).setIdClientAttributesValues(0L);
                    addAttr = false;
                    break;
                }
            }
            // Example: typing "a" in the row for attribute 7 with no entry appends (7, 0, "a");
            // the next keystroke, "ab", updates that same entry instead of adding another.
            if(addAttr)
                clientAttributesClient.add(new ClientAttributesClient(idClientAttributes, 0L, charSequence.toString()));
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    public class onItemclickListener implements AdapterView.OnItemSelectedListener {

        /**
         * Index into listClientAttributes, set on every bind through upadePostion.
         */
        private int position;

        public void upadePostion(int position) {
            this.position = position;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int spinnerIndex, long id) {
            Debug.d("adapter", "onItemSelected " + spinnerIndex);
            ClientAttributes clientAttributes = listClientAttributes.get(position);
            boolean addAttr = true;
            for (int index = 0; index < clientAttributesClient.size(); index++) {
                if(clientAttributesClient.get(index).getIdClientAttributes() != clientAttributes.getId())
                    continue;
                addAttr = false;
                // Spinner indexes are shifted by one because of the placeholder; example: index 2
                // stores the id of values.get(1), and index 0 stores 0.
                if(spinnerIndex > 0) {
                    clientAttributesClient.get(index).setIdClientAttributesValues(clientAttributes.getValues().get(spinnerIndex - 1).getId());
                } else {
                    clientAttributesClient.get(index).setIdClientAttributesValues(0L);
                }
                // Choosing from the spinner clears any free text for this attribute.
                clientAttributesClient.get(index).setValue(null);
                break;
            }
            // Picking the placeholder when no entry exists adds nothing, so only real choices
            // create entries.
            if(addAttr && spinnerIndex > 0)
                clientAttributesClient.add(new ClientAttributesClient(clientAttributes.getId(), clientAttributes.getValues().get(spinnerIndex - 1).getId(), null));
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }
}
