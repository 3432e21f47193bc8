/*
 * Exposes one EMV transaction record to Java as typed getters and setters whose data lives in a
 * native object. SdiEmvTxn declares the accessors and the create() factory. The private CppProxy
 * subclass implements each accessor the same way: it asserts it has not been destroyed, then calls
 * a private native method and passes its opaque long handle. Nothing is cached in Java, so every
 * get or set is its own native call. The handle must be non-zero when a proxy is built. It is
 * released at most once, through _djinni_private_destroy, which finalize also calls. After that,
 * accessors fail their assertion when assertions are enabled.
 */
package com.solralio.payment_sdk;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;

//
// Transaction Record for all EMV transactions
//
public abstract class SdiEmvTxn {

    // Factory method backed by the native implementation
    public static SdiEmvTxn create()
    {
        // Delegates to the static native CppProxy.create, so any instance this factory yields
        // comes from native code. No Java code in this file calls the CppProxy constructor itself.
        // The factory does no checking of its own on what the native call returns, so its result
        // reaches the caller exactly as native code produced it.
        return CppProxy.create();
    }


    //
    // Getter for field issuerID.
    //
    public abstract byte[] getIssuerID();


    //
    // Getter and setter for field AID.
    //
    public abstract boolean setAID( /*nullable*/ byte[] aid);

    /**
     * Returns whatever the native record holds for this field at the time of the call. The Java
     * object keeps no copy of the array given to setAID, so this native read is the only way to
     * see the stored value.
     */
    public abstract byte[] getAID();


    //
    // Getter for field appName.
    //
    public abstract String getAppName();


    //
    // Getter for field PAN.
    //
    public abstract byte[] getPAN();


    //
    // Getter for field AIP.
    //
    public abstract byte[] getAIP();


    //
    // Getter for field dedicatedFilename
    //
    public abstract byte[] getDedicatedFilename();


    // 
    // Getter for field applicationPriorityID
    //
    public abstract Short getApplicationPriorityID();


    //
    // Getter and setter for field authCode.
    //
    public abstract boolean setAuthCode( /*nullable*/ byte[] authCode);

    /**
     * Read side of the authCode pair. The proxy sends it through the same native handle that
     * setAuthCode writes to, so both operate on the one native record behind this instance.
     */
    public abstract byte[] getAuthCode();


    //
    // Getter and setter for field authResponseCode.
    //
    public abstract boolean setAuthResponseCode( /*nullable*/ byte[] value);

    /**
     * The setter's parameter is marked nullable, but this return type carries no such marker. The
     * declaration alone therefore does not say whether an unset field comes back as null or as an
     * empty array, so check the result before indexing into it.
     */
    public abstract byte[] getAuthResponseCode();


    //
    // Getter for field CVMList.
    //
    public abstract byte[] getCVMList();


    //
    // Getter for field TVR.
    //
    public abstract byte[] getTVR();


    //
    // Getter and setter for field transactionDate.
    //
    public abstract boolean setTransactionDate( /*nullable*/ byte[] date);

    /**
     * String counterpart of setTransactionDate, listed under the same transactionDate heading. The
     * Java side does no parsing or formatting, so whatever links the String and byte forms is done
     * natively, and the text is not validated before the call.
     */
    public abstract boolean setTransactionDateString( /*nullable*/ String date);

    /**
     * Byte form of the date; getTransactionDateString below gives the String form. The two reads
     * are separate native calls rather than one snapshot, so a caller that needs both makes two
     * trips across the native boundary.
     */
    public abstract byte[] getTransactionDate();

    /**
     * Returns a String reference, which Java allows to be null. Nothing in the Java layer
     * substitutes a default, so the caller sees exactly what the native call hands back.
     */
    public abstract String getTransactionDateString();


    //
    // Getter for field transactionStatusInfo.
    //
    public abstract byte[] getTransactionStatusInfo();


    //
    // Getter and setter for field transactionType.
    //
    public abstract boolean setTransactionType(SdiEmvTransaction txnType);

    /**
     * Alternative to setTransactionType that takes a raw short instead of an SdiEmvTransaction
     * constant. It accepts any of the 65,536 short values, not only the enum's constants. The
     * proxy forwards the short unchanged, so any range check happens on the native side, and the
     * returned boolean is the only answer Java receives.
     */
    public abstract boolean setTransactionTypeExt(short txnType);

    /**
     * Only the enum form is offered for reading. There is no short-valued getter to match
     * setTransactionTypeExt, so how a value written through the short path reads back here is
     * decided by the native conversion, not by anything in Java.
     */
    public abstract SdiEmvTransaction getTransactionType();


    //
    // Getter and setter for field ctlsLEDState.
    //
    public abstract boolean setCtlsLEDState(short ctlsLEDState);

    /**
     * Boxed Short return. Auto-unboxing it into a short variable throws NullPointerException if
     * the native call yields null, so compare against null first wherever the field may be unset.
     */
    public abstract Short getCtlsLEDState();


    //
    // Getter and setter for field serverPollTimeout.
    //
    public abstract boolean setServerPollTimeout(short serverPollTimeoutUpdate);

    /**
     * The setter takes a primitive short while this getter returns a boxed Short, so the write
     * path cannot express "no value" but the read path can. The same asymmetry holds for every
     * short, int, long and boolean field in this class: primitive in, boxed out.
     */
    public abstract Short getServerPollTimeout();


    //
    // Getter and setter for field beepscenario.
    //
    public abstract boolean setBeepScenario(short beepScenarioUpdate);

    /**
     * The Java layer applies no range to the short passed to setBeepScenario, so any short,
     * including a negative one, is forwarded. The boolean the setter returns is the only feedback
     * that comes back from native code.
     */
    public abstract Short getBeepScenario();


    //
    // Getter for field cardholderName.
    //
    public abstract String getCardholderName();


    //
    // Getter and setter for field expirationDate.
    //
    public abstract boolean setExpirationDate( /*nullable*/ byte[] value);

    /**
     * The expiration date is offered only as bytes, with no String variant as transactionDate and
     * transactionTime have. Any formatting for display must be done by the caller.
     */
    public abstract byte[] getExpirationDate();


    //
    // Getter for field effectiveDate.
    //
    public abstract byte[] getEffectiveDate();

    /**
     * Read-only field with two views, the bytes above and this String, and no setter for either.
     * Both views are produced by native calls on the same handle, and each read is a separate
     * call.
     */
    public abstract String getEffectiveDateString();


    //
    // Getter and setter for field issuerCountryCode.
    //
    public abstract boolean setIssuerCountryCode(int issuerCountryCode);

    /**
     * The country code travels as a plain int in the setter but as a boxed Integer here. Java does
     * not limit the int, so a value wider than the native field can hold is passed through and
     * handled there.
     */
    public abstract Integer getIssuerCountryCode();


    //
    // Getter and setter for field transactionCurrency.
    //
    public abstract boolean setTransactionCurrency( /*nullable*/ SdiCurrency currency);

    /**
     * Returns an SdiCurrency object rather than a numeric code. SdiCurrency is a reference type
     * and setTransactionCurrency accepts null, so a null return is possible and should be handled
     * before dereferencing.
     */
    public abstract SdiCurrency getTransactionCurrency();


    //
    // Getter and setter for field ISOCurrency.
    //
    public abstract boolean setISOCurrency(int value);

    /**
     * ISOCurrency is a separate int-valued accessor pair from transactionCurrency, and each has
     * its own native call. Nothing in Java keeps the two consistent, so setting one does not, on
     * the Java side, update the other.
     */
    public abstract Integer getISOCurrency();


    //
    // Getter for field preferredLanguage.
    //
    public abstract String getLanguagePreference();


    //
    // Getter for field serviceCode.
    //
    public abstract byte[] getServiceCode();


    //
    // Getter for field PAN sequence number.
    //
    public abstract Integer getPANSequenceNumberInt();

    /**
     * Second view of the PAN sequence number: getPANSequenceNumberInt returns a boxed Integer, and
     * this method returns bytes. Note that the two method names are cased differently, PAN versus
     * Pan, when searching for or overriding them.
     */
    public abstract byte[] getPanSequenceNumberBcd();


    //
    // Getter and setter for field transaction currency exponent.
    //
    public abstract boolean setTransactionCurrencyExp(short value);

    /**
     * The exponent is set as a short and read back boxed. The Java layer does not check it against
     * the currency chosen with setTransactionCurrency, because the two setters run independently
     * of each other.
     */
    public abstract Short getTransactionCurrencyExp();


    //
    // Getter and setter for field account type.
    //
    public abstract boolean setAccountType(short value);

    /**
     * The account type is a bare short with no enum wrapper. The meaning of each code is not
     * defined in this class, and nothing here validates the value before it is forwarded.
     */
    public abstract Short getAccountType();


    //
    // Getter and setter for authorized amount.
    //
    public abstract boolean setAmount(long value);

    /**
     * One setter feeds two read forms: this boxed Long and the bytes from getAmountBcd. The Java
     * layer does no conversion between them, and each read is its own native call.
     */
    public abstract Long getAmount();

    /**
     * Byte form of the amount, with no matching byte-array setter. From Java, the only way to
     * change it is setAmount with a long.
     */
    public abstract byte[] getAmountBcd();


    //
    // Getter and setter for cash back amount.
    //
    public abstract boolean setCashbackAmount(long value);

    /**
     * Cashback mirrors the amount pair: a long goes in, and it comes out either as a boxed Long or
     * as bytes. setCashbackAmount is the only writer.
     */
    public abstract Long getCashbackAmount();

    /**
     * Read-only byte view of the cashback amount. The array returned is whatever native code
     * builds, and nothing in Java fixes its length.
     */
    public abstract byte[] getCashbackAmountBcd();


    //
    // Getter for field terminalAID.
    //
    public abstract byte[] getTerminalAID();


    //
    // Getter for field kernelAppVersionNumber.
    //
    public abstract byte[] getKernelAppVersionNumber();


    //
    // Getter for field chipAppVersionNumber.
    //
    public abstract byte[] getChipAppVersionNumber();


    //
    // Getter for field ASRPD.
    //
    public abstract byte[] getASRPD();


    //
    // Getter for field IACDefault.
    //
    public abstract byte[] getIACDefault();


    //
    // Getter for field IACDenial.
    //
    public abstract byte[] getIACDenial();


    //
    // Getter for field IACOnline.
    //
    public abstract byte[] getIACOnline();


    //
    // Getter for field issuerAppData.
    //
    public abstract byte[] getIssuerAppData();


    //
    // Getter for field issuerCodeTableId.
    //
    public abstract Short getIssuerCodeTableID();


    //
    // Getter for field Preferred Name
    //
    public abstract String getPreferredName();


    //
    // Getter for field merchantID.
    //
    public abstract String getMerchantID();


    //
    // Getter for field terminalCountryCode.
    //
    public abstract Integer getTerminalCountryCode();


    //
    // Getter and setter for field Long floorLimit.
    //
    public abstract boolean setFloorLimitLong(long val);

    /**
     * The Long suffix marks the 64-bit form of the floor limit. Compare two results with equals,
     * or unbox them after a null check. Using == on two Long objects compares references, and that
     * only matches by value inside the small range the Long cache covers, -128 to 127.
     */
    public abstract Long getFloorLimitLong();


    //
    // Getter for field IFDSerial.
    //
    public abstract byte[] getIFDSerial();


    //
    // Getter and setter for field transactionTime.
    //
    public abstract boolean setTransactionTime( /*nullable*/ byte[] value);

    /**
     * String-typed way to set the transaction time, beside the byte-array setTransactionTime. Both
     * parameters are nullable and forwarded untouched, so malformed text is not rejected before
     * the native call, whose boolean is returned as is.
     */
    public abstract boolean setTransactionTimeString( /*nullable*/ String value);

    /**
     * Byte form of the time. As with the date, reading both the byte and String forms takes two
     * separate native calls.
     */
    public abstract byte[] getTransactionTime();

    public abstract String getTransactionTimeString();


    //
    // Getter and setter for field cryptogram.
    //
    public abstract boolean setCryptogram( /*nullable*/ byte[] cryptogram);

    public abstract byte[] getCryptogram();


    //
    // Getter for field cryptogramInfo.
    //
    public abstract Short getCryptogramInfo();


    //
    // Getter for field terminalCapabilities.
    //
    public abstract byte[] getTerminalCapabilities();


    //
    // Getter for field CVMResults.
    //
    public abstract byte[] getCVMResults();


    //
    // Getter for field terminalType.
    //
    public abstract Short getTerminalType();


    //
    // Getter for field ATC.
    //
    public abstract byte[] getATC();


    //
    // Getter and setter for field UnpredictableNumber.
    //
    public abstract boolean setUnpredictableNumber(long unpredictableNumber);

    /**
     * The unpredictable number travels as a long. The Java layer passes all 64 bits, so any
     * narrowing to a smaller stored size happens natively, not here.
     */
    public abstract Long getUnpredictableNumber();


    //
    // Getter for field POSEntryMode.
    //
    public abstract Short getPOSEntryMode();


    //
    // Getter for field additionalCapabilities.
    //
    public abstract byte[] getAdditionalCapabilities();


    //
    // Getter and setter for field transactionCounter.
    //
    public abstract boolean setTransactionCounterInt(int txnCounter);

    /**
     * Counter in int form. getTransactionCounterBcd below offers the same heading's value as
     * bytes, and only the int form can be written.
     */
    public abstract Integer getTransactionCounterInt();

    public abstract byte[] getTransactionCounterBcd();


    //
    // Getter and setter for field applicationCurrency.
    //
    public abstract boolean setApplicationCurrency( /*nullable*/ SdiCurrency currency);

    /**
     * The application currency is a second SdiCurrency field, separate from transactionCurrency.
     * Each has its own setter and native call, so setting one leaves the other unchanged as far as
     * Java is concerned.
     */
    public abstract SdiCurrency getApplicationCurrency();


    //
    // Getter for field dataAuthCode.
    //
    public abstract byte[] getDataAuthCode();


    //
    // Getter for field ICCDynamicNumber.
    //
    public abstract byte[] getICCDynamicNumber();


    //
    // Getter for field transactionCategory.
    //
    public abstract Short getTransactionCategory();


    //
    // Getter for field Long availableOfflineAmount.
    //
    public abstract Long getAvailableOfflineAmountLong();


    //
    // Getter for field transactionQualifier.
    //
    public abstract byte[] getTransactionQualifier();


    //
    // Getter and setter for field visaCTQ.
    //
    public abstract boolean setVisaCTQ( /*nullable*/ byte[] visaCTQ);

    public abstract byte[] getVisaCTQ();


    //
    // Getter and setter for field masterAID.
    //
    public abstract boolean setMasterAID( /*nullable*/ byte[] masterAID);

    /**
     * Returns the bytes stored through setMasterAID. Like the other AID fields, it is a raw byte
     * array with no Java-side length check in either direction.
     */
    public abstract byte[] getMasterAID();


    //
    // Getter and setter for buildApplist.
    //
    public abstract boolean setBuildAppList(SdiEmvBuildOptions value);

    /**
     * Build options are passed as an SdiEmvBuildOptions object. The setter's parameter carries no
     * nullable marker, unlike most object-typed setters in this class.
     */
    public abstract SdiEmvBuildOptions getBuildAppList();


    //
    // Getter for field readerNumber.
    //
    public abstract Short getReaderNumber();


    //
    // Getter for field nonCriticalScriptResults.
    //
    public abstract ArrayList<byte[]> getNonCriticalScriptResults();


    //
    // Getter for field criticalScriptResults.
    //
    public abstract ArrayList<byte[]> getCriticalScriptResults();


    //
    // Getter and setter for field fallbackMIDs.
    //
    public abstract boolean setFallbackMIDs( /*nullable*/ byte[] fallbackMIDs);

    /**
     * fallbackMIDs is a plain byte array. The Java side does not split or count any entries within
     * it, so its internal layout is whatever the native record expects.
     */
    public abstract byte[] getFallbackMIDs();


    //
    // Getter and setter for field emvFallback.
    //
    public abstract boolean setEMVFallback(short value);

    public abstract Short getEMVFallback();


    //
    // Getter for field obfuscatedPAN.
    //
    public abstract byte[] getObfuscatedPAN();


    //
    // Getter for field obfuscatedTrack2.
    //
    public abstract byte[] getObfuscatedTrack2();


    //
    // Getter and setter for field Transaction Action Codes.
    //
    public abstract boolean setTACDenial(byte[] tacDenial);

    /**
     * Unlike most byte-array setters here, setTACDenial and its two siblings below carry no
     * nullable marker on the parameter, so pass an array rather than null.
     */
    public abstract byte[] getTACDenial();


    /**
     * Same shape as setTACDenial: an unmarked byte array forwarded unchanged to native code,
     * returning the native boolean.
     */
    public abstract boolean setTACOnline(byte[] tacOnline);

    public abstract byte[] getTACOnline();


    /**
     * Third of the action-code setters. The three are independent native calls, so a caller that
     * needs all three must check each boolean; one failing is not undone by, and does not undo,
     * the others on the Java side.
     */
    public abstract boolean setTACDefault(byte[] tacDefault);

    public abstract byte[] getTACDefault();


    //
    // Getter and setter for field Long threshold.
    //
    public abstract boolean setThreshold(long value);

    /**
     * The threshold is a 64-bit value set with a primitive long. Nothing in Java ties it to the
     * floor limit or amount fields, so any comparison between them is not made in this class.
     */
    public abstract Long getThreshold();


    //
    // Getter and setter for field SpecialTransactions.
    //
    public abstract boolean setSpecialTransactions(SdiEmvSpecialTransactions value);

    /**
     * Getter shaped as an out-parameter. It returns only a boolean, and the caller supplies the
     * SdiEmvSpecialTransactions object. The field's value can therefore reach the caller only
     * through changes native code makes to that object. The parameter has no nullable marker, so
     * pass an instance.
     */
    public abstract boolean getSpecialTransactions(SdiEmvSpecialTransactions retVal);


    //
    // Getter and setter for field language.
    //
    public abstract boolean setLanguage(short value);

    /**
     * The language is a short code here, distinct from the String returned by
     * getLanguagePreference and from preselectedLanguage. The three accessors are separate native
     * calls, and none updates the others in Java.
     */
    public abstract Short getLanguage();


    //
    // Getter and setter for field textID.
    //
    public abstract boolean setTextID(short value);

    /**
     * textID is a short. getDisplayTextIndex and getCBDisplayTextIndex are separate accessors, so
     * setting this one changes neither of them as far as the Java layer shows.
     */
    public abstract Short getTextID();


    //
    // Getter for field Long balanceBefore.
    //
    public abstract Long getBalanceBeforeLong();


    //
    // Getter for field applicationLabel.
    //
    public abstract String getApplicationLabel();


    //
    // Getter for field agreedAppName.
    //
    public abstract String getAgreedAppName();


    //
    // Getter and setter for field amountConfirm.
    //
    public abstract boolean setAmountConfirmation(short value);

    /**
     * amountConfirmation is a short, whereas setConfirmAmount further down takes a boolean. They
     * are separate accessors with separate native calls, so choose between them by name and type.
     */
    public abstract Short getAmountConfirmation();


    //
    // Setter and getter for field transactionOptions.
    //
    public abstract boolean setTransactionOptions(SdiEmvTransactionOptions value);

    /**
     * Out-parameter getter like getSpecialTransactions. The boolean is its only return value, and
     * the SdiEmvTransactionOptions passed in is handed straight to native code.
     */
    public abstract boolean getTransactionOptions(SdiEmvTransactionOptions retVal);


    //
    // Setter and getter for field transactionSteps
    //
    public abstract boolean setTransactionSteps(EnumSet<SdiEmvTransactionSteps> value);

    /**
     * Returns the steps as an EnumSet. setTransactionSteps is the only shown way to write them,
     * and the setter's parameter carries no nullable marker, so pass EnumSet.noneOf for an empty
     * selection.
     */
    public abstract EnumSet<SdiEmvTransactionSteps> getTransactionSteps();


    //
    // Getter for field Long balanceAfter.
    //
    public abstract Long getBalanceAfterLong();


    //
    // Getter and setter for field DCCInfo.
    //
    public abstract boolean setDCCInfo( /*nullable*/ byte[] DCCInfo);

    /**
     * DCCInfo is a nullable byte array on the way in. getDCCForbidden and getDCCMode are separate
     * short-valued accessors, each with its own native call.
     */
    public abstract byte[] getDCCInfo();


    //
    // Getter and setter for field fallbackMSROptions.
    //
    public abstract boolean setFallbackMSROptions(short value);

    /**
     * Short-valued setting, distinct from the list of SdiEmvFallbackMsr entries written through
     * setFallbackMSR near the end of the class. The two are set and read independently.
     */
    public abstract Short getFallbackMSROptions();


    //
    // Getter and setter for field Force Online.
    //
    public abstract boolean setForceOnline(short value);

    /**
     * Force-online is a short rather than a boolean, so values other than zero and one can be
     * passed. The Java layer forwards them without mapping.
     */
    public abstract Short getForceOnline();


    //
    // Getter and setter for field PINBypass.
    //
    public abstract boolean setPINBypass(boolean pinBypass);

    /**
     * PIN bypass is set as a primitive boolean but read as a boxed Boolean. Test it with
     * Boolean.TRUE.equals(...) to treat a null result as false without risking an unboxing
     * exception.
     */
    public abstract Boolean getPINBypass();



    //
    // Getter for field EMVStatus.
    //
    public abstract EnumSet<SdiEmvStatusInformation> getEMVStatus();


    //
    // Getter and setter for field forceAccept.
    //
    public abstract boolean setForceAccept(short value);

    /**
     * Like forceOnline, a short passed straight to native code. Any restriction on which shorts
     * are meaningful is not applied in Java.
     */
    public abstract Short getForceAccept();


    //
    // Getter and setter for field noDirectorySelect.
    //
    public abstract boolean setNoDirectorySelect(short value);

    /**
     * noDirectorySelect is a short setting forwarded unchanged. Its getter can return null, so
     * treat the read as optional.
     */
    public abstract Short getNoDirectorySelect();


    //
    // Getter and setter for field preselectedLanguage.
    //
    public abstract boolean setPreselectedLanguage(short value);

    public abstract Short getPreselectedLanguage();


    //
    // Getter and setter for field onlineSwitch.
    //
    public abstract boolean setOnlineSwitch(short value);

    public abstract Short getOnlineSwitch();


    //
    // Getter and setter for field noCardholderConfirm.
    //
    public abstract boolean setNoCardholderConfirm(short value);

    public abstract Short getNoCardholderConfirm();


    //
    // Getter and setter for field EMVPassthrough.
    //
    public abstract boolean setEMVPassthrough(short value);

    /**
     * EMVPassthrough is set with a short and read as a boxed Short. The Java side keeps no copy,
     * so every read costs a native call.
     */
    public abstract Short getEMVPassthrough();


    //
    // Getter for field PDOLInfo.
    //
    public abstract Short getPDOLInfo();


    //
    // Getter for field cardType.
    //
    public abstract Short getCardType();


    //
    // Getter and setter for field onlineResult.
    //
    public abstract boolean setOnlineResult(boolean value);

    /**
     * onlineResult is set with a primitive boolean. getOnlineResult returns a boxed Boolean, which
     * the caller must null-check before unboxing.
     */
    public abstract Boolean getOnlineResult();


    //
    // Getter and setter for field voiceReferral.
    //
    public abstract boolean setVoiceReferral(boolean value);

    public abstract Boolean getVoiceReferral();


    //
    // Getter and setter for field authData.
    //
    public abstract boolean setAuthData( /*nullable*/ byte[] value);

    /**
     * authData is a nullable byte array sent unchanged. Its length and contents are not inspected
     * in Java.
     */
    public abstract byte[] getAuthData();


    //
    // Getter and setter for field criticalScript.
    //
    public abstract boolean setCriticalScript( /*nullable*/ byte[] value);

    /**
     * Critical and non-critical scripts are set as separate byte arrays. Their results come back
     * through getCriticalScriptResults and getNonCriticalScriptResults, declared earlier, as
     * ArrayList<byte[]> from read-only getters.
     */
    public abstract byte[] getCriticalScript();


    //
    // Getter and setter for field nonCriticalScript.
    //
    public abstract boolean setNonCriticalScript( /*nullable*/ byte[] value);

    public abstract byte[] getNonCriticalScript();


    //
    // Getter and setter for field authResponseReferral.
    //
    public abstract boolean setAuthResponseReferral( /*nullable*/ byte[] value);

    /**
     * authResponseReferral is one of five nullable byte-array response fields with the same shape:
     * Referral, Switch, WrongPIN, OnlinePIN and AdditionalResponseOK. Each has its own native
     * setter and getter, and none is derived from authResponseCode in Java.
     */
    public abstract byte[] getAuthResponseReferral();


    //
    // Getter and setter for field authResponseSwitch.
    //
    public abstract boolean setAuthResponseSwitch( /*nullable*/ byte[] value);

    public abstract byte[] getAuthResponseSwitch();


    //
    // Getter and setter for field authResponseWrongPIN.
    //
    public abstract boolean setAuthResponseWrongPIN( /*nullable*/ byte[] value);

    public abstract byte[] getAuthResponseWrongPIN();


    //
    // Getter and setter for field authResponseOnlinePIN.
    //
    public abstract boolean setAuthResponseOnlinePIN( /*nullable*/ byte[] value);

    public abstract byte[] getAuthResponseOnlinePIN();


    //
    // Getter and setter for field additionalResponseOk.
    //
    public abstract boolean setAdditionalResponseOK( /*nullable*/ byte[] value);

    public abstract byte[] getAdditionalResponseOK();


    //
    // Getter and setter for field offlinePINErrors.
    //
    public abstract boolean setOfflinePINErrors(short value);

    /**
     * offlinePINErrors is a short. No check in Java prevents a negative value from being forwarded
     * to native code.
     */
    public abstract Short getOfflinePINErrors();


    //
    // Getter and setter for field DCCForbidden.
    //
    public abstract boolean setDCCForbidden(short value);

    /**
     * DCCForbidden is a short, separate from setDCCInfo's bytes and setDCCMode's short. The three
     * are independent native accessors.
     */
    public abstract Short getDCCForbidden();


    //
    // Getter and setter for field domesticInfo.
    //
    public abstract boolean setDomesticInfo(byte[] value);

    /**
     * setDomesticInfo's array has no nullable marker, unlike most byte-array setters in this
     * class, so pass a non-null array.
     */
    public abstract byte[] getDomesticInfo();


    //
    // Getter and setter for field domesticOptions.
    //
    public abstract boolean setDomesticOptions(EnumSet<SdiEmvDomesticOptions> value);

    /**
     * Domestic options travel as an EnumSet in both directions. The set given to
     * setDomesticOptions goes straight to native code. Build an empty selection with
     * EnumSet.noneOf rather than passing null, since the parameter is unmarked.
     */
    public abstract EnumSet<SdiEmvDomesticOptions> getDomesticOptions();


    //
    // Getter and setter for field velocityOriginalIndex.
    //
    public abstract boolean setVelocityOriginalIndex(short value);

    public abstract Short getVelocityOriginalIndex();


    //
    // Getter for field errorData.
    //
    public abstract byte[] getErrorData();


    //
    // Getter for field displayTextIndex.
    //
    public abstract Short getDisplayTextIndex();


    //
    // Getter and setter for field velocityProcessingResultBitmap.
    //
    public abstract boolean setVelocityProcessingResultBitmap(byte[] value);

    /**
     * The velocity result bitmap is set through a byte array with no nullable marker and read back
     * as bytes. The meanings of its bits are not defined in Java.
     */
    public abstract byte[] getVelocityProcessingResultBitmap();


    //
    // Getter for field kernelDebug.
    //
    public abstract byte[] getKernelDebug();


    //
    // getter and setter for field excludeAID
    //
    public abstract boolean setExcludeAID( /*nullable*/ ArrayList<byte[]> value);

    /**
     * Excluded AIDs are a nullable list of byte arrays. The list is passed to native code as the
     * caller built it, with no de-duplication or element length check in Java.
     */
    public abstract ArrayList<byte[]> getExcludeAID();


    //
    // getter and setter for field cardholderInfo
    //
    public abstract boolean setCardholderInfo(short value);

    /**
     * cardholderInfo and merchantInfo below are parallel short settings, each with its own native
     * setter and getter pair.
     */
    public abstract Short getCardholderInfo();


    //
    // getter and setter for field merchantInfo
    //
    public abstract boolean setMerchantInfo(short value);

    public abstract Short getMerchantInfo();


    //
    // getter and setter for field confirmAmount
    //
    public abstract boolean setConfirmAmount(boolean value);

    /**
     * confirmAmount is a boolean setting, separate from the short-valued amountConfirmation
     * earlier. It is read back as a boxed Boolean.
     */
    public abstract Boolean getConfirmAmount();


    //
    // getter and setter for field PANInBlacklist
    //
    public abstract boolean setPANInBlacklist(short value);

    public abstract Short getPANInBlacklist();


    //
    // getter and setter for field StoredAmount
    //
    public abstract boolean setStoredAmountLong(long value);

    /**
     * The Long-suffixed name marks the 64-bit form, and no other form is declared for this field.
     * As with the floor limit, compare results with equals, not ==.
     */
    public abstract Long getStoredAmountLong();


    //
    // getter and setter for field selector
    //
    public abstract boolean setSelector(short value);

    public abstract Short getSelector();


    //
    // getter and setter for field reduced candidate list
    //
    public abstract boolean setReducedCanditateList( /*nullable*/ byte[] value);

    /**
     * The reduced candidate list is raw bytes. It is separate from the object-typed
     * setCandidateList and setCBCandidateList near the end of the class.
     */
    public abstract byte[] getReducedCanditateList();


    //
    // setter and getter for field modifyTransaction
    //
    public abstract boolean setModifyTransaction(short value);

    public abstract Short getModifyTransaction();


    //
    // setter and getter for field skipPostprocessing
    //
    public abstract boolean setSkipPostprocessing(short value);

    public abstract Short getSkipPostprocessing();


    //
    // setter and getter for field PINInfo
    //
    public abstract boolean setPINInfo(short value);

    /**
     * PINInfo is a short. The PIN public modulus and exponent that follow are separate fields: a
     * byte array and a long.
     */
    public abstract Short getPINInfo();


    //
    // setter and getter for field PINPublicModulus
    //
    public abstract boolean setPINPublicModulus(byte[] value);

    /**
     * The modulus setter has no nullable marker. It pairs with setPINPublicExponent, which takes a
     * long, but setting one does not set the other.
     */
    public abstract byte[] getPINPublicModulus();


    //
    // setter and getter for field PINPublicExponent
    //
    public abstract boolean setPINPublicExponent(long value);

    public abstract Long getPINPublicExponent();


    //
    // setter and getter for field DCCMode
    //
    public abstract boolean setDCCMode(short value);

    public abstract Short getDCCMode();


    //
    // setter and getter for field domesticAppResult
    //
    public abstract boolean setDomesticAppResult(short value);

    public abstract Short getDomesticAppResult();


    //
    // getter and setter for field kernelToUse
    //
    public abstract boolean setKernelToUse( /*nullable*/ byte[] value);

    /**
     * kernelToUse is a nullable byte array. It is distinct from kernelID and applicationKernelId,
     * each of which also has a long form.
     */
    public abstract byte[] getKernelToUse();


    //
    // setter and getter for field communicationError
    //
    public abstract boolean setCommunicationError(short value);

    public abstract Short getCommunicationError();


    //
    // getter and setter for field dataExchangeRequest.
    //
    public abstract boolean setDataExchangeRequest(short value);

    /**
     * dataExchangeRequest, State and Mode are three short settings that are set and read
     * independently. The Java layer imposes no order among these calls.
     */
    public abstract Short getDataExchangeRequest();


    //
    // getter and setter for field dataExchangeState
    //
    public abstract boolean setDataExchangeState(short value);

    public abstract Short getDataExchangeState();


    //
    // getter and setter for field dataExchangeMode
    //
    public abstract boolean setDataExchangeMode(short value);

    public abstract Short getDataExchangeMode();


    //
    // getter and setter for field dataExchangeDataNeeded
    //
    public abstract boolean setDataExchangeDataNeeded( /*nullable*/ byte[] value);

    /**
     * dataExchangeDataNeeded is raw bytes, whereas the received and sent data fields near the end
     * use SdiTlv objects with out-parameter getters.
     */
    public abstract byte[] getDataExchangeDataNeeded();


    //
    // getter and setter for field modifiedCandidates
    //
    public abstract boolean setModifiedCandidates( /*nullable*/ byte[] value);

    /**
     * modifiedCandidates is raw bytes, separate from the candidate lists of objects set with
     * setCandidateList and setCBCandidateList.
     */
    public abstract byte[] getModifiedCandidates();


    //
    // Getter for field setupResult
    //
    public abstract byte[] getSetupResult();


    //
    // getter and setter for field cbDisplayTextIndex
    //
    public abstract boolean setCBDisplayTextIndex(short value);

    /**
     * cbDisplayTextIndex can be written, while displayTextIndex earlier is read-only. They are
     * separate native accessors.
     */
    public abstract Short getCBDisplayTextIndex();


    //
    // Getter for field cardID
    //
    public abstract byte[] getCardID();


    //
    // Setter and getter for field kernelID
    //
    public abstract boolean setKernelID( /*nullable*/ byte[] value);

    /**
     * Long form of the kernel ID setter. It sits beside setKernelID's bytes under the kernelID
     * heading, and getKernelID and getKernelIDLong read the value back in each form.
     */
    public abstract boolean setKernelIDLong(long value);

    public abstract byte[] getKernelID();

    /**
     * Boxed Long result, so a null check is needed before unboxing. The byte form from getKernelID
     * is a separate native call.
     */
    public abstract Long getKernelIDLong();


    //
    // Setter and getter for field applicationKernelID.
    //
    public abstract boolean setApplicationKernelId( /*nullable*/ byte[] value);

    /**
     * applicationKernelId has the same four-way shape as kernelID: byte and long setters, byte and
     * boxed Long getters. Note that its name is cased Id, while kernelID uses ID.
     */
    public abstract boolean setApplicationKernelIdLong(long value);

    public abstract byte[] getApplicationKernelId();

    public abstract Long getApplicationKernelIdLong();


    //
    // getter and setter for field FCIIssuerDiscrData
    //
    public abstract boolean setFCIIssuerDiscrData( /*nullable*/
    SdiTlv value
    );

    /**
     * TLV-valued getter shaped as an out-parameter. It returns a boolean and takes an SdiTlv from
     * the caller. That parameter carries no nullable marker here, although the setter's does, so
     * pass an instance.
     */
    public abstract boolean getFCIIssuerDiscrData(
            SdiTlv value
    );


    //
    // getter and setter for field MemorySlotUpdateTemplate
    //
    public abstract boolean setMemorySlotUpdateTemplate( /*nullable*/
    SdiTlv value
    );

    /**
     * Same out-parameter shape as getFCIIssuerDiscrData. Supply an SdiTlv that native code
     * receives, and check the boolean it returns.
     */
    public abstract boolean getMemorySlotUpdateTemplate(
            SdiTlv value
    );


    //
    // getter and setter for field MemorySlotReadTemplate
    //
    public abstract boolean setMemorySlotReadTemplate( /*nullable*/
    SdiTlv value
    );

    public abstract boolean getMemorySlotReadTemplate(
            SdiTlv value
    );

    /**
     * Domestic apps are a list of SdiEmvDomesticApp objects. The setter's list has no nullable
     * marker, so pass an empty ArrayList rather than null when there are none.
     */
    public abstract boolean setDomesticApps(ArrayList<SdiEmvDomesticApp> value);

    public abstract ArrayList<SdiEmvDomesticApp> getDomesticApps();

    /**
     * Fallback entries as a list of SdiEmvFallbackMsr, distinct from the short returned by
     * getFallbackMSROptions.
     */
    public abstract boolean setFallbackMSR(ArrayList<SdiEmvFallbackMsr> value);

    public abstract ArrayList<SdiEmvFallbackMsr> getFallbackMSR();

    /**
     * Candidate list in object form, separate from the raw bytes of setReducedCanditateList and
     * setModifiedCandidates.
     */
    public abstract boolean setCandidateList(ArrayList<SdiEmvCandidate> value);

    public abstract ArrayList<SdiEmvCandidate> getCandidateList();

    /**
     * Extended candidate list holding SdiEmvCandidateExt rather than SdiEmvCandidate. It has its
     * own native setter and getter and is not derived from the plain candidate list in Java.
     */
    public abstract boolean setCBCandidateList(ArrayList<SdiEmvCandidateExt> value);

    public abstract ArrayList<SdiEmvCandidateExt> getCBCandidateList();

    /**
     * Received data for a data exchange round in SdiTlv form, with a nullable setter and an
     * out-parameter getter like the other TLV fields.
     */
    public abstract boolean setDataExchangeReceivedData( /*nullable*/
    SdiTlv value
    );

    public abstract boolean getDataExchangeReceivedData(
            SdiTlv value
    );

    /**
     * Send-side counterpart of the received data. The two TLV fields are written and read
     * independently.
     */
    public abstract boolean setDataExchangeSendData( /*nullable*/
    SdiTlv value
    );

    public abstract boolean getDataExchangeSendData(
            SdiTlv value
    );

    /**
     * Only concrete subclass in this file. It owns one native object through nativeRef, and
     * because it is private, callers see it only as SdiEmvTxn.
     */
    private static final class CppProxy extends SdiEmvTxn
    {
        /**
         * Opaque handle to the native record. It is final, so it keeps its value even after the
         * native object is freed; that is why every accessor consults destroyed rather than the
         * handle.
         */
        private final long nativeRef;
        /**
         * Shared by _djinni_private_destroy, which flips it once, and by every accessor's
         * assertion. AtomicBoolean gives a single test-and-set, so two threads racing to destroy
         * the proxy cannot both see false.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Private, and no Java code in this file calls it. The only shown source of SdiEmvTxn
         * instances is the native create.
         */
        private CppProxy(long nativeRef)
        {
            // Rejects a zero handle before storing it, so every proxy that exists holds a non-zero
            // handle. A zero passed in surfaces here as a RuntimeException instead of being stored
            // and handed to every later native call.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * Releases the native object at most once. SdiEmvTxn declares no release method, so code
         * holding only an SdiEmvTxn reference cannot reach this directly; in this file it is
         * called only from finalize.
         */
        public void _djinni_private_destroy()
        {
            // getAndSet(true) returns the old flag. The first call sees false and goes on to free
            // the native object; every later call, from finalize or elsewhere, sees true. Example:
            // if two threads call at once, one gets false and frees, and the other gets true and
            // skips.
            boolean destroyed = this.destroyed.getAndSet(true);
            // nativeDestroy runs only on the false branch, so this method never frees the native
            // object twice. The flag is set before the free, so an accessor that starts while the
            // free is in progress already fails its assertion.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Runs when the garbage collector finds the proxy unreachable, at a moment the program
         * does not control. It routes into the same once-only release, so a release done earlier
         * is not repeated.
         */
        protected void finalize() throws java.lang.Throwable
        {
            // The release comes before the superclass finalize. SdiEmvTxn does not override
            // finalize, so super.finalize reaches Object's version, which does nothing.
            _djinni_private_destroy();
            super.finalize();
        }

        /**
         * Static native factory that SdiEmvTxn.create forwards to. It takes no arguments, so
         * nothing from Java configures the new record before it is returned.
         */
        public static native SdiEmvTxn create();

        /**
         * Receives the handle explicitly, even though it is an instance method, so the value freed
         * is exactly the one stored at construction.
         */
        private native void nativeDestroy(long nativeRef);

        //
        // Getter for field issuerID.
        //
        @Override
        public byte[] getIssuerID()
        {
            // The assertion is evaluated only when the JVM runs with assertions enabled. In that
            // case, a call after destroy throws AssertionError with this message instead of
            // passing a freed handle to native code. Every accessor below begins with this same
            // check.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Passes the stored handle, so the native side decides what to return. Java adds no
            // caching or conversion.
            return native_getIssuerID(this.nativeRef);
        }
        /**
         * Each accessor has one private native counterpart whose first parameter is the handle.
         * Renaming a public method leaves these alone, but renaming a native_ method requires
         * matching changes in the native code it binds to.
         */
        private native byte[] native_getIssuerID(long _nativeRef);


        //
        // Getter and setter for field AID.
        //
        @Override
        public boolean setAID( /*nullable*/ byte[] aid)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Forwards the caller's array reference unchanged, including null, since the parameter
            // is marked nullable. The boolean comes straight from native code.
            return native_setAID(this.nativeRef, aid);
        }
        private native boolean native_setAID(long _nativeRef, byte[] aid);

        @Override
        public byte[] getAID()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAID(this.nativeRef);
        }
        private native byte[] native_getAID(long _nativeRef);


        //
        // Getter for field appName.
        //
        @Override
        public String getAppName()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The String result crosses from native code as a Java String. Java adds no trimming
            // or character conversion, so any encoding work is done on the native side.
            return native_getAppName(this.nativeRef);
        }
        private native String native_getAppName(long _nativeRef);


        //
        // Getter for field PAN.
        //
        @Override
        public byte[] getPAN()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The PAN comes back as bytes, not a String, so printing it needs an explicit
            // conversion by the caller.
            return native_getPAN(this.nativeRef);
        }
        private native byte[] native_getPAN(long _nativeRef);


        //
        // Getter for field AIP.
        //
        @Override
        public byte[] getAIP()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAIP(this.nativeRef);
        }
        private native byte[] native_getAIP(long _nativeRef);


        //
        // Getter for field dedicatedFilename
        //
        @Override
        public byte[] getDedicatedFilename()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getDedicatedFilename(this.nativeRef);
        }
        private native byte[] native_getDedicatedFilename(long _nativeRef);


        // 
        // Getter for field applicationPriorityID
        //
        @Override
        public Short getApplicationPriorityID()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getApplicationPriorityID(this.nativeRef);
        }
        /**
         * Declared to return a boxed Short, so native code may return null, and the public getter
         * passes that through without unboxing.
         */
        private native Short native_getApplicationPriorityID(long _nativeRef);


        //
        // Getter and setter for field authCode.
        //
        @Override
        public boolean setAuthCode( /*nullable*/ byte[] authCode)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setAuthCode(this.nativeRef, authCode);
        }
        private native boolean native_setAuthCode(long _nativeRef, byte[] authCode);

        @Override
        public byte[] getAuthCode()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAuthCode(this.nativeRef);
        }
        private native byte[] native_getAuthCode(long _nativeRef);


        //
        // Getter and setter for field authResponseCode.
        //
        @Override
        public boolean setAuthResponseCode( /*nullable*/ byte[] value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setAuthResponseCode(this.nativeRef, value);
        }
        private native boolean native_setAuthResponseCode(long _nativeRef, byte[] value);

        @Override
        public byte[] getAuthResponseCode()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAuthResponseCode(this.nativeRef);
        }
        private native byte[] native_getAuthResponseCode(long _nativeRef);


        //
        // Getter for field CVMList.
        //
        @Override
        public byte[] getCVMList()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getCVMList(this.nativeRef);
        }
        private native byte[] native_getCVMList(long _nativeRef);


        //
        // Getter for field TVR.
        //
        @Override
        public byte[] getTVR()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTVR(this.nativeRef);
        }
        private native byte[] native_getTVR(long _nativeRef);


        //
        // Getter and setter for field transactionDate.
        //
        @Override
        public boolean setTransactionDate( /*nullable*/ byte[] date)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setTransactionDate(this.nativeRef, date);
        }
        private native boolean native_setTransactionDate(long _nativeRef, byte[] date);

        @Override
        public boolean setTransactionDateString( /*nullable*/ String date)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The String form is forwarded as is; the Java side neither parses nor validates the
            // date text.
            return native_setTransactionDateString(this.nativeRef, date);
        }
        private native boolean native_setTransactionDateString(long _nativeRef, String date);

        @Override
        public byte[] getTransactionDate()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTransactionDate(this.nativeRef);
        }
        private native byte[] native_getTransactionDate(long _nativeRef);

        @Override
        public String getTransactionDateString()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTransactionDateString(this.nativeRef);
        }
        private native String native_getTransactionDateString(long _nativeRef);


        //
        // Getter for field transactionStatusInfo.
        //
        @Override
        public byte[] getTransactionStatusInfo()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTransactionStatusInfo(this.nativeRef);
        }
        private native byte[] native_getTransactionStatusInfo(long _nativeRef);


        //
        // Getter and setter for field transactionType.
        //
        @Override
        public boolean setTransactionType(SdiEmvTransaction txnType)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Passes the SdiEmvTransaction enum object itself to native code. No ordinal or
            // numeric code is computed in Java, so any mapping to a number happens natively.
            return native_setTransactionType(this.nativeRef, txnType);
        }
        private native boolean native_setTransactionType(long _nativeRef, SdiEmvTransaction txnType);

        @Override
        public boolean setTransactionTypeExt(short txnType)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Raw short sent without conversion. Unlike setTransactionType, there is no enum in
            // between to restrict the value.
            return native_setTransactionTypeExt(this.nativeRef, txnType);
        }
        private native boolean native_setTransactionTypeExt(long _nativeRef, short txnType);

        @Override
        public SdiEmvTransaction getTransactionType()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTransactionType(this.nativeRef);
        }
        /**
         * Returns an enum reference produced on the native side. Java does not fall back to a
         * default constant if it is null.
         */
        private native SdiEmvTransaction native_getTransactionType(long _nativeRef);


        //
        // Getter and setter for field ctlsLEDState.
        //
        @Override
        public boolean setCtlsLEDState(short ctlsLEDState)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setCtlsLEDState(this.nativeRef, ctlsLEDState);
        }
        private native boolean native_setCtlsLEDState(long _nativeRef, short ctlsLEDState);

        @Override
        public Short getCtlsLEDState()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getCtlsLEDState(this.nativeRef);
        }
        private native Short native_getCtlsLEDState(long _nativeRef);


        //
        // Getter and setter for field serverPollTimeout.
        //
        @Override
        public boolean setServerPollTimeout(short serverPollTimeoutUpdate)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setServerPollTimeout(this.nativeRef, serverPollTimeoutUpdate);
        }
        private native boolean native_setServerPollTimeout(long _nativeRef, short serverPollTimeoutUpdate);

        @Override
        public Short getServerPollTimeout()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getServerPollTimeout(this.nativeRef);
        }
        private native Short native_getServerPollTimeout(long _nativeRef);


        //
        // Getter and setter for field beepscenario.
        //
        @Override
        public boolean setBeepScenario(short beepScenarioUpdate)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setBeepScenario(this.nativeRef, beepScenarioUpdate);
        }
        private native boolean native_setBeepScenario(long _nativeRef, short beepScenarioUpdate);

        @Override
        public Short getBeepScenario()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getBeepScenario(this.nativeRef);
        }
        private native Short native_getBeepScenario(long _nativeRef);


        //
        // Getter for field cardholderName.
        //
        @Override
        public String getCardholderName()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getCardholderName(this.nativeRef);
        }
        private native String native_getCardholderName(long _nativeRef);


        //
        // Getter and setter for field expirationDate.
        //
        @Override
        public boolean setExpirationDate( /*nullable*/ byte[] value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setExpirationDate(this.nativeRef, value);
        }
        private native boolean native_setExpirationDate(long _nativeRef, byte[] value);

        @Override
        public byte[] getExpirationDate()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getExpirationDate(this.nativeRef);
        }
        private native byte[] native_getExpirationDate(long _nativeRef);


        //
        // Getter for field effectiveDate.
        //
        @Override
        public byte[] getEffectiveDate()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getEffectiveDate(this.nativeRef);
        }
        private native byte[] native_getEffectiveDate(long _nativeRef);

        @Override
        public String getEffectiveDateString()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getEffectiveDateString(this.nativeRef);
        }
        private native String native_getEffectiveDateString(long _nativeRef);


        //
        // Getter and setter for field issuerCountryCode.
        //
        @Override
        public boolean setIssuerCountryCode(int issuerCountryCode)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The int is passed as is. The full 32 bits reach native code, so any narrowing to a
            // stored width happens there.
            return native_setIssuerCountryCode(this.nativeRef, issuerCountryCode);
        }
        private native boolean native_setIssuerCountryCode(long _nativeRef, int issuerCountryCode);

        @Override
        public Integer getIssuerCountryCode()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getIssuerCountryCode(this.nativeRef);
        }
        private native Integer native_getIssuerCountryCode(long _nativeRef);


        //
        // Getter and setter for field transactionCurrency.
        //
        @Override
        public boolean setTransactionCurrency( /*nullable*/ SdiCurrency currency)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Passes the SdiCurrency reference straight through, null allowed. Java neither copies
            // nor inspects its contents before the call.
            return native_setTransactionCurrency(this.nativeRef, currency);
        }
        private native boolean native_setTransactionCurrency(long _nativeRef, SdiCurrency currency);

        @Override
        public SdiCurrency getTransactionCurrency()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTransactionCurrency(this.nativeRef);
        }
        private native SdiCurrency native_getTransactionCurrency(long _nativeRef);


        //
        // Getter and setter for field ISOCurrency.
        //
        @Override
        public boolean setISOCurrency(int value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setISOCurrency(this.nativeRef, value);
        }
        private native boolean native_setISOCurrency(long _nativeRef, int value);

        @Override
        public Integer getISOCurrency()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getISOCurrency(this.nativeRef);
        }
        private native Integer native_getISOCurrency(long _nativeRef);


        //
        // Getter for field preferredLanguage.
        //
        @Override
        public String getLanguagePreference()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getLanguagePreference(this.nativeRef);
        }
        private native String native_getLanguagePreference(long _nativeRef);


        //
        // Getter for field serviceCode.
        //
        @Override
        public byte[] getServiceCode()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getServiceCode(this.nativeRef);
        }
        private native byte[] native_getServiceCode(long _nativeRef);


        //
        // Getter for field PAN sequence number.
        //
        @Override
        public Integer getPANSequenceNumberInt()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getPANSequenceNumberInt(this.nativeRef);
        }
        private native Integer native_getPANSequenceNumberInt(long _nativeRef);

        @Override
        public byte[] getPanSequenceNumberBcd()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Byte-form read under the Pan spelling. It and getPANSequenceNumberInt are separate
            // native calls on the same handle.
            return native_getPanSequenceNumberBcd(this.nativeRef);
        }
        private native byte[] native_getPanSequenceNumberBcd(long _nativeRef);


        //
        // Getter and setter for field transaction currency exponent.
        //
        @Override
        public boolean setTransactionCurrencyExp(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setTransactionCurrencyExp(this.nativeRef, value);
        }
        private native boolean native_setTransactionCurrencyExp(long _nativeRef, short value);

        @Override
        public Short getTransactionCurrencyExp()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTransactionCurrencyExp(this.nativeRef);
        }
        private native Short native_getTransactionCurrencyExp(long _nativeRef);


        //
        // Getter and setter for field account type.
        //
        @Override
        public boolean setAccountType(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setAccountType(this.nativeRef, value);
        }
        private native boolean native_setAccountType(long _nativeRef, short value);

        @Override
        public Short getAccountType()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAccountType(this.nativeRef);
        }
        private native Short native_getAccountType(long _nativeRef);


        //
        // Getter and setter for authorized amount.
        //
        @Override
        public boolean setAmount(long value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The long amount is forwarded unchanged. Java applies no sign or range check, so a
            // negative amount reaches native code, and only the returned boolean reports the
            // outcome.
            return native_setAmount(this.nativeRef, value);
        }
        private native boolean native_setAmount(long _nativeRef, long value);

        @Override
        public Long getAmount()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAmount(this.nativeRef);
        }
        private native Long native_getAmount(long _nativeRef);

        @Override
        public byte[] getAmountBcd()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Java does no encoding of its own here; the returned bytes are whatever the native
            // call produces from this handle.
            return native_getAmountBcd(this.nativeRef);
        }
        private native byte[] native_getAmountBcd(long _nativeRef);


        //
        // Getter and setter for cash back amount.
        //
        @Override
        public boolean setCashbackAmount(long value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Cashback is forwarded like setAmount. Java does not compare it with the amount, so a
            // cashback larger than the amount is not caught in this class.
            return native_setCashbackAmount(this.nativeRef, value);
        }
        private native boolean native_setCashbackAmount(long _nativeRef, long value);

        @Override
        public Long getCashbackAmount()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getCashbackAmount(this.nativeRef);
        }
        private native Long native_getCashbackAmount(long _nativeRef);

        @Override
        public byte[] getCashbackAmountBcd()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getCashbackAmountBcd(this.nativeRef);
        }
        private native byte[] native_getCashbackAmountBcd(long _nativeRef);


        //
        // Getter for field terminalAID.
        //
        @Override
        public byte[] getTerminalAID()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTerminalAID(this.nativeRef);
        }
        private native byte[] native_getTerminalAID(long _nativeRef);


        //
        // Getter for field kernelAppVersionNumber.
        //
        @Override
        public byte[] getKernelAppVersionNumber()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getKernelAppVersionNumber(this.nativeRef);
        }
        private native byte[] native_getKernelAppVersionNumber(long _nativeRef);


        //
        // Getter for field chipAppVersionNumber.
        //
        @Override
        public byte[] getChipAppVersionNumber()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getChipAppVersionNumber(this.nativeRef);
        }
        private native byte[] native_getChipAppVersionNumber(long _nativeRef);


        //
        // Getter for field ASRPD.
        //
        @Override
        public byte[] getASRPD()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getASRPD(this.nativeRef);
        }
        private native byte[] native_getASRPD(long _nativeRef);


        //
        // Getter for field IACDefault.
        //
        @Override
        public byte[] getIACDefault()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getIACDefault(this.nativeRef);
        }
        private native byte[] native_getIACDefault(long _nativeRef);


        //
        // Getter for field IACDenial.
        //
        @Override
        public byte[] getIACDenial()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getIACDenial(this.nativeRef);
        }
        private native byte[] native_getIACDenial(long _nativeRef);


        //
        // Getter for field IACOnline.
        //
        @Override
        public byte[] getIACOnline()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getIACOnline(this.nativeRef);
        }
        private native byte[] native_getIACOnline(long _nativeRef);


        //
        // Getter for field issuerAppData.
        //
        @Override
        public byte[] getIssuerAppData()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getIssuerAppData(this.nativeRef);
        }
        private native byte[] native_getIssuerAppData(long _nativeRef);


        //
        // Getter for field issuerCodeTableId.
        //
        @Override
        public Short getIssuerCodeTableID()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getIssuerCodeTableID(this.nativeRef);
        }
        private native Short native_getIssuerCodeTableID(long _nativeRef);


        //
        // Getter for field Preferred Name
        //
        @Override
        public String getPreferredName()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getPreferredName(this.nativeRef);
        }
        private native String native_getPreferredName(long _nativeRef);


        //
        // Getter for field merchantID.
        //
        @Override
        public String getMerchantID()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getMerchantID(this.nativeRef);
        }
        private native String native_getMerchantID(long _nativeRef);


        //
        // Getter for field terminalCountryCode.
        //
        @Override
        public Integer getTerminalCountryCode()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTerminalCountryCode(this.nativeRef);
        }
        private native Integer native_getTerminalCountryCode(long _nativeRef);


        //
        // Getter and setter for field Long floorLimit.
        //
        @Override
        public boolean setFloorLimitLong(long val)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The floor limit is sent as a full long, and only this Long-suffixed form exists in
            // the class.
            return native_setFloorLimitLong(this.nativeRef, val);
        }
        private native boolean native_setFloorLimitLong(long _nativeRef, long val);

        @Override
        public Long getFloorLimitLong()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getFloorLimitLong(this.nativeRef);
        }
        private native Long native_getFloorLimitLong(long _nativeRef);


        //
        // Getter for field IFDSerial.
        //
        @Override
        public byte[] getIFDSerial()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getIFDSerial(this.nativeRef);
        }
        private native byte[] native_getIFDSerial(long _nativeRef);


        //
        // Getter and setter for field transactionTime.
        //
        @Override
        public boolean setTransactionTime( /*nullable*/ byte[] value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setTransactionTime(this.nativeRef, value);
        }
        private native boolean native_setTransactionTime(long _nativeRef, byte[] value);

        @Override
        public boolean setTransactionTimeString( /*nullable*/ String value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The String time is forwarded without validation, in the same way as
            // setTransactionDateString.
            return native_setTransactionTimeString(this.nativeRef, value);
        }
        private native boolean native_setTransactionTimeString(long _nativeRef, String value);

        @Override
        public byte[] getTransactionTime()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTransactionTime(this.nativeRef);
        }
        private native byte[] native_getTransactionTime(long _nativeRef);

        @Override
        public String getTransactionTimeString()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTransactionTimeString(this.nativeRef);
        }
        private native String native_getTransactionTimeString(long _nativeRef);


        //
        // Getter and setter for field cryptogram.
        //
        @Override
        public boolean setCryptogram( /*nullable*/ byte[] cryptogram)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The caller's cryptogram array goes straight to native code, with no length check in
            // Java.
            return native_setCryptogram(this.nativeRef, cryptogram);
        }
        private native boolean native_setCryptogram(long _nativeRef, byte[] cryptogram);

        @Override
        public byte[] getCryptogram()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getCryptogram(this.nativeRef);
        }
        private native byte[] native_getCryptogram(long _nativeRef);


        //
        // Getter for field cryptogramInfo.
        //
        @Override
        public Short getCryptogramInfo()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getCryptogramInfo(this.nativeRef);
        }
        private native Short native_getCryptogramInfo(long _nativeRef);


        //
        // Getter for field terminalCapabilities.
        //
        @Override
        public byte[] getTerminalCapabilities()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTerminalCapabilities(this.nativeRef);
        }
        private native byte[] native_getTerminalCapabilities(long _nativeRef);


        //
        // Getter for field CVMResults.
        //
        @Override
        public byte[] getCVMResults()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getCVMResults(this.nativeRef);
        }
        private native byte[] native_getCVMResults(long _nativeRef);


        //
        // Getter for field terminalType.
        //
        @Override
        public Short getTerminalType()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTerminalType(this.nativeRef);
        }
        private native Short native_getTerminalType(long _nativeRef);


        //
        // Getter for field ATC.
        //
        @Override
        public byte[] getATC()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getATC(this.nativeRef);
        }
        private native byte[] native_getATC(long _nativeRef);


        //
        // Getter and setter for field UnpredictableNumber.
        //
        @Override
        public boolean setUnpredictableNumber(long unpredictableNumber)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // All 64 bits of the long reach native code. A value wider than the stored field is
            // not rejected here.
            return native_setUnpredictableNumber(this.nativeRef, unpredictableNumber);
        }
        private native boolean native_setUnpredictableNumber(long _nativeRef, long unpredictableNumber);

        @Override
        public Long getUnpredictableNumber()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getUnpredictableNumber(this.nativeRef);
        }
        private native Long native_getUnpredictableNumber(long _nativeRef);


        //
        // Getter for field POSEntryMode.
        //
        @Override
        public Short getPOSEntryMode()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getPOSEntryMode(this.nativeRef);
        }
        private native Short native_getPOSEntryMode(long _nativeRef);


        //
        // Getter for field additionalCapabilities.
        //
        @Override
        public byte[] getAdditionalCapabilities()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAdditionalCapabilities(this.nativeRef);
        }
        private native byte[] native_getAdditionalCapabilities(long _nativeRef);


        //
        // Getter and setter for field transactionCounter.
        //
        @Override
        public boolean setTransactionCounterInt(int txnCounter)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The int counter is forwarded unchanged. Java neither increments nor wraps it, so any
            // counter logic is outside this class.
            return native_setTransactionCounterInt(this.nativeRef, txnCounter);
        }
        private native boolean native_setTransactionCounterInt(long _nativeRef, int txnCounter);

        @Override
        public Integer getTransactionCounterInt()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTransactionCounterInt(this.nativeRef);
        }
        private native Integer native_getTransactionCounterInt(long _nativeRef);

        @Override
        public byte[] getTransactionCounterBcd()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTransactionCounterBcd(this.nativeRef);
        }
        private native byte[] native_getTransactionCounterBcd(long _nativeRef);


        //
        // Getter and setter for field applicationCurrency.
        //
        @Override
        public boolean setApplicationCurrency( /*nullable*/ SdiCurrency currency)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Same pass-through as setTransactionCurrency, but for the separate
            // applicationCurrency field.
            return native_setApplicationCurrency(this.nativeRef, currency);
        }
        private native boolean native_setApplicationCurrency(long _nativeRef, SdiCurrency currency);

        @Override
        public SdiCurrency getApplicationCurrency()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getApplicationCurrency(this.nativeRef);
        }
        private native SdiCurrency native_getApplicationCurrency(long _nativeRef);


        //
        // Getter for field dataAuthCode.
        //
        @Override
        public byte[] getDataAuthCode()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getDataAuthCode(this.nativeRef);
        }
        private native byte[] native_getDataAuthCode(long _nativeRef);


        //
        // Getter for field ICCDynamicNumber.
        //
        @Override
        public byte[] getICCDynamicNumber()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getICCDynamicNumber(this.nativeRef);
        }
        private native byte[] native_getICCDynamicNumber(long _nativeRef);


        //
        // Getter for field transactionCategory.
        //
        @Override
        public Short getTransactionCategory()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTransactionCategory(this.nativeRef);
        }
        private native Short native_getTransactionCategory(long _nativeRef);


        //
        // Getter for field Long availableOfflineAmount.
        //
        @Override
        public Long getAvailableOfflineAmountLong()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAvailableOfflineAmountLong(this.nativeRef);
        }
        private native Long native_getAvailableOfflineAmountLong(long _nativeRef);


        //
        // Getter for field transactionQualifier.
        //
        @Override
        public byte[] getTransactionQualifier()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTransactionQualifier(this.nativeRef);
        }
        private native byte[] native_getTransactionQualifier(long _nativeRef);


        //
        // Getter and setter for field visaCTQ.
        //
        @Override
        public boolean setVisaCTQ( /*nullable*/ byte[] visaCTQ)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setVisaCTQ(this.nativeRef, visaCTQ);
        }
        private native boolean native_setVisaCTQ(long _nativeRef, byte[] visaCTQ);

        @Override
        public byte[] getVisaCTQ()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getVisaCTQ(this.nativeRef);
        }
        private native byte[] native_getVisaCTQ(long _nativeRef);


        //
        // Getter and setter for field masterAID.
        //
        @Override
        public boolean setMasterAID( /*nullable*/ byte[] masterAID)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setMasterAID(this.nativeRef, masterAID);
        }
        private native boolean native_setMasterAID(long _nativeRef, byte[] masterAID);

        @Override
        public byte[] getMasterAID()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getMasterAID(this.nativeRef);
        }
        private native byte[] native_getMasterAID(long _nativeRef);


        //
        // Getter and setter for buildApplist.
        //
        @Override
        public boolean setBuildAppList(SdiEmvBuildOptions value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The SdiEmvBuildOptions object is passed by reference. Its public parameter has no
            // nullable marker, so callers should supply an instance.
            return native_setBuildAppList(this.nativeRef, value);
        }
        private native boolean native_setBuildAppList(long _nativeRef, SdiEmvBuildOptions value);

        @Override
        public SdiEmvBuildOptions getBuildAppList()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getBuildAppList(this.nativeRef);
        }
        private native SdiEmvBuildOptions native_getBuildAppList(long _nativeRef);


        //
        // Getter for field readerNumber.
        //
        @Override
        public Short getReaderNumber()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getReaderNumber(this.nativeRef);
        }
        private native Short native_getReaderNumber(long _nativeRef);


        //
        // Getter for field nonCriticalScriptResults.
        //
        @Override
        public ArrayList<byte[]> getNonCriticalScriptResults()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Returns an ArrayList of byte arrays from native code. Java adds nothing after the
            // call, so the list order is the order native code produces.
            return native_getNonCriticalScriptResults(this.nativeRef);
        }
        private native ArrayList<byte[]> native_getNonCriticalScriptResults(long _nativeRef);


        //
        // Getter for field criticalScriptResults.
        //
        @Override
        public ArrayList<byte[]> getCriticalScriptResults()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getCriticalScriptResults(this.nativeRef);
        }
        private native ArrayList<byte[]> native_getCriticalScriptResults(long _nativeRef);


        //
        // Getter and setter for field fallbackMIDs.
        //
        @Override
        public boolean setFallbackMIDs( /*nullable*/ byte[] fallbackMIDs)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setFallbackMIDs(this.nativeRef, fallbackMIDs);
        }
        private native boolean native_setFallbackMIDs(long _nativeRef, byte[] fallbackMIDs);

        @Override
        public byte[] getFallbackMIDs()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getFallbackMIDs(this.nativeRef);
        }
        private native byte[] native_getFallbackMIDs(long _nativeRef);


        //
        // Getter and setter for field emvFallback.
        //
        @Override
        public boolean setEMVFallback(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setEMVFallback(this.nativeRef, value);
        }
        private native boolean native_setEMVFallback(long _nativeRef, short value);

        @Override
        public Short getEMVFallback()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getEMVFallback(this.nativeRef);
        }
        private native Short native_getEMVFallback(long _nativeRef);


        //
        // Getter for field obfuscatedPAN.
        //
        @Override
        public byte[] getObfuscatedPAN()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getObfuscatedPAN(this.nativeRef);
        }
        private native byte[] native_getObfuscatedPAN(long _nativeRef);


        //
        // Getter for field obfuscatedTrack2.
        //
        @Override
        public byte[] getObfuscatedTrack2()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getObfuscatedTrack2(this.nativeRef);
        }
        private native byte[] native_getObfuscatedTrack2(long _nativeRef);


        //
        // Getter and setter for field Transaction Action Codes.
        //
        @Override
        public boolean setTACDenial(byte[] tacDenial)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The denial codes go straight to native code, and the boolean result is the only
            // signal back to the caller.
            return native_setTACDenial(this.nativeRef, tacDenial);
        }
        private native boolean native_setTACDenial(long _nativeRef, byte[] tacDenial);

        @Override
        public byte[] getTACDenial()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTACDenial(this.nativeRef);
        }
        private native byte[] native_getTACDenial(long _nativeRef);


        @Override
        public boolean setTACOnline(byte[] tacOnline)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setTACOnline(this.nativeRef, tacOnline);
        }
        private native boolean native_setTACOnline(long _nativeRef, byte[] tacOnline);

        @Override
        public byte[] getTACOnline()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTACOnline(this.nativeRef);
        }
        private native byte[] native_getTACOnline(long _nativeRef);


        @Override
        public boolean setTACDefault(byte[] tacDefault)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setTACDefault(this.nativeRef, tacDefault);
        }
        private native boolean native_setTACDefault(long _nativeRef, byte[] tacDefault);

        @Override
        public byte[] getTACDefault()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTACDefault(this.nativeRef);
        }
        private native byte[] native_getTACDefault(long _nativeRef);


        //
        // Getter and setter for field Long threshold.
        //
        @Override
        public boolean setThreshold(long value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setThreshold(this.nativeRef, value);
        }
        private native boolean native_setThreshold(long _nativeRef, long value);

        @Override
        public Long getThreshold()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getThreshold(this.nativeRef);
        }
        private native Long native_getThreshold(long _nativeRef);


        //
        // Getter and setter for field SpecialTransactions.
        //
        @Override
        public boolean setSpecialTransactions(SdiEmvSpecialTransactions value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Passes the caller's SdiEmvSpecialTransactions object to native code. This proxy
            // stores no reference to it after the call returns.
            return native_setSpecialTransactions(this.nativeRef, value);
        }
        private native boolean native_setSpecialTransactions(long _nativeRef, SdiEmvSpecialTransactions value);

        @Override
        public boolean getSpecialTransactions(SdiEmvSpecialTransactions retVal)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The caller's retVal object is handed to native code and only a boolean comes back.
            // Java neither creates nor resets retVal, so its contents before the call stay as they
            // were unless native code changes them.
            return native_getSpecialTransactions(this.nativeRef, retVal);
        }
        private native boolean native_getSpecialTransactions(long _nativeRef, SdiEmvSpecialTransactions retVal);


        //
        // Getter and setter for field language.
        //
        @Override
        public boolean setLanguage(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setLanguage(this.nativeRef, value);
        }
        private native boolean native_setLanguage(long _nativeRef, short value);

        @Override
        public Short getLanguage()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getLanguage(this.nativeRef);
        }
        private native Short native_getLanguage(long _nativeRef);


        //
        // Getter and setter for field textID.
        //
        @Override
        public boolean setTextID(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setTextID(this.nativeRef, value);
        }
        private native boolean native_setTextID(long _nativeRef, short value);

        @Override
        public Short getTextID()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTextID(this.nativeRef);
        }
        private native Short native_getTextID(long _nativeRef);


        //
        // Getter for field Long balanceBefore.
        //
        @Override
        public Long getBalanceBeforeLong()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getBalanceBeforeLong(this.nativeRef);
        }
        private native Long native_getBalanceBeforeLong(long _nativeRef);


        //
        // Getter for field applicationLabel.
        //
        @Override
        public String getApplicationLabel()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getApplicationLabel(this.nativeRef);
        }
        private native String native_getApplicationLabel(long _nativeRef);


        //
        // Getter for field agreedAppName.
        //
        @Override
        public String getAgreedAppName()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAgreedAppName(this.nativeRef);
        }
        private native String native_getAgreedAppName(long _nativeRef);


        //
        // Getter and setter for field amountConfirm.
        //
        @Override
        public boolean setAmountConfirmation(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setAmountConfirmation(this.nativeRef, value);
        }
        private native boolean native_setAmountConfirmation(long _nativeRef, short value);

        @Override
        public Short getAmountConfirmation()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAmountConfirmation(this.nativeRef);
        }
        private native Short native_getAmountConfirmation(long _nativeRef);


        //
        // Setter and getter for field transactionOptions.
        //
        @Override
        public boolean setTransactionOptions(SdiEmvTransactionOptions value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setTransactionOptions(this.nativeRef, value);
        }
        private native boolean native_setTransactionOptions(long _nativeRef, SdiEmvTransactionOptions value);

        @Override
        public boolean getTransactionOptions(SdiEmvTransactionOptions retVal)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Out-parameter read, as with getSpecialTransactions. The caller's
            // SdiEmvTransactionOptions is the only place the field's value can land.
            return native_getTransactionOptions(this.nativeRef, retVal);
        }
        private native boolean native_getTransactionOptions(long _nativeRef, SdiEmvTransactionOptions retVal);


        //
        // Setter and getter for field transactionSteps
        //
        @Override
        public boolean setTransactionSteps(EnumSet<SdiEmvTransactionSteps> value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The EnumSet is handed to native code as a Java object. How each member maps to a
            // native flag is not decided in Java.
            return native_setTransactionSteps(this.nativeRef, value);
        }
        private native boolean native_setTransactionSteps(long _nativeRef, EnumSet<SdiEmvTransactionSteps> value);

        @Override
        public EnumSet<SdiEmvTransactionSteps> getTransactionSteps()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Returns the set native code builds. An empty EnumSet and null are different results,
            // so check for null before iterating.
            return native_getTransactionSteps(this.nativeRef);
        }
        private native EnumSet<SdiEmvTransactionSteps> native_getTransactionSteps(long _nativeRef);


        //
        // Getter for field Long balanceAfter.
        //
        @Override
        public Long getBalanceAfterLong()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getBalanceAfterLong(this.nativeRef);
        }
        private native Long native_getBalanceAfterLong(long _nativeRef);


        //
        // Getter and setter for field DCCInfo.
        //
        @Override
        public boolean setDCCInfo( /*nullable*/ byte[] DCCInfo)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setDCCInfo(this.nativeRef, DCCInfo);
        }
        private native boolean native_setDCCInfo(long _nativeRef, byte[] DCCInfo);

        @Override
        public byte[] getDCCInfo()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getDCCInfo(this.nativeRef);
        }
        private native byte[] native_getDCCInfo(long _nativeRef);


        //
        // Getter and setter for field fallbackMSROptions.
        //
        @Override
        public boolean setFallbackMSROptions(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setFallbackMSROptions(this.nativeRef, value);
        }
        private native boolean native_setFallbackMSROptions(long _nativeRef, short value);

        @Override
        public Short getFallbackMSROptions()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getFallbackMSROptions(this.nativeRef);
        }
        private native Short native_getFallbackMSROptions(long _nativeRef);


        //
        // Getter and setter for field Force Online.
        //
        @Override
        public boolean setForceOnline(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The short is forwarded without being mapped to a boolean, so any non-zero value is
            // passed exactly as given.
            return native_setForceOnline(this.nativeRef, value);
        }
        private native boolean native_setForceOnline(long _nativeRef, short value);

        @Override
        public Short getForceOnline()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getForceOnline(this.nativeRef);
        }
        private native Short native_getForceOnline(long _nativeRef);


        //
        // Getter and setter for field PINBypass.
        //
        @Override
        public boolean setPINBypass(boolean pinBypass)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // A primitive boolean crosses to native code as a jboolean, so there is no null case
            // on the way in.
            return native_setPINBypass(this.nativeRef, pinBypass);
        }
        private native boolean native_setPINBypass(long _nativeRef, boolean pinBypass);

        @Override
        public Boolean getPINBypass()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getPINBypass(this.nativeRef);
        }
        private native Boolean native_getPINBypass(long _nativeRef);


        //
        // Getter for field EMVStatus.
        //
        @Override
        public EnumSet<SdiEmvStatusInformation> getEMVStatus()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // EMV status arrives as an EnumSet of SdiEmvStatusInformation with no setter, so Java
            // can only observe it.
            return native_getEMVStatus(this.nativeRef);
        }
        private native EnumSet<SdiEmvStatusInformation> native_getEMVStatus(long _nativeRef);


        //
        // Getter and setter for field forceAccept.
        //
        @Override
        public boolean setForceAccept(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setForceAccept(this.nativeRef, value);
        }
        private native boolean native_setForceAccept(long _nativeRef, short value);

        @Override
        public Short getForceAccept()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getForceAccept(this.nativeRef);
        }
        private native Short native_getForceAccept(long _nativeRef);


        //
        // Getter and setter for field noDirectorySelect.
        //
        @Override
        public boolean setNoDirectorySelect(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setNoDirectorySelect(this.nativeRef, value);
        }
        private native boolean native_setNoDirectorySelect(long _nativeRef, short value);

        @Override
        public Short getNoDirectorySelect()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getNoDirectorySelect(this.nativeRef);
        }
        private native Short native_getNoDirectorySelect(long _nativeRef);


        //
        // Getter and setter for field preselectedLanguage.
        //
        @Override
        public boolean setPreselectedLanguage(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setPreselectedLanguage(this.nativeRef, value);
        }
        private native boolean native_setPreselectedLanguage(long _nativeRef, short value);

        @Override
        public Short getPreselectedLanguage()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getPreselectedLanguage(this.nativeRef);
        }
        private native Short native_getPreselectedLanguage(long _nativeRef);


        //
        // Getter and setter for field onlineSwitch.
        //
        @Override
        public boolean setOnlineSwitch(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setOnlineSwitch(this.nativeRef, value);
        }
        private native boolean native_setOnlineSwitch(long _nativeRef, short value);

        @Override
        public Short getOnlineSwitch()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getOnlineSwitch(this.nativeRef);
        }
        private native Short native_getOnlineSwitch(long _nativeRef);


        //
        // Getter and setter for field noCardholderConfirm.
        //
        @Override
        public boolean setNoCardholderConfirm(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setNoCardholderConfirm(this.nativeRef, value);
        }
        private native boolean native_setNoCardholderConfirm(long _nativeRef, short value);

        @Override
        public Short getNoCardholderConfirm()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getNoCardholderConfirm(this.nativeRef);
        }
        private native Short native_getNoCardholderConfirm(long _nativeRef);


        //
        // Getter and setter for field EMVPassthrough.
        //
        @Override
        public boolean setEMVPassthrough(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setEMVPassthrough(this.nativeRef, value);
        }
        private native boolean native_setEMVPassthrough(long _nativeRef, short value);

        @Override
        public Short getEMVPassthrough()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getEMVPassthrough(this.nativeRef);
        }
        private native Short native_getEMVPassthrough(long _nativeRef);


        //
        // Getter for field PDOLInfo.
        //
        @Override
        public Short getPDOLInfo()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // PDOLInfo is read-only here: a boxed Short with no setter anywhere in the class.
            return native_getPDOLInfo(this.nativeRef);
        }
        private native Short native_getPDOLInfo(long _nativeRef);


        //
        // Getter for field cardType.
        //
        @Override
        public Short getCardType()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getCardType(this.nativeRef);
        }
        private native Short native_getCardType(long _nativeRef);


        //
        // Getter and setter for field onlineResult.
        //
        @Override
        public boolean setOnlineResult(boolean value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The online result is forwarded as given. Java does not tie it to the authorization
            // response fields, which are set separately.
            return native_setOnlineResult(this.nativeRef, value);
        }
        private native boolean native_setOnlineResult(long _nativeRef, boolean value);

        @Override
        public Boolean getOnlineResult()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getOnlineResult(this.nativeRef);
        }
        private native Boolean native_getOnlineResult(long _nativeRef);


        //
        // Getter and setter for field voiceReferral.
        //
        @Override
        public boolean setVoiceReferral(boolean value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setVoiceReferral(this.nativeRef, value);
        }
        private native boolean native_setVoiceReferral(long _nativeRef, boolean value);

        @Override
        public Boolean getVoiceReferral()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getVoiceReferral(this.nativeRef);
        }
        private native Boolean native_getVoiceReferral(long _nativeRef);


        //
        // Getter and setter for field authData.
        //
        @Override
        public boolean setAuthData( /*nullable*/ byte[] value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The authData bytes are forwarded unchanged, with null permitted by the marker on the
            // public parameter.
            return native_setAuthData(this.nativeRef, value);
        }
        private native boolean native_setAuthData(long _nativeRef, byte[] value);

        @Override
        public byte[] getAuthData()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAuthData(this.nativeRef);
        }
        private native byte[] native_getAuthData(long _nativeRef);


        //
        // Getter and setter for field criticalScript.
        //
        @Override
        public boolean setCriticalScript( /*nullable*/ byte[] value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The critical script bytes go to native code, and their results are read separately
            // through getCriticalScriptResults.
            return native_setCriticalScript(this.nativeRef, value);
        }
        private native boolean native_setCriticalScript(long _nativeRef, byte[] value);

        @Override
        public byte[] getCriticalScript()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getCriticalScript(this.nativeRef);
        }
        private native byte[] native_getCriticalScript(long _nativeRef);


        //
        // Getter and setter for field nonCriticalScript.
        //
        @Override
        public boolean setNonCriticalScript( /*nullable*/ byte[] value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setNonCriticalScript(this.nativeRef, value);
        }
        private native boolean native_setNonCriticalScript(long _nativeRef, byte[] value);

        @Override
        public byte[] getNonCriticalScript()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getNonCriticalScript(this.nativeRef);
        }
        private native byte[] native_getNonCriticalScript(long _nativeRef);


        //
        // Getter and setter for field authResponseReferral.
        //
        @Override
        public boolean setAuthResponseReferral( /*nullable*/ byte[] value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setAuthResponseReferral(this.nativeRef, value);
        }
        private native boolean native_setAuthResponseReferral(long _nativeRef, byte[] value);

        @Override
        public byte[] getAuthResponseReferral()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAuthResponseReferral(this.nativeRef);
        }
        private native byte[] native_getAuthResponseReferral(long _nativeRef);


        //
        // Getter and setter for field authResponseSwitch.
        //
        @Override
        public boolean setAuthResponseSwitch( /*nullable*/ byte[] value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setAuthResponseSwitch(this.nativeRef, value);
        }
        private native boolean native_setAuthResponseSwitch(long _nativeRef, byte[] value);

        @Override
        public byte[] getAuthResponseSwitch()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAuthResponseSwitch(this.nativeRef);
        }
        private native byte[] native_getAuthResponseSwitch(long _nativeRef);


        //
        // Getter and setter for field authResponseWrongPIN.
        //
        @Override
        public boolean setAuthResponseWrongPIN( /*nullable*/ byte[] value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setAuthResponseWrongPIN(this.nativeRef, value);
        }
        private native boolean native_setAuthResponseWrongPIN(long _nativeRef, byte[] value);

        @Override
        public byte[] getAuthResponseWrongPIN()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAuthResponseWrongPIN(this.nativeRef);
        }
        private native byte[] native_getAuthResponseWrongPIN(long _nativeRef);


        //
        // Getter and setter for field authResponseOnlinePIN.
        //
        @Override
        public boolean setAuthResponseOnlinePIN( /*nullable*/ byte[] value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setAuthResponseOnlinePIN(this.nativeRef, value);
        }
        private native boolean native_setAuthResponseOnlinePIN(long _nativeRef, byte[] value);

        @Override
        public byte[] getAuthResponseOnlinePIN()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAuthResponseOnlinePIN(this.nativeRef);
        }
        private native byte[] native_getAuthResponseOnlinePIN(long _nativeRef);


        //
        // Getter and setter for field additionalResponseOk.
        //
        @Override
        public boolean setAdditionalResponseOK( /*nullable*/ byte[] value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The additional OK response is forwarded like the other response arrays; each
            // response field has its own native setter.
            return native_setAdditionalResponseOK(this.nativeRef, value);
        }
        private native boolean native_setAdditionalResponseOK(long _nativeRef, byte[] value);

        @Override
        public byte[] getAdditionalResponseOK()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAdditionalResponseOK(this.nativeRef);
        }
        private native byte[] native_getAdditionalResponseOK(long _nativeRef);


        //
        // Getter and setter for field offlinePINErrors.
        //
        @Override
        public boolean setOfflinePINErrors(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setOfflinePINErrors(this.nativeRef, value);
        }
        private native boolean native_setOfflinePINErrors(long _nativeRef, short value);

        @Override
        public Short getOfflinePINErrors()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getOfflinePINErrors(this.nativeRef);
        }
        private native Short native_getOfflinePINErrors(long _nativeRef);


        //
        // Getter and setter for field DCCForbidden.
        //
        @Override
        public boolean setDCCForbidden(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setDCCForbidden(this.nativeRef, value);
        }
        private native boolean native_setDCCForbidden(long _nativeRef, short value);

        @Override
        public Short getDCCForbidden()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getDCCForbidden(this.nativeRef);
        }
        private native Short native_getDCCForbidden(long _nativeRef);


        //
        // Getter and setter for field domesticInfo.
        //
        @Override
        public boolean setDomesticInfo(byte[] value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The bytes are forwarded unchanged. The public parameter has no nullable marker,
            // which makes this one of the few byte-array setters that expect a real array.
            return native_setDomesticInfo(this.nativeRef, value);
        }
        private native boolean native_setDomesticInfo(long _nativeRef, byte[] value);

        @Override
        public byte[] getDomesticInfo()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getDomesticInfo(this.nativeRef);
        }
        private native byte[] native_getDomesticInfo(long _nativeRef);


        //
        // Getter and setter for field domesticOptions.
        //
        @Override
        public boolean setDomesticOptions(EnumSet<SdiEmvDomesticOptions> value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The EnumSet of domestic options is forwarded as a Java object. An empty set made
            // with EnumSet.noneOf expresses no options, given the unmarked parameter.
            return native_setDomesticOptions(this.nativeRef, value);
        }
        private native boolean native_setDomesticOptions(long _nativeRef, EnumSet<SdiEmvDomesticOptions> value);

        @Override
        public EnumSet<SdiEmvDomesticOptions> getDomesticOptions()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getDomesticOptions(this.nativeRef);
        }
        private native EnumSet<SdiEmvDomesticOptions> native_getDomesticOptions(long _nativeRef);


        //
        // Getter and setter for field velocityOriginalIndex.
        //
        @Override
        public boolean setVelocityOriginalIndex(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setVelocityOriginalIndex(this.nativeRef, value);
        }
        private native boolean native_setVelocityOriginalIndex(long _nativeRef, short value);

        @Override
        public Short getVelocityOriginalIndex()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getVelocityOriginalIndex(this.nativeRef);
        }
        private native Short native_getVelocityOriginalIndex(long _nativeRef);


        //
        // Getter for field errorData.
        //
        @Override
        public byte[] getErrorData()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // errorData is read-only and returned as raw bytes, which Java does not interpret.
            return native_getErrorData(this.nativeRef);
        }
        private native byte[] native_getErrorData(long _nativeRef);


        //
        // Getter for field displayTextIndex.
        //
        @Override
        public Short getDisplayTextIndex()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getDisplayTextIndex(this.nativeRef);
        }
        private native Short native_getDisplayTextIndex(long _nativeRef);


        //
        // Getter and setter for field velocityProcessingResultBitmap.
        //
        @Override
        public boolean setVelocityProcessingResultBitmap(byte[] value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setVelocityProcessingResultBitmap(this.nativeRef, value);
        }
        private native boolean native_setVelocityProcessingResultBitmap(long _nativeRef, byte[] value);

        @Override
        public byte[] getVelocityProcessingResultBitmap()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getVelocityProcessingResultBitmap(this.nativeRef);
        }
        private native byte[] native_getVelocityProcessingResultBitmap(long _nativeRef);


        //
        // Getter for field kernelDebug.
        //
        @Override
        public byte[] getKernelDebug()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The kernelDebug bytes are read-only and passed through uninterpreted.
            return native_getKernelDebug(this.nativeRef);
        }
        private native byte[] native_getKernelDebug(long _nativeRef);


        //
        // getter and setter for field excludeAID
        //
        @Override
        public boolean setExcludeAID( /*nullable*/ ArrayList<byte[]> value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The list of byte arrays is forwarded by reference. Java neither checks element
            // lengths nor removes duplicate entries.
            return native_setExcludeAID(this.nativeRef, value);
        }
        private native boolean native_setExcludeAID(long _nativeRef, ArrayList<byte[]> value);

        @Override
        public ArrayList<byte[]> getExcludeAID()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getExcludeAID(this.nativeRef);
        }
        private native ArrayList<byte[]> native_getExcludeAID(long _nativeRef);


        //
        // getter and setter for field cardholderInfo
        //
        @Override
        public boolean setCardholderInfo(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setCardholderInfo(this.nativeRef, value);
        }
        private native boolean native_setCardholderInfo(long _nativeRef, short value);

        @Override
        public Short getCardholderInfo()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getCardholderInfo(this.nativeRef);
        }
        private native Short native_getCardholderInfo(long _nativeRef);


        //
        // getter and setter for field merchantInfo
        //
        @Override
        public boolean setMerchantInfo(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setMerchantInfo(this.nativeRef, value);
        }
        private native boolean native_setMerchantInfo(long _nativeRef, short value);

        @Override
        public Short getMerchantInfo()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getMerchantInfo(this.nativeRef);
        }
        private native Short native_getMerchantInfo(long _nativeRef);


        //
        // getter and setter for field confirmAmount
        //
        @Override
        public boolean setConfirmAmount(boolean value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The boolean confirmation setting is forwarded as a primitive. It is separate from
            // the short passed to setAmountConfirmation.
            return native_setConfirmAmount(this.nativeRef, value);
        }
        private native boolean native_setConfirmAmount(long _nativeRef, boolean value);

        @Override
        public Boolean getConfirmAmount()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getConfirmAmount(this.nativeRef);
        }
        private native Boolean native_getConfirmAmount(long _nativeRef);


        //
        // getter and setter for field PANInBlacklist
        //
        @Override
        public boolean setPANInBlacklist(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setPANInBlacklist(this.nativeRef, value);
        }
        private native boolean native_setPANInBlacklist(long _nativeRef, short value);

        @Override
        public Short getPANInBlacklist()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getPANInBlacklist(this.nativeRef);
        }
        private native Short native_getPANInBlacklist(long _nativeRef);


        //
        // getter and setter for field StoredAmount
        //
        @Override
        public boolean setStoredAmountLong(long value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The stored amount is sent as the full long. Nothing in Java relates it to setAmount
            // or to the balance getters.
            return native_setStoredAmountLong(this.nativeRef, value);
        }
        private native boolean native_setStoredAmountLong(long _nativeRef, long value);

        @Override
        public Long getStoredAmountLong()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getStoredAmountLong(this.nativeRef);
        }
        private native Long native_getStoredAmountLong(long _nativeRef);


        //
        // getter and setter for field selector
        //
        @Override
        public boolean setSelector(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setSelector(this.nativeRef, value);
        }
        private native boolean native_setSelector(long _nativeRef, short value);

        @Override
        public Short getSelector()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getSelector(this.nativeRef);
        }
        private native Short native_getSelector(long _nativeRef);


        //
        // getter and setter for field reduced candidate list
        //
        @Override
        public boolean setReducedCanditateList( /*nullable*/ byte[] value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setReducedCanditateList(this.nativeRef, value);
        }
        private native boolean native_setReducedCanditateList(long _nativeRef, byte[] value);

        @Override
        public byte[] getReducedCanditateList()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getReducedCanditateList(this.nativeRef);
        }
        private native byte[] native_getReducedCanditateList(long _nativeRef);


        //
        // setter and getter for field modifyTransaction
        //
        @Override
        public boolean setModifyTransaction(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setModifyTransaction(this.nativeRef, value);
        }
        private native boolean native_setModifyTransaction(long _nativeRef, short value);

        @Override
        public Short getModifyTransaction()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getModifyTransaction(this.nativeRef);
        }
        private native Short native_getModifyTransaction(long _nativeRef);


        //
        // setter and getter for field skipPostprocessing
        //
        @Override
        public boolean setSkipPostprocessing(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setSkipPostprocessing(this.nativeRef, value);
        }
        private native boolean native_setSkipPostprocessing(long _nativeRef, short value);

        @Override
        public Short getSkipPostprocessing()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getSkipPostprocessing(this.nativeRef);
        }
        private native Short native_getSkipPostprocessing(long _nativeRef);


        //
        // setter and getter for field PINInfo
        //
        @Override
        public boolean setPINInfo(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setPINInfo(this.nativeRef, value);
        }
        private native boolean native_setPINInfo(long _nativeRef, short value);

        @Override
        public Short getPINInfo()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getPINInfo(this.nativeRef);
        }
        private native Short native_getPINInfo(long _nativeRef);


        //
        // setter and getter for field PINPublicModulus
        //
        @Override
        public boolean setPINPublicModulus(byte[] value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The modulus bytes are forwarded as given. Java neither strips leading zero bytes nor
            // checks the length.
            return native_setPINPublicModulus(this.nativeRef, value);
        }
        private native boolean native_setPINPublicModulus(long _nativeRef, byte[] value);

        @Override
        public byte[] getPINPublicModulus()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getPINPublicModulus(this.nativeRef);
        }
        private native byte[] native_getPINPublicModulus(long _nativeRef);


        //
        // setter and getter for field PINPublicExponent
        //
        @Override
        public boolean setPINPublicExponent(long value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The exponent goes to native code as a full long, independently of the modulus set
            // above. As far as Java is concerned, the two calls can be made in either order.
            return native_setPINPublicExponent(this.nativeRef, value);
        }
        private native boolean native_setPINPublicExponent(long _nativeRef, long value);

        @Override
        public Long getPINPublicExponent()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getPINPublicExponent(this.nativeRef);
        }
        private native Long native_getPINPublicExponent(long _nativeRef);


        //
        // setter and getter for field DCCMode
        //
        @Override
        public boolean setDCCMode(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setDCCMode(this.nativeRef, value);
        }
        private native boolean native_setDCCMode(long _nativeRef, short value);

        @Override
        public Short getDCCMode()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getDCCMode(this.nativeRef);
        }
        private native Short native_getDCCMode(long _nativeRef);


        //
        // setter and getter for field domesticAppResult
        //
        @Override
        public boolean setDomesticAppResult(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setDomesticAppResult(this.nativeRef, value);
        }
        private native boolean native_setDomesticAppResult(long _nativeRef, short value);

        @Override
        public Short getDomesticAppResult()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getDomesticAppResult(this.nativeRef);
        }
        private native Short native_getDomesticAppResult(long _nativeRef);


        //
        // getter and setter for field kernelToUse
        //
        @Override
        public boolean setKernelToUse( /*nullable*/ byte[] value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setKernelToUse(this.nativeRef, value);
        }
        private native boolean native_setKernelToUse(long _nativeRef, byte[] value);

        @Override
        public byte[] getKernelToUse()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getKernelToUse(this.nativeRef);
        }
        private native byte[] native_getKernelToUse(long _nativeRef);


        //
        // setter and getter for field communicationError
        //
        @Override
        public boolean setCommunicationError(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // communicationError is written as a short. Nothing in this class clears or resets it
            // on its own.
            return native_setCommunicationError(this.nativeRef, value);
        }
        private native boolean native_setCommunicationError(long _nativeRef, short value);

        @Override
        public Short getCommunicationError()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getCommunicationError(this.nativeRef);
        }
        private native Short native_getCommunicationError(long _nativeRef);


        //
        // getter and setter for field dataExchangeRequest.
        //
        @Override
        public boolean setDataExchangeRequest(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The dataExchangeRequest short is forwarded. Its order relative to
            // setDataExchangeState and setDataExchangeMode is not enforced in Java.
            return native_setDataExchangeRequest(this.nativeRef, value);
        }
        private native boolean native_setDataExchangeRequest(long _nativeRef, short value);

        @Override
        public Short getDataExchangeRequest()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getDataExchangeRequest(this.nativeRef);
        }
        private native Short native_getDataExchangeRequest(long _nativeRef);


        //
        // getter and setter for field dataExchangeState
        //
        @Override
        public boolean setDataExchangeState(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setDataExchangeState(this.nativeRef, value);
        }
        private native boolean native_setDataExchangeState(long _nativeRef, short value);

        @Override
        public Short getDataExchangeState()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getDataExchangeState(this.nativeRef);
        }
        private native Short native_getDataExchangeState(long _nativeRef);


        //
        // getter and setter for field dataExchangeMode
        //
        @Override
        public boolean setDataExchangeMode(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setDataExchangeMode(this.nativeRef, value);
        }
        private native boolean native_setDataExchangeMode(long _nativeRef, short value);

        @Override
        public Short getDataExchangeMode()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getDataExchangeMode(this.nativeRef);
        }
        private native Short native_getDataExchangeMode(long _nativeRef);


        //
        // getter and setter for field dataExchangeDataNeeded
        //
        @Override
        public boolean setDataExchangeDataNeeded( /*nullable*/ byte[] value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setDataExchangeDataNeeded(this.nativeRef, value);
        }
        private native boolean native_setDataExchangeDataNeeded(long _nativeRef, byte[] value);

        @Override
        public byte[] getDataExchangeDataNeeded()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getDataExchangeDataNeeded(this.nativeRef);
        }
        private native byte[] native_getDataExchangeDataNeeded(long _nativeRef);


        //
        // getter and setter for field modifiedCandidates
        //
        @Override
        public boolean setModifiedCandidates( /*nullable*/ byte[] value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setModifiedCandidates(this.nativeRef, value);
        }
        private native boolean native_setModifiedCandidates(long _nativeRef, byte[] value);

        @Override
        public byte[] getModifiedCandidates()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getModifiedCandidates(this.nativeRef);
        }
        private native byte[] native_getModifiedCandidates(long _nativeRef);


        //
        // Getter for field setupResult
        //
        @Override
        public byte[] getSetupResult()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // setupResult is read-only raw bytes produced by the native call.
            return native_getSetupResult(this.nativeRef);
        }
        private native byte[] native_getSetupResult(long _nativeRef);


        //
        // getter and setter for field cbDisplayTextIndex
        //
        @Override
        public boolean setCBDisplayTextIndex(short value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setCBDisplayTextIndex(this.nativeRef, value);
        }
        private native boolean native_setCBDisplayTextIndex(long _nativeRef, short value);

        @Override
        public Short getCBDisplayTextIndex()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getCBDisplayTextIndex(this.nativeRef);
        }
        private native Short native_getCBDisplayTextIndex(long _nativeRef);


        //
        // Getter for field cardID
        //
        @Override
        public byte[] getCardID()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // cardID bytes are read-only here, with no setter in the class.
            return native_getCardID(this.nativeRef);
        }
        private native byte[] native_getCardID(long _nativeRef);


        //
        // Setter and getter for field kernelID
        //
        @Override
        public boolean setKernelID( /*nullable*/ byte[] value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Byte form of the kernel ID, null allowed; setKernelIDLong below is the numeric
            // alternative.
            return native_setKernelID(this.nativeRef, value);
        }
        private native boolean native_setKernelID(long _nativeRef, byte[] value);

        @Override
        public boolean setKernelIDLong(long value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The long form is sent in full. How it relates to the byte form read by getKernelID
            // is decided natively.
            return native_setKernelIDLong(this.nativeRef, value);
        }
        private native boolean native_setKernelIDLong(long _nativeRef, long value);

        @Override
        public byte[] getKernelID()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getKernelID(this.nativeRef);
        }
        private native byte[] native_getKernelID(long _nativeRef);

        @Override
        public Long getKernelIDLong()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getKernelIDLong(this.nativeRef);
        }
        private native Long native_getKernelIDLong(long _nativeRef);


        //
        // Setter and getter for field applicationKernelID.
        //
        @Override
        public boolean setApplicationKernelId( /*nullable*/ byte[] value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setApplicationKernelId(this.nativeRef, value);
        }
        private native boolean native_setApplicationKernelId(long _nativeRef, byte[] value);

        @Override
        public boolean setApplicationKernelIdLong(long value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Numeric form of applicationKernelId, mirroring setKernelIDLong.
            return native_setApplicationKernelIdLong(this.nativeRef, value);
        }
        private native boolean native_setApplicationKernelIdLong(long _nativeRef, long value);

        @Override
        public byte[] getApplicationKernelId()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getApplicationKernelId(this.nativeRef);
        }
        private native byte[] native_getApplicationKernelId(long _nativeRef);

        @Override
        public Long getApplicationKernelIdLong()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getApplicationKernelIdLong(this.nativeRef);
        }
        private native Long native_getApplicationKernelIdLong(long _nativeRef);


        //
        // getter and setter for field FCIIssuerDiscrData
        //
        @Override
        public boolean setFCIIssuerDiscrData( /*nullable*/
        SdiTlv value
        )
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The SdiTlv object is forwarded by reference, null allowed per the parameter marker.
            return native_setFCIIssuerDiscrData(this.nativeRef, value);
        }
        private native boolean native_setFCIIssuerDiscrData(long _nativeRef,
                                                            SdiTlv value);

        @Override
        public boolean getFCIIssuerDiscrData(
                SdiTlv value
        )
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The caller's SdiTlv is handed to native code, and the boolean is all that returns
            // directly, so the TLV contents can reach the caller only through that object.
            return native_getFCIIssuerDiscrData(this.nativeRef, value);
        }
        private native boolean native_getFCIIssuerDiscrData(long _nativeRef,
                                                            SdiTlv value);


        //
        // getter and setter for field MemorySlotUpdateTemplate
        //
        @Override
        public boolean setMemorySlotUpdateTemplate( /*nullable*/
        SdiTlv value
        )
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setMemorySlotUpdateTemplate(this.nativeRef, value);
        }
        private native boolean native_setMemorySlotUpdateTemplate(long _nativeRef,
                                                                  SdiTlv value);

        @Override
        public boolean getMemorySlotUpdateTemplate(
                SdiTlv value
        )
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Out-parameter read of the memory slot update template. Supply an SdiTlv instance and
            // check the boolean.
            return native_getMemorySlotUpdateTemplate(this.nativeRef, value);
        }
        private native boolean native_getMemorySlotUpdateTemplate(long _nativeRef,
                                                                  SdiTlv value);


        //
        // getter and setter for field MemorySlotReadTemplate
        //
        @Override
        public boolean setMemorySlotReadTemplate( /*nullable*/
        SdiTlv value
        )
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setMemorySlotReadTemplate(this.nativeRef, value);
        }
        private native boolean native_setMemorySlotReadTemplate(long _nativeRef,
                                                                SdiTlv value);

        @Override
        public boolean getMemorySlotReadTemplate(
                SdiTlv value
        )
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getMemorySlotReadTemplate(this.nativeRef, value);
        }
        private native boolean native_getMemorySlotReadTemplate(long _nativeRef,
                                                                SdiTlv value);

        @Override
        public boolean setDomesticApps(ArrayList<SdiEmvDomesticApp> value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The list of SdiEmvDomesticApp objects is forwarded by reference. Java does not
            // validate the elements.
            return native_setDomesticApps(this.nativeRef, value);
        }
        private native boolean native_setDomesticApps(long _nativeRef,
                                                      ArrayList<SdiEmvDomesticApp> value);

        @Override
        public ArrayList<SdiEmvDomesticApp> getDomesticApps()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Returns the list native code constructs, in the order native code produces it.
            return native_getDomesticApps(this.nativeRef);
        }
        private native ArrayList<SdiEmvDomesticApp> native_getDomesticApps(long _nativeRef);

        @Override
        public boolean setFallbackMSR(ArrayList<SdiEmvFallbackMsr> value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setFallbackMSR(this.nativeRef, value);
        }
        private native boolean native_setFallbackMSR(long _nativeRef,
                                                     ArrayList<SdiEmvFallbackMsr> value);

        @Override
        public ArrayList<SdiEmvFallbackMsr> getFallbackMSR()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getFallbackMSR(this.nativeRef);
        }
        private native ArrayList<SdiEmvFallbackMsr> native_getFallbackMSR(long _nativeRef);

        @Override
        public boolean setCandidateList(ArrayList<SdiEmvCandidate> value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Candidate objects are forwarded by reference. The reduced and modified candidate
            // byte fields are separate accessors.
            return native_setCandidateList(this.nativeRef, value);
        }
        private native boolean native_setCandidateList(long _nativeRef,
                                                       ArrayList<SdiEmvCandidate> value);

        @Override
        public ArrayList<SdiEmvCandidate> getCandidateList()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getCandidateList(this.nativeRef);
        }
        private native ArrayList<SdiEmvCandidate> native_getCandidateList(long _nativeRef);

        @Override
        public boolean setCBCandidateList(ArrayList<SdiEmvCandidateExt> value)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setCBCandidateList(this.nativeRef, value);
        }
        private native boolean native_setCBCandidateList(long _nativeRef,
                                                         ArrayList<SdiEmvCandidateExt> value);

        @Override
        public ArrayList<SdiEmvCandidateExt> getCBCandidateList()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Extended candidates are read back as SdiEmvCandidateExt objects, separately from
            // getCandidateList.
            return native_getCBCandidateList(this.nativeRef);
        }
        private native ArrayList<SdiEmvCandidateExt> native_getCBCandidateList(long _nativeRef);


        //
        // getter and setter for field dataExchangeReceivedData
        //
        @Override
        public boolean setDataExchangeReceivedData( /*nullable*/
        SdiTlv value
        )
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The received-data TLV is forwarded by reference, null allowed.
            return native_setDataExchangeReceivedData(this.nativeRef, value);
        }
        private native boolean native_setDataExchangeReceivedData(long _nativeRef,
                                                                  SdiTlv value);

        @Override
        public boolean getDataExchangeReceivedData(
                SdiTlv value
        )
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Out-parameter read of the received data into the caller's SdiTlv.
            return native_getDataExchangeReceivedData(this.nativeRef, value);
        }
        private native boolean native_getDataExchangeReceivedData(long _nativeRef,
                                                                  SdiTlv value);


        //
        // getter and setter for field dataExchangeSendData
        //
        @Override
        public boolean setDataExchangeSendData( /*nullable*/
        SdiTlv value
        )
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The send-side TLV is forwarded by reference, independently of the received-data
            // field.
            return native_setDataExchangeSendData(this.nativeRef, value);
        }
        private native boolean native_setDataExchangeSendData(long _nativeRef,
                                                              SdiTlv value);

        @Override
        public boolean getDataExchangeSendData(
                SdiTlv value
        )
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Last accessor, with the same out-parameter shape as the other TLV getters: native
            // code gets the caller's SdiTlv, and the boolean comes back.
            return native_getDataExchangeSendData(this.nativeRef, value);
        }
        private native boolean native_getDataExchangeSendData(long _nativeRef,
                                                              SdiTlv value);
    }
}
