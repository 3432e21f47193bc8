/*
 * Edits a menu category in a dialog. The name, maximum and minimum quantity fields are filled from
 * the category, and every product the query returns is listed, with the category's current
 * products moved to the top. A rubric spinner narrows that list through filterBy, which rebuilds
 * the list adapter on each selection. On confirm the inputs are checked, written back into the
 * category, and onValid is called before the dialog closes.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.ChooseMenuProductAdapter;
import com.evvador.datas.Category;
import com.evvador.datas.FormulaProduct;
import com.evvador.datas.KitchenLevel;
import com.evvador.datas.ParamQueryProduct;
import com.evvador.datas.Product;
import com.evvador.datas.Rubric;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public abstract class DetailProductDialogPocket extends MyDialog {

    public static final String TAG = "DetailProductDialogPocket";
    private final Context ctx;
    private final RecyclerView prodList;
    private final List<Rubric> rubrics;
    private final EditText sectionName;
    private final EditText sectionQty;
    private final EditText sectionMinQty;
    private final Spinner rubricSpinner;

    private final Spinner spinnerKichenLevel;
    private final List<KitchenLevel> kitchenLevelList;

    private final ArrayList<FormulaProduct> products;
    private final Category category;

    private ChooseMenuProductAdapter productAdapter;

    /**
     * Called after a valid confirm, once the category has been updated, with the upper-cased name
     * and the parsed maximum quantity.
     */
    public abstract void onValid(String name, int qty);

    public DetailProductDialogPocket(Context context, Category cat) {
        super(context, View.inflate(context, R.layout.dialog_detail_product, null));
        category = cat;

        ctx = context;

        sectionName = getView().findViewById(R.id.editText_SectionName);
        sectionQty = getView().findViewById(R.id.editText_SectionQty);
        sectionMinQty = getView().findViewById(R.id.editText_SectionMinQty);
        rubricSpinner = getView().findViewById(R.id.spinner_rubric);

        prodList = getView().findViewById(R.id.product_list);

        prodList.setLayoutManager(new LinearLayoutManager(context));

        spinnerKichenLevel = getView().findViewById(R.id.spinnerKitchenLevel);
        kitchenLevelList = new ArrayList<>();
        // A placeholder with id -99 sits at index 0 so the spinner can offer no kitchen level; the
        // confirm handler only copies ids above zero, so choosing it keeps whatever level the
        // category already had.
        kitchenLevelList.add(new KitchenLevel(-99, null, ctx.getResources().getString(R.string.no_kitchen_level), 0));
        kitchenLevelList.addAll(MyApplication.getInstance().getDatabase().kitchenLevelHelper.get());
        ArrayAdapter<KitchenLevel> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, kitchenLevelList);
        spinnerKichenLevel.setAdapter(adapter);

        // A category without a positive kitchen level keeps the placeholder selected; otherwise
        // the entry with the matching id is selected, e.g. id 3 found at index 2 selects index 2.
        if (category.getId_kitchen_level() > 0) {
            for (int i = 0; i < kitchenLevelList.size(); i++) {
                if (this.category.getId_kitchen_level() == kitchenLevelList.get(i).getId()) {
                    spinnerKichenLevel.setSelection(i);
                }
            }
        }

        products = new ArrayList<>();

        rubrics = MyApplication.getInstance().getDatabase().rubricHelper.getAll(0);
        // The leading -99 entry stands for all rubrics; filterBy treats any id of zero or less as
        // no filter.
        rubrics.add(0, new Rubric(-99, ctx.getString(R.string.view_all_rubrics), ctx.getString(R.string.view_all_rubrics),null));
        ArrayAdapter<Rubric> adapterRubric = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, rubrics);
        adapterRubric.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rubricSpinner.setAdapter(adapterRubric);

        rubricSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The product list only gets an adapter through filterBy, so it stays empty until
                // the spinner reports a selection.
                filterBy(rubrics.get(position).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        setNegativeListener(v -> dismiss());
        setPositiveListener(v -> {

            // The name is trimmed and upper-cased with the device locale, so "  soup " is stored
            // as "SOUP"; an empty result is refused.
            String name = sectionName.getText().toString().trim().toUpperCase(Locale.getDefault());
            if (name.isEmpty()) {
                AlertView.showAlert( ctx.getString(R.string.error), ctx.getString(R.string.error_entry), ctx, null);
                return;
            }

            int maxQuantity;
            try {
                // Empty or non-numeric text throws NumberFormatException, which shows the alert
                // and returns before anything is written.
                maxQuantity = Integer.parseInt(sectionQty.getText().toString());
            } catch ( java.lang.NumberFormatException e) {
                AlertView.showAlert( ctx.getString(R.string.error), ctx.getString(R.string.error_entry), ctx, null);
                return;
            }

            int minQuantity;
            try {
                minQuantity = Integer.parseInt(sectionMinQty.getText().toString());
            } catch ( java.lang.NumberFormatException e) {
                AlertView.showAlert( ctx.getString(R.string.error), ctx.getString(R.string.error_entry), ctx, null);
                return;
            }

            // The category is changed only after all three inputs pass, so a rejected confirm
            // leaves it as it was.
            category.setName(name);
            category.setMinQuantity(minQuantity);
            category.setMaxQuantity(maxQuantity);
            // The product list is rebuilt from scratch: only entries with a quantity above zero
            // are added back, so entries still at their starting quantity of 0 are left out.
            category.getProducts().clear();

            KitchenLevel kitchenLevel = (KitchenLevel) spinnerKichenLevel.getSelectedItem();
            if (kitchenLevel.getId() > 0)
                category.setId_kitchen_level(kitchenLevel.getId());

            for (FormulaProduct p : products)
                if (p.getQuantity() > 0)
                category.getProducts().add(p);

            onValid(name, maxQuantity);
            dismiss();
        });

        setUpProducts();
        Objects.requireNonNull(get().getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void filterBy( long rubricId) {
        ArrayList<FormulaProduct> productsFiltered = new ArrayList<>();
        // Filtering by id 5 keeps only products whose rubric is 5; otherwise the adapter is handed
        // the products list itself rather than a copy.
        if( rubricId > 0) {
            for ( FormulaProduct p : products)
                if( p.getProduct().getRubric() == rubricId)
                    productsFiltered.add(p);
        } else {
            productsFiltered = products;
        }
        productAdapter = new ChooseMenuProductAdapter(ctx, productsFiltered);
        prodList.setAdapter(productAdapter);
        productAdapter.notifyDataSetChanged();
    }

    private void setUpProducts() {
        sectionName.setText(category.getName());
        sectionQty.setText(String.valueOf(category.getMaxQuantity()));
        sectionMinQty.setText(String.valueOf(category.getMinQuantity()));

        ParamQueryProduct paramQueryProduct = new ParamQueryProduct();
        paramQueryProduct.setProductArchived(0L);
        paramQueryProduct.setRubric(-1);
        paramQueryProduct.setLimitRequest(-1);

        List<Product> productList = MyApplication.getInstance().getDatabase().productHelper.getProducts(paramQueryProduct);
        products.clear();
        // Each queried product becomes an entry with quantity 0 and this category's id, so nothing
        // starts as chosen.
        for (Product p : productList)
            products.add(new FormulaProduct(-99, p, 0, 0, category.getId(), -99));

        // Products already in the category are marked as chosen and moved to the top of the list
        List<FormulaProduct> formulaProducts = new ArrayList<>();
        for (FormulaProduct fp : category.getProducts()) {
            // An explicit Iterator lets matches be removed from products during the loop without a
            // ConcurrentModificationException.
            for (Iterator<FormulaProduct> iterator = products.iterator(); iterator.hasNext();) {
                FormulaProduct product = iterator.next();
                if (product.getProduct().getId() == fp.getProduct().getId()) {
                    // Quantity 1 lets the entry pass the quantity filter on confirm; the VAT group
                    // and the points of the stored entry are copied, the points becoming the
                    // price.
                    product.setQuantity(1);
                    product.setVatGroup(fp.getVatGroup());
                    product.setPrice(fp.getPoints());
                    iterator.remove();
                    formulaProducts.add(product);
                }
            }
        }

        // Matches are put back at the front in the order of category.getProducts(), e.g. products
        // [A, B, C] with category products [C] becomes [C, A, B].
        products.addAll(0, formulaProducts);
    }
}
