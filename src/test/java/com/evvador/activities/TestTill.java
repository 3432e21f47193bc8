package com.evvador.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.Service;
import com.evvador.datas.TestShop;
import com.evvador.datas.logs.UserLog;
import com.evvador.service.PrintService;
import com.evvador.utility.MyApplication;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The till of TestShop as the synchronisation leaves it: a sale method "Sur place", a cola
 * (2.50, VAT 20 %), a burger (9.00, VAT 10 %) and a steak (15.00, VAT 10 %) served with its
 * cooking (option category "Cuisson": rare or well done); a service open and waiter 1 logged in,
 * who may also see the flash totals (2), the end of day (4) and close a service (24).
 */
public final class TestTill {
    static final long SALE_METHOD = 1, COLA = 100, BURGER = 101, STEAK = 102, RARE = 103;

    private TestTill() {
    }

    public static _MainDatabaseHelper open() throws Exception {
        _MainDatabaseHelper db = TestShop.open();
        db.tvaRateHelper.insert(new JSONArray("[{id:1,name:'TVA 20',rate:20},{id:2,name:'TVA 10',rate:10}]"));
        db.tvaCodeHelper.insert(new JSONArray("[{id:10,name:'20%',id_tax_1:1},{id:12,name:'10%',id_tax_1:2}]"));
        saleMethod(db, 1);
        db.rubricHelper.insert(new JSONArray("[{id:20,name:'Boissons',id_tax_grouping:10},{id:21,name:'Plats',id_tax_grouping:12}]"));
        db.productHelper.insertFast(new JSONArray("[" + product(COLA, "COLA", 20, 0, "2.50", 10, "[]") + ","
                + product(BURGER, "BURGER", 21, 0, "9.00", 12, "[]") + ","
                + product(STEAK, "STEAK", 21, 1, "15.00", 12, "[{id:1}]") + ","
                + product(RARE, "SAIGNANT", 21, 0, "0", 12, "[]") + "]"));
        db.productCategoryHelper.insertCategory(new org.json.JSONObject("{id:1,name:'Cuisson',max_quantity:1,min_quantity:1,distinct_selection:0,"
                + "type:0,compulsory:1,automatic:0,id_kitchen_level:0,details:[{product:{id:" + RARE + "},price:0,id_tax_grouping:12}]}"));
        db.profileHelper.insert(new JSONArray("[{id:1,name:'Serveur',is_default:1,ask_password:0,permissions:[{id:2},{id:4},{id:6},{id:7},{id:19},{id:24},{id:29},{id:36}]}]"));
        db.logHelper.insert(new JSONArray("[{id:1,firstname:'Jean',lastname:'Dupont',is_default:1,profile:{id:1,name:'Serveur',is_default:1,ask_password:0,permissions:[]}}]"));
        db.serviceHelper.insert(new Service(-99, "2024-03-01", 1, "2024-03-01 11:00:00", null, true, 0f, 0f, false, 0));
        UserLog waiter = db.logHelper.get(1);
        MyApplication.getInstance().getUserLogManager().setLoggedOperator(RuntimeEnvironment.getApplication(), waiter);
        // as the home screen does before it opens a note (InitOrderablesTask)
        MyApplication.getInstance().loadOrderables();
        // the print service that PrintServiceManager binds
        handOver(PrintService.class);
        return db;
    }

    /** "Sur place", whose open notes let the day close (1) or keep it open (0). */
    static void saleMethod(_MainDatabaseHelper db, int enableClosingDay) throws Exception {
        db.saleMethodHelper.insert(new JSONArray("[{id:1,name:'Sur place',keyboard_info:-99,enable_note:1,enable_order:0,kitchen_level:1,"
                + "archive:0,auto_open:0,ticket_delivery:0,enable_closing_day:" + enableClosingDay + ",enable_online_order:0,enable_delivery:0,"
                + "enable_shipping_cost:0,minimum_order:'0',limit_order_slot:'0',limit_order_gap:'0',order_slot:15,color:'#111111'}]"));
    }

    /** Creates the service and hands its binder to whoever binds it, as the system would. */
    static void handOver(Class<? extends android.app.Service> service) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                new ComponentName(app, service), Robolectric.buildService(service).create().get().onBind(null));
    }

    static String product(long id, String name, long rubric, int type, String price, long taxGrouping, String categories) {
        return "{id:" + id + ",name:'" + name + "',short_name:'" + name + "',order_name:'" + name + "',rubric:{id:" + rubric + "},archive:0,free_price:0,"
                + "prestation_quantity:0,prestation_display:0,minimum_stock:0,external_id:'',product_type:" + type + ",optional_selection:0,blocked:0,"
                + "account_id:" + id + ",id_kitchen_level:0,kitchen_suffix:'',expiration:0,unit_measure:0,categories:" + categories + ","
                + "prices:[{price:'" + price + "',id_sale_method:1,id_price_period:0,id_tax_grouping:" + taxGrouping + ",for_sale:1}]}";
    }

    /** The order screen of a new note for the sale method, as the home screen starts it. */
    static TakeNoteActivity newNote() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakeNoteActivity.class).putExtra("SALE_METHOD", SALE_METHOD);
        return Robolectric.buildActivity(TakeNoteActivity.class, intent).setup().get();
    }

    /** Taps the first option offered by the option chooser now shown, then its "valid". */
    static void chooseFirstOption() {
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView options = dialog.findViewById(R.id.listViewMenuProducts);
        layOut(options);
        // row 0 is the category's header
        options.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.linearlayout).performClick();
        dialog.findViewById(R.id.positive).performClick();
    }

    /** Lays the list out on a screen of 800 by 2000, so that its rows are bound. */
    public static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
    }

    /** The rows of a list of adapter_datas rows, laid out, as "title:subtitle;". */
    public static String rows(RecyclerView list) {
        layOut(list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(((android.widget.TextView) row.findViewById(R.id.adapter_datas_title)).getText()).append(':')
                    .append(((android.widget.TextView) row.findViewById(R.id.adapter_datas_subtitle)).getText()).append(';');
        }
        return rows.toString();
    }

    /** Robolectric's web view, keeping the last one asked to load a page (one that no screen shows, as A4 printing makes). */
    @Implements(WebView.class)
    public static class LastWebView extends ShadowWebView {
        public static ShadowWebView last;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            last = this;
        }

        @Resetter
        public static void reset() {
            ShadowWebView.reset();
            last = null;
        }
    }

    /** The text of the page at that address. */
    public static String page(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the background saves have reported back. */
    static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
