/*
 * Exposes a native object to Java as one long list of paired setters and getters over byte arrays,
 * primitives, strings, enum sets, lists and a few object types. SdiEmvConf only declares the API;
 * the nested CppProxy implements every method by passing its nativeRef handle and the caller's
 * argument to a matching private native method and returning that method's result unchanged.
 * Callers get an instance from create(), which defers to the native static CppProxy.create. No
 * value is cached in Java, so each read is a fresh native call. The native object is released at
 * most once through _djinni_private_destroy, which an AtomicBoolean guards and finalize also
 * reaches.
 */
package com.solralio.payment_sdk;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Declares no fields, so nothing set through an SdiEmvConf reference is kept in Java; in CppProxy
 * every value lives behind the native handle, and each getter asks the native side again instead
 * of reading a Java copy.
 */
public abstract class SdiEmvConf
{
    /**
     * Setters here report a boolean instead of throwing. In CppProxy that boolean is the native
     * method's reply handed back untouched, so what true and false mean is settled on the native
     * side, and ignoring it throws away the only status the call returns.
     */
    public abstract boolean setIssuerID(byte[] issuerID);

    /**
     * Byte array getters return a plain reference; neither this type nor CppProxy substitutes an
     * empty array, so a caller must allow for null before reading length or indexing into the
     * result.
     */
    public abstract byte[] getIssuerID();

    /**
     * The argument array is handed across as it stands: Java checks neither its length nor null,
     * so an empty array and a null reference both reach the native setter, as two different
     * inputs.
     */
    public abstract boolean setAID(byte[] aid);

    public abstract byte[] getAID();

    /**
     * @param defaultAppName String representing the default application label.
     */
    public abstract void setDefaultAppName(String defaultAppName);

    /**
     * String getters can also produce null, because the native result is returned with no
     * fallback; calling length() or equals() directly on it would then throw NullPointerException.
     */
    public abstract String getDefaultAppName();

    /**
     * Two separate routes touch currency: this one takes an SdiCurrency object, setISOCurrency
     * takes a raw int. Each has its own native method and Java never reconciles the two, so
     * setting one and reading the other shows only whatever link the native code makes.
     */
    public abstract boolean setTransactionCurrency(SdiCurrency currency);

    public abstract SdiCurrency getTransactionCurrency();

    /**
     * The int is a signed 32-bit value with no range check here. A caller narrowing from long must
     * cast, and (int) 3000000000L arrives as -1294967296, so bounds have to be checked before the
     * call, not after.
     */
    public abstract boolean setISOCurrency(int currency);

    /**
     * Returned boxed so the native side can answer null; writing int c = getISOCurrency() unboxes
     * automatically and throws NullPointerException in that case, so test the Integer first.
     */
    public abstract Integer getISOCurrency();

    /**
     * A Java short is signed 16-bit, from -32768 to 32767. Larger numbers need a cast that wraps:
     * (short) 40000 becomes -25536 and (short) 65535 becomes -1, and the wrapped number is what
     * the native setter receives.
     */
    public abstract boolean setTransactionCurrencyExp(short currencyExp);

    /**
     * Boxed Short, so null is a possible answer; comparing it with == against an int literal
     * unboxes it first and throws on null.
     */
    public abstract Short getTransactionCurrencyExp();

    /**
     * Java bytes are signed, so a byte written as 0x9F needs a cast and is held in the array as
     * -97; the native side receives the same eight bits whichever way the caller wrote them.
     */
    public abstract boolean setAcquirerID(byte[] acquirerID);

    public abstract byte[] getAcquirerID();

    /**
     * The list travels by reference with boxed Integer elements. An ArrayList may hold null
     * entries and nothing here filters them, so a list built as [0, null] reaches native code
     * exactly as built.
     */
    public abstract boolean setChipAppVersionNumber(ArrayList<Integer> appVersionNumber);

    /**
     * The declared result is the concrete ArrayList class; whatever list the native method
     * returns, null included, is handed straight back to the caller.
     */
    public abstract ArrayList<Integer> getChipAppVersionNumber();

    public abstract boolean setMerchantCategory(byte[] merchantCategory);

    public abstract byte[] getMerchantCategory();

    /**
     * @param merchantID String representing the merchant ID.
     */
    public abstract boolean setMerchantID(String merchantID);

    public abstract String getMerchantID();

    /**
     * Like every numeric setter in this type, this one takes a primitive, so the Java API offers
     * no way to pass null here; only the boxed getters can express an absent value.
     */
    public abstract boolean setTerminalCountryCode(int terminalCountryCode);

    public abstract Integer getTerminalCountryCode();

    /**
     * Amounts go in as a signed 64-bit long, up to 9223372036854775807; Java applies no unit,
     * scale or currency exponent, so the caller's number is exactly what the native setter gets.
     */
    public abstract boolean setFloorLimit(long floorLimit);

    /**
     * Long results compared with == test object identity, not value. Long.valueOf caches only -128
     * to 127, so two results of 1000 may be different objects; compare with equals, or unbox after
     * a null check.
     */
    public abstract Long getFloorLimit();

    public abstract boolean setTerminalID(byte[] terminalID);

    public abstract byte[] getTerminalID();

    /**
     * The risk management bytes are forwarded as a raw array; Java neither parses them nor checks
     * their length, so any layout rule is enforced only natively, if at all.
     */
    public abstract boolean setTerminalRiskManagement(byte[] terminalRiskManagement);

    public abstract byte[] getTerminalRiskManagement();

    public abstract boolean setIFDSerial(byte[] ifdSerial);

    public abstract byte[] getIFDSerial();

    /**
     * Terminal capabilities stand apart from the additional, additional-terminal, below-limit and
     * above/below-CVM-limit capability setters: each calls its own native method, and Java keeps
     * no link among them, so updating one leaves the others as they were on this side.
     */
    public abstract boolean setTerminalCapabilities(byte[] terminalCapabilities);

    public abstract byte[] getTerminalCapabilities();

    /**
     * Terminal type is a short; a caller working from an unsigned byte such as 0xF0 first gets 240
     * as an int, which fits a short unchanged, whereas a signed byte cast gives -16.
     */
    public abstract boolean setTerminalType(short terminalType);

    public abstract Short getTerminalType();

    public abstract boolean setPOSEntryMode(short POSEntryMode);

    public abstract Short getPOSEntryMode();

    public abstract boolean setAdditionalCapabilities(byte[] additionalCapabilities);

    public abstract byte[] getAdditionalCapabilities();

    /**
     * @param merchantNameLocation String representing the merchant name and location.
     */
    public abstract boolean setMerchantNameLocation(String merchantNameLocation);

    public abstract String getMerchantNameLocation();

    /**
     * Transaction category is a separate short from setTransactionQualifier's byte array and from
     * the per-type byte arrays further down; Java ties none of them together.
     */
    public abstract boolean setTransactionCategory(short transactionCategory);

    public abstract Short getTransactionCategory();

    public abstract boolean setInterchangeProfile(byte[] interchangeProfile);

    public abstract byte[] getInterchangeProfile();

    /**
     * Merchant type is a short here while setMerchantCategory takes a byte array; they use
     * different native methods, so setting one never fills the other from Java.
     */
    public abstract boolean setMerchantType(short merchantType);

    public abstract Short getMerchantType();

    public abstract boolean setTerminalTransactionInformation(byte[] terminalTransactionInformation);

    public abstract byte[] getTerminalTransactionInformation();

    public abstract boolean setAppProgramID(byte[] appProgramID);

    public abstract byte[] getAppProgramID();

    public abstract boolean setDataStoreRequestedOperatorID(byte[] dataStoreRequestedOperator);

    public abstract byte[] getDataStoreRequestedOperatorID();

    /**
     * The receipt limit is a long like the other amount limits; no comparison with the floor limit
     * or any other limit happens in Java.
     */
    public abstract boolean setReceiptRequiredLimit(long receiptRequiredLimit);

    public abstract Long getReceiptRequiredLimit();

    public abstract boolean setOptionStatus(byte[] optionStatus);

    public abstract byte[] getOptionStatus();

    public abstract boolean setTransactionQualifier(byte[] transactionQualifier);

    public abstract byte[] getTransactionQualifier();

    /**
     * The MSR version list, like the chip version list, is a list of Integers; the two go to
     * different native methods, and neither is derived from the other in Java.
     */
    public abstract boolean setMSRVersionNumber(ArrayList<Integer> msrVersionNumber);

    public abstract ArrayList<Integer> getMSRVersionNumber();

    /**
     * The parameter name differs from the method name, but only the method decides which native
     * call runs, so the value always goes to native_setReaderCapabilities.
     */
    public abstract boolean setReaderCapabilities(short terminalCapabilitiesMSR);

    public abstract Short getReaderCapabilities();

    public abstract boolean setTransactionCapabilities(byte[] transactionCapabilities);

    public abstract byte[] getTransactionCapabilities();

    public abstract boolean setTerminalTransactionData(byte[] terminalTransactionData);

    public abstract byte[] getTerminalTransactionData();

    /**
     * Custom data is a free byte array with no size limit in Java; an array of any length,
     * including zero, is forwarded as it stands.
     */
    public abstract boolean setMerchantCustomData(byte[] merchantCustomData);

    public abstract byte[] getMerchantCustomData();

    /**
     * Read-only values start here: getLibVersion has no setter in this type, so its result comes
     * from the native side alone. The same holds for getEMVCOChecksum, getKernelVersion,
     * getL1DriverVersion, getEntryPointChecksum, getKernelChecksum and the PAN and Track2 string
     * getters.
     */
    public abstract String getLibVersion();

    public abstract String getEMVCOChecksum();

    /**
     * The option set is separate from getEMVCOChecksum's String and Java computes nothing from it,
     * so any effect of these options on that checksum is produced natively. An empty
     * EnumSet.noneOf(...) and null are different inputs, and both pass unchecked.
     */
    public abstract boolean setEMVCOChecksumParameter(EnumSet<SdiEmvChecksumOptions> emvcoChecksumParameter);

    public abstract EnumSet<SdiEmvChecksumOptions> getEMVCOChecksumParameter();

    /**
     * Boxed Boolean allows three answers: TRUE, FALSE or null. Writing if (conf.getOfflineOnly())
     * unboxes and throws NullPointerException on null, whereas
     * Boolean.TRUE.equals(conf.getOfflineOnly()) treats null as false.
     */
    public abstract Boolean getOfflineOnly();

    /**
     * Takes a primitive boolean, so this setter can write true or false but can never put back the
     * null the getter is able to report.
     */
    public abstract boolean setOfflineOnly(boolean offlineOnly);

    public abstract boolean setFallbackMIDs(byte[] fallbackMIDs);

    public abstract byte[] getFallbackMIDs();

    /**
     * The fallback setting is one short, kept apart from setFallbackMIDs' byte array; each has its
     * own native method.
     */
    public abstract boolean setEMVFallback(short emvFallback);

    public abstract Short getEMVFallback();

    /**
     * Takes an SdiEmvSpecialTransactions object; the Java side neither reads nor validates its
     * contents before forwarding it along with the handle.
     */
    public abstract boolean setSpecialTransactions(SdiEmvSpecialTransactions specialTransactions);

    /**
     * Unlike most getters this one returns a boolean and takes an SdiEmvSpecialTransactions
     * argument, so the caller must create that object before calling. Java forwards it and does
     * nothing with it afterwards, leaving anything written into it to the native side.
     */
    public abstract boolean getSpecialTransactions(SdiEmvSpecialTransactions specialTransactions);

    /**
     * A list of separate byte arrays. Element order is whatever the caller built, and a null list
     * or a list holding a null array is forwarded without any check here.
     */
    public abstract boolean setPriorityApplications(ArrayList<byte[]> priorityApplications);

    public abstract ArrayList<byte[]> getPriorityApplications();

    public abstract boolean setASI(short asi);

    public abstract Short getASI();

    /**
     * The three TAC arrays (denial, online, default) each have their own native setter. The
     * MK-suffixed TAC setters further down form a distinct set with their own native methods, and
     * Java never copies one set into the other.
     */
    public abstract boolean setTACDenial(byte[] tacDenial);

    public abstract byte[] getTACDenial();

    public abstract boolean setTACOnline(byte[] tacOnline);

    public abstract byte[] getTACOnline();

    public abstract boolean setTACDefault(byte[] tacDefault);

    public abstract byte[] getTACDefault();

    /**
     * A long threshold, compared in Java with nothing: neither the floor limit nor the percentages
     * below are consulted when it is set.
     */
    public abstract boolean setThreshold(long threshold);

    public abstract Long getThreshold();

    /**
     * Percentages are plain ints with no bounds here: 150 or -5 would pass, and nothing in Java
     * compares this value with the one given to setPercentOnline. Any ordering between the two
     * exists only if native code imposes it.
     */
    public abstract boolean setMaxPercentOnline(int maxPercentOnline);

    public abstract Integer getMaxPercentOnline();

    public abstract boolean setPercentOnline(int percentOnline);

    public abstract Integer getPercentOnline();

    /**
     * The default TDOL and DDOL are byte arrays forwarded byte for byte; Java builds no tag list
     * from them and checks no structure.
     */
    public abstract boolean setDefaultTDOL(byte[] defaultTDOL);

    public abstract byte[] getDefaultTDOL();

    public abstract boolean setDefaultDDOL(byte[] defaultDDOL);

    public abstract byte[] getDefaultDDOL();

    public abstract boolean setAdditionalTags(byte[] additionalTags);

    public abstract byte[] getAdditionalTags();

    /**
     * Mandatory tags travel as one Long per element, so a tag value wider than 32 bits still fits;
     * a null element is possible in Java and is not removed before the call.
     */
    public abstract boolean setMandatoryTags(ArrayList<Long> mandatoryTags);

    public abstract ArrayList<Long> getMandatoryTags();

    /**
     * Contact and contactless flow capabilities use different enum types, so the compiler rejects
     * passing a set of one kind to the other; each reaches its own native method.
     */
    public abstract boolean setCtAppFlowCapabilities(EnumSet<SdiEmvCtAppFlowCapabilities> ctAppFlowCapabilities);

    public abstract EnumSet<SdiEmvCtAppFlowCapabilities> getCtAppFlowCapabilities();

    public abstract boolean setCtlsAppFlowCapabilities(EnumSet<SdiEmvCtlsAppFlowCapabilities> ctlsAppFlowCapabilities);

    public abstract EnumSet<SdiEmvCtlsAppFlowCapabilities> getCtlsAppFlowCapabilities();

    public abstract boolean setAdditionalTagsCRD(byte[] additionalTagsCRD);

    public abstract byte[] getAdditionalTagsCRD();

    /**
     * The application setting, the AIP no-CVM value, the custom CVM and CDA processing below are
     * each a single short with its own native setter, and none is checked against another in Java.
     */
    public abstract boolean setEMVApplication(short emvApplication);

    public abstract Short getEMVApplication();

    public abstract boolean setAIPNoCVM(short aipNoCVM);

    public abstract Short getAIPNoCVM();

    public abstract boolean setCustomCVM(short customCVM);

    public abstract Short getCustomCVM();

    public abstract boolean setAdditionalTerminalCapabilities(byte[] additionalTerminalCapabilities);

    public abstract byte[] getAdditionalTerminalCapabilities();

    public abstract boolean setCDAProcessing(short cdaProcessing);

    public abstract Short getCDAProcessing();

    public abstract String getObfuscatedPANString();

    public abstract String getObfuscatedTrack2String();

    /**
     * The security limit is another independent long; nothing in Java compares it with the floor
     * limit or the transaction limits.
     */
    public abstract boolean setSecurityLimit(long securityLimit);

    public abstract Long getSecurityLimit();

    public abstract boolean setCapabilitiesBelowLimit(byte[] capabilitiesBelowLimit);

    public abstract byte[] getCapabilitiesBelowLimit();

    /**
     * Volume is an int with no clamp in Java; a caller's 255 or -1 arrives unchanged, and any
     * valid range is decided natively.
     */
    public abstract boolean setBeepVolume(int beepVolume);

    public abstract Integer getBeepVolume();

    public abstract String getKernelVersion();

    public abstract boolean setConfigCommand(short configCommand);

    public abstract Short getConfigCommand();
    /**
     * Languages are passed as a byte array; Java does not split it into codes or check that its
     * length is a multiple of anything.
     */
    public abstract boolean setSupportedLanguages(byte[] supportedLanguages);

    public abstract byte[] getSupportedLanguages();

    public abstract boolean setRetryLimit(short retryLimit);

    public abstract Short getRetryLimit();

    public abstract String getL1DriverVersion();

    /**
     * The short kernel ID is a short, while setKernelID and setInternalKernelID take longs. The
     * three are independent calls and Java never derives one from another, so setting one does not
     * update the others through this layer.
     */
    public abstract boolean setShortKernelID(short shortKernelID);

    public abstract Short getShortKernelID();

    public abstract boolean setProceedToFirstWriteFlag(short proceedToFirstWriteFlag);

    public abstract Short getProceedToFirstWriteFlag();

    public abstract boolean setTagsToRead(byte[] tagsToRead);

    public abstract byte[] getTagsToRead();

    /**
     * Card data input capability is one short; the chip and magstripe CVM values that follow are
     * four more independent shorts, each with its own native setter.
     */
    public abstract boolean setCardDataInputCapability(short cardDataInputCapability);

    public abstract Short getCardDataInputCapability();

    public abstract boolean setChipCVMAboveLimit(short chipCVMAboveLimit);

    public abstract Short getChipCVMAboveLimit();

    public abstract boolean setChipCVMBelowLimit(short chipCVMBelowLimit);

    public abstract Short getChipCVMBelowLimit();

    public abstract boolean setKernelConfiguration(short kernelConfiguration);

    public abstract Short getKernelConfiguration();

    /**
     * Torn transaction lifetime is an int while the torn transaction count below is a short, so a
     * count above 32767 cannot be expressed without wrapping.
     */
    public abstract boolean setTornTransactionLifetime(int tornTransactionLifetime);

    public abstract Integer getTornTransactionLifetime();

    public abstract boolean setTornTransactionNumber(short tornTransactionNumber);

    public abstract Short getTornTransactionNumber();

    public abstract boolean setMagstripeCVMAboveLimit(short magstripeCVMAboveLimit);

    public abstract Short getMagstripeCVMAboveLimit();

    public abstract boolean setSecurityCapability(short securityCapability);

    public abstract Short getSecurityCapability();

    /**
     * The on-device limits, with and without CVM, are two separate longs; Java does not require
     * one to be above the other.
     */
    public abstract boolean setTransactionLimitNoCVMOnDevice(long transactionLimitNoCVMOnDevice);

    public abstract Long getTransactionLimitNoCVMOnDevice();

    public abstract boolean setTransactionLimitCVMOnDevice(long transactionLimitCVMOnDevice);

    public abstract Long getTransactionLimitCVMOnDevice();

    /**
     * Timeouts are plain ints with no unit conversion in Java; whatever unit the native side
     * expects, the caller's number is passed unchanged.
     */
    public abstract boolean setDataExchangeTimeout(int dataExchangeTimeout);

    public abstract Integer getDataExchangeTimeout();

    public abstract boolean setMagstripeCVMBelowLimit(short magstripeCVMBelowLimit);

    public abstract Short getMagstripeCVMBelowLimit();

    /**
     * Message hold time is an int, unlike the short field-off time next to it, so the two accept
     * different ranges: 40000 fits here but would wrap to -25536 there.
     */
    public abstract boolean setMessageHoldTime(int messageHoldTime);

    public abstract Integer getMessageHoldTime();

    public abstract boolean setFieldOffTime(short fieldOffTime);

    public abstract Short getFieldOffTime();

    /**
     * The message table is one byte array; Java does not split it into entries, so its internal
     * layout is entirely the caller's and the native side's concern.
     */
    public abstract boolean setPhoneMessageTable(byte[] phoneMessageTable);

    public abstract byte[] getPhoneMessageTable();

    /**
     * The relay resistance settings are ints, apart from the mismatch threshold, which is a short.
     * Java does not check that the minimum grace period is below the maximum, so 500 and 100 would
     * both be accepted in that order.
     */
    public abstract boolean setRelayResistanceMinGracePeriod(int relayResistanceMinGracePeriod);

    public abstract Integer getRelayResistanceMinGracePeriod();

    public abstract boolean setRelayResistanceMaxGracePeriod(int relayResistanceMaxGracePeriod);

    public abstract Integer getRelayResistanceMaxGracePeriod();

    public abstract boolean setRelayResistanceCAPDUTime(int relayResistanceCAPDUTime);

    public abstract Integer getRelayResistanceCAPDUTime();

    public abstract boolean setRelayResistanceRAPDUTime(int relayResistanceRAPDUTime);

    public abstract Integer getRelayResistanceRAPDUTime();

    public abstract boolean setRelayResistanceAccuracy(int relayResistanceAccuracy);

    public abstract Integer getRelayResistanceAccuracy();

    public abstract boolean setRelayResistanceTimeMismatchThreshold(short relayResistanceTimeMismatchThreshold);

    public abstract Short getRelayResistanceTimeMismatchThreshold();

    /**
     * An empty EnumSet.noneOf(SdiEmvFlowOptions.class) is a valid, distinct input from null; this
     * layer forwards either one unchanged.
     */
    public abstract boolean setFlowOptions(EnumSet<SdiEmvFlowOptions> flowOptions);

    public abstract EnumSet<SdiEmvFlowOptions> getFlowOptions();

    /**
     * The terminal limit is separate from the transaction limit, CVM required limit and cash limit
     * set further down; Java orders none of them.
     */
    public abstract boolean setCtlsTerminalLimit(long ctlsTerminalLimit);

    public abstract Long getCtlsTerminalLimit();

    /**
     * Kernel ID is a long here, separate from the short kernel ID and the internal kernel ID; each
     * goes to its own native method.
     */
    public abstract boolean setKernelID(long kernelID);

    public abstract Long getKernelID();

    public abstract String getEntryPointChecksum();

    public abstract String getKernelChecksum();

    /**
     * Retap field-off time is a short, separate from setFieldOffTime; they reach different native
     * methods.
     */
    public abstract boolean setRetapFieldOff(short retapFieldOff);

    public abstract Short getRetapFieldOff();

    public abstract boolean setInternalKernelID(long internalKernelID);

    public abstract Long getInternalKernelID();

    public abstract boolean setTECSupport(short tecSupport);

    public abstract Short getTECSupport();

    /**
     * Takes an SdiEmvKernelAppFlowCapabilities object and forwards it without reading or checking
     * its fields.
     */
    public abstract boolean setKernelAppFlowCapabilities(SdiEmvKernelAppFlowCapabilities kernelAppFlowCapabilities);

    /**
     * Follows the same shape as getSpecialTransactions: a caller-supplied object goes in, a
     * boolean comes out, and anything placed into that object is done by the native side.
     */
    public abstract boolean getKernelAppFlowCapabilities(SdiEmvKernelAppFlowCapabilities kernelAppFlowCapabilities);

    /**
     * @param ctlsTransactionLimit transaction limit for contactless transactions indicates the highest contactless transaction amount allowed.
     */
    public abstract boolean setCtlsTransactionLimit(long ctlsTransactionLimit);

    /**
     * Boxed like the other limit getters; a null result must be tested before unboxing to long.
     */
    public abstract Long getCtlsTransactionLimit();

    /**
     * CVM required limit, risk management threshold and the two target percentages below are
     * independent values; Java does not check that the threshold is below the CVM limit or that
     * the target percentage is below the maximum.
     */
    public abstract boolean setCVMRequiredLimit(long cvmRequiredLimit);

    public abstract Long getCVMRequiredLimit();

    public abstract boolean setRiskManagementThreshold(long riskManagementTreshold);

    public abstract Long getRiskManagementThreshold();

    public abstract boolean setRiskManagementTargetPercentage(int riskManagementTargetPercentage);

    public abstract Integer getRiskManagementTargetPercentage();

    public abstract boolean setRiskManagementMaxTargetPercentage(int riskManagementMaxTagetPercentage);

    public abstract Integer getRiskManagementMaxTargetPercentage();

    /**
     * The options value is a short and is separate from the list given to setDynamicReaderLimits;
     * setting either leaves the other untouched in Java.
     */
    public abstract boolean setDynamicReaderLimitsOptions(short dynamicReaderLimitsOptions);

    public abstract Short getDynamicReaderLimitsOptions();

    /**
     * The cash limit is a long like the other amount limits and is compared with none of them
     * here.
     */
    public abstract boolean setTransactionLimitCash(long transactionLimitCash);

    public abstract Long getTransactionLimitCash();

    /**
     * Combination options are a raw byte array forwarded without interpretation.
     */
    public abstract boolean setCombinationOptions(byte[] combinationOptions);

    public abstract byte[] getCombinationOptions();

    /**
     * Removal and callback timeouts are ints; a caller holding milliseconds in a long must cast,
     * and any value above 2147483647 wraps negative.
     */
    public abstract boolean setRemovalTimeout(int removalTimeout);

    public abstract Integer getRemovalTimeout();

    public abstract boolean setCallbackTimeout(int callbackTimeout);

    public abstract Integer getCallbackTimeout();

    /**
     * Torn transaction intervals come as a byte array, unlike the int lifetime and short count
     * above; Java does not convert between these forms.
     */
    public abstract boolean setTornTransactionInterval(byte[] intervals);

    public abstract byte[] getTornTransactionInterval();

    public abstract boolean setCtlsKernelCapabilities(byte[] ctlsKernelCapabilities);

    public abstract byte[] getCtlsKernelCapabilities();

    /**
     * MTOL is a byte array with no structure checked on the Java side.
     */
    public abstract boolean setMTOL(byte[] mtol);

    public abstract byte[] getMTOL();

    /**
     * The range is a short; a value like 70000 cannot be expressed without wrapping to 4464.
     */
    public abstract boolean setUnpredictableNumberRange(short unpredictableNumberRange);

    public abstract Short getUnpredictableNumberRange();

    /**
     * Above- and below-CVM-limit capabilities are two separate byte arrays; Java does not check
     * that they differ or match in length.
     */
    public abstract boolean setTermcapAboveCVMLimit(byte[] termcapAboveCVMLimit);

    public abstract byte[] getTermcapAboveCVMLimit();

    public abstract boolean setTermcapBelowCVMLimit(byte[] termcapBelowCVMLimit);

    public abstract byte[] getTermcapBelowCVMLimit();

    /**
     * The TAC switch and IAC switch are separate arrays going to separate native methods.
     */
    public abstract boolean setTACSwitch(byte[] tacSwitch);

    public abstract byte[] getTACSwitch();

    public abstract boolean setIACSwitch(byte[] iacSwitch);

    public abstract byte[] getIACSwitch();

    /**
     * Data exchange tags are one byte array; Java does not check for duplicate tags inside it.
     */
    public abstract boolean setDataExchangeTags(byte[] dataExchangeTags);

    public abstract byte[] getDataExchangeTags();

    /**
     * Sale, cash, cashback and refund type lists are four byte arrays with four native setters; a
     * code placed in more than one list is forwarded each time, since Java does no cross-check.
     */
    public abstract boolean setTransactionTypesSale(byte[] transactionTypesSale);

    public abstract byte[] getTransactionTypesSale();

    public abstract boolean setTransactionTypesCash(byte[] transactionTypesCash);

    public abstract byte[] getTransactionTypesCash();

    public abstract boolean setTransactionTypesCashback(byte[] transactionTypesCashback);

    public abstract byte[] getTransactionTypesCashback();

    /**
     * Success and alert beep frequencies are ints with no range check in Java; they are separate
     * native settings from the volume above.
     */
    public abstract boolean setBeepFreqSuccess(int beepFreqSuccess);

    public abstract Integer getBeepFreqSuccess();

    public abstract boolean setTransactionTypesRefund(byte[] transactionTypesRefund);

    public abstract byte[] getTransactionTypesRefund();

    public abstract boolean setBeepFreqAlert(int beepFreqAlert);

    public abstract Integer getBeepFreqAlert();

    /**
     * Second tap delay and host timeout are shorts, so the largest value either can carry is
     * 32767.
     */
    public abstract boolean setSecondTapDelay(short secondTapDelay);

    public abstract Short getSecondTapDelay();

    public abstract boolean setHostTimeout(short hostTimeout);

    public abstract Short getHostTimeout();

    /**
     * The hotlist can be given either as a byte array here or as an SdiTlv through setHotlistTlv;
     * the two call different native methods, and Java keeps no link between them.
     */
    public abstract boolean setHotlist(byte[] hotlist);

    /**
     * The SdiTlv is forwarded as an object reference; Java does not encode it into bytes first.
     */
    public abstract boolean setHotlistTlv(SdiTlv tlv);

    public abstract byte[] getHotlist();

    /**
     * Like the other object-argument getters, takes a caller-made SdiTlv and returns only a
     * boolean; anything written into the SdiTlv is done natively.
     */
    public abstract boolean getHotlistTlv(SdiTlv tlv);

    /**
     * Tags to write before and after the generate-AC step are two separate SdiTlv settings with
     * separate native setters and getters.
     */
    public abstract boolean setTagsToWriteBeforeGenAC(SdiTlv tlv);

    public abstract boolean getTagsToWriteBeforeGenAC(SdiTlv tlv);

    public abstract boolean setTagsToWriteAfterGenAC(SdiTlv tlv);

    public abstract boolean getTagsToWriteAfterGenAC(SdiTlv tlv);

    /**
     * Each list element is an SdiEmvDynamicReaderLimits object; the list order and any null
     * elements are forwarded as built.
     */
    public abstract boolean setDynamicReaderLimits(ArrayList<SdiEmvDynamicReaderLimits> dynamicReaderLimits);

    public abstract ArrayList<SdiEmvDynamicReaderLimits> getDynamicReaderLimits();

    /**
     * The IK, PK, MIR and MK suffixed settings from here down each have their own setter and
     * native method, separate from the unsuffixed ones such as setFloorLimit; setting one never
     * changes another from the Java side.
     */
    public abstract boolean setTransactionTypeIK(short transactionTypeIK);

    public abstract Short getTransactionTypeIK();

    public abstract boolean setFloorLimitIK(long floorLimitIK);

    public abstract Long getFloorLimitIK();

    public abstract boolean setCVMRequiredLimitPK(long cvmRequiredLimitPK);

    public abstract Long getCVMRequiredLimitPK();

    /**
     * Note the lower-case l in setFloorlimitPK and getFloorlimitPK; the native method names carry
     * the same spelling, so both sides must change together if it is ever renamed.
     */
    public abstract boolean setFloorlimitPK(long floorlimitPK);

    public abstract Long getFloorlimitPK();

    public abstract boolean setFloorLimitMIR(long floorLimitMIR);

    public abstract Long getFloorLimitMIR();

    public abstract boolean setTransactionLimitNoCVMMIR(long transactionLimitNoCVMMIR);

    public abstract Long getTransactionLimitNoCVMMIR();

    public abstract boolean setTransactionLimitNoCDCVMMIR(long transactionLimitNoCDCVMMIR);

    public abstract Long getTransactionLimitNoCDCVMMIR();

    public abstract boolean setTransactionLimitCDCVMMIR(long transactionLimitCDCVMMIR);

    public abstract Long getTransactionLimitCDCVMMIR();

    /**
     * This capability value is a byte array while the recovery limit below is a short; they share
     * only the suffix.
     */
    public abstract boolean setTPMCapabilitiesMIR(byte[] tpmCapabilitiesMIR);

    public abstract byte[] getTPMCapabilitiesMIR();

    public abstract boolean setTransactionRecoveryLimitMIR(short transactionRecoveryLimitMIR);

    public abstract Short getTransactionRecoveryLimitMIR();

    public abstract boolean setAdditionalVersionNumbers(byte[] additionalVersionNumbers);

    public abstract byte[] getAdditionalVersionNumbers();

    /**
     * The MK TAC arrays parallel setTACDefault, setTACDenial and setTACOnline but use their own
     * native methods.
     */
    public abstract boolean setTACDefaultMK(byte[] tacDefaultMK);

    public abstract byte[] getTACDefaultMK();

    public abstract boolean setTACDenialMK(byte[] tacDenialMK);

    public abstract byte[] getTACDenialMK();

    public abstract boolean setTACOnlineMK(byte[] tacOnlineMK);

    public abstract byte[] getTACOnlineMK();

    public abstract boolean setFloorLimitMK(long floorLimitMK);

    public abstract Long getFloorLimitMK();

    public abstract boolean setCVMRequiredLimitMK(long cvmRequiredLimitMK);

    public abstract Long getCVMRequiredLimitMK();

    /**
     * Factory for callers: the returned object is typed as the abstract SdiEmvConf, and since
     * CppProxy is private, code outside cannot name or construct it directly.
     */
    public static SdiEmvConf create() {
        // Whatever CppProxy.create returns, including null, is returned as is; this method adds no
        // check.
        return CppProxy.create();
    }

    /**
     * Holds only the native handle and a destroyed flag. Because every value stays native, reading
     * the same setting twice makes two native calls.
     */
    private static final class CppProxy extends SdiEmvConf
    {
        /**
         * Final, so a proxy is tied to one native object for its whole life; each accessor passes
         * it as the first argument to pick that object.
         */
        private final long nativeRef;
        /**
         * Starts false and flips to true once; it records only whether nativeDestroy has been
         * started, not whether any other call has run.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero handle is refused with RuntimeException, so no proxy can exist that would
            // pass 0 into the native methods.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * Takes the handle explicitly, as every native method here does, so the native side needs
         * no field lookup to find its object.
         */
        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy() {
            // getAndSet(true) returns the old value in one atomic step. First call: the old value
            // is false, the flag becomes true and nativeDestroy runs. Any later call, or a
            // concurrent one that loses the race, sees true and skips it.
            boolean destroyed = this.destroyed.getAndSet(true);
            // Only the caller that saw false reaches nativeDestroy, so the native object is
            // released at most once however many times this is called.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Finalization runs on the finalizer thread at an unspecified time, or possibly never, so
         * calling _djinni_private_destroy directly is the only way to control when native memory
         * is released.
         */
        protected void finalize() throws Throwable {
            // After an explicit destroy the flag is already true, so this call does nothing;
            // without one, this is where nativeDestroy runs.
            _djinni_private_destroy();
            // The superclass finalize still runs after destroy, keeping the normal finalization
            // chain intact.
            super.finalize();
        }

        /**
         * Declared native, so the object it returns, and the handle inside it, come from native
         * code; the Java side adds nothing.
         */
        public static native SdiEmvConf create();

        @Override
        public boolean setIssuerID(byte[] issuerID) {
            // The pattern every override below repeats: pass nativeRef first, then the argument,
            // and return the native result unchanged.
            return native_setIssuerID(this.nativeRef, issuerID);
        }
        /**
         * Each private native declaration mirrors its public method with an extra leading long.
         * The binding is matched by class, name and signature, so renaming a Java method without
         * changing the native side leaves the call unbound and fails with a linkage error when
         * first called.
         */
        private native boolean native_setIssuerID(long _nativeRef, byte[] issuerID);

        @Override
        public byte[] getIssuerID() {
            // Whatever array the native method returns, null included, is handed to the caller
            // with no copy made here.
            return native_getIssuerID(this.nativeRef);
        }
        private native byte[] native_getIssuerID(long _nativeRef);

        @Override
        public boolean setAID(byte[] aid) {
            return native_setAID(this.nativeRef, aid);
        }
        private native boolean native_setAID(long _nativeRef, byte[] aid);

        @Override
        public byte[] getAID() {
            return native_getAID(this.nativeRef);
        }
        private native byte[] native_getAID(long _nativeRef);

        /**
         * The only setter in this type with no return value.
         */
        @Override
        public void setDefaultAppName(String defaultAppName) {
            // Because the native method is void, a caller cannot learn from this call whether the
            // name was accepted.
            native_setDefaultAppName(this.nativeRef, defaultAppName);
        }
        private native void native_setDefaultAppName(long _nativeRef, String defaultAppName);

        @Override
        public String getDefaultAppName() {
            return native_getDefaultAppName(this.nativeRef);
        }
        private native String native_getDefaultAppName(long _nativeRef);

        @Override
        public boolean setTransactionCurrency(SdiCurrency currency) {
            // SdiCurrency crosses the boundary as an object reference; any conversion to a numeric
            // code happens natively.
            return native_setTransactionCurrency(this.nativeRef, currency);
        }
        private native boolean native_setTransactionCurrency(long _nativeRef, SdiCurrency currency);

        @Override
        public SdiCurrency getTransactionCurrency() {
            return native_getTransactionCurrency(this.nativeRef);
        }
        private native SdiCurrency native_getTransactionCurrency(long _nativeRef);

        @Override
        public boolean setISOCurrency(int currency) {
            return native_setISOCurrency(this.nativeRef, currency);
        }
        private native boolean native_setISOCurrency(long _nativeRef, int currency);

        @Override
        public Integer getISOCurrency() {
            // The boxed Integer comes back from native code as is; this method does not unbox it,
            // so null passes through.
            return native_getISOCurrency(this.nativeRef);
        }
        private native Integer native_getISOCurrency(long _nativeRef);

        @Override
        public boolean setTransactionCurrencyExp(short currencyExp) {
            // The short arrives already wrapped if the caller cast from a larger type; nothing
            // here can detect it.
            return native_setTransactionCurrencyExp(this.nativeRef, currencyExp);
        }
        private native boolean native_setTransactionCurrencyExp(long _nativeRef, short currencyExp);

        @Override
        public Short getTransactionCurrencyExp() {
            return native_getTransactionCurrencyExp(this.nativeRef);
        }
        private native Short native_getTransactionCurrencyExp(long _nativeRef);

        @Override
        public boolean setAcquirerID(byte[] acquirerID) {
            return native_setAcquirerID(this.nativeRef, acquirerID);
        }
        private native boolean native_setAcquirerID(long _nativeRef, byte[] acquirerID);

        @Override
        public byte[] getAcquirerID() {
            return native_getAcquirerID(this.nativeRef);
        }
        private native byte[] native_getAcquirerID(long _nativeRef);

        @Override
        public boolean setChipAppVersionNumber(ArrayList<Integer> appVersionNumber) {
            // The ArrayList object itself is passed; elements are not converted to an int array in
            // Java first.
            return native_setChipAppVersionNumber(this.nativeRef, appVersionNumber);
        }
        private native boolean native_setChipAppVersionNumber(long _nativeRef, ArrayList<Integer> appVersionNumber);

        @Override
        public ArrayList<Integer> getChipAppVersionNumber() {
            return native_getChipAppVersionNumber(this.nativeRef);
        }
        private native ArrayList<Integer> native_getChipAppVersionNumber(long _nativeRef);

        @Override
        public boolean setMerchantCategory(byte[] merchantCategory) {
            return native_setMerchantCategory(this.nativeRef, merchantCategory);
        }
        private native boolean native_setMerchantCategory(long _nativeRef, byte[] merchantCategory);

        @Override
        public byte[] getMerchantCategory() {
            return native_getMerchantCategory(this.nativeRef);
        }
        private native byte[] native_getMerchantCategory(long _nativeRef);

        @Override
        public boolean setMerchantID(String merchantID) {
            return native_setMerchantID(this.nativeRef, merchantID);
        }
        private native boolean native_setMerchantID(long _nativeRef, String merchantID);

        @Override
        public String getMerchantID() {
            return native_getMerchantID(this.nativeRef);
        }
        private native String native_getMerchantID(long _nativeRef);

        @Override
        public boolean setTerminalCountryCode(int terminalCountryCode) {
            return native_setTerminalCountryCode(this.nativeRef, terminalCountryCode);
        }
        private native boolean native_setTerminalCountryCode(long _nativeRef, int terminalCountryCode);

        @Override
        public Integer getTerminalCountryCode() {
            return native_getTerminalCountryCode(this.nativeRef);
        }
        private native Integer native_getTerminalCountryCode(long _nativeRef);

        @Override
        public boolean setFloorLimit(long floorLimit) {
            // The long goes through as 64 bits with no narrowing on the Java side.
            return native_setFloorLimit(this.nativeRef, floorLimit);
        }
        private native boolean native_setFloorLimit(long _nativeRef, long floorLimit);

        @Override
        public Long getFloorLimit() {
            return native_getFloorLimit(this.nativeRef);
        }
        private native Long native_getFloorLimit(long _nativeRef);

        @Override
        public boolean setTerminalID(byte[] terminalID) {
            return native_setTerminalID(this.nativeRef, terminalID);
        }
        private native boolean native_setTerminalID(long _nativeRef, byte[] terminalID);

        @Override
        public byte[] getTerminalID() {
            return native_getTerminalID(this.nativeRef);
        }
        private native byte[] native_getTerminalID(long _nativeRef);

        @Override
        public boolean setTerminalRiskManagement(byte[] terminalRiskManagement) {
            return native_setTerminalRiskManagement(this.nativeRef, terminalRiskManagement);
        }
        private native boolean native_setTerminalRiskManagement(long _nativeRef, byte[] terminalRiskManagement);

        @Override
        public byte[] getTerminalRiskManagement() {
            return native_getTerminalRiskManagement(this.nativeRef);
        }
        private native byte[] native_getTerminalRiskManagement(long _nativeRef);

        @Override
        public boolean setIFDSerial(byte[] ifdSerial) {
            return native_setIFDSerial(this.nativeRef, ifdSerial);
        }
        private native boolean native_setIFDSerial(long _nativeRef, byte[] ifdSerial);

        @Override
        public byte[] getIFDSerial() {
            return native_getIFDSerial(this.nativeRef);
        }
        private native byte[] native_getIFDSerial(long _nativeRef);

        @Override
        public boolean setTerminalCapabilities(byte[] terminalCapabilities) {
            return native_setTerminalCapabilities(this.nativeRef, terminalCapabilities);
        }
        private native boolean native_setTerminalCapabilities(long _nativeRef, byte[] terminalCapabilities);

        @Override
        public byte[] getTerminalCapabilities() {
            return native_getTerminalCapabilities(this.nativeRef);
        }
        private native byte[] native_getTerminalCapabilities(long _nativeRef);

        @Override
        public boolean setTerminalType(short terminalType) {
            return native_setTerminalType(this.nativeRef, terminalType);
        }
        private native boolean native_setTerminalType(long _nativeRef, short terminalType);

        @Override
        public Short getTerminalType() {
            return native_getTerminalType(this.nativeRef);
        }
        private native Short native_getTerminalType(long _nativeRef);

        @Override
        public boolean setPOSEntryMode(short POSEntryMode) {
            return native_setPOSEntryMode(this.nativeRef, POSEntryMode);
        }
        private native boolean native_setPOSEntryMode(long _nativeRef, short POSEntryMode);

        @Override
        public Short getPOSEntryMode() {
            return native_getPOSEntryMode(this.nativeRef);
        }
        private native Short native_getPOSEntryMode(long _nativeRef);

        @Override
        public boolean setAdditionalCapabilities(byte[] additionalCapabilities) {
            return native_setAdditionalCapabilities(this.nativeRef, additionalCapabilities);
        }
        private native boolean native_setAdditionalCapabilities(long _nativeRef, byte[] additionalCapabilities);

        @Override
        public byte[] getAdditionalCapabilities() {
            return native_getAdditionalCapabilities(this.nativeRef);
        }
        private native byte[] native_getAdditionalCapabilities(long _nativeRef);

        @Override
        public boolean setMerchantNameLocation(String merchantNameLocation) {
            return native_setMerchantNameLocation(this.nativeRef, merchantNameLocation);
        }
        private native boolean native_setMerchantNameLocation(long _nativeRef, String merchantNameLocation);

        @Override
        public String getMerchantNameLocation() {
            return native_getMerchantNameLocation(this.nativeRef);
        }
        private native String native_getMerchantNameLocation(long _nativeRef);

        @Override
        public boolean setTransactionCategory(short transactionCategory) {
            return native_setTransactionCategory(this.nativeRef, transactionCategory);
        }
        private native boolean native_setTransactionCategory(long _nativeRef, short transactionCategory);

        @Override
        public Short getTransactionCategory() {
            return native_getTransactionCategory(this.nativeRef);
        }
        private native Short native_getTransactionCategory(long _nativeRef);

        @Override
        public boolean setInterchangeProfile(byte[] interchangeProfile) {
            return native_setInterchangeProfile(this.nativeRef, interchangeProfile);
        }
        private native boolean native_setInterchangeProfile(long _nativeRef, byte[] interchangeProfile);

        @Override
        public byte[] getInterchangeProfile() {
            return native_getInterchangeProfile(this.nativeRef);
        }
        private native byte[] native_getInterchangeProfile(long _nativeRef);

        @Override
        public boolean setMerchantType(short merchantType) {
            return native_setMerchantType(this.nativeRef, merchantType);
        }
        private native boolean native_setMerchantType(long _nativeRef, short merchantType);

        @Override
        public Short getMerchantType() {
            return native_getMerchantType(this.nativeRef);
        }
        private native Short native_getMerchantType(long _nativeRef);

        @Override
        public boolean setTerminalTransactionInformation(byte[] terminalTransactionInformation) {
            return native_setTerminalTransactionInformation(this.nativeRef, terminalTransactionInformation);
        }
        private native boolean native_setTerminalTransactionInformation(long _nativeRef, byte[] terminalTransactionInformation);

        @Override
        public byte[] getTerminalTransactionInformation() {
            return native_getTerminalTransactionInformation(this.nativeRef);
        }
        private native byte[] native_getTerminalTransactionInformation(long _nativeRef);

        @Override
        public boolean setAppProgramID(byte[] appProgramID) {
            return native_setAppProgramID(this.nativeRef, appProgramID);
        }
        private native boolean native_setAppProgramID(long _nativeRef, byte[] appProgramID);

        @Override
        public byte[] getAppProgramID() {
            return native_getAppProgramID(this.nativeRef);
        }
        private native byte[] native_getAppProgramID(long _nativeRef);

        @Override
        public boolean setDataStoreRequestedOperatorID(byte[] dataStoreRequestedOperator) {
            return native_setDataStoreRequestedOperatorID(this.nativeRef, dataStoreRequestedOperator);
        }
        private native boolean native_setDataStoreRequestedOperatorID(long _nativeRef, byte[] dataStoreRequestedOperator);

        @Override
        public byte[] getDataStoreRequestedOperatorID() {
            return native_getDataStoreRequestedOperatorID(this.nativeRef);
        }
        private native byte[] native_getDataStoreRequestedOperatorID(long _nativeRef);

        @Override
        public boolean setReceiptRequiredLimit(long receiptRequiredLimit) {
            return native_setReceiptRequiredLimit(this.nativeRef, receiptRequiredLimit);
        }
        private native boolean native_setReceiptRequiredLimit(long _nativeRef, long receiptRequiredLimit);

        @Override
        public Long getReceiptRequiredLimit() {
            return native_getReceiptRequiredLimit(this.nativeRef);
        }
        private native Long native_getReceiptRequiredLimit(long _nativeRef);

        @Override
        public boolean setOptionStatus(byte[] optionStatus) {
            return native_setOptionStatus(this.nativeRef, optionStatus);
        }
        private native boolean native_setOptionStatus(long _nativeRef, byte[] optionStatus);

        @Override
        public byte[] getOptionStatus() {
            return native_getOptionStatus(this.nativeRef);
        }
        private native byte[] native_getOptionStatus(long _nativeRef);

        @Override
        public boolean setTransactionQualifier(byte[] transactionQualifier) {
            return native_setTransactionQualifier(this.nativeRef, transactionQualifier);
        }
        private native boolean native_setTransactionQualifier(long _nativeRef, byte[] transactionQualifier);

        @Override
        public byte[] getTransactionQualifier() {
            return native_getTransactionQualifier(this.nativeRef);
        }
        private native byte[] native_getTransactionQualifier(long _nativeRef);

        @Override
        public boolean setMSRVersionNumber(ArrayList<Integer> msrVersionNumber) {
            return native_setMSRVersionNumber(this.nativeRef, msrVersionNumber);
        }
        private native boolean native_setMSRVersionNumber(long _nativeRef, ArrayList<Integer> msrVersionNumber);

        @Override
        public ArrayList<Integer> getMSRVersionNumber() {
            return native_getMSRVersionNumber(this.nativeRef);
        }
        private native ArrayList<Integer> native_getMSRVersionNumber(long _nativeRef);

        @Override
        public boolean setReaderCapabilities(short terminalCapabilitiesMSR) {
            return native_setReaderCapabilities(this.nativeRef, terminalCapabilitiesMSR);
        }
        private native boolean native_setReaderCapabilities(long _nativeRef, short terminalCapabilitiesMSR);

        @Override
        public Short getReaderCapabilities() {
            return native_getReaderCapabilities(this.nativeRef);
        }
        private native Short native_getReaderCapabilities(long _nativeRef);

        @Override
        public boolean setTransactionCapabilities(byte[] transactionCapabilities) {
            return native_setTransactionCapabilities(this.nativeRef, transactionCapabilities);
        }
        private native boolean native_setTransactionCapabilities(long _nativeRef, byte[] transactionCapabilities);

        @Override
        public byte[] getTransactionCapabilities() {
            return native_getTransactionCapabilities(this.nativeRef);
        }
        private native byte[] native_getTransactionCapabilities(long _nativeRef);

        @Override
        public boolean setTerminalTransactionData(byte[] terminalTransactionData) {
            return native_setTerminalTransactionData(this.nativeRef, terminalTransactionData);
        }
        private native boolean native_setTerminalTransactionData(long _nativeRef, byte[] terminalTransactionData);

        @Override
        public byte[] getTerminalTransactionData() {
            return native_getTerminalTransactionData(this.nativeRef);
        }
        private native byte[] native_getTerminalTransactionData(long _nativeRef);

        @Override
        public boolean setMerchantCustomData(byte[] merchantCustomData) {
            return native_setMerchantCustomData(this.nativeRef, merchantCustomData);
        }
        private native boolean native_setMerchantCustomData(long _nativeRef, byte[] merchantCustomData);

        @Override
        public byte[] getMerchantCustomData() {
            return native_getMerchantCustomData(this.nativeRef);
        }
        private native byte[] native_getMerchantCustomData(long _nativeRef);

        @Override
        public String getLibVersion() {
            return native_getLibVersion(this.nativeRef);
        }
        private native String native_getLibVersion(long _nativeRef);

        @Override
        public String getEMVCOChecksum() {
            return native_getEMVCOChecksum(this.nativeRef);
        }
        private native String native_getEMVCOChecksum(long _nativeRef);

        @Override
        public boolean setEMVCOChecksumParameter(EnumSet<SdiEmvChecksumOptions> emvcoChecksumParameter) {
            // The EnumSet reference is passed as given; an empty set and null take the same path
            // here.
            return native_setEMVCOChecksumParameter(this.nativeRef, emvcoChecksumParameter);
        }
        private native boolean native_setEMVCOChecksumParameter(long _nativeRef, EnumSet<SdiEmvChecksumOptions> emvcoChecksumParameter);

        @Override
        public EnumSet<SdiEmvChecksumOptions> getEMVCOChecksumParameter() {
            return native_getEMVCOChecksumParameter(this.nativeRef);
        }
        private native EnumSet<SdiEmvChecksumOptions> native_getEMVCOChecksumParameter(long _nativeRef);

        @Override
        public Boolean getOfflineOnly() {
            // A Boolean result is returned boxed, so the null case reaches the caller.
            return native_getOfflineOnly(this.nativeRef);
        }
        private native Boolean native_getOfflineOnly(long _nativeRef);

        @Override
        public boolean setOfflineOnly(boolean offlineOnly) {
            // The primitive boolean means only true or false can be sent.
            return native_setOfflineOnly(this.nativeRef, offlineOnly);
        }
        private native boolean native_setOfflineOnly(long _nativeRef, boolean offlineOnly);

        @Override
        public boolean setFallbackMIDs(byte[] fallbackMIDs) {
            return native_setFallbackMIDs(this.nativeRef, fallbackMIDs);
        }
        private native boolean native_setFallbackMIDs(long _nativeRef, byte[] fallbackMIDs);

        @Override
        public byte[] getFallbackMIDs() {
            return native_getFallbackMIDs(this.nativeRef);
        }
        private native byte[] native_getFallbackMIDs(long _nativeRef);

        @Override
        public boolean setEMVFallback(short emvFallback) {
            return native_setEMVFallback(this.nativeRef, emvFallback);
        }
        private native boolean native_setEMVFallback(long _nativeRef, short emvFallback);

        @Override
        public Short getEMVFallback() {
            return native_getEMVFallback(this.nativeRef);
        }
        private native Short native_getEMVFallback(long _nativeRef);

        @Override
        public boolean setSpecialTransactions(SdiEmvSpecialTransactions specialTransactions) {
            // The object is passed unchanged; this method neither copies nor inspects it.
            return native_setSpecialTransactions(this.nativeRef, specialTransactions);
        }
        private native boolean native_setSpecialTransactions(long _nativeRef, SdiEmvSpecialTransactions specialTransactions);

        @Override
        public boolean getSpecialTransactions(SdiEmvSpecialTransactions specialTransactions) {
            // Returns the native boolean; the argument object is not touched again in Java after
            // the call.
            return native_getSpecialTransactions(this.nativeRef, specialTransactions);
        }
        private native boolean native_getSpecialTransactions(long _nativeRef, SdiEmvSpecialTransactions specialTransactions);

        @Override
        public boolean setPriorityApplications(ArrayList<byte[]> priorityApplications) {
            // The list of byte arrays is forwarded as one reference; Java does not flatten it.
            return native_setPriorityApplications(this.nativeRef, priorityApplications);
        }
        private native boolean native_setPriorityApplications(long _nativeRef, ArrayList<byte[]> priorityApplications);

        @Override
        public ArrayList<byte[]> getPriorityApplications() {
            return native_getPriorityApplications(this.nativeRef);
        }
        private native ArrayList<byte[]> native_getPriorityApplications(long _nativeRef);

        @Override
        public boolean setASI(short asi) {
            return native_setASI(this.nativeRef, asi);
        }
        private native boolean native_setASI(long _nativeRef, short asi);

        @Override
        public Short getASI() {
            return native_getASI(this.nativeRef);
        }
        private native Short native_getASI(long _nativeRef);

        @Override
        public boolean setTACDenial(byte[] tacDenial) {
            return native_setTACDenial(this.nativeRef, tacDenial);
        }
        private native boolean native_setTACDenial(long _nativeRef, byte[] tacDenial);

        @Override
        public byte[] getTACDenial() {
            return native_getTACDenial(this.nativeRef);
        }
        private native byte[] native_getTACDenial(long _nativeRef);

        @Override
        public boolean setTACOnline(byte[] tacOnline) {
            return native_setTACOnline(this.nativeRef, tacOnline);
        }
        private native boolean native_setTACOnline(long _nativeRef, byte[] tacOnline);

        @Override
        public byte[] getTACOnline() {
            return native_getTACOnline(this.nativeRef);
        }
        private native byte[] native_getTACOnline(long _nativeRef);

        @Override
        public boolean setTACDefault(byte[] tacDefault) {
            return native_setTACDefault(this.nativeRef, tacDefault);
        }
        private native boolean native_setTACDefault(long _nativeRef, byte[] tacDefault);

        @Override
        public byte[] getTACDefault() {
            return native_getTACDefault(this.nativeRef);
        }
        private native byte[] native_getTACDefault(long _nativeRef);

        @Override
        public boolean setThreshold(long threshold) {
            return native_setThreshold(this.nativeRef, threshold);
        }
        private native boolean native_setThreshold(long _nativeRef, long threshold);

        @Override
        public Long getThreshold() {
            return native_getThreshold(this.nativeRef);
        }
        private native Long native_getThreshold(long _nativeRef);

        @Override
        public boolean setMaxPercentOnline(int maxPercentOnline) {
            return native_setMaxPercentOnline(this.nativeRef, maxPercentOnline);
        }
        private native boolean native_setMaxPercentOnline(long _nativeRef, int maxPercentOnline);

        @Override
        public Integer getMaxPercentOnline() {
            return native_getMaxPercentOnline(this.nativeRef);
        }
        private native Integer native_getMaxPercentOnline(long _nativeRef);

        @Override
        public boolean setPercentOnline(int percentOnline) {
            return native_setPercentOnline(this.nativeRef, percentOnline);
        }
        private native boolean native_setPercentOnline(long _nativeRef, int percentOnline);

        @Override
        public Integer getPercentOnline() {
            return native_getPercentOnline(this.nativeRef);
        }
        private native Integer native_getPercentOnline(long _nativeRef);

        @Override
        public boolean setDefaultTDOL(byte[] defaultTDOL) {
            return native_setDefaultTDOL(this.nativeRef, defaultTDOL);
        }
        private native boolean native_setDefaultTDOL(long _nativeRef, byte[] defaultTDOL);

        @Override
        public byte[] getDefaultTDOL() {
            return native_getDefaultTDOL(this.nativeRef);
        }
        private native byte[] native_getDefaultTDOL(long _nativeRef);

        @Override
        public boolean setDefaultDDOL(byte[] defaultDDOL) {
            return native_setDefaultDDOL(this.nativeRef, defaultDDOL);
        }
        private native boolean native_setDefaultDDOL(long _nativeRef, byte[] defaultDDOL);

        @Override
        public byte[] getDefaultDDOL() {
            return native_getDefaultDDOL(this.nativeRef);
        }
        private native byte[] native_getDefaultDDOL(long _nativeRef);

        @Override
        public boolean setAdditionalTags(byte[] additionalTags) {
            return native_setAdditionalTags(this.nativeRef, additionalTags);
        }
        private native boolean native_setAdditionalTags(long _nativeRef, byte[] additionalTags);

        @Override
        public byte[] getAdditionalTags() {
            return native_getAdditionalTags(this.nativeRef);
        }
        private native byte[] native_getAdditionalTags(long _nativeRef);

        @Override
        public boolean setMandatoryTags(ArrayList<Long> mandatoryTags) {
            // Each Long element is passed inside the list; Java does not unbox them into a long
            // array.
            return native_setMandatoryTags(this.nativeRef, mandatoryTags);
        }
        private native boolean native_setMandatoryTags(long _nativeRef, ArrayList<Long> mandatoryTags);

        @Override
        public ArrayList<Long> getMandatoryTags() {
            return native_getMandatoryTags(this.nativeRef);
        }
        private native ArrayList<Long> native_getMandatoryTags(long _nativeRef);

        @Override
        public boolean setCtAppFlowCapabilities(EnumSet<SdiEmvCtAppFlowCapabilities> ctAppFlowCapabilities) {
            // Contact flow capabilities go to their own native method; the contactless set uses a
            // different one.
            return native_setCtAppFlowCapabilities(this.nativeRef, ctAppFlowCapabilities);
        }
        private native boolean native_setCtAppFlowCapabilities(long _nativeRef, EnumSet<SdiEmvCtAppFlowCapabilities> ctAppFlowCapabilities);

        @Override
        public EnumSet<SdiEmvCtAppFlowCapabilities> getCtAppFlowCapabilities() {
            return native_getCtAppFlowCapabilities(this.nativeRef);
        }
        private native EnumSet<SdiEmvCtAppFlowCapabilities> native_getCtAppFlowCapabilities(long _nativeRef);

        @Override
        public boolean setCtlsAppFlowCapabilities(EnumSet<SdiEmvCtlsAppFlowCapabilities> ctlsAppFlowCapabilities) {
            return native_setCtlsAppFlowCapabilities(this.nativeRef, ctlsAppFlowCapabilities);
        }
        private native boolean native_setCtlsAppFlowCapabilities(long _nativeRef, EnumSet<SdiEmvCtlsAppFlowCapabilities> ctlsAppFlowCapabilities);

        @Override
        public EnumSet<SdiEmvCtlsAppFlowCapabilities> getCtlsAppFlowCapabilities() {
            return native_getCtlsAppFlowCapabilities(this.nativeRef);
        }
        private native EnumSet<SdiEmvCtlsAppFlowCapabilities> native_getCtlsAppFlowCapabilities(long _nativeRef);

        @Override
        public boolean setAdditionalTagsCRD(byte[] additionalTagsCRD) {
            return native_setAdditionalTagsCRD(this.nativeRef, additionalTagsCRD);
        }
        private native boolean native_setAdditionalTagsCRD(long _nativeRef, byte[] additionalTagsCRD);

        @Override
        public byte[] getAdditionalTagsCRD() {
            return native_getAdditionalTagsCRD(this.nativeRef);
        }
        private native byte[] native_getAdditionalTagsCRD(long _nativeRef);

        @Override
        public boolean setEMVApplication(short emvApplication) {
            return native_setEMVApplication(this.nativeRef, emvApplication);
        }
        private native boolean native_setEMVApplication(long _nativeRef, short emvApplication);

        @Override
        public Short getEMVApplication() {
            return native_getEMVApplication(this.nativeRef);
        }
        private native Short native_getEMVApplication(long _nativeRef);

        @Override
        public boolean setAIPNoCVM(short aipNoCVM) {
            return native_setAIPNoCVM(this.nativeRef, aipNoCVM);
        }
        private native boolean native_setAIPNoCVM(long _nativeRef, short aipNoCVM);

        @Override
        public Short getAIPNoCVM() {
            return native_getAIPNoCVM(this.nativeRef);
        }
        private native Short native_getAIPNoCVM(long _nativeRef);

        @Override
        public boolean setCustomCVM(short customCVM) {
            return native_setCustomCVM(this.nativeRef, customCVM);
        }
        private native boolean native_setCustomCVM(long _nativeRef, short customCVM);

        @Override
        public Short getCustomCVM() {
            return native_getCustomCVM(this.nativeRef);
        }
        private native Short native_getCustomCVM(long _nativeRef);

        @Override
        public boolean setAdditionalTerminalCapabilities(byte[] additionalTerminalCapabilities) {
            return native_setAdditionalTerminalCapabilities(this.nativeRef, additionalTerminalCapabilities);
        }
        private native boolean native_setAdditionalTerminalCapabilities(long _nativeRef, byte[] additionalTerminalCapabilities);

        @Override
        public byte[] getAdditionalTerminalCapabilities() {
            return native_getAdditionalTerminalCapabilities(this.nativeRef);
        }
        private native byte[] native_getAdditionalTerminalCapabilities(long _nativeRef);

        @Override
        public boolean setCDAProcessing(short cdaProcessing) {
            return native_setCDAProcessing(this.nativeRef, cdaProcessing);
        }
        private native boolean native_setCDAProcessing(long _nativeRef, short cdaProcessing);

        @Override
        public Short getCDAProcessing() {
            return native_getCDAProcessing(this.nativeRef);
        }
        private native Short native_getCDAProcessing(long _nativeRef);

        @Override
        public String getObfuscatedPANString() {
            return native_getObfuscatedPANString(this.nativeRef);
        }
        private native String native_getObfuscatedPANString(long _nativeRef);

        @Override
        public String getObfuscatedTrack2String() {
            return native_getObfuscatedTrack2String(this.nativeRef);
        }
        private native String native_getObfuscatedTrack2String(long _nativeRef);

        @Override
        public boolean setSecurityLimit(long securityLimit) {
            return native_setSecurityLimit(this.nativeRef, securityLimit);
        }
        private native boolean native_setSecurityLimit(long _nativeRef, long securityLimit);

        @Override
        public Long getSecurityLimit() {
            return native_getSecurityLimit(this.nativeRef);
        }
        private native Long native_getSecurityLimit(long _nativeRef);

        @Override
        public boolean setCapabilitiesBelowLimit(byte[] capabilitiesBelowLimit) {
            return native_setCapabilitiesBelowLimit(this.nativeRef, capabilitiesBelowLimit);
        }
        private native boolean native_setCapabilitiesBelowLimit(long _nativeRef, byte[] capabilitiesBelowLimit);

        @Override
        public byte[] getCapabilitiesBelowLimit() {
            return native_getCapabilitiesBelowLimit(this.nativeRef);
        }
        private native byte[] native_getCapabilitiesBelowLimit(long _nativeRef);

        @Override
        public boolean setBeepVolume(int beepVolume) {
            return native_setBeepVolume(this.nativeRef, beepVolume);
        }
        private native boolean native_setBeepVolume(long _nativeRef, int beepVolume);

        @Override
        public Integer getBeepVolume() {
            return native_getBeepVolume(this.nativeRef);
        }
        private native Integer native_getBeepVolume(long _nativeRef);

        @Override
        public String getKernelVersion() {
            return native_getKernelVersion(this.nativeRef);
        }
        private native String native_getKernelVersion(long _nativeRef);

        @Override
        public boolean setConfigCommand(short configCommand) {
            // The short command value reaches native code exactly as given; Java attaches no
            // meaning to it.
            return native_setConfigCommand(this.nativeRef, configCommand);
        }
        private native boolean native_setConfigCommand(long _nativeRef, short configCommand);

        @Override
        public Short getConfigCommand() {
            return native_getConfigCommand(this.nativeRef);
        }
        private native Short native_getConfigCommand(long _nativeRef);

        @Override
        public boolean setSupportedLanguages(byte[] supportedLanguages) {
            return native_setSupportedLanguages(this.nativeRef, supportedLanguages);
        }
        private native boolean native_setSupportedLanguages(long _nativeRef, byte[] supportedLanguages);

        @Override
        public byte[] getSupportedLanguages() {
            return native_getSupportedLanguages(this.nativeRef);
        }
        private native byte[] native_getSupportedLanguages(long _nativeRef);

        @Override
        public boolean setRetryLimit(short retryLimit) {
            return native_setRetryLimit(this.nativeRef, retryLimit);
        }
        private native boolean native_setRetryLimit(long _nativeRef, short retryLimit);

        @Override
        public Short getRetryLimit() {
            return native_getRetryLimit(this.nativeRef);
        }
        private native Short native_getRetryLimit(long _nativeRef);

        @Override
        public String getL1DriverVersion() {
            return native_getL1DriverVersion(this.nativeRef);
        }
        private native String native_getL1DriverVersion(long _nativeRef);

        @Override
        public boolean setShortKernelID(short shortKernelID) {
            // Short kernel ID goes to its own native method, independent of native_setKernelID.
            return native_setShortKernelID(this.nativeRef, shortKernelID);
        }
        private native boolean native_setShortKernelID(long _nativeRef, short shortKernelID);

        @Override
        public Short getShortKernelID() {
            return native_getShortKernelID(this.nativeRef);
        }
        private native Short native_getShortKernelID(long _nativeRef);

        @Override
        public boolean setProceedToFirstWriteFlag(short proceedToFirstWriteFlag) {
            return native_setProceedToFirstWriteFlag(this.nativeRef, proceedToFirstWriteFlag);
        }
        private native boolean native_setProceedToFirstWriteFlag(long _nativeRef, short proceedToFirstWriteFlag);

        @Override
        public Short getProceedToFirstWriteFlag() {
            return native_getProceedToFirstWriteFlag(this.nativeRef);
        }
        private native Short native_getProceedToFirstWriteFlag(long _nativeRef);

        @Override
        public boolean setTagsToRead(byte[] tagsToRead) {
            return native_setTagsToRead(this.nativeRef, tagsToRead);
        }
        private native boolean native_setTagsToRead(long _nativeRef, byte[] tagsToRead);

        @Override
        public byte[] getTagsToRead() {
            return native_getTagsToRead(this.nativeRef);
        }
        private native byte[] native_getTagsToRead(long _nativeRef);

        @Override
        public boolean setCardDataInputCapability(short cardDataInputCapability) {
            return native_setCardDataInputCapability(this.nativeRef, cardDataInputCapability);
        }
        private native boolean native_setCardDataInputCapability(long _nativeRef, short cardDataInputCapability);

        @Override
        public Short getCardDataInputCapability() {
            return native_getCardDataInputCapability(this.nativeRef);
        }
        private native Short native_getCardDataInputCapability(long _nativeRef);

        @Override
        public boolean setChipCVMAboveLimit(short chipCVMAboveLimit) {
            return native_setChipCVMAboveLimit(this.nativeRef, chipCVMAboveLimit);
        }
        private native boolean native_setChipCVMAboveLimit(long _nativeRef, short chipCVMAboveLimit);

        @Override
        public Short getChipCVMAboveLimit() {
            return native_getChipCVMAboveLimit(this.nativeRef);
        }
        private native Short native_getChipCVMAboveLimit(long _nativeRef);

        @Override
        public boolean setChipCVMBelowLimit(short chipCVMBelowLimit) {
            return native_setChipCVMBelowLimit(this.nativeRef, chipCVMBelowLimit);
        }
        private native boolean native_setChipCVMBelowLimit(long _nativeRef, short chipCVMBelowLimit);

        @Override
        public Short getChipCVMBelowLimit() {
            return native_getChipCVMBelowLimit(this.nativeRef);
        }
        private native Short native_getChipCVMBelowLimit(long _nativeRef);

        @Override
        public boolean setKernelConfiguration(short kernelConfiguration) {
            return native_setKernelConfiguration(this.nativeRef, kernelConfiguration);
        }
        private native boolean native_setKernelConfiguration(long _nativeRef, short kernelConfiguration);

        @Override
        public Short getKernelConfiguration() {
            return native_getKernelConfiguration(this.nativeRef);
        }
        private native Short native_getKernelConfiguration(long _nativeRef);

        @Override
        public boolean setTornTransactionLifetime(int tornTransactionLifetime) {
            return native_setTornTransactionLifetime(this.nativeRef, tornTransactionLifetime);
        }
        private native boolean native_setTornTransactionLifetime(long _nativeRef, int tornTransactionLifetime);

        @Override
        public Integer getTornTransactionLifetime() {
            return native_getTornTransactionLifetime(this.nativeRef);
        }
        private native Integer native_getTornTransactionLifetime(long _nativeRef);

        @Override
        public boolean setTornTransactionNumber(short tornTransactionNumber) {
            return native_setTornTransactionNumber(this.nativeRef, tornTransactionNumber);
        }
        private native boolean native_setTornTransactionNumber(long _nativeRef, short tornTransactionNumber);

        @Override
        public Short getTornTransactionNumber() {
            return native_getTornTransactionNumber(this.nativeRef);
        }
        private native Short native_getTornTransactionNumber(long _nativeRef);

        @Override
        public boolean setMagstripeCVMAboveLimit(short magstripeCVMAboveLimit) {
            return native_setMagstripeCVMAboveLimit(this.nativeRef, magstripeCVMAboveLimit);
        }
        private native boolean native_setMagstripeCVMAboveLimit(long _nativeRef, short magstripeCVMAboveLimit);

        @Override
        public Short getMagstripeCVMAboveLimit() {
            return native_getMagstripeCVMAboveLimit(this.nativeRef);
        }
        private native Short native_getMagstripeCVMAboveLimit(long _nativeRef);

        @Override
        public boolean setSecurityCapability(short securityCapability) {
            return native_setSecurityCapability(this.nativeRef, securityCapability);
        }
        private native boolean native_setSecurityCapability(long _nativeRef, short securityCapability);

        @Override
        public Short getSecurityCapability() {
            return native_getSecurityCapability(this.nativeRef);
        }
        private native Short native_getSecurityCapability(long _nativeRef);

        @Override
        public boolean setTransactionLimitNoCVMOnDevice(long transactionLimitNoCVMOnDevice) {
            return native_setTransactionLimitNoCVMOnDevice(this.nativeRef, transactionLimitNoCVMOnDevice);
        }
        private native boolean native_setTransactionLimitNoCVMOnDevice(long _nativeRef, long transactionLimitNoCVMOnDevice);

        @Override
        public Long getTransactionLimitNoCVMOnDevice() {
            return native_getTransactionLimitNoCVMOnDevice(this.nativeRef);
        }
        private native Long native_getTransactionLimitNoCVMOnDevice(long _nativeRef);

        @Override
        public boolean setTransactionLimitCVMOnDevice(long transactionLimitCVMOnDevice) {
            return native_setTransactionLimitCVMOnDevice(this.nativeRef, transactionLimitCVMOnDevice);
        }
        private native boolean native_setTransactionLimitCVMOnDevice(long _nativeRef, long transactionLimitCVMOnDevice);

        @Override
        public Long getTransactionLimitCVMOnDevice() {
            return native_getTransactionLimitCVMOnDevice(this.nativeRef);
        }
        private native Long native_getTransactionLimitCVMOnDevice(long _nativeRef);

        @Override
        public boolean setDataExchangeTimeout(int dataExchangeTimeout) {
            return native_setDataExchangeTimeout(this.nativeRef, dataExchangeTimeout);
        }
        private native boolean native_setDataExchangeTimeout(long _nativeRef, int dataExchangeTimeout);

        @Override
        public Integer getDataExchangeTimeout() {
            return native_getDataExchangeTimeout(this.nativeRef);
        }
        private native Integer native_getDataExchangeTimeout(long _nativeRef);

        @Override
        public boolean setMagstripeCVMBelowLimit(short magstripeCVMBelowLimit) {
            return native_setMagstripeCVMBelowLimit(this.nativeRef, magstripeCVMBelowLimit);
        }
        private native boolean native_setMagstripeCVMBelowLimit(long _nativeRef, short magstripeCVMBelowLimit);

        @Override
        public Short getMagstripeCVMBelowLimit() {
            return native_getMagstripeCVMBelowLimit(this.nativeRef);
        }
        private native Short native_getMagstripeCVMBelowLimit(long _nativeRef);

        @Override
        public boolean setMessageHoldTime(int messageHoldTime) {
            return native_setMessageHoldTime(this.nativeRef, messageHoldTime);
        }
        private native boolean native_setMessageHoldTime(long _nativeRef, int messageHoldTime);

        @Override
        public Integer getMessageHoldTime() {
            return native_getMessageHoldTime(this.nativeRef);
        }
        private native Integer native_getMessageHoldTime(long _nativeRef);

        @Override
        public boolean setFieldOffTime(short fieldOffTime) {
            return native_setFieldOffTime(this.nativeRef, fieldOffTime);
        }
        private native boolean native_setFieldOffTime(long _nativeRef, short fieldOffTime);

        @Override
        public Short getFieldOffTime() {
            return native_getFieldOffTime(this.nativeRef);
        }
        private native Short native_getFieldOffTime(long _nativeRef);

        @Override
        public boolean setPhoneMessageTable(byte[] phoneMessageTable) {
            return native_setPhoneMessageTable(this.nativeRef, phoneMessageTable);
        }
        private native boolean native_setPhoneMessageTable(long _nativeRef, byte[] phoneMessageTable);

        @Override
        public byte[] getPhoneMessageTable() {
            return native_getPhoneMessageTable(this.nativeRef);
        }
        private native byte[] native_getPhoneMessageTable(long _nativeRef);

        @Override
        public boolean setRelayResistanceMinGracePeriod(int relayResistanceMinGracePeriod) {
            // Minimum grace period is forwarded alone; the maximum is set by a separate call and
            // is not compared here.
            return native_setRelayResistanceMinGracePeriod(this.nativeRef, relayResistanceMinGracePeriod);
        }
        private native boolean native_setRelayResistanceMinGracePeriod(long _nativeRef, int relayResistanceMinGracePeriod);

        @Override
        public Integer getRelayResistanceMinGracePeriod() {
            return native_getRelayResistanceMinGracePeriod(this.nativeRef);
        }
        private native Integer native_getRelayResistanceMinGracePeriod(long _nativeRef);

        @Override
        public boolean setRelayResistanceMaxGracePeriod(int relayResistanceMaxGracePeriod) {
            return native_setRelayResistanceMaxGracePeriod(this.nativeRef, relayResistanceMaxGracePeriod);
        }
        private native boolean native_setRelayResistanceMaxGracePeriod(long _nativeRef, int relayResistanceMaxGracePeriod);

        @Override
        public Integer getRelayResistanceMaxGracePeriod() {
            return native_getRelayResistanceMaxGracePeriod(this.nativeRef);
        }
        private native Integer native_getRelayResistanceMaxGracePeriod(long _nativeRef);

        @Override
        public boolean setRelayResistanceCAPDUTime(int relayResistanceCAPDUTime) {
            return native_setRelayResistanceCAPDUTime(this.nativeRef, relayResistanceCAPDUTime);
        }
        private native boolean native_setRelayResistanceCAPDUTime(long _nativeRef, int relayResistanceCAPDUTime);

        @Override
        public Integer getRelayResistanceCAPDUTime() {
            return native_getRelayResistanceCAPDUTime(this.nativeRef);
        }
        private native Integer native_getRelayResistanceCAPDUTime(long _nativeRef);

        @Override
        public boolean setRelayResistanceRAPDUTime(int relayResistanceRAPDUTime) {
            return native_setRelayResistanceRAPDUTime(this.nativeRef, relayResistanceRAPDUTime);
        }
        private native boolean native_setRelayResistanceRAPDUTime(long _nativeRef, int relayResistanceRAPDUTime);

        @Override
        public Integer getRelayResistanceRAPDUTime() {
            return native_getRelayResistanceRAPDUTime(this.nativeRef);
        }
        private native Integer native_getRelayResistanceRAPDUTime(long _nativeRef);

        @Override
        public boolean setRelayResistanceAccuracy(int relayResistanceAccuracy) {
            return native_setRelayResistanceAccuracy(this.nativeRef, relayResistanceAccuracy);
        }
        private native boolean native_setRelayResistanceAccuracy(long _nativeRef, int relayResistanceAccuracy);

        @Override
        public Integer getRelayResistanceAccuracy() {
            return native_getRelayResistanceAccuracy(this.nativeRef);
        }
        private native Integer native_getRelayResistanceAccuracy(long _nativeRef);

        @Override
        public boolean setRelayResistanceTimeMismatchThreshold(short relayResistanceTimeMismatchThreshold) {
            return native_setRelayResistanceTimeMismatchThreshold(this.nativeRef, relayResistanceTimeMismatchThreshold);
        }
        private native boolean native_setRelayResistanceTimeMismatchThreshold(long _nativeRef, short relayResistanceTimeMismatchThreshold);

        @Override
        public Short getRelayResistanceTimeMismatchThreshold() {
            return native_getRelayResistanceTimeMismatchThreshold(this.nativeRef);
        }
        private native Short native_getRelayResistanceTimeMismatchThreshold(long _nativeRef);

        @Override
        public boolean setFlowOptions(EnumSet<SdiEmvFlowOptions> flowOptions) {
            return native_setFlowOptions(this.nativeRef, flowOptions);
        }
        private native boolean native_setFlowOptions(long _nativeRef, EnumSet<SdiEmvFlowOptions> flowOptions);

        @Override
        public EnumSet<SdiEmvFlowOptions> getFlowOptions() {
            return native_getFlowOptions(this.nativeRef);
        }
        private native EnumSet<SdiEmvFlowOptions> native_getFlowOptions(long _nativeRef);

        @Override
        public boolean setCtlsTerminalLimit(long ctlsTerminalLimit) {
            return native_setCtlsTerminalLimit(this.nativeRef, ctlsTerminalLimit);
        }
        private native boolean native_setCtlsTerminalLimit(long _nativeRef, long ctlsTerminalLimit);

        @Override
        public Long getCtlsTerminalLimit() {
            return native_getCtlsTerminalLimit(this.nativeRef);
        }
        private native Long native_getCtlsTerminalLimit(long _nativeRef);

        @Override
        public boolean setKernelID(long kernelID) {
            // Kernel ID is sent as a full long, unlike the short kernel ID above.
            return native_setKernelID(this.nativeRef, kernelID);
        }
        private native boolean native_setKernelID(long _nativeRef, long kernelID);

        @Override
        public Long getKernelID() {
            return native_getKernelID(this.nativeRef);
        }
        private native Long native_getKernelID(long _nativeRef);

        @Override
        public String getEntryPointChecksum() {
            // A read-only value fetched fresh from native code on each call.
            return native_getEntryPointChecksum(this.nativeRef);
        }
        private native String native_getEntryPointChecksum(long _nativeRef);

        @Override
        public String getKernelChecksum() {
            return native_getKernelChecksum(this.nativeRef);
        }
        private native String native_getKernelChecksum(long _nativeRef);

        @Override
        public boolean setRetapFieldOff(short retapFieldOff) {
            return native_setRetapFieldOff(this.nativeRef, retapFieldOff);
        }
        private native boolean native_setRetapFieldOff(long _nativeRef, short retapFieldOff);

        @Override
        public Short getRetapFieldOff() {
            return native_getRetapFieldOff(this.nativeRef);
        }
        private native Short native_getRetapFieldOff(long _nativeRef);

        @Override
        public boolean setInternalKernelID(long internalKernelID) {
            return native_setInternalKernelID(this.nativeRef, internalKernelID);
        }
        private native boolean native_setInternalKernelID(long _nativeRef, long internalKernelID);

        @Override
        public Long getInternalKernelID() {
            return native_getInternalKernelID(this.nativeRef);
        }
        private native Long native_getInternalKernelID(long _nativeRef);

        @Override
        public boolean setTECSupport(short tecSupport) {
            return native_setTECSupport(this.nativeRef, tecSupport);
        }
        private native boolean native_setTECSupport(long _nativeRef, short tecSupport);

        @Override
        public Short getTECSupport() {
            return native_getTECSupport(this.nativeRef);
        }
        private native Short native_getTECSupport(long _nativeRef);

        @Override
        public boolean setKernelAppFlowCapabilities(SdiEmvKernelAppFlowCapabilities kernelAppFlowCapabilities) {
            // The capabilities object is passed without any field being read in Java.
            return native_setKernelAppFlowCapabilities(this.nativeRef, kernelAppFlowCapabilities);
        }
        private native boolean native_setKernelAppFlowCapabilities(long _nativeRef, SdiEmvKernelAppFlowCapabilities kernelAppFlowCapabilities);

        @Override
        public boolean getKernelAppFlowCapabilities(SdiEmvKernelAppFlowCapabilities kernelAppFlowCapabilities) {
            // Same shape as getSpecialTransactions: the caller's object goes in and a boolean
            // comes back.
            return native_getKernelAppFlowCapabilities(this.nativeRef, kernelAppFlowCapabilities);
        }
        private native boolean native_getKernelAppFlowCapabilities(long _nativeRef, SdiEmvKernelAppFlowCapabilities kernelAppFlowCapabilities);

        @Override
        public boolean setCtlsTransactionLimit(long ctlsTransactionLimit) {
            return native_setCtlsTransactionLimit(this.nativeRef, ctlsTransactionLimit);
        }
        private native boolean native_setCtlsTransactionLimit(long _nativeRef, long ctlsTransactionLimit);

        @Override
        public Long getCtlsTransactionLimit() {
            return native_getCtlsTransactionLimit(this.nativeRef);
        }
        private native Long native_getCtlsTransactionLimit(long _nativeRef);

        @Override
        public boolean setCVMRequiredLimit(long cvmRequiredLimit) {
            return native_setCVMRequiredLimit(this.nativeRef, cvmRequiredLimit);
        }
        private native boolean native_setCVMRequiredLimit(long _nativeRef, long cvmRequiredLimit);

        @Override
        public Long getCVMRequiredLimit() {
            return native_getCVMRequiredLimit(this.nativeRef);
        }
        private native Long native_getCVMRequiredLimit(long _nativeRef);

        @Override
        public boolean setRiskManagementThreshold(long riskManagementTreshold) {
            return native_setRiskManagementThreshold(this.nativeRef, riskManagementTreshold);
        }
        private native boolean native_setRiskManagementThreshold(long _nativeRef, long riskManagementTreshold);

        @Override
        public Long getRiskManagementThreshold() {
            return native_getRiskManagementThreshold(this.nativeRef);
        }
        private native Long native_getRiskManagementThreshold(long _nativeRef);

        @Override
        public boolean setRiskManagementTargetPercentage(int riskManagementTargetPercentage) {
            return native_setRiskManagementTargetPercentage(this.nativeRef, riskManagementTargetPercentage);
        }
        private native boolean native_setRiskManagementTargetPercentage(long _nativeRef, int riskManagementTargetPercentage);

        @Override
        public Integer getRiskManagementTargetPercentage() {
            return native_getRiskManagementTargetPercentage(this.nativeRef);
        }
        private native Integer native_getRiskManagementTargetPercentage(long _nativeRef);

        @Override
        public boolean setRiskManagementMaxTargetPercentage(int riskManagementMaxTagetPercentage) {
            return native_setRiskManagementMaxTargetPercentage(this.nativeRef, riskManagementMaxTagetPercentage);
        }
        private native boolean native_setRiskManagementMaxTargetPercentage(long _nativeRef, int riskManagementMaxTagetPercentage);

        @Override
        public Integer getRiskManagementMaxTargetPercentage() {
            return native_getRiskManagementMaxTargetPercentage(this.nativeRef);
        }
        private native Integer native_getRiskManagementMaxTargetPercentage(long _nativeRef);

        @Override
        public boolean setDynamicReaderLimitsOptions(short dynamicReaderLimitsOptions) {
            return native_setDynamicReaderLimitsOptions(this.nativeRef, dynamicReaderLimitsOptions);
        }
        private native boolean native_setDynamicReaderLimitsOptions(long _nativeRef, short dynamicReaderLimitsOptions);

        @Override
        public Short getDynamicReaderLimitsOptions() {
            return native_getDynamicReaderLimitsOptions(this.nativeRef);
        }
        private native Short native_getDynamicReaderLimitsOptions(long _nativeRef);

        @Override
        public boolean setTransactionLimitCash(long transactionLimitCash) {
            return native_setTransactionLimitCash(this.nativeRef, transactionLimitCash);
        }
        private native boolean native_setTransactionLimitCash(long _nativeRef, long transactionLimitCash);

        @Override
        public Long getTransactionLimitCash() {
            return native_getTransactionLimitCash(this.nativeRef);
        }
        private native Long native_getTransactionLimitCash(long _nativeRef);

        @Override
        public boolean setCombinationOptions(byte[] combinationOptions) {
            return native_setCombinationOptions(this.nativeRef, combinationOptions);
        }
        private native boolean native_setCombinationOptions(long _nativeRef, byte[] combinationOptions);

        @Override
        public byte[] getCombinationOptions() {
            return native_getCombinationOptions(this.nativeRef);
        }
        private native byte[] native_getCombinationOptions(long _nativeRef);

        @Override
        public boolean setRemovalTimeout(int removalTimeout) {
            return native_setRemovalTimeout(this.nativeRef, removalTimeout);
        }
        private native boolean native_setRemovalTimeout(long _nativeRef, int removalTimeout);

        @Override
        public Integer getRemovalTimeout() {
            return native_getRemovalTimeout(this.nativeRef);
        }
        private native Integer native_getRemovalTimeout(long _nativeRef);

        @Override
        public boolean setCallbackTimeout(int callbackTimeout) {
            return native_setCallbackTimeout(this.nativeRef, callbackTimeout);
        }
        private native boolean native_setCallbackTimeout(long _nativeRef, int callbackTimeout);

        @Override
        public Integer getCallbackTimeout() {
            return native_getCallbackTimeout(this.nativeRef);
        }
        private native Integer native_getCallbackTimeout(long _nativeRef);

        @Override
        public boolean setTornTransactionInterval(byte[] intervals) {
            return native_setTornTransactionInterval(this.nativeRef, intervals);
        }
        private native boolean native_setTornTransactionInterval(long _nativeRef, byte[] intervals);

        @Override
        public byte[] getTornTransactionInterval() {
            return native_getTornTransactionInterval(this.nativeRef);
        }
        private native byte[] native_getTornTransactionInterval(long _nativeRef);

        @Override
        public boolean setCtlsKernelCapabilities(byte[] ctlsKernelCapabilities) {
            return native_setCtlsKernelCapabilities(this.nativeRef, ctlsKernelCapabilities);
        }
        private native boolean native_setCtlsKernelCapabilities(long _nativeRef, byte[] ctlsKernelCapabilities);

        @Override
        public byte[] getCtlsKernelCapabilities() {
            return native_getCtlsKernelCapabilities(this.nativeRef);
        }
        private native byte[] native_getCtlsKernelCapabilities(long _nativeRef);

        @Override
        public boolean setMTOL(byte[] mtol) {
            return native_setMTOL(this.nativeRef, mtol);
        }
        private native boolean native_setMTOL(long _nativeRef, byte[] mtol);

        @Override
        public byte[] getMTOL() {
            return native_getMTOL(this.nativeRef);
        }
        private native byte[] native_getMTOL(long _nativeRef);

        @Override
        public boolean setUnpredictableNumberRange(short unpredictableNumberRange) {
            return native_setUnpredictableNumberRange(this.nativeRef, unpredictableNumberRange);
        }
        private native boolean native_setUnpredictableNumberRange(long _nativeRef, short unpredictableNumberRange);

        @Override
        public Short getUnpredictableNumberRange() {
            return native_getUnpredictableNumberRange(this.nativeRef);
        }
        private native Short native_getUnpredictableNumberRange(long _nativeRef);

        @Override
        public boolean setTermcapAboveCVMLimit(byte[] termcapAboveCVMLimit) {
            return native_setTermcapAboveCVMLimit(this.nativeRef, termcapAboveCVMLimit);
        }
        private native boolean native_setTermcapAboveCVMLimit(long _nativeRef, byte[] termcapAboveCVMLimit);

        @Override
        public byte[] getTermcapAboveCVMLimit() {
            return native_getTermcapAboveCVMLimit(this.nativeRef);
        }
        private native byte[] native_getTermcapAboveCVMLimit(long _nativeRef);

        @Override
        public boolean setTermcapBelowCVMLimit(byte[] termcapBelowCVMLimit) {
            return native_setTermcapBelowCVMLimit(this.nativeRef, termcapBelowCVMLimit);
        }
        private native boolean native_setTermcapBelowCVMLimit(long _nativeRef, byte[] termcapBelowCVMLimit);

        @Override
        public byte[] getTermcapBelowCVMLimit() {
            return native_getTermcapBelowCVMLimit(this.nativeRef);
        }
        private native byte[] native_getTermcapBelowCVMLimit(long _nativeRef);

        @Override
        public boolean setTACSwitch(byte[] tacSwitch) {
            return native_setTACSwitch(this.nativeRef, tacSwitch);
        }
        private native boolean native_setTACSwitch(long _nativeRef, byte[] tacSwitch);

        @Override
        public byte[] getTACSwitch() {
            return native_getTACSwitch(this.nativeRef);
        }
        private native byte[] native_getTACSwitch(long _nativeRef);

        @Override
        public boolean setIACSwitch(byte[] iacSwitch) {
            return native_setIACSwitch(this.nativeRef, iacSwitch);
        }
        private native boolean native_setIACSwitch(long _nativeRef, byte[] iacSwitch);

        @Override
        public byte[] getIACSwitch() {
            return native_getIACSwitch(this.nativeRef);
        }
        private native byte[] native_getIACSwitch(long _nativeRef);

        @Override
        public boolean setDataExchangeTags(byte[] dataExchangeTags) {
            return native_setDataExchangeTags(this.nativeRef, dataExchangeTags);
        }
        private native boolean native_setDataExchangeTags(long _nativeRef, byte[] dataExchangeTags);

        @Override
        public byte[] getDataExchangeTags() {
            return native_getDataExchangeTags(this.nativeRef);
        }
        private native byte[] native_getDataExchangeTags(long _nativeRef);

        @Override
        public boolean setTransactionTypesSale(byte[] transactionTypesSale) {
            return native_setTransactionTypesSale(this.nativeRef, transactionTypesSale);
        }
        private native boolean native_setTransactionTypesSale(long _nativeRef, byte[] transactionTypesSale);

        @Override
        public byte[] getTransactionTypesSale() {
            return native_getTransactionTypesSale(this.nativeRef);
        }
        private native byte[] native_getTransactionTypesSale(long _nativeRef);

        @Override
        public boolean setTransactionTypesCash(byte[] transactionTypesCash) {
            return native_setTransactionTypesCash(this.nativeRef, transactionTypesCash);
        }
        private native boolean native_setTransactionTypesCash(long _nativeRef, byte[] transactionTypesCash);

        @Override
        public byte[] getTransactionTypesCash() {
            return native_getTransactionTypesCash(this.nativeRef);
        }
        private native byte[] native_getTransactionTypesCash(long _nativeRef);

        @Override
        public boolean setTransactionTypesCashback(byte[] transactionTypesCashback) {
            return native_setTransactionTypesCashback(this.nativeRef, transactionTypesCashback);
        }
        private native boolean native_setTransactionTypesCashback(long _nativeRef, byte[] transactionTypesCashback);

        @Override
        public byte[] getTransactionTypesCashback() {
            return native_getTransactionTypesCashback(this.nativeRef);
        }
        private native byte[] native_getTransactionTypesCashback(long _nativeRef);

        @Override
        public boolean setBeepFreqSuccess(int beepFreqSuccess) {
            return native_setBeepFreqSuccess(this.nativeRef, beepFreqSuccess);
        }
        private native boolean native_setBeepFreqSuccess(long _nativeRef, int beepFreqSuccess);

        @Override
        public Integer getBeepFreqSuccess() {
            return native_getBeepFreqSuccess(this.nativeRef);
        }
        private native Integer native_getBeepFreqSuccess(long _nativeRef);

        @Override
        public boolean setTransactionTypesRefund(byte[] transactionTypesRefund) {
            return native_setTransactionTypesRefund(this.nativeRef, transactionTypesRefund);
        }
        private native boolean native_setTransactionTypesRefund(long _nativeRef, byte[] transactionTypesRefund);

        @Override
        public byte[] getTransactionTypesRefund() {
            return native_getTransactionTypesRefund(this.nativeRef);
        }
        private native byte[] native_getTransactionTypesRefund(long _nativeRef);

        @Override
        public boolean setBeepFreqAlert(int beepFreqAlert) {
            return native_setBeepFreqAlert(this.nativeRef, beepFreqAlert);
        }
        private native boolean native_setBeepFreqAlert(long _nativeRef, int beepFreqAlert);

        @Override
        public Integer getBeepFreqAlert() {
            return native_getBeepFreqAlert(this.nativeRef);
        }
        private native Integer native_getBeepFreqAlert(long _nativeRef);

        @Override
        public boolean setSecondTapDelay(short secondTapDelay) {
            return native_setSecondTapDelay(this.nativeRef, secondTapDelay);
        }
        private native boolean native_setSecondTapDelay(long _nativeRef, short secondTapDelay);

        @Override
        public Short getSecondTapDelay() {
            return native_getSecondTapDelay(this.nativeRef);
        }
        private native Short native_getSecondTapDelay(long _nativeRef);

        @Override
        public boolean setHostTimeout(short hostTimeout) {
            return native_setHostTimeout(this.nativeRef, hostTimeout);
        }
        private native boolean native_setHostTimeout(long _nativeRef, short hostTimeout);

        @Override
        public Short getHostTimeout() {
            return native_getHostTimeout(this.nativeRef);
        }
        private native Short native_getHostTimeout(long _nativeRef);

        @Override
        public boolean setHotlist(byte[] hotlist) {
            // The byte array form of the hotlist goes to its own native method, separate from the
            // SdiTlv form.
            return native_setHotlist(this.nativeRef, hotlist);
        }
        private native boolean native_setHotlist(long _nativeRef, byte[] hotlist);

        @Override
        public boolean setHotlistTlv(SdiTlv tlv) {
            // The this. prefix on the native call changes nothing; it is the same instance call
            // the other overrides make.
            return this.native_setHotlistTlv(this.nativeRef, tlv);
        }

        private native boolean native_setHotlistTlv(long _nativeRef, SdiTlv tlv);

        @Override
        public byte[] getHotlist() {
            // Reads only through native_getHotlist; the SdiTlv getter is a separate native call.
            return native_getHotlist(this.nativeRef);
        }
        private native byte[] native_getHotlist(long _nativeRef);

        @Override
        public boolean getHotlistTlv(SdiTlv tlv) {
            // The caller's SdiTlv is passed through with the handle; only the boolean is returned.
            return this.native_getHotlistTlv(this.nativeRef, tlv);
        }
        private native boolean native_getHotlistTlv(long _nativeRef, SdiTlv tlv);

        @Override
        public boolean setTagsToWriteBeforeGenAC(SdiTlv tlv) {
            // Tags to write before generate AC go in as an SdiTlv object reference.
            return this.native_setTagsToWriteBeforeGenAC(this.nativeRef, tlv);
        }

        private native boolean native_setTagsToWriteBeforeGenAC(long _nativeRef, SdiTlv tlv);

        @Override
        public boolean getTagsToWriteBeforeGenAC(SdiTlv tlv) {
            return this.native_getTagsToWriteBeforeGenAC(this.nativeRef, tlv);
        }
        private native boolean native_getTagsToWriteBeforeGenAC(long _nativeRef, SdiTlv tlv);

        @Override
        public boolean setTagsToWriteAfterGenAC(SdiTlv tlv) {
            // The after-generate-AC tags use a separate native method from the before-generate-AC
            // ones.
            return this.native_setTagsToWriteAfterGenAC(this.nativeRef, tlv);
        }
        private native boolean native_setTagsToWriteAfterGenAC(long _nativeRef, SdiTlv tlv);

        @Override
        public boolean getTagsToWriteAfterGenAC(SdiTlv tlv) {
            return this.native_getTagsToWriteAfterGenAC(this.nativeRef, tlv);
        }
        private native boolean native_getTagsToWriteAfterGenAC(long _nativeRef, SdiTlv tlv);

        @Override
        public boolean setDynamicReaderLimits(ArrayList<SdiEmvDynamicReaderLimits> dynamicReaderLimits) {
            // The list of limit objects is passed as one reference; its elements are not checked
            // in Java.
            return native_setDynamicReaderLimits(this.nativeRef, dynamicReaderLimits);
        }
        private native boolean native_setDynamicReaderLimits(long _nativeRef, ArrayList<SdiEmvDynamicReaderLimits> dynamicReaderLimits);

        @Override
        public ArrayList<SdiEmvDynamicReaderLimits> getDynamicReaderLimits() {
            return native_getDynamicReaderLimits(this.nativeRef);
        }
        private native ArrayList<SdiEmvDynamicReaderLimits> native_getDynamicReaderLimits(long _nativeRef);

        @Override
        public boolean setTransactionTypeIK(short transactionTypeIK) {
            // The IK transaction type is a short sent to its own native method.
            return native_setTransactionTypeIK(this.nativeRef, transactionTypeIK);
        }
        private native boolean native_setTransactionTypeIK(long _nativeRef, short transactionTypeIK);

        @Override
        public Short getTransactionTypeIK() {
            return native_getTransactionTypeIK(this.nativeRef);
        }
        private native Short native_getTransactionTypeIK(long _nativeRef);

        @Override
        public boolean setFloorLimitIK(long floorLimitIK) {
            return native_setFloorLimitIK(this.nativeRef, floorLimitIK);
        }
        private native boolean native_setFloorLimitIK(long _nativeRef, long floorLimitIK);

        @Override
        public Long getFloorLimitIK() {
            return native_getFloorLimitIK(this.nativeRef);
        }
        private native Long native_getFloorLimitIK(long _nativeRef);

        @Override
        public boolean setCVMRequiredLimitPK(long cvmRequiredLimitPK) {
            return native_setCVMRequiredLimitPK(this.nativeRef, cvmRequiredLimitPK);
        }
        private native boolean native_setCVMRequiredLimitPK(long _nativeRef, long cvmRequiredLimitPK);

        @Override
        public Long getCVMRequiredLimitPK() {
            return native_getCVMRequiredLimitPK(this.nativeRef);
        }
        private native Long native_getCVMRequiredLimitPK(long _nativeRef);

        @Override
        public boolean setFloorlimitPK(long floorlimitPK) {
            // Both the Java and the native method names use the lower-case l spelling.
            return native_setFloorlimitPK(this.nativeRef, floorlimitPK);
        }
        private native boolean native_setFloorlimitPK(long _nativeRef, long floorlimitPK);

        @Override
        public Long getFloorlimitPK() {
            return native_getFloorlimitPK(this.nativeRef);
        }
        private native Long native_getFloorlimitPK(long _nativeRef);

        @Override
        public boolean setFloorLimitMIR(long floorLimitMIR) {
            // The MIR floor limit is kept apart from the other floor limits on the Java side.
            return native_setFloorLimitMIR(this.nativeRef, floorLimitMIR);
        }
        private native boolean native_setFloorLimitMIR(long _nativeRef, long floorLimitMIR);

        @Override
        public Long getFloorLimitMIR() {
            return native_getFloorLimitMIR(this.nativeRef);
        }
        private native Long native_getFloorLimitMIR(long _nativeRef);

        @Override
        public boolean setTransactionLimitNoCVMMIR(long transactionLimitNoCVMMIR) {
            return native_setTransactionLimitNoCVMMIR(this.nativeRef, transactionLimitNoCVMMIR);
        }
        private native boolean native_setTransactionLimitNoCVMMIR(long _nativeRef, long transactionLimitNoCVMMIR);

        @Override
        public Long getTransactionLimitNoCVMMIR() {
            return native_getTransactionLimitNoCVMMIR(this.nativeRef);
        }
        private native Long native_getTransactionLimitNoCVMMIR(long _nativeRef);

        @Override
        public boolean setTransactionLimitNoCDCVMMIR(long transactionLimitNoCDCVMMIR) {
            return native_setTransactionLimitNoCDCVMMIR(this.nativeRef, transactionLimitNoCDCVMMIR);
        }
        private native boolean native_setTransactionLimitNoCDCVMMIR(long _nativeRef, long transactionLimitNoCDCVMMIR);

        @Override
        public Long getTransactionLimitNoCDCVMMIR() {
            return native_getTransactionLimitNoCDCVMMIR(this.nativeRef);
        }
        private native Long native_getTransactionLimitNoCDCVMMIR(long _nativeRef);

        @Override
        public boolean setTransactionLimitCDCVMMIR(long transactionLimitCDCVMMIR) {
            return native_setTransactionLimitCDCVMMIR(this.nativeRef, transactionLimitCDCVMMIR);
        }
        private native boolean native_setTransactionLimitCDCVMMIR(long _nativeRef, long transactionLimitCDCVMMIR);

        @Override
        public Long getTransactionLimitCDCVMMIR() {
            return native_getTransactionLimitCDCVMMIR(this.nativeRef);
        }
        private native Long native_getTransactionLimitCDCVMMIR(long _nativeRef);

        @Override
        public boolean setTPMCapabilitiesMIR(byte[] tpmCapabilitiesMIR) {
            return native_setTPMCapabilitiesMIR(this.nativeRef, tpmCapabilitiesMIR);
        }
        private native boolean native_setTPMCapabilitiesMIR(long _nativeRef, byte[] tpmCapabilitiesMIR);

        @Override
        public byte[] getTPMCapabilitiesMIR() {
            return native_getTPMCapabilitiesMIR(this.nativeRef);
        }
        private native byte[] native_getTPMCapabilitiesMIR(long _nativeRef);

        @Override
        public boolean setTransactionRecoveryLimitMIR(short transactionRecoveryLimitMIR) {
            return native_setTransactionRecoveryLimitMIR(this.nativeRef, transactionRecoveryLimitMIR);
        }
        private native boolean native_setTransactionRecoveryLimitMIR(long _nativeRef, short transactionRecoveryLimitMIR);

        @Override
        public Short getTransactionRecoveryLimitMIR() {
            return native_getTransactionRecoveryLimitMIR(this.nativeRef);
        }
        private native Short native_getTransactionRecoveryLimitMIR(long _nativeRef);

        @Override
        public boolean setAdditionalVersionNumbers(byte[] additionalVersionNumbers) {
            return native_setAdditionalVersionNumbers(this.nativeRef, additionalVersionNumbers);
        }
        private native boolean native_setAdditionalVersionNumbers(long _nativeRef, byte[] additionalVersionNumbers);

        @Override
        public byte[] getAdditionalVersionNumbers() {
            return native_getAdditionalVersionNumbers(this.nativeRef);
        }
        private native byte[] native_getAdditionalVersionNumbers(long _nativeRef);

        @Override
        public boolean setTACDefaultMK(byte[] tacDefaultMK) {
            // The MK default TAC goes to its own native method, separate from
            // native_setTACDefault.
            return native_setTACDefaultMK(this.nativeRef, tacDefaultMK);
        }
        private native boolean native_setTACDefaultMK(long _nativeRef, byte[] tacDefaultMK);

        @Override
        public byte[] getTACDefaultMK() {
            return native_getTACDefaultMK(this.nativeRef);
        }
        private native byte[] native_getTACDefaultMK(long _nativeRef);

        @Override
        public boolean setTACDenialMK(byte[] tacDenialMK) {
            return native_setTACDenialMK(this.nativeRef, tacDenialMK);
        }
        private native boolean native_setTACDenialMK(long _nativeRef, byte[] tacDenialMK);

        @Override
        public byte[] getTACDenialMK() {
            return native_getTACDenialMK(this.nativeRef);
        }
        private native byte[] native_getTACDenialMK(long _nativeRef);

        @Override
        public boolean setTACOnlineMK(byte[] tacOnlineMK) {
            return native_setTACOnlineMK(this.nativeRef, tacOnlineMK);
        }
        private native boolean native_setTACOnlineMK(long _nativeRef, byte[] tacOnlineMK);

        @Override
        public byte[] getTACOnlineMK() {
            return native_getTACOnlineMK(this.nativeRef);
        }
        private native byte[] native_getTACOnlineMK(long _nativeRef);

        @Override
        public boolean setFloorLimitMK(long floorLimitMK) {
            return native_setFloorLimitMK(this.nativeRef, floorLimitMK);
        }
        private native boolean native_setFloorLimitMK(long _nativeRef, long floorLimitMK);

        @Override
        public Long getFloorLimitMK() {
            return native_getFloorLimitMK(this.nativeRef);
        }
        private native Long native_getFloorLimitMK(long _nativeRef);

        @Override
        public boolean setCVMRequiredLimitMK(long cvmRequiredLimitMK) {
            // The MK CVM required limit is separate from native_setCVMRequiredLimit and
            // native_setCVMRequiredLimitPK.
            return native_setCVMRequiredLimitMK(this.nativeRef, cvmRequiredLimitMK);
        }
        private native boolean native_setCVMRequiredLimitMK(long _nativeRef, long cvmRequiredLimitMK);

        @Override
        public Long getCVMRequiredLimitMK() {
            // The last getter follows the same rule as the rest: the boxed Long, null included, is
            // returned unchanged.
            return native_getCVMRequiredLimitMK(this.nativeRef);
        }
        private native Long native_getCVMRequiredLimitMK(long _nativeRef);
    }
}
