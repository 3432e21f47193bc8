package com.solvovex.glory.event;

import com.solvovex.glory.tcpserver.ServiceCallback;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Event of the machine when its state changes: &lt;StatusChangeEvent&gt;&lt;Status&gt;code&lt;/Status&gt;
 * &lt;/StatusChangeEvent&gt;, the codes of GetResponse (1000 idle, 1500 idle and occupied, 2000 and
 * up busy). The parser stands on its first child.
 */
public class StatusChangeEvent {

    public static final int STATE_IDLE = 1000;
    public static final int STATE_IDLE_OCCUPY = 1500;

    public StatusChangeEvent(XmlPullParser parser, ServiceCallback serviceCallback) throws XmlPullParserException, IOException {
        int status = Integer.parseInt(readFields(parser, "StatusChangeEvent").get("Status"));
        serviceCallback.setIsIdle(status == STATE_IDLE || status == STATE_IDLE_OCCUPY);
        serviceCallback.showStatus(status, String.valueOf(status));
    }

    /**
     * The text of each element up to the end of the event's element: {Status=1000} for
     * &lt;Status&gt;1000&lt;/Status&gt;.
     */
    static Map<String, String> readFields(XmlPullParser parser, String event) throws XmlPullParserException, IOException {
        Map<String, String> fields = new HashMap<>();
        String name = null;
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type == XmlPullParser.START_TAG) {
                name = parser.getName();
            } else if (type == XmlPullParser.TEXT && name != null) {
                fields.put(name, parser.getText().trim());
            } else if (type == XmlPullParser.END_TAG) {
                name = null;
                if (parser.getName().equals(event)) {
                    break;
                }
            }
        }
        return fields;
    }
}
