/*
 * Builds an About dialog from the dialog_about_software layout and fills it once, in the
 * constructor, with the app version, the device model and identifier, the Android, SQLite and RAM
 * figures, and the elapsed runtime. An optional terms link and an NF525 certificate section appear
 * only when their link resources are non-empty. The certificate section also requires
 * Country.Companion.isFranceAndDomTom() to return true. The positive button opens the certificate
 * link and the negative button dismisses the dialog.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.pm.PackageInfoCompat;

import com.evvador.R;
import com.evvador.datas.country.Country;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.Locale;

public class AboutDialog extends MyDialog {

    public static final String TAG = "AboutDialog";

    public AboutDialog(final Activity ctx) {
        // The positive button carries the nf_certificate label. It gets a listener only in the
        // certificate branch below and is hidden otherwise.
        super(ctx, View.inflate(ctx, R.layout.dialog_about_software, null), R.string.nf_certificate, R.string.back, R.string.action_cancel, Gravity.CENTER);

        setTitle(ctx.getString(R.string.about));

        final LinearLayout nf525linearLayout = getView().findViewById(R.id.nf525linearLayout);
        final TextView textViewTime = getView().findViewById(R.id.textViewTime);
        final TextView textViewVersion = getView().findViewById(R.id.textViewVersion);
        final TextView textViewModel = getView().findViewById(R.id.textViewModel);
        final TextView textViewSerial = getView().findViewById(R.id.textViewSerial);
        final TextView textViewAndroid = getView().findViewById(R.id.textViewAndroid);
        final TextView textViewCategory = getView().findViewById(R.id.textViewCategory);

        String terms = ctx.getResources().getString(R.string.terms_link);
        // When terms_link is empty, applicationTerms is left untouched. Otherwise the link and the
        // terms label are wrapped in an anchor tag, and LinkMovementMethod makes that anchor
        // respond to taps.
        if(!terms.isEmpty()) {
            TextView applicationTerms = getView().findViewById(R.id.applicationTerms);
            applicationTerms.setVisibility(View.VISIBLE);
            applicationTerms.setLinkTextColor(Color.BLACK);
            applicationTerms.setText(Html.fromHtml("<a href=\""+ ctx.getResources().getString(R.string.terms_link)+"\">"+ctx.getString(R.string.terms)+"</a>"));
            applicationTerms.setClickable(true);
            applicationTerms.setMovementMethod(LinkMovementMethod.getInstance());
        }
        final String nf_certificate_link = ctx.getResources().getString(R.string.nf_certificate_link);
        // Both conditions must hold for the certificate section. If either fails, the positive
        // button and the nf525 layout are set to GONE.
        if(!nf_certificate_link.isEmpty() && Country.Companion.isFranceAndDomTom()) {
            String nf_category = "(NF525) B";
            int nf_certificate_number = ctx.getResources().getInteger(R.integer.nf_certificate_number);
            // The certificate number is zero-padded to four digits, so 7 shows as "Catégorie
            // (NF525) B 0007".
            textViewCategory.setText(String.format("Catégorie %s %s", nf_category, String.format(Locale.getDefault(), "%04d", nf_certificate_number)));

            setPositiveListener(view -> {
                Intent application = new Intent(Intent.ACTION_VIEW);
                application.setData(Uri.parse(nf_certificate_link));
                // If no installed app can handle the ACTION_VIEW intent, the exception is caught
                // and an error alert is shown instead.
                try {
                    ctx.startActivity(application);
                } catch (ActivityNotFoundException e) {
                    AlertView.showAlert(ctx.getString(R.string.error), ctx.getString(R.string.error_retry), ctx, null);
                }
            });
        } else {
            setPositiveVisibility(View.GONE);
            nf525linearLayout.setVisibility(View.GONE);
        }

        setNegativeListener(v -> dismiss());

        /**
         * APPLICATION VERSION
         */
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // Shows the app name, versionName and long version code, for example "AppName 2.1
            // (45)". If the package lookup fails, the error is only logged and textViewVersion
            // keeps its layout text.
            textViewVersion.setText(ctx.getString(R.string.app_name) + " "+packageInfo.versionName+" ("+ PackageInfoCompat.getLongVersionCode(packageInfo)+")");
        } catch (PackageManager.NameNotFoundException e) {
            Debug.e(TAG, "NameNotFoundException", e);
        }

        /**
         * TERMINAL INFO
         */
        textViewModel.setText(String.format("%s %s %s", Build.MANUFACTURER, Build.MODEL, Build.PRODUCT));
        textViewSerial.setText(Tools.getUniqueDeviceID(ctx));
        String sql = MyApplication.getInstance().getDatabase().getSQLiteVersion();
        String ram = "RAM " + Tools.round(Tools.getRAM(ctx), 2);
        // Joins the Android release, the SQLite version string from the application database and
        // the RAM label into one line.
        textViewAndroid.setText(String.format("Android %s / %s / %s", Build.VERSION.RELEASE, sql, ram));
        textViewTime.setText(String.format("%s : %s",ctx.getString(R.string.android_runtime), Tools.elapsedRealtimeFormat()));
    }
}
