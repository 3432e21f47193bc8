package GALTADEX.OPI;
import GALTADEX.OPI.Message.CardServiceRequestType;
import GALTADEX.OPI.Message.CardServiceResponse;
import GALTADEX.OPI.Message.Currency;
import GALTADEX.OPI.Message.EJournalStatus;
import GALTADEX.OPI.Message.JournalPrinterStatus;
import GALTADEX.OPI.Message.LanguageCode;
import GALTADEX.OPI.Message.PrinterStatus;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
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
   */
  private static int mRequestID = 0;
  private EventPad mEP;
  private String mIPAddress;
  private int mIPPort0a;
  private int mIPPort0b;
  private int mIPPort1a;
  private int mIPPort1b;
  /**
   * Always overwritten by InitializeFlowManager. The initializer value matches the floor enforced
   * there.
   */
  private int mTimeOut = 60;
  private int mTimeOutInitialDeviceRequest = 10;
  private int mTimeOutGetStatus = 5;
  private int mTimeOutGetMenu = 5;
  private String mMerchantPassword = "99999";
  private boolean mAbortRequested = false;
  private boolean mAbortProcessed = false;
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

}
