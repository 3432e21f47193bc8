/*
 * Edits a menu category in a full-screen dialog with two lists: the left one shows every product
 * from the query, optionally narrowed by rubric, and the right one holds the products chosen for
 * the category. Tapping a product on the left opens a PromptSpinnerDialog with the tax groupings.
 * On OK the product is added to the selected list. Tapping a selected row reopens that prompt, and
 * a long press removes the row after confirmation. Both lists share the same FormulaProduct
 * objects. On confirm the name, quantities, automatic flag, kitchen level and selected products
 * are written into the category and onValid is called.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.Category;
import com.evvador.datas.FormulaProduct;
import com.evvador.datas.KitchenLevel;
import com.evvador.datas.ParamQueryProduct;
import com.evvador.datas.Product;
import com.evvador.datas.Rubric;
import com.evvador.datas.taxes.TaxGrouping;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class DetailProductDialogTablet extends MyDialog {


    private final Context ctx;
    private final RecyclerView prodList;
    private final RecyclerView productListSelected;
    private final List<Rubric> rubrics;
    private final EditText sectionName;
    private final EditText sectionQty;
    private final EditText sectionMinQty;
    private final Spinner rubricSpinner;

    private final Spinner spinnerKichenLevel;
    private final List<KitchenLevel> kitchenLevelList;

    private final CheckBox selectAutomatic;

    private final ArrayList<FormulaProduct> products;
    /**
     * Products chosen for the category; this list, not products, is what the confirm handler
     * saves, and its entries are the same objects held in products.
     */
    private final ArrayList<FormulaProduct> productsSelected;
    private final Category category;

    /**
     * Replaced on every rubric selection by filterBy; it stays null until the spinner first
     * reports one.
     */
    private ProductAdapter productAdapter;
    private final ProductSelectedAdapter productAdapterListSelected;
    /**
     * Tax groupings with a -99 placeholder at index 0, passed to each prompt; assigned at the end
     * of the constructor and read only from click handlers, which run after it.
     */
    private final List<TaxGrouping> tvaCodes;

    /**
     * Called after a valid confirm, once the category has been updated, with the upper-cased name
     * and the parsed maximum quantity.
     */
    public abstract void onValid(String name, int qty);

    public DetailProductDialogTablet(Context context, Category cat) {
        super(context, View.inflate(context, R.layout.dialog_detail_product, null));
        category = cat;

        ctx = context;

        sectionName = getView().findViewById(R.id.editText_SectionName);
        sectionQty = getView().findViewById(R.id.editText_SectionQty);
        sectionMinQty = getView().findViewById(R.id.editText_SectionMinQty);

        rubricSpinner = getView().findViewById(R.id.spinner_rubric);

        prodList = getView().findViewById(R.id.product_list);

        prodList.setLayoutManager(new LinearLayoutManager(context));

        productListSelected = getView().findViewById(R.id.product_list_selected);

        productListSelected.setLayoutManager(new LinearLayoutManager(context));

        spinnerKichenLevel = getView().findViewById(R.id.spinnerKitchenLevel);
        selectAutomatic = getView().findViewById(R.id.selectAutomatic);

        // The checkbox starts from the category's stored flag and is copied back on confirm.
        selectAutomatic.setChecked(category.isAutomatic());

        kitchenLevelList = new ArrayList<>();
        // The -99 placeholder at index 0 offers no kitchen level; only ids above zero are saved,
        // so choosing it keeps the category's current level.
        kitchenLevelList.add(new KitchenLevel(-99, null, ctx.getResources().getString(R.string.no_kitchen_level), 0));
        kitchenLevelList.addAll(MyApplication.getInstance().getDatabase().kitchenLevelHelper.get());
        ArrayAdapter<KitchenLevel> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, kitchenLevelList);
        spinnerKichenLevel.setAdapter(adapter);

        if (category.getId_kitchen_level() > 0) {
            for (int i = 0; i < kitchenLevelList.size(); i++) {
                if (this.category.getId_kitchen_level() == kitchenLevelList.get(i).getId()) {
                    spinnerKichenLevel.setSelection(i);
                }
            }
        }

        products = new ArrayList<>();

        productsSelected = new ArrayList<>();
        productsSelected.clear();
        // This adapter wraps productsSelected itself, so adding or removing entries and calling
        // notifyDataSetChanged is enough to refresh the right-hand list.
        productAdapterListSelected = new ProductSelectedAdapter(ctx, productsSelected);
        productListSelected.setAdapter(productAdapterListSelected);
        productAdapterListSelected.notifyDataSetChanged();

        rubrics = MyApplication.getInstance().getDatabase().rubricHelper.getAll(0);
        rubrics.add(0, new Rubric(-99, ctx.getString(R.string.view_all_rubrics), ctx.getString(R.string.view_all_rubrics),null));
        ArrayAdapter<Rubric> adapterRubric = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, rubrics);
        adapterRubric.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rubricSpinner.setAdapter(adapterRubric);

        rubricSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Index 0 is the -99 all-rubrics entry, which filterBy treats as no filter.
                filterBy(rubrics.get(position).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        setNegativeListener(v -> dismiss());
        setPositiveListener(v -> {

            // Trimmed and upper-cased with the device locale, so "  soup " becomes "SOUP"; an
            // empty result shows the alert and nothing is saved.
            String name = sectionName.getText().toString().trim().toUpperCase(Locale.getDefault());
            if (name.isEmpty()) {
                AlertView.showAlert( ctx.getString(R.string.error), ctx.getString(R.string.error_entry), ctx, null);
                return;
            }

            int maxQuantity;
            try {
                // Empty or non-numeric text throws NumberFormatException, which shows the alert
                // and returns before the category is touched.
                maxQuantity = Integer.parseInt(sectionQty.getText().toString());
            } catch ( java.lang.NumberFormatException e) {
                AlertView.showAlert( ctx.getString(R.string.error), ctx.getString(R.string.error_entry), ctx, null);
                return;
            }

            int  minQuantity;
            try {
                minQuantity = Integer.parseInt(sectionMinQty.getText().toString());
            } catch ( java.lang.NumberFormatException e) {
                AlertView.showAlert( ctx.getString(R.string.error), ctx.getString(R.string.error_entry), ctx, null);
                return;
            }

            category.setName(name);
            category.setMinQuantity(minQuantity);
            category.setMaxQuantity(maxQuantity);
            // Products are rebuilt from productsSelected; an entry whose quantity is 0 is skipped.
            category.getProducts().clear();
            category.setAutomatic(selectAutomatic.isChecked());

            // Only ids above zero are copied, so picking the -99 placeholder keeps the category's
            // existing kitchen level.
            KitchenLevel kitchenLevel = (KitchenLevel) spinnerKichenLevel.getSelectedItem();
            if (kitchenLevel.getId() > 0)
                category.setId_kitchen_level(kitchenLevel.getId());

            for (FormulaProduct p : productsSelected)
                    if (p.getQuantity() > 0)
                        category.getProducts().add(p);

            onValid(name, maxQuantity);
            dismiss();
        });

        get().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Must run after productsSelected and its adapter are created above, since it fills that
        // list and notifies that adapter.
        setUpListProduct();
        setFullScreen();
        tvaCodes = MyApplication.getInstance().getDatabase().tvaCodeHelper.get();
        tvaCodes.add(0, new TaxGrouping(-99, ctx.getString(R.string.rubric_tva_code), null , null, 0, 0));
    }

    private void setUpListProduct() {
        sectionName.setText(category.getName());
        sectionQty.setText(String.valueOf(category.getMaxQuantity()));
        sectionMinQty.setText(String.valueOf(category.getMinQuantity()));

        ParamQueryProduct paramQueryProduct = new ParamQueryProduct();
        paramQueryProduct.setProductArchived(0L);
        paramQueryProduct.setRubric(-1);
        paramQueryProduct.setLimitRequest(-1);

        List<Product> productList = MyApplication.getInstance().getDatabase().productHelper.getProducts(paramQueryProduct);
        products.clear();
        // Each queried product becomes an entry with quantity 0 and this category's id.
        for (Product p : productList)
            products.add(new FormulaProduct(-99, p, 0, 0, category.getId(), -99));

        // Products already in the category go into the selected list
        List<FormulaProduct> formulaProducts = new ArrayList<>();
        for (FormulaProduct fp : category.getProducts()) {
            // Matches stay in products, so a product already in the category also appears on the
            // left; a tap on it there does nothing because productsSelected already contains that
            // same object.
            for (FormulaProduct product: products)
            {
                if (product.getProduct().getId() == fp.getProduct().getId())
                {
                    // Quantity 1 marks the entry for saving; the VAT group and points are copied
                    // from the stored entry, the points becoming the price.
                    product.setQuantity(1);
                    product.setVatGroup(fp.getVatGroup());
                    product.setPrice(fp.getPoints());
                    formulaProducts.add(product);
                }
            }
        }
        // Selected entries follow the order of category.getProducts(), e.g. category products [C,
        // A] give a selected list [C, A].
        productsSelected.addAll(0, formulaProducts);
        productListSelected.getAdapter().notifyDataSetChanged();
    }

    private void filterBy( long rubricId) {
        ArrayList<FormulaProduct> productsFiltered = new ArrayList<>();
        // Filtering by id 5 keeps only products whose rubric is 5; an id of zero or less hands the
        // adapter the products list itself rather than a copy.
        if( rubricId > 0) {
            for ( FormulaProduct p : products)
                if( p.getProduct().getRubric() == rubricId)
                    productsFiltered.add(p);
        } else {
            productsFiltered = products;
        }
        // A new adapter is built on every selection instead of updating the old one.
        productAdapter = new ProductAdapter(ctx, productsFiltered);
        prodList.setAdapter(productAdapter);
        productAdapter.notifyDataSetChanged();
    }

    /**
     * Shows one row per entry of the list it is given, either the whole products list or a rubric
     * subset.
     */
    private class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {

        private final List<FormulaProduct> products;

        private class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView textView;
            private final LinearLayout layout;

            public ViewHolder(View itemView) {
                super(itemView);

                textView =  itemView.findViewById(R.id.textView);
                layout = itemView.findViewById(R.id.linearLayoutProductList);
            }
        }

        ProductAdapter(Context context, List<FormulaProduct> objects) {
            products = objects;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product_list_categorie, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.textView.setText(products.get( holder.getAdapterPosition()).getProduct().getName());

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The position is read at click time, so the tap reaches the row's current
                    // entry.
                    FormulaProduct productChoosen = products.get(holder.getAdapterPosition());

                    // An entry already selected is ignored, so it can't be added twice.
                    if (!productsSelected.contains(productChoosen)) {

                        // The entry is added only from onOkClicked, so leaving the prompt without
                        // OK leaves it unselected.
                        new PromptSpinnerDialog(ctx, R.string.define_supplement_price, productChoosen, 12290, 2, tvaCodes) {
                            @Override
                            public void onOkClicked() {

                                // Quantity 1 is what lets the confirm handler keep this entry.
                                productChoosen.setQuantity(1);
                                productsSelected.add(productChoosen);

                                // Both lists are refreshed because they display the same entry
                                // objects.
                                productListSelected.getAdapter().notifyDataSetChanged();
                                prodList.getAdapter().notifyDataSetChanged();
                            }
                        }.show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

    }

    /**
     * Shows the chosen entries with name and supplement, backed directly by productsSelected.
     */
    private class ProductSelectedAdapter extends RecyclerView.Adapter<ProductSelectedAdapter.ViewHolder> {

        private final List<FormulaProduct> productSelected;

        private class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView name, supplement;
            private final LinearLayout linearLayout;

            public ViewHolder(View itemView) {
                super(itemView);

                linearLayout = itemView.findViewById(R.id.lineatLayoutProductSelected);
                name =  itemView.findViewById(R.id.name);
                supplement = itemView.findViewById(R.id.supplement);

            }
        }

        private ProductSelectedAdapter(Context context, List<FormulaProduct> objects) {
            productSelected = objects;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product_selected_categorie, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int boundPosition) {
            // The position is read once at bind time and captured by the click and long-click
            // listeners below.
            int position = holder.getAdapterPosition();

            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final FormulaProduct formulaProduct = productSelected.get(position);

                    // Reopens the prompt on the same entry, and on OK refreshes both lists so the
                    // supplement column shows the entry's current points.
                    new PromptSpinnerDialog(ctx, R.string.define_supplement_price, formulaProduct, 12290, 2, tvaCodes) {
                        @Override
                        public void onOkClicked() {

                            prodList.getAdapter().notifyDataSetChanged();
                            productListSelected.getAdapter().notifyDataSetChanged();
                            dismiss();
                        }
                    }.show();
                }
            });

            holder.linearLayout.setOnLongClickListener(v -> {

                final ConfirmDialog confirmDialog = new ConfirmDialog(R.string.valid, R.string.action_cancel,
                        ctx.getResources().getString(R.string.delete),
                        ctx.getResources().getString(R.string.confirm_delete), ctx) {
                    @Override
                    public void onValid() {
                        // Quantity 0 returns the entry to the state unchosen entries start in, so
                        // the save loop would skip it as well.
                        FormulaProduct formulaProduct = productSelected.get(position);

                        formulaProduct.setQuantity(0);
                        productSelected.remove(formulaProduct);
                        prodList.getAdapter().notifyDataSetChanged();
                        productListSelected.getAdapter().notifyDataSetChanged();
                        dismiss();
                    }

                    @Override
                    public void onCancel() {
                        dismiss();
                    }
                };
                confirmDialog.show();
                // Returning true consumes the long press, so no click follows it.
                return  true;
            });

            holder.name.setText(productSelected.get(position).getProduct().getName());
            // The supplement column shows the entry's points, formatted by Tools.roundDecimals.
            holder.supplement.setText(Tools.roundDecimals(ctx, productSelected.get(position).getPoints()));
        }

        @Override
        public int getItemCount() {
            return productSelected.size();
        }

    }
}
