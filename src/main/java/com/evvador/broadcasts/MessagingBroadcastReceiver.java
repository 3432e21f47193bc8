/*
 * Routes incoming broadcasts by their integer id_event extra to one handler per event kind,
 * reacting with UI in the attached activity or with background work. New-order events show a
 * snackbar, then fetch the order through GetOrderTask and, when it passes the automatic-date
 * check, print it through the print service in the mode stored in preferences. Booking, helpdesk,
 * free-text, maintenance and printer-test events act only when an activity was given to the
 * constructor. Casts that may throw ClassCastException serve as type checks, so the same receiver
 * adapts to whichever screen created it.
 */
package com.evvador.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.evvador.R;
import com.evvador.activities.HomeActivity;
import com.evvador.activities.OrdersActivity;
import com.evvador.asynctask.CopyDatabaseTask;
import com.evvador.asynctask.GetOrderTask;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.Order;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.OverViewOrderDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.helpdesk.OverViewHelpdeskDialog;
import com.evvador.interfaces.BookingHandlerInterface;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.google.android.material.snackbar.Snackbar;

public class MessagingBroadcastReceiver extends BroadcastReceiver {

    protected static String TAG = "MessagingBroadcastReceiver";
    /**
     * Screen that hosts snackbars and dialogs; it is cast to HomeActivity, OrdersActivity or
     * BookingHandlerInterface to pick the behavior.
     */
    private AppCompatActivity activity;

    /**
     * Leaves activity null, so every handler skips its UI work and only new-order events still
     * fetch and print the order.
     */
    public MessagingBroadcastReceiver() {

    }

    public MessagingBroadcastReceiver(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Debug.d(TAG, "onReceive() is called");
        // Any exception from a handler, including the NullPointerException from an intent without
        // extras, is caught below and only logged, so a failing handler does not propagate out of
        // onReceive.
        try {
            // Read with getInt and widened to long; a missing extra gives 0, which matches no
            // branch, so the broadcast is ignored.
            long id_event = intent.getExtras().getInt("id_event");
            if (id_event == 1L) {
                onReceiveNewOrder(context, intent);
            } else if (id_event == 4L) {
                onReceiveNewBooking(context, intent);
            } else if (id_event == 6L) {
                // Events 6 and 5 both lead to the same helpdesk handler.
                onReceiveNewHelpdesk(context, intent);
            } else if (id_event == 5L) {
                onReceiveNewHelpdesk(context, intent);
            } else if (id_event == 11L) {
                onReceiveFreeSpeech(context, intent);
            } else if (id_event == 12L) {
                onReceiveMaintenance(context);
            } else if (id_event == 13L) {
                onReceivePrintTest(context, intent);
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception = " + e.getMessage());
        }
    }

    private void onReceiveNewOrder(Context context, Intent intent) {
        // Cancellation only changes the snackbar text; a cancelled order is still fetched and
        // passed on for printing below.
        boolean isOrderCancelled = intent.getExtras().getBoolean("cancellation");
        final long id_order = intent.getExtras().getLong("id_order");
        // A missing or non-positive id stops here, before any UI or fetch work.
        if (id_order <= 0){
            return;
        }
        Debug.d(TAG, "id_order = " + id_order);
        if (activity != null) {
            // Only a HomeActivity refreshes its order count; any other host throws
            // ClassCastException, which is logged and ignored.
            try {
                ((HomeActivity) activity).updateOrdersNumber();
            } catch (ClassCastException e) {
                Debug.d(TAG, "ClassCastException HomeActivity");
            }
            boolean isOrderActivity = false;
            // The call's result is unused; the cast alone tests whether the host is an
            // OrdersActivity, and isOrderActivity is set only when it succeeds.
            try {
                ((OrdersActivity) activity).getApplicationContext();
                isOrderActivity = true;
            } catch (ClassCastException e) {
                Debug.d(TAG, "ClassCastException isOrderActivity");
            }
            try {
                // On the orders screen the snackbar stays until acted on; on other hosts it
                // disappears after 4000 ms.
                final Snackbar mySnackbar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), isOrderCancelled ? R.string.cancel_1 : R.string.new_order, isOrderActivity ? Snackbar.LENGTH_INDEFINITE : 4000);
                mySnackbar.setAction((isOrderActivity ? R.string.refresh : R.string.open), v -> {
                    Debug.d(TAG, "onClick is called");
                    mySnackbar.dismiss();
                    // An OrdersActivity reloads its list; on any other host the failed cast falls
                    // through to opening the order overview dialog instead.
                    try {
                        ((OrdersActivity) activity).onRefresh();
                    } catch (ClassCastException e) {
                        OverViewOrderDialog myOverviewDialog = OverViewOrderDialog.newInstance(activity, intent.getExtras().getLong("id_order"));
                        myOverviewDialog.show(activity.getSupportFragmentManager(), "OverViewOrderDialog");
                    }
                });
                mySnackbar.show();
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        }
        // Runs even when activity is null, so the fetch and automatic printing happen without a
        // host screen.
        handleGetOrder(context, intent.getExtras().getLong("id_order"));
    }

    private void handleGetOrder(Context context, long id) {
        Debug.d(TAG, "handlGetOrder = " + id);
        // GetOrderTask is subclassed inline to receive the loaded order in onPostRequest; a null
        // order ends the chain without printing.
        new GetOrderTask(context, id) {
            @Override
            public void onPostRequest(Order order) {
                if (order != null) {
                    onPostGetOrder(context, order);
                }
            }
        }.execute();
    }

    private void onPostGetOrder(Context context, Order order) {
        Debug.d(TAG, "onPostGetOrder = " + order.getId());
        // When Debug.debug is set, an order with a positive table number is routed to
        // onPostJoinNoteTable instead of being printed.
        if (Debug.debug && order.getNTable() > 0) {
            onPostJoinNoteTable(context, order);
        } else {
            onPostGetOrderPrint(context, order);
        }
    }

    private void onPostGetOrderPrint(Context context, Order order) {
        Debug.d(TAG, "onPostGetOrderPrint = " + order.getId());
        // Printing happens only when Tools.checkAutomaticOrderDate accepts the order.
        if (Tools.checkAutomaticOrderDate(context, order)) {
            // 0: order ticket, 1: preparation ticket, other: both
            int type = 0;
            // The preference is stored as a string; if it is not a number, parsing throws and type
            // stays 0. For example "2" parses to 2 and falls to the last branch, printing both
            // tickets.
            try {
                type = Integer.parseInt(LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.PREFERENCE_PRINT_ORDERS_TYPE, "0"));
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
            try {
                if (type == 0) {
                    PrintServiceManager.Companion.getInstance().startService(context.getApplicationContext(), (printService) -> {
                        printService.order(order);
                    });
                } else if (type == 1) {
                    PrintServiceManager.Companion.getInstance().startService(context.getApplicationContext(), (printService) -> {
                        printService.orderPrepare(order, null);
                    });
                } else {
                    // Both tickets are issued from one callback, the order ticket first.
                    PrintServiceManager.Companion.getInstance().startService(context.getApplicationContext(), (printService) -> {
                        printService.order(order);
                        printService.orderPrepare(order, null);
                    });
                }
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        }
    }

    private void onReceiveNewBooking(Context context, Intent intent) {
        final long id_booking = intent.getExtras().getLong("id_booking");
        if (id_booking <= 0){
            return;
        }
        Debug.d(TAG, "id_booking = " + id_booking);
        if (activity != null) {
            // Only a HomeActivity updates its booking count.
            try {
                ((HomeActivity) activity).updateBookingsNumber();
            } catch (ClassCastException e) {
                Debug.d(TAG, "ClassCastException HomeActivity");
            }
            boolean isBookingActivity = false;
            // toString is called only to force the cast; success marks the host as a
            // BookingHandlerInterface.
            try {
                ((BookingHandlerInterface) activity).toString();
                isBookingActivity = true;
            } catch (ClassCastException e) {
                Debug.d(TAG, "ClassCastException isBookingActivity");
            }
            try {
                final Snackbar mySnackbar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), R.string.new_booking, isBookingActivity ? Snackbar.LENGTH_INDEFINITE : 4000);
                // Only a booking host gets a refresh action and an indefinite snackbar; other
                // hosts see a plain message for 4000 ms.
                if (isBookingActivity) {
                    mySnackbar.setAction(R.string.refresh, v -> {
                        Debug.e(TAG, "onClick is called");
                        mySnackbar.dismiss();
                        try {
                            ((BookingHandlerInterface) activity).onNewNotification();
                        } catch (ClassCastException e) {
                            Debug.e(TAG, "ClassCastException " + e.getMessage());
                        }
                    });
                }
                mySnackbar.show();
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        }
    }

    private void onReceiveNewHelpdesk(Context context, Intent intent) {
        final long id_helpdesk = intent.getExtras().getLong("id_helpdesk");
        if (id_helpdesk <= 0){
            return;
        }
        Debug.d(TAG, "id_helpdesk = " + id_helpdesk);
        if (activity != null) {
            try {
                // Helpdesk snackbars last 8000 ms on any host, with an open action that builds
                // OverViewHelpdeskDialog from the captured id_helpdesk.
                final Snackbar mySnackbar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), R.string.support_followup, 8000);
                    mySnackbar.setAction(R.string.open, v -> {
                        Debug.e(TAG, "onClick is called");
                        mySnackbar.dismiss();
                        new OverViewHelpdeskDialog(activity, id_helpdesk);
                    });
                mySnackbar.show();
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        }
    }

    private void onReceiveFreeSpeech(Context context, Intent intent) {
        if (activity != null) {
            try {
                // The message body comes from the data extra and is shown as given in an alert
                // titled with important_message.
                String text = intent.getExtras().getString("data");
                MyAlertDialog alertDialog = new MyAlertDialog(R.string.important_message, text, activity, null);
                alertDialog.show();
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        }
    }

    private void onReceiveMaintenance(Context context) {
        if (activity != null) {
            // The activity supplies the progress dialog; CopyDatabaseTask gets the main database
            // path, the name DATABASE_V1, the SQLite MIME type and a true flag.
            new CopyDatabaseTask(activity, new ProgressDialog(activity, activity.getString(R.string.is_transferring)), _MainDatabaseHelper.DB_PATH, "DATABASE_V1", "application/vnd.sqlite3", true).execute();
        }
    }

    private void onPostJoinNoteTable(Context context, Order order) {
    }

    private void onReceivePrintTest(Context context, Intent intent) {
        Debug.d(TAG, "onReceivePrintTest = ");
        final long id_printer = intent.getExtras().getLong("id_printer");
        // Printer ids at or below zero, including a missing extra, are ignored.
        if (id_printer <= 0){
            return;
        }
        Debug.d(TAG, "id_printer = " + id_printer);
        if (activity != null) {
            try {
                // The printer is looked up by id inside the callback, from the printService passed
                // to it.
                PrintServiceManager.Companion.getInstance().startService(activity.getApplicationContext(), (printService) -> {
                    printService.printTest(printService.getPrinter(id_printer));
                });
                // The alert is shown as soon as startService returns, not from the callback, so it
                // does not wait for the test print.
                new MyAlertDialog("MAINTENANCE", "PRINTER TEST", activity, null).show();
            } catch(Exception e) {
                Debug.e(TAG, "e = " + e.getMessage());
            }
        }
    }
}
