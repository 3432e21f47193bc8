/*
 * Edits or creates a client attribute: its name, whether it accepts free values and, if not, a
 * list of allowed values. Existing values are copied into a working list that the RecyclerView
 * adapter edits in place through one TextWatcher per row, and the neutral button appends blank
 * entries. The positive button runs onFinish, which validates the input and copies the working
 * list into the attribute unless free values are on. It then sends an ADD or UPDATE to
 * /client_attributes through Synchronization. Results arrive on a main-looper Handler wrapping
 * EditDataHandler, whose onAdded replaces the local database row with the server's object and
 * passes the attribute to the subclass's onValidate.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.clients.ClientAttributes;
import com.evvador.handler.EditDataHandler;
import com.evvador.http.Synchronization;
import com.evvador.utility.MyApplication;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses implement onValidate, which receives the attribute after the server reply has been
 * handled.
 */
public abstract class ItemClientAttributesDialog extends MyDialog {
    private final String TAG = "ItemClientAttributesDialog";
    private final CheckBox freeValues;
    private final TextInputEditText name;
    private final RecyclerView listValues;
    /**
     * Container of the value list; it is hidden while free values are checked.
     */
    private final LinearLayout hideOrNot;
    /**
     * Delivers Synchronization results on the main thread to the EditDataHandler callbacks below.
     */
    private final Handler handler;
    private final Context ctx;
    private final ProgressDialog progressDialog;
    private final ClientAttributes clientAttributes;
    /**
     * Working copy of the values; the attribute itself is only changed when
     * insertValuesIntoClientAttributes runs.
     */
    private final List<ClientAttributes.ClientAttributesValues> listClientAttributesValues;
    private final ItemClientAttributesDialogAdapter adapterValues;

    public ItemClientAttributesDialog(Context ctx, ClientAttributes clientAttributes) {
        super(ctx, View.inflate(ctx, R.layout.dialog_item_client_attribute, null));

        name = (TextInputEditText) getView().findViewById(R.id.name);
        listValues = (RecyclerView) getView().findViewById(R.id.listValues);
        freeValues = (CheckBox) getView().findViewById(R.id.freeValues);
        hideOrNot = (LinearLayout) getView().findViewById(R.id.hideOrNot);

        // The click toggles visibility instead of reading the checkbox, which stays consistent
        // because the initial visibility is set from the checked state further down.
        freeValues.setOnClickListener(v -> {
            hideOrNot.setVisibility(hideOrNot.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        });

        listValues.setLayoutManager(new LinearLayoutManager(ctx));

        listClientAttributesValues = new ArrayList<>();
        this.ctx = ctx;
        // A null argument produces a blank attribute, which onFinish later sends as an ADD.
        if (clientAttributes == null) {
            this.clientAttributes = new ClientAttributes(0, -99, "");
        } else {
            this.clientAttributes = clientAttributes;
            // New value objects are made so that edits in the list do not touch the attribute's
            // own values before saving.
            for (ClientAttributes.ClientAttributesValues value : clientAttributes.getValues()) {
                listClientAttributesValues.add(new ClientAttributes.ClientAttributesValues(value.getId(), value.getValue()));
            }
        }

        name.setText(this.clientAttributes.getName());
        freeValues.setChecked(this.clientAttributes.isFreeValue());
        hideOrNot.setVisibility(freeValues.isChecked() ? View.GONE : View.VISIBLE);

        adapterValues = new ItemClientAttributesDialogAdapter(listClientAttributesValues);
        listValues.setAdapter(adapterValues);
        adapterValues.notifyDataSetChanged();


        this.setNeutralVisibility(View.VISIBLE);
        this.getNeutralButton().setText(R.string.sections_options_add_value);

        // Appends an empty entry with id -99 and redraws the list so a new row appears for typing.
        this.setNeutralListener(v -> {
            listClientAttributesValues.add(new ClientAttributes.ClientAttributesValues(-99, ""));
            adapterValues.notifyDataSetChanged();
        });

        this.setNegativeListener(v -> dismiss());

        // Positive does not dismiss by itself; onFinish dismisses only when the input passes its
        // checks.
        this.setPositiveListener(v -> onFinish());

        progressDialog = new ProgressDialog(ctx, ctx.getResources().getString(R.string.please_wait));
        handler = new Handler(Looper.getMainLooper(), new EditDataHandler(ctx, progressDialog) {


            // Only this callback acts. For an existing attribute the old local row is removed
            // before the server's "object" is inserted, and a positive new id is adopted. A
            // JSONException is printed, but onValidate is still called with the attribute as it
            // stands.
            @Override
            public void onAdded(JSONObject jsonObject) {
                //From edit
                ItemClientAttributesDialog.this.progressDialog.dismiss();
                try {
                    if (ItemClientAttributesDialog.this.clientAttributes.getId() != -99) {
                        MyApplication.getInstance().getDatabase().clientAttributesHelper.removeId(ItemClientAttributesDialog.this.clientAttributes.getId());
                    }
                    long newId = MyApplication.getInstance().getDatabase().clientAttributesHelper.insert(jsonObject.getJSONObject("object"));
                    if (newId > 0) {
                        ItemClientAttributesDialog.this.clientAttributes.setId(newId);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();

                }
                ItemClientAttributesDialog.this.onValidate(ItemClientAttributesDialog.this.clientAttributes);
            }

            @Override
            public void onAddError(JSONObject err) {
                //From edit
            }

            @Override
            public void onDeleted(JSONObject jsonObject) {
                //From delete
            }

            @Override
            public void onShowMessage(int resource) {

            }

            @Override
            public void onSynchronized(JSONObject err) {
            }

            @Override
            public void onSynchronizeError(JSONObject err) {

            }
        });
    }

    /**
     * An empty name is rejected, and so is an empty value list while free values are off. A list
     * holding only blank entries still passes, since only its size is checked. On success the
     * progress dialog is shown and this dialog is dismissed before the request is sent.
     */
    public void onFinish() {
        String nameString = name.getText().toString();
        if (nameString == null || nameString.isEmpty()) {
            Toast.makeText(ctx.getApplicationContext(), R.string.error_entry, Toast.LENGTH_LONG).show();
        } else {
            if (listClientAttributesValues.isEmpty() && !freeValues.isChecked()) {
                Toast.makeText(ctx.getApplicationContext(), R.string.error_entry, Toast.LENGTH_LONG).show();
            } else {
                progressDialog.show();
                ItemClientAttributesDialog.this.dismiss();

                int free = freeValues.isChecked() ? 1 : 0;

                // Values are reset and rebuilt only when free values are off; with free values on,
                // whatever values the attribute already holds are left unchanged.
                if (!freeValues.isChecked()) {
                    clientAttributes.resetValues();
                    insertValuesIntoClientAttributes();
                }

                clientAttributes.setClientAttribute(free, nameString);
                JSONObject jsonObject = clientAttributes.toJSON();
                try {
                    // If adding "callback" fails, the error is printed and the request is still
                    // sent without it.
                    jsonObject.put("callback", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An id of -99 means the attribute has no server record yet, so it is added; any
                // other id updates the existing record.
                if (clientAttributes.getId() == -99) {
                    Synchronization.operateNewAPI(ctx, "ADD", "/client_attributes",
                            handler, jsonObject, null);
                } else {
                    Synchronization.operateNewAPI(ctx, "UPDATE", "/client_attributes",
                            handler, jsonObject, null);
                }
            }
        }
    }

    /**
     * Copies each working entry's id and value in list order; entries added with the neutral
     * button carry id -99. The caller resets the values first so nothing is duplicated.
     */
    public void insertValuesIntoClientAttributes() {
        for (ClientAttributes.ClientAttributesValues cav : listClientAttributesValues) {
            clientAttributes.insertValues(cav.getId(), cav.getValue());
        }
    }
    public abstract void onValidate(ClientAttributes cav);

    /**
     * Holds the same list object as the dialog, so typing and removals change the working list
     * directly.
     */
    public class ItemClientAttributesDialogAdapter extends RecyclerView.Adapter<ItemClientAttributesDialogAdapter.ViewHolder> {
        private List<ClientAttributes.ClientAttributesValues> listValues;

        public ItemClientAttributesDialogAdapter(List<ClientAttributes.ClientAttributesValues> listValues) {
            this.listValues = listValues;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_client_attributes_dialog_adapter, parent, false);
            ItemClientAttributesDialogAdapter.ViewHolder vh = new ItemClientAttributesDialogAdapter.ViewHolder(v);

            return vh;
        }

        /**
         * The watcher's position is updated before setText, so the change event that setText fires
         * writes the same text back to this row instead of to the row the holder showed before.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final int pos = holder.getAdapterPosition();
            holder.listenerEditText.updatePosition(pos);
            holder.nameValues.setText(listValues.get(pos).getValue());
            // Removes the entry at the position captured at bind time. notifyDataSetChanged then
            // rebinds every row so the positions of the remaining entries are refreshed.
            holder.icon.setOnClickListener(v -> {
                listValues.remove(pos);
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return listValues.size();
        }

        /**
         * Each holder creates its watcher once; binding re-targets it to a new position instead of
         * adding more listeners.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private final EditText nameValues;
            private final MaterialButton icon;
            private final ListenerEditText listenerEditText;

            public ViewHolder(View view) {
                super(view);
                nameValues = (EditText) view.findViewById(R.id.name);

                listenerEditText = new ListenerEditText();
                nameValues.addTextChangedListener(listenerEditText);

                icon = (MaterialButton) view.findViewById(R.id.menu_delete);
            }
        }

        private class ListenerEditText implements TextWatcher {
            private int position;

            public void updatePosition(int position) {
                this.position = position;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            /**
             * Writes the whole current text into the entry at the watched position. The size check
             * skips positions past the end, for example position 3 once the list has shrunk to 3
             * entries.
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(position < listValues.size()) {
                    if ( listValues.get(position) != null)
                        listValues.get(position).setValue(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        }
    }
}
