/*
 * Runs the home screen of the till, but only after a login check; otherwise it hands over to the
 * login screen and finishes. On a logged-in start it builds the toolbar, the side drawer and the
 * tab pager of sale methods. It also starts the multi-device server or client service and reacts
 * to their broadcasts and callbacks, for example by locking notes, refreshing lists, retrying
 * connections and syncing printers and settings. Drawer entries, menu items, scanned barcodes and
 * card reads all lead to screens or dialogs, each behind its own permission, licence or
 * open-service check. Sync and logout results come back as messages on a main-thread Handler, and
 * start, close and version changes are written to the fiscal audit trail.
 */
package com.evvador.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.drabenia.CashlessListIconDialog;
import com.drabenia.CashlessManager;
import com.evvador.R;
import com.evvador.activities.datas.ClientActivity;
import com.evvador.activities.datas.EditClientActivity;
import com.evvador.activities.datas.ItemListActivity;
import com.evvador.activities_procedure.HomeProcedure;
import com.evvador.adapter.HomePagerAdapter;
import com.evvador.asynctask.EndDayTask;
import com.evvador.asynctask.GetNotificationsTask;
import com.evvador.asynctask.InitOrderablesTask;
import com.evvador.asynctask.LoadSmTask;
import com.evvador.asynctask.clients.GetClientRefTask;
import com.evvador.asynctask.clients.GetFulleClientRefTask;
import com.evvador.asynctask.multipos.GetNoteTask;
import com.evvador.asynctask.multipos.GetServiceTask;
import com.evvador.asynctask.multipos.GetTableTask;
import com.evvador.asynctask.multipos.SyncPrinterTask;
import com.evvador.asynctask.multipos.SyncSettingTask;
import com.evvador.database.CashFundHelper;
import com.evvador.datas.Asset;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.Service;
import com.evvador.datas.UpdateLink;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.datas.country.Country;
import com.evvador.datas.list.ListDialogItem;
import com.evvador.datas.logs.UserLog;
import com.evvador.dialogs.AboutDialog;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ClientNumberManagement;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.LicenceRestrictedDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.NewVersionDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.TransferNoteDialog;
import com.evvador.dialogs.TypeFormDialog;
import com.evvador.dialogs.WebViewDialog;
import com.evvador.dialogs.helpdesk.AskSupportDialog;
import com.evvador.http.Synchronization;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.interfaces.asknumberphone.CallbackForAskNumberPhone;
import com.evvador.manager.BlockDeviceManager;
import com.evvador.manager.CheckCardManager;
import com.evvador.manager.DisplayScreenManager;
import com.evvador.manager.GiftCardManager;
import com.evvador.manager.JoinNoteManager;
import com.evvador.manager.LogManager;
import com.evvador.manager.PermissionManager;
import com.evvador.manager.ServiceHandler;
import com.evvador.manager.ServiceManager;
import com.evvador.multipos.BroadcastMultiPosClient;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.multipos.MultiPosServerService;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.presentations.internals.GetSlideShowTask;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.printing.model.MyPrinter;
import com.evvador.tools.BarCodeScannerIntent;
import com.evvador.tools.IntentResult;
import com.evvador.tools.MemoryUsageMonitor;
import com.evvador.tools.SSOLinkGenerator;
import com.evvador.tools.Tools;
import com.evvador.utility.AnalyticsManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.NumericKeyboardView;
import com.evvador.utility.SnackBarWrapper;
import com.evvador.utility.StockUtility;
import com.evvador.utility.TabUpdateNoteInterface;
import com.evvador.utility.drawer_utility.MyDrawerIcons;
import com.evvador.utility.drawer_utility.MyDrawerUtility;
import com.evvador.utility.drawer_utility.MyIcons;
import com.google.zxing.integration.android.IntentIntegrator;
import com.velrelin.CreditCardPaymentManager;
import com.velrelin.mypos.MyPosGlassPayment;
import com.velrelin.mypos.MyPosPayment;
import com.lordera.FiveStarsDialog;
import com.branono.devicerecognizer.POSDevices;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gallavio.GallaVioManager;
import com.mikepenz.crossfader.Crossfader;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.holder.ColorHolder;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.widget.AccountHeaderView;
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView;
import com.mikepenz.materialdrawer.widget.MiniDrawerSliderView;
import com.fenlalio.MyPosSlaveManager;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;
import com.pax.NeptingAndroidPaymentManager;
import com.pax.PaxDeviceManager;
import com.pellato.PellatoDisplay;
import com.sunmi.SunmiNFCManager;
import com.sunmi.SunmiPOSUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the home screen and receives callbacks from several sources: the multi-device client
 * broadcast receiver, the tabs that report badge counts, the barcode pipeline and automatic
 * logout. Its fields are set up in onCreate only when a user is logged in, so the other callbacks
 * assume that setup has run.
 */
public class HomeActivity extends MyAppCompatActivity implements BroadcastMultiPosClientInterface, TabUpdateNoteInterface, BarcodeHandlerInterface, AutomaticLogOutInterface {
    public static final String TAG = "HomeActivity";
    /**
     * Pending-sync requests that are checked on each onStart. When a flag is true, the matching
     * sync runs then. lSynchronize and lSynchronizePrinters set their own flag back to false
     * before they work, so a request is consumed once.
     */
    public static boolean MULTIPOS_CLIENT_SYNC;
    public static boolean MULTIPOS_PRINTERS_SYNC;
    public static boolean MULTIPOS_SETTINGS_SYNC;

    /**
     * These values become the identifiers of the drawer items. The drawer click listener, the
     * badge updates and the mini drawer all find items by them, so each value must stay unique
     * within the drawer.
     */
    public final static int FLASH_INFO = 0;
    public final static int STATISTICS = 1;
    public final static int HISTORY = 2;
    public final static int ORDERS = 3;
    public final static int BACK_OFFICE = 4;
    public final static int MULTIPOS = 5;
    public final static int MY_DATAS = 6;
    public final static int MY_CLIENTS = 7;
    public final static int CASH_OVERFLOW = 9;
    public final static int STOCK = 10;
    public final static int BOOKINGS = 11;
    public final static int HISTORY_CB_RECEIPT = 12;
    public final static int MODULES = 13;

    private ViewPager2 viewPager;

    /**
     * Comes from the layout and can be null when the layout has no keyboard view. That null is
     * passed to HomePagerAdapter as a flag, and launchOrderActivity reads the keyboard only inside
     * a try block.
     */
    public NumericKeyboardView numericKeyboardView;

    /**
     * Set only in the logged-in branch of onCreate. After a redirect to login it stays null, and
     * every later use depends on the logged-in path having run.
     */
    private HomeActivity ctx;

    /**
     * Shared with LoadSmTask, which fills it in the background. The barcode and card flows use the
     * first entry as the default sale method for a new note, and they check that the list is not
     * empty first.
     */
    public List<SaleMethod> saleMethodsList;
    protected HomePagerAdapter homePagerAdapter;
    public Button serviceActionBtn;
    private Button serviceBtn;
    private View cashDrawerBtn;
    protected CalendarView calendar;
    protected AlertDialog dialog;
    private ProgressDialog progressDialog;
    protected MemoryUsageMonitor memoryUsageMonitor;

    /**
     * The one multi-device error dialog. onMultiposClientError dismisses any dialog already
     * showing before it builds a new one, and a successful registration dismisses it, so stacked
     * dialogs never pile up.
     */
    private MyAlertDialog myMultiPosAlertDialog = null;

    // Navigation Drawer
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private MaterialDrawerSliderView myDrawer;
    private MiniDrawerSliderView miniResult;
    private AccountHeaderView headerResult;
    private Crossfader<?> crossFader;

    private ServiceHandler serviceHandler;

    /**
     * Kept so that generateDrawerMenu can give the drawer header and the crossfader their restored
     * state. onSaveInstanceState writes that state into the bundle.
     */
    private Bundle savedInstanceState = null;
    /**
     * Kept after it runs because onActivityResult looks at its checkCardManager to find out
     * whether the gift-check prompt is waiting for a scanned reference.
     */
    private LoadSmTask loadSmTask;
    private MaterialButtonToggleGroup materialButtonToggleGroup;

    /**
     * Created only once. _initSlider can run many times, and this guard stops the toggle group
     * from collecting duplicate listeners.
     */
    private MaterialButtonToggleGroup.OnButtonCheckedListener onButtonCheckedListener;

    /**
     * Counts the automatic reconnection attempts after a connect failure. onStart sets it back to
     * zero, and onMultiposClientError stops scheduling retries once it reaches five.
     */
    private int multiposAttempts = 0;

    @Override
    public void onMultiposClientMessage(String message) {
        Debug.d(TAG, "onMultiposClientMessage() is called");
        Debug.d(TAG, "message = " + message);
        HomeActivity activity = this;
        (this).runOnUiThread(() -> {
            MyAlertDialog alertDialog = new MyAlertDialog(getString(R.string.multipos), message, activity, null);
            alertDialog.setImageView(R.drawable.ic_message);
            alertDialog.show();
            Tools.ring(activity);
        });
    }

    @Override
    public void onMultiposClientError(int code, String message) {
        Debug.d(TAG, "onMultiposClientError() is called");
        Debug.d(TAG, "code = " + code);
        Debug.d(TAG, "message = " + message);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (myMultiPosAlertDialog != null && myMultiPosAlertDialog.isShowing()) {
            myMultiPosAlertDialog.dismiss();
        }

        // A retry only makes sense while a client service exists and the code is a connection
        // failure or a too-many-connections error. In that case the dialog's confirm action
        // restarts the socket. Any other error gets a plain dialog with no action.
        if (MyApplication.getInstance().getMultiposClientservice() != null && (code == BroadcastMultiPosClient.ERR_FAILED_TO_CONNECT || code == BroadcastMultiPosClient.ERR_TOO_MANY_CONNECTIONS)) {
            myMultiPosAlertDialog = new MyAlertDialog(getString(R.string.multipos), message, ctx, () -> {
                MyApplication.getInstance().getMultiposClientservice().startSocket();
                return null;
            }, true);

            // Automatic retries run 300 ms apart, while the counter is below five. For example,
            // counts 0, 1, 2, 3 and 4 each schedule a restart and add one, so after five failures
            // only the manual Retry button remains, until onStart sets the counter back to zero.
            if (multiposAttempts < 5)
                new Handler().postDelayed(() -> {
                            Debug.d(TAG, "postDelayed");
                            multiposAttempts++;
                            MyApplication.getInstance().getMultiposClientservice().startSocket();
                        }
                        , 300);
        } else {
            myMultiPosAlertDialog = new MyAlertDialog(getString(R.string.multipos), message, ctx, null);
        }

        // For connection errors the dialog offers three stacked choices: retry, which is the
        // positive button, open settings, and log out through homeProcedure.
        if (code == BroadcastMultiPosClient.ERR_FAILED_TO_CONNECT || code == BroadcastMultiPosClient.ERR_TOO_MANY_CONNECTIONS) {
            myMultiPosAlertDialog.setNegativeVisibility(View.VISIBLE);
            myMultiPosAlertDialog.setNeutralVisibility(View.VISIBLE);
            myMultiPosAlertDialog.setPositiveButton(R.string.retry, null);
            myMultiPosAlertDialog.setNeutralButton(R.string.settings, null);
            myMultiPosAlertDialog.setNegativeButton(R.string.log_out, null);

            myMultiPosAlertDialog.setNegativeListener(view -> homeProcedure._askLogOut());
            myMultiPosAlertDialog.setNeutralListener(this::lSettings);
            myMultiPosAlertDialog.setButtonsVertical();
        } else if (code == BroadcastMultiPosClient.ERR_NOT_SAME_MULTIPOS_VERSION) {
            myMultiPosAlertDialog.setNegativeVisibility(View.VISIBLE);
            myMultiPosAlertDialog.setPositiveVisibility(View.GONE);
            myMultiPosAlertDialog.setNegativeButton(R.string.log_out, null);

            myMultiPosAlertDialog.setNegativeListener(view -> homeProcedure._askLogOut());

            UpdateLink update = UpdateLink.Companion.getUpdate(this);
            if (update != null) {
                myMultiPosAlertDialog.setNeutralVisibility(View.VISIBLE);
                myMultiPosAlertDialog.setNeutralButton(R.string.update_version, null);
                myMultiPosAlertDialog.setNeutralListener(view -> update.launch(this));
            }
            myMultiPosAlertDialog.setButtonsVertical();
        }

        myMultiPosAlertDialog.setImageView(R.drawable.ic_multipos);
        myMultiPosAlertDialog.show();
    }

    @Override
    public void onMultiposHandling(boolean b) {
        if (progressDialog != null)
            if (b)
                progressDialog.show();
            else
                progressDialog.dismiss();
    }

    @Override
    public void onMultiposClientLockNote(long idNote, boolean lock) {
        Debug.d(TAG, "onMultiposClientLockNote() is called");
        Debug.d(TAG, "idNote = " + idNote);
        Debug.d(TAG, "locked = " + lock);

        homePagerAdapter.lockInFragment(this, HomePagerAdapter.ID_LEVEL_1, idNote, lock);
        homePagerAdapter.lockInFragment(this, HomePagerAdapter.ID_LEVEL_2, idNote, lock);
    }

    @Override
    public void onMultiposClientRegistered(String deviceName, long idLog) {
        Debug.d(TAG, "onMultiposClientRegistered() is called");
        if (myMultiPosAlertDialog != null && myMultiPosAlertDialog.isShowing())
            myMultiPosAlertDialog.dismiss();

        Toast.makeText(this, getString(R.string.connection_multipos), Toast.LENGTH_SHORT).show();
        if (homePagerAdapter != null)
            homePagerAdapter.onTabSelected(viewPager.getCurrentItem());

        lSynchronizePrinters();
        lSynchronizeSettings();
    }

    @Override
    public void onMultiposClientNotifyNotes() {
        Debug.d(TAG, "onMultiposClientNotifyNotes() is called");
        if (homePagerAdapter != null) {
            if (MultiPosClientService.isMultiposClientActive(ctx))
                homePagerAdapter.onTabSelected(viewPager.getCurrentItem());
            else {
                homePagerAdapter.refreshInFragment(this, HomePagerAdapter.ID_LEVEL_1);
                homePagerAdapter.refreshInFragment(this, HomePagerAdapter.ID_LEVEL_2);
            }
        }
    }

    /**
     * Reads the "json" extra, takes its "request" object and routes by "action" and "type". For
     * example, {"request":{"action":"update","type":"lock","id_note":12,"locked":true}} leads to
     * onMultiposClientLockNote(12, true). A missing key or bad JSON throws, and the catch logs it,
     * so a malformed broadcast is dropped.
     */
    private final BroadcastReceiver serverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Debug.d(TAG, "onReceive multiPosServerService is called");
                Debug.d(TAG, "" + intent.getStringExtra("json"));
                JsonObject jsonObject = new GsonBuilder().create().fromJson(intent.getStringExtra("json"), JsonElement.class).getAsJsonObject().getAsJsonObject("request");

                if (jsonObject.get("action").getAsString().equals("update") && jsonObject.get("type").getAsString().equals("notify_notes")) {
                    Debug.d(TAG, "onReceive notify_notes");
                    onMultiposClientNotifyNotes();
                } else if (jsonObject.get("action").getAsString().equals("update") && jsonObject.get("type").getAsString().equals("lock")) {
                    Debug.d(TAG, "onReceive lock");
                    onMultiposClientLockNote(jsonObject.get("id_note").getAsLong(), jsonObject.get("locked").getAsBoolean());
                }

            } catch (Exception e) {
                Debug.d(TAG, "Exception " + e.getMessage());
            }
        }
    };

    /**
     * Registered in onResume and unregistered in onPause, alongside serverReceiver, so
     * multi-device events only reach the activity while it is in the foreground.
     */
    private final BroadcastMultiPosClient clientReceiver = new BroadcastMultiPosClient(this, this);

    /**
     * Used for the settings screen. When settings returns RESULT_OK, the sale methods, drawer
     * items and pager are rebuilt and the orientation is applied again, so the home screen picks
     * up the changed settings.
     */
    ActivityResultLauncher<Intent> someActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Debug.d(TAG, "someActivityResultLauncher");
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Debug.d(TAG, "StartActivityForResult Activity.RESULT_OK");
                    resetHomeScreen();
                    setOrientation();
                }
            });
    /**
     * Bound to the main looper, so sync results handled by IncomingHandlerCallback can touch views
     * directly. lSynchronize passes it to Synchronization.synchronizeAll.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new IncomingHandlerCallback());
    private HomeProcedure homeProcedure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;

        if (!LoginActivity.isLogged(this)) {
            launchLoginActivity();
        } else {
            GetSlideShowTask.Companion.setPaths(null);
            setContentView(R.layout.activity_home);
            ctx = this;

            // Toolbar
            MaterialToolbar toolbar = findViewById(R.id.toolbar_top);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setHomeButtonEnabled(true);
            }

            //Sinon le drawerLayout n'existe pas et cela provoque un crash
            if (findViewById(R.id.coordinator) != null) {
                Debug.d(TAG, "findViewById(R.id.drawerLayout) != null");
                // The coordinator view is treated as the DrawerLayout, and the toggle ties it to
                // the toolbar. onResume calls syncState on this toggle whenever it exists.
                actionBarDrawerToggle = new ActionBarDrawerToggle(this, findViewById(R.id.coordinator), toolbar, R.string.open, R.string.close_application);
                // Set the drawer toggle as the DrawerListener
                ((DrawerLayout) findViewById(R.id.coordinator)).addDrawerListener(actionBarDrawerToggle);

                // An expired account gets a dark-red snackbar that stays until it is dismissed. It
                // is anchored to the coordinator, so it is only shown when that view exists.
                if (Tools.isExpired()) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinator), String.format(getString(R.string.expired_account), getString(R.string.app_name)), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.dark_red)));
                    snackbar.show();
                }
            }

            LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.STOCK_CLOUD_CHECK_NOTE, true);
            AnalyticsManager.INSTANCE.initialize(ctx);

            cashDrawerBtn = findViewById(R.id.button_cash_drawer);
            serviceBtn = findViewById(R.id.button_service);
            serviceActionBtn = findViewById(R.id.button_action_service);

            viewPager = findViewById(R.id.pager);
            if (viewPager != null) {
                // ViewPager2 keeps four pages on each side of the current one created. That keeps
                // neighbouring sale-method tabs in memory while the user switches between them.
                viewPager.setOffscreenPageLimit(4);
                // This listener and the toggle-group listener mirror each other: button index
                // equals page index. A page change checks the matching button. If there is no
                // button at that index, or the group has not been found yet, the exception is only
                // logged.
                viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        Debug.d(TAG, "onPageSelected " + position);
                        try {
                            materialButtonToggleGroup.check(materialButtonToggleGroup.getChildAt(position).getId());

                            if (MultiPosClientService.isMultiposClientActive(ctx))
                                homePagerAdapter.onTabSelected(position);
                        } catch (Exception e) {
                            Debug.e(TAG, "Exception " + e.getMessage());
                        }
                    }
                });
            }

            // NumericKeyboardView (clavier numérique)
            numericKeyboardView = findViewById(R.id.MyKeyboardView);
            if (numericKeyboardView != null) {
                // The keyboard is hidden when no sale method uses keyboard input, so
                // launchOrderActivity then reads an empty entry.
                if (!MyApplication.getInstance().getDatabase().saleMethodHelper.hasSmKeyboard()) {
                    numericKeyboardView.setVisibility(View.GONE);
                }
            }

            saleMethodsList = new ArrayList<>();

            // Barre de progression
            progressDialog = new ProgressDialog(this, null);
            homeProcedure = new HomeProcedure(this);

            // Runs only on a fresh start and not on recreation. It clears the logged operator and
            // connects the utility service on some device models, so a rotation keeps the current
            // operator.
            if (savedInstanceState == null) {
                MyApplication.getInstance().getUserLogManager().setLoggedOperator(getBaseContext(), null);
                if (POSDevices.INSTANCE.isSunmiD1() || POSDevices.INSTANCE.isSunmiT1() || POSDevices.INSTANCE.isSunmiT1Mini() || POSDevices.INSTANCE.isSunmiD2Mini()) {
                    SunmiPOSUtility.getInstance().connect(getApplicationContext());
                }
            }

            MyApplication.getInstance().initFirebaseMessaging();
            MyApplication.getInstance().initSumUP(this);

            // Server mode wins over client mode. A client service that is already running is not
            // restarted; it gets a settings sync instead.
            if (MultiPosServerService.isMultiposServerActive(this))
                MyApplication.getInstance().startMultiposServerService();
            else {
                if (MultiPosClientService.isMultiposClientActive(this)) {
                    if (MyApplication.getInstance().getMultiposClientservice() == null) {
                        MyApplication.getInstance().startMultiposClientservice();
                    } else {
                        lSynchronizeSettings();
                    }
                }

            }

            // The path is built from external storage, then the app name in upper case with every
            // non-word character removed, then "_RESSOURCES_" and the login. For example, an app
            // name "My Shop" with login 42 gives ".../MYSHOP_RESSOURCES_42".
            MyApplication.MAIN_DIRECTORY = Environment.getExternalStorageDirectory() + File.separator + getApplicationContext().getString(R.string.app_name).toUpperCase(Locale.getDefault()).replaceAll("\\W", "") + "_RESSOURCES_" + MyApplication.getInstance().getLogin();
            MyApplication.setINFORMATIONS();

            if (POSDevices.INSTANCE.isSunmiPocket()
                    || POSDevices.INSTANCE.isSunmiT1()
                    || POSDevices.INSTANCE.isSunmiS2()
                    || POSDevices.INSTANCE.isSunmiT2()
                    || POSDevices.INSTANCE.isSunmiD1()
                    || POSDevices.INSTANCE.isSunmiT1Mini()
                    || POSDevices.INSTANCE.isSunmiD2Mini()
                    || POSDevices.INSTANCE.isSunmiV3Mix())
                MyApplication.getInstance().getSunmiServiceInstance();

            // The toolbar navigation icon expands or collapses the crossfader. The
            // android.R.id.home menu branch does the same.
            toolbar.setNavigationOnClickListener(view -> {
                if (crossFader != null)
                    crossFader.crossFade();
            });

            // Passing true starts the synchronizer service here; killServices passes false to stop
            // it.
            MyApplication.getInstance().executeSynchronizerService(true);

            if (GallaVioManager.Companion.getInstance().isEligible())
                GallaVioManager.Companion.getInstance().connect(this.getApplicationContext());

            if (POSDevices.INSTANCE.isSunmiP2()) {
                MyApplication.getInstance().sunmiNFCManager = new SunmiNFCManager(this.getApplicationContext());
            }

            // The service buttons first reflect the last opened service. After that, the
            // ServiceHandler's onChange calls updateService whenever the service opens or closes.
            updateService(MyApplication.getInstance().getDatabase().serviceHelper.getLastOpenedService(false));
            serviceHandler = new ServiceHandler(HomeActivity.this) {
                @Override
                public void onChange(Service service) {
                    updateService(service);
                }
            };

            try {
                // The versionCode is kept as a string and compared with the stored
                // CURRENT_VERSION. On the first run the stored value is empty, so it differs. The
                // new value is saved and a software-version audit line is written once for each
                // new version.
                String currentVersion = String.valueOf(ctx.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                getSupportActionBar().setTitle(ctx.getString(R.string.app_name));

                String deviceName = LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.DEVICE_NAME, "");
                // The subtitle is the device name, with " / " and the multi-device label added in
                // client mode.
                String subTitle = MultiPosClientService.isMultiposClientActive(this) ? deviceName + " / " + getString(R.string.multipos) : deviceName;
                getSupportActionBar().setSubtitle(subTitle);

                String lastVersion = LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.CURRENT_VERSION, "");
                if (!lastVersion.equals(currentVersion)) {
                    LocalPreferenceManager.getInstance(ctx).putString(LocalPreferenceConstant.CURRENT_VERSION, currentVersion);
                    HashMap<String, String> datas = new HashMap<>();
                    datas.put("data_1", currentVersion);
                    MyApplication.getInstance().getTracing().addFiscalLawOperation(this, NF525_Events.AUDIT_SOFTWARE_VERSION, TracingDatabaseManager.getJsonLine(this, NF525_Events.AUDIT_SOFTWARE_VERSION, datas).toString());
                }
            } catch (NullPointerException | PackageManager.NameNotFoundException e) {
                Debug.e(TAG, "NullPointerException | NameNotFoundException", e);
            }

            // A terminal-start audit line with an empty data map is written on every logged-in
            // onCreate.
            HashMap<String, String> datas = new HashMap<>();
            MyApplication.getInstance().getTracing().addFiscalLawOperation(ctx, NF525_Events.AUDIT_TERMINAL_START, TracingDatabaseManager.getJsonLine(ctx, NF525_Events.AUDIT_TERMINAL_START, datas).toString());

            // Only one button gets the listener, and serviceActionBtn takes precedence.
            // Tools.blockButton is applied before the service dialog opens.
            if (serviceActionBtn != null) {
                serviceActionBtn.setOnClickListener(view -> {
                    Tools.blockButton(serviceActionBtn);
                    serviceHandler._execute(ctx, null);
                });
            } else if (serviceBtn != null) {
                serviceBtn.setOnClickListener(view -> {
                    Tools.blockButton(serviceBtn);
                    serviceHandler._execute(ctx, null);
                });
            }

            // The rating prompt needs three things: the build flag, an installed store app and
            // non-client mode. A negative rating opens the support request dialog. Any failure
            // while the prompt is set up is logged and ignored.
            if (getResources().getBoolean(R.bool.has_play_store)) {
                if (Tools.isApplicationInstalled(this, Tools.PLAY_STORE_PACKAGE)) {
                    // Demander d'évaluer l'application
                    try {
                        // Uniquement pour les non MultiPosClient
                        if (!MultiPosClientService.isMultiposClientActive(this)) {
                            Debug.d(TAG, "FiveStarsDialog");
                            FiveStarsDialog fiveStarsDialog = new FiveStarsDialog(this, "", R.string.valid, R.string.later, R.string.back);
                            fiveStarsDialog
                                    .setRateText(ctx.getString(R.string.rate_application, getString(R.string.app_name)))
                                    .setTitle(ctx.getString(R.string.rate_application_title))
                                    .setForceMode(false)
                                    .setNegativeReviewListener(null)
                                    .setReviewListener(null)
                                    .showAfter(20);

                            fiveStarsDialog.setNegativeReviewListener(rating -> {
                                AskSupportDialog askSupportDialog = new AskSupportDialog(ctx);
                                askSupportDialog.show();
                            });
                        }
                    } catch (Exception e) {
                        Debug.e(TAG, "Exception " + e.getMessage());
                    }
                }
            }

            // With logs enabled, memory use is sampled every 1000 × 60 × 15 = 900000 ms, that is
            // every 15 minutes. onDestroy stops the monitor.
            if (LocalPreferenceManager.getInstance(getApplicationContext()).getBoolean(LocalPreferenceConstant.activateLogs, false)) {
                memoryUsageMonitor = new MemoryUsageMonitor(getApplicationContext());
                memoryUsageMonitor.startMonitoring(1000 * 60 * 15);
            }

            if (POSDevices.INSTANCE.isPellato()) {
                PellatoDisplay.getInstance().initData(this);
                PellatoDisplay.getInstance().connect(this);
            }

            // The drawer must exist before resetHomeScreen fills it.
            generateDrawerMenu();
            resetHomeScreen();

            if (NeptingAndroidPaymentManager.isEligible(this)) {
                NeptingAndroidPaymentManager.Companion.getInstance().login(this);
            }

        }
    }

    /**
     * Rebuilds the parts of the home screen that depend on settings. Sale methods are reloaded in
     * the background into the shared list, the drawer items are regenerated and a new pager
     * adapter is created. onCreate calls it, and so does a successful return from settings.
     */
    private void resetHomeScreen() {
        Debug.d(TAG, "resetHomeScreen() is called");
        loadSmTask = new LoadSmTask(this, saleMethodsList);
        loadSmTask.execute();
        generateMaterialDrawerSliderView();

        // on affiche la première page de la pagerView
        _initSlider();
        if (cashDrawerBtn != null) {
            if (LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.enableCashDrawer, false)) {
                cashDrawerBtn.setVisibility(View.VISIBLE);
                // The manual cash-drawer action sits behind permission 33. It starts the print
                // service and asks it to open the drawer once the service is available.
                cashDrawerBtn.setOnClickListener(view -> PermissionManager.execute(HomeActivity.this, 33, () -> PrintServiceManager.Companion.getInstance().startService(getApplicationContext(), service -> service.cashDrawerManual())));
            } else {
                cashDrawerBtn.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        _updateSlider();
        ContextCompat.registerReceiver(this, serverReceiver, new IntentFilter("com.service.MultiPosServerService"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, clientReceiver, new IntentFilter("com.service.MultiPosClientService"), ContextCompat.RECEIVER_NOT_EXPORTED);

        //Sinon le drawerLayout n'existe pas et cela provoque un crash
        if (actionBarDrawerToggle != null) {
            Debug.d(TAG, "actionBarDrawerToggle.syncState()");
            actionBarDrawerToggle.syncState();
        }

        if (crossFader != null) {
            if (crossFader.isCrossFaded()) {
                Debug.d(TAG, "crossFader.crossFade()");
                crossFader.crossFade();
            }
        }

        Debug.d(TAG, "onResume() is finished");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyPosSlaveManager.getInstance().onRequestPermissionsResult(this, requestCode);
    }

    /**
     * Appelé à chaque démarrage de l'Activité.
     */
    @Override
    public void onStart() {
        // Per-start state is reset here: the join-note selection and the retry counter. Badges and
        // the customer display are then refreshed before the gate checks run.
        super.onStart();
        multiposAttempts = 0;
        JoinNoteManager.Companion.getInstance().reset();

        updateBookingsNumber();
        updateOrdersNumber();

        if (LocalPreferenceManager.getInstance(this).isCustomerDisplayClassic()) {
            getHomeInstancePresentationManager().updatePresentation(this, true);
        }

        // The empty callback just makes sure the print service is running.
        PrintServiceManager.Companion.getInstance().startService(getApplicationContext(), service -> {
        });

        // Any sync requested through the static flags while the activity was not started runs now.
        if (MULTIPOS_CLIENT_SYNC) {
            lSynchronize(false);
        }

        if (MULTIPOS_PRINTERS_SYNC) {
            lSynchronizePrinters();
        }

        if (MULTIPOS_SETTINGS_SYNC) {
            lSynchronizeSettings();
        }
        SnackBarWrapper.showPrintTicket(findViewById(R.id.coordinator), this, SnackBarWrapper.SNACKBAR_STANDARD_DURATION);
        DisplayScreenManager.home(ctx);

        // A deactivated point of sale hands control to BlockDeviceManager and stops here, so the
        // operator log manager is never set up.
        if (MyApplication.getPointOfSaleInfos() != null) {
            if (!MyApplication.getPointOfSaleInfos().isActivated()) {
                new BlockDeviceManager().execute(this);
                return;
            }
        }


        // An activate value below 2 counts as deactivated. For example, 1 shows the bold dark-red
        // error whose confirm finishes the activity, while 2 or more lets onStart go on.
        if (MerchantAccount.Companion.getInstance().getActivate() < 2) {
            MyAlertDialog myAlertDialog = new MyAlertDialog(ctx.getString(R.string.error), ctx.getString(R.string.deactivated_account), ctx, () -> {
                finish();
                return null;
            });
            myAlertDialog.getTextView().setTextColor(ContextCompat.getColor(ctx, R.color.dark_red));
            myAlertDialog.getTextView().setTypeface(Typeface.DEFAULT_BOLD);
            myAlertDialog.show();
            return;
        }

        // The LogManager is created once per activity instance and kept. When an operator logs in,
        // both note levels are refreshed so the lists match that operator.
        if (getLogManager() == null) {
            setLogManager(new LogManager(this, findViewById(R.id.button_log), true) {
                @Override
                public void onLogged() {
                    if (homePagerAdapter != null) {
                        homePagerAdapter.refreshInFragment(HomeActivity.this, HomePagerAdapter.ID_LEVEL_1);
                        homePagerAdapter.refreshInFragment(HomeActivity.this, HomePagerAdapter.ID_LEVEL_2);
                    }
                }
            });
        }

        getLogManager().initialize();
        getLogManager().updateLogButton();

        // Une licence "backoffice" ne permet pas d'utiliser la caisse
        if (MerchantAccount.Companion.getInstance().getLicence().getLevel().equals("backoffice")) {
            // The alert only finishes the activity when it is confirmed, and the rest of onStart
            // has already run by then.
            AlertView.showAlert(getString(R.string.unavailable_feature), getString(R.string.unavailable_feature_backoffice_only), ctx, () -> {
                finish();
                return null;
            });
        }
    }

    /**
     * Clears the drawer and adds items again in a fixed order. Client mode drops modules, end of
     * day, statistics and multi-device, and hides clients unless in debug mode. Orders always gets
     * a badge style, and bookings only with the booking option. The mini drawer is rebuilt from
     * the full drawer afterwards.
     */
    private void generateMaterialDrawerSliderView() {
        myDrawer.getItemAdapter().clear();

        boolean isMultiposClient = MultiPosClientService.isMultiposClientActive(ctx);

        if (!isMultiposClient) {
            myDrawer.getItemAdapter().add(MyDrawerUtility.INSTANCE.getPrimaryDrawerItem(ctx, R.string.modules_plus, MyDrawerIcons.Companion.getModulesDrawer(), MODULES));
            myDrawer.getItemAdapter().add(MyDrawerUtility.INSTANCE.getPrimaryDrawerItem(ctx, R.string.end_of_day, MyDrawerIcons.Companion.getFlashInfoDrawer(), FLASH_INFO));
            myDrawer.getItemAdapter().add(MyDrawerUtility.INSTANCE.getPrimaryDrawerItem(ctx, R.string.statistics, MyDrawerIcons.Companion.getStatisticDrawer(), STATISTICS));
        }

        myDrawer.getItemAdapter().add(MyDrawerUtility.INSTANCE.getPrimaryDrawerItem(ctx, R.string.history_tickets, MyDrawerIcons.Companion.getHistoryDrawer(), HISTORY));
        // The card-receipt history is listed when the preference is on, and always in debug
        // builds.
        if (
                LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.HAS_CB_RECEIPT, false) ||
                        Debug.debug)
            myDrawer.getItemAdapter().add(MyDrawerUtility.INSTANCE.getPrimaryDrawerItem(ctx, R.string.historic_cb_receipt, MyDrawerIcons.Companion.getHistoryCBReceiptDrawer(), HISTORY_CB_RECEIPT));

        myDrawer.getItemAdapter().add(MyDrawerUtility.INSTANCE.getPrimaryDrawerItem(ctx, R.string.my_datas, MyDrawerIcons.Companion.getMyDatasDrawer(), MY_DATAS));

        if (!isMultiposClient || Debug.debug)
            myDrawer.getItemAdapter().add(MyDrawerUtility.INSTANCE.getPrimaryDrawerItem(ctx, R.string.clients, MyDrawerIcons.Companion.getClientsDrawer(), MY_CLIENTS));

        BadgeStyle myBadgeStyle = new BadgeStyle();
        myBadgeStyle.setTextColor(ColorHolder.Companion.fromColor(getResources().getColor(R.color.white)));
        myBadgeStyle.setColor(ColorHolder.Companion.fromColor(getResources().getColor(R.color.dark_red)));
        PrimaryDrawerItem itemOrders = MyDrawerUtility.INSTANCE.getPrimaryDrawerItem(ctx, R.string.orders, MyDrawerIcons.Companion.getOrdersDrawer(), ORDERS);
        itemOrders.setBadgeStyle(myBadgeStyle);
        myDrawer.getItemAdapter().add(itemOrders);

        if (MerchantAccount.Companion.getInstance().hasOption("RESERVE_GESTION")) {
            BadgeStyle myBadgeStyle2 = new BadgeStyle();
            myBadgeStyle2.setTextColor(ColorHolder.Companion.fromColor(getResources().getColor(R.color.white)));
            myBadgeStyle2.setColor(ColorHolder.Companion.fromColor(getResources().getColor(R.color.dark_red)));
            PrimaryDrawerItem itemBookings = MyDrawerUtility.INSTANCE.getPrimaryDrawerItem(ctx, R.string.bookings, MyDrawerIcons.Companion.getBookingsDrawer(), BOOKINGS);
            itemBookings.setBadgeStyle(myBadgeStyle2);
            myDrawer.getItemAdapter().add(itemBookings);
        }

        if (!isMultiposClient && (MultiPosServerService.isMultiposServerActive(this)))
            myDrawer.getItemAdapter().add(MyDrawerUtility.INSTANCE.getPrimaryDrawerItem(ctx, R.string.multipos, MyDrawerIcons.Companion.getMultiposDrawer(), MULTIPOS));

        // Both branches add the same stock item. Either local stock or the account's stock option
        // is enough.
        if (StockUtility.isEnabledLocal(ctx)) {
            myDrawer.getItemAdapter().add(MyDrawerUtility.INSTANCE.getPrimaryDrawerItem(ctx, R.string.gestion_stock, MyDrawerIcons.Companion.getStocksDrawer(), STOCK));
        } else if (MerchantAccount.Companion.getInstance().hasStockOption())
            myDrawer.getItemAdapter().add(MyDrawerUtility.INSTANCE.getPrimaryDrawerItem(ctx, R.string.gestion_stock, MyDrawerIcons.Companion.getStocksDrawer(), STOCK));

        if (CashFundHelper.isEnable(ctx))
            myDrawer.getItemAdapter().add(MyDrawerUtility.INSTANCE.getPrimaryDrawerItem(ctx, R.string.cashflow, MyDrawerIcons.Companion.getCashOverflowDrawer(), CASH_OVERFLOW));

        myDrawer.getItemAdapter().add(MyDrawerUtility.INSTANCE.getPrimaryDrawerItem(ctx, R.string.back_office, MyDrawerIcons.Companion.getBackOfficeDrawer(), BACK_OFFICE));

        if (miniResult != null)
            miniResult.createItems();

        // Both payment-terminal helpers are asked for terminal information each time the drawer is
        // rebuilt.
        MyPosPayment.Companion.terminalInfo(ctx);
        MyPosGlassPayment.Companion.terminalInfo(ctx);
    }

    /**
     * Runs only with an online-order option. The task asks for notifications of type 1 and puts
     * response "count" on the orders badge. For example, 3 shows "3", and 0 removes the badge. If
     * the item lookup or JSON parsing fails, the error is only logged.
     */
    public void updateOrdersNumber() {
        Debug.d(TAG, "updateOrdersNumber() is called");
        try {
            if (
                    (MerchantAccount.Companion.getInstance().hasOption("ONLINE_ORDER_GESTION") ||
                            MerchantAccount.Companion.getInstance().hasOption("DELIVERECT_GESTION"))
            ) {
                new GetNotificationsTask(this, 1L) {
                    @Override
                    public void onPostRequest(JSONObject response) {
                        try {
                            int numMessages = response.getInt("count");
                            Debug.d("GetNotificationsTask", "numMessagesOrders = " + numMessages);

                            if (myDrawer != null) {
                                // Badge du nombre de commandes
                                PrimaryDrawerItem item = (PrimaryDrawerItem) myDrawer.getItemAdapter().getAdapterItem(myDrawer.getItemAdapter().getAdapterPosition(ORDERS));
                                item.setBadge(numMessages > 0 ? new StringHolder(String.valueOf(numMessages)) : null);
                                myDrawer.getItemAdapter().getFastAdapter().notifyAdapterDataSetChanged();
                            }

                            if (miniResult != null)
                                miniResult.updateItem(ORDERS);

                        } catch (Exception e) {
                            Debug.e("GetNotificationsTask", "Exception " + e.getMessage());
                        }
                    }
                }.execute();
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    /**
     * Works the same way as updateOrdersNumber, for type 4 and the BOOKINGS item. It runs only
     * with the booking option, which is also the condition for that drawer item to exist.
     */
    public void updateBookingsNumber() {
        Debug.d(TAG, "updateBookingsNumber() is called");
        try {
            if (MerchantAccount.Companion.getInstance().hasOption("RESERVE_GESTION")) {
                new GetNotificationsTask(this, 4L) {
                    @Override
                    public void onPostRequest(JSONObject response) {
                        try {
                            int numMessages = response.getInt("count");
                            Debug.d("GetNotificationsTask", "numMessagesBookings = " + numMessages);

                            if (myDrawer != null) {
                                // Badge du nombre de réservations
                                PrimaryDrawerItem item = (PrimaryDrawerItem) myDrawer.getItemAdapter().getAdapterItem(myDrawer.getItemAdapter().getAdapterPosition(BOOKINGS));
                                item.setBadge(numMessages > 0 ? new StringHolder(String.valueOf(numMessages)) : null);
                                myDrawer.getItemAdapter().getFastAdapter().notifyAdapterDataSetChanged();
                            }

                            if (miniResult != null)
                                miniResult.updateItem(BOOKINGS);

                        } catch (Exception e) {
                            Debug.e("GetNotificationsTask", "Exception " + e.getMessage());
                        }
                    }
                }.execute();
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    /**
     * Builds the header, then the full drawer, the mini drawer and the crossfader, in that order,
     * because each is built from the ones before it. savedInstanceState lets a recreated activity
     * restore their state.
     */
    private void generateDrawerMenu() {
        // Create the AccountHeader
        headerResult = MyDrawerUtility.INSTANCE.getHeader(this, savedInstanceState);

        // Create the Drawer
        myDrawer = MyDrawerUtility.INSTANCE.getMaterialDrawerSliderView(this, headerResult);

        //Create the mini drawer
        miniResult = MyDrawerUtility.INSTANCE.getMiniDrawerSliderView(this, myDrawer);

        // Create the shifting behaviour for the drawer
        crossFader = MyDrawerUtility.INSTANCE.getCrossFader(this, savedInstanceState, myDrawer, miniResult);

        // When the expiry check fails, every item is blocked. Each branch, and the blocked case,
        // returns false, so the drawer library still applies its default click handling.
        myDrawer.setOnDrawerItemClickListener((view, iDrawerItem, position) -> {
            Debug.d(TAG, "setOnDrawerItemClickListener = " + position);
            if (Tools.checkExpiration(ctx, false))
                return false;

            long identifier = iDrawerItem.getIdentifier();

            if (identifier == MODULES) {
                mModules();
            } else if (identifier == FLASH_INFO) {
                lEndOfDay();
            } else if (identifier == STATISTICS) {
                lStatistics();
            } else if (identifier == HISTORY) {
                lHistory();
            } else if (identifier == BACK_OFFICE) {
                launchBackOffice();
            } else if (identifier == MULTIPOS) {
                lMultipos();
            } else if (identifier == ORDERS) {
                lOrders();
            } else if (identifier == BOOKINGS) {
                lBookings();
            } else if (identifier == MY_DATAS) {
                lDatas(null);
            } else if (identifier == MY_CLIENTS) {
                lClients(null);
            } else if (identifier == CASH_OVERFLOW) {
                lCashflow(null);
            } else if (identifier == STOCK) {
                lStock(null);
            } else if (identifier == HISTORY_CB_RECEIPT) {
                lHistoryCbReceipt();
            }

            return false;
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //add the values which need to be saved from the drawer to the bundle
        if (myDrawer != null)
            outState = myDrawer.saveInstanceState(outState);
        if (headerResult != null)
            outState = headerResult.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Met à jour les données venant du service
     */
    private void updateService(Service service) {
        if (MultiPosClientService.isMultiposClientActive(ctx)) {
            if (serviceActionBtn != null)
                serviceActionBtn.setVisibility(View.GONE);
            if (serviceBtn != null)
                serviceBtn.setVisibility(View.GONE);

        } else {
            // Le label a changé
            if (serviceBtn != null) {
                serviceBtn.setText(getString(R.string.open_service));
            }

            if (serviceBtn != null)
                serviceBtn.setVisibility(View.GONE);

            // Le label a changé
            if (serviceActionBtn != null)
                serviceActionBtn.setText(getString(R.string.open_service));

            if (service == null)
                return;

            if (service.isOpened()) {
                // Le label a changé
                if (serviceBtn != null) {
                    serviceBtn.setVisibility(View.VISIBLE);
                    serviceBtn.setText(service.getLabel(ctx));
                }

                // Le label a changé
                if (serviceActionBtn != null)
                    serviceActionBtn.setText(getString(R.string.close_drawer));

                // The year, month and day of the service are compared with today. For example, a
                // service opened yesterday at 23:50 and viewed today at 00:10 differs in the day,
                // so the warning about an unclosed day is shown.
                if (service.getCalendar().get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR) ||
                        service.getCalendar().get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH) ||
                        service.getCalendar().get(Calendar.DAY_OF_MONTH) != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
                    // Prévenir l'utilisateur qu'il oublie de clôturer sa journée
                    AlertView.showAlert(this.getString(R.string.warning), getString(R.string.warning_date_service), ctx, null);
                }
            }
        }
    }


    public ServiceHandler getServiceHandler() {
        return serviceHandler;
    }

    @Override
    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /*********************** HISTORY ********************************/
    public void lHistory() {
        // Needs permission 12. Outside client mode with no open service, the service dialog comes
        // first and history opens from its callback. In any other case history opens directly.
        // launchOrderActivity and lOrders use the same pattern.
        PermissionManager.execute(ctx, 12, () -> {
            if (!MultiPosClientService.isMultiposClientActive(ctx) && !ServiceManager.getInstance().hasServiceOpened()) {
                serviceHandler._execute(ctx, () -> {
                    startActivity(new Intent(ctx, HistoryActivity.class));
                    return null;
                });
            } else {
                startActivity(new Intent(ctx, HistoryActivity.class));
            }
        });
    }


    /******************************** MODULES ********************/
    public void mModules() {
        Debug.d(TAG, "mModules() is called");

        String url = "&resaler=" + MerchantAccount.Companion.getInstance().resaler.getName();
        url += "&resaler_id=" + MerchantAccount.Companion.getInstance().resaler.getId();
        url += "&resaler_mail=" + MerchantAccount.Companion.getInstance().resaler.getSupportMail();
        url += "&account_mail=" + MerchantAccount.Companion.getInstance().getMail();
        url += "&account_phone=";
        url += "&account_denomination=";

        url = "https://admin.example/modules.html?" + url;
        Debug.d(TAG, "baseUrl = " + url);
        WebViewDialog webViewDialog = new WebViewDialog(this, url, "") {
            @Override
            public void onValid() {

            }
        };
        webViewDialog.show();
    }

    /*********************** FLASH INFO ********************************/
    public void lEndOfDay() {
        // The picker starts on the current time in calendar mode. Its selection is a UTC midnight
        // in milliseconds, and Tools.dateFromUTC converts it before lEndOfDayChoose receives it.
        MaterialDatePicker datePicker =
                MaterialDatePicker.Builder.datePicker()
                        .setSelection(Calendar.getInstance().getTime().getTime())
                        .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
                        .build();
        datePicker.addOnPositiveButtonClickListener(
                (MaterialPickerOnPositiveButtonClickListener<Long>) selection -> {
                    long out = Tools.dateFromUTC(selection).getTime();
                    lEndOfDayChoose(out);
                });
        datePicker.show(getSupportFragmentManager(), "HomeDatePickerDialog");
    }

    /**
     * Offers the end of day for the whole day or for the logged operator alone. The vendor option
     * shows the operator's name and passes the operator id to EndDayTask. Both runs use the chosen
     * date formatted as yyyy-MM-dd.
     */
    private void lEndOfDayChoose(long timestamp) {
        ArrayList<MyListDialog.MyListOption> myOptions = new ArrayList<>();
        final String dateString = Tools.secondsToString(timestamp, "yyyy-MM-dd");

        myOptions.add(new MyListDialog.MyListOption(ListDialogItem.END_OF_DAY_GENERAL, getString(R.string.end_of_day), getString(R.string.all_day), MyIcons.Companion.getDateRange()));
        myOptions.add(new MyListDialog.MyListOption(ListDialogItem.END_OF_DAY_VENDOR, getString(R.string.end_of_day_vendor), MyApplication.getInstance().getUserLogManager().getLoggedOperatorName(), MyIcons.Companion.getUserCircle()));


        MyListDialog dialog = new MyListDialog(ctx, myOptions) {
            @Override
            public void onListItemClick(ListDialogItem lastOperationId) {
                if (lastOperationId.equals(ListDialogItem.END_OF_DAY_GENERAL))
                    new EndDayTask(ctx, progressDialog, dateString, true).execute();
                else if (lastOperationId.equals(ListDialogItem.END_OF_DAY_VENDOR)) {
                    new EndDayTask(ctx, progressDialog, dateString, true, MyApplication.getInstance().getUserLogManager().getLoggedOperatorID()).execute();
                }
            }

            // Only the ListDialogItem overload is used here; the int overload does nothing.
            @Override
            public void onListItemClick(int identifier) {

            }
        };
        // The title is the chosen date in the full date pattern, upper-cased.
        dialog.setTitle(Tools.secondsToString(timestamp, Tools.STRING_FULL_DATE_PATTERN).toUpperCase());
        dialog.show();
    }

    /*******************/
    private void launchLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * NE PAS MODIFIER
     */
    @Override
    public void onBackPressed() {
        // When the crossfader is crossfaded, the first Back press only toggles it back. Only the
        // next press asks to close the application.
        if (crossFader != null) {
            if (crossFader.isCrossFaded()) {
                crossFader.crossFade();
                return;
            }
        }

        ConfirmDialog confirmDialog = new ConfirmDialog(R.string.valid, R.string.back, getString(R.string.close_application), getString(R.string.close_application_description), this) {
            @Override
            public void onCancel() {
            }

            @Override
            public void onValid() {
                // The confirm action stops the background services before finishing, so they do
                // not keep running without the home screen.
                killServices();
                finish(); // finish active activity
            }
        };
        confirmDialog.show();
    }

    /**
     * Writes a terminal-close audit line with "confirm_close", but only while logged in. It then
     * stops the synchronizer, the print service, messaging and the device connections. The server
     * service is stopped only in server mode and only when it exists, and the client service stop
     * is always requested.
     */
    public void killServices() {
        if (LoginActivity.isLogged(this)) {
            HashMap<String, String> datas = new HashMap<>();
            datas.put("data_1", "confirm_close");
            MyApplication.getInstance().getTracing().addFiscalLawOperation(this, NF525_Events.AUDIT_TERMINAL_CLOSE, TracingDatabaseManager.getJsonLine(this, NF525_Events.AUDIT_TERMINAL_CLOSE, datas).toString());
        }
        MyApplication.getInstance().executeSynchronizerService(false);

        PrintServiceManager.Companion.getInstance().stopService(this);
        MyApplication.getInstance().closeFirebaseMessaging();

        PaxDeviceManager.getInstance().destroyPaxE600();
        if (GallaVioManager.Companion.getInstance().isEligible())
            GallaVioManager.Companion.getInstance().disconnect(this);

        if (POSDevices.INSTANCE.isSunmiPocket() || POSDevices.INSTANCE.isSunmiT1() || POSDevices.INSTANCE.isSunmiS2() || POSDevices.INSTANCE.isSunmiT2()|| POSDevices.INSTANCE.isSunmiD1() || POSDevices.INSTANCE.isSunmiT1Mini() || POSDevices.INSTANCE.isSunmiD2Mini()) {
            MyApplication.getInstance().stopSunmiServiceInstance();
            SunmiPOSUtility.getInstance().disconnect();
        }

        // ----- Multipos -----
        if (MultiPosServerService.isMultiposServerActive(this)) {
            if (MyApplication.getInstance().getMultiposServerService() != null)
                MyApplication.getInstance().stopMultiposServerService();
        }

        MyApplication.getInstance().stopMultiposClientservice();
    }

    @Override
    public void onDestroy() {
        Debug.traceSuperAdmin(this, TAG, "onDestroy()");
        try {
            if (LoginActivity.isLogged(this)) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("data_1", "onDestroy");
                MyApplication.getInstance().getTracing().addFiscalLawOperation(this, NF525_Events.AUDIT_TERMINAL_CLOSE, TracingDatabaseManager.getJsonLine(this, NF525_Events.AUDIT_TERMINAL_CLOSE, datas).toString());
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }

        MyApplication.getInstance().clearGlideMemory();
        if (MyApplication.getInstance().getCoinAcceptor(ctx) != null) {
            MyApplication.getInstance().getCoinAcceptor(ctx).deconnect();
            MyApplication.getInstance().resetControllerCoinAcceptor(this);
            LocalPreferenceManager.getInstance(this).putBoolean(LocalPreferenceConstant.COIN_ACCEPTOR_FORCE_RECONNECT, true);
        }

        if (memoryUsageMonitor != null)
            memoryUsageMonitor.stopMonitoring();

        super.onDestroy();
    }

    /**
     * Runs after selectItemIndex has passed its checks. Notes below CLOSED are checked for a lock.
     * Then a pending join is handled. Otherwise an ONGOING note opens TakeNoteActivity and a
     * PAYABLE note opens MovementActivity in edit mode 1; any other level does nothing.
     */
    public void processSelectItemIndex(Activity activity, NoteTicket noteTicket) {
        if (noteTicket.level < NoteTicket.CLOSED) {
            boolean blocked = noteTicket.blocked;
            // In server mode the lock state comes from the shared note table and not from the
            // ticket. If the note is not in that table, the NullPointerException makes the method
            // return silently.
            if (MyApplication.getInstance().getMultiposServerService() != null) {
                try {
                    blocked = MyApplication.getInstance().getDatabase().sharedNoteHelper.get(noteTicket.idNote).blocked;
                } catch (NullPointerException e) {
                    return;
                }
            }

            if (blocked) {
                // The alert title is "device name / nLog" when the locking device is known, and no
                // title otherwise.
                AlertView.showAlert(noteTicket.blockedDevice != null ? noteTicket.blockedDevice.deviceName + " / " + noteTicket.blockedDevice.nLog : null, activity.getString(R.string.error_used_note), activity, null);
                return;
            }
        }

        // Une transfert est possible
        if (JoinNoteManager.Companion.getInstance().get() > 0) {
            // A positive value from JoinNoteManager is the id of the note chosen earlier as the
            // source. The tapped note becomes the target.
            final long idNoteToSplit = JoinNoteManager.Companion.getInstance().get();

            // A target that already has payments cannot receive items. The join is cancelled, so
            // the next tap opens notes normally.
            if (noteTicket.totalPayments != 0) {
                JoinNoteManager.Companion.getInstance().reset();
                AlertView.showError(R.string.join_note_error_level, activity);
                return;
            }

            ArrayList<MyListDialog.MyListOption> myOptions = new ArrayList<>();
            myOptions.add(new MyListDialog.MyListOption(ListDialogItem.TRANSFER_NOTE_ALL, activity.getString(R.string.transfer_all_note), activity.getString(R.string.join_note_description), MyIcons.Companion.getPrint()));
            myOptions.add(new MyListDialog.MyListOption(ListDialogItem.TRANSFER_NOTE_CHOOSE_DETAIL, activity.getString(R.string.transfer_choose_detail), null, MyIcons.Companion.getPrint()));

            final MyListDialog myListDialog = new MyListDialog(activity, myOptions) {
                @Override
                public void onListItemClick(ListDialogItem id) {
                    if (id.equals(ListDialogItem.TRANSFER_NOTE_CHOOSE_DETAIL)) {
                        // Loads the source note, resets the join state, then lets the operator
                        // pick the order details to move. The join refreshes level one when it
                        // finishes.
                        new GetNoteTask(getProgressDialog(), false) {
                            @Override
                            public void onSuccess(NoteTicket ticket) {
                                JoinNoteManager.Companion.getInstance().reset();

                                TransferNoteDialog transferNoteDialog = new TransferNoteDialog(ctx, ticket) {
                                    @Override
                                    public void onValid(List<OrderDetail> selectedItems) {
                                        JoinNoteManager.Companion.getInstance().join(activity, idNoteToSplit, noteTicket.idNote, selectedItems, () -> homePagerAdapter.refreshInFragment(HomeActivity.this, HomePagerAdapter.ID_LEVEL_1));
                                    }
                                };
                                transferNoteDialog.show();
                            }

                            @Override
                            public void onError(String errorMessage) {
                            }

                        }.launch(ctx, idNoteToSplit);
                    } else if (id.equals(ListDialogItem.TRANSFER_NOTE_ALL)) {
                        // Passing null for the items moves the whole source note.
                        JoinNoteManager.Companion.getInstance().join(activity, idNoteToSplit, noteTicket.idNote, null, () -> {
                            // Après avoir effectuer la fusion entre 2 tickets
                            // On demande à rouvrir le ticket
                            homePagerAdapter.refreshInFragment(HomeActivity.this, HomePagerAdapter.ID_LEVEL_1);

                            ConfirmDialog confirmDialog = new ConfirmDialog(R.string.open, R.string.back, getString(R.string.operation_success), getString(R.string.join_note_success), ctx) {
                                @Override
                                public void onCancel() {
                                    dismiss();
                                }

                                @Override
                                public void onValid() {
                                    // Reopening goes through selectItemIndex, so the orderables
                                    // and permission checks run again.
                                    selectItemIndex(activity, noteTicket);
                                    dismiss();
                                }
                            };
                            confirmDialog.show();
                        });
                    }
                }

                @Override
                public void onListItemClick(int identifier) {

                }
            };
            myListDialog.show();
            return;
        }

        if (noteTicket.level == NoteTicket.ONGOING) {
            Intent intent = new Intent(activity, TakeNoteActivity.class);
            intent.putExtra("NOTE", noteTicket.idNote);
            intent.putExtra("SALE_METHOD", noteTicket.getSaleMethod().getId());
            activity.startActivity(intent);

        } else if (noteTicket.level == NoteTicket.PAYABLE) {
            Intent intent = new Intent(activity, MovementActivity.class);
            intent.putExtra("NOTE", noteTicket.idNote);
            intent.putExtra("EDIT_MODE", 1);
            activity.startActivity(intent);
        }
    }

    // Procédure pour accéder aux commandes
    public void selectItemIndex(Activity activity, NoteTicket noteTicket) {
        if (activity == null || noteTicket == null)
            return; // Impossible de donner suite

        // INIT ORDERABLES
        new InitOrderablesTask(ctx) {
            @Override
            public void onSuccess() {
                // Permission 8 is only needed for another operator's note. For example, operator 5
                // may open a note with idLog 5 without it, while operator 6 needs permission 8.
                if (!MyApplication.getInstance().getUserLogManager().hasPermission(8) && MyApplication.getInstance().getUserLogManager().getLoggedOperatorID() != noteTicket.getIdLog()) { // ne pas tenir compte de l'operation si l'operateur est proprietaire de la note
                    AlertView.showError(R.string.error_authorization_log, activity);

                } else {
                    processSelectItemIndex(activity, noteTicket);
                }
            }
        };
    }

    @Override
    public void _logIn() {
        if (getLogManager() != null)
            getLogManager().logIn(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (serverReceiver != null)
                unregisterReceiver(serverReceiver);
            if (clientReceiver != null)
                unregisterReceiver(clientReceiver);
        } catch (IllegalArgumentException e) {
            Debug.e(TAG, "IllegalArgumentException " + e.getMessage());
        }
    }


    /**
     * Configure le slider
     */

    public void _initSlider() {
        Debug.d(TAG, "_initSlider() is called");
        if (viewPager != null) {
            viewPager.setAdapter(null);
            homePagerAdapter = new HomePagerAdapter(this, getSupportFragmentManager(), numericKeyboardView == null);

            materialButtonToggleGroup = (MaterialButtonToggleGroup) ctx.findViewById(R.id.toggleButton);

            if (onButtonCheckedListener == null) {
                onButtonCheckedListener =
                        (group, checkedId, isChecked) -> {
                            if (isChecked) {
                                Debug.d(TAG, "onButtonChecked = " + checkedId);
                                Debug.d(TAG, "isChecked = " + isChecked);
                                Debug.d(TAG, "indexOfChild = " + group.indexOfChild(group.findViewById(checkedId)));
                                viewPager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)));
                            }
                        };

                materialButtonToggleGroup.addOnButtonCheckedListener(onButtonCheckedListener);
            }

            viewPager.setAdapter(homePagerAdapter);
        }
    }

    /**
     * Runs on every resume. It calls TakeNoteActivity.setNoteOpened(-99), reloads the note lists
     * and sets up the empty home fragment's widgets again when there is one.
     */
    public void _updateSlider() {
        Debug.d(TAG, "_updateSlider() is called");
        TakeNoteActivity.setNoteOpened(-99);
        onMultiposClientNotifyNotes();
        if (homePagerAdapter != null)
            if (homePagerAdapter.getEmptyHomeFragment() != null)
                homePagerAdapter.getEmptyHomeFragment().initWidgets();
    }

    @Override
    public void onUpdateTab(int position, int count) {
        Debug.d(TAG, "onUpdateTab / count = " + count);
        if (homePagerAdapter != null)
            homePagerAdapter.updateBadge(position, count);
    }


    /*********************** GO TO ACTIVITIES **************************/
    public void preLaunchOrderActivity(SaleMethod saleMethod, final long idClient) {
        new InitOrderablesTask(ctx) {
            @Override
            public void onSuccess() {
                launchOrderActivity(saleMethod, idClient);
            }
        };
    }

    /**
     * Without an open service outside client mode, it opens the service first and then starts
     * again through preLaunchOrderActivity. Otherwise it builds the TakeNoteActivity intent with
     * the sale method and client.
     */
    private void launchOrderActivity(SaleMethod saleMethod, final long idClient) {
        if (!MultiPosClientService.isMultiposClientActive(ctx) && !ServiceManager.getInstance().hasServiceOpened()) {
            serviceHandler._execute(ctx, () -> {
                preLaunchOrderActivity(saleMethod, idClient);
                return null;
            });
        } else {
            Intent intent = new Intent(ctx, TakeNoteActivity.class);
            intent.putExtra("SALE_METHOD", saleMethod.getId());
            intent.putExtra("CLIENT", idClient);

            int infoNote = -99;
            //Récupérer la valeur de la saisie dans la saisie numérique
            //Si Vide = -99
            try {
                // Empty or non-numeric input makes parseInt throw, so infoNote keeps -99 and the
                // keyboard text is left alone. For example, "12" gives 12 and clears the keyboard,
                // while "" stays -99.
                infoNote = Integer.parseInt(numericKeyboardView.getInputText().trim());
                numericKeyboardView.setInputText("");
                Debug.d(TAG, "infoNote = " + infoNote);
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }

            try {
                // Only when the keyboard gave nothing is the pager's own info value used, and only
                // if it is positive. The keyboard fragment is then reset so the value is not used
                // twice.
                if (infoNote == -99 && homePagerAdapter.getInfoValue() > 0) {
                    infoNote = homePagerAdapter.getInfoValue();
                    if (homePagerAdapter.getKeyboardHomeFragment() != null)
                        homePagerAdapter.getKeyboardHomeFragment().reset();
                }
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }

            final int finalInfoNote = infoNote;
            // Info values of zero or more only matter for sale methods with keyboard info. If that
            // info is the table attribute, the table is looked up. For example, table 12 with an
            // open note opens that note through selectItemIndex. Without a note, a new order
            // starts with LOCATIONS [12].
            if (finalInfoNote >= 0 && saleMethod.getKeyboardInfo() > 0) {
                final long tableID = MerchantAccount.Companion.getInstance().getID_TableAttribute();
                if (tableID == saleMethod.getKeyboardInfo()) {
                    // On cherche la disponibilité de la table

                    new GetTableTask(this.getProgressDialog()) {
                        @Override
                        public void onSuccess(NoteTicket noteTicket) {
                            Debug.d(TAG, "GetTableTask onSuccess noteTicket / " + noteTicket.toString());
                            selectItemIndex(ctx, noteTicket);
                        }

                        @Override
                        public void onNotFound() {
                            Debug.d(TAG, "GetTableTask onNotFound");
                            Debug.d(TAG, "INFO_NOTE_ID " + tableID);
                            Debug.d(TAG, "INFO_NOTE_VALUE " + finalInfoNote);

                            // On redirige l'opérateur vers la prise de commande sur cette table
                            Intent intent = new Intent(ctx, TakeNoteActivity.class);
                            intent.putExtra("SALE_METHOD", saleMethod.getId());
                            intent.putExtra("CLIENT", idClient);
                            ArrayList<Integer> ids = new ArrayList<>();
                            ids.add(finalInfoNote);
                            intent.putExtra("LOCATIONS", ids);

                            startActivity(intent);
                        }

                        @Override
                        public void onError() {
                            Debug.d(TAG, "GetTableTask onError");
                        }

                    }.launch(this, -99, saleMethod.getId(), finalInfoNote);
                    return;
                } else {
                    // For keyboard info that is not a table, the attribute id and the value go to
                    // the note screen as extras.
                    intent.putExtra("INFO_NOTE_ID", saleMethod.getKeyboardInfo());
                    intent.putExtra("INFO_NOTE_VALUE", finalInfoNote);
                }
            }
            startActivity(intent);
        }
    }

    /*********************** CASHLESS **************************/

    public void _displayNFCMenu(final Client client) {
        CashlessListIconDialog cashlessMenu = new CashlessListIconDialog(this, client) {
            @Override
            public boolean onNewNote() {
                if (saleMethodsList.size() > 0) {
                    preLaunchOrderActivity(saleMethodsList.get(0), client.getId());
                }
                return false;
            }

            @Override
            public boolean onAdvancePayment() {
                Intent intent = new Intent(HomeActivity.this, AdvancePaymentActivity.class);
                intent.putExtra("CLIENT", client.getId());
                startActivity(intent);

                return false;
            }

            @Override
            public boolean onBlockCard() {
                ConfirmDialog confirmDialog = new ConfirmDialog(R.string.valid, R.string.action_cancel, ctx.getResources().getString(R.string.block_card), ctx.getResources().getString(R.string.block_card_confirmation), ctx) {
                    @Override
                    public void onCancel() {
                        Toast.makeText(ctx, R.string.cancel_1, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onValid() {
                        launchClientNumberManagement(ClientNumberManagement.STATE_DIALOG.BLOCK_CARD_WITHOUT_NUMBER, client);
                    }
                };
                confirmDialog.show();
                return false;
            }

            @Override
            public boolean onModifyNumber() {
                launchClientNumberManagement(ClientNumberManagement.STATE_DIALOG.MODIFY_CLIENT_NUMBER, client);
                return false;
            }

            @Override
            public boolean onAddNumber() {
                launchClientNumberManagement(ClientNumberManagement.STATE_DIALOG.GET_NUMBER_FROM_CLIENT, client);
                return false;
            }

            @Override
            public boolean onEditClient() {
                Intent intent = new Intent(ctx, EditClientActivity.class);
                intent.putExtra("CLIENT", client.getId());
                ctx.startActivity(intent);
                return false;
            }

            @Override
            public boolean onDeblockCard() {
                if (client.getMobile() != null && !client.getMobile().isEmpty()) {
                    launchClientNumberManagement(ClientNumberManagement.STATE_DIALOG.BLOCK_CARD_WITH_NUMBER, client);
                } else {
                    launchClientNumberManagement(ClientNumberManagement.STATE_DIALOG.DEBLOCK_CARD, client);
                }
                return false;
            }
        };
    }

    /*
     * LECTURE D'UNE CARTE NFC
     */
    public void _handleNFC(final String sequence) {
        // Runs only with the cashless option. The card reference is looked up: a known client gets
        // the card menu, and an unknown reference creates a new client for the card.
        Debug.d(TAG, "_handleNFC() is called / " + sequence);

        if (MerchantAccount.Companion.getInstance().hasCashlessOption()) {
            // Search client
            new GetClientRefTask(sequence, false, this) {
                /*
                 * CARTE EXISTANTE
                 */
                @Override
                public void onValidate(Client theClient) {
                    if (theClient != null) {
                        Debug.d(TAG, "onExistingCard client = " + theClient.getFullName());
                        _displayNFCMenu(theClient);
                    } else {
                        _createCardNFC(sequence);
                    }
                }
            }.execute();
        }
    }

    /*
     * CREATION INSTANCE DE LA CARTE NFC
     */
    public void _createCardNFC(final String sequence) {
        // The server creates a client for the reference. A positive "code" means the "object" is
        // the new client, who is then asked for a phone number. Any other result, and onError,
        // leaves the screen unchanged, and JSON errors are logged.
        new ApiFulleAppsAsyncTask(this) {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response.getInt("code") > 0) {
                        Client client = new Client(response.getJSONObject("object"));
                        launchClientNumberManagement(ClientNumberManagement.STATE_DIALOG.GET_NUMBER_FROM_CLIENT, client);
                    }
                } catch (JSONException e) {
                    Debug.e("ApiFulleAppsAsyncTask", "JSONException " + e.getMessage());
                }
            }

            @Override
            public void onError() {
            }
        }.executeRoutine(new ApiFulleApps(this).createClientByReference(sequence), getProgressDialog());
    }

    /*
     * CODE BARRE SCANNE
     */
    @Override
    public void _handleBarCode(final String sequence) {
        // Checks run in order and the first match wins: webshop order, client barcode, operator
        // reference, card UID, and then a choice dialog. So a code that counts as both a client
        // barcode and an operator reference is handled as a client.
        Debug.d(TAG, "_handleBarCode " + sequence);

        if (Tools.isFulleWebshopBarcode(sequence)) {
            // In client mode a webshop code does nothing, and the orders screen is not opened.
            if (!MultiPosClientService.isMultiposClientActive(this)) {
                Intent intent = new Intent(this, OrdersActivity.class);
                intent.putExtra("reference", sequence);
                startActivity(intent);
            }

            // else NE PAS OUVRIR LES COMMANDES LORSQU'ON EST EN MODE CLIENT

        } else if (Tools.isFulleClientBarcode(sequence)) {
            new GetFulleClientRefTask(sequence, ctx) {
                @Override
                public void onValidate(Client client) {
                    if (client != null) {
                        if (saleMethodsList.size() > 0)
                            preLaunchOrderActivity(saleMethodsList.get(0), client.getId());
                    } else {
                        AlertView.showAlert(sequence, ctx.getString(R.string.unknow_barcode_client), ctx, null);
                    }
                }
            }.execute();

        } else if (
                getLogManager() != null &&
                        MyApplication.getInstance().getDatabase().logHelper.getByReference(sequence) != null) {

            // An operator badge logs that operator in directly and updates the log button. This
            // branch requires the log manager from onStart.
            UserLog log = MyApplication.getInstance().getDatabase().logHelper.getByReference(sequence);

            // Connexion de l'opérateur correspondant au code barre
            MyApplication.getInstance().getUserLogManager().setLoggedOperator(getBaseContext(), log);
            getLogManager().updateLogButton();

        } else if (CashlessManager.isMifare(sequence)) {
            // A card UID is only accepted with the cashless or the loyalty option; otherwise an
            // error explains the restriction.
            if (!MerchantAccount.Companion.getInstance().hasCashlessOption() && !MerchantAccount.Companion.getInstance().hasOption("FIDELITY_GESTION")) {
                AlertView.showError(R.string.nfc_restricted_option, this);
                return;
            }

            _handleNFC(sequence);

        } else {
            // Demander à l utilisateur quoi faire avec le code barre scanné....
            ArrayList<MyListDialog.MyListOption> myOptions = new ArrayList<>();
            myOptions.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HOME_BARCODE_SEARCH_CLIENT, ctx.getString(R.string.search_client), "", MyIcons.Companion.getPersonSearch()));
            myOptions.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HOME_BARCODE_GIFT_CARD, ctx.getString(R.string.dialog_context_barcode_gift_card), "", MyIcons.Companion.getGift(), Tools.colorIntToHex(this, R.color.gold)));
            myOptions.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HOME_BARCODE_CHECK_CARD, ctx.getString(R.string.dialog_context_barcode_check_card), "", MyIcons.Companion.getGift(), Tools.colorIntToHex(this, R.color.gold)));

            final MyListDialog myListDialog = new MyListDialog(ctx, myOptions) {
                @Override
                public void onListItemClick(int identifier) {
                    if (identifier == MyListDialog.MyListOption.HOME_BARCODE_SEARCH_CLIENT) {
                        new GetClientRefTask(sequence, false, ctx) {
                            @Override
                            public void onValidate(Client client) {
                                if (client != null) {
                                    if (saleMethodsList.size() > 0) {
                                        preLaunchOrderActivity(saleMethodsList.get(0), client.getId());
                                    }
                                } else {
                                    AlertView.showAlert(sequence, ctx.getString(R.string.unknow_barcode_client), ctx, null);
                                }
                            }
                        }.execute();
                    } else if (identifier == MyListDialog.MyListOption.HOME_BARCODE_GIFT_CARD) {
                        // The gift card is checked against today's date, and a card that has
                        // already been used shows the archived toast.
                        new GiftCardManager(ctx) {
                            @Override
                            public void onSetUsed() {
                                Toast.makeText(ctx, R.string.gift_card_archived, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onSaved(String codeCard) {
                            }
                        }.execute(sequence, Tools.today());
                    } else if (identifier == MyListDialog.MyListOption.HOME_BARCODE_CHECK_CARD) {
                        new CheckCardManager(ctx) {
                            @Override
                            public void onSaved(JSONObject checkCard) {
                            }

                            @Override
                            public void onValid(Asset asset) {

                            }
                        }.search(sequence);
                    }
                }

                @Override
                public void onListItemClick(ListDialogItem lastOperationId) {

                }
            };
            myListDialog.setTitle(sequence);
            myListDialog.show();
        }
    }

    /**
     * Opens the phone-number dialog in the given state. Most results call _handleNFC again with a
     * reference, so the card menu reopens with fresh client data. A transfer removes the source
     * client from the local database. Block and unblock only save the client and report the
     * result.
     */
    private void launchClientNumberManagement(ClientNumberManagement.STATE_DIALOG openDialog, final Client cpyClient) {

        CallbackForAskNumberPhone callBackForAskNumberPhone = new CallbackForAskNumberPhone() {
            @Override
            public void onGetClient(Client client) {
                Log.e(TAG, "Client avec numberPhone : " + client.getPhones());
                Toast.makeText(ctx, R.string.get_client_with_phone, Toast.LENGTH_LONG).show();
                _handleNFC(client.getReference());
            }

            @Override
            public void onCancel() {
                _handleNFC(cpyClient.getReference());
                Toast.makeText(ctx, R.string.cancel_update_phone_client, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onTransfer(Client sourceClient, Client targetClient) {
                MyApplication.getInstance().getDatabase().clientHelper.remove(sourceClient.getId());
                Toast.makeText(ctx, R.string.transfer_client_with_phone, Toast.LENGTH_LONG).show();
                _handleNFC(targetClient.getReference());
            }

            @Override
            public void onUpdate(Client cpyClient) {
                if (MyApplication.getInstance().getDatabase().clientHelper.insert(cpyClient)) {
                    _handleNFC(cpyClient.getReference());
                    Toast.makeText(ctx, R.string.update_phone_client, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ctx, R.string.update_phone_client_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onBlock(Client client) {
                if (MyApplication.getInstance().getDatabase().clientHelper.insert(client)) {
                    Toast.makeText(ctx, R.string.block_client_with_phone, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ctx, R.string.block_client_with_phone_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onDeblock(Client client) {
                if (MyApplication.getInstance().getDatabase().clientHelper.insert(client)) {
                    Toast.makeText(ctx, R.string.deblock_client_with_phone, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ctx, R.string.deblock_client_with_phone_error, Toast.LENGTH_LONG).show();
                }
            }
        };

        ClientNumberManagement clientNumberManagement = new ClientNumberManagement(ctx, openDialog, cpyClient, callBackForAskNumberPhone);
        clientNumberManagement.show(ctx.getSupportFragmentManager(), "AskPhoneNumber");
    }

    /**
     * Clears the pending flag and records whether the sync was manual. It then keeps the progress
     * dialog up until IncomingHandlerCallback receives the result message on the handler.
     */
    public void lSynchronize(boolean isManual) {
        Debug.d(TAG, "lSynchronize() is called");
        MULTIPOS_CLIENT_SYNC = false;

        AnalyticsManager.INSTANCE.addCustomAnalytic(ctx, isManual ? "manual" : "automatic", "general_synchronisation");

        // On oublie pas de lock l'affichage
        progressDialog.setTitle(getString(R.string.synchronization_in_progress));
        progressDialog.show();

        Synchronization.synchronizeAll(ctx, handler);
    }

    /**
     * Clears the pending flag, then passes printerHelper.get(true) to syncPrinters. Those printers
     * are synced one by one.
     */
    public void lSynchronizePrinters() {
        Debug.d(TAG, "lSynchronizePrinters() is called");
        MULTIPOS_PRINTERS_SYNC = false;

        // Notification
        Toast.makeText(getApplicationContext(), R.string.synchronization_printers, Toast.LENGTH_SHORT).show();
        ArrayList<MyPrinter> myPrinters = MyApplication.getInstance().getDatabase().printerHelper.get(true);
        syncPrinters(myPrinters);
    }

    /**
     * SyncSettingTask does the work. This method does not change MULTIPOS_SETTINGS_SYNC.
     */
    public void lSynchronizeSettings() {
        Debug.d(TAG, "lSynchronizeSettings() is called");
        new SyncSettingTask().execute(ctx);
    }

    /**
     * Syncs the list in order by recursion: each update or delete removes the head and calls
     * again. The list passed in is consumed. For example, three printers give three tasks, and the
     * empty list that is left resets the printers in the print service. An error stops the chain
     * and leaves the rest unsynced.
     */
    private void syncPrinters(final ArrayList<MyPrinter> printers) {
        Debug.d(TAG, "syncPrinters " + printers.size());

        if (printers.isEmpty()) {
            PrintServiceManager.Companion.getInstance().startService(getApplicationContext(), service -> {
                service.resetPrinters();
            });
        } else {
            new SyncPrinterTask() {
                @Override
                public void onUpdate(MyPrinter printer) {
                    printers.remove(0);
                    syncPrinters(printers);
                }

                @Override
                public void onDelete() {
                    printers.remove(0);
                    syncPrinters(printers);
                }

                @Override
                public void onError() {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), R.string.error_retry, Toast.LENGTH_SHORT).show();
                }
            }.execute(ctx, printers.get(0));
        }
    }

    /**
     * Printers and settings both need permission 3.
     */
    public void lPrinters(View v) {
        PermissionManager.execute(ctx, 3, () -> startActivity(new Intent(ctx, DeviceActivity.class)));
    }

    private void lArchives() {
        startActivity(new Intent(ctx, ArchivesActivity.class));
    }

    private void lTracing() {
        PermissionManager.execute(ctx, 18, () -> startActivity(new Intent(ctx, TracingActivity.class)));
    }

    public void lClients(View v) {
        startActivity(new Intent(ctx, ClientActivity.class));
    }

    /*********************** OPEN MANAGEMENTS ACTIVITIES **************************/

    public void lSettings(View v) {
        // The launcher is used instead of startActivity so that a RESULT_OK return rebuilds the
        // home screen.
        PermissionManager.execute(ctx, 3, () -> someActivityResultLauncher.launch(new Intent(ctx, SettingsActivity.class)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CreditCardPaymentManager payment = CreditCardPaymentManager.getInstance();
        if (payment.handleActivityResult(this, requestCode, resultCode, data))
            return;

        // Résultat du scanner de code barre
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult result = BarCodeScannerIntent.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                if (result.getContents() != null) {

                    // Si la valeur scanné pour GiftCard
                    if (loadSmTask != null && loadSmTask.checkCardManager != null && loadSmTask.checkCardManager.promptDialog.isShowing()) {
                        loadSmTask.checkCardManager.promptDialog.getGiftCheckReference().setText(result.getContents());
                    } else
                        _handleBarCode(result.getContents());
                }
            }
        }
    }

    /**
     * Only opens the screen while server mode is active, the same condition that adds the drawer
     * item.
     */
    private void lMultipos() {
        if (MultiPosServerService.isMultiposServerActive(this))
            startActivity(new Intent(ctx, MultiPosActivity.class));
    }

    /******************************* BOOKINGS **********************************/
    public void lBookings() {
        startActivity(new Intent(ctx, BookingActivity.class));
    }


    /******************************* ORDERS **********************************/
    public void lOrders() {
        // Without any order option, the webshop form dialog is shown. In client mode the server's
        // service is checked, and orders open only if it exists and is open; otherwise nothing
        // happens. In other modes the local service gate applies.
        if (
                (!MerchantAccount.Companion.getInstance().hasOption("ORDER_GESTION"))
                        && (!MerchantAccount.Companion.getInstance().hasOption("DELIVERECT_GESTION"))
                        && (!MerchantAccount.Companion.getInstance().hasOption("ONLINE_ORDER_GESTION")))
            new TypeFormDialog(ctx, TypeFormDialog.TypeFormEnum.webshop).show();
        else if (MultiPosClientService.isMultiposClientActive(this)) {
            // Vérifie si le service est ouvert
            new GetServiceTask(progressDialog) {
                @Override
                public void onSuccess(Service service) {
                    if (service != null)
                        if (service.isOpened())
                            startActivity(new Intent(ctx, OrdersActivity.class));
                }

                @Override
                public void onError(String code) {
                    Debug.d(TAG, "code = " + code);
                }

            }.launch(this);
        } else {
            if (!ServiceManager.getInstance().hasServiceOpened()) {
                serviceHandler._execute(ctx, () -> {
                    startActivity(new Intent(ctx, OrdersActivity.class));
                    return null;
                });

            } else {
                startActivity(new Intent(ctx, OrdersActivity.class));
            }
        }
    }


    /*******************************
     * HISTORIC CB Receipt
     **********************************/
    public void lHistoryCbReceipt() {
        startActivity(new Intent(ctx, HistoricCbReceiptActivity.class));
    }
    /*******************************
     * STOCK
     **********************************/

    public void lStock(View view) {
        // Client mode shows the read-only stock state. Other modes show the full stock menu.
        if (MultiPosClientService.isMultiposClientActive(this))
            launchStateStock(this);
        else
            new StockUtility(ctx).displayMenu();
    }


    /*******************************
     * GESTION DE STATISTIQUES
     **********************++*/
    public void lStatistics() {
        // Statistics need the licence first and then permission 2.
        if (!LicenceManager.hasStatisticAccess(ctx)) {
            new LicenceRestrictedDialog(this, R.string.restricted_statistics).show();
            return;
        }

        PermissionManager.execute(ctx, 2, () -> startActivity(new Intent(ctx, StatisticActivity.class)));
    }


    /*******************************
     * GESTION DES DONNEES
     **********************++*/

    public void lDatas(View v) {
        // Data management needs permission 1.
        PermissionManager.execute(HomeActivity.this, 1, () -> startActivity(new Intent(ctx, ItemListActivity.class)));
    }

    /*******************************
     * GESTION DES FLUX DE CAISSES
     **********************++*/
    public void lCashflow(View v) {
        // Cash flow needs permission 14.
        PermissionManager.execute(ctx, 14, this::launchCashflow);
    }

    private void launchCashflow() {
        startActivity(new Intent(ctx, CashFlowActivity.class));
    }

    /*******************************
     * SUPPORT
     **********************++*/
    private void launchSupport() {
        SupportActivity.Companion.openMenu(this);
    }

    /**************************
     * Etat de stock
     **********************/
    public static void launchStateStock(Activity activity) {
        if (!LicenceManager.hasStockMangement(activity)) {
            new LicenceRestrictedDialog(activity, R.string.restriction).show();
            return;
        }

        PermissionManager.execute(activity, 21, () -> activity.startActivity(new Intent(activity, StateStockActivity.class)));
    }

    /*******************************
     * BACK OFFICE
     **********************++*/
    public void launchBackOffice() {
        // After the licence check and permission 16, a custom sign-in token link is generated, and
        // the back office opens in a WebViewActivity with that link.
        if (!LicenceManager.hasBackOfficeManagement(ctx)) {
            new LicenceRestrictedDialog(this, R.string.restricted_backoffice).show();
            return;
        }
        PermissionManager.execute(HomeActivity.this, 16, () -> new SSOLinkGenerator(ctx) {
            @Override
            public void onSuccess(String url) {
                Debug.d("SSOLinkGenerator", "onSuccess() is called");
                Debug.d("SSOLinkGenerator", url);
                Intent intent = new Intent(ctx, WebViewActivity.class);
                intent.putExtra("URL", url);
                startActivity(intent);
            }
        }.getCustomToken());
    }

    /************************* OTHER ************************/
    public Handler getHandler() {
        return handler;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        createResponsiveOptionsMenu(menu, R.menu.activity_main);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem archives = menu.findItem(R.id.menu_archive);
        MenuItem whatsNew = menu.findItem(R.id.menu_whats_new);


        if (MultiPosClientService.isMultiposClientActive(this)) {
            if (archives != null)
                archives.setVisible(false);
            if (whatsNew != null)
                whatsNew.setVisible(false);
        }

        if (!Country.Companion.isFranceAndDomTom()) {
            archives.setVisible(false);
        }

        MenuItem barcode = menu.findItem(R.id.menu_barcode);
        if (barcode != null) {
            barcode.setVisible(Debug.debug);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onMultiposClientSync() {
        lSynchronize(false);
    }

    @Override
    public void onMultiposClientPrintersSync() {
        lSynchronizePrinters();
    }

    @Override
    public void onMultiposClientSettingsSync() {
        lSynchronizeSettings();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.d(TAG, "onOptionsItemSelected is called");
        int id = item.getItemId();
        // noinspection SimplifiableIfStatement

        if (id == android.R.id.home) {
            if (crossFader != null)
                crossFader.crossFade();
            return true;
        } else if (id == R.id.menu_scan) {
            Tools.takePhoto(this);
            return true;
        } else if (id == R.id.menu_settings) {
            lSettings(null);
            return true;
        } else if (id == R.id.menu_tracing) {
            lTracing();
            return true;
        } else if (id == R.id.menu_printers) {
            lPrinters(null);
            return true;
        } else if (id == R.id.menu_archive) {
            lArchives();
            return true;
        } else if (id == R.id.menu_synchronize) {
            lSynchronize(true);
            return true;
        } else if (id == R.id.menu_log_out) {
            AnalyticsManager.INSTANCE.addCustomAnalytic(this, "log_out", "button");
            homeProcedure._askLogOut();
            return true;
        } else if (id == R.id.menu_support) {
            launchSupport();
            return true;
        } else if (id == R.id.menu_about) {
            AnalyticsManager.INSTANCE.addCustomAnalytic(this, "about_app", "button");
            AboutDialog dialog = new AboutDialog(this);
            dialog.show();
            return true;
        } else if (id == R.id.menu_quit) {
            AnalyticsManager.INSTANCE.addCustomAnalytic(this, "exit_app", "button");
            onBackPressed();
            return true;
        } else if (id == R.id.menu_whats_new) {
            AnalyticsManager.INSTANCE.addCustomAnalytic(this, "whats_new", "button");
            new NewVersionDialog(ctx);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            if (MyApplication.getInstance().getCoinAcceptor(this).getIsWidgetEvent(ev) == false)
                super.dispatchTouchEvent(ev);

            return MyApplication.getInstance().getCoinAcceptor(this).getMotionEventFromSolvovex(ev);
        } catch (Exception e) {
            super.dispatchTouchEvent(ev);
            return false;
        }

    }

    @Override
    public Activity getServerContext() {
        return this;
    }

    /**
     * Handles result messages from the sync on the main thread. Case 2 ends the progress dialog,
     * reloads sale methods, shows success and, in server mode, passes the sync to clients. Cases
     * 47 and 50 show the sync error, 11 sets the progress title from a string resource id, and 10
     * completes a logout.
     */
    class IncomingHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Codes envoyés par la synchronisation
            switch (msg.what) {
                case 2: {
                    // The isDestroyed check stops the dismiss from running after the activity is
                    // gone, since the sync result can arrive late.
                    if (!isDestroyed() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // On prends en compte le nouveau répertoire
                    loadSmTask = new LoadSmTask(HomeActivity.this, saleMethodsList);
                    loadSmTask.execute();

                    Toast.makeText(getApplicationContext(), getString(R.string.successful_synchronization), Toast.LENGTH_LONG).show();

                    if (MyApplication.getInstance().getMultiposServerService() != null)
                        MyApplication.getInstance().getMultiposServerService().dispatch_sync();
                    break;
                }
                case 47:
                case 50: {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                    MyAlertDialog alertDialog = new MyAlertDialog(R.string.error, R.string.error_synchronize, ctx, null);
                    alertDialog.show();
                    break;
                }
                case 11: {
                    progressDialog.setTitle(ctx.getString((int) msg.obj));
                    break;
                }
                case 10: {
                    // Logout writes a close audit line first. A positive code stops the client
                    // socket and, once logout succeeds, returns to login. A non-positive code
                    // shows a retry error, and a bad response shows the sync error.
                    HashMap<String, String> datas = new HashMap<String, String>();
                    datas.put("data_1", "LOGOUT");
                    MyApplication.getInstance().getTracing().addFiscalLawOperation(ctx, NF525_Events.AUDIT_TERMINAL_CLOSE, TracingDatabaseManager.getJsonLine(ctx, NF525_Events.AUDIT_TERMINAL_CLOSE, datas).toString());

                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                    JSONObject response = (JSONObject) msg.obj;
                    try {
                        if (response.getInt(LoginActivity.CODE) > 0) {
                            if (MyApplication.getInstance().getMultiposClientservice() != null)
                                MyApplication.getInstance().getMultiposClientservice().stopSocket();

                            if (LoginActivity.logout(ctx))
                                launchLoginActivity();

                        } else {
                            AlertView.showAlert(ctx.getString(R.string.error), ctx.getString(R.string.error_retry), ctx, null);
                        }
                    } catch (Exception e) {
                        AlertView.showAlert(ctx.getString(R.string.error), ctx.getString(R.string.error_synchronize), ctx, null);
                    }
                    break;
                }
            }
            // Returns true for every code, so the Handler never passes a message on to further
            // handling.
            return true;
        }
    }
}
