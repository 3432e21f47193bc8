/*
 * Exposes basic contactless operations as abstract methods: opening the reader, switching the
 * field, polling for cards including FeliCa, Mifare block access, FeliCa exchange, and version and
 * init calls. A private proxy holds a native handle and forwards each call with it to a matching
 * native method, returning the native result unchanged. The Java layer tracks no reader state and
 * enforces no order between open, field, polling and close calls. The handle is freed once,
 * through an explicit destroy or through finalization.
 */
package com.solralio.payment_sdk;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * NFC (Near field communication) interface
 * These are only basic functions for contactless cards. For more advanced usage, refer to the SmartCard and SmartCardOption sections of the interface.
 */
public abstract class SdiNfc {

    /* Polling control methods */
    public abstract SdiResultCode configInit();

    /**
     * felicaPolling mixes widths: systemCode and timeoutMs are long, numSlots is int, and timeSlot
     * and controlCmd are short. Java has no unsigned types, so each value crosses to native code
     * as a signed number of its width.
     */
    public abstract SdiNfcFelicaPollResponse felicaPolling(long systemCode, long timeoutMs, int numSlots, short timeSlot, short controlCmd);

    /**
     * fieldPollingExt takes the same parameters as fieldPolling but returns SdiNfcPollExtResponse
     * instead of SdiNfcPollResponse.
     */
    public abstract SdiNfcPollExtResponse fieldPollingExt(EnumSet<SdiNfcPollingBitmap> bitmap, long timeoutMs, byte[] data);

    public abstract SdiBinaryResponse ping();

    /**
     * open and close, like fieldOn and fieldOff, are separate forwarding calls with no Java-side
     * pairing, so any call order reaches native code as issued.
     */
    public abstract SdiResultCode open();

    public abstract SdiResultCode close();

    public abstract SdiResultCode fieldOn();

    public abstract SdiResultCode fieldOff();

    public abstract SdiNfcPollResponse fieldPolling(EnumSet<SdiNfcPollingBitmap> bitmap, long timeoutMs, byte[] data);

    /**
     * fieldCancelPolling is a separate call; the proxy adds no locking or thread checks around it
     * or around the polling methods.
     */
    public abstract SdiResultCode fieldCancelPolling();

    public abstract SdiResultCode fieldActivation(long timeoutMs, byte[] data);

    /* Mifare/Iso14443 control methods */
    public abstract SdiResultCode mifareAuthenticate(short sector, short block, byte[] data);

    /**
     * Mifare calls address data by sector and block as Java shorts, each in the range -32768 to
     * 32767, and no range check is made before forwarding.
     */
    public abstract SdiBinaryResponse mifareRead(short sector, short block, short type);

    public abstract SdiResultCode mifareWrite(short sector, short block, short type, byte[] data);

    /**
     * mifareIncrement and mifareDecrement take only sector and block; the Java side has no amount
     * parameter.
     */
    public abstract SdiResultCode mifareIncrement(short sector, short block);

    public abstract SdiResultCode mifareDecrement(short sector, short block);

    /**
     * ftechBaud passes the baud rate as a short, so a value above 32767 cannot be expressed in
     * this parameter.
     */
    public abstract SdiResultCode ftechBaud(short baudrate);

    public abstract SdiBinaryResponse felicaSendReceive(long timeoutMs, byte[] data);

    /* Utility functions */

    public abstract SdiStringResponse getVersion();

    /**
     * init takes a short mode and is separate from configInit, which takes no arguments.
     */
    public abstract SdiResultCode init(short mode);

    private static final class CppProxy extends SdiNfc
    {
        /**
         * Handle of the native NFC object; every proxy method passes it as the first native
         * argument.
         */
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
            // Only the first caller to flip the flag, whether an explicit destroy or finalize,
            // frees the native object.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public SdiBinaryResponse ping()
        {
            return native_ping(this.nativeRef);
        }
        private native SdiBinaryResponse native_ping(long _nativeRef);

        @Override
        public SdiResultCode open()
        {
            return native_open(this.nativeRef);
        }
        private native SdiResultCode native_open(long _nativeRef);

        @Override
        public SdiResultCode close()
        {
            return native_close(this.nativeRef);
        }
        private native SdiResultCode native_close(long _nativeRef);

        @Override
        public SdiResultCode fieldOn()
        {
            return native_fieldOn(this.nativeRef);
        }
        private native SdiResultCode native_fieldOn(long _nativeRef);

        @Override
        public SdiResultCode fieldOff()
        {
            return native_fieldOff(this.nativeRef);
        }
        private native SdiResultCode native_fieldOff(long _nativeRef);

        @Override
        public SdiNfcPollResponse fieldPolling(EnumSet<SdiNfcPollingBitmap> bitmap, long timeoutMs, byte[] data)
        {
            // The bitmap EnumSet, the timeout and the data array pass through as given; a null
            // array or an empty set is not checked here.
            return native_fieldPolling(this.nativeRef, bitmap, timeoutMs, data);
        }
        private native SdiNfcPollResponse native_fieldPolling(long _nativeRef, EnumSet<SdiNfcPollingBitmap> bitmap, long timeoutMs, byte[] data);

        @Override
        public SdiResultCode fieldCancelPolling()
        {
            return native_fieldCancelPolling(this.nativeRef);
        }
        private native SdiResultCode native_fieldCancelPolling(long _nativeRef);

        @Override
        public SdiResultCode fieldActivation(long timeoutMs, byte[] data)
        {
            // Activation takes a timeout and a data array but, unlike polling, no bitmap.
            return native_fieldActivation(this.nativeRef, timeoutMs, data);
        }
        private native SdiResultCode native_fieldActivation(long _nativeRef, long timeoutMs, byte[] data);

        @Override
        public SdiResultCode ftechBaud(short baudrate)
        {
            return native_ftechBaud(this.nativeRef, baudrate);
        }
        private native SdiResultCode native_ftechBaud(long _nativeRef, short baudrate);

        @Override
        public SdiResultCode mifareAuthenticate(short sector, short block, byte[] data)
        {
            return native_mifareAuthenticate(this.nativeRef, sector, block, data);
        }
        private native SdiResultCode native_mifareAuthenticate(long _nativeRef, short sector, short block, byte[] data);

        @Override
        public SdiBinaryResponse mifareRead(short sector, short block, short type)
        {
            return native_mifareRead(this.nativeRef, sector, block, type);
        }
        private native SdiBinaryResponse native_mifareRead(long _nativeRef, short sector, short block, short type);

        @Override
        public SdiResultCode mifareWrite(short sector, short block, short type, byte[] data)
        {
            return native_mifareWrite(this.nativeRef, sector, block, type, data);
        }
        private native SdiResultCode native_mifareWrite(long _nativeRef, short sector, short block, short type, byte[] data);

        @Override
        public SdiResultCode mifareIncrement(short sector, short block)
        {
            return native_mifareIncrement(this.nativeRef, sector, block);
        }
        private native SdiResultCode native_mifareIncrement(long _nativeRef, short sector, short block);

        @Override
        public SdiResultCode mifareDecrement(short sector, short block)
        {
            return native_mifareDecrement(this.nativeRef, sector, block);
        }
        private native SdiResultCode native_mifareDecrement(long _nativeRef, short sector, short block);

        @Override
        public SdiBinaryResponse felicaSendReceive(long timeoutMs, byte[] data)
        {
            // The raw data array and the timeout go straight to native code, and the native
            // SdiBinaryResponse comes back unchanged.
            return native_felicaSendReceive(this.nativeRef, timeoutMs, data);
        }
        private native SdiBinaryResponse native_felicaSendReceive(long _nativeRef, long timeoutMs, byte[] data);

        @Override
        public SdiResultCode init(short mode)
        {
            return native_init(this.nativeRef, mode);
        }
        private native SdiResultCode native_init(long _nativeRef, short mode);

        @Override
        public SdiStringResponse getVersion()
        {
            return native_getVersion(this.nativeRef);
        }
        private native SdiStringResponse native_getVersion(long _nativeRef);

        @Override
        public SdiResultCode configInit()
        {
            return native_configInit(this.nativeRef);
        }
        private native SdiResultCode native_configInit(long _nativeRef);

        @Override
        public SdiNfcPollExtResponse fieldPollingExt(EnumSet<SdiNfcPollingBitmap> bitmap, long timeoutMs, byte[] data)
        {
            return native_fieldPollingExt(this.nativeRef, bitmap, timeoutMs, data);
        }
        private native SdiNfcPollExtResponse native_fieldPollingExt(long _nativeRef, EnumSet<SdiNfcPollingBitmap> bitmap, long timeoutMs, byte[] data);

        @Override
        public SdiNfcFelicaPollResponse felicaPolling(long systemCode, long timeoutMs, int numSlots, short timeSlot, short controlCmd)
        {
            // All five polling parameters are forwarded in declaration order, with the handle
            // first.
            return native_felicaPolling(this.nativeRef, systemCode, timeoutMs, numSlots, timeSlot, controlCmd);
        }
        private native SdiNfcFelicaPollResponse native_felicaPolling(long _nativeRef, long systemCode, long timeoutMs, int numSlots, short timeSlot, short controlCmd);
    }
}
