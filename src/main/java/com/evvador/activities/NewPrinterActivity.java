/*
 * Edits one printer configuration, either loaded from the database by the "ID" intent extra or
 * newly built when that extra is missing or not positive. onCreate picks the printer, init wires
 * the widgets and the connection list, and setUp copies the printer's stored fields into them
 * before it registers the connection listener. That listener's handler, onConnectionSelected,
 * fills the address field from a prompt, the Bluetooth or USB picker, the cloud list or a fixed
 * string. getDevice reads every widget back into the same MyPrinter object, validating it and
 * applying widths fixed by some connections. onValid then stores it, while the print menu item
 * sends it to a test print. Preparation routing is chosen per rubric in one list and per searched
 * product, with chosen products kept in selectedProducts across searches and mirrored as chips.
 */
package com.evvador.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.SpinnerCustomAdapter;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.NoteDetailPrepare;
import com.evvador.datas.ParamQueryProduct;
import com.evvador.datas.Product;
import com.evvador.datas.Rubric;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.list.ListDialogItem;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.BluetoothDeviceDialog;
import com.evvador.dialogs.LicenceRestrictedDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.manager.RequestCodeManager;
import com.evvador.printing.ConnectionMode;
import com.evvador.printing.DeviceModel;
import com.evvador.printing.DevicePrinter;
import com.evvador.printing.DeviceType;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.printing.model.MyPrinter;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.MyUSBManager;
import com.evvador.utility.drawer_utility.MyIcons;
import com.velrelin.mypos.MyPosPayment;
import com.branono.devicerecognizer.POSDevices;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;
import com.gallavio.GallaVioManager;
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial;
import com.mikepenz.materialdrawer.iconics.IconicsImageHolder;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewPrinterActivity extends MyAppCompatActivity {
    /**
     * Ticket width given to a printer created in onCreate; it only fills the width field, because
     * getDevice reads that field back or replaces it with a width fixed by the chosen connection.
     */
    public static final int DEFAULT_WIDTH = 80;
    protected static String TAG = "NewPrinterActivity";
    private Activity ctx;
    /**
     * The one printer object this screen edits; getDevice clears and refills its lists and fields
     * in place and returns this same instance to onValid and launchTest.
     */
    public MyPrinter device;
    /**
     * Consumed by the first onConnectionSelected call; after that, every connection change runs
     * the mode-specific handling.
     */
    private boolean firstFire = true;
    private CheckBox orderCheckBox;
    private CheckBox prepareCheckBox;
    private CheckBox ticketCheckBox;
    private CheckBox barcodeCheckBox;
    private CheckBox reclamDetailCheckbox;
    private LinearLayout rubricsLayout;
    private LinearLayout productsLayout;
    private LinearLayout prepareDatasLayout;
    /**
     * Labels for prepareDatasSpinner; position 0 shows the rubric list and position 1 the product
     * search, matching the branches in its listener.
     */
    private ArrayList<String> prepareDatas;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Filled by initConnections; its order defines the connection spinner positions, and getDevice
     * and onConnectionSelected look entries up by the spinner's selected position, so it must stay
     * the same list that backs the spinner's adapter.
     */
    private ArrayList<ConnectionMode> connections;
    /**
     * Rebuilt by initModels on every connection selection; getDevice reads it by modelSpinner's
     * selected position.
     */
    private ArrayList<DeviceModel> models;
    private Spinner connectionSpinner;
    private Spinner modelSpinner;
    private Spinner backupSpinner;
    private Spinner prepareDatasSpinner;
    private Spinner baudrateSpinner;
    private EditText denomination;
    private EditText ticketWidthEditText;
    private EditText printerFeedBottom;
    private TextView addressTextView;
    /**
     * Built by refreshRubricList from copies of the rubrics, so its list, not the rubrics field,
     * holds the checks that selectAll sets and getDevice saves.
     */
    private RecyclerAdapter rubricsRecyclerAdapter;
    /**
     * Null until the first search of three or more characters, and replaced by a new adapter on
     * each such search.
     */
    private RecyclerAdapter productsRecyclerAdapter;
    /**
     * Position 0 holds a placeholder printer with id 0, so choosing it saves an idBackup of 0.
     */
    private ArrayAdapter<MyPrinter> backupAdapter;
    /**
     * Containers of the two tabs; showTab makes exactly one of them visible.
     */
    private ViewGroup position0;
    private ViewGroup position1;
    /**
     * Rubrics without children, from getRubricsWithoutParents; setUp marks their checked state and
     * type before refreshRubricList copies them into rows.
     */
    private List<Rubric> rubrics;
    private RecyclerView rubricsListView;
    private RecyclerView productsListView;
    private CheckBox selectAll;
    private CheckBox buzzerCheckbox;
    private CheckBox printSymbolsCheckbox;
    /**
     * Baud rate strings from resources; setUp and getDevice parse them with Integer.parseInt, so
     * each entry must be an integer.
     */
    private String[] baudrates;
    /**
     * promptUSB lists the devices in its arrayListDevice and reads them back by index.
     */
    private MyUSBManager usbManager;
    private ImageView help;
    /**
     * Products chosen for preparation, kept across searches because each search builds fresh rows;
     * entries are matched to rows by id through ItemData.equals, and getDevice saves from this
     * list rather than from the product adapter.
     */
    private ArrayList<RecyclerAdapter.ItemData> selectedProducts;
    /**
     * Shows one closable chip per entry of selectedProducts, rebuilt by refreshProductChipGroup.
     */
    private ChipGroup productsChipGroup;


    /**
     * Order matters here: the widgets are looked up and the printer is chosen before init runs,
     * because init and setUp read both the widgets and device.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_printer);

        final MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(getString(R.string.printer));
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }

        ctx = this;

        // Created before init because setUp adds the stored products into it.
        selectedProducts = new ArrayList<>();

        usbManager = new MyUSBManager(ctx);

        // getDefaultAdapter returns null on hardware without Bluetooth; onConnectionSelected
        // checks for null before asking whether the adapter is enabled.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        findViewById(R.id.valid_btn).setOnClickListener( view -> onValid() );
        denomination = findViewById(R.id.denomination);
        rubricsListView = findViewById(R.id.rubricsList);
        productsListView = findViewById(R.id.productsList);
        connectionSpinner = findViewById(R.id.connectionSpinner);
        modelSpinner = findViewById(R.id.modelSpinner);
        baudrateSpinner = findViewById(R.id.baudrateSpinner);
        ticketWidthEditText = findViewById(R.id.ticketWidthEditText);
        ticketCheckBox = findViewById(R.id.ticketCheckBox);
        barcodeCheckBox = findViewById(R.id.barcodeCheckBox);
        orderCheckBox = findViewById(R.id.orderCheckBox);
        position0 = findViewById(R.id.position0);
        position1 = findViewById(R.id.position1);
        prepareCheckBox = findViewById(R.id.prepareCheckBox);
        selectAll = findViewById(R.id.selectAll);
        addressTextView = findViewById(R.id.addressPrinterTextView);
        printerFeedBottom = findViewById(R.id.printer_feed_bottom);
        rubricsLayout = findViewById(R.id.rubricsLayout);
        productsLayout = findViewById(R.id.productsLayout);
        prepareDatasLayout = findViewById(R.id.prepareDatasLayout);
        buzzerCheckbox = findViewById(R.id.buzzerCheckbox);
        reclamDetailCheckbox = findViewById(R.id.reclamDetailCheckbox);
        printSymbolsCheckbox = findViewById(R.id.printSymbolsCheckbox);
        backupSpinner = findViewById(R.id.backupSpinner);
        prepareDatasSpinner = findViewById(R.id.prepareDatasSpinner);
        help = findViewById(R.id.helpButton);
        productsChipGroup = findViewById(R.id.productsChipGroup);
        // Stays zero, meaning a new printer, unless the intent carries a positive ID.
        long printerId = 0;

        Bundle extras = getIntent().getExtras();
        if (extras != null)
            printerId = extras.getLong("ID");
        // For a new printer the default name numbers it after the stored ones, so with two
        // printers stored it becomes the printer label followed by 3.
        if (printerId <= 0) {
            ArrayList<MyPrinter> printers = MyApplication.getInstance().getDatabase().printerHelper.get(false);
            device = new MyPrinter(0, getString(R.string.printer) + " " + (printers.size()+1), null,
                    new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                    "", DEFAULT_WIDTH, MyPrinter.DEFAULT_BAUDRATE, true, false, MyPrinter.DEFAULT_NO_ENCODE);
        } else {
            device = MyApplication.getInstance().getDatabase().printerHelper.getByID(printerId);
        }

        // Without a printer nothing can be shown or saved, so the screen closes; the return keeps
        // init from running against a null device.
        if (device == null) {
            finish();
            return;
        }

        prepareDatas = new ArrayList<>();
        prepareDatas.add(getString(R.string.rubrics));
        prepareDatas.add(getString(R.string.products));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, prepareDatas);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        prepareDatasSpinner.setAdapter(dataAdapter);
        // Hides both lists first so that exactly one is shown for position 0 or 1.
        prepareDatasSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                rubricsLayout.setVisibility(View.GONE);
                productsLayout.setVisibility(View.GONE);
                if (position == 0) {
                    rubricsLayout.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    productsLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Runs only after device is set, because it fills the widgets from it.
        init();
        // Keeps the keyboard closed when the screen opens, although the name field is editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Builds the widgets' content in dependency order: the backup list, the field locks, the
     * rubric data, the tabs and listeners, then the connections and baud rates that setUp needs
     * before it can select stored values, and finally the first tab.
     */
    protected void init() {
        help.setOnClickListener(v -> new MyAlertDialog(ctx.getResources().getString(R.string.help),
                ctx.getString(R.string.help_device_printer),
                ctx, true, null).show());

        ticketCheckBox.setChecked(true);

        // The backup list starts empty, gets a placeholder at position 0 and then every other
        // stored printer.
        backupAdapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, new ArrayList<MyPrinter>());
        int selection = 0;
        ArrayList<MyPrinter> declaredPrinters = MyApplication.getInstance().getDatabase().printerHelper.get(false);
        backupAdapter.add(new MyPrinter(0, ctx.getString(R.string.select_printer), "", null, null, null, null, null, "", 62, MyPrinter.DEFAULT_BAUDRATE, true, false, MyPrinter.DEFAULT_NO_ENCODE));
        // Skips the printer being edited, so it cannot be chosen as its own backup.
        for (MyPrinter printer : declaredPrinters) {
            if (printer.id != device.id) {
                backupAdapter.add(printer);
            }
        }
        Debug.d(TAG, "device.idBackup = "+device.idBackup);
        // Finds the stored backup's position: with idBackup 5 and rows [placeholder 0, printer 3,
        // printer 5] the selection becomes 2, while an id with no row leaves the placeholder
        // selected.
        for (int i = 0; i < backupAdapter.getCount(); i++) {
            if (device.idBackup == backupAdapter.getItem(i).id) {
                selection = i;
            }
        }

        backupSpinner.setAdapter(backupAdapter);
        backupSpinner.setSelection(selection);

        // When isSuperAdminSecured holds for the printer's idLog, the connection, model, baud
        // rate, backup and width fields are locked, while the name, print types and preparation
        // settings stay editable.
        if (MyPrinter.isSuperAdminSecured(device.idLog)) {
            baudrateSpinner.setEnabled(false);
            backupSpinner.setEnabled(false);
            modelSpinner.setEnabled(false);
            connectionSpinner.setEnabled(false);
            ticketWidthEditText.setEnabled(false);
        }

        rubrics = getRubricsWithoutParents();


        // The order type is offered only when the merchant account has at least one of the three
        // order options.
        orderCheckBox.setVisibility(View.GONE);
        if (MerchantAccount.Companion.getInstance().hasOption("ONLINE_ORDER_GESTION") || MerchantAccount.Companion.getInstance().hasOption("DELIVERECT_GESTION") || MerchantAccount.Companion.getInstance().hasOption("ORDER_GESTION") )
            orderCheckBox.setVisibility(View.VISIBLE);

        // Tab positions 0 and 1 match showTab's two panels.
        TabLayout tabLayout = (TabLayout) findViewById(R.id.indicator);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.general));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.preparation_configuration));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The width is entered through a prompt whose text goes into the field, which getDevice
        // later parses.
        ticketWidthEditText.setOnClickListener(v -> new PromptDialog(ctx, R.string.width_printer, ticketWidthEditText.getText().toString(), 2, 0) {
            @Override
            public boolean onOkClicked(String input, boolean nothingChecked) {
                ticketWidthEditText.setText(input);
                return true;
            }
        }.show());

        // Also runs when setUp restores a printer whose types include Prepare; without the
        // preparation licence the box is reset to unchecked and the restricted dialog appears, so
        // the next save stores no preparation type, rubrics or products.
        prepareCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if(!LicenceManager.hasPrepareManagement(ctx)) {
                prepareCheckBox.setChecked(false);
                new LicenceRestrictedDialog(ctx, R.string.restricted_preparation).show();
            } else {
                // With the licence, the box only toggles the rubric and product panel; getDevice
                // reads those lists only while the box is checked.
                if (isChecked)
                    prepareDatasLayout.setVisibility(View.VISIBLE);
                else
                    prepareDatasLayout.setVisibility(View.GONE);
            }
        });

        // Writes the checked flag into every rubric row's ItemData, which is what getDevice reads,
        // then rebinds all rows; rubricsRecyclerAdapter already exists because setUp built it
        // during init.
        selectAll.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            for (int i = 0; i < rubricsRecyclerAdapter.list.size(); i++) {
                rubricsRecyclerAdapter.list.get(i).checked = isChecked;
            }
            rubricsRecyclerAdapter.notifyDataSetChanged();

        });

        SearchView searchView = findViewById(R.id.searchViewProducts);
        searchView.setQueryHint(getString(R.string.search_product));
        searchView.setIconifiedByDefault(false);
        // Submitting and every text change both run searchProduct, which ignores texts shorter
        // than three characters.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Debug.d(TAG, "onQueryTextSubmit = "+query);
                searchProduct(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Debug.d(TAG, "onQueryTextChange = "+newText);
                searchProduct(newText);
                return true;
            }
        });

        // Connections and baud rates must be loaded before setUp, which selects the stored values
        // by their position in them.
        initConnections();
        baudrates = ctx.getResources().getStringArray(R.array.BaudRate);
        ArrayAdapter<String> itemsAdapter1 = new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_activated_1, baudrates);
        itemsAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        baudrateSpinner.setAdapter(itemsAdapter1);

        ArrayAdapter<ConnectionMode> itemsAdapter = new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_activated_1, connections);
        itemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        connectionSpinner.setAdapter(itemsAdapter);
        // setUp also registers the connection listener, so the first connection callback comes
        // after this point.
        setUp();

        showTab(0);
    }

    /**
     * Keeps only rubrics whose child list is empty, so rubrics that have children are never
     * offered.
     */
    private List<Rubric> getRubricsWithoutParents() {
        List<Rubric> rubricsWithoutParents = new ArrayList<>();
        for (Rubric parent : MyApplication.getInstance().getDatabase().rubricHelper.getAll(-1, false)) {
            if (parent.getChilds().isEmpty()) rubricsWithoutParents.add(parent);
        }
        return rubricsWithoutParents;
    }

    /**
     * Rebuilds the product rows for a search text: "ab" does nothing and the previous results
     * stay, while "abc" queries the products and replaces the adapter.
     */
    private void searchProduct(String searchText) {
        if(searchText != null && searchText.length() > 2) {
            ParamQueryProduct paramQueryProduct = new ParamQueryProduct();
            paramQueryProduct.setSearch(searchText);
            List<Product> products = MyApplication.getInstance().getDatabase().productHelper.getProducts(paramQueryProduct);
            Debug.d(TAG, "getProducts = "+products.size());
            ArrayList<RecyclerAdapter.ItemData> itemDataArrayList = RecyclerAdapter.getFromProducts(products);
            //Aligner les données de selectedProduct
            for (RecyclerAdapter.ItemData itemData: itemDataArrayList) {
                // indexOf matches by id, so a result that is already chosen takes over the stored
                // type and checked state and replaces the stored entry; the row and
                // selectedProducts then share one object, and later changes to either are seen by
                // both.
                int index = selectedProducts.indexOf(itemData);
                if(index >= 0) {
                    itemData.checked = true;
                    itemData.checkedType = selectedProducts.get(index).checkedType;
                    selectedProducts.set(index, itemData);
                }
            }
            // Each search gets a new adapter whose callback keeps selectedProducts in step with
            // the row checkboxes and refreshes the chips.
            productsRecyclerAdapter = new RecyclerAdapter(ctx, itemDataArrayList) {
                @Override
                public void onItemSelected(ItemData data) {
                    Debug.d(TAG, "onItemSelected = " + data.id);
                    if( data.checked ) {
                        Debug.d(TAG, "checked");
                        // Skips an id already in the list, so a product cannot be selected twice.
                        if(!selectedProducts.contains(data)) {
                            Debug.d(TAG, "!contains");
                            selectedProducts.add(data);
                        }
                    } else {
                        // remove matches by id, so it works on whichever copy of the product is
                        // stored.
                        selectedProducts.remove(data);
                    }
                    refreshProductChipGroup();
                }
            };
            LinearLayoutManager layoutManager = new LinearLayoutManager(ctx);
            productsListView.setLayoutManager(layoutManager);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rubricsListView.getContext(), layoutManager.getOrientation());
            // searchProduct runs on each keystroke, so the divider is added only when the list has
            // none; otherwise the decorations would pile up.
            if (productsListView.getItemDecorationCount() == 0)
                productsListView.addItemDecoration(dividerItemDecoration);
            productsListView.setNestedScrollingEnabled(false);
            productsListView.setAdapter(productsRecyclerAdapter);
        }
    }

    /**
     * Clears and recreates every chip from selectedProducts, so the chip order follows that list.
     */
    private void refreshProductChipGroup() {
        Debug.d(TAG, "refreshProductChipGroup() is called");
        productsChipGroup.removeAllViews();
        for (RecyclerAdapter.ItemData itemData: selectedProducts) {
            Chip chip = new Chip(ctx);
            chip.setText(itemData.name);
            chip.setCheckable(false);
            chip.setCloseIconVisible(true);
            chip.setOnCloseIconClickListener(v -> {
                // Clearing checked on the shared ItemData is what makes its row redraw unchecked
                // when it is among the current search results.
                itemData.checked = false;
                selectedProducts.remove(itemData);
                if (productsRecyclerAdapter != null) {
                    productsRecyclerAdapter.notifyItemChanged(productsRecyclerAdapter.getItemPosition(itemData));
                }
                refreshProductChipGroup();
            });
            productsChipGroup.addView(chip);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        createResponsiveOptionsMenu(menu, R.menu.activity_new_printer);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Up navigation behaves like back, and the print item tests the current form settings
        // without saving them.
        if(item.getItemId() == android.R.id.home)
            onBackPressed();
        else if (item.getItemId() == R.id.menu_print)
            launchTest();
        // Returns true for every item, including ones it does not handle.
        return true;
    }

    /**
     * Reports a conflict with another stored printer while ignoring the stored entry with the same
     * id as the one being saved; for example, saving printer 4 named "Bar" while printer 7 is also
     * named "Bar" returns true.
     */
    private boolean isset(MyPrinter printer) {
        ArrayList<MyPrinter> printers = MyApplication.getInstance().getDatabase().printerHelper.get(false);
        Debug.d(TAG, "isset() is called / "+printer.name);
        if (printers != null) {
            for (int i = 0; i < printers.size(); i++) {
                Debug.d(TAG, "for "+printers.get(i).name);
                if (printers.get(i).id != printer.id) {//s'il ne s'agit pas d'une mise à jour
                    // Besides equal names, the model compared here may be used by only one stored
                    // printer: if both this printer and another one use it, that is also a
                    // conflict.
                    if (printers.get(i).name.equals(printer.name))
                        return true;
                    else if (printers.get(i).getModel().equals(DeviceModel.Star_MPOP.toString()) && printer.getModel().equals(DeviceModel.Star_MPOP.toString()))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Stops with an error dialog on a conflict; otherwise it passes the printer to
     * printerHelper.insert, for new and edited printers alike, and shows the saved toast only when
     * insert returns true.
     */
    private boolean addPrinter(MyPrinter printer) {
        if (isset(printer)) {
            AlertView.showError(R.string.error_exist_printer, ctx);
            return false;
        } else if (MyApplication.getInstance().getDatabase().printerHelper.insert(printer)) {
            Toast.makeText(ctx.getApplicationContext(), R.string.saved_configuration, Toast.LENGTH_SHORT).show();
            return true;
        } else return false;
    }

    /**
     * getDevice has already shown the reason when it returns null; the screen closes only after a
     * successful save.
     */
    public void onValid() {
        MyPrinter printer = getDevice();
        if (printer != null && addPrinter(printer)) finish();
    }

    /**
     * Any index other than 1 shows the general panel.
     */
    private void showTab(int i) {
        position0.setVisibility(View.GONE);
        position1.setVisibility(View.GONE);

        if (i == 1)
            position1.setVisibility(View.VISIBLE);
        else
            position0.setVisibility(View.VISIBLE);
    }



    /**
     * Builds the printer from the form in the same way as onValid but never stores it; the test
     * page goes through the print service.
     */
    private void launchTest() {
        MyPrinter printer = getDevice();
        if( printer == null ) {
            Toast.makeText(ctx.getApplicationContext(), "Configuration incorrecte", Toast.LENGTH_SHORT).show();
        } else {
            // The callback receives the running service; a printer it already manages at the same
            // address is reused, otherwise a temporary one is built with stayConnect set to false.
            PrintServiceManager.Companion.getInstance().startService(ctx.getApplicationContext(), (printService) -> {
                for (DevicePrinter devicePrinter : printService.getPrinters())
                    if (devicePrinter.device.address.equals(printer.address)) {
                        printService.printTest(devicePrinter);
                        return;
                    }
                DevicePrinter devicePrinter = new DevicePrinter(ctx, printer, null);
                devicePrinter.stayConnect = false;
                printService.printTest(devicePrinter);
            });
        }
    }

    /**
     * Offers the three models and reselects the one last written into device by its string;
     * because it runs on every connection change, a model picked in the form falls back to that
     * stored model when the connection changes.
     */
    private void initModels() {
        models = new ArrayList<>();
        models.add(DeviceModel.Default_ESCPOS);
        models.add(DeviceModel.Star);
        models.add(DeviceModel.Star_MPOP);

        ArrayAdapter<DeviceModel> itemsAdapter = new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_activated_1, models);
        itemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modelSpinner.setAdapter(itemsAdapter);

        if (device.getModel() != null)
            for (int i = 0; i < models.size(); i++)
                if (device.getModel().equals(models.get(i).toString()))
                    modelSpinner.setSelection(i);
    }

    /**
     * Entries appear in the spinner in the order they are added here; Select_Connection comes
     * first, so getDevice can reject a connection that was never chosen.
     */
    private void initConnections() {
        connections = new ArrayList<>();
        connections.add(ConnectionMode.Select_Connection);
        // Hardware checks from POSDevices add matching built-in printer modes, and more than one
        // of these first checks can add entries.
        if (POSDevices.INSTANCE.isProsima())
            connections.add(ConnectionMode.Prosima_Printer);

        if (POSDevices.INSTANCE.isLandi())
            connections.add(ConnectionMode.Landi_Printer);

        if (POSDevices.INSTANCE.isSolralio()) {
            connections.add(ConnectionMode.Wintec_Printer);
            connections.add(ConnectionMode.Wintec_Serial_Printer);
        }

        // Payment eligibility takes priority: when it holds, the other terminal mode in this pair
        // is not offered.
        if(MyPosPayment.Companion.isEligible(ctx))
            connections.add(ConnectionMode.MyPos_Printer);
        else if(POSDevices.INSTANCE.isNexGoDevice()) {
            connections.add(ConnectionMode.Nexgo_Printer);
        }

        // Network and Bluetooth are offered on every device, the cloud mode only while Debug.debug
        // is set, and USB only when the system reports the USB host feature.
        connections.add(ConnectionMode.WiFi_Ethernet);
        connections.add(ConnectionMode.Bluetooth);

        if (Debug.debug)
            connections.add(ConnectionMode.Cloud_Printer);

        if (ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST))
            connections.add(ConnectionMode.USB_Host);

        // At most one more built-in mode is added, and the first matching check in this chain
        // wins; on a device that matches none of the hardware checks, is not payment-eligible, has
        // USB host and runs with Debug.debug off, the list is Select_Connection, WiFi_Ethernet,
        // Bluetooth, USB_Host.
        if (POSDevices.INSTANCE.isSunmiPocket() ||
                POSDevices.INSTANCE.isSunmiT1() ||
                POSDevices.INSTANCE.isSunmiS2() ||
                POSDevices.INSTANCE.isSunmiV3Mix() ||
                POSDevices.INSTANCE.isSunmiT2() ||
                POSDevices.INSTANCE.isSunmiT1Mini() ||
                POSDevices.INSTANCE.isSunmiD2Mini())
            connections.add(ConnectionMode.SUNMI_Printer);
        else if (POSDevices.INSTANCE.isPaxE() || POSDevices.INSTANCE.isPaxA920() || POSDevices.INSTANCE.isPaxA80())
            connections.add(ConnectionMode.Pax);
        else if (POSDevices.INSTANCE.isCiontekCS20())
            connections.add(ConnectionMode.CiontekCS20);
        else if(GallaVioManager.Companion.getInstance().isEligible())
            connections.add(ConnectionMode.Ingenico_Axium);
        else if (POSDevices.INSTANCE.isNewLand())
            connections.add(ConnectionMode.NewLand_Printer);
        else if (POSDevices.INSTANCE.isPellato())
            connections.add(ConnectionMode.Pellato_Printer);
        else if(POSDevices.INSTANCE.isSolralioT650WithPrinter())
            connections.add(ConnectionMode.Solralio_printer);
        else if(POSDevices.INSTANCE.isIminAndroid13())
            connections.add(ConnectionMode.Imin_Printer_2);
        else if (POSDevices.INSTANCE.isImin())
            connections.add(ConnectionMode.Imin_Printer);
    }

    /**
     * With no attached USB device, only a toast is shown and the address stays unchanged.
     */
    private void promptUSB() {
        if (usbManager.arrayListDevice.isEmpty()) {
            Toast.makeText(ctx, ctx.getString(R.string.no_data), Toast.LENGTH_SHORT).show();
            return;
        }

        ArrayList<MyListDialog.MyListOption> list = new ArrayList<>();

        // Option ids are list indexes, so the clicked position reads arrayListDevice directly.
        for (int i = 0; i < usbManager.arrayListDevice.size(); i++) {
            UsbDevice usbDevice = usbManager.arrayListDevice.get(i);
            list.add(new MyListDialog.MyListOption(i, usbDevice.getDeviceName()+"/"+ usbDevice.getManufacturerName()+"/"+ usbDevice.getProductName(),
                    usbDevice.getVendorId()+"/"+usbDevice.getProductId(), new IconicsImageHolder(GoogleMaterial.Icon.gmd_usb)));
        }

        new MyListDialog(ctx, list) {
            @Override
            public void onListItemClick(ListDialogItem item) {

            }

            @Override
            public void onListItemClick(int position) {
                UsbDevice usbDevice = usbManager.arrayListDevice.get(position);
                // The address joins the vendor id, product id and device name with slashes; vendor
                // 1208, product 514 and name /dev/bus/usb/001/002 give
                // "1208/514//dev/bus/usb/001/002".
                String identifier = usbDevice.getVendorId() + "/" + usbDevice.getProductId() + "/" + usbDevice.getDeviceName();
                addressTextView.setText(identifier);
            }
        }.show();
    }

    /**
     * Copies the stored printer into the widgets; it must run after the connections, baud rates
     * and rubrics are loaded, and it registers the connection listener only after the stored
     * connection is selected.
     */
    private void setUp() {
        ticketWidthEditText.setText(String.valueOf(device.width));
        addressTextView.setText(device.address);
        denomination.setText(device.name);

        // Each print type box shows whether the stored types contain that type.
        orderCheckBox.setChecked(device.isType(DeviceType.Order));
        ticketCheckBox.setChecked(device.isType(DeviceType.Ticket));
        barcodeCheckBox.setChecked(device.isType(DeviceType.Barcode));
        buzzerCheckbox.setChecked(device.isBuzzer());
        printerFeedBottom.setText(String.valueOf(device.getFeedBottom()));
        reclamDetailCheckbox.setChecked(device.isReclamLight());
        // Checked only for the accents-and-symbols encoding; any other stored value shows
        // unchecked and is saved back as DEFAULT_NO_ENCODE.
        printSymbolsCheckbox.setChecked(device.getLangEncode() == MyPrinter.DEFAULT_ENCODE_ACCENTS_SYMBOLS);

        // Checking the box here runs its listener, which applies the licence rule before this
        // visibility choice.
        prepareCheckBox.setChecked(device.isType(DeviceType.Prepare));
        if(prepareCheckBox.isChecked())
            prepareDatasLayout.setVisibility(View.VISIBLE);
        else
            prepareDatasLayout.setVisibility(View.GONE);

        // Selects the mode whose string equals the stored connection; a stored mode not offered on
        // this device leaves position 0, Select_Connection, which getDevice rejects.
        if (device.connection != null) {
            for (int i = 0; i < connections.size(); i++) {
                if (device.connection.equals(connections.get(i).toString())) {
                    connectionSpinner.setSelection(i);
                }
            }
        }

        // Selects the entry equal to the stored baud rate; a value not in the list leaves the
        // first entry selected.
        for (int i = 0; i < baudrates.length; i++)
            if (device.baudrate == Integer.parseInt(baudrates[i]))
                baudrateSpinner.setSelection(i);

        // A rubric present in both stored lists ends up as reclam, because that list is checked
        // first.
        if (device.getRubrics().size() > 0
                || (device.getRubricsToInforme() != null && device.getRubricsToInforme().size() > 0)) {
            for (int i = 0; i < rubrics.size(); i++) {
                if(device.getRubrics().contains(rubrics.get(i).getId())) {
                    rubrics.get(i).checked = true;
                    rubrics.get(i).checkedType = NoteDetailPrepare.TYPE_RECLAM;
                } else if(device.getRubricsToInforme() != null && device.getRubricsToInforme().contains(rubrics.get(i).getId())) {
                    rubrics.get(i).checked = true;
                    rubrics.get(i).checkedType = NoteDetailPrepare.TYPE_INFORMATION;
                }

            }
        }

        if (device.getProducts().size() > 0
                || (device.getProductsToInforme() != null && device.getProductsToInforme().size() > 0)) {
            // Each stored product id is looked up for its short name; any exception from the
            // lookup or the name is logged and that id is skipped, so it is missing from
            // selectedProducts and from the lists saved by the next getDevice.
            for (int i = 0; i < device.getProducts().size(); i++) {
                try {
                    Debug.d(TAG, "selectedProducts products add = "+device.getProducts().get(i));
                    selectedProducts.add(new RecyclerAdapter.ItemData(device.getProducts().get(i), MyApplication.getInstance().getDatabase().productHelper.get(device.getProducts().get(i), false).getShortName(), NoteDetailPrepare.TYPE_RECLAM, true));
                } catch (Exception e) {
                    Debug.e(TAG, "Exception = "+e.getMessage());
                }
            }
            // The same restore for products stored for information only, which get the information
            // type.
            for (int i = 0; i < device.getProductsToInforme().size(); i++) {
                try {
                    Debug.d(TAG, "selectedProducts productsToInforme add = "+device.getProductsToInforme().get(i));
                    selectedProducts.add(new RecyclerAdapter.ItemData(device.getProductsToInforme().get(i), MyApplication.getInstance().getDatabase().productHelper.get(device.getProductsToInforme().get(i), false).getShortName(), NoteDetailPrepare.TYPE_INFORMATION, true));
                } catch (Exception e) {
                    Debug.e(TAG, "Exception = "+e.getMessage());
                }
            }

            Debug.e(TAG, "selectedProducts size = "+selectedProducts.size());
        }

        // A Spinner delivers its current selection to a listener set after setSelection once
        // layout runs, which is the call firstFire absorbs; a nothing-selected callback is handled
        // the same way.
        connectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                onConnectionSelected();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                onConnectionSelected();
            }
        });
        // Rubric rows are built only after the loop above has marked them, and the chips show the
        // restored products.
        refreshRubricList();
        refreshProductChipGroup();
    }

    /**
     * Rows are copies made by getFromRubrics, and the callback does nothing because the checked
     * state and type live on those copies; setUp calls this once, so the divider is added once.
     */
    private void refreshRubricList() {
        rubricsRecyclerAdapter = new RecyclerAdapter(ctx, RecyclerAdapter.getFromRubrics(rubrics)) {
            @Override
            public void onItemSelected(ItemData rubric) {

            }
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(ctx);
        rubricsListView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rubricsListView.getContext(), layoutManager.getOrientation());
        rubricsListView.addItemDecoration(dividerItemDecoration);
        rubricsListView.setHasFixedSize(true);
        rubricsListView.setNestedScrollingEnabled(false);
        rubricsListView.setAdapter(rubricsRecyclerAdapter);
    }

    /**
     * Rebuilds the model list first, then reacts to the chosen connection, mostly by filling the
     * address field.
     */
    private void onConnectionSelected() {
        initModels();
        // The first selection event comes from the initial setup, not from the user
        if (firstFire) {
            firstFire = false;
        } else if (connections.get(connectionSpinner.getSelectedItemPosition()).equals(ConnectionMode.WiFi_Ethernet)) {
            // Prefills with the stored address, not with the address field's current text.
            new PromptDialog(ctx, R.string.device_ip_address, device.address, 1, 0) {
                @Override
                public boolean onOkClicked(String input, boolean nothingChecked) {
                    addressTextView.setText(input);
                    return true;
                }
            }.show();
        } else if (connections.get(connectionSpinner.getSelectedItemPosition()).equals(ConnectionMode.Cloud_Printer)) {
            getCloudPrinters();
        } else if (connections.get(connectionSpinner.getSelectedItemPosition()).equals(ConnectionMode.Bluetooth)) {
            // A disabled adapter gets an enable request and the device list is not opened in that
            // pass; from API level S on, the BLUETOOTH_CONNECT permission must be granted first,
            // and requesting it also ends the pass. Without an adapter, control falls through to
            // the version check.
            if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                ctx.startActivityForResult(enableBtIntent, RequestCodeManager.REQUEST_ENABLE_BT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(ctx, new String[]{android.Manifest.permission.BLUETOOTH_CONNECT}, RequestCodeManager.MY_PERMISSIONS_REQUEST_BLUETOOTH);
                else
                    openBluetoothPopup();
            } else {
                openBluetoothPopup();
            }
        } else if (connections.get(connectionSpinner.getSelectedItemPosition()).equals(ConnectionMode.SUNMI_Printer)) {
            // The built-in modes write a fixed address string, which satisfies getDevice's
            // non-empty address check.
            addressTextView.setText("SUNMI_Printer");
        } else if (connections.get(connectionSpinner.getSelectedItemPosition()).equals(ConnectionMode.Imin_Printer)) {
            addressTextView.setText("00:11:22:33:44:55");
        }
        else if (connections.get(connectionSpinner.getSelectedItemPosition()).equals(ConnectionMode.Imin_Printer_2)) {
            addressTextView.setText("00:11:22:33:44:55");
        }
        else if (connections.get(connectionSpinner.getSelectedItemPosition()).equals(ConnectionMode.Wintec_Printer)) {
            addressTextView.setText("Wintec");
        } else if (connections.get(connectionSpinner.getSelectedItemPosition()).equals(ConnectionMode.Prosima_Printer)) {
            addressTextView.setText("Prosima_Printer");
        } else if (connections.get(connectionSpinner.getSelectedItemPosition()).equals(ConnectionMode.Landi_Printer)) {
            addressTextView.setText("Landi_Printer");
        } else if (connections.get(connectionSpinner.getSelectedItemPosition()).equals(ConnectionMode.Pellato_Printer)) {
            addressTextView.setText("Pellato_Printer");
        } else if (connections.get(connectionSpinner.getSelectedItemPosition()).equals(ConnectionMode.MyPos_Printer)) {
            addressTextView.setText("MyPos");
        } else if (connections.get(connectionSpinner.getSelectedItemPosition()).equals(ConnectionMode.Wintec_Serial_Printer)) {
            addressTextView.setText("Wintec");
        } else if (connections.get(connectionSpinner.getSelectedItemPosition()).equals(ConnectionMode.Solralio_printer)) {
            addressTextView.setText("Solralio_printer");
        } else if (connections.get(connectionSpinner.getSelectedItemPosition()).equals(ConnectionMode.Pax)) {
            addressTextView.setText("Pax");
        } else if (connections.get(connectionSpinner.getSelectedItemPosition()).equals(ConnectionMode.CiontekCS20)) {
            addressTextView.setText("CiontekCS20");
        } else if (connections.get(connectionSpinner.getSelectedItemPosition()).equals(ConnectionMode.Nexgo_Printer)) {
            addressTextView.setText("Nexgo_Printer");
        } else if (connections.get(connectionSpinner.getSelectedItemPosition()).equals(ConnectionMode.Ingenico_Axium)) {
            addressTextView.setText("Ingenico_Axium");
        } else if (connections.get(connectionSpinner.getSelectedItemPosition()).equals(ConnectionMode.NewLand_Printer)) {
            addressTextView.setText("NewLand_Printer");
        } else if (connections.get(connectionSpinner.getSelectedItemPosition()).equals(ConnectionMode.USB_Host)) {
            // Any other mode, including Select_Connection, leaves the address field as it is.
            promptUSB();
        }
    }

    /**
     * Asks the server API for cloud printers while a progress dialog shows; a response without a
     * "list" array is only logged, and errors show nothing.
     */
    private void getCloudPrinters() {
        new ApiFulleAppsAsyncTask(ctx) {
            @Override
            public void onSuccess(JSONObject result) {
                Debug.d("ApiFulleAppsAsyncTask", "result " + result.toString());
                try {
                    showCloudPrinters(result.getJSONArray("list"));
                } catch (JSONException e ) {
                    Debug.e("ApiFulleAppsAsyncTask", "JSONException = " + e.getMessage());
                }
            }

            @Override
            public void onError() { }
        }.executeRoutine(new ApiFulleApps(ctx).getCloudPrinters(new JSONObject()), getProgressDialog());
    }

    /**
     * Option ids come from each entry's "id"; a malformed entry stops the loop but keeps the
     * options parsed before it, and the dialog opens even when the list is empty.
     */
    private void showCloudPrinters(JSONArray result) {
        ArrayList<MyListDialog.MyListOption> myListOptions = new ArrayList<>();
        try {
            for(int i = 0; i < result.length(); i++) {
                JSONObject object = result.getJSONObject(i);
                myListOptions.add(new MyListDialog.MyListOption(object.getInt("id"), object.getString("name"), object.getString("mac"), MyIcons.Companion.getPrint()));
            }
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException = "+e.getMessage());
        }
       new MyListDialog(ctx, myListOptions) {
           @Override
           public void onListItemClick(ListDialogItem item) {

           }

           @Override
           public void onListItemClick(int position) {
               // The address becomes the clicked position as text, for example "1" for the second
               // entry, not its id or mac.
               addressTextView.setText(String.valueOf(position));
           }
       }.show();
    }

    /**
     * The dialog's parameter named device shadows the field; the chosen Bluetooth device's
     * hardware address becomes the printer address.
     */
    private void openBluetoothPopup() {
       new BluetoothDeviceDialog(ctx) {
           @Override
           public void onValid(BluetoothDevice device) {
               addressTextView.setText(device.getAddress());
           }
       }.show();
    }

    /**
     * Types and lists are cleared before validation, so every call rebuilds them from the widgets,
     * and they stay empty on device when it returns null. The checks run in order: name, address,
     * connection, then spinners and numbers, and each failure returns null.
     */
    public MyPrinter getDevice() {
        device.types.clear();
        device.getRubrics().clear();
        device.getRubricsToInforme().clear();
        device.getProducts().clear();
        device.getProductsToInforme().clear();

        if (denomination.getText().toString().trim().isEmpty()) {
            new MyAlertDialog(R.string.error, getString(R.string.printer_name_invalid), ctx, null).show();
            return null;
        } else if (addressTextView.getText().toString().trim().isEmpty()) {
            new MyAlertDialog(R.string.error, getString(R.string.printer_address_invalid), ctx, null).show();
            return null;
        }
        ConnectionMode connectionMode;
        // getSelectedItemPosition gives -1 when nothing is selected, which makes get throw, so the
        // method returns null with only a log entry.
        try {
            connectionMode = connections.get(connectionSpinner.getSelectedItemPosition());
        } catch (IndexOutOfBoundsException ex) {
            Debug.e(TAG, "IndexOutOfBoundsException connection : " + ex.getMessage());
            return null;
        }
        if (connectionMode.equals(ConnectionMode.Select_Connection)) {
            new MyAlertDialog(R.string.error, getString(R.string.printer_connection_invalid), ctx, null).show();
            return null;
        }

        // The name keeps surrounding spaces, while the address is trimmed.
        device.name = denomination.getText().toString();
        device.connection = connectionMode.toString();
        device.address = addressTextView.getText().toString().trim();

        // The placeholder row saves an idBackup of 0.
        device.idBackup = backupAdapter.getItem(backupSpinner.getSelectedItemPosition()).id;
        try {
            device.baudrate = Integer.parseInt(baudrates[baudrateSpinner.getSelectedItemPosition()]);
        } catch (IndexOutOfBoundsException ex) {
            Debug.e(TAG, "IndexOutOfBoundsException baudrate : " + ex.getMessage());
            return null;
        }
        try {
            device.model = models.get(modelSpinner.getSelectedItemPosition()).toString();
        } catch (IndexOutOfBoundsException ex) {
            Debug.e(TAG, "IndexOutOfBoundsException model : " + ex.getMessage());
            return null;
        }
        try {
            // A non-numeric bottom feed falls back to 7 instead of failing.
            device.feedBottom = Integer.parseInt(printerFeedBottom.getText().toString());
        } catch (Exception e) {
            device.feedBottom = 7;
        }
        try {
            // The width must parse as an integer here even for connections whose branch below
            // replaces it.
            device.width = Integer.parseInt(ticketWidthEditText.getText().toString());
        } catch (NumberFormatException ex) {
            Debug.e(TAG, "NumberFormatException width : " + ex.getMessage());
            return null;
        }

        // Connections with a fixed paper width override the typed one; a typed 80 is saved as 55
        // for the mode that also forces feedBottom to 11. In the first two branches, a device that
        // matches none of the inner checks keeps the typed width.
        if (device.connection.equals(ConnectionMode.Pax.toString())) {
            if (POSDevices.INSTANCE.isPaxE600()) {
                device.width = 62;
            }else if (POSDevices.INSTANCE.isPaxE700()) {
                device.width = 90;
            } else if (POSDevices.INSTANCE.isPaxE800()) {
                device.width = 70;
            }
        } else if ( device.connection.equals(ConnectionMode.Imin_Printer.toString()) ) {
            if (POSDevices.INSTANCE.isIminM2PRO()) {
                device.width = 65;
            } else if (POSDevices.INSTANCE.isIminD1PRO()) {
                device.width = 65;
            } else if (POSDevices.INSTANCE.isIminD4()) {
                device.width = 97;
            }
        } else if(device.connection.equals(ConnectionMode.NewLand_Printer.toString())) {
            device.width = 55;
            device.feedBottom = 11;
        } else if(device.connection.equals(ConnectionMode.Prosima_Printer.toString())) {
            device.width = 95;
        } else if(device.connection.equals(ConnectionMode.SUNMI_Printer.toString()) && POSDevices.INSTANCE.isSunmiV1Pocket()) {
            device.width = 62;
        } else if(device.connection.equals(ConnectionMode.SUNMI_Printer.toString()) && POSDevices.INSTANCE.isSunmiV2Pocket()) {
            device.width = 65;
        } else if(device.connection.equals(ConnectionMode.SUNMI_Printer.toString()) && POSDevices.INSTANCE.isSunmiD2Mini()) {
            device.width = 65;
        } else if(device.connection.equals(ConnectionMode.SUNMI_Printer.toString()) && POSDevices.INSTANCE.isSunmiT2Mini()) {
            device.width = Integer.parseInt(ticketWidthEditText.getText().toString());
        } else if(device.connection.equals(ConnectionMode.SUNMI_Printer.toString()) && (POSDevices.INSTANCE.isSunmiS2() || POSDevices.INSTANCE.isSunmiT2() || POSDevices.INSTANCE.isSunmiT1() || POSDevices.INSTANCE.isSunmiT1Mini())) {
            device.width = 90;
        } else if(device.connection.equals(ConnectionMode.CiontekCS20.toString())) {
            device.width = 65;
        } else if(device.connection.equals(ConnectionMode.Solralio_printer.toString())) {
            device.width = 60;
        } else {
            // Other connections keep the typed width, which has already been shown to parse.
            device.width = Integer.parseInt(ticketWidthEditText.getText().toString());
        }

        device.setBuzzer(buzzerCheckbox.isChecked());
        device.setReclamLight(reclamDetailCheckbox.isChecked());
        // The box chooses between the two encodings.
        device.setLangEncode(printSymbolsCheckbox.isChecked() ? MyPrinter.DEFAULT_ENCODE_ACCENTS_SYMBOLS : MyPrinter.DEFAULT_NO_ENCODE);

        // Types are stored as strings in this fixed order.
        if (ticketCheckBox.isChecked())
            device.types.add(DeviceType.Ticket.toString());
        if (barcodeCheckBox.isChecked())
            device.types.add(DeviceType.Barcode.toString());
        if (orderCheckBox.isChecked())
            device.types.add(DeviceType.Order.toString());
        // Rubrics and products are saved only while preparation is on; otherwise their lists stay
        // empty after the clear at the top.
        if (prepareCheckBox.isChecked()) {
            device.types.add(DeviceType.Prepare.toString());
            for (int i = 0; i < rubricsRecyclerAdapter.list.size(); i++) {
                if(rubricsRecyclerAdapter.list.get(i).checked) {
                    // checkedType holds the row spinner position, information at 0 and the reclam
                    // entry at 1, so these branches rely on the NoteDetailPrepare constants having
                    // those values; a checked row with any other type is not saved.
                    if (rubricsRecyclerAdapter.list.get(i).checkedType == NoteDetailPrepare.TYPE_RECLAM) {
                        Debug.d(TAG, "isChecked : " + rubricsRecyclerAdapter.list.get(i).name + " / TYPE_RECLAM");
                        device.getRubrics().add(rubricsRecyclerAdapter.list.get(i).id);
                    } else if (rubricsRecyclerAdapter.list.get(i).checkedType == NoteDetailPrepare.TYPE_INFORMATION) {
                        Debug.d(TAG, "isChecked : " + rubricsRecyclerAdapter.list.get(i).name + " / TYPE_INFORMATION");
                        device.getRubricsToInforme().add(rubricsRecyclerAdapter.list.get(i).id);
                    }
                }
            }
            // Products come from selectedProducts, so choices made in earlier searches are saved
            // too.
            for (RecyclerAdapter.ItemData itemData: selectedProducts) {
                if(itemData.checked) {
                    if (itemData.checkedType == NoteDetailPrepare.TYPE_RECLAM) {
                        Debug.d(TAG, "isChecked : " + itemData.name + " / TYPE_RECLAM");
                        device.getProducts().add(itemData.id);
                    } else if (itemData.checkedType == NoteDetailPrepare.TYPE_INFORMATION) {
                        Debug.d(TAG, "isChecked : " + itemData.name + " / TYPE_INFORMATION");
                        device.getProductsToInforme().add(itemData.id);
                    }
                }
            }
        }

        // The same instance that the activity holds.
        return device;

    }

    /**
     * Row adapter shared by the rubric list and the product results; subclasses supply
     * onItemSelected, and the list passed in is used directly, so changes made through the rows
     * show up in the caller's list.
     */
    static abstract class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
        private final ArrayList<ItemData> list;
        private final Context context;

        private RecyclerAdapter(Context context, ArrayList<ItemData> list) {
            super();
            this.context = context;
            this.list = list;
        }

        /**
         * Copies the id, name, type and checked flag into new ItemData, so later row changes never
         * reach the Rubric objects.
         */
        public static ArrayList<ItemData> getFromRubrics(List<Rubric> rubrics) {
            ArrayList<ItemData> itemData = new ArrayList<>();
            for (Rubric rubric: rubrics)
                itemData.add(new ItemData(rubric.getId(), rubric.getName(), rubric.checkedType, rubric.checked));
            return itemData;
        }

        /**
         * The same for products, using the short name as the label.
         */
        public static ArrayList<ItemData> getFromProducts(List<Product> products) {
            ArrayList<ItemData> itemData = new ArrayList<>();
            for (Product product: products)
                itemData.add(new ItemData(product.getId(), product.getShortName(), product.checkedType, product.checked));
            return itemData;
        }

        /**
         * Both lists inflate the same row layout.
         */
        @NotNull
        @Override
        public RecyclerAdapter.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_printer_rubric, parent, false);
            return new ViewHolder(view, context);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Uses ItemData.equals, so the match is by id; the result is -1 when the id is not in this
         * list.
         */
        public int getItemPosition(ItemData data) {
            return list.indexOf(data);
        }

        @Override
        public void onBindViewHolder(@NotNull final RecyclerAdapter.ViewHolder holder, final int listPosition) {
            final ItemData itemData = list.get(listPosition);

            holder.name.setText(itemData.name);
            holder.checkBox.setVisibility(View.VISIBLE);
            // Detach the listener so that restoring the state of a recycled view does not fire it
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(itemData.checked);
            // The checkbox writes into the ItemData and then notifies the subclass, so the model
            // has already changed when the callback reads it.
            holder.checkBox.setOnCheckedChangeListener(((compoundButton, b) -> {
                itemData.checked = b;
                onItemSelected(itemData);
            })
            );

            // Tapping anywhere on the row toggles the checkbox, which runs the listener above.
            holder.itemView.setOnClickListener(v -> holder.checkBox.setChecked(!holder.checkBox.isChecked()));

            // Shows the stored type; any later pick stores its position directly as checkedType.
            holder.spinner.setSelection(itemData.checkedType);
            holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    itemData.checkedType = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            holder.itemView.setTag(itemData);
        }

        /**
         * Called after a row's checked flag changes.
         */
        abstract public void onItemSelected(ItemData data);


        /**
         * Row model shared by the adapters and by selectedProducts.
         */
        static class ItemData {
            public long id;
            public String name;
            /**
             * Position in the row's type spinner.
             */
            public int checkedType;
            public boolean checked;

            public ItemData(long id, String name, int checkedType, boolean checked) {
                this.id = id;
                this.name = name;
                this.checkedType = checkedType;
                this.checked = checked;
            }

            /**
             * Equality is by id alone, which is what indexOf, contains and remove rely on when
             * matching rows against selectedProducts.
             */
            @Override
            public boolean equals(Object obj) {
                return ((ItemData)obj).id == id;
            }
        }

        /**
         * Holds the views of one row, and each holder builds its own type spinner.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            Spinner spinner;
            CheckBox checkBox;
            View itemView;

            ViewHolder(View v, Context context) {
                super(v);
                itemView = v;
                name = v.findViewById(R.id.name);
                spinner = v.findViewById(R.id.spinner);
                checkBox = v.findViewById(R.id.checkBox);

                // The item order fixes the checkedType values: information is 0 and the reclam
                // entry is 1.
                ArrayList<SpinnerCustomAdapter.Item> spinnerArray = new ArrayList<>();
                spinnerArray.add(new SpinnerCustomAdapter.Item(context.getString(R.string.information), R.string.fa_icon_information));
                spinnerArray.add(new SpinnerCustomAdapter.Item(context.getString(R.string.reclam) + '/' + context.getString(R.string.reclam_annonce), R.string.fa_paper_plane));
                SpinnerCustomAdapter adapter = new SpinnerCustomAdapter(context, spinnerArray);
                spinner.setAdapter(adapter);
            }
        }
    }
}
