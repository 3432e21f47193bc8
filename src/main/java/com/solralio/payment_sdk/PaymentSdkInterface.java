/*
 * Abstract Java face of a native payment SDK. Its static factory, version and log configuration
 * methods forward to native static methods of the private CppProxy. CppProxy is the only
 * implementation in this file; each of its instance methods passes its stored native handle to a
 * matching private native method, so the behaviour lives in native code. The initialize variants
 * take a CommerceListener2 plus configuration from defaults, a file, a string map, or a map with a
 * ConnectionInterface. tearDown is a native call separate from freeing the handle, which happens
 * once through _djinni_private_destroy or finalization.
 */
package com.solralio.payment_sdk;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PaymentSdkInterface {
    public abstract void initialize(CommerceListener2 listener);

    public abstract void initializeFromFile(CommerceListener2 listener, String filename);

    public abstract void initializeFromValues(CommerceListener2 listener, HashMap<String, String> config_info);

    public abstract void initializeWithConnection(CommerceListener2 listener, HashMap<String, String> config_info, ConnectionInterface connection_interface);

    public abstract void displayConfiguration(CommerceListener2 listener);

    public abstract void addListener(CommerceListener2 listener);

    public abstract void removeListener(CommerceListener2 listener);

    public abstract PsdkDeviceInformation getDeviceInformation();

    public abstract void tearDown();

    public abstract AccessibilityManager getAccessibilityManager();

    public abstract SdiManager getSdiManager();

    public abstract void UseDevice(PsdkDeviceInformation deviceinformation, boolean isUse);

    /**
     * Returns whatever object the native factory builds for the given platform context.
     */
    public static PaymentSdkInterface create(PlatformContextInterface platform_context) {
        return CppProxy.create(platform_context);
    }

    public static String getVersion() {
        return CppProxy.getVersion();
    }

    /**
     * Size limits are passed through unchanged, and the boolean success value comes from the
     * native side.
     */
    public static boolean configureLogFile(String file, long file_size_max) {
        return CppProxy.configureLogFile(file, file_size_max);
    }

    public static boolean configureLogFileWithRotation(String file, long file_size_max, long file_rotate_max) {
        return CppProxy.configureLogFileWithRotation(file, file_size_max, file_rotate_max);
    }

    public static void configureLogLevel(PsdkLogLevel level) {
        CppProxy.configureLogLevel(level);
    }

    /**
     * Wraps one native object handle; each override is a one-line pass-through adding no checks of
     * its own.
     */
    private static final class CppProxy extends PaymentSdkInterface {
        /**
         * Opaque native handle, fixed at construction and passed as the first argument to every
         * per-instance native call.
         */
        private final long nativeRef;
        /**
         * Ensures the native object is freed at most once, whether destruction comes from an
         * explicit call, from the finalizer, or from several threads.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero handle is rejected, so no proxy exists without a native object behind it.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        public void _djinni_private_destroy() {
            // getAndSet returns the previous value atomically: the first caller sees false and
            // frees the object, and every later caller sees true and skips.
            if (!destroyed.getAndSet(true)) {
                nativeDestroy(this.nativeRef);
            }
        }

        /**
         * Runs when the garbage collector reclaims the proxy, so native memory is freed even
         * without an explicit destroy; after one, the flag makes this a no-op.
         */
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        /**
         * Static natives take no handle and act on the native library as a whole.
         */
        public static native PaymentSdkInterface create(PlatformContextInterface platform_context);

        public static native boolean configureLogFile(String file, long file_size_max);

        public static native boolean configureLogFileWithRotation(String file, long file_size_max, long file_rotate_max);

        public static native void configureLogLevel(PsdkLogLevel level);

        public static native String getVersion();

        @Override
        public void initialize(CommerceListener2 listener) {
            native_initialize(this.nativeRef, listener);
        }
        private native void native_initialize(long _nativeRef, CommerceListener2 listener);

        @Override
        public void initializeFromFile(CommerceListener2 listener, String filename) {
            native_initializeFromFile(this.nativeRef, listener, filename);
        }
        private native void native_initializeFromFile(long _nativeRef, CommerceListener2 listener, String filename);

        @Override
        public void initializeFromValues(CommerceListener2 listener, HashMap<String, String> config_info) {
            native_initializeFromValues(this.nativeRef, listener, config_info);
        }
        private native void native_initializeFromValues(long _nativeRef, CommerceListener2 listener, HashMap<String, String> config_info);

        @Override
        public void initializeWithConnection(CommerceListener2 listener, HashMap<String, String> config_info, ConnectionInterface connection_interface) {
            native_initializeWithConnection(this.nativeRef, listener, config_info, connection_interface);
        }
        private native void native_initializeWithConnection(long _nativeRef, CommerceListener2 listener, HashMap<String, String> config_info, ConnectionInterface connection_interface);

        @Override
        public void displayConfiguration(CommerceListener2 listener) {
            native_displayConfiguration(this.nativeRef, listener);
        }
        private native void native_displayConfiguration(long _nativeRef, CommerceListener2 listener);

        @Override
        public void addListener(CommerceListener2 listener) {
            native_addListener(this.nativeRef, listener);
        }
        private native void native_addListener(long _nativeRef, CommerceListener2 listener);

        @Override
        public void removeListener(CommerceListener2 listener) {
            native_removeListener(this.nativeRef, listener);
        }
        private native void native_removeListener(long _nativeRef, CommerceListener2 listener);

        @Override
        public PsdkDeviceInformation getDeviceInformation() {
            return native_getDeviceInformation(this.nativeRef);
        }
        private native PsdkDeviceInformation native_getDeviceInformation(long _nativeRef);

        @Override
        public void tearDown() {
            // Does not touch the destroyed flag, so the handle stays allocated until
            // _djinni_private_destroy or finalization.
            native_tearDown(this.nativeRef);
        }
        private native void native_tearDown(long _nativeRef);

        @Override
        public AccessibilityManager getAccessibilityManager() {
            return native_getAccessibilityManager(this.nativeRef);
        }
        private native AccessibilityManager native_getAccessibilityManager(long _nativeRef);

        @Override
        public SdiManager getSdiManager() {
            return native_getSdiManager(this.nativeRef);
        }
        private native SdiManager native_getSdiManager(long _nativeRef);

        @Override
        public void UseDevice(PsdkDeviceInformation deviceinformation, boolean isUse) {
            // The device information and isUse flag are passed unchanged to native code.
            native_UseDevice(this.nativeRef, deviceinformation, isUse);
        }
        private native void native_UseDevice(long _nativeRef, PsdkDeviceInformation deviceinformation, boolean isUse);
    }
}
