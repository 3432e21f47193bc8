/*
 * Edits the current point of sale through a data-bound form and sends it to the server. The
 * PointOfSale object from PointOfSale.get() is bound to the layout and passed whole to the update
 * request, with its close month first copied from the spinner. A request whose result code is
 * above zero finishes the screen and starts a background re-read of the point of sale. A failed or
 * refused request keeps the screen open with an error.
 */
package com.evvador.activities.datas;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.databinding.DataBindingUtil;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.databinding.ActivityMyDatasInformationsBinding;
import com.evvador.datas.point_of_sale.PointOfSale;
import com.evvador.dialogs.AlertView;
import com.evvador.http.MyHttpConnection;
import com.evvador.http.Synchronization;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.utility.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The point of sale's informations (name, address, phones, website, reference, closing month,
 * mandatory client, online orders), bound to the form. Valid sends them to the server
 * (POST /points_of_sale/{id}) and reads the point of sale back into the local database.
 */
public class ItemInfoActivity extends MyAppCompatActivity {

    private static final String TAG = "ItemInfoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMyDatasInformationsBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_my_datas_informations);
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.my_point_of_sale);
            getSupportActionBar().setSubtitle(R.string.warning_internet_required);
        }
        // Without a point of sale there is nothing to show or send, so the screen closes and the
        // return keeps the rest of onCreate from using null.
        PointOfSale pointOfSale = PointOfSale.get();
        if (pointOfSale == null) {
            finish();
            return;
        }
        binding.setPointOfSale(pointOfSale);
        // The invoicing terms part of the shared layout is hidden here and is not edited.
        binding.InvoicingTermsLayout.setVisibility(View.GONE);

        binding.spinnerCloseMonth.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.Months)));
        // Months are 1 to 12, the spinner's positions 0 to 11.
        if (pointOfSale.getCloseMonth() > 0) {
            binding.spinnerCloseMonth.setSelection(pointOfSale.getCloseMonth() - 1);
        }

        binding.validBtn.setOnClickListener(v -> {
            // Spinner positions 0 to 11 become months 1 to 12, so position 11 saves 12. An unset
            // month (0) leaves the spinner at position 0, so saving stores 1.
            pointOfSale.setCloseMonth(binding.spinnerCloseMonth.getSelectedItemPosition() + 1);
            try {
                new ApiFulleAppsAsyncTask(this) {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // The server reports success as a code above zero; any other code shows
                        // its message, or the retry text when it has none.
                        if (result.optInt("code") > 0) {
                            // The re-read runs on its own thread with a fresh connection, so the
                            // activity finishes at once without waiting for the local copy to
                            // update.
                            new Thread(() -> Synchronization.getAssociedPointOfSale(ItemInfoActivity.this, new MyHttpConnection(ItemInfoActivity.this))).start();
                            finish();
                        } else {
                            AlertView.showError(result.optString("message", getString(R.string.error_retry)), ItemInfoActivity.this);
                        }
                    }

                    @Override
                    public void onError() {
                        AlertView.showError(R.string.error_retry, ItemInfoActivity.this);
                    }
                }.executeRoutine(new ApiFulleApps(this).updatePointOfSale(pointOfSale.getId(), pointOfSale.toJSON()), getProgressDialog());
            } catch (JSONException e) {
                // Building the request body from toJSON can fail; then no request is sent and only
                // the log records it.
                Debug.e(TAG, "JSONException " + e.getMessage());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
