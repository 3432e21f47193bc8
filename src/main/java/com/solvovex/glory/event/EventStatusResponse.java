package com.solvovex.glory.event;

import com.solvovex.glory.tcpserver.ServiceCallback;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * The state the machine sends now and then while events are registered:
 * &lt;StatusResponse&gt;&lt;Status&gt;code&lt;/Status&gt;&lt;/StatusResponse&gt;. It only updates the idle flag.
 */
public class EventStatusResponse {

    public EventStatusResponse(XmlPullParser parser, ServiceCallback serviceCallback) throws XmlPullParserException, IOException {
        int status = Integer.parseInt(StatusChangeEvent.readFields(parser, "StatusResponse").get("Status"));
        serviceCallback.setIsIdle(status == StatusChangeEvent.STATE_IDLE || status == StatusChangeEvent.STATE_IDLE_OCCUPY);
    }
}
