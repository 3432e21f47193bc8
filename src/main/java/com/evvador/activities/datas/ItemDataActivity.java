package com.evvador.activities.datas;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.MyDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.handler.EditDataHandler;
import com.evvador.http.Synchronization;
import com.evvador.utility.Debug;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A "my data" editor: the elements stored on the server under one path (rubrics, sale methods,
 * taxes...), listed as the server gives them, created, edited and deleted there. Listing goes
 * through Synchronization.synchronize, which also stores the list locally; every change is sent
 * with Synchronization.operateNewAPI (ADD, UPDATE, DELETE) and the list is then read again.
 */
public abstract class ItemDataActivity extends MyAppCompatActivity {

    protected static final String TAG = "ItemDataActivity";

    protected final ArrayList<JSONObject> items = new ArrayList<>();
    protected Handler handler;
    protected ProgressDialog progressDialog;
    private LineAdapter adapter;

    /** Screen title. */
    protected abstract int getTitleRes();

    /** Icon of each row. */
    protected abstract int getIcon();

    /** Server path of the elements, such as "/rubrics". */
    protected abstract String getPath();

    /**
     * Type handed to Synchronization.synchronize: the types it knows are stored locally as they are
     * listed, any other one is only listed.
     */
    protected abstract String getSyncType();

    /** Elements with a colour ("#RRGGBB"), such as levels, are edited with it and show it. */
    protected boolean isColored() {
        return false;
    }

    /** Keys of the text fields of the form, in order; the first is the row's title. */
    protected String[] getFields() {
        return isColored() ? new String[]{"name", "color"} : new String[]{"name"};
    }

    /** Labels of the fields of getFields. */
    protected int[] getFieldLabels() {
        return isColored() ? new int[]{R.string.name, R.string.color} : new int[]{R.string.name};
    }

    /** Input type of a field of the form. */
    protected int getInputType(String field) {
        return InputType.TYPE_CLASS_TEXT;
    }

    /** Second line of a row. */
    protected String getSubtitle(JSONObject item) {
        return isColored() ? item.optString("color") : "";
    }

    /** Receives the list read from the server, for the elements Synchronization does not store. */
    protected void onListed(JSONArray list) {
    }

    /** Runs on the request's thread after a successful change, before the list is read again. */
    protected Runnable afterChange() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_item_detail_v7);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getTitleRes());
            getSupportActionBar().setSubtitle(R.string.warning_internet_required);
        }
        progressDialog = new ProgressDialog(this, getString(R.string.please_wait));
        RecyclerView recyclerView = findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LineAdapter();
        recyclerView.setAdapter(adapter);
        FloatingActionButton fab = findViewById(R.id.btnItemAdd);
        fab.setOnClickListener(v -> edit(null));

        handler = new Handler(Looper.getMainLooper(), new EditDataHandler(this, progressDialog) {
            @Override
            public void onShowMessage(int id) {
            }

            @Override
            public void onAdded(JSONObject data) {
                list();
            }

            @Override
            public void onAddError(JSONObject error) {
                progressDialog.dismiss();
                AlertView.showError(error != null ? error.optString("message", getString(R.string.error_retry)) : getString(R.string.error_retry), ItemDataActivity.this);
            }

            @Override
            public void onDeleted(JSONObject data) {
                list();
            }

            @Override
            public void onSynchronized(JSONObject data) {
                progressDialog.dismiss();
                items.clear();
                JSONArray list = data.optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    items.add(list.optJSONObject(i));
                }
                onListed(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSynchronizeError(JSONObject error) {
                progressDialog.dismiss();
                AlertView.showError(R.string.error_synchronize, ItemDataActivity.this);
            }
        });
        list();
    }

    /** Reads the elements from the server again. */
    protected void list() {
        progressDialog.show();
        Synchronization.synchronize(getSyncType(), getPath(), this, handler);
    }

    /** Opens the form of an element; null creates one. */
    protected void edit(JSONObject item) {
        new FormDialog(item).show();
    }

    /**
     * Sends an element: one with an id (read from the server) is updated, a new one is added.
     */
    protected void save(JSONObject element) {
        progressDialog.show();
        String action = element.has("id") ? "UPDATE" : "ADD";
        Synchronization.operateNewAPI(this, action, getPath(), handler, element, afterChange());
    }

    protected void delete(JSONObject item) {
        new ConfirmDialog(R.string.ok, R.string.action_cancel, item.optString(getFields()[0]), getString(R.string.confirm_delete), this) {
            @Override
            public void onValid() {
                progressDialog.show();
                JSONObject parameters = new JSONObject();
                try {
                    parameters.put("id", item.getLong("id"));
                    Synchronization.operateNewAPI(ItemDataActivity.this, "DELETE", getPath(), handler, parameters, afterChange());
                } catch (JSONException e) {
                    Debug.e(TAG, "JSONException " + e.getMessage());
                }
            }

            @Override
            public void onCancel() {
            }
        }.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The fields of getFields, filled from the element; valid sends a copy of the element with the
     * typed values.
     */
    private class FormDialog extends MyDialog {

        FormDialog(JSONObject item) {
            super(ItemDataActivity.this, new LinearLayout(ItemDataActivity.this));
            LinearLayout layout = (LinearLayout) getView();
            layout.setOrientation(LinearLayout.VERTICAL);
            setTitle(getTitleRes());
            String[] fields = getFields();
            TextInputEditText[] inputs = new TextInputEditText[fields.length];
            for (int i = 0; i < fields.length; i++) {
                TextInputLayout inputLayout = new TextInputLayout(getContext());
                inputLayout.setHint(getString(getFieldLabels()[i]));
                inputs[i] = new TextInputEditText(inputLayout.getContext());
                inputs[i].setInputType(getInputType(fields[i]));
                if (item != null) {
                    inputs[i].setText(item.optString(fields[i]));
                }
                inputLayout.addView(inputs[i]);
                layout.addView(inputLayout);
            }
            setNegativeListener(v -> dismiss());
            setPositiveListener(v -> {
                try {
                    JSONObject element = item != null ? new JSONObject(item.toString()) : new JSONObject();
                    for (int i = 0; i < fields.length; i++) {
                        element.put(fields[i], inputs[i].getText().toString().trim());
                    }
                    if (element.optString(fields[0]).isEmpty()) {
                        inputs[0].setError(getString(R.string.error_entry));
                        return;
                    }
                    dismiss();
                    save(element);
                } catch (JSONException e) {
                    Debug.e(TAG, "JSONException " + e.getMessage());
                }
            });
        }
    }

    private class LineAdapter extends RecyclerView.Adapter<LineAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView subtitle;
            final MaterialButton edit;
            final MaterialButton delete;

            ViewHolder(View view) {
                super(view);
                ImageView icon = view.findViewById(R.id.imageView1);
                icon.setImageResource(getIcon());
                icon.setColorFilter(getResources().getColor(R.color.colorOnPrimaryContainer), PorterDuff.Mode.SRC_ATOP);
                title = view.findViewById(R.id.adapter_datas_title);
                subtitle = view.findViewById(R.id.adapter_datas_subtitle);
                edit = view.findViewById(R.id.editLog);
                delete = view.findViewById(R.id.deleteLog);
                view.findViewById(R.id.duplicateBtn).setVisibility(View.GONE);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_datas_2_lines_2_buttons, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            JSONObject item = items.get(position);
            holder.title.setText(item.optString(getFields()[0]));
            String subtitle = getSubtitle(item);
            holder.subtitle.setVisibility(subtitle.isEmpty() ? View.GONE : View.VISIBLE);
            holder.subtitle.setText(subtitle);
            holder.edit.setOnClickListener(v -> edit(item));
            holder.delete.setOnClickListener(v -> delete(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
