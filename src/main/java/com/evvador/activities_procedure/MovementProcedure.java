/*
 * Prepares the payment means for the movement screen and records the ticket being paid. The
 * ticket's level is set from its remaining difference, then the ticket is inserted and the
 * activity is called back with that same difference.
 */
package com.evvador.activities_procedure;

import com.evvador.R;
import com.evvador.activities.MovementActivity;
import com.evvador.asynctask.multipos.InsertNoteTask;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.dialogs.AlertView;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

public class MovementProcedure
{
    public static final String TAG = "MovementProcedure";

    private final MovementActivity activity;

	public MovementProcedure(MovementActivity activity)
	{
		this.activity = activity;
	}

    /**
     * Refills the caller's list in place with the payment means stored in the database, then
     * inserts the static entries at index 0 so they come first. The flag given to getStatic is
     * true only when the ticket has a client whose id is above zero.
     */
    public void _initializeMovementList(ArrayList<PaymentMean> list)
    {
        list.clear();
        list.addAll(MyApplication.getInstance().getDatabase().paymentMeanHelper.get(false));
        list.addAll(0, MovementConstant.getStatic(activity, (activity.getTicketToEdit().getClient() != null) && activity.getTicketToEdit().getClient().getId() > 0, true, false, true));
    }

	public void _executeCashTicket(boolean cashDrawer)
	{
		activity.cashDrawer = cashDrawer;

		if(activity.getTicketToEdit().getListPayer() != null)
			activity.updatePayerList();

		// A positive difference leaves the ticket PAYABLE, e.g. 5.0 left on an open ticket; zero
		// or a negative value closes it. A positive difference on a ticket already at CLOSED or
		// above is refused with an error, and nothing is inserted.
		double differenceBetweenListAndAmount = activity.getTicketToEdit().getChange();

		if(differenceBetweenListAndAmount > 0 && activity.getTicketToEdit().level >= NoteTicket.CLOSED)
		{
			AlertView.showError(R.string.incomplete_payment, activity);
			return;
		}
		else
			activity.getTicketToEdit().level = differenceBetweenListAndAmount > 0?NoteTicket.PAYABLE:NoteTicket.CLOSED;

		insertTicket(differenceBetweenListAndAmount);
	}

	private void insertTicket(final double differenceBetweenListAndAmount)
	{
		InsertNoteTask insertN = new InsertNoteTask(activity.getProgressDialog(),true, false) {
			@Override
			public void onSuccess(NoteTicket note)
			{
				Debug.d(TAG, "InsertNoteTask onSuccess");

				// The activity's ticket is replaced by the inserted note before the callback, so
				// onCallbackCash works on the stored version.
				activity.setTicketToEdit(note);

				activity.onCallbackCash(differenceBetweenListAndAmount);
			}
			
			@Override
			public void onError()
			{
				// Insert errors are only logged, and onCallbackCash is not called.
				Debug.d(TAG, "InsertNoteTask onError");
			}
		};
		
		insertN.launch(activity, activity.getTicketToEdit());
	}

}
