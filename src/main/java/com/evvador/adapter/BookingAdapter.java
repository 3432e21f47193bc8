/*
 * Binds booking records, which are read as JSON objects, into RecyclerView rows and hosts the
 * actions a user can run on them. items holds the rows on screen and is a first- or last-name
 * filtered view of allItems, rebuilt by searchBooking, while selectedItems marks checked rows by
 * position for printMultiple and the level update path. contextualMenu builds a per-booking option
 * list that routes to editing, printing, mail, history, NFC card linking, placing, closing or a
 * level change. A level change first looks up the open service, then runs a level update task;
 * when the new level is FINISHED, a sale method is picked, a note is inserted and the order screen
 * is opened. Row clicks, long clicks and successful level changes are reported back through
 * clickAdapterListener.
 */
package com.evvador.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.BookingActivity;
import com.evvador.activities.DragActivity;
import com.evvador.activities.TakeNoteActivity;
import com.evvador.asynctask.UpdateDataLevelTask;
import com.evvador.asynctask.multipos.GetServiceTask;
import com.evvador.asynctask.multipos.InsertNoteTask;
import com.evvador.datas.InfoNote;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.Service;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.bookings.Booking;
import com.evvador.datas.clients.Client;
import com.evvador.datas.list.ListDialogItem;
import com.evvador.datas.webshop.OrderLevel;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.CreateBookingDialog;
import com.evvador.dialogs.HistoryBookingDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.http.MyHttpConnectionError;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.manager.BookingMailManager;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.tools.DateFormatter;
import com.evvador.tools.Tools;
import com.evvador.tools.nfc.NfcCallback;
import com.evvador.tools.nfc.NfcManager;
import com.evvador.utility.AnalyticsManager;
import com.evvador.utility.ClickBookingAdapterListener;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.drawer_utility.MyIcons;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RecyclerView adapter whose row positions index into items, so positions stored in selectedItems
 * are only valid for the current filter.
 */
public class BookingAdapter extends RecyclerView.Adapter<BookingAdapter.ViewHolder> {

    private static final String TAG = "BookingAdapter";
    /**
     * allItems is the full loaded set and items is what is displayed; addItem, addAllItems and
     * clearAllItems change both together, and searchBooking rebuilds only items from allItems.
     */
    private final ArrayList<Booking> items, allItems;
    /**
     * Host activity, used for resources, dialogs, toasts and starting activities; some actions
     * also try to cast it to BookingActivity or DragActivity.
     */
    private final AppCompatActivity context;
    /**
     * Receives row clicks and long clicks by adapter position, and onLevelChange after a level
     * update returns a result.
     */
    private final ClickBookingAdapterListener clickAdapterListener;
    /**
     * Keys are positions in items, not bookings. Unselected entries are deleted, so size() equals
     * the number of checked rows. searchBooking clears them when it rebuilds items.
     */
    private final SparseBooleanArray selectedItems;
    /**
     * Layout resource inflated for every row, so the same adapter can drive different row layouts;
     * views missing from a layout must be handled, as booking_location is.
     */
    private final int adapterBookingLayout;
    /**
     * Looked up once in the constructor from the merchant's people and table attribute ids; either
     * may be null, and binding then omits that label.
     */
    private final InfoNote tableInfoNote, peopleInfoNote;

    public BookingAdapter(AppCompatActivity context, int adapterBookingLayout, ClickBookingAdapterListener clickAdapterListener) {
        this.context = context;
        this.clickAdapterListener = clickAdapterListener;
        // Both attribute lookups run once here, so a later change to the merchant's attribute ids
        // is not reflected until a new adapter is built.
        this.peopleInfoNote = MyApplication.getInstance().getDatabase().infoNoteHelper.getInByID(MerchantAccount.Companion.getInstance().getID_PeopleAttribute());
        this.tableInfoNote = MyApplication.getInstance().getDatabase().infoNoteHelper.getInByID(MerchantAccount.Companion.getInstance().getID_TableAttribute());
        items = new ArrayList<>();
        allItems = new ArrayList<>();
        this.adapterBookingLayout = adapterBookingLayout;
        selectedItems = new SparseBooleanArray();
    }

    /**
     * Case-insensitive prefix match on the client's first or last name, with both sides
     * upper-cased in Locale.ROOT. For example, the query "du" keeps a client whose last name is
     * "Dupont" but drops one named "Edu". An empty query restores every booking.
     */
    public void searchBooking(String query) {
        Debug.d(TAG, "searchBooking = " + query);
        Debug.d(TAG, "allItems = " + allItems.size());
        items.clear();
        // Selections are cleared because they are keyed by position, and rebuilding items moves
        // bookings to different positions.
        selectedItems.clear();

        if (query.isEmpty()) {
            items.addAll(allItems);
        }
        else {
            for(Booking Booking : allItems) {
                Debug.d(TAG, "getFirstName = " + Booking.getClient().getFirstName());
                Debug.d(TAG, "getLastName = " + Booking.getClient().getLastName());
                Debug.d(TAG, "getFullName = " + Booking.getClient().getFullName());
                // getFirstName and getLastName are called without a null check, so every booking
                // in allItems is expected to carry a client with both names set.
                if (Booking.getClient().getFirstName().toUpperCase(Locale.ROOT).startsWith(query.toUpperCase(Locale.ROOT))
                        || Booking.getClient().getLastName().toUpperCase(Locale.ROOT).startsWith(query.toUpperCase(Locale.ROOT)) ){
                    items.add(Booking);
                }
            }
        }
        // A full refresh is needed because both the row set and the cleared selection change at
        // once.
        notifyDataSetChanged();
    }

    /**
     * Appends to both lists without notifying the RecyclerView; the caller must trigger a refresh
     * for the new row to appear.
     */
    public void addItem(Booking booking) {
        Debug.d(TAG, "addItem() is called");
        items.add(booking);
        allItems.add(booking);
    }

    /**
     * Same as addItem for a batch: both lists grow in the given order, and no notify call is made
     * here.
     */
    public void addAllItems(ArrayList<Booking> bookings) {
        Debug.d(TAG, "addAllItems = " + bookings.size());
        items.addAll(bookings);
        allItems.addAll(bookings);
    }

    /**
     * Empties both lists but leaves selectedItems and the view untouched; the caller is expected
     * to refresh and clear selections.
     */
    public void clearAllItems() {
        Debug.d(TAG, "clearAllItems() is called");
        items.clear();
        allItems.clear();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the configured row layout without attaching it, as RecyclerView requires; views
        // are looked up once in the ViewHolder.
        View v = LayoutInflater.from(parent.getContext()).inflate(adapterBookingLayout, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Prints one booking by wrapping it in a one-element list; the print service is started first
     * and the list is handed over in its ready callback. A null booking is ignored.
     */
    public void print(Booking booking) {
        if (booking == null)
            return;
        ArrayList<Booking> list = new ArrayList<>();
        list.add(booking);
        PrintServiceManager.Companion.getInstance().startService(context.getApplicationContext(), service -> {
            service.booking(list);
        });
    }

    /**
     * Prints every checked row in position order; with nothing checked, the user is shown a toast
     * and no service is started.
     */
    public void printMultiple() {
        ArrayList<Booking> list = getSelectedPositions();
        if (list.size() == 0) {
            Toast.makeText(context, R.string.select_an_booking, Toast.LENGTH_LONG).show();
            return;
        }
        PrintServiceManager.Companion.getInstance().startService(context.getApplicationContext(), service -> {
            service.booking(list);
        });
    }

    /**
     * Finds the position of the first booking scheduled after the current time
     * @return the position of that booking, or 0 if none
     * @throws JSONException
     * @throws ParseException
     */
    public int getNextHour() throws JSONException, ParseException {
        // Compared against each row's combined date_execution and hour_execution. For example, at
        // 14:00 with rows at 12:00, 13:30 and 15:00, index 2 is returned. Rows are scanned in list
        // order, so the result is only the earliest upcoming booking when items is sorted by time.
        Calendar currentCalendar = Calendar.getInstance();
        if (items != null){
            for (int i = 0; i < items.size(); i++) {
                JSONObject ticket = items.get(i);
                // Rows lacking either field are skipped rather than failing; a value that
                // DateFormatter cannot parse throws ParseException out to the caller.
                if (ticket.has("date_execution") && ticket.has("hour_execution")) {
                    Calendar cal1 = Calendar.getInstance(Locale.getDefault());
                    cal1.setTime(DateFormatter.parse(DateFormatter.DATETIME, ticket.getString("date_execution") + " " + ticket.getString("hour_execution")));
                    if (cal1.after(currentCalendar)) {
                        Debug.d(TAG, "getNextHour = " + i);
                        return i;
                    }
                }
            }
        }
        Debug.d(TAG, "getNextHour not found");
        return 0;
    }

    /**
     * Fills one row from the booking's JSON fields. A missing key raises JSONException, which
     * stops binding at that point and is only logged, so later fields keep whatever a recycled
     * holder last showed.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position is read from the holder and captured by the click lambdas below, so clicks
        // report the row position at bind time.
        final int POS = holder.getAdapterPosition();
        try {
            final JSONObject ticketJSONObject = items.get(POS);
            // The activated state mirrors selectedItems, and the branch below turns it into a grey
            // background plus the checked marker; toggleSelection's notifyItemChanged re-runs
            // this.
            holder.itemView.setActivated(selectedItems.get(POS, false));

            if (holder.itemView.isActivated()) {
                holder.booking_item.setBackgroundColor(context.getResources().getColor(R.color.grey));
                holder.linearLayoutChecked.setVisibility(View.VISIBLE);
            } else {
                holder.booking_item.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.linearLayoutChecked.setVisibility(View.GONE);
            }

            final String reference = "#" + ticketJSONObject.getString("reference");
            String commentBooking = ticketJSONObject.getString("comment");
            // The raw people count gets the people attribute's name appended, so a count of 4 with
            // an attribute named "Guests" shows "4 Guests" (upper-cased later).
            String people = ticketJSONObject.getString("n_people");
            if (peopleInfoNote != null) {
                people += " " + peopleInfoNote.getName();
            }

            String hour = ticketJSONObject.getString("hour_execution");
            try {
                // The stored hour is parsed with HOUR_PATTERN and reformatted with
                // HOUR_PATTERN_SHORT; if parsing fails, the raw string is shown instead and the
                // error is only logged.
                Date d = new SimpleDateFormat(Tools.HOUR_PATTERN, Locale.getDefault()).parse(hour);
                if (d != null) {
                    hour = Tools.secondsToString(d.getTime(), Tools.HOUR_PATTERN_SHORT).toUpperCase();
                }
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }

            final String clientName = ticketJSONObject.getJSONObject("client").getString("fullname");
            final String serviceName = ticketJSONObject.getJSONObject("booking_service").getString("name");
            final long idBooking = ticketJSONObject.getLong("id");
            final int idLevel = ticketJSONObject.getJSONObject("booking_level").getInt("id");
            final String levelName = ticketJSONObject.getJSONObject("booking_level").getString("name");
            final String color = ticketJSONObject.getJSONObject("booking_level").getString("color");
            // already_payed is read as a string and parsed, so a non-numeric value throws
            // NumberFormatException, which the JSONException handler does not catch.
            final float alreadyPayed = Float.parseFloat(ticketJSONObject.getString("already_payed"));

            holder.booking_reference.setText(reference.toUpperCase());
            // For finished bookings, the note linked to the booking adds a second line: the table
            // number when it is positive, otherwise the note's service text. For example, table 7
            // with a table attribute named "Table" appends "Table 7".
            if (idLevel == Booking.FINISHED && tableInfoNote != null){;
                NoteTicket ticket = MyApplication.getInstance().getDatabase().sharedNoteHelper.getByIdBooking(idBooking);
                if (ticket != null) {
                    if (ticket.getNTable() > 0) {
                        people += "\n" + tableInfoNote.getName() + " " + ticket.getNTable();
                    }
                    else {
                        people += "\n" + ticket.getrServiceNote();
                    }
                }
            }

            // Deposit
            holder.booking_deposit.setVisibility(View.GONE);
            if (alreadyPayed > 0f) {
                holder.booking_deposit.setVisibility(View.VISIBLE);
                holder.booking_deposit.setText(String.format("%s : %s%s", context.getString(R.string.already_payed), Tools.roundDecimals(context, alreadyPayed), MerchantAccount.Companion.getInstance().currency.getSymbol()));
            }


            // The date gets the same treatment as the hour: parsed with DATE_PATTERN, reformatted
            // with STRING_DATE_PATTERN, and left raw if parsing fails.
            String date = ticketJSONObject.getString("date_execution");
            try {
                Date d = new SimpleDateFormat(Tools.DATE_PATTERN, Locale.getDefault()).parse(date);
                if (d != null) {
                    date = Tools.secondsToString(d.getTime(), Tools.STRING_DATE_PATTERN).toUpperCase();
                }
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }

            // The line reads as date, hour, then " / " and the service name, all upper-cased.
            holder.booking_hour.setText(String.format("%s %s", date.toUpperCase(), hour.toUpperCase()) + " / " + serviceName.toUpperCase());
            holder.booking_people.setText(people.toUpperCase());
            holder.booking_level.setText(levelName.toUpperCase());
            holder.booking_client.setText(clientName.toUpperCase());
            ArrayList<String> phones = new ArrayList<>();
            // Each non-empty phone field is collected, so one number shows alone and two are
            // joined as "A / B"; with none, the phone view is hidden.
            if (!ticketJSONObject.getJSONObject("client").getString("phone").isEmpty()) {
                phones.add(ticketJSONObject.getJSONObject("client").getString("phone"));
            }
            if (!ticketJSONObject.getJSONObject("client").getString("phone_2").isEmpty()) {
                phones.add(ticketJSONObject.getJSONObject("client").getString("phone_2"));
            }

            if (phones.isEmpty()) {
                holder.booking_client_phone.setVisibility(View.GONE);
            }
            else {
                holder.booking_client_phone.setText(Tools.implode(" / ", phones));
                holder.booking_client_phone.setVisibility(View.VISIBLE);
            }

            // The round_corner drawable is tinted with the level's color string via SRC_ATOP, so
            // the badge takes the level color while keeping its shape.
            Drawable roundCornerRec = ResourcesCompat.getDrawable(context.getResources(), R.drawable.round_corner, null);;
            roundCornerRec.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
            holder.booking_level.setBackground(roundCornerRec);
            holder.booking_level.setTextColor(Color.WHITE);

            // booking_location exists only in some row layouts, so this is skipped entirely when
            // the inflated layout lacks that view.
            if (holder.booking_location != null) {
                // Location names from the locations array are joined with ", " on a dark tinted
                // badge; an empty array hides the badge.
                if (ticketJSONObject.getJSONArray("locations").length() > 0) {
                    holder.booking_location.setVisibility(View.VISIBLE);
                    Drawable roundCorner = ResourcesCompat.getDrawable(context.getResources(), R.drawable.round_corner, null);
                    roundCorner.setColorFilter(context.getResources().getColor(R.color.customColorDark2), PorterDuff.Mode.SRC_ATOP);
                    holder.booking_location.setBackground(roundCorner);
                    holder.booking_location.setTextColor(Color.WHITE);
                    holder.booking_location.setText(Tools.implode(", ", ticketJSONObject.getJSONArray("locations")));
                }
                else {
                    holder.booking_location.setVisibility(View.GONE);
                }
            }

            if (commentBooking.isEmpty()) {
                holder.booking_comment.setVisibility(View.GONE);
            }
            else {
                holder.booking_comment.setText(commentBooking.toUpperCase());
                holder.booking_comment.setVisibility(View.VISIBLE);
            }

            // view click event
            holder.booking_item.setOnClickListener(view -> clickAdapterListener.onRowClicked(POS));
            // Returning true consumes the long press so that a normal click does not also fire.
            holder.booking_item.setOnLongClickListener(view -> {
                clickAdapterListener.onRowLongClicked(POS);
                return true;
            });
        }
        catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Equals the number of checked rows because toggleSelection deletes unchecked keys instead of
     * storing false.
     */
    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Returns the lowest checked position, or -1 when nothing is checked; only positions below
     * getItemCount are scanned.
     */
    public int getSelectedPosition() {
        for (int i = 0; i < getItemCount(); i++) {
            if (selectedItems.get(i, false)) {
                Debug.d(TAG, "getSelectedPosition() is called = " + i);
                return i;
            }
        }
        return -1;
    }

    /**
     * When hosted in BookingActivity, opens CreateBookingDialog for the booking. The DragActivity
     * cast is attempted after that regardless; in any other host it throws ClassCastException,
     * which is only logged.
     */
    public void editBooking(Booking booking) {
        try {
            if (context instanceof BookingActivity) {
                final FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
                CreateBookingDialog bookingAddDialog = new CreateBookingDialog(booking);
                bookingAddDialog.show(ft, "CreateBookingDialog");
            }
        }
        catch (ClassCastException classCastException) {
            Debug.e(TAG, "ClassCastException " + classCastException.getMessage());
        }
        try {
            ((DragActivity)context).swipeCreateModifyBooking(booking);
        }
        catch (ClassCastException classCastException) {
            Debug.e(TAG, "ClassCastException " + classCastException.getMessage());
        }
    }

    /**
     * Holds the row's views, looked up once per inflation; a view absent from the chosen layout
     * stays null, which is why binding checks booking_location.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView booking_reference, booking_deposit, booking_hour, booking_people, booking_location, booking_level, booking_client_phone, booking_client, booking_comment;
        public LinearLayout booking_item, linearLayoutChecked;
        /**
         * A separate public reference to the root view, which binding uses to toggle the activated
         * state.
         */
        public View itemView;

        public ViewHolder(View v) {
            super(v);
            itemView = v;
            booking_item = v.findViewById(R.id.booking_item);
            linearLayoutChecked =  v.findViewById(R.id.LinearLayoutChecked);
            booking_reference = v.findViewById(R.id.booking_reference);
            booking_hour = v.findViewById(R.id.booking_hour);
            booking_people = v.findViewById(R.id.booking_people);
            booking_location = v.findViewById(R.id.booking_location);
            booking_level = v.findViewById(R.id.booking_level);
            booking_client = v.findViewById(R.id.booking_client);
            booking_client_phone = v.findViewById(R.id.booking_client_phone);
            booking_comment = v.findViewById(R.id.booking_comment);
            booking_deposit = v.findViewById(R.id.booking_deposit);
        }
    }

    /**
     * Builds the option list from the booking's state and shows it titled with the booking
     * reference; each option's ListDialogItem chooses the action in onListItemClick below.
     */
    public void contextualMenu(Booking booking, Activity activity) {
        ArrayList<MyListDialog.MyListOption> options = new ArrayList<>();

        // Edit, level change, close and place are offered only for bookings that are neither
        // closed nor cancelled.
        if (!booking.isClosed() && !booking.isCancelled()) {
            options.add(new MyListDialog.MyListOption(ListDialogItem.CONTEXT_BOOKING_EDIT, context.getString(R.string.edit), null, MyIcons.Companion.getEdit()));
            options.add(new MyListDialog.MyListOption(ListDialogItem.CONTEXT_BOOKING_CHANGE_LEVEL, context.getString(R.string.booking_state), null, MyIcons.Companion.getFlag()));

            // Closing is offered only for accepted bookings.
            if (booking.isAccepted()) {
                options.add(new MyListDialog.MyListOption(ListDialogItem.CONTEXT_BOOKING_CLOSE, context.getString(R.string.close_booking), context.getString(R.string.close_booking_desc), MyIcons.Companion.getCheck()));
            }
            // The cast serves as a type test: the place option is added only when the given
            // activity is a DragActivity, and otherwise the exception is logged and the option is
            // skipped.
            try {
                ((DragActivity) activity).getApplicationContext();
                options.add(new MyListDialog.MyListOption(ListDialogItem.CONTEXT_BOOKING_PLACE_LOCATION, context.getString(R.string.place_booking), context.getString(R.string.place_booking_desc), MyIcons.Companion.getMap()));
            }
            catch (Exception e) {
                Debug.e("DragActivity", "Exception = " + e.getMessage());
            }
        }
        // Print, mail and history are offered for every booking, whatever its state.
        options.add(new MyListDialog.MyListOption(ListDialogItem.CONTEXT_BOOKING_PRINT, context.getString(R.string.print), null, MyIcons.Companion.getPrint()));
        options.add(new MyListDialog.MyListOption(ListDialogItem.CONTEXT_BOOKING_MAIL, context.getString(R.string.send_by_mail), null, MyIcons.Companion.getEnvelope()));
        options.add(new MyListDialog.MyListOption(ListDialogItem.CONTEXT_BOOKING_HISTORY, context.getString(R.string.history), null, MyIcons.Companion.getHistory()));

        // The cashless card option appears only when cashless NFC is available and the client has
        // no reference yet.
        if (NfcManager.isCashlessNFCAvailable(context) && booking.getClient().getReference().isEmpty()) {
            options.add(new MyListDialog.MyListOption(ListDialogItem.CONTEXT_BOOKING_NFC_CARD, context.getString(R.string.cashless_card), null, MyIcons.Companion.getUserEdit()));
        }

        MyListDialog myListDialog = new MyListDialog(context, options) {
            @Override
            public void onListItemClick(ListDialogItem position) {
                // Each selected option runs its action against the booking this menu was built
                // for, except the level change, which goes through updateLevel.
                if (position.equals(ListDialogItem.CONTEXT_BOOKING_CHANGE_LEVEL)) {
                    updateLevel(booking);
                }
                else if (position.equals(ListDialogItem.CONTEXT_BOOKING_NFC_CARD)) {
                    onNfcButton(booking);
                }
                else if (position.equals(ListDialogItem.CONTEXT_BOOKING_EDIT)) {
                    editBooking(booking);
                }
                else if (position.equals(ListDialogItem.CONTEXT_BOOKING_PRINT)) {
                    print(booking);
                }
                else if (position.equals(ListDialogItem.CONTEXT_BOOKING_MAIL)) {
                    new BookingMailManager(BookingAdapter.this.context, booking).sendMail();
                }
                else if (position.equals(ListDialogItem.CONTEXT_BOOKING_HISTORY)) {
                    try {
                        new HistoryBookingDialog(BookingAdapter.this.context, booking.getId()).show();
                    }
                    catch (JSONException jsonException) {
                        Debug.e("MyDialog", "JSONException " + jsonException.getMessage());
                    }
                }
                else if (position.equals(ListDialogItem.CONTEXT_BOOKING_PLACE_LOCATION)) {
                    try {
                        ((DragActivity)activity).placeBooking(booking);
                    }
                    catch (Exception e) {
                        Debug.e(TAG, "Exception = " + e.getMessage());
                    }
                }
                else if (position.equals(ListDialogItem.CONTEXT_BOOKING_CLOSE)) {
                    try {
                        ((DragActivity)activity).createNoteFromBooking(booking);
                    }
                    catch (Exception e) {
                        Debug.e(TAG, "Exception updateLevelTo = " + e.getMessage());
                        // Without a DragActivity host, closing falls back to finishing the booking
                        // this menu was opened for.
                        updateLevelTo(Booking.FINISHED, "", 0, Collections.singletonList(booking));
                    }
                }
            }
            // Options here are matched by ListDialogItem, so this int overload has nothing to
            // handle.
            @Override
            public void onListItemClick(int position) {
            }
        };
        myListDialog.setTitle(context.getString(R.string.booking));
        myListDialog.setSubTitle("#" + booking.getReference());
        myListDialog.show();
    }

    /**
     * Starts an NFC read; a non-empty card value becomes the client's new reference, while an
     * empty read or a failure does nothing.
     */
    private void onNfcButton(Booking booking) {
        Debug.d(TAG, "onNfcButton() is called");
        NfcCallback nfcCallback = new NfcCallback() {
            @Override
            public void onSuccess(String cardRead) {
                Debug.d(TAG, "cardRead = " + cardRead);
                if (!cardRead.isEmpty()) {
                    updateClientReference(booking, cardRead);
                }
            }
            @Override
            public void onFailed() {
            }
        };

        NfcManager.execute(context, nfcCallback);
    }

    /**
     * Sends the card value to the API as the client's reference, with a progress dialog shown
     * while the request runs.
     */
    private void updateClientReference(Booking booking, String reference) {
        Debug.d(TAG, "updateClientReference = " + reference);

        new ApiFulleAppsAsyncTask(context) {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    Debug.d("ApiFulleAppsAsyncTask", "result = " + result);
                    // A positive code means success: the returned client replaces the booking's
                    // client and is stored locally, and the menu is reopened with the adapter's
                    // own context as the activity, so its option list is rebuilt from the updated
                    // client.
                    if (result.getInt("code") > 0) {
                        Client client = new Client(result.getJSONObject("object"));
                        MyApplication.getInstance().getDatabase().clientHelper.insert(client);
                        booking.setClient(client);
                        contextualMenu(booking, BookingAdapter.this.context);
                    }
                    else {
                        // A zero or negative code shows the server's message, mapped through
                        // getErrorClientAPI, in an error alert.
                        AlertView.showAlert(
                                BookingAdapter.this.context.getString(R.string.error),
                                MyHttpConnectionError.getErrorClientAPI(BookingAdapter.this.context, result.getString("message")),
                                BookingAdapter.this.context,
                                null);
                    }
                }
                catch (Exception e) {
                    Debug.e("ApiFulleAppsAsyncTask", "Exception " + e.getMessage());
                    new MyAlertDialog(
                            null,
                            BookingAdapter.this.context.getString(R.string.error_retry),
                            BookingAdapter.this.context,
                            null).show();
                }
            }

            @Override
            public void onError() {
            }
        }.executeRoutine(
                new ApiFulleApps(context).updateClientReference(booking.getClient().getId(), reference),
                new ProgressDialog(context, context.getString(R.string.synchronization_in_progress))
        );
    }

    /**
     * Returns the booking at a position in items, the filtered list, not in allItems.
     */
    public Booking getPosition(int pos) {
        return items.get(pos);
    }

    /**
     * Flips the checked state of one row and returns the new state, deleting the key when
     * unchecking so that size() stays equal to the checked count. Only that row is redrawn.
     */
    public boolean toggleSelection(int pos) {
        boolean checked;
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
            checked = false;
        } else {
            selectedItems.put(pos, true);
            checked = true;
        }
        notifyItemChanged(pos);
        return checked;
    }

    /**
     * Opens the level picker. The ticket argument is only used for the cancelled check; the update
     * itself applies to the checked rows, read by getSelectedPositions.
     */
    public void updateLevel(Booking ticket) {
        Debug.d(TAG, "updateLevel() is called");
        // With more than one checked row the picker is in multiple mode, and getDefaultLevels
        // receives that flag.
        boolean multiple = getSelectedItemCount() > 1;
        // A lone cancelled booking gets no picker; in multiple mode, cancelled bookings are
        // skipped later in updateLevelTo.
        if (!multiple && ticket.isCancelled())
            return;

        final ArrayList<OrderLevel> bookingLevels = Booking.getDefaultLevels(multiple);
        ArrayList<MyListDialog.MyListOption> options  = new ArrayList<>();

        for(int i = 0; i < bookingLevels.size(); i++) {
            // FINISHED is left out of the picker; finishing goes through the close option instead.
            // Each option's id is its index in bookingLevels.
            if (bookingLevels.get(i).getId() != Booking.FINISHED) {
                options.add(new MyListDialog.MyListOption(i, bookingLevels.get(i).getName(), null, null));
            }
        }

        MyListDialog myListDialog = new MyListDialog(context, options) {
            @Override
            public void onListItemClick(int position) {
                final long levelToPass = bookingLevels.get(position).getId();
                // A cancellation first asks for a motif from BookingActivity's list and then a
                // comment; the motif list position is passed as the motif id.
                if (levelToPass == Booking.CANCELLED) {
                    MyListDialog myListDialog = new MyListDialog(BookingAdapter.this.context, BookingActivity.getMotifList(BookingAdapter.this.context))
                    {
                        @Override
                        public void onListItemClick(int position) {
                            promptLevelTo(levelToPass, position);
                        }
                        @Override
                        public void onListItemClick(ListDialogItem position) {

                        }
                    };
                    myListDialog.setTitle(BookingAdapter.this.context.getString(R.string.cancel_1));
                    myListDialog.show();
                }
                else if (levelToPass == Booking.FINISHED) {
                    updateLevelTo(levelToPass, "", 0);
                }
                else
                    promptLevelTo(levelToPass, 0);
            }
            @Override
            public void onListItemClick(ListDialogItem position) {

            }
        };
        myListDialog.setTitle(context.getString(R.string.booking_state));
        myListDialog.show();
    }

    /**
     * Asks for a free-text comment, then applies the level with that comment and motif to the
     * checked rows.
     */
    private void promptLevelTo(final long levelToPass, final int motif) {

        PromptDialog promptDialog = new PromptDialog(context, R.string.enter_comment, "", 1, 0) {
            @Override
            public boolean onOkClicked(String input, boolean isDataDecimal) {
                updateLevelTo(levelToPass, input, motif);
                return true;
            }
        };
        promptDialog.show();
    }

    /**
     * Collects the bookings of the checked rows in ascending position order; positions at or past
     * getItemCount are ignored.
     */
    private ArrayList<Booking> getSelectedPositions() {
        ArrayList<Booking> selectedBookings = new ArrayList<>();

        for (int i = 0; i < getItemCount(); i++) {
            if (selectedItems.get(i, false)) {
                selectedBookings.add(items.get(i));
            }
        }
        Debug.d(TAG, "getSelectedPositions / size = " + selectedBookings.size());
        return selectedBookings;
    }

    /**
     * Convenience form that applies the level to the currently checked rows.
     */
    private void updateLevelTo(final long level, String comment, int idMotifCancelled) {
        updateLevelTo(level, comment, idMotifCancelled, getSelectedPositions());
    }

    /**
     * Each booking is handled on its own: every non-cancelled booking gets its own service lookup
     * with a progress dialog, then its own level update request, so several bookings produce
     * several request chains.
     */
    private void updateLevelTo(final long level, String comment, int idMotifCancelled, List<Booking> selectedBookings) {
        Debug.d(TAG, "updateLevelTo() is called");

        for (Booking booking : selectedBookings) {
            Debug.d(TAG, "getSelectedPosition " +booking.getReference());
            if (booking.isCancelled())
                continue;

            // Sans service ouvert, la réservation ne peut pas être terminée
            new GetServiceTask(new ProgressDialog(context, context.getString(R.string.is_handling))) {
                @Override
                public void onSuccess(Service service) {
                    Debug.d(TAG, "GetServiceTask onSuccess");

                    // Only finishing needs the open service; without one, an error is shown and
                    // this booking is left unchanged, while other levels proceed with a null
                    // service.
                    if (level == Booking.FINISHED) {
                        Debug.e(TAG, "level == Booking.FINISHED");
                        if (service == null) {
                            AlertView.showError(R.string.error_open_service, BookingAdapter.this.context);
                            return;
                        }
                    }
                        new UpdateDataLevelTask(BookingAdapter.this.context, booking.getId(), level, comment, UpdateDataLevelTask.TYPE_BOOKING, idMotifCancelled, null, new ProgressDialog(BookingAdapter.this.context, null)) {
                            @Override
                            public void onPostRequest(JSONObject result) {
                                // A null result means the update did not succeed, so neither the
                                // listener nor the sale method step runs.
                                if (result != null) {
                                    clickAdapterListener.onLevelChange();

                                    // si la réservation est terminée, on choisit le mode de vente de la note
                                    if (level == Booking.FINISHED) {
                                        chooseSaleMethod(service, booking);
                                    }
                                }
                            }
                        }.execute();
                }
                @Override
                public void onError(String error) {

                }
            }.launch(context);
        }
    }

    /**
     * With exactly one sale method enabled in billing, it is used directly. Otherwise each method
     * is listed with its index as the option id, so choosing the third of three passes
     * saleMethods.get(2). An empty list shows an empty picker.
     */
    private void chooseSaleMethod(Service service, Booking booking) {

        final List<SaleMethod> saleMethods = MyApplication.getInstance().getDatabase().saleMethodHelper.getEnabledInBilling();
        if (saleMethods.size() == 1) {
            launchNoteActivity(service, booking, saleMethods.get(0));
        }
        else {
            ArrayList<MyListDialog.MyListOption> options  = new ArrayList<>();
            for (int i = 0; i < saleMethods.size(); i++) {
                options.add(new MyListDialog.MyListOption(i, saleMethods.get(i).getName(), null, null));
            }

            MyListDialog myListDialog = new MyListDialog(context, options) {
                @Override
                public void onListItemClick(int position) {
                    launchNoteActivity(service, booking, saleMethods.get(position));
                }
                @Override
                public void onListItemClick(ListDialogItem position) {

                }
            };
            myListDialog.setTitle(context.getString(com.evvador.R.string.new_note));
            myListDialog.show();
        }
    }

    /**
     * Creates the note for the booking with the chosen sale method and service, copies each
     * booking location name into the note's locations, then inserts it.
     */
    private void launchNoteActivity(Service service, Booking booking, SaleMethod method) {
        final NoteTicket ticketToEdit = booking.createNote(context, method, service);
        try {
            // Locations are copied only when the note has a locations holder; otherwise this is
            // just logged and the note is inserted without them.
            if (ticketToEdit.getLocations() != null) {
                if (booking.getJSONArray("locations").length() > 0) {
                    for (int i = 0; i < booking.getJSONArray("locations").length(); i++) {
                        ticketToEdit.getLocations().addValue(booking.getJSONArray("locations").getString(i));
                    }
                }
            }
            else {
                Debug.e(TAG, "ticketToEdit.getLocations() == null");
            }
        }
        catch (JSONException jsonException) {
            Debug.e(TAG, "JSONException");
        }

        new InsertNoteTask(new ProgressDialog(context, context.getString(R.string.is_handling)), true, false) {
            @Override
            public void onSuccess(NoteTicket noteTicket) {
                AnalyticsManager.INSTANCE.addCustomAnalytic(BookingAdapter.this.context, "note", "booking_affect");
                Debug.d(TAG, "InsertNoteTask onSuccess");
                Debug.d(TAG, "getIdNote " + noteTicket.idNote);

                // On emmène directement l'utilisateur sur la commande
                Intent i = new Intent(BookingAdapter.this.context, TakeNoteActivity.class);
                i.putExtra("NOTE", noteTicket.idNote);
                i.putExtra("SALE_METHOD", noteTicket.getSaleMethod().getId());
                BookingAdapter.this.context.startActivity(i);
            }
            @Override
            public void onError() {
                Debug.d(TAG, "InsertNoteTask onError");
                // The toast uses the application context, so it does not depend on the activity's
                // window.
                Toast.makeText(BookingAdapter.this.context.getApplicationContext(), BookingAdapter.this.context.getString(R.string.error_retry), Toast.LENGTH_LONG).show();
            }
        }.launch(context, ticketToEdit);
    }

    /**
     * Unchecks every row and redraws all of them, since any visible row may have been showing the
     * activated state.
     */
    public void clearSelections() {
        Debug.d(TAG, "clearSelections() is called");
        selectedItems.clear();
        notifyDataSetChanged();
    }
}
