/*
 * Abstract interface for configuring and running EMV processing. It covers framework init and
 * exit, terminal data, application data keyed by AID bytes, CA public keys, a virtual map, and a
 * transaction sequence of start, continue online or offline, tag updates and end. The private
 * CppProxy forwards every method to a native counterpart, prefixing the stored handle, and returns
 * its result unchanged. The Java layer keeps no state besides that handle and a destroy flag, and
 * it checks no call order, so any ordering rule has to be kept by callers or by the native side.
 */
package com.solralio.payment_sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SdiEmvCt {
    
    /**
     * version is a plain int and flags an SdiEmvOptions object, and both are handed unchanged to
     * native code.
     */
    public abstract @NonNull SdiResultCode initFramework(int version, @NonNull SdiEmvOptions flags);
    
    public abstract @NonNull SdiResultCode exitFramework(@NonNull SdiEmvOptions flags);
    
    public abstract @NonNull SdiResultCode setTermData(@NonNull SdiEmvConf termData);
    
    public abstract @NonNull SdiEmvConfResponse getTermData();
    
    /**
     * Application data is addressed by raw AID bytes, the same form clearAppData and
     * getAppDataByAid take to find an entry.
     */
    public abstract @NonNull SdiResultCode setAppData(
            @NonNull byte[] aid, @NonNull SdiEmvConf applicationData);
    
    public abstract @NonNull SdiResultCode clearAppData(@NonNull byte[] aid);
    
    public abstract @NonNull SdiResultCode clearAllAppData();
    
    /**
     * Unlike setAppData, this takes no AID argument, only the configuration object.
     */
    public abstract @NonNull SdiResultCode setTempAppData(@NonNull SdiEmvConf applicationData);
    
    public abstract @NonNull SdiEmvConfResponse getAppDataByAid(@NonNull byte[] appID);
    
    /**
     * A single boolean is the only input. The proxy passes it straight through, so its effect is
     * decided by the native implementation.
     */
    public abstract @NonNull SdiEmvConfResponse getAppData(boolean flags);
    
    /**
     * Key material arrives as raw byte arrays plus a short index and exponent. Java applies no
     * length checks, so arrays of any size reach native code.
     */
    public abstract @NonNull SdiResultCode setCAPKey(
            @NonNull byte[] rid, short caPublicKeyIndex, @NonNull byte[] modulus, short exponent, @NonNull byte[] expiryDate, @NonNull byte[] checksum);
    
    /**
     * A key is identified by the same RID bytes and index pair that was given to setCAPKey.
     */
    public abstract @NonNull SdiResultCode clearCAPKey(@NonNull byte[] rid, short caPublicKeyIndex);
    
    public abstract @NonNull SdiResultCode clearAllCAPKey();
    
    public abstract @NonNull SdiCapKeyInfoResponse getCAPKeys();
    
    /**
     * flags is a boxed Long, and the proxy forwards it as an object instead of unboxing it.
     */
    public abstract @NonNull SdiResultCode applyConfig(@NonNull Long flags);
    
    /**
     * Takes a transaction object, a currency and a short limit, forwarded together in one native
     * call.
     */
    public abstract @NonNull SdiResultCode addVirtualMapEntry(
            @NonNull SdiEmvTransaction proxyPAN, @NonNull SdiCurrency currencyCode, short limitSumExp);
    
    public abstract @NonNull SdiResultCode clearVirtualMap();
    
    /**
     * The two long parameters are primitives and always carry a value. The arrays and the
     * SdiEmvTxn are references passed as given.
     */
    public abstract @NonNull SdiEmvTxnResponse startTransaction(
            @NonNull SdiEmvTransaction initReq, long options, @NonNull byte[] coreData, @NonNull byte[] coreRspData, long txnValueForDCCCalculation, @NonNull SdiEmvTxn dccAppliedTxn);

    /**
     * Returns the same SdiEmvTxnResponse type as startTransaction, so each transaction step's
     * result can be handled in one way.
     */
    public abstract @NonNull SdiEmvTxnResponse continueOnline(
            boolean authorization, @NonNull byte[] hostResp, @NonNull SdiEmvTxn hostRespTxn);
    
    /**
     * The single SdiEmvTxn argument is the only input. The result has the same type as the other
     * transaction steps.
     */
    public abstract @NonNull SdiEmvTxnResponse continueOffline(@NonNull SdiEmvTxn pinResp);
    
    /**
     * Because options is an EnumSet, any combination of SdiEmvUpdateOptions can be passed,
     * including an empty set.
     */
    public abstract @NonNull SdiResultCode updateTxnTags(
            @NonNull EnumSet<SdiEmvUpdateOptions> options, @NonNull SdiEmvTxn tlvList);
    
    /**
     * appData is a boxed Long, forwarded to native code as an object.
     */
    public abstract @NonNull SdiResultCode endTransaction(@NonNull Long appData);
    
    public abstract @NonNull SdiEmvCtCandidateDataResponse getCandidateData();
    
    /**
     * framework is the only nullable parameter. addtags lists extra tag descriptions, each with a
     * type and length bounds.
     */
    public abstract @NonNull SdiEmvCtCandidateResponse checkSupportedAID(
            @NonNull byte[] aid, short kernelEntryPoint, @Nullable String framework, @NonNull ArrayList<SdiEmvCtAdditionalCardTag> addtags);
    
    /**
     * Implements the interface by forwarding to a native object. No method of SdiEmvCt calls its
     * private constructor.
     */
    private static final class CppProxy extends SdiEmvCt {

        /**
         * Passed first to every native method below, it identifies the native object each call
         * acts on.
         */
        private final long nativeRef;
        /**
         * Guards release so the native object is destroyed at most once, even if destroy runs
         * explicitly and again from finalize.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // Rejecting zero keeps every live proxy holding a usable non-zero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy() {
            // Only the first caller sees false from getAndSet and reaches nativeDestroy, and every
            // later call returns at once.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Releases the native object on garbage collection when no explicit destroy happened
         * first.
         */
        protected void finalize() throws java.lang.Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public @NonNull SdiResultCode initFramework(int version, @NonNull SdiEmvOptions flags) {
            // Every override in this class has the same shape: one native call with the handle
            // prepended, and its result returned unchanged.
            return native_initFramework(this.nativeRef, version, flags);
        }
        /**
         * The handle is an explicit parameter rather than something read from the field natively,
         * so native code receives it directly on each call.
         */
        private native SdiResultCode native_initFramework(long _nativeRef, int version, SdiEmvOptions flags);

        @Override
        public @NonNull SdiResultCode exitFramework(@NonNull SdiEmvOptions flags) {
            return native_exitFramework(this.nativeRef, flags);
        }
        private native SdiResultCode native_exitFramework(long _nativeRef, SdiEmvOptions flags);

        @Override
        public @NonNull SdiResultCode setTermData(@NonNull SdiEmvConf termData) {
            return native_setTermData(this.nativeRef, termData);
        }
        private native SdiResultCode native_setTermData(long _nativeRef, SdiEmvConf termData);

        @Override
        public @NonNull SdiEmvConfResponse getTermData() {
            return native_getTermData(this.nativeRef);
        }
        private native SdiEmvConfResponse native_getTermData(long _nativeRef);

        @Override
        public @NonNull SdiResultCode setAppData(@NonNull byte[] aid, @NonNull SdiEmvConf applicationData) {
            // The aid array and the configuration object go to native code in the same order they
            // were received.
            return native_setAppData(this.nativeRef, aid, applicationData);
        }
        private native SdiResultCode native_setAppData(long _nativeRef, byte[] aid, SdiEmvConf applicationData);

        @Override
        public @NonNull SdiResultCode clearAppData(@NonNull byte[] aid) {
            return native_clearAppData(this.nativeRef, aid);
        }
        private native SdiResultCode native_clearAppData(long _nativeRef, byte[] aid);

        @Override
        public @NonNull SdiResultCode clearAllAppData() {
            return native_clearAllAppData(this.nativeRef);
        }
        private native SdiResultCode native_clearAllAppData(long _nativeRef);

        @Override
        public @NonNull SdiResultCode setTempAppData(@NonNull SdiEmvConf applicationData) {
            return native_setTempAppData(this.nativeRef, applicationData);
        }
        private native SdiResultCode native_setTempAppData(long _nativeRef, SdiEmvConf applicationData);

        @Override
        public @NonNull SdiEmvConfResponse getAppDataByAid(@NonNull byte[] appID) {
            return native_getAppDataByAid(this.nativeRef, appID);
        }
        private native SdiEmvConfResponse native_getAppDataByAid(long _nativeRef, byte[] appID);

        @Override
        public @NonNull SdiEmvConfResponse getAppData(boolean flags) {
            return native_getAppData(this.nativeRef, flags);
        }
        private native SdiEmvConfResponse native_getAppData(long _nativeRef, boolean flags);

        @Override
        public @NonNull SdiResultCode setCAPKey(@NonNull byte[] rid, short caPublicKeyIndex, @NonNull byte[] modulus, short exponent, @NonNull byte[] expiryDate, @NonNull byte[] checksum) {
            // All six key arguments are forwarded in declaration order. Reordering them here
            // without changing the native side would mix up values of matching types, such as the
            // byte arrays.
            return native_setCAPKey(this.nativeRef, rid, caPublicKeyIndex, modulus, exponent, expiryDate, checksum);
        }
        private native SdiResultCode native_setCAPKey(long _nativeRef, byte[] rid, short caPublicKeyIndex, byte[] modulus, short exponent, byte[] expiryDate, byte[] checksum);

        @Override
        public @NonNull SdiResultCode clearCAPKey(@NonNull byte[] rid, short caPublicKeyIndex) {
            return native_clearCAPKey(this.nativeRef, rid, caPublicKeyIndex);
        }
        private native SdiResultCode native_clearCAPKey(long _nativeRef, byte[] rid, short caPublicKeyIndex);

        @Override
        public @NonNull SdiResultCode clearAllCAPKey() {
            return native_clearAllCAPKey(this.nativeRef);
        }
        private native SdiResultCode native_clearAllCAPKey(long _nativeRef);

        @Override
        public @NonNull SdiCapKeyInfoResponse getCAPKeys() {
            return native_getCAPKeys(this.nativeRef);
        }
        private native SdiCapKeyInfoResponse native_getCAPKeys(long _nativeRef);

        @Override
        public @NonNull SdiResultCode applyConfig(@NonNull Long flags) {
            return native_applyConfig(this.nativeRef, flags);
        }
        private native SdiResultCode native_applyConfig(long _nativeRef, Long flags);

        @Override
        public @NonNull SdiResultCode addVirtualMapEntry(@NonNull SdiEmvTransaction proxyPAN, @NonNull SdiCurrency currencyCode, short limitSumExp) {
            return native_addVirtualMapEntry(this.nativeRef, proxyPAN, currencyCode, limitSumExp);
        }
        private native SdiResultCode native_addVirtualMapEntry(long _nativeRef, SdiEmvTransaction proxyPAN, SdiCurrency currencyCode, short limitSumExp);

        @Override
        public @NonNull SdiResultCode clearVirtualMap() {
            return native_clearVirtualMap(this.nativeRef);
        }
        private native SdiResultCode native_clearVirtualMap(long _nativeRef);

        @Override
        public @NonNull SdiEmvTxnResponse startTransaction(@NonNull SdiEmvTransaction initReq, long options, @NonNull byte[] coreData, @NonNull byte[] coreRspData, long txnValueForDCCCalculation, @NonNull SdiEmvTxn dccAppliedTxn) {
            // Arguments follow the declared order exactly, and the two long values keep their
            // positions after the handle.
            return native_startTransaction(this.nativeRef, initReq, options, coreData, coreRspData, txnValueForDCCCalculation, dccAppliedTxn);
        }
        /**
         * The parameter list mirrors startTransaction with the handle first. JNI binds by name and
         * signature, so changing a type here breaks the native link.
         */
        private native SdiEmvTxnResponse native_startTransaction(long _nativeRef, SdiEmvTransaction initReq, long options, byte[] coreData, byte[] coreRspData, long txnValueForDCCCalculation, SdiEmvTxn dccAppliedTxn);

        @Override
        public @NonNull SdiEmvTxnResponse continueOnline(boolean authorization, @NonNull byte[] hostResp, @NonNull SdiEmvTxn hostRespTxn) {
            // The authorization flag goes first, then the host response bytes and the transaction
            // object, as declared.
            return native_continueOnline(this.nativeRef, authorization, hostResp, hostRespTxn);
        }
        private native SdiEmvTxnResponse native_continueOnline(long _nativeRef, boolean authorization, byte[] hostResp, SdiEmvTxn hostRespTxn);

        @Override
        public @NonNull SdiEmvTxnResponse continueOffline(@NonNull SdiEmvTxn pinResp) {
            return native_continueOffline(this.nativeRef, pinResp);
        }
        private native SdiEmvTxnResponse native_continueOffline(long _nativeRef, SdiEmvTxn pinResp);

        @Override
        public @NonNull SdiResultCode updateTxnTags(@NonNull EnumSet<SdiEmvUpdateOptions> options, @NonNull SdiEmvTxn tlvList) {
            // The EnumSet is handed over as the same reference, together with the SdiEmvTxn.
            return native_updateTxnTags(this.nativeRef, options, tlvList);
        }
        private native SdiResultCode native_updateTxnTags(long _nativeRef, EnumSet<SdiEmvUpdateOptions> options, SdiEmvTxn tlvList);

        @Override
        public @NonNull SdiResultCode endTransaction(@NonNull Long appData) {
            // The boxed appData is forwarded without unboxing, as with applyConfig.
            return native_endTransaction(this.nativeRef, appData);
        }
        private native SdiResultCode native_endTransaction(long _nativeRef, Long appData);

        @Override
        public @NonNull SdiEmvCtCandidateDataResponse getCandidateData() {
            return native_getCandidateData(this.nativeRef);
        }
        private native SdiEmvCtCandidateDataResponse native_getCandidateData(long _nativeRef);

        @Override
        public @NonNull SdiEmvCtCandidateResponse checkSupportedAID(@NonNull byte[] aid, short kernelEntryPoint, @Nullable String framework, @NonNull ArrayList<SdiEmvCtAdditionalCardTag> addtags) {
            // A null framework passes through unchanged, and the addtags list is forwarded by
            // reference.
            return native_checkSupportedAID(this.nativeRef, aid, kernelEntryPoint, framework, addtags);
        }
        private native SdiEmvCtCandidateResponse native_checkSupportedAID(long _nativeRef, byte[] aid, short kernelEntryPoint, String framework, ArrayList<SdiEmvCtAdditionalCardTag> addtags);
    }
}
