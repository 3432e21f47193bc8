/*
 * Abstract response that exposes a result code and an SdiEmvConf. The private CppProxy implements
 * it over a native handle: each getter fetches its value from native code on every call, and
 * nothing is cached in Java. The native object is released once through the same atomic-flag
 * pattern used by the other proxies, either explicitly or on finalization.
 */
package com.solralio.payment_sdk;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SdiEmvConfResponse {
    
    public abstract @NonNull SdiResultCode getResult();
    
    public abstract @NonNull SdiEmvConf getEmv();
    
    private static final class CppProxy extends SdiEmvConfResponse {

        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // Rejecting zero means no getter can ever query a zero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy() {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public @NonNull SdiResultCode getResult() {
            // Nothing is cached, so each call crosses into native code again and returns whatever
            // the native side holds at that moment.
            return native_getResult(this.nativeRef);
        }
        private native SdiResultCode native_getResult(long _nativeRef);

        @Override
        public @NonNull SdiEmvConf getEmv() {
            return native_getEmv(this.nativeRef);
        }
        private native SdiEmvConf native_getEmv(long _nativeRef);
    }
}
