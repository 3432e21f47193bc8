/*
 * Exposes a transaction response as an abstract pair of getters for a result code and a
 * transaction. A private proxy implements both getters: it holds a native handle and forwards each
 * call to a native method. The handle is released once, either by an explicit destroy call or when
 * the object is finalized.
 */
package com.solralio.payment_sdk;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class definition for a transaction response
 */
public abstract class SdiEmvTxnResponse {
    public abstract SdiResultCode getResult();

    public abstract SdiEmvTxn getTxn();

    private static final class CppProxy extends SdiEmvTxnResponse
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected at construction, so every live proxy carries a nonzero
            // nativeRef.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public SdiResultCode getResult()
        {
            return native_getResult(this.nativeRef);
        }
        private native SdiResultCode native_getResult(long _nativeRef);

        @Override
        public SdiEmvTxn getTxn()
        {
            return native_getTxn(this.nativeRef);
        }
        private native SdiEmvTxn native_getTxn(long _nativeRef);
    }
}
