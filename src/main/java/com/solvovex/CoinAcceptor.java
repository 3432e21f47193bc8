package com.solvovex;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.solvovex.cashKeeper.ControllerCashKeeper;
import com.solvovex.cashKeeper.TransactionParametersCashKeeper;
import com.solvovex.renvovex.ControllerRenvovex;
import com.solvovex.renvovex.PreferenceManagerRenvovex;
import com.solvovex.cashspeed.ManagerCashSpeed;
import com.solvovex.cashspeed.PreferenceManagerCashspeed;
import com.solvovex.glory.ControllerGlory;
import com.solvovex.glory.DenominationGlory;
import com.solvovex.glory.PreferenceManagerGlory;
import com.solvovex.payment.TransactionParameters;
import com.solvovex.utility.CoinAcceptorModel;
import com.solvovex.utility.CoinAcceptorTypeConstant;
import com.solvovex.utility.broadcast.BroadcastUtility;
import com.solvovex.utility.cash.Currency;
import com.solvovex.utility.cash.Denomination;
import com.solvovex.utility.cash.Stacker;
import com.solvovex.utility.cash.StackerCollect;
import com.solvovex.utility.preference.ReadWritePreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CoinAcceptor class
 * the main class of this librairie. this class make the liaison to difference hardware folder and allow to manage with normalize function all of hardware
 */
public class CoinAcceptor {

    /**
     * context use by the librairie
     */
    private final Context ctx;
    /**
     * type of solvovex-coin acceptor use
     */
    private final CoinAcceptorTypeConstant typeOfCoinAcceptor;
    /**
     * Class who get all type of coin acceptor and their possible hardware
     */
    private CoinAcceptorModel modelTypeCoinAcceptor;
    /**
     * handler for cashspeed solvovex
     */
    private HandlerCashSpeedEvvador handlerCashSpeedEvvador;
    /**
     * handler which use to get all event from glory solvovex and broadcast them with the callback HandlerCoinAcceptor
     */
    private HandlerGlory glory;
    /**
     * manage by costume the glory's solvovex and all the use of it
     */
    private ControllerGlory controllerGlory;
    /**
     * handler which initialize the call back for renvovex solvovex
     */
    private HandlerRenvovex renvovex;
    /**
     * handler which initialize for cashKeeper solvovex
     */
    private HandlerCashKeeperEvvador handlerCashKeeperEvvador;
    /**
     * manage by costume the renvovex's solvovex and all the use of it
     */
    private ControllerRenvovex controllerRenvovex;
    private ControllerCashKeeper controllerCashKeeper;

    private ManagerCashSpeed controllerCashSpeed;
    /**
     * preference saved for every cash acceptor
     */
    private ReadWritePreference readWritePreference;
    /**
     * list of piece which need to be forbidden
     */
    private List<Denomination> listPieceToBan = new ArrayList<>();

    private String userConnected;

    private BroadcastUtility broadcastUtility;

    private List<Stacker> stackers;

    private Currency currency;

    private StackerCollect[] stackerCollect;

    private final String TAG = "CoinAcceptor";

    /**
     * Constructor of CoinAcceptor class
     *
     * @param ctx          the activity context
     * @param dataToConnect Json object that need to be send with connection paramester
     *                     MOBILE_COIN_ACCEPTOR_PROPERTIES: {
     *                     CURRENCY:'PHP',
     *                     MODEL_COIN_ACCEPTOR:'',
     *                     CA_IP:'192.168.1.80',
     *                     CA_PORT:'3570',
     *                     USERNAME:'<username>',
     *                     PASSWORD:'<password>',
     *                     CA_SERIAL_PORT:'/dev/ttyM1',
     *                     BAUDRATE:'9600'
     *                     }
     * @param acceptorListener HandlerCoinAcceptor for know the event of solvovex (glory)
     */
    public CoinAcceptor(Context ctx, JSONObject dataToConnect, HandlerCoinAcceptor acceptorListener, CoinAcceptorTypeConstant coinAcceptorType) {
        this.ctx = ctx;
        // Every hardware handler forwards its events through this one Handler, which wraps the
        // caller's listener.
        final Handler handlerReceiver = new Handler(acceptorListener);
        this.typeOfCoinAcceptor = coinAcceptorType;

        // Placeholder reader used to get the model from dataToConnect. GLORY, RENVOVEX and
        // CASHSPEED replace it, while CashKeeper keeps it for the IP and port.
        readWritePreference = new ReadWritePreference(dataToConnect) {
            @Override
            public void getAllPreferences() {
            }
        };

        // The branch follows the model in dataToConnect, but the other methods switch on
        // coinAcceptorType. Both must name the same kind, otherwise the controller those methods
        // reach is null.
        CoinAcceptorTypeConstant modelType = CoinAcceptorTypeConstant.fromModel(readWritePreference.getModelTypeCoinAcceptor());
        // unknown model: nothing is initialised
        if (modelType != null) {
            switch (modelType){
                case GLORY:
                    glory = new HandlerGlory(handlerReceiver);
                    controllerGlory = new ControllerGlory(ctx, new Handler(glory), dataToConnect);
                    this.readWritePreference = controllerGlory.getPreferenceManagerGlory();
                    this.modelTypeCoinAcceptor = readWritePreference.getModelTypeCoinAcceptor();
                    // Filled in place, so a list returned earlier by getListPieceToBan shows the
                    // stored bans.
                    this.listPieceToBan.clear();
                    this.listPieceToBan.addAll(((PreferenceManagerGlory)readWritePreference).getListPieceToBan());
                    break;
                case RENVOVEX:
                    modelTypeCoinAcceptor = CoinAcceptorModel.RENVOVEX_1F;
                    readWritePreference = new PreferenceManagerRenvovex(dataToConnect);
                    userConnected = readWritePreference.getUserConnected();
                    this.renvovex = new HandlerRenvovex(handlerReceiver);
                    // Integer.valueOf throws NumberFormatException when the stored port is not a
                    // plain integer.
                    controllerRenvovex = new ControllerRenvovex(ctx, readWritePreference.getIpServerAddress(), Integer.valueOf(readWritePreference.getPortServerAddress()), userConnected, coinAcceptorType, new Handler(renvovex), (PreferenceManagerRenvovex) readWritePreference);
                    break;
                case CashKeeper:
                    modelTypeCoinAcceptor = CoinAcceptorModel.CashKeeper_CK900;
                    this.handlerCashKeeperEvvador = new HandlerCashKeeperEvvador(handlerReceiver);
                    // The port must parse as an integer here too.
                    controllerCashKeeper = new ControllerCashKeeper(ctx, this.readWritePreference.getIpServerAddress(), Integer.valueOf(readWritePreference.getPortServerAddress()), handlerCashKeeperEvvador);
                    break;
                case CASHSPEED:
                    modelTypeCoinAcceptor = CoinAcceptorModel.Cashspeed;
                    this.readWritePreference = new PreferenceManagerCashspeed(dataToConnect);
                     this.handlerCashSpeedEvvador = new HandlerCashSpeedEvvador(handlerReceiver);
                    this.controllerCashSpeed = new ManagerCashSpeed(ctx, (PreferenceManagerCashspeed) readWritePreference, handlerCashSpeedEvvador);
                    break;
                default:
                    break;
            }

            currency = readWritePreference.getCurrency();
            // Sets the default currency on the passed enum constant itself, so every user of that
            // constant sees it.
            coinAcceptorType.setDefaultCurrency(currency);
            stackers =  modelTypeCoinAcceptor.getStackers();
            stackerCollect = modelTypeCoinAcceptor.getStackerCollect();
        }
    }

    /**
     * Method use to get the list of piece to ban
     * @return list of piece which was forbid
     */
    public List<Denomination> getListPieceToBan(){
        // Returns the live list. setListPieceToBan replaces it, so a list obtained earlier stops
        // tracking later changes.
        return listPieceToBan;
    }

    /**
     * getter of currency use by stacker
     * @return object Currency
     */
    public Currency getCurrency(){
        return this.currency;
    }

    /**
     * getter of stacker
     * @return list of stacker
     */
    public List<Stacker> getStackers(){
        return this.stackers;
    }

    /**
     * Print all informations for connect solvovex
     * @param currency the type of currency that solvovex manage
     * @param modelCoinAcceptor model of coin acceptor
     * @param portCom serial use for connection to the solvovex if it's an USB connection
     * @param login login use for connection to the solvovex
     * @param password password use for connection to the solvovex
     * @param ipAddress ip adress for connection to the solvovex
     * @return JSONObject of value set for connection to the solvovex
     * @throws JSONException possibility of error in the setting value
     */
    public static JSONObject setConnectionParameters(String currency, String portCom, String login, CoinAcceptorModel modelCoinAcceptor, String password, String ipAddress) throws JSONException {
        return ReadWritePreference.createPreference(currency, portCom, login, modelCoinAcceptor, password, ipAddress);
    }

    /**
     * Change the user connected to the solvovex
     * @param user user name of the connected user
     */
    public void setUserConnected(String user){
        // Only RENVOVEX keeps a connected user; other kinds ignore the call.
        switch (typeOfCoinAcceptor){
            case GLORY:
                break;
            case RENVOVEX:
                controllerRenvovex.setUserConnected(user);
        }
    }

    /**
     * Request collect value in the solvovex
     * @param value amount to be recuped and depose in stacker
     */
    public void collectRequest(Map<Denomination, Integer> value){
        switch (typeOfCoinAcceptor){
            case RENVOVEX:
                break;
            case GLORY:
                controllerGlory.collectRequest(value);
                break;
        }
    }

    /**
     * The recuperation's part of coin acceptor manually
     */
    public void collectVerificationRequest(){
        List<Denomination> listtoclear = new ArrayList<Denomination>();
        for (Stacker s :
                this.getStackers()) {
            // Only stackers flagged with an error are sent. With none flagged, an empty list is
            // still sent to the Glory controller.
            if (s.getHasErrorOccur()){
                listtoclear.add(s.getDenomination());
            }
        }
        switch (typeOfCoinAcceptor){
            case RENVOVEX:
                break;
            case GLORY:
                controllerGlory.collectVerificationRequest(listtoclear);
                break;
        }
    }

    /**
     * Get the total amount by calculating the amount into al stacker collect
     * @return amount
     */
    public float getValueInStackerCollect() {
        float total = 0;
        switch (typeOfCoinAcceptor){
            case GLORY:
                for (StackerCollect sc:
                        stackerCollect) {
                    total += sc.getTotalInStackerCollect();
                }
                // Float sums drift, so the total is rounded to cents: 3.456 gives 345.6, rint
                // gives 346, and the result is 3.46. rint rounds halves to even.
                total = (float) Math.rint(total*100f)/100f;
                break;
            case RENVOVEX:
                // The Renvovex amount is returned as the controller gives it, without rounding.
                total = controllerRenvovex.getAmountInserted();
                break;
                default:
                    break;
        }
        return total;
    }

    /**
     * Set and Get the preference of current solvovex
     * @return Json object de preference
     */
    public JSONObject getPreference(){
        return readWritePreference.getPreferences();
    }

    /**
     * Getter for the tablet view of the monnayeure use
     * @return view of control panel use by solvovex
     */
    public View getViewForControlPanel(){
        switch (typeOfCoinAcceptor) {
            case GLORY:
                return null;
            case RENVOVEX:
                // Only RENVOVEX has a control panel view; every other kind gets null.
                return (View) controllerRenvovex.getControlPanel().buildForAndroid();
                default: return null;
        }
    }

    /**
     * Methode use to know if solvovex is in idle mode
     * @return boolean if is in idle mode or not
     */
    public boolean isIdle() {
        switch (typeOfCoinAcceptor) {
            case GLORY:
                // Only a Glory can report idle; all other kinds answer false.
                return controllerGlory.getIsIdle();
                default:
                    return false;
        }
    }

    /**
     * method use for give the reference of the activity for renvovex solvovex
     * @param activity
     */
    public void setAndroidActivity(Activity activity){
        switch (typeOfCoinAcceptor) {
            case RENVOVEX:
                controllerRenvovex.setAdnroidActivity(activity);
                break;
            default:
                break;
        }
    }

    /**
     * Method which get list coin manage by selected coin acceptor
     *
     * @return List<Stacker>
     */
    public List<Stacker> getListDenominationManageByCoinAcceptor() {
        // Read from the model on each call, unlike getStackers, which returns the list fetched at
        // construction.
        return modelTypeCoinAcceptor.getStackers();
    }

    /**
     * Method which verify if coin acceptor is online
     *
     * @return Boolean : true if coin acceptor is online, false otherwise
     */
    public boolean coinAcceptorIsOnline() {
        // CASHSPEED, CashKeeper and any unlisted kind stay reported as online.
        boolean isOnline = true;
        switch (typeOfCoinAcceptor) {
            case GLORY:
                // For Glory this only checks that a controller was built, not that the device
                // answers.
                isOnline = (controllerGlory == null ? false : true);
                break;
            case RENVOVEX:
                isOnline = controllerRenvovex.isOnline();
                break;
            case CASHSPEED:
                break;
        }
        return isOnline;
    }

    /**
     * Getter verefying is an motion event is not an event in the solvovex
     * @param event motion event
     * @return true if it's an event in GUI of solvovex if not false
     */
    public boolean getMotionEventFromSolvovex(MotionEvent event){
        boolean isForSolvovex = false;
        switch (typeOfCoinAcceptor){
            case RENVOVEX:
                GestureDetector gestureDetector = (GestureDetector) controllerRenvovex.getControlPanel().getGestureDetector();
                // True when the Renvovex panel's gesture detector consumed the event; other kinds
                // always give false.
                isForSolvovex = gestureDetector.onTouchEvent(event);
        }
        return isForSolvovex;
    }

    /**
     * Setter for renvovex view, change the preference force capacity, force payment option and error detector activation
     * @param isForcePayement force payement for select to go the limit of masimum repartition before deposit it in casspot
     * @param maxCapacity fix the maximum number of coin per repartition per coin value before put them in cashspot
     * @param priority make the action of the solvovex give a greater priority to push or pull coin (0;1;2)
     * @return preference of renvovex solvovex
     */
    public JSONObject setPreferenceRenvovex(boolean isForcePayement, int maxCapacity, int priority){
        // The controller takes the flag as 1 or 0. Only usable with RENVOVEX; for other kinds
        // controllerRenvovex is null.
        controllerRenvovex.setWidgetparameter(isForcePayement? 1:0, maxCapacity, priority);
        return this.getPreference();
    }

    /**
     * Getter for get statut of coin acceptor
     */
    public void getStatusCoinAcceptor() {
        // Both Glory calls ignore any result here. getInventory sends the same request but checks
        // the Glory handler instead of the type.
        switch (typeOfCoinAcceptor) {
            case GLORY:
                controllerGlory.getStatus();
                break;
            case RENVOVEX:
                break;
            case CASHSPEED:
                break;
                default:
                    break;
        }
    }

    /**
     * Tells whether a touch belongs to the Renvovex widget; false for every other kind.
     */
    public boolean getIsWidgetEvent(MotionEvent event){
        switch (typeOfCoinAcceptor){
            case RENVOVEX:
                return controllerRenvovex.isWidgetEvent(event);
        }
        return false;
    }

    /**
     * Getter for type of solvovex use
     * @return CoinAcceptirTyperConstant
     */
    public CoinAcceptorTypeConstant getTypeCoinAcceptor() {
        return typeOfCoinAcceptor;
    }

    /**
     * Verification of solvovex use is a glory
     * @return boolean
     */
    public boolean isGlory() {
        // Depends on the model read from the preferences, not on typeOfCoinAcceptor. The methods
        // guarded by glory use the same test.
        return this.glory != null;
    }

    /**
     * Getter of the glory controller
     * @return the ControllerGlory, null if the solvovex is not a glory
     */
    public ControllerGlory getControllerGlory(){
        return controllerGlory;
    }

    /**
     * note the solvovex that the transition is finish and the transaction is recognise
     */
    public void acceptPayment() {
        // Does nothing when no Glory handler was created.
        if (this.glory != null)
            controllerGlory.acceptPayment();
    }

    /**
     * set the handler for get all event of solvovex use
     * @param handlerCoinAcceptor
     */
    public void setHandlerCoinAccpetor(HandlerCoinAcceptor handlerCoinAcceptor){
        // Each call wraps the listener in a new Handler.
        switch (typeOfCoinAcceptor){
            case GLORY:
                glory.setCallback(new Handler(handlerCoinAcceptor));
                break;
            case RENVOVEX:
                renvovex.setCallback(new Handler(handlerCoinAcceptor));
                break;
            case CashKeeper:
                handlerCashKeeperEvvador.setCallback(new Handler(handlerCoinAcceptor));
                break;
            case CASHSPEED:
                handlerCashSpeedEvvador.setCallback(new Handler(handlerCoinAcceptor));
                break;
                default:
                    break;
        }
    }

    /**
     * Paymente request from all type of pay peripherique
     * @param transactionParameters
     */
    public void payment(TransactionParameters transactionParameters) {
        switch (typeOfCoinAcceptor) {
            case GLORY:
                // Glory, Renvovex and CashKeeper receive only the amount; CashSpeed gets the full
                // parameters.
                controllerGlory.changeRequest(transactionParameters.getAmount());
                break;
            case RENVOVEX:
                controllerRenvovex.executePayTransaction(transactionParameters.getAmount());
                break;
            case CASHSPEED:
                controllerCashSpeed.payment(transactionParameters);
                break;
            case CashKeeper:
                TransactionParametersCashKeeper transactionParametersCashKeeper = new TransactionParametersCashKeeper(transactionParameters.getAmount());
                controllerCashKeeper.sendTransaction(transactionParametersCashKeeper);
                break;
        }
    }

    /**
     * rest to pay of the current payment, only with glory and renvovex
     */
    public float getRestToPay() {
        switch (typeOfCoinAcceptor){
            case GLORY:
                return controllerGlory.getRestToPay();
            case RENVOVEX:
                return controllerRenvovex.getRestToPay();
            default:
                // Kinds other than Glory and Renvovex always report 0.
                return 0f;
        }
    }

    /**
     * cancel fonction for stop the pay monnayeure in process
     */
    public void cancelPayment() {
        switch (typeOfCoinAcceptor){
            case RENVOVEX:
                break;
            case CashKeeper:
                // Only CashKeeper and Glory have a cancel request here.
                controllerCashKeeper.cancelTranasaction();
                break;
            case GLORY:
                controllerGlory.changeCancelRequest();
                break;
        }
    }

    /**
     * get the inventory information directly
     */
    public void getInventory() {
        if (this.glory != null) {
            controllerGlory.getStatus();
        }
    }

    /**
     * Deconnexion access of solvovex
     */
    public void deconnect() {
        switch (typeOfCoinAcceptor) {
            case GLORY:
                // Pairs with the registerEventRequest call in save_Device.
                controllerGlory.unregisterEventRequest();
                break;
            case RENVOVEX:
                controllerRenvovex.executeStop();
                break;
            case CASHSPEED:
                break;
        }
    }

    /**
     * fill the solvovex communication
     */
    public void fillCoinAcceptor() {
        if (this.glory != null) {
            this.controllerGlory.startReplenishmentFromEntranceRequest();
        }
    }

    /**
     * notify that the possibility of filling the solvovex will be complet in futur
     */
    public void endFillCoinAcceptor()
    {
        switch (typeOfCoinAcceptor){
            case RENVOVEX:
                break;
            case GLORY:
                // Sends the same request as terminateToFillCoinAcceptor, but is chosen by
                // typeOfCoinAcceptor rather than by the Glory handler.
                this.controllerGlory.endReplenishmentFromEntranceRequest();
                break;
        }
    }

    /**
     * Message confirm
     */
    public void terminateToFillCoinAcceptor() {
        if (this.glory != null) {
            controllerGlory.endReplenishmentFromEntranceRequest();
        }
    }

    /**
     * Prohibit shipping notes in the solvovex. A broadcast receiver is registered to receive the pieces to ban
     * @param listDenominationToBan list piece to be deactivation
     */
    public void prohibitCoins(List<Denomination> listDenominationToBan) {
        switch (typeOfCoinAcceptor){
            case RENVOVEX:
                break;
            case GLORY:
                // Each call unregisters any earlier receiver and registers a new one.
                // setListPieceToBan unregisters the one held at that time.
                unregisterPieceToBanReceiver();
                broadcastUtility = new BroadcastUtility(ctx, this);
                // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
                ContextCompat.registerReceiver(ctx, broadcastUtility, new IntentFilter("com.solvovex.PieceToBan"), ContextCompat.RECEIVER_NOT_EXPORTED);

                List<DenominationGlory> list = new ArrayList<>();
                for (Denomination c : listDenominationToBan) {
                    // The Glory controller takes its own denomination type, so each entry is
                    // wrapped.
                    list.add(new DenominationGlory(c));
                }
                controllerGlory.disableDenomRequest(list);
                break;
        }
    }

    /**
     * automatique authorisation of shipping notes in the solvovex
     * @param listDenominationToAssentRentry list of piece to be acceptate again
     */
    public void authorizeCoins(List<Denomination> listDenominationToAssentRentry) {
        switch (typeOfCoinAcceptor){
            case RENVOVEX:
                break;
            case GLORY:
                // Same receiver registration as in prohibitCoins.
                unregisterPieceToBanReceiver();
                broadcastUtility = new BroadcastUtility(ctx, this);
                ContextCompat.registerReceiver(ctx, broadcastUtility, new IntentFilter("com.solvovex.PieceToBan"), ContextCompat.RECEIVER_NOT_EXPORTED);

                List<DenominationGlory> list = new ArrayList<>();
                for (Denomination c : listDenominationToAssentRentry) {
                    list.add(new DenominationGlory(c));
                }
                controllerGlory.enableDenomRequest(list);
                break;
        }
    }

    /**
     * Unregisters the receiver held in broadcastUtility, if any.
     */
    private void unregisterPieceToBanReceiver() {
        if (broadcastUtility != null) {
            try {
                ctx.unregisterReceiver(broadcastUtility);
            } catch (IllegalArgumentException e) {
                // already unregistered, for example by setListPieceToBan
            }
            broadcastUtility = null;
        }
    }

    /**
     * reset solvovex
     */
    public void resetCoinAcceptor()
    {
        switch (typeOfCoinAcceptor){
            case RENVOVEX:
                break;
            case GLORY:
                controllerGlory.resetFCC();
                break;
        }
    }

    /**
     * initialisation of solvovex to get information and utilize it
     */
    public void save_Device() {
        if (this.glory != null) {
            controllerGlory.registerEventRequest();
        }
    }

    /**
     * open exit cover for be able to acces in the interior part of monnayeuer and visibility
     */
    public void openExitCoverRequest() {
        switch (typeOfCoinAcceptor) {
            case RENVOVEX:
                break;
            case GLORY:
                controllerGlory.openExitCoverRequest();
                break;
        }
    }

    /**
     * Lock acces by number of doors
     * @param value position of boll invalide (-1) or valide (any)
     */
    public void lockUnitDoor(int value) {
        switch (typeOfCoinAcceptor) {
            case RENVOVEX:
                break;
            case GLORY:
                controllerGlory.lockUnit(value);
                break;
        }
    }

    /**
     * unlock doors
     * @param value position of boll invalide (-1) or valide (any)
     */
    public void unlockUnitDoor(int value) {
        switch (typeOfCoinAcceptor) {
            case RENVOVEX:
                break;
            case GLORY:
                controllerGlory.unlockUnit(value);
                break;
        }
    }

    /**
     * closing requested exit cover
     */
    public void closeExitCoverRequest()
    {
        switch (typeOfCoinAcceptor) {
            case RENVOVEX:
                break;
            case GLORY:
                controllerGlory.closeExitCoverRequest();
                break;
        }
    }

    /**
     * return coin in payement process
     */
    public void returnCoins() {
        if (this.glory != null)
            controllerGlory.returnCoins();
    }

    /**
     * setter for send the new preference list Pieces to ban
     * @param listDenominationToBan new list
     */
    public void setListPieceToBan(List<Denomination> listDenominationToBan){
        // Copied so later changes to the caller's list do not alter the stored bans.
        this.listPieceToBan = new ArrayList<>(listDenominationToBan);
        try {
            // unregisterReceiver throws IllegalArgumentException when this receiver is not
            // registered, for example when no prohibitCoins or authorizeCoins call came first. The
            // exception is only printed.
            ctx.unregisterReceiver(broadcastUtility);

        }catch (Exception e){e.printStackTrace();}
    }
}
