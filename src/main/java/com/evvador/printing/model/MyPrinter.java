/*
 * Holds the settings of one printer, terminal or display, and the routing rules that decide which
 * items reach it. The settings are the connection mode, model, address, width, baud rate and
 * device types, plus lists of rubric and product ids for preparation and report tickets. Fields
 * marked @Expose are picked up by Gson, and getJSONObject writes the same state into a JSONObject
 * with its own key names. As a BaseObservable, bound views are refreshed by setName and
 * setActivated through notifyPropertyChanged.
 */
package com.evvador.printing.model;

import android.content.Context;
import android.widget.CompoundButton;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.evvador.R;
import com.evvador.activities.DeviceActivity;
import com.evvador.datas.logs.UserLog;
import com.evvador.printing.AccessMode;
import com.evvador.printing.ConnectionMode;
import com.evvador.printing.DeviceModel;
import com.evvador.printing.DeviceType;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.branono.devicerecognizer.POSDevices;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representative of a terminal or printer
 */
public class MyPrinter extends BaseObservable {
    public static final String TAG = "MyPrinter";

    @Expose
    public String connection;
    @Expose
    public int width;
    @Expose
    public String name, access;
    @Expose
    private ArrayList<Long> rubrics;
    /**
     * These three list references are final and only the constructor sets them, whereas rubrics
     * can be replaced through setRubrics.
     */
    @Expose
    private final ArrayList<Long> products, rubricsToInforme, productsToInforme;
    @Expose
    public ArrayList<String> types;
    /**
     * Both flags are written as 1 or 0 in getJSONObject, not as booleans.
     */
    @Expose
    private boolean buzzer = false, reclamLight = false;
    /**
     * Defaults to 7 and has no setter here; getJSONObject writes it as "feed_bottom".
     */
    @Expose
    public int feedBottom = 7;
    /**
     * The constants below define 0 as no encoding and 1 as encoding of accents and symbols, but
     * the field accepts any int.
     */
    @Expose
    public int langEncode = DEFAULT_NO_ENCODE;

    public static final int DEFAULT_BAUDRATE = 19200;
    @Expose
    public int baudrate;

    @Expose
    public String model;
    @Expose
    public String address;
    /**
     * originId, idLog and idBackup stay 0 unless assigned elsewhere; idLog is written as "id_log".
     */
    @Expose
    public long id, originId = 0, idLog = 0, idBackup = 0;
    @Expose
    public boolean activated = true;

    public static final String KitchenDisplay = "KitchenDisplay";
    public static final int DEFAULT_NO_ENCODE = 0;
    public static final int DEFAULT_ENCODE_ACCENTS_SYMBOLS = 1;

    /**
     * The lists are stored by reference, so later changes by the caller show up here. Access is
     * always set to Local, model stays null, and feedBottom and reclamLight keep their defaults. A
     * null name throws a NullPointerException.
     */
    public MyPrinter(long id, String name, String connection, ArrayList<String> types, ArrayList<Long> rubrics, ArrayList<Long> rubrics_informe, ArrayList<Long> products, ArrayList<Long> products_informe, String address, int width, int baudrate, boolean activated, boolean buzzer, int langEncode) {
        super();

        this.id = id;
        this.connection = connection;
        this.address = address;
        this.types = types;
        this.rubrics = rubrics;
        this.products = products;
        this.rubricsToInforme = rubrics_informe;
        this.productsToInforme = products_informe;
        this.access = AccessMode.Local.toString();
        this.width = width;
        // Only the constructor uppercases the name; setName stores it unchanged, and getJSONObject
        // uppercases it again on output.
        this.name = name.toUpperCase();
        this.activated = activated;
        this.baudrate = baudrate;
        this.buzzer = buzzer;
        this.langEncode = langEncode;
    }



    public ArrayList<Long> getProducts() {
        return products;
    }

    public ArrayList<Long> getProductsToInforme() {
        return productsToInforme;
    }

    public int getFeedBottom() {
        return feedBottom;
    }

    public boolean isReclamLight() {
        return reclamLight;
    }

    public void setReclamLight(boolean reclamLight) {
        this.reclamLight = reclamLight;
    }

    public boolean isBuzzer() {
        return (buzzer);
    }

    public void setBuzzer(boolean buzzer) {
        this.buzzer = buzzer;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Bindable
    public long getOriginId() {
        return originId;
    }

    public long getId() {
        return id;
    }

    /**
     * Tests the connection mode, unlike the model-based checks below.
     */
    public boolean isPaxCommand() {
        return connection.equals(ConnectionMode.Pax.toString());
    }

    /**
     * Reads the model field directly, not through getModel, so setModel must be called first; a
     * null model throws here and in the two Star checks.
     */
    public boolean isEscPosCommand() {
        return this.model.equals(DeviceModel.Default_ESCPOS.toString());
    }

    public boolean isStarCommand() {
        return this.model.equals(DeviceModel.Star.toString()) || this.model.equals(DeviceModel.Star_MPOP.toString());
    }

    public boolean isStarMpopCommand() {
        return this.model.equals(DeviceModel.Star_MPOP.toString());
    }


    @Bindable
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // data binding id of the "name" property
        this.notifyPropertyChanged(45);
    }

    public ArrayList<Long> getRubricsToInforme() {
        return rubricsToInforme;
    }

    @Bindable
    public ArrayList<String> getTypes() {
        return types;
    }

    /**
     * Checks four types in a fixed order: Ticket, Prepare, Order, Barcode. Any other type, such as
     * Ingenico, adds nothing. The labels are joined with ", " and uppercased in the default
     * locale, so types [Order, Ticket] give the ticket label first, then the orders label. If none
     * of the four are present the result is "-".
     */
    public String getTypesString(Context ctx) {
        ArrayList<String> strings = new ArrayList<>();

        if (types.contains(DeviceType.Ticket.toString())) {
            strings.add(ctx.getString(R.string.ticket_printer));
        }
        if (types.contains(DeviceType.Prepare.toString())) {
            strings.add(ctx.getString(R.string.prepare));
        }
        if (types.contains(DeviceType.Order.toString())) {
            strings.add(ctx.getString(R.string.orders));
        }
        if (types.contains(DeviceType.Barcode.toString())) {
            strings.add(ctx.getString(R.string.barcodes));
        }

        if (strings.isEmpty())
            return "-";
        else
            return Tools.implode(", ", strings).toUpperCase(Locale.getDefault());
    }

    public boolean isBluetoothDevice() {
        // The two Imin printer connections count as Bluetooth devices, and anything typed Ingenico
        // is excluded whatever its connection.
        return (connection.equals(ConnectionMode.Bluetooth.toString()) || connection.equals(ConnectionMode.Imin_Printer.toString()) || connection.equals(ConnectionMode.Imin_Printer_2.toString())) && !isType(DeviceType.Ingenico);
    }

    /**
     * Overloads Object.equals instead of overriding it, so it is only reached when the argument's
     * static type is MyPrinter. Two printers match on address and connection alone; id and name
     * are ignored.
     */
    public boolean equals(MyPrinter myPrinterSended) {
        return myPrinterSended.address.equals(this.address) && myPrinterSended.connection.equals(this.connection);
    }

    /**
     * Returns the stored width, while getWidth returns the derived column count.
     */
    public int getRealWidth() {
        return width;
    }

    /**
     * Pax connections take a fixed width from the detected device: 28 for A920, A80 and E600, and
     * 40 for E700 and E800. Other Pax devices fall through to the later checks. The Ingenico type
     * or the Ingenico_Axium connection gives 28. Otherwise the stored width is halved and
     * truncated: 48 gives 24, 33 gives 16.
     */
    public int getWidth() {
        if (connection.equals(ConnectionMode.Pax.toString())) {
            if (POSDevices.INSTANCE.isPaxA920()) {
                return 28;
            } else if (POSDevices.INSTANCE.isPaxA80()) {
                return 28;
            } else if (POSDevices.INSTANCE.isPaxE600()) {
                return 28;
            } else if (POSDevices.INSTANCE.isPaxE700() || POSDevices.INSTANCE.isPaxE800()) {
                return 40;
            }
        }

        if (isType(DeviceType.Ingenico))
            return 28;

        if (connection.equals(ConnectionMode.Ingenico_Axium.toString()))
            return 28;

        return (int) ((double) width / 2);
    }

    /**
     * A kitchen display connection accepts every item. Otherwise the product id is checked before
     * the rubric id. Long.equals is used, so boxed ids are compared by value. A null rubrics list
     * throws when the product does not match.
     */
    public boolean isEligible(Long rubricId, Long productId) {
        if (connection.equals(ConnectionMode.KitchenDisplay.toString()))
            return true;

        if (this.products.contains(productId))
            return true;

        return rubrics.contains(rubricId);
    }

    /**
     * Same product-then-rubric test for report tickets, but with no kitchen display shortcut.
     */
    public boolean isEligibleInforme(Long rubricId, Long productId) {
        if (productsToInforme.contains(productId))
            return true;

        return rubricsToInforme.contains(rubricId);
    }

    public boolean isType(DeviceType deviceType) {
        return types.contains(deviceType.toString());
    }

    public boolean isAccessLocal() {
        return access.equals(AccessMode.Local.toString());
    }

    /**
     * Null lists are written as empty arrays, booleans as 1 or 0, and device_version is always
     * "2". A JSONException is only logged, so the caller can get a partly filled object. A null
     * name is not caught.
     */
    public JSONObject getJSONObject() {
        JSONObject object = new JSONObject();

        try {
            JSONArray readTypes = new JSONArray();
            JSONArray readRubrics = new JSONArray();
            JSONArray readRubricsToInforme = new JSONArray();
            JSONArray readProducts = new JSONArray();
            JSONArray readProductsToInforme = new JSONArray();

            if (this.types != null) {
                for (String type : types)
                    readTypes.put(type);
            }
            if (this.rubrics != null) {
                for (Long rubric : this.rubrics) {
                    readRubrics.put(rubric);
                }
            }
            if (this.rubricsToInforme != null) {
                for (Long rubric : this.rubricsToInforme) {
                    readRubricsToInforme.put(rubric);
                }
            }
            if (this.products != null) {
                for (Long product : this.products) {
                    readProducts.put(product);
                }
            }
            if (this.productsToInforme != null) {
                for (Long product : this.productsToInforme) {
                    readProductsToInforme.put(product);
                }
            }

            object.put("id", this.id);
            object.put("name", this.name.toUpperCase());
            object.put("mode", this.connection);
            object.put("address", this.address);
            object.put("access", this.access);
            object.put("baudrate", this.baudrate);
            object.put("feed_bottom", this.feedBottom);
            object.put("buzzer", this.buzzer ? 1 : 0);
            object.put("reclam_light", this.reclamLight ? 1 : 0);
            // Writes the raw stored width, not the getWidth result.
            object.put("width", width);
            object.put("model", this.model);
            object.put("activated", this.activated ? 1 : 0);
            object.put("rubrics", readRubrics);
            object.put("rubrics_informe", readRubricsToInforme);
            object.put("products", readProducts);
            object.put("products_informe", readProductsToInforme);
            object.put("types", readTypes);
            object.put("device_version", "2");
            object.put("id_log", idLog);
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException : " + e.getMessage());
        }

        return object;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public void setTypes(ArrayList<String> types) {
        this.types = types;
    }

    public ArrayList<Long> getRubrics() {
        return rubrics;
    }

    public void setRubrics(ArrayList<Long> rubrics) {
        this.rubrics = rubrics;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Maps a null model to "", unlike the is...Command checks, which read the field directly.
     */
    public String getModel() {
        if (this.model == null)
            return "";

        return this.model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getConnection() {
        return this.connection;
    }

    public void setConnection(String connection) {
        this.connection = connection;
    }

    @Bindable
    public boolean isActivated() {
        return this.activated;
    }

    /**
     * Matches the CompoundButton checked-change callback. DeviceActivity.EDITED is raised only
     * when the new state differs from the activated field. The state is saved through
     * printerHelper.activate, but this object's activated field is not changed here. Any exception
     * is logged and swallowed.
     */
    public void executeOnStatusChanged(CompoundButton compoundButton, boolean isChecked) {
        try {
            if (isChecked != this.activated)
                DeviceActivity.EDITED = true;

            MyApplication.getInstance().getDatabase().printerHelper.activate(this.id, isChecked);
        } catch (Exception exception) {
            Debug.e(TAG, "Exception " + exception.getMessage());
        }
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
        // data binding id of the "activated" property
        this.notifyPropertyChanged(4);
    }

    public int getBaudrate() {
        return baudrate;
    }

    public void setBaudrate(int baudrate) {
        this.baudrate = baudrate;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * True only when the creator id is the super admin's and the logged-in operator is someone
     * else.
     */
    public static boolean isSuperAdminSecured(long creator) {
        return creator == UserLog.SUPER_ADMIN_OBJECT.getId() && MyApplication.getInstance().getUserLogManager().getLoggedOperatorID() != UserLog.SUPER_ADMIN_OBJECT.getId();
    }

    public int getLangEncode() {
        return langEncode;
    }

    public void setLangEncode(int langEncode) {
        this.langEncode = langEncode;
    }

    /**
     * Builds "NAME / connection : address", leaving out each part that is null or empty. For
     * example, name KITCHEN with connection Bluetooth and an empty address gives "KITCHEN /
     * Bluetooth".
     */
    @Override
    public String toString() {
        String name = this.name;

        if (this.connection != null && !this.connection.isEmpty())
            name += " / " + this.connection;

        if (this.address != null && !this.address.isEmpty()) {
            name += " : " + this.address;
        }

        return name;
    }
}
