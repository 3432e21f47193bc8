package com.evvador.activities.datas;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.dialogs.AlertView;
import com.evvador.fragments.EditClientAdvancePaymentFragment;
import com.evvador.fragments.EditClientBookingFragment;
import com.evvador.fragments.EditClientCreditFragment;
import com.evvador.fragments.EditClientGeneralFragment;
import com.evvador.fragments.EditClientLetteringFragment;
import com.evvador.fragments.EditClientPictureFragment;
import com.evvador.fragments.EditHistoryFidelity;
import com.evvador.http.MyHttpConnectionError;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client form. Extras: CLIENT (cloud id of the client to edit; none for a new client), TYPE
 * (0 person, 1 company, for a new client) and product_barcode (a reference to give the client).
 * The general tab edits the client; an existing client also gets his account tabs. Valid saves the
 * client on the server (POST /clients or /clients/{id}), stores the answer locally and returns its
 * cloud id as CLIENT.
 */
public class EditClientActivity extends MyAppCompatActivity {

    public static final String TAG = "EditClientActivity";

    private EditClientGeneralFragment generalFragment;
    private MaterialToolbar toolbar;
    private long idClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.client);
        }

        // The fragments read the same extras: CLIENT, TYPE and product_barcode.
        Bundle arguments = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        idClient = arguments.getLong("CLIENT");

        ItemHistoricAsset.Companion.ViewPagerAdapter adapter = new ItemHistoricAsset.Companion.ViewPagerAdapter(this);
        generalFragment = new EditClientGeneralFragment();
        addTab(adapter, generalFragment, arguments, R.string.general, R.drawable.ic_action_client);
        if (idClient > 0) {
            addTab(adapter, new EditClientCreditFragment(), arguments, R.string.client_credit, R.drawable.ic_action_money);
            addTab(adapter, new EditClientLetteringFragment(), arguments, R.string.letters, R.drawable.ic_action_money);
            addTab(adapter, new EditClientAdvancePaymentFragment(), arguments, R.string.advance_payments, R.drawable.ic_action_money);
            addTab(adapter, new EditClientPictureFragment(), arguments, R.string.client_pictures, R.drawable.ic_action_qrcode);
            if (MerchantAccount.Companion.getInstance().hasOption("RESERVE_GESTION")) {
                addTab(adapter, new EditClientBookingFragment(), arguments, R.string.bookings, R.drawable.ic_action_calendar);
            }
            if (MerchantAccount.Companion.getInstance().hasOption("FIDELITY_GESTION")) {
                addTab(adapter, new EditHistoryFidelity(), arguments, R.string.history_fidelity, R.drawable.ic_action_star);
            }
            initialize();
        }

        ViewPager2 viewPager = findViewById(R.id.viewpager);
        TabLayout tabs = findViewById(R.id.tabs);
        viewPager.setAdapter(adapter);
        // Every page stays alive, so the general tab keeps what was typed when another tab is open.
        viewPager.setOffscreenPageLimit(adapter.getItemCount());
        new TabLayoutMediator(tabs, viewPager, adapter::createTabIcon).attach();

        FloatingActionButton validButton = findViewById(R.id.floatingActionButton);
        validButton.setImageResource(R.drawable.check_icon_material);
        validButton.setOnClickListener(v -> _executeEditClient());
    }

    private void addTab(ItemHistoricAsset.Companion.ViewPagerAdapter adapter, Fragment fragment, Bundle arguments, int title, int icon) {
        fragment.setArguments(arguments);
        adapter.addFragment(fragment, getString(title), icon);
    }

    /**
     * Shows the client as stored locally: his name as title, his account as subtitle.
     */
    public void initialize() {
        Client client = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(idClient);
        if (client != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(client.getDisplayTitle());
            getSupportActionBar().setSubtitle(client.getAccountText(this));
        }
    }

    /**
     * Sends the client of the general tab, with its attributes, to the server. On success the
     * server's id is kept, the client is stored locally and returned to the caller.
     */
    public void _executeEditClient() {
        Client client = generalFragment.getClient();
        // The general tab loads an existing client from the server first: nothing to save before.
        if (client == null) {
            return;
        }
        JSONObject clientJSON = client.toJSON();
        try {
            clientJSON.put("client_attributes", generalFragment.getAttributesClients());
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
        try {
            new ApiFulleAppsAsyncTask(this) {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        if (result.getInt("code") > 0) {
                            client.setId(result.getLong("id"));
                            MyApplication.getInstance().getDatabase().clientHelper.insert(client);
                            Intent intent = new Intent();
                            intent.putExtra("CLIENT", client.getId());
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            AlertView.showError(MyHttpConnectionError.getErrorClientAPI(EditClientActivity.this, result.getString("message")), EditClientActivity.this);
                        }
                    } catch (JSONException e) {
                        AlertView.showError(R.string.error_retry, EditClientActivity.this);
                    }
                }

                @Override
                public void onError() {
                    AlertView.showError(R.string.error_retry, EditClientActivity.this);
                }
            }.executeRoutine(new ApiFulleApps(this).updateOrCreateClient(clientJSON), getProgressDialog());
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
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
