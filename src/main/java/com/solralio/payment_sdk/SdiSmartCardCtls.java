package com.solralio.payment_sdk;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Smart card interface
 * Notification:
 * Register status notification listener for connector type to
 * receive notifications of SMARTCARD (sdiconst.h SDI_STATUS_SMARTCARD_CONTACT/CONTACTLESS),
 * containing hot-plug data format: [1 byte count] [1 byte first device] [for Contact: one more].
 * Contact cards are numbered starting from 1 with count field indicating whether card appeared (1)
 * or removed(count=0). Select card with SDI_SMART_MSGOP_SETCURRENT. Mailbox message parameters
 * (msgop/param* members) for non-hot-plug notifications set by SDK for event about accepted transaction reply
 * (Interac/JCB/Paywave/PayPass) are:
 * - param1: status (1 - no MSR/contact; 2 - M/S request triggered by EMV app)
 * - param2: event (1 - transaction initiated;   2 - kernel request (e.g transaction aborted))
 */
public abstract class SdiSmartCardCtls {

    /**
     * activate card or return DEACTIVATED in case cardremoval detected
     *
     * @param options readerActivateOpts
     * @return Smart card status
     * two bytes:
     * - PC/SC status (for successful operations is always 0)
     * - atrLen (SDI return code : Response data[]
     */
    public abstract SdiBinaryResponse smartReset(EnumSet<SdiEmvCtlsReaderOptions> options);

    /**
     * deactivate card or return DEACTIVATED in case cardremoval detected
     *
     * @param options several filed and reset member used to specify
     * @return PC/SC status (for successful operations is always 0)
     */
    public abstract SdiResultCode smartPowerOff(EnumSet<SdiEmvCtlsReaderOptions> options);

    /**
     * detect absence of card
     *
     * @param timeout user timeout (seconds)
     * @return Removal status
     */
    public abstract SdiResultCode cardRemoval(long timeout);

    /**
     * transmit APDU as is as defined by
     * contact smart card API
     *
     * @param transmitData data to transmit
     */
    public abstract SdiBinaryResponse transparentCommand(byte[] transmitData);

    /**
     * transparent APDU end-to-end PC/SC API
     * set previous command response status word
     *
     * @param inData data to send to card
     */
    public abstract SdiResultCode transparentSend(byte[] inData);

    /**
     * transparent APDU end-to-end PC/SC API
     * get previous command response data
     */
    public abstract SdiBinaryResponse transparentReceive();

    /**
     * Java side of a native object; calls are forwarded to native code
     */
    private static final class CppProxy extends SdiSmartCardCtls {
        /**
         * Once-only guard: whichever of destroy or finalize sets it first calls nativeDestroy, and
         * every later call does nothing.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        /**
         * A zero handle fails fast here, so each forwarded call below carries a nonzero nativeRef.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef == 0L) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy() {
            if (!destroyed.getAndSet(true)) {
                nativeDestroy(nativeRef);
            }
        }

        @Override
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public SdiBinaryResponse smartReset(EnumSet<SdiEmvCtlsReaderOptions> options) {
            return native_smartReset(nativeRef, options);
        }

        @Override
        public SdiResultCode smartPowerOff(EnumSet<SdiEmvCtlsReaderOptions> options) {
            return native_smartPowerOff(nativeRef, options);
        }

        @Override
        public SdiResultCode cardRemoval(long timeout) {
            return native_cardRemoval(nativeRef, timeout);
        }

        @Override
        public SdiBinaryResponse transparentCommand(byte[] transmitData) {
            return native_transparentCommand(nativeRef, transmitData);
        }

        @Override
        public SdiResultCode transparentSend(byte[] inData) {
            return native_transparentSend(nativeRef, inData);
        }

        @Override
        public SdiBinaryResponse transparentReceive() {
            return native_transparentReceive(nativeRef);
        }

        /**
         * Native methods link by name and parameter signature; renaming one breaks the link at run
         * time with UnsatisfiedLinkError.
         */
        private native void nativeDestroy(long nativeRef);

        private native SdiResultCode native_cardRemoval(long nativeRef, long timeout);

        private native SdiResultCode native_smartPowerOff(long nativeRef, EnumSet<SdiEmvCtlsReaderOptions> options);

        private native SdiBinaryResponse native_smartReset(long nativeRef, EnumSet<SdiEmvCtlsReaderOptions> options);

        private native SdiBinaryResponse native_transparentCommand(long nativeRef, byte[] transmitData);

        private native SdiBinaryResponse native_transparentReceive(long nativeRef);

        private native SdiResultCode native_transparentSend(long nativeRef, byte[] inData);
    }

}
