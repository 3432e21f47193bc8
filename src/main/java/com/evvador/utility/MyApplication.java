/*
 * Holds the process-wide state for the point-of-sale app. onCreate stores the singleton that
 * getInstance returns, and the rest of the code reaches shared state through it. It lazily opens
 * the per-login database and tracing helpers, caches orderable products and their prices per sale
 * method, and keeps one instance each of the payment terminals, the coin acceptor controller, the
 * Star mPOP manager and the multipos and sync services. getDatabase and getTracing return null
 * until a login id is stored, so loadOrderables, getOrderables and setINFORMATIONS only do their
 * work after login. Push registration uses Firebase or Pushy depending on the device and the Play
 * services state, and memory trims clear Glide caches.
 */
package com.evvador.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;
import android.text.Html;
import android.util.LongSparseArray;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.bumptech.glide.Glide;
import com.evvador.R;
import com.evvador.activities.HomeActivity;
import com.evvador.activities.LoginActivity;
import com.evvador.activities.TakeNoteActivity;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.Orderable;
import com.evvador.datas.Price;
import com.evvador.datas.PricePeriod;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.account.MerchantAccountCurrency;
import com.evvador.datas.country.Country;
import com.evvador.datas.payment.SumUpManager;
import com.evvador.datas.point_of_sale.PointOfSale;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.SumUpDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.ingenico.IngenicoManager;
import com.evvador.interfaces.Connections;
import com.evvador.manager.UserLogManager;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.multipos.MultiPosServerService;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.presentations.PresentationInstanceManager;
import com.evvador.service.UpdateService;
import com.evvador.tools.ImageHelper;
import com.evvador.tools.Tools;
import com.branono.devicerecognizer.POSDevices;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.gallavio.LandiManager;
import com.zalsavel.payments.android.sdk.ZalsaVelSDK;
import com.zalsavel.payments.android.ui.SdkLifecycle;
import com.solvovex.CoinAcceptor;
import com.solvovex.HandlerConnectionCoinAcceptor;
import com.solvovex.dialog.DialogConnection;
import com.solvovex.dialog.DialogStatusCoinAcceptor;
import com.solvovex.utility.cash.Stacker;
import com.nf_525.encryption.RSASignatureManager;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;
import com.nf_525.tracing._MainTracingManager;
import com.starmicronics.starioextension.ConnectionCallback;
import com.starmicronics.starioextension.StarIoExtManager;
import com.starmicronics.starioextension.StarIoExtManagerListener;
import com.sunmi.SunmiNFCManager;
import com.sunmi.SunmiPOSService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.pushy.sdk.Pushy;
import me.pushy.sdk.util.exceptions.PushyException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {

    public static final String TAG = "MyApplication";

    /**
     * Set in onCreate, so getInstance returns null before that, for example during
     * attachBaseContext.
     */
    private static MyApplication mInstance;
    /**
     * Flat price list shared by all sale methods. Entries in smOrderables refer to it by index, so
     * it is only appended to until loadOrderables replaces it.
     */
    private ArrayList<Price> pricesOrderables;
    /**
     * Orderables keyed by id. The first object loaded for an id is kept and reused for every sale
     * method, so getOrderables overwrites its price fields on each call.
     */
    private LongSparseArray<Orderable> allOrderables;
    /**
     * Per sale method id, a list of "orderableId_priceIndex" strings. For example "42_7" means
     * orderable 42 in allOrderables, priced by entry 7 of pricesOrderables.
     */
    private LongSparseArray<ArrayList<String>> smOrderables;
    public IngenicoManager ingenico;
    private StarIoExtManager starIoExtManager;
    /**
     * True only between onServiceConnected and either a disconnect or
     * executeSynchronizerService(false).
     */
    private boolean syncBounded;
    public UpdateService syncService;
    public static String MAIN_DIRECTORY;

    /**
     * Broadcast action that carries the first line of each mPOP barcode read, under the extra
     * "json".
     */
    public static final String broadcastBarCodeReaderMPOP = "com.service.BarCodeReaderMPOP";
    public static final int maxDaysSync = 7;

    /**
     * Static cache filled once by getDefaultBmp and shared by every caller.
     */
    private static Bitmap defaultBmp;
    private _MainTracingManager tracingDatabase; // helper pour la base de tracing NF525
    private _MainDatabaseHelper database; // helper pour accéder aux QUERYS

    /**
     * startMultiposServerService does not assign this public field, so stopMultiposServerService
     * only acts once it has been set elsewhere.
     */
    public MultiPosServerService multiPosServerService = null;

    private Intent multiposServerIntent;
    public SunmiPOSService sunmiPOSService = null;
    public SunmiNFCManager sunmiNFCManager = null;

    private boolean multiPosClientServiceBound; // indique si l'application est liée au service client multipos ou pas

    /**
     * Current controller. It is set by setCoinAcceptor or a successful connection dialog, and
     * dropped by resetControllerCoinAcceptor or by getCoinAcceptor when no recycler option is
     * present.
     */
    private CoinAcceptor conntrollerCoinAcceptor = null;

    public static final String SUM_UP_AFFILIATE_KEY = "YOUR_SUMUP_AFFILIATE_KEY";

    /*
     * Service synchronizer
     */
    private final ServiceConnection mySynchronizerConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clears the flag and the reference, so a later executeSynchronizerService(false)
            // skips unbindService.
            syncBounded = false;
            syncService = null;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The binder is cast to UpdateService.SyncBinder, so this connection must only be used
            // to bind UpdateService.
            syncBounded = true;
            UpdateService.SyncBinder mLocalBinder = (UpdateService.SyncBinder) service;
            syncService = mLocalBinder.getServerInstance();
        }
    };

    /*
     * Service multiPosClientService
     */
    private MultiPosClientService multiPosClientService;

    @Override
    public void onCreate() {
        super.onCreate();
        Debug.d(TAG, "onCreate() is called");

        // Stored first so the calls below, and anything they trigger, can already use getInstance.
        mInstance = this;

        // The builder has no detections or penalties set, so this installs an empty VM policy that
        // replaces any earlier one.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Both branches force day mode. Debug builds also log the memory class.
        if (Debug.debug) {
            getAllowAllocatedMemory();
            setNightMode(false);
        } else {
            setNightMode(false);
        }

        PresentationInstanceManager.INSTANCE.iniHasCustomerDisplay(this);

        // The zalsaVel SDK is initialised only if a connection was saved earlier.
        if (isZalsaVelInitialised()) {
            initZalsaVelSDK();
        }

        // Runs on every start, unlike the zalsaVel setup above, which depends on a saved
        // preference.
        LandiManager.Companion.getInstance().init(this);
    }

    public static MyApplication getInstance() {
        return mInstance;
    }


    // rounds prices for currencies that need a specific rounding
    public static float roundForSpecificCurrency(float price) {
        // Reads the merchant currency on every call, so MerchantAccount must already be loaded.
        // Any currency other than the two handled here returns the price unchanged.
        if (MerchantAccount.Companion.getInstance().getCurrency().getId() == MerchantAccountCurrency.FRANC_SUISSE) {
            // Rounds half away from zero to the nearest 0.05. For 1.23: 1.23*20=24.6, plus 0.5
            // gives 25.1, truncated to 25, divided by 20 gives 1.25. For -1.23: -24.6 minus 0.5
            // gives -25.1, truncated to -25, giving -1.25.
            price = (long) (price >= 0 ? (price * 20) + 0.5 : (price * 20) - 0.5) / 20f;
            return price;
        } else if (MerchantAccount.Companion.getInstance().getCurrency().getId() == MerchantAccountCurrency.FRANC_PACIFIQUE) {
            // Rounds up to the next multiple of 5 unless the price already is one. For 12:
            // floor(2.4)=2, so 10+5=15. 10 stays 10. 10.5 leaves a remainder of 0.5 and gives 15.
            // -3 gives floor(-0.6)=-1, so -5+5=0.
            if (price % 5 == 0) {
                return (float) (5 * Math.floor(price / 5));
            } else {
                return (float) (5 * Math.floor(price / 5)) + 5;
            }
        }
        return price;
    }


    public static int getDecimals() {
        // Number of decimals of the merchant currency, which also requires MerchantAccount to be
        // loaded.
        return MerchantAccount.Companion.getInstance().getCurrency().getDecimal();
    }

    public IngenicoManager getIngenicoManager() {
        // Created on first use and then reused for the life of the process.
        if (ingenico == null) {
            ingenico = new IngenicoManager(this);
        }
        return ingenico;
    }


    public static PointOfSale getPointOfSaleInfos() {
        // setINFORMATIONS can leave the field null when PointOfSale.get() has nothing. In that
        // case every later call retries the load and returns null again.
        if (pointOfSaleInfos == null) {
            setINFORMATIONS();
        }
        return pointOfSaleInfos;
    }

    private static PointOfSale pointOfSaleInfos;

    public Bitmap getDefaultBmp() {
        // Decoded and rounded once (radius argument 72), then handed to every caller. Recycling
        // the returned bitmap would affect them all.
        if (defaultBmp == null) {
            defaultBmp = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.no_image);
            defaultBmp = ImageHelper.getRoundedCornerBitmap(defaultBmp, 72);
        }
        return defaultBmp;
    }

    public void setNightMode(boolean isNightMode) {
        if (isNightMode) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    public void getAllowAllocatedMemory() {
        try {
            // getMemoryClass reports the per-app heap limit in megabytes. It is only logged, and
            // any failure is just logged too.
            final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            int realAllowedMemory = activityManager.getMemoryClass();
            Debug.e("MyApplication", "realAllowMemory = " + realAllowedMemory);
        } catch (Exception e) {
            Debug.e("MyApplication", "Exception " + e.getMessage());
        }
    }

    /**
     * onCreate calls this only when the ZALSAVEL_CONNECTED flag is set. Each call adds another
     * SdkLifecycle observer to the process lifecycle, which keeps the SDK in step with the
     * foreground and background state.
     */
    public void initZalsaVelSDK() {
        String callbackUrl = "app://com.zalsavel.connection";
        //this is to make sdk switch between sandbox and development api
        boolean useSandbox = false;
        ZalsaVelSDK.Instance.init(this, "YOUR_ZALSAVEL_CLIENT_ID", callbackUrl, useSandbox);
        /*
           Keep zalsaVel SDK state in-sync with current application state
         */
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new SdkLifecycle(ZalsaVelSDK.Instance));
    }


    public boolean isZalsaVelInitialised() {
        // detect if sauvegarde code for zalsavel is fill then return value
        return LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.ZALSAVEL_CONNECTED, false);
    }

    /**
     * True when either the production or the demo payment package is installed.
     */
    public boolean isVivaWalletActivated() {
        boolean value = false;
        Debug.d(TAG, "isVivaWalletActivated() is called");
        if (Tools.isApplicationInstalled(this, Tools.VIVAWALLET_POS_PACKAGE) || Tools.isApplicationInstalled(this, Tools.VIVAWALLET_POS_PACKAGE_DEMO)) {
            value = true;
        }
        return value;
    }

    /**
     * Always returns six strings in a fixed order: IP, port, terminal model, then the SMS, mail
     * and client-receipt flags as "true" or "false". IP and port are read only on API 24 and above
     * and stay empty below it. Receipt printing defaults to true.
     */
    public String[] protcolConcertGetIpPort() {

        String getIp = "";
        String getPort = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getIp = LocalPreferenceManager.getInstance(this).getString(LocalPreferenceConstant.PROTOCOL_CONCERT_IP_ADDRESS, "");
            getPort = LocalPreferenceManager.getInstance(this).getString(LocalPreferenceConstant.PROTOCOL_CONCERT_PORT, "");
        }
        String getModel = LocalPreferenceManager.getInstance(this).getString(LocalPreferenceConstant.PROTOCOL_CONCERT_MODEL_TPE, "");
        boolean getHandleCbSms = LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.HANDLE_CB_SMS, false);
        boolean getHandleCbMail = LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.HANDLE_CB_MAIL, false);
        boolean getPrintCbReceiptClient = LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.PRINT_CB_RECEIPT_CLIENT, true);


        return new String[]{getIp, getPort, getModel, String.valueOf(getHandleCbSms), String.valueOf(getHandleCbMail), String.valueOf(getPrintCbReceiptClient)};
    }

    public boolean isProtocolConcertActivated() {
        // The array always has six entries, so this comes down to IP and port both being
        // non-empty. Below API 24 it is therefore always false.
        return protcolConcertGetIpPort().length > 0 && !protcolConcertGetIpPort()[0].isEmpty() && !protcolConcertGetIpPort()[1].isEmpty();
    }

    /**
     * Clears the online flag only when an activity is given. The controller is dropped without
     * being disconnected.
     */
    public void resetControllerCoinAcceptor(Activity activity) {

        if (activity != null)
            LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, false);

        conntrollerCoinAcceptor = null;
    }

    /**
     * Reads the encrypted coin_acceptor.json and converts Gson's JsonObject to org.json through
     * its string form. If that parse fails, the method returns null.
     */
    public JSONObject getPreferencesFileCoinAcceptor(Context activity) {
        JSONObject jsonObject = null;
        JsonObject mobile = Tools.readCryptedJSONFile(activity, "coin_acceptor.json");
        try {
            jsonObject = new JSONObject(mobile.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;

    }

    /**
     * True only when the database and its account helper are open, the saved preference file is
     * non-empty, and the merchant account has one of the four recycler options. The file is read
     * and decrypted twice per call.
     */
    public boolean isCoinAcceptorActivated(Context activity) {

        return MyApplication.getInstance().getDatabase() != null && MyApplication.getInstance().getDatabase().accountHelper != null && getPreferencesFileCoinAcceptor(activity) != null && getPreferencesFileCoinAcceptor(activity).length() > 0 && (MerchantAccount.Companion.getInstance().hasOption("RENVOVEX_RECYCLER_GESTION") || MerchantAccount.Companion.getInstance().hasOption("CASHKEEPER_RECYCLER_GESTION") || MerchantAccount.Companion.getInstance().hasOption("GLORY_RECYCLER_GESTION") || MerchantAccount.Companion.getInstance().hasOption("CASHSPEED_RECYCLER_GESTION"));
    }

    public void setInitHandlerCoinAcceptor(Activity activity) {


        // Init handler for coin acceptor
        if (conntrollerCoinAcceptor != null && conntrollerCoinAcceptor.coinAcceptorIsOnline() && conntrollerCoinAcceptor.isGlory()) {
            HandlerConnectionCoinAcceptor handlerConnectionCoinAcceptor = new HandlerConnectionCoinAcceptor() {
                @Override
                public void error(int errorNumber, String errorInfo) {
                    // Drops the controller and clears the online flag before telling the user, so
                    // later getCoinAcceptor calls no longer return the failed controller.
                    resetControllerCoinAcceptor(activity);
                    new MyAlertDialog(R.string.coin_acceptor, errorInfo, activity, null).show();
                }

                @Override
                public void status(String status) {
                }

                @Override
                public void success(String textSucces) {
                }

                @Override
                public void inventoryStatus(List<Stacker> inventoryList) {
                    if (activity != null) {
                        DialogStatusCoinAcceptor dialog = new DialogStatusCoinAcceptor(activity, inventoryList);
                        dialog.setCancelable(true);
                        // Showing through runOnUiThread puts the dialog on the UI thread,
                        // whichever thread delivers the inventory.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.show();
                            }
                        });
                    }
                }

                @Override
                public void finishTransaction(String s) {

                }
            };

            conntrollerCoinAcceptor.setHandlerCoinAccpetor(handlerConnectionCoinAcceptor);
        }
    }


    public void setCoinAcceptor(CoinAcceptor conntrollerCoinAcceptor) {
        this.conntrollerCoinAcceptor = conntrollerCoinAcceptor;
    }

    public CoinAcceptor getCoinAcceptor(Activity activity) {

        // Returns null without an activity, or before login when no database is open.
        if (activity == null || MyApplication.getInstance().getDatabase() == null || MyApplication.getInstance().getDatabase().accountHelper == null) {
            return null;
        }

        // With any of the four recycler options, returns the current controller, which may be
        // null. Without them, it disconnects and clears any existing controller.
        if (MerchantAccount.Companion.getInstance().hasOption("RENVOVEX_RECYCLER_GESTION") || MerchantAccount.Companion.getInstance().hasOption("GLORY_RECYCLER_GESTION") || MerchantAccount.Companion.getInstance().hasOption("CASHKEEPER_RECYCLER_GESTION") || MerchantAccount.Companion.getInstance().hasOption("CASHSPEED_RECYCLER_GESTION")) {
            return conntrollerCoinAcceptor;
        } else {
            if (conntrollerCoinAcceptor != null) {
                conntrollerCoinAcceptor.deconnect();
                resetControllerCoinAcceptor(activity);
            }
            return null;
        }
    }

    public CoinAcceptor initControllerCoinAcceptor(Activity activity, JSONObject prefs, Connections callback) {

        String currency_code_iso = MerchantAccount.Companion.getInstance().getCurrency().getCode();
        // The dialog runs the connection and reports through onSuccess or onError after show().
        // The return value at the end is read before that happens, so it is the controller held
        // before this call. Callers that need the new controller must wait for
        // callback.onSuccessConnection.
        DialogConnection dialogConnection = new DialogConnection(activity, prefs, null, currency_code_iso) {
            @Override
            public void onSuccess(CoinAcceptor controllerGlory) {

                conntrollerCoinAcceptor = controllerGlory;

                // The online flag is saved per device, and resetControllerCoinAcceptor clears it
                // again on any later error.
                LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, true);
                // Exact class comparison, so only a plain HomeActivity gets its slider rebuilt,
                // not a subclass.
                if (activity.getClass() == HomeActivity.class) {
                    ((HomeActivity) activity)._initSlider();
                    ((HomeActivity) activity)._updateSlider();
                }
                // On sauvegarde les préférences du solvovex
                Tools.createCryptedJSONFile(activity,
                        controllerGlory.getPreference(),
                        LocalPreferenceConstant.FILE_COIN_ACCEPTOR.toString());

                // On API 26 and above a notification needs an existing channel with the id passed
                // to the builder (TAG here). Creating a channel again with the same id only
                // updates its name and description.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    final NotificationManager nm = (NotificationManager) MyApplication.this.getSystemService(Context.NOTIFICATION_SERVICE);
                    String id = TAG;
                    CharSequence name = activity.getResources().getString(R.string.name_notification);
                    String description = activity.getResources().getString(R.string.description_notification);
                    int importance = NotificationManager.IMPORTANCE_LOW;
                    NotificationChannel mChannel = new NotificationChannel(id, name, importance);
                    mChannel.setDescription(description);
                    nm.createNotificationChannel(mChannel);
                }

                Intent intent_notification = new Intent(activity, activity.getClass());
                // Tapping the notification reopens the same activity class. FLAG_ONE_SHOT lets the
                // PendingIntent fire only once.
                PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent_notification, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
                Notification builder = new NotificationCompat.Builder(activity, TAG)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(activity.getResources().getString(R.string.coin_acceptor))
                        .setContentText(activity.getResources().getString(R.string.connection_glory))
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setContentIntent(pendingIntent)
                        .build();
                NotificationManager notificationManager = (NotificationManager) MyApplication.this.getSystemService(Context.NOTIFICATION_SERVICE);
                // A fixed id, so each new connection notice replaces the previous one instead of
                // stacking.
                int notificationId = 9999;
                notificationManager.notify(notificationId, builder);
                if (callback != null)
                    callback.onSuccessConnection();
                // Writes to the library log only while the app-wide activateLogs preference is on.
                com.solvovex.glory.Tools.setWriteToLog(LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.activateLogs, false));

            }

            @Override
            public void onError(int error, String textError) {
                // Error 3 dismisses the dialog and shows the coin_acceptor_occupy_by_other
                // message. Other errors show their text only when it is non-empty. Every error
                // then notifies the callback and clears the controller.
                if (error == 3) {
                    dismiss();
                    new MyAlertDialog(R.string.coin_acceptor, Html.fromHtml(activity.getResources().getString(R.string.coin_acceptor_occupy_by_other)).toString(), activity, null).show();
                } else if (!textError.isEmpty()) {
                    new MyAlertDialog(R.string.coin_acceptor, textError, activity, null).show();
                }
                if (callback != null)
                    callback.onErrorConnection();
                resetControllerCoinAcceptor(activity);
            }
        };

        dialogConnection.show();

        return getCoinAcceptor(activity);

    }

    public boolean initSumUP(Activity activity) {
        // Shows SumUpDialog and returns true only when SumUpManager.gestionSumUp accepts the
        // activity.
        if (SumUpManager.gestionSumUp(activity)) {
            SumUpDialog dialog = new SumUpDialog(activity);
            dialog.show();
            return true;
        } else {
            return false;
        }
    }


    public void resetStarManager() {
        // The disconnect finishes asynchronously, but the manager is nulled and the saved device
        // and connection type are cleared at once. connectStarManager will not build a new one
        // until those preferences are set again.
        if (starIoExtManager != null) {
            starIoExtManager.disconnect(new ConnectionCallback() {
                @Override
                public void onDisconnected() {
                    super.onDisconnected();

                    Debug.d("StarIoExtManager", "onDisconnected");
                }
            });

            LocalPreferenceManager.getInstance(mInstance).putString(LocalPreferenceConstant.STAR_MPOP_DEVICE, "");
            LocalPreferenceManager.getInstance(mInstance).putString(LocalPreferenceConstant.STAR_MPOP_CONNECTION, "");
            starIoExtManager = null;
        }
    }

    public StarIoExtManager getStarManager() {
        // Tries to connect first, so this returns null when no mPOP device is saved.
        connectStarManager();
        return starIoExtManager;
    }

    public void connectStarManager() {
        String settingsBTSTAR = LocalPreferenceManager.getInstance(this).getString(LocalPreferenceConstant.STAR_MPOP_DEVICE, "");
        String settingsBTSTARType = LocalPreferenceManager.getInstance(this).getString(LocalPreferenceConstant.STAR_MPOP_CONNECTION, "");
        // Builds a manager once per configured device. The port name is "connectionType:device",
        // and the timeout is 10000 ms.
        if (!settingsBTSTAR.isEmpty() && starIoExtManager == null) {
            Debug.d(TAG, "settingsBTSTAR " + settingsBTSTAR);
            starIoExtManager = new StarIoExtManager(StarIoExtManager.Type.WithBarcodeReader, settingsBTSTARType + ":" + settingsBTSTAR, "", 10000, this); // 10000mS!!!
            StarIoExtManagerListener starIoExtManagerListener = new StarIoExtManagerListener() {
                @Override
                public void onBarcodeReaderImpossible() {
                    super.onBarcodeReaderImpossible();

                    Debug.d("StarIoExtManagerListener", "onBarcodeReaderImpossible");
                }

                @Override
                public void onBarcodeReaderConnect() {
                    super.onBarcodeReaderConnect();

                    Debug.d("StarIoExtManagerListener", "onBarcodeReaderConnect");
                }

                @Override
                public void onBarcodeReaderDisconnect() {
                    super.onBarcodeReaderDisconnect();

                    Debug.d("StarIoExtManagerListener", "onBarcodeReaderDisconnect");
                }

                @Override
                public void onBarcodeDataReceive(byte[] data) {
                    super.onBarcodeDataReceive(data);

                    Debug.d("StarIoExtManagerListener", "onBarcodeDataReceive");

                    // Decoded with the platform default charset and split on CRLF, and only the
                    // first line is broadcast. "ABC123\r\n" sends "ABC123", while data that begins
                    // with CRLF leaves an empty first element and sends nothing.
                    String json = new String(data);

                    String[] abc = json.split("\r\n");

                    if (abc.length > 0 && !abc[0].isEmpty()) {
                        Intent intent = new Intent(broadcastBarCodeReaderMPOP);
                        intent.putExtra("json", abc[0]);
                        sendBroadcast(intent);
                        Debug.d("StarIoExtManagerListener", abc[0]);
                    }
                }

                @Override
                public void onAccessoryConnectSuccess() {
                    super.onAccessoryConnectSuccess();

                    Debug.d("StarIoExtManagerListener", "onAccessoryConnectSuccess");
                }

                @Override
                public void onAccessoryConnectFailure() {
                    super.onAccessoryConnectFailure();

                    Debug.d("StarIoExtManagerListener", "onAccessoryConnectFailure");
                }

                @Override
                public void onAccessoryDisconnect() {
                    super.onAccessoryDisconnect();

                    Debug.d("StarIoExtManagerListener", "onAccessoryDisconnect");
                }

                @Override
                public void onStatusUpdate(String data) {
                    super.onStatusUpdate(data);

                    Debug.d("StarIoExtManagerListener", "onStatusUpdate : " + data);

                }
            };

            // The listener is attached before connect, so connection and barcode events reach it
            // from the start.
            starIoExtManager.setListener(starIoExtManagerListener);
            ConnectionCallback connectionCallback = new ConnectionCallback() {

                @Override
                public void onConnected(boolean suspend, int status) {

                    super.onConnected(suspend, status);

                    Debug.d("StarIoExtManager", "connect");

                }

                @Override
                public void onDisconnected() {
                    super.onDisconnected();

                    Debug.d("StarIoExtManager", "onDisconnected");
                }
            };


            starIoExtManager.connect(connectionCallback);
        }
    }

    public static void setINFORMATIONS() {
        // Assigned even when null, which makes getPointOfSaleInfos retry on its next call. The
        // fiscal tracking below runs only for France and its overseas territories.
        pointOfSaleInfos = PointOfSale.get();
        if (pointOfSaleInfos == null) {
            return;
        }
        try {
            if (Country.Companion.isFranceAndDomTom()) {
                String sirenReceipt = pointOfSaleInfos.getInvoicingTerms().toString();

                // Only a signature of the invoicing terms is stored. Any change in the terms shows
                // up as a signature mismatch, which stores the new signature and writes an
                // AUDIT_CHANGE_ASSUJETTI event.
                String signature = RSASignatureManager._getSignature(null, sirenReceipt);
                if (!LocalPreferenceManager.getInstance(getInstance()).getString(LocalPreferenceConstant.CURRENT_POINT_OF_SALE, "").equals(signature)) {
                    LocalPreferenceManager.getInstance(getInstance()).putString(LocalPreferenceConstant.CURRENT_POINT_OF_SALE, signature);
                    HashMap<String, String> tracing = new HashMap<>();
                    tracing.put("data_1", sirenReceipt);

                    getInstance().getTracing().addFiscalLawOperation(getInstance(), NF525_Events.AUDIT_CHANGE_ASSUJETTI, TracingDatabaseManager.getJsonLine(getInstance(), NF525_Events.AUDIT_CHANGE_ASSUJETTI, tracing).toString());
                }

                // gestion de changement de siren et remise à zero des grands totaux
                String newSiren = pointOfSaleInfos.getSiren();
                Debug.d(TAG, "newSiren = " + newSiren);
                // With the default "Init_Software", the first run always finds a difference.
                // resetGrandTotal is then called with that default as the old SIREN.
                String currentSiren = LocalPreferenceManager.getInstance(getInstance()).getString(LocalPreferenceConstant.CURRENT_POINT_OF_SALE_SIREN, "Init_Software");
                Debug.d(TAG, "currentSiren = " + currentSiren);
                if (!currentSiren.equals(newSiren)) {
                    LocalPreferenceManager.getInstance(getInstance()).putString(LocalPreferenceConstant.CURRENT_POINT_OF_SALE_SIREN, newSiren);
                    getInstance().getDatabase().totalPeriodHelper.resetGrandTotal(currentSiren, newSiren);
                }

                // gestion de changement d'exercice

                String exercice = pointOfSaleInfos.getCloseDay() + "-" + pointOfSaleInfos.getCloseMonth();
                // The key is the closing day and month joined by a dash, for example 31 and 12
                // give "31-12". A change is stored and traced as AUDIT_CHANGE_EXERCICE.
                if (!LocalPreferenceManager.getInstance(getInstance()).getString(LocalPreferenceConstant.CURRENT_EXERCICE, "").equals(exercice)) {
                    LocalPreferenceManager.getInstance(getInstance()).putString(LocalPreferenceConstant.CURRENT_EXERCICE, exercice);
                    HashMap<String, String> tracing = new HashMap<>();
                    tracing.put("data_1", exercice);

                    getInstance().getTracing().addFiscalLawOperation(getInstance(), NF525_Events.AUDIT_CHANGE_EXERCICE, TracingDatabaseManager.getJsonLine(getInstance(), NF525_Events.AUDIT_CHANGE_EXERCICE, tracing).toString());
                }
            }
        } catch (Exception e) {
            // Any failure, including a null database or tracing helper before login, is logged and
            // skips the remaining checks. pointOfSaleInfos keeps the value loaded above.
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    public UserLogManager getUserLogManager() {
        // Returns a new manager on every call. Nothing is cached here.
        return new UserLogManager();
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        // Static field, so only one listener is active at a time and each call replaces the last.
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }

    public void closeFirebaseMessaging() {
        Debug.d(TAG, "closeFirebaseMessaging() is called");
        try {
            // Errors such as a missing point of sale are logged and stop the loop at that point.
            for (String topic : MyApplication.getPointOfSaleInfos().getMessagingTopics()) {
                Debug.d(TAG, "unsubscribeFromTopic " + topic);
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    public void initPushyMe() {
        Debug.d(TAG, "initPushyMe() is called");
        // Start the Pushy socket service
        Pushy.listen(this);

        // Async callback to fetch device token
        Observable.Companion.fromCallable(() -> {
            String deviceToken = "";
            // Register the device for notifications
            try {
                // If registration throws, the token stays empty, and that empty value is still
                // posted to /devices/0 and saved as PUSHY_TOKEN.
                deviceToken = Pushy.register(this);
            } catch (PushyException e) {
                Debug.d(TAG, "PushyException = " + e.getMessage());
            }

            // Save token server side
            try {
                JSONObject params = new JSONObject();
                params.put("pushy_token", deviceToken);
                new MyHttpConnection(this).apiFulleApps(this, "POST", "/devices/0", params);
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException " + e.getMessage());
            }
            return deviceToken;
        }, result -> {
            // Registration success, log token to logcat
            Debug.d(TAG, "Pushy token = " + result);
            LocalPreferenceManager.getInstance(this).putString(LocalPreferenceConstant.PUSHY_TOKEN, result);
            return null;
        }, exception -> {
            Debug.e(TAG, "Throwable " + exception.getMessage());
            return null;
        });
    }

    public void initFirebaseMessaging() {
        Debug.d(TAG, "initFirebaseMessaging() is called");

        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        Debug.d(TAG, "isGooglePlayServicesAvailable / " + resultCode);
        // These devices always use Pushy, whatever the Play services result.
        if (POSDevices.INSTANCE.isMyPos() || POSDevices.INSTANCE.isNexGoDevice()) {
            initPushyMe();
        } else {
            switch (resultCode) {
                case ConnectionResult.SUCCESS:
                    Debug.d(TAG, "isGooglePlayServicesAvailable / ConnectionResult.SUCCESS");
                    //Start FirebaseApp Services
                    FirebaseApp.initializeApp(this);
                    // The token arrives asynchronously. On failure nothing is saved or posted. On
                    // success it is stored as FIREBASE_TOKEN and posted to /devices/0.
                    FirebaseMessaging.getInstance().getToken()
                            .addOnCompleteListener(task -> {
                                if (!task.isSuccessful()) {
                                    Debug.e(TAG, "Fetching FCM registration token failed", task.getException());
                                    return;
                                }
                                // Get new FCM registration token
                                String token = task.getResult();
                                Debug.d(TAG, "FirebaseMessaging token = " + token);
                                LocalPreferenceManager.getInstance(MyApplication.this).putString(LocalPreferenceConstant.FIREBASE_TOKEN, token);

                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("firebase_token", token);
                                    new MyHttpConnection(this).apiFulleApps(this, "POST", "/devices/0", jsonObject);
                                } catch (JSONException e) {
                                    Debug.e(TAG, "JSONException " + e.getMessage());
                                }
                            });

                    // Désinscrit de tous les topics enregistrés
                    for (String topic : MyApplication.getPointOfSaleInfos().getMessagingTopics()) {
                        // Runs right after the token request, without waiting for it, and
                        // unsubscribes from every topic listed by the point of sale.
                        Debug.d(TAG, "unsubscribeFromTopic = " + topic);
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                    }

                    break;
                // An invalid Play services install falls back to Pushy. Any other status leaves
                // the device with no push registration.
                case ConnectionResult.SERVICE_INVALID:
                    initPushyMe();
                    break;
                default:
                    break;
            }
        }
    }

    public void executeSynchronizerService(boolean turnOn) {
        // Turning on binds on every call. Turning off unbinds only when syncBounded is true, which
        // onServiceConnected sets later, so a call made before the connection arrives does
        // nothing.
        if (turnOn) {
            // on veut se binder, faire le bind
            bindService(new Intent(MyApplication.this, UpdateService.class), mySynchronizerConnection, Context.BIND_AUTO_CREATE);
        } else if (syncBounded) {
            //On veut se de-bind , detach le bind
            unbindService(mySynchronizerConnection);
            syncBounded = false;
        }
    }

    /**
     * Requires loadOrderables to have created the three caches first. Loads the sale method if it
     * is missing, then keeps, for each orderable, the first price whose period is currently
     * active. With no active period the result is empty.
     */
    public ArrayList<Orderable> getOrderables(long saleMethodID) {
        Debug.d(TAG, "getOrderables / " + saleMethodID);
        //Check s'il il y plusieurs periode active en meme temps
        ArrayList<Long> allActivePeriodID = new ArrayList<>();
        ArrayList<PricePeriod> allActivePeriod = MyApplication.getInstance().getDatabase().pricePeriodHelper.getActualPeriods();
        for (PricePeriod pricePeriod : allActivePeriod) {
            allActivePeriodID.add(pricePeriod.getId());
        }

        Debug.d(TAG, "manyPeriods / " + (allActivePeriod.size() > 1));
        ArrayList<Orderable> baseOrderables = new ArrayList<>();
        // indexOfKey is negative when the sale method has no entry yet, which triggers the load.
        if (smOrderables.indexOfKey(saleMethodID) < 0) {
            Debug.d(TAG, "prices == null");
            loadOrderablesForSM(saleMethodID);
        }
        ArrayList<String> prices = smOrderables.get(saleMethodID);

        Orderable orderable;
        Price price;
        for (int i = 0; i < prices.size(); i++) {
            // Splits an entry such as "42_7" into orderable id 42 and price index 7.
            String[] priceSplitted = prices.get(i).split("_");
            orderable = allOrderables.get(Long.valueOf(priceSplitted[0]));
            price = pricesOrderables.get(Integer.valueOf(priceSplitted[1]));

            // contains relies on equals, so a later price for an orderable already added is
            // ignored. When two periods are active, list order decides which price wins.
            if (!baseOrderables.contains(orderable)) {
                // vérifier si un sm est actif sur 2 période différentes
                if (allActivePeriodID.contains(price.getIdPricePeriod())) {
                    // These setters change the shared object in allOrderables, so the prices seen
                    // by any holder follow the most recent getOrderables call.
                    orderable.setBasePrice(price.getPrice());
                    orderable.setIdPricePeriod(price.getIdPricePeriod());
                    orderable.setTvaCode(price.getTvaCode());
                    baseOrderables.add(orderable);
                }
            }
        }
        Debug.d(TAG, "getOrderables / orderables = " + baseOrderables.size());
        return baseOrderables;
    }

    public int getCodeDevice() {
        // Device prefix code, 1 when none is saved.
        return LocalPreferenceManager.getInstance(this).getInteger(LocalPreferenceConstant.prefix, 1);
    }

    public boolean isEmptyOrderables() {
        // True until loadOrderables has created all three caches.
        Debug.d(TAG, "isEmptyOrderables() is called = " + (smOrderables == null || allOrderables == null || pricesOrderables == null));
        return smOrderables == null || allOrderables == null
                || pricesOrderables == null;
    }

    public void loadOrderablesForSM(long saleMethodID) {
        Debug.d(TAG, "loadOrderablesForSM() is called / idSaleMethod = " + saleMethodID);
        // One Price is appended per row returned for the sale method, filtered by the scan-mode
        // preference. Calling this twice for the same sale method appends new prices and replaces
        // that method's index list.
        ArrayList<Orderable> orderables = MyApplication.getInstance().getDatabase().productHelper.getPrices(saleMethodID, LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.SCAN_MODE, false));

        Orderable orderable;
        ArrayList<String> prices = new ArrayList<>(); // "id produit_index dans la liste des prix"
        for (int i = 0; i < orderables.size(); i++) {
            orderable = orderables.get(i);


            // selection du produit ou recette
            if (allOrderables.indexOfKey(orderables.get(i).getId()) < 0) {
                // The first object seen for an id is kept. Later rows only add their price.
                allOrderables.put(orderables.get(i).getId(), orderables.get(i));
            }

            // ajout du prix du produit ou recette
            pricesOrderables.add(new Price(orderable.getBasePrice(), saleMethodID, orderable.getIdPricePeriod(),orderable.getTvaCode(), true));
            // The index is taken right after add, so it is the new entry's position. A list of 7
            // grows to 8 and gives "_7".
            String value = orderable.getId() + "_" + (pricesOrderables.size() - 1);
            prices.add(value);
        }

        smOrderables.put(saleMethodID, prices);
    }

    public void loadOrderables() {
        Debug.d(TAG, "loadOrderables() is called");
        // Replaces all three caches and resets the favourites flag, then reloads every sale method
        // returned by getAll(0).
        smOrderables = new LongSparseArray<>();
        allOrderables = new LongSparseArray<>();
        pricesOrderables = new ArrayList<>();
        TakeNoteActivity.HAS_FAVORITES = false;
        for (SaleMethod saleMethod : MyApplication.getInstance().getDatabase().saleMethodHelper.getAll(0)) {
            loadOrderablesForSM(saleMethod.getId());
        }
        Debug.d(TAG, "allOrderables.size = " + allOrderables.size());
        Debug.d(TAG, "smOrderables.size = " + smOrderables.size());
        Debug.d(TAG, "pricesOrderables.size = " + pricesOrderables.size());
    }

    public String getLogin() {
        // "-99" marks that no login id is stored. getDatabase and getTracing return null for it.
        return getSharedPreferences("LAST_CONNECTION", MODE_PRIVATE).getString(LoginActivity.ID, "-99");
    }

    public void clearDatabase() {
        // The next getDatabase call reopens the database for whatever login is then stored.
        database = null;
    }

    public _MainTracingManager getTracing() {
        // On check si on a des info de login, si pas même pas la peine de checker les tracings
        if (getLogin().equals("-99")) {
            Debug.d(TAG, "login undefined");
            return null;
        }

        // Created once, for the login stored at that moment, and reused afterwards.
        if (tracingDatabase == null) {
            Debug.d(TAG, "initDatabase() is called");
            Debug.d(TAG, "login = " + getLogin());
            tracingDatabase = new _MainTracingManager(this);
            tracingDatabase._initialize(getLogin());
        }

        return tracingDatabase;
    }

    public _MainDatabaseHelper getDatabase() {
        // On check si on a des info de login, sinon pas la peine d'ouvrir la base
        if (getLogin().equals("-99")) {
            Debug.d(TAG, "login undefined");
            return null;
        }

        // Opened for the login stored at that moment. clearDatabase must be called before it can
        // be opened for another login.
        if (database == null) {
            Debug.d(TAG, "initDatabase() is called");
            Debug.d(TAG, "login = " + getLogin());
            database = new _MainDatabaseHelper(getApplicationContext()); // Doit être le contexte global et non de la class
            database.initDatabase(this, getLogin());
        }

        return database;
    }

    public MultiPosServerService getMultiposServerService() {
        if (multiPosServerService == null) {
            Debug.d(TAG, "getMultiposServerService() is null");
        }
        return multiPosServerService;
    }

    public void startMultiposServerService() {
        Debug.d(TAG, "startMultiposServerService");
        // Starts the service without binding, so multiPosServerService is not set here.
        multiposServerIntent = new Intent(getApplicationContext(), MultiPosServerService.class);
        getApplicationContext().startService(multiposServerIntent);
    }

    public void stopMultiposServerService() {
        Debug.d(TAG, "stopMultiposServerService");
        if (multiPosServerService != null) {
            if (multiposServerIntent != null) {
                stopService(multiposServerIntent);
            }
            multiPosServerService = null;
        }
    }

    public SunmiPOSService getSunmiServiceInstance() {
        Debug.d(TAG, "getSunmiServiceInstance() is called");
        // Created and initialized on first use. stopSunmiServiceInstance disconnects it and allows
        // a new one.
        if (sunmiPOSService == null) {
            sunmiPOSService = new SunmiPOSService(this);
            sunmiPOSService.initialize();
        }
        return sunmiPOSService;
    }

    public void stopSunmiServiceInstance() {
        Debug.d(TAG, "stopSunmiServiceInstance() is called");
        if (sunmiPOSService != null) {
            sunmiPOSService.disconnect();
            sunmiPOSService = null;
        }
    }

    public void startMultiposClientservice() {
        Debug.d(TAG, "startMultiposClientservice");
        // Binds only when no service reference is held. The reference and the bound flag are set
        // later, in onServiceConnected.
        if (multiPosClientService == null) {
            Intent intent = new Intent(this, MultiPosClientService.class);
            bindService(intent, multiPosClientServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void stopMultiposClientservice() {
        Debug.d(TAG, "stopMultiposClientservice");
        // Does nothing until onServiceConnected has run. Stops the socket before unbinding and
        // clearing the reference.
        if (multiPosClientServiceBound) {
            Debug.d(TAG, "multiPosClientServiceBound");
            multiPosClientService.stopSocket();
            unbindService(multiPosClientServiceConnection);
            multiPosClientServiceBound = false;
            multiPosClientService = null;
        }
    }

    public MultiPosClientService getMultiposClientservice() {
        return multiPosClientService;
    }

    private final ServiceConnection multiPosClientServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast requires that this connection only be used with MultiPosClientService.
            MultiPosClientService.LocalBinder multiPosClientServiceBinder = (MultiPosClientService.LocalBinder) binder;
            multiPosClientService = multiPosClientServiceBinder.getService();
            multiPosClientServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared. The service reference stays in multiPosClientService.
            multiPosClientServiceBound = false;
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super so the base context exists. On devices without native multidex this
        // loads the secondary dex files before other app classes are used.
        MultiDex.install(this);
        Debug.d(TAG, "attachBaseContext() is called");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Debug.d(TAG, "onTerminate() is called");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Debug.d(TAG, "onLowMemory() is called");
    }

    private void tracingMemoryUsage(String onTrimMemory) {
        // trace l'utilisation de la mémoire native seulement si les logs sont activés
        if (LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.activateLogs, false)) {
            try {
                long availableMegs = android.os.Debug.getNativeHeapSize();
                // Native heap in use as a whole percentage. A 200 MB heap with 50 MB free gives
                // (200-50)*100/200 = 75. A zero heap size throws and is only logged.
                long usedPercent = (availableMegs - (android.os.Debug.getNativeHeapFreeSize())) * 100 / availableMegs;

                HashMap<String, String> tracing = new HashMap<>();
                tracing.put("data_1", onTrimMemory);
                tracing.put("data_2", usedPercent + "%");
                MyApplication.getInstance().getTracing().addCustomOperation(this, CustomEvents.RAM_GESTION, TracingDatabaseManager.getJsonLine(this, CustomEvents.RAM_GESTION, tracing).toString());
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        }
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        String onTrimMemory;
        // Every level except UI_HIDDEN clears the Glide caches. Unlisted levels do nothing.
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                onTrimMemory = "ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW";
                Debug.e(TAG, onTrimMemory);
                MyApplication.getInstance().clearGlideMemory();
                break;

            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                // This shared case logs all three level names, whichever level actually arrived.
                Debug.e(TAG, "ComponentCallbacks2.TRIM_MEMORY_BACKGROUND");
                Debug.e(TAG, "ComponentCallbacks2.TRIM_MEMORY_MODERATE");
                Debug.e(TAG, "ComponentCallbacks2.TRIM_MEMORY_COMPLETE");
                MyApplication.getInstance().clearGlideMemory();
                break;

            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                onTrimMemory = "ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE";
                Debug.e(TAG, onTrimMemory);
                MyApplication.getInstance().clearGlideMemory();
                break;

            // Only logged, and caches are kept.
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                onTrimMemory = "ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN";
                Debug.e(TAG, onTrimMemory);
                break;

            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                onTrimMemory = "ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL";
                Debug.e(TAG, onTrimMemory);
                MyApplication.getInstance().clearGlideMemory();
                break;
            default:
                break;
        }
    }

    public void clearGlideMemory() {
        // Glide requires clearDiskCache off the main thread and clearMemory on it. The disk clear
        // therefore gets its own thread, while the memory clear runs on the caller, here the
        // main-thread trim callback.
        new Thread(() -> Glide.get(this).clearDiskCache()).start();
        Glide.get(this).clearMemory();
    }

    public String getAppVersion() {
        try {
            // versionName from the package manager, or "ERROR_GET_VERSION" when the package lookup
            // fails.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Debug.e(TAG, "NameNotFoundException", e);
            return "ERROR_GET_VERSION";
        }
    }

    public String getAppName() {

        // The app name and version joined by a space, for example "AppName 1.2.0". The fallback
        // string appears when the version lookup fails.
        return getString(R.string.app_name) + " " + getAppVersion();
    }
}
