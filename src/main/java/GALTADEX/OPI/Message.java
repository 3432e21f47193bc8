/*
 * Builds the OPI requests and reads the terminal's answers. Each request class assembles a DOM
 * document through newDocument, child, attributes and values, then the Xml base turns it into text
 * with serialize; each answer class keeps the text it was given and parses it with parse only when
 * it looks like XML. Getters read through element, attribute and text, which look at the first
 * matching element anywhere in the document. Null arguments leave their element or attribute out
 * of a request, while "" keeps an empty one.
 */
package GALTADEX.OPI;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The OPI messages exchanged with the terminal: XML documents in the IXRetail namespace. Requests
 * are built as DOM documents and sent as their text; responses and device requests are parsed from
 * the text received. A response that is not XML (the flows hand back "Error" when nothing could be
 * sent) keeps that text as its overall result.
 */
public final class Message {

    /**
     * Set as a plain xmlns attribute by newDocument; elements are made with createElement, so the
     * DOM itself holds no namespace and tags are matched by the name as written.
     */
    static final String NAMESPACE = "http://www.nrf-arts.org/IXRetail/namespace";

    /**
     * Only a holder of nested types and static helpers, so it is never instantiated.
     */
    private Message() {
    }

    public enum CardServiceRequestType {
        AbortRequest, CardDetection, CardPayment, PaymentRefund, PaymentReversal, RepeatLastMessage, TicketReprint
    }

    public enum CardServiceResponseOverallResult {
        Aborted, Failure, FlowTimedOut, LoggedOut, PrintLastTicket, Success, TimedOut
    }

    public enum ServiceRequestType {
        ActivateTerminal, ContactTMS, DeactivateTerminal, OnlineAgent, RestartTerminal, TestConnections, TransmitTrx
    }

    public enum ServiceResponseOverallResult {
        Activated, AlreadyActivated, AlreadyDeactivated, DayClosed, Deactivated, Success, ValidationError
    }

    public enum DeviceResponseInputType {
        Boolean, Failure, None, Number, String
    }

    public enum LanguageCode {
        fr
    }

    public enum PrinterStatus {
        Available
    }

    public enum JournalPrinterStatus {
        Available
    }

    public enum EJournalStatus {
        Available
    }

    public enum Currency {
        CHF
    }

    /** Where a service request is run; the flows send "Extern". */
    public enum Target {
        Extern
    }

    public enum ServiceApplicationID {
        Flexo
    }

    public enum FlexoServiceName {
    }

    public enum FlexoScriptName {
    }

    /** Elements that callers put into requests themselves. */
    public static final class Element {

        private Element() {
        }

        /** One line of text, as sent in a ticket header or footer. */
        public static final class TextLine {
            private final String mText;

            public TextLine(String aText) {
                mText = aText;
            }

            /**
             * Made as a document of its own, so the root also carries the xmlns attribute.
             * Serialized as a fragment without a declaration so that CardServiceRequest can parse
             * it and import it as a ticket line.
             */
            public String getXMLData() throws ParserConfigurationException, TransformerException {
                Document document = newDocument("TextLine");
                document.getDocumentElement().setTextContent(mText);
                return serialize(document.getDocumentElement(), true);
            }
        }
    }

    /** The text of a message, with its DOM when the text is XML. */
    private abstract static class Xml {
        private final String mXMLData;
        /**
         * Null when the text did not start with "<", which makes every lookup below return null or
         * "".
         */
        final Document mDocument;

        Xml(Document aDocument) throws TransformerException {
            mDocument = aDocument;
            // A built request is serialized whole, with its XML declaration, and that text is what
            // gets sent.
            mXMLData = serialize(aDocument.getDocumentElement(), false);
        }

        Xml(String aXMLData) throws SAXException, IOException, ParserConfigurationException {
            mXMLData = aXMLData;
            // Only the leading character is checked: null or "Error" give no DOM, while text that
            // starts with "<" but is malformed throws SAXException from parse.
            mDocument = aXMLData != null && aXMLData.trim().startsWith("<") ? parse(aXMLData) : null;
        }

        public String getXMLData() {
            return mXMLData;
        }

        /** The first element with this tag, the root for null; null if there is none. */
        final org.w3c.dom.Element element(String aTag) {
            if (mDocument == null)
                return null;
            if (aTag == null)
                return mDocument.getDocumentElement();
            // getElementsByTagName searches the whole tree in document order, so the first match
            // may be nested at any depth, not only a child of the root.
            NodeList nodes = mDocument.getElementsByTagName(aTag);
            return nodes.getLength() == 0 ? null : (org.w3c.dom.Element) nodes.item(0);
        }

        /** An attribute of the first element with this tag; "" when absent. */
        final String attribute(String aTag, String aName) {
            org.w3c.dom.Element element = element(aTag);
            // getAttribute also returns "" for an attribute that is absent, so a missing element
            // and a missing attribute read the same.
            return element == null ? "" : element.getAttribute(aName);
        }

        /** The text of the first element with this tag; "" when absent. */
        final String text(String aTag) {
            org.w3c.dom.Element element = element(aTag);
            // getTextContent joins the text of all descendants; trim then drops surrounding
            // whitespace, such as the line breaks around a value.
            return element == null ? "" : element.getTextContent().trim();
        }

        /** The overall result, or the whole text when it is not XML. */
        public String getOverallResult() {
            // String.valueOf turns a null text into "null"; a non-XML text such as " Error\n"
            // gives "Error".
            return mDocument == null ? String.valueOf(mXMLData).trim() : attribute(null, "OverallResult");
        }
    }

    /**
     * A card service request. The ten ticket lines may be TextLine XML or plain text; null values
     * are left out.
     */
    public static final class CardServiceRequest extends Xml {
        public CardServiceRequest(String aWorkstationID, String aRequestID, String aRequestType,
                String aTerminalID, String aLanguageCode, String aClerkID, String aCardServiceMode,
                String aMerchantPasswordCode, String aPrinterStatus, String aJournalPrinterStatus,
                String aEJournalStatus, String aTicketLine1, String aTicketLine2, String aTicketLine3,
                String aTicketLine4, String aTicketLine5, String aTicketLine6, String aTicketLine7,
                String aTicketLine8, String aTicketLine9, String aTicketLine10, String aCurrency,
                String aAmount, String[] aOtherValues)
                throws ParserConfigurationException, TransformerException, SAXException, IOException {
            // The ten ticket lines are passed on as an array in order 1 to 10, so they appear in
            // the ticket in that order.
            super(build(aWorkstationID, aRequestID, aRequestType, aTerminalID, aLanguageCode, aClerkID,
                    aCardServiceMode, aMerchantPasswordCode, aPrinterStatus, aJournalPrinterStatus,
                    aEJournalStatus, new String[]{aTicketLine1, aTicketLine2, aTicketLine3, aTicketLine4,
                            aTicketLine5, aTicketLine6, aTicketLine7, aTicketLine8, aTicketLine9, aTicketLine10},
                    aCurrency, aAmount, aOtherValues));
        }

        private static Document build(String aWorkstationID, String aRequestID, String aRequestType,
                String aTerminalID, String aLanguageCode, String aClerkID, String aCardServiceMode,
                String aMerchantPasswordCode, String aPrinterStatus, String aJournalPrinterStatus,
                String aEJournalStatus, String[] aTicketLines, String aCurrency, String aAmount,
                String[] aOtherValues) throws ParserConfigurationException, SAXException, IOException {
            // Each null among these values leaves its attribute off the root.
            Document document = newDocument("CardServiceRequest", "WorkstationID", aWorkstationID,
                    "RequestID", aRequestID, "RequestType", aRequestType);
            // POSdata is always appended because its text is ""; only its LanguageCode attribute
            // depends on the argument.
            org.w3c.dom.Element pos = child(document.getDocumentElement(), "POSdata", "", "LanguageCode", aLanguageCode);
            // Local time without a zone, taken when the request is built.
            child(pos, "POSTimeStamp", timeStamp());
            // From here on each null value leaves its element out and "" gives an empty one;
            // children appear in call order.
            child(pos, "TerminalID", aTerminalID);
            child(pos, "ClerkID", aClerkID);
            child(pos, "CardServiceMode", aCardServiceMode);
            child(pos, "MerchantPasswordCode", aMerchantPasswordCode);
            child(pos, "PrinterStatus", aPrinterStatus);
            child(pos, "JournalPrinterStatus", aJournalPrinterStatus);
            child(pos, "E-JournalStatus", aEJournalStatus);
            // PrinterTicket is always present, even when every ticket line is null or empty.
            org.w3c.dom.Element ticket = child(pos, "PrinterTicket", "");
            for (String line : aTicketLines) {
                // A blank line such as " " is not empty and does not start with "<", so it becomes
                // a TextLine holding " ".
                if (line == null || line.isEmpty())
                    continue;
                if (line.trim().startsWith("<"))
                    ticket.appendChild(document.importNode(parse(line).getDocumentElement(), true));
                else
                    child(ticket, "TextLine", line);
            }
            // With a null amount, TotalAmount and its Currency are both left out; an empty amount
            // keeps an empty element carrying the currency.
            child(document.getDocumentElement(), "TotalAmount", aAmount, "Currency", aCurrency);
            // A non-empty array whose entries are all null still yields an empty OtherValues
            // element.
            values(document.getDocumentElement(), "OtherValues", aOtherValues);
            return document;
        }
    }

    /** The terminal's answer to a card service request. */
    public static final class CardServiceResponse extends Xml {
        public CardServiceResponse(String aXMLData) throws SAXException, IOException, ParserConfigurationException {
            super(aXMLData);
        }

        public String getRequestType() {
            return attribute(null, "RequestType");
        }

        public String getTotalAmount() {
            return text("TotalAmount");
        }

        public String getCurrency() {
            // Reads the first TotalAmount element in the document, which is the same element
            // getTotalAmount reads.
            return attribute("TotalAmount", "Currency");
        }

        public String getTrxReferenceNumber() {
            return attribute("Authorisation", "TrxReferenceNumber");
        }
    }

    /** A service request: terminal administration, status and scripted service flows. */
    public static final class ServiceRequest extends Xml {
        public ServiceRequest(String aWorkstationID, String aRequestID, String aRequestType,
                String aLanguageCode, String aShiftNumber, String aPrinterStatus, String aTarget)
                throws ParserConfigurationException, TransformerException {
            // No application ID is given, so the root has no ApplicationID attribute.
            super(build(aWorkstationID, aRequestID, null, aRequestType, aLanguageCode, aShiftNumber, aPrinterStatus, aTarget));
        }

        public ServiceRequest(String aWorkstationID, String aRequestID, String aApplicationID,
                String aRequestType, String aOPIVersion, String aShiftNumber, String aCommand,
                String aParameter, String aExtension, String aMessageID, String[] aData)
                throws ParserConfigurationException, TransformerException {
            // LanguageCode, PrinterStatus and Target are passed as null, so POSdata holds only the
            // timestamp and ShiftNumber, and the Flexo element follows POSdata.
            super(flexo(build(aWorkstationID, aRequestID, aApplicationID, aRequestType, null, aShiftNumber, null, null),
                    aOPIVersion, aCommand, aParameter, aExtension, aMessageID, aData));
        }

        private static Document build(String aWorkstationID, String aRequestID, String aApplicationID,
                String aRequestType, String aLanguageCode, String aShiftNumber, String aPrinterStatus,
                String aTarget) throws ParserConfigurationException {
            Document document = newDocument("ServiceRequest", "WorkstationID", aWorkstationID, "RequestID",
                    aRequestID, "ApplicationID", aApplicationID, "RequestType", aRequestType);
            org.w3c.dom.Element pos = child(document.getDocumentElement(), "POSdata", "", "LanguageCode", aLanguageCode);
            child(pos, "POSTimeStamp", timeStamp());
            child(pos, "ShiftNumber", aShiftNumber);
            child(pos, "PrinterStatus", aPrinterStatus);
            child(pos, "Target", aTarget);
            return document;
        }

        private static Document flexo(Document aDocument, String aOPIVersion, String aCommand, String aParameter,
                String aExtension, String aMessageID, String[] aData) {
            // Flexo is always appended, with its text "" and null attributes dropped.
            org.w3c.dom.Element flexo = child(aDocument.getDocumentElement(), "Flexo", "", "OPIVersion", aOPIVersion,
                    "Command", aCommand, "Parameter", aParameter, "Extension", aExtension, "MessageID", aMessageID);
            // Data and its Value children appear only when aData has entries.
            values(flexo, "Data", aData);
            return aDocument;
        }
    }

    /** The terminal's answer to a service request. */
    public static final class ServiceResponse extends Xml {
        public ServiceResponse(String aXMLData) throws SAXException, IOException, ParserConfigurationException {
            super(aXMLData);
        }

        public String getTerminalStatus() {
            return text("TerminalStatus");
        }

        public String getTerminalSubStatus() {
            return text("TerminalSubStatus");
        }
    }

    /**
     * A request of the terminal for one of the workstation's devices: an output (display, printer,
     * journal, delivery box) and, for a display, an input asked of the cashier.
     */
    public static final class DeviceRequest extends Xml {
        public DeviceRequest(String aXMLData) throws SAXException, IOException, ParserConfigurationException {
            super(aXMLData);
        }

        public String getWorkstationID() {
            return attribute(null, "WorkstationID");
        }

        public String getRequestID() {
            return attribute(null, "RequestID");
        }

        public String getRequestType() {
            return attribute(null, "RequestType");
        }

        public String getOutDeviceTarget() {
            // Read from the first Output element; "" when the request has no output.
            return attribute("Output", "OutDeviceTarget");
        }

        public String getInDeviceTarget() {
            return attribute("Input", "InDeviceTarget");
        }

        public String getCommand() {
            // The first Command element found anywhere in the request, trimmed.
            return text("Command");
        }

        public String getUnpredictableNumber() {
            return text("UnpredictableNumber");
        }

        /** The output element as XML, "" when the request has none. */
        public String getOutputXML() throws TransformerException {
            org.w3c.dom.Element output = element("Output");
            // Serialized as a fragment, without declaration, with all of its children.
            return output == null ? "" : serialize(output, true);
        }

        /** The text lines of the output, one per line. */
        public String getOutputText() {
            StringBuilder text = new StringBuilder();
            org.w3c.dom.Element output = element("Output");
            // getElementsByTagName on the output finds TextLine elements at any depth beneath it,
            // in document order.
            NodeList lines = output == null ? null : output.getElementsByTagName("TextLine");
            for (int i = 0; lines != null && i < lines.getLength(); i++) {
                // Lines are joined by '\n' with none at the end and are not trimmed, so lines "A"
                // and "B" give "A\nB".
                if (i > 0)
                    text.append('\n');
                text.append(lines.item(i).getTextContent());
            }
            return text.toString();
        }
    }

    /**
     * The workstation's answer to a device request. Input values and the delivered amount are sent
     * only when given.
     */
    public static final class DeviceResponse extends Xml {
        public DeviceResponse(String aWorkstationID, String aRequestID, String aRequestType,
                String aOverallResult, String aOutDeviceTarget, String aOutResult, String aInDeviceTarget,
                String aInResult, String aInNumber, String aInString, String aInBoolean)
                throws ParserConfigurationException, TransformerException {
            // Currency and delivered amount are passed as null, so this form sends no
            // DeliveredAmount.
            this(aWorkstationID, aRequestID, aRequestType, aOverallResult, aOutDeviceTarget, aOutResult,
                    null, null, aInDeviceTarget, aInResult, aInNumber, aInString, aInBoolean);
        }

        public DeviceResponse(String aWorkstationID, String aRequestID, String aRequestType,
                String aOverallResult, String aOutDeviceTarget, String aOutResult, String aCurrency,
                String aDeliveredAmount, String aInDeviceTarget, String aInResult, String aInNumber,
                String aInString, String aInBoolean) throws ParserConfigurationException, TransformerException {
            super(build(aWorkstationID, aRequestID, aRequestType, aOverallResult, aOutDeviceTarget, aOutResult,
                    aCurrency, aDeliveredAmount, aInDeviceTarget, aInResult, aInNumber, aInString, aInBoolean));
        }

        private static Document build(String aWorkstationID, String aRequestID, String aRequestType,
                String aOverallResult, String aOutDeviceTarget, String aOutResult, String aCurrency,
                String aDeliveredAmount, String aInDeviceTarget, String aInResult, String aInNumber,
                String aInString, String aInBoolean) throws ParserConfigurationException {
            Document document = newDocument("DeviceResponse", "WorkstationID", aWorkstationID, "RequestID",
                    aRequestID, "RequestType", aRequestType, "OverallResult", aOverallResult);
            org.w3c.dom.Element root = document.getDocumentElement();
            // Output is always present, even when its target and result are null.
            child(root, "Output", "", "OutDeviceTarget", aOutDeviceTarget, "OutResult", aOutResult);
            // DeliveredAmount appears only for a non-null amount; a null currency just drops its
            // attribute.
            child(root, "DeliveredAmount", aDeliveredAmount, "Currency", aCurrency);
            // No Input element at all for a null or empty target; then the input values are not
            // sent either.
            if (aInDeviceTarget != null && !aInDeviceTarget.isEmpty()) {
                org.w3c.dom.Element input = child(root, "Input", "", "InDeviceTarget", aInDeviceTarget, "InResult", aInResult);
                // InputValue is always inside Input; each In child appears only when its value is
                // non-null, so only aInBoolean "true" gives an InputValue holding just InBoolean.
                org.w3c.dom.Element value = child(input, "InputValue", "");
                child(value, "InNumber", aInNumber);
                child(value, "InString", aInString);
                child(value, "InBoolean", aInBoolean);
            }
            return document;
        }
    }

    /** A new document whose root carries the namespace and the given name/value attributes. */
    static Document newDocument(String aRoot, String... aAttributes) throws ParserConfigurationException {
        // A fresh factory and builder per call, so no parser state is shared between messages.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        org.w3c.dom.Element root = document.createElement(aRoot);
        document.appendChild(root);
        attributes(root, aAttributes);
        // Set after the caller's attributes, so a caller cannot replace it with its own xmlns
        // pair.
        root.setAttribute("xmlns", NAMESPACE);
        return document;
    }

    /**
     * Appends an element with this text ("" for none) and these name/value attributes, null ones
     * left out. A null text leaves the element out and returns null.
     */
    static org.w3c.dom.Element child(org.w3c.dom.Element aParent, String aName, String aText, String... aAttributes) {
        // This null check is what lets every builder above leave out an element by passing null.
        if (aText == null)
            return null;
        org.w3c.dom.Element element = aParent.getOwnerDocument().createElement(aName);
        // An empty text sets no content, so "" gives an element with no child nodes.
        if (!aText.isEmpty())
            element.setTextContent(aText);
        attributes(element, aAttributes);
        aParent.appendChild(element);
        return element;
    }

    private static void attributes(org.w3c.dom.Element aElement, String[] aAttributes) {
        // Reads name/value pairs; a trailing name without a value is ignored, so with three
        // entries only the first pair is used.
        for (int i = 0; i + 1 < aAttributes.length; i += 2) {
            // Only a null value drops the attribute; "" keeps it with an empty value.
            if (aAttributes[i + 1] != null)
                aElement.setAttribute(aAttributes[i], aAttributes[i + 1]);
        }
    }

    /** Appends a list element holding one Value per non-null entry, when there is any. */
    static void values(org.w3c.dom.Element aParent, String aName, String[] aValues) {
        if (aValues == null || aValues.length == 0)
            return;
        // Created with "" text, so the list element always exists once this point is reached.
        org.w3c.dom.Element list = child(aParent, aName, "");
        for (String value : aValues)
            child(list, "Value", value);
    }

    static String timeStamp() {
        // A new formatter per call, since SimpleDateFormat is not safe to share across threads;
        // 24-hour time in the default zone with no offset.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }

    /** External entities and DTDs are read as empty text, so a message opens no file or URL. */
    static Document parse(String aXMLData) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // Every external entity or DTD resolves to an empty reader, whatever its public or system
        // ID.
        builder.setEntityResolver((aPublicId, aSystemId) -> new InputSource(new StringReader("")));
        // Trimmed because an XML declaration must be the very first thing in the text; leading
        // whitespace would make the parse fail.
        return builder.parse(new InputSource(new StringReader(aXMLData.trim())));
    }

    /** The element as text, without indentation so that a text starts right after its tag. */
    static String serialize(Node aNode, boolean aFragment) throws TransformerException {
        // A new identity transformer per call, as transformers are not meant to be shared across
        // threads.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // The writer collects characters, so this setting only names UTF-8 in the declaration;
        // ByteArray then encodes the text as UTF-8.
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        // Fragments drop the declaration so that they can be embedded in another message; whole
        // messages keep it.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, aFragment ? "yes" : "no");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(aNode), new StreamResult(writer));
        return writer.toString();
    }
}
