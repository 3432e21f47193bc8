/*
 * Wraps magstripe reader operations behind an abstract class: reading tracks, card-data entry with
 * a list of touch buttons, option setting and LED control. A private proxy forwards each call,
 * together with a native handle, to native code. The native object is freed at most once, through
 * an explicit destroy or through finalization.
 */
package com.solralio.payment_sdk;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Interface to MSR (magstripe reader)
 */
public abstract class SdiMsr {
    public abstract SdiMsrReadResponse read(byte tracks);

    public abstract SdiStringResponse cardDataEntry(ArrayList<SdiTouchButton> button_array);

    public abstract SdiResultCode setOptions(EnumSet<SdiMsrOptions> sdiMsrOptions);

    /**
     * led takes three separate sets of LED states plus a duration in milliseconds as a long; all
     * four reach native code unchanged.
     */
    public abstract SdiResultCode led(EnumSet<SdiMsrLedState> ledStates, EnumSet<SdiMsrLedState> ledStates1, EnumSet<SdiMsrLedState> ledStates2, long msTime);

    private static final class CppProxy extends SdiMsr
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // The atomic swap lets only the first destroy call, whether explicit or from finalize,
            // free the native reader object.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public SdiMsrReadResponse read(byte tracks)
        {
            return native_read(this.nativeRef, tracks);
        }
        private native SdiMsrReadResponse native_read(long _nativeRef, byte tracks);

        @Override
        public SdiStringResponse cardDataEntry(ArrayList<SdiTouchButton> button_array)
        {
            // The proxy passes the caller's list object itself, without copying it, to
            // native_cardDataEntry.
            return native_cardDataEntry(this.nativeRef, button_array);
        }
        private native SdiStringResponse native_cardDataEntry(long _nativeRef, ArrayList<SdiTouchButton> button_array);

        @Override
        public SdiResultCode setOptions(EnumSet<SdiMsrOptions> sdiMsrOptions)
        {
            // Options arrive as an EnumSet, and an empty set is forwarded like any other.
            return native_setOptions(this.nativeRef, sdiMsrOptions);
        }
        private native SdiResultCode native_setOptions(long _nativeRef, EnumSet<SdiMsrOptions> sdiMsrOptions);

        @Override
        public SdiResultCode led(EnumSet<SdiMsrLedState> ledStates, EnumSet<SdiMsrLedState> ledStates1, EnumSet<SdiMsrLedState> ledStates2, long msTime)
        {
            return native_led(this.nativeRef, ledStates, ledStates1, ledStates2, msTime);
        }
        private native SdiResultCode native_led(long _nativeRef, EnumSet<SdiMsrLedState> ledStates, EnumSet<SdiMsrLedState> ledStates1, EnumSet<SdiMsrLedState> ledStates2, long msTime);
    }
}
