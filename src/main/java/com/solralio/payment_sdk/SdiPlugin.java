/*
 * Defines a plugin command call that takes a command byte, a subcommand byte and a payload. A
 * private proxy forwards each call to a native object identified by a long handle. The handle must
 * be non-zero, and native release runs once, either on an explicit destroy call or at
 * finalization.
 */
package com.solralio.payment_sdk;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SdiPlugin {

    public abstract SdiBinaryResponse pluginCmd(byte cmd, byte subcmd, byte[] transmitData);

    /**
     * Java side of a native object; calls are forwarded to native code
     */
    private static final class CppProxy extends SdiPlugin {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // A zero handle is rejected here, so every forwarding call below can rely on a
            // non-zero nativeRef.
            if (nativeRef == 0L) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy() {
            // getAndSet flips the flag atomically. If explicit destroy and finalize both run, or
            // two threads race, nativeDestroy is still called only once.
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
        public SdiBinaryResponse pluginCmd(byte cmd, byte subcmd, byte[] transmitData) {
            return native_pluginCmd(nativeRef, cmd, subcmd, transmitData);
        }

        private native void nativeDestroy(long nativeRef);

        private native SdiBinaryResponse native_pluginCmd(long nativeRef, byte cmd, byte subcmd, byte[] transmitData);
    }

}
