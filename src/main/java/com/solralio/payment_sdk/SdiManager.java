/*
 * Gives a plugin one entry object from which it reaches each device subsystem, registers event
 * callbacks, and exchanges messages with other plugins or the engine. The abstract methods are
 * implemented by a private proxy that owns a native handle. The proxy forwards every call to a
 * matching native method, passing the handle as the first argument and returning the native result
 * unchanged. The Java side keeps no state beyond the handle and a destroyed flag, and it checks no
 * order between calls.
 */
package com.solralio.payment_sdk;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base "manager" class passed to SDI plugins to initiate calls to the SDI framework.
 */
public abstract class SdiManager {
    /**
     * Each subsystem getter returns whatever object the native side supplies; the proxy caches
     * nothing, so repeated calls all reach native code.
     */
    public abstract SdiSystem getSystem();

    public abstract SdiMsr getMsr();

    public abstract SdiCrypto getCrypto();

    public abstract SdiEmvCt getEmvCt();

    public abstract SdiEmvCtls getEmvCtls();

    public abstract SdiSmartCardCt getSmartCardCt();

    public abstract SdiSmartCardCtls getSmartCardCtls();

    public abstract SdiPed getPed();

    public abstract SdiCardDetect getCardDetect();

    public abstract SdiPrinter getPrinter();

    public abstract SdiPlugin getPlugin();

    public abstract SdiData getData();

    public abstract SdiVas getVas();

    public abstract SdiVcl getVcl();

    public abstract SdiNfc getNfc();

    public abstract SdiDisplay getDisplay();

    /**
     * Each callback setter hands the object to the native layer in one call; the Java side keeps
     * no reference to it and does not check it for null before passing it on.
     */
    public abstract void setStatusCallback(SdiStatusCallback cb);

    public abstract void setControlCallback(SdiControlCallback cb);

    public abstract void setEmvCallback(SdiEmvCallback cb);

    public abstract void setNotifyCallback(SdiNotifyCallback cb);

    public abstract void setNavigatorCallback(SdiNavigatorCallback cb);

    public abstract void setCardDetectCallback(SdiCardDetectCallback cb);

    public abstract void setAsyncCardDetectCallback(SdiAsyncCardDetectCallback cb);

    /**
     * Sends a message to another plugin or the engine
     * @param msgId message id
     * @param target target of the message (ownId or 0)
     * @param payload message payload
     * @return transaction number
     */
    public abstract int sendMessage(int msgId, Integer target, byte[] payload);

    /**
     * Receives messages addressed to this plugin
     * @return received messages
     */
    public abstract SdiReceivedMessage receiveMessage();

    /**
     * Sends a reply to a received message
     * @param transactionNumber transaction number (from sendMessage)
     * @param payload message payload
     * @return CallResult enum value
     */
    public abstract int sendReply(int transactionNumber, byte[] payload);

    /**
     * Proxy binding the abstract manager to one native object identified by nativeRef.
     */
    private static final class CppProxy extends SdiManager
    {
        private final long nativeRef;
        /**
         * Flag that lets nativeDestroy run at most once per proxy.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle fails fast here, before any native call could receive it.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * Native counterpart that frees the object behind the handle; within this class it is
         * called only from _djinni_private_destroy.
         */
        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet reads and sets the flag atomically. If an explicit destroy and finalize,
            // or two threads, call this together, only the first caller sees false and frees the
            // native object.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // When the garbage collector finalizes a proxy that was never destroyed explicitly,
            // this releases the native object. If it was destroyed already, the flag turns this
            // call into a no-op.
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public SdiSystem getSystem()
        {
            // Like every getter below, this only forwards to native code with the stored handle
            // and returns its result unchanged.
            return native_getSystem(this.nativeRef);
        }
        private native SdiSystem native_getSystem(long _nativeRef);

        @Override
        public SdiMsr getMsr()
        {
            return native_getMsr(this.nativeRef);
        }
        private native SdiMsr native_getMsr(long _nativeRef);

        @Override
        public SdiCrypto getCrypto()
        {
            return native_getCrypto(this.nativeRef);
        }
        private native SdiCrypto native_getCrypto(long _nativeRef);

        @Override
        public SdiEmvCt getEmvCt()
        {
            return native_getEmvCt(this.nativeRef);
        }
        private native SdiEmvCt native_getEmvCt(long _nativeRef);

        @Override
        public SdiEmvCtls getEmvCtls()
        {
            return native_getEmvCtls(this.nativeRef);
        }
        private native SdiEmvCtls native_getEmvCtls(long _nativeRef);

        @Override
        public SdiSmartCardCt getSmartCardCt()
        {
            return native_getSmartCardCt(this.nativeRef);
        }
        private native SdiSmartCardCt native_getSmartCardCt(long _nativeRef);

        @Override
        public SdiSmartCardCtls getSmartCardCtls()
        {
            return native_getSmartCardCtls(this.nativeRef);
        }
        private native SdiSmartCardCtls native_getSmartCardCtls(long _nativeRef);

        @Override
        public SdiPed getPed()
        {
            return native_getPed(this.nativeRef);
        }
        private native SdiPed native_getPed(long _nativeRef);

        @Override
        public SdiCardDetect getCardDetect()
        {
            return native_getCardDetect(this.nativeRef);
        }
        private native SdiCardDetect native_getCardDetect(long _nativeRef);

        @Override
        public SdiPrinter getPrinter()
        {
            return native_getPrinter(this.nativeRef);
        }
        private native SdiPrinter native_getPrinter(long _nativeRef);

        @Override
        public SdiPlugin getPlugin()
        {
            return native_getPlugin(this.nativeRef);
        }
        private native SdiPlugin native_getPlugin(long _nativeRef);

        @Override
        public SdiData getData()
        {
            return native_getData(this.nativeRef);
        }
        private native SdiData native_getData(long _nativeRef);

        @Override
        public SdiVas getVas()
        {
            return native_getVas(this.nativeRef);
        }
        private native SdiVas native_getVas(long _nativeRef);

        @Override
        public SdiVcl getVcl()
        {
            return native_getVcl(this.nativeRef);
        }
        private native SdiVcl native_getVcl(long _nativeRef);

        @Override
        public SdiNfc getNfc()
        {
            return native_getNfc(this.nativeRef);
        }
        private native SdiNfc native_getNfc(long _nativeRef);

        @Override
        public SdiDisplay getDisplay()
        {
            return native_getDisplay(this.nativeRef);
        }
        private native SdiDisplay native_getDisplay(long _nativeRef);

        @Override
        public void setStatusCallback(SdiStatusCallback cb)
        {
            // Every setter follows the same pattern: the callback goes straight to its native
            // method together with the handle.
            native_setStatusCallback(this.nativeRef, cb);
        }
        private native void native_setStatusCallback(long _nativeRef, SdiStatusCallback cb);

        @Override
        public void setControlCallback(SdiControlCallback cb)
        {
            native_setControlCallback(this.nativeRef, cb);
        }
        private native void native_setControlCallback(long _nativeRef, SdiControlCallback cb);

        @Override
        public void setEmvCallback(SdiEmvCallback cb)
        {
            native_setEmvCallback(this.nativeRef, cb);
        }
        private native void native_setEmvCallback(long _nativeRef, SdiEmvCallback cb);

        @Override
        public void setNotifyCallback(SdiNotifyCallback cb)
        {
            native_setNotifyCallback(this.nativeRef, cb);
        }
        private native void native_setNotifyCallback(long _nativeRef, SdiNotifyCallback cb);

        @Override
        public void setNavigatorCallback(SdiNavigatorCallback cb)
        {
            native_setNavigatorCallback(this.nativeRef, cb);
        }
        private native void native_setNavigatorCallback(long _nativeRef, SdiNavigatorCallback cb);

        @Override
        public void setCardDetectCallback(SdiCardDetectCallback cb)
        {
            native_setCardDetectCallback(this.nativeRef, cb);
        }
        private native void native_setCardDetectCallback(long _nativeRef, SdiCardDetectCallback cb);

        @Override
        public void setAsyncCardDetectCallback(SdiAsyncCardDetectCallback cb)
        {
            // Asynchronous card-detect callbacks have their own setter, separate from
            // setCardDetectCallback, so each one is set independently.
            native_setAsyncCardDetectCallback(this.nativeRef, cb);
        }
        private native void native_setAsyncCardDetectCallback(long _nativeRef, SdiAsyncCardDetectCallback cb);

        @Override
        public int sendMessage(int msgId, Integer target, byte[] payload)
        {
            // target is a boxed Integer, so a null value is passed through to native_sendMessage
            // unchanged, as are msgId and payload. The returned int is the transaction number that
            // sendReply later takes.
            return native_sendMessage(this.nativeRef, msgId, target, payload);
        }
        private native int native_sendMessage(long _nativeRef, int msgId, Integer target, byte[] payload);

        @Override
        public SdiReceivedMessage receiveMessage()
        {
            // Returns the native result directly; no Java-side queue or buffer sits between the
            // caller and the native receive.
            return native_receiveMessage(this.nativeRef);
        }
        private native SdiReceivedMessage native_receiveMessage(long _nativeRef);

        @Override
        public int sendReply(int transactionNumber, byte[] payload)
        {
            // The proxy forwards transactionNumber without checking it against any earlier
            // sendMessage result, and returns the native int as is.
            return native_sendReply(this.nativeRef, transactionNumber, payload);
        }
        private native int native_sendReply(long _nativeRef, int transactionNumber, byte[] payload);
    }
}
