/*
 * Start screen shown before the home screen: it blocks a conflicting installed package, shows the
 * account mail and app version, asks for missing storage and Bluetooth permissions, then
 * initialize either starts a full synchronization or waits three seconds. Two main-looper handlers
 * chain the steps: handler receives the synchronization's messages, showing progress texts for
 * what 11 and otherwise moving on, while splashHandler receives the shared message msg (what 0),
 * which opens HomeActivity and finishes the activity. A last sync 7 or more days old replaces that
 * step with an error dialog. When permissions are requested, initialize is not called from this
 * fragment.
 */
package com.evvador.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.evvador.R;
import com.evvador.asynctask.CopyDatabaseTask;
import com.evvador.asynctask.InitOrderablesTask;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.AlertView;
import com.evvador.http.MyHttpConnection;
import com.evvador.http.Synchronization;
import com.evvador.manager.DisplayScreenManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

import org.json.JSONObject;

public class SplashFragment extends Fragment {
    public static final String TAG = "SplashFragment";
    private Activity context;
    private TextView lastTextView;
    /**
     * Set by initialize when the last sync is 7 or more days old; MyHandlerCallback then ends the
     * activity for every message except what 2 and 11.
     */
    private boolean SYNC_TIME_OUT = false;

    /**
     * Main-looper handler passed to Synchronization.synchronizeAll; created only on a fresh start.
     */
    public Handler handler;
    private Handler splashHandler;

    private Thread syncThread;

    private TextView accountMail;
    /**
     * Single Message with what 0, reused for the HomeActivity launch; created only on a fresh
     * start.
     */
    private Message msg;

    private TextView applicationVersion;
    private String applicationVersionText;
    private ImageView imageview, imageviewTips;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so fields and handlers persist while only
        // the view is rebuilt.
        setRetainInstance(true);
    }

    public static SplashFragment newInstance() {

        Bundle args = new Bundle();

        SplashFragment fragment = new SplashFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.d("SplashFragment", "onCreateView is called / savedInstanceState " + (savedInstanceState != null));
        View fragmentLayout = inflater.inflate(R.layout.fragment_splash, container, false);
        
        context = this.getActivity();
        lastTextView = fragmentLayout.findViewById(R.id.lastSynchronization);
        accountMail = fragmentLayout.findViewById(R.id.accountMail);
        imageview = fragmentLayout.findViewById(R.id.imageview);
        imageviewTips = fragmentLayout.findViewById(R.id.imageviewTips);

        try {
            Debug.d("SplashFragment", "getPackageName = " + context.getPackageName());
            // When running as that package with the other one installed, an error dialog asks for
            // an uninstall, its action finishes the activity, and no view is returned.
            if(context.getPackageName().equals("com.branono.abill") && Tools.isApplicationInstalled(context, "com.abill")) {
                AlertView.showAlert(getString(R.string.error),
                        getString(R.string.uninstall_old_abill),
                        context, () -> {
                    requireActivity().finish();
                    return null;
                });
                return null;
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception = " + e.getMessage());
        }

        // If the merchant account or its mail cannot be read, the exception hides the field.
        try {
            accountMail.setVisibility(View.VISIBLE);
            accountMail.setText(MerchantAccount.Companion.getInstance().getMail());
        } catch (Exception e) {
            accountMail.setVisibility(View.GONE);
        }

        // Setup, handlers and permission checks run only on a fresh start; after recreation only
        // the saved version text is restored.
        if(savedInstanceState == null) {
            handler = new Handler(Looper.getMainLooper(), new MyHandlerCallback());
            msg = new Message();
            msg.what = 0;

            if (imageview != null) {
                imageview.setOnLongClickListener(view -> {
                    Debug.d(TAG, "onLongClick() is called");
                    // A long press on the logo starts CopyDatabaseTask on the main database path;
                    // returning false leaves the long click unconsumed.
                    new CopyDatabaseTask(getContext(), null, _MainDatabaseHelper.DB_PATH, "DATABASE_V1", "application/vnd.sqlite3", true).execute();

                    return false;
                });
            }

            try {
                applicationVersionText = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Debug.e(TAG, "NameNotFoundException");
            }

            // Storage read is asked only below Android 13, Bluetooth connect and scan only from
            // Android 12.
            ArrayList<String> permissions = new ArrayList<>();
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Debug.d(TAG, "permissions add READ_EXTERNAL_STORAGE");
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    Debug.d(TAG, "permissions add BLUETOOTH_CONNECT");
                    permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                    Debug.d(TAG, "permissions add BLUETOOTH_SCAN");
                    permissions.add(Manifest.permission.BLUETOOTH_SCAN);
                }
            }

            // With anything missing the request goes to the host activity and initialize is not
            // called here; otherwise startup goes on directly.
            if(permissions.isEmpty() == false) {
                ActivityCompat.requestPermissions(context, Tools.getStringArray(permissions), 666);
            } else {
                initialize();
            }


        } else {
            applicationVersionText = savedInstanceState.getString("applicationVersion");
        }
        
        // TextView pour bien indiquer la version d'aBill
        applicationVersion = fragmentLayout.findViewById(R.id.applicationVersion);
        // applicationVersionText is null if the package lookup failed, which leaves the text
        // empty.
        applicationVersion.setText(applicationVersionText);

        return fragmentLayout;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Debug.d("SplashFragment", "onSaveInstanceState is called");
        // Saves the version text so a recreated view shows it without another package lookup.
        outState.putString("applicationVersion", applicationVersionText);
        super.onSaveInstanceState(outState);
    }

    //Initialization of intent to go to HomeActivity
    private void lanchHomeActivity() {
        Intent intent = new Intent(context, HomeActivity.class);
        context.startActivity(intent);
        context.finish();
    }

    /**
     * Uses handler and msg, so on a fresh start it must run after onCreateView has created them.
     */
    protected void initialize() {
        splashHandler = new Handler(Looper.getMainLooper(),new IncomingHandlerCallback());

        // Block login when the last synchronization is at least 7 days old.
        long DAYS_TIME_LIMIT = 7;
        // Example: a difference of 7 sets the flag, 6 does not.
        if(Tools.diffLastSync(context) >= DAYS_TIME_LIMIT) {
            SYNC_TIME_OUT = true;
        }

        if(imageviewTips != null) {
            // A null result or a missing url makes the result access throw; the exception is
            // caught and the tip view is not made visible.
            Observable.Companion.fromCallable(this::getTipRequest, result -> {
                try{
                    Debug.d(TAG, "result = " + result.toString());
                    Glide.with(context).load(result.getString("url")).into(imageviewTips);
                    imageviewTips.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Debug.e(TAG, "Exception = " + e.getMessage());
                }

                return null;
            }, e -> {
                Debug.e(TAG, "Throwable " + e.getMessage());
                return null;
            });
        }

        if(LoginActivity.isLogged(context)){
            // on lance la connexion à la BDD
            MyApplication.getInstance().getDatabase();
            MyApplication.getInstance().getTracing();

            // on init l'écran
            DisplayScreenManager.init(context);

            syncThread = Synchronization.synchronizeAll(context, handler);

        } else {
            // ce message lancera HomeActivity après le délai
            splashHandler.sendMessageDelayed(msg, 3000);
        }
    }

    /**
     * Builds a tips query from the resaler id, the activity id and the lowercased country of the
     * first locale, with "fr" when the country is empty. Returns null when the activity id is 0 or
     * less or an account lookup throws.
     */
    private JSONObject getTipRequest() {
        String currentCountry;

        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentCountry = getResources().getConfiguration().getLocales().get(0).getCountry();
            Debug.d(TAG, "Build.VERSION.SDK_INT >= Build.VERSION_CODES.N");
        } else{
            currentCountry = getResources().getConfiguration().locale.getCountry();
            Debug.d(TAG, "Build.VERSION.SDK_INT < Build.VERSION_CODES.N");
        }

        if(currentCountry.isEmpty()) {
            currentCountry = "fr";
        }

        MyHttpConnection httpConnection = new MyHttpConnection(context);
        ContentValues values = new ContentValues();
        Debug.d(TAG, currentCountry);

        try {
            int idActivity = MerchantAccount.Companion.getInstance().getIdActivity();
            long idResaler = MerchantAccount.Companion.getInstance().getResaler().getId();

            if (idActivity > 0) {
                return httpConnection.launchURLRequest("http://tips.example/imgs/tips_pictures/?id_resaler=" + idResaler + "&id_activity=" + idActivity + "&lang=" + currentCountry.toLowerCase(), values);
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception = " + e.getMessage());
        }
        return null;
    }

    /**
     * what 11 carries a string resource id in obj and only updates the status text. Any other
     * message ends the synchronization phase: with a stale sync and what not 2 an error dialog
     * ends the activity; otherwise the status shows is_handling and msg goes to splashHandler, at
     * once for what 2 and for other codes in InitOrderablesTask's onSuccess override.
     */
    private class MyHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if(msg.what == 11){
                Debug.d(TAG,"SHOW_MESSAGE " + getString((int) msg.obj));
                lastTextView.setText((int)msg.obj);
            } else {
                if(SYNC_TIME_OUT && msg.what != 2) {
                    AlertView.showAlert(null, getString(R.string.error_time_out_synchronize), context, () -> {
                        context.finish();
                        return null;
                    });
                } else {
                    lastTextView.setText(R.string.is_handling);
                    if(msg.what != 2){
                        new InitOrderablesTask(context, false) {
                            @Override
                            public void onSuccess() {
                                // Sends the fragment's msg (what 0), not this callback's
                                // parameter, so splashHandler opens HomeActivity.
                                splashHandler.sendMessageDelayed(SplashFragment.this.msg, 0);
                            }
                        };
                    } else {
                        splashHandler.sendMessageDelayed(SplashFragment.this.msg, 0);
                    }
                }
           }
           // Every message is reported as handled.
           return true;
        }
    }

    /**
     * Only what 0 has an effect; other codes are consumed without action.
     */
    private class IncomingHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            switch (msg.what){
                case 0: lanchHomeActivity(); break;
            }
            return true;
        }
    }
}
