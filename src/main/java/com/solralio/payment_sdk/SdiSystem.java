/*
 * Declares the system-level API of the SDK as an abstract class and implements it with CppProxy,
 * which forwards each call to a native object through JNI. A proxy wraps one handle, nativeRef,
 * which is fixed at construction and passed first to every private native method. The Java
 * overrides add no logic and check no arguments, so results and error codes come straight from
 * native code. Queries return response objects (SdiStringResponse, for one, pairs a SdiResultCode
 * with text), setters and device commands return a bare SdiResultCode, and pedConfirmKey returns
 * nothing. The native object is released at most once.
 */
package com.solralio.payment_sdk;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SdiSystem {
    @NonNull
    public abstract SdiBinaryResponse getConfig(@NonNull byte[] request);

    @NonNull
    public abstract SdiStringResponse getCPUID();

    @NonNull
    public abstract SdiStringResponse getSerialNumber();

    @NonNull
    public abstract SdiStringResponse getBootSoftwareID();

    @NonNull
    public abstract SdiStringResponse getApplicationSoftwareID();

    @NonNull
    public abstract SdiStringResponse getHardwareID();

    @NonNull
    public abstract SdiStringResponse getIFMID();

    @NonNull
    public abstract SdiStringResponse getEMVL2ID();

    @NonNull
    public abstract SdiBinaryResponse getStatus(@NonNull byte[] request);

    /**
     * Unlike the other queries, this returns the SdiDateTime value itself rather than a response
     * wrapper. setDateTime accepts the same type, so a value read here can be written back.
     */
    @NonNull
    public abstract SdiDateTime getDateTime();

    @NonNull
    public abstract SdiBinaryResponse getTamperStatus();

    @NonNull
    public abstract SdiBatteryStatusResponse getBatteryStatus();

    @NonNull
    public abstract SdiIntegerResponse getBatteryVoltage();

    @NonNull
    public abstract SdiLanguageResponse getLanguage();

    /**
     * This value is read as an SdiIntegerResponse but written through setCVVDeactivation as a
     * byte, and the same holds for getCardEntryMode. Writing a read value back needs a narrowing
     * cast that keeps only the low 8 bits, so an int of 300 would become 44.
     */
    @NonNull
    public abstract SdiIntegerResponse getCVVDeactivation();

    @NonNull
    public abstract SdiIntegerResponse getCardEntryMode();

    @NonNull
    public abstract SdiResultCode setDateTime(@NonNull SdiDateTime dt_time);

    @NonNull
    public abstract SdiResultCode setLanguage(@NonNull SdiLanguage language);

    /**
     * Java byte is signed, from -128 to 127, so a raw setting above 127 must be cast: (byte) 200
     * is held as -56, with the bit pattern 0xC8. This applies to every byte parameter here,
     * including channelID and sv.
     */
    @NonNull
    public abstract SdiResultCode setCVVDeactivation(byte CVVDeactivation);

    @NonNull
    public abstract SdiResultCode setCardEntryMode(byte cardEntryMode);

    @NonNull
    public abstract SdiResultCode setDisplayBacklight(byte backlight);

    @NonNull
    public abstract SdiResultCode setDisplayContrast(byte contrast);

    @NonNull
    public abstract SdiBinaryResponse getKsn(@NonNull SdiKsnSelection keyID);

    /**
     * CppProxy keeps no state between authStep1 and authStep2, and each forwards its cert_param
     * array straight away. So no ordering or pairing of the two steps is checked on the Java side.
     */
    @NonNull
    public abstract SdiAuthStep1Response authStep1(@NonNull byte[] cert_param);

    @NonNull
    public abstract SdiBinaryResponse authStep2(@NonNull byte[] cert_param);

    @NonNull
    public abstract SdiResultCode setIdleText(@NonNull String aText);

    @NonNull
    public abstract SdiResultCode clearIdleText();

    /**
     * Properties are split by value type: SdiSysPropertyInt constants go through the Int setter
     * and getter with int values, and SdiSysPropertyString constants go through the String pair.
     * Each of these four calls also sends channelID, which the Java side passes through untouched.
     */
    @NonNull
    public abstract SdiResultCode setPropertyInt(@NonNull SdiSysPropertyInt propertyId, int aValue, byte channelID);

    @NonNull
    public abstract SdiResultCode setPropertyString(@NonNull SdiSysPropertyString propertyId, @NonNull String stringVal, byte channelID);

    @NonNull
    public abstract SdiIntegerResponse getPropertyInt(@NonNull SdiSysPropertyInt propertyId, byte channelID);

    @NonNull
    public abstract SdiStringResponse getPropertyString(@NonNull SdiSysPropertyString propertyId, byte channelID);

    @NonNull
    public abstract SdiResultCode installSponsorCert(@NonNull byte[] cert);

    @NonNull
    public abstract SdiVersionResponse getSdiVersion(byte sv);

    /**
     * This is the only method with no return value, so the caller receives no SdiResultCode from
     * it.
     */
    public abstract void pedConfirmKey();

    /**
     * upload takes the whole data array, with checksum and signature, in one call. uploadBegin,
     * uploadData and uploadEnd instead take a filename and size, then chunks, then a checksum,
     * across separate calls. CppProxy keeps no upload state between these calls, so it neither
     * enforces their order nor checks that the chunk lengths add up to size.
     */
    @NonNull
    public abstract SdiResultCode uploadBegin(@NonNull String filename, @NonNull SdiUploadType uploadType, int size);

    /**
     * chunk_len travels beside the array and is not compared with chunk.length in Java.
     * final_chunk is an int rather than a boolean, and nothing on the Java side defines its
     * values.
     */
    @NonNull
    public abstract SdiResultCode uploadData(@NonNull byte[] chunk, int chunk_len, int final_chunk);

    @NonNull
    public abstract SdiResultCode uploadEnd(@NonNull byte[] chunk, @NonNull byte[] checksum, int chunk_len);

    /**
     * size is an int, so it cannot describe more than Integer.MAX_VALUE bytes. It is not compared
     * with data.length before forwarding.
     */
    @NonNull
    public abstract SdiResultCode upload(
                                    @NonNull String filename,
                                    @NonNull byte[] data,
                                    @NonNull SdiUploadType uploadType,
                                    @NonNull byte[] checksum,
                                    @NonNull byte[] signature,
                                    int size);

    /**
     * shutdown, reboot, sleep, abort and hibernate take no arguments and report only a
     * SdiResultCode. No Java-side state changes when they run.
     */
    @NonNull
    public abstract SdiResultCode shutdown();

    @NonNull
    public abstract SdiResultCode reboot();

    @NonNull
    public abstract SdiResultCode sleep();

    @NonNull
    public abstract SdiResultCode abort();

    @NonNull
    public abstract SdiResultCode hibernate();

    @NonNull
    public abstract SdiResultCode installUpdate(@NonNull SdiUpdateType updateType);

    /** Java side of a native SdiSystem object; instances are created from native code. */
    private static final class CppProxy extends SdiSystem {
        /**
         * Set on the first destroy call. getAndSet reads and sets the flag in one atomic step, so
         * if an explicit destroy and the finalizer race, exactly one of them sees false and calls
         * nativeDestroy.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        /**
         * Handle to the native object, nonzero and final for the proxy's life. Every override
         * passes it as the first argument to its native method.
         */
        private final long nativeRef;

        /**
         * Rejects a zero handle with a RuntimeException, so no proxy ever holds 0L; a native
         * factory that passes 0 gets the exception instead of a proxy. Being private, this
         * constructor cannot be called from outside SdiSystem except through native code or
         * reflection.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef == 0L) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        /**
         * Frees the native object without waiting for garbage collection. A repeated call, or a
         * finalize run that comes later, finds destroyed already true and skips nativeDestroy.
         */
        public void _djinni_private_destroy() {
            // release the native object only once
            if (!destroyed.getAndSet(true)) {
                nativeDestroy(nativeRef);
            }
        }

        /**
         * Covers proxies that become unreachable without an explicit destroy. It destroys first
         * and then chains to super.finalize. It may run on a different thread from an earlier
         * explicit destroy, a case the atomic flag covers.
         */
        @Override
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        /**
         * Every override from here on has the same shape: pass nativeRef and the unchanged
         * arguments to the matching private native method, and return its result as is. None of
         * them adds checks, copies or exception handling, so each method's behaviour is set
         * entirely by native code.
         */
        @Override
        public SdiResultCode abort() {
            return native_abort(nativeRef);
        }

        @Override
        public SdiBinaryResponse getConfig(byte[] request) {
            return native_getConfig(nativeRef, request);
        }

        @Override
        public SdiStringResponse getCPUID() {
            return native_getCPUID(nativeRef);
        }

        @Override
        public SdiStringResponse getSerialNumber() {
            return native_getSerialNumber(nativeRef);
        }

        @Override
        public SdiStringResponse getBootSoftwareID() {
            return native_getBootSoftwareID(nativeRef);
        }

        @Override
        public SdiStringResponse getApplicationSoftwareID() {
            return native_getApplicationSoftwareID(nativeRef);
        }

        @Override
        public SdiStringResponse getHardwareID() {
            return native_getHardwareID(nativeRef);
        }

        @Override
        public SdiStringResponse getIFMID() {
            return native_getIFMID(nativeRef);
        }

        @Override
        public SdiStringResponse getEMVL2ID() {
            return native_getEMVL2ID(nativeRef);
        }

        @Override
        public SdiBinaryResponse getStatus(byte[] request) {
            return native_getStatus(nativeRef, request);
        }

        @Override
        public SdiDateTime getDateTime() {
            return native_getDateTime(nativeRef);
        }

        @Override
        public SdiBinaryResponse getTamperStatus() {
            return native_getTamperStatus(nativeRef);
        }

        @Override
        public SdiBatteryStatusResponse getBatteryStatus() {
            return native_getBatteryStatus(nativeRef);
        }

        @Override
        public SdiIntegerResponse getBatteryVoltage() {
            return native_getBatteryVoltage(nativeRef);
        }

        @Override
        public SdiLanguageResponse getLanguage() {
            return native_getLanguage(nativeRef);
        }

        @Override
        public SdiIntegerResponse getCVVDeactivation() {
            return native_getCVVDeactivation(nativeRef);
        }

        @Override
        public SdiIntegerResponse getCardEntryMode() {
            return native_getCardEntryMode(nativeRef);
        }

        @Override
        public SdiResultCode setDateTime(SdiDateTime dt_time) {
            return native_setDateTime(nativeRef, dt_time);
        }

        @Override
        public SdiResultCode setLanguage(SdiLanguage language) {
            return native_setLanguage(nativeRef, language);
        }

        @Override
        public SdiResultCode setCVVDeactivation(byte CVVDeactivation) {
            return native_setCVVDeactivation(nativeRef, CVVDeactivation);
        }

        @Override
        public SdiResultCode setCardEntryMode(byte cardEntryMode) {
            return native_setCardEntryMode(nativeRef, cardEntryMode);
        }

        @Override
        public SdiResultCode setDisplayBacklight(byte backlight) {
            return native_setDisplayBacklight(nativeRef, backlight);
        }

        @Override
        public SdiResultCode setDisplayContrast(byte contrast) {
            return native_setDisplayContrast(nativeRef, contrast);
        }

        @Override
        public SdiBinaryResponse getKsn(SdiKsnSelection keyID) {
            return native_getKsn(nativeRef, keyID);
        }

        @Override
        public SdiAuthStep1Response authStep1(byte[] cert_param) {
            return native_authStep1(nativeRef, cert_param);
        }

        @Override
        public SdiBinaryResponse authStep2(byte[] cert_param) {
            return native_authStep2(nativeRef, cert_param);
        }

        @Override
        public SdiResultCode setIdleText(String aText) {
            return native_setIdleText(nativeRef, aText);
        }

        @Override
        public SdiResultCode clearIdleText() {
            return native_clearIdleText(nativeRef);
        }

        @Override
        public SdiResultCode setPropertyInt(SdiSysPropertyInt propertyId, int aValue, byte channelID) {
            return native_setPropertyInt(nativeRef, propertyId, aValue, channelID);
        }

        @Override
        public SdiResultCode setPropertyString(SdiSysPropertyString propertyId, String stringVal, byte channelID) {
            return native_setPropertyString(nativeRef, propertyId, stringVal, channelID);
        }

        @Override
        public SdiIntegerResponse getPropertyInt(SdiSysPropertyInt propertyId, byte channelID) {
            return native_getPropertyInt(nativeRef, propertyId, channelID);
        }

        @Override
        public SdiStringResponse getPropertyString(SdiSysPropertyString propertyId, byte channelID) {
            return native_getPropertyString(nativeRef, propertyId, channelID);
        }

        @Override
        public SdiResultCode installSponsorCert(byte[] cert) {
            return native_installSponsorCert(nativeRef, cert);
        }

        @Override
        public SdiVersionResponse getSdiVersion(byte sv) {
            return native_getSdiVersion(nativeRef, sv);
        }

        @Override
        public void pedConfirmKey() {
            native_pedConfirmKey(nativeRef);
        }

        @Override
        public SdiResultCode uploadBegin(String filename, SdiUploadType uploadType, int size) {
            return native_uploadBegin(nativeRef, filename, uploadType, size);
        }

        @Override
        public SdiResultCode uploadData(byte[] chunk, int chunk_len, int final_chunk) {
            return native_uploadData(nativeRef, chunk, chunk_len, final_chunk);
        }

        @Override
        public SdiResultCode uploadEnd(byte[] chunk, byte[] checksum, int chunk_len) {
            return native_uploadEnd(nativeRef, chunk, checksum, chunk_len);
        }

        @Override
        public SdiResultCode upload(String filename, byte[] data, SdiUploadType uploadType, byte[] checksum,
                byte[] signature, int size) {
            return native_upload(nativeRef, filename, data, uploadType, checksum, signature, size);
        }

        @Override
        public SdiResultCode shutdown() {
            return native_shutdown(nativeRef);
        }

        @Override
        public SdiResultCode reboot() {
            return native_reboot(nativeRef);
        }

        @Override
        public SdiResultCode sleep() {
            return native_sleep(nativeRef);
        }

        @Override
        public SdiResultCode hibernate() {
            return native_hibernate(nativeRef);
        }

        @Override
        public SdiResultCode installUpdate(SdiUpdateType updateType) {
            return native_installUpdate(nativeRef, updateType);
        }

        /**
         * Called only from _djinni_private_destroy behind the destroyed flag, so it runs at most
         * once per proxy.
         */
        private native void nativeDestroy(long nativeRef);

        /**
         * These methods have no Java body; JNI binds each one to native code by the package, the
         * nested class name, and the method's name and signature. Renaming any of them, CppProxy,
         * SdiSystem or the package without the matching native change makes the first call throw
         * UnsatisfiedLinkError. They are instance methods, so native code also receives this
         * proxy.
         */
        private native SdiResultCode native_abort(long _nativeRef);

        private native SdiAuthStep1Response native_authStep1(long _nativeRef, byte[] cert_param);

        private native SdiBinaryResponse native_authStep2(long _nativeRef, byte[] cert_param);

        private native SdiResultCode native_clearIdleText(long _nativeRef);

        private native SdiStringResponse native_getApplicationSoftwareID(long _nativeRef);

        private native SdiBatteryStatusResponse native_getBatteryStatus(long _nativeRef);

        private native SdiIntegerResponse native_getBatteryVoltage(long _nativeRef);

        private native SdiStringResponse native_getBootSoftwareID(long _nativeRef);

        private native SdiStringResponse native_getCPUID(long _nativeRef);

        private native SdiIntegerResponse native_getCVVDeactivation(long _nativeRef);

        private native SdiIntegerResponse native_getCardEntryMode(long _nativeRef);

        private native SdiBinaryResponse native_getConfig(long _nativeRef, byte[] request);

        private native SdiDateTime native_getDateTime(long _nativeRef);

        private native SdiStringResponse native_getEMVL2ID(long _nativeRef);

        private native SdiStringResponse native_getHardwareID(long _nativeRef);

        private native SdiStringResponse native_getIFMID(long _nativeRef);

        private native SdiBinaryResponse native_getKsn(long _nativeRef, SdiKsnSelection keyID);

        private native SdiLanguageResponse native_getLanguage(long _nativeRef);

        private native SdiIntegerResponse native_getPropertyInt(long _nativeRef, SdiSysPropertyInt propertyId, byte channelID);

        private native SdiStringResponse native_getPropertyString(long _nativeRef, SdiSysPropertyString propertyId, byte channelID);

        private native SdiVersionResponse native_getSdiVersion(long _nativeRef, byte sv);

        private native SdiStringResponse native_getSerialNumber(long _nativeRef);

        private native SdiBinaryResponse native_getStatus(long _nativeRef, byte[] request);

        private native SdiBinaryResponse native_getTamperStatus(long _nativeRef);

        private native SdiResultCode native_hibernate(long _nativeRef);

        private native SdiResultCode native_installSponsorCert(long _nativeRef, byte[] cert);

        private native SdiResultCode native_installUpdate(long _nativeRef, SdiUpdateType updateType);

        private native void native_pedConfirmKey(long _nativeRef);

        private native SdiResultCode native_reboot(long _nativeRef);

        private native SdiResultCode native_setCVVDeactivation(long _nativeRef, byte CVVDeactivation);

        private native SdiResultCode native_setCardEntryMode(long _nativeRef, byte cardEntryMode);

        private native SdiResultCode native_setDateTime(long _nativeRef, SdiDateTime dt_time);

        private native SdiResultCode native_setDisplayBacklight(long _nativeRef, byte backlight);

        private native SdiResultCode native_setDisplayContrast(long _nativeRef, byte contrast);

        private native SdiResultCode native_setIdleText(long _nativeRef, String aText);

        private native SdiResultCode native_setLanguage(long _nativeRef, SdiLanguage language);

        private native SdiResultCode native_setPropertyInt(long _nativeRef, SdiSysPropertyInt propertyId, int aValue, byte channelID);

        private native SdiResultCode native_setPropertyString(long _nativeRef, SdiSysPropertyString propertyId, String stringVal, byte channelID);

        private native SdiResultCode native_shutdown(long _nativeRef);

        private native SdiResultCode native_sleep(long _nativeRef);

        /**
         * The parameters mirror the public upload method after the leading handle. checksum and
         * signature share the byte[] type, so swapping them at the call in upload would still
         * compile.
         */
        private native SdiResultCode native_upload(long _nativeRef, String filename, byte[] data, SdiUploadType uploadType,
                byte[] checksum, byte[] signature, int size);

        private native SdiResultCode native_uploadBegin(long _nativeRef, String filename, SdiUploadType uploadType, int size);

        private native SdiResultCode native_uploadData(long _nativeRef, byte[] chunk, int chunk_len, int final_chunk);

        /**
         * chunk and checksum are both byte[], so the compiler does not check their order at the
         * call in uploadEnd either.
         */
        private native SdiResultCode native_uploadEnd(long _nativeRef, byte[] chunk, byte[] checksum, int chunk_len);
    }
}
