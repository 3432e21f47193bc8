package com.solvovex.glory.event;

import com.solvovex.glory.tcpserver.ServiceCallback;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Sent when the machine could not give all the change back:
 * &lt;IncompleteTransaction&gt;&lt;Amount&gt;cents&lt;/Amount&gt;&lt;/IncompleteTransaction&gt;, the amount
 * the customer paid in.
 */
public class IncompleteTransaction {

    public IncompleteTransaction(XmlPullParser parser, ServiceCallback serviceCallback) throws XmlPullParserException, IOException {
        int cents = Integer.parseInt(StatusChangeEvent.readFields(parser, "IncompleteTransaction").get("Amount"));
        serviceCallback.inventoryDiferenciel(cents / 100f);
    }
}
