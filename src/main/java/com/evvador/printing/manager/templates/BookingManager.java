/*
 * Prints one day's booking sheet. It shows a centered title with the date of the first booking,
 * then for each booking the time and service, client name and mobile, reference and booking level,
 * party size and any comment. The label after the party size is the name of the InfoNote whose id
 * the merchant account holds as its people attribute; it is read once before the loop. A recursive
 * helper prints nested JSON detail items with growing indentation.
 */
package com.evvador.printing.manager.templates;

import android.content.Context;

import com.evvador.R;
import com.evvador.datas.InfoNote;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.bookings.Booking;
import com.evvador.printing.manager.PrinterManager;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingManager  extends PrinterManager {
    public static final String TAG = "OrderManager";

    public BookingManager(Context c, PrintingTask asynchronous) {
        super(c, asynchronous);
    }

    /**
     * Expects a non-empty list, because the heading date is read from element 0.
     */
    public void print(ArrayList<Booking> bookings) throws JSONException {
        header(null);

        mediumSize();
        alignCenter();
        text(ctx.getString(R.string.bookings));
        lineFeed();
        text(bookings.get(0).getDateExecution());
        lineFeed();
        horizontalLine();
        lineFeed();

        // Looked up once and reused for every booking. Its name is read in each entry, so the id
        // must resolve to a stored InfoNote.
        InfoNote n_people = MyApplication.getInstance().getDatabase().infoNoteHelper.getInByID(MerchantAccount.Companion.getInstance().getID_PeopleAttribute());

        standardSize();
        alignLeft();
        for(Booking booking : bookings){
            // Sizes are set again for each entry: the time and service line is medium and bold,
            // and the lines below are standard, with bold turned off after the client line.
            mediumSize();
            boldOn();
            text(booking.getHourExecutionText() + " - " + booking.getServiceName());
            lineFeed();
            standardSize();
            text(booking.getClient().getFullName() + " - " + booking.getClient().getMobile());
            boldOff();
            lineFeed();
            text(booking.getReference() + " - " + booking.getBookingLevel().getName());
            lineFeed();
            text(booking.getN_people() + " " + n_people.getName());
            lineFeed();
            if(!booking.getComment().isEmpty()) {
                text(booking.getComment());
                lineFeed();
            }
            lineFeed();
        }

        endLineFeed();
        cut();
    }

    /**
     * Walks a JSON tree of details depth first, printing each item, its comment, then its own
     * details array with two more spaces of indent. If quantity_decimal is not 1.0 it prints as
     * text, for example "0.5 Cheese"; exactly 1.0 prints the integer quantity instead. Each item
     * needs quantity_decimal, name, comment and details keys, or a JSONException is thrown.
     */
    private void detail(JSONArray details, String space) throws JSONException {
        for(int i = 0; i< details.length(); i++){
            mediumSize();
            JSONObject details_tmp = details.getJSONObject(i);
            if(Float.valueOf(details_tmp.getString("quantity_decimal")) != 1.0f) {
                text(space + details_tmp.getString("quantity_decimal") + " " + details_tmp.getString("name")); // quantité et nom du produit
            }
            else{
                text(space + details_tmp.getInt("quantity") + " " + details_tmp.getString("name")); // quantité et nom du produit
            }
            lineFeed();

            standardSize();
            if(!details_tmp.getString("comment").isEmpty()) {
                text(space + "     " + details_tmp.getString("comment")); // commentaire du detail
                lineFeed();
            }
            detail(details_tmp.getJSONArray("details"), space + "  ");
        }
    }
}
