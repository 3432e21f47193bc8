/*
 * Base dialog for choosing option products for one order line, with a quantity picker and a
 * comment field; subclasses decide through onValid and onNext what validating and starting the
 * next line do. The constructor wires the views and buttons, then LoadProducts fetches the options
 * for the line's product. It then either shows the dialog or, when there are none, validates the
 * line at once without showing it. Both OK buttons run valid(), which calls the static
 * checkCompulsory. That check, also used by the menu dialog, enforces each option category's
 * minimum and maximum, scaled by the line quantity.
 */
package com.evvador.dialogs.productoptions;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.productoptions.ChooseProductOptionAdapter;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.Category;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Orderable;
import com.evvador.dialogs.MyDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.manager.OrientationManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.NumberPickerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;

/**
 * abstract for create dialog product option
 */
public abstract class ChooseProductOptionDialog extends MyDialog {

    public static String TAG = "ChooseOptionDialog";

    private final Context ctx;
    /**
     * Filled by LoadProducts from the database and shared with the adapter; when it stays empty,
     * the dialog is never shown.
     */
    private final ArrayList<Orderable> options;
    private final RecyclerView listViewMenuProducts;
    private final EditText editTextComment;
    private final NumberPickerView numberPickerView;
    private final OrderDetail item;
    private boolean UPDATE = false;
    private ChooseProductOptionAdapter adapter;
    public static int MAX_QTY = -1;

    private class LoadProducts {
        public void execute() {
            // doInBackground is passed as the work step and onPostExecute as the step that
            // receives its result; the adapter only exists once the second has run.
            Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute);
        }

        protected boolean doInBackground() {
            options.addAll(MyApplication.getInstance().getDatabase().productCategoryHelper.getProducts(item.getOrderable(), 0L));
            return true;
        }

        /**
         * Returns null for Kotlin's Unit to fit the Observable callback; with no options, onValid
         * is called straight away and show() is skipped.
         */
        protected Unit onPostExecute(boolean s) {
            adapter = new ChooseProductOptionAdapter(ctx, item, options);
            listViewMenuProducts.setAdapter(adapter);
            if (options.isEmpty()) {
                onValid(UPDATE, item);
            } else {
                show();
            }
            return null;
        }
    }

    protected ChooseProductOptionDialog(Context ctx, OrderDetail item, boolean update, int maxQty) {
        super(ctx, View.inflate(ctx, R.layout.product_option_list, null), R.string.valid, R.string.valid_and_new, R.string.action_cancel);
        this.ctx = ctx;
        listViewMenuProducts = getView().findViewById(R.id.listViewMenuProducts);
        numberPickerView = getView().findViewById(R.id.numberPickerView);
        numberPickerView.setMaxQty(maxQty);
        // Lines for a product sold with decimals get a disabled quantity picker.
        if(item.getOrderable().getDecimals() > Orderable.NO_DECIMALS) {
            numberPickerView.setDisabled(true);
        }

        // The product name is shown as the title only on landscape 720p screens.
        if (OrientationManager.isLandscape720p(ctx)) {
            setTitle(item.getOrderable().getShortName());
        }
        editTextComment = getView().findViewById(R.id.editTextComment);
        editTextComment.setText(item.getComment());
        // The comment field takes no keyboard focus; tapping it opens a PromptDialog seeded with
        // the current text, and its OK copies the input back.
        editTextComment.setFocusable(false);
        editTextComment.setClickable(false);
        editTextComment.setOnClickListener(v -> new PromptDialog(ctx, R.string.comment, editTextComment.getText().toString(), InputType.TYPE_CLASS_TEXT, 0) {

            @Override
            public boolean onOkClicked(String input, boolean checked) {
                editTextComment.setText(input);
                return true;
            }
        }.show());

        numberPickerView.setValue(item.getQuantity());
        numberPickerView.setOnLessClickListener(view -> {
            // Lowering the quantity leaves room again, so "valid and new" comes back when there is a "new" step.
            if (maxQty != 1 && !update) {
                setNegativeVisibility(View.VISIBLE);
            }
            // Each step writes the picker value into the line and redraws the options, whose
            // adapter was built with the same line.
            item.setRQuantity(numberPickerView.getValue());
            adapter.notifyDataSetChanged();
        });
        numberPickerView.setOnMoreClickListener(view -> {
            // end reach ?
            if (maxQty > 1 && maxQty - numberPickerView.getValue() == 0) {
                setNegativeVisibility(View.GONE);
            }
            item.setRQuantity(numberPickerView.getValue());
            adapter.notifyDataSetChanged();
        });

        // A line limited to one unit, or one being updated, never starts with "valid and new"
        // offered.
        if (maxQty == 1 || update) {
            setNegativeVisibility(View.GONE);
        } else {
            setNegativeVisibility(View.VISIBLE);
        }

        setNeutralVisibility(View.VISIBLE);
        setPositiveVisibility(View.VISIBLE);

        // The line is validated, handed to onValid and the dialog closed first. Then a copy with
        // no options, quantity 1 and an empty comment goes to onNext along with the validated
        // quantity, e.g. 2 when two units were just added.
        setNegativeListener(v -> {
            if (valid()) {
                onValid(UPDATE, item);
                dismiss();

                try {
                    OrderDetail item2 = item.clone();
                    item2.setAttributes(new ArrayList<>());
                    item2.setRQuantity(1);
                    item2.setComment("");
                    onNext(item.getQuantity(), item2);

                } catch (CloneNotSupportedException e) {
                    Debug.e(TAG, "CloneNotSupportedException " + e.getMessage());
                }

            }
        });
        setNeutralListener(v -> ChooseProductOptionDialog.this.dismiss());
        setPositiveListener(v -> {
            if (valid()) {
                onValid(UPDATE, item);
                dismiss();
            }
        });

        // Header rows span the whole grid width and option cells take one column each, with the
        // column count read from the grid_options resource.
        GridLayoutManager gridLayoutManagerForProducts = new GridLayoutManager(ctx, ctx.getResources().getInteger(R.integer.grid_options));
        gridLayoutManagerForProducts.setOrientation(GridLayoutManager.VERTICAL);
        gridLayoutManagerForProducts.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isItemHeader(position) ? gridLayoutManagerForProducts.getSpanCount() : 1;
            }
        });
        listViewMenuProducts.setLayoutManager(gridLayoutManagerForProducts);
        listViewMenuProducts.setHasFixedSize(true);

        // options and item are set before LoadProducts starts, since both of its steps read them.
        options = new ArrayList<>();
        this.item = item;
        this.UPDATE = update;
        new LoadProducts().execute();

        // Keeps the soft keyboard hidden when the dialog opens; comments are typed in the prompt
        // instead.
        Objects.requireNonNull(get().getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * abstract for override when user press 'OK'
     *
     * @param UPDATE whether an existing line is being updated
     * @param item   is the selected option product
     */
    public abstract void onValid(boolean UPDATE, OrderDetail item);

    /**
     * abstract for override when user press 'next'
     * @param i    quantity of the validated line
     * @param item copy of the line to fill next
     */
    public abstract void onNext(int i, OrderDetail item);

    /**
     * validate with last min and max for each categories
     *
     * @return false if any error
     */
    private boolean valid() {
        Debug.d(TAG, "valid is called");
        // Reads the adapter's current picks. Only when every category is within bounds does the
        // line get the comment field's text and have its options replaced by these picks.
        ArrayList<OrderDetail> items = adapter.getOrderDetails();
        Category catError;
        if ((catError = checkCompulsory(item, items)) != null) {
            Toast.makeText(ctx, catError.getName() + " / " + ctx.getString(R.string.error_compulsory), Toast.LENGTH_LONG).show();
            return false;
        } else {
            item.setComment(editTextComment.getText().toString());

            item.setAttributes(items);

            return true;
        }
    }

    /**
     * check category min and max quantity
     *
     * @param product the line whose option categories are checked
     * @param details the selected options
     * @return the first category out of its bounds, or null
     */
    public static Category checkCompulsory(OrderDetail product, ArrayList<OrderDetail> details) {
        // Each option category of the product is checked in turn against the absolute sum of the
        // picked quantities in it. That sum must be at least the line quantity times the minimum,
        // and at most the larger of the line quantity and 1, times the maximum. Example: quantity
        // 2, minimum 1 and maximum 3 accept 2 to 6; quantity 0 needs nothing and still caps the
        // sum at 3.
        List<Category> categories = MyApplication.getInstance().getDatabase().productCategoryHelper.getCategories(product.getOrderable().getId());
        int count;
        for (Category category : categories) {
            count = 0;
            for (OrderDetail o : details) {
                if (category.getId() == o.getOrderable().getCategory())
                    count += Math.abs(o.getQuantity());
            }
            if (count < (product.getQuantity() * category.getMinQuantity())) {
                return category;
            }
            if (count > (Math.max(product.getQuantity(), 1) * category.getMaxQuantity())) {
                return category;
            }
        }
        return null;
    }
}
