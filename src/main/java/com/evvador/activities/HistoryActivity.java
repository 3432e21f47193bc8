/*
 * Shows the ticket history screen by hosting a HistoryFragment and passing it search text typed in
 * the action-bar SearchView, or entered with the Enter or Search key. It also takes results from
 * other screens for the ticket held in the static current field. When a client is picked, that
 * client is attached to the ticket, saved and redrawn, and a dialog offers invoicing or payment
 * editing. When a payment edit comes back successful, a toast is shown and the fragment is
 * refreshed.
 */
package com.evvador.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.activities_procedure.HistoryProcedure;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.clients.Client;
import com.evvador.datas.country.CountrySpecification;
import com.evvador.datas.list.ListDialogItem;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.fragments.HistoryFragment;
import com.evvador.manager.RequestCodeManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.SnackBarWrapper;
import com.evvador.utility.drawer_utility.MyIcons;

import java.util.ArrayList;

public class HistoryActivity extends MyAppCompatActivity implements KeyEvent.Callback {

    public static final String TAG = "HistoryActivity";
    private SearchView searchView;
    private HistoryFragment fragment;
    /**
     * Static ticket read in onActivityResult; it must be non-null when a PICK_CLIENT_REQUEST
     * result arrives, because getClient() is called on it without a check.
     */
    public static NoteTicket current;
    /**
     * Delegates to the hosted fragment, so it can only be used after onCreate has set the fragment
     * field.
     */
    public HistoryProcedure getHistoryProcedure() {
        return fragment.getHistoryProcedure();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // A first launch creates and attaches the fragment under the tag "historyFragment". After
        // recreation the fragment manager has already restored it, so it is found by that same
        // tag; if the two tag strings differ, fragment stays null.
        if (savedInstanceState == null) {
            fragment = HistoryFragment.newInstance();
            this.getSupportFragmentManager().beginTransaction().replace(R.id.history_fragment, fragment, "historyFragment").commit();
        }else
            fragment = (HistoryFragment) this.getSupportFragmentManager().findFragmentByTag("historyFragment");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Les options de menu à afficher dans la barre d'action
        getMenuInflater().inflate(R.menu.menu_history, menu);

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // searchView is only assigned here, so queryOnFragement and dispatchKeyEvent depend on the
        // options menu having been created.
        searchView =
                (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setQueryHint(getString(R.string.search_by_history));
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        // Returning false from both callbacks leaves the SearchView's default handling in place;
        // only a submit is forwarded to the fragment.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Debug.e("onQueryTextSubmit", query);
                queryOnFragement(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Debug.e("j'appuye sur la touche : ", newText);
                return false;
            }
        });
        // Clearing focus stops the field from grabbing the keyboard when the menu appears, and the
        // non-iconified mode keeps the text box open.
        searchView.clearFocus();
        searchView.setIconifiedByDefault(false);
        return true;
    }

    /**
     * After the fragment runs the search, the box is emptied with submit=false so that clearing it
     * does not start a second, empty search.
     */
    private void queryOnFragement(String query) {
        fragment.onClickOnSearch(query);
        searchView.setQuery("", false);
        searchView.clearFocus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:{
                this.onBackPressed();
                return true;
            }
            case R.id.action_help:{
                new MyAlertDialog(getString(R.string.help), getString(R.string.help_local_history), this, true, null).show();
                return true;
            }
            // Runs the query carried by the launching intent only when that intent is an
            // ACTION_SEARCH; every branch ends at the final return true.
            case R.id.menu_search:{
                Intent intent = getIntent();
                if(Intent.ACTION_SEARCH.equals(intent.getAction())){
                    String query = intent.getStringExtra(SearchManager.QUERY);
                    fragment.onClickOnSearch(query);
                }
            }

        }
        return true;
    }

    @Override
    public void onStart() {
        Debug.d(TAG, "onStart() is called");
        // Resets the shared static SnackBarWrapper.SNACKBAR_INVOICE value each time the screen
        // starts, before the superclass onStart.
        SnackBarWrapper.SNACKBAR_INVOICE = -99;
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) { // Important: RequestCode = départ, resultCode = retour
        super.onActivityResult(requestCode, resultCode, intent);


        // The null check covers a picker that returns no data. A missing CLIENT extra gives -1,
        // and an unknown cloud id gives a null client; either way nothing changes.
        if (requestCode == RequestCodeManager.PICK_CLIENT_REQUEST && intent != null) {
            long key = intent.getLongExtra("CLIENT", -1);
            final Client client = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(key);
            if (client == null) {
                return;
            }

            // A ticket that already has a client is left untouched, with no save and no dialog.
            if(current.getClient() != null){
                return; // Si client déjà défini, pas besoin de le faire !
            }

            // Association du client au ticket
            current.setClient(client);
            // The client is saved first, then the list adapter redraws so that the row shows the
            // new client.
            MyApplication.getInstance().getDatabase().noteHelper.updateClient(current);

            this.fragment.getAdapterForTickets().notifyDataSetChanged();

            ArrayList<MyListDialog.MyListOption> myListOptions = new ArrayList<>();

            // The invoice option is only added when the country allows invoicing; the payment edit
            // option is always present.
            if(CountrySpecification.canInvoice())
                myListOptions.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_GENERATE_INVOICE, getString(R.string.generate_invoice), null, MyIcons.Companion.getPrint()));
            myListOptions.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_EDIT_PAYMENT, getString(R.string.edit_payment), null, MyIcons.Companion.getEditSquare()));

            MyListDialog ld = new MyListDialog(this, myListOptions) {
                @Override
                public void onListItemClick(int clickedIndex) {
                    // clickedIndex is matched against the same CONTEXT_ constants used to build
                    // the options above.
                    if(clickedIndex == MyListDialog.MyListOption.CONTEXT_GENERATE_INVOICE){
                        HistoryActivity.this.fragment.getAdapterForTickets().preCreateInvoice(current);
                    }else if(clickedIndex == MyListDialog.MyListOption.CONTEXT_EDIT_PAYMENT){
                        // Opens MovementActivity in edit mode for this ticket id. Its result comes
                        // back under EDIT_PAYMENT_TICKET, to the branch below.
                        Intent paymentActivity = new Intent(this.getContext(), MovementActivity.class);
                        paymentActivity.putExtra("TICKET", current.idTicket);
                        paymentActivity.putExtra("EDIT_MODE", 1);
                        HistoryActivity.this.startActivityForResult(paymentActivity, RequestCodeManager.EDIT_PAYMENT_TICKET);
                    }
                }

                @Override
                public void onListItemClick(ListDialogItem item){

                }
            };
            ld.show();
        }else if (requestCode == RequestCodeManager.EDIT_PAYMENT_TICKET && resultCode == RESULT_OK && fragment != null) {
            Debug.d(TAG, "RequestCodeManager.EDIT_PAYMENT_TICKET");
            // Toast de validation d'édition du paiement !
            Toast.makeText(this, R.string.operation_success, Toast.LENGTH_SHORT).show();
            fragment.onRefresh();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled, so one press runs one search. Search and Enter submit
        // the current text and consume the event; every other key goes to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_SEARCH:
                case KeyEvent.KEYCODE_ENTER:
                    queryOnFragement(searchView.getQuery().toString());
                    return true;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
