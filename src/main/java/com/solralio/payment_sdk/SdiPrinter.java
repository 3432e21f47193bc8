package com.solralio.payment_sdk;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * object associated with SdiPlugin specifically for retrieving
 * printer plugin
 */
public abstract class SdiPrinter {
    /**
     * @param property printer string property to change
     * @param value new string value
     */
    public abstract SdiResultCode setPropertyString(SdiPrinterPropertyString property, String value);
    
    /**
     * @param property printer int property to change
     * @param value new int value
     */
    public abstract SdiResultCode setPropertyInt(SdiPrinterPropertyInt property, int value);
    
    /**
     * @param property printer string property to get
     * @return printer specific string property response
     */
    public abstract SdiStringResponse getPropertyString(SdiPrinterPropertyString property);
    
    /**
     * @param property printer int property to get
     * @return printer specific int property response
     */
    public abstract SdiIntegerResponse getPropertyInt(SdiPrinterPropertyInt property);

    /**
     * print HTML
     * @param fileName file name (can be relative)
     * @param printAll true if whole file should be printed
     * @return command status
     */
    public abstract SdiResultCode printHTML(String fileName, Boolean printAll);

    /**
     * print bitmap
     * @param bpp bitmap bits per pixel
     * @param invert bit value of black
     * @param image raw bitmap itself
     * @return command result status
     */
    public abstract SdiResultCode printBitmap(int bpp, int invert, byte[] image);

    /**
     * Java side of a native object; calls are forwarded to native code
     */
    private static final class CppProxy extends SdiPrinter {
        /**
         * This flag is shared by _djinni_private_destroy and finalize; whichever sets it first is
         * the only one to call nativeDestroy.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        /**
         * A zero handle is rejected here, so every forwarded call below carries a nonzero
         * nativeRef.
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
            // The native object is released before super.finalize; if nativeDestroy throws, the
            // superclass finalizer is skipped.
            _djinni_private_destroy();
            super.finalize();
        }

        /**
         * value reaches native code as given; a null String is not caught on the Java side.
         */
        @Override
        public SdiResultCode setPropertyString(SdiPrinterPropertyString property, String value) {
            return native_setPropertyString(nativeRef, property, value);
        }

        /**
         * Only int-typed properties come through here and string-typed ones use setPropertyString.
         * The two enum types keep the paths apart at compile time.
         */
        @Override
        public SdiResultCode setPropertyInt(SdiPrinterPropertyInt property, int value) {
            return native_setPropertyInt(nativeRef, property, value);
        }

        @Override
        public SdiStringResponse getPropertyString(SdiPrinterPropertyString property) {
            return native_getPropertyString(nativeRef, property);
        }

        @Override
        public SdiIntegerResponse getPropertyInt(SdiPrinterPropertyInt property) {
            return native_getPropertyInt(nativeRef, property);
        }

        /**
         * printAll is a boxed Boolean and may be null. fileName is forwarded without being
         * resolved against any directory in Java.
         */
        @Override
        public SdiResultCode printHTML(String fileName, Boolean printAll) {
            return native_printHTML(nativeRef, fileName, printAll);
        }

        /**
         * bpp and invert are not range-checked in Java, and the image length is never compared
         * with bpp before the array is handed on.
         */
        @Override
        public SdiResultCode printBitmap(int bpp, int invert, byte[] image) {
            return native_printBitmap(nativeRef, bpp, invert, image);
        }

        /**
         * Native methods link by name and parameter signature; renaming one breaks the link at run
         * time.
         */
        private native void nativeDestroy(long nativeRef);

        private native SdiIntegerResponse native_getPropertyInt(long nativeRef, SdiPrinterPropertyInt property);

        private native SdiStringResponse native_getPropertyString(long nativeRef, SdiPrinterPropertyString property);

        private native SdiResultCode native_printBitmap(long nativeRef, int bpp, int invert, byte[] image);

        private native SdiResultCode native_printHTML(long nativeRef, String fileName, Boolean printAll);

        private native SdiResultCode native_setPropertyInt(long nativeRef, SdiPrinterPropertyInt property, int value);

        private native SdiResultCode native_setPropertyString(long nativeRef, SdiPrinterPropertyString property,
                String value);
    }

}
