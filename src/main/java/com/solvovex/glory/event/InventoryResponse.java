package com.solvovex.glory.event;

import android.content.Context;

import com.solvovex.glory.DenominationGlory;
import com.solvovex.glory.response.Response;
import com.solvovex.glory.tcpserver.ServiceCallback;
import com.solvovex.utility.cash.Denomination;
import com.solvovex.utility.cash.Stacker;
import com.solvovex.utility.cash.StackerCollect;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The machine's counts, as the answer to InventoryRequest or as an event while cash moves. Its
 * Cash elements hold Denomination elements (attributes cc, fv in cents, devid; children Piece and
 * Status): type 3 gives the pieces in each stacker (a Status other than 0 flags the stacker in
 * error), type 1 the pieces counted in during the current operation, by collection unit (devid 1
 * the notes, 2 the coins). getEvent hands them to the controller.
 */
public class InventoryResponse extends Response {

    private static final String STACKERS = "3";
    private static final String COUNTED_IN = "1";

    private final ServiceCallback serviceCallback;

    /**
     * The answer to InventoryRequest; a successful one is reported at once.
     */
    public InventoryResponse(Context ctx, SoapObject response, ServiceCallback serviceCallback) {
        super(ctx, response);
        this.serviceCallback = serviceCallback;
        if (isSuccess()) {
            getEvent();
        }
    }

    /**
     * The event, the parser standing on its InventoryResponse element.
     */
    public InventoryResponse(XmlPullParser parser, ServiceCallback serviceCallback) throws XmlPullParserException, IOException {
        super(null, read(parser));
        this.serviceCallback = serviceCallback;
    }

    /**
     * Sets the counts on the controller's stackers and collection units and reports them.
     */
    public void getEvent() {
        for (int i = 0; i < response.getPropertyCount(); i++) {
            PropertyInfo info = response.getPropertyInfo(i);
            if (!info.getName().equals("Cash") || !(info.getValue() instanceof SoapObject)) {
                continue;
            }
            SoapObject cash = (SoapObject) info.getValue();
            String type = cash.getAttributeAsString("type");
            for (int j = 0; j < cash.getPropertyCount(); j++) {
                SoapObject article = (SoapObject) cash.getProperty(j);
                DenominationGlory read = new DenominationGlory(article.getAttributeAsString("cc"), Integer.parseInt(article.getAttributeAsString("fv")));
                int pieces = Integer.parseInt(article.getProperty("Piece").toString());
                Stacker stacker = findStacker(read);
                if (STACKERS.equals(type) && stacker != null) {
                    stacker.setQuantityDenomination(pieces);
                    stacker.setHasErrorOccur(!"0".equals(article.getProperty("Status").toString()));
                } else if (COUNTED_IN.equals(type)) {
                    Denomination denomination = stacker != null ? stacker.getDenomination() : read;
                    for (StackerCollect collect : serviceCallback.getStackerCollect()) {
                        if (collect.isForNotes() == (read.getDevid() == DenominationGlory.DEVID_NOTES)) {
                            collect.setPieceAdded(denomination, pieces);
                        }
                    }
                }
            }
        }
        serviceCallback.updateInventory("", new ArrayList<>(serviceCallback.getStackers()), new ArrayList<>(Arrays.asList(serviceCallback.getStackerCollect())));
    }

    private Stacker findStacker(Denomination denomination) {
        for (Stacker stacker : serviceCallback.getStackers()) {
            if (stacker.getDenomination().getCents() == denomination.getCents()) {
                return stacker;
            }
        }
        return null;
    }

    /**
     * Reads the element the parser stands on as ksoap2 reads an answer: with children or
     * attributes a SoapObject, else a SoapPrimitive of its text.
     */
    private static Object readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        SoapObject element = new SoapObject("", parser.getName());
        int attributes = parser.getAttributeCount();
        for (int i = 0; i < attributes; i++) {
            element.addAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        for (int type = parser.next(); type != XmlPullParser.END_TAG; type = parser.next()) {
            if (type == XmlPullParser.START_TAG) {
                String name = parser.getName();
                element.addProperty("", name, readElement(parser));
            } else if (type == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (attributes == 0 && element.getPropertyCount() == 0) {
            return new SoapPrimitive("", element.getName(), text.toString().trim());
        }
        return element;
    }

    private static SoapObject read(XmlPullParser parser) throws XmlPullParserException, IOException {
        return (SoapObject) readElement(parser);
    }
}
