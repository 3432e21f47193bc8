package com.solralio.payment_sdk;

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
public abstract class SdiSmartCardCt {

    /**
     * detect contact smart card, formatted as described
     * in SDI_SMART_MSGOP_GETDATA commentary
     *
     * @param timeout timeout value
     * @return Smart card status
     */
    public abstract SdiIntegerResponse smartDetect(int timeout);

    /**
     * activate card
     *
     * @return TLV tree object (see documentation for details)
     */
    public abstract SdiBinaryResponse activate();

    /**
     * deactivate card (also powers off exterior contactless pad)
     *
     * @return result of command
     */
    public abstract SdiResultCode deactivate();

    /**
     * get offline pin status
     */
    public abstract SdiIntegerResponse sendOfflinePIN();

    /**
     * specify state of external contactless EMV LED
     */
    public abstract SdiResultCode emvCtLED(boolean on);

    /**
     * Java side of a native object; calls are forwarded to native code
     */
    private static final class CppProxy extends SdiSmartCardCt {
        /**
         * Once-only guard: the first of _djinni_private_destroy or finalize to set it calls
         * nativeDestroy. Any later call, from any thread, finds true and does nothing.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        /**
         * It is private, so new from other classes cannot reach it. A zero handle fails fast with
         * RuntimeException rather than being stored.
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
            // Release comes before super.finalize; if nativeDestroy throws, the superclass
            // finalizer is skipped.
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public SdiIntegerResponse smartDetect(int timeout) {
            return native_smartDetect(nativeRef, timeout);
        }

        @Override
        public SdiBinaryResponse activate() {
            return native_activate(nativeRef);
        }

        @Override
        public SdiResultCode deactivate() {
            return native_deactivate(nativeRef);
        }

        @Override
        public SdiIntegerResponse sendOfflinePIN() {
            return native_sendOfflinePIN(nativeRef);
        }

        @Override
        public SdiResultCode emvCtLED(boolean on) {
            return native_emvCtLED(nativeRef, on);
        }

        /**
         * Native methods link by name and parameter signature; renaming one or changing its
         * parameters breaks the link at run time.
         */
        private native void nativeDestroy(long nativeRef);

        private native SdiBinaryResponse native_activate(long nativeRef);

        private native SdiResultCode native_deactivate(long nativeRef);

        private native SdiResultCode native_emvCtLED(long nativeRef, boolean on);

        private native SdiIntegerResponse native_sendOfflinePIN(long nativeRef);

        private native SdiIntegerResponse native_smartDetect(long nativeRef, int timeout);
    }
}
