/*
 * Declares the contactless EMV operations as abstract methods and supplies one implementation, the
 * nested CppProxy. CppProxy holds a native handle and forwards every call unchanged to a matching
 * native method, with that handle as the first argument. Results come back as SdiResultCode or one
 * of the response objects, exactly as native code returns them; the Java side keeps no transaction
 * or configuration state of its own. The proxy owns the handle: _djinni_private_destroy releases
 * it through nativeDestroy, or the finalizer does if nobody called it, and a flag guards the
 * release so it happens at most once.
 */
package com.solralio.payment_sdk;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * EMV contactless functionality
 **/
public abstract class SdiEmvCtls {

    /**
     * Initializes or re-initializes the framework.
     */
    public abstract SdiResultCode initFramework(int feed, SdiEmvOptions opts);

    /**
     * Exits the EMV framework.
     */
    public abstract SdiResultCode exitFramework(SdiEmvOptions opts);

    /**
     * Transfers a set of terminal data.
     */
    public abstract SdiResultCode setTermData(SdiEmvConf buffer);


    /**
     * Returns the current set of terminal data.
     */
    public abstract SdiEmvConfResponse getTermData();


    /**
     * Transfers a set of application data.
     */
    public abstract SdiResultCode setAppData(long maxAmount, byte[] aid, SdiEmvConf buffer);


    /**
     * Purges a set of application data.
     */
    public abstract SdiResultCode clearAppData(long maxAmount, byte[] aid);


    /**
     * Deletes all application data.
     */
    public abstract SdiResultCode clearAllAppData();


    /**
     * Transfers a set of temporary application data.
     */
    public abstract SdiResultCode setTempAppData(long entryCounter, byte[] aid, SdiEmvConf buffer);


    /**
     * Returns the application data configured for an AID.
     */
    public abstract SdiEmvConfResponse getAppDataByAid(long maxAmount, byte[] aid);


    /**
     * Returns information about the currently loaded application.
     */
    public abstract SdiEmvConfResponse getAppData(boolean online);


    /**
     * Transfers a certification authority public key.
     */
    public abstract SdiResultCode setCapKey(byte[] rid, short index, byte[] modulus, short modulusLength, byte[] exponent, byte[] checksum);


    /**
     * Purges a certification authority key.
     */
    public abstract SdiResultCode clearCapKey(byte[] rid, short index);


    /**
     * Removes all certification authority key data.
     */
    public abstract SdiResultCode clearAllCapKey();
    /**
     * Returns the list of CA keys.
     */
    public abstract SdiCapKeyInfoResponse getCapKeys();

    /**
     * Applies the configuration.
     */

    public abstract SdiResultCode applyConfig(java.lang.Long config);


    /**
     * Adds an entry to the virtual map.
     */
    public abstract SdiResultCode addVirtualMapEntry(SdiEmvTransaction transaction, SdiCurrency amount, short buffer);


    /**
     * Clears the virtual map.
     */
    public abstract SdiResultCode clearVirtualMap();


    /**
     * Sets up a transaction.
     */
    public abstract SdiEmvTxnResponse setupTransaction(SdiEmvTransaction transaction, long main, byte[] config, byte[] amount, long otherAmount, SdiEmvTxn buffer);


    /**
     * Continues the transaction with offline processing.
     */
    public abstract SdiEmvTxnResponse continueOffline(SdiEmvContinueOfflineOptions options);

    /**
     * Continues the transaction with the online response.
     */
    public abstract SdiEmvTxnResponse continueOnline(boolean approve, byte[] authdata, SdiEmvTxn buffer);


    /**
     * Ends the transaction.
     */
    public abstract SdiResultCode endTransaction(SdiEmvEndOptions options);


    /**
     * Returns a set of candidate data.
     */
    public abstract SdiCtlsCandidateDataResponse getCandidateData();


    /**
     * Breaks out of a contactless transaction.
     */
    public abstract SdiResultCode ctlsBreak();

    /**
     * Direct PICC LED access.
     */
    public abstract SdiResultCode led(int mask, byte mode);


    /**
     * Sets LED mode in contactless processing.
     */
    public abstract SdiResultCode ledMode(SdiEmvLEDMode mode);


    /**
     * Java face of a native object. Its only fields are the handle and the destroyed flag, and
     * each override is a one-line delegation, so any argument checking and every result come from
     * the native side.
     */
    private static final class CppProxy extends SdiEmvCtls {
        /**
         * Starts false and turns true on the first _djinni_private_destroy call. Because getAndSet
         * checks and sets in one atomic step, an explicit call racing with the finalizer thread
         * still releases the handle only once.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        /**
         * Opaque handle to the native object, fixed at construction and passed as the first
         * argument of every native method. Java never interprets its value.
         */
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // A zero handle is rejected up front with a RuntimeException, so no proxy exists whose
            // calls would hand 0 to native code.
            if (nativeRef == 0L) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        /**
         * Releases the native object behind nativeRef. The destroyed flag makes repeated calls
         * harmless.
         */
        public void _djinni_private_destroy() {
            // Example: the first call sees getAndSet return false and runs nativeDestroy; a second
            // call, or the finalizer later, sees true and skips it.
            if (!destroyed.getAndSet(true)) {
                nativeDestroy(nativeRef);
            }
        }

        /**
         * Backstop for owners that never call _djinni_private_destroy: when the garbage collector
         * finalizes the proxy, the handle is released here. If it was already released, the
         * destroyed flag makes this a no-op.
         */
        @Override
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            // Runs after the release so that the superclass finalization still takes place.
            super.finalize();
        }

        @Override
        public SdiResultCode initFramework(int feed, SdiEmvOptions opts) {
            // Each override from here on follows the same pattern: it puts nativeRef first and
            // returns whatever the native method returns, with no argument checks, copies or
            // conversions in Java.
            return native_initFramework(nativeRef, feed, opts);
        }

        @Override
        public SdiResultCode exitFramework(SdiEmvOptions opts) {
            return native_exitFramework(nativeRef, opts);
        }

        @Override
        public SdiResultCode setTermData(SdiEmvConf buffer) {
            return native_setTermData(nativeRef, buffer);
        }

        @Override
        public SdiEmvConfResponse getTermData() {
            return native_getTermData(nativeRef);
        }

        @Override
        public SdiResultCode setAppData(long maxAmount, byte[] aid, SdiEmvConf buffer) {
            // aid and buffer reach native code as the caller's own references; what is read from
            // them is decided on the native side.
            return native_setAppData(nativeRef, maxAmount, aid, buffer);
        }

        @Override
        public SdiResultCode clearAppData(long maxAmount, byte[] aid) {
            return native_clearAppData(nativeRef, maxAmount, aid);
        }

        @Override
        public SdiResultCode clearAllAppData() {
            return native_clearAllAppData(nativeRef);
        }

        @Override
        public SdiResultCode setTempAppData(long entryCounter, byte[] aid, SdiEmvConf buffer) {
            return native_setTempAppData(nativeRef, entryCounter, aid, buffer);
        }

        @Override
        public SdiEmvConfResponse getAppDataByAid(long maxAmount, byte[] aid) {
            return native_getAppDataByAid(nativeRef, maxAmount, aid);
        }

        @Override
        public SdiEmvConfResponse getAppData(boolean online) {
            return native_getAppData(nativeRef, online);
        }

        @Override
        public SdiResultCode setCapKey(byte[] rid, short index, byte[] modulus, short modulusLength, byte[] exponent, byte[] checksum) {
            // All six key parts go through untouched. modulusLength is sent separately from
            // modulus and is never compared with modulus.length in Java.
            return native_setCapKey(nativeRef, rid, index, modulus, modulusLength, exponent, checksum);
        }

        @Override
        public SdiResultCode clearCapKey(byte[] rid, short index) {
            return native_clearCapKey(nativeRef, rid, index);
        }

        @Override
        public SdiResultCode clearAllCapKey() {
            return native_clearAllCapKey(nativeRef);
        }

        @Override
        public SdiCapKeyInfoResponse getCapKeys() {
            return native_getCapKeys(nativeRef);
        }

        @Override
        public SdiResultCode applyConfig(java.lang.Long config) {
            // config is a boxed java.lang.Long, unlike the primitive long parameters elsewhere, so
            // Java accepts null and forwards it without unboxing; no NullPointerException can
            // arise at this step.
            return native_applyConfig(nativeRef, config);
        }

        @Override
        public SdiResultCode addVirtualMapEntry(SdiEmvTransaction transaction, SdiCurrency amount, short buffer) {
            // buffer here is a plain short, not the SdiEmvConf or SdiEmvTxn object that parameters
            // of that name are in setTermData or setupTransaction, and it is forwarded as that
            // number.
            return native_addVirtualMapEntry(nativeRef, transaction, amount, buffer);
        }

        @Override
        public SdiResultCode clearVirtualMap() {
            return native_clearVirtualMap(nativeRef);
        }

        @Override
        public SdiEmvTxnResponse setupTransaction(SdiEmvTransaction transaction, long main, byte[] config, byte[] amount, long otherAmount, SdiEmvTxn buffer) {
            // Forwards seven arguments in declared order, nativeRef first. amount travels as a
            // byte[] while main and otherAmount are longs, each passed through without conversion.
            return native_setupTransaction(nativeRef, transaction, main, config, amount, otherAmount, buffer);
        }

        @Override
        public SdiEmvTxnResponse continueOffline(SdiEmvContinueOfflineOptions options) {
            return native_continueOffline(nativeRef, options);
        }

        @Override
        public SdiEmvTxnResponse continueOnline(boolean approve, byte[] authdata, SdiEmvTxn buffer) {
            // The approve flag and authdata array are handed over exactly as received, and the
            // resulting SdiEmvTxnResponse is returned without being inspected.
            return native_continueOnline(nativeRef, approve, authdata, buffer);
        }

        @Override
        public SdiResultCode endTransaction(SdiEmvEndOptions options) {
            return native_endTransaction(nativeRef, options);
        }

        @Override
        public SdiCtlsCandidateDataResponse getCandidateData() {
            return native_getCandidateData(nativeRef);
        }

        @Override
        public SdiResultCode ctlsBreak() {
            // ctlsBreak reaches native code through the same handle as every other call. The proxy
            // adds no locking of its own, so its effect on a call running on another thread rests
            // entirely on the native side.
            return native_ctlsBreak(nativeRef);
        }

        @Override
        public SdiResultCode led(int mask, byte mode) {
            return native_led(nativeRef, mask, mode);
        }

        @Override
        public SdiResultCode ledMode(SdiEmvLEDMode mode) {
            return native_ledMode(nativeRef, mode);
        }

        /**
         * Native counterparts, listed alphabetically after nativeDestroy rather than in the order
         * of the overrides. Each takes the handle first, then the override's parameters unchanged.
         * The native implementation is matched to these by name and signature, so renaming one or
         * changing a parameter type breaks that link.
         */
        private native void nativeDestroy(long ref);

        private native SdiResultCode native_addVirtualMapEntry(long ref, SdiEmvTransaction transaction, SdiCurrency amount, short buffer);

        /**
         * The parameter stays java.lang.Long here as well, so native code receives an object
         * reference that may be null.
         */
        private native SdiResultCode native_applyConfig(long ref, java.lang.Long config);

        private native SdiResultCode native_clearAllAppData(long ref);

        private native SdiResultCode native_clearAllCapKey(long ref);

        private native SdiResultCode native_clearAppData(long ref, long maxAmount, byte[] aid);

        private native SdiResultCode native_clearCapKey(long ref, byte[] rid, short index);

        private native SdiResultCode native_clearVirtualMap(long ref);

        private native SdiEmvTxnResponse native_continueOffline(long ref, SdiEmvContinueOfflineOptions options);

        private native SdiEmvTxnResponse native_continueOnline(long ref, boolean approve, byte[] authdata, SdiEmvTxn buffer);

        private native SdiResultCode native_ctlsBreak(long ref);

        private native SdiResultCode native_endTransaction(long ref, SdiEmvEndOptions options);

        private native SdiResultCode native_exitFramework(long ref, SdiEmvOptions opts);

        private native SdiEmvConfResponse native_getAppData(long ref, boolean online);

        private native SdiEmvConfResponse native_getAppDataByAid(long ref, long maxAmount, byte[] aid);

        private native SdiCtlsCandidateDataResponse native_getCandidateData(long ref);

        private native SdiCapKeyInfoResponse native_getCapKeys(long ref);

        private native SdiEmvConfResponse native_getTermData(long ref);

        private native SdiResultCode native_initFramework(long ref, int feed, SdiEmvOptions opts);

        private native SdiResultCode native_led(long ref, int mask, byte mode);

        private native SdiResultCode native_ledMode(long ref, SdiEmvLEDMode mode);

        private native SdiResultCode native_setAppData(long ref, long maxAmount, byte[] aid, SdiEmvConf buffer);

        private native SdiResultCode native_setCapKey(long ref, byte[] rid, short index, byte[] modulus, short modulusLength, byte[] exponent, byte[] checksum);

        private native SdiResultCode native_setTempAppData(long ref, long entryCounter, byte[] aid, SdiEmvConf buffer);

        private native SdiResultCode native_setTermData(long ref, SdiEmvConf buffer);

        /**
         * The longest signature: ref followed by the six setupTransaction arguments in the same
         * order.
         */
        private native SdiEmvTxnResponse native_setupTransaction(long ref, SdiEmvTransaction transaction, long main, byte[] config, byte[] amount, long otherAmount, SdiEmvTxn buffer);
    }
}
