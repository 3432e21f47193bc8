/*
 * Exposes cash recycler operations as methods that each build one MessageRequest, name a remote
 * function with withFunction, and pass the request to ApiManager.getInstance().execute, returning
 * that RequestStatus unchanged. Caller arguments become named fields of a MessageParameter. Fields
 * that take no caller value get placeholders: empty Strings, zero BigDecimals, 0 or true, the
 * first constant of an enum, or an object built with Class.newInstance. Each method that takes a
 * caller list throws ServerException on an empty list before sending, because every list field
 * also passes its first element. The class keeps no fields, so nothing here enforces an order
 * between calls such as beginTransaction and endTransaction.
 */
package fr.selranor.generated;

import fr.selranor.api.ApiManager;
import fr.selranor.api.exceptions.RenvoVexError;
import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.model.MessageInstance;
import fr.selranor.api.model.MessageParameter;
import fr.selranor.api.model.MessageRequest;
import fr.selranor.api.model.MessageResult;
import fr.selranor.api.model.RequestStatus;

// Output fields are sent with a default value, and output lists are seeded with one default element.
public class CashRecycler {

    /**
     * Sends an empty MessageParameter with only the function name set. ServerException and
     * InterruptedException from execute reach the caller unchanged. The status is returned without
     * being inspected, so any check of success or failure belongs to the caller.
     */
    public RequestStatus beginDeposit() throws ServerException, InterruptedException {

         /* ---------------------   Creation  ------------------*/
        MessageRequest messageRequestOfbeginDeposit = new MessageRequest(
                new MessageInstance(),
                new MessageParameter(),
                new MessageResult()
        );

        // The request returned by withFunction replaces the local variable, so the object passed
        // to execute is the one that carries the function name, not the unnamed request built
        // above.
        messageRequestOfbeginDeposit = messageRequestOfbeginDeposit.withFunction("API.crCashRecycler.beginDeposit");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfbeginDeposit = ApiManager.getInstance().execute(messageRequestOfbeginDeposit);
        // The status comes back as execute produced it. The same build, name, send and return
        // sequence repeats in every method below.
        return statusOfbeginDeposit;

    }

    /**
     * Packs three caller values into named fields. The amount is sent as given, with a zero
     * BigDecimal as third argument. The operation is sent as its getValue() code, with the
     * constant itself as third argument. The currency is sent with a new String from String's
     * no-argument constructor as third argument. A null operation or currency throws
     * NullPointerException while the parameter is assembled, so nothing is sent. A null amount is
     * not checked here.
     */
    public RequestStatus beginTransaction(final java.math.BigDecimal amount, final fr.selranor.generated.enumeration.Operation operation, final java.lang.String currency) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        MessageRequest messageRequestOfbeginTransaction = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("adc_amount",amount, new java.math.BigDecimal(0))
                    .withField("ae_iot_operation",operation.getValue(), operation)
                    .withField("as_currency",currency, currency.getClass().newInstance())
                ,
                new MessageResult()
        );

        // This function string has a suffix, unlike beginDeposit's bare name. Editing it changes
        // the name that goes out with the request, and no other method depends on it.
        messageRequestOfbeginTransaction = messageRequestOfbeginTransaction.withFunction("API.crCashRecycler.beginTransaction_ae44a7f5");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfbeginTransaction = ApiManager.getInstance().execute(messageRequestOfbeginTransaction);
        return statusOfbeginTransaction;

    }

    /**
     * Takes no input. It sends a one-element Inventory list built by reflection, then returns the
     * status. Inventory needs an accessible no-argument constructor, otherwise
     * IllegalAccessException or InstantiationException reaches the caller before any request
     * exists.
     */
    public RequestStatus cashInventoryUsingInventory() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<fr.selranor.generated.structure.Inventory> inventory = new java.util.ArrayList<fr.selranor.generated.structure.Inventory>();
        // The list must hold an element because the field below passes inventory.get(0). With an
        // empty list that call would throw IndexOutOfBoundsException, and the request would never
        // be built.
        inventory.add(fr.selranor.generated.structure.Inventory.class.newInstance());
        MessageRequest messageRequestOfcashInventory = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("alst_inventory",inventory, inventory.get(0))
                ,
                new MessageResult()
        );

        // Shares the cashInventory prefix with the CassetteLocation overload but uses another
        // suffix, so each Java overload is sent under its own function string.
        messageRequestOfcashInventory = messageRequestOfcashInventory.withFunction("API.crCashRecycler.cashInventory_7af78f51");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfcashInventory = ApiManager.getInstance().execute(messageRequestOfcashInventory);
        return statusOfcashInventory;

    }

    /**
     * Sends a one-element CurrencyAmount placeholder list next to the caller's cassette location.
     * The location goes out as getValue(), with the constant itself as third argument. A null
     * location therefore throws NullPointerException while the parameter is assembled, after the
     * placeholder list has been built.
     */
    public RequestStatus cashInventory(final fr.selranor.generated.enumeration.CassetteLocation cassetteLocation) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<fr.selranor.generated.structure.CurrencyAmount> total = new java.util.ArrayList<fr.selranor.generated.structure.CurrencyAmount>();
        // Seeding one element keeps total.get(0) valid in the withField call below. That element
        // is also the object sent inside the list.
        total.add(fr.selranor.generated.structure.CurrencyAmount.class.newInstance());
        MessageRequest messageRequestOfcashInventory = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("ahash_total",total, total.get(0))
                    .withField("ae_cassette_location",cassetteLocation.getValue(), cassetteLocation)
                ,
                new MessageResult()
        );

        // Suffix differs from cashInventoryUsingInventory, even though both method bodies name
        // their request after cashInventory.
        messageRequestOfcashInventory = messageRequestOfcashInventory.withFunction("API.crCashRecycler.cashInventory_aa32909a");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfcashInventory = ApiManager.getInstance().execute(messageRequestOfcashInventory);
        return statusOfcashInventory;

    }

    /**
     * Same single-list shape as cashInventoryUsingInventory, using a Level element. The only way
     * this method fails before sending is reflective construction of Level or an exception from
     * execute.
     */
    public RequestStatus cashLevels() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<fr.selranor.generated.structure.Level> cashLevels = new java.util.ArrayList<fr.selranor.generated.structure.Level>();
        // The Level added here is both the sole list element and the third withField argument,
        // because get(0) returns this same instance.
        cashLevels.add(fr.selranor.generated.structure.Level.class.newInstance());
        MessageRequest messageRequestOfcashLevels = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("alst_cash_levels",cashLevels, cashLevels.get(0))
                ,
                new MessageResult()
        );

        // Only the function string and the field name tell this request apart from the other
        // single-list methods.
        messageRequestOfcashLevels = messageRequestOfcashLevels.withFunction("API.crCashRecycler.cashLevels_48368f4e");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfcashLevels = ApiManager.getInstance().execute(messageRequestOfcashLevels);
        return statusOfcashLevels;

    }

    /**
     * Sends only a one-element CashUnitInfo placeholder list. CashUnitInfo must be constructible
     * through its no-argument constructor, or the method throws before any request exists.
     */
    public RequestStatus cashUnitsInformations() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<fr.selranor.generated.structure.CashUnitInfo> cashUnitsInformations = new java.util.ArrayList<fr.selranor.generated.structure.CashUnitInfo>();
        // One element is required, since cashUnitsInformations.get(0) is read while the parameter
        // is built.
        cashUnitsInformations.add(fr.selranor.generated.structure.CashUnitInfo.class.newInstance());
        MessageRequest messageRequestOfcashUnitsInformations = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("alst_cash_units_informations",cashUnitsInformations, cashUnitsInformations.get(0))
                ,
                new MessageResult()
        );

        messageRequestOfcashUnitsInformations = messageRequestOfcashUnitsInformations.withFunction("API.crCashRecycler.cashUnitsInformations_2aefbc38");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfcashUnitsInformations = ApiManager.getInstance().execute(messageRequestOfcashUnitsInformations);
        return statusOfcashUnitsInformations;

    }

    /**
     * Declares neither IllegalAccessException nor InstantiationException. Its placeholder comes
     * from getEnumConstants, not newInstance, and the location argument is used as given.
     */
    public RequestStatus cassetteCashTypeContent(final fr.selranor.generated.enumeration.CassetteLocation cassetteLocation) throws ServerException, InterruptedException {

         /* ---------------------   Creation  ------------------*/
        fr.selranor.generated.enumeration.FundType fr_selranor_generated_enumeration_FundType = fr.selranor.generated.enumeration.FundType.class.getEnumConstants()[0];
        // Both enum fields use one pattern: the value is getValue() and the third argument is the
        // constant itself. A null cassetteLocation throws NullPointerException here.
        MessageRequest messageRequestOfcassetteCashTypeContent = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("a_result",fr_selranor_generated_enumeration_FundType.getValue(), fr_selranor_generated_enumeration_FundType)
                    .withField("ae_cassette_location",cassetteLocation.getValue(), cassetteLocation)
                ,
                new MessageResult()
        );

        messageRequestOfcassetteCashTypeContent = messageRequestOfcassetteCashTypeContent.withFunction("API.crCashRecycler.cassetteCashTypeContent_58780bb4");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfcassetteCashTypeContent = ApiManager.getInstance().execute(messageRequestOfcassetteCashTypeContent);
        return statusOfcassetteCashTypeContent;

    }

    /**
     * Sends an empty-string a_result placeholder next to the caller's cassette location. The
     * literal "" is the value, and a String made by String.class.newInstance() is the third
     * argument. That reflective call is why the reflective exceptions are declared.
     */
    public RequestStatus cassetteName(final fr.selranor.generated.enumeration.CassetteLocation cassetteLocation) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        MessageRequest messageRequestOfcassetteName = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("a_result","", java.lang.String.class.newInstance())
                    .withField("ae_cassette_location",cassetteLocation.getValue(), cassetteLocation)
                ,
                new MessageResult()
        );

        // Reassigning keeps the named request. Sending messageRequestOfcassetteName as first built
        // would omit the function name.
        messageRequestOfcassetteName = messageRequestOfcassetteName.withFunction("API.crCashRecycler.cassetteName_2514006b");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfcassetteName = ApiManager.getInstance().execute(messageRequestOfcassetteName);
        return statusOfcassetteName;

    }

    /**
     * Seeds the placeholder list with the first CassetteLocation constant. This list carries enum
     * constants themselves, not their getValue() codes, unlike the single ae_cassette_location
     * fields elsewhere in this class.
     */
    public RequestStatus cassettesList() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<fr.selranor.generated.enumeration.CassetteLocation> cassetteLocations = new java.util.ArrayList<fr.selranor.generated.enumeration.CassetteLocation>();
        // getEnumConstants()[0] needs CassetteLocation to declare at least one constant, otherwise
        // ArrayIndexOutOfBoundsException is thrown here before the request is built.
        cassetteLocations.add(fr.selranor.generated.enumeration.CassetteLocation.class.getEnumConstants()[0]);
        MessageRequest messageRequestOfcassettesList = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("alst_cassette_locations",cassetteLocations, cassetteLocations.get(0))
                ,
                new MessageResult()
        );

        messageRequestOfcassettesList = messageRequestOfcassettesList.withFunction("API.crCashRecycler.cassettesList_b4defd96");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfcassettesList = ApiManager.getInstance().execute(messageRequestOfcassettesList);
        return statusOfcassettesList;

    }

    /**
     * Sends an empty MessageParameter. beginDeposit, dialogCancel, dialogValid, doCleaningCycle,
     * sendCurrentDeviceState, start() and stop() have the same shape and differ only in function
     * string.
     */
    public RequestStatus changeCurrentDevice() throws ServerException, InterruptedException {

         /* ---------------------   Creation  ------------------*/
        MessageRequest messageRequestOfchangeCurrentDevice = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                ,
                new MessageResult()
        );

        messageRequestOfchangeCurrentDevice = messageRequestOfchangeCurrentDevice.withFunction("API.crCashRecycler.changeCurrentDevice");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfchangeCurrentDevice = ApiManager.getInstance().execute(messageRequestOfchangeCurrentDevice);
        return statusOfchangeCurrentDevice;

    }

    /**
     * Sends the caller's flag under ab_include_levels_ok with true as third argument, whatever the
     * flag. For example, includeLevelsOk=false still pairs false with true. An as_cash_levels
     * empty-string placeholder is sent alongside it.
     */
    public RequestStatus checkCashLevels(final boolean includeLevelsOk) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        MessageRequest messageRequestOfcheckCashLevels = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("as_cash_levels","", java.lang.String.class.newInstance())
                    .withField("ab_include_levels_ok",includeLevelsOk, true)
                ,
                new MessageResult()
        );

        // The request is named after the placeholder field has been added, so the whole parameter
        // set travels under this function string.
        messageRequestOfcheckCashLevels = messageRequestOfcheckCashLevels.withFunction("API.crCashRecycler.checkCashLevels_7511ccca");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfcheckCashLevels = ApiManager.getInstance().execute(messageRequestOfcheckCashLevels);
        return statusOfcheckCashLevels;

    }

    /**
     * Single boolean field. Every boolean field in this class passes the constant true as third
     * argument, independent of the caller's value.
     */
    public RequestStatus claimDevice(final boolean openDeposits) throws ServerException, InterruptedException {

         /* ---------------------   Creation  ------------------*/
        MessageRequest messageRequestOfclaimDevice = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("ab_open_deposits",openDeposits, true)
                ,
                new MessageResult()
        );

        // No reflection is used, which is why only ServerException and InterruptedException are
        // declared.
        messageRequestOfclaimDevice = messageRequestOfclaimDevice.withFunction("API.crCashRecycler.claimDevice_e7b17c6b");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfclaimDevice = ApiManager.getInstance().execute(messageRequestOfclaimDevice);
        return statusOfclaimDevice;

    }

    /**
     * Builds one BooleanStatus reflectively as the value.
     * refundAllConfirmation.getClass().newInstance() makes a second, distinct instance as third
     * argument, so the two arguments are separate objects of the same class.
     */
    public RequestStatus confirmRefundAll() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        fr.selranor.generated.structure.BooleanStatus refundAllConfirmation = fr.selranor.generated.structure.BooleanStatus.class.newInstance();
        // BooleanStatus must be constructible twice. Either construction can throw the declared
        // reflective exceptions.
        MessageRequest messageRequestOfconfirmRefundAll = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("aobj_refund_all_confirmation",refundAllConfirmation, refundAllConfirmation.getClass().newInstance())
                ,
                new MessageResult()
        );

        // Paired with refundAll by name only. This class does not require one to run before the
        // other.
        messageRequestOfconfirmRefundAll = messageRequestOfconfirmRefundAll.withFunction("API.crCashRecycler.confirmRefundAll_e9fe403c");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfconfirmRefundAll = ApiManager.getInstance().execute(messageRequestOfconfirmRefundAll);
        return statusOfconfirmRefundAll;

    }

    /**
     * Sends a one-element String list as a_result. The element is a new String from the
     * no-argument constructor. The overload taking a CashUnitWay adds an ae_way field and uses its
     * own function string.
     */
    public RequestStatus currencies() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<java.lang.String> currencies = new java.util.ArrayList<java.lang.String>();
        // The seeded element is what currencies.get(0) returns for the third argument below.
        currencies.add(java.lang.String.class.newInstance());
        MessageRequest messageRequestOfcurrencies = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("a_result",currencies, currencies.get(0))
                ,
                new MessageResult()
        );

        messageRequestOfcurrencies = messageRequestOfcurrencies.withFunction("API.crCashRecycler.currencies_e0e1cced");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfcurrencies = ApiManager.getInstance().execute(messageRequestOfcurrencies);
        return statusOfcurrencies;

    }

    /**
     * Identical to currencies() except for the way field, sent as way.getValue() with the constant
     * alongside. A null way throws NullPointerException while the parameter is assembled.
     */
    public RequestStatus currencies(final fr.selranor.generated.enumeration.CashUnitWay way) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<java.lang.String> currencies = new java.util.ArrayList<java.lang.String>();
        currencies.add(java.lang.String.class.newInstance());
        MessageRequest messageRequestOfcurrencies = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("a_result",currencies, currencies.get(0))
                    .withField("ae_way",way.getValue(), way)
                ,
                new MessageResult()
        );

        // Suffix differs from the no-argument currencies, so the two overloads go out under
        // separate function strings.
        messageRequestOfcurrencies = messageRequestOfcurrencies.withFunction("API.crCashRecycler.currencies_d2c58ee0");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfcurrencies = ApiManager.getInstance().execute(messageRequestOfcurrencies);
        return statusOfcurrencies;

    }

    /**
     * Sends a reflectively built CashRecyclerBox as a_result. A second, fresh instance of the same
     * runtime class is the third argument.
     */
    public RequestStatus currentDevice() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        fr.selranor.generated.structure.CashRecyclerBox box = fr.selranor.generated.structure.CashRecyclerBox.class.newInstance();
        // box.getClass() returns CashRecyclerBox here, because the instance was created from that
        // class literal just above.
        MessageRequest messageRequestOfcurrentDevice = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("a_result",box, box.getClass().newInstance())
                ,
                new MessageResult()
        );

        messageRequestOfcurrentDevice = messageRequestOfcurrentDevice.withFunction("API.crCashRecycler.currentDevice_8ce8c916");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfcurrentDevice = ApiManager.getInstance().execute(messageRequestOfcurrentDevice);
        return statusOfcurrentDevice;

    }

    /**
     * Sends a one-element Amount placeholder list under alst_deposits. The method on fixDeposits
     * and refill send the same field shape and differ only in function string.
     */
    public RequestStatus deposits() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<fr.selranor.generated.structure.Amount> deposits = new java.util.ArrayList<fr.selranor.generated.structure.Amount>();
        // Amount's no-argument constructor runs once per call. A failure there surfaces as
        // InstantiationException or IllegalAccessException.
        deposits.add(fr.selranor.generated.structure.Amount.class.newInstance());
        MessageRequest messageRequestOfdeposits = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("alst_deposits",deposits, deposits.get(0))
                ,
                new MessageResult()
        );

        messageRequestOfdeposits = messageRequestOfdeposits.withFunction("API.crCashRecycler.deposits_1a18f9bd");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfdeposits = ApiManager.getInstance().execute(messageRequestOfdeposits);
        return statusOfdeposits;

    }

    /**
     * Combines two placeholders in one request. One is the first ClaimState constant, sent as its
     * getValue() code. The other is an empty-string as_message. ClaimState must declare at least
     * one constant, or [0] throws ArrayIndexOutOfBoundsException.
     */
    public RequestStatus deviceClaimState() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        fr.selranor.generated.enumeration.ClaimState fr_selranor_generated_enumeration_ClaimState = fr.selranor.generated.enumeration.ClaimState.class.getEnumConstants()[0];
        MessageRequest messageRequestOfdeviceClaimState = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("a_result",fr_selranor_generated_enumeration_ClaimState.getValue(), fr_selranor_generated_enumeration_ClaimState)
                    .withField("as_message","", java.lang.String.class.newInstance())
                ,
                new MessageResult()
        );

        // The request goes out with both placeholder fields. The caller supplies nothing here.
        messageRequestOfdeviceClaimState = messageRequestOfdeviceClaimState.withFunction("API.crCashRecycler.deviceClaimState_4fba6192");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfdeviceClaimState = ApiManager.getInstance().execute(messageRequestOfdeviceClaimState);
        return statusOfdeviceClaimState;

    }

    /**
     * Sends a_result as the int 0 with 0 as third argument. Because nothing is built reflectively,
     * the throws clause lists only ServerException and InterruptedException.
     */
    public RequestStatus deviceCount() throws ServerException, InterruptedException {

         /* ---------------------   Creation  ------------------*/
        MessageRequest messageRequestOfdeviceCount = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("a_result",0, 0)
                ,
                new MessageResult()
        );

        // Boxing turns both zeros into Integer objects when they are passed to withField.
        messageRequestOfdeviceCount = messageRequestOfdeviceCount.withFunction("API.crCashRecycler.deviceCount_28861045");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfdeviceCount = ApiManager.getInstance().execute(messageRequestOfdeviceCount);
        return statusOfdeviceCount;

    }

    /**
     * One-element DeviceData placeholder list. DeviceData needs an accessible no-argument
     * constructor.
     */
    public RequestStatus deviceDatas() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<fr.selranor.generated.structure.DeviceData> deviceDatas = new java.util.ArrayList<fr.selranor.generated.structure.DeviceData>();
        // This element makes deviceDatas.get(0) valid in the withField call that follows.
        deviceDatas.add(fr.selranor.generated.structure.DeviceData.class.newInstance());
        MessageRequest messageRequestOfdeviceDatas = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("alst_device_datas",deviceDatas, deviceDatas.get(0))
                ,
                new MessageResult()
        );

        messageRequestOfdeviceDatas = messageRequestOfdeviceDatas.withFunction("API.crCashRecycler.deviceDatas_a49fc403");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfdeviceDatas = ApiManager.getInstance().execute(messageRequestOfdeviceDatas);
        return statusOfdeviceDatas;

    }

    /**
     * Same pattern as currentDevice, with DeviceIdentity: one instance is the value and a second
     * fresh instance of its runtime class is the third argument.
     */
    public RequestStatus deviceIdentity() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        fr.selranor.generated.structure.DeviceIdentity identity = fr.selranor.generated.structure.DeviceIdentity.class.newInstance();
        MessageRequest messageRequestOfdeviceIdentity = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("a_result",identity, identity.getClass().newInstance())
                ,
                new MessageResult()
        );

        messageRequestOfdeviceIdentity = messageRequestOfdeviceIdentity.withFunction("API.crCashRecycler.deviceIdentity_6c068f");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfdeviceIdentity = ApiManager.getInstance().execute(messageRequestOfdeviceIdentity);
        return statusOfdeviceIdentity;

    }

    /**
     * Same element type as deviceIdentity, but sent as a one-element list under
     * alst_device_identities instead of a single a_result object.
     */
    public RequestStatus deviceIdentityList() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<fr.selranor.generated.structure.DeviceIdentity> deviceIdentities = new java.util.ArrayList<fr.selranor.generated.structure.DeviceIdentity>();
        // DeviceIdentity is instantiated here, and once more for deviceIdentity. A constructor
        // failure affects both methods the same way.
        deviceIdentities.add(fr.selranor.generated.structure.DeviceIdentity.class.newInstance());
        MessageRequest messageRequestOfdeviceIdentityList = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("alst_device_identities",deviceIdentities, deviceIdentities.get(0))
                ,
                new MessageResult()
        );

        messageRequestOfdeviceIdentityList = messageRequestOfdeviceIdentityList.withFunction("API.crCashRecycler.deviceIdentityList_6c0a5f8b");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfdeviceIdentityList = ApiManager.getInstance().execute(messageRequestOfdeviceIdentityList);
        return statusOfdeviceIdentityList;

    }

    /**
     * Sends a one-element ChangeDeviceInfo list under the field name a_result, not an alst_ name.
     * The name string must stay exactly as written.
     */
    public RequestStatus deviceInformationsList() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<fr.selranor.generated.structure.ChangeDeviceInfo> deviceInformations = new java.util.ArrayList<fr.selranor.generated.structure.ChangeDeviceInfo>();
        // The seed element is the third argument via get(0). Without it the withField call would
        // throw IndexOutOfBoundsException.
        deviceInformations.add(fr.selranor.generated.structure.ChangeDeviceInfo.class.newInstance());
        MessageRequest messageRequestOfdeviceInformationsList = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("a_result",deviceInformations, deviceInformations.get(0))
                ,
                new MessageResult()
        );

        messageRequestOfdeviceInformationsList = messageRequestOfdeviceInformationsList.withFunction("API.crCashRecycler.deviceInformationsList_8a734833");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfdeviceInformationsList = ApiManager.getInstance().execute(messageRequestOfdeviceInformationsList);
        return statusOfdeviceInformationsList;

    }

    /**
     * Parameterless request. This class keeps no dialog state, so the call is sent whether or not
     * a dialog step ran before.
     */
    public RequestStatus dialogCancel() throws ServerException, InterruptedException {

         /* ---------------------   Creation  ------------------*/
        MessageRequest messageRequestOfdialogCancel = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                ,
                new MessageResult()
        );

        messageRequestOfdialogCancel = messageRequestOfdialogCancel.withFunction("API.crCashRecycler.dialogCancel");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfdialogCancel = ApiManager.getInstance().execute(messageRequestOfdialogCancel);
        return statusOfdialogCancel;

    }

    /**
     * Sends deviceIndex unchanged with 0 as third argument. There is no bounds check here, so a
     * negative or large index such as -1 or 99 goes out exactly as passed.
     */
    public RequestStatus dialogChangeDeviceSelect(final int deviceIndex) throws ServerException, InterruptedException {

         /* ---------------------   Creation  ------------------*/
        MessageRequest messageRequestOfdialogChangeDeviceSelect = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("ai_device_index",deviceIndex, 0)
                ,
                new MessageResult()
        );

        messageRequestOfdialogChangeDeviceSelect = messageRequestOfdialogChangeDeviceSelect.withFunction("API.crCashRecycler.dialogChangeDeviceSelect_be3f943a");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfdialogChangeDeviceSelect = ApiManager.getInstance().execute(messageRequestOfdialogChangeDeviceSelect);
        return statusOfdialogChangeDeviceSelect;

    }

    /**
     * Parameterless request, the same shape as dialogCancel, with its own function string.
     */
    public RequestStatus dialogValid() throws ServerException, InterruptedException {

         /* ---------------------   Creation  ------------------*/
        MessageRequest messageRequestOfdialogValid = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                ,
                new MessageResult()
        );

        messageRequestOfdialogValid = messageRequestOfdialogValid.withFunction("API.crCashRecycler.dialogValid");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfdialogValid = ApiManager.getInstance().execute(messageRequestOfdialogValid);
        return statusOfdialogValid;

    }

    /**
     * Sends the caller's amounts together with two placeholder lists, one of Amount and one of
     * CurrencyAmount. Both placeholders are built before the empty check, so a reflective failure
     * surfaces before an empty input is reported. A null list throws NullPointerException at
     * size().
     */
    public RequestStatus dispense(final java.util.ArrayList<fr.selranor.generated.structure.Amount> amountsToDispense) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<fr.selranor.generated.structure.Amount> amountsDispensed = new java.util.ArrayList<fr.selranor.generated.structure.Amount>();
        // Placeholder Amount list. Its single element is passed as the third argument of
        // alst_amounts_dispensed.
        amountsDispensed.add(fr.selranor.generated.structure.Amount.class.newInstance());
        java.util.ArrayList<fr.selranor.generated.structure.CurrencyAmount> restToDispense = new java.util.ArrayList<fr.selranor.generated.structure.CurrencyAmount>();
        // Placeholder CurrencyAmount list, used for ahash_rest_to_dispense in the same way.
        restToDispense.add(fr.selranor.generated.structure.CurrencyAmount.class.newInstance());

        // ArrayList.size() is never negative, so <= 0 catches exactly the empty list. The check
        // must stay before the MessageRequest, because alst_amounts_to_dispense reads
        // amountsToDispense.get(0).
        if(amountsToDispense.size() <= 0){
            // The extra message names the element type as "ArrayList < Amount >". Every
            // Amount-list check in this class uses that same text, so the message alone does not
            // say which method raised it.
            throw new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < Amount >"));
        }

        // The caller's list is passed as given together with its first element. Its contents are
        // neither copied nor inspected here.
        MessageRequest messageRequestOfdispense = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("alst_amounts_dispensed",amountsDispensed, amountsDispensed.get(0))
                    .withField("alst_amounts_to_dispense",amountsToDispense, amountsToDispense.get(0))
                    .withField("ahash_rest_to_dispense",restToDispense, restToDispense.get(0))
                ,
                new MessageResult()
        );

        // The list overload of dispense goes out under this suffix. The String overload uses
        // another.
        messageRequestOfdispense = messageRequestOfdispense.withFunction("API.crCashRecycler.dispense_3b681afe");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfdispense = ApiManager.getInstance().execute(messageRequestOfdispense);
        return statusOfdispense;

    }

    /**
     * Text form of dispense: the amounts arrive as one String with a separator String. Both are
     * sent as given, with new Strings from the no-argument constructor as third arguments. Neither
     * is checked for emptiness. A null separator or amounts string throws NullPointerException at
     * getClass().
     */
    public RequestStatus dispense(final java.lang.String amountSeparator, final java.lang.String amountsToDispense) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<fr.selranor.generated.structure.Amount> amountsDispensed = new java.util.ArrayList<fr.selranor.generated.structure.Amount>();
        // The same two placeholder lists as the list overload, built before any argument is
        // touched.
        amountsDispensed.add(fr.selranor.generated.structure.Amount.class.newInstance());
        java.util.ArrayList<fr.selranor.generated.structure.CurrencyAmount> restToDispense = new java.util.ArrayList<fr.selranor.generated.structure.CurrencyAmount>();
        restToDispense.add(fr.selranor.generated.structure.CurrencyAmount.class.newInstance());
        // Unlike the list overload, there is no empty check before this point, so an empty amounts
        // string is sent unchanged.
        MessageRequest messageRequestOfdispense = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("as_amount_separator",amountSeparator, amountSeparator.getClass().newInstance())
                    .withField("alst_amounts_dispensed",amountsDispensed, amountsDispensed.get(0))
                    .withField("as_amounts_to_dispense",amountsToDispense, amountsToDispense.getClass().newInstance())
                    .withField("ahash_rest_to_dispense",restToDispense, restToDispense.get(0))
                ,
                new MessageResult()
        );

        // The suffix differs from the list overload, so the text and list forms reach separate
        // function names.
        messageRequestOfdispense = messageRequestOfdispense.withFunction("API.crCashRecycler.dispense_e2811e0f");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfdispense = ApiManager.getInstance().execute(messageRequestOfdispense);
        return statusOfdispense;

    }

    /**
     * Parameterless request. Only exceptions from execute can interrupt it.
     */
    public RequestStatus doCleaningCycle() throws ServerException, InterruptedException {

         /* ---------------------   Creation  ------------------*/
        MessageRequest messageRequestOfdoCleaningCycle = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                ,
                new MessageResult()
        );

        messageRequestOfdoCleaningCycle = messageRequestOfdoCleaningCycle.withFunction("API.crCashRecycler.doCleaningCycle");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfdoCleaningCycle = ApiManager.getInstance().execute(messageRequestOfdoCleaningCycle);
        return statusOfdoCleaningCycle;

    }

    /**
     * Sends the cassette location as its code, together with a one-element Amount placeholder
     * list. getValue() is called on the location while the parameter is assembled, so a null
     * location throws NullPointerException after the placeholder is built.
     */
    public RequestStatus ejectCassette(final fr.selranor.generated.enumeration.CassetteLocation cassetteLocation) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<fr.selranor.generated.structure.Amount> amountsEjected = new java.util.ArrayList<fr.selranor.generated.structure.Amount>();
        // The placeholder element doubles as the third argument of alst_amounts_ejected.
        amountsEjected.add(fr.selranor.generated.structure.Amount.class.newInstance());
        MessageRequest messageRequestOfejectCassette = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("alst_amounts_ejected",amountsEjected, amountsEjected.get(0))
                    .withField("ae_cassette_location",cassetteLocation.getValue(), cassetteLocation)
                ,
                new MessageResult()
        );

        messageRequestOfejectCassette = messageRequestOfejectCassette.withFunction("API.crCashRecycler.ejectCassette_85521c03");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfejectCassette = ApiManager.getInstance().execute(messageRequestOfejectCassette);
        return statusOfejectCassette;

    }

    /**
     * Sends the caller's flag under ab_successful, with true as third argument. Nothing in this
     * class checks that beginTransaction ran first or that a transaction is open.
     */
    public RequestStatus endTransaction(final boolean transactionSuccessful) throws ServerException, InterruptedException {

         /* ---------------------   Creation  ------------------*/
        MessageRequest messageRequestOfendTransaction = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("ab_successful",transactionSuccessful, true)
                ,
                new MessageResult()
        );

        messageRequestOfendTransaction = messageRequestOfendTransaction.withFunction("API.crCashRecycler.endTransaction_8caa1bf8");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfendTransaction = ApiManager.getInstance().execute(messageRequestOfendTransaction);
        return statusOfendTransaction;

    }

    /**
     * One-element Loader placeholder list under alst_loaders. Loader needs an accessible
     * no-argument constructor.
     */
    public RequestStatus enumLoaders() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<fr.selranor.generated.structure.Loader> loaders = new java.util.ArrayList<fr.selranor.generated.structure.Loader>();
        // The Loader created here is sent inside the list and also passed alone via get(0).
        loaders.add(fr.selranor.generated.structure.Loader.class.newInstance());
        MessageRequest messageRequestOfenumLoaders = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("alst_loaders",loaders, loaders.get(0))
                ,
                new MessageResult()
        );

        messageRequestOfenumLoaders = messageRequestOfenumLoaders.withFunction("API.crCashRecycler.enumLoaders_3d20290a");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfenumLoaders = ApiManager.getInstance().execute(messageRequestOfenumLoaders);
        return statusOfenumLoaders;

    }

    /**
     * Builds four placeholders: the first DispenseCombinationResult constant for a_result, and
     * one-element Amount, String and CurrencyAmount lists. Only amountsToDispense comes from the
     * caller, and it must be non-empty. The two-argument overload shares this method name and adds
     * fastMode.
     */
    public RequestStatus evalDispenseCombinationUsingAmountUsingStringUsingAmountUsingCurrencyAmount(final java.util.ArrayList<fr.selranor.generated.structure.Amount> amountsToDispense) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        fr.selranor.generated.enumeration.DispenseCombinationResult fr_selranor_generated_enumeration_DispenseCombinationResult = fr.selranor.generated.enumeration.DispenseCombinationResult.class.getEnumConstants()[0];
        // Placeholder lists for combinations, reasons and remaining amounts. Each is seeded so
        // that its get(0) below succeeds.
        java.util.ArrayList<fr.selranor.generated.structure.Amount> dispenseCombinations = new java.util.ArrayList<fr.selranor.generated.structure.Amount>();
        dispenseCombinations.add(fr.selranor.generated.structure.Amount.class.newInstance());
        java.util.ArrayList<java.lang.String> reasons = new java.util.ArrayList<java.lang.String>();
        reasons.add(java.lang.String.class.newInstance());
        java.util.ArrayList<fr.selranor.generated.structure.CurrencyAmount> restToDispense = new java.util.ArrayList<fr.selranor.generated.structure.CurrencyAmount>();
        restToDispense.add(fr.selranor.generated.structure.CurrencyAmount.class.newInstance());

        // Runs after all four placeholders exist. An empty input list therefore still pays for the
        // reflective construction before ServerException is thrown.
        if(amountsToDispense.size() <= 0){
            throw new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < Amount >"));
        }

        // The enum placeholder goes out as getValue(), with the constant as third argument, like
        // the other single enum fields here.
        MessageRequest messageRequestOfevalDispenseCombination = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("a_result",fr_selranor_generated_enumeration_DispenseCombinationResult.getValue(), fr_selranor_generated_enumeration_DispenseCombinationResult)
                    .withField("alst_dispense_combinations",dispenseCombinations, dispenseCombinations.get(0))
                    .withField("aslst_reasons",reasons, reasons.get(0))
                    .withField("alst_amounts_to_dispense",amountsToDispense, amountsToDispense.get(0))
                    .withField("ahash_rest_to_dispense",restToDispense, restToDispense.get(0))
                ,
                new MessageResult()
        );

        // Sent under an evalDispenseCombination function string, not the long Java method name.
        // The Java name plays no part in the request.
        messageRequestOfevalDispenseCombination = messageRequestOfevalDispenseCombination.withFunction("API.crCashRecycler.evalDispenseCombination_9bc02d90");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfevalDispenseCombination = ApiManager.getInstance().execute(messageRequestOfevalDispenseCombination);
        return statusOfevalDispenseCombination;

    }

    /**
     * Same fields as the one-list overload, plus ab_fast_mode taken from the caller, with true as
     * third argument. The caller's list is again checked for emptiness before use.
     */
    public RequestStatus evalDispenseCombinationUsingAmountUsingStringUsingAmountUsingCurrencyAmount(final boolean fastMode, final java.util.ArrayList<fr.selranor.generated.structure.Amount> amountsToDispense) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        fr.selranor.generated.enumeration.DispenseCombinationResult fr_selranor_generated_enumeration_DispenseCombinationResult = fr.selranor.generated.enumeration.DispenseCombinationResult.class.getEnumConstants()[0];
        // Seeded placeholder lists, built the same way as in the one-list overload.
        java.util.ArrayList<fr.selranor.generated.structure.Amount> dispenseCombinations = new java.util.ArrayList<fr.selranor.generated.structure.Amount>();
        dispenseCombinations.add(fr.selranor.generated.structure.Amount.class.newInstance());
        java.util.ArrayList<java.lang.String> reasons = new java.util.ArrayList<java.lang.String>();
        reasons.add(java.lang.String.class.newInstance());
        java.util.ArrayList<fr.selranor.generated.structure.CurrencyAmount> restToDispense = new java.util.ArrayList<fr.selranor.generated.structure.CurrencyAmount>();
        restToDispense.add(fr.selranor.generated.structure.CurrencyAmount.class.newInstance());

        // An empty amountsToDispense throws here. For example, passing new ArrayList<Amount>()
        // with fastMode=true throws before the fast-mode flag is ever placed in a request.
        if(amountsToDispense.size() <= 0){
            throw new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < Amount >"));
        }

        MessageRequest messageRequestOfevalDispenseCombination = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("a_result",fr_selranor_generated_enumeration_DispenseCombinationResult.getValue(), fr_selranor_generated_enumeration_DispenseCombinationResult)
                    .withField("alst_dispense_combinations",dispenseCombinations, dispenseCombinations.get(0))
                    .withField("aslst_reasons",reasons, reasons.get(0))
                    .withField("ab_fast_mode",fastMode, true)
                    .withField("alst_amounts_to_dispense",amountsToDispense, amountsToDispense.get(0))
                    .withField("ahash_rest_to_dispense",restToDispense, restToDispense.get(0))
                ,
                new MessageResult()
        );

        // The suffix differs from the one-list overload, so adding fastMode also changes the
        // function string.
        messageRequestOfevalDispenseCombination = messageRequestOfevalDispenseCombination.withFunction("API.crCashRecycler.evalDispenseCombination_3d758554");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfevalDispenseCombination = ApiManager.getInstance().execute(messageRequestOfevalDispenseCombination);
        return statusOfevalDispenseCombination;

    }

    /**
     * Three-input form: fastMode, an expected Amount list and a total CurrencyAmount list. Both
     * lists are checked for emptiness in turn. All four placeholders are built before either
     * check.
     */
    public RequestStatus evalDispenseCombination(final boolean fastMode, final java.util.ArrayList<fr.selranor.generated.structure.Amount> anvExpectedDispense, final java.util.ArrayList<fr.selranor.generated.structure.CurrencyAmount> ahashTotalToDispense) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        fr.selranor.generated.enumeration.DispenseCombinationResult fr_selranor_generated_enumeration_DispenseCombinationResult = fr.selranor.generated.enumeration.DispenseCombinationResult.class.getEnumConstants()[0];
        java.util.ArrayList<fr.selranor.generated.structure.Amount> dispenseCombinations = new java.util.ArrayList<fr.selranor.generated.structure.Amount>();
        dispenseCombinations.add(fr.selranor.generated.structure.Amount.class.newInstance());
        java.util.ArrayList<java.lang.String> reasons = new java.util.ArrayList<java.lang.String>();
        reasons.add(java.lang.String.class.newInstance());
        java.util.ArrayList<fr.selranor.generated.structure.CurrencyAmount> restToDispense = new java.util.ArrayList<fr.selranor.generated.structure.CurrencyAmount>();
        restToDispense.add(fr.selranor.generated.structure.CurrencyAmount.class.newInstance());

        // Checked first, so when both lists are empty the error names Amount, not CurrencyAmount.
        if(anvExpectedDispense.size() <= 0){
            throw new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < Amount >"));
        }

        // For example, with one expected Amount and an empty total list, the first check passes
        // and this one throws with "ArrayList < CurrencyAmount >".
        if(ahashTotalToDispense.size() <= 0){
            throw new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < CurrencyAmount >"));
        }

        // Both caller lists contribute their first element as third argument. That is why both
        // checks must precede this construction.
        MessageRequest messageRequestOfevalDispenseCombination = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("a_result",fr_selranor_generated_enumeration_DispenseCombinationResult.getValue(), fr_selranor_generated_enumeration_DispenseCombinationResult)
                    .withField("alst_dispense_combinations",dispenseCombinations, dispenseCombinations.get(0))
                    .withField("aslst_reasons",reasons, reasons.get(0))
                    .withField("ab_fast_mode",fastMode, true)
                    .withField("anv_expected_dispense",anvExpectedDispense, anvExpectedDispense.get(0))
                    .withField("ahash_rest_to_dispense",restToDispense, restToDispense.get(0))
                    .withField("ahash_total_to_dispense",ahashTotalToDispense, ahashTotalToDispense.get(0))
                ,
                new MessageResult()
        );

        // This suffix marks the three-input form, separate from both overloads above.
        messageRequestOfevalDispenseCombination = messageRequestOfevalDispenseCombination.withFunction("API.crCashRecycler.evalDispenseCombination_84dc721e");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfevalDispenseCombination = ApiManager.getInstance().execute(messageRequestOfevalDispenseCombination);
        return statusOfevalDispenseCombination;

    }

    /**
     * Sends the same one-element Amount placeholder list under alst_deposits as deposits, under
     * its own function string.
     */
    public RequestStatus fixDeposits() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<fr.selranor.generated.structure.Amount> deposits = new java.util.ArrayList<fr.selranor.generated.structure.Amount>();
        // The seed Amount is the only content sent in the list.
        deposits.add(fr.selranor.generated.structure.Amount.class.newInstance());
        MessageRequest messageRequestOffixDeposits = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("alst_deposits",deposits, deposits.get(0))
                ,
                new MessageResult()
        );

        messageRequestOffixDeposits = messageRequestOffixDeposits.withFunction("API.crCashRecycler.fixDeposits_1e0f1be4");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOffixDeposits = ApiManager.getInstance().execute(messageRequestOffixDeposits);
        return statusOffixDeposits;

    }

    /**
     * Sends a_result as true with true as third argument, the boolean counterpart of the 0
     * placeholder in deviceCount. No reflection is involved.
     */
    public RequestStatus isCurrentDeviceStarted() throws ServerException, InterruptedException {

         /* ---------------------   Creation  ------------------*/
        MessageRequest messageRequestOfisCurrentDeviceStarted = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("a_result",true, true)
                ,
                new MessageResult()
        );

        messageRequestOfisCurrentDeviceStarted = messageRequestOfisCurrentDeviceStarted.withFunction("API.crCashRecycler.isCurrentDeviceStarted_e4b8891b");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfisCurrentDeviceStarted = ApiManager.getInstance().execute(messageRequestOfisCurrentDeviceStarted);
        return statusOfisCurrentDeviceStarted;

    }

    /**
     * Validates before building anything, since there are no placeholders to construct. An empty
     * list throws ServerException, and a null list throws NullPointerException at size().
     */
    public RequestStatus isDispensePossibleUsingCurrencyAmount(final java.util.ArrayList<fr.selranor.generated.structure.CurrencyAmount> ahashAmountsToDispense) throws ServerException, InterruptedException {

         /* ---------------------   Creation  ------------------*/
        if(ahashAmountsToDispense.size() <= 0){
            throw new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < CurrencyAmount >"));
        }

        // The caller's list and its first CurrencyAmount are the only fields sent.
        MessageRequest messageRequestOfisDispensePossible = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("ahash_amounts_to_dispense",ahashAmountsToDispense, ahashAmountsToDispense.get(0))
                ,
                new MessageResult()
        );

        // The function string starts with isDispensePossible, without the UsingCurrencyAmount part
        // of the Java method name.
        messageRequestOfisDispensePossible = messageRequestOfisDispensePossible.withFunction("API.crCashRecycler.isDispensePossible_6ae57301");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfisDispensePossible = ApiManager.getInstance().execute(messageRequestOfisDispensePossible);
        return statusOfisDispensePossible;

    }

    /**
     * Sends an empty-string a_result placeholder. String.class.newInstance() is the only reason
     * the reflective exceptions are declared.
     */
    public RequestStatus mainCurrency() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        MessageRequest messageRequestOfmainCurrency = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("a_result","", java.lang.String.class.newInstance())
                ,
                new MessageResult()
        );

        messageRequestOfmainCurrency = messageRequestOfmainCurrency.withFunction("API.crCashRecycler.mainCurrency_83713a90");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfmainCurrency = ApiManager.getInstance().execute(messageRequestOfmainCurrency);
        return statusOfmainCurrency;

    }

    /**
     * Sends the caller's amount and currency with three placeholders: a zero BigDecimal balance,
     * and one-element deposit and dispensed Amount lists. new BigDecimal(0) is both the balance
     * value and the third argument of each decimal field, so the balance is sent as 0 with scale
     * 0.
     */
    public RequestStatus payTransaction(final java.math.BigDecimal adcTransactionAmount, final java.lang.String asTransactionCurrency) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<fr.selranor.generated.structure.Amount> transactionDeposits = new java.util.ArrayList<fr.selranor.generated.structure.Amount>();
        // Deposit placeholder list. Its element is passed again via get(0).
        transactionDeposits.add(fr.selranor.generated.structure.Amount.class.newInstance());
        java.util.ArrayList<fr.selranor.generated.structure.Amount> transactionDispensed = new java.util.ArrayList<fr.selranor.generated.structure.Amount>();
        // Dispensed placeholder list, built the same way. Both lists exist before the currency's
        // getClass() is reached.
        transactionDispensed.add(fr.selranor.generated.structure.Amount.class.newInstance());
        // A null asTransactionCurrency throws NullPointerException inside this construction, after
        // both placeholder lists have already been built.
        MessageRequest messageRequestOfpayTransaction = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("adc_transaction_amount_balance", new java.math.BigDecimal(0), new java.math.BigDecimal(0))
                    .withField("adc_transaction_amount",adcTransactionAmount, new java.math.BigDecimal(0))
                    .withField("alst_transaction_deposits",transactionDeposits, transactionDeposits.get(0))
                    .withField("alst_transaction_dispensed",transactionDispensed, transactionDispensed.get(0))
                    .withField("as_transaction_currency",asTransactionCurrency, asTransactionCurrency.getClass().newInstance())
                ,
                new MessageResult()
        );

        // The two-argument payTransaction goes out under this suffix. Each of the three overloads
        // has its own.
        messageRequestOfpayTransaction = messageRequestOfpayTransaction.withFunction("API.crCashRecycler.payTransaction_7f2a80d0");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfpayTransaction = ApiManager.getInstance().execute(messageRequestOfpayTransaction);
        return statusOfpayTransaction;

    }

    /**
     * Same as the two-argument form, plus ai_auto_cancel_timeout, sent as given with 0 as third
     * argument. The timeout is not validated, so 0 or a negative number goes out unchanged.
     */
    public RequestStatus payTransaction(final java.math.BigDecimal adcTransactionAmount, final int aiAutoCancelTimeout, final java.lang.String asTransactionCurrency) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<fr.selranor.generated.structure.Amount> transactionDeposits = new java.util.ArrayList<fr.selranor.generated.structure.Amount>();
        // Placeholder lists identical to the two-argument overload.
        transactionDeposits.add(fr.selranor.generated.structure.Amount.class.newInstance());
        java.util.ArrayList<fr.selranor.generated.structure.Amount> transactionDispensed = new java.util.ArrayList<fr.selranor.generated.structure.Amount>();
        transactionDispensed.add(fr.selranor.generated.structure.Amount.class.newInstance());
        // The balance field again carries a zero BigDecimal rather than any caller value.
        MessageRequest messageRequestOfpayTransaction = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("adc_transaction_amount_balance", new java.math.BigDecimal(0), new java.math.BigDecimal(0))
                    .withField("adc_transaction_amount",adcTransactionAmount, new java.math.BigDecimal(0))
                    .withField("alst_transaction_deposits",transactionDeposits, transactionDeposits.get(0))
                    .withField("ai_auto_cancel_timeout",aiAutoCancelTimeout, 0)
                    .withField("alst_transaction_dispensed",transactionDispensed, transactionDispensed.get(0))
                    .withField("as_transaction_currency",asTransactionCurrency, asTransactionCurrency.getClass().newInstance())
                ,
                new MessageResult()
        );

        // The suffix differs from the other payTransaction overloads, so adding the timeout
        // changes the target name.
        messageRequestOfpayTransaction = messageRequestOfpayTransaction.withFunction("API.crCashRecycler.payTransaction_f1b9456d");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfpayTransaction = ApiManager.getInstance().execute(messageRequestOfpayTransaction);
        return statusOfpayTransaction;

    }

    /**
     * Replaces the deposit and dispensed lists of the other overloads with a single
     * TransactionBalance object. The amount is split into a whole and a rounded value, both passed
     * through unchanged. For example, 12.37 and 12.35 are sent as two separate fields, and this
     * method does not derive one from the other.
     */
    public RequestStatus payTransaction(final java.math.BigDecimal adcWholeTransactionAmount, final java.math.BigDecimal adcTransactionAmountRounded, final int aiAutoCancelTimeout, final java.lang.String asTransactionCurrency) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        fr.selranor.generated.structure.TransactionBalance balance = fr.selranor.generated.structure.TransactionBalance.class.newInstance();
        // The balance object is the value, and a second fresh TransactionBalance is the third
        // argument of aobj_balance.
        MessageRequest messageRequestOfpayTransaction = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("adc_whole_transaction_amount",adcWholeTransactionAmount, new java.math.BigDecimal(0))
                    .withField("aobj_balance",balance, balance.getClass().newInstance())
                    .withField("adc_transaction_amount_rounded", adcTransactionAmountRounded, new java.math.BigDecimal(0))
                    .withField("ai_auto_cancel_timeout",aiAutoCancelTimeout, 0)
                    .withField("as_transaction_currency",asTransactionCurrency, asTransactionCurrency.getClass().newInstance())
                ,
                new MessageResult()
        );

        // This four-argument form has its own function string, separate from both list-based
        // overloads.
        messageRequestOfpayTransaction = messageRequestOfpayTransaction.withFunction("API.crCashRecycler.payTransaction_e90c9851");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfpayTransaction = ApiManager.getInstance().execute(messageRequestOfpayTransaction);
        return statusOfpayTransaction;

    }

    /**
     * Sends the caller's list under alst_amounts, not alst_amounts_to_dispense as dispense does,
     * although the parameter name and placeholders match. The field name string, not the Java
     * parameter name, is what goes into the request.
     */
    public RequestStatus pickup(final java.util.ArrayList<fr.selranor.generated.structure.Amount> amountsToDispense) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<fr.selranor.generated.structure.Amount> amountsDispensed = new java.util.ArrayList<fr.selranor.generated.structure.Amount>();
        // The same pair of placeholder lists as dispense, built before the caller's list is
        // checked.
        amountsDispensed.add(fr.selranor.generated.structure.Amount.class.newInstance());
        java.util.ArrayList<fr.selranor.generated.structure.CurrencyAmount> restToDispense = new java.util.ArrayList<fr.selranor.generated.structure.CurrencyAmount>();
        restToDispense.add(fr.selranor.generated.structure.CurrencyAmount.class.newInstance());

        // Must come before the MessageRequest, since amountsToDispense.get(0) is read there.
        if(amountsToDispense.size() <= 0){
            throw new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < Amount >"));
        }

        MessageRequest messageRequestOfpickup = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("alst_amounts",amountsToDispense, amountsToDispense.get(0))
                    .withField("alst_amounts_dispensed",amountsDispensed, amountsDispensed.get(0))
                    .withField("ahash_rest_to_dispense",restToDispense, restToDispense.get(0))
                ,
                new MessageResult()
        );

        messageRequestOfpickup = messageRequestOfpickup.withFunction("API.crCashRecycler.pickup_c63e3ddd");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfpickup = ApiManager.getInstance().execute(messageRequestOfpickup);
        return statusOfpickup;

    }

    /**
     * Same alst_deposits placeholder shape as deposits, with a refill function string.
     */
    public RequestStatus refill() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<fr.selranor.generated.structure.Amount> deposits = new java.util.ArrayList<fr.selranor.generated.structure.Amount>();
        // Amount must be constructible by reflection, or refill throws before the request exists.
        deposits.add(fr.selranor.generated.structure.Amount.class.newInstance());
        MessageRequest messageRequestOfrefill = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("alst_deposits",deposits, deposits.get(0))
                ,
                new MessageResult()
        );

        messageRequestOfrefill = messageRequestOfrefill.withFunction("API.crCashRecycler.refill_e1117f7c");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfrefill = ApiManager.getInstance().execute(messageRequestOfrefill);
        return statusOfrefill;

    }

    /**
     * Same two placeholder lists as dispense but with no caller input, so there is nothing to
     * validate. confirmRefundAll sends a BooleanStatus instead.
     */
    public RequestStatus refundAll() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<fr.selranor.generated.structure.Amount> amountsDispensed = new java.util.ArrayList<fr.selranor.generated.structure.Amount>();
        // The placeholder element also serves as the third argument for alst_amounts_dispensed.
        amountsDispensed.add(fr.selranor.generated.structure.Amount.class.newInstance());
        java.util.ArrayList<fr.selranor.generated.structure.CurrencyAmount> restToDispense = new java.util.ArrayList<fr.selranor.generated.structure.CurrencyAmount>();
        // The CurrencyAmount placeholder feeds ahash_rest_to_dispense.
        restToDispense.add(fr.selranor.generated.structure.CurrencyAmount.class.newInstance());
        MessageRequest messageRequestOfrefundAll = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("alst_amounts_dispensed",amountsDispensed, amountsDispensed.get(0))
                    .withField("ahash_rest_to_dispense",restToDispense, restToDispense.get(0))
                ,
                new MessageResult()
        );

        messageRequestOfrefundAll = messageRequestOfrefundAll.withFunction("API.crCashRecycler.refundAll_676a0f61");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfrefundAll = ApiManager.getInstance().execute(messageRequestOfrefundAll);
        return statusOfrefundAll;

    }

    /**
     * Sends a single one-element CurrencyAmount placeholder list under ahash_rest_to_dispense, the
     * same field name used by dispense, pickup and refundAll.
     */
    public RequestStatus releaseDevice() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<fr.selranor.generated.structure.CurrencyAmount> restToDispense = new java.util.ArrayList<fr.selranor.generated.structure.CurrencyAmount>();
        // Seeded so that restToDispense.get(0) succeeds in the withField call.
        restToDispense.add(fr.selranor.generated.structure.CurrencyAmount.class.newInstance());
        MessageRequest messageRequestOfreleaseDevice = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("ahash_rest_to_dispense",restToDispense, restToDispense.get(0))
                ,
                new MessageResult()
        );

        messageRequestOfreleaseDevice = messageRequestOfreleaseDevice.withFunction("API.crCashRecycler.releaseDevice_5f76da42");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfreleaseDevice = ApiManager.getInstance().execute(messageRequestOfreleaseDevice);
        return statusOfreleaseDevice;

    }

    /**
     * Validates the content list before any field is built. asLoaderId is not checked for
     * emptiness. A null id throws NullPointerException at getClass(), but only after an empty-list
     * check has passed.
     */
    public RequestStatus replenishment(final java.lang.String asLoaderId, final java.util.ArrayList<fr.selranor.generated.structure.Amount> alstContent) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        if(alstContent.size() <= 0){
            throw new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < Amount >"));
        }

        // A new String from the no-argument constructor is the third argument of as_loader_id. The
        // id itself is sent as given.
        MessageRequest messageRequestOfreplenishment = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("as_loader_id",asLoaderId, asLoaderId.getClass().newInstance())
                    .withField("alst_content",alstContent, alstContent.get(0))
                ,
                new MessageResult()
        );

        messageRequestOfreplenishment = messageRequestOfreplenishment.withFunction("API.crCashRecycler.replenishment_8eef8f23");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfreplenishment = ApiManager.getInstance().execute(messageRequestOfreplenishment);
        return statusOfreplenishment;

    }

    /**
     * Parameterless request, sent under its own bare function string.
     */
    public RequestStatus sendCurrentDeviceState() throws ServerException, InterruptedException {

         /* ---------------------   Creation  ------------------*/
        MessageRequest messageRequestOfsendCurrentDeviceState = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                ,
                new MessageResult()
        );

        messageRequestOfsendCurrentDeviceState = messageRequestOfsendCurrentDeviceState.withFunction("API.crCashRecycler.sendCurrentDeviceState");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfsendCurrentDeviceState = ApiManager.getInstance().execute(messageRequestOfsendCurrentDeviceState);
        return statusOfsendCurrentDeviceState;

    }

    /**
     * Parameterless start. The String and list overloads add inputs and use suffixed function
     * strings.
     */
    public RequestStatus start() throws ServerException, InterruptedException {

         /* ---------------------   Creation  ------------------*/
        MessageRequest messageRequestOfstart = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                ,
                new MessageResult()
        );

        messageRequestOfstart = messageRequestOfstart.withFunction("API.crCashRecycler.start");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfstart = ApiManager.getInstance().execute(messageRequestOfstart);
        return statusOfstart;

    }

    /**
     * Sends the profile under the field name as_profil exactly as given, with a new String from
     * the no-argument constructor as third argument. A null profile throws NullPointerException at
     * getClass().
     */
    public RequestStatus start(final java.lang.String profile) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        MessageRequest messageRequestOfstart = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("as_profil",profile, profile.getClass().newInstance())
                ,
                new MessageResult()
        );

        // The suffix separates this overload from the bare start and the boxes form.
        messageRequestOfstart = messageRequestOfstart.withFunction("API.crCashRecycler.start_80c783c0");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfstart = ApiManager.getInstance().execute(messageRequestOfstart);
        return statusOfstart;

    }

    /**
     * The boxes list must be non-empty. Its first box becomes the third argument of alst_boxes,
     * and the flag goes under ab_always_choose_box with true alongside.
     */
    public RequestStatus start(final java.util.ArrayList<fr.selranor.generated.structure.CashRecyclerBox> list, final boolean alwaysChooseBox) throws ServerException, InterruptedException {

         /* ---------------------   Creation  ------------------*/
        if(list.size() <= 0){
            // The extra message names CashRecyclerBox, so this error text differs from the
            // Amount-list checks.
            throw new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < CashRecyclerBox >"));
        }

        // No reflection happens here, which is why this overload declares only ServerException and
        // InterruptedException.
        MessageRequest messageRequestOfstart = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("alst_boxes",list, list.get(0))
                    .withField("ab_always_choose_box",alwaysChooseBox, true)
                ,
                new MessageResult()
        );

        messageRequestOfstart = messageRequestOfstart.withFunction("API.crCashRecycler.start_d4790017");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfstart = ApiManager.getInstance().execute(messageRequestOfstart);
        return statusOfstart;

    }

    /**
     * Sends one host address string as given, with a new String as third argument. A null address
     * throws NullPointerException at getClass().
     */
    public RequestStatus startRemoteDevice(final java.lang.String asHostAddress) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        MessageRequest messageRequestOfstartRemoteDevice = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("as_host_address",asHostAddress, asHostAddress.getClass().newInstance())
                ,
                new MessageResult()
        );

        messageRequestOfstartRemoteDevice = messageRequestOfstartRemoteDevice.withFunction("API.crCashRecycler.startRemoteDevice_ee7c17e4");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfstartRemoteDevice = ApiManager.getInstance().execute(messageRequestOfstartRemoteDevice);
        return statusOfstartRemoteDevice;

    }

    /**
     * List form: the addresses must be non-empty, and the first one is the third argument of
     * aslst_host_addresses. The flag goes under ab_always_choose_device with true alongside.
     */
    public RequestStatus startRemoteDevice(final java.util.ArrayList<java.lang.String> alstHostAddresses, final boolean alwaysChooseDevice) throws ServerException, InterruptedException {

         /* ---------------------   Creation  ------------------*/
        if(alstHostAddresses.size() <= 0){
            // An empty address list stops here with a ServerException whose extra message names
            // String.
            throw new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < String >"));
        }

        MessageRequest messageRequestOfstartRemoteDevice = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("aslst_host_addresses",alstHostAddresses, alstHostAddresses.get(0))
                    .withField("ab_always_choose_device",alwaysChooseDevice, true)
                ,
                new MessageResult()
        );

        // The suffix differs from the single-address overload, so the two forms reach separate
        // function names.
        messageRequestOfstartRemoteDevice = messageRequestOfstartRemoteDevice.withFunction("API.crCashRecycler.startRemoteDevice_841c3e8a");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfstartRemoteDevice = ApiManager.getInstance().execute(messageRequestOfstartRemoteDevice);
        return statusOfstartRemoteDevice;

    }

    /**
     * Parameterless request. This class keeps no record of whether start ran first.
     */
    public RequestStatus stop() throws ServerException, InterruptedException {

         /* ---------------------   Creation  ------------------*/
        MessageRequest messageRequestOfstop = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                ,
                new MessageResult()
        );

        messageRequestOfstop = messageRequestOfstop.withFunction("API.crCashRecycler.stop");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfstop = ApiManager.getInstance().execute(messageRequestOfstop);
        return statusOfstop;

    }

    /**
     * Seeds the placeholder list with the first FundType constant, the same constant
     * cassetteCashTypeContent uses for its a_result. The list carries the constant itself, not its
     * getValue() code.
     */
    public RequestStatus supportedCassetteFundTypes() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<fr.selranor.generated.enumeration.FundType> fundTypes = new java.util.ArrayList<fr.selranor.generated.enumeration.FundType>();
        // Throws ArrayIndexOutOfBoundsException if FundType declares no constants.
        fundTypes.add(fr.selranor.generated.enumeration.FundType.class.getEnumConstants()[0]);
        MessageRequest messageRequestOfsupportedCassetteFundTypes = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("alst_fund_types",fundTypes, fundTypes.get(0))
                ,
                new MessageResult()
        );

        messageRequestOfsupportedCassetteFundTypes = messageRequestOfsupportedCassetteFundTypes.withFunction("API.crCashRecycler.supportedCassetteFundTypes_cee8026c");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfsupportedCassetteFundTypes = ApiManager.getInstance().execute(messageRequestOfsupportedCassetteFundTypes);
        return statusOfsupportedCassetteFundTypes;

    }

    /**
     * Sends the caller's flag under ab_suspend with true as third argument. Both true and false go
     * out unchanged.
     */
    public RequestStatus suspendStartTimer(final boolean suspend) throws ServerException, InterruptedException {

         /* ---------------------   Creation  ------------------*/
        MessageRequest messageRequestOfsuspendStartTimer = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("ab_suspend",suspend, true)
                ,
                new MessageResult()
        );

        messageRequestOfsuspendStartTimer = messageRequestOfsuspendStartTimer.withFunction("API.crCashRecycler.suspendStartTimer_808820d8");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfsuspendStartTimer = ApiManager.getInstance().execute(messageRequestOfsuspendStartTimer);
        return statusOfsuspendStartTimer;

    }

    /**
     * Sends a one-element Message placeholder list under a_result. systemStatus sends the
     * identical field shape under another function string.
     */
    public RequestStatus systemCheck() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<fr.selranor.generated.structure.Message> messages = new java.util.ArrayList<fr.selranor.generated.structure.Message>();
        // Message must be constructible reflectively for both this method and systemStatus.
        messages.add(fr.selranor.generated.structure.Message.class.newInstance());
        MessageRequest messageRequestOfsystemCheck = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("a_result",messages, messages.get(0))
                ,
                new MessageResult()
        );

        messageRequestOfsystemCheck = messageRequestOfsystemCheck.withFunction("API.crCashRecycler.systemCheck_916f267");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfsystemCheck = ApiManager.getInstance().execute(messageRequestOfsystemCheck);
        return statusOfsystemCheck;

    }

    /**
     * Same request shape as systemCheck. Only the function string differs.
     */
    public RequestStatus systemStatus() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<fr.selranor.generated.structure.Message> messages = new java.util.ArrayList<fr.selranor.generated.structure.Message>();
        // The seeded Message provides get(0) for the third argument.
        messages.add(fr.selranor.generated.structure.Message.class.newInstance());
        MessageRequest messageRequestOfsystemStatus = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("a_result",messages, messages.get(0))
                ,
                new MessageResult()
        );

        messageRequestOfsystemStatus = messageRequestOfsystemStatus.withFunction("API.crCashRecycler.systemStatus_709f4883");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfsystemStatus = ApiManager.getInstance().execute(messageRequestOfsystemStatus);
        return statusOfsystemStatus;

    }

    /**
     * Placeholder-only form: sends a one-element Amount list under alst_amounts_transfered and
     * nothing from the caller.
     */
    public RequestStatus transferFromRecyclerToCassette() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<fr.selranor.generated.structure.Amount> amountsTransfered = new java.util.ArrayList<fr.selranor.generated.structure.Amount>();
        // The seeded element is the third argument of the single field below.
        amountsTransfered.add(fr.selranor.generated.structure.Amount.class.newInstance());
        MessageRequest messageRequestOftransferFromRecyclerToCassette = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("alst_amounts_transfered",amountsTransfered, amountsTransfered.get(0))
                ,
                new MessageResult()
        );

        messageRequestOftransferFromRecyclerToCassette = messageRequestOftransferFromRecyclerToCassette.withFunction("API.crCashRecycler.transferFromRecyclerToCassette_d4697ee5");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOftransferFromRecyclerToCassette = ApiManager.getInstance().execute(messageRequestOftransferFromRecyclerToCassette);
        return statusOftransferFromRecyclerToCassette;

    }

    /**
     * Passes the caller's parameters object plus a fresh instance of its runtime class. If a
     * subclass is passed, the third argument is that subclass, so it too needs an accessible
     * no-argument constructor. A null argument throws NullPointerException at getClass().
     */
    public RequestStatus transferFromRecyclerToCassette(final fr.selranor.generated.structure.TransferFromRecyclerToCassetteParameters transferFromRecyclerToCassetteParameters) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<fr.selranor.generated.structure.Amount> amountsTransfered = new java.util.ArrayList<fr.selranor.generated.structure.Amount>();
        // The placeholder list is built before the caller's object is touched, so a reflective
        // failure here takes precedence.
        amountsTransfered.add(fr.selranor.generated.structure.Amount.class.newInstance());
        MessageRequest messageRequestOftransferFromRecyclerToCassette = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("alst_amounts_transfered",amountsTransfered, amountsTransfered.get(0))
                    .withField("aobj_transfer_from_recycler_to_cassette_parameters",transferFromRecyclerToCassetteParameters, transferFromRecyclerToCassetteParameters.getClass().newInstance())
                ,
                new MessageResult()
        );

        // This parameters-object overload has its own suffix among the three transfer forms.
        messageRequestOftransferFromRecyclerToCassette = messageRequestOftransferFromRecyclerToCassette.withFunction("API.crCashRecycler.transferFromRecyclerToCassette_9fcb90f1");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOftransferFromRecyclerToCassette = ApiManager.getInstance().execute(messageRequestOftransferFromRecyclerToCassette);
        return statusOftransferFromRecyclerToCassette;

    }

    /**
     * Location-and-list form: sends the cassette location as its code and the caller's amounts to
     * transfer, plus an Amount placeholder list. The list must be non-empty, and a null location
     * throws NullPointerException once construction reaches getValue().
     */
    public RequestStatus transferFromRecyclerToCassette(final fr.selranor.generated.enumeration.CassetteLocation cassetteLocation, final java.util.ArrayList<fr.selranor.generated.structure.Amount> alstAmountsToTransfer) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<fr.selranor.generated.structure.Amount> amountsTransfered = new java.util.ArrayList<fr.selranor.generated.structure.Amount>();
        // Built before the empty check, like the placeholders in dispense.
        amountsTransfered.add(fr.selranor.generated.structure.Amount.class.newInstance());

        // Guards alstAmountsToTransfer.get(0) in the field below. An empty list never reaches the
        // request.
        if(alstAmountsToTransfer.size() <= 0){
            throw new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < Amount >"));
        }

        MessageRequest messageRequestOftransferFromRecyclerToCassette = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("alst_amounts_transfered",amountsTransfered, amountsTransfered.get(0))
                    .withField("ae_cassette_location",cassetteLocation.getValue(), cassetteLocation)
                    .withField("alst_amounts_to_transfer",alstAmountsToTransfer, alstAmountsToTransfer.get(0))
                ,
                new MessageResult()
        );

        // The three transfer overloads each send their own function string.
        messageRequestOftransferFromRecyclerToCassette = messageRequestOftransferFromRecyclerToCassette.withFunction("API.crCashRecycler.transferFromRecyclerToCassette_a62a872e");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOftransferFromRecyclerToCassette = ApiManager.getInstance().execute(messageRequestOftransferFromRecyclerToCassette);
        return statusOftransferFromRecyclerToCassette;

    }

    /**
     * No placeholders: only the caller's expected combinations are sent, after the empty check. No
     * reflection is used, so only ServerException and InterruptedException are declared.
     */
    public RequestStatus validDispenseCombination(final java.util.ArrayList<fr.selranor.generated.structure.Amount> alstExpectedDispenseCombinations) throws ServerException, InterruptedException {

         /* ---------------------   Creation  ------------------*/
        if(alstExpectedDispenseCombinations.size() <= 0){
            throw new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < Amount >"));
        }

        MessageRequest messageRequestOfvalidDispenseCombination = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("alst_expected_dispense_combinations",alstExpectedDispenseCombinations, alstExpectedDispenseCombinations.get(0))
                ,
                new MessageResult()
        );

        messageRequestOfvalidDispenseCombination = messageRequestOfvalidDispenseCombination.withFunction("API.crCashRecycler.validDispenseCombination_22b6830");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfvalidDispenseCombination = ApiManager.getInstance().execute(messageRequestOfvalidDispenseCombination);
        return statusOfvalidDispenseCombination;

    }

    /**
     * Adds ai_dispense_max_coin_units, sent as given with 0 as third argument. The limit is not
     * range-checked.
     */
    public RequestStatus validDispenseCombination(final java.util.ArrayList<fr.selranor.generated.structure.Amount> alstExpectedDispenseCombinations, final int aiDispenseMaxCoinUnits) throws ServerException, InterruptedException {

         /* ---------------------   Creation  ------------------*/
        if(alstExpectedDispenseCombinations.size() <= 0){
            throw new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < Amount >"));
        }

        MessageRequest messageRequestOfvalidDispenseCombination = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("alst_expected_dispense_combinations",alstExpectedDispenseCombinations, alstExpectedDispenseCombinations.get(0))
                    .withField("ai_dispense_max_coin_units",aiDispenseMaxCoinUnits, 0)
                ,
                new MessageResult()
        );

        messageRequestOfvalidDispenseCombination = messageRequestOfvalidDispenseCombination.withFunction("API.crCashRecycler.validDispenseCombination_b1377ccd");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfvalidDispenseCombination = ApiManager.getInstance().execute(messageRequestOfvalidDispenseCombination);
        return statusOfvalidDispenseCombination;

    }

    /**
     * Adds a bill-unit limit and two placeholder lists. Both limits are ints sent as given with 0
     * as third argument. For example, aiDispenseMaxBillUnits=5 and aiDispenseMaxCoinUnits=0 go out
     * as 5 and 0 with no checks.
     */
    public RequestStatus validDispenseCombination(final int aiDispenseMaxBillUnits, final java.util.ArrayList<fr.selranor.generated.structure.Amount> alstExpectedDispenseCombinations, final int aiDispenseMaxCoinUnits) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<fr.selranor.generated.structure.Amount> dispenseCombinations = new java.util.ArrayList<fr.selranor.generated.structure.Amount>();
        // The placeholder lists make this overload need reflection, unlike the other two
        // validDispenseCombination forms.
        dispenseCombinations.add(fr.selranor.generated.structure.Amount.class.newInstance());
        java.util.ArrayList<fr.selranor.generated.structure.CurrencyAmount> restToDispense = new java.util.ArrayList<fr.selranor.generated.structure.CurrencyAmount>();
        restToDispense.add(fr.selranor.generated.structure.CurrencyAmount.class.newInstance());

        // Runs after both placeholders are built, mirroring the ordering in dispense.
        if(alstExpectedDispenseCombinations.size() <= 0){
            throw new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < Amount >"));
        }

        MessageRequest messageRequestOfvalidDispenseCombination = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("ai_dispense_max_bill_units",aiDispenseMaxBillUnits, 0)
                    .withField("alst_dispense_combinations",dispenseCombinations, dispenseCombinations.get(0))
                    .withField("alst_expected_dispense_combinations",alstExpectedDispenseCombinations, alstExpectedDispenseCombinations.get(0))
                    .withField("ahash_rest_to_dispense",restToDispense, restToDispense.get(0))
                    .withField("ai_dispense_max_coin_units",aiDispenseMaxCoinUnits, 0)
                ,
                new MessageResult()
        );

        // Each validDispenseCombination overload uses its own suffix, so adding limits changes the
        // target name.
        messageRequestOfvalidDispenseCombination = messageRequestOfvalidDispenseCombination.withFunction("API.crCashRecycler.validDispenseCombination_44e02eb1");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfvalidDispenseCombination = ApiManager.getInstance().execute(messageRequestOfvalidDispenseCombination);
        return statusOfvalidDispenseCombination;

    }

    /**
     * Sends a one-element String list under a_result, shaped like currencies() but with its own
     * function string.
     */
    public RequestStatus warningLevelList() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<java.lang.String> warningLevelList = new java.util.ArrayList<java.lang.String>();
        // A new String from the no-argument constructor is the seed element and the third
        // argument.
        warningLevelList.add(java.lang.String.class.newInstance());
        MessageRequest messageRequestOfwarningLevelList = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("a_result",warningLevelList, warningLevelList.get(0))
                ,
                new MessageResult()
        );

        messageRequestOfwarningLevelList = messageRequestOfwarningLevelList.withFunction("API.crCashRecycler.warningLevelList_1835ab36");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfwarningLevelList = ApiManager.getInstance().execute(messageRequestOfwarningLevelList);
        return statusOfwarningLevelList;

    }

    /**
     * Sends a one-element Level list under a_result. cashLevels uses the same element type under
     * alst_cash_levels.
     */
    public RequestStatus warningLevels() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

         /* ---------------------   Creation  ------------------*/
        java.util.ArrayList<fr.selranor.generated.structure.Level> warningLevels = new java.util.ArrayList<fr.selranor.generated.structure.Level>();
        // Level must be constructible by reflection here, just as in cashLevels.
        warningLevels.add(fr.selranor.generated.structure.Level.class.newInstance());
        MessageRequest messageRequestOfwarningLevels = new MessageRequest(
                new MessageInstance(),
                new MessageParameter()
                    .withField("a_result",warningLevels, warningLevels.get(0))
                ,
                new MessageResult()
        );

        messageRequestOfwarningLevels = messageRequestOfwarningLevels.withFunction("API.crCashRecycler.warningLevels_621496bb");

         /* ---------------------   Send  ------------------*/
        RequestStatus statusOfwarningLevels = ApiManager.getInstance().execute(messageRequestOfwarningLevels);
        return statusOfwarningLevels;

    }

}
