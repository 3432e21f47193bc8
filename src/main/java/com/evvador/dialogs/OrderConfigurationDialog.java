/*
 * Dialog fragment that edits an order (a NoteTicket) before it is kept: execution date and hour or
 * a time slot, order level, main client, a separate shipping client and address, comment and
 * info-note values. newInstance passes in the activity, listener and order. onCreateView wires the
 * views, fills the spinners from the local database and copies the order's date into a private
 * Calendar that the date and time pickers edit. refresh redraws the client sections and rebuilds
 * one text field per info note, and getClientAddresses fills the shipping spinner when the API
 * reply arrives. On Valid, setOrder writes the fields back into the order, and the listener fires
 * only if isValid accepts it.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.activities.TakeOrderActivity;
import com.evvador.datas.InfoNote;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.Order;
import com.evvador.datas.clients.Addresse;
import com.evvador.datas.clients.Client;
import com.evvador.datas.webshop.OrderLevel;
import com.evvador.datas.webshop.TimeSlot;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.manager.ContextClientManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that edits an order's execution date and hour, time slot, level, client, shipping client
 * and address, comment and info-note values. Fields are copied into the passed NoteTicket when
 * Valid is pressed.
 */
public class OrderConfigurationDialog extends MyDialogFragment {

    public static final String TAG = "OrderConfigDialog";

    private TakeOrderActivity ctx;
    /**
     * Levels shown in the level spinner, with CLOSED and CANCELLED removed; spinner positions
     * index this list, so setOrder maps a position straight to a level id.
     */
    public ArrayList<OrderLevel> levels;

    /**
     * Time slots from the local database, in spinner order; setOrder reads the chosen slot from
     * this list by spinner position.
     */
    private ArrayList<TimeSlot> timeSlots;
    private Spinner timeSlotSpinner, orderLevelSpinner;
    private LinearLayout linearLayoutTimeSlot;
    private NoteTicket order;
    private TextView textViewChooseHour;

    /**
     * Records which button started the last client choice: true for the shipping client button,
     * false for the main client button.
     */
    public boolean clientShipping = false;
    private Button clientBtn, newAddresseBtn;
    private TextView clientInfosTextView,clientShippingInfosTextView;
    private Button clientShippingBtn, hourFilterBtn, dateFilterBtn;
    private Spinner shippingSpinner;
    /**
     * Addresses of the last client whose reply arrived; refresh resets it to empty, each async
     * reply replaces it, and setOrder picks from it by spinner position after a bounds check.
     */
    private ArrayList<Addresse> shippingAddresses;
    private LinearLayout linearLayoutClientShipping, linearLayoutShipping, linearLayout1, infoNoteLayout;

    public LinearLayout layoutInformation;
    public CheckBox switchChooseTime;
    private EditText inputComment;
    private TextView textViewChooseDate;
    private CheckBox checkBoxClientSame;

    /**
     * Edit texts built by refresh, one per order attribute, each tagged with its InfoNote so
     * setOrder can write the typed value back.
     */
    private ArrayList<EditText> textInputLayouts;

    public MaterialTimePicker tpd;

    public MaterialDatePicker<Long> dpd;
    /**
     * Working date edited by both pickers; setOrder hands it to the order.
     */
    private Calendar dateExecution = null;

    public NewAddressDialog addressDialog;

    /**
     * Set only through newInstance; onCreate treats a null value as a system-rebuilt instance.
     */
    OnValidListener mListener;

    /**
     * Build instances through newInstance, which sets the activity, listener and order. The system
     * rebuilds the dialog with this alone; it then closes (see onCreate).
     */
    public OrderConfigurationDialog() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system, it has no activity, order or listener: it closes as back does.
        if (mListener == null) dismiss();
    }


    /**
     * Layout, button labels and full width go into the arguments Bundle, but the activity,
     * listener and order are only stored in fields, so an instance rebuilt from the Bundle alone
     * has them null.
     */
    public static OrderConfigurationDialog newInstance(TakeOrderActivity ctx, OnValidListener mListener,NoteTicket order) {
        OrderConfigurationDialog dialog = new OrderConfigurationDialog();
        Bundle args = new Bundle();
        args.putInt("layout", R.layout.dialog_order_configuration);
        args.putInt("positive", R.string.valid);
        args.putInt("negative", R.string.back);
        args.putBoolean("full_width", true);
        dialog.setArguments(args);
        dialog.mListener = mListener;
        dialog.ctx = ctx;
        dialog.order = order;

        return dialog;
    }

    /**
     * Builds the whole form: finds views, attaches listeners, loads time slots and levels,
     * prepares the pickers, preselects values from the order, and sets the Valid and Back actions.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Debug.d(TAG, "onCreateView() is called");
        View view = super.onCreateView(inflater, container, savedInstanceState);

        linearLayoutClientShipping = view.findViewById(R.id.linearLayoutClientShipping);
        linearLayoutShipping = view.findViewById(R.id.linearLayoutShipping);
        linearLayout1 = view.findViewById(R.id.linearLayout1);
        dateFilterBtn = view.findViewById(R.id.dateFilter);
        hourFilterBtn = view.findViewById(R.id.hourFilter);
        linearLayoutTimeSlot = view.findViewById(R.id.linearLayoutTimeSlot);

        // info notes
        infoNoteLayout = view.findViewById(R.id.infoNoteLayout);
        layoutInformation = view.findViewById(R.id.layout_information);

        checkBoxClientSame = view.findViewById(R.id.checkBoxClientSame);

        timeSlotSpinner = view.findViewById(R.id.timeSlotSpinner);
        shippingSpinner = view.findViewById(R.id.shippingSpinner);
        orderLevelSpinner = view.findViewById(R.id.orderLevelSpinner);

        textViewChooseDate = view.findViewById(R.id.textViewChooseDate);
        textViewChooseHour = view.findViewById(R.id.textViewChooseHour);

        clientInfosTextView = view.findViewById(R.id.clientInfosTextView);
        clientShippingInfosTextView = view.findViewById(R.id.clientShippingInfosTextView);

        clientBtn = view.findViewById(R.id.clientBtn);
        clientShippingBtn = view.findViewById(R.id.clientShippingBtn);
        newAddresseBtn = view.findViewById(R.id.newAddresseBtn);

        switchChooseTime = view.findViewById(R.id.switchChooseTime);

        inputComment = view.findViewById(R.id.input_comment);

        dateFilterBtn.setOnClickListener(view1 -> selectDate());

        hourFilterBtn.setOnClickListener(view1 -> selectHour());


        // Checking the switch means the order uses a time slot: the hour button hides and the slot
        // spinner is enabled.
        switchChooseTime.setOnCheckedChangeListener((compoundButton, b) -> upswitchChooseTime(b));

        // Checking shows the shipping client section; unchecking hides it and removes the shipping
        // client from the order at once, not only on Valid, and refresh then loads the main
        // client's addresses again.
        checkBoxClientSame.setOnCheckedChangeListener((compoundButton, b) -> {
            if(b){
                linearLayoutClientShipping.setVisibility(View.VISIBLE);
            }else{
                linearLayoutClientShipping.setVisibility(View.GONE);
                order.clientShipping = null;
            }
            refresh();
        });


        newAddresseBtn.setOnClickListener(view1 -> {
            // The new address goes to the shipping client if one is set, otherwise to the main
            // client, so one of the two must be present; once it is added, refresh fetches the
            // list again.
            addressDialog = new NewAddressDialog(ctx,(order.clientShipping != null ? order.clientShipping : order.getClient()).getId(),null) {
                @Override
                public void onAddressAdded() {
                    OrderConfigurationDialog.this.refresh();
                }

                @Override
                public void onAddressAddError() {

                }
            };
            addressDialog.show();
        });

        // With a client already set, ContextClientManager shows its menu with ctx::setUpClient as
        // callback; with none, the activity's client chooser opens directly.
        clientBtn.setOnClickListener(v -> {
            clientShipping = false;
            if (order.getClient() != null) {
                (new ContextClientManager(ctx, order, ctx::setUpClient))._contextClientMenu();
            } else {
                ctx._launchChooseClient();
            }
        });
        // An order that already has a ticket id keeps its main client: the button is disabled.
        if(order.idTicket > 0){
            clientBtn.setEnabled(false);
        }else{
            clientBtn.setEnabled(true);
        }
        clientShippingBtn.setOnClickListener(v -> {
            clientShipping = true;
            ctx._launchChooseClient();
        });


        // Time slots fields
        timeSlots = MyApplication.getInstance().getDatabase().timeSlotHelper.get();

        // With no time slots defined, the slot row and the switch are hidden, leaving only the
        // date and hour buttons.
        if (timeSlots.isEmpty()) {
            linearLayoutTimeSlot.setVisibility(View.GONE);
            switchChooseTime.setVisibility(View.GONE);
        }
        ArrayAdapter<TimeSlot> adapter = new ArrayAdapter<>(ctx,
                android.R.layout.simple_spinner_dropdown_item, timeSlots);
        timeSlotSpinner.setAdapter(adapter);


        textViewChooseDate.setText(ctx.getString(R.string.date)+" "+order.getSaleMethod().getName());
        textViewChooseHour.setText(ctx.getString(R.string.hour)+" "+order.getSaleMethod().getName());



        // order levels
        levels = new ArrayList<>();
        // The helper is called with -99 as is; CLOSED and CANCELLED levels are then left out, so
        // an order cannot be moved to them here.
        ArrayList<OrderLevel> orderLevels = MyApplication.getInstance().getDatabase().orderLevelHelper.get(-99);
        for (OrderLevel orderLevel : orderLevels) {
            if(orderLevel.getId() != Order.CLOSED && orderLevel.getId() != Order.CANCELLED) {
                levels.add(orderLevel);
            }
        }

        ArrayAdapter<OrderLevel> adapter_level = new ArrayAdapter<>(ctx,
                android.R.layout.simple_spinner_dropdown_item, levels);
        orderLevelSpinner.setAdapter(adapter_level);
        // Defaults to the second level; the loop below replaces this with the order's own level
        // when its id is in the list.
        orderLevelSpinner.setSelection(1);
        for(int z = 0; z < levels.size(); z++){
            if(order.level == levels.get(z).getId()){
                orderLevelSpinner.setSelection(z);
                break;
            }
        }

        // This works on a copy of the order's Calendar, so the pickers change order.dateExecution
        // only when Valid is pressed.
        if(order.dateExecution != null) {
            dateExecution = (Calendar) order.dateExecution.clone();
        } else {
            dateExecution = Calendar.getInstance();
        }
        // The picker always opens on today. Its selection is UTC millis, converted by
        // Tools.dateFromUTC. Only year, month and day change, so an hour picked earlier is kept.
        dpd = MaterialDatePicker.Builder.datePicker().setSelection(Calendar.getInstance().getTime().getTime()).setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
                .build();
        dpd.addOnPositiveButtonClickListener(selection -> {
            Calendar picked = Calendar.getInstance();
            picked.setTimeInMillis(Tools.dateFromUTC(selection).getTime());
            dateExecution.set(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
            refreshTimeDate();
        });


        // 24-hour picker; OK writes hour and minute into the working date and keeps day and
        // seconds, e.g. 14:30 picked on 09:05:42 gives 14:30:42 on the same day.
        tpd = new MaterialTimePicker.Builder()
                .setTimeFormat(TimeFormat.CLOCK_24H)
                .build();
        tpd.addOnPositiveButtonClickListener(view12 -> {
            if(dateExecution == null){
                dateExecution = Calendar.getInstance();
            }
            dateExecution.set(Calendar.HOUR_OF_DAY, tpd.getHour());
            dateExecution.set(Calendar.MINUTE, tpd.getMinute());
            refreshTimeDate();

        });
        // Shows the starting date and hour on the two buttons before any pick.
        refreshTimeDate();

        // An order with a time slot turns the switch on and selects the slot with the same id; if
        // no id matches, the spinner stays on its first item.
        if(order.timeSlot != null) {
            switchChooseTime.setChecked(true);
            for (int i = 0; i < timeSlots.size(); i++) {
                if (order.timeSlot.getId() == timeSlots.get(i).getId()) {
                    timeSlotSpinner.setSelection(i);
                    break;
                }
            }
        }

        // Checked when the order has a shipping client; the listener above runs only if this
        // changes the state.
        checkBoxClientSame.setChecked(order.clientShipping != null);

        inputComment.setText(order.getComment());

        // Called directly because setChecked fires no listener when the state does not change,
        // e.g. an unchecked switch for an order without a slot.
        upswitchChooseTime(switchChooseTime.isChecked());

        // Valid writes the form into the order first, then calls the listener only if isValid
        // accepts the order; this listener does not dismiss the dialog.
        setPositiveListener((v) -> {
            setOrder();
            if (isValid(order)) {
                if (mListener != null) {
                    mListener.onValid();
                }
            }
        });

        setNegativeListener((v) -> {
            dismiss();
        });

        setNeutralVisibility(View.GONE);

        // Fills the client sections and info-note fields and starts the address request before the
        // view is returned.
        refresh();

        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return view;

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Debug.d(TAG, "onViewCreated() is called");
        refresh();
    }

    /**
     * Formats the working date, passed as epoch milliseconds, once with the full date pattern and
     * once with the hour pattern, and capitalizes the first letter of each.
     */
    private void refreshTimeDate(){
        dateFilterBtn.setText(StringUtils.capitalize(Tools.secondsToString(dateExecution.getTime().getTime(), Tools.STRING_FULL_DATE_PATTERN)));
        hourFilterBtn.setText(StringUtils.capitalize(Tools.secondsToString(dateExecution.getTime().getTime(), Tools.HOUR_PATTERN)));
    }

    private void selectHour() {
        tpd.show(ctx.getSupportFragmentManager(),
                "Timepickerdialog");
    }

    private void selectDate() {
        dpd.show(ctx.getSupportFragmentManager(),
                "Datepickerdialog");
    }

    /**
     * Valid means an execution date and a client are set and, for sale methods with delivery
     * enabled, a shipping address as well; it reads only the order, so it works without this
     * dialog.
     */
    public static boolean isValid(NoteTicket order) {

        return !(order.dateExecution == null || order.getClient() == null ||
                (order.getSaleMethod().isEnableDelivery() && order.shippingAddress == null));

    }

    /**
     * Update order properties from the content of the panel.
     */
    private void setOrder( ) {
        // dateExecution is set in onCreateView, so this return only applies before the view
        // exists; nothing is written to the order then.
        if (dateExecution == null) {
            return;
        }

        // The order gets the working Calendar itself, not a copy, so a later pick in this dialog
        // also changes the order's date.
        order.dateExecution = dateExecution;

        // A slot is kept only while the switch is on; switching it off clears the order's slot.
        if (switchChooseTime.isChecked() && timeSlotSpinner.getSelectedItemPosition() >= 0) {
            order.timeSlot =  timeSlots.get(timeSlotSpinner.getSelectedItemPosition());
        } else {
            order.timeSlot = null;
        }

        order.setComment(inputComment.getText().toString());

        // The address is taken only for delivery sale methods and a position inside the current
        // list; otherwise the order keeps its previous address. The bound check is needed because
        // replies replace shippingAddresses.
        if (order.getSaleMethod().isEnableDelivery() && shippingSpinner.getSelectedItemPosition() >= 0
                && shippingSpinner.getSelectedItemPosition() < shippingAddresses.size()) {
            order.shippingAddress = shippingAddresses.get(shippingSpinner.getSelectedItemPosition());
        }

        if(orderLevelSpinner.getSelectedItemPosition() >= 0){
            order.level = levels.get(orderLevelSpinner.getSelectedItemPosition()).getId();
        }

        if(switchChooseTime.isChecked() && timeSlotSpinner.getSelectedItemPosition() >= 0){
            order.timeSlot = timeSlots.get(timeSlotSpinner.getSelectedItemPosition());
        }

        // Each info note's values are replaced by the single typed string, empty text included,
        // through the tag set in refresh.
        for (int i = 0; i < textInputLayouts.size(); i++) {
            InfoNote infoNote = (InfoNote) textInputLayouts.get(i).getTag();
            String value = textInputLayouts.get(i).getText().toString();
            infoNote.getValues().clear();
            infoNote.addValue(value);
        }
    }

    private void upswitchChooseTime(boolean b){
        hourFilterBtn.setVisibility(b ? View.GONE : View.VISIBLE);
        timeSlotSpinner.setEnabled(b);
    }

    /**
     * Joins the client's non-empty mobile, phone and mail with " / ", e.g. a mobile and a mail
     * alone give "mobile / mail"; none of the three getters may return null.
     */
    private String generateInfosClient(Client client) {
        ArrayList<String> infos = new ArrayList<>();
        if (!client.getMobile().isEmpty()) {
            infos.add(client.getMobile());
        }
        if (!client.getPhone().isEmpty()) {
            infos.add(client.getPhone());
        }
        if (!client.getMail().isEmpty()) {
            infos.add(client.getMail());
        }
        return Tools.implode(" / ", infos);
    }

    /**
     * Clears the address list and info texts, shows the main client with address and contacts,
     * requests addresses for the main client when the shipping checkbox is unchecked and for the
     * shipping client when one is set, then rebuilds the info-note fields. Text typed in those
     * fields but not yet saved by setOrder is lost, since new fields are filled from the notes'
     * stored values.
     */
    public void refresh() {

        shippingAddresses = new ArrayList<>();
        clientInfosTextView.setText("");
        clientShippingInfosTextView.setText("");
        if (order.getClient() != null) {
            linearLayout1.setVisibility(View.VISIBLE);
            clientBtn.setText(order.getClient().toString());
            clientInfosTextView.setText(order.getClient().getFullAddress() +"\n"+generateInfosClient(order.getClient()));

            if(!checkBoxClientSame.isChecked()) getClientAddresses(order.getClient().getId());
        } else {
            linearLayout1.setVisibility(View.GONE);
            clientBtn.setText(ctx.getString(R.string.no_associated_client));
        }

        if (order.clientShipping != null) {
            clientShippingBtn.setText(order.clientShipping.toString());
            clientShippingInfosTextView.setText(generateInfosClient(order.clientShipping));

            getClientAddresses(order.clientShipping.getId());

        } else {
            clientShippingBtn.setText(ctx.getString(R.string.no_associated_client));

        }


        textInputLayouts = new ArrayList<>();
        infoNoteLayout.removeAllViews();


        // The inflater comes from the hosting activity, so refresh needs the dialog attached to
        // one.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < order.getAttributes().size(); i++) {
            TextInputLayout textInputLayout = (TextInputLayout) inflater.inflate(R.layout.partial_attribute_view, infoNoteLayout, false);


            InfoNote infoNote = order.getAttributes().get(i);
            textInputLayout.getEditText().setTag(infoNote);
            textInputLayout.getEditText().setSelectAllOnFocus(true);
            textInputLayout.setHint(infoNote.getName());
            if (infoNote.isNumeric()) {
                textInputLayout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            // A stored value is filled in and also added to the hint, e.g. a note named Floor with
            // value 3 shows the hint "Floor 3".
            if (infoNote.getFirstValue() != null && !infoNote.getFirstValue().isEmpty()) {
                Debug.d(TAG, infoNote.getName() + " : " + infoNote.getFirstValue());
                textInputLayout.getEditText().setText(infoNote.getFirstValue());
                textInputLayout.setHint(infoNote.getName() + " " +infoNote.getFirstValue());
            }

            textInputLayouts.add(textInputLayout.getEditText());

            infoNoteLayout.addView(textInputLayout);
        }

    }

    /**
     * Requests a client's addresses and fills the shipping spinner when the reply arrives. The
     * reply's "list" array replaces shippingAddresses and the order's current address is
     * preselected by id. The shipping section shows only for delivery sale methods, and is hidden
     * there while the checkbox is on but no shipping client is chosen.
     */
    private void getClientAddresses(long idClient) {

        ApiFulleApps fulleApps = new ApiFulleApps(ctx);
        ApiFulleAppsAsyncTask asyncTask = new ApiFulleAppsAsyncTask(ctx) {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A null reply changes nothing, so the list stays as refresh left it, empty.
                    if (response != null) {
                        shippingAddresses = Addresse.fromArrayJSON(response.getJSONArray("list"));

                        ArrayAdapter<Addresse> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, shippingAddresses);
                        shippingSpinner.setAdapter(adapter);

                        if (order.shippingAddress != null) {
                            Debug.d("ApiFulleAppsAsyncTask", "order.shippingAddress.getId() = " + order.shippingAddress.getId());
                            for (int i = 0; i < shippingAddresses.size(); i++) {
                                if (shippingAddresses.get(i).getId() == order.shippingAddress.getId()) {
                                    shippingSpinner.setSelection(i);
                                    break;
                                }
                            }
                        }

                        if (order.getSaleMethod().isEnableDelivery()) {
                            if (checkBoxClientSame.isChecked() && order.clientShipping == null) {
                                linearLayoutShipping.setVisibility(View.GONE);
                            } else {
                                linearLayoutShipping.setVisibility(View.VISIBLE);
                            }
                        } else {
                            linearLayoutShipping.setVisibility(View.GONE);
                        }
                        // An empty list hides only the spinner, not the shipping section.
                        if (shippingAddresses.isEmpty()) {
                            shippingSpinner.setVisibility(View.GONE);
                        } else {
                            shippingSpinner.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    Debug.e("ApiFulleAppsAsyncTask", "JSONException " + e.getMessage());
                }
            }

            @Override
            public void onError() {

            }

        };

        asyncTask.executeRoutine(fulleApps.getClientAddresses(idClient), null);
    }

    /**
     * Called after Valid when the edited order passes isValid.
     */
    public interface OnValidListener {
        void onValid();
    }
}
