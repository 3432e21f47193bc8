package com.evvador.dialogs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.tools.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers the client to pay lines of the note with loyalty points: each line that may be (not
 * blocked, not discounted, not offered, worth points) can be ticked while the client's balance
 * covers it. A ticked line is paid with points (and so costs nothing). onFinished runs once the
 * choice is made or skipped.
 */
public abstract class FidelityChooseDialog extends MyDialog {

    private final NoteTicket note;
    private final List<OrderDetail> lines = new ArrayList<>();
    private final List<Boolean> initiallyUsed = new ArrayList<>();

    public FidelityChooseDialog(MyAppCompatActivity ctx, NoteTicket note) {
        super(ctx, new ScrollView(ctx));
        this.note = note;
        LinearLayout list = new LinearLayout(ctx);
        list.setOrientation(LinearLayout.VERTICAL);
        ((ScrollView) getView()).addView(list);

        for (OrderDetail detail : note.getDetails()) {
            boolean eligible = !detail.getOrderable().isBlocked() && detail.getDiscount() == 0
                    && (!detail.isFree() || detail.getUsedFidelityPoints()) && detail.getOrderable().getFidelityPoints() > 0;
            if (!eligible) continue;
            CheckBox box = new CheckBox(ctx);
            box.setText(detail.getQuantity() + " x " + detail.getShortName() + " (" + Tools.round(detail.getFidelityPoints(), 2) + " " + ctx.getString(R.string.fidelity_points_short) + ")");
            box.setChecked(detail.getUsedFidelityPoints());
            box.setOnCheckedChangeListener((button, checked) -> {
                // A line is paid with points only while the balance left covers it.
                if (checked && note.getClientFidelitySold() < detail.getFidelityPoints()) {
                    button.setChecked(false);
                    return;
                }
                detail.setUsedFidelityPoints(checked);
                updateTitle();
            });
            lines.add(detail);
            initiallyUsed.add(detail.getUsedFidelityPoints());
            list.addView(box);
        }
        updateTitle();
        setPositiveListener(v -> {
            dismiss();
            onFinished();
        });
        setNegativeListener(v -> {
            // Skipping leaves the note as it was before the dialog.
            for (int i = 0; i < lines.size(); i++) lines.get(i).setUsedFidelityPoints(initiallyUsed.get(i));
            dismiss();
            onFinished();
        });
    }

    private void updateTitle() {
        setTitle(getContext().getString(R.string.fidelity_points) + " : " + Tools.round(note.getClientFidelitySold(), 2));
    }

    public abstract void onFinished();
}
