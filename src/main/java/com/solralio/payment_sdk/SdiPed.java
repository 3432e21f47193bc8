package com.solralio.payment_sdk;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Parameters typed Integer or Boolean accept null, while setPinTimeout takes a primitive int that
 * cannot be null.
 */
public abstract class SdiPed {

    /**
     * start PIN request (show PIN)
     * @param offline  true/false
     * @param minpin minimum pin digits
     * @param maxpin maximum pin digits
     * @param timeout timeout value
     * @param language language for cardholder
     */
    public abstract SdiResultCode getPIN(Boolean offline, Integer minpin, Integer maxpin, Integer timeout, SdiLanguage language);

    /**
     * start PIN request (show PIN) , with touch screen
     * @param buttons  array of touch buttons
     * @param offline  true/false
     * @param minpin minimum pin digits
     * @param maxpin maximum pin digits
     * @param timeout timeout value
     * @param echo    echo mode
     * @param language language for cardholder
     */
    public abstract SdiResultCode getPinTouchButtons(ArrayList<SdiTouchButton> buttons, Boolean offline, Integer minpin, Integer maxpin, Integer timeout, Integer echo, SdiLanguage language);

    /**
     * set global pin timeout used when PIN entry timeout is not set
     * separately in startPin
     * @param timeout timeout to use if not specified separately
     */
    public abstract SdiResultCode setPinTimeout(int timeout);

    /**
     * start PIN entry
     */
    public abstract SdiResultCode startPin(ArrayList<SdiTouchButton> buttons,
                                           Integer minpin, Integer maxpin,
                                           Integer timeout, Integer echo,
                                           Boolean offlinepin, Boolean localpin);
    /**
     * poll state of ongoing PIN entry
     */
    public abstract SdiPollPinRsp pollPin();

    /**
     * stopPin can be used to cancel ongoing PIN entry
     */
    public abstract SdiResultCode stopPin();

    /**
     * setPinInputParameter can be used to turn on/off key clicking
     */
    public abstract SdiResultCode setPinInputParameter(Boolean keyclick);

    /**
     * Java side of a native object; calls are forwarded to native code
     */
    private static final class CppProxy extends SdiPed {
        /**
         * This flag makes nativeDestroy run at most once, even when an explicit destroy and the
         * finalizer run on different threads.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        /**
         * It is private, so new from other classes cannot reach it. A zero handle is refused at
         * once, so no method below ever forwards a zero nativeRef.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef == 0L) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        /**
         * getAndSet returns the old value, so only the first caller sees false and releases the
         * native object. Later calls return without effect.
         */
        public void _djinni_private_destroy() {
            if (!destroyed.getAndSet(true)) {
                nativeDestroy(nativeRef);
            }
        }

        @Override
        protected void finalize() throws Throwable {
            // The native object is released first; if nativeDestroy throws, super.finalize is
            // skipped.
            _djinni_private_destroy();
            super.finalize();
        }

        /**
         * Every override below passes nativeRef and its arguments unchanged to the matching native
         * method, with no checks on the Java side.
         */
        @Override
        public SdiResultCode getPinTouchButtons(ArrayList<SdiTouchButton> buttons, Boolean offline, Integer minpin,
                Integer maxpin, Integer timeout, Integer echo, SdiLanguage language) {
            return native_getPinTouchButtons(nativeRef, buttons, offline, minpin, maxpin, timeout, echo, language);
        }

        @Override
        public SdiResultCode getPIN(Boolean offline, Integer minpin, Integer maxpin, Integer timeout,
                SdiLanguage language) {
            return native_getPIN(nativeRef, offline, minpin, maxpin, timeout, language);
        }

        @Override
        public SdiResultCode setPinTimeout(int timeout) {
            return native_setPinTimeout(nativeRef, timeout);
        }

        @Override
        public SdiResultCode startPin(ArrayList<SdiTouchButton> buttons, Integer minpin, Integer maxpin,
                Integer timeout, Integer echo, Boolean offlinepin, Boolean localpin) {
            return native_startPin(nativeRef, buttons, minpin, maxpin, timeout, echo, offlinepin, localpin);
        }

        @Override
        public SdiPollPinRsp pollPin() {
            return native_pollPin(nativeRef);
        }

        @Override
        public SdiResultCode stopPin() {
            return native_stopPin(nativeRef);
        }

        @Override
        public SdiResultCode setPinInputParameter(Boolean keyclick) {
            return native_setPinInputParameter(nativeRef, keyclick);
        }

        /**
         * Native methods link by name and parameter signature, so renaming one or changing its
         * parameters leaves the call unresolved at run time with UnsatisfiedLinkError.
         */
        private native void nativeDestroy(long nativeRef);

        private native SdiResultCode native_getPIN(long nativeRef, Boolean offline, Integer minpin, Integer maxpin,
                Integer timeout, SdiLanguage language);

        private native SdiResultCode native_getPinTouchButtons(long nativeRef, ArrayList<SdiTouchButton> buttons,
                Boolean offline, Integer minpin, Integer maxpin, Integer timeout, Integer echo, SdiLanguage language);

        private native SdiPollPinRsp native_pollPin(long nativeRef);

        private native SdiResultCode native_setPinInputParameter(long nativeRef, Boolean keyclick);

        private native SdiResultCode native_setPinTimeout(long nativeRef, int timeout);

        private native SdiResultCode native_startPin(long nativeRef, ArrayList<SdiTouchButton> buttons, Integer minpin,
                Integer maxpin, Integer timeout, Integer echo, Boolean offlinepin, Boolean localpin);

        private native SdiResultCode native_stopPin(long nativeRef);
    }

}
