/*
 * Lets the user set a discount percentage on one order line or on the whole note, or pick a
 * predefined discount group for the note. The constructor fills the group list from the database,
 * puts the line's current discount in the text field and sets up three ways to confirm: the
 * positive button, the editor action and some typed values. validate reads the percentage and
 * applies it to the line or to the note. refreshScreen then writes a tracing line from infos,
 * refreshes the adapter and the display, and closes the dialog. Picking a group applies it at once
 * and closes without writing a tracing line.
 */
package com.evvador.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.ListDiscountAdapter;
import com.evvador.adapter.NoteDetailAdapter;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.discount.DiscountGroup;
import com.evvador.manager.DisplayScreenManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Remise
 * Boite de dialogue appliquée à une note
 */
class DiscountDialog extends MyDialog {

    public static final String TAG = "DiscountDialog";

    public AppCompatActivity ctx;

    public EditText name; // Préciser le taux de remise
    public CheckBox check; // Case à cocher : entière note ?
    protected NoteDetailAdapter orderAdapter;
    protected NoteTicket note;
    protected OrderDetail order;

    /**
     * Tracing payload built by validate (note identification, percentage and target) and read by
     * refreshScreen, so refreshScreen must only run after validate has filled it.
     */
    HashMap<String, String> infos;

    public Callable<Void> callable;

    /**
     * Constructeur appelant le constructeur de MyDialog
     *
     * @param ctx          Contexte extérieur
     * @param note         Note associée
     * @param orderAdapter Adapter de type "NoteDetailAdapter"
     * @param order        Commande appliquée
     */
    public DiscountDialog(final AppCompatActivity ctx, final NoteTicket note, final NoteDetailAdapter orderAdapter, final OrderDetail order) {
        super(ctx, View.inflate(ctx, R.layout.discount_dialog, null));
        this.note = note;
        this.ctx = ctx;
        this.orderAdapter = orderAdapter;
        this.order = order;

        setNegativeListener(view -> dismiss());
        setPositiveListener(view -> validate());

        name = getView().findViewById(R.id.editText1);
        check = getView().findViewById(R.id.checkBox1);

        final RecyclerView discountListView = getView().findViewById(R.id.list_discount_name);
        LinearLayout discountContainer = findViewById(R.id.discount_container);

        // récupération de la liste de discount
        List<DiscountGroup> discounts = new ArrayList<>(MyApplication.getInstance().getDatabase().discountsHelper.getDiscounts());

        List<ListDiscountAdapter.Companion.DiscountGroupSelected> remappedDiscountList = new ArrayList<>();
        for (DiscountGroup group : discounts) {

            // condition d'arret, le groupe de discount -99 qui n'est pas visible dans les options :
            // - le group listDiscount est null ou vide
            // - la valeur du discount de la liste est inférieure ou égale a 0
            if (group.getId() == -99L && (group.getListDiscount() == null || group.getListDiscount().size() == 0 || group.getListDiscount().get(0).getValueDiscount() <= 0)) {
                break;
            }

            // A group is preselected when its id matches the note's current group; when the note
            // has no group, none is selected.
            boolean isSelected = note.getDiscountGroup() != null && note.getDiscountGroup().getId() == group.getId();
            remappedDiscountList.add(new ListDiscountAdapter.Companion.DiscountGroupSelected(group, isSelected));
        }


        // The group section is hidden when the loop added nothing, for example when the database
        // returns no groups.
        if (remappedDiscountList.size() > 0) {
            discountContainer.setVisibility(View.VISIBLE);
            ListDiscountAdapter adapter = new ListDiscountAdapter(ctx, remappedDiscountList, discountGroup -> {

                Log.d(TAG, "discountClicked = " + discountGroup.getId());
                Log.d(TAG, "discountClicked = " + discountGroup.getName());

                // The -99 group applies the value of its first discount entry as a plain rate with
                // the flag false, and any other group is attached to the note as a whole. A -99
                // group with an empty list falls to the else branch.
                if (discountGroup.getId() == -99L && !discountGroup.getListDiscount().isEmpty()) {
                    note.setDiscount(discountGroup.getListDiscount().get(0).getValueDiscount(), false);
                } else {
                    note.setDiscount(discountGroup);
                }

                orderAdapter.notifyDataChanged();
                DisplayScreenManager.order(ctx, note, this.order);
                this.dismiss();


            });
            discountListView.setLayoutManager(new LinearLayoutManager(this.ctx));
            discountListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            discountContainer.setVisibility(View.GONE);
        }

        // The cast drops decimals, so a line discount of 12.5 shows as 12; selectAll lets the
        // first key typed replace it.
        name.setText(String.valueOf((int) this.order.getDiscount()));
        name.selectAll();

        // The whole-note box starts ticked when the note already carries a discount, so confirming
        // again targets the note rather than the line.
        if (note.hasDiscount()) {
            check.setChecked(true);
        }

        name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Confirms without the button once the text can only be a complete value: a
                    // single 0, two digits above 10, or exactly 100. Typing 5 or 08 waits, 15
                    // confirms at once, and 250 does nothing here; text that does not parse is
                    // only logged.
                    if (s.toString().length() == 1 && Integer.parseInt(s.toString()) == 0
                            || s.toString().length() == 2 && Integer.parseInt(s.toString()) > 10
                            || s.toString().length() == 3 && Integer.parseInt(s.toString()) == 100) {
                        validate();
                    }
                } catch (NumberFormatException e) {
                    Debug.e("DiscountDialog", e.getMessage());
                }
            }
        });

        name.setOnEditorActionListener((v, actionId, event) -> {
            validate();
            return false;
        });
    }

    private void validate() {

        // Text that does not parse, including an empty field, leaves the value at 0, which is then
        // handled as a 0% discount.
        float saisie = 0;

        try {
            saisie = Integer.parseInt(name.getText().toString());
        } catch (NumberFormatException e) {
            Debug.e("DiscountDialog", e.getMessage());
        }


        // Values outside 0 to 100 change nothing and the dialog stays open, so an entry of 150 is
        // ignored.
        if (saisie >= 0 && saisie <= 100) {
            infos = new HashMap<>();
            infos.put("data_1", String.valueOf(note.getIdentification()));
            infos.put("data_2", saisie + "%");

            if (check.isChecked()) {
                infos.put("data_3", ctx.getString(R.string.applied_to_note));
                // A 100% discount on the whole note asks for a free type instead. Each detail is
                // marked free with the chosen type id, and the trace and refresh happen only in
                // that callback, which is why the method returns here.
                if (saisie == 100) {
                    DialogChoiceTypeFree.Companion.CallbackTypeFreeSelected callback = (typeFree, index) -> {
                        for (OrderDetail detail : note.getDetails()) detail.setFree(typeFree.getId());
                        refreshScreen();
                    };
                    DialogChoiceTypeFree
                            .Companion.newInstance(ctx, callback, null)
                            .show(ctx.getSupportFragmentManager(), "DialogChoiceTypeFree");
                    return;
                } else note.setDiscount(saisie, true);
            } else {
                // Without the box only this line changes, and its quantity and short name go into
                // the trace.
                infos.put("data_3", order.getQuantity() + " " + order.getOrderable().getShortName());
                order.setManualDiscount(saisie);
            }
            // A 0 entry clears the note's discount in both branches, so entering 0 for one line
            // also resets a note-level discount.
            if (saisie == 0) note.resetDiscount();
            refreshScreen();
        }
    }

    /**
     * Order matters: the trace is written while infos still holds this validation, then the list
     * and display are refreshed before the dialog closes.
     */
    private void refreshScreen() {
        MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.ITEM_DISCOUNT, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.ITEM_DISCOUNT, infos).toString());
        orderAdapter.notifyDataChanged();
        DisplayScreenManager.order(ctx, this.note, this.order);
        this.dismiss();
    }
}
