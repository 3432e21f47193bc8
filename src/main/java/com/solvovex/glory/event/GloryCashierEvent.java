package com.solvovex.glory.event;

import com.solvovex.glory.tcpserver.ServiceCallback;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Map;

/**
 * An error of the machine that the cashier must clear, with the address of the animation showing
 * how: &lt;GlyCashierEvent&gt;&lt;ErrorCode&gt;..&lt;/ErrorCode&gt;&lt;Url&gt;..&lt;/Url&gt;&lt;/GlyCashierEvent&gt;.
 */
public class GloryCashierEvent {

    public GloryCashierEvent(XmlPullParser parser, ServiceCallback serviceCallback) throws XmlPullParserException, IOException {
        Map<String, String> fields = StatusChangeEvent.readFields(parser, "GlyCashierEvent");
        serviceCallback.errorOccurs(fields.get("ErrorCode"), fields.containsKey("Url") ? fields.get("Url") : "");
    }
}
