/*
 * Lets the user choose which traced event types to keep. The constructor lists a fixed set of
 * NF525 audit events and custom events, turns each into a checkable item that starts checked, and
 * shows them in a RecyclerView through CheckableFilterDialogAdapter. The neutral button toggles
 * all items at once. The positive button calls the subclass's onValid before dismissing, and
 * isCheck() then gives the codes of the items that are still checked.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.CheckableFilterDialogAdapter;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.NF525_Events;

import java.util.ArrayList;
import java.util.List;

public abstract class TracingFilterDialog extends MyDialog {

    private final CheckableFilterDialogAdapter tracingFilterDialogAdapter;
    /**
     * The same list instance is given to the adapter and read by isCheck and by the neutral
     * toggle.
     */
    private final ArrayList<CheckableFilterDialogAdapter.InnerItem> actionsItems;
    /**
     * Tracks the neutral button's last bulk action and starts true because every item starts
     * checked; it changes only in the neutral listener.
     */
    private boolean allSelect = true;

    public TracingFilterDialog(Context context) {
        super(context, View.inflate(context, R.layout.dialog_filter_tracing, null));

        RecyclerView list = findViewById(R.id.listView);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setHasFixedSize(true);

        actionsItems = new ArrayList<>();
        ArrayList<TracingObject> unFilter = new ArrayList<>();

        // Systeme
        unFilter.add(new TracingObject(context, NF525_Events.AUDIT_TERMINAL_START));
        unFilter.add(new TracingObject(context, NF525_Events.AUDIT_TERMINAL_CLOSE));
        unFilter.add(new TracingObject(context, NF525_Events.AUDIT_USER_HABILITATION));
        unFilter.add(new TracingObject(context, NF525_Events.AUDIT_REVERSE_TICKET));
        unFilter.add(new TracingObject(context, NF525_Events.AUDIT_ONLINE_MODE));
        unFilter.add(new TracingObject(context, NF525_Events.AUDIT_OFFLINE_MODE));
        unFilter.add(new TracingObject(context, NF525_Events.AUDIT_RESET));
        unFilter.add(new TracingObject(context, NF525_Events.AUDIT_EVOLUTION_CONFORMITY));
        unFilter.add(new TracingObject(context, NF525_Events.AUDIT_ITEM_FREE));
        unFilter.add(new TracingObject(context, NF525_Events.AUDIT_ITEM_RETURN));

        // Personalisé
        unFilter.add(new TracingObject(context, CustomEvents.SERVICE_OPEN));
        unFilter.add(new TracingObject(context, CustomEvents.SERVICE_CLOSE));
        unFilter.add(new TracingObject(context, CustomEvents.ITEM_DISCOUNT));
        unFilter.add(new TracingObject(context, CustomEvents.ITEM_CANCEL_FREE));
        unFilter.add(new TracingObject(context, CustomEvents.SPLIT_NOTE));
        unFilter.add(new TracingObject(context, CustomEvents.CASH_DRAWER_MANUAL));
        unFilter.add(new TracingObject(context, CustomEvents.ADD_ADVANCE_PAYMENT));
        unFilter.add(new TracingObject(context, CustomEvents.CANCEL_ADVANCE_PAYMENT));
        unFilter.add(new TracingObject(context, CustomEvents.PRINT_TICKET));
        unFilter.add(new TracingObject(context, CustomEvents.ACCOUNT_CLIENT));
        unFilter.add(new TracingObject(context, CustomEvents.LOGIN_OPERATOR));
        unFilter.add(new TracingObject(context, CustomEvents.CASH_RECYCLER));

        // Each item takes the event code as its id and the localised title, with an empty third
        // value and checked set to true.
        for (TracingObject t : unFilter) {
            actionsItems.add(new CheckableFilterDialogAdapter.InnerItem(t.action, t.title, "", true));
        }

        tracingFilterDialogAdapter = new CheckableFilterDialogAdapter(actionsItems, null);
        list.setAdapter(tracingFilterDialogAdapter);
        setNegativeListener(view -> dismiss());
        setPositiveListener(v -> {
            onValid();
            dismiss();
        });
        // The label names the action the next press will perform; since every item starts checked,
        // it first offers to unselect all.
        setNeutralButton(context.getString(R.string.unselect_all), null);
        // Each press flips every item and the label: the first press unchecks all and relabels to
        // select all, the second checks all again. notifyDataSetChanged then redraws the rows with
        // their new states.
        setNeutralListener(v -> {
            if (!allSelect) {
                setNeutralButton(context.getString(R.string.unselect_all), null);
                allSelect = true;
                for (CheckableFilterDialogAdapter.InnerItem item : actionsItems) {
                    item.isChecked = true;
                }
            } else {
                setNeutralButton(context.getString(R.string.select_all), null);
                allSelect = false;
                for (CheckableFilterDialogAdapter.InnerItem item : actionsItems) {
                    item.isChecked = false;
                }
            }
            tracingFilterDialogAdapter.notifyDataSetChanged();

        });
        setNeutralVisibility(View.VISIBLE);
    }

    /**
     * Returns the codes of checked items in list order, NF525 events before custom ones, and an
     * empty list when none are checked. Each id is cast to int.
     */
    public List<Integer> isCheck() {
        List<Integer> idAction = new ArrayList<>();
        for (int i = 0; i < actionsItems.size(); i++) {
            if (actionsItems.get(i).isChecked) {
                idAction.add((int) actionsItems.get(i).id);
            }
        }
        return idAction;
    }

    public abstract void onValid();

    /**
     * Pairs an event's numeric code with its title, resolved from the string resource the event
     * provides; there is one constructor per event enum.
     */
    public static class TracingObject {

        public int action;
        public String title;

        public TracingObject(Context context, NF525_Events nf525_events) {
            this.action = nf525_events.getCode();
            this.title = context.getString(nf525_events.getTitle());
        }

        public TracingObject(Context context, CustomEvents customEvents) {
            this.action = customEvents.getCode();
            this.title = context.getString(customEvents.getTitle());
        }
    }

}
