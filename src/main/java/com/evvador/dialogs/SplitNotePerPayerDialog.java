/*
 * Abstract dialog where a payer picks how many parts of a note's per-part amount they pay. A Payer
 * is created for nextPayer with a count of 1, then each change of the picker updates its count and
 * total through calculTotal. The positive button dismisses and passes that Payer to onValid; the
 * negative button only calls onDismiss, so subclasses decide what happens.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.payment.Payer;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import java.util.Locale;

public abstract class SplitNotePerPayerDialog extends MyDialog {
	private final Context ctx;
	private final int restPartsToPay;
	private final TextView totalOrder;
	private final EditText editTextNB;
	private int currentNB;
	private float amountPerPart;
	private final Payer payer;

	public SplitNotePerPayerDialog(final Context ctx, final NoteTicket note, final int nextPayer, final int numberOfPartsPrepaid) {
		super(ctx, View.inflate(ctx, R.layout.dialog_split_note_per_payer, null));

		this.ctx = ctx;
		this.restPartsToPay = numberOfPartsPrepaid;

		setNegativeVisibility(View.VISIBLE);
		setPositiveVisibility(View.VISIBLE);
		setNeutralVisibility(View.GONE);

		totalOrder = (TextView) this.getView().findViewById(R.id.total_order);
		editTextNB = (EditText) this.findViewById(R.id.numberPicker2);
		int nbPart = note.getnParts();

		final View topLayout = this.getView().findViewById(R.id.topLayout);
		Button lessBtn = this.getView().findViewById(R.id.lessBtn);
		Button moreBtn = this.getView().findViewById(R.id.moreBtn);

		currentNB = 1;

		// A negative per-part amount is shown and charged as its absolute value.
		float amountPerPart = note.getAmountPerPart();

		if (amountPerPart < 0) {
			amountPerPart = amountPerPart * -1f;
		}

		this.amountPerPart = amountPerPart;

		((TextView)this.findViewById(R.id.StringTotal)).setText(ctx.getResources().getString(R.string.total_per_part) + " (" + note.getnParts() + ")");

		totalOrder.setText(Tools.roundDecimals(ctx, amountPerPart));

		// With no parts set on the note the picker is hidden and the payer stays at one part.
		if(nbPart <= 0) {
			topLayout.setVisibility(View.GONE);
		} else {
			topLayout.setVisibility(View.VISIBLE);
			editTextNB.setText("" + currentNB + " / " + numberOfPartsPrepaid + " " + ctx.getResources().getString(R.string.part_payer));

			lessBtn.setOnClickListener(v -> {
				if(currentNB > 1) {
					currentNB--;
					updatePicker();
				}
			});

			// Unlike the note split, this bound is inclusive: with 3 prepaid parts the picker goes
			// up to 3.
			moreBtn.setOnClickListener(v -> {
				try {
					int maxNb = Integer.valueOf(numberOfPartsPrepaid);
					if(currentNB + 1 <= maxNb) {
						currentNB++;
						updatePicker();
					}
				} catch (Exception e) {
					Debug.e("MyDialog", "Exception " + e.getMessage());
				}
			});

		}

		// Must be created before calculTotal runs at the end of the constructor, since calculTotal
		// writes to it.
		payer = new Payer(nextPayer, currentNB);

		setPositiveListener(v -> {
			dismiss();
			SplitNotePerPayerDialog.this.onValid(payer);
		});

		setNegativeListener(v -> SplitNotePerPayerDialog.this.onDismiss());

		calculTotal();
	}

	private void updatePicker() {
		editTextNB.setText(String.format(Locale.getDefault(), "%d / %d %s", currentNB, restPartsToPay, ctx.getResources().getString(R.string.part_payer)));
		calculTotal();
	}

	/**
	 * Total is the per-part amount times the chosen count, e.g. 12.50 × 3 = 37.50, stored on the
	 * payer along with the count.
	 */
	private void calculTotal() {
		payer.setNumberPayerInCharge(currentNB);
		float total = this.amountPerPart * currentNB;

		totalOrder.setText(Tools.roundDecimals(ctx, total));

		payer.setTotalToPay(total);
	}

	public abstract void onValid(Payer payer);
	public abstract void onDismiss();

}
