/*
 * Loads an RSA key pair from two Base64 asset files when constructed, and keeps a per-account
 * SQLite tracing database that is copied from a bundled template. _initialize must run before
 * addNF_525 can write, because database stays null until a copy or an existing file opens.
 * addFiscalLawOperation writes to that fiscal database only when the country check passes and the
 * event cannot be purged, then always inserts the same event through the application's custom
 * tracing helper. initEvent builds each event from the current time, the workstation prefix, the
 * logged operator and the current service date.
 */
package com.nf_525.tracing;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.evvador.datas.country.Country;
import com.evvador.manager.ServiceManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class _MainTracingManager {
    public static final String TAG = "_MainTracingManager";
    /**
     * Both keys stay null when their asset cannot be read or parsed, because the constructor only
     * logs those failures.
     */
    private PrivateKey privateKey;
    private PublicKey publicKey;

    private TracingDatabaseManager database;
    private final Context ctx;

    public _MainTracingManager(Context ctx){
        this.ctx = ctx;
        this.database = null;

        try
        {
            // The asset's lines are joined without separators, so a Base64 key split over several
            // lines becomes one string before it is decoded as PKCS#8.
            StringBuilder buf=new StringBuilder();
            BufferedReader in = new BufferedReader(new InputStreamReader(ctx.getAssets().open("privateS.txt")));
            String str;
            while ((str=in.readLine()) != null) {
                buf.append(str);
            }
            in.close();

            byte[] privateKeyBytes = Base64.decode(buf.toString(), Base64.NO_WRAP);
            PKCS8EncodedKeySpec ks = new PKCS8EncodedKeySpec(privateKeyBytes);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            privateKey = kf.generatePrivate(ks);
        } catch (IOException e) {
            Debug.d(TAG, "IOException " + e.getMessage());
        } catch (InvalidKeySpecException e) {
            Debug.d(TAG, "InvalidKeySpecException " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Debug.d(TAG, "NoSuchAlgorithmException " + e.getMessage());
        }

        try
        {
            StringBuilder buf=new StringBuilder();
            BufferedReader in = new BufferedReader(new InputStreamReader(ctx.getAssets().open("publicS.txt")));
            String str;
            while ((str=in.readLine()) != null) {
                buf.append(str);
            }
            in.close();

            // The public key asset is decoded the same way but parsed as an X.509 encoded key.
            byte[] encodedPublicKey = Base64.decode(buf.toString(), Base64.NO_WRAP);
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(encodedPublicKey);
            KeyFactory keyFactory2 = KeyFactory.getInstance("RSA");
            publicKey = keyFactory2.generatePublic(publicKeySpec);

        } catch (IOException e) {
            Debug.d(TAG, "IOException " + e.getMessage());
        } catch (InvalidKeySpecException e) {
            Debug.d(TAG, "InvalidKeySpecException " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Debug.d(TAG, "NoSuchAlgorithmException " + e.getMessage());
        }
    }

    public TracingDatabaseManager getDatabase() {
        return database;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * Any failure to open the file read-write counts as the database being absent; a handle that
     * did open is closed at once, so this only probes.
     */
    private boolean existsDataBase(String file)
    {
        SQLiteDatabase checkDB = null;
        try
        {
            checkDB = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READWRITE);
        } catch(Exception e) {
            Debug.e(TAG, "Exception", e);
        }
        if(checkDB != null) checkDB.close();
        return checkDB != null;
    }

    /**
     * For example, account id "42" gives "jet-nf525-tracing-42.sqlite" inside the app's files
     * directory.
     */
    public String getDBName(String id_account){
        return "jet-nf525-tracing-"+id_account+".sqlite";
    }

    public void _initialize(String id_account){
        String name = getDBName(id_account);
        String apps_path = ctx.getFilesDir().getPath();
        String file = apps_path + "/" + name;
        File folder = new File(apps_path);
        boolean success = true;
        if (!folder.getParentFile().exists()) {
            folder.getParentFile().mkdirs();
        }

        // When the file does not open, the template asset is copied over it in 1024-byte chunks,
        // and a failed copy leaves success false so database stays null.
        boolean exist = existsDataBase(file);
        if(!exist) {
            success = true;
            try {
                InputStream in = ctx.getAssets().open("tracing.sqlite");
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0)
                    out.write(buffer, 0, read);

                out.flush();
                out.close();
                in.close();
            } catch (IOException e) {
                Debug.e(TAG, "IOException", e);
                success = false;
            }
        }

        try {
            if(success) {
                this.database = new TracingDatabaseManager(file);
            }
            // Only a freshly created database records the initialization event. If the copy
            // failed, addNF_525 returns false, but the custom tracing insert still runs.
            if(!exist){
                Debug.d(TAG, "AUDIT_INITILIZATION_DATA");
                HashMap<String, String> params = new HashMap<>();
                addFiscalLawOperation(ctx, NF525_Events.AUDIT_INITILIZATION_DATA, TracingDatabaseManager.getJsonLine(ctx, NF525_Events.AUDIT_INITILIZATION_DATA, params).toString());
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception", e);
        }
    }

    /**
     * database must be non-null here, so _initialize must have succeeded first; the connection is
     * opened and closed around this single read.
     */
    public ArrayList<Event> get(String currency, int[] types){
        database.connect();
        ArrayList<Event> list = database.get(currency, types);
        database.close();
        return list;
    }
    /**
     * Returns whatever the custom tracing helper's insert returns, whether or not the fiscal copy
     * was written.
     */
    public long addFiscalLawOperation(Context ctx, NF525_Events operation, String json){
        //ajout uniquement si france
        if(Country.Companion.isFranceAndDomTom() && !operation.canPurge())
        {
            addNF_525(ctx, operation.getCode(), json);
        }

        return MyApplication.getInstance().getDatabase().customTracingHelper.insert(ctx, initEvent(operation.getCode(), json));
    }

    public void addCustomOperation(Context ctx, CustomEvents operation, String json){
        MyApplication.getInstance().getDatabase().customTracingHelper.insert(ctx, initEvent(operation.getCode(), json));
    }

    /**
     * The prefix falls back to 1 when the preference is unset, and the service date falls back to
     * "0000-00-00" when ServiceManager has no current service.
     */
    private Event initEvent(int code, String json){
        String currentTime = Tools.now();

        //le prefixe du poste
        String prefixe = String.valueOf( LocalPreferenceManager.getInstance(ctx).getInteger(LocalPreferenceConstant.prefix, 1 ) );

        //operator actuel
        String user = MyApplication.getInstance().getUserLogManager().getLoggedOperatorName();

        String date_service = ServiceManager.getInstance().getCurrent() != null ? ServiceManager.getInstance().getCurrent().getDate() : "0000-00-00";

        return new Event(-99, code, code, json, date_service, getDate(currentTime), user, prefixe, "");
    }

    /**
     * Returns false when _initialize left database null or when connect or insert throws; the
     * exception is logged, not rethrown.
     */
    private boolean addNF_525(Context ctx, int event, String json){
        Debug.d(TAG, "add is called");
        if(this.database == null) return false;

        try{
            this.database.connect();

            this.database.insert(ctx, initEvent(event, json));

            this.database.close();
        } catch (Exception e){
            Debug.e(TAG, "Exception "+e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Parses the text with the pattern yyyy-MM-dd HH:mm:ss in the default locale, and returns the
     * current time if parsing fails.
     */
    public static Date getDate(String date){
        Date now = new Date();
        SimpleDateFormat curDateFormat = null;
        try {
            curDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            curDateFormat.parse(curDateFormat.format(now));
            now = curDateFormat.parse(date);
        } catch (Exception e) {
            Debug.e(TAG, "Exception", e);
        }
        return now;
    }
}
