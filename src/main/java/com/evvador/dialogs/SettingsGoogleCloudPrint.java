/*
 * Edits the print settings kept in local preferences: color mode, media size, orientation, duplex
 * mode and four margins. The constructor fills each spinner with GoogleCloudPrintNameValue items,
 * preselects the stored value and loads the margin fields. The positive button writes every choice
 * back and dismisses, while the negative button dismisses without saving. Each spinner setup
 * method replaces the shared list field, but setSpinner copies the items into the adapter, so each
 * spinner keeps its own entries.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.print.PrintAttributes;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.evvador.R;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.preferences.PrintAttributesConstant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsGoogleCloudPrint extends MyDialog {

    private Spinner spinnerColor;
    private Spinner spinnerDoubleFace;
    private Spinner spinnerFormat;
    private Spinner spinnerOrientation;
    private EditText topMargins, leftMargins, bottomMargins, rightMargins;
    private Context ctx;
    /**
     * Scratch list rebuilt by each spinner setup method; after the constructor it holds the duplex
     * entries.
     */
    private List<GoogleCloudPrintNameValue> list;
    private List<PrintAttributes.MediaSize> listMediaSize;

    public SettingsGoogleCloudPrint(final Context ctx) {
        super(ctx, View.inflate(ctx, R.layout.dialog_settingsgooglecloudprint, null));

        this.ctx = ctx;
        // Must be filled before setSpinnerFormat runs, since that method builds its entries from
        // it; its order defines the stored media size position.
        this.listMediaSize = new ArrayList<>();
        listMediaSize.addAll(Arrays.asList(PrintAttributesConstant.listGoogleCloudPrint));
        setSpinnerColor();
        setSpinnerFormat();
        setSpinnerOrientation();
        setSpinnerDoubleFace();
        
        setNeutralVisibility(View.GONE);

        setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalPreferenceManager.getInstance(ctx).putInt("GoogleCloudPrintColor", ((GoogleCloudPrintNameValue) spinnerColor.getSelectedItem()).getValue());
                // Media size is stored as a spinner position, not an id, so it depends on the
                // order of PrintAttributesConstant.listGoogleCloudPrint.
                LocalPreferenceManager.getInstance(ctx).putInt(LocalPreferenceConstant.CLOUD_PRINT_MEDIA_SIZE, spinnerFormat.getSelectedItemPosition());
                // Orientation is stored as its label, Portrait or Paysage, and
                // setSpinnerOrientation matches it by that label.
                LocalPreferenceManager.getInstance(ctx).putString("GoogleCloudPrintOrientation", spinnerOrientation.getSelectedItem().toString());
                // Margins are stored exactly as typed, in left, top, right, bottom order.
                String[] margins = new String[]{leftMargins.getText().toString(), topMargins.getText().toString(), rightMargins.getText().toString(), bottomMargins.getText().toString()};
                LocalPreferenceManager.getInstance(ctx).putString("GoogleCloudPrintMarginLeft", margins[0]);
                LocalPreferenceManager.getInstance(ctx).putString("GoogleCloudPrintMarginTop", margins[1]);
                LocalPreferenceManager.getInstance(ctx).putString("GoogleCloudPrintMarginRight", margins[2]);
                LocalPreferenceManager.getInstance(ctx).putString("GoogleCloudPrintMarginBottom", margins[3]);
                LocalPreferenceManager.getInstance(ctx).putInt("GoogleCloudPrintDoubleFace", ((GoogleCloudPrintNameValue) spinnerDoubleFace.getSelectedItem()).getValue());

                SettingsGoogleCloudPrint.this.dismiss();
            }
        });

        setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsGoogleCloudPrint.this.dismiss();
            }
        });

        // Each margin field falls back to 0 when nothing is stored.
        this.topMargins = findViewById(R.id.topMargins);
        this.topMargins.setText(LocalPreferenceManager.getInstance(this.ctx).getString("GoogleCloudPrintMarginTop", "0"));

        this.leftMargins = findViewById(R.id.leftMargins);
        this.leftMargins.setText(LocalPreferenceManager.getInstance(this.ctx).getString("GoogleCloudPrintMarginLeft", "0"));

        this.bottomMargins = findViewById(R.id.bottomMargins);
        this.bottomMargins.setText(LocalPreferenceManager.getInstance(this.ctx).getString("GoogleCloudPrintMarginBottom", "0"));

        this.rightMargins = findViewById(R.id.rightMargins);
        this.rightMargins.setText( LocalPreferenceManager.getInstance(this.ctx).getString("GoogleCloudPrintMarginRight", "0"));

        get().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void setSpinnerColor() {
        this.spinnerColor = findViewById(R.id.spinnerColor);
        this.list = new ArrayList<>();
        GoogleCloudPrintNameValue color = new GoogleCloudPrintNameValue(PrintAttributes.COLOR_MODE_COLOR, "COULEUR");
        this.list.add(color);
        GoogleCloudPrintNameValue monochrome = new GoogleCloudPrintNameValue(PrintAttributes.COLOR_MODE_MONOCHROME, "MONOCHROME");
        this.list.add(monochrome);
        setSpinner(this.spinnerColor, this.list);
        // Any stored value other than the color mode, including the default 0, selects monochrome.
        if (LocalPreferenceManager.getInstance(this.ctx).getInteger("GoogleCloudPrintColor", 0) == PrintAttributes.COLOR_MODE_COLOR) {
            this.spinnerColor.setSelection(this.list.indexOf(color));
        } else {
            this.spinnerColor.setSelection(this.list.indexOf(monochrome));
        }
    }

    private void setSpinnerDoubleFace() {
        this.spinnerDoubleFace = findViewById(R.id.spinnerDoubleFace);
        this.list = new ArrayList<>();
        GoogleCloudPrintNameValue none = new GoogleCloudPrintNameValue(PrintAttributes.DUPLEX_MODE_NONE, "Aucun");
        this.list.add(none);
        GoogleCloudPrintNameValue shortEdge = new GoogleCloudPrintNameValue(PrintAttributes.DUPLEX_MODE_SHORT_EDGE, "Côté court");
        this.list.add(shortEdge);
        GoogleCloudPrintNameValue longEdge = new GoogleCloudPrintNameValue(PrintAttributes.DUPLEX_MODE_LONG_EDGE, "Côté long");
        this.list.add(longEdge);
        setSpinner(this.spinnerDoubleFace, this.list);
        // A stored value that matches none of the three leaves the spinner on its first item,
        // Aucun.
        int mode = LocalPreferenceManager.getInstance(this.ctx).getInteger("GoogleCloudPrintDoubleFace", PrintAttributes.DUPLEX_MODE_NONE);

        if (mode == none.getValue()) {
            this.spinnerDoubleFace.setSelection(this.list.indexOf(none));
        } else if (mode == shortEdge.getValue()) {
            this.spinnerDoubleFace.setSelection(this.list.indexOf(shortEdge));
        } else if (mode == longEdge.getValue()) {
            this.spinnerDoubleFace.setSelection(this.list.indexOf(longEdge));
        }
    }

    private void setSpinnerFormat() {
        this.spinnerFormat = findViewById(R.id.spinnerFormat);
        this.list = new ArrayList<>();
        for (PrintAttributes.MediaSize mediaSize : this.listMediaSize) {
            // The value is the media size hash and is never read back; the label shown is the
            // media size id.
            this.list.add(new GoogleCloudPrintNameValue(mediaSize.hashCode(), mediaSize.getId()));
        }
        // The default position is 4, and the stored position is applied only after the adapter is
        // set.
        int index = LocalPreferenceManager.getInstance(this.ctx).getInteger(LocalPreferenceConstant.CLOUD_PRINT_MEDIA_SIZE, 4);
        setSpinner(this.spinnerFormat, this.list);
        this.spinnerFormat.setSelection(index);
    }

    private void setSpinnerOrientation() {
        this.spinnerOrientation = findViewById(R.id.spinnerOrientation);
        this.list = new ArrayList<>();
        GoogleCloudPrintNameValue portrait = new GoogleCloudPrintNameValue(0, "Portrait");
        this.list.add(portrait);
        GoogleCloudPrintNameValue landscape = new GoogleCloudPrintNameValue(1, "Paysage");
        this.list.add(landscape);

        // Defaults to the portrait label; any text other than the landscape label selects
        // portrait.
        String standardOrientation = LocalPreferenceManager.getInstance(this.ctx).getString("GoogleCloudPrintOrientation", portrait.toString());
        setSpinner(this.spinnerOrientation, this.list);
        if (standardOrientation.equals(landscape.toString())) {
            this.spinnerOrientation.setSelection(this.list.indexOf(landscape));
        } else {
            this.spinnerOrientation.setSelection(this.list.indexOf(portrait));
        }
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the list field leave this
     * spinner unchanged.
     */
    private void setSpinner(Spinner spinner, List<GoogleCloudPrintNameValue> array) {
        ArrayAdapter<GoogleCloudPrintNameValue> dataAdapter = new ArrayAdapter<>(this.ctx, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>());
        dataAdapter.addAll(array);
        spinner.setAdapter(dataAdapter);
    }

    /**
     * Pairs a stored int with the label the spinner shows; ArrayAdapter displays toString(), which
     * returns the name.
     */
    private class GoogleCloudPrintNameValue {
        private int value;
        private String name;

        public GoogleCloudPrintNameValue(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return this.value;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
}
