package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.TestShop;
import com.evvador.dialogs.PrintBarcodeDialog;
import com.evvador.fragments.printbarcodedialog.OptionPrintBarcodeFragment;
import com.evvador.http.SynchronizationTest;
import com.evvador.printing.DeviceType;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.service.PrintService;
import com.evvador.service.PrintServiceTest;
import com.evvador.utility.MyApplication;
import com.google.android.material.textfield.TextInputLayout;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standins.EscPosPrinter;

@RunWith(RobolectricTestRunner.class)
public class TakeBarcodeActivityTest {
    /** The paper cut (GS V) that ends each label. */
    private static final String CUT = "\u001dV1\u0000";

    /**
     * A product's three barcodes (one an in-house reference) picked in the print dialog, two of
     * each, on the label printer: with the built-in template, then with the account's own, six
     * labels each time.
     */
    @Test
    public void theBarcodeDialogPrintsALabelPerBarcodeAndQuantityWithEachTemplate() throws Exception {
        _MainDatabaseHelper db = TestTill.open();
        db.barCodeHelper.insertAll(new JSONArray("[{id:1,id_product:100,reference:'3760000000017'},{id:2,id_product:100,reference:'3760000000024'},{id:3,id_product:100,reference:'COLA-33CL'}]"));
        TestShop.setAccount("barcode_templates", new JSONArray().put("<p>%NAME_PRODUCT%</p><img src='data:image/png;base64,%BARCODE_BASE64%'/>"));
        PrintServiceTest.networkPrinter(DeviceType.Barcode, PrintServiceTest.HOST, 1);
        // as the printer settings leave it
        PrintServiceManager.Companion.getInstance().startService(MyApplication.getInstance(), PrintService::resetPrinters);
        TakeBarcodeActivity screen = Robolectric.buildActivity(TakeBarcodeActivity.class).setup().get();

        try (EscPosPrinter printer = new EscPosPrinter(PrintServiceTest.HOST, PrintServiceTest.RAW_PORT)) {
            for (int template = 0; template < 2; template++) {
                screen.onItemClick(0, db.productHelper.getOrderable(TestTill.SALE_METHOD, TestTill.COLA));
                shadowOf(Looper.getMainLooper()).idle();
                Dialog dialog = ShadowDialog.getLatestDialog();
                RecyclerView barcodes = dialog.findViewById(R.id.list);
                TestTill.layOut(barcodes);
                barcodes.findViewHolderForAdapterPosition(0).itemView.performClick();
                barcodes.findViewHolderForAdapterPosition(1).itemView.performClick();
                barcodes.findViewHolderForAdapterPosition(2).itemView.performClick();
                dialog.findViewById(R.id.positive).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView prices = dialog.findViewById(R.id.list_price_per_sales_method);
                SynchronizationTest.await(() -> prices.getAdapter() != null);
                // built-in first (-1), then the account's own (0)
                ((Spinner) dialog.findViewById(R.id.spinnerTemplates)).setSelection(template);
                ((TextInputLayout) dialog.findViewById(R.id.quantity)).getEditText().setText("2");
                dialog.findViewById(R.id.positive).performClick();

                int labels = 6 * (template + 1);
                SynchronizationTest.await(() -> printer.text().split(CUT, -1).length > labels);
                assertEquals(labels, printer.text().split(CUT, -1).length - 1);
            }
        }
    }

    /** The screen turns while the dialog offers a product's two barcodes: they are still there to pick. */
    @Test
    public void theBarcodeDialogKeepsItsBarcodesWhenTheScreenTurns() throws Exception {
        _MainDatabaseHelper db = TestTill.open();
        db.barCodeHelper.insertAll(new JSONArray("[{id:1,id_product:100,reference:'3760000000017'},{id:2,id_product:100,reference:'3760000000024'}]"));
        ActivityController<TakeBarcodeActivity> screen = Robolectric.buildActivity(TakeBarcodeActivity.class).setup();
        screen.get().onItemClick(0, db.productHelper.getOrderable(TestTill.SALE_METHOD, TestTill.COLA));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView barcodes = dialog.findViewById(R.id.list);
        TestTill.layOut(barcodes);
        assertEquals(2, barcodes.getAdapter().getItemCount());
        barcodes.findViewHolderForAdapterPosition(1).itemView.performClick();
        dialog.findViewById(R.id.positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialog.findViewById(R.id.spinnerTemplates));

        // and again on the options: they keep the one barcode picked
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment options = screen.get().getSupportFragmentManager().findFragmentByTag("PrintBarcodeDialog").getChildFragmentManager().findFragmentById(R.id.fragment);
        assertEquals("3760000000024", ((OptionPrintBarcodeFragment) options).getListPrintBarcode().get(0).getReference());
    }

    /** A label made up in the dialog, its price written "1,50": the price is flagged, as a wrong quantity is. */
    @Test
    public void aMadeUpLabelWithAPriceWrittenWithACommaFlagsThePrice() throws Exception {
        TestTill.open();
        TakeBarcodeActivity screen = Robolectric.buildActivity(TakeBarcodeActivity.class).setup().get();
        PrintBarcodeDialog.Companion.newInstance().show(screen.getSupportFragmentManager(), "PrintBarcodeDialog");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(R.id.barcode)).getEditText().setText("3760000000017");
        ((TextInputLayout) dialog.findViewById(R.id.quantity)).getEditText().setText("1");
        ((TextInputLayout) dialog.findViewById(R.id.price)).getEditText().setText("1,50");
        dialog.findViewById(R.id.positive).performClick();
        assertTrue(((TextInputLayout) dialog.findViewById(R.id.price)).isErrorEnabled());
        assertTrue(dialog.isShowing());
    }
}
