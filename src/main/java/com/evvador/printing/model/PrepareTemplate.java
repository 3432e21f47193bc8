/*
 * Builds a kitchen preparation ticket layout from a JSON template and prints its header and footer
 * sections through a PrinterManager. The constructor turns named JSON entries into
 * PrepareTemplateItem formats, which the getters expose, and collects the optional header and
 * footer item lists. One of the setDatas overloads, given an Order or a NoteTicket, fills a set of
 * text fields kept on the instance. handle then walks the chosen section and gives each item the
 * field that matches its type. These text fields persist between calls, so handle prints whatever
 * the most recent setDatas calls left in them.
 */
package com.evvador.printing.model;

import android.content.Context;

import com.evvador.R;
import com.evvador.datas.InfoNote;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.Order;
import com.evvador.printing.manager.PrinterManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PrepareTemplate {

    public static final String TAG = "PrepareTemplate";

    /**
     * Picks which item list handle prints: HEADER prints the header list and FOOTER prints the
     * footer list.
     */
    public enum PrepareTemplateSections {
        HEADER,
        FOOTER
    }

    private final Context ctx;
    private final PrepareTemplateItem title;
    private final PrepareTemplateItem kitchenLevelClaimed;
    private final PrepareTemplateItem orderableInformation;
    private final PrepareTemplateItem orderableComment;
    private final PrepareTemplateItem orderable;
    private final PrepareTemplateItem orderableSended;
    private final PrepareTemplateItem orderableAttribute;
    private final PrepareTemplateItem orderableSuffix;
    /**
     * Holds one "name : value" string per attribute line. Each setDatas call replaces the whole
     * list, so an attributes item in a section prints once per entry.
     */
    private ArrayList<String> lineAttributes;
    /**
     * The constructor defaults are 5 for paddingTop and 3 for paddingBottom. A template value
     * replaces them only when the key holds an int. In this class they are only read through the
     * getters.
     */
    private int paddingTop;
    private int paddingBottom;
    private PrepareTemplateItem kitchenLevelSended;

    private final ArrayList<PrepareTemplateItem> header;
    private final ArrayList<PrepareTemplateItem> footer;
    /**
     * These line fields start empty and are only changed by setDatas. A field that a given
     * overload does not assign keeps its earlier value.
     */
    private String lineOperator = "";
    private String lineTable = "";
    private String linePeople = "";
    private String lineComment = "";
    private String lineDate = "";
    private String lineSaleMethod = "";
    private String lineClientName = "";
    private String lineClientAddress = "";
    private String lineClientPostal = "";
    private String lineClientPhones = "";
    private String lineOrderForWhen = "";

    /**
     * The eight entries read directly with getJSONObject, from title through orderable_suffix, are
     * required: if any is missing, the JSONException leaves the constructor. Padding,
     * kitchen_level_sended, header and footer are optional; when they fail, the error is logged
     * and the default is kept.
     */
    public PrepareTemplate(Context context, JSONObject jsonObject) throws JSONException {
        this.ctx = context;
        this.title = new PrepareTemplateItem(jsonObject.getJSONObject("title"));
        this.kitchenLevelClaimed = new PrepareTemplateItem(jsonObject.getJSONObject("kitchen_level"));
        this.orderableInformation = new PrepareTemplateItem(jsonObject.getJSONObject("orderable_information"));
        this.orderableComment = new PrepareTemplateItem(jsonObject.getJSONObject("orderable_comment"));
        this.orderable = new PrepareTemplateItem(jsonObject.getJSONObject("orderable"));
        this.orderableSended = new PrepareTemplateItem(jsonObject.getJSONObject("orderable_sended"));
        this.orderableAttribute = new PrepareTemplateItem(jsonObject.getJSONObject("orderable_attribute"));
        this.orderableSuffix = new PrepareTemplateItem(jsonObject.getJSONObject("orderable_suffix"));
        this.lineAttributes = new ArrayList<>();
        this.paddingTop = 5;
        try {
            this.paddingTop = jsonObject.getInt("padding_top");
        } catch (JSONException exception) {
            Debug.e(TAG, "JSONException " + exception.getMessage());
        }
        this.paddingBottom = 3;
        try {
            this.paddingBottom = jsonObject.getInt("padding_bottom");
        } catch (JSONException exception) {
            Debug.e(TAG, "JSONException " + exception.getMessage());
        }
        // Falls back to the claimed level when no dedicated entry exists
        this.kitchenLevelSended = this.kitchenLevelClaimed;
        try {
            // The debug log reads kitchen_level_sended as well. When the key is missing it throws
            // here, before the assignment below, and lands in the same catch, so the fallback is
            // kept.
            if (Debug.debug)
                Debug.d(TAG, "kitchen_level_sended = " + jsonObject.getJSONObject("kitchen_level_sended"));
            this.kitchenLevelSended = new PrepareTemplateItem(jsonObject.getJSONObject("kitchen_level_sended"));
        } catch (JSONException exception) {
            Debug.e(TAG, "JSONException " + exception.getMessage());
        }

        this.header = new ArrayList<>();
        try {
            // Expects the header as an object with a "list" array. If one element fails to parse,
            // the items already added stay and the rest are dropped. A missing header leaves the
            // list empty, so handle prints nothing for that section.
            for (int i = 0; i < jsonObject.getJSONObject("header").getJSONArray("list").length(); i++) {
                this.header.add(new PrepareTemplateItem(jsonObject.getJSONObject("header").getJSONArray("list").getJSONObject(i)));
            }
        } catch (JSONException exception) {
            Debug.e(TAG, "JSONException " + exception.getMessage());
        }

        this.footer = new ArrayList<>();
        try {
            for (int i = 0; i < jsonObject.getJSONObject("footer").getJSONArray("list").length(); i++) {
                this.footer.add(new PrepareTemplateItem(jsonObject.getJSONObject("footer").getJSONArray("list").getJSONObject(i)));
            }
        } catch (JSONException exception) {
            Debug.e(TAG, "JSONException " + exception.getMessage());
        }
    }

    /**
     * Reads the bundled asset in 8192-byte chunks and builds a template from it. Any exception,
     * such as a missing asset, invalid JSON or a missing required key, is logged and leaves the
     * result null, so callers must check for null.
     */
    public static PrepareTemplate getDefault(Context ctx) {
        PrepareTemplate template = null;
        String assetFileName = "prepare_config_default.json";
        try (InputStream is = ctx.getAssets().open(assetFileName)) {
            byte[] buffer = new byte[8192];
            int length;
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            String jsonString = os.toString();
            Debug.d(TAG, "file = " + jsonString);

            JSONObject jsonObject = new JSONObject(jsonString);

            template = new PrepareTemplate(ctx, jsonObject);
        } catch (Exception exception) {
            Debug.e(TAG, "Exception " + exception.getMessage());
        }
        return template;
    }

    public int getPaddingTop() {
        return this.paddingTop;
    }

    public int getPaddingBottom() {
        return this.paddingBottom;
    }

    public PrepareTemplateItem getTitle() {
        return this.title;
    }

    public PrepareTemplateItem getKitchenLevelClaimed() {
        Debug.d(TAG, "getKitchenLevelClaimed() is called");
        return this.kitchenLevelClaimed;
    }

    public PrepareTemplateItem getKitchenLevelSended() {
        Debug.d(TAG, "getKitchenLevelSended() is called");
        return this.kitchenLevelSended;
    }

    public PrepareTemplateItem getOrderable() {
        return this.orderable;
    }

    public PrepareTemplateItem getOrderableInformation() {
        return this.orderableInformation;
    }

    public PrepareTemplateItem getOrderableSended() {
        return this.orderableSended;
    }

    public PrepareTemplateItem getOrderableComment() {
        return this.orderableComment;
    }

    public PrepareTemplateItem getOrderableSuffix() {
        return this.orderableSuffix;
    }

    public PrepareTemplateItem getOrderableAttribute() {
        return this.orderableAttribute;
    }

    /**
     * Fills the header and footer fields from an order. lineOperator and linePeople are not
     * assigned here, so they keep whatever an earlier call set.
     */
    public void setDatas(Order order) {

        // The table line becomes the localized order label, a space, and the order reference.
        lineTable = ctx.getString(R.string.order) + " " + order.getOrderReference();

        lineAttributes = new ArrayList<>();
        if (order.getAttributes() != null)
            for (int i = 0; i < order.getAttributes().size(); i++) {
                InfoNote attribute = order.getAttributes().get(i);
                String name = attribute.getName();
                String value = attribute.getFirstValue();
                // Attributes whose first value is empty or only whitespace are skipped. For
                // example, name "Floor" with value "2" becomes the line "Floor : 2".
                if (!value.trim().isEmpty())
                    lineAttributes.add(name + " : " + value);
            }

        lineDate = "";
        try {
            // Parses the current time from Tools.now as yyyy-MM-dd HH:mm:ss, then reformats it in
            // the default locale as short weekday, day, short month, and HH:mm. If parsing fails,
            // lineDate stays empty.
            Date now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(Tools.now());
            if (now != null)
                lineDate = new SimpleDateFormat("EEE dd MMM", Locale.getDefault()).format(now) + " " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(now);
        } catch (ParseException e) {
            Debug.e(TAG, "ParseException", e);
        }

        lineSaleMethod = order.getSaleMethod().getName();

        lineComment = order.getComment();

        // With no client, the client fields are left as they were. The address and postal lines
        // are set only when the address is non-empty.
        if (order.getClient() != null) {
            lineClientName = order.getClient().toString().toUpperCase();
            if (!order.getClient().getAddress().isEmpty()) {
                lineClientAddress = order.getClient().getAddress().toUpperCase();
                lineClientPostal = order.getClient().getPostalCode().toUpperCase() + " " + order.getClient().getCity().toUpperCase();
            }


            // Each non-empty number is followed by a newline, mobile first. For example, mobile
            // "0611" with an empty phone gives "0611\n". When both are empty, lineClientPhones is
            // not changed.
            StringBuilder builderPhone = new StringBuilder();
            if (!order.getClient().getMobile().isEmpty()) {
                builderPhone.append(order.getClient().getMobile());
                builderPhone.append('\n');
            }
            if (!order.getClient().getPhone().isEmpty()) {
                builderPhone.append(order.getClient().getPhone());
                builderPhone.append('\n');
            }
            if (builderPhone.length() > 0) {
                lineClientPhones = builderPhone.toString();
            }
        }

        // Produces "<for_when label> <short date>, <time>". The date part and its comma are added
        // only when the execution date parses. On failure the line still receives the time part.
        lineOrderForWhen = ctx.getString(R.string.for_when) + " ";
        try {
            Date date = new SimpleDateFormat(Tools.DATE_PATTERN, Locale.getDefault()).parse(order.getDateExecution());
            if (date != null) {
                lineOrderForWhen = lineOrderForWhen + Tools.secondsToString(date.getTime(), Tools.STRING_SHORT_DATE_PATTERN) + ", ";
            }
        } catch (Exception exception) {
            Debug.e(TAG, "Exception " + exception.getMessage());
        }

        // When a time slot exists, its name replaces the parsed execution hour.
        if (order.getTimeSlot() == null) {
            try {
                Date date = new SimpleDateFormat(Tools.HOUR_PATTERN, Locale.getDefault()).parse(order.getHourExecution());
                if (date != null) {
                    lineOrderForWhen = lineOrderForWhen + Tools.secondsToString(date.getTime(), Tools.HOUR_PATTERN_SHORT);
                }
            } catch (Exception exception) {
                Debug.e(TAG, "Exception " + exception.getMessage());
            }
        } else {
            lineOrderForWhen = lineOrderForWhen + order.getTimeSlot().getName();
        }
    }

    /**
     * Fills the fields from a service note. Unlike the Order overload, it resets the operator and
     * people lines but does not assign lineOrderForWhen.
     */
    public void setDatas(NoteTicket noteTicket) {
        lineOperator = "";
        if (noteTicket.getLog() != null)
            this.lineOperator = noteTicket.getLog().getFullName();

        // This is the default table line. It is replaced by "name : first value" when the ticket
        // has a locations entry.
        lineTable = ctx.getString(R.string.service_note) + " " + noteTicket.getrServiceNote();

        InfoNote locations = noteTicket.getLocations();
        // The location and people ids default to 0 when the entry is absent. An attribute whose id
        // is 0 is then filtered out as well.
        long locationId = 0;
        if (locations != null) {
            locationId = locations.getId();
            lineTable = locations.getName() + " : " + locations.getFirstValue();
        }
        this.linePeople = "";
        InfoNote people = noteTicket.getPeopleInformation(ctx);
        long peopleId = 0;
        if (people != null) {
            peopleId = people.getId();
            linePeople = people.getName() + " : " + people.getFirstValue();
        }

        // Location and people entries are already printed on their own lines
        lineAttributes = new ArrayList<>();
        for (InfoNote attribute : noteTicket.getAttributes()) {
            // Here the first value must be non-null and non-empty, but it is not trimmed, so a
            // whitespace-only value is still printed.
            if (attribute.getFirstValue() != null && !attribute.getFirstValue().isEmpty() && attribute.getId() != peopleId && attribute.getId() != locationId) {
                lineAttributes.add(attribute.getName() + " : " + attribute.getFirstValue());
            }
        }

        lineDate = "";
        try {
            Date now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(Tools.now());
            if (now != null)
                lineDate = new SimpleDateFormat("EEE dd MMM", Locale.getDefault()).format(now) + " " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(now);
        } catch (ParseException e) {
            Debug.e(TAG, "ParseException", e);
        }

        lineSaleMethod = noteTicket.getSaleMethod().getName();

        lineComment = noteTicket.getComment();

        if (noteTicket.getClient() != null) {
            lineClientName = noteTicket.getClient().toString().toUpperCase();
            if (!noteTicket.getClient().getAddress().isEmpty()) {
                lineClientAddress = noteTicket.getClient().getAddress().toUpperCase();
                lineClientPostal = noteTicket.getClient().getPostalCode().toUpperCase() + " " + noteTicket.getClient().getCity().toUpperCase();
            }

            StringBuilder builderPhone = new StringBuilder();
            if (!noteTicket.getClient().getMobile().isEmpty()) {
                builderPhone.append(noteTicket.getClient().getMobile());
                builderPhone.append('\n');
            }
            if (!noteTicket.getClient().getPhone().isEmpty()) {
                builderPhone.append(noteTicket.getClient().getPhone());
                builderPhone.append('\n');
            }
            if (builderPhone.length() > 0) {
                lineClientPhones = builderPhone.toString();
            }
        }
    }

    /**
     * Delegates to handleSection with the list that matches the section. Both lists may be empty,
     * in which case nothing is printed.
     */
    public void handle(PrepareTemplateSections section, final PrinterManager printerManager) {
        if (section.equals(PrepareTemplateSections.HEADER))
            handleSection(printerManager, header);
        else if (section.equals(PrepareTemplateSections.FOOTER))
            handleSection(printerManager, footer);
    }

    /**
     * Matches each item's type string against the TYPE constants and hands it the corresponding
     * line. An item whose type matches none is skipped. The attributes item is run once per
     * attribute line, with its own line feeds each time, so an empty list prints nothing for it.
     */
    private void handleSection(PrinterManager printerManager, ArrayList<PrepareTemplateItem> section) {
        for (PrepareTemplateItem item : section) {
            if (item.getType().equals(PrepareTemplateItem.TYPE_OPERATOR))
                item.handle(printerManager, lineOperator);
            else if (item.getType().equals(PrepareTemplateItem.TYPE_TABLE_NUMBER))
                item.handle(printerManager, lineTable);
            else if (item.getType().equals(PrepareTemplateItem.TYPE_PEOPLE_NUMBER))
                item.handle(printerManager, linePeople);
            else if (item.getType().equals(PrepareTemplateItem.TYPE_ATTRIBUTES)) {
                for (int i = 0; i < lineAttributes.size(); i++)
                    item.handle(printerManager, lineAttributes.get(i));
            } else if (item.getType().equals(PrepareTemplateItem.TYPE_COMMENT))
                item.handle(printerManager, lineComment);
            else if (item.getType().equals(PrepareTemplateItem.TYPE_DATE))
                item.handle(printerManager, lineDate);
            else if (item.getType().equals(PrepareTemplateItem.TYPE_SALE_METHOD))
                item.handle(printerManager, lineSaleMethod);
            else if (item.getType().equals(PrepareTemplateItem.TYPE_CLIENT_NAME))
                item.handle(printerManager, lineClientName);
            else if (item.getType().equals(PrepareTemplateItem.TYPE_CLIENT_ADDRESS))
                item.handle(printerManager, lineClientAddress);
            else if (item.getType().equals(PrepareTemplateItem.TYPE_CLIENT_POSTAL))
                item.handle(printerManager, lineClientPostal);
            else if (item.getType().equals(PrepareTemplateItem.TYPE_CLIENT_PHONES))
                item.handle(printerManager, lineClientPhones);
            else if (item.getType().equals(PrepareTemplateItem.TYPE_ORDER_WHEN))
                item.handle(printerManager, lineOrderForWhen);
        }
    }
}
