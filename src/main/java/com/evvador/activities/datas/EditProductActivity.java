/*
 * Loads a product by id, then by barcode, and otherwise builds a new one. It binds the product to
 * the layout and fills the other widgets from it and from the local rubrics and kitchen levels.
 * The lists behind the two spinners are kept in fields so toJSON can turn the selected positions
 * back into ids. initialPrice keeps the price shown, so a changed price can be told apart. Saving
 * checks the name, builds the JSON, sends it and, on a positive code, stores the server's object
 * locally and returns to the caller.
 */
package com.evvador.activities.datas;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.databinding.DataBindingUtil;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.databinding.LayoutEditProductBinding;
import com.evvador.datas.Category;
import com.evvador.datas.KitchenLevel;
import com.evvador.datas.Price;
import com.evvador.datas.Product;
import com.evvador.datas.ProductBarcode;
import com.evvador.datas.Rubric;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.taxes.TaxGrouping;
import com.evvador.dialogs.AlertView;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Product form. Extras: PRODUCT (id of the product to edit), product_barcode (a barcode: the
 * product that carries it is edited, else a new product gets it) and instant_edit. The names and
 * expiration are bound to the product; the price typed is given to every sale method of the
 * product. Valid sends the product to the server (POST /products/{id}), replaces it locally with
 * the server's answer and returns PRODUCT and BARCODE_PRODUCT.
 */
public class EditProductActivity extends MyAppCompatActivity {

    private static final String TAG = "EditProductActivity";

    private LayoutEditProductBinding binding;
    private Product product;
    private String barcode;
    private ArrayList<Rubric> rubrics;
    private ArrayList<KitchenLevel> kitchenLevels;
    private String initialPrice = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.layout_edit_product);
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.products);
            getSupportActionBar().setSubtitle(R.string.warning_internet_required);
        }
        // Options and menus are edited in their own screen.
        binding.tabLayout.setVisibility(View.GONE);
        binding.linearLayoutOptions.setVisibility(View.GONE);
        binding.linearLayoutFormula.setVisibility(View.GONE);
        binding.listViewSaleMethods.setVisibility(View.GONE);

        barcode = getIntent().getStringExtra("product_barcode");
        // -99 stands for no extra; a positive id wins over the barcode, which is then only added
        // as a reference.
        long idProduct = getIntent().getLongExtra("PRODUCT", -99);
        if (idProduct > 0) {
            product = MyApplication.getInstance().getDatabase().productHelper.get(idProduct, true);
        } else if (barcode != null) {
            product = MyApplication.getInstance().getDatabase().productHelper.get(barcode, true);
        }
        // Reached when neither extra is given or nothing local matches them; the barcode extra, if
        // any, is then shown as a reference of the new product.
        if (product == null) {
            product = newProduct();
        }
        binding.setProduct(product);
        fill();
        binding.btnItemValid.setOnClickListener(v -> save());
    }

    /**
     * A product of the first rubric, priced 0 in every sale method, with the rubric's tax grouping.
     */
    private Product newProduct() {
        // Id 0 marks the product as new: toJSON leaves out "id" and save sends 0 as the product
        // id.
        Product created = new Product(0, "", "", "", 0, new ArrayList<>(), false, false, false, new ArrayList<>(),
                0, 0, 0, "", Product.STANDARD_PRODUCT, false, false);
        ArrayList<Rubric> all = MyApplication.getInstance().getDatabase().rubricHelper.getAll(0);
        // With no rubric stored, the product keeps its default rubric and each price gets new
        // TaxGrouping(0).
        Rubric rubric = all.isEmpty() ? null : all.get(0);
        if (rubric != null) {
            created.setRubric(rubric.getId());
        }
        // One price of 0 is created per sale method, so the typed price later has a Price to go to
        // in each.
        for (SaleMethod saleMethod : MyApplication.getInstance().getDatabase().saleMethodHelper.getAll(0)) {
            created.getPrices().add(new Price(0, saleMethod.getId(), 0,
                    rubric != null ? rubric.getTaxGroupingForSaleMethod(saleMethod.getId()) : new TaxGrouping(0), true));
        }
        return created;
    }

    private void fill() {
        binding.editTextOrderName.setText(product.getOrderName());
        // Kept in a field because toJSON maps the spinner's selected position back to an index in
        // this list.
        rubrics = MyApplication.getInstance().getDatabase().rubricHelper.getAll(0);
        binding.spinner1.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, rubrics));
        // With no matching id, the spinner keeps its default selection.
        for (int i = 0; i < rubrics.size(); i++) {
            if (rubrics.get(i).getId() == product.getRubric()) {
                binding.spinner1.setSelection(i);
            }
        }
        kitchenLevels = MyApplication.getInstance().getDatabase().kitchenLevelHelper.get();
        // Position 0 is no kitchen level (id 0).
        kitchenLevels.add(0, new KitchenLevel(0, "#333333", getString(R.string.automatic_kitchen_level), -1));
        binding.spinnerKitchenLevel.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, kitchenLevels));
        for (int i = 0; i < kitchenLevels.size(); i++) {
            if (kitchenLevels.get(i).getId() == product.getId_kitchen_level()) {
                binding.spinnerKitchenLevel.setSelection(i);
            }
        }
        binding.checkBoxBlocked.setChecked(product.isBlocked());
        binding.checkBox1.setChecked(product.isFreePrice());
        if (!product.getPrices().isEmpty()) {
            // Only the first sale method's price is shown, as a string; for example 2.5f gives
            // "2.5", the text toJSON compares the typed price with.
            initialPrice = String.valueOf(product.getPrices().get(0).getPrice());
        }
        binding.editText3.setText(initialPrice);
        binding.editTextMinimumStock.setText(String.valueOf(product.getMinimumStock()));
        binding.pointFidelity.setText(String.valueOf(product.getPoints()));
        binding.pointValueFidelity.setText(String.valueOf(product.getFidelityPoints()));

        ArrayList<String> references = new ArrayList<>();
        for (ProductBarcode productBarcode : product.getBarcodeVariations()) {
            references.add(productBarcode.getReference());
        }
        // The barcode extra is added only if the product does not already carry it.
        if (barcode != null && !references.contains(barcode)) {
            references.add(barcode);
        }
        // An empty field is left at the end for a new reference; toJSON drops empty fields.
        references.add("");
        for (String reference : references) {
            TextInputEditText input = new TextInputEditText(this);
            input.setText(reference);
            binding.linearLayoutBarcodeInputLayout.addView(input);
        }
    }

    /**
     * A comma is taken as decimal point, so "3,5" gives 3.5; text that does not parse, including
     * empty text, gives the fallback.
     */
    private static float toFloat(CharSequence text, float otherwise) {
        try {
            return Float.parseFloat(text.toString().replace(',', '.'));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /**
     * The product as the server and the local catalogue read it.
     */
    private JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        if (product.getId() > 0) {
            json.put("id", product.getId());
        }
        json.put("name", product.getName());
        json.put("short_name", product.getShortName());
        json.put("order_name", binding.editTextOrderName.getText().toString().trim());
        // With an empty rubric list, the spinner has no valid position, so the product's own
        // rubric is sent.
        json.put("rubric", new JSONObject().put("id", rubrics.isEmpty() ? product.getRubric() : rubrics.get(binding.spinner1.getSelectedItemPosition()).getId()));
        json.put("archive", product.getArchived());
        json.put("free_price", binding.checkBox1.isChecked() ? 1 : 0);
        json.put("prestation_quantity", product.getPrestationQuantity());
        json.put("prestation_display", product.getPrestationDisplay());
        // The typed stock is truncated, so "4,7" is sent as 4; unreadable text sends the stored
        // minimum.
        json.put("minimum_stock", (int) toFloat(binding.editTextMinimumStock.getText(), product.getMinimumStock()));
        json.put("external_id", product.getExternalID() == null ? "" : product.getExternalID());
        json.put("product_type", product.getType());
        json.put("optional_selection", product.isOptionalSelection() ? 1 : 0);
        json.put("blocked", binding.checkBoxBlocked.isChecked() ? 1 : 0);
        json.put("account_id", product.getAccountId());
        json.put("id_kitchen_level", kitchenLevels.get(binding.spinnerKitchenLevel.getSelectedItemPosition()).getId());
        json.put("kitchen_suffix", product.getKitchenSuffix() == null ? "" : product.getKitchenSuffix());
        json.put("expiration", product.getExpiration());
        json.put("unit_measure", product.getUnitMeasure());
        json.put("unit_measure_value", String.valueOf(product.getUnitMeasureValue()));
        // Points are sent as the text of a float, so "3" becomes "3.0".
        json.put("points", String.valueOf(toFloat(binding.pointFidelity.getText(), product.getPoints())));
        json.put("fidelity_points", String.valueOf(toFloat(binding.pointValueFidelity.getText(), product.getFidelityPoints())));

        // A price typed (changed from the one shown) is given to every sale method; else each
        // sale method keeps its own.
        String typed = binding.editText3.getText().toString().trim();
        // For example, with "2.5" shown, typing "3" sets every sale method to 3.0. A blank field
        // or "2.5" leaves each price as it is. "2,5" counts as changed but parses back to 2.5.
        boolean priceChanged = !typed.isEmpty() && !typed.equals(initialPrice);
        JSONArray prices = new JSONArray();
        for (Price price : product.getPrices()) {
            if (priceChanged) {
                // This writes into the product's own Price objects before the server has answered.
                // Unreadable text keeps each price through the fallback.
                price.setPrice(toFloat(typed, price.getPrice()));
            }
            prices.put(price.toJSON());
        }
        json.put("prices", prices);

        JSONArray categories = new JSONArray();
        for (Category category : product.getCategories()) {
            categories.put(new JSONObject().put("id", category.getId()));
        }
        json.put("categories", categories);

        JSONArray barcodes = new JSONArray();
        for (int i = 0; i < binding.linearLayoutBarcodeInputLayout.getChildCount(); i++) {
            // Each child is one of the TextInputEditText fields that fill added, read in the same
            // order.
            String reference = ((TextInputEditText) binding.linearLayoutBarcodeInputLayout.getChildAt(i)).getText().toString().trim();
            if (!reference.isEmpty()) {
                // For a new product this is id 0; the answer's barcodes are given the real id in
                // onSuccess.
                barcodes.put(new JSONObject().put("reference", reference).put("id_product", product.getId()));
            }
        }
        json.put("barcode_variations", barcodes);
        return json;
    }

    private void save() {
        // The name is checked on the bound product, and the error is shown on editText2.
        if (product.getName() == null || product.getName().trim().isEmpty()) {
            binding.editText2.setError(getString(R.string.error_entry));
            return;
        }
        try {
            new ApiFulleAppsAsyncTask(this) {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        // A code of 0 or below is a refusal; the server's message is shown, or the
                        // generic retry text when there is none.
                        if (result.getInt("code") <= 0) {
                            AlertView.showError(result.optString("message", getString(R.string.error_retry)), EditProductActivity.this);
                            return;
                        }
                        // What is stored locally is the server's object, not the local product, so
                        // values the server sets or changes are kept.
                        JSONObject saved = result.getJSONObject("object");
                        long id = saved.getLong("id");
                        // A new product's barcodes get its id once the server has given it.
                        JSONArray barcodes = saved.getJSONArray("barcode_variations");
                        // Each barcode is rewritten with the id from the answer, replacing the 0
                        // sent for a new product.
                        for (int i = 0; i < barcodes.length(); i++) {
                            barcodes.getJSONObject(i).put("id_product", id);
                        }
                        MyApplication.getInstance().getDatabase().productHelper.insert(saved);
                        Intent intent = new Intent();
                        intent.putExtra("PRODUCT", id);
                        // This is the barcode extra as received, null when the screen was opened
                        // without one.
                        intent.putExtra("BARCODE_PRODUCT", barcode);
                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (JSONException e) {
                        Debug.e(TAG, "JSONException " + e.getMessage());
                        AlertView.showError(R.string.error_retry, EditProductActivity.this);
                    }
                }

                @Override
                public void onError() {
                    AlertView.showError(R.string.error_retry, EditProductActivity.this);
                }
            }.executeRoutine(new ApiFulleApps(this).updateProduct(Math.max(product.getId(), 0), toJSON()), getProgressDialog());
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the form without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
