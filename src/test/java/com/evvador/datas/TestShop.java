/*
 * Stores a logged-in account and one point of sale in the test database and builds order lines on
 * fixed tax groupings. open logs in, inserts both JSON records and then calls
 * MyApplication.setINFORMATIONS. setAccount rewrites one field of the account that open stored, so
 * open must run first.
 */
package com.evvador.datas;

import com.evvador.database.DatabaseTestLogin;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.taxes.Tax;
import com.evvador.datas.taxes.TaxGrouping;
import com.evvador.utility.MyApplication;

import org.json.JSONObject;

/**
 * A shop in euros, in Belgium, whose prices include the taxes: the account and point of sale the
 * synchronisation would have stored. VAT codes of 20 %, and 10 % / 20 % shared 60 / 40.
 */
public final class TestShop {
    public static final Tax VAT_20 = new Tax(1, "TVA", 20f);
    public static final Tax VAT_10 = new Tax(2, "TVA", 10f);
    /**
     * SINGLE puts the whole price under VAT_20. MENU shares the price before tax 60 / 40 between
     * VAT_10 and VAT_20, so a 22.80 menu is 20.00 before tax: 12.00 + 10 % = 13.20 and 8.00 + 20 %
     * = 9.60. The fifth argument, null here, is where TaxeManagerTest passes an additional tax.
     */
    public static final TaxGrouping SINGLE = new TaxGrouping(10, "20%", VAT_20, VAT_20, null, 100f, 0f, false);
    public static final TaxGrouping MENU = new TaxGrouping(11, "menu", VAT_10, VAT_20, null, 60f, 40f, false);

    private TestShop() {
    }

    public static _MainDatabaseHelper open() throws Exception {
        _MainDatabaseHelper db = DatabaseTestLogin.open();
        // activate:1 and a far expiration are the in-force values that LicenceManagerTest changes
        // one at a time.
        db.accountHelper.insert(new JSONObject("{object:{is_internal:false,is_trial:false,people_attribute:0,table_attribute:0,"
                + "id_shipping_tax_grouping:0,id_delivery_tax_grouping:0,id_activity:1,activate:1,expiration:'2099-12-31',mail:'shop@test',"
                + "id_agency:null,prepare_template:null,features:[],resaler:{id:1,name:'R',support:'',support_phone:'',id_stripe_connect:''},"
                + "licence:{name:'basic',level:1},android_app:{version_code:1,version_path:'',version_path_no_ps:'',version_path_sunmi:'',version_path_imin:''},"
                + "currency:{id:1,decimal:2,code:'EUR',symbol:'€',number:978}}}"));
        db.pointOfSaleHelper.insert(new JSONObject("{device:{activated:1},list:[{id:1,name:'Shop',address:'',postal:'',city:'',phone:'',"
                + "phone_2:'',website:'',reference:'',mandatory_client:0,logo_base64:'',close_day:1,close_month:1,enable_order:0,"
                + "country:{code:'BE',default_price_type:0},invoicing_terms:[],messaging_topics:[],description:'',id_point_of_stock:null}]}"));
        MyApplication.setINFORMATIONS();
        return db;
    }

    /** Changes one field of the stored account, as a synchronisation would. */
    public static void setAccount(String field, Object value) throws Exception {
        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        // Re-reads the whole stored account, so every other field is kept. The value goes inside
        // "object", where open put the fields.
        JSONObject account = new JSONObject(db.accountHelper.getGson().toString());
        account.getJSONObject("object").put(field, value);
        db.accountHelper.insert(account);
    }

    public static OrderDetail line(long id, TaxGrouping taxGrouping, float price, int quantity) {
        return new OrderDetail(new Orderable(id, 1, "P" + id, "P" + id, taxGrouping, price, 0, false, false, 0, "", 0, false, false), quantity);
    }
}
