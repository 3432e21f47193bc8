/*
 * Shows the state of the multi-POS server so that other terminals can connect. While the screen is
 * resumed, a broadcast receiver takes JSON messages from the server service. A non-empty "ip"
 * value becomes the toolbar subtitle and a 200x200 QR code, and the list of connections the
 * service holds is shown in a grid. onResume registers the receiver and then asks the service for
 * its logging info; onPause unregisters it.
 */
package com.evvador.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.MultiPOSPocketAdapter;
import com.evvador.preferences.GridSizeSettings;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class MultiPosActivity extends MyAppCompatActivity {

    public static String TAG = "MultiPosActivity";
    private Context mContext;

    private RecyclerView pocketListView;
    private ImageView qrCodeImage;

    /**
     * Registered only between onResume and onPause, which is after onCreate has found the views it
     * updates.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Debug.d(TAG, "onReceive multiPosServerService is called" );
            // Parses the "json" extra as a generic element and then as an object; a payload that
            // is not a JSON object throws here.
            JsonObject jsonObject = new GsonBuilder().create().fromJson(intent.getStringExtra("json"), JsonElement.class).getAsJsonObject();

            if (jsonObject.has("ip")) {
                String link = jsonObject.get("ip").getAsString();
                // The image is hidden first, so an empty address leaves the QR code hidden and the
                // subtitle unchanged.
                qrCodeImage.setVisibility(View.GONE);
                if (!link.isEmpty()) {
                    qrCodeImage.setVisibility(View.VISIBLE);
                    if(getSupportActionBar() != null)
                        getSupportActionBar().setSubtitle(jsonObject.get("ip").getAsString());

                    // Création du QRcode
                    MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                    try {
                        // Encodes the address as a 200x200 QR matrix. On WriterException only a
                        // log is written, and the image keeps whatever bitmap it had.
                        BitMatrix bitMatrix = multiFormatWriter.encode(link, BarcodeFormat.QR_CODE, 200, 200);
                        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                        Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                        qrCodeImage.setImageBitmap(bitmap);
                    } catch (WriterException e) {
                        Debug.e(TAG, "WriterException " + e.getMessage());
                    }
                }
            }

            // Partie qui gère la liste de connexion TPE à afficher
            if (MyApplication.getInstance().getMultiposServerService().getConns() != null) {
                MultiPOSPocketAdapter adapterPosPocket = new MultiPOSPocketAdapter(mContext, MyApplication.getInstance().getMultiposServerService().getConns());
                pocketListView.setAdapter(adapterPosPocket);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multipos);
        mContext = this;

        final MaterialToolbar toolbar =
                findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.multipos) + " 23");
        }
        pocketListView = findViewById(R.id.pocketListView);
        // The column count comes from the terminal grid-size preference.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(this, GridSizeSettings.getTPEColumns(this));
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        pocketListView.setLayoutManager(linearLayoutManager);

        qrCodeImage = findViewById(R.id.qrCodeImage);
        TextView textView = findViewById(R.id.qrCodeText);
        // The help text includes this device's manufacturer and model and is rendered as HTML.
        textView.setText(Tools.fromHtml(getString(R.string.help_scan_multipos, Build.MANUFACTURER+" "+ Build.MODEL)));
    }

    @Override
    public void onResume() {
        super.onResume();

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app carrying this action
        // string.
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("com.service.MultiPosServerService"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Runs after registration, so anything the service broadcasts in response can reach the
        // receiver; it is skipped when no service is available.
        if(MyApplication.getInstance().getMultiposServerService() != null)
            MyApplication.getInstance().getMultiposServerService().displayLoggingInfo();
    }

    @Override
    public void onPause(){
        // Undoes the registration made in onResume. The field is final and initialised, so the
        // null check always passes.
        if(receiver != null)
            unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes back; every item is reported as handled.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return true;
    }
}
