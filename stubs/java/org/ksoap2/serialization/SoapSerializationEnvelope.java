/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope (not served):
 * writes bodyOut (a SoapObject tree) as a SOAP envelope and parses the answer's body into bodyIn.
 * A parsed element becomes a SoapObject when it has child elements or attributes, else a
 * SoapPrimitive of its text.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("v", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Header").endTag(ENV, "Header");
        writer.startTag(ENV, "Body");
        writeElement(writer, ((SoapObject) bodyOut).getNamespace(), ((SoapObject) bodyOut).getName(), bodyOut);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
        writer.flush();
    }

    /**
     * Reads the envelope up to its body: the body's first element becomes bodyIn.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("Body")) {
                parser.nextTag();
                bodyIn = readElement(parser);
                return;
            }
        }
        throw new XmlPullParserException("no SOAP body");
    }

    /**
     * Names are written as given; a namespace becomes the element's default namespace.
     */
    private void writeElement(XmlSerializer writer, String namespace, String name, Object value) throws IOException {
        writer.startTag(null, name);
        if (namespace != null && !namespace.isEmpty()) {
            writer.attribute(null, "xmlns", namespace);
        }
        if (value instanceof SoapObject) {
            SoapObject soapObject = (SoapObject) value;
            for (int i = 0; i < soapObject.getAttributeCount(); i++) {
                AttributeInfo attribute = soapObject.getAttributeInfo(i);
                writer.attribute(null, attribute.getName(), String.valueOf(attribute.getValue()));
            }
            for (int i = 0; i < soapObject.getPropertyCount(); i++) {
                PropertyInfo property = soapObject.getPropertyInfo(i);
                writeElement(writer, property.getNamespace(), property.getName(), property.getValue());
            }
        } else if (value != null) {
            writer.text(value.toString());
        }
        writer.endTag(null, name);
    }

    /**
     * Reads the element the parser stands on, up to its end tag.
     */
    private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject soapObject = new SoapObject(parser.getNamespace(), parser.getName());
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            soapObject.addAttribute(parser.getAttributeNamespace(i), parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                Object child = readElement(parser);
                soapObject.addProperty(parser.getNamespace(), parser.getName(), child);
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (soapObject.getPropertyCount() == 0 && soapObject.getAttributeCount() == 0) {
            return new SoapPrimitive(soapObject.getNamespace(), soapObject.getName(), text.toString());
        }
        return soapObject;
    }
}
