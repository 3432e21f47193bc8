/*
 * Shows a tabbed screen for setting up the shop's devices: printers, payment terminals, at most
 * one cash device and, with the right option, a kitchen screen, each page held by the nested pager
 * adapter. The floating button on the printers tab adds a printer. When a multipos client is
 * active, it first asks whether to add a local printer or one fetched from the multipos server
 * over a web socket. Between onResume and onPause a broadcast receiver passes multipos client
 * events to the callbacks below, which show or close dialogs. Back navigation checks the static
 * EDITED flag to decide between a plain back and a printer resync before finishing.
 */
package com.evvador.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.evvador.R;
import com.evvador.asynctask.multipos.WebSocketTask;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.list.ListDialogItem;
import com.evvador.dialogs.DialogTestPing;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.SettingsGoogleCloudPrint;
import com.evvador.fragments.devices.EditCashKeeper;
import com.evvador.fragments.devices.EditCashRecyclerFragment;
import com.evvador.fragments.devices.EditCashSpeedFragment;
import com.evvador.fragments.devices.EditRenvovexFragment;
import com.evvador.fragments.devices.EditGloryFragment;
import com.evvador.fragments.devices.EditPaymentTerminalFragment;
import com.evvador.fragments.devices.EditPrintersFragment;
import com.evvador.fragments.devices.EditScreenKitchen;
import com.evvador.manager.OrientationManager;
import com.evvador.manager.RequestCodeManager;
import com.evvador.multipos.BroadcastMultiPosClient;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.AccessMode;
import com.evvador.printing.DeviceType;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.printing.model.MyPrinter;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.drawer_utility.MyIcons;
import com.velrelin.CreditCardPaymentManager;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class DeviceActivity extends MyAppCompatActivity implements BroadcastMultiPosClientInterface {

    /**
     * Log tag, also used by the nested adapter because it is static.
     */
    public static String TAG = "DeviceActivity";

    /**
     * Client Multipos
     */
    private final BroadcastMultiPosClient clientReceiver = new BroadcastMultiPosClient(this, this);

    /**
     * Set to this in onCreate and used by dialogs, toasts and the coin acceptor lookup. It is null
     * before onCreate runs.
     */
    private Activity context;

    /**
     * Static, so it is shared by every instance of this activity. onCreate resets it to false.
     * When it is true, onBackPressed resynchronises printers instead of doing a plain back.
     */
    public static boolean EDITED;


    /**
     * Boite de dialogue attachée à l'activité
     */
    private MyAlertDialog myAlertDialog;

    /**
     * Visible only while the first tab, printers, is selected; see the tab listener below.
     */
    private FloatingActionButton floatingActionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EDITED = false;

        // On met notre xml en vue principale
        setContentView(R.layout.activity_device);

        context = this;

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        floatingActionButton = findViewById(R.id.floatingActionButton);
        ViewPager2 viewPager = findViewById(R.id.viewpager);
        TabLayout tabs = findViewById(R.id.tabs);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                // Tab order follows the addFragment calls. Printers is always position 0 and
                // payment terminals position 1, which the floating button and the "f0" lookup rely
                // on.
                ViewPagerAdapter adapterPayment = new ViewPagerAdapter(this);
                adapterPayment.addFragment(editPrintersFragment = new EditPrintersFragment(), getString(R.string.printers), R.drawable.ic_action_print_white);
                adapterPayment.addFragment(editPaymentTerminalFragment = new EditPaymentTerminalFragment(), getString(R.string.payment_terminals), R.drawable.ic_action_contactless);
                floatingActionButton.setOnClickListener(v -> {
                    // Acts only on page 0. The button is hidden on the other tabs, but this check
                    // still keeps it from adding a printer elsewhere.
                    if (viewPager.getCurrentItem() == 0) {
                        // With an active multipos client the user picks a remote or a local
                        // printer from a popup. Otherwise the local printer editor opens directly,
                        // the same call the popup's local entry makes.
                        if (MultiPosClientService.isMultiposClientActive(DeviceActivity.this)) {
                            showMenu(v);
                        }
                        else {
                            editPrintersFragment.openEditPrinterActivity(null, -99);
                        }
                    }
                });

        // At most one cash device tab is added. CashKeeper wins on any screen. The other devices
        // are offered only on 720p landscape, in the order Glory, Renvovex, CashSpeed, then the
        // generic coin acceptor.
        if (MerchantAccount.Companion.getInstance().hasOption("CASHKEEPER_RECYCLER_GESTION")) {
            adapterPayment.addFragment(new EditCashKeeper(context), getString(R.string.cashkeeper_title), R.drawable.ic_action_money);
        }
        else if (OrientationManager.isLandscape720p(context)) {
            if (MerchantAccount.Companion.getInstance().hasOption("GLORY_RECYCLER_GESTION")) {
                adapterPayment.addFragment(editGloryFragment = new EditGloryFragment(), getString(R.string.glory_coin_acceptor), R.drawable.ic_action_money);
            }
            else if (MerchantAccount.Companion.getInstance().hasOption("RENVOVEX_RECYCLER_GESTION")) {
                adapterPayment.addFragment(editRenvovexFragment = new EditRenvovexFragment(), getString(R.string.renvovex_coin_acceptor), R.drawable.ic_action_money);
            }
            else if (MerchantAccount.Companion.getInstance().hasOption("CASHSPEED_RECYCLER_GESTION")) {
                adapterPayment.addFragment(editCashSpeedFragment = new EditCashSpeedFragment(), getString(R.string.cashspeed_title), R.drawable.ic_action_money);
            }
            else {
                adapterPayment.addFragment(editCashRecyclerFragment = new EditCashRecyclerFragment(), getString(R.string.coin_acceptors), R.drawable.ic_action_money);
            }
        }
        // Appended last, so its position depends on the branch above. For example it is tab 3 when
        // a cash tab was added and tab 2 when none was.
        if (MerchantAccount.Companion.getInstance().hasKitchenDisplayOption()) {
            adapterPayment.addFragment(editScreenKitchen = new EditScreenKitchen(this), getString(R.string.screen_kitchen), R.drawable.ic_action_screen);
        }

        viewPager.setAdapter(adapterPayment);
        // At most four tabs can exist, so with a limit of 4 every page stays alive once created,
        // whichever tab is current.
        viewPager.setOffscreenPageLimit(4);
        // After a recreation the pager shows the pages that the fragment manager restored under
        // its tags "f" + position, without createFragment, so the printers page is that one.
        if (savedInstanceState != null) editPrintersFragment = (EditPrintersFragment) getSupportFragmentManager().findFragmentByTag("f0");

        // The mediator calls this lambda once per position, and the lambda fills the tab's title
        // and icon from the adapter's CONTENT list at the same index.
        new TabLayoutMediator(tabs, viewPager,
                (tab, position) -> {
                    Debug.d(TAG, "TabLayoutMediator "+position);
                    adapterPayment.createTabIcon(tab, position);
                }
        ).attach();

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Debug.d(TAG, "onTabSelected "+tab.getPosition());
                // Shows the add button only for the printers tab, position 0.
                if (tab.getPosition() == 0) floatingActionButton.show();
                else floatingActionButton.hide();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Debug.d(TAG, "onTabUnselected "+tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Debug.d(TAG, "onTabReselected "+tab.getPosition());
            }
        });
    }

    /**
     * Only the field for the cash device chosen in onCreate is assigned; the others stay null.
     * editPrintersFragment is the one later read by the popup, the remote printer list and
     * onStart.
     */
    private EditPrintersFragment editPrintersFragment;
    private EditGloryFragment editGloryFragment;
    private EditRenvovexFragment editRenvovexFragment;
    private EditCashSpeedFragment editCashSpeedFragment;
    private EditCashRecyclerFragment editCashRecyclerFragment;
    private EditScreenKitchen editScreenKitchen;
    private EditPaymentTerminalFragment editPaymentTerminalFragment;


    /**
     * Popup offering a remote or a local printer. It is only opened from the floating button when
     * a multipos client is active.
     */
    public void showMenu(View v) {
        PopupMenu popup = new PopupMenu(context, v);
        popup.getMenuInflater().inflate(R.menu.menu_printer_choice, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.action_printer_distant) {
                // The progress dialog opened here is closed on every outcome: a parsed response, a
                // parse failure, or no client service to send the task to.
                getProgressDialog().show();
                WebSocketTask webSocketTask = new WebSocketTask(WebSocketTask.getListPrinters()) {
                    @Override
                    public void onResponseCallback(JsonObject object) {
                        // The result touches dialogs and toasts, so its handling runs on the UI
                        // thread.
                        runOnUiThread(() -> {
                            try {
                                // Expects a body shaped like {"response":{"list":[...]}}. A
                                // missing "response" object makes this line throw, which the catch
                                // turns into a retry toast. A missing "list" only closes the
                                // progress dialog and shows nothing.
                                JsonArray jsonArray = object.getAsJsonObject("response").getAsJsonArray("list");
                                if (getProgressDialog() != null) getProgressDialog().dismiss();
                                if (jsonArray != null) {
                                    displayDistantPrinters(jsonArray);
                                }
                            } catch (Exception e) {
                                Debug.e(TAG, "Exception " + e.getMessage());
                                if (getProgressDialog() != null) getProgressDialog().dismiss();
                                Toast.makeText(context.getApplicationContext(), R.string.error_retry, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                };
                // Without a running client service the task is never sent, and the user gets the
                // same retry toast as on a bad response.
                if (MyApplication.getInstance().getMultiposClientservice() != null) {
                    MyApplication.getInstance().getMultiposClientservice().sendTask(getApplicationContext(), webSocketTask);
                } else {
                    if (getProgressDialog() != null) getProgressDialog().dismiss();
                    Toast.makeText(context.getApplicationContext(), R.string.error_retry, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            if (itemId == R.id.action_printer_local) {
                editPrintersFragment.openEditPrinterActivity(null, -99);
                return true;
            }
            // Any other menu item is left unhandled.
            return false;
        });
        popup.show();
    }

    /**
     * Affiche la liste des imprimantes distantes pour en ajouter une
     *
     * @param array JsonArray des imprimantes distantes
     */
    private void displayDistantPrinters(JsonArray array) {
        // An empty list returns silently, with no dialog and no message.
        if (array.size() > 0) {
            // Only MyPrinter fields marked with Gson's @Expose are read from the JSON; all others
            // keep their defaults.
            final ArrayList<MyPrinter> distantPrinters = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                    .fromJson(array.toString(), new TypeToken<ArrayList<MyPrinter>>() {
                    }.getType());

            ArrayList<MyListDialog.MyListOption> list = new ArrayList<>();
            for (int i=0; i<distantPrinters.size(); i++) {
                // Each remote printer is marked as Distant access, its remote id is copied into
                // originId, and its own id is set to 0 before it can be added.
                distantPrinters.get(i).access = AccessMode.Distant.toString();
                distantPrinters.get(i).originId = distantPrinters.get(i).id;
                distantPrinters.get(i).id = 0;
                // The option's index i matches its list position, which is how
                // onListItemClick(int) finds the printer again.
                list.add(new MyListDialog.MyListOption(i, distantPrinters.get(i).getName(), distantPrinters.get(i).getAddress(), MyIcons.Companion.getPrint()));
            }

            new MyListDialog(context, list) {
                @Override
                public void onListItemClick(int position) {
                    // Printers of type Ingenico are refused with a toast instead of being added.
                    if (distantPrinters.get(position).isType(DeviceType.Ingenico)) {
                        Toast.makeText(context, context.getString(R.string.impossible_operation), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        editPrintersFragment.addPrinter(distantPrinters.get(position), -99);
                    }
                }

                // The item-based click overload is not used here; only the position-based one
                // acts.
                @Override
                public void onListItemClick(ListDialogItem listItem) {

                }
            }.show();

        }
    }

    @Override
    public void onMultiposHandling(boolean show) {
        if (getProgressDialog() != null) {
            if (show) getProgressDialog().show();
            else getProgressDialog().dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is active only while the activity is resumed. RECEIVER_NOT_EXPORTED limits
        // it to broadcasts sent from inside the app, and the action string must match the one the
        // client service sends.
        ContextCompat.registerReceiver(this, clientReceiver, new IntentFilter("com.service.MultiPosClientService"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so each pause undoes exactly one registration.
        if (clientReceiver != null) unregisterReceiver(clientReceiver);
        super.onPause();
    }

    @Override
    public void onMultiposClientError(int code, String message) {
        Debug.d(TAG, "onError() is called");
        Debug.d(TAG, "code = " + code);
        Debug.d(TAG, "message = " + message);

        if (getProgressDialog() != null) getProgressDialog().dismiss();

        // Closes any earlier alert so only one multipos error dialog is on screen at a time.
        if (myAlertDialog != null && myAlertDialog.isShowing())
            myAlertDialog.dismiss();

        myAlertDialog = new MyAlertDialog(getString(R.string.error), message, this,
                () -> {
                    // For a failed connection, with the service present, the button restarts the
                    // socket and leaves this dialog open. Any other error code just closes it.
                    if (MyApplication.getInstance().getMultiposClientservice() != null && code == BroadcastMultiPosClient.ERR_FAILED_TO_CONNECT)
                        MyApplication.getInstance().getMultiposClientservice().startSocket();
                    else myAlertDialog.dismiss();
                    return null;
                });
        myAlertDialog.show();
    }

    @Override
    public void onMultiposClientRegistered(String name, long idClient) {
        Debug.d(TAG, "onMultiposClientRegistered() is called");

        // A successful registration clears a still-open error dialog, such as one left from a
        // failed connection.
        if (myAlertDialog != null && myAlertDialog.isShowing()) myAlertDialog.dismiss();

        Toast.makeText(this, getString(R.string.connection_multipos), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMultiposClientMessage(String message) {
        Debug.d(TAG, "onMultiposClientMessage() is called");

        Debug.d(TAG, "message = " + message);

        DeviceActivity activity = this;
        // Each message opens its own dialog in a local variable, not in the myAlertDialog field.
        // The error and registration handlers therefore never close it.
        runOnUiThread(() -> {
            MyAlertDialog myAlertDialog = new MyAlertDialog(getString(R.string.multipos), message, activity, null);
            myAlertDialog.setImageView(R.drawable.ic_message);
            myAlertDialog.show();

            Tools.ring(activity);
        });
    }

    /**
     * No action is needed on this screen for note events.
     */
    @Override
    public void onMultiposClientNotifyNotes() {

    }

    @Override
    public void onMultiposClientLockNote(long noteId, boolean locked) {

    }

    @Override
    public void onBackPressed() {
        // When devices were edited, the server service (if running) is asked to send the printer
        // sync. Then the print service is started, and its callback shows a toast, resets the
        // printers and finishes the activity. The activity only closes once that callback runs.
        if(EDITED) {
            if(MyApplication.getInstance().getMultiposServerService() != null) MyApplication.getInstance().getMultiposServerService().dispatch_printers_sync();
            PrintServiceManager.Companion.getInstance().startService(getApplicationContext(), printService -> {
                Toast.makeText(getApplicationContext(), getString(R.string.synchronization_printers), Toast.LENGTH_LONG).show();
                printService.resetPrinters();
                finish();
            });
        }
        else {
            // Nothing changed, so normal back handling applies.
            super.onBackPressed();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu m) {
        // Leaves the menu unchanged and always displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // The toolbar's up arrow goes through onBackPressed, so it follows the same resync rule as
        // the back key.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (itemId == R.id.ButtonSettingsGoogleCloudPrint) {
            dialogSettingsGooglePrint();
            return true;
        }
        if (itemId == R.id.testPing) {
            new DialogTestPing(this).show(getSupportFragmentManager(), "DIALOGTESTPING");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The card payment manager sees every result first. If it handles the result, nothing else
        // runs.
        if (CreditCardPaymentManager.getInstance().handleActivityResult(this, requestCode, resultCode, data)) {
            return;
        }

        // For the payment login request, result code 1 means the configuration was saved. Any
        // other code shows an error and switches the SUM_UP_GESTION preference off.
        if (requestCode == RequestCodeManager.LOG_WITH_SUMUP_INTENT_CODE) {
            if (resultCode == 1) Toast.makeText(this, R.string.saved_configuration, Toast.LENGTH_SHORT).show();
            else {
                Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
                LocalPreferenceManager.getInstance(this).putBoolean(LocalPreferenceConstant.SUM_UP_GESTION, false);
            }
        }
    }

    /**
     * Affichage de la boite de dialogue des paramètres Google Cloud Print
     */
    public void dialogSettingsGooglePrint(){
        new SettingsGoogleCloudPrint(this).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_printer, menu);
        return true;
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        try {
            // Events the coin acceptor claims for its widget skip normal dispatch; all others are
            // also dispatched normally. Either way, the returned value comes from the coin
            // acceptor.
            if (!MyApplication.getInstance().getCoinAcceptor(context).getIsWidgetEvent(event)) {
                super.dispatchTouchEvent(event);
            }
            return MyApplication.getInstance().getCoinAcceptor(context).getMotionEventFromSolvovex(event);

        } catch (Exception e) {
            // If the coin acceptor lookup or its checks throw, for example when no acceptor is
            // returned, the event is dispatched normally and reported as not consumed.
            super.dispatchTouchEvent(event);
            return false;
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Re-attaches the coin acceptor to this activity on every start, including returns from
        // other activities.
        if (MyApplication.getInstance().getCoinAcceptor(this) != null) {
            MyApplication.getInstance().getCoinAcceptor(this).setAndroidActivity(this);
        }

        // Reloads the printer list when coming back to a visible printers page, for example after
        // the printer editor closes.
        if (editPrintersFragment != null && editPrintersFragment.isVisible()) editPrintersFragment.refreshList();
    }

    @Override
    public void onMultiposClientSync() {

    }

    @Override
    public void onMultiposClientPrintersSync() {

    }

    @Override
    public void onMultiposClientSettingsSync() {

    }


    /**
     * Keeps two parallel lists, fragments and tab labels, where index i in both describes tab i.
     */
    public static class ViewPagerAdapter extends FragmentStateAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<TabHomeItem> CONTENT = new ArrayList<>();

        public static class TabHomeItem {
            public String title;
            public int drawable;

            public TabHomeItem(String title, int drawable) {
                this.title = title;
                this.drawable = drawable;
            }
        }

        /**
         * A position with no label entry is caught and logged, leaving that tab without text or
         * icon.
         */
        public void createTabIcon(TabLayout.Tab tab, int position) {
            try {
                tab.setText(CONTENT.get(position).title);
                tab.setIcon(CONTENT.get(position).drawable);
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        }

        /**
         * Private, so only this activity can build and fill it.
         */
        private ViewPagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public int getItemCount() {
            return mFragmentList.size();
        }

        /**
         * Must be called before the adapter is set on the pager, because the call order fixes each
         * tab's position.
         */
        private void addFragment(Fragment fragment, String title, int drawable) {
            CONTENT.add(new TabHomeItem(title, drawable));
            mFragmentList.add(fragment);
        }

        @Override
        public Fragment createFragment(int position) {
            // Returns the instance built in onCreate rather than a new one, so on a first creation
            // the activity's fragment fields refer to the pages actually shown.
            return mFragmentList.get(position);
        }

    }

    @Override
    public Activity getServerContext() {
        return this;
    }

}
