/*
 * Keeps the booking as the JSON object itself: getters read its keys with opt calls and setters
 * write them back with put, so the object can be sent as it stands. Only the client is also held
 * in a field, which getClient parses lazily and setClient keeps in step. Start and end times are
 * split over date_execution, hour_execution and hour_end, and the id of booking_level is matched
 * against the four constants to tell the booking's state.
 */
package com.evvador.datas.bookings;

import android.content.Context;

import com.evvador.R;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.Service;
import com.evvador.datas.clients.Client;
import com.evvador.datas.webshop.OrderLevel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A table booking, kept as the JSON object /bookings sends: id, reference, n_people, comment,
 * date_execution ("yyyy-MM-dd"), hour_execution and hour_end ("HH:mm:ss"), client,
 * booking_service {id, name}, booking_level {id, name, color} and locations (table numbers).
 */
public class Booking extends JSONObject {
    /**
     * Ids of booking_level; getBookingLevel and the is* tests compare against them, and
     * getDefaultLevels offers them as choices.
     */
    public static final int WAITING = 0;
    public static final int ACCEPTED = 1;
    public static final int CANCELLED = -1;
    public static final int FINISHED = 2;

    private static final String DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss";

    private Client client;

    public Booking(String json) throws JSONException {
        super(json);
    }

    /** A booking being made for an offer's slot; start and end are "yyyy-MM-ddTHH:mm:ss". */
    public Booking(long id, Client client, int nPeople, String comment, String startTime, String endTime, int serviceID) throws JSONException {
        // Fills the keys a new booking needs before the setters run: an empty reference, no tables
        // and the WAITING level, which has no name or colour.
        put("id", id);
        put("reference", "");
        put("locations", new JSONArray());
        put("booking_level", new JSONObject().put("id", WAITING));
        setClient(client);
        setN_people(nPeople);
        setComment(comment);
        setStartTime(startTime);
        setEndTime(endTime);
        setOfferId(serviceID);
    }

    /** The levels a booking can be put in; several bookings at once are not cancelled together. */
    public static ArrayList<OrderLevel> getDefaultLevels(boolean multiple) {
        // The labels come from the application instance, not from a caller's context, so the
        // method needs no Context argument.
        Context context = com.evvador.utility.MyApplication.getInstance();
        ArrayList<OrderLevel> levels = new ArrayList<>();
        levels.add(new OrderLevel(WAITING, context.getString(R.string.new_booking), "#FF9800"));
        levels.add(new OrderLevel(ACCEPTED, context.getString(R.string.accept), "#4CAF50"));
        // With multiple true the list holds three levels, WAITING, ACCEPTED and FINISHED, in that
        // order.
        if (!multiple) {
            levels.add(new OrderLevel(CANCELLED, context.getString(R.string.cancel_1), "#F44336"));
        }
        levels.add(new OrderLevel(FINISHED, context.getString(R.string.close_booking), "#607D8B"));
        return levels;
    }

    /** A note for the booking's party, in the given sale method and service. */
    public NoteTicket createNote(Context context, SaleMethod saleMethod, Service service) {
        // Copies only the party size and the booker onto the note; the client is null when the
        // booking has none.
        NoteTicket note = NoteTicket.newInstance(context, service, saleMethod, false);
        note.setNPeople(getN_people());
        note.setClient(context, getClient(), false);
        return note;
    }

    public long getId() {
        return optLong("id");
    }

    public String getReference() {
        return optString("reference");
    }

    /** The booker; a client the booking names only in part gets the parts it names. */
    public Client getClient() {
        // Once built, the client is cached: later reads ignore a "client" key changed through put,
        // and only setClient keeps both in step. A JSON null client gives null.
        if (client == null && optJSONObject("client") != null) {
            JSONObject json = optJSONObject("client");
            try {
                client = new Client(json);
            } catch (JSONException | RuntimeException e) {
                // When the full parse fails, keeps the id, names, company, mail and phones from
                // the JSON, each 0 or empty when missing, and leaves the rest empty or null.
                client = new Client(json.optLong("id"), 0, 0, false, json.optString("firstname"), json.optString("lastname"),
                        json.optString("society"), json.optString("mail"), "", json.optString("phone"), json.optString("phone_2"),
                        "", "", "", null, "", null);
            }
        }
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
        try {
            // A null client is written as JSONObject.NULL, so the key stays present and getClient
            // then returns null.
            put("client", client == null ? JSONObject.NULL : client.toJSON());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getN_people() {
        return optInt("n_people");
    }

    public void setN_people(int nPeople) {
        putValue("n_people", nPeople);
    }

    public String getComment() {
        return optString("comment");
    }

    public void setComment(String comment) {
        putValue("comment", comment);
    }

    public String getDateExecution() {
        return optString("date_execution");
    }

    public Calendar getDateCalendarExecution() {
        Calendar calendar = Calendar.getInstance();
        try {
            // optString gives an empty string when the key is missing, which parse rejects, so the
            // calendar keeps the current time.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(getDateExecution()));
        } catch (ParseException e) {
            // No date yet: today.
        }
        return calendar;
    }

    /** "20:30" */
    public String getHourExecutionText() {
        String hour = optString("hour_execution");
        // A full "20:30:00" keeps its first five characters; a shorter or empty value is returned
        // unchanged.
        return hour.length() >= 5 ? hour.substring(0, 5) : hour;
    }

    public String getHourExecutionWithDate() {
        return getDateExecution() + "T" + optString("hour_execution");
    }

    public String getHourTerminatedWithDate() {
        return getDateExecution() + "T" + optString("hour_end");
    }

    public String getStartTime() {
        return getHourExecutionWithDate();
    }

    public void setStartTime(String startTime) {
        // A value without T stores the whole string as the date and an empty hour; parts after a
        // second T are ignored.
        String[] parts = startTime.split("T");
        putValue("date_execution", parts[0]);
        putValue("hour_execution", parts.length > 1 ? parts[1] : "");
    }

    public String getEndTime() {
        return getHourTerminatedWithDate();
    }

    public void setEndTime(String endTime) {
        // Only the hour is kept; getEndTime reuses date_execution, so the end is always read on
        // the start's date.
        String[] parts = endTime.split("T");
        putValue("hour_end", parts.length > 1 ? parts[1] : "");
    }

    /** The offer (booking service) the booking is made for. */
    public int getServiceID() {
        JSONObject service = optJSONObject("booking_service");
        return service == null ? 0 : service.optInt("id");
    }

    public String getServiceName() {
        JSONObject service = optJSONObject("booking_service");
        return service == null ? "" : service.optString("name");
    }

    public int getOfferId() {
        return getServiceID();
    }

    public void setOfferId(int offerId) {
        JSONObject service = optJSONObject("booking_service");
        try {
            // An existing booking_service is updated in place so its name survives; a new one gets
            // only the id.
            put("booking_service", (service == null ? new JSONObject() : service).put("id", offerId));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public OrderLevel getBookingLevel() {
        JSONObject level = optJSONObject("booking_level");
        // A booking without a level reads as WAITING with no name and black; a level without a
        // colour also gets black.
        return new OrderLevel(level == null ? WAITING : level.optLong("id"), level == null ? "" : level.optString("name"),
                level == null ? "#000000" : level.optString("color", "#000000"));
    }

    public boolean isAccepted() {
        return getBookingLevel().getId() == ACCEPTED;
    }

    public boolean isCancelled() {
        return getBookingLevel().getId() == CANCELLED;
    }

    public boolean isClosed() {
        return getBookingLevel().getId() == FINISHED;
    }

    private void putValue(String key, Object value) {
        // Turns put's checked JSONException into an unchecked one so the setters need no throws
        // clause.
        try {
            put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
