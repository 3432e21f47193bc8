/*
 * Pushes customer-facing content to whichever secondary displays the device has: Sunmi T1 or T1
 * mini, Imin D1 PRO or Falcon1, a Star SCD222 pole display, a PAX E screen, a Pellato display and
 * a multipos server service. home shows the stored welcome message, cash shows the amount still
 * due with the first payment, and order shows the newly added line with the running total. Each
 * target has its own independent check, so one call can update several displays. Star and PAX
 * output is built or written on new background threads, and every other target runs on the
 * caller's thread. cash and order stop early when the customer display is disabled in preferences,
 * but home does not check that setting.
 */
package com.evvador.manager;

import android.app.Activity;

import com.evvador.R;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.Movement;
import com.evvador.imin.IminManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.PaymentArrayList;
import com.branono.devicerecognizer.POSDevices;
import com.pax.PaxDeviceManager;
import com.pellato.PellatoDisplay;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.starioextension.IDisplayCommandBuilder;
import com.starmicronics.starioextension.StarIoExt;
import com.starmicronics.starioextension.StarIoExtManager;
import com.sunmi.SunmiPOSUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayScreenManager {
    public static final String TAG = "DisplayScreenManager";

    /**
     * Only PAX E devices do anything here; the later screen paths call getManagerPaxE600 again and
     * need it to return non-null before they write.
     */
    public static void init(final Activity ctx) {

        if(POSDevices.INSTANCE.isPaxE()){
            // Requests the PAX E manager; the returned instance is not used here.
            PaxDeviceManager.getInstance().getManagerPaxE600(ctx, null);
        }

    }

    public static void home(final Activity ctx) {
        // The message comes from local preferences and falls back to the welcome string; it may
        // contain newlines, and only the Star display splits it, showing just the text before the
        // first newline.
        String strInit = LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.VFDMessage, ctx.getString(R.string.welcome));
        final String[] ss = strInit.split("\n");

        if(POSDevices.INSTANCE.isSunmiT1()){
            SunmiPOSUtility.getInstance().launcher(ctx);
        }

        if(POSDevices.INSTANCE.isIminD1PRO() || POSDevices.INSTANCE.isIminFalcon1()){
            try {
                IminManager iminManager = new IminManager(ctx);
                iminManager.showOnSecondDisplay(strInit);
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        }

        if(POSDevices.INSTANCE.isSunmiT1Mini()){
            try {
                // On the T1 mini, home sends an empty LCD string instead of the welcome text; any
                // exception from the service chain is logged and the remaining targets still run.
                MyApplication.getInstance().getSunmiServiceInstance().getWoyouService().sendLCDString("", null);
            } catch (Exception e){
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        }

        // The Star manager is shared through the application; when it is null the Star output is
        // skipped entirely.
        final StarIoExtManager starManager = MyApplication.getInstance().getStarManager();
        if(starManager != null) {
            // The command build and port write run on a new thread, so the caller does not wait on
            // Star port I/O.
            Thread t = new Thread(() -> {
                IDisplayCommandBuilder builder = StarIoExt.createDisplayCommandBuilder(StarIoExt.DisplayModel.SCD222);
                builder.appendClearScreen();
                builder.appendHomePosition();

                builder.appendCursorMode(IDisplayCommandBuilder.CursorMode.Off);
                builder.append(ss[0].getBytes());
                // The port is fetched only when the write happens; if it is null, the built
                // commands are discarded without error.
                StarIOPort port = starManager.getPort();
                if (port != null) {
                    try {
                        port.writePort(builder.getPassThroughCommands(), 0, builder.getPassThroughCommands().length);
                    } catch (StarIOPortException e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();
        }

        // The HTML wraps the full multi-line message in a left-aligned div after three line
        // breaks, and the send happens on its own thread.
        if (POSDevices.INSTANCE.isPaxE() && PaxDeviceManager.getInstance().getManagerPaxE600(ctx, null) != null) {
            final String data = "<html>" +
                    "<br/>" +
                    "<br/>" +
                    "<br/>" +
                    "<div align=\"left\">"+strInit+"</div>"+
                    "</html>";
            Thread t = new Thread(() -> PaxDeviceManager.getInstance().sendDataToScreen(data));
            t.start();

        }

        // The multipos service is notified only when it exists and has started; "mode" tells the
        // receiver which screen to show (2 here, 3 in cash, 1 in order).
        if(MyApplication.getInstance().getMultiposServerService() != null &&
                MyApplication.getInstance().getMultiposServerService().isStarted()) {
            try {
                JSONObject data = new JSONObject();
                data.put("mode", 2);
                MyApplication.getInstance().getMultiposServerService().sendDisplayData(data);
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException", e);
            }
        }

        // isConnected is a static flag on the Pellato display; when it is false, no Pellato call
        // is made.
        if (PellatoDisplay.isConnected) {
            PellatoDisplay.getInstance().homeScreen(ctx);
        }
    }

    /**
     * stillToPay is the amount shown as due; the Imin path instead shows the note's dynamic TTC
     * total in its last slot.
     */
    public static void cash(final Activity ctx, final NoteTicket myNote, final float stillToPay) {
        Debug.d(TAG, "cash() is called");
        if(LocalPreferenceManager.getInstance(ctx).isCustomerDisplayDisabled()){
            return;
        }

        final StringBuilder cpyLine = new StringBuilder();

        // The label reads "a total" while no payment has been recorded and switches to "remaining"
        // once the payment list has any entry.
        String a_total_str = myNote.getPayments().isEmpty() ? ctx.getString(R.string.a_total) : ctx.getString(R.string.remaining);
        String priceToCash = Tools.roundDecimals(ctx, stillToPay);
        // The label gets 20 minus the amount's length so the pair spans 20 columns with the amount
        // at the right edge; for example, "12.50" (5 characters) leaves 15 for the label.
        cpyLine.append(Tools.padRight(a_total_str, 20 - priceToCash.length()));
        cpyLine.append(priceToCash);

        final StringBuilder cpysubLine = new StringBuilder();
        String lastPaymentMeanName = "";
        String lastPaymentSum = "";
        // The sub line describes element 0 of the payment list, with the payment mean name cut to
        // 10 characters; the amount is padded the same way as the main line.
        if (!myNote.getPayments().isEmpty()) {
            Movement m = myNote.getPayments().get(0);
            lastPaymentMeanName = m.getPaymentMean().getName();
            lastPaymentSum = Tools.roundDecimals(ctx, m.getSum());
            if (lastPaymentMeanName.length() > 10)
                lastPaymentMeanName = lastPaymentMeanName.substring(0, 10);
        }
        // With no payments the sub line stays empty, so the Star display writes only the main line
        // and Pellato receives only the main line.
        if (!lastPaymentMeanName.isEmpty() && !lastPaymentSum.isEmpty()) {
            cpysubLine.append(Tools.padRight(lastPaymentMeanName, 20 - lastPaymentSum.length()));
            cpysubLine.append(lastPaymentSum);
        }

        if(POSDevices.INSTANCE.isSunmiT1()){
            SunmiPOSUtility.getInstance().cash(ctx, myNote, stillToPay);
        }

        if(POSDevices.INSTANCE.isIminD1PRO() || POSDevices.INSTANCE.isIminFalcon1()){
            try {
                // Slots 0 to 6 hold up to seven payments and slot 7 holds the total; for example,
                // with three payments, slots 0–2 are filled and slots 3–6 are set to "".
                String[] data = new String[8];

                PaymentArrayList paymentsReversed = myNote.getPayments();

                int k = 0;
                for (int i = 0; i < Math.min(7, paymentsReversed.size()); i++) {
                    data[k] = paymentsReversed.get(i).getQuantity() + " " + Tools.rA(paymentsReversed.get(i).getPaymentMean().getName()) + " " + Tools.roundDecimals(ctx, paymentsReversed.get(i).getSum());
                    k++;
                }
                // k continues from the first loop, so data[k] here fills the same slots as data[i]
                // would.
                for (int i = k; i < 7; i++) {
                    data[k] = "";
                    k++;
                }
                data[7] = ctx.getString(R.string.a_total) + " " + Tools.roundDecimals(ctx, myNote.getDynamicTotalTTC());

                IminManager iminManager = new IminManager(ctx);
                iminManager.showOnSecondDisplay(data);
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        }

        if(POSDevices.INSTANCE.isSunmiT1Mini()){
            try {
                // The amount is joined to the currency symbol with no space, whereas order()
                // inserts a space.
                MyApplication.getInstance().getSunmiServiceInstance().getWoyouService().sendLCDString(Tools.roundDecimals(ctx, stillToPay) + MerchantAccount.Companion.getInstance().currency.getSymbol(), null);
            } catch (Exception e){
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        }

        final StarIoExtManager starManager = MyApplication.getInstance().getStarManager();
        if (starManager != null) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    IDisplayCommandBuilder builder = StarIoExt.createDisplayCommandBuilder(StarIoExt.DisplayModel.SCD222);

                    builder.appendClearScreen();
                    builder.appendHomePosition();

                    builder.appendCursorMode(IDisplayCommandBuilder.CursorMode.Off);
                    builder.append(cpyLine.toString().getBytes());

                    // The carriage return moves the cursor back before the optional second line is
                    // written.
                    builder.appendCarriageReturn();

                    if (!cpysubLine.toString().isEmpty()) {
                        builder.appendCursorMode(IDisplayCommandBuilder.CursorMode.Off);
                        builder.append(cpysubLine.toString().getBytes());
                    }

                    StarIOPort port = starManager.getPort();
                    if (port != null) {
                        try {
                            port.writePort(builder.getPassThroughCommands(), 0, builder.getPassThroughCommands().length);
                        } catch (StarIOPortException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            t.start();
        }

        if (PellatoDisplay.isConnected) {
            PellatoDisplay.getInstance().displayScreen(cpyLine.toString() + cpysubLine.toString());
        }

        // The PAX screen lists at most five payments (the loop stops when i reaches 5), then the
        // same label and amount used in the main line.
        if (POSDevices.INSTANCE.isPaxE() && PaxDeviceManager.getInstance().getManagerPaxE600(ctx, null) != null) {
            PaymentArrayList paymentList = myNote.getPayments();

            String listPayments = "<html>";
            for (int i = 0; i < paymentList.size() && i != 5; i++) {
                listPayments += "<div align=\"left\"> " + paymentList.get(i).getQuantity() + " " + Tools.rA(paymentList.get(i).getPaymentMean().getName()) + "</div>";
                listPayments += "<div align=\"right\"> " + Tools.roundDecimals(ctx, paymentList.get(i).getSum()) + "</div>";
                listPayments += "<br/>";
            }
            listPayments += "<div align=\"left\"><b>" + a_total_str + "</b></div>";
            listPayments += "<div align=\"right\">" + priceToCash + "</div>";
            listPayments += "</html>";

            // The anonymous Runnable can capture only an effectively final variable, so the built
            // string is copied here.
            final String finalListPayments = listPayments;
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    PaxDeviceManager.getInstance().sendDataToScreen(finalListPayments);
                }

            });
            t.start();
        }

        if(MyApplication.getInstance().getMultiposServerService() != null &&
                MyApplication.getInstance().getMultiposServerService().isStarted()) {
            try {
                JSONObject data = new JSONObject();
                data.put("mode", 3);
                // The basket is the note's internal JSON; "receive" pairs the due amount with the
                // currency code rather than its symbol.
                data.put("basket", myNote.writeInternalJSON(ctx));

                data.put("receive", Tools.roundDecimals(ctx, stillToPay) + MerchantAccount.Companion.getInstance().currency.getCode());
                MyApplication.getInstance().getMultiposServerService().sendDisplayData(data);
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException", e);
            }
        }
    }

    /**
     * Delegates to the four-argument form with canceled set to false.
     */
    public static void order(Activity ctx, NoteTicket myNote, OrderDetail newOrder) {
        order(ctx, myNote, newOrder, false);
    }

    public static void order(final Activity ctx, final NoteTicket myNote, final OrderDetail newOrder, boolean canceled) {
        Debug.d(TAG, "order() is called");
        if(LocalPreferenceManager.getInstance(ctx).isCustomerDisplayDisabled()){
            return;
        }

        // A null newOrder shows the home screen instead; this check comes after the disabled
        // check, so a disabled display stays untouched.
        if (newOrder == null) {
            home(ctx);
            return;
        }

        if(POSDevices.INSTANCE.isSunmiT1()){
            SunmiPOSUtility.getInstance().detail(ctx, myNote, newOrder);
        }

        if(POSDevices.INSTANCE.isIminD1PRO() || POSDevices.INSTANCE.isIminFalcon1()) {
            try {
                String[] data = new String[8];

                int k = 0;
                // The Imin display shows the last seven detail lines; for example, 10 details
                // gives from = 3 and shows indices 3–9, and 4 details gives from = 0, leaving
                // slots 4–6 blank.
                int from = myNote.getDetails().size() - 7;
                from = Math.max(from, 0);
                Debug.d(TAG, "from = " + from);
                for (int i = from; i < Math.min(from + 7, myNote.getDetails().size()); i++) {
                    Debug.d(TAG, "i = " + i);
                    data[k] = myNote.getDetails().get(i).getQuantity() + " " + Tools.rA(myNote.getDetails().get(i).getOrderable().getName()) + " " + Tools.roundDecimals(ctx, myNote.getDetails().get(i).getTotalLineAmount(true));
                    k++;
                }
                for (int i = k; i < 7; i++) {
                    data[k] = "";
                    k++;
                }
                data[7] = ctx.getString(R.string.a_total) + " " + Tools.roundDecimals(ctx, myNote.getDynamicTotalTTC());

                IminManager iminManager = new IminManager(ctx);
                iminManager.showOnSecondDisplay(data);
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        }

        if(POSDevices.INSTANCE.isSunmiT1Mini()){
            try {
                MyApplication.getInstance().getSunmiServiceInstance().getWoyouService().sendLCDString(Tools.roundDecimals(ctx, myNote.getDynamicTotalTTC()) + " " + MerchantAccount.Companion.getInstance().currency.getSymbol(), null);
            } catch (Exception e){
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        }

        final StarIoExtManager starManager = MyApplication.getInstance().getStarManager();
        if(starManager != null) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // These strings are built on the worker thread, so they read newOrder and
                    // myNote after order() may already have returned.
                    String qty = newOrder.getQuantity() + " " + Tools.rA(newOrder.getOrderable().getName());
                    String prx = " " + Tools.roundDecimals(ctx, newOrder.getTotalLineAmount(true));
                    String total = ctx.getString(R.string.a_total) + " " + Tools.roundDecimals(ctx, myNote.getDynamicTotalTTC());
                    // The quantity and name are cut to 12 characters, which leaves room on the
                    // first row for the right-aligned price.
                    if (qty.length() > 12) {
                        qty = qty.substring(0, 12);
                    }
                    IDisplayCommandBuilder builder = StarIoExt.createDisplayCommandBuilder(StarIoExt.DisplayModel.SCD222);
                    builder.appendClearScreen();
                    builder.appendHomePosition();

                    builder.appendCursorMode(IDisplayCommandBuilder.CursorMode.On);
                    builder.append(qty.getBytes());
                    // The price starts at column 20 minus its length on row 1; for example, "
                    // 3.50" (5 characters) starts at column 15.
                    builder.appendSpecifiedPosition(20 - prx.length(), 1);
                    builder.append(prx.getBytes());

                    // The line feed plus carriage return move to the start of the next row, where
                    // the total is written with the cursor off.
                    builder.appendLineFeed();
                    builder.appendCarriageReturn();

                    builder.appendCursorMode(IDisplayCommandBuilder.CursorMode.Off);
                    builder.append(total.getBytes());

                    StarIOPort port = starManager.getPort();
                    if (port != null) {
                        try {
                            port.writePort(builder.getPassThroughCommands(), 0, builder.getPassThroughCommands().length);
                        } catch (StarIOPortException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            t.start();
        }

        if (PellatoDisplay.isConnected) {
            // Pellato receives only the new line and the note's dynamic total, not the full
            // basket.
            PellatoDisplay.getInstance().order(newOrder, myNote.getDynamicTotalTTC());
        }

        if (POSDevices.INSTANCE.isPaxE() && PaxDeviceManager.getInstance().getManagerPaxE600(ctx, null) != null) {
            // The whole PAX build runs on the worker thread; an IndexOutOfBoundsException while
            // reading the details is logged, and nothing is sent to the screen then.
            Thread t = new Thread(() -> {
                try {
                    // Shows the last five detail lines, clamped to start at 0, using the same
                    // windowing as the Imin path.
                    int from = myNote.getDetails().size() - 5;
                    from = Math.max(from, 0);
                    Debug.d(TAG, "from = " + from);

                    String lastLines = "<html> ";
                    for (int i = from; i < Math.min(from + 5, myNote.getDetails().size()); i++) {
                        Debug.d(TAG, "i = " + i);
                        lastLines += "<div align=\"left\"> " + myNote.getDetails().get(i).getQuantity() + " " + Tools.rA(myNote.getDetails().get(i).getOrderable().getName()) + "</div>";
                        lastLines += "<div align=\"right\"> " + Tools.roundDecimals(ctx, myNote.getDetails().get(i).getTotalLineAmount(true)) + "</div>";
                        lastLines += "<br/>";
                    }

                    lastLines += "<div align=\"left\"><b>" + ctx.getString(R.string.a_total) + "</b></div>";
                    lastLines += "<div align=\"right\">" + Tools.roundDecimals(ctx, myNote.getDynamicTotalTTC()) + "</div>";
                    lastLines += "</html>";

                    PaxDeviceManager.getInstance().sendDataToScreen(lastLines);
                } catch (IndexOutOfBoundsException e) {
                    Debug.e(TAG, "IndexOutOfBoundsException = " + e.getMessage());
                }
            });
            t.start();

        }

        if(MyApplication.getInstance().getMultiposServerService() != null &&
                MyApplication.getInstance().getMultiposServerService().isStarted()) {
            try {
                JSONObject data = new JSONObject();
                // Mode 1 carries both the whole basket and the current line; any exception here is
                // caught and logged, not only JSONException.
                data.put("basket", myNote.writeInternalJSON(ctx));
                data.put("current", newOrder.writeInternalJSON(ctx));
                data.put("mode", 1);
                MyApplication.getInstance().getMultiposServerService().sendDisplayData(data);
            } catch (Exception e) {
                Debug.e(TAG, "Exception", e);
            }
        }

    }
}
