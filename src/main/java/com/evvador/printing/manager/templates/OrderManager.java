/*
 * Prints order documents onto the printer through the inherited text, size, alignment and bitmap
 * primitives. printDetail lays out a production list from a JSON summary covering a date range.
 * print(Order) lays out a full customer receipt: a barcode, the execution date, clients,
 * addresses, lines, shipping, totals and payments. It then records the print count in the local
 * database and can log a reprint history row. After the receipt it calls printContremarque, which
 * cuts and prints one extra ticket per unit of each prestation item. Both detail and
 * printContremarque recurse into each OrderDetail's attributes, so nested options are handled at
 * any depth.
 */
package com.evvador.printing.manager.templates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evvador.R;
import com.evvador.datas.InfoNote;
import com.evvador.datas.Order;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.PrintHistory;
import com.evvador.datas.country.Country;
import com.evvador.datas.payment.Movement;
import com.evvador.manager.ServiceManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.manager.PrinterManager;
import com.evvador.printing.model.PrepareTemplate;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.tools.Tools;
import com.evvador.utility.BarCodeGenerator;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.zxing.BarcodeFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderManager extends PrinterManager {



    public PrepareTemplate prepareTemplate;


    public OrderManager(Context ctx, PrintingTask printingTask) {
        super(ctx, printingTask);
    }

    /**
     * Log tag used by printDetail's debug output.
     */
    public static final String TAG = "OrderManager";

    /**
     * The JSON needs a request object (from_date, to_date, from_hour, to_hour) and a list of items
     * with quantity, quantity_decimal, name, comment and details. JSONException is thrown to the
     * caller, and in that case no end feed or cut happens here.
     */
    public void printDetail(JSONObject orders) throws JSONException {

        Debug.d(TAG, "printDetail");
        Debug.d(TAG, orders.toString());
        header(null);

        mediumSize();
        alignCenter();
        text(ctx.getString(R.string.orders));
        lineFeed();
        alignLeft();
        standardSize();

        horizontalLine();
        text(orders.getJSONObject("request").getString("from_date") + " / " + orders.getJSONObject("request").getString("to_date"));
        lineFeed();
        // The hour range line appears only when from_hour is non-empty. to_hour is read only in
        // that case.
        if(!orders.getJSONObject("request").getString("from_hour").isEmpty()) {
            text(orders.getJSONObject("request").getString("from_hour") + " / " + orders.getJSONObject("request").getString("to_hour"));
            lineFeed();
        }
        horizontalLine();

        lineFeed();

        mediumSize();
        JSONArray array = orders.getJSONArray("list");
        for(int i = 0; i<array.length(); i++) {
            JSONObject orderable = array.getJSONObject(i);

            String qty = orderable.getString("quantity");
            // Both quantities arrive as strings. For example, quantity "2" with quantity_decimal
            // "0.5" prints "2 x 0.5 Pizza", while a decimal of exactly 1 prints just "2 Pizza".
            if(Float.parseFloat(orderable.getString("quantity_decimal"))!=1) {
                qty += " x " + orderable.getString("quantity_decimal"); // quantity sent by decimal
            }
            text(qty + " " + orderable.getString("name"));
            lineFeed();
            if(!orderable.getString("comment").isEmpty()) {
                text("(" + orderable.getString("comment") + ")");
                lineFeed();
            }

            // Sub-items are printed one level deep with a " - " prefix. Each non-empty comment
            // goes on its own line in parentheses.
            if(orderable.getJSONArray("details").length()>0) {
                JSONArray details = orderable.getJSONArray("details");
                for(int j = 0; j< details.length(); j++) {
                    text(" - " + details.getJSONObject(j).getString("name"));
                    lineFeed();
                    if(!details.getJSONObject(j).getString("comment").isEmpty()) {
                        text("(" + details.getJSONObject(j).getString("comment") + ")");
                        lineFeed();
                    }
                }
            }
        }
        lineFeed();

        standardSize();
        footer(null, "", MyApplication.getInstance().getAppName(), false);
        endLineFeed();
        cut();
    }


    /**
     * Print detail Order
     */
    public void print(Order order) throws JSONException {
        // The header gets the order here, unlike the other layouts, which pass null.
        header(order);

        alignCenter();
        // A cancelled order opens with a reversed, big-size cancel banner before anything else.
        if(order.isCancelled()) {
            reverseOn();
            bigSize();
            text(ctx.getString(R.string.cancel_1));
            lineFeed();
            reverseOff();
        }
        // A CODE_128 barcode of the prefixed reference is made at the printer's width and 60
        // pixels high. When the generator returns null, the barcode is simply skipped.
        Bitmap bitmapQrCode = BarCodeGenerator.generate(order.getPrefixedOrderReference(), BarcodeFormat.CODE_128, myPrinter.getWidth(), 60);
        if(bitmapQrCode!=null) {
            bitmap(bitmapQrCode);
        }
        // Alignment and size are set again after initialization(), so the text below does not rely
        // on styles set before the bitmap.
        initialization();

        alignCenter();

        standardSize();
        text(ctx.getString(R.string.order) + " " + order.getOrderReference() );
        lineFeed();
        mediumSize();
        // The external display id line is printed only when it is non-empty.
        if(!order.get_id_display_deliverect().isEmpty()) {
            text(order.get_id_display_deliverect());
            lineFeed();
        }
        String sale_medthod_str = order.getSaleMethod().getName();
        // A non-empty channel is appended to the sale method name, for example "Delivery -
        // channel". This branch also emits an extra line feed before the combined text.
        if(!order.get_channel_deliverect().isEmpty()) {
            sale_medthod_str += " - " + order.get_channel_deliverect();
            lineFeed();
        }
        text(sale_medthod_str);
        lineFeed();
        // The execution line starts with the for_when label. The date part is added only if
        // Tools.DATE_PATTERN parses getDateExecution. A parse failure is logged and leaves just
        // the label.
        String date_exe_str = ctx.getString(R.string.for_when) + " ";
        try {
            Date dateExe = new SimpleDateFormat(Tools.DATE_PATTERN, Locale.getDefault()).parse(order.getDateExecution());
            if(dateExe!=null) {
                date_exe_str += Tools.secondsToString(dateExe.getTime(), Tools.STRING_DATE_PATTERN) + ", ";
            }

        } catch (Exception e) {
            Debug.e("OrderManager", "Exception " + e.getMessage());
        }

        // A time slot, when present, replaces the parsed execution hour. Otherwise the hour is
        // parsed with HOUR_PATTERN and shown in HOUR_PATTERN_SHORT.
        if(order.getTimeSlot()==null) {
            try {
                Date extTime = new SimpleDateFormat(Tools.HOUR_PATTERN, Locale.getDefault()).parse(order.getHourExecution());
                if(extTime!=null) {
                    date_exe_str += Tools.secondsToString(extTime.getTime(), Tools.HOUR_PATTERN_SHORT);
                }

            } catch (Exception e) {
                Debug.e("OrderManager", "Exception " + e.getMessage());
            }
        } else {
            date_exe_str += order.getTimeSlot().getName();
        }

        standardSize();
        boldOn();
        text(date_exe_str);
        lineFeed();
        boldOff();

        alignLeft();

        horizontalLine();

        // The ordering client block ends with a separator. The phone line is skipped when it is
        // empty.
        if(order.getClient()!=null) {
            text(ctx.getString(R.string.client_origin));
            lineFeed();
            mediumSize();
            text(order.getClient().toString());
            lineFeed();
            standardSize();
            boldOn();
            if(!order.getClient().getPhones().isEmpty()) {
                text(order.getClient().getPhones());
                lineFeed();
            }
            boldOff();
            horizontalLine();
        }

        // si address temporaire alors on indique l'origine et la destination
        if(order.getClient()!=null && order.getClientReceiver()!=null && order.getClientReceiver().getId()!=order.getClient().getId()) {
            text(ctx.getString(R.string.client_destinator));
            lineFeed();
            mediumSize();
            text(order.getClientReceiver().toString());
            lineFeed();
            standardSize();
            boldOn();
            if(!order.getClientReceiver().getPhones().isEmpty()) {
                text(order.getClientReceiver().getPhones());
                lineFeed();
            }
            boldOff();
            horizontalLine();
        }

        // si shipping address, alors on indique l'adresse de livraison
        if(order.getShippingAddress()!=null) {
            boldOn();
            text(ctx.getString(R.string.address_shipping));
            lineFeed();
            text(order.getShippingAddress().getName());
            lineFeed();
            text(order.getShippingAddress().getFullAddress());
            if(!order.getShippingAddress().getComment().isEmpty()) {
                lineFeed();
                text(order.getShippingAddress().getComment());
            }
            lineFeed();
            boldOff();
            horizontalLine();
        }
        if(!order.getComment().isEmpty()) {
            text(order.getComment());
            lineFeed();
        }

        // Order attributes are joined with ", " into one line. A separator follows only when that
        // line is not empty.
        String attributes_str = order.getAttributesString(", ");
        if(!attributes_str.isEmpty()) {
            text(attributes_str);
            lineFeed();
            horizontalLine();
        }

        // Lines start at the top level with no indent. detail indents nested attributes further.
        detail(order.getDetails(), "");

        // frais de livraison/expédition en cours?
        if(order.getShippingPrice()>0) {
            mediumSize();
            alignRight();
            text(ctx.getString(R.string.shipping) + "  +" + Tools.roundDecimals(ctx, order.getShippingPrice()) + currencySymbol);
            lineFeed();
        } else if(order.getDeliveryPrice()>0) {
            mediumSize();
            alignRight();
            text(ctx.getString(R.string.delivery) + " +" + Tools.roundDecimals(ctx, order.getDeliveryPrice()) + currencySymbol);
            lineFeed();
        }

        horizontalLine();

        mediumSize();
        alignRight();
        text(ctx.getString(R.string.a_total) + " " + Tools.roundDecimals(ctx, order.getTotalTTC()) + currencySymbol);
        standardSize();
        lineFeed();
        // The amount still to collect is totalTTC minus the total of the payments. For example, 30
        // with 12 paid prints 18. Overpayment would print a negative value.
        text(ctx.getString(R.string.stay_to_cash) + " " + Tools.roundDecimals(ctx, order.getTotalTTC() - order.getPayments().getTotal()) + currencySymbol);
        lineFeed();

        lineFeed();

        alignLeft();

        // Each payment prints its mean and sum. An uncaptured movement adds the secure counter
        // payment notice below it.
        for(Movement movement : order.getPayments()) {
            text(movement.getPaymentMean().getName() + " " + Tools.roundDecimals(ctx, movement.getSum()) + currencySymbol);
            lineFeed();
            if(!movement.isCaptured()) {
                text(ctx.getString(R.string.secure_counter_payment));
                lineFeed();
            }
        }

        lineFeed();

        footer(null, "", MyApplication.getInstance().getAppName(), false);

        lineFeed();

        alignCenter();
        mediumSize();
        text(ctx.getString(R.string.note_mention_end));
        lineFeed();
        standardSize();

        // The stored print counter is updated before it is read. Any positive n_print labels this
        // copy a duplicate with that number; zero prints a print count of 1.
        MyApplication.getInstance().getDatabase().webshopOrderHelper.updateNPrint(order);
        int n_print = MyApplication.getInstance().getDatabase().webshopOrderHelper.getPrint(order.getId());
        // ajout mention duplicata
        if(n_print>0) {
            text(ctx.getString(R.string.duplicata) + " " + n_print);
            // A history row is inserted only on the task's first launch and only while a current
            // service exists. It records the service date, print number, line count, operator, the
            // order label, type 10 and the reprint label.
            if(printingTask.isFirstLaunch() && ServiceManager.getInstance().getCurrent()!=null) {
                PrintHistory printHistory = new PrintHistory(-99L, order.getId(), order.getOrderReference(), ServiceManager.getInstance().getCurrent().getDate(), n_print, order.getNLines(), MyApplication.getInstance().getUserLogManager().getLoggedOperatorName(), ctx.getString(R.string.order), 10, ctx.getString(R.string.reprint), Calendar.getInstance(Locale.getDefault()).getTime(), MyApplication.getInstance().getAppName());
                MyApplication.getInstance().getDatabase().duplicataHelper.insert(printHistory);
            }
        } else {
            text(ctx.getString(R.string.print_count) + " : " + 1);
        }

        lineFeed();

        // Only for France and its overseas territories, the POS number (prefix preference, default
        // 1) is printed with the order's line count.
        if(Country.Companion.isFranceAndDomTom()) {
            int posNumber =  LocalPreferenceManager.getInstance(ctx).getInteger(LocalPreferenceConstant.prefix, 1);
            text(ctx.getString(R.string.code_pos) + " " + posNumber + " / " + order.getNLines() + " " + ctx.getString(R.string.lines));
            lineFeed();
        }

        // Counterfoils are printed after the receipt body and before the final cut. Each
        // counterfoil cuts the paper before it, so every one comes out as a separate slip.
        printContremarque(order, order.getDetails());

        endLineFeed();
        cut();
    }

    /**
     * Only details with a prestation quantity above 0 produce counterfoils, one per unit of
     * getQuantity(). getPrestationDisplay picks the check-box style, and getPrestationQuantity
     * gives how many boxes to print. The method then recurses into each detail's attributes, so
     * nested prestation options also get counterfoils.
     */
    private void printContremarque(Order order, List<OrderDetail> details) {
        int i = 0;

        for(OrderDetail orderDetail : details) {
            if(orderDetail.getOrderable().getPrestationQuantity()>0) {
                int n_square = orderDetail.getOrderable().getPrestationDisplay();
                int n_prestation_quantity = orderDetail.getOrderable().getPrestationQuantity();
                // The boxes are split into pairs plus a remainder. For example, a quantity of 5
                // gives 2 paired images and a remainder of 1.
                int n_square_square = n_prestation_quantity/2;
                int n_square_project = n_prestation_quantity % 2;
                // The loop runs once per unit of quantity. For example, a quantity of 3 prints
                // three identical counterfoils.
                while(i<orderDetail.getQuantity()) {
                    endLineFeed();
                    cut();

                    header(null);

                    bigSize();

                    alignCenter();
                    text(ctx.getString(R.string.contremarque));
                    lineFeed();

                    if(order.getClient()!=null) {
                        standardSize();
                        text(ctx.getString(R.string.client_origin));
                        lineFeed();
                        mediumSize();
                        text(order.getClient().toString());
                        lineFeed();
                        standardSize();
                        boldOn();
                        if(!order.getClient().getPhones().isEmpty()) {
                            text(order.getClient().getPhones());
                            lineFeed();
                        }
                        boldOff();
                        horizontalLine();
                    }


                    mediumSize();

                    ArrayList<String> lines = new ArrayList<>();
                    // Only attributes with a non-blank first value are listed as "name : value".
                    // Both parts are normalized for the printer.
                    for(InfoNote attribute : order.getAttributes()) {
                        if(!attribute.getFirstValue().trim().isEmpty()) {
                            lines.add(normalizeForPrinter(attribute.getName()) + " : " + normalizeForPrinter(attribute.getFirstValue()));
                        }
                    }

                    for(String line : lines) {
                        text(normalizeForPrinter(line));
                        lineFeed();
                    }
                    lineFeed();

                    text(orderDetail.getOrderable().getShortName());


                    standardSize();
                    lineFeed();

                    text(ctx.getString(R.string.order) + " " + order.getOrderReference());
                    lineFeed();

                    String date_str = normalizeForPrinter(order.formatDateText());
                    text(date_str);
                    lineFeed();
                    lineFeed();

                    alignLeft();

                    horizontalLine();

                    // Boxes are printed only when more than one prestation is needed. Display 1
                    // stacks paired overlay images, display 2 prints one square_line image per
                    // prestation, and any other display value prints no boxes.
                    if(n_prestation_quantity>1) {
                        if(n_square==1) {
                            // on fera plusieur fois le projet + un projet overlay.
                            Bitmap bitmapSquare = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.square);
                            Bitmap bitmapSquareOverlay = Tools.overlay(bitmapSquare, 2);

                            // Each pass prints one image built by Tools.overlay with count 2.
                            // initialization() is called on both sides of each bitmap.
                            for(int k = 0; k<n_square_square; k++) {
                                initialization();
                                bitmapWidth(bitmapSquareOverlay);
                                initialization();
                                lineFeed();
                            }

                            // An odd quantity adds one last image built with the remainder count.
                            // For example, 5 yields two images with count 2 and one with count 1.
                            if(n_square_project>0) {
                                // projet overlay
                                Bitmap bitmapSquareLastOverlay = Tools.overlay(bitmapSquare, n_square_project);

                                // generate last case
                                initialization();
                                bitmapWidth(bitmapSquareLastOverlay);
                                initialization();
                                lineFeed();
                            }
                        } else if(n_square==2) {
                            Bitmap bitmapSquareLine = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.square_line);
                            for(int k = 0; k<n_prestation_quantity; k++) {
                                initialization();
                                bitmapWidth(bitmapSquareLine);
                                initialization();
                                lineFeed();
                            }
                        }
                    }
                    i++;
                }
            }
            // The recursion gets its own counter, so it does not touch this loop's i.
            printContremarque(order, orderDetail.getAttributes());
            // i is declared outside the loop, so it must be reset here. Otherwise the next detail
            // would start counting from where this one stopped and could print no counterfoils.
            i = 0;
        }

    }

    /**
     * Prints each detail as a bold monospaced line of quantity, name and rounded dynamic TTC
     * total, built by getDetailLine. A non-empty comment follows on its own line, and then the
     * detail's attributes are printed recursively.
     */
    private void detail(ArrayList<OrderDetail> details, String tab) {

        for(int i = 0; i<details.size(); i++) {
            standardSize();
            OrderDetail orderDetail = details.get(i);

            String text;
            // A fractional quantity is shown as a decimal, for example "0.5 Cheese". Otherwise the
            // integer quantity is used.
            if(orderDetail.getQuantityDecimal()!=1)
                text = tab + orderDetail.getQuantityDecimal() + " " + orderDetail.getOrderable().getName();
            else
                text = tab + orderDetail.getQuantity() + " " + orderDetail.getOrderable().getName();

            monoSpace();
            boldOn();

            String str_total = Tools.roundDecimals(ctx, orderDetail.getDynamicTotalTTC(false));
            text = getDetailLine(text, str_total);

            text(text);
            lineFeed();
            boldOff();

            //si comment
            if(!orderDetail.getComment().isEmpty()) {
                // The comment is indented five spaces past the current level.
                text(tab + "     " + orderDetail.getComment());
                lineFeed();
            }

            // Each nesting level adds two spaces. For example, an attribute of an attribute is
            // prefixed with four spaces.
            detail(orderDetail.getAttributes(), tab.concat("  ") );
        }

    }

}
