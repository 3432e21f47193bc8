package GALTADEX.OPI;
import GALTADEX.OPI.Message.CardServiceRequestType;
import GALTADEX.OPI.Message.CardServiceResponse;
import GALTADEX.OPI.Message.Currency;
import GALTADEX.OPI.Message.EJournalStatus;
import GALTADEX.OPI.Message.Element.TextLine;
import GALTADEX.OPI.Message.JournalPrinterStatus;
import GALTADEX.OPI.Message.LanguageCode;
import GALTADEX.OPI.Message.PrinterStatus;

import java.io.IOException;
import java.math.BigDecimal;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Overloads that turn typed terminal arguments into strings and pass them to _StartCardServiceFlow
 * by position. That method takes terminal, language and clerk slots, then seventeen more values
 * and a DCC array. Each overload fills those slots differently, depending on how many string
 * fields it receives.
 */
public class FlowManager
{

    public final CardServiceResponse StartCardServiceFlow( String sessionId, CardServiceRequestType requestType, LanguageCode languageCode, int merchantId,
            int transactionId, PrinterStatus txnPrinterStatus, JournalPrinterStatus eJournalPrinterStatus, EJournalStatus eJournalStatus,
            TextLine field1, TextLine field2, TextLine field3, TextLine field4, TextLine field5,
            TextLine field6, TextLine field7, TextLine field8, TextLine field9, TextLine field10, Currency currency, 
            BigDecimal amount ) throws IOException, InterruptedException, CloneNotSupportedException, ParserConfigurationException, SAXException, TransformerException
    {
        // Without terminal or clerk this builds eighteen strings after requestType, which selects
        // the eighteen-field overload. Every enum, TextLine, Currency and amount argument is
        // dereferenced here, so a null one throws NullPointerException. amount.toString() can use
        // exponent notation: new BigDecimal("1E+2") is sent as "1E+2", not "100".
        return StartCardServiceFlow(sessionId, requestType.toString(), languageCode.toString(), String.valueOf(merchantId),
            String.valueOf(transactionId), txnPrinterStatus.toString(), eJournalPrinterStatus.toString(), eJournalStatus.toString(),
            field1.getXMLData(), field2.getXMLData(), field3.getXMLData(), field4.getXMLData(), field5.getXMLData(),
            field6.getXMLData(), field7.getXMLData(), field8.getXMLData(), field9.getXMLData(), field10.getXMLData(), currency.toString(), 
            amount.toString());
    }

    public final CardServiceResponse StartCardServiceFlow( String sessionId, CardServiceRequestType requestType, int terminalId, LanguageCode languageCode,
             int merchantId, int transactionId, PrinterStatus txnPrinterStatus, JournalPrinterStatus eJournalPrinterStatus,
             EJournalStatus eJournalStatus, TextLine field1, TextLine field2, TextLine field3,
             TextLine field4, TextLine field5, TextLine field6, TextLine field7, TextLine field8, TextLine field9, TextLine field10, Currency currency,
             BigDecimal amount ) throws IOException, InterruptedException, CloneNotSupportedException, ParserConfigurationException, SAXException, TransformerException
    {
        // terminalId goes right after requestType, making nineteen strings. That selects the
        // overload whose first field is the terminal.
        return StartCardServiceFlow(sessionId, requestType.toString(), String.valueOf(terminalId), languageCode.toString(), String.valueOf(merchantId),
            String.valueOf(transactionId), txnPrinterStatus.toString(), eJournalPrinterStatus.toString(), eJournalStatus.toString(),
            field1.getXMLData(), field2.getXMLData(), field3.getXMLData(), field4.getXMLData(), field5.getXMLData(),
            field6.getXMLData(), field7.getXMLData(), field8.getXMLData(), field9.getXMLData(), field10.getXMLData(), currency.toString(), 
            amount.toString());
    }

    public final CardServiceResponse StartCardServiceFlow( String sessionId, CardServiceRequestType requestType, LanguageCode languageCode, long clerkId,
            int merchantId, int transactionId, PrinterStatus txnPrinterStatus, JournalPrinterStatus eJournalPrinterStatus,
            EJournalStatus eJournalStatus, TextLine field1, TextLine field2, TextLine field3,
            TextLine field4, TextLine field5, TextLine field6, TextLine field7, TextLine field8, TextLine field9, TextLine field10, Currency currency, 
            BigDecimal amount, String dccdata ) throws IOException, InterruptedException, CloneNotSupportedException, ParserConfigurationException, SAXException, TransformerException
    {
        // The DCC string is split here rather than passed on, so the call lands on the
        // nineteen-field array overload. A null dccdata throws NullPointerException. For example,
        // "A;B;C" becomes three elements.
        return StartCardServiceFlow(sessionId, requestType.toString(), languageCode.toString(), String.valueOf(clerkId), String.valueOf(merchantId),
            String.valueOf(transactionId), txnPrinterStatus.toString(), eJournalPrinterStatus.toString(), eJournalStatus.toString(),
            field1.getXMLData(), field2.getXMLData(), field3.getXMLData(), field4.getXMLData(), field5.getXMLData(),
            field6.getXMLData(), field7.getXMLData(), field8.getXMLData(), field9.getXMLData(), field10.getXMLData(), currency.toString(), 
            amount.toString(), dccdata.split(";"));
    }

    public final CardServiceResponse StartCardServiceFlow( String sessionId, CardServiceRequestType requestType, int terminalId, LanguageCode languageCode,
             long clerkId, int merchantId, int transactionId, PrinterStatus txnPrinterStatus,
             JournalPrinterStatus eJournalPrinterStatus, EJournalStatus eJournalStatus, TextLine field1, TextLine field2, TextLine field3,
             TextLine field4, TextLine field5, TextLine field6, TextLine field7, TextLine field8, TextLine field9, TextLine field10, Currency currency,
             BigDecimal amount, String dccdata) throws IOException, InterruptedException, CloneNotSupportedException, ParserConfigurationException, SAXException, TransformerException
    {
        // Twenty strings plus the split array selects the overload that fills terminal, language
        // and clerk. clerkId is a long, so values beyond the int range are sent in full as decimal
        // text.
        return StartCardServiceFlow(sessionId, requestType.toString(), String.valueOf(terminalId), languageCode.toString(), String.valueOf(clerkId),
            String.valueOf(merchantId), String.valueOf(transactionId), txnPrinterStatus.toString(), eJournalPrinterStatus.toString(), eJournalStatus.toString(),
            field1.getXMLData(), field2.getXMLData(), field3.getXMLData(), field4.getXMLData(), field5.getXMLData(),
            field6.getXMLData(), field7.getXMLData(), field8.getXMLData(), field9.getXMLData(), field10.getXMLData(), currency.toString(), 
            amount.toString(), dccdata.split(";"));
    }

    public final CardServiceResponse StartCardServiceFlow( String sessionId, CardServiceRequestType requestType, LanguageCode languageCode, long clerkId,
            int merchantId, int transactionId, PrinterStatus txnPrinterStatus, JournalPrinterStatus eJournalPrinterStatus,
            EJournalStatus eJournalStatus, TextLine field1, TextLine field2, TextLine field3,
            TextLine field4, TextLine field5, TextLine field6, TextLine field7, TextLine field8, TextLine field9, TextLine field10, Currency currency, 
            BigDecimal amount, String[] dccData ) throws IOException, InterruptedException, CloneNotSupportedException, ParserConfigurationException, SAXException, TransformerException
    {
        // dccData is forwarded as given, including null. Its String[] type is what picks the array
        // overload over the nineteen-field one without DCC data.
        return StartCardServiceFlow(sessionId, requestType.toString(), languageCode.toString(), String.valueOf(clerkId), String.valueOf(merchantId),
            String.valueOf(transactionId), txnPrinterStatus.toString(), eJournalPrinterStatus.toString(), eJournalStatus.toString(),
            field1.getXMLData(), field2.getXMLData(), field3.getXMLData(), field4.getXMLData(), field5.getXMLData(),
            field6.getXMLData(), field7.getXMLData(), field8.getXMLData(), field9.getXMLData(), field10.getXMLData(), currency.toString(), 
            amount.toString(), dccData);
    }

    public final CardServiceResponse StartCardServiceFlow( String sessionId, CardServiceRequestType requestType, int terminalId, LanguageCode languageCode,
             long clerkId, int merchantId, int transactionId, PrinterStatus txnPrinterStatus, JournalPrinterStatus eJournalPrinterStatus,
             EJournalStatus eJournalStatus, TextLine field1, TextLine field2, TextLine field3,
             TextLine field4, TextLine field5, TextLine field6, TextLine field7, TextLine field8, TextLine field9, TextLine field10, Currency currency,
             BigDecimal amount, String[] dccData) throws IOException, InterruptedException, CloneNotSupportedException, ParserConfigurationException, SAXException, TransformerException
    {
        // Terminal, language and clerk are all present, so this resolves to the twenty-field array
        // overload.
        return StartCardServiceFlow(sessionId, requestType.toString(), String.valueOf(terminalId), languageCode.toString(), String.valueOf(clerkId),
            String.valueOf(merchantId), String.valueOf(transactionId), txnPrinterStatus.toString(), eJournalPrinterStatus.toString(), eJournalStatus.toString(),
            field1.getXMLData(), field2.getXMLData(), field3.getXMLData(), field4.getXMLData(), field5.getXMLData(),
            field6.getXMLData(), field7.getXMLData(), field8.getXMLData(), field9.getXMLData(), field10.getXMLData(), currency.toString(), 
            amount.toString(), dccData);
    }

    public final CardServiceResponse StartCardServiceFlow( String sessionId, CardServiceRequestType requestType, LanguageCode languageCode, int merchantId,
            int transactionId, PrinterStatus txnPrinterStatus, JournalPrinterStatus eJournalPrinterStatus, EJournalStatus eJournalStatus,
            String field1, String field2, String field3, String field4, String field5,
            String field6, String field7, String field8, String field9, String field10, Currency currency, 
            BigDecimal amount ) throws IOException, InterruptedException, CloneNotSupportedException, ParserConfigurationException, SAXException, TransformerException
    {
        // The fields are passed exactly as received, nulls included. The TextLine variants instead
        // call getXMLData on each field, which fails on a null one.
        return StartCardServiceFlow(sessionId, requestType.toString(), languageCode.toString(), String.valueOf(merchantId),
            String.valueOf(transactionId), txnPrinterStatus.toString(), eJournalPrinterStatus.toString(), eJournalStatus.toString(),
            field1, field2, field3, field4, field5, field6, field7, field8, field9, field10, currency.toString(), 
            amount.toString());
    }

    public final CardServiceResponse StartCardServiceFlow( String sessionId, CardServiceRequestType requestType, int terminalId, LanguageCode languageCode, 
            int merchantId, int transactionId, PrinterStatus txnPrinterStatus, JournalPrinterStatus eJournalPrinterStatus,
            EJournalStatus eJournalStatus, String field1, String field2, String field3, 
            String field4, String field5, String field6, String field7, String field8, String field9, String field10, Currency currency,
            BigDecimal amount ) throws IOException, InterruptedException, CloneNotSupportedException, ParserConfigurationException, SAXException, TransformerException
    {
        // Same conversion as the TextLine variant with terminalId, but the field strings are not
        // transformed.
        return StartCardServiceFlow(sessionId, requestType.toString(), String.valueOf(terminalId), languageCode.toString(), String.valueOf(merchantId),
            String.valueOf(transactionId), txnPrinterStatus.toString(), eJournalPrinterStatus.toString(), eJournalStatus.toString(),
            field1, field2, field3, field4, field5, field6, field7, field8, field9, field10, currency.toString(), 
            amount.toString());
    }

    public final CardServiceResponse StartCardServiceFlow( String sessionId, CardServiceRequestType requestType, LanguageCode languageCode, long clerkId,
            int merchantId, int transactionId, PrinterStatus txnPrinterStatus, JournalPrinterStatus eJournalPrinterStatus,
            EJournalStatus eJournalStatus, String field1, String field2, String field3, String field4, String field5,
            String field6, String field7, String field8, String field9, String field10, Currency currency, 
            BigDecimal amount, String dccdata ) throws IOException, InterruptedException, CloneNotSupportedException, ParserConfigurationException, SAXException, TransformerException
    {
        // The DCC string is split before delegating, with the same null and trailing-empty rules
        // as the other DCC-string overloads.
        return StartCardServiceFlow(sessionId, requestType.toString(), languageCode.toString(), String.valueOf(clerkId), String.valueOf(merchantId),
            String.valueOf(transactionId), txnPrinterStatus.toString(), eJournalPrinterStatus.toString(), eJournalStatus.toString(),
            field1, field2, field3, field4, field5, field6, field7, field8, field9, field10, currency.toString(), 
            amount.toString(), dccdata.split(";"));
    }

    public final CardServiceResponse StartCardServiceFlow( String sessionId, CardServiceRequestType requestType, int terminalId, LanguageCode languageCode,
             long clerkId, int merchantId, int transactionId, PrinterStatus txnPrinterStatus,
             JournalPrinterStatus eJournalPrinterStatus, EJournalStatus eJournalStatus, String field1, String field2, 
             String field3, String field4, String field5, String field6, String field7, String field8, String field9, String field10,
             Currency currency, BigDecimal amount, String dccdata) throws IOException, InterruptedException, CloneNotSupportedException, ParserConfigurationException, SAXException, TransformerException
    {
        // The split array plus twenty strings selects the overload that fills all three leading
        // slots.
        return StartCardServiceFlow(sessionId, requestType.toString(), String.valueOf(terminalId), languageCode.toString(), String.valueOf(clerkId),
            String.valueOf(merchantId), String.valueOf(transactionId), txnPrinterStatus.toString(), eJournalPrinterStatus.toString(), eJournalStatus.toString(),
            field1, field2, field3, field4, field5, field6, field7, field8, field9, field10, currency.toString(),
            amount.toString(), dccdata.split(";"));
    }

    public final CardServiceResponse StartCardServiceFlow( String sessionId, CardServiceRequestType requestType, LanguageCode languageCode, long clerkId,
            int merchantId, int transactionId, PrinterStatus txnPrinterStatus, JournalPrinterStatus eJournalPrinterStatus,
            EJournalStatus eJournalStatus, String field1, String field2, String field3, String field4, String field5,
            String field6, String field7, String field8, String field9, String field10, Currency currency, 
            BigDecimal amount, String [] dccData ) throws IOException, InterruptedException, CloneNotSupportedException, ParserConfigurationException, SAXException, TransformerException
    {
        // The array is forwarded unchanged. No terminal is given, so the terminal slot is filled
        // with null further down.
        return StartCardServiceFlow(sessionId, requestType.toString(), languageCode.toString(), String.valueOf(clerkId), String.valueOf(merchantId),
            String.valueOf(transactionId), txnPrinterStatus.toString(), eJournalPrinterStatus.toString(), eJournalStatus.toString(),
            field1, field2, field3, field4, field5, field6, field7, field8, field9, field10, currency.toString(), 
            amount.toString(), dccData);
    }

    public final CardServiceResponse StartCardServiceFlow( String sessionId, CardServiceRequestType requestType, int terminalId, LanguageCode languageCode,
             long clerkId, int merchantId, int transactionId, PrinterStatus txnPrinterStatus,
             JournalPrinterStatus eJournalPrinterStatus, EJournalStatus eJournalStatus, String field1, String field2, 
             String field3, String field4, String field5, String field6, String field7, String field8, String field9, String field10,
             Currency currency, BigDecimal amount, String[] dccdata) throws IOException, InterruptedException, CloneNotSupportedException, ParserConfigurationException, SAXException, TransformerException
    {
        // All three leading values are present, and the array, null included, goes straight
        // through.
        return StartCardServiceFlow(sessionId, requestType.toString(), String.valueOf(terminalId), languageCode.toString(), String.valueOf(clerkId),
            String.valueOf(merchantId), String.valueOf(transactionId), txnPrinterStatus.toString(), eJournalPrinterStatus.toString(), eJournalStatus.toString(),
            field1, field2, field3, field4, field5, field6, field7, field8, field9, field10, currency.toString(), 
            amount.toString(), dccdata);
    }

    /**
     * From here on the values after requestType are plain strings matched by position only. The
     * field count and the type of the last argument decide which slots they fill.
     */
    public final CardServiceResponse StartCardServiceFlow( String sessionId, String requestType, String field1,
            String field2, String field3, String field4, String field5, String field6,
            String field7, String field8, String field9, String field10, String field11,
            String field12, String field13, String field14, String field15,
            String field16, String field17, String field18 ) throws IOException, InterruptedException, CloneNotSupportedException, ParserConfigurationException, SAXException, TransformerException
    {

        // With eighteen fields there is no terminal or clerk. field1, which the typed callers fill
        // with the language code, goes to the second slot, and nulls fill the first and third. No
        // DCC array is sent.
        return _StartCardServiceFlow( sessionId, requestType, null, field1, null,
                field2, field3, field4, field5, field6, field7, field8, field9, field10, field11,
                field12, field13, field14, field15, field16, field17, field18, null );
    }

    public final CardServiceResponse StartCardServiceFlow( String sessionId, String requestType, String field1,
            String field2, String field3, String field4, String field5, String field6,
            String field7, String field8, String field9, String field10, String field11,
            String field12, String field13, String field14, String field15,
            String field16, String field17, String field18, String field19 ) throws IOException, InterruptedException, CloneNotSupportedException, ParserConfigurationException, SAXException, TransformerException
    {

        // With nineteen fields, field1 is the terminal and field2 the language, and the clerk slot
        // stays null. This overload and the eighteen-field one differ only in argument count, so
        // adding or dropping one value shifts every later value into the wrong slot without any
        // compile error.
        return _StartCardServiceFlow( sessionId, requestType, field1, field2, null,
                field3, field4, field5, field6, field7, field8, field9, field10, field11, field12,
                field13, field14, field15, field16, field17, field18, field19, null );
    }

    public final CardServiceResponse StartCardServiceFlow( String sessionId, String requestType, String field1,
            String field2, String field3, String field4, String field5, String field6,
            String field7, String field8, String field9, String field10, String field11,
            String field12, String field13, String field14, String field15,
            String field16, String field17, String field18, String field19, String dccData ) throws IOException, InterruptedException, CloneNotSupportedException, ParserConfigurationException, SAXException, TransformerException
    {

        // Nineteen fields plus a DCC string means field1 is the language and field2 the clerk,
        // with no terminal. split(";") throws NullPointerException if dccData is null and drops
        // trailing empty entries, so "A;B;;" becomes two elements.
        return _StartCardServiceFlow( sessionId, requestType, null, field1, field2,
                field3, field4, field5, field6, field7, field8, field9, field10, field11, field12, field13,
                field14, field15, field16, field17, field18, field19,                 dccData.split(";") );
    }

    public final CardServiceResponse StartCardServiceFlow( String sessionId, String requestType, String field1,
            String field2, String field3, String field4, String field5, String field6,
            String field7, String field8, String field9, String field10, String field11,
            String field12, String field13, String field14, String field15,
            String field16, String field17, String field18, String field19, String field20, String dccData ) throws IOException, InterruptedException, CloneNotSupportedException, ParserConfigurationException, SAXException, TransformerException
    {

        // With twenty fields all three leading slots are filled: terminal, language, then clerk.
        // The typed overloads split their DCC string themselves and call the array variants, so
        // only callers passing a raw DCC string reach this one.
        return _StartCardServiceFlow( sessionId, requestType, field1, field2, field3,
                field4, field5, field6, field7, field8, field9, field10, field11, field12, field13,
                field14, field15, field16, field17, field18, field19, field20,                 dccData.split(";") );
    }

    public final CardServiceResponse StartCardServiceFlow( String sessionId, String requestType, String field1,
            String field2, String field3, String field4, String field5, String field6,
            String field7, String field8, String field9, String field10, String field11,
            String field12, String field13, String field14, String field15,
            String field16, String field17, String field18, String field19, String[] dccData ) throws IOException, InterruptedException, CloneNotSupportedException, ParserConfigurationException, SAXException, TransformerException
    {

        // Same slot mapping as the nineteen-field DCC-string variant, but the array is forwarded
        // unchanged. A null array therefore passes through here, while the string variants throw
        // on it.
        return _StartCardServiceFlow(sessionId, requestType, null, field1, field2, field3, field4, field5, field6, field7, field8, field9, field10, field11,
                field12, field13, field14, field15, field16, field17, field18, field19, dccData );
    }

    public final CardServiceResponse StartCardServiceFlow( String sessionId, String requestType, String field1,
            String field2, String field3, String field4, String field5, String field6,
            String field7, String field8, String field9, String field10, String field11,
            String field12, String field13, String field14, String field15,
            String field16, String field17, String field18, String field19, String field20, String[] dccData ) throws IOException, InterruptedException, CloneNotSupportedException, ParserConfigurationException, SAXException, TransformerException
    {

        // All twenty values take their slots in order. The typed overloads that carry both
        // terminalId and clerkId end up here.
        return _StartCardServiceFlow( sessionId, requestType, field1, field2, field3, field4, field5, field6, field7, 
                field8, field9, field10, field11, field12, field13, field14, 
                field15, field16, field17, field18, field19, field20, dccData );
    }

}
