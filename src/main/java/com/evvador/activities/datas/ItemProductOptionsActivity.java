/*
 * Shows the product option groups stored in the local database as a grid of cards, and lets the
 * user add, edit, duplicate or delete them through a dialog. Saves and deletes go to the server
 * through Synchronization.operateNewAPI, and the results come back through one main-thread
 * Handler. After a successful add, the Handler runs a full category sync, and when that finishes
 * it reloads the grid from the database. After a delete, it removes the row locally and reloads.
 * The items list is shared with the grid adapter. The productOptionDialog field holds the open
 * editor so a success callback can close it.
 */
package com.evvador.activities.datas;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.datas.Category;
import com.evvador.datas.FormulaProduct;
import com.evvador.datas.ProductOption;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.MyDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.PromptOptionValueDialog;
import com.evvador.handler.EditDataHandler;
import com.evvador.http.MyHttpConnection;
import com.evvador.http.Synchronization;
import com.evvador.http._ProductCategorySync;
import com.evvador.preferences.GridSizeSettings;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemProductOptionsActivity extends MyAppCompatActivity {

    protected static String TAG = "ItemProductOptionsActivity";
    /**
     * The same activity, kept as a Context for dialogs, HTTP calls and string lookups inside
     * anonymous classes.
     */
    private Activity ctx;
    private Handler handler;
    private ProgressDialog progressDialog;
    /**
     * Backing list of the grid adapter. list() refills this same instance, so the adapter never
     * needs a new reference.
     */
    private List<Category> items;
    private LineAdapter adapter;
    /**
     * The editor dialog opened most recently. Each add, edit or duplicate replaces it, and onAdded
     * reads it to close the editor once the server accepts the save.
     */
    private ProductOptionDialog productOptionDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_item_detail_v7);
        final ItemProductOptionsActivity that = this;
        this.ctx = this;
        RecyclerView recyclerView = findViewById(android.R.id.list);
        FloatingActionButton fab = findViewById(R.id.btnItemAdd);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        fab.setOnClickListener(view -> {
            // A null category means a new option group. Its save later uses id -99, which edit()
            // sends as an ADD.
            productOptionDialog = new ProductOptionDialog(null);
            productOptionDialog.show();
        });
        items = new ArrayList<>();
        adapter = new LineAdapter() {
            @Override
            public void onEdit(Category category) {
                productOptionDialog = new ProductOptionDialog(category);
                productOptionDialog.show();
            }

            @Override
            public void onRemove(Category category) {
                delete(category);
            }
        };
        progressDialog = new ProgressDialog(that, null);
        // The column count comes from the user's grid size setting, so the list is a grid even
        // though the variable name says linear.
        GridLayoutManager linearLayoutManagerProducts = new GridLayoutManager(this, GridSizeSettings.getTPEColumns(this));
        linearLayoutManagerProducts.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManagerProducts);
        recyclerView.setAdapter(adapter);
        registerForContextMenu(recyclerView);

        // The Handler is bound to the main looper, so results posted from the sync thread started
        // in synchronize() reach these callbacks on the UI thread, where the dialogs and the
        // adapter can be touched.
        handler = new Handler(Looper.getMainLooper(), new EditDataHandler(that, progressDialog) {
            @Override
            public void onAdded(JSONObject jsonObject) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The editor is closed only on success. On an add error it stays open, so the user
                // keeps what was typed.
                if (productOptionDialog != null) {
                    productOptionDialog.dismiss();
                }
                try {
                    Debug.d(TAG, jsonObject.getJSONObject("object").toString());
                } catch (JSONException e) {
                    Debug.e(TAG, "JSONException " + e.getMessage());
                }
                // The saved row is not inserted locally. The categories are fetched again, and
                // onSynchronized then rebuilds the grid from the database.
                synchronize();
            }

            @Override
            public void onSynchronized(JSONObject jsonObject) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                list();
            }

            @Override
            public void onDeleted(JSONObject jsonObject) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    // The response must echo the request under "args". Its id is the one passed in
                    // delete(). If that key is missing, the error is logged and neither the local
                    // removal nor the reload happens.
                    MyApplication.getInstance().getDatabase().productCategoryHelper.remove(jsonObject.getJSONObject("args").getLong("id"));
                    list();
                } catch (JSONException e) {
                    Debug.e(TAG, "JSONException " + e.getMessage());
                }
            }

            @Override
            public void onSynchronizeError(JSONObject jsonObject) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Only the progress dialog is closed here. The grid keeps its last loaded content.
                AlertView.showAlert(that.ctx.getString(R.string.error), that.getString(R.string.error_synchronize), that.ctx, null);
            }

            @Override
            public void onAddError(JSONObject jsonObject) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    // The server's own "message" is shown when the response has one. Otherwise a
                    // generic retry text is shown.
                    AlertView.showAlert(that.ctx.getString(R.string.error), jsonObject.getString("message"), that.ctx, null);
                } catch (JSONException ignore) {
                    AlertView.showAlert(that.ctx.getString(R.string.error), that.getString(R.string.error_retry), that.ctx, null);
                }
            }

            @Override
            public void onShowMessage(int resString) {
            }
        });
        list();
    }

    /**
     * Duplicates an option group by cloning it and setting the id to -99, so saving the copy goes
     * through the ADD branch of edit() and creates a new record. If cloning fails, it is only
     * logged and no dialog opens.
     */
    public void duplicateOption(Category option) {
        try {
            Category copy = option.clone();
            copy.setId(-99L);
            productOptionDialog = new ProductOptionDialog(copy);
            productOptionDialog.show();
        } catch (CloneNotSupportedException e) {
            Debug.d(TAG, "CloneNotSupportedException " + e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Handle item selection
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.menu_help) {
            AlertView.showAlert(getString(R.string.help), getString(R.string.sections_options_help), ctx, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The category fetch runs on a new thread so the network call stays off the UI thread. Its
     * outcome comes back through the handler as onSynchronized or onSynchronizeError.
     */
    private void synchronize() {
        progressDialog.setTitle(getString(R.string.synchronization_in_progress));
        progressDialog.show();
        // The progress dialog shown above stays up until one of those handler callbacks closes it.
        new Thread(() -> _ProductCategorySync.get(ctx, new MyHttpConnection(ctx), handler)).start();
    }

    /**
     * Picks the request from the id: a positive id is an UPDATE of an existing record. Anything
     * else, such as the -99 used for new groups and duplicates, or 0, is sent as an ADD.
     */
    private void edit(Category category) {
        if (category.getId() > 0) {
            progressDialog.setTitle(getString(R.string.is_editing));
            progressDialog.show();
            Synchronization.operateNewAPI(this, "UPDATE", "/product_categories", handler, category.toJSON(), null);
        } else {
            progressDialog.setTitle(getString(R.string.adding_in_progress));
            progressDialog.show();
            Synchronization.operateNewAPI(this, "ADD", "/product_categories", handler, category.toJSON(), null);
        }
    }

    /**
     * Asks for confirmation before deleting. Only the category id is sent to the server, and the
     * local removal waits for onDeleted.
     */
    private void delete(Category category) {
        new ConfirmDialog(R.string.ok, R.string.action_cancel, category.getName(), getString(R.string.confirm_delete), ctx) {
            @Override
            public void onValid() {
                ItemProductOptionsActivity.this.progressDialog.setTitle(ItemProductOptionsActivity.this.getString(R.string.is_removing));
                ItemProductOptionsActivity.this.progressDialog.show();
                JSONObject parameters = new JSONObject();
                try {
                    // If building the parameters fails, the progress dialog shown above is not
                    // dismissed.
                    parameters.put("id", category.getId());
                    Synchronization.operateNewAPI(ItemProductOptionsActivity.this.ctx, "DELETE", "/product_categories", ItemProductOptionsActivity.this.handler, parameters, null);
                } catch (JSONException e) {
                    Debug.e("ConfirmDialog", "JSONException " + e.getMessage());
                }
            }

            @Override
            public void onCancel() {
            }
        }.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_options, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reloads the groups from the local database into the shared list and redraws every row. It is
     * called at startup and after each successful sync or delete.
     */
    public void list() {
        items.clear();
        items.addAll(MyApplication.getInstance().getDatabase().productCategoryHelper.getOptions(true));
        adapter.notifyDataSetChanged();
    }


    /**
     * Grid adapter over the activity's items. Edit and remove are left abstract so onCreate can
     * bind them to the dialog and to delete(). Duplicate calls the activity directly.
     */
    abstract class LineAdapter extends RecyclerView.Adapter<LineAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView1;
            MaterialCardView cardView;
            TextView textView;
            TextView textView2;
            MaterialButton editLog;
            MaterialButton deleteLog;
            MaterialButton duplicateBtn;

            ViewHolder(View itemView, Context context) {
                super(itemView);
                imageView1 = itemView.findViewById(R.id.imageView1);
                imageView1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_option));
                // Every row gets the same option icon, tinted with the theme's container colour.
                imageView1.setColorFilter(context.getResources().getColor(R.color.colorOnPrimaryContainer), PorterDuff.Mode.SRC_ATOP);

                cardView = itemView.findViewById(R.id.cv);
                textView = itemView.findViewById(R.id.adapter_datas_title);
                textView2 = itemView.findViewById(R.id.adapter_datas_subtitle);
                editLog = itemView.findViewById(R.id.editLog);
                deleteLog = itemView.findViewById(R.id.deleteLog);
                duplicateBtn = itemView.findViewById(R.id.duplicateBtn);
                duplicateBtn.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_datas_2_lines_2_buttons, viewGroup, false);
            return new ViewHolder(itemView, ItemProductOptionsActivity.this);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            Category item = items.get(i);
            // The subtitle lists the short names of the group's products, joined by ", ". For
            // example, two products with short names "A" and "B" give "A, B". With no products,
            // the subtitle is hidden instead.
            viewHolder.textView.setText(items.get(i).getName());
            ArrayList<String> productsName = new ArrayList<>();
            for (FormulaProduct formulaProduct : item.getProducts()) {
                productsName.add(formulaProduct.getProduct().getShortName());
            }
            if (productsName.isEmpty()) {
                viewHolder.textView2.setVisibility(View.GONE);
            } else {
                viewHolder.textView2.setVisibility(View.VISIBLE);
                viewHolder.textView2.setText(Tools.implode(", ", productsName));
            }
            if (viewHolder.editLog != null) {
                // Each listener looks up items.get(i) when clicked, so it acts on whatever row
                // sits at that index in the list at click time.
                viewHolder.editLog.setOnClickListener(view -> onEdit(items.get(i)));
            }
            if (viewHolder.deleteLog != null) {
                viewHolder.deleteLog.setOnClickListener(view -> onRemove(items.get(i)));
            }

            if (viewHolder.duplicateBtn != null) {
                viewHolder.duplicateBtn.setOnClickListener(view -> duplicateOption(items.get(i)));
            }


            // Stores the bound Category on the row view itself.
            viewHolder.itemView.setTag(item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public abstract void onEdit(Category object);

        public abstract void onRemove(Category object);
    }

    /**
     * Editor for one option group: its name, maximum and minimum quantity, the distinct-selection
     * flag, and a list of values, each with a name and a price. The same dialog serves for create,
     * edit and duplicate.
     */
    private class ProductOptionDialog extends MyDialog {

        private final ArrayList<ProductOption> options = new ArrayList<>();
        private EditText editText1, editText2, editTextMinQty;
        private final CheckBox checkBoxDistinctSelection;
        private final RecyclerView recyclerView;
        private final MyAdapter mAdapter;

        private ProductOptionDialog(Category option) {
            super(ItemProductOptionsActivity.this.ctx, View.inflate(ItemProductOptionsActivity.this.ctx, R.layout.product_option_dialog, null), R.string.valid, R.string.back, R.string.sections_options_add_value);
            if (option != null) {
                // Existing products become editable values. The product's short name becomes the
                // value name, and its points become the value price.
                for (FormulaProduct formulaProduct : option.getProducts()) {
                    options.add(new ProductOption(formulaProduct.getProduct().getShortName(), formulaProduct.getPoints()));
                }
            }
            setNeutralVisibility(View.VISIBLE);
            setNeutralListener(v -> new PromptOptionValueDialog(ItemProductOptionsActivity.this.ctx, R.string.sections_options_add_value) {
                @Override
                public boolean onOkClicked(String editText, float editText2) {
                    // Blank entries are ignored. Others are trimmed and upper-cased with the
                    // default locale, so " cheese " is added as "CHEESE".
                    if (!editText.trim().isEmpty()) {
                        ProductOptionDialog.this.options.add(new ProductOption(editText.trim().toUpperCase(Locale.getDefault()), editText2));
                        ProductOptionDialog.this.mAdapter.notifyDataSetChanged();
                    }
                    return true;
                }
            }.show());
            editText1 = getView().findViewById(R.id.editText1);
            editText2 = getView().findViewById(R.id.editText2);
            editTextMinQty = getView().findViewById(R.id.editTextMinQty);
            checkBoxDistinctSelection = getView().findViewById(R.id.checkBoxDistinctSelection);
            recyclerView = getView().findViewById(android.R.id.list);
            // Saving builds a new Category from the fields instead of changing the one passed in.
            // The dialog stays open until the handler's onAdded closes it.
            setPositiveListener(v -> {
                int qtyMax;
                try {
                    // An empty or non-numeric maximum falls back to 1. For example, a blank field
                    // gives qtyMax = 1.
                    qtyMax = Integer.parseInt(editText2.getText().toString());
                } catch (NumberFormatException e) {
                    Debug.d("MyDialog", "NumberFormatException " + e.getMessage());
                    qtyMax = 1;
                }
                int qtyMin;
                try {
                    // An empty or non-numeric minimum falls back to 0. No check is made that it is
                    // not above the maximum.
                    qtyMin = Integer.parseInt(editTextMinQty.getText().toString());
                } catch (NumberFormatException e) {
                    Debug.d("MyDialog", "NumberFormatException " + e.getMessage());
                    qtyMin = 0;
                }
                // Keeps the original id when editing, or -99 for a new group, which decides
                // between UPDATE and ADD in edit(). The false and 0L arguments are always the same
                // constants here.
                Category newOption = new Category(option != null ? option.getId() : -99L, editText1.getText().toString(), qtyMax, checkBoxDistinctSelection.isChecked(), false, 0L, qtyMin);
                newOption.setOptions(options);
                ItemProductOptionsActivity.this.edit(newOption);
            });
            setNegativeListener(v -> {
                dismiss();
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(ItemProductOptionsActivity.this.ctx));
            mAdapter = new MyAdapter(options);
            recyclerView.setAdapter(mAdapter);
            // The form is prefilled only when a group was passed in. A new group starts with empty
            // fields.
            if (option != null) {
                editText1.setText(option.getName());
                editText2.setText(String.valueOf(option.getMaxQuantity()));
                editTextMinQty.setText(String.valueOf(option.getMinQuantity()));
                checkBoxDistinctSelection.setChecked(option.isDistinctSelection());
            }
            // on masque le clavier virtuel à l'ouverture de la fenêtre
            Objects.requireNonNull(get().getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        /**
         * Adapter over the dialog's value list. It stores the same list instance the dialog adds
         * to, so a new value shows up after notifyDataSetChanged.
         */
        public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

            private final ArrayList<ProductOption> options;

            public class ViewHolder extends RecyclerView.ViewHolder {

                public View view;
                public TextView mTextViewName, mTextViewPrice, mTextViewQty;

                public ViewHolder(View v) {
                    super(v);
                    this.view = v;
                    mTextViewName = v.findViewById(android.R.id.text1);
                    mTextViewPrice = v.findViewById(R.id.price);
                    mTextViewQty = v.findViewById(R.id.quantity);
                }
            }

            public MyAdapter(ArrayList<ProductOption> options) {
                this.options = options;
            }

            @Override
            public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_option_square, parent, false);
                return new MyAdapter.ViewHolder(v);
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                // Tapping a value asks for confirmation, then removes it. The position is read
                // again when the confirmation runs, so it matches the list as it stands at that
                // moment.
                holder.view.setOnClickListener(v -> {
                    AlertView.confirmAlert(R.string.ok,
                            R.string.action_cancel,
                            ItemProductOptionsActivity.this.getString(R.string.delete),
                            ItemProductOptionsActivity.this.getString(R.string.confirm_delete),
                            ItemProductOptionsActivity.this.ctx, new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    MyAdapter.this.options.remove(holder.getAdapterPosition());
                                    MyAdapter.this.notifyDataSetChanged();
                                    return null;
                                }
                            }, null);
                });
                // Values have no quantity, so a dash is shown. The price is shown as a surcharge:
                // a "+", the amount formatted by Tools.roundDecimals, then the merchant's currency
                // symbol.
                holder.mTextViewQty.setText("-");
                holder.mTextViewName.setText(options.get(position).getName());
                holder.mTextViewPrice.setText("+" + Tools.roundDecimals(ItemProductOptionsActivity.this.ctx, options.get(position).getPrice()) + MerchantAccount.Companion.getInstance().currency.getSymbol());
            }

            @Override
            public int getItemCount() {
                return options.size();
            }
        }

    }
}
