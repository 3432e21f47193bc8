package GALTADEX.OPI;
import GALTADEX.OPI.EventPad.EventType;
import GALTADEX.OPI.Message.CardServiceRequest;
import GALTADEX.OPI.Message.CardServiceRequestType;
import GALTADEX.OPI.Message.CardServiceResponse;
import GALTADEX.OPI.Message.Currency;
import GALTADEX.OPI.Message.DeviceRequest;
import GALTADEX.OPI.Message.DeviceResponse;
import GALTADEX.OPI.Message.DeviceResponseInputType;
import GALTADEX.OPI.Message.EJournalStatus;
import GALTADEX.OPI.Message.Element.TextLine;
import GALTADEX.OPI.Message.FlexoScriptName;
import GALTADEX.OPI.Message.FlexoServiceName;
import GALTADEX.OPI.Message.JournalPrinterStatus;
import GALTADEX.OPI.Message.LanguageCode;
import GALTADEX.OPI.Message.PrinterStatus;
import GALTADEX.OPI.Message.ServiceApplicationID;
import GALTADEX.OPI.Message.ServiceRequest;
import GALTADEX.OPI.Message.ServiceRequestType;
import GALTADEX.OPI.Message.ServiceResponse;
import GALTADEX.OPI.Message.ServiceResponseOverallResult;
import GALTADEX.OPI.Message.Target;
import GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.EventListener;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Holds the terminal address, the port pairs, the timeouts and the logger, and dispatches flow
 * events to typed listeners. Every constructor funnels into InitializeFlowManager. Overloads that
 * leave out settings use log level 1, split size 2, initial request ID 0 and merchant password
 * "99999".
 */
public class FlowManager {

  /**
   * Each event kind has its own listener interface, with its own add, remove, get and fire
   * methods. All of them are stored in one list keyed by the interface class.
   * One listener type per output target. Handlers report their outcome and any input by changing
   * the FlowManagerEventArgs they receive, and the reply is built from it afterwards.
   */
  public interface CashierDisplayListener extends EventListener {
    void handleCashierDisplay(FlowManagerEventArgs e);
  }

  public interface CustomerDisplayListener extends EventListener {
    void handleCustomerDisplay(FlowManagerEventArgs e);
  }

  public interface PrinterListener extends EventListener {
    void handlePrinter(FlowManagerEventArgs e);
  }

  public interface JournalPrinterListener extends EventListener {
    void handleJournalPrinter(FlowManagerEventArgs e);
  }

  public interface EJournalListener extends EventListener {
    void handleEJournal(FlowManagerEventArgs e);
  }

  public interface DeliveryBoxListener extends EventListener {
    void handleDeliveryBox(FlowManagerEventArgs e);
  }

  public interface UnknownListener extends EventListener {
    void handleUnknown(FlowManagerEventArgs e);
  }

  public interface AbortRequestListener extends EventListener {
    void handleAbortRequest(FlowManagerEventArgs e);
  }

  public interface FlowEndedListener extends EventListener {
    void handleFlowEnded(FlowManagerEventArgs e);
  }

  private final EventListenerList listeners = new EventListenerList();

  public CashierDisplayListener[] getCashierDisplayListeners() {
    return listeners.getListeners(CashierDisplayListener.class);
  }

  /**
   * Adding and removing are synchronized on this instance. Fetching and firing are not
   * synchronized.
   */
  public synchronized void addCashierDisplayListener(
      CashierDisplayListener listener) {
    listeners.add(CashierDisplayListener.class, listener);
  }

  public synchronized void removeCashierDisplayListener(
      CashierDisplayListener listener) {
    listeners.remove(CashierDisplayListener.class, listener);
  }

  /**
   * Fires to the array fetched at the start of the call, so listeners added or removed during
   * dispatch take effect from the next fire. If a listener throws, the remaining listeners in the
   * array are not called.
   */
  protected void fireCashierDisplay(FlowManagerEventArgs eventArgs) {
    CashierDisplayListener[] cashierDisplayListeners = this
        .getCashierDisplayListeners();
    for (CashierDisplayListener listener : cashierDisplayListeners) {
      listener.handleCashierDisplay(eventArgs);
    }
  }

  public CustomerDisplayListener[] getCustomerDisplayListeners() {
    return listeners.getListeners(CustomerDisplayListener.class);
  }

  public synchronized void addCustomerDisplayListener(
      CustomerDisplayListener listener) {
    listeners.add(CustomerDisplayListener.class, listener);
  }

  public synchronized void removeCustomerDisplayListener(
      CustomerDisplayListener listener) {
    listeners.remove(CustomerDisplayListener.class, listener);
  }

  protected void fireCustomerDisplay(FlowManagerEventArgs eventArgs) {
    CustomerDisplayListener[] customerDisplayListeners = this
        .getCustomerDisplayListeners();
    for (CustomerDisplayListener listener : customerDisplayListeners) {
      listener.handleCustomerDisplay(eventArgs);
    }
  }

  public PrinterListener[] getPrinterListeners() {
    return listeners.getListeners(PrinterListener.class);
  }

  public synchronized void addPrinterListener(PrinterListener listener) {
    listeners.add(PrinterListener.class, listener);
  }

  public synchronized void removePrinterListener(PrinterListener listener) {
    listeners.remove(PrinterListener.class, listener);
  }

  protected void firePrinter(FlowManagerEventArgs eventArgs) {
    PrinterListener[] printerListeners = this.getPrinterListeners();
    for (PrinterListener listener : printerListeners) {
      listener.handlePrinter(eventArgs);
    }
  }

  public JournalPrinterListener[] getJournalPrinterListeners() {
    return listeners.getListeners(JournalPrinterListener.class);
  }

  public synchronized void addJournalPrinterListener(
      JournalPrinterListener listener) {
    listeners.add(JournalPrinterListener.class, listener);
  }

  public synchronized void removeJournalPrinterListener(
      JournalPrinterListener listener) {
    listeners.remove(JournalPrinterListener.class, listener);
  }

  protected void fireJournalPrinter(FlowManagerEventArgs eventArgs) {
    JournalPrinterListener[] journalPrinterListeners = this
        .getJournalPrinterListeners();
    for (JournalPrinterListener listener : journalPrinterListeners) {
      listener.handleJournalPrinter(eventArgs);
    }
  }

  public EJournalListener[] getEJournalListeners() {
    return listeners.getListeners(EJournalListener.class);
  }

  public synchronized void addEJournalListener(EJournalListener listener) {
    listeners.add(EJournalListener.class, listener);
  }

  public synchronized void removeEJournalListener(EJournalListener listener) {
    listeners.remove(EJournalListener.class, listener);
  }

  protected void fireEJournal(FlowManagerEventArgs eventArgs) {
    EJournalListener[] eJournalListeners = this.getEJournalListeners();
    for (EJournalListener listener : eJournalListeners) {
      listener.handleEJournal(eventArgs);
    }
  }

  public DeliveryBoxListener[] getDeliveryBoxListeners() {
    return listeners.getListeners(DeliveryBoxListener.class);
  }

  public synchronized void addDeliveryBoxListener(DeliveryBoxListener listener) {
    listeners.add(DeliveryBoxListener.class, listener);
  }

  public synchronized void removeDeliveryBoxListener(
      DeliveryBoxListener listener) {
    listeners.remove(DeliveryBoxListener.class, listener);
  }

  protected void fireDeliveryBox(FlowManagerEventArgs eventArgs) {
    DeliveryBoxListener[] deliveryBoxListeners = this.getDeliveryBoxListeners();
    for (DeliveryBoxListener listener : deliveryBoxListeners) {
      listener.handleDeliveryBox(eventArgs);
    }
  }

  public UnknownListener[] getUnknownListeners() {
    return listeners.getListeners(UnknownListener.class);
  }

  public synchronized void addUnknownListener(UnknownListener listener) {
    listeners.add(UnknownListener.class, listener);
  }

  public synchronized void removeUnknownListener(UnknownListener listener) {
    listeners.remove(UnknownListener.class, listener);
  }

  protected void fireUnknown(FlowManagerEventArgs eventArgs) {
    UnknownListener[] unknownListeners = this.getUnknownListeners();
    for (UnknownListener listener : unknownListeners) {
      listener.handleUnknown(eventArgs);
    }
  }

  public AbortRequestListener[] getAbortRequestListeners() {
    return listeners.getListeners(AbortRequestListener.class);
  }

  public synchronized void addAbortRequestListener(
      AbortRequestListener listener) {
    listeners.add(AbortRequestListener.class, listener);
  }

  public synchronized void removeAbortRequestListener(
      AbortRequestListener listener) {
    listeners.remove(AbortRequestListener.class, listener);
  }

  protected void fireAbortRequest(FlowManagerEventArgs eventArgs) {
    AbortRequestListener[] abortRequestListeners = this
        .getAbortRequestListeners();
    for (AbortRequestListener listener : abortRequestListeners) {
      listener.handleAbortRequest(eventArgs);
    }
  }

  public FlowEndedListener[] getFlowEndedListeners() {
    return listeners.getListeners(FlowEndedListener.class);
  }

  public synchronized void addFlowEndedListener(FlowEndedListener listener) {
    listeners.add(FlowEndedListener.class, listener);
  }

  public synchronized void removeFlowEndedListener(FlowEndedListener listener) {
    listeners.remove(FlowEndedListener.class, listener);
  }

  protected void fireFlowEnded(FlowManagerEventArgs eventArgs) {
    FlowEndedListener[] flowEndedListeners = this.getFlowEndedListeners();
    for (FlowEndedListener listener : flowEndedListeners) {
      listener.handleFlowEnded(eventArgs);
    }
  }

  /**
   * Separate a and b port pairs. The parameter order is 0a, 1a, 0b, 1b, which is not the order in
   * which the fields are declared.
   */
  public FlowManager(String aIPAddress, int aIPPort0a, int aIPPort1a,
      int aIPPort0b, int aIPPort1b, int aTimeOut, String aLogFilenamePrefix)
      throws IOException {
    InitializeFlowManager(aIPAddress, aIPPort0a, aIPPort1a, aIPPort0b,
        aIPPort1b, aTimeOut, 0, aLogFilenamePrefix,
        1, 2, "99999");
    return;
  }

  public FlowManager(String aIPAddress, int aIPPort0a, int aIPPort1a,
      int aIPPort0b, int aIPPort1b, int aTimeOut, String aLogFilenamePrefix,
      String aMerchantPassword) throws IOException {
    InitializeFlowManager(aIPAddress, aIPPort0a, aIPPort1a, aIPPort0b,
        aIPPort1b, aTimeOut, 0, aLogFilenamePrefix,
        1, 2, aMerchantPassword);
    return;
  }

  public FlowManager(String aIPAddress, int aIPPort0a, int aIPPort1a,
      int aIPPort0b, int aIPPort1b, int aTimeOut, String aLogFilenamePrefix,
      int aLogLevel, int aLogFileSize) throws IOException {
    InitializeFlowManager(aIPAddress, aIPPort0a, aIPPort1a, aIPPort0b,
        aIPPort1b, aTimeOut, 0, aLogFilenamePrefix, aLogLevel, aLogFileSize,
        "99999");
    return;
  }

  public FlowManager(String aIPAddress, int aIPPort0a, int aIPPort1a,
      int aIPPort0b, int aIPPort1b, int aTimeOut, String aLogFilenamePrefix,
      int aLogLevel, int aLogFileSize, String aMerchantPassword)
      throws IOException {
    InitializeFlowManager(aIPAddress, aIPPort0a, aIPPort1a, aIPPort0b,
        aIPPort1b, aTimeOut, 0, aLogFilenamePrefix, aLogLevel, aLogFileSize,
        aMerchantPassword);
    return;
  }

  public FlowManager(String aIPAddress, int aIPPort0a, int aIPPort1a,
      int aIPPort0b, int aIPPort1b, int aTimeOut, int aInitialRequestID,
      String aLogFilenamePrefix) throws IOException {
    InitializeFlowManager(aIPAddress, aIPPort0a, aIPPort1a, aIPPort0b,
        aIPPort1b, aTimeOut, aInitialRequestID, aLogFilenamePrefix,
        1, 2, "99999");
    return;
  }

  public FlowManager(String aIPAddress, int aIPPort0a, int aIPPort1a,
      int aIPPort0b, int aIPPort1b, int aTimeOut, int aInitialRequestID,
      String aLogFilenamePrefix, String aMerchantPassword) throws IOException {
    InitializeFlowManager(aIPAddress, aIPPort0a, aIPPort1a, aIPPort0b,
        aIPPort1b, aTimeOut, aInitialRequestID, aLogFilenamePrefix,
        1, 2, aMerchantPassword);
    return;
  }

  public FlowManager(String aIPAddress, int aIPPort0a, int aIPPort1a,
      int aIPPort0b, int aIPPort1b, int aTimeOut, int aInitialRequestID,
      String aLogFilenamePrefix, int aLogLevel, int aLogFileSize)
      throws IOException {
    InitializeFlowManager(aIPAddress, aIPPort0a, aIPPort1a, aIPPort0b,
        aIPPort1b, aTimeOut, aInitialRequestID, aLogFilenamePrefix, aLogLevel,
        aLogFileSize, "99999");
    return;
  }

  public FlowManager(String aIPAddress, int aIPPort0a, int aIPPort1a,
      int aIPPort0b, int aIPPort1b, int aTimeOut, int aInitialRequestID,
      String aLogFilenamePrefix, int aLogLevel, int aLogFileSize,
      String aMerchantPassword) throws IOException {
    InitializeFlowManager(aIPAddress, aIPPort0a, aIPPort1a, aIPPort0b,
        aIPPort1b, aTimeOut, aInitialRequestID, aLogFilenamePrefix, aLogLevel,
        aLogFileSize, aMerchantPassword);
    return;
  }

  /**
   * Overloads with a single port pair use it for both the a and b pairs: port 0 goes to 0a and 0b,
   * and port 1 goes to 1a and 1b.
   */
  public FlowManager(String aIPAddress, int aIPPort0, int aIPPort1,
      int aTimeOut, String aLogFilenamePrefix) throws IOException {
    InitializeFlowManager(aIPAddress, aIPPort0, aIPPort1, aIPPort0, aIPPort1,
        aTimeOut, 0, aLogFilenamePrefix, 1, 2,
        "99999");
    return;
  }

  public FlowManager(String aIPAddress, int aIPPort0, int aIPPort1,
      int aTimeOut, String aLogFilenamePrefix, String aMerchantPassword)
      throws IOException {
    InitializeFlowManager(aIPAddress, aIPPort0, aIPPort1, aIPPort0, aIPPort1,
        aTimeOut, 0, aLogFilenamePrefix, 1, 2,
        aMerchantPassword);
    return;
  }

  public FlowManager(String aIPAddress, int aIPPort0, int aIPPort1,
      int aTimeOut, String aLogFilenamePrefix, int aLogLevel, int aLogFileSize)
      throws IOException {
    InitializeFlowManager(aIPAddress, aIPPort0, aIPPort1, aIPPort0, aIPPort1,
        aTimeOut, 0, aLogFilenamePrefix, aLogLevel, aLogFileSize, "99999");
    return;
  }

  public FlowManager(String aIPAddress, int aIPPort0, int aIPPort1,
      int aTimeOut, String aLogFilenamePrefix, int aLogLevel, int aLogFileSize,
      String aMerchantPassword) throws IOException {
    InitializeFlowManager(aIPAddress, aIPPort0, aIPPort1, aIPPort0, aIPPort1,
        aTimeOut, 0, aLogFilenamePrefix, aLogLevel, aLogFileSize,
        aMerchantPassword);
    return;
  }

  public FlowManager(String aIPAddress, int aIPPort0, int aIPPort1,
      int aTimeOut, int aInitialRequestID, String aLogFilenamePrefix)
      throws IOException {
    InitializeFlowManager(aIPAddress, aIPPort0, aIPPort1, aIPPort0, aIPPort1,
        aTimeOut, aInitialRequestID, aLogFilenamePrefix,
        1, 2, "99999");
    return;
  }

  public FlowManager(String aIPAddress, int aIPPort0, int aIPPort1,
      int aTimeOut, int aInitialRequestID, String aLogFilenamePrefix,
      String aMerchantPassword) throws IOException {
    InitializeFlowManager(aIPAddress, aIPPort0, aIPPort1, aIPPort0, aIPPort1,
        aTimeOut, aInitialRequestID, aLogFilenamePrefix,
        1, 2, aMerchantPassword);
    return;
  }

  public FlowManager(String aIPAddress, int aIPPort0, int aIPPort1,
      int aTimeOut, int aInitialRequestID, String aLogFilenamePrefix,
      int aLogLevel, int aLogFileSize) throws IOException {
    InitializeFlowManager(aIPAddress, aIPPort0, aIPPort1, aIPPort0, aIPPort1,
        aTimeOut, aInitialRequestID, aLogFilenamePrefix, aLogLevel,
        aLogFileSize, "99999");
    return;
  }

  public FlowManager(String aIPAddress, int aIPPort0, int aIPPort1,
      int aTimeOut, int aInitialRequestID, String aLogFilenamePrefix,
      int aLogLevel, int aLogFileSize, String aMerchantPassword)
      throws IOException {
    InitializeFlowManager(aIPAddress, aIPPort0, aIPPort1, aIPPort0, aIPPort1,
        aTimeOut, aInitialRequestID, aLogFilenamePrefix, aLogLevel,
        aLogFileSize, aMerchantPassword);
    return;
  }

  /**
   * Static, so every FlowManager shares this counter, and building any instance resets it for all
   * of them. It holds one less than the first request ID. For example, an initial ID of 100 stores
   * 99 and is logged as 100.
   * Static, so every FlowManager instance draws from one shared counter, and IDs keep rising
   * across flows and instances.
   */
  private static int mRequestID = 0;
  /**
   * Event pad
   * Event pad used for logging
   * Standaard EventPad
   */
  private EventPad mEP;
  /**
   * IP address of the terminal
   */
  private String mIPAddress;
  private int mIPPort0a;
  /**
   * Both ports are handed to TCPCommunication in this order for every flow.
   * Port number for communication channel 0
   */
  private int mIPPort0b;
  private int mIPPort1a;
  /**
   * Port number for communication channel 1
   */
  private int mIPPort1b;
  /**
   * Always overwritten by InitializeFlowManager. The initializer value matches the floor enforced
   * there.
   * Counted in passes of the wait loop in _StartCardServiceFlow, not in fixed time units. Its
   * real length depends on how long WaitDataFromChannels blocks on each pass.
   * Timeout after last data received
   * Number of waits allowed after each received chunk of data. It is a count of loop passes, not
   * a time unit. See the loop below.
   * Both limits count loop passes, i.e. calls to WaitDataFromChannels, not clock time.
   * mTimeOutGetStatus applies until the first message arrives, and mTimeOut applies after every
   * message.
   * Required timeOut for the flow
   * Counts passes through the wait loop, not a clock unit. It becomes the budget once the
   * terminal has sent any data.
   * Wait budget used once any message has arrived. It is counted in calls to
   * WaitDataFromChannels, not in clock units, so the real duration depends on how long each
   * call blocks.
   * Counted in waits, not seconds. After any received message the loop gets this many waits
   * again, so it limits the idle gap between messages, not the length of the whole flow. It must
   * stay above 0; at 0 a response received right after the reset would leave the counter at 0
   * and be reported as FlowTimedOut.
   * Countdown budget restored after every non-empty read, counted in calls to
   * WaitDataFromChannels.
   * Measured in wait calls. This is the allowance after data has started flowing.
   * Time out counter used once data has been received
   * Both limits are counted in calls to WaitDataFromChannels. mTimeOutGetMenu bounds the wait
   * for the first data, and mTimeOut bounds the wait after any data has arrived.
   * This is the wait budget after data has arrived, counted in loop passes.
   * This value applies after each received message and is counted in wait rounds, not seconds.
   * Aantal wachtrondes voor de OPI flow communicatie, nadat er data ontvangen is
   * Counted in calls to WaitDataFromChannels, not in clock time. The budget is reset to this
   * value whenever data arrives.
   */
  private int mTimeOut = 60;
  /**
   * Used only until the first data arrives. After that, every received message resets the
   * countdown to mTimeOut.
   * Timeout This first datas
   * Number of waits allowed before any data arrives. With the pre-decrement in the loop, 10
   * gives 9 waits.
   */
  private int mTimeOutInitialDeviceRequest = 10;
  /**
   * Required timeOut to get the status
   */
  private int mTimeOutGetStatus = 5;
  /**
   * Budget before the first data arrives. Because the loop pre-decrements, 5 allows at most 4
   * empty waits.
   * Wait budget used only before the first message of a flow arrives. It is counted in
   * WaitDataFromChannels calls, like mTimeOut.
   * Wait budget before the first message arrives. The loop pre-decrements, so 5 allows 4 empty
   * waits and 1 allows none.
   * Initial countdown before the first data arrives. It is smaller than mTimeOut, so an
   * unresponsive POI is given up on sooner.
   * Wait-call allowance before the first data arrives.
   * Initial time out counter of the get menu flow
   * This is the smaller wait budget used before the first data arrives after the StartMenu
   * request.
   * This value only covers the wait before the first data. The first received message replaces
   * it with mTimeOut.
   * Aantal wachtrondes voor de OPI flow communicatie, voordat er data ontvangen is
   * Initial wait budget before the terminal first answers. Because the loop pre-decrements, 5
   * allows at most 4 empty waits.
   */
  private int mTimeOutGetMenu = 5;
  /**
   * Prefixed to the terminal's unpredictable number when answering GetChar, so changing it
   * changes every digest sent.
   * Only a SHA-256 digest of this value combined with the terminal's unpredictable number is
   * sent, in the GetChar answer.
   * Prefix of the GetChar hash input. Changing it changes every GetChar reply.
   * Merchant password
   * This is used as the prefix of the SHA-256 input for GetChar requests.
   * Merchant password voor de wachtwoord hash (= default 99999)
   */
  private String mMerchantPassword = "99999";
  /**
   * Read only on passes where nothing was received. The abort request is then sent on channel 0
   * with a fresh request ID.
   */
  private boolean mAbortRequested = false;
  /**
   * Set only after the abort request was actually sent. This limits it to one abort per flow,
   * and a failed send is tried again on the next empty pass.
   */
  private boolean mAbortProcessed = false;
  /**
   * Set for the whole flow and cleared on every return path of _StartCardServiceFlow, including
   * connection error, timeout and normal end.
   * Set while a flow is running. A second call during that time gets an immediate Busy reply and
   * never opens channels.
   */
  private boolean mBusy = false;

  private void InitializeFlowManager(String aIPAddress, int aIPPort0a,
      int aIPPort1a, int aIPPort0b, int aIPPort1b, int aTimeOut,
      int aInitialRequestID, String aLogFilenamePrefix, int aLogLevel,
      int aLogFileSize, String aMerchantPassword) throws IOException {

    mIPAddress = aIPAddress;
    mIPPort0a = aIPPort0a;
    mIPPort1a = aIPPort1a;
    mIPPort0b = aIPPort0b;
    mIPPort1b = aIPPort1b;
    // The timeout has a floor of 60 and no ceiling. For example, 30 becomes 60 and 90 stays 90.
    // SetInitialTimeOut relies on this floor, because it clamps its values to mTimeOut.
    if (aTimeOut >= 60)
      mTimeOut = aTimeOut;
    else
      mTimeOut = 60;
    // Any value of zero or below stores 0, which is logged as initial request ID 1.
    if (aInitialRequestID > 0)
      mRequestID = aInitialRequestID - 1;
    else
      mRequestID = 0;

    // The log level is clamped to 0..2 and the split size to 0..10 before EventPad is built. The
    // clamped values, not the caller's, reach EventPad and the header lines. For example, level 5
    // becomes 2 and size -1 becomes 0.
    if (aLogLevel < 0)
      aLogLevel = 0;
    else if (aLogLevel > 2)
      aLogLevel = 2;
    if (aLogFileSize < 0)
      aLogFileSize = 0;
    else if (aLogFileSize > 10)
      aLogFileSize = 10;
    // Only an empty string falls back to "99999". A null password does not equal "" and is stored
    // as null.
    if ("".equals(aMerchantPassword))
      mMerchantPassword = "99999";
    else
      mMerchantPassword = aMerchantPassword;

    // The logger is created only after all fields are set and clamped, so the header below reports
    // the effective settings.
    mEP = new EventPad(aLogFilenamePrefix, true, "yyyy.MM.dd HH:mm:ss",
        aLogLevel, aLogFileSize);
    mEP.WriteEvent(EventPad.EventType.Info,
        "------------------------------------",
        true, 2);
    mEP.WriteEvent(EventPad.EventType.Info,
        "----- Flow manager initialized -----",
        true, 2);
    mEP.WriteEvent(EventPad.EventType.Info,
        "------------------------------------",
        true, 2);
    mEP.WriteEvent(EventPad.EventType.Info,
        "Version =             0.9L",
        true, 2);
    mEP.WriteEvent(EventPad.EventType.Info,
        "Terminal IP address = " + mIPAddress,
        true, 2);
    mEP.WriteEvent(EventPad.EventType.Info,
        "IP port 0a =          " + new Integer(mIPPort0a).toString(),
        true, 2);
    mEP.WriteEvent(EventPad.EventType.Info,
        "IP port 1a =          " + new Integer(mIPPort1a).toString(),
        true, 2);
    mEP.WriteEvent(EventPad.EventType.Info,
        "IP port 0b =          " + new Integer(mIPPort0b).toString(),
        true, 2);
    mEP.WriteEvent(EventPad.EventType.Info,
        "IP port 1b =          " + new Integer(mIPPort1b).toString(),
        true, 2);
    mEP.WriteEvent(EventPad.EventType.Info,
        "Timeout =             " + new Integer(mTimeOut).toString(),
        true, 2);
    // Logs mRequestID + 1, so the reported initial ID matches the value the caller passed in when
    // it was positive.
    mEP.WriteEvent(EventPad.EventType.Info,
        "Initial request ID =  "
            + new Integer((mRequestID + 1)).toString(),
        true, 2);
    mEP.WriteEvent(EventPad.EventType.Info,
        "Log filename =        " + aLogFilenamePrefix,
        true, 2);
    mEP.WriteEvent(EventPad.EventType.Info,
        "Log level =           " + new Integer(aLogLevel).toString(),
        true, 2);
    mEP.WriteEvent(EventPad.EventType.Info,
        "Log split size =      " + new Integer(aLogFileSize).toString(),
        true, 2);
    mEP.WriteEvent(EventPad.EventType.Info,
        "------------------------------------",
        true, 2);
    return;
  }

  /**
   * Each timeout is clamped between its own minimum and mTimeOut. Because mTimeOut is at least 60,
   * the upper bound is never below 60. For example, with mTimeOut 60, a status timeout of 3
   * becomes 5 and one of 120 becomes 60. Until this is called, the field defaults of 10, 5 and 5
   * apply.
   */
  public void SetInitialTimeOut(int aTimeOutInitialDeviceRequest,
      int aTimeOutGetStatus, int aTimeOutGetMenu) {

    if (aTimeOutInitialDeviceRequest < 10)
      mTimeOutInitialDeviceRequest = 10;
    else if (aTimeOutInitialDeviceRequest > mTimeOut)
      mTimeOutInitialDeviceRequest = mTimeOut;
    else
      mTimeOutInitialDeviceRequest = aTimeOutInitialDeviceRequest;
    if (aTimeOutGetStatus < 5)
      mTimeOutGetStatus = 5;
    else if (aTimeOutGetStatus > mTimeOut)
      mTimeOutGetStatus = mTimeOut;
    else
      mTimeOutGetStatus = aTimeOutGetStatus;
    if (aTimeOutGetMenu < 5)
      mTimeOutGetMenu = 5;
    else if (aTimeOutGetMenu > mTimeOut)
      mTimeOutGetMenu = mTimeOut;
    else
      mTimeOutGetMenu = aTimeOutGetMenu;
  }

  /**
   * UnknownHostException from resolving the address propagates to the caller. An IOException
   * during the reachability check is reported as false, and the default wait is 5000 ms.
   */
  public final boolean PingTerminal()
      throws UnknownHostException {

    InetAddress address = InetAddress.getByName(mIPAddress);
    boolean result = false;
    try {
      result = address.isReachable(5000);
    } catch (IOException e) {
      result = false;
    }
    return result;
  }

  /**
   * aTimeout is in milliseconds, as InetAddress.isReachable expects. A negative value makes
   * isReachable throw IllegalArgumentException, which is not caught here.
   */
  public final boolean PingTerminal(int aTimeout) throws UnknownHostException {
    InetAddress address = InetAddress.getByName(mIPAddress);
    boolean result = false;
    try {
      result = address.isReachable(aTimeout);
    } catch (IOException e) {
      result = false;
    }
    return result;
  }

  /**
   * Resets both flags together. If only mAbortRequested were cleared, later RequestAbort calls
   * would still be ignored while mAbortProcessed stays true.
   */
  public final void ClearAbortFlags() {

    mAbortRequested = false;
    mAbortProcessed = false;
  }

  /**
   * A request is ignored once mAbortProcessed is true. ClearAbortFlags must run before another
   * abort can be raised.
   */
  public final void RequestAbort() {

    if (!mAbortProcessed) {
      mAbortRequested = true;
    }
  }

  public final CardServiceResponse StartCardServiceFlow(String sessionId,
      CardServiceRequestType requestType, LanguageCode language,
      int cardServiceMode, int merchantPasswordCode,
      PrinterStatus printerStatus, JournalPrinterStatus journalPrinterStatus,
      EJournalStatus eJournalStatus, Currency currency, BigDecimal amount)
      throws IOException, InterruptedException, CloneNotSupportedException,
      ParserConfigurationException, SAXException, TransformerException {
    // Every enum and the amount are dereferenced here, so a null for any of them throws
    // NullPointerException before the flow starts. Ten null placeholders sit between the e-journal
    // status and the currency and must keep their count and position.
    return StartCardServiceFlow(sessionId,
        requestType.toString(),
        language.toString(),
        String.valueOf(cardServiceMode),
        String.valueOf(merchantPasswordCode),
        printerStatus.toString(),
        journalPrinterStatus.toString(),
        eJournalStatus.toString(),
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        currency.toString(),
        amount.toString());
  }

  /**
   * The parameter order differs from the first overload: cardServiceMode comes before language
   * here, and it is forwarded in that position. Every forwarded value is a String, so swapping two
   * arguments in the delegating call still compiles.
   */
  public final CardServiceResponse StartCardServiceFlow(String sessionId,
      CardServiceRequestType requestType, int cardServiceMode,
      LanguageCode language, int merchantPasswordCode, int operatorPasswordCode,
      PrinterStatus printerStatus, JournalPrinterStatus journalPrinterStatus,
      EJournalStatus eJournalStatus, Currency currency, BigDecimal amount)
      throws IOException, InterruptedException, CloneNotSupportedException,
      ParserConfigurationException, SAXException, TransformerException {
    return StartCardServiceFlow(sessionId,
        requestType.toString(),
        String.valueOf(cardServiceMode),
        language.toString(),
        String.valueOf(merchantPasswordCode),
        String.valueOf(operatorPasswordCode),
        printerStatus.toString(),
        journalPrinterStatus.toString(),
        eJournalStatus.toString(),
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        currency.toString(),
        amount.toString());
  }

  public final CardServiceResponse StartCardServiceFlow(String sessionId,
      CardServiceRequestType requestType, LanguageCode language,
      long cardServiceMode, int merchantPasswordCode, int operatorPasswordCode,
      PrinterStatus printerStatus, JournalPrinterStatus journalPrinterStatus,
      EJournalStatus eJournalStatus, Currency currency, BigDecimal amount,
      String otherFlowValues)
      throws IOException, InterruptedException, CloneNotSupportedException,
      ParserConfigurationException, SAXException, TransformerException {
    return StartCardServiceFlow(sessionId,
        requestType.toString(),
        language.toString(),
        String.valueOf(cardServiceMode),
        String.valueOf(merchantPasswordCode),
        String.valueOf(operatorPasswordCode),
        printerStatus.toString(),
        journalPrinterStatus.toString(),
        eJournalStatus.toString(),
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        currency.toString(),
        amount.toString(),
        otherFlowValues.split(";"));
  }

  public final CardServiceResponse StartCardServiceFlow(String sessionId,
      CardServiceRequestType requestType, int cardServiceMode,
      LanguageCode language, long merchantPasswordCode, int operatorPasswordCode,
      int cashierPasswordCode, PrinterStatus printerStatus,
      JournalPrinterStatus journalPrinterStatus, EJournalStatus eJournalStatus,
      Currency currency, BigDecimal amount, String[] otherValues)
      throws IOException, InterruptedException, CloneNotSupportedException,
      ParserConfigurationException, SAXException, TransformerException {
    return StartCardServiceFlow(sessionId,
        requestType.toString(),
        String.valueOf(cardServiceMode),
        language.toString(),
        String.valueOf(merchantPasswordCode),
        String.valueOf(operatorPasswordCode),
        String.valueOf(cashierPasswordCode),
        printerStatus.toString(),
        journalPrinterStatus.toString(),
        eJournalStatus.toString(),
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        currency.toString(),
        amount.toString(),
        otherValues);
  }

  /*
   * Overloads that turn typed terminal arguments into strings and pass them to _StartCardServiceFlow
   * by position. That method takes terminal, language and clerk slots, then seventeen more values
   * and a DCC array. Each overload fills those slots differently, depending on how many string
   * fields it receives.
   */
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

  /*
   * Runs one OPI card service flow at a time over two TCP channels, using channel 0 for the request
   * and final response and channel 1 for device requests from the terminal. The mBusy flag turns
   * away a second flow while one is running.
   */
	public final ServiceResponse StartServiceFlow (	String workstationID,
													ServiceRequestType serviceRequestType,
													LanguageCode languageCode,
													int aNumber,
													PrinterStatus printerStatus,
													Target target) throws IOException, InterruptedException, CloneNotSupportedException, ParserConfigurationException, SAXException, TransformerException {
		// Converts each argument with toString(), so a null enum argument throws
		// NullPointerException here. For example, aNumber 5 is passed on as "5".
		return StartServiceFlow (workstationID,
								serviceRequestType.toString(),
								languageCode.toString(),
								new Integer(aNumber).toString(),
								printerStatus.toString(),
								target.toString()); 
	}

	/**
	 * Sends one card service request, then answers device requests from the terminal until the
	 * final response arrives, the countdown runs out or nothing could be sent. It never throws for
	 * busy, connection or timeout cases; these come back as a CardServiceResponse with
	 * OverallResult Busy, ConnectionError or FlowTimedOut.
	 */
	public final CardServiceResponse _StartCardServiceFlow (String workstationID,
											String cardServiceRequestType,
											String applicationSender,
											String languageCode,
											String javaPOSVersion,
											String javaCashContainerList,
											String javaChequeContainerList,
											String javaCouponContainerList,
											String javaInputDeposit,
											String javaInputManualBarcode,
											String javaInputManualPAN,
											String javaInputManualPANWithDateExp,
											String javaInputTouchScreen,
											String menuType,
											String defaultLanguage,
											String languageList,
											String printerReceiptWidth,
											String printerPixWidth,
											String printerScreenPixWidth,
											String printerGreyShades,
											String currency,
											String amount,
											String[] aTransactionNumber) throws IOException, InterruptedException, CloneNotSupportedException, ParserConfigurationException, SAXException, TransformerException { 
		// Create a new communication object with IP Address and Port used.
		TCPCommunication aTCPCommunication = new TCPCommunication(mIPAddress, mIPPort0a, mIPPort1a, mEP);

		// Take the next request ID
		int lRequestID = GetNextRequestID();

		// All abort request were erased for this command
		ClearAbortFlags();

		// Write the start of the CardService flow in log
		mEP.WriteEvent(EventPad.EventType.Info, "CardService flow started", true, 2);

		// If the device is busy : exit
		if (this.mBusy)
		{
			mEP.WriteEvent(EventPad.EventType.Info, "CardService flow ended - Result = Busy", true, 2);
			// Built locally without opening any channel. It echoes the caller's amount and a fixed
			// LanguageCode "fr", and it does not change mBusy, so the running flow keeps its lock.
			return new CardServiceResponse (new String("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
								"<CardServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + lRequestID  + "\" RequestType=\"" + cardServiceRequestType + "\" OverallResult=\"Busy\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">" + "\r\n" + 
								"  <Terminal>" + "\r\n" + 
								"  </Terminal>" + "\r\n" + 
								"  <Tender LanguageCode=\"fr\">" + "\r\n" + 
								"    <TotalAmount Currency=\"" + currency + "\">" + amount + "</TotalAmount>" + "\r\n" + 
								"  </Tender>" + "\r\n" + 
								"</CardServiceResponse>" + "\r\n"));
		}

		// lock the Busy flag
		mBusy = true;

		// try to initialize communication channels
		try
		{
			// Nothing is sent unless both channels could be set up. Any exception from setup is
			// turned into a ConnectionError response below.
			aTCPCommunication.InitializeChannels();
		}
		catch (Exception ex)
		{
			// There was an error while trying to init communication : exit with connection error response
			mEP.WriteEvent(EventPad.EventType.Info, "CardService flow ended - Result = ConnectionError", true, 2);

			// unlock busy flag
			mBusy = false;
			// mBusy was released just above, so the next call can start even though this one
			// failed.
			return new CardServiceResponse (new String ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
								"<CardServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + lRequestID + "\" RequestType=\"" + cardServiceRequestType + "\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">" + "\r\n" + 
								"  <Terminal>" + "\r\n" + 
								"  </Terminal>" + "\r\n" + 
								"  <Tender LanguageCode=\"fr\">" + "\r\n" + 
								"    <TotalAmount Currency=\"" + currency + "\">" + amount + "</TotalAmount>" + "\r\n" + 
								"  </Tender>" + "\r\n" + 
								"</CardServiceResponse>" + "\r\n"));
		}

		// A card detection request is sent with a zero amount
		String lXmlAmount;
		// The request type is compared to the enum's text form, so cardServiceRequestType must
		// match that text exactly to count as a card detection.
		if (CardServiceRequestType.CardDetection.toString().equals(cardServiceRequestType)) 
		{
		   // This value also goes into the abort request, the timeout response and the DeliveryBox
		   // comparison. The busy and connection error responses still echo the caller's amount.
		   lXmlAmount="0.00";
		}
		else
		{ 
		   // Must parse as a double if a DeliveryBox request comes in, since Double.parseDouble
		   // throws NumberFormatException otherwise.
		   lXmlAmount=amount;
		}

		// Create the CardServiceRquest object with all parameters used
		CardServiceRequest aCardServiceRequest = new CardServiceRequest ( 	workstationID,
													new Integer(lRequestID).toString(),
													cardServiceRequestType, 
													applicationSender,
													languageCode,
													javaPOSVersion,
													javaCashContainerList,
													javaChequeContainerList,
													javaCouponContainerList,
													javaInputDeposit,
													javaInputManualBarcode,
													javaInputManualPAN,
													javaInputManualPANWithDateExp,
													javaInputTouchScreen,
													menuType,
													defaultLanguage,
													languageList,
													printerReceiptWidth,
													printerPixWidth,
													printerScreenPixWidth,
													printerGreyShades,
													currency,
													lXmlAmount,
													aTransactionNumber);

		// Send the request to TCPConnection object
		boolean lSuccess = aTCPCommunication.SendDataToChannel0(new ByteArray(aCardServiceRequest.getXMLData()).getValue());

		// initialize final resonse
		String finalResponse = "Error";
		// If the first send failed, the loop is skipped and the final response is built from the
		// text "Error".
		if (lSuccess)
		{

				// make use of lTimeOut to wait until the end of the flow
				int lTimeOut = this.mTimeOutInitialDeviceRequest;

				// Pre-decrement: starting at 10, at most 9 empty waits happen before the first
				// data. After a reset to 60, up to 59 more empty passes are allowed. The loop
				// leaves with lTimeOut equal to 0 only when the countdown ran out.
				while (--lTimeOut > 0)
				{
					// wait for device requests from the terminal
					ByteArray result = new ByteArray(aTCPCommunication.WaitDataFromChannels());
					// An empty result means nothing arrived during this wait. Only in that case is
					// a pending abort considered.
					if (result.getLength() > 0)
					{
						// reset lTiemOut
						lTimeOut = this.mTimeOut;

						// switch current communication Status
						if (aTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle)
						{
							// Do nothing
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
						}
						else if (aTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady)
						{
							// Do nothing
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
						}
						else if (aTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent)
						{
							// Do nothing
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
						}
						else if (aTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived)
						{
							// the terminal sent a device request : determine which and inform related object

							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);

							// Create a DeviceRequest object to get RequestID and device name
							DeviceRequest aDeviceRequest1 = new DeviceRequest(result.getText());
							// Every device request gets exactly one response on channel 1,
							// carrying the request's own WorkstationID, RequestID and RequestType.
							mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + aDeviceRequest1.getRequestID(), true, 0);
							// determine which devie was addressed in the request
							if (aDeviceRequest1.getOutDeviceTarget().equals("CashierDisplay"))
							{
								// the device addressed in the message was the CashierDisplay

								mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);

								// Create a FlowManagerEventArgs object containing all request infos from the customer pad
								FlowManagerEventArgs aFlowManagerEventArgs1 = new FlowManagerEventArgs(this, result.getText(),null, null, aDeviceRequest1, false, DeviceResponseInputType.None, 0, "", false);
								// load response content
								fireCashierDisplay (aFlowManagerEventArgs1);

								// Get response object generated
								DeviceResponse aDeviceResponse = getDeviceResponse(aDeviceRequest1, aFlowManagerEventArgs1);

								// Send the response
								aTCPCommunication.SendDataToChannel1(new ByteArray(aDeviceResponse.getXMLData()).getValue());
							}
							else if (aDeviceRequest1.getOutDeviceTarget().equals("CustomerDisplay"))
							{
								// the device addressed was the CustomerDisplay 

								mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);

								// The handler reports its outcome through these args. The response
								// below is built from getSuccess() after the handler returns.
								FlowManagerEventArgs aFlowManagerEventArgs2 = new FlowManagerEventArgs(this, result.getText(),null, null, aDeviceRequest1, false, DeviceResponseInputType.None, 0, "", false);

								fireCustomerDisplay (aFlowManagerEventArgs2);
								// create corresponding response
								DeviceResponse aDeviceResponse;
								// The handler's result is copied into both result fields of the
								// response as "Success" or "Failure".
								if (aFlowManagerEventArgs2.getSuccess())
								{
									aDeviceResponse = new DeviceResponse (	aDeviceRequest1.getWorkstationID(),
											aDeviceRequest1.getRequestID(),
											aDeviceRequest1.getRequestType(),
											"Success",
											aDeviceRequest1.getOutDeviceTarget(),
											"Success",
											null, null, null, null, null);
								}
								else
								{
									aDeviceResponse = new DeviceResponse (	aDeviceRequest1.getWorkstationID(),
											aDeviceRequest1.getRequestID(),
											aDeviceRequest1.getRequestType(),
											"Failure",
											aDeviceRequest1.getOutDeviceTarget(),
											"Failure",
											null, null, null, null, null);
								}
								// send dataS
								aTCPCommunication.SendDataToChannel1(new ByteArray(aDeviceResponse.getXMLData()).getValue());
							}
							else if (aDeviceRequest1.getOutDeviceTarget().equals("Printer"))
							{
								// if the device addressed wat the printer 

								mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);

								FlowManagerEventArgs aFlowManagerEventArgs3 = new FlowManagerEventArgs(this, result.getText(),null, null, aDeviceRequest1, false, DeviceResponseInputType.None, 0, "", false);
								//load response content
								firePrinter (aFlowManagerEventArgs3);

								// create corresponding response
								DeviceResponse aDeviceResponse;
								if (aFlowManagerEventArgs3.getSuccess())
								{
									aDeviceResponse = new DeviceResponse (	aDeviceRequest1.getWorkstationID(),
											aDeviceRequest1.getRequestID(),
											aDeviceRequest1.getRequestType(),
											"Success",
											aDeviceRequest1.getOutDeviceTarget(),
											"Success",
											null, null, null, null, null);
								}
								else
								{
									aDeviceResponse = new DeviceResponse (	aDeviceRequest1.getWorkstationID(),
											aDeviceRequest1.getRequestID(),
											aDeviceRequest1.getRequestType(),
											"Failure",
											aDeviceRequest1.getOutDeviceTarget(),
											"Failure",
											null, null, null, null, null);
								}
								// send data
								aTCPCommunication.SendDataToChannel1(new ByteArray(aDeviceResponse.getXMLData()).getValue());
							}
							else if (aDeviceRequest1.getOutDeviceTarget().equals("JournalPrinter"))
							{
								// if the addressed device wast the JournalPrinter

								mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);

								FlowManagerEventArgs aFlowManagerEventArgs4 = new FlowManagerEventArgs(this, result.getText(),null, null, aDeviceRequest1, false, DeviceResponseInputType.None, 0, "", false);
								// load response content
								fireJournalPrinter (aFlowManagerEventArgs4);

								// create corresponding response object
								DeviceResponse aDeviceResponse;
								if (aFlowManagerEventArgs4.getSuccess())
								{
									aDeviceResponse = new DeviceResponse (	aDeviceRequest1.getWorkstationID(),
											aDeviceRequest1.getRequestID(),
											aDeviceRequest1.getRequestType(),
											"Success",
											aDeviceRequest1.getOutDeviceTarget(),
											"Success",
											null, null, null, null, null);
								}
								else
								{
									aDeviceResponse = new DeviceResponse (	aDeviceRequest1.getWorkstationID(),
											aDeviceRequest1.getRequestID(),
											aDeviceRequest1.getRequestType(),
											"Failure",
											aDeviceRequest1.getOutDeviceTarget(),
											"Failure",
											null, null, null, null, null);
								}
								// send datas
								aTCPCommunication.SendDataToChannel1(new ByteArray(aDeviceResponse.getXMLData()).getValue());
							}
							else if (aDeviceRequest1.getOutDeviceTarget().equals("E-Journal"))
							{
								// if the addressed device wast nthe E-Journal

								mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);

								FlowManagerEventArgs aFlowManagerEventArgs5 = new FlowManagerEventArgs(this, result.getText(),null, null, aDeviceRequest1, false, DeviceResponseInputType.None, 0, "", false);
								// load response object content
								fireEJournal (aFlowManagerEventArgs5);

								// create corresponding response object
								DeviceResponse aDeviceResponse;
								if (aFlowManagerEventArgs5.getSuccess())
								{
									aDeviceResponse = new DeviceResponse (	aDeviceRequest1.getWorkstationID(),
											aDeviceRequest1.getRequestID(),
											aDeviceRequest1.getRequestType(),
											"Success",
											aDeviceRequest1.getOutDeviceTarget(),
											"Success",
											null, null, null, null, null);
								}
								else
								{
									aDeviceResponse = new DeviceResponse (	aDeviceRequest1.getWorkstationID(),
											aDeviceRequest1.getRequestID(),
											aDeviceRequest1.getRequestType(),
											"Failure",
											aDeviceRequest1.getOutDeviceTarget(),
											"Failure",
											null, null, null, null, null);
								}
								// send data
								aTCPCommunication.SendDataToChannel1(new ByteArray(aDeviceResponse.getXMLData()).getValue());
							}
							else if (aDeviceRequest1.getOutDeviceTarget().equals("DeliveryBox"))
							{
								// if the addressed device wast the DeliveryBox

								mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);

								FlowManagerEventArgs aFlowManagerEventArgs7 = new FlowManagerEventArgs(this, result.getText(),null, null, aDeviceRequest1, false, DeviceResponseInputType.None, 0, "", false);
								// load response content
								fireDeliveryBox (aFlowManagerEventArgs7);

								// create corresponding response object
								DeviceResponse aDeviceResponse;
								// Busy is checked first, so a busy DeliveryBox is reported as Busy
								// whatever success or amount it reports.
								if(aFlowManagerEventArgs7.getBusy())
								{
									aDeviceResponse = new DeviceResponse (	aDeviceRequest1.getWorkstationID(),
											aDeviceRequest1.getRequestID(),
											aDeviceRequest1.getRequestType(),
											"Busy",
											aDeviceRequest1.getOutDeviceTarget(),
											"Busy",
											null, null, null, null, null);
								}
								else if (aFlowManagerEventArgs7.getSuccess() && aFlowManagerEventArgs7.getDeliveredAmount_double() >= Double.parseDouble(lXmlAmount))
								{
									// Full delivery means the delivered amount is at least the
									// requested amount. For a card detection the requested amount
									// is 0.00, so any success counts as full.
									aDeviceResponse = new DeviceResponse (	aDeviceRequest1.getWorkstationID(),
											aDeviceRequest1.getRequestID(),
											aDeviceRequest1.getRequestType(),
											"Success",
											aDeviceRequest1.getOutDeviceTarget(),
											"Success",
											null, null, null, null, null, null, null);
								}
								else if (aFlowManagerEventArgs7.getSuccess() && aFlowManagerEventArgs7.getDeliveredAmount_double() < Double.parseDouble(lXmlAmount))
								{
									// partial delivery : report the delivered amount
									aDeviceResponse = new DeviceResponse (aDeviceRequest1.getWorkstationID(),
										aDeviceRequest1.getRequestID(),
										aDeviceRequest1.getRequestType(),
										"Success",
										aDeviceRequest1.getOutDeviceTarget(),
										"Success",
										currency, 
										String.valueOf(aFlowManagerEventArgs7.getDeliveredAmount()), null, null, null, null, null);
								}
								else
								{
									// Reached when the handler did not report success.
									aDeviceResponse = new DeviceResponse (	aDeviceRequest1.getWorkstationID(),
											aDeviceRequest1.getRequestID(),
											aDeviceRequest1.getRequestType(),
											"Failure",
											aDeviceRequest1.getOutDeviceTarget(),
											"Failure",
											null, null, null, null, null, null, null);
								}

								// send data
								aTCPCommunication.SendDataToChannel1(new ByteArray(aDeviceResponse.getXMLData()).getValue());
							}
							else
							{
								// if the addressed device is unknown, it is logged and the unknown handler is informed
								mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
								// An unknown target is still answered, so the terminal always gets
								// a response to its request.
								FlowManagerEventArgs aFlowManagerEventArgs6 = new FlowManagerEventArgs(this, result.getText(),null, null, aDeviceRequest1, false, DeviceResponseInputType.None, 0, "", false);

								fireUnknown (aFlowManagerEventArgs6);

								// create response
								DeviceResponse aDeviceResponse;
								if (aFlowManagerEventArgs6.getSuccess())
								{
									aDeviceResponse = new DeviceResponse (	aDeviceRequest1.getWorkstationID(),
											aDeviceRequest1.getRequestID(),
											aDeviceRequest1.getRequestType(),
											"Success",
											aDeviceRequest1.getOutDeviceTarget(),
											"Success",
											null, null, null, null, null);
								}
								else
								{
									aDeviceResponse = new DeviceResponse (	aDeviceRequest1.getWorkstationID(),
											aDeviceRequest1.getRequestID(),
											aDeviceRequest1.getRequestType(),
											"Failure",
											aDeviceRequest1.getOutDeviceTarget(),
											"Failure",
											null, null, null, null, null);
								}
								// send data
								aTCPCommunication.SendDataToChannel1(new ByteArray(aDeviceResponse.getXMLData()).getValue());
							}
						}
						else if (aTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent)
						{
							// Do nothing
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);								
						}
						else if (aTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived)
						{
							// Ending normal received : stop the entire OPIFlow
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseRecieved", true, 0);

							// Both the final response and the response to an abort arrive on
							// channel 0, so the request type tells them apart.
							CardServiceResponse aCardServiceResponse = new CardServiceResponse(result.getText());

							// Only the response to the original request ends the loop. The
							// response to an abort is logged, and waiting goes on for the final
							// response.
							if (!aCardServiceResponse.getRequestType().equals("AbortRequest"))
							{
								// response to the original request received
								mEP.WriteEvent(EventPad.EventType.Info, "Final Response Recieved", true, 0);

								// call finalresponse
								finalResponse = aCardServiceResponse.getXMLData();

								// end the OPIFlow
								break;
							}
							else
							{
								// The loop continues here, and mAbortProcessed stays set so no
								// second abort is sent.
								mEP.WriteEvent(EventPad.EventType.Info, "Abort Response Recieved", true, 0);
							}
						}
						else if (aTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error)
						{
							// an error occured during communication : log it
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
						}
						else
						{
							// an error occured due to corruption of TCPCommunication
							mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
						}
					}
					else if (mAbortRequested && !this.mAbortProcessed)
					{
						// check inner flags and send abort request

						// create abort request
						CardServiceRequest aCardServiceRequest2 = new CardServiceRequest ( 	workstationID,
																	String.valueOf(GetNextRequestID()),
																	CardServiceRequestType.AbortRequest.toString(),
																	applicationSender,
																	languageCode,
																	javaPOSVersion,
																	javaCashContainerList,
																	javaChequeContainerList,
																	javaCouponContainerList,
																	javaInputDeposit,
																	javaInputManualBarcode,
																	javaInputManualPAN,
																	javaInputManualPANWithDateExp,
																	javaInputTouchScreen,
																	menuType,
																	defaultLanguage,
																	languageList,
																	printerReceiptWidth,
																	printerPixWidth,
																	printerScreenPixWidth,
																	printerGreyShades,
																	currency,
																	lXmlAmount,
																	aTransactionNumber);
						// send abort trough communications object
						if (aTCPCommunication.SendDataToChannel0(new ByteArray(aCardServiceRequest2.getXMLData()).getValue()))
						{
							// save processed flag
							this.mAbortProcessed = true;
							// The abort request uses the same parameters and amount as the
							// original request, with a new request ID and the type AbortRequest.
							mEP.WriteEvent(EventPad.EventType.Info, "Abort request send", true, 0);
						}
					}
					// Logged on every pass, so the log shows the remaining countdown of each wait.
					mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(lTimeOut).toString(), true, 0);
				}

				//If nothing recieved after lTimeOut : Flow has timed out
				if (lTimeOut == 0)
				{
					// Only reached when the countdown ran out. A break on the final response
					// leaves lTimeOut above 0.
					mEP.WriteEvent(EventPad.EventType.Info, "CardService flow ended - Flow has timed out", true, 2);

					// close communications channels
					closeCommunicationChannel(aTCPCommunication);

					// unlock busy flag
					this.mBusy = false;

					// return timed out response
					return new CardServiceResponse ( new String("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
										"<CardServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + lRequestID + "\" RequestType=\"" + cardServiceRequestType + "\" OverallResult=\"FlowTimedOut\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">" + "\r\n" + 
										"  <Terminal>" + "\r\n" + 
										"  </Terminal>" + "\r\n" + 
										"  <Tender LanguageCode=\"fr\">" + "\r\n" + 
										"    <TotalAmount Currency=\"" + currency + "\">" + lXmlAmount + "</TotalAmount>" + "\r\n" + 
										"  </Tender>" + "\r\n" + 
										"</CardServiceResponse>" + "\r\n"));
				}
		}
		// Reached after the final response or after a failed first send. The channels are closed
		// in both cases.
		closeCommunicationChannel(aTCPCommunication);
		// Print end message to log
		mEP.WriteEvent(EventPad.EventType.Info, "CardService flow ended - Result = " + finalResponse, true, 2);
		// Close communication
		mEP.WriteEvent(EventPad.EventType.Info, "Close connection", true, 2);
		// unlock the busy flag
		mBusy = false;

		// pause 
		mEP.WriteEvent(EventPad.EventType.Info, "CardService flow wait - 1.5 sec", true, 2);
		// mBusy is already cleared at this point, so the pause only delays the return to the
		// caller and does not hold the lock.
		Thread.sleep(1500);

		// The final response is handed back as it arrived on channel 0, or as "Error" if the first
		// send failed.
		mEP.WriteEvent(EventPad.EventType.Info, "CardService flow left", true, 2);
		// Return the final response to the caller 
		return new CardServiceResponse (finalResponse);
	}

  /*
   * Runs one service request at a time over two TCP channels: sends the request on channel 0,
   * answers each device request arriving on channel 1 through the matching fire* event, and ends
   * when the service response arrives on channel 0, on a connection error, or when the wait count
   * runs out.
   */
//----------------------------------------------------------------------------------------------------
// Methode : StartServiceFlow
// Purpose : Start the service flow
//----------------------------------------------------------------------------------------------------
	public final ServiceResponse StartServiceFlow(String workstationID,
			                                      String requestType,
			                                      String requestParam1,
			                                      String requestParam2,
			                                      String requestParam3,
			                                      String requestParam4) throws IOException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
	{
		DeviceRequest deviceRequest;
		DeviceResponse deviceResponse;

		boolean bOverAllResult;
        // Used only for the locally built replies (Busy, ConnectionError, FlowTimedOut). Each of
        // those paths appends once into the empty buffer.
        StringBuffer xmlStr = new StringBuffer();		
		FlowManagerEventArgs esArgs;
		boolean sent;
		// Stays "Error" when the send on channel 0 fails. It is replaced only by the XML of a
		// service response received on channel 0.
		String result = "Error";
		int timeOut2;

		// Created before the busy check, but its channels are opened only after that check passes.
		TCPCommunication tcpCommunication = new TCPCommunication(mIPAddress,
				                                                 mIPPort0b,
				                                                 mIPPort1b,
				                                                 mEP);
		// Taken before the busy check, so Busy and ConnectionError replies also carry a fresh
		// request ID.
		int requestID = GetNextRequestID();

		mEP.WriteEvent(EventPad.EventType.Info, "Service flow started", true, 2);

		// mBusy is not changed on this path, so the flow that is already running still owns it.
		if(mBusy)
		{
			mEP.WriteEvent(EventPad.EventType.Info, "Service flow ended - Result = Busy", true, 2);
			result = "Busy";
			// Hand-built reply in the same layout as the ConnectionError and FlowTimedOut replies.
			// Only OverallResult differs.
			xmlStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			xmlStr.append("\r\n");
			xmlStr.append("<ServiceResponse ");
			xmlStr.append("WorkstationID=");
			xmlStr.append("\"");
			xmlStr.append(workstationID);
			xmlStr.append("\" ");
			xmlStr.append("RequestID");
			xmlStr.append("=");
			xmlStr.append("\""); 
			xmlStr.append(new Integer(requestID).toString());
			xmlStr.append("\" ");
			xmlStr.append("RequestType=");
			xmlStr.append("\"");
			xmlStr.append(requestType);
			xmlStr.append("\" ");
			xmlStr.append("OverallResult=");
			xmlStr.append("\"");
			xmlStr.append(result);
			xmlStr.append("\" ");
			xmlStr.append("xmlns=");
			xmlStr.append("\"");
			xmlStr.append("http://www.nrf-arts.org/IXRetail/namespace");
			xmlStr.append("\"");
			xmlStr.append(">");
			xmlStr.append("\r\n");
			xmlStr.append("</ServiceResponse>");
			xmlStr.append("\r\n");

			return new ServiceResponse(xmlStr.toString());
		}
		else
		{
			// Must be set before the channels are opened. Each return below clears it first.
			mBusy = true;
			//Open channel 0 and channel1
			try
			{
				// Any exception while opening is reported as ConnectionError rather than thrown to
				// the caller.
				tcpCommunication.InitializeChannels();
			}
			catch(Exception e)
			{
				mEP.WriteEvent(EventPad.EventType.Info, "Service flow ended - Result = ConnectionError", true, 2);
				// Cleared before returning so the next call is not rejected as Busy.
				mBusy = false;
				result = "ConnectionError";
				xmlStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				xmlStr.append("\r\n");
				xmlStr.append("<ServiceResponse ");
				xmlStr.append("WorkstationID=");
				xmlStr.append("\"");
				xmlStr.append(workstationID);
				xmlStr.append("\" ");
				xmlStr.append("RequestID");
				xmlStr.append("=");
				xmlStr.append("\""); 
				xmlStr.append(new Integer(requestID).toString());
				xmlStr.append("\" ");
				xmlStr.append("RequestType=");
				xmlStr.append("\"");
				xmlStr.append(requestType);
				xmlStr.append("\" ");
				xmlStr.append("OverallResult=");
				xmlStr.append("\"");
				xmlStr.append(result);
				xmlStr.append("\" ");
				xmlStr.append("xmlns=");
				xmlStr.append("\"");
				xmlStr.append("http://www.nrf-arts.org/IXRetail/namespace");
				xmlStr.append("\"");
				xmlStr.append(">");
				xmlStr.append("\r\n");
				xmlStr.append("</ServiceResponse>");
				xmlStr.append("\r\n");

				return new ServiceResponse(xmlStr.toString());
			}

			// Carries the same request ID that the locally built error replies use.
			ByteArray serviceRequest = new ByteArray((new ServiceRequest(workstationID,
						                                                 new Integer(requestID).toString(),
						                                                 requestType,
						                                                 requestParam1,
					                                                     requestParam2,
					                                                     requestParam3,
					                                                     requestParam4)).getXMLData());

			// When this returns false, the wait loop is skipped and result stays "Error".
			sent = tcpCommunication.SendDataToChannel0(serviceRequest.getValue());
			if(sent) //if you have succeeded in sending data to Channel 0
			{ 
				// Worked example: start at 10 and receive nothing. The body runs for 9, 8, ... 1,
				// then --timeOut2 yields 0 and the loop ends, so 0 means timed out.
				timeOut2 = mTimeOutInitialDeviceRequest;
			    // Pre-decrement: a start value of n allows n-1 waits.
			    while(--timeOut2 > 0)
				{	
					// The status checked below is read after this call, so it reflects what this
					// wait received.
					ByteArray PInfo = new ByteArray(tcpCommunication.WaitDataFromChannels());
					// A pass with no data only lowers the count.
					if (PInfo.getLength() > 0) //if data was received
					{ 
						// Any received data restarts the count at mTimeOut, including data that is
						// only logged. After that, up to 59 more empty waits are allowed.
						timeOut2 = mTimeOut;
						//if still in initial state 
						if(tcpCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle )
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
						//if channels ready
						else if(tcpCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady)
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
						// if service request was sent on channel 0
						else if(tcpCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent)
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
						//if device request was received from Channel 1
						else if(tcpCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived)
						{
							// Only this status and Channel0ResponseReceived act on the data. The
							// other statuses are just logged.
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);
							//create object of the Devicerequest
							deviceRequest = new DeviceRequest(PInfo.getText());
							//write the request ID to the event log
							mEP.WriteEvent(EventPad.EventType.Info,  "RequestID = " + deviceRequest.getRequestID(), true, 0);

							// The target string selects the event. Every branch, including the
							// unknown-target one, answers on channel 1 with Success or Failure.
							if(deviceRequest.getOutDeviceTarget().equals("CashierDisplay"))
							{
								//write event to event log that device is a cashier display
								mEP.WriteEvent(EventPad.EventType.Info,  "Device request = CashierDisplay", true, 0);
							    //Start callback(s)
								esArgs = new FlowManagerEventArgs(this, PInfo.getText(), 
                                                              null, null, 
                                                              deviceRequest, 
                                                              false, 
                                                              DeviceResponseInputType.None, 0, "", false);
								// The response below is built from esArgs as it stands after this
								// call returns.
								this.fireCashierDisplay(esArgs);

						        // Listeners report the outcome through esArgs. Success here
						        // becomes Success on every result field of the device response.
						        if(esArgs.getSuccess())
						        	bOverAllResult = true;
						        else
						        	bOverAllResult = false;

						        // Only the cashier display reply includes the input device target
						        // and a third result. The other branches pass null for those.
						        if(bOverAllResult)
									deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
									                                    deviceRequest.getRequestID(),
									                                    deviceRequest.getRequestType(),
									                                    "Success",
									                                    deviceRequest.getOutDeviceTarget(),
									                                    "Success",
									                                    deviceRequest.getInDeviceTarget(),
									                                    "Success",
									                                    null, null,null);
								else
									deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
											                            deviceRequest.getRequestID(),
											                            deviceRequest.getRequestType(),
											                            "Failure",
											                            deviceRequest.getOutDeviceTarget(),
											                            "Failure",
											                            deviceRequest.getInDeviceTarget(),
											                            "Failure",
											                            null, null,null);

								// PInfo is reused for the outgoing response. The request text was
								// already handed to esArgs.
								PInfo = new ByteArray(deviceResponse.getXMLData());
							    //send response back on channel 1
								tcpCommunication.SendDataToChannel1(PInfo.getValue());
							}
							else if(deviceRequest.getOutDeviceTarget().equals("CustomerDisplay"))
							{
								//write event to event log that device is a customer display
								mEP.WriteEvent(EventPad.EventType.Info,  "Device request = CustomerDisplay", true, 0);
							    //Start callback(s)
							    esArgs = new FlowManagerEventArgs(this, PInfo.getText(), 
                                      null, null, 
                                      deviceRequest, 
                                      false, 
                                      DeviceResponseInputType.None, 0, "", false);
								// The customer display reply carries only the output target
								// result.
								this.fireCustomerDisplay(esArgs);

								if(esArgs.getSuccess())
						        	bOverAllResult = true;
						        else
						        	bOverAllResult = false;

								if(bOverAllResult)

									deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
                                            deviceRequest.getRequestID(),
                                            deviceRequest.getRequestType(),
                                            "Success",
                                            deviceRequest.getOutDeviceTarget(),
                                            "Success",
                                            null, null, null, null,null);
								else

									deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
                                            deviceRequest.getRequestID(),
                                            deviceRequest.getRequestType(),
                                            "Failure",
                                            deviceRequest.getOutDeviceTarget(),
                                            "Failure",
                                            null, null, null, null,null);

								PInfo = new ByteArray(deviceResponse.getXMLData());
						    	//send response back on channel 1
								tcpCommunication.SendDataToChannel1(PInfo.getValue());
							}
							else if(deviceRequest.getOutDeviceTarget().equals("Printer"))
							{
								//Start callback(s)
								mEP.WriteEvent(EventPad.EventType.Info,  "Device request = Printer", true, 0);
								esArgs = new FlowManagerEventArgs(this, PInfo.getText(), 
                                      null, null, 
                                      deviceRequest, 
                                      false, 
                                      DeviceResponseInputType.None, 0, "", false);
								// Printer requests are handled the same way as customer display
								// requests, with firePrinter as the event.
								this.firePrinter(esArgs);

								if(esArgs.getSuccess())
						        	bOverAllResult = true;
						        else
						        	bOverAllResult = false;

								if(bOverAllResult)
									deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
                                            deviceRequest.getRequestID(),
                                            deviceRequest.getRequestType(),
                                            "Success",
                                            deviceRequest.getOutDeviceTarget(),
                                            "Success",
                                            null, null, null, null,null);
								else
									deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
                                            deviceRequest.getRequestID(),
                                            deviceRequest.getRequestType(),
                                            "Failure",
                                            deviceRequest.getOutDeviceTarget(),
                                            "Failure",
                                            null, null, null, null,null);

								PInfo = new ByteArray(deviceResponse.getXMLData());
								//send response back on Channel 1
								tcpCommunication.SendDataToChannel1(PInfo.getValue());
							}
							else if(deviceRequest.getOutDeviceTarget().equals("JournalPrinter"))
							{
								//Start callback(s)
								mEP.WriteEvent(EventPad.EventType.Info,  "Device request = JournalPrinter", true, 0);
								esArgs = new FlowManagerEventArgs(this, PInfo.getText(), 
                                      null, null, 
                                      deviceRequest, 
                                      false, 
                                      DeviceResponseInputType.None, 0, "", false);
								this.fireJournalPrinter(esArgs);

								if(esArgs.getSuccess())
						        	bOverAllResult = true;
						        else
						        	bOverAllResult = false;

								if(bOverAllResult)
									deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
                                            deviceRequest.getRequestID(),
                                            deviceRequest.getRequestType(),
                                            "Success",
                                            deviceRequest.getOutDeviceTarget(),
                                            "Success",
                                            null, null, null, null,null);
								else
									deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
                                            deviceRequest.getRequestID(),
                                            deviceRequest.getRequestType(),
                                            "Failure",
                                            deviceRequest.getOutDeviceTarget(),
                                            "Failure",
                                            null, null, null, null,null);

								PInfo = new ByteArray(deviceResponse.getXMLData());
								//send response back on Channel 1
								tcpCommunication.SendDataToChannel1(PInfo.getValue());
							}
							else if(deviceRequest.getOutDeviceTarget().equals("E-Journal"))
							{
								//Start callback(s)
								mEP.WriteEvent(EventPad.EventType.Info,  "Device request = E-Journal", true, 2);
								esArgs = new FlowManagerEventArgs(this, PInfo.getText(), 
                                      null, null, 
                                      deviceRequest, 
                                      false, 
                                      DeviceResponseInputType.None, 0, "", false);
								// The E-Journal branch logs at level 2, while the other named
								// targets log at level 0.
								this.fireEJournal(esArgs);

								if(esArgs.getSuccess())
						        	bOverAllResult = true;
						        else
						        	bOverAllResult = false;

								if(bOverAllResult)
									deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
                                            deviceRequest.getRequestID(),
                                            deviceRequest.getRequestType(),
                                            "Success",
                                            deviceRequest.getOutDeviceTarget(),
                                            "Success",
                                            null, null, null, null,null);
								else
									deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
                                            deviceRequest.getRequestID(),
                                            deviceRequest.getRequestType(),
                                            "Failure",
                                            deviceRequest.getOutDeviceTarget(),
                                            "Failure",
                                            null, null, null, null,null);

								PInfo = new ByteArray(deviceResponse.getXMLData());
								//send response back on Channel 1
								tcpCommunication.SendDataToChannel1(PInfo.getValue());
							}
							else if(deviceRequest.getOutDeviceTarget().equals("DeliveryBox"))
							{
								//Start callback(s)
								mEP.WriteEvent(EventPad.EventType.Info,  "Device request = DeliveryBox", true, 0);
								esArgs = new FlowManagerEventArgs(this, PInfo.getText(), 
                                      null, null, 
                                      deviceRequest, 
                                      false, 
                                      DeviceResponseInputType.None, 0, "", false);
								this.fireDeliveryBox(esArgs);

								if(esArgs.getSuccess())
						        	bOverAllResult = true;
						        else
						        	bOverAllResult = false;

								if(bOverAllResult)
									deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
                                            deviceRequest.getRequestID(),
                                            deviceRequest.getRequestType(),
                                            "Success",
                                            deviceRequest.getOutDeviceTarget(),
                                            "Success",
                                            null, null, null, null,null);
								else
									deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
                                            deviceRequest.getRequestID(),
                                            deviceRequest.getRequestType(),
                                            "Failure",
                                            deviceRequest.getOutDeviceTarget(),
                                            "Failure",
                                            null, null, null, null,null);

								PInfo = new ByteArray(deviceResponse.getXMLData());
                                //send response back on Channel 1                                
								tcpCommunication.SendDataToChannel1(PInfo.getValue());
							}
							else
							{
								//write event to event log that device is a unknown device
								mEP.WriteEvent(EventPad.EventType.Info,  "Device request = Unknown", true, 2);
							    //Start callback(s)
							    esArgs = new FlowManagerEventArgs(this, PInfo.getText(), 
				                                      null, null, 
				                                      deviceRequest, 
				                                      false, 
				                                      DeviceResponseInputType.None, 0, "", false);
								// An unrecognised target still gets a Success or Failure response
								// on channel 1, decided by the fireUnknown listeners.
								this.fireUnknown(esArgs);

						        if(esArgs.getSuccess())
						        	bOverAllResult = true;
						        else
						        	bOverAllResult = false;

								if(bOverAllResult)

									deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
                                            deviceRequest.getRequestID(),
                                            deviceRequest.getRequestType(),
                                            "Success",
                                            deviceRequest.getOutDeviceTarget(),
                                            "Success",
                                            null, null, null, null,null);
								else

									deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
                                            deviceRequest.getRequestID(),
                                            deviceRequest.getRequestType(),
                                            "Failure",
                                            deviceRequest.getOutDeviceTarget(),
                                            "Failure",
                                            null, null, null, null,null);

								PInfo = new ByteArray(deviceResponse.getXMLData());
                                //send response back on channel 1
								tcpCommunication.SendDataToChannel1(PInfo.getValue());
							}
						}
						else if(tcpCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent)
							mEP.WriteEvent(EventPad.EventType.Info,  "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
						else if(tcpCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived)
						{
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseRecieved", true, 0);
							// The received service response text becomes the flow result, and the
							// caller gets it back through the ServiceResponse at the end.
							ServiceResponse serviceResponse = new ServiceResponse(PInfo.getText());
							result = serviceResponse.getXMLData();
							// Leaving by break keeps timeOut2 above 0, so the timeout block below
							// is skipped.
							break;
						}
						else if(tcpCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error)
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
						else 
							mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
					}

					// Logged on every pass, with or without data.
					mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(timeOut2).toString(), true, 0);
				}
				// Reached with 0 only when the count ran out. A break leaves a positive value.
				if (timeOut2 == 0)
				{
					mEP.WriteEvent(EventPad.EventType.Info, "Service flow ended - Flow has timed out", true, 2);
					// Channels are closed before the FlowTimedOut reply is built and returned.
					closeCommunicationChannel(tcpCommunication);
					result = "FlowTimedOut";
					mEP.WriteEvent(EventPad.EventType.Info, "Service flow ended - Result = " + result , true, 2);
					// Cleared before returning so later calls can start a flow.
					mBusy = false;
					xmlStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
					xmlStr.append("\r\n");
					xmlStr.append("<ServiceResponse ");
					xmlStr.append("WorkstationID=");
					xmlStr.append("\"");
					xmlStr.append(workstationID);
					xmlStr.append("\" ");
					xmlStr.append("RequestID");
					xmlStr.append("=");
					xmlStr.append("\""); 
					xmlStr.append(new Integer(requestID).toString());
					xmlStr.append("\" ");
					xmlStr.append("RequestType=");
					xmlStr.append("\"");
					xmlStr.append(requestType);
					xmlStr.append("\" ");
					xmlStr.append("OverallResult=");
					xmlStr.append("\"");
					xmlStr.append(result);
					xmlStr.append("\" ");
					xmlStr.append("xmlns=");
					xmlStr.append("\"");
					xmlStr.append("http://www.nrf-arts.org/IXRetail/namespace");
					xmlStr.append("\"");
					xmlStr.append(">");
					xmlStr.append("\r\n");
					xmlStr.append("</ServiceResponse>");
					xmlStr.append("\r\n");

					return new ServiceResponse(xmlStr.toString());
				}

			}
			//closed channel 0 and channel 1
			closeCommunicationChannel(tcpCommunication);

			//write corresponding statement to EventLog Writer
			mEP.WriteEvent(EventPad.EventType.Info, "Service flow ended - Result = " + result  , true, 2);
			// Cleared after the channels are closed and the result is logged.
			mBusy = false;
		}

	    // result is either the XML of the received service response or the plain string "Error"
	    // when the send failed.
	    return new ServiceResponse(result);

    }

	/**
	 * Converts both enums with toString() and delegates to the overload that takes strings.
	 */
	public final ServiceResponse StartGetStatusFlow(String respID,
					                                LanguageCode guestLanguage,
					                                PrinterStatus paperStatus) throws IOException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
		{
			return this.StartGetStatusFlow(respID, guestLanguage.toString(), paperStatus.toString());
		}

  /*
   * Runs one OPI exchange: sends a ServiceRequest on channel 0, answers each device request arriving
   * on channel 1 by raising a listener event, and returns the ServiceResponse read back on channel
   * 0.
   */
	public final ServiceResponse StartGetStatusFlow(String was_WorkstationID, String sApplicationSender, String sPOPID)
        throws IOException, InterruptedException, SAXException, ParserConfigurationException, TransformerException {

        TCPCommunication channelCommunication;
        int lRequestID;
        String sServiceResponse;
        ServiceRequest klasseServiceRequest;

        channelCommunication = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);
        // The request ID is drawn before connecting, so a connection failure still uses one up and
        // reports it in the ConnectionError response.
        lRequestID = GetNextRequestID();

        mEP.WriteEvent(EventPad.EventType.Info, "Get status started", true, 2);

        try {
            channelCommunication.InitializeChannels();
        } catch (Exception ae) {
            mEP.WriteEvent(EventPad.EventType.Info, "Get status ended - Result = ConnectionError", true, 2);
            // Built locally because no controller answered. It carries the same WorkstationID and
            // RequestID the request would have used.
            return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\"" + was_WorkstationID + "\" RequestID=\"" + lRequestID + "\" RequestType=\"GetStatus\" " + "OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");
        }

        klasseServiceRequest = new ServiceRequest(was_WorkstationID, new Integer(lRequestID).toString(), "GetStatus", sApplicationSender, "0", sPOPID, "Extern");

        sServiceResponse = "Error";

        // Send ServiceRequest to controller
        if (channelCommunication.SendDataToChannel0((new ByteArray(klasseServiceRequest.getXMLData())).getValue())) {
            ByteArray aMessage;
            int lTimeOut = mTimeOutGetStatus; // maximum time for flow

            // Pre-decrement means a limit of 5 allows only 4 waits (at 4, 3, 2, 1). The loop then
            // ends with lTimeOut exactly 0.
            while ((--lTimeOut > 0)) {
                aMessage = new ByteArray(channelCommunication.WaitDataFromChannels());
                if (aMessage.getLength() > 0) {
                    // Any non-empty message, including a device request, restarts the budget. The
                    // flow stays alive as long as the controller keeps sending.
                    lTimeOut = mTimeOut; // reset time for flow

                    // The status is inspected only after data arrived. Empty waits only count
                    // down.
                    if (channelCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
                    } else if (channelCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
                    } else if (channelCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
                    } else if (channelCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);
                        DeviceRequest klasseDeviceRequest = new DeviceRequest(aMessage.getText());
                        mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + klasseDeviceRequest.getRequestID(), true, 0);

                        if (klasseDeviceRequest.getOutDeviceTarget().equals("CashierDisplay")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
                            // The args start with success false, so the response reports Failure
                            // unless the listener sets success during the fire call.
                            FlowManagerEventArgs klasseFlowManagerEventArgs = new FlowManagerEventArgs(this, aMessage.getText(), null, null, klasseDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireCashierDisplay(klasseFlowManagerEventArgs);
                            // Only the cashier display response also reports the input device
                            // target and result. The other targets pass null for those fields.
                            DeviceResponse klasseDeviceResponse = klasseFlowManagerEventArgs.getSuccess()
                                    ? new DeviceResponse(klasseDeviceRequest.getWorkstationID(), klasseDeviceRequest.getRequestID(), klasseDeviceRequest.getRequestType(), "Success", klasseDeviceRequest.getOutDeviceTarget(), "Success", klasseDeviceRequest.getInDeviceTarget(), "Success", null, null, null)
                                    : new DeviceResponse(klasseDeviceRequest.getWorkstationID(), klasseDeviceRequest.getRequestID(), klasseDeviceRequest.getRequestType(), "Failure", klasseDeviceRequest.getOutDeviceTarget(), "Failure", klasseDeviceRequest.getInDeviceTarget(), "Failure", null, null, null);
                            // The response echoes the request's WorkstationID, RequestID and
                            // RequestType and goes back on channel 1. The loop then keeps waiting
                            // for the channel 0 response.
                            channelCommunication.SendDataToChannel1((new ByteArray(klasseDeviceResponse.getXMLData())).getValue());
                        } else if (klasseDeviceRequest.getOutDeviceTarget().equals("CustomerDisplay")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
                            FlowManagerEventArgs klasseFlowManagerEventArgs = new FlowManagerEventArgs(this, aMessage.getText(), null, null, klasseDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            firePrinter(klasseFlowManagerEventArgs);
                            DeviceResponse klasseDeviceResponse = klasseFlowManagerEventArgs.getSuccess()
                                    ? new DeviceResponse(klasseDeviceRequest.getWorkstationID(), klasseDeviceRequest.getRequestID(), klasseDeviceRequest.getRequestType(), "Success", klasseDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null)
                                    : new DeviceResponse(klasseDeviceRequest.getWorkstationID(), klasseDeviceRequest.getRequestID(), klasseDeviceRequest.getRequestType(), "Failure", klasseDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            channelCommunication.SendDataToChannel1((new ByteArray(klasseDeviceResponse.getXMLData())).getValue());
                        } else if (klasseDeviceRequest.getOutDeviceTarget().equals("Printer")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
                            FlowManagerEventArgs klasseFlowManagerEventArgs = new FlowManagerEventArgs(this, aMessage.getText(), null, null, klasseDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            firePrinter(klasseFlowManagerEventArgs);
                            DeviceResponse klasseDeviceResponse = klasseFlowManagerEventArgs.getSuccess()
                                    ? new DeviceResponse(klasseDeviceRequest.getWorkstationID(), klasseDeviceRequest.getRequestID(), klasseDeviceRequest.getRequestType(), "Success", klasseDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null)
                                    : new DeviceResponse(klasseDeviceRequest.getWorkstationID(), klasseDeviceRequest.getRequestID(), klasseDeviceRequest.getRequestType(), "Failure", klasseDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            channelCommunication.SendDataToChannel1((new ByteArray(klasseDeviceResponse.getXMLData())).getValue());
                        } else if (klasseDeviceRequest.getOutDeviceTarget().equals("JournalPrinter")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
                            FlowManagerEventArgs klasseFlowManagerEventArgs = new FlowManagerEventArgs(this, aMessage.getText(), null, null, klasseDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireJournalPrinter(klasseFlowManagerEventArgs);
                            DeviceResponse klasseDeviceResponse = klasseFlowManagerEventArgs.getSuccess()
                                    ? new DeviceResponse(klasseDeviceRequest.getWorkstationID(), klasseDeviceRequest.getRequestID(), klasseDeviceRequest.getRequestType(), "Success", klasseDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null)
                                    : new DeviceResponse(klasseDeviceRequest.getWorkstationID(), klasseDeviceRequest.getRequestID(), klasseDeviceRequest.getRequestType(), "Failure", klasseDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            channelCommunication.SendDataToChannel1((new ByteArray(klasseDeviceResponse.getXMLData())).getValue());
                        } else if (klasseDeviceRequest.getOutDeviceTarget().equals("E-Journal")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
                            FlowManagerEventArgs klasseFlowManagerEventArgs = new FlowManagerEventArgs(this, aMessage.getText(), null, null, klasseDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireEJournal(klasseFlowManagerEventArgs);
                            DeviceResponse klasseDeviceResponse = klasseFlowManagerEventArgs.getSuccess()
                                    ? new DeviceResponse(klasseDeviceRequest.getWorkstationID(), klasseDeviceRequest.getRequestID(), klasseDeviceRequest.getRequestType(), "Success", klasseDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null)
                                    : new DeviceResponse(klasseDeviceRequest.getWorkstationID(), klasseDeviceRequest.getRequestID(), klasseDeviceRequest.getRequestType(), "Failure", klasseDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            channelCommunication.SendDataToChannel1((new ByteArray(klasseDeviceResponse.getXMLData())).getValue());
                        } else if (klasseDeviceRequest.getOutDeviceTarget().equals("DeliveryBox")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
                            FlowManagerEventArgs klasseFlowManagerEventArgs = new FlowManagerEventArgs(this, aMessage.getText(), null, null, klasseDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireDeliveryBox(klasseFlowManagerEventArgs);
                            DeviceResponse klasseDeviceResponse = klasseFlowManagerEventArgs.getSuccess()
                                    ? new DeviceResponse(klasseDeviceRequest.getWorkstationID(), klasseDeviceRequest.getRequestID(), klasseDeviceRequest.getRequestType(), "Success", klasseDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null)
                                    : new DeviceResponse(klasseDeviceRequest.getWorkstationID(), klasseDeviceRequest.getRequestID(), klasseDeviceRequest.getRequestType(), "Failure", klasseDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            channelCommunication.SendDataToChannel1((new ByteArray(klasseDeviceResponse.getXMLData())).getValue());
                        } else {
                            // unknown device targets are handed to the delivery box listener
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
                            FlowManagerEventArgs klasseFlowManagerEventArgs = new FlowManagerEventArgs(this, aMessage.getText(), null, null, klasseDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            FlowManagerEventArgs klasseUnknownEventArgs = klasseFlowManagerEventArgs;
                            fireDeliveryBox(klasseFlowManagerEventArgs);
                            DeviceResponse klasseDeviceResponse = klasseFlowManagerEventArgs.getSuccess()
                                    ? new DeviceResponse(klasseDeviceRequest.getWorkstationID(), klasseDeviceRequest.getRequestID(), klasseDeviceRequest.getRequestType(), "Success", klasseDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null)
                                    : new DeviceResponse(klasseDeviceRequest.getWorkstationID(), klasseDeviceRequest.getRequestID(), klasseDeviceRequest.getRequestType(), "Failure", klasseDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            channelCommunication.SendDataToChannel1((new ByteArray(klasseDeviceResponse.getXMLData())).getValue());
                        }
                    } else if (channelCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
                    } else if (channelCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseRecieved", true, 0);
                        sServiceResponse = (new ServiceResponse(aMessage.getText())).getXMLData();
                        // Leaving by break keeps lTimeOut above zero, so the timeout branch below
                        // is skipped.
                        break;
                    } else if (channelCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error) {
                        // An Error status is only logged. The loop keeps waiting until a response
                        // arrives or the budget runs out.
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
                    } else {
                        mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
                    }
                }

                mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(lTimeOut).toString(), true, 0);
            }

            // Zero is reached only when the loop exhausted its budget without a channel 0
            // response.
            if (lTimeOut == 0) {
                mEP.WriteEvent(EventPad.EventType.Info, "Get status ended - Flow has timed out", true, 2);
                // Channels are closed before returning the timeout result, as on the normal path.
                closeCommunicationChannel(channelCommunication);
                mEP.WriteEvent(EventPad.EventType.Info, "Get status ended - Result = FlowTimedOut", true, 2);
                return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\"" + was_WorkstationID + "\" RequestID=\"" + lRequestID + "\" RequestType=\"GetStatus\" " + "OverallResult=\"FlowTimedOut\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");
            }
        }

        // Also reached when sending on channel 0 failed. In that case the loop never ran and
        // sServiceResponse still holds "Error".
        closeCommunicationChannel(channelCommunication);
        mEP.WriteEvent(EventPad.EventType.Info, "Get status ended - Result = " + sServiceResponse, true, 2);
        return new ServiceResponse(sServiceResponse);
    }

	public final ServiceResponse StartFlexoScriptFlow(String was_WorkstationID, LanguageCode led_LanguageCode, PrinterStatus eds_PrinterStatus, FlexoServiceName fsn_FlexoServiceName, FlexoScriptName fsn_FlexoScriptName, String[] led_Parameters)
        throws IOException, InterruptedException, SAXException, ParserConfigurationException, TransformerException {
        // Each enum is turned into its string form, and the string overload does the work. A null
        // enum throws NullPointerException here, before any connection is opened. The parameter
        // array is passed on unchanged.
        return StartFlexoScriptFlow(was_WorkstationID, led_LanguageCode.toString(), eds_PrinterStatus.toString(), fsn_FlexoServiceName.toString(), fsn_FlexoScriptName.toString(), led_Parameters);
    }

  /*
   * Runs OPI flows over the two channels of TCPCommunication. The service request goes out on
   * channel 0. Device requests that arrive on channel 1 are handed to the fire* handlers and
   * answered on channel 1. The flow ends when the service response comes back on channel 0.
   */
    //#region flexo
    /**
     * This method implements the Flexo script flow (workstation side)
     * @param workstationID
     * @param OPIVersion
     * @param command
	 * @param extension
	 * @param messageID
	 * @param extrasData
	 * @return
	 * @throws IOException 
     */
    public final ServiceResponse StartFlexoScriptFlow(String workstationID, String OPIVersion, String command, String extension, String messageID, String[] extrasData) throws IOException, InterruptedException, SAXException, ParserConfigurationException, TransformerException {
        // Flexo script flow. The result is always a ServiceResponse. Connection failure and
        // timeout are reported as synthesized OverallResult values (ConnectionError, FlowTimedOut)
        // rather than as exceptions.
        ServiceRequest theServiceRequest = null;
        // This placeholder is what reaches the ServiceResponse constructor at the end when the
        // send on channel 0 fails, because the wait loop is then skipped.
        String xmlServiceResponse = "Error";
        // The ID is drawn before the channels open, so the ConnectionError response below can
        // still carry it.
        int requestID = 0;
        // Create an instance of the TCPCommunication class ///////////////////
        TCPCommunication tcpcom = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);
        //END - // Create an instance of the TCPCommunication class //////////
        // ServiceID //////////////////////////////////////////////////////////
        requestID = GetNextRequestID();
        //END - // ServiceID //////////////////////////////////////////////////
        mEP.WriteEvent(EventPad.EventType.Info, "Flexo script started", true, 2);
        try {
            // Open the communication channels ////////////////////////////////
            tcpcom.InitializeChannels();
        } catch (Exception ex) {
            // Error opening the channels /////////////////////////////////////
            mEP.WriteEvent(EventPad.EventType.Info, "Flexo script ended - Result = ConnectionError", true, 2);
            // Synthesized reply for an unreachable terminal. ApplicationID and RequestType mirror
            // the request this flow would have sent.
            return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                            "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + requestID + "\" ApplicationID=\"Flexo\" RequestType=\"OnlineAgent\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                            "</ServiceResponse>\r\n");
            //END - // Open the communication channels //////////////////////
        }

        // Create and send a service request //////////////////////////////////
        theServiceRequest = new ServiceRequest(workstationID, new Integer(requestID).toString(), ServiceApplicationID.Flexo.toString(), ServiceRequestType.OnlineAgent.toString(), OPIVersion, "0", command, null, extension, messageID, extrasData);

        // Try to send a request on the channel 0 /////////////////////////////
        boolean success = tcpcom.SendDataToChannel0(new ByteArray(theServiceRequest.getXMLData()).getValue());
        // Only a successful send starts the wait loop; a failed send goes straight to closing the
        // channels.
        if (success) {
            // Until the first data arrives, the shorter status timeout applies. With
            // mTimeOutGetStatus = 5 and the pre-decrement below, WaitDataFromChannels is called 4
            // times before the flow gives up.
            int lTimeOut = mTimeOutGetStatus;
            // Counts calls to WaitDataFromChannels, not a clock. The loop leaves with lTimeOut ==
            // 0 only by running out. A break leaves it at the value set on the last received
            // buffer.
            while (--lTimeOut > 0) {
                // Some data in one of the channel ////////////////////////////
                ByteArray incomingBuffer = new ByteArray(tcpcom.WaitDataFromChannels());
                // An empty buffer just uses up one count. Any non-empty buffer, even one that is
                // only logged, restarts the countdown.
                if (incomingBuffer.getLength() > 0) {
                    // Reset to the full flow timeout. With mTimeOut = 60, the loop allows 59 more
                    // empty waits after the last buffer received. This value must stay above zero,
                    // or a break taken right after it would look like a timeout below.
                    lTimeOut = mTimeOut;

                    // Status = Idle //////////////////////////////////////
                    if (tcpcom.getCommunicationStatus() == TCPCommunicationStatus.Idle) {
                        // For Idle, ChannelsReady and Channel0RequestSent the buffer content is
                        // not used, only logged.
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
                        //END - // Status = Idle //////////////////////////////
                    }
                    // Status = ChannelsReady /////////////////////////////
                    else if (tcpcom.getCommunicationStatus() == TCPCommunicationStatus.ChannelsReady) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
                        //END - // Status = ChannelsReady //////////////////////
                    }
                    // Status = Channel0RequestSent ///////////////////////
                    else if (tcpcom.getCommunicationStatus() == TCPCommunicationStatus.Channel0RequestSent) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
                        //END - // Status = Channel0RequestSent ////////////////
                    }
                    // Status = Channel1RequestReceived ///////////////////
                    else if (tcpcom.getCommunicationStatus() == TCPCommunicationStatus.Channel1RequestReceived) {
                        // Here the buffer holds a device request coming from the terminal on
                        // channel 1.
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);
                        // Create a device request from channel 1 //////////
                        DeviceRequest theDeviceRequest = new DeviceRequest(incomingBuffer.getText());
                        mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + theDeviceRequest.getRequestID(), true, 0);
                        //END - // Create a device request from channel 1 ///
                        // Device request = CashierDisplay /////////////////
                        if (theDeviceRequest.getOutDeviceTarget().equals("CashierDisplay")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
                            // The handler reports back through fMEArgs. Whatever getSuccess()
                            // returns after the call decides between a Success and a Failure
                            // response.
                            FlowManagerEventArgs fMEArgs = new FlowManagerEventArgs(this, incomingBuffer.getText(), null, null, theDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireCashierDisplay(fMEArgs);
                            DeviceResponse theDeviceResponse;
                            // Create the device response //////
                            if (fMEArgs.getSuccess()) {
                                // Only the cashier display response also echoes the in-device
                                // target and a third result. The other targets pass null for
                                // these.
                                theDeviceResponse = new DeviceResponse(theDeviceRequest.getWorkstationID(), theDeviceRequest.getRequestID(), theDeviceRequest.getRequestType(), "Success", theDeviceRequest.getOutDeviceTarget(), "Success", theDeviceRequest.getInDeviceTarget(), "Success", null, null, null);
                            } else {
                                theDeviceResponse = new DeviceResponse(theDeviceRequest.getWorkstationID(), theDeviceRequest.getRequestID(), theDeviceRequest.getRequestType(), "Failure", theDeviceRequest.getOutDeviceTarget(), "Failure", theDeviceRequest.getInDeviceTarget(), "Failure", null, null, null);
                            }
                            //END - // Create the device response ///
                            // Send the device response ////////
                            tcpcom.SendDataToChannel1(new ByteArray(theDeviceResponse.getXMLData()).getValue());
                            //END - // Send the device response //
                        }
                        //END - // Device request = CashierDisplay /////////////

                        // Device request = CustomerDisplay ////////////////
                        else if (theDeviceRequest.getOutDeviceTarget().equals("CustomerDisplay")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
                            FlowManagerEventArgs fMEArgs = new FlowManagerEventArgs(this, incomingBuffer.getText(), null, null, theDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireCustomerDisplay(fMEArgs);
                            DeviceResponse theDeviceResponse;
                            // Create the device response //////
                            if (fMEArgs.getSuccess()) {
                                theDeviceResponse = new DeviceResponse(theDeviceRequest.getWorkstationID(), theDeviceRequest.getRequestID(), theDeviceRequest.getRequestType(), "Success", theDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
                            } else {
                                theDeviceResponse = new DeviceResponse(theDeviceRequest.getWorkstationID(), theDeviceRequest.getRequestID(), theDeviceRequest.getRequestType(), "Failure", theDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            }
                            //END - // Create the device response ///
                            // Send the device response ////////
                            tcpcom.SendDataToChannel1(new ByteArray(theDeviceResponse.getXMLData()).getValue());
                            //END - // Send the device response //
                        }
                        //END - // Device request = CustomerDisplay //////////

                        // Device request = Printer ////////////////////////
                        else if (theDeviceRequest.getOutDeviceTarget().equals("Printer")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
                            FlowManagerEventArgs fMEArgs = new FlowManagerEventArgs(this, incomingBuffer.getText(), null, null, theDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            firePrinter(fMEArgs);
                            DeviceResponse theDeviceResponse;
                            // Create the device response //////
                            if (fMEArgs.getSuccess()) {
                                theDeviceResponse = new DeviceResponse(theDeviceRequest.getWorkstationID(), theDeviceRequest.getRequestID(), theDeviceRequest.getRequestType(), "Success", theDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
                            } else {
                                theDeviceResponse = new DeviceResponse(theDeviceRequest.getWorkstationID(), theDeviceRequest.getRequestID(), theDeviceRequest.getRequestType(), "Failure", theDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            }
                            //END - // Create the device response ///
                            // Send the device response ////////
                            tcpcom.SendDataToChannel1(new ByteArray(theDeviceResponse.getXMLData()).getValue());
                            //END - // Send the device response //
                        }
                        //END - // Device request = Printer ///////////////////

                        // Device request = JournalPrinter /////////////////
                        else if (theDeviceRequest.getOutDeviceTarget().equals("JournalPrinter")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
                            FlowManagerEventArgs fMEArgs = new FlowManagerEventArgs(this, incomingBuffer.getText(), null, null, theDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireJournalPrinter(fMEArgs);
                            DeviceResponse theDeviceResponse;
                            // Create the device response //////
                            if (fMEArgs.getSuccess()) {
                                theDeviceResponse = new DeviceResponse(theDeviceRequest.getWorkstationID(), theDeviceRequest.getRequestID(), theDeviceRequest.getRequestType(), "Success", theDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
                            } else {
                                theDeviceResponse = new DeviceResponse(theDeviceRequest.getWorkstationID(), theDeviceRequest.getRequestID(), theDeviceRequest.getRequestType(), "Failure", theDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            }
                            //END - // Create the device response ///
                            // Send the device response ////////
                            tcpcom.SendDataToChannel1(new ByteArray(theDeviceResponse.getXMLData()).getValue());
                            //END - // Send the device response //
                        }
                        //END - // Device request = JournalPrinter ///////////

                        // Device request = E-Journal ///////////////////////
                        else if (theDeviceRequest.getOutDeviceTarget().equals("E-Journal")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
                            FlowManagerEventArgs fMEArgs = new FlowManagerEventArgs(this, incomingBuffer.getText(), null, null, theDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireEJournal(fMEArgs);
                            DeviceResponse theDeviceResponse;
                            // Create the device response //////
                            if (fMEArgs.getSuccess()) {
                                theDeviceResponse = new DeviceResponse(theDeviceRequest.getWorkstationID(), theDeviceRequest.getRequestID(), theDeviceRequest.getRequestType(), "Success", theDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
                            } else {
                                theDeviceResponse = new DeviceResponse(theDeviceRequest.getWorkstationID(), theDeviceRequest.getRequestID(), theDeviceRequest.getRequestType(), "Failure", theDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            }
                            //END - // Create the device response ///
                            // Send the device response ////////
                            tcpcom.SendDataToChannel1(new ByteArray(theDeviceResponse.getXMLData()).getValue());
                            //END - // Send the device response //
                        }
                        //END - // Device request = E-Journal ////////////////

                        // Device request = DeliveryBox /////////////////////
                        else if (theDeviceRequest.getOutDeviceTarget().equals("DeliveryBox")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
                            FlowManagerEventArgs fMEArgs = new FlowManagerEventArgs(this, incomingBuffer.getText(), null, null, theDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireDeliveryBox(fMEArgs);
                            DeviceResponse theDeviceResponse;
                            // Create the device response //////
                            if (fMEArgs.getSuccess()) {
                                theDeviceResponse = new DeviceResponse(theDeviceRequest.getWorkstationID(), theDeviceRequest.getRequestID(), theDeviceRequest.getRequestType(), "Success", theDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
                            } else {
                                theDeviceResponse = new DeviceResponse(theDeviceRequest.getWorkstationID(), theDeviceRequest.getRequestID(), theDeviceRequest.getRequestType(), "Failure", theDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            }
                            //END - // Create the device response ///
                            // Send the device response ////////
                            tcpcom.SendDataToChannel1(new ByteArray(theDeviceResponse.getXMLData()).getValue());
                            //END - // Send the device response //
                        }
                        //END - // Device request = DeliveryBox /////////////

                        // Device request = Unknown ////////////////////////
                        else {
                            // An unrecognised target is logged at the same level as the flow start
                            // and end. It still goes through fireUnknown and still gets a response
                            // on channel 1.
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
                            FlowManagerEventArgs fMEArgs = new FlowManagerEventArgs(this, incomingBuffer.getText(), null, null, theDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireUnknown(fMEArgs);
                            DeviceResponse theDeviceResponse;
                            // Create the device response //////
                            if (fMEArgs.getSuccess()) {
                                theDeviceResponse = new DeviceResponse(theDeviceRequest.getWorkstationID(), theDeviceRequest.getRequestID(), theDeviceRequest.getRequestType(), "Success", theDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
                            } else {
                                theDeviceResponse = new DeviceResponse(theDeviceRequest.getWorkstationID(), theDeviceRequest.getRequestID(), theDeviceRequest.getRequestType(), "Failure", theDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            }
                            //END - // Create the device response ///
                            // Send the device response ////////
                            tcpcom.SendDataToChannel1(new ByteArray(theDeviceResponse.getXMLData()).getValue());
                            //END - // Send the device response //
                        }
                        //END - // Device request = Unknown ///////////////////
                        //END - // Status = Channel1RequestReceived ///////////
                    } else if (tcpcom.getCommunicationStatus() == TCPCommunicationStatus.Channel1ResponseSent) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);

                    }
                    // Status = Channel0ResponseReceived //////////////////
                    else if (tcpcom.getCommunicationStatus() == TCPCommunicationStatus.Channel0ResponseReceived) {
                        // This is the only status that ends the loop before the countdown runs
                        // out.
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);
                        // The response is parsed and serialized again, and the final
                        // ServiceResponse is built from that XML after the channels are closed.
                        xmlServiceResponse = new ServiceResponse(incomingBuffer.getText()).getXMLData();
                        // Leaves lTimeOut at mTimeOut, so the timeout branch below is skipped.
                        break;
                    }
                    // Status = Error /////////////////////////////////////
                    else if (tcpcom.getCommunicationStatus() == TCPCommunicationStatus.Error) {
                        // An error status does not end the flow. The loop keeps waiting until the
                        // service response arrives or the countdown ends.
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
                    } else {
                        mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
                    }
                }
                // Logged on every pass, including passes with an empty buffer.
                mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(lTimeOut).toString(), true, 0);
            }

            // lTimeOut == 0 ///////////////////////////////////////////////////
            if (lTimeOut == 0) {
                mEP.WriteEvent(EventPad.EventType.Info, "Flexo script ended - Flow has timed out", true, 2);
                // Close the communication channels ///////////////////////
                closeCommunicationChannel(tcpcom);
                /////END - // Close the communication channels //////////////
                // Create the service response /////////////////////////////
                mEP.WriteEvent(EventPad.EventType.Info, "Flexo script ended - Result = FlowTimedOut", true, 2);
                // Same shape as the ConnectionError reply, with OverallResult FlowTimedOut.
                return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                                "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + requestID + "\" ApplicationID=\"Flexo\" RequestType=\"OnlineAgent\" OverallResult=\"FlowTimedOut\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                                "</ServiceResponse>\r\n");
                //END - // Create the service response //////////////////////
            }
            // END - // lTimeOut == 0 ////////////////////////////////////////
        }

        // Close the communication channels ////////////////////////////////
        closeCommunicationChannel(tcpcom);
        //END - // Close the communication channels ////////////////////////
        // Create the service response /////////////////////////////////////
        mEP.WriteEvent(EventPad.EventType.Info, "Flexo script ended - Result = " + xmlServiceResponse, true, 2);
        // Holds either the received service response or the "Error" placeholder after a failed
        // send.
        return new ServiceResponse(xmlServiceResponse);
        //END - // Create the service response ////////////////////////////
    }
    //#endregion

    //#region Activation
    public final ServiceResponse StartActivationFlow(String workstationID, LanguageCode languageCode, PrinterStatus printerStatus) throws IOException, InterruptedException, NoSuchAlgorithmException, SAXException, ParserConfigurationException, TransformerException {
        // Enum overload. The values are passed on as their toString() names.
        return StartActivationFlow(workstationID, languageCode.toString(), printerStatus.toString());
    }

    /**
     * Activation with fallbacks. ActivateTerminal is tried first. Only a ValidationError leads to
     * a status query. A successful status query then decides whether to report Activated, to run
     * the V10 activation, or to report UnknownStatus. A status query that also returns
     * ValidationError falls back to the V09 activation. Any other result is returned unchanged.
     */
    public final ServiceResponse StartActivationFlow(String workstationID, String languageCode, String printerStatus) throws IOException, InterruptedException, NoSuchAlgorithmException, SAXException, ParserConfigurationException, TransformerException {
        // Request activation from POS side ////////////////////////////////
        ServiceResponse theServiceResponse;
        theServiceResponse = StartServiceFlow(workstationID, ServiceRequestType.ActivateTerminal.toString(), languageCode, "0", printerStatus, "Extern");
        //END - // Request activation from POS side ////////////////////////

        // OverallResult = ValidationError -> Try the old way to activate ///
        if (ServiceResponseOverallResult.ValidationError.toString().equals(theServiceResponse.getOverallResult())) {
            // The status query tells whether activation is needed at all before the older
            // activation is tried.
            ServiceResponse servResponseGetStatus = StartGetStatusFlow(workstationID, languageCode, printerStatus);
            if (ServiceResponseOverallResult.Success.toString().equals(servResponseGetStatus.getOverallResult())) {
                // Logged only when the status query succeeded, not on the direct ActivateTerminal
                // path.
                mEP.WriteEvent(EventPad.EventType.Info, "Activation started", true, 2);
                // Terminal already activated ///////////////////////////////
                // Status = Idle ///////////////////////////////////
                if (servResponseGetStatus.getTerminalStatus().equals("Idle") && servResponseGetStatus.getTerminalSubStatus().equals("Ok")) {
                    mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Result = Activated", true, 2);
                    // Uses GetCurrentRequestID(), so the synthesized reply carries the ID that
                    // GetCurrentRequestID() returns rather than a newly drawn one.
                    theServiceResponse = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                                    "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"Activated\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                                    "</ServiceResponse>\r\n");
                }
                //END - // Status = Idle /////////////////////////////////
                // Status = Loggedout/Deactivated or Inoperable/DayClosed //////////
                else {
                    // Only these two status pairs lead to an activation attempt. Every other pair
                    // ends in UnknownStatus.
                    if ((servResponseGetStatus.getTerminalStatus().equals("Loggedout") && servResponseGetStatus.getTerminalSubStatus().equals("Deactivated")) || (servResponseGetStatus.getTerminalStatus().equals("Inoperable") && servResponseGetStatus.getTerminalSubStatus().equals("DayClosed"))) {
                        // After a successful V10 activation, the status is queried again to see
                        // whether the terminal actually reached Idle/Ok.
                        ServiceResponse newServResponse = StartActivationFlowV10(workstationID, languageCode, printerStatus);
                        if (ServiceResponseOverallResult.Success.toString().equals(newServResponse.getOverallResult())) {
                            newServResponse = StartGetStatusFlow(workstationID, languageCode, printerStatus);
                            if (ServiceResponseOverallResult.Success.toString().equals(newServResponse.getOverallResult())) {
                                // Status = Idle ///////////////////////////////
                                if (newServResponse.getTerminalStatus().equals("Idle") && newServResponse.getTerminalSubStatus().equals("Ok")) {
                                    // On Idle/Ok the status response itself is returned, not a
                                    // synthesized Activated reply as on the path above.
                                    return newServResponse;
                                }
                                //END - // Status = Idle ////////////////////////
                                // Status = Loggedout/Deactivated or Inoperable/DayClosed //////////
                                else {
                                    // The terminal is still logged out after the activation
                                    // attempt, so the result is reported as Deactivated.
                                    if (newServResponse.getTerminalStatus().equals("Loggedout") && newServResponse.getTerminalSubStatus().equals("Deactivated")) {
                                        mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Result = Deactivated", true, 2);
                                        newServResponse = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                                                        "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"Deactivated\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                                                        "</ServiceResponse>\r\n");
                                    } else {
                                        if (newServResponse.getTerminalStatus().equals("Inoperable") && newServResponse.getTerminalSubStatus().equals("DayClosed")) {
                                            mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Result = DayClosed", true, 2);
                                            newServResponse = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                                                            "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"DayClosed\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                                                            "</ServiceResponse>\r\n");
                                        } else {
                                            mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Result = UnknownStatus", true, 2);
                                            newServResponse = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                                                            "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"UnknownStatus\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                                                            "</ServiceResponse>\r\n");
                                        }
                                    }

                                }
                            }
                            // If the second status query did not succeed, its own response is
                            // returned as is.
                            return newServResponse;
                        }
                        // A failed V10 activation is returned unchanged, and no status query
                        // follows.
                        return newServResponse;

                    } else {
                        mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Result = UnknownStatus", true, 2);
                        theServiceResponse = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                                        "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"UnknownStatus\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                                        "</ServiceResponse>\r\n");
                    }
                }
                //END - // Status = Loggedout/Deactivated or Inoperable/DayClosed //////////
                //END - // Terminal already activated ////////////////////////
            } else {
                // Both ActivateTerminal and the status query returned ValidationError, so the V09
                // activation is the last option tried.
                if (ServiceResponseOverallResult.ValidationError.toString().equals(servResponseGetStatus.getOverallResult())) {
                    return StartActivationFlowV09(workstationID, languageCode, printerStatus);
                } else {
                    // Any other status query failure is passed back to the caller unchanged.
                    return servResponseGetStatus;
                }
            }
        }
        //END - // OverallResult = ValidationError -> Try the old way to activate ///
        return theServiceResponse;
    }
    //#endregion

  /*
   * Drives an activation dialogue with a terminal over two TCP channels: the service request goes
   * out on channel 0, device requests come back on channel 1 and are answered there, and the flow
   * ends when the service response arrives on channel 0.
   */
    /* Start flow: v09
    ---------------------------------*/
    private ServiceResponse StartActivationFlowV09(String pWorkstationID, String pTerminalID, String pOperatorID) throws NoSuchAlgorithmException, IOException, InterruptedException, SAXException, ParserConfigurationException, TransformerException {
        TCPCommunication communication = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);
        String overallResult = "Error";
        // The same ID goes into the outgoing StartMenu request and into the response this method
        // returns, on every path.
        int requestID = this.GetNextRequestID();
        mEP.WriteEvent(EventPad.EventType.Info, "Activation started (v9)", true, 2);

        int counterMenu = 0;

        try {
            communication.InitializeChannels();
        } catch (Exception e) {
            mEP.WriteEvent(EventPad.EventType.Error, "Activation ended (v9) - Result = ConnectionError", true, 2);
            // Returns before closeCommunicationChannel is reached, so the result here is always
            // ConnectionError.
            return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + "<ServiceResponse WorkstationID=\"" + pWorkstationID
                    + "\" RequestID=\"" + requestID + "\" RequestType=\"StartMenu\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");

        }

        //Start flow
        ServiceRequest serviceRequest = new ServiceRequest(pWorkstationID, new Integer(requestID).toString(), "StartMenu", pTerminalID, "0", pOperatorID, "Extern");
        boolean communicationSuccess = communication.SendDataToChannel0(new ByteArray(serviceRequest.getXMLData()).getValue());

        //Wait for communication
        int lTimeOut = mTimeOutGetMenu;
        // If the first send fails, the loop is skipped and the result stays "Error". The channel
        // is still closed below.
        if (communicationSuccess == true) {
            // Each pass is one WaitDataFromChannels call. Counting down from 5, the loop exits
            // with lTimeOut at exactly 0, which the check after the loop relies on. A start value
            // of 0 or less would leave lTimeOut negative, so a timeout would not be reported.
            while ((--lTimeOut) > 0) {
                ByteArray response = new ByteArray(communication.WaitDataFromChannels());
                if (response.getLength() > 0) {
                    //Reset the timeout
                    lTimeOut = mTimeOut;
                    if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
                    } else if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
                    } else if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
                    } else if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);
                        //Read request
                        DeviceRequest deviceRequest = new DeviceRequest(response.getText());
                        mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + deviceRequest.getRequestID(), true, 0);
                        //Process request
                        DeviceResponse deviceResponse = null;
                        // Every device request gets exactly one response on channel 1, including
                        // targets not listed here.
                        if (deviceRequest.getOutDeviceTarget().equals("CashierDisplay")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
                            FlowManagerEventArgs e = new FlowManagerEventArgs(this, response.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireCashierDisplay(e);

                            String selectButton = null;
                            String unpredictableNumber = null;
                            String deviceResponseInputBoolean = null;
                            // The menu steps are fixed by counterMenu: the first three GetMenu
                            // requests select 2, 2 and 1. The fourth checks for an activation
                            // entry, and later menus get no selection.
                            if (deviceRequest.getCommand().equals("GetMenu")) {
                                selectButton = "2";
                                if (counterMenu == 0) {
                                    counterMenu = counterMenu + 1;
                                    selectButton = "2";
                                } else if (counterMenu == 1) {
                                    counterMenu = counterMenu + 1;
                                    selectButton = "2";
                                } else if (counterMenu == 2) {
                                    counterMenu = counterMenu + 1;
                                    selectButton = "1";
                                } else if (counterMenu == 3) {
                                    selectButton = "1";
                                    // The ">" prefix matches the label only where it starts an
                                    // element's text. The five spellings are the labels accepted
                                    // as the activation entry.
                                    if ((deviceRequest.getOutputXML().indexOf(">ACTIVER TERMINAL") == -1) && (deviceRequest.getOutputXML().indexOf(">TERMINAL AKTIVIEREN") == -1)
                                            && (deviceRequest.getOutputXML().indexOf(">ATTIVARE TERMINALE") == -1) && (deviceRequest.getOutputXML().indexOf(">ATTIVARA TERMINALE") == -1)
                                            && (deviceRequest.getOutputXML().indexOf(">ACTIVATE TERMINAL") == -1)) {
                                        //No activation entry was found in the terminal menu
                                        overallResult = "AlreadyActivated";
                                        //Abort the menu
                                        serviceRequest = new ServiceRequest(pWorkstationID, new Integer(requestID).toString(), "AbortRequest", pTerminalID, "0", pOperatorID, null);
                                        communication.SendDataToChannel0(new ByteArray(serviceRequest.getXMLData()).getValue());
                                        // counterMenu stays at 3 here, so any further GetMenu
                                        // repeats this check.
                                        selectButton = null;
                                    } else {
                                        // Advancing to 4 means later menus fall into the final
                                        // branch and get a null selection.
                                        counterMenu = counterMenu + 1;
                                    }
                                } else {
                                    selectButton = null;
                                }
                            } else if (deviceRequest.getCommand().equals("GetChar")) {
                                // The answer is SHA-256 over the merchant password followed by the
                                // terminal's unpredictable number, encoded as UTF-8.
                                String idEnc = mMerchantPassword + deviceRequest.getUnpredictableNumber();

                                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                                digest.update(idEnc.getBytes("UTF-8"));
                                byte[] hash = digest.digest();

                                StringBuffer hexString = new StringBuffer();
                                for (int i = 0; i < hash.length; i++) {
                                    // "%02x" on a Byte adds 256 to negative values, so -1 becomes
                                    // "ff". The 32 hash bytes always give 64 lowercase hex
                                    // characters.
                                    hexString.append(String.format("%02x", hash[i]));
                                }
                                String idEncHex = hexString.toString();
                                unpredictableNumber = idEncHex;
                            } else if (deviceRequest.getCommand().equals("GetConfirmation")) {
                                // Turns the listener's boolean into the text "true" or "false" for
                                // the response.
                                deviceResponseInputBoolean = new Boolean(e.getDeviceResponseInBoolean()).toString();
                            }

                            // The outcome comes from the success flag as the listener left it. The
                            // menu selection, hash and confirmation are sent with Failure too.
                            if (e.getSuccess() == true) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success",
                                        deviceRequest.getInDeviceTarget(), "Success", selectButton, unpredictableNumber, deviceResponseInputBoolean);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure",
                                        deviceRequest.getInDeviceTarget(), "Failure", selectButton, unpredictableNumber, deviceResponseInputBoolean);
                            }
                            communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
                        } else if (deviceRequest.getOutDeviceTarget().equals("CustomerDisplay")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
                            FlowManagerEventArgs e = new FlowManagerEventArgs(this, response.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireCustomerDisplay(e);
                            // Display, printer, journal and delivery targets return only the
                            // status fields, with no input values.
                            if (e.getSuccess() == true) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null,
                                        null, null, null, null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null,
                                        null, null, null, null);
                            }
                            communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
                        } else if (deviceRequest.getOutDeviceTarget().equals("Printer")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
                            FlowManagerEventArgs e = new FlowManagerEventArgs(this, response.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            firePrinter(e);
                            if (e.getSuccess() == true) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null,
                                        null, null, null, null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null,
                                        null, null, null, null);
                            }
                            communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
                        } else if (deviceRequest.getOutDeviceTarget().equals("JournalPrinter")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
                            FlowManagerEventArgs e = new FlowManagerEventArgs(this, response.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireJournalPrinter(e);
                            if (e.getSuccess() == true) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null,
                                        null, null, null, null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null,
                                        null, null, null, null);
                            }
                            communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
                        } else if (deviceRequest.getOutDeviceTarget().equals("E-Journal")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
                            FlowManagerEventArgs e = new FlowManagerEventArgs(this, response.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireEJournal(e);
                            if (e.getSuccess() == true) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null,
                                        null, null, null, null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null,
                                        null, null, null, null);
                            }
                            communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
                        } else if (deviceRequest.getOutDeviceTarget().equals("DeliveryBox")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
                            FlowManagerEventArgs e = new FlowManagerEventArgs(this, response.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireDeliveryBox(e);
                            if (e.getSuccess() == true) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null,
                                        null, null, null, null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null,
                                        null, null, null, null);
                            }
                            communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
                        } else {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
                            FlowManagerEventArgs e = new FlowManagerEventArgs(this, response.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireUnknown(e);
                            if (e.getSuccess() == true) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null,
                                        null, null, null, null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null,
                                        null, null, null, null);
                            }
                            communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
                        }

                    } else if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
                    } else if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);
                        ServiceResponse serviceResponse = new ServiceResponse(response.getText());
                        //Always prioritise "AlreadyActivated"
                        if (!overallResult.equals("AlreadyActivated") || !serviceResponse.getOverallResult().equals("Success")) {
                            overallResult = serviceResponse.getOverallResult();
                        }

                        // Leaving here keeps lTimeOut above 0, so the flow is not reported as
                        // timed out.
                        break;
                    } else if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error) {
                        // An Error status does not end the loop. The flow continues until the
                        // budget runs out or a channel-0 response arrives.
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
                    } else {
                        mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
                    }
                }
                mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + (new Integer(lTimeOut).toString()), true, 0);
            }
            // Only reached with 0 when the budget ran out. This replaces any earlier result,
            // including "AlreadyActivated".
            if (lTimeOut == 0) {
                mEP.WriteEvent(EventPad.EventType.Info, "Activation ended (v9) - Flow has timed out", true, 2);
                overallResult = "FlowTimedOut";
            }
        }

        //Close flow if not already closed
        closeCommunicationChannel(communication);

        mEP.WriteEvent(EventPad.EventType.Info, "Activation ended (v9) - Result = " + overallResult, true, 2);

        // Built locally rather than taken from the terminal, so the OverallResult attribute
        // carries the value chosen above.
        return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + "<ServiceResponse WorkstationID=\"" + pWorkstationID
                + "\" RequestID=\"" + requestID + "\" RequestType=\"StartMenu\" OverallResult=\"" + overallResult + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");

    }

  /*
   * Runs terminal service flows over two TCP channels. The service request goes out on channel
   * 0, the terminal's device requests arrive on channel 1 and are answered there, and the final
   * service response comes back on channel 0.
   */
//--------------------------------------------------------------------------------------------------
        private ServiceResponse StartActivationFlowV10(String aWorkStationID, String aLanguageCode, String aPrinterStatus) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException{
            String lText;
            // A new channel pair is built for each flow and logs to the same event pad as this
            // manager.
            TCPCommunication lTCPCommunication = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);
            ByteArray lLastMessageReceived;
            ByteArray lRequestData;
            DeviceResponse lDeviceResponse;
            int lRequestID;
            int lTimeOut = mTimeOutGetMenu;   // time out of (multiple) receive data
            // Stays "Error" if the first send fails, because the receive loop is then never
            // entered.
            String lResult = "Error";
            // Local, so every activation restarts the menu walk at the first GetMenu.
            int lStep = 0;
//--------------------------------------------------------------------------------------------------
            lRequestID = GetNextRequestID();
//--------------------------------------------------------------------------------------------------
            try {
                lTCPCommunication.InitializeChannels();
            } catch (Exception e) {
                // Returns before anything is sent; closeCommunicationChannel is not reached on
                // this path.
                mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Result = ConnectionError",true, 2);
                lText = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                        "<ServiceResponse WorkstationID=\"" + aWorkStationID + "\" RequestID=\"" + lRequestID + "\" RequestType=\"StartMenu\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                        "</ServiceResponse>\r\n";
                return new ServiceResponse(lText);
            }
//--------------------------------------------------------------------------------------------------
            ServiceRequest lServiceRequest = new ServiceRequest(aWorkStationID,
                    new Integer(lRequestID).toString(),
                    "StartMenu",
                    aLanguageCode,
                    "0",
                    aPrinterStatus,
                    "Extern");
            lRequestData = new ByteArray(lServiceRequest.getXMLData());
            if (lTCPCommunication.SendDataToChannel0(lRequestData.getValue())) {
                // Pre-decrement: starting at 5 allows at most 4 empty waits before the first
                // message (4, 3, 2, 1). A non-empty message raises the counter to 60, which allows
                // 59 more empty waits. The counter must start at 1 or more; at 0 it drops to -1,
                // the loop is skipped, and the check below never sees 0.
                while (--lTimeOut > 0) {
                    lLastMessageReceived = new ByteArray(lTCPCommunication.WaitDataFromChannels());
                    // An empty receive only uses up budget. Every non-empty message, whatever its
                    // status, restores the full mTimeOut.
                    if (lLastMessageReceived.getLength() > 0) {
                        lTimeOut = mTimeOut;
                        // Handling is chosen by the channel state after the wait, not by parsing
                        // the message. Only Channel1RequestReceived produces a reply, and only
                        // Channel0ResponseReceived ends the loop.
                        if (lTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle) {
                            mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle",true, 0);
                        } else if (lTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady) {
                            mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady",true, 0);
                        } else if (lTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent) {
                            mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent",true, 0);
                        } else if (lTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived) {
                            mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived",true, 0);
                            // The message is parsed as a device request only in this state.
                            DeviceRequest lDeviceRequest = new DeviceRequest(lLastMessageReceived.getText());
                            mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + lDeviceRequest.getRequestID(),true, 0);
                            // equals is called on the target, so a request with a null output
                            // target throws NullPointerException here.
                            if (lDeviceRequest.getOutDeviceTarget().equals("CashierDisplay")) {
                                mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay",true, 0);
                                String lDeviceResponseOutValue = null;
                                String lDeviceResponseInValue = null;
                                String lDeviceResponseInBoolean = null;
                                FlowManagerEventArgs lFlowManagerEventArgs = new FlowManagerEventArgs(this, lLastMessageReceived.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                                // Listeners run before the command is examined. The success flag
                                // and the confirmation boolean read below come from the same args
                                // object after they return.
                                fireCashierDisplay(lFlowManagerEventArgs);
                                // From the fifth GetMenu onward no step matches, so the input
                                // value is sent as null.
                                if (lDeviceRequest.getCommand().equals("GetMenu")) {
                                    // Walk through the terminal menu: option 2 twice, then option 1 twice
                                    if (lStep == 0) {
                                        lDeviceResponseInValue = "2";
                                        lStep++;
                                    } else if (lStep == 1) {
                                        lDeviceResponseInValue = "2";
                                        lStep++;
                                    } else if (lStep == 2) {
                                        lDeviceResponseInValue = "1";
                                        lStep++;
                                    } else if (lStep == 3) {
                                        lDeviceResponseInValue = "1";
                                        lStep++;
                                    }
                                } else if (lDeviceRequest.getCommand().equals("GetChar")) {
                                    // Answer with the SHA-256 hex digest of merchant password and unpredictable number
                                    String lHashString = mMerchantPassword + lDeviceRequest.getUnpredictableNumber();
                                    // The digest is always 32 bytes, so the hex string is always
                                    // 64 lowercase characters.
                                    MessageDigest md = MessageDigest.getInstance("SHA-256");
                                    // Password and unpredictable number are concatenated before
                                    // hashing and encoded as UTF-8. With password "99999" and
                                    // number "42", the hashed text is "9999942".
                                    md.update(lHashString.getBytes("UTF-8"));
                                    byte[] lDigest = md.digest();
                                    StringBuffer lHexString = new StringBuffer();
                                    for (int i = 0; i < lDigest.length; i++) {
                                        // For a negative byte, %x formats the unsigned value, so
                                        // -1 becomes "ff" and 10 becomes "0a". Without %02x,
                                        // single-digit bytes would lose their leading zero.
                                        lHexString.append(String.format("%02x", lDigest[i]));
                                    }
                                    lDeviceResponseOutValue = lHexString.toString();
                                } else if (lDeviceRequest.getCommand().equals("GetConfirmation")) {
                                    // Sent as "true" or "false", taken from whatever the listeners
                                    // left in the args.
                                    lDeviceResponseInBoolean = new Boolean(lFlowManagerEventArgs.getDeviceResponseInBoolean()).toString();
                                }
                                // Only the listener outcome decides Success or Failure. The same
                                // input and output values are sent in both cases, and all three
                                // result fields carry the same word.
                                if (lFlowManagerEventArgs.getSuccess()) {
                                    lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
                                            lDeviceRequest.getRequestID(),
                                            lDeviceRequest.getRequestType(),
                                            "Success",
                                            lDeviceRequest.getOutDeviceTarget(),
                                            "Success",
                                            lDeviceRequest.getInDeviceTarget(),
                                            "Success",
                                            lDeviceResponseInValue,
                                            lDeviceResponseOutValue,
                                            lDeviceResponseInBoolean);
                                } else {
                                    lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
                                            lDeviceRequest.getRequestID(),
                                            lDeviceRequest.getRequestType(),
                                            "Failure",
                                            lDeviceRequest.getOutDeviceTarget(),
                                            "Failure",
                                            lDeviceRequest.getInDeviceTarget(),
                                            "Failure",
                                            lDeviceResponseInValue,
                                            lDeviceResponseOutValue,
                                            lDeviceResponseInBoolean);
                                }
                                lRequestData = new ByteArray(lDeviceResponse.getXMLData());
                                // The reply goes back on channel 1, where the request arrived; the
                                // loop then waits for the next message.
                                lTCPCommunication.SendDataToChannel1(lRequestData.getValue());
                            } else if (lDeviceRequest.getOutDeviceTarget().equals("CustomerDisplay")) {
                                mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay",true, 0);
                                FlowManagerEventArgs lFlowManagerEventArgs = new FlowManagerEventArgs(this, lLastMessageReceived.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                                fireCustomerDisplay(lFlowManagerEventArgs);
                                if (lFlowManagerEventArgs.getSuccess()) {
                                    // Output-only targets send no input target, input result or
                                    // values; those fields are all null.
                                    lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
                                            lDeviceRequest.getRequestID(),
                                            lDeviceRequest.getRequestType(),
                                            "Success",
                                            lDeviceRequest.getOutDeviceTarget(),
                                            "Success",
                                            null,
                                            null,
                                            null,
                                            null,
                                            null);
                                } else {
                                    lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
                                            lDeviceRequest.getRequestID(),
                                            lDeviceRequest.getRequestType(),
                                            "Failure",
                                            lDeviceRequest.getOutDeviceTarget(),
                                            "Failure",
                                            null,
                                            null,
                                            null,
                                            null,
                                            null);
                                }
                                lRequestData = new ByteArray(lDeviceResponse.getXMLData());
                                lTCPCommunication.SendDataToChannel1(lRequestData.getValue());
                            } else if (lDeviceRequest.getOutDeviceTarget().equals("Printer")) {
                                mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer",true, 0);
                                FlowManagerEventArgs lFlowManagerEventArgs = new FlowManagerEventArgs(this, lLastMessageReceived.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                                firePrinter(lFlowManagerEventArgs);
                                if (lFlowManagerEventArgs.getSuccess()) {
                                    lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
                                            lDeviceRequest.getRequestID(),
                                            lDeviceRequest.getRequestType(),
                                            "Success",
                                            lDeviceRequest.getOutDeviceTarget(),
                                            "Success",
                                            null,
                                            null,
                                            null,
                                            null,
                                            null);
                                } else {
                                    lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
                                            lDeviceRequest.getRequestID(),
                                            lDeviceRequest.getRequestType(),
                                            "Failure",
                                            lDeviceRequest.getOutDeviceTarget(),
                                            "Failure",
                                            null,
                                            null,
                                            null,
                                            null,
                                            null);
                                }
                                lRequestData = new ByteArray(lDeviceResponse.getXMLData());
                                lTCPCommunication.SendDataToChannel1(lRequestData.getValue());
                            } else if (lDeviceRequest.getOutDeviceTarget().equals("JournalPrinter")) {
                                mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter",true, 0);
                                FlowManagerEventArgs lFlowManagerEventArgs = new FlowManagerEventArgs(this, lLastMessageReceived.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                                fireJournalPrinter(lFlowManagerEventArgs);
                                if (lFlowManagerEventArgs.getSuccess()) {
                                    lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
                                            lDeviceRequest.getRequestID(),
                                            lDeviceRequest.getRequestType(),
                                            "Success",
                                            lDeviceRequest.getOutDeviceTarget(),
                                            "Success",
                                            null,
                                            null,
                                            null,
                                            null,
                                            null);
                                } else {
                                    lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
                                            lDeviceRequest.getRequestID(),
                                            lDeviceRequest.getRequestType(),
                                            "Failure",
                                            lDeviceRequest.getOutDeviceTarget(),
                                            "Failure",
                                            null,
                                            null,
                                            null,
                                            null,
                                            null);
                                }
                                lRequestData = new ByteArray(lDeviceResponse.getXMLData());
                                lTCPCommunication.SendDataToChannel1(lRequestData.getValue());
                            } else if (lDeviceRequest.getOutDeviceTarget().equals("E-Journal")) {
                                mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal",true, 0);
                                FlowManagerEventArgs lFlowManagerEventArgs = new FlowManagerEventArgs(this, lLastMessageReceived.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                                fireEJournal(lFlowManagerEventArgs);
                                if (lFlowManagerEventArgs.getSuccess()) {
                                    lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
                                            lDeviceRequest.getRequestID(),
                                            lDeviceRequest.getRequestType(),
                                            "Success",
                                            lDeviceRequest.getOutDeviceTarget(),
                                            "Success",
                                            null,
                                            null,
                                            null,
                                            null,
                                            null);
                                } else {
                                    lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
                                            lDeviceRequest.getRequestID(),
                                            lDeviceRequest.getRequestType(),
                                            "Failure",
                                            lDeviceRequest.getOutDeviceTarget(),
                                            "Failure",
                                            null,
                                            null,
                                            null,
                                            null,
                                            null);
                                }
                                lRequestData = new ByteArray(lDeviceResponse.getXMLData());
                                lTCPCommunication.SendDataToChannel1(lRequestData.getValue());
                            } else if (lDeviceRequest.getOutDeviceTarget().equals("DeliveryBox")) {
                                mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox",true, 0);
                                FlowManagerEventArgs lFlowManagerEventArgs = new FlowManagerEventArgs(this, lLastMessageReceived.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                                fireDeliveryBox(lFlowManagerEventArgs);
                                if (lFlowManagerEventArgs.getSuccess()) {
                                    lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
                                            lDeviceRequest.getRequestID(),
                                            lDeviceRequest.getRequestType(),
                                            "Success",
                                            lDeviceRequest.getOutDeviceTarget(),
                                            "Success",
                                            null,
                                            null,
                                            null,
                                            null,
                                            null);
                                } else {
                                    lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
                                            lDeviceRequest.getRequestID(),
                                            lDeviceRequest.getRequestType(),
                                            "Failure",
                                            lDeviceRequest.getOutDeviceTarget(),
                                            "Failure",
                                            null,
                                            null,
                                            null,
                                            null,
                                            null);
                                }
                                lRequestData = new ByteArray(lDeviceResponse.getXMLData());
                                lTCPCommunication.SendDataToChannel1(lRequestData.getValue());
                            } else {
                                // A target not listed above is still answered, with Success or
                                // Failure left to the fireUnknown listeners.
                                mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown",true, 2);
                                FlowManagerEventArgs lFlowManagerEventArgs = new FlowManagerEventArgs(this, lLastMessageReceived.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                                fireUnknown(lFlowManagerEventArgs);
                                if (lFlowManagerEventArgs.getSuccess()) {
                                    lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
                                            lDeviceRequest.getRequestID(),
                                            lDeviceRequest.getRequestType(),
                                            "Success",
                                            lDeviceRequest.getOutDeviceTarget(),
                                            "Success",
                                            null,
                                            null,
                                            null,
                                            null,
                                            null);
                                } else {
                                    lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
                                            lDeviceRequest.getRequestID(),
                                            lDeviceRequest.getRequestType(),
                                            "Failure",
                                            lDeviceRequest.getOutDeviceTarget(),
                                            "Failure",
                                            null,
                                            null,
                                            null,
                                            null,
                                            null);
                                }
                                lRequestData = new ByteArray(lDeviceResponse.getXMLData());
                                lTCPCommunication.SendDataToChannel1(lRequestData.getValue());
                            }
                        } else if (lTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent) {
                            mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent",true, 0);
                        } else if (lTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived) {
                            mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived",true, 0);
                            // Only OverallResult is taken from the terminal's response; its other
                            // content is dropped when the reply is rebuilt below.
                            ServiceResponse lServiceResponse = new ServiceResponse(lLastMessageReceived.getText());
                            lResult = lServiceResponse.getOverallResult();
                            // Leaving here skips the decrement, so lTimeOut stays at mTimeOut and
                            // the timeout check below does not fire.
                            break;
                        } else if (lTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error) {
                            // An error state is only logged. The loop goes on until the budget
                            // runs out or a service response arrives.
                            mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error",true, 2);
                        } else {
                            mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)",true, 2);
                        }
                    }
                    // Logged on every pass, including empty waits.
                    mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(lTimeOut).toString(), true, 0);
                }
                // Only an exhausted counter lands on exactly 0. A break leaves it at mTimeOut, and
                // a failed send never enters the loop.
                if (lTimeOut == 0) {
                    mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Flow has timed out", true, 2);
                    lResult = "FlowTimedOut";
                }
            }
            // Reached on every path past InitializeChannels: failed send, timeout or final service
            // response.
            closeCommunicationChannel(lTCPCommunication);
            mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Result = " + lResult, true, 2);
            // RequestType is StartMenu to match the request sent above; the only value carried
            // back is lResult.
            lText = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                    "<ServiceResponse WorkstationID=\"" + aWorkStationID + "\" RequestID=\"" + lRequestID + "\" RequestType=\"StartMenu\" OverallResult=\"" + lResult + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                    "</ServiceResponse>\r\n";
            return new ServiceResponse(lText);
        }                       // Activation flow V10
//--------------------------------------------------------------------------------------------------

        public final ServiceResponse StartDeactivationFlow(String aWorkStationID, LanguageCode aLanguageCode, PrinterStatus aPrinterStatus) throws IOException, InterruptedException,NoSuchAlgorithmException, SAXException, ParserConfigurationException, TransformerException {
            // The enum overload passes the constant names on; a null enum argument throws
            // NullPointerException here.
            return StartDeactivationFlow(aWorkStationID,aLanguageCode.toString(),aPrinterStatus.toString());
        }

        /**
         * Tries a direct DeactivateTerminal request first. Only a ValidationError result leads to
         * the status-driven fallback; any other result, including failures, is returned unchanged.
         */
        public final ServiceResponse StartDeactivationFlow(String aWorkStationID,String aLanguageCode,String aPrinterStatus) throws IOException, InterruptedException, NoSuchAlgorithmException, SAXException, ParserConfigurationException, TransformerException {
            ServiceResponse lServiceResponse;
            lServiceResponse = StartServiceFlow(aWorkStationID,ServiceRequestType.DeactivateTerminal.toString(),aLanguageCode,"0",aPrinterStatus, "Extern");
            if (!ServiceResponseOverallResult.ValidationError.toString().equals(lServiceResponse.getOverallResult())) {
                return lServiceResponse;
            } else {
                // In the fallback the terminal status is read first and decides which path is
                // taken.
                lServiceResponse = StartGetStatusFlow(aWorkStationID,aLanguageCode,aPrinterStatus);
                if (ServiceResponseOverallResult.Success.toString().equals(lServiceResponse.getOverallResult())) {
                    mEP.WriteEvent(EventPad.EventType.Info, "Deactivation started", true, 2);
                    // The menu-driven deactivation is started only from Idle/Ok.
                    if (lServiceResponse.getTerminalStatus().equals("Idle") && lServiceResponse.getTerminalSubStatus().equals("Ok")) {
                        lServiceResponse = StartDeactivationFlowV10(aWorkStationID,aLanguageCode,aPrinterStatus);
                        if (ServiceResponseOverallResult.Success.toString().equals(lServiceResponse.getOverallResult())) {
                            // The outcome is judged from a fresh status, not from the result of
                            // the V10 flow alone.
                            lServiceResponse = StartGetStatusFlow(aWorkStationID,aLanguageCode,aPrinterStatus);
                            if (ServiceResponseOverallResult.Success.toString().equals(lServiceResponse.getOverallResult())) {
                                if (lServiceResponse.getTerminalStatus().equals("Idle") && lServiceResponse.getTerminalSubStatus().equals("Ok")) {
                                    // Still Idle/Ok after the flow means the terminal did not
                                    // deactivate, so "Activated" is reported.
                                    mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Result = Activated", true, 2);
                                    return new ServiceResponse(
                                            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                                                    "<ServiceResponse WorkstationID=\"" + aWorkStationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"Activated\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                                                    "</ServiceResponse>\r\n");
                                } else if (lServiceResponse.getTerminalStatus().equals("Loggedout") && lServiceResponse.getTerminalSubStatus().equals("Deactivated")) {
                                    // Here the status response itself is returned, not a rebuilt
                                    // reply.
                                    return lServiceResponse;
                                } else if (lServiceResponse.getTerminalStatus().equals("Inoperable") && lServiceResponse.getTerminalSubStatus().equals("DayClosed")) {
                                    mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Result = DayClosed", true, 2);
                                    return new ServiceResponse(
                                            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                                                    "<ServiceResponse WorkstationID=\"" + aWorkStationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"DayClosed\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                                                    "</ServiceResponse>\r\n");
                                } else {
                                    mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Result = UnknownStatus", true, 2);
                                    // Assigned rather than returned; it leaves through the return
                                    // below.
                                    lServiceResponse = new ServiceResponse(
                                            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                                                    "<ServiceResponse WorkstationID=\"" + aWorkStationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"UnknownStatus\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                                                    "</ServiceResponse>\r\n");
                                }
                            }
                        }
                        // If the V10 flow or the second status request did not succeed, that
                        // response is returned as it came.
                        return lServiceResponse;
                    } else if (lServiceResponse.getTerminalStatus().equals("Loggedout") && lServiceResponse.getTerminalSubStatus().equals("Deactivated")) {
                        mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Result = Deactivated", true, 2);
                        return new ServiceResponse(
                                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                                        "<ServiceResponse WorkstationID=\"" + aWorkStationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"Deactivated\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                                        "</ServiceResponse>\r\n");
                    } else if (lServiceResponse.getTerminalStatus().equals("Inoperable") && lServiceResponse.getTerminalSubStatus().equals("DayClosed")) {
                        mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Result = DayClosed", true, 2);
                        return new ServiceResponse(
                                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                                        "<ServiceResponse WorkstationID=\"" + aWorkStationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"DayClosed\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                                        "</ServiceResponse>\r\n");
                    } else {
                        mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Result = UnknownStatus", true, 2);
                        return new ServiceResponse(
                                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                                        "<ServiceResponse WorkstationID=\"" + aWorkStationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"UnknownStatus\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                                        "</ServiceResponse>\r\n");
                    }
                } else if (ServiceResponseOverallResult.ValidationError.toString().equals(lServiceResponse.getOverallResult())) {
                    // V09 is tried only when the status request itself gets a ValidationError.
                    lServiceResponse = StartDeactivationFlowV09(aWorkStationID,aLanguageCode,aPrinterStatus);
                }
                // Any other failed status request is returned unchanged.
                return lServiceResponse;
            }
        }                                       // Perform a deactivation flow
//--------------------------------------------------------------------------------------------------

    /**
     * Runs one deactivation as a StartMenu service request, answering every device request the
     * terminal sends until its service response arrives. The result is ConnectionError, Error,
     * FlowTimedOut, AlreadyDeactivated or the terminal's own OverallResult, and it is always
     * returned inside a ServiceResponse built here rather than the one the terminal sent.
     */
    private ServiceResponse StartDeactivationFlowV09(String pWorkstationID, String pSessionID, String pTerminalID)
            throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
    {
        boolean lRes;
        int lTimeOut;
        String lOverallResult;

        // A new connection object is created for each call and closed before the final response is
        // built.
        TCPCommunication TCP = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);
        // The same ID is used for the StartMenu request, any AbortRequest and the returned
        // ServiceResponse, so all three carry one RequestID.
        int lIID = GetNextRequestID();

        mEP.WriteEvent(EventType.Info, "Deactivation started (v9)", true, 2);

        // initialize communication channels
        try
        {
            TCP.InitializeChannels();
        }
        catch (Exception e)
        {
            // Nothing has been sent yet, so the flow returns here with ConnectionError and never
            // enters the receive loop.
            mEP.WriteEvent(EventType.Info, "Deactivation ended (v9) - Result = ConnectionError", true, 2);
            ServiceResponse lRespServ = new ServiceResponse(
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
                    "<ServiceResponse WorkstationID=\"" + pWorkstationID + "\" RequestID=\"" + lIID + "\" RequestType=\"StartMenu\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                    "</ServiceResponse>\r\n");
            return lRespServ;
        }

        // send a start menu request to channel 0 (service requests)
        ServiceRequest lReqServ = new ServiceRequest(pWorkstationID, new Integer(lIID).toString(),
                "StartMenu", pSessionID, "0", pTerminalID, "Extern");

        lRes = TCP.SendDataToChannel0(new ByteArray(lReqServ.getXMLData()).getValue());
        // Stays "Error" only when the StartMenu request could not be sent. A timeout or a channel
        // 0 response overwrites it.
        lOverallResult = "Error";

        if (lRes)
        {
            // Example with the defaults: 5 gives empty waits at 4, 3, 2 and 1, and then the loop
            // ends with lTimeOut at 0.
            lTimeOut = mTimeOutGetMenu;
            int lCounter = 0;

            // The loop ends only by running out of waits or by the break on a channel 0 response.
            // Error statuses and unknown device targets are logged, and the loop keeps waiting.
            while (--lTimeOut > 0)
            {
                ByteArray lBA = new ByteArray(TCP.WaitDataFromChannels());
                // An empty read uses up one wait. Any data resets the budget to mTimeOut, whatever
                // the status turns out to be.
                if (lBA.getLength() > 0)
                {
                    lTimeOut = mTimeOut;

                    // The status is read after the wait, so it describes the data just received.
                    // Only Channel1RequestReceived and Channel0ResponseReceived act on that data;
                    // the other statuses are only logged.
                    if (TCP.getCommunicationStatus() == TCPCommunicationStatus.Idle)
                    {
                        mEP.WriteEvent(EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
                    }
                    else
                    {
                        if (TCP.getCommunicationStatus() == TCPCommunicationStatus.ChannelsReady)
                        {
                            mEP.WriteEvent(EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
                        }
                        else
                        {
                            if (TCP.getCommunicationStatus() == TCPCommunicationStatus.Channel0RequestSent)
                            {
                                mEP.WriteEvent(EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
                            }
                            else
                            {
                                if (TCP.getCommunicationStatus() == TCPCommunicationStatus.Channel1RequestReceived)
                                {
                                    mEP.WriteEvent(EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);

                                    // Channel 1 carries the terminal's device requests. Every
                                    // branch below sends exactly one DeviceResponse back on
                                    // channel 1.
                                    DeviceRequest lReqDev = new DeviceRequest(lBA.getText());
                                    mEP.WriteEvent(EventType.Info, "RequestID = " + lReqDev.getRequestID(), true, 0);

                                    // Targets are matched as exact, case-sensitive strings.
                                    if (lReqDev.getOutDeviceTarget().equals("CashierDisplay"))
                                    {
                                        mEP.WriteEvent(EventType.Info, "Device request = CashierDisplay", true, 0);
                                        FlowManagerEventArgs lFMEAR;

                                        if (lReqDev.getCommand().equals("GetMenu"))
                                        {
                                            // The handler sees the raw request text before the
                                            // answer is built. Its getSuccess() decides Success or
                                            // Failure but not the input values sent.
                                            lFMEAR = new FlowManagerEventArgs(this, lBA.getText(), null, null, lReqDev, false, DeviceResponseInputType.None, 0, "", false);
                                            fireCashierDisplay(lFMEAR);
                                            // walk through the terminal menus towards the deactivation entry
                                            String lDRIT = "2";
                                            // These starting values are overwritten by every
                                            // branch below.
                                            String lDRID = null;
                                            String lDRIB = null;
                                            // GetMenu requests are answered by their position in
                                            // the flow. The first two get input text "2", the
                                            // third gets "1", the fourth gets "1" only if it
                                            // offers the deactivation entry, and any later one
                                            // gets no input. Only GetMenu moves lCounter, so
                                            // GetChar, GetConfirmation and output requests between
                                            // menus do not shift this sequence.
                                            if (lCounter == 0)
                                            {
                                                lCounter++;
                                                lDRIT = "2";
                                                lDRID = null;
                                                lDRIB = null;
                                            }
                                            else
                                            {
                                                if (lCounter == 1)
                                                {
                                                    lCounter++;
                                                    lDRIT = "2";
                                                    lDRID = null;
                                                    lDRIB = null;
                                                }
                                                else
                                                {
                                                    // Applies to the third menu onwards. It is cleared
                                                    // again below for menus after the fourth and in the
                                                    // abort case.
                                                    lDRIT = "1";
                                                    if (lCounter == 2)
                                                    {
                                                        lCounter++;
                                                        lDRID = null;
                                                        lDRIB = null;
                                                    }
                                                    else
                                                    {
                                                        if (lCounter == 3) // the menu must offer the deactivation entry
                                                        {
                                                            String lGM = lReqDev.getOutputXML();
                                                            // Each label is searched with a leading ">", so it
                                                            // matches only element text that begins with it.
                                                            // Case and spelling must match exactly, and one of
                                                            // the four languages must appear.
                                                            if (lGM.indexOf(">DESACTIVER TERM") != -1
                                                                    || lGM.indexOf(">TERM DEAKTIVIEREN") != -1
                                                                    || lGM.indexOf(">DISATTIVARE TERM") != -1
                                                                    || lGM.indexOf(">DEACTIVATE TERM") != -1  )
                                                            {
                                                                // Moving to 4 means every later GetMenu is answered
                                                                // with no input.
                                                                lCounter++;
                                                                lDRID = null;
                                                                lDRIB = null;
                                                            }
                                                            else
                                                            {
                                                                // no deactivation entry: abort, the terminal is already deactivated
                                                                lReqServ = new ServiceRequest(pWorkstationID, new Integer(lIID).toString(),
                                                                        "AbortRequest", pSessionID, "0",
                                                                        "Available", null);

                                                                // The send result is not checked. The loop goes on
                                                                // waiting for the channel 0 response, and the
                                                                // current GetMenu is still answered below, with no
                                                                // input. lCounter stays at 3, so another GetMenu
                                                                // would be checked again.
                                                                TCP.SendDataToChannel0(new ByteArray(lReqServ.getXMLData()).getValue());
                                                                lDRIT = null;
                                                                lDRID = null;
                                                                lDRIB = null;
                                                                // This result survives only if the terminal's final
                                                                // service response reports Success; see the check on
                                                                // the channel 0 response.
                                                                lOverallResult = "AlreadyDeactivated";
                                                            }
                                                        }
                                                        else
                                                        {
                                                            lDRIT = null;
                                                            lDRID = null;
                                                            lDRIB = null;
                                                        }
                                                    }
                                                }
                                            }

                                            DeviceResponse lRespDev;
                                            // Both answers carry the same input values. Only the
                                            // three result fields differ.
                                            if (lFMEAR.getSuccess())
                                            {
                                                lRespDev = new DeviceResponse(
                                                        lReqDev.getWorkstationID(),
                                                        lReqDev.getRequestID(),
                                                        lReqDev.getRequestType(),
                                                        "Success",
                                                        lReqDev.getOutDeviceTarget(),
                                                        "Success",
                                                        lReqDev.getInDeviceTarget(),
                                                        "Success",
                                                        lDRIT, lDRID, lDRIB);
                                            }
                                            else
                                            {
                                                lRespDev = new DeviceResponse(
                                                        lReqDev.getWorkstationID(),
                                                        lReqDev.getRequestID(),
                                                        lReqDev.getRequestType(),
                                                        "Failure",
                                                        lReqDev.getOutDeviceTarget(),
                                                        "Failure",
                                                        lReqDev.getInDeviceTarget(),
                                                        "Failure",
                                                        lDRIT, lDRID, lDRIB);
                                            }
                                            TCP.SendDataToChannel1(new ByteArray(lRespDev.getXMLData()).getValue());
                                        }
                                        else
                                        {
                                            if (lReqDev.getCommand().equals("GetChar"))
                                            {
                                                lFMEAR = new FlowManagerEventArgs(this, lBA.getText(), null, null, lReqDev, false, DeviceResponseInputType.None, 0, "", false);
                                                fireCashierDisplay(lFMEAR);
                                                String lDRIT = null;
                                                String lDRID = null;
                                                String lDRIB = null;

                                                // answer with the SHA-256 hex digest of the merchant password and the unpredictable number
                                                String lPWD = mMerchantPassword + lReqDev.getUnpredictableNumber();
                                                // Every Java platform is required to provide
                                                // SHA-256, so the declared NoSuchAlgorithmException
                                                // is not expected here.
                                                MessageDigest lMD = MessageDigest.getInstance("SHA-256");
                                                // The text is hashed as UTF-8 bytes. The terminal
                                                // must hash the same concatenation, password first,
                                                // to get a matching digest.
                                                lMD.update(lPWD.getBytes("UTF-8"));
                                                byte[] lDigest = lMD.digest();
                                                StringBuffer lSB = new StringBuffer();

                                                // Each of the 32 digest bytes becomes two lowercase
                                                // hex digits, giving 64 characters. Negative bytes
                                                // are formatted unsigned, for example 0x0a as "0a"
                                                // and -1 as "ff".
                                                for (int i = 0; i < lDigest.length; i++)
                                                    lSB.append(String.format("%02x", lDigest[i]));

                                                // The digest goes in the second input field. The
                                                // other two stay null.
                                                lDRID = lSB.toString();
                                                DeviceResponse lRespDev;

                                                // The digest is sent whether the handler reports
                                                // success or failure.
                                                if (lFMEAR.getSuccess())
                                                {
                                                    lRespDev = new DeviceResponse(
                                                            lReqDev.getWorkstationID(),
                                                            lReqDev.getRequestID(),
                                                            lReqDev.getRequestType(),
                                                            "Success",
                                                            lReqDev.getOutDeviceTarget(),
                                                            "Success",
                                                            lReqDev.getInDeviceTarget(),
                                                            "Success",
                                                            lDRIT, lDRID, lDRIB);
                                                }
                                                else
                                                {
                                                    lRespDev = new DeviceResponse(
                                                            lReqDev.getWorkstationID(),
                                                            lReqDev.getRequestID(),
                                                            lReqDev.getRequestType(),
                                                            "Failure",
                                                            lReqDev.getOutDeviceTarget(),
                                                            "Failure",
                                                            lReqDev.getInDeviceTarget(),
                                                            "Failure",
                                                            lDRIT, lDRID, lDRIB);
                                                }
                                                TCP.SendDataToChannel1(new ByteArray(lRespDev.getXMLData()).getValue());
                                            }
                                            else
                                            {
                                                if (lReqDev.getCommand().equals("GetConfirmation"))
                                                {
                                                    lFMEAR = new FlowManagerEventArgs(this, lBA.getText(), null, null, lReqDev, false, DeviceResponseInputType.None, 0, "", false);
                                                    fireCashierDisplay(lFMEAR);
                                                    String lDRIT = null;
                                                    String lDRID = null;
                                                    // Always the text "true" or "false", taken from the
                                                    // boolean the handler left in the event arguments.
                                                    String lDRIB = new Boolean(lFMEAR.getDeviceResponseInBoolean()).toString();
                                                    DeviceResponse lRespDev;

                                                    if (lFMEAR.getSuccess())
                                                    {
                                                        lRespDev = new DeviceResponse(
                                                                lReqDev.getWorkstationID(),
                                                                lReqDev.getRequestID(),
                                                                lReqDev.getRequestType(),
                                                                "Success",
                                                                lReqDev.getOutDeviceTarget(),
                                                                "Success",
                                                                lReqDev.getInDeviceTarget(),
                                                                "Success",
                                                                lDRIT, lDRID, lDRIB);
                                                    }
                                                    else
                                                    {
                                                        lRespDev = new DeviceResponse(
                                                                lReqDev.getWorkstationID(),
                                                                lReqDev.getRequestID(),
                                                                lReqDev.getRequestType(),
                                                                "Failure",
                                                                lReqDev.getOutDeviceTarget(),
                                                                "Failure",
                                                                lReqDev.getInDeviceTarget(),
                                                                "Failure",
                                                                lDRIT, lDRID, lDRIB);
                                                    }
                                                    TCP.SendDataToChannel1(new ByteArray(lRespDev.getXMLData()).getValue());
                                                }
                                                else
                                                {
                                                    // Any other cashier display command is passed to the
                                                    // handler and answered with no input values.
                                                    lFMEAR = new FlowManagerEventArgs(this, lBA.getText(), null, null, lReqDev, false, DeviceResponseInputType.None, 0, "", false);
                                                    fireCashierDisplay(lFMEAR);
                                                    String lDRIT = null;
                                                    String lDRID = null;
                                                    String lDRIB = null;
                                                    DeviceResponse lRespDev;

                                                    if (lFMEAR.getSuccess())
                                                    {
                                                        lRespDev = new DeviceResponse(
                                                                lReqDev.getWorkstationID(),
                                                                lReqDev.getRequestID(),
                                                                lReqDev.getRequestType(),
                                                                "Success",
                                                                lReqDev.getOutDeviceTarget(),
                                                                "Success",
                                                                lReqDev.getInDeviceTarget(),
                                                                "Success",
                                                                lDRIT, lDRID, lDRIB);
                                                    }
                                                    else
                                                    {
                                                        lRespDev = new DeviceResponse(
                                                                lReqDev.getWorkstationID(),
                                                                lReqDev.getRequestID(),
                                                                lReqDev.getRequestType(),
                                                                "Failure",
                                                                lReqDev.getOutDeviceTarget(),
                                                                "Failure",
                                                                lReqDev.getInDeviceTarget(),
                                                                "Failure",
                                                                lDRIT, lDRID, lDRIB);
                                                    }
                                                    TCP.SendDataToChannel1(new ByteArray(lRespDev.getXMLData()).getValue());
                                                }
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // For this target and the output-only targets below, the
                                        // input device target and all three input values are sent
                                        // as null.
                                        if (lReqDev.getOutDeviceTarget().equals("CustomerDisplay"))
                                        {
                                            mEP.WriteEvent(EventType.Info, "Device request = CustomerDisplay", true, 0);
                                            FlowManagerEventArgs lFMEAR = new FlowManagerEventArgs(this, lBA.getText(), null, null, lReqDev, false, DeviceResponseInputType.None, 0, "", false);
                                            fireCustomerDisplay(lFMEAR);
                                            DeviceResponse lRespDev;
                                            if (lFMEAR.getSuccess())
                                            {
                                                lRespDev = new DeviceResponse(
                                                        lReqDev.getWorkstationID(),
                                                        lReqDev.getRequestID(),
                                                        lReqDev.getRequestType(),
                                                        "Success",
                                                        lReqDev.getOutDeviceTarget(),
                                                        "Success",
                                                        null, null, null, null, null);
                                            }
                                            else
                                            {
                                                lRespDev = new DeviceResponse(
                                                        lReqDev.getWorkstationID(),
                                                        lReqDev.getRequestID(),
                                                        lReqDev.getRequestType(),
                                                        "Failure",
                                                        lReqDev.getOutDeviceTarget(),
                                                        "Failure",
                                                        null, null, null, null, null);
                                            }
                                            TCP.SendDataToChannel1(new ByteArray(lRespDev.getXMLData()).getValue());
                                        }
                                        else
                                        {
                                            // Printer, JournalPrinter, E-Journal and DeliveryBox
                                            // follow the same pattern. Each has its own handler,
                                            // and only that handler's getSuccess() changes the
                                            // response.
                                            if (lReqDev.getOutDeviceTarget().equals("Printer"))
                                            {
                                                mEP.WriteEvent(EventType.Info, "Device request = Printer", true, 0);
                                                FlowManagerEventArgs lFMEAR = new FlowManagerEventArgs(this, lBA.getText(), null, null, lReqDev, false, DeviceResponseInputType.None, 0, "", false);
                                                firePrinter(lFMEAR);
                                                DeviceResponse lRespDev;
                                                if (lFMEAR.getSuccess())
                                                {
                                                    lRespDev = new DeviceResponse(
                                                            lReqDev.getWorkstationID(),
                                                            lReqDev.getRequestID(),
                                                            lReqDev.getRequestType(),
                                                            "Success",
                                                            lReqDev.getOutDeviceTarget(),
                                                            "Success",
                                                            null, null, null, null, null);
                                                }
                                                else
                                                {
                                                    lRespDev = new DeviceResponse(
                                                            lReqDev.getWorkstationID(),
                                                            lReqDev.getRequestID(),
                                                            lReqDev.getRequestType(),
                                                            "Failure",
                                                            lReqDev.getOutDeviceTarget(),
                                                            "Failure",
                                                            null, null, null, null, null);
                                                }
                                                TCP.SendDataToChannel1(new ByteArray(lRespDev.getXMLData()).getValue());
                                            }
                                            else
                                            {
                                                if (lReqDev.getOutDeviceTarget().equals("JournalPrinter"))
                                                {
                                                    mEP.WriteEvent(EventType.Info, "Device request = JournalPrinter", true, 0);
                                                    FlowManagerEventArgs lFMEAR = new FlowManagerEventArgs(this, lBA.getText(), null, null, lReqDev, false, DeviceResponseInputType.None, 0, "", false);
                                                    fireJournalPrinter(lFMEAR);
                                                    DeviceResponse lRespDev;
                                                    if (lFMEAR.getSuccess())
                                                    {
                                                        lRespDev = new DeviceResponse(
                                                                lReqDev.getWorkstationID(),
                                                                lReqDev.getRequestID(),
                                                                lReqDev.getRequestType(),
                                                                "Success",
                                                                lReqDev.getOutDeviceTarget(),
                                                                "Success",
                                                                null, null, null, null, null);
                                                    }
                                                    else
                                                    {
                                                        lRespDev = new DeviceResponse(
                                                                lReqDev.getWorkstationID(),
                                                                lReqDev.getRequestID(),
                                                                lReqDev.getRequestType(),
                                                                "Failure",
                                                                lReqDev.getOutDeviceTarget(),
                                                                "Failure",
                                                                null, null, null, null, null);
                                                    }
                                                    TCP.SendDataToChannel1(new ByteArray(lRespDev.getXMLData()).getValue());
                                                }
                                                else
                                                {
                                                    if (lReqDev.getOutDeviceTarget().equals("E-Journal"))
                                                    {
                                                        mEP.WriteEvent(EventType.Info, "Device request = E-Journal", true, 0);
                                                        FlowManagerEventArgs lFMEAR = new FlowManagerEventArgs(this, lBA.getText(), null, null, lReqDev, false, DeviceResponseInputType.None, 0, "", false);
                                                        fireEJournal(lFMEAR);
                                                        DeviceResponse lRespDev;
                                                        if (lFMEAR.getSuccess())
                                                        {
                                                            lRespDev = new DeviceResponse(
                                                                    lReqDev.getWorkstationID(),
                                                                    lReqDev.getRequestID(),
                                                                    lReqDev.getRequestType(),
                                                                    "Success",
                                                                    lReqDev.getOutDeviceTarget(),
                                                                    "Success",
                                                                    null, null, null, null, null);
                                                        }
                                                        else
                                                        {
                                                            lRespDev = new DeviceResponse(
                                                                    lReqDev.getWorkstationID(),
                                                                    lReqDev.getRequestID(),
                                                                    lReqDev.getRequestType(),
                                                                    "Failure",
                                                                    lReqDev.getOutDeviceTarget(),
                                                                    "Failure",
                                                                    null, null, null, null, null);
                                                        }
                                                        TCP.SendDataToChannel1(new ByteArray(lRespDev.getXMLData()).getValue());
                                                    }
                                                    else
                                                    {
                                                        if (lReqDev.getOutDeviceTarget().equals("DeliveryBox"))
                                                        {
                                                            mEP.WriteEvent(EventType.Info, "Device request = DeliveryBox", true, 0);
                                                            FlowManagerEventArgs lFMEAR = new FlowManagerEventArgs(this, lBA.getText(), null, null, lReqDev, false, DeviceResponseInputType.None, 0, "", false);
                                                            fireDeliveryBox(lFMEAR);
                                                            DeviceResponse lRespDev;
                                                            if (lFMEAR.getSuccess())
                                                            {
                                                                lRespDev = new DeviceResponse(
                                                                        lReqDev.getWorkstationID(),
                                                                        lReqDev.getRequestID(),
                                                                        lReqDev.getRequestType(),
                                                                        "Success",
                                                                        lReqDev.getOutDeviceTarget(),
                                                                        "Success",
                                                                        null, null, null, null, null);
                                                            }
                                                            else
                                                            {
                                                                lRespDev = new DeviceResponse(
                                                                        lReqDev.getWorkstationID(),
                                                                        lReqDev.getRequestID(),
                                                                        lReqDev.getRequestType(),
                                                                        "Failure",
                                                                        lReqDev.getOutDeviceTarget(),
                                                                        "Failure",
                                                                        null, null, null, null, null);
                                                            }
                                                            TCP.SendDataToChannel1(new ByteArray(lRespDev.getXMLData()).getValue());
                                                        }
                                                        else
                                                        {
                                                            // Unrecognised targets still get a response, like
                                                            // every device request. The response echoes the
                                                            // request's own output target.
                                                            mEP.WriteEvent(EventType.Info, "Device request = Unknown", true, 2);
                                                            FlowManagerEventArgs lFMEAR = new FlowManagerEventArgs(this, lBA.getText(), null, null, lReqDev, false, DeviceResponseInputType.None, 0, "", false);
                                                            fireUnknown(lFMEAR);
                                                            DeviceResponse lRespDev;
                                                            if (lFMEAR.getSuccess())
                                                            {
                                                                lRespDev = new DeviceResponse(
                                                                        lReqDev.getWorkstationID(),
                                                                        lReqDev.getRequestID(),
                                                                        lReqDev.getRequestType(),
                                                                        "Success",
                                                                        lReqDev.getOutDeviceTarget(),
                                                                        "Success",
                                                                        null, null, null, null, null);
                                                            }
                                                            else
                                                            {
                                                                lRespDev = new DeviceResponse(
                                                                        lReqDev.getWorkstationID(),
                                                                        lReqDev.getRequestID(),
                                                                        lReqDev.getRequestType(),
                                                                        "Failure",
                                                                        lReqDev.getOutDeviceTarget(),
                                                                        "Failure",
                                                                        null, null, null, null, null);
                                                            }
                                                            TCP.SendDataToChannel1(new ByteArray(lRespDev.getXMLData()).getValue());
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    // Logged only. The response was already sent by the branch
                                    // that handled the device request.
                                    if (TCP.getCommunicationStatus() == TCPCommunicationStatus.Channel1ResponseSent)
                                    {
                                        mEP.WriteEvent(EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
                                    }
                                    else
                                    {
                                        // Channel 0 carries the terminal's answer to the StartMenu
                                        // request. Its arrival ends the flow.
                                        if (TCP.getCommunicationStatus() == TCPCommunicationStatus.Channel0ResponseReceived)
                                        {
                                            mEP.WriteEvent(EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);
                                            ServiceResponse lRespServ = new ServiceResponse(lBA.getText());
                                            // AlreadyDeactivated is kept only when the terminal's
                                            // response is Success. In every other case the
                                            // terminal's OverallResult replaces the local value.
                                            if (!lOverallResult.equals("AlreadyDeactivated") || !lRespServ.getOverallResult().equals("Success"))
                                            {
                                                lOverallResult = lRespServ.getOverallResult();
                                            }
                                            // lTimeOut was just reset to mTimeOut, so the timeout
                                            // check after the loop does not fire.
                                            break;
                                        }
                                        else
                                        {
                                            // Logged only. The loop continues until its waits run
                                            // out or a channel 0 response arrives.
                                            if (TCP.getCommunicationStatus() == TCPCommunicationStatus.Error)
                                            {
                                                mEP.WriteEvent(EventType.Info, "TCPCommunicationStatus.Error", true, 2);
                                            }
                                            else
                                            {
                                                mEP.WriteEvent(EventType.Error, "Unknown error (OPIFlow)", true, 2);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Logged on every pass, including empty waits, so the log shows the remaining
                // budget counting down.
                mEP.WriteEvent(EventType.Info, "OPIFlow lTimeOut = " + new Integer(lTimeOut).toString(), true, 0);
            }
            // Only a loop that ran out of waits leaves exactly 0. A break leaves mTimeOut, and a
            // failed send never enters the loop.
            if (lTimeOut == 0)
            {
                mEP.WriteEvent(EventType.Info, "Deactivation ended (v9) - Flow has timed out", true, 2);
                lOverallResult = "FlowTimedOut";
            }
        }

        // Closed before the response is built, on the send-failure, timeout and completed paths
        // alike.
        closeCommunicationChannel(TCP);
        mEP.WriteEvent(EventType.Info, "Deactivation ended (v9) - Result = " + lOverallResult, true, 2);
        // Only WorkstationID, RequestID, RequestType StartMenu and the computed OverallResult are
        // passed back. Any other content of the terminal's service response is not forwarded.
        ServiceResponse lRespServ = new ServiceResponse(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
                "<ServiceResponse WorkstationID=\"" + pWorkstationID + "\" RequestID=\"" + lIID + "\" RequestType=\"StartMenu\" OverallResult=\"" + lOverallResult +"\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                "</ServiceResponse>\r\n");
        return lRespServ;
    }

  /*
   * Drives OPI flows with a POI over two TCP channels. The service request goes out on channel 0,
   * and device requests arriving on channel 1 are answered on channel 1 until the service response
   * comes back on channel 0.
   */
    // *********************
    // * Private functions *
    // *********************
    // Deactivation
    private ServiceResponse StartDeactivationFlowV10(String strCcvID, String strPOIID, String strEJournalFlag) throws java.io.IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException{
    	// Initialisations
    	TCPCommunication communication = new TCPCommunication(mIPAddress,mIPPort0b,mIPPort1b,mEP);
    	// Deactivation runs as a StartMenu service request whose menus are answered automatically.
    	// The same RequestID goes into the request and into the response returned to the caller.
    	int      		 iRequestID  	  = GetNextRequestID();
    	ServiceRequest 	 serviceRequest;
        ServiceResponse  serviceResponse;
        DeviceRequest    deviceRequest;
    	DeviceResponse   deviceResponse = null;
    	// This stays "Error" only when sending the StartMenu request fails, because the wait loop
    	// is then skipped entirely.
    	String           strOverallRes   = "Error";
        boolean          bRes        	  = false;
        int              lTimeOut    	  = mTimeOutGetMenu;
        // Number of GetMenu requests already answered in this flow. It selects the automatic menu
        // choice and stops at 4.
        int              lMenu       	  = 0;

    	// Connecting
        try {
			// A connection failure returns a ConnectionError response instead of throwing. Nothing
			// has been sent, so no close is done on this path.
			communication.InitializeChannels();
		} catch (Exception e1) {
			// Logged at level 2 like the other flow endings, so connection failures show next to
			// normal results.
			mEP.WriteEvent(EventPad.EventType.Info,"Deactivation ended - Result = ConnectionError",true,2);
			strOverallRes = "ConnectionError";
	        return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
	        						   "<ServiceResponse WorkstationID=\"" + strCcvID + "\" RequestID=\"" + iRequestID + "\" RequestType=\"StartMenu\" OverallResult=\"" + strOverallRes + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
	        						   "</ServiceResponse>\r\n");
        }

        // Send the StartMenu service request
    	serviceRequest = new ServiceRequest(strCcvID, new Integer(iRequestID).toString(), "StartMenu", strPOIID, "0", strEJournalFlag, "Extern");
    	// When this send fails, no response is awaited, but the channels are still closed and an
    	// Error response is returned.
    	bRes = communication.SendDataToChannel0(new ByteArray(serviceRequest.getXMLData()).getValue());

    	// Wait for responses from the POI
    	if (bRes){
	    	// The countdown is pre-decremented, so it counts waits, not seconds. Starting at 5,
	    	// the loop makes only 4 waits before the first data arrives (5→4, 3, 2, 1, then 0
	    	// stops it). After a reset to 60, it allows 59 more empty waits.
	    	while (--lTimeOut > 0){
	    		ByteArray GetResponse = new ByteArray(communication.WaitDataFromChannels());
	    		if (GetResponse.getLength() > 0){
	    			// Only a non-empty read restores the full budget. Empty reads keep draining
	    			// it, so a silent POI ends the flow with FlowTimedOut.
	    			lTimeOut = mTimeOut; // Reinitialisation of timeout
	        		// Handling is chosen by the communication status after the read, not by
	        		// parsing the payload. Only a received channel 1 request or channel 0 response
	        		// leads to action.
	        		if (communication.getCommunicationStatus() == TCPCommunicationStatus.Idle){
	        			mEP.WriteEvent(EventPad.EventType.Info,"TCPCommunicationStatus.Idle",true,0);
	        		}
	        		else if (communication.getCommunicationStatus() == TCPCommunicationStatus.ChannelsReady){
	        			// The channels are ready to be used - nothing to do
	        			mEP.WriteEvent(EventPad.EventType.Info,"TCPCommunication.TCPCommunicationStatus.ChannelsReady",true,0);
	        		}
	        		else if (communication.getCommunicationStatus() == TCPCommunicationStatus.Channel0RequestSent){
	        			// Sending request
	        			mEP.WriteEvent(EventPad.EventType.Info,"TCPCommunicationStatus.Channel0RequestSent",true,0);
	        		}
	        		else if (communication.getCommunicationStatus() == TCPCommunicationStatus.Channel1RequestReceived){
	        			// Device request message received
	        			mEP.WriteEvent(EventPad.EventType.Info,"TCPCommunicationStatus.Channel1RequestReceived",true,0);
	        	    	// The request is parsed from the same text that is handed to the handlers
	        	    	// through F.
	        	    	deviceRequest = new DeviceRequest(GetResponse.getText());
	                    mEP.WriteEvent(EventPad.EventType.Info,"RequestID = " + deviceRequest.getRequestID(),true,0); 
	        			////////////////////
	        			// POS register
	        			////////////////////
	                	// Is it a cashier display request?
	                	if (deviceRequest.getOutDeviceTarget().equals("CashierDisplay")){
	        				// Event
	                    	mEP.WriteEvent(EventPad.EventType.Info,"Device request = CashierDisplay",true,0);
	                    	// Each device request gets a fresh event object. Handlers report
	                    	// through it, and its success flag decides the result strings of the
	                    	// reply.
	                    	FlowManagerEventArgs F = new FlowManagerEventArgs(this,GetResponse.getText(),null,null,deviceRequest,false,DeviceResponseInputType.None,0,"",false);
	                    	fireCashierDisplay(F);
	                    	// Device response
			                String strDeviceRes;
			                String strUnpredictableNumber;
			                String strConfirmation;
			                // tmp refers to the same request object and is only used to read the
			                // command and unpredictable number.
			                DeviceRequest tmp = deviceRequest;
	                    	// GetMenu is answered automatically by position, not by content. The
	                    	// first and second menus get "2", the third and fourth get "1", and
	                    	// any later menu gets no selection. Reordering menus on the POI
	                    	// changes which entry is picked.
	                    	if (tmp.getCommand().equals("GetMenu")){
	                    		// Menu entry chosen depends on how many menus were already answered
	                    		if (lMenu == 0){
			                		strDeviceRes = "2";
			                		strUnpredictableNumber = null;
			                		strConfirmation = null;
	                    			lMenu += 1;
	                    		}
	                    		else if (lMenu == 1){
	                    			strDeviceRes = "2";
			                		strUnpredictableNumber = null;
			                		strConfirmation = null;
	                    			lMenu += 1;
	                    		}
	                    		else if ((lMenu == 2) || (lMenu == 3)){
	                    			strDeviceRes = "1";
			                		strUnpredictableNumber = null;
			                		strConfirmation = null;
	                    			lMenu += 1;
	                    		}
	                    		else{
		                    		// From the fifth GetMenu on, lMenu stops counting, so every
		                    		// further menu is answered with a null selection.
		                    		strDeviceRes = null;
		                    		strUnpredictableNumber = null;
		                    		strConfirmation = null;
	                    		}
				            	// The handler on F only decides the Success or Failure strings.
				            	// The menu selection chosen above is sent either way.
				            	if (F.getSuccess()){
				            		deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
									                                	deviceRequest.getRequestID(),
									                                	deviceRequest.getRequestType(),
									                                	"Success",
									                                	deviceRequest.getOutDeviceTarget(),
									                                	"Success",
									                                	deviceRequest.getInDeviceTarget(),
									                                	"Success",
									                                	strDeviceRes,
									                                	strUnpredictableNumber,
									                                	strConfirmation);
				            	}
				            	else{
				            		deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
									                                	deviceRequest.getRequestID(),
									                                	deviceRequest.getRequestType(),
									                                	"Failure",
									                                	deviceRequest.getOutDeviceTarget(),
									                                	"Failure",
									                                	deviceRequest.getInDeviceTarget(),
									                                	"Failure",
									                                	strDeviceRes,
									                                	strUnpredictableNumber,
									                                	strConfirmation);
				            	}
				            	// Send device response
				            	bRes = communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
	                    	}
	                    	else if (tmp.getCommand().equals("GetChar")){
	                    		strDeviceRes = null;
		                		// Hash the password
		                		String mHashInput = mMerchantPassword + tmp.getUnpredictableNumber();
		                		// The reply to GetChar is SHA-256 over the UTF-8 bytes of the
		                		// merchant password followed by the request's unpredictable
		                		// number. Both sides must concatenate in this order with no
		                		// separator.
		                		MessageDigest md = MessageDigest.getInstance("SHA-256");
		                		md.update(mHashInput.getBytes("UTF-8"));
		                		byte[] mDigest = md.digest();
		                		StringBuffer mHexString = new StringBuffer();
						        for (int i = 0; i < mDigest.length; i++) {
						            // %02x on a Byte formats it as unsigned with two digits, so -1
						            // gives "ff" and 10 gives "0a". A 32-byte digest always yields
						            // 64 lowercase hex characters.
						            mHexString.append(String.format("%02x", mDigest[i]));
						        }
		                        // The hex digest travels back in the UnpredictableNumber field of
		                        // the device response, not in the input value, which stays null.
		                        strUnpredictableNumber = mHexString.toString();
		                        strConfirmation = null;
				            	if (F.getSuccess()){
				            		deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
									                                	deviceRequest.getRequestID(),
									                                	deviceRequest.getRequestType(),
									                                	"Success",
									                                	deviceRequest.getOutDeviceTarget(),
									                                	"Success",
									                                	deviceRequest.getInDeviceTarget(),
									                                	"Success",
									                                	strDeviceRes,
									                                	strUnpredictableNumber,
									                                	strConfirmation);
				            	}
				            	else{
				            		deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
									                                	deviceRequest.getRequestID(),
									                                	deviceRequest.getRequestType(),
									                                	"Failure",
									                                	deviceRequest.getOutDeviceTarget(),
									                                	"Failure",
									                                	deviceRequest.getInDeviceTarget(),
									                                	"Failure",
									                                	strDeviceRes,
									                                	strUnpredictableNumber,
									                                	strConfirmation);
				            	}
				            	// Send device response
				            	bRes = communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
	                    	}
	                    	else if (tmp.getCommand().equals("GetConfirmation")){
	                    		strDeviceRes = null;
				        		strUnpredictableNumber = null;
					            // The confirmation is sent as the text "true" or "false", taken
					            // from the handler's boolean answer on F.
					            strConfirmation = new Boolean(F.getDeviceResponseInBoolean()).toString();
				            	if (F.getSuccess()){
				            		deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
									                                	deviceRequest.getRequestID(),
									                                	deviceRequest.getRequestType(),
									                                	"Success",
									                                	deviceRequest.getOutDeviceTarget(),
									                                	"Success",
									                                	deviceRequest.getInDeviceTarget(),
									                                	"Success",
									                                	strDeviceRes,
									                                	strUnpredictableNumber,
									                                	strConfirmation);
				            	}
				            	else{
				            		deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
									                                	deviceRequest.getRequestID(),
									                                	deviceRequest.getRequestType(),
									                                	"Failure",
									                                	deviceRequest.getOutDeviceTarget(),
									                                	"Failure",
									                                	deviceRequest.getInDeviceTarget(),
									                                	"Failure",
									                                	strDeviceRes,
									                                	strUnpredictableNumber,
									                                	strConfirmation);
				            	}
				            	// Send device response
				            	bRes = communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
	                    	}
	                    	else{
	                    		// Any other command
	                    		strDeviceRes = null;
				        		strUnpredictableNumber = null;
					            strConfirmation = null;
				            	if (F.getSuccess()){
				            		deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
									                                	deviceRequest.getRequestID(),
									                                	deviceRequest.getRequestType(),
									                                	"Success",
									                                	deviceRequest.getOutDeviceTarget(),
									                                	"Success",
									                                	deviceRequest.getInDeviceTarget(),
									                                	"Success",
									                                	strDeviceRes,
									                                	strUnpredictableNumber,
									                                	strConfirmation);
				            	}
				            	else{
				            		deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
									                                	deviceRequest.getRequestID(),
									                                	deviceRequest.getRequestType(),
									                                	"Failure",
									                                	deviceRequest.getOutDeviceTarget(),
									                                	"Failure",
									                                	deviceRequest.getInDeviceTarget(),
									                                	"Failure",
									                                	strDeviceRes,
									                                	strUnpredictableNumber,
									                                	strConfirmation);
				            	}
				            	// Send device response
				            	bRes = communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
	                    	}
	                	}
	                	// Is it a customer display request?
	                	else if (deviceRequest.getOutDeviceTarget().equals("CustomerDisplay")){
	        				// Event
                    		mEP.WriteEvent(EventPad.EventType.Info,"Device request = CustomerDisplay",true,0);
	                    	// Display, printer, journal and delivery box targets are output only.
	                    	// Their replies carry no input target, input result or input values.
	                    	FlowManagerEventArgs F = new FlowManagerEventArgs(this,GetResponse.getText(),null,null,deviceRequest,false,DeviceResponseInputType.None,0,"",false);
	                    	fireCustomerDisplay(F);
	                    	// Device response
			            	if (F.getSuccess()){
			            		deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
								                                	deviceRequest.getRequestID(),
								                                	deviceRequest.getRequestType(),
								                                	"Success",
								                                	deviceRequest.getOutDeviceTarget(),
								                                	"Success",
								                                	null,
								                                	null,
								                                	null,
								                                	null,
								                                	null);
			            	}
			            	else{
			            		deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
								                                	deviceRequest.getRequestID(),
								                                	deviceRequest.getRequestType(),
								                                	"Failure",
								                                	deviceRequest.getOutDeviceTarget(),
								                                	"Failure",
								                                	null,
								                                	null,
								                                	null,
								                                	null,
								                                	null);
			            	}
			            	// Send device response
			            	bRes = communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
	                	}
	                	// Is it a printer request?
	                	else if (deviceRequest.getOutDeviceTarget().equals("Printer")){
	        				// Event
                    		mEP.WriteEvent(EventPad.EventType.Info,"Device request = Printer",true,0);
	                    	FlowManagerEventArgs F = new FlowManagerEventArgs(this,GetResponse.getText(),null,null,deviceRequest,false,DeviceResponseInputType.None,0,"",false);
	                    	firePrinter(F);
	                    	// Device response
			            	if (F.getSuccess()){
			            		deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
								                                	deviceRequest.getRequestID(),
								                                	deviceRequest.getRequestType(),
								                                	"Success",
								                                	deviceRequest.getOutDeviceTarget(),
								                                	"Success",
								                                	null,
								                                	null,
								                                	null,
								                                	null,
								                                	null);
			            	}
			            	else{
			            		deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
								                                	deviceRequest.getRequestID(),
								                                	deviceRequest.getRequestType(),
								                                	"Failure",
								                                	deviceRequest.getOutDeviceTarget(),
								                                	"Failure",
								                                	null,
								                                	null,
								                                	null,
								                                	null,
								                                	null);
			            	}
			            	// Send device response
			            	bRes = communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
	                	}
	                	// Is it a journal printer request?
	                	else if (deviceRequest.getOutDeviceTarget().equals("JournalPrinter")){
	        				// Event
                    		mEP.WriteEvent(EventPad.EventType.Info,"Device request = JournalPrinter",true,0);
	                    	FlowManagerEventArgs F = new FlowManagerEventArgs(this,GetResponse.getText(),null,null,deviceRequest,false,DeviceResponseInputType.None,0,"",false);
	                    	fireJournalPrinter(F);
	                    	// Device response
			            	if (F.getSuccess()){
			            		deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
								                                	deviceRequest.getRequestID(),
								                                	deviceRequest.getRequestType(),
								                                	"Success",
								                                	deviceRequest.getOutDeviceTarget(),
								                                	"Success",
								                                	null,
								                                	null,
								                                	null,
								                                	null,
								                                	null);
			            	}
			            	else{
			            		deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
								                                	deviceRequest.getRequestID(),
								                                	deviceRequest.getRequestType(),
								                                	"Failure",
								                                	deviceRequest.getOutDeviceTarget(),
								                                	"Failure",
								                                	null,
								                                	null,
								                                	null,
								                                	null,
								                                	null);
			            	}
			            	// Send device response
			            	bRes = communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
	                	}
	                	// Is it an Eft Journal request?
	                	else if (deviceRequest.getOutDeviceTarget().equals("E-Journal")){
	        				// Event
                    		mEP.WriteEvent(EventPad.EventType.Info,"Device request = E-Journal",true,0);
	                    	FlowManagerEventArgs F = new FlowManagerEventArgs(this,GetResponse.getText(),null,null,deviceRequest,false,DeviceResponseInputType.None,0,"",false);
	                    	fireEJournal(F);
	                    	// Device response
			            	if (F.getSuccess()){
			            		deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
								                                	deviceRequest.getRequestID(),
								                                	deviceRequest.getRequestType(),
								                                	"Success",
								                                	deviceRequest.getOutDeviceTarget(),
								                                	"Success",
								                                	null,
								                                	null,
								                                	null,
								                                	null,
								                                	null);
			            	}
			            	else{
			            		deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
								                                	deviceRequest.getRequestID(),
								                                	deviceRequest.getRequestType(),
								                                	"Failure",
								                                	deviceRequest.getOutDeviceTarget(),
								                                	"Failure",
								                                	null,
								                                	null,
								                                	null,
								                                	null,
								                                	null);
			            	}
			            	// Send device response
			            	bRes = communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
	                	}
	                	// Is it a delivery box request?
	                	else if (deviceRequest.getOutDeviceTarget().equals("DeliveryBox")){
	        				// Event
                    		mEP.WriteEvent(EventPad.EventType.Info,"Device request = DeliveryBox",true,0);
	                    	FlowManagerEventArgs F = new FlowManagerEventArgs(this,GetResponse.getText(),null,null,deviceRequest,false,DeviceResponseInputType.None,0,"",false);
	                    	fireDeliveryBox(F);
	                    	// Device response
			            	if (F.getSuccess()){
			            		deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
								                                	deviceRequest.getRequestID(),
								                                	deviceRequest.getRequestType(),
								                                	"Success",
								                                	deviceRequest.getOutDeviceTarget(),
								                                	"Success",
								                                	null,
								                                	null,
								                                	null,
								                                	null,
								                                	null);
			            	}
			            	else{
			            		deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
								                                	deviceRequest.getRequestID(),
								                                	deviceRequest.getRequestType(),
								                                	"Failure",
								                                	deviceRequest.getOutDeviceTarget(),
								                                	"Failure",
								                                	null,
								                                	null,
								                                	null,
								                                	null,
								                                	null);
			            	}
			            	// Send device response
			            	bRes = communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
	                	}
	        			else{
	        				// Event
                    		mEP.WriteEvent(EventPad.EventType.Info,"Device request = Unknown",true,2);
	                    	// An unrecognised output target is still answered on channel 1, logged
	                    	// at level 2, so the POI is never left waiting for a device response.
	                    	FlowManagerEventArgs F = new FlowManagerEventArgs(this,GetResponse.getText(),null,null,deviceRequest,false,DeviceResponseInputType.None,0,"",false);
	                    	fireUnknown(F);
	                    	// Device response
			            	if (F.getSuccess()){
			            		deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
								                                	deviceRequest.getRequestID(),
								                                	deviceRequest.getRequestType(),
								                                	"Success",
								                                	deviceRequest.getOutDeviceTarget(),
								                                	"Success",
								                                	null,
								                                	null,
								                                	null,
								                                	null,
								                                	null);
			            	}
			            	else{
			            		deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
								                                	deviceRequest.getRequestID(),
								                                	deviceRequest.getRequestType(),
								                                	"Failure",
								                                	deviceRequest.getOutDeviceTarget(),
								                                	"Failure",
								                                	null,
								                                	null,
								                                	null,
								                                	null,
								                                	null);
			            	}
			            	// Send device response
			            	bRes = communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
	        			}
	        		}
	        		else if (communication.getCommunicationStatus() == TCPCommunicationStatus.Channel1ResponseSent){
	        			// Device response message sent
	        			mEP.WriteEvent(EventPad.EventType.Info,"TCPCommunicationStatus.Channel1ResponseSent",true,0);
	        		}
	        		else if (communication.getCommunicationStatus() == TCPCommunicationStatus.Channel0ResponseReceived){
	        			// Service response message received
	        			mEP.WriteEvent(EventPad.EventType.Info,"TCPCommunicationStatus.Channel0ResponseReceived",true,0);
	        			// Only a service response on channel 0 ends the loop early. Device
	        			// requests keep it running until the countdown expires.
	        			serviceResponse = new ServiceResponse(GetResponse.getText());
	        			// Only OverallResult is kept from the POI's service response. The returned
	        			// response is rebuilt below with the local RequestID and RequestType
	        			// StartMenu.
	        			strOverallRes = serviceResponse.getOverallResult();
	        			break;
	        		}
	        		else if (communication.getCommunicationStatus() == TCPCommunicationStatus.Error){
	        			// Error
	        			mEP.WriteEvent(EventPad.EventType.Info,"TCPCommunicationStatus.Error",true,2);
	        		}
	        		else{
	        			// Unknown error
	        			mEP.WriteEvent(EventPad.EventType.Error,"Unknown error (OPIFlow)",true,2);
	        		}
	    		}
	    		// Logged on every pass, including empty reads, so the remaining budget can be
	    		// traced.
	    		mEP.WriteEvent(EventPad.EventType.Info,"OPIFlow lTimeOut = " + new Integer(lTimeOut).toString(),true,0);
	    	}

	    	// Flow end
	    	if (lTimeOut == 0){
	    		// lTimeOut is 0 here only when the countdown ran out. A break always follows a
	    		// non-empty read, which had just reset it to mTimeOut.
	    		mEP.WriteEvent(EventPad.EventType.Info,"Deactivation ended - Flow has timed out",true,2);
	    		strOverallRes = "FlowTimedOut";
	    	}
    	}

    	// Closing
    	closeCommunicationChannel(communication);
    	// Channels are closed on every path that connected, whether the flow ended by response,
    	// timeout or failed send.
    	mEP.WriteEvent(EventPad.EventType.Info,"Deactivation ended - Result = " + strOverallRes,true,2);

    	// Generate the response
        return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
			   					   "<ServiceResponse WorkstationID=\"" + strCcvID + "\" RequestID=\"" + iRequestID + "\" RequestType=\"StartMenu\" OverallResult=\"" + strOverallRes + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
			   					   "</ServiceResponse>\r\n");

    }

    // Transmission
    public final ServiceResponse StartTransmissionFlow(String strCcvID, LanguageCode ePOILanguage, PrinterStatus ePOIPrinterStatus) throws java.security.NoSuchAlgorithmException, java.io.IOException, InterruptedException, SAXException, ParserConfigurationException, TransformerException{
    	// The enums are passed on as their toString text, so the String overload must accept
    	// exactly those names.
    	return StartTransmissionFlow(strCcvID,ePOILanguage.toString(),ePOIPrinterStatus.toString());
    }

  /*
   * Handles the transmission flow and the final balance flow, and routes device requests from the
   * terminal to the matching device handlers.
   */
	/**
	 * Runs one transmission: sends a StartMenu service request on channel 0, answers every device
	 * request that arrives meanwhile, and returns a StartMenu response whose OverallResult is the
	 * terminal's result, "Error", "FlowTimedOut" or "ConnectionError".
	 */
	public final ServiceResponse StartTransmissionFlow(String WorkstationID, String UserName, String UserPassword) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
	{
		// Do some basic checks
		ServiceResponse transmitTrxResponse = StartServiceFlow(WorkstationID, ServiceRequestType.TransmitTrx.toString(), UserName, "0", UserPassword, "Extern");
		if (!(ServiceResponseOverallResult.ValidationError.toString().equals(transmitTrxResponse.getOverallResult())))
		{
			return transmitTrxResponse;
		}

		TCPCommunication communication = new TCPCommunication(this.mIPAddress, this.mIPPort0b, this.mIPPort1b, this.mEP);
		// The same ID goes into the outgoing StartMenu request and into the response this method
		// returns.
		int requestID = GetNextRequestID();
		mEP.WriteEvent(EventPad.EventType.Info, "Transmission started", true, 2);

		try {
			communication.InitializeChannels();
		} catch (Exception e) {
			// No channels were opened, so nothing is closed here. The response is built directly
			// with OverallResult ConnectionError.
			mEP.WriteEvent(EventPad.EventType.Info, "Transmission ended - Result = ConnectionError", true, 2);
			return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\"" + WorkstationID + "\" RequestID=\"" + requestID + "\" RequestType=\"StartMenu\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n</ServiceResponse>\r\n");
		}

		// Kept when the StartMenu request cannot be sent, because the wait loop is then skipped.
		String overallResult = "Error";

		// Counts the GetMenu requests answered in this flow. The count survives across device
		// requests, so the fifth and later GetMenu requests get a null menu answer.
		int getMenuCount = 0;
		ServiceRequest startMenuRequest = new ServiceRequest(WorkstationID, new Integer(requestID).toString(), "StartMenu", UserName, "0", UserPassword, "Extern");
		// Data is only awaited when the send reports success.
		boolean sent = communication.SendDataToChannel0(new ByteArray(startMenuRequest.getXMLData()).getValue());
		if (sent)
		{
			// waitsLeft counts calls to WaitDataFromChannels, not seconds. The pre-decrement in the loop
			// test gives 4 waits before the first data arrives. After any data, waitsLeft is reset to
			// mTimeOut, which allows up to 59 further empty waits.
			int waitsLeft = this.mTimeOutGetMenu;

			while (--waitsLeft > 0)
			{
				ByteArray receivedData = new ByteArray(communication.WaitDataFromChannels());
				if (receivedData.getLength() > 0)
				{
					// Any received data restarts the countdown, including status-only data that is
					// just logged.
					waitsLeft = this.mTimeOut;

					// The status is read after the wait returns and tells which channel, and what
					// kind of message, the received bytes are.
					if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle) {
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
					} else if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady) {
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
					} else if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent) {
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
					} else if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived) {
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);
						DeviceRequest deviceRequest = new DeviceRequest(receivedData.getText());
						mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + deviceRequest.getRequestID(), true, 0);
						FlowManagerEventArgs eventArgs;
						if (deviceRequest.getOutDeviceTarget().equals("CashierDisplay")) {
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
							// Success starts as false. A handler must set it, or the terminal
							// receives a Failure response for this request.
							eventArgs = new FlowManagerEventArgs(this, receivedData.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireCashierDisplay(eventArgs);
							String menuChoice = null;
							String passwordHash = null;
							String confirmation = null;
							if (deviceRequest.getCommand().equals("GetMenu")) {
								// Walk through the terminal menu: option 2 three times, then option 1
								if (getMenuCount == 0) {
									menuChoice = "2";
									getMenuCount++;
								} else if (getMenuCount == 1) {
									menuChoice = "2";
									getMenuCount++;
								} else if (getMenuCount == 2) {
									menuChoice = "2";
									getMenuCount++;
								} else if (getMenuCount == 3) {
									menuChoice = "1";
									getMenuCount++;
								}
							} else if (deviceRequest.getCommand().equals("GetChar")) {
								// Answer with the SHA-256 hex digest of merchant password plus unpredictable number
								MessageDigest digest = MessageDigest.getInstance("SHA-256");
								// The unpredictable number is appended after the password. The
								// 32-byte digest becomes 64 lowercase hex characters; "%02x" turns
								// byte -1 into "ff" and byte 10 into "0a".
								String hashInput = this.mMerchantPassword + deviceRequest.getUnpredictableNumber();

								digest.update(hashInput.getBytes("UTF-8"));
								byte[] hash = digest.digest();

								StringBuffer hexString = new StringBuffer();
								for (int z=0;z<hash.length;z++) 
									hexString.append(String.format("%02x", hash[z]));              

								passwordHash = hexString.toString();
							}
							else if (deviceRequest.getCommand().equals("GetConfirmation")) {
								// Passes on whatever boolean the cashier display handler left in
								// the event args. When the handler sets nothing, this is false.
								confirmation = new Boolean(eventArgs.getDeviceResponseInBoolean()).toString();
							}

							// Only cashier display responses carry the input target and the menu,
							// char and confirmation values. For GetMenu, GetChar and
							// GetConfirmation, at most one of menuChoice, passwordHash and confirmation is set. Every
							// other device gets null input fields.
							DeviceResponse deviceResponse;
							// The one handler outcome fills all three result fields, overall,
							// output and input.
							if (eventArgs.getSuccess()) {
								deviceResponse = new DeviceResponse(
										deviceRequest.getWorkstationID(),
										deviceRequest.getRequestID(), 
										deviceRequest.getRequestType(),
										"Success",
										deviceRequest.getOutDeviceTarget(),
										"Success",
										deviceRequest.getInDeviceTarget(),
										"Success",
										menuChoice, 
										passwordHash, 
										confirmation);
							} else {
								deviceResponse = new DeviceResponse(
										deviceRequest.getWorkstationID(), 
										deviceRequest.getRequestID(),
										deviceRequest.getRequestType(),
										"Failure",
										deviceRequest.getOutDeviceTarget(), 
										"Failure", 
										deviceRequest.getInDeviceTarget(),
										"Failure", 
										menuChoice, 
										passwordHash, 
										confirmation);
							}

							// Each device request gets exactly one response on channel 1, whether
							// or not its command was recognised.
							communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
						} else if (deviceRequest.getOutDeviceTarget().equals("CustomerDisplay")) {
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
							eventArgs = new FlowManagerEventArgs(this, receivedData.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireCustomerDisplay(eventArgs);
							DeviceResponse deviceResponse;
							if (eventArgs.getSuccess()) {
								deviceResponse = new DeviceResponse(
										deviceRequest.getWorkstationID(), 
										deviceRequest.getRequestID(), 
										deviceRequest.getRequestType(), 
										"Success", 
										deviceRequest.getOutDeviceTarget(), 
										"Success", 
										null, 
										null, 
										null, 
										null, 
										null);
							} else {
								deviceResponse = new DeviceResponse(
										deviceRequest.getWorkstationID(), 
										deviceRequest.getRequestID(), 
										deviceRequest.getRequestType(),
										"Failure", 
										deviceRequest.getOutDeviceTarget(), 
										"Failure", 
										null, 
										null, 
										null, 
										null, 
										null);
							}

							communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
						} else if (deviceRequest.getOutDeviceTarget().equals("Printer")) {
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
							eventArgs = new FlowManagerEventArgs(this, receivedData.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							firePrinter(eventArgs);
							DeviceResponse deviceResponse;
							if (eventArgs.getSuccess()) {
								deviceResponse = new DeviceResponse(
										deviceRequest.getWorkstationID(), 
										deviceRequest.getRequestID(), 
										deviceRequest.getRequestType(), 
										"Success", 
										deviceRequest.getOutDeviceTarget(), 
										"Success", 
										null, 
										null, 
										null, 
										null, 
										null);
							} else {
								deviceResponse = new DeviceResponse(
										deviceRequest.getWorkstationID(), 
										deviceRequest.getRequestID(), deviceRequest.getRequestType(),
										"Failure", deviceRequest.getOutDeviceTarget(), 
										"Failure", 
										null, 
										null, 
										null, 
										null, 
										null);
							}

							communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
						} else if (deviceRequest.getOutDeviceTarget().equals("JournalPrinter")) {
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
							eventArgs = new FlowManagerEventArgs(this, receivedData.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireJournalPrinter(eventArgs);
							DeviceResponse deviceResponse;
							if (eventArgs.getSuccess()) {
								deviceResponse = new DeviceResponse(
										deviceRequest.getWorkstationID(), 
										deviceRequest.getRequestID(), 
										deviceRequest.getRequestType(), 
										"Success", 
										deviceRequest.getOutDeviceTarget(), 
										"Success", 
										null, 
										null, 
										null, 
										null, 
										null);
							} else {
								deviceResponse = new DeviceResponse(
										deviceRequest.getWorkstationID(), 
										deviceRequest.getRequestID(), deviceRequest.getRequestType(),
										"Failure", deviceRequest.getOutDeviceTarget(), 
										"Failure", 
										null, 
										null, 
										null, 
										null, 
										null);
							}
							communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
						} else if (deviceRequest.getOutDeviceTarget().equals("E-Journal")) {
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
							eventArgs = new FlowManagerEventArgs(this, receivedData.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireEJournal(eventArgs);
							DeviceResponse deviceResponse;
							if (eventArgs.getSuccess()) {
								deviceResponse = new DeviceResponse(
										deviceRequest.getWorkstationID(), 
										deviceRequest.getRequestID(), 
										deviceRequest.getRequestType(), 
										"Success", 
										deviceRequest.getOutDeviceTarget(), 
										"Success", 
										null, 
										null, 
										null, 
										null, 
										null);
							} else {
								deviceResponse = new DeviceResponse(
										deviceRequest.getWorkstationID(), 
										deviceRequest.getRequestID(), deviceRequest.getRequestType(),
										"Failure", deviceRequest.getOutDeviceTarget(), 
										"Failure", 
										null, 
										null, 
										null, 
										null, 
										null);
							}
							communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
						} else if (deviceRequest.getOutDeviceTarget().equals("DeliveryBox")) {
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
							eventArgs = new FlowManagerEventArgs(this, receivedData.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireDeliveryBox(eventArgs);
							DeviceResponse deviceResponse;
							if (eventArgs.getSuccess()) {
								deviceResponse = new DeviceResponse(
										deviceRequest.getWorkstationID(), 
										deviceRequest.getRequestID(), 
										deviceRequest.getRequestType(), 
										"Success", 
										deviceRequest.getOutDeviceTarget(), 
										"Success", 
										null, 
										null, 
										null, 
										null, 
										null);
							} else {
								deviceResponse = new DeviceResponse(
										deviceRequest.getWorkstationID(), 
										deviceRequest.getRequestID(), deviceRequest.getRequestType(),
										"Failure", deviceRequest.getOutDeviceTarget(), 
										"Failure", 
										null, 
										null, 
										null, 
										null, 
										null);
							}
							communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
						} else {
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
							eventArgs = new FlowManagerEventArgs(this, receivedData.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireUnknown(eventArgs);
							DeviceResponse deviceResponse;
							if (eventArgs.getSuccess()) {
								deviceResponse = new DeviceResponse(
										deviceRequest.getWorkstationID(), 
										deviceRequest.getRequestID(), 
										deviceRequest.getRequestType(), 
										"Success", 
										deviceRequest.getOutDeviceTarget(), 
										"Success", 
										null, 
										null, 
										null, 
										null, 
										null);
							} else {
								deviceResponse = new DeviceResponse(
										deviceRequest.getWorkstationID(), 
										deviceRequest.getRequestID(), deviceRequest.getRequestType(),
										"Failure", deviceRequest.getOutDeviceTarget(), 
										"Failure", 
										null, 
										null, 
										null, 
										null, 
										null);
							}
							communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
						}
					} else if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent) {
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
					} else if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived) {
						// Only the service response on channel 0 ends the loop. Its OverallResult
						// becomes the result of the whole transmission.
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);
						ServiceResponse serviceResponse = new ServiceResponse(receivedData.getText());
						overallResult = serviceResponse.getOverallResult();
						break;
					} else if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error) {
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
					} else {
						mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
					}
				}
				mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(waitsLeft).toString(), true, 0);
			}
			// waitsLeft reaches 0 only when the countdown runs out, since the break leaves waitsLeft above 0. This
			// needs a starting value of at least 1: a start of 0 would exit at -1 and the timeout
			// would not be reported.
			if (waitsLeft == 0) {
				mEP.WriteEvent(EventPad.EventType.Info, "Transmission ended - Flow has timed out", true, 2);
				overallResult = "FlowTimedOut";
			}

		}

		// Reached after the loop ends through a break, a timeout, or a failed send.
		closeCommunicationChannel(communication);
		mEP.WriteEvent(EventPad.EventType.Info, "Transmission ended - Result = " + overallResult, true, 2);
		// A new response is built rather than the received one being returned. Only its
		// OverallResult is carried over, and RequestType is always StartMenu.
		return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\"" + WorkstationID + "\" RequestID=\"" + requestID + "\" RequestType=\"StartMenu\" OverallResult=\"" + overallResult + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n</ServiceResponse>\r\n");
	}

	/**
	 * Passes the enum names to the string overload. A null language code or printer status throws
	 * a NullPointerException here.
	 */
	public final ServiceResponse StartFinalBalanceFlow(String ECRID, LanguageCode languageCode, PrinterStatus printerStatus) throws IOException, InterruptedException, NoSuchAlgorithmException, SAXException, ParserConfigurationException, TransformerException {
		return StartFinalBalanceFlow(ECRID, languageCode.toString(), printerStatus.toString());
	}

  /*
   * Runs OPI flows with the terminal over two TCP channels. Channel 0 carries the service request
   * and its final response. Channel 1 carries the device requests from the terminal and the device
   * responses sent back.
   */
            //<editor-fold desc="FlowFinalBalance">
            /// <summary>
            /// Starts the final balance flow
            /// </summary>
            /// <returns>Service response of the flow</returns>
    public final ServiceResponse StartFinalBalanceFlow(String WorkstationID, String RequestID, String LoyaltyIDCode) throws IOException, InterruptedException, NoSuchAlgorithmException, SAXException, ParserConfigurationException, TransformerException
    {
        ServiceResponse oServiceResponse, oServiceResponse2;

        //Start Service flow
        oServiceResponse = StartServiceFlow(WorkstationID, ServiceRequestType.TransmitTrx.toString(), RequestID, "0", LoyaltyIDCode, "Extern");

        // The final balance goes on only when the TransmitTrx service request comes back as
        // ValidationError. Any other overall result, including Success, is returned to the caller
        // unchanged.
        if(!ServiceResponseOverallResult.ValidationError.toString().equals(oServiceResponse.getOverallResult()))
        {
            return oServiceResponse;
        }

        //Get terminal status
        oServiceResponse = StartGetStatusFlow(WorkstationID, RequestID, LoyaltyIDCode);

        // From here on the terminal state is judged by the status pair (TerminalStatus,
        // TerminalSubStatus). Only exact, case-sensitive matches of both values are recognised.
        if(ServiceResponseOverallResult.Success.toString().equals(oServiceResponse.getOverallResult()))
        {

            mEP.WriteEvent(EventPad.EventType.Info, "Final balance started", true, 2);

            if (oServiceResponse.getTerminalStatus().equals("Idle") && oServiceResponse.getTerminalSubStatus().equals("Ok"))
            {
                mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = Activated", true, 2);
                // The built responses use the current request ID and RequestType StartMenu,
                // whatever request started the flow.
                return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\"" +
                        WorkstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"" +
                        "StartMenu" + "\"" + " OverallResult=\"" + "Activated" + "\"" +
                        " xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");
            }
            else
            {

                // A logged-out, deactivated terminal gets the V10 flow, and then the status is
                // read again to learn the result.
                if (oServiceResponse.getTerminalStatus().equals("Loggedout") && oServiceResponse.getTerminalSubStatus().equals("Deactivated"))
                {
                    //Start V10 flow
                    oServiceResponse2 = StartFinalBalanceFlowV10(WorkstationID, RequestID, LoyaltyIDCode);

                    // If the V10 flow does not succeed, its own response goes back to the caller
                    // through the return after this block.
                    if (ServiceResponseOverallResult.Success.toString().equals(oServiceResponse2.getOverallResult()))
                    {
                        //Get terminal status
                        oServiceResponse2 = StartGetStatusFlow(WorkstationID, RequestID, LoyaltyIDCode);

                        // If this second status request fails, its response is returned as is.
                        if (ServiceResponseOverallResult.Success.toString().equals(oServiceResponse2.getOverallResult()))
                        {
                            if (oServiceResponse2.getTerminalStatus().equals("Idle") && oServiceResponse2.getTerminalSubStatus().equals("Ok"))
                            {
                                mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = Activated", true, 2);
                                return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\"" +
                                        WorkstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"" +
                                        "StartMenu" + "\"" + " OverallResult=\"" + "Activated" + "\"" +
                                        " xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");
                            }
                            else if (oServiceResponse2.getTerminalStatus().equals("Loggedout") && oServiceResponse2.getTerminalSubStatus().equals("Deactivated"))
                            {
                                mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = Deactivated", true, 2);
                                return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\"" +
                                        WorkstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"" +
                                        "StartMenu" + "\"" + " OverallResult=\"" + "Deactivated" + "\"" +
                                        " xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");
                            }
                            else if (oServiceResponse2.getTerminalStatus().equals("Inoperable") && oServiceResponse2.getTerminalSubStatus().equals("DayClosed"))
                            {
                                // After the V10 flow, DayClosed returns the status response
                                // itself, with no event logged. In the first status check,
                                // DayClosed is instead reported as a built response with
                                // OverallResult DayClosed.
                                return oServiceResponse2;
                            }
                            else
                            {
                                mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = UnknownStatus", true, 2);
                                // No return here. The built UnknownStatus response is returned by
                                // the statement after this block.
                                oServiceResponse2 = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\"" +
                                        WorkstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"" +
                                        "StartMenu" + "\"" + " OverallResult=\"" + "UnknownStatus" + "\"" +
                                        " xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");
                            }
                        }

                    }

                    // This returns either the V10 failure, the failed status response, or the
                    // UnknownStatus response built above.
                    return oServiceResponse2;
                }
                else if (oServiceResponse.getTerminalStatus().equals("Inoperable") && oServiceResponse.getTerminalSubStatus().equals("DayClosed"))
                {
                    mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = DayClosed", true, 2);
                    return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\"" +
                            WorkstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"" +
                            "StartMenu" + "\"" + " OverallResult=\"" + "DayClosed" + "\"" +
                            " xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");
                }
                else
                {

                    mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = UnknownStatus", true, 2);
                    return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\"" +
                            WorkstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"" +
                            "StartMenu" + "\"" + " OverallResult=\"" + "UnknownStatus" + "\"" +
                            " xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");
                }
            }
        }
        else if(ServiceResponseOverallResult.ValidationError.toString().equals(oServiceResponse.getOverallResult()))
        {
            //V9 Flow
            return StartFinalBalanceFlowV09(WorkstationID, RequestID, LoyaltyIDCode);
        }
        else
        {
            // A status request that ends neither in Success nor in ValidationError is passed back
            // unchanged.
            return oServiceResponse;
        }
    }
    //</editor-fold>

        //<editor-fold desc="FlowFinalBalanceV09">
            /// <summary>
            /// Starts the final balance flow (V9)
            /// </summary>
            /// <returns>Service response carrying the overall result of the flow</returns>
    private final ServiceResponse StartFinalBalanceFlowV09(String WorkstationID, String RequestID, String LoyaltyIDCode) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
    {

        //Timeout counter
        int ltimeOut = mTimeOutGetMenu;
        int iRecurseCounter = 0;
        // This stays "Error" when the StartMenu request cannot be sent, because the wait loop is
        // then skipped.
        String sOverallResult = "Error";

        //Create communication
        TCPCommunication oCommunication = new TCPCommunication(this.mIPAddress, this.mIPPort0b, this.mIPPort1b, this.mEP);

        // The request ID is taken before the channels are opened, so the ConnectionError response
        // carries the same ID.
        int riq = GetNextRequestID();
        mEP.WriteEvent(EventPad.EventType.Info, "Final balance started (v9)", true, 2);

        try
        {

            //Initialize channels
            oCommunication.InitializeChannels();

        }
        catch (Exception e)
        {
            // When initialisation fails the method returns at once, and closeCommunicationChannel
            // is not called.
            mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended (v9) - Result = ConnectionError", true, 2);
            return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\"" +
                    WorkstationID + "\" RequestID=\"" + riq + "\" RequestType=\"" +
                    "StartMenu" + "\"" + " OverallResult=\"" + "ConnectionError" + "\"" +
                    " xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");
        }

        //Start menu (channel 0)
        ServiceRequest oServiceRequest = new ServiceRequest(WorkstationID, (new Integer(riq)).toString(), "StartMenu", RequestID, "0", LoyaltyIDCode, "Extern");
        // The new request ID becomes the StartMenu request's own ID. The caller's RequestID is
        // passed on as a separate argument.
        byte[] StartMenuCommand = new ByteArray(oServiceRequest.getXMLData()).getValue();

        // Waiting starts only after the StartMenu request has gone out on channel 0.
        if (oCommunication.SendDataToChannel0(StartMenuCommand))
        {
            // Pre-decrement means the first wait gets at most mTimeOutGetMenu - 1 tries; with 5,
            // that is 4 empty waits (5 goes to 4, 3, 2, 1, then 0 ends the loop). Each empty
            // WaitDataFromChannels call uses up one count.
            while (--ltimeOut > 0)
            {

                //Wait for an event from channel 0 or 1
                ByteArray FlowData = new ByteArray(oCommunication.WaitDataFromChannels());

                // An empty wait only uses up one count of the timeout.
                if (FlowData.getLength() > 0)
                {
                    // Any non-empty data resets the counter to mTimeOut, so each message from the
                    // terminal allows up to 59 more empty waits.
                    ltimeOut = mTimeOut;
                    DeviceRequest oDeviceRequest;
                    DeviceResponse oDeviceResponse;
                    FlowManagerEventArgs oFlowManagerEventArgs;

                    //<editor-fold desc="Evaluating data">
                    if (oCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle)
                    {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
                    }
                    else if (oCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady)
                    {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
                    }
                    else if (oCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent)
                    {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);

                    }
                    else if (oCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived)
                    {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);

                        //Convert into an device request
                        oDeviceRequest = new DeviceRequest(FlowData.getText());
                        mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + oDeviceRequest.getRequestID(), true, 0);

                        // Matching is on the output device target only. Each branch raises its own
                        // event and then always sends a device response on channel 1.
                        if (oDeviceRequest.getOutDeviceTarget().equals("CashierDisplay"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
                            oFlowManagerEventArgs = new FlowManagerEventArgs(this, FlowData.getText(), null, null, oDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireCashierDisplay(oFlowManagerEventArgs);

                            //Fill response based on received device request
                            String DeviceResponseInputType = null;
                            String DeviceResponseInputData = null;
                            String DeviceResponseInputBoolean = null;

                            if (oDeviceRequest.getCommand().equals("GetMenu"))
                            {
                                // The first three GetMenu requests are answered with input type
                                // "2" and the fourth with "3". Any later GetMenu gets a null input
                                // type. The counter spans the whole flow, not a single menu.
                                if (iRecurseCounter == 0) DeviceResponseInputType = "2"; else if (iRecurseCounter == 1) DeviceResponseInputType = "2"; else if (iRecurseCounter == 2) DeviceResponseInputType = "2"; else if (iRecurseCounter == 3) DeviceResponseInputType = "3"; else DeviceResponseInputType = null;
                                iRecurseCounter++;
                            }
                            else if (oDeviceRequest.getCommand().equals("GetChar"))
                            {

                                //Create SHA-256 digest of the merchant password and the unpredictable number
                                String sDigest = mMerchantPassword + oDeviceRequest.getUnpredictableNumber();
                                byte[] bytesOfMessage = sDigest.getBytes("UTF-8");
                                MessageDigest md = MessageDigest.getInstance("SHA-256");
                                md.update(bytesOfMessage);

                                byte byteData[] = md.digest();

                                StringBuffer sb = new StringBuffer();
                                for (int i = 0; i < byteData.length; i++)
                                {
                                    // %02x on a byte prints two unsigned hex digits, so a byte of
                                    // -1 becomes "ff" and 10 becomes "0a". The two-digit padding
                                    // keeps the hex string at a fixed length.
                                    sb.append(String.format("%02x", byteData[i]));
                                }
                                DeviceResponseInputData = sb.toString();
                            }
                            else if (oDeviceRequest.getCommand().equals("GetConfirmation"))
                            {
                                // The boolean is read after fireCashierDisplay returns. A handler
                                // must set it during the event for the terminal to receive the
                                // confirmation answer.
                                DeviceResponseInputBoolean = new Boolean(oFlowManagerEventArgs.getDeviceResponseInBoolean()).toString();
                            }

                            // The handler's success flag sets all three result fields to Success
                            // or Failure together. Input type, data and boolean are sent in both
                            // cases.
                            if (oFlowManagerEventArgs.getSuccess())
                            {
                                oDeviceResponse = new DeviceResponse(oDeviceRequest.getWorkstationID(),
                                        oDeviceRequest.getRequestID(), oDeviceRequest.getRequestType(), "Success",
                                        oDeviceRequest.getOutDeviceTarget(), "Success", oDeviceRequest.getInDeviceTarget(),
                                        "Success", DeviceResponseInputType, DeviceResponseInputData, DeviceResponseInputBoolean);
                            }
                            else
                            {
                                oDeviceResponse = new DeviceResponse(oDeviceRequest.getWorkstationID(),
                                        oDeviceRequest.getRequestID(), oDeviceRequest.getRequestType(), "Failure",
                                        oDeviceRequest.getOutDeviceTarget(), "Failure", oDeviceRequest.getInDeviceTarget(),
                                        "Failure", DeviceResponseInputType, DeviceResponseInputData, DeviceResponseInputBoolean);
                            }

                            //Send device completion to the POS terminal
                            oCommunication.SendDataToChannel1(new ByteArray(oDeviceResponse.getXMLData()).getValue());

                        }
                        else if (oDeviceRequest.getOutDeviceTarget().equals("CustomerDisplay"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
                            oFlowManagerEventArgs = new FlowManagerEventArgs(this, FlowData.getText(), null, null, oDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireCustomerDisplay(oFlowManagerEventArgs);

                            if (oFlowManagerEventArgs.getSuccess())
                            {
                                // Targets other than the cashier display are answered with their
                                // output result only. The input target and input fields are left
                                // null.
                                oDeviceResponse = new DeviceResponse(oDeviceRequest.getWorkstationID(),
                                        oDeviceRequest.getRequestID(), oDeviceRequest.getRequestType(), "Success",
                                        oDeviceRequest.getOutDeviceTarget(), "Success", null,
                                        null, null, null, null);
                            }
                            else
                            {
                                oDeviceResponse = new DeviceResponse(oDeviceRequest.getWorkstationID(),
                                        oDeviceRequest.getRequestID(), oDeviceRequest.getRequestType(), "Failure",
                                        oDeviceRequest.getOutDeviceTarget(), "Failure", null,
                                        null, null, null, null);
                            }

                            //Send device completion to the POS terminal
                            oCommunication.SendDataToChannel1(new ByteArray(oDeviceResponse.getXMLData()).getValue());
                        }
                        else if (oDeviceRequest.getOutDeviceTarget().equals("Printer"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
                            oFlowManagerEventArgs = new FlowManagerEventArgs(this, FlowData.getText(), null, null, oDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            firePrinter(oFlowManagerEventArgs);

                            if (oFlowManagerEventArgs.getSuccess())
                            {
                                oDeviceResponse = new DeviceResponse(oDeviceRequest.getWorkstationID(),
                                        oDeviceRequest.getRequestID(), oDeviceRequest.getRequestType(), "Success",
                                        oDeviceRequest.getOutDeviceTarget(), "Success", null,
                                        null, null, null, null);
                            }
                            else
                            {
                                oDeviceResponse = new DeviceResponse(oDeviceRequest.getWorkstationID(),
                                        oDeviceRequest.getRequestID(), oDeviceRequest.getRequestType(), "Failure",
                                        oDeviceRequest.getOutDeviceTarget(), "Failure", null,
                                        null, null, null, null);
                            }

                            //Send device completion to the POS terminal
                            oCommunication.SendDataToChannel1(new ByteArray(oDeviceResponse.getXMLData()).getValue());
                        }
                        else if (oDeviceRequest.getOutDeviceTarget().equals("JournalPrinter"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
                            oFlowManagerEventArgs = new FlowManagerEventArgs(this, FlowData.getText(), null, null, oDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireJournalPrinter(oFlowManagerEventArgs);

                            if (oFlowManagerEventArgs.getSuccess())
                            {
                                oDeviceResponse = new DeviceResponse(oDeviceRequest.getWorkstationID(),
                                        oDeviceRequest.getRequestID(), oDeviceRequest.getRequestType(), "Success",
                                        oDeviceRequest.getOutDeviceTarget(), "Success", null,
                                        null, null, null, null);
                            }
                            else
                            {
                                oDeviceResponse = new DeviceResponse(oDeviceRequest.getWorkstationID(),
                                        oDeviceRequest.getRequestID(), oDeviceRequest.getRequestType(), "Failure",
                                        oDeviceRequest.getOutDeviceTarget(), "Failure", null,
                                        null, null, null, null);
                            }

                            //Send device completion to the POS terminal
                            oCommunication.SendDataToChannel1(new ByteArray(oDeviceResponse.getXMLData()).getValue());
                        }
                        else if (oDeviceRequest.getOutDeviceTarget().equals("E-Journal"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
                            oFlowManagerEventArgs = new FlowManagerEventArgs(this, FlowData.getText(), null, null, oDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireEJournal(oFlowManagerEventArgs);

                            if (oFlowManagerEventArgs.getSuccess())
                            {
                                oDeviceResponse = new DeviceResponse(oDeviceRequest.getWorkstationID(),
                                        oDeviceRequest.getRequestID(), oDeviceRequest.getRequestType(), "Success",
                                        oDeviceRequest.getOutDeviceTarget(), "Success", null,
                                        null, null, null, null);
                            }
                            else
                            {
                                oDeviceResponse = new DeviceResponse(oDeviceRequest.getWorkstationID(),
                                        oDeviceRequest.getRequestID(), oDeviceRequest.getRequestType(), "Failure",
                                        oDeviceRequest.getOutDeviceTarget(), "Failure", null,
                                        null, null, null, null);
                            }

                            //Send device completion to the POS terminal
                            oCommunication.SendDataToChannel1(new ByteArray(oDeviceResponse.getXMLData()).getValue());
                        }
                        else if (oDeviceRequest.getOutDeviceTarget().equals("DeliveryBox"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
                            oFlowManagerEventArgs = new FlowManagerEventArgs(this, FlowData.getText(), null, null, oDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireDeliveryBox(oFlowManagerEventArgs);

                            if (oFlowManagerEventArgs.getSuccess())
                            {
                                oDeviceResponse = new DeviceResponse(oDeviceRequest.getWorkstationID(),
                                        oDeviceRequest.getRequestID(), oDeviceRequest.getRequestType(), "Success",
                                        oDeviceRequest.getOutDeviceTarget(), "Success", null,
                                        null, null, null, null);
                            }
                            else
                            {
                                oDeviceResponse = new DeviceResponse(oDeviceRequest.getWorkstationID(),
                                        oDeviceRequest.getRequestID(), oDeviceRequest.getRequestType(), "Failure",
                                        oDeviceRequest.getOutDeviceTarget(), "Failure", null,
                                        null, null, null, null);
                            }

                            //Send device completion to the POS terminal
                            oCommunication.SendDataToChannel1(new ByteArray(oDeviceResponse.getXMLData()).getValue());
                        }
                        else
                        {
                            // An unknown output target is still answered, and the fireUnknown
                            // handler's success flag picks the result.
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
                            oFlowManagerEventArgs = new FlowManagerEventArgs(this, FlowData.getText(), null, null, oDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireUnknown(oFlowManagerEventArgs);

                            if (oFlowManagerEventArgs.getSuccess())
                            {
                                oDeviceResponse = new DeviceResponse(oDeviceRequest.getWorkstationID(),
                                        oDeviceRequest.getRequestID(), oDeviceRequest.getRequestType(), "Success",
                                        oDeviceRequest.getOutDeviceTarget(), "Success", null,
                                        null, null, null, null);
                            }
                            else
                            {
                                oDeviceResponse = new DeviceResponse(oDeviceRequest.getWorkstationID(),
                                        oDeviceRequest.getRequestID(), oDeviceRequest.getRequestType(), "Failure",
                                        oDeviceRequest.getOutDeviceTarget(), "Failure", null,
                                        null, null, null, null);
                            }
                            //Send device completion to the POS terminal
                            oCommunication.SendDataToChannel1(new ByteArray(oDeviceResponse.getXMLData()).getValue());
                        }

                    }
                    else if (oCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent)
                    {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
                    }
                    else if (oCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived)
                    {
                        // The channel 0 service response ends the flow. Its OverallResult becomes
                        // the result of this method.
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);
                        //Convert into an service response
                        ServiceResponse oServiceResponse = new ServiceResponse(FlowData.getText());
                        sOverallResult = oServiceResponse.getOverallResult();
                        break;
                    }
                    else if (oCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error)
                    {
                        // An Error status is only logged. The loop keeps waiting until a channel 0
                        // response arrives or the counter runs out.
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
                    }
                    else
                    {
                        mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
                    }
                    //</editor-fold>

                }

                // This logs the remaining count on every pass, including the empty ones.
                mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + (new Integer(ltimeOut)).toString(), true, 0);
            }

            // The counter is zero only when the waits ran out. The break on a channel 0 response
            // always comes after the reset to mTimeOut, so it leaves the counter above zero.
            if (ltimeOut == 0)
            {
                mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended (v9) - Flow has timed out", true, 2);
                sOverallResult = "FlowTimedOut";
            }
        }

        // Reached on timeout, after a channel 0 response, and when the StartMenu send fails.
        closeCommunicationChannel(oCommunication);

        mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended (v9) - Result = " + sOverallResult, true, 2);

        //Return result
        return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\"" +
                WorkstationID + "\" RequestID=\"" + riq + "\" RequestType=\"" +
                "StartMenu" + "\"" + " OverallResult=\"" + sOverallResult + "\"" +
                " xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");

    }
    //</editor-fold>

  /*
   * Drives OPI flows over two TCP channels. Channel 0 carries the service request and its response.
   * Channel 1 receives device requests and carries back a device response for each one.
   */
	// Final balance flow
	private final ServiceResponse StartFinalBalanceFlowV10(String aWorkstationID, String aCashierID, String aTerminalID) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException 
	{
		// Runs the final balance as a StartMenu service request on channel 0. It answers device
		// requests from channel 1 until the service response arrives or the waits run out, then
		// closes the channels.
		String lOverallResult = "Error";
		TCPCommunication lTCPCommunication;
		int lRequestID ;
		// Counts the GetMenu requests answered so far in this flow. It picks the scripted menu
		// answer.
		int NGetMenu = 0;

		lTCPCommunication = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);
		// The ID is taken before connecting, so the ConnectionError response still carries a
		// request ID.
		lRequestID = this.GetNextRequestID();

		try
		{
			lTCPCommunication.InitializeChannels();
		}
		catch (Exception e) 
		{
			// This returns at once. The response echoes the caller's workstation ID and the
			// request ID with RequestType StartMenu.
			mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = ConnectionError", true, 2);
			return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"+ 
                    "<ServiceResponse WorkstationID=\"" + aWorkstationID + "\" RequestID=\"" + lRequestID+ "\" RequestType=\"StartMenu\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n"+ 
                    "</ServiceResponse>\r\n");
		}
		ServiceRequest lServiceRequest = new ServiceRequest(aWorkstationID, new Integer(lRequestID).toString(), "StartMenu", aCashierID, "0", aTerminalID, "Extern");

		// If the request cannot be sent, the loop is skipped and the flow ends with "Error" after
		// the channels are closed.
		if (lTCPCommunication.SendDataToChannel0(new ByteArray(lServiceRequest.getXMLData()).getValue()))
		{
			int lTimeOutGetMenu = mTimeOutGetMenu;
			// The counter starts at mTimeOutGetMenu and is decremented before each test, so 5
			// allows 4 empty waits before any data arrives. After data it is reset to mTimeOut,
			// which allows 59 more empty waits. A start of 1 skips the loop and reports
			// FlowTimedOut; a start of 0 or less skips it and leaves "Error".
			while (--lTimeOutGetMenu > 0)
			{
				ByteArray lDataReceived = new ByteArray(lTCPCommunication.WaitDataFromChannels());
				if  (lDataReceived.getLength() > 0)
				{
					// Any received data restarts the countdown with the full timeout
					lTimeOutGetMenu = mTimeOut;

					if (lTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
					}
					else if (lTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
					}
					else if (lTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
					}
					else if (lTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);

						//Parse data received:
						DeviceRequest lDeviceRequest = new DeviceRequest(lDataReceived.getText());
						mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + lDeviceRequest.getRequestID() , true, 0);
						FlowManagerEventArgs anEventArgs;
						DeviceResponse lDeviceResponse;
						if (lDeviceRequest.getOutDeviceTarget().equals("CashierDisplay"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);

							anEventArgs = new FlowManagerEventArgs(this, lDataReceived.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireCashierDisplay(anEventArgs);

							String lInString = null;
							String lInValNum = null;
							String lInBool = null;
							if (lDeviceRequest.getCommand().equals("GetMenu"))
							{
								// Menu selections answered in sequence: "2", "2", "1", "2"
								if (NGetMenu == 0) {
									lInString = "2";
									NGetMenu++;
								} else if (NGetMenu == 1) {
									lInString = "2";
									NGetMenu++;
								} else if (NGetMenu == 2) {
									lInString = "1";  
									NGetMenu++;
								} else if (NGetMenu == 3) {
									lInString = "2";
									NGetMenu++;
								}
							}
							else if (lDeviceRequest.getCommand().equals("GetChar"))
							{
								// Answer with the SHA-256 hex digest of merchant password + unpredictable number
								String lSHA256merchantpassword = mMerchantPassword + lDeviceRequest.getUnpredictableNumber();
								java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
								md.update(lSHA256merchantpassword.getBytes("UTF-8"));
								byte[] digest = md.digest();
								StringBuffer sb = new StringBuffer();
								for (int i = 0; i < digest.length; i++) 
								{
									// Formatter treats a negative byte as unsigned, so every byte
									// gives two lowercase hex digits: -1 gives "ff" and 10 gives
									// "0a". The 32-byte digest becomes 64 characters.
									sb.append(String.format("%02x", digest[i]));
								}	
								lInValNum = sb.toString();
							}
							else if (lDeviceRequest.getCommand().equals("GetConfirmation"))
							{
								// This is read after fireCashierDisplay has run, so the value is
								// whatever the handlers left on the event args.
								lInBool = new Boolean(anEventArgs.getDeviceResponseInBoolean()).toString();
							}
							// The handlers' success flag sets all three result fields of the
							// response to the same value.
							if(anEventArgs.getSuccess())
							{
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(),  "Success",lDeviceRequest.getOutDeviceTarget(), "Success", lDeviceRequest.getInDeviceTarget(), "Success", lInString, lInValNum, lInBool);
							}
							else
							{
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(),  "Failure",lDeviceRequest.getOutDeviceTarget(), "Failure", lDeviceRequest.getInDeviceTarget(), "Failure", lInString, lInValNum, lInBool);
							}
							lTCPCommunication.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						else if (lDeviceRequest.getOutDeviceTarget().equals("CustomerDisplay"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
							//Raise event
							anEventArgs = new FlowManagerEventArgs(this, lDataReceived.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireCustomerDisplay(anEventArgs);
							// Targets other than CashierDisplay are answered with no input fields.
							// Only the handler's success flag decides the result.
							if(anEventArgs.getSuccess())
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Success", lDeviceRequest.getOutDeviceTarget(),  "Success", null, null, null, null, null);
							else
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Failure", lDeviceRequest.getOutDeviceTarget(),  "Failure", null, null, null, null, null);
							lTCPCommunication.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						else if (lDeviceRequest.getOutDeviceTarget().equals("Printer"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
							//Raise event
							anEventArgs = new FlowManagerEventArgs(this, lDataReceived.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							firePrinter(anEventArgs);
							if(anEventArgs.getSuccess())
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Success", lDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							else
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Failure", lDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							lTCPCommunication.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						else if (lDeviceRequest.getOutDeviceTarget().equals("JournalPrinter"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
							//Raise event
							anEventArgs = new FlowManagerEventArgs(this, lDataReceived.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireJournalPrinter(anEventArgs);
							if(anEventArgs.getSuccess())
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(),  "Success", lDeviceRequest.getOutDeviceTarget(),  "Success", null, null, null, null, null);
							else
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(),  "Failure", lDeviceRequest.getOutDeviceTarget(),  "Failure", null, null, null, null, null);
							lTCPCommunication.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						else if (lDeviceRequest.getOutDeviceTarget().equals("E-Journal"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
							//Raise event
							anEventArgs = new FlowManagerEventArgs(this, lDataReceived.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireEJournal(anEventArgs);
							if(anEventArgs.getSuccess())
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(),  "Success", lDeviceRequest.getOutDeviceTarget(),  "Success", null, null, null, null, null);
							else
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(),  "Failure", lDeviceRequest.getOutDeviceTarget(),  "Failure", null, null, null, null, null);
							lTCPCommunication.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						else if (lDeviceRequest.getOutDeviceTarget().equals("DeliveryBox"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
							//Raise event
							anEventArgs = new FlowManagerEventArgs(this, lDataReceived.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireDeliveryBox(anEventArgs);
							if(anEventArgs.getSuccess())
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(),  "Success", lDeviceRequest.getOutDeviceTarget(),  "Success", null, null, null, null, null);
							else
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(),  "Failure", lDeviceRequest.getOutDeviceTarget(),  "Failure" , null, null, null, null, null);
							lTCPCommunication.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						else 
						{
							// An unknown target is still answered on channel 1 like the others,
							// using the result from the unknown-target handlers.
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
							//Raise event
							anEventArgs = new FlowManagerEventArgs(this, lDataReceived.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireUnknown(anEventArgs);
							if(anEventArgs.getSuccess())
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(),  "Success", lDeviceRequest.getOutDeviceTarget(),  "Success", null, null, null, null, null);
							else
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(),  "Failure", lDeviceRequest.getOutDeviceTarget(),  "Failure", null, null, null, null, null);
							lTCPCommunication.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
					}
					else if (lTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
					}
					else if (lTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);

						// Only a channel 0 response ends the flow early. Its OverallResult becomes
						// the result of the whole flow.
						lOverallResult  = new ServiceResponse(lDataReceived.getText()).getOverallResult();
						break;
					}
					else if (lTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error)
					{
						// An Error status is only logged, and the loop keeps waiting until the
						// counter runs out.
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
					}
					else
					{
						mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
					}
				}
				// This is logged on every pass, including passes where no data arrived.
				mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(lTimeOutGetMenu).toString(), true, 0);
			}//While
			// Only running out of waits leaves the counter at exactly 0. The break on a channel 0
			// response leaves it positive, so the received result is kept.
			if (lTimeOutGetMenu == 0)
			{
				mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Flow has timed out", true, 2);
				lOverallResult = "FlowTimedOut";
			}
		}
		closeCommunicationChannel(lTCPCommunication);
		mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = " + lOverallResult, true, 2);
		// The returned response is built anew from the caller's workstation ID, the request ID and
		// the result, not returned as received.
		return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"+ 
                "<ServiceResponse WorkstationID=\"" + aWorkstationID + "\" RequestID=\"" + lRequestID+ "\" RequestType=\"StartMenu\" OverallResult=\""+lOverallResult+"\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n"+ 
                "</ServiceResponse>\r\n");
	}

	public final ServiceResponse StartRestartTerminalFlow(String aWorkstationID, LanguageCode aLanguageCode, PrinterStatus aPrinterStatus) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
	{
        // Calling toString on a null enum argument throws NullPointerException before the String
        // overload is reached.
        return StartRestartTerminalFlow(aWorkstationID, aLanguageCode.toString(), aPrinterStatus.toString());
	}

  /*
   * Runs service flows over two TCP channels. The service request and its response use channel 0.
   * Device requests arriving on channel 1 are passed to the fire* handlers, and each one is answered
   * on channel 1.
   */
	/**
	 * Tries RestartTerminal first. If that ends in a ValidationError, it drives a StartMenu
	 * session and answers the terminal's menu, character and confirmation requests. The result is
	 * FlowTimedOut, Error, ConnectionError or the terminal's OverallResult.
	 */
	public final ServiceResponse StartRestartTerminalFlow(String sWorkStationID, String sLoyaltyCardData, String sOperator) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
	{
		ServiceResponse sr = StartServiceFlow(sWorkStationID, ServiceRequestType.RestartTerminal.toString(), sLoyaltyCardData, "0", sOperator, "Extern");
		// Only a ValidationError from the RestartTerminal request goes on to the StartMenu
		// exchange below. Any other result from that first request is returned to the caller
		// unchanged.
		if (!ServiceResponseOverallResult.ValidationError.toString().equals(sr.getOverallResult())) 
		{
			return sr;
		}
		// A new connection is made for each flow, using the two configured ports in this order.
		TCPCommunication communication = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);
		// One request ID is taken per flow. The same ID is used in the StartMenu request and in
		// either locally built ServiceResponse, so the caller always sees the ID that was sent.
		int RequestID = GetNextRequestID();
		boolean bRet;
		mEP.WriteEvent(EventPad.EventType.Info, "Restart terminal started", true, 2);
		try 
		{
			communication.InitializeChannels();
		}
		catch (Exception ex)
		{
	        mEP.WriteEvent(EventPad.EventType.Info, "Restart terminal ended - Result = ConnectionError", true, 2);

			// When the channels cannot be opened, nothing is sent to the terminal. A
			// ConnectionError response is built locally with the same envelope as the normal
			// result.
			String xmlData = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
							 "<ServiceResponse WorkstationID=\"" + sWorkStationID + "\" RequestID=\"" + RequestID + 
							 "\" RequestType=\"StartMenu\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
							 "</ServiceResponse>\r\n";
			return new ServiceResponse(xmlData);
		}

		ServiceRequest menuRequest = new ServiceRequest(
									sWorkStationID, 
									new Integer(RequestID).toString(), 
									"StartMenu",
									sLoyaltyCardData,
									"0",
									sOperator,
									"Extern");

		ByteArray toBeSent = new ByteArray(menuRequest.getXMLData());
		bRet = communication.SendDataToChannel0(toBeSent.getValue());

		String Result = "Error";
		int lTimeOut = mTimeOutGetMenu;
		int DisplayClientUpdates = 0;

		// If the StartMenu request could not be sent, the loop is skipped and Result stays
		// "Error". The channels are still closed below.
		if (bRet == true)
		{
			// The wait budget is counted in passes through this loop, not in time units. Starting
			// from mTimeOutGetMenu = 5, the pre-decrement gives 4, 3, 2 and 1, so there are four
			// empty waits before the loop ends at 0.
			while ((--lTimeOut) > 0)
			{
				final ByteArray toReceive = new ByteArray(communication.WaitDataFromChannels());

				if (toReceive.getLength() > 0)
				{
					// Any data at all refills the budget to mTimeOut. The next check takes it to
					// 59, so after the last data there are 59 more empty waits before the flow
					// gives up.
					lTimeOut = mTimeOut ;
					if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
					}
					else
					{
						if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady)
						{
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
						}
						else
						{
							if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent)
							{
								mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
							}
							else
							{
								if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived)
								{
									mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);

									// A device request is parsed only in the
									// Channel1RequestReceived state. In every other state the
									// received text is either just logged or, on channel 0, read
									// as the final service response.
									final DeviceRequest deviceRequest = new DeviceRequest(toReceive.getText());

									mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + deviceRequest.getRequestID(), true, 0);

									Boolean Success;

									// Targets are matched with case-sensitive string equality. A
									// target that matches none of these still gets a reply, built
									// through fireUnknown.
									if (deviceRequest.getOutDeviceTarget().equals("CashierDisplay"))
									{
										mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);

										DeviceResponseInputType deviceResponseInputType = DeviceResponseInputType.None;

										final FlowManagerEventArgs args =
												new FlowManagerEventArgs(
														FlowManager.this,
														toReceive.getText(),
														null,
														null,
														deviceRequest,
														false,
                                                        deviceResponseInputType,
                                                        0,
                                                        "",
                                                        false);

										fireCashierDisplay(args);

										//Check if there is response
										Success = args.getSuccess();

										String Menu = null;

										String Char = null;

										String Confirmation = null;

										// Only GetMenu, GetChar and GetConfirmation fill an input
										// value. Any other command is answered with Menu, Char and
										// Confirmation all null.
										if (deviceRequest.getCommand().equals("GetMenu"))
										{
											// Successive menu requests are answered with a fixed sequence of selections
											if(DisplayClientUpdates == 0)
											{
												Menu = "2";
												DisplayClientUpdates++;
											}
											else if (DisplayClientUpdates == 1)
											{
												Menu = "2";
												DisplayClientUpdates++;
											}
											else if (DisplayClientUpdates == 2)
											{
												Menu = "1";
												DisplayClientUpdates++;
											}
											else if (DisplayClientUpdates == 3)
											{
												Menu = "6";
												DisplayClientUpdates++;
											}
										}										
										else
												if (deviceRequest.getCommand().equals("GetChar"))
												{
													// The digest input is the merchant password followed
													// directly by the terminal's unpredictable number.
													// It is hashed once with SHA-256 and no key, so it
													// is not an HMAC despite the name.
													String hmac_SHA_256 = mMerchantPassword + deviceRequest.getUnpredictableNumber();
													MessageDigest digest = MessageDigest.getInstance("SHA-256");

													digest.update(hmac_SHA_256.getBytes("UTF-8"));
													byte[] hash = digest.digest();

													StringBuffer hexString = new StringBuffer();			
													for(int i=0; i<hash.length; i++) 
													{
														// Formatter treats a negative byte as unsigned here,
														// so -1 becomes "ff". The 32-byte digest therefore
														// always gives 64 lowercase hex characters.
														hexString.append(String.format("%02x", hash[i]));
													}

													Char = hexString.toString();	
												}							
												else
														{
															if (deviceRequest.getCommand().equals("GetConfirmation"))
															{
																// The handler's boolean answer goes back as the text
																// "true" or "false".
																Boolean Conf = args.getDeviceResponseInBoolean();
																Confirmation = Conf.toString();
															}
														}

										// Only the CashierDisplay reply carries the input target,
										// input result and input values. The other targets below
										// answer with output fields only.
										DeviceResponse deviceResponse;
										if (Success == true)
										{
											deviceResponse = new DeviceResponse(
																	deviceRequest.getWorkstationID(),
																	deviceRequest.getRequestID(),
																	deviceRequest.getRequestType(),
																	"Success",
																	deviceRequest.getOutDeviceTarget(),
																	"Success",
																	deviceRequest.getInDeviceTarget(),
																	"Success",
																	Menu,
																	Char,
																	Confirmation
																	);
										}
										else
										{
											deviceResponse = new DeviceResponse(
																	deviceRequest.getWorkstationID(),
																	deviceRequest.getRequestID(),
																	deviceRequest.getRequestType(),
																	"Failure",
																	deviceRequest.getOutDeviceTarget(),
																	"Failure",
																	deviceRequest.getInDeviceTarget(),
																	"Failure",
																	Menu,
																	Char,
																	Confirmation															
																	);
										}
										communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
									}
									else
									{
										if (deviceRequest.getOutDeviceTarget().equals("CustomerDisplay"))
										{
											mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);

											final FlowManagerEventArgs args =
													new FlowManagerEventArgs(
															FlowManager.this,
															toReceive.getText(),
															null,
															null,
															deviceRequest,
															false,
				                                            DeviceResponseInputType.None,
				                                            0,
				                                            "",
				                                            false);

											fireCustomerDisplay(args);

											//Check if there is response
											Success = args.getSuccess();

											DeviceResponse deviceResponse;
											if (Success == true)
											{
												deviceResponse = new DeviceResponse(
																		deviceRequest.getWorkstationID(),
																		deviceRequest.getRequestID(),
																		deviceRequest.getRequestType(),
																		"Success",
																		deviceRequest.getOutDeviceTarget(),
																		"Success",
																		null,
																		null,
																		null,
																		null,
																		null
																		);
											}
											else
											{
												deviceResponse = new DeviceResponse(
																		deviceRequest.getWorkstationID(),
																		deviceRequest.getRequestID(),
																		deviceRequest.getRequestType(),
																		"Failure",
																		deviceRequest.getOutDeviceTarget(),
																		"Failure",
																		null,
																		null,
																		null,
																		null,
																		null
																		);
											}

											communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
										}
										else
										{
												if (deviceRequest.getOutDeviceTarget().equals("Printer"))
												{
													mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);

													final FlowManagerEventArgs args =
															new FlowManagerEventArgs(
																	FlowManager.this,
																	toReceive.getText(),
																	null,
																	null,
																	deviceRequest,
																	false,
						                                            DeviceResponseInputType.None,
						                                            0,
						                                            "",
						                                            false);

													firePrinter(args);

													//Check if there is response
													Success = args.getSuccess();	

													DeviceResponse deviceResponse;
													if (Success == true)
													{
														deviceResponse = new DeviceResponse(
																				deviceRequest.getWorkstationID(),
																				deviceRequest.getRequestID(),
																				deviceRequest.getRequestType(),
																				"Success",
																				deviceRequest.getOutDeviceTarget(),
																				"Success",
																				null,
																				null,
																				null,
																				null,
																				null
																				);
													}
													else
													{
														deviceResponse = new DeviceResponse(
																				deviceRequest.getWorkstationID(),
																				deviceRequest.getRequestID(),
																				deviceRequest.getRequestType(),
																				"Failure",
																				deviceRequest.getOutDeviceTarget(),
																				"Failure",
																				null,
																				null,
																				null,
																				null,
																				null
																				);
													}

													communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
												}
												else
												{
													if (deviceRequest.getOutDeviceTarget().equals("JournalPrinter"))
													{
														mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);

														final FlowManagerEventArgs args =
																new FlowManagerEventArgs(
																		FlowManager.this,
																		toReceive.getText(),
																		null,
																		null,
																		deviceRequest,
																		false,
							                                            DeviceResponseInputType.None,
							                                            0,
							                                            "",
							                                            false);

														fireJournalPrinter(args);

														//Check if there is response
														Success = args.getSuccess();	

														DeviceResponse deviceResponse;
														if (Success == true)
														{
															deviceResponse = new DeviceResponse(
																					deviceRequest.getWorkstationID(),
																					deviceRequest.getRequestID(),
																					deviceRequest.getRequestType(),
																					"Success",
																					deviceRequest.getOutDeviceTarget(),
																					"Success",
																					null,
																					null,
																					null,
																					null,
																					null
																					);
														}
														else
														{
															deviceResponse = new DeviceResponse(
																					deviceRequest.getWorkstationID(),
																					deviceRequest.getRequestID(),
																					deviceRequest.getRequestType(),
																					"Failure",
																					deviceRequest.getOutDeviceTarget(),
																					"Failure",
																					null,
																					null,
																					null,
																					null,
																					null
																					);
														}

														communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
													}
													else
													{
														if (deviceRequest.getOutDeviceTarget().equals("E-Journal"))
														{
															mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);

															final FlowManagerEventArgs args =
																	new FlowManagerEventArgs(
																			FlowManager.this,
																			toReceive.getText(),
																			null,
																			null,
																			deviceRequest,
																			false,
								                                            DeviceResponseInputType.None,
								                                            0,
								                                            "",
								                                            false);

															fireEJournal(args);

															//Check if there is response
															Success = args.getSuccess();	

															DeviceResponse deviceResponse;
															if (Success == true)
															{
																deviceResponse = new DeviceResponse(
																						deviceRequest.getWorkstationID(),
																						deviceRequest.getRequestID(),
																						deviceRequest.getRequestType(),
																						"Success",
																						deviceRequest.getOutDeviceTarget(),
																						"Success",
																						null,
																						null,
																						null,
																						null,
																						null
																						);
															}
															else
															{
																deviceResponse = new DeviceResponse(
																						deviceRequest.getWorkstationID(),
																						deviceRequest.getRequestID(),
																						deviceRequest.getRequestType(),
																						"Failure",
																						deviceRequest.getOutDeviceTarget(),
																						"Failure",
																						null,
																						null,
																						null,
																						null,
																						null
																						);
															}

															communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
														}
														else
														{
															if (deviceRequest.getOutDeviceTarget().equals("DeliveryBox"))
															{
																mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);

																final FlowManagerEventArgs args =
																		new FlowManagerEventArgs(
																				FlowManager.this,
																				toReceive.getText(),
																				null,
																				null,
																				deviceRequest,
																				false,
									                                            DeviceResponseInputType.None,
									                                            0,
									                                            "",
									                                            false);

																fireDeliveryBox(args);

																//Check if there is response
																Success = args.getSuccess();	

																DeviceResponse deviceResponse;
																if (Success == true)
																{
																	deviceResponse = new DeviceResponse(
																							deviceRequest.getWorkstationID(),
																							deviceRequest.getRequestID(),
																							deviceRequest.getRequestType(),
																							"Success",
																							deviceRequest.getOutDeviceTarget(),
																							"Success",
																							null,
																							null,
																							null,
																							null,
																							null
																							);
																}
																else
																{
																	deviceResponse = new DeviceResponse(
																							deviceRequest.getWorkstationID(),
																							deviceRequest.getRequestID(),
																							deviceRequest.getRequestType(),
																							"Failure",
																							deviceRequest.getOutDeviceTarget(),
																							"Failure",
																							null,
																							null,
																							null,
																							null,
																							null
																							);
																}

																communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
															}
															else
															{
																mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);

																final FlowManagerEventArgs args =
																		new FlowManagerEventArgs(
																				FlowManager.this,
																				toReceive.getText(),
																				null,
																				null,
																				deviceRequest,
																				false,
									                                            DeviceResponseInputType.None,
									                                            0,
									                                            "",
									                                            false);

																fireUnknown(args);

																//Check if there is response
																Success = args.getSuccess();

																DeviceResponse deviceResponse;
																if (Success == true)
																{
																	deviceResponse = new DeviceResponse(
																							deviceRequest.getWorkstationID(),
																							deviceRequest.getRequestID(),
																							deviceRequest.getRequestType(),
																							"Success",
																							deviceRequest.getOutDeviceTarget(),
																							"Success",
																							null,
																							null,
																							null,
																							null,
																							null
																							);
																}
																else
																{
																	deviceResponse = new DeviceResponse(
																							deviceRequest.getWorkstationID(),
																							deviceRequest.getRequestID(),
																							deviceRequest.getRequestType(),
																							"Failure",
																							deviceRequest.getOutDeviceTarget(),
																							"Failure",
																							null,
																							null,
																							null,
																							null,
																							null
																							);
																}

																communication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
															}
														}
													}
												}							
										}
									}
								}
								else if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent)
								{
									mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
								}
								else 
								{	
									if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived)
									{
										mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);

										// The terminal's answer to StartMenu ends the flow, and
										// its OverallResult becomes the result returned to the
										// caller.
										final ServiceResponse serviceResponse = new ServiceResponse(toReceive.getText());
										Result = serviceResponse.getOverallResult();
										break;
									}
									else
										if (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error)
										{
											// An Error status is only logged. The loop keeps
											// waiting until a channel 0 response arrives or the
											// budget runs out.
											mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
										}
										else
										{
											mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
										}
								}						
							}
						}
					}
				}	
				// The remaining budget is logged on every pass, including passes where nothing was
				// received.
				mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(lTimeOut).toString(), true, 0);
			}			

			// Only running out of budget leaves lTimeOut at exactly 0. The break on a channel 0
			// response leaves it above 0, so that result is never replaced by FlowTimedOut.
			if (lTimeOut == 0)
			{
		        mEP.WriteEvent(EventPad.EventType.Info, "Restart terminal ended - Flow has timed out", true, 2);

				Result = "FlowTimedOut";
			}			
		}
		// The channels are closed after the loop on every path that opened them, whether the
		// result is success, timeout or send failure.
		closeCommunicationChannel(communication);

        mEP.WriteEvent(EventPad.EventType.Info, "Restart terminal ended - Result = " + Result, true, 2);

		// The caller gets a freshly built StartMenu ServiceResponse that carries only the overall
		// result. Any other content of the terminal's own response is not passed on.
		String xmlData = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
				 		"<ServiceResponse WorkstationID=\"" + sWorkStationID + "\" RequestID=\"" + RequestID + 
				 		"\" RequestType=\"StartMenu\" OverallResult=\"" + Result + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
				 		"</ServiceResponse>\r\n";
		return new ServiceResponse(xmlData);
	}

	/**
	 * Passes the enum values on in their string form to the String overload.
	 */
	public final ServiceResponse StartContactTMSFlow(String sWorkStationID, LanguageCode languageCode, PrinterStatus printerStatus) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
	{
		return StartContactTMSFlow(sWorkStationID, languageCode.toString(), printerStatus.toString());
	}

  /*
   * De "FlowManager" klasse voorziet in de OPI flows van CCV.
   */
   	/**
     * De me'thode "StartContactTMSFlow".
     * Doorloopt het menu van de terminal om contact met het TMS te maken.
     * 
     * @param workstationID    bevat de naam en/of id van de werkplek;
     * @param requestStartDate bevat de datum en tijd waarop deze request gestart wordt;
     * @param operatorID       bevat de id van de operator;
     * 
     * @return Het response dat door een ServiceResponse terug gegeven wordt.
     */
    public final ServiceResponse StartContactTMSFlow(String workstationID, String requestStartDate, String operatorID) throws IOException, 
    				NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException 
    {

    	ServiceRequest lServiceRequest;
    	DeviceRequest lDeviceRequest = null;
    	DeviceResponse lDeviceResponse = null;

    	// Both the ContactTMS request and the StartMenu request carry this 0.
    	int lSequenceNr = 0;  // Het sequence nummer is altijd 0

    	ServiceResponse lServiceResponse;
    	String lServiceResponseOverallResult;

    	int lRequestID;	

		String lServiceRequestType = "StartMenu";  
    	ByteArray lByteArray;
    	String lDeviceRequestCommand;
    	String lOperatorID = "Extern";

    	FlowManagerEventArgs lPrintReceiptEventArgs;
    	FlowManagerEventArgs lGetInputEventArgs;

    	 // The initial request uses the ContactTMS type. If it is turned down with a
    	 // ValidationError, the flow falls back to driving the terminal menu.
    	 lServiceResponse = StartServiceFlow(workstationID, ServiceRequestType.ContactTMS.toString(), requestStartDate, String.valueOf(lSequenceNr), operatorID, lOperatorID);

    	// Alleen bij een ValidationError wordt deze flow gestart, anders wordt het response direct terug gegeven
    	if (ServiceResponseOverallResult.ValidationError.toString().equals(lServiceResponse.getOverallResult()))
    	{
    		TCPCommunication myTCPCommunication;

        	myTCPCommunication = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);

        	lRequestID = GetNextRequestID();
        	mEP.WriteEvent(EventPad.EventType.Info, "Contact TMS started", true, 2);

	        try
	        {
	        	myTCPCommunication.InitializeChannels();  // Maak de verbindingen met de Typhoon gereed.
			}
	        catch (Exception ex) 
	        {
	        	mEP.WriteEvent(EventPad.EventType.Info, "Contact TMS ended - Result = ConnectionError", true, 2);  
	       		// The ConnectionError response carries the request ID just taken, even though no
	       		// request was sent. The method returns here, before the close further down.
	       		lServiceResponse = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + lRequestID + "\" RequestType=\"" + lServiceRequestType + "\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n</ServiceResponse>\r\n");
				return lServiceResponse;
			}

        	// The same start date, sequence number and operators are reused for the menu request.
        	// Only the request type changes to StartMenu.
        	lServiceRequest = new ServiceRequest(workstationID, new Integer(lRequestID).toString(), lServiceRequestType, requestStartDate, String.valueOf(lSequenceNr), operatorID, lOperatorID);

    		// This stays Error only when the request cannot be sent on channel 0. In that case the
    		// loop is skipped, but the channels are still closed below.
    		lServiceResponseOverallResult = "Error";
        	if (myTCPCommunication.SendDataToChannel0(new ByteArray(lServiceRequest.getXMLData()).getValue()))
        	{
        		boolean lContinue = true;
        		int lTimeOut = mTimeOutGetMenu;
        		int lGetMenu = 0;

        		while (lContinue)
        		{
        			// The counter drops before each wait, so a start value of 5 allows at most 4
        			// empty waits before the loop gives up. Any received data resets it to
        			// mTimeOut (60), which again allows 59 further empty waits.
        			lTimeOut = lTimeOut - 1;
    	        	if (lTimeOut <= 0)
    	        		break;

        			lByteArray = new ByteArray(myTCPCommunication.WaitDataFromChannels());
    	        	// An empty result means nothing arrived during this round. Such a round only
    	        	// uses up timeout and leaves lTimeOut unchanged.
    	        	if (lByteArray.getLength() > 0)
    	        	{
    	        		// Er is data ontvangen, de timeout begint opnieuw
    	        		lTimeOut = mTimeOut;

    	        		// The status after each wait shows what the received data is. A channel 1
    	        		// request must be answered. A channel 0 response ends the flow. The other
    	        		// statuses are only logged.
    	        		if (myTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle)
    	        		{
    	        			mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
    	        		}
    	        		else if (myTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady)
    	        		{
      	        			mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
    	        		}
    	        		else if (myTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent)
    	        		{
    	        			mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
    	       			}
    	        		else if (myTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived)
    	        		{
       	        			mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);
       	       				lDeviceRequest = new DeviceRequest(lByteArray.getText());  // Vanuit het Typhoon is een DeviceRequest ontvangen    	        			
       	       				mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + lDeviceRequest.getRequestID(), true, 0);
       	       				// Each target branch sends exactly one DeviceResponse on channel 1,
       	       				// Success or Failure, unknown targets included.
       	       				if (lDeviceRequest.getOutDeviceTarget().equals("CashierDisplay"))  // DeviceRequest voor het CashierDisplay
       	       				{
       	       					mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
       	       					lGetInputEventArgs = new FlowManagerEventArgs(this, lByteArray.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
       	       					fireCashierDisplay(lGetInputEventArgs);
       	       					lDeviceRequestCommand = lDeviceRequest.getCommand();
       	       					// At most one of these three is filled per request, depending on
       	       					// the command. The others go into the DeviceResponse as null.
       	       					String lMenuChoice = null;
       	       					String lPasswordHash = null;
       	       					String lConfirmation = null;
       	       					if (lDeviceRequestCommand.equals("GetMenu"))
       	       					{
       	       						// De menu keuzes worden in vaste volgorde doorlopen
       	       						if (lGetMenu == 0)
       	       						{
           	       						lMenuChoice =  "2";
       	       							lGetMenu = lGetMenu + 1;
       	       						}
       	       						else if (lGetMenu == 1)
       	       						{
           	       						lMenuChoice =  "2";
       	       							lGetMenu = lGetMenu + 1;
       	       						}
       	       						else if (lGetMenu == 2)
       	       						{
       	       							lGetMenu = lGetMenu + 1;
           	       						lMenuChoice =  "1";
       	       						}
       	       						else if (lGetMenu == 3)
       	       						{
       	       							lGetMenu = lGetMenu + 1;
       	       							lMenuChoice =  "3";
       	       						}
       	       						else
           	       					{
       	       							lMenuChoice =  null;
           	       					}
       	       					}
       	       					else if (lDeviceRequestCommand.equals("GetChar"))
       	       					{
       	       						// SHA-256 hash van het merchant password en het unpredictable number
       	       						String lPassword = String.valueOf(mMerchantPassword) + String.valueOf(lDeviceRequest.getUnpredictableNumber());
	       	       					MessageDigest lDigest = MessageDigest.getInstance("SHA-256");
	       	       					lDigest.update(lPassword.getBytes("UTF-8"));
	       	       					byte mBytes[] = lDigest.digest();
	       	       					StringBuffer lSB = new StringBuffer();
	       	       					// Each of the 32 digest bytes becomes two lowercase hex
	       	       					// characters, negative bytes included, so the hash is always
	       	       					// 64 characters long.
	       	       					for (int i = 0; i < mBytes.length; i++)
	       	       						lSB.append(String.format("%02x", mBytes[i]));
	       	       					lPasswordHash = lSB.toString();
       	       					}
       	       					else if (lDeviceRequestCommand.equals("GetConfirmation"))
       	       					{
       	       						// This reads the boolean that the CashierDisplay handler
       	       						// placed in the event args during fireCashierDisplay. It is
       	       						// sent as the text "true" or "false".
       	       						lConfirmation = String.valueOf(lGetInputEventArgs.getDeviceResponseInBoolean()).toString();
       	       					}

   	       						// The handler's success flag sets all three results in the
   	       						// response together, either all Success or all Failure.
   	       						if (lGetInputEventArgs.getSuccess())
   	       							lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Success", lDeviceRequest.getOutDeviceTarget(), "Success", lDeviceRequest.getInDeviceTarget(), "Success", lMenuChoice, lPasswordHash, lConfirmation);
   	       						else
   	       							lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Failure", lDeviceRequest.getOutDeviceTarget(), "Failure", lDeviceRequest.getInDeviceTarget(), "Failure", lMenuChoice, lPasswordHash, lConfirmation);

          		        			myTCPCommunication.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
       	       				}
       	       				else if (lDeviceRequest.getOutDeviceTarget().equals("CustomerDisplay"))  // DeviceRequest voor het CustomerDisplay aan de klant
       	       				{
       	       					mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
       	       					lGetInputEventArgs = new FlowManagerEventArgs(this, lByteArray.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
       	       					fireCustomerDisplay(lGetInputEventArgs);
	       	       				if (lGetInputEventArgs.getSuccess())
	   	       						lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Success", lDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
	   	       					else
	   	       						lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Failure", lDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
	   	       					myTCPCommunication.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
       	       				}
        	    	        else if (lDeviceRequest.getOutDeviceTarget().equals("Printer"))  // DeviceRequest voor de ticket printer
        	    	        {
       	       					mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
        	    	        	lPrintReceiptEventArgs = new FlowManagerEventArgs(this, lByteArray.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
        	    	        	firePrinter(lPrintReceiptEventArgs);
        	    	        	if (lPrintReceiptEventArgs.getSuccess())
       	       						lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Success", lDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
       	       					else
       	       						lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Failure", lDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
          		        		myTCPCommunication.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
        	    	        }
        	    	        else if (lDeviceRequest.getOutDeviceTarget().equals("JournalPrinter"))  // DeviceRequest voor de journaal printer
        	    	        {
       	       					mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
        	    	        	lPrintReceiptEventArgs = new FlowManagerEventArgs(this, lByteArray.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
        	    	        	fireJournalPrinter(lPrintReceiptEventArgs);
        	    	        	if (lPrintReceiptEventArgs.getSuccess())
       	       						lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Success", lDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
       	       					else
       	       						lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Failure", lDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
          		        		myTCPCommunication.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
        	    	        }
        	    	        else if (lDeviceRequest.getOutDeviceTarget().equals("E-Journal"))  // DeviceRequest voor E-Journal
        	    	        {
       	       					mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
        	    	        	lPrintReceiptEventArgs = new FlowManagerEventArgs(this, lByteArray.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
        	    	        	fireEJournal(lPrintReceiptEventArgs);
        	    	        	if (lPrintReceiptEventArgs.getSuccess())
       	       						lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Success", lDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
       	       					else
       	       						lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Failure", lDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
          		        		myTCPCommunication.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
        	    	        }
        	    	        else if (lDeviceRequest.getOutDeviceTarget().equals("DeliveryBox"))  // DeviceRequest voor de delivery box
        	    	        {
       	       					mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
        	    	        	lPrintReceiptEventArgs = new FlowManagerEventArgs(this, lByteArray.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
        	    	        	fireDeliveryBox(lPrintReceiptEventArgs);
        	    	        	if (lPrintReceiptEventArgs.getSuccess())
       	       						lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Success", lDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
       	       					else
       	       						lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Failure", lDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
          		        		myTCPCommunication.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
        	    	        }
        	    	        else
        	    	        {
       	       					// An unknown target is logged at a higher level. Its handler
       	       					// result still decides Success or Failure.
       	       					mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
        	    	        	lPrintReceiptEventArgs = new FlowManagerEventArgs(this, lByteArray.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
        	    	        	fireUnknown(lPrintReceiptEventArgs);
        	    	        	if (lPrintReceiptEventArgs.getSuccess())
       	       						lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Success", lDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
       	       					else
       	       						lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), lDeviceRequest.getRequestType(), "Failure", lDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
          		        		myTCPCommunication.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
        	    	        }

       	                }
	        	        else if (myTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent)
	        	        {
   	        				mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
 	        	        }
	        	        else if (myTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived)
	        	        {
    	        			mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);
    	        			// The terminal's ServiceResponse is parsed only for its OverallResult.
    	        			// Below, the returned response is rebuilt around that value, so its
    	        			// other content is dropped.
    	        			lServiceResponse = new ServiceResponse(lByteArray.getText());
    	        			lServiceResponseOverallResult = lServiceResponse.getOverallResult(); 
   	                        // This is the only way the loop ends without running down the timeout.
   	                        break;  // Hier wordt de loop gestopt !
	                    }
	        	        else
	        	        {
		                    if (myTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error)
		                    {
        	        			mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
		                    }
		                    else
		                    {
        	        			mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
		                    }
	        	        }
    	        	} // if (lByteArray.getLength() > 0)
        			mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(lTimeOut).toString(), true, 0);
                } // while
        		// A timeout always leaves the counter at exactly 0, because it is decremented from
        		// 1. A reply on channel 0 leaves it at mTimeOut, so that path never reports
        		// FlowTimedOut. A start value of 0 or lower would end the loop at -1, and the
        		// result would then stay Error.
        		if (lTimeOut == 0)
        		{
    				mEP.WriteEvent(EventPad.EventType.Info, "Contact TMS ended - Flow has timed out", true, 2);  
    				lServiceResponseOverallResult = "FlowTimedOut";
        		}
        	} // if (SendDataToChannel0)

        	// Sluit de verbindingen af.
			closeCommunicationChannel(myTCPCommunication);

			mEP.WriteEvent(EventPad.EventType.Info, "Contact TMS ended - Result = " +  lServiceResponseOverallResult, true, 2);  
       		// The caller always gets a StartMenu response with the caller's workstationID and this
       		// flow's request ID. OverallResult is Error, FlowTimedOut or the terminal's own
       		// result.
       		lServiceResponse = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + lRequestID + "\" RequestType=\"" + lServiceRequestType + "\" OverallResult=\"" + lServiceResponseOverallResult + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n</ServiceResponse>\r\n");

    	} // if (ValidationError)

    	return lServiceResponse;
    }

    /**
     * De me'thode "StartTestAllConnectionsFlow".
     * 
     * @param workstationID      bevat de naam en/of id van de werkplek;
     * @param languageCode       bevat de systeem taal;
     * @param printerStatus      bevat de printer status;
     * 
     * @return Het TestAllConnections response dat door een ServiceResponse terug gegeven wordt.
     */
    public final ServiceResponse StartTestAllConnectionsFlow(String workstationID, LanguageCode languageCode, PrinterStatus printerStatus) 
    		throws IOException,	NoSuchAlgorithmException, InterruptedException,	SAXException, ParserConfigurationException, TransformerException
    {
       // The enum values are passed on as their toString text.
       return this.StartTestAllConnectionsFlow(workstationID, languageCode.toString(), printerStatus.toString());
    }

	/**
	 * Increments before returning, so the first ID handed out is 1. GetCurrentRequestID reads the
	 * same value without advancing it.
	 */
	private int GetNextRequestID() {
		mRequestID++;
		return mRequestID;
	}

	private int GetCurrentRequestID() {
		return mRequestID;
	}	

	public final ServiceResponse StartTestAllConnectionsFlow(String workstationID,String cashierID,String sessionID) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException {
		ServiceResponse lResponseSurrogate = null;
		// The connection test only runs when this first flow reports ValidationError. Any other
		// overall result is handed straight back to the caller.
		lResponseSurrogate = StartServiceFlow(workstationID,ServiceRequestType.TestConnections.toString(),cashierID,"0",sessionID,"Extern");
		if (!ServiceResponseOverallResult.ValidationError.toString().equals(lResponseSurrogate.getOverallResult()))
			return lResponseSurrogate;

		TCPCommunication mTCP = null;

		String lOverallResult = null;
		int lTimeOut = 0;		

		mTCP = new TCPCommunication(mIPAddress,mIPPort0b,mIPPort1b,mEP);

		// Taken before the channels open, so the ConnectionError reply and the final reply carry
		// the same ID as the request sent on channel 0.
		int lRequestID = GetNextRequestID();
		mEP.WriteEvent(EventPad.EventType.Info,"Test all connections started",true,2);
		try
		{
			mTCP.InitializeChannels();
		}
		catch (Exception e) {
			mEP.WriteEvent(EventPad.EventType.Info,"Test all connections ended - Result = ConnectionError",true,2);
			// The reply reports RequestType StartMenu even though the flow was entered as
			// TestConnections.
			return new ServiceResponse("<?xml version=\""+"1.0"+"\" encoding=\""+"UTF-8"+"\"?>\r\n<ServiceResponse WorkstationID=\""+workstationID+"\" RequestID=\""+lRequestID+"\" RequestType=\""+"StartMenu"+"\" OverallResult=\""+"ConnectionError"+"\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n</ServiceResponse>\r\n");
		}			

		ServiceRequest lServiceRequest = new ServiceRequest(workstationID,new Integer(lRequestID).toString(),"StartMenu",cashierID,"0",sessionID,"Extern");
		boolean lSendStatus = mTCP.SendDataToChannel0(new ByteArray(lServiceRequest.getXMLData()).getValue());
		// If the send fails, there is no waiting loop and the result is "Error".
		if (lSendStatus)
		{
			lOverallResult = "Error";
			int lTimeOutCounterGetMenu = 0;

			lTimeOut = mTimeOutGetMenu;
			// Pre-decrement: the loop ends when the counter hits 0. With mTimeOutGetMenu = 1 it
			// never runs and the flow reports FlowTimedOut. With 0 the counter drops to -1, the
			// loop is skipped, and the result stays "Error".
			while (--lTimeOut > 0)
			{
				ByteArray lDeviceReceiveBuffer = new ByteArray(mTCP.WaitDataFromChannels());

				// An empty buffer only uses up one wait. Any data, whatever the status, restores
				// the full mTimeOut budget, so 60 becomes 59 on the next check.
				if (lDeviceReceiveBuffer.getLength() > 0) {
					lTimeOut = mTimeOut;
					// The status is read after the wait, so it describes what the wait just
					// received.
					if (mTCP.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle) {
						mEP.WriteEvent(EventPad.EventType.Info,"TCPCommunicationStatus.Idle",true,0);
					}
					else if (mTCP.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady) {
						mEP.WriteEvent(EventPad.EventType.Info,"TCPCommunication.TCPCommunicationStatus.ChannelsReady",true,0);
					}
					else if (mTCP.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent) {
						mEP.WriteEvent(EventPad.EventType.Info,"TCPCommunicationStatus.Channel0RequestSent",true,0);
					}
					else if (mTCP.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived) {
						mEP.WriteEvent(EventPad.EventType.Info,"TCPCommunicationStatus.Channel1RequestReceived",true,0);
						DeviceRequest lDeviceRequest = new DeviceRequest(lDeviceReceiveBuffer.getText());
						mEP.WriteEvent(EventPad.EventType.Info,"RequestID = " + lDeviceRequest.getRequestID(),true,0);
						if (lDeviceRequest.getOutDeviceTarget().equals("CashierDisplay")) {
							mEP.WriteEvent(EventPad.EventType.Info,"Device request = CashierDisplay",true,0);
							FlowManagerEventArgs e = new FlowManagerEventArgs(this,lDeviceReceiveBuffer.getText(),null,null,lDeviceRequest,false,DeviceResponseInputType.None,0,"",false);
							fireCashierDisplay(e);
							String lDeviceResponseInString = null;
							String lDeviceResponseInBoolean = null;
							String lDeviceResponseInNumber = null;
							// GetMenu answers depend on how many times it has been asked in this
							// flow: calls 1 and 2 get "2", calls 3 to 5 get "1", and later calls
							// get no number.
							if (lDeviceRequest.getCommand().equals("GetMenu")) {
								if (lTimeOutCounterGetMenu == 0) 
									lDeviceResponseInNumber = "2"; 
								else if (lTimeOutCounterGetMenu == 1)
									lDeviceResponseInNumber = "2"; 
								else if ((lTimeOutCounterGetMenu == 2) || (lTimeOutCounterGetMenu == 3) || (lTimeOutCounterGetMenu == 4))
									lDeviceResponseInNumber = "1";
								else
									lDeviceResponseInNumber = null;

								lTimeOutCounterGetMenu++;
							}
							else if (lDeviceRequest.getCommand().equals("GetChar")) {
							   // Answer with the SHA-256 hex digest of merchant password + unpredictable number
							   String lString = mMerchantPassword + lDeviceRequest.getUnpredictableNumber();
							   // The 32-byte digest becomes 64 lowercase hex characters. %02x
							   // prints a negative byte such as -1 as "ff", so each byte always
							   // gives two characters.
							   MessageDigest lHASH = MessageDigest.getInstance("SHA-256");
							   // UTF-8 is fixed so the same password and number always hash to the
							   // same bytes regardless of platform default.
							   lHASH.update(lString.getBytes("UTF-8"));
							   byte[] lHASHBytes = lHASH.digest();

							   StringBuffer sb = new StringBuffer();
							   for (int i = 0; i < lHASHBytes.length; i++)
							       sb.append(String.format("%02x",lHASHBytes[i]));
							   lDeviceResponseInString = sb.toString();
							}
							else if (lDeviceRequest.getCommand().equals("GetConfirmation")) {
								// Read after fireCashierDisplay, so a listener can set the
								// confirmation value in e before the reply is built.
								lDeviceResponseInBoolean = new Boolean(e.getDeviceResponseInBoolean()).toString();
							}
							DeviceResponse lDeviceResponse; 
							// The listener's outcome in e chooses Success or Failure. The computed
							// number, string or boolean is sent in either case.
							if (e.getSuccess()) {
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
									lDeviceRequest.getRequestID(),
									lDeviceRequest.getRequestType(),
									"Success",
									lDeviceRequest.getOutDeviceTarget(),
									"Success",
									lDeviceRequest.getInDeviceTarget(),
									"Success",
									lDeviceResponseInNumber,
									lDeviceResponseInString,
									lDeviceResponseInBoolean);
							}
							else {
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
									lDeviceRequest.getRequestID(),
									lDeviceRequest.getRequestType(),
									"Failure",
									lDeviceRequest.getOutDeviceTarget(),
									"Failure",
									lDeviceRequest.getInDeviceTarget(),
									"Failure",
									lDeviceResponseInNumber,
									lDeviceResponseInString,
									lDeviceResponseInBoolean);
							}
							// Every device request gets exactly one reply on channel 1, whichever
							// target branch handled it.
							mTCP.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						else if (lDeviceRequest.getOutDeviceTarget().equals("CustomerDisplay")) {
							mEP.WriteEvent(EventPad.EventType.Info,"Device request = CustomerDisplay",true,0);
							FlowManagerEventArgs e = new FlowManagerEventArgs(this,lDeviceReceiveBuffer.getText(),null,null,lDeviceRequest,false,DeviceResponseInputType.None,0,"",false);
							fireCustomerDisplay(e);
							DeviceResponse lDeviceResponse;
							if (e.getSuccess()) {
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
									lDeviceRequest.getRequestID(),
									lDeviceRequest.getRequestType(),
									"Success",
									lDeviceRequest.getOutDeviceTarget(),
									"Success",
									null,
									null,
									null,
									null,
									null);
							}
							else {
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
									lDeviceRequest.getRequestID(),
									lDeviceRequest.getRequestType(),
									"Failure",
									lDeviceRequest.getOutDeviceTarget(),
									"Failure",
									null,
									null,
									null,
									null,
									null);
							}
							mTCP.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						else if (lDeviceRequest.getOutDeviceTarget().equals("Printer")) {
							mEP.WriteEvent(EventPad.EventType.Info,"Device request = Printer",true,0);
							FlowManagerEventArgs e = new FlowManagerEventArgs(this,lDeviceReceiveBuffer.getText(),null,null,lDeviceRequest,false,DeviceResponseInputType.None,0,"",false);
							firePrinter(e);
							DeviceResponse lDeviceResponse;
							if (e.getSuccess()) {
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
									lDeviceRequest.getRequestID(),
									lDeviceRequest.getRequestType(),
									"Success",
									lDeviceRequest.getOutDeviceTarget(),
									"Success",
									null,
									null,
									null,
									null,
									null);
							}
							else {
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
									lDeviceRequest.getRequestID(),
									lDeviceRequest.getRequestType(),
									"Failure",
									lDeviceRequest.getOutDeviceTarget(),
									"Failure",
									null,
									null,
									null,
									null,
									null);
							}
							mTCP.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						else if (lDeviceRequest.getOutDeviceTarget().equals("JournalPrinter")) {
							mEP.WriteEvent(EventPad.EventType.Info,"Device request = JournalPrinter",true,0);
							FlowManagerEventArgs e = new FlowManagerEventArgs(this,lDeviceReceiveBuffer.getText(),null,null,lDeviceRequest,false,DeviceResponseInputType.None,0,"",false);
							fireJournalPrinter(e);
							DeviceResponse lDeviceResponse;
							if (e.getSuccess()) {
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
									lDeviceRequest.getRequestID(),
									lDeviceRequest.getRequestType(),
									"Success",
									lDeviceRequest.getOutDeviceTarget(),
									"Success",
									null,
									null,
									null,
									null,
									null);
							}
							else {
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
									lDeviceRequest.getRequestID(),
									lDeviceRequest.getRequestType(),
									"Failure",
									lDeviceRequest.getOutDeviceTarget(),
									"Failure",
									null,
									null,
									null,
									null,
									null);
							}
							mTCP.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}							
						else if (lDeviceRequest.getOutDeviceTarget().equals("E-Journal")) {
							mEP.WriteEvent(EventPad.EventType.Info,"Device request = E-Journal",true,0);
							FlowManagerEventArgs e = new FlowManagerEventArgs(this,lDeviceReceiveBuffer.getText(),null,null,lDeviceRequest,false,DeviceResponseInputType.None,0,"",false);
							fireEJournal(e);
							DeviceResponse lDeviceResponse;
							if (e.getSuccess()) {
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
									lDeviceRequest.getRequestID(),
									lDeviceRequest.getRequestType(),
									"Success",
									lDeviceRequest.getOutDeviceTarget(),
									"Success",
									null,
									null,
									null,
									null,
									null);
							}
							else {
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
									lDeviceRequest.getRequestID(),
									lDeviceRequest.getRequestType(),
									"Failure",
									lDeviceRequest.getOutDeviceTarget(),
									"Failure",
									null,
									null,
									null,
									null,
									null);
							}
							mTCP.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}							
						else if (lDeviceRequest.getOutDeviceTarget().equals("DeliveryBox")) {
							mEP.WriteEvent(EventPad.EventType.Info,"Device request = DeliveryBox",true,0);
							FlowManagerEventArgs e = new FlowManagerEventArgs(this,lDeviceReceiveBuffer.getText(),null,null,lDeviceRequest,false,DeviceResponseInputType.None,0,"",false);
							fireDeliveryBox(e);
							DeviceResponse lDeviceResponse;
							if (e.getSuccess()) {
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
									lDeviceRequest.getRequestID(),
									lDeviceRequest.getRequestType(),
									"Success",
									lDeviceRequest.getOutDeviceTarget(),
									"Success",
									null,
									null,
									null,
									null,
									null);
							}
							else {
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
									lDeviceRequest.getRequestID(),
									lDeviceRequest.getRequestType(),
									"Failure",
									lDeviceRequest.getOutDeviceTarget(),
									"Failure",
									null,
									null,
									null,
									null,
									null);
							}
							mTCP.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						else {
							// Unknown targets are logged at level 2 and still answered, with
							// Success or Failure taken from the listener's result.
							mEP.WriteEvent(EventPad.EventType.Info,"Device request = Unknown",true,2);
							FlowManagerEventArgs e = new FlowManagerEventArgs(this,lDeviceReceiveBuffer.getText(),null,null,lDeviceRequest,false,DeviceResponseInputType.None,0,"",false);
							fireUnknown(e);
							DeviceResponse lDeviceResponse;
							if (e.getSuccess()) {
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
									lDeviceRequest.getRequestID(),
									lDeviceRequest.getRequestType(),
									"Success",
									lDeviceRequest.getOutDeviceTarget(),
									"Success",
									null,
									null,
									null,
									null,
									null);
							}
							else {
								lDeviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(),
									lDeviceRequest.getRequestID(),
									lDeviceRequest.getRequestType(),
									"Failure",
									lDeviceRequest.getOutDeviceTarget(),
									"Failure",
									null,
									null,
									null,
									null,
									null);
							}
							mTCP.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
					}
					else if (mTCP.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent) {
						mEP.WriteEvent(EventPad.EventType.Info,"TCPCommunicationStatus.Channel1ResponseSent",true,0);
					}
					else if (mTCP.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived) {
						mEP.WriteEvent(EventPad.EventType.Info,"TCPCommunicationStatus.Channel0ResponseReceived",true,0);
						// The terminal's response on channel 0 ends the flow, and its overall
						// result becomes the flow's result.
						ServiceResponse lServiceResponse = new ServiceResponse(lDeviceReceiveBuffer.getText());
						lOverallResult = lServiceResponse.getOverallResult();
						// Leaving by break keeps lTimeOut above 0, so the timeout check below does
						// not overwrite this result.
						break;
					}
					else if (mTCP.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error) {
						// An Error status does not end the loop. Because data arrived, the budget
						// is reset and waiting continues.
						mEP.WriteEvent(EventPad.EventType.Info,"TCPCommunicationStatus.Error",true,2);
					}
					else {
						mEP.WriteEvent(EventPad.EventType.Error,"Unknown error (OPIFlow)",true,2);
					}
				}
				mEP.WriteEvent(EventPad.EventType.Info,"OPIFlow lTimeOut = " + new Integer(lTimeOut).toString(),true,0);
			}

			// Reached with 0 only when the budget ran out, because the break path always leaves a
			// positive value.
			if (lTimeOut == 0) {
				mEP.WriteEvent(EventPad.EventType.Info,"Test all connections ended - Flow has timed out",true,2);
				lOverallResult = "FlowTimedOut";
			}

		}
		else {
			lOverallResult = "Error";
		}

	    // Runs after both the send-success and send-failure paths.
	    closeCommunicationChannel(mTCP);
		mEP.WriteEvent(EventPad.EventType.Info,"Test all connections ended - Result = " + lOverallResult,true,2);
		// RequestID is the one sent on channel 0, and RequestType is always reported as StartMenu.
		return new ServiceResponse("<?xml version=\""+"1.0"+"\" encoding=\""+"UTF-8"+"\"?>\r\n<ServiceResponse WorkstationID=\""+workstationID+"\" RequestID=\""+lRequestID+"\" RequestType=\""+"StartMenu"+"\" OverallResult=\""+lOverallResult+"\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n</ServiceResponse>\r\n");
	}

	/**
	 * Maps the listener's result in e to a DeviceResponse. For an unsuccessful e, every target
	 * result is Failure and no input is sent.
	 */
	private DeviceResponse getDeviceResponse(DeviceRequest pDeviceRequest,FlowManagerEventArgs e) throws TransformerException, ParserConfigurationException {
    	DeviceResponse lDeviceResponse = null;
		if (e.getSuccess()) {
			// For None, only the output device is reported. The input device fields stay empty.
			if (e.getDeviceResponseInputType() == DeviceResponseInputType.None) {
				lDeviceResponse = new DeviceResponse(pDeviceRequest.getWorkstationID(),
						pDeviceRequest.getRequestID(),
						pDeviceRequest.getRequestType(),
						"Success",
						pDeviceRequest.getOutDeviceTarget(),
						"Success",
						null,
						null,
						null,
						null,
						null);
			}
			else if (e.getDeviceResponseInputType() == DeviceResponseInputType.Failure) {
				// Output succeeded but input failed, so the input device is named with result
				// Failure and carries no value.
				lDeviceResponse = new DeviceResponse(pDeviceRequest.getWorkstationID(),
						pDeviceRequest.getRequestID(),
						pDeviceRequest.getRequestType(),
						"Success",
						pDeviceRequest.getOutDeviceTarget(),
						"Success",
						pDeviceRequest.getInDeviceTarget(),
						"Failure",
						null,
						null,
						null);
			}
			else if (e.getDeviceResponseInputType() == DeviceResponseInputType.Number) {
				// The number slot is filled from e.getDeviceResponseInString(), so listeners
				// supply numeric input as a string.
				lDeviceResponse  = new DeviceResponse(pDeviceRequest.getWorkstationID(),
						pDeviceRequest.getRequestID(),
						pDeviceRequest.getRequestType(),
						"Success",
						pDeviceRequest.getOutDeviceTarget(),
						"Success",
						pDeviceRequest.getInDeviceTarget(),
						"Success",
						e.getDeviceResponseInString(),
						null,
						null);
			}			
			else if (e.getDeviceResponseInputType() == DeviceResponseInputType.String) {
				lDeviceResponse = new DeviceResponse(pDeviceRequest.getWorkstationID(),
						pDeviceRequest.getRequestID(),
						pDeviceRequest.getRequestType(),
						"Success",
						pDeviceRequest.getOutDeviceTarget(),
						"Success",
						pDeviceRequest.getInDeviceTarget(),
						"Success",
						null,
						e.getDeviceResponseInString(),
						null);
			}			
			else if (e.getDeviceResponseInputType() == DeviceResponseInputType.Boolean) {
				// The boolean is sent as "true" or "false".
				lDeviceResponse = new DeviceResponse(pDeviceRequest.getWorkstationID(),
						pDeviceRequest.getRequestID(),
						pDeviceRequest.getRequestType(),
						"Success",
						pDeviceRequest.getOutDeviceTarget(),
						"Success",
						pDeviceRequest.getInDeviceTarget(),
						"Success",
						null,
						null,
						new Boolean(e.getDeviceResponseInBoolean()).toString());
			}			
		}
		else {
			lDeviceResponse = new DeviceResponse(pDeviceRequest.getWorkstationID(),
					pDeviceRequest.getRequestID(),
					pDeviceRequest.getRequestType(),
					"Failure",
					pDeviceRequest.getOutDeviceTarget(),
					"Failure",
					null,
					null,
					null,
					null,
					null);
		}
		// Returns null for a successful e whose input type matches none of the branches above.
		return lDeviceResponse;		
	}	

	/**
	 * Accepts null. A failure while closing is only printed, so it never replaces the flow's
	 * result.
	 */
	private void closeCommunicationChannel(TCPCommunication pCommunication) {
		if (pCommunication != null) {
			try {
				pCommunication.CloseChannels();				
			} catch (Exception e3) {
        		System.out.println("Nok");
			}
		}		
	}
}
