/*
 * Drives device log out from the home screen in stages: a permission check, checks on the current
 * service and multipos state, a confirmation, and then a background sync followed by a
 * deregistration request. The activity's progress dialog is shown before the worker thread starts.
 * The thread reports its outcome only by posting message 10, carrying the server JSON, or message
 * 50 to the activity's handler.
 */
package com.evvador.activities_procedure;

import android.os.Message;

import com.evvador.R;
import com.evvador.activities.HomeActivity;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.http.Synchronization;
import com.evvador.http._TicketSync;
import com.evvador.http._TotalPeriodSync;
import com.evvador.manager.PermissionManager;
import com.evvador.manager.ServiceManager;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.multipos.MultiPosServerService;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeProcedure
{
	public static final String TAG = "HomeProcedure";

	private final HomeActivity activity;

	public HomeProcedure(HomeActivity activity)
	{
		this.activity = activity;
	}

	public void _askLogOut()
	{
		// Runs _doLogOut only when PermissionManager.execute grants permission 11.
		PermissionManager.execute(activity, 11, this::_doLogOut);
	}

	public void _confirmLogOut()
	{
		final MyHttpConnection client = new MyHttpConnection(activity);

		activity.getProgressDialog().show();

		new Thread()
		{
			public void run()
			{
				try
				{
					// A failed preference sync is only logged and does not stop the log out.
					Synchronization.syncPreferences(activity,client);
				}
				catch (JSONException e)
				{
					Debug.e(TAG, "JSONException = " + e.getMessage());
				}
				catch (NullPointerException e)
				{
					Debug.e(TAG, "NullPointerException = " + e.getMessage());
				}

				// The && chain sends tickets, then movements, then total periods. The first send
				// that returns false skips the rest and the deregistration, and the thread ends
				// with message 50.
				if(_TicketSync.send(activity, client, activity.getHandler()) && _TicketSync.sendMovements(activity, client, activity.getHandler()) && _TotalPeriodSync.send(activity, client, activity.getHandler()))
				{
					try
					{
						final JSONObject postData = new JSONObject();
						// The note counter is read from preferences, with 0 when unset, and sent
						// as a string.
						postData.put("n_note", String.valueOf(LocalPreferenceManager.getInstance(activity).getInteger(LocalPreferenceConstant.nNote, 0)));
						postData.put("deregistration_comment", "Android_LOG_OUT");

						final JSONObject json =  client.apiFulleApps(activity,"POST", "/devices/delete/0", postData);
						if(json != null)
						{
							Debug.d(TAG, "json = " + json.toString());
							// A code above zero counts as success: message 10 carries the JSON,
							// and the return skips the error message. A null response, a code of
							// zero or less, or a missing code key (JSONException) all fall through
							// to message 50.
							if(json.getInt("code") > 0)
							{
								final Message message = activity.getHandler().obtainMessage(10, json);
								activity.getHandler().sendMessage(message);
								return;
							}
						}
					}
					catch (JSONException e)
					{
						Debug.e(TAG, "JSONException = " + e.getMessage());
					}
				}

				// Si un code d'erreur est détécté, ou une exception, alors on affiche un erreur
				final Message message = activity.getHandler().obtainMessage(50, null);
				activity.getHandler().sendMessage(message);
			}
		}.start();
	}


	private void _doLogOut()
	{
			activity.getProgressDialog().setTitle(activity.getString(R.string.disconnecting));

			// Log out is allowed only when this device is an active multipos client or no service
			// is current; otherwise an error is shown.
			if(MultiPosClientService.isMultiposClientActive(activity) || ServiceManager.getInstance().getCurrent() == null)
			{
				// An active multipos server that still has at least one connection blocks the log
				// out.
				if(MultiPosServerService.isMultiposServerActive(activity) && MyApplication.getInstance().getMultiposServerService() != null && !MyApplication.getInstance().getMultiposServerService().getConns().isEmpty())
					new MyAlertDialog(R.string.error, R.string.error_logout_multipos, activity, null).show();
				else
				{
					final ConfirmDialog confirmDialog = new ConfirmDialog(R.string.log_out, R.string.action_cancel, activity.getString(R.string.log_out), activity.getString(R.string.confirm_logout), activity)
					{
						public void onValid()
						{
							_confirmLogOut();
						}

						@Override
						public void onCancel()
						{

						}
					};

					// The confirm dialog's buttons are laid out vertically before it is shown;
					// only Valid goes on to _confirmLogOut.
					confirmDialog.setButtonsVertical();
					confirmDialog.show();
				}

			}
			else
				new MyAlertDialog(R.string.error, R.string.error_used_service_logout, activity, null).show();
	}

}
