/*
 * Abstract set of display and input operations, each returning a result code or a typed response
 * object. The only implementation here is the private CppProxy, which holds a native handle and
 * forwards every call unchanged to a matching native method, passing the handle first. Optional
 * values are boxed nullable parameters, so null travels through to native code as an unset option.
 * The native object is released at most once, either through _djinni_private_destroy or on
 * finalization, guarded by an atomic flag.
 */
package com.solralio.payment_sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SdiDisplay {
    
    /**
     * Boxed Integer and Boolean parameters can be null, which the proxy forwards as is, while the
     * primitive options always carry a value.
     */
    public abstract @NonNull SdiResultCode text(
            int options, @NonNull String header, @NonNull String details, @Nullable Integer alignment,
            @Nullable Boolean ppressKey, @Nullable Boolean wwaitKey, @Nullable Integer delay);
    
    public abstract @NonNull SdiStringResponse input(
            @NonNull SdiInputType inputType, @NonNull SdiLanguage language, @Nullable Short mmaxLength,
            @Nullable String prompt, @Nullable Integer timeout, @Nullable Boolean format, @Nullable Integer pprompts);
    
    public abstract @NonNull SdiStringResponse inputTipWithAmount(
            @NonNull SdiLanguage language, int amount, @NonNull SdiCurrency currency, @Nullable Short maxLength,
            @Nullable String prompt, @Nullable Integer timeout, @Nullable Boolean format, @Nullable Integer pprompts);
    
    /**
     * Both items and iindex may be null, and the proxy forwards them without substituting
     * defaults.
     */
    public abstract @NonNull SdiIntegerResponse menu(
            @NonNull String title, @Nullable ArrayList<String> items, @Nullable Integer iindex, 
            @Nullable Boolean ppressKey, @Nullable Integer delay);
    
    public abstract @NonNull SdiResultCode cardRequest(
            short options, short entryModes, int amount, @NonNull SdiCurrency currency,@Nullable Integer timeout);
    
    public abstract @NonNull SdiResultCode idleScreen(@Nullable Integer timeout);
    
    public abstract @NonNull SdiSignatureResponse signatureCapture(
            @NonNull SdiLanguage language, @Nullable Integer width, @Nullable Integer height);
    
    /**
     * mask is a primitive boolean, so unlike most options here it can never be null.
     */
    public abstract @NonNull SdiResultCode leds(boolean mask);
    
    public abstract @NonNull SdiDialogResponse dialog(
            @NonNull String title, @Nullable HashMap<String, String> valuesnull, @NonNull SdiLanguage language,
            @Nullable Boolean pressKey, @Nullable Integer delay);
    
    /**
     * Backs the abstract API with a native object. No method of SdiDisplay calls its private
     * constructor.
     */
    private static final class CppProxy extends SdiDisplay {

        /**
         * Handle to the native object. Every forwarding method passes it as the first argument so
         * the native side knows which object to act on.
         */
        private final long nativeRef;
        /**
         * Becomes true on the first destroy, so the native object is released once even if destroy
         * runs both explicitly and from finalize, or from two threads.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero handle is rejected here, so every proxy that exists holds a non-zero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy() {
            // getAndSet reads the old value and sets true in one atomic step. Only the caller that
            // saw false goes on, so any later call does nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Runs when the garbage collector finalizes the proxy. It releases the native object if no
         * explicit destroy came first, and otherwise the flag makes it a no-op.
         */
        protected void finalize() throws java.lang.Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public @NonNull SdiResultCode text(int options, @NonNull String header, @NonNull String details, @Nullable Integer alignment, @Nullable Boolean ppressKey, @Nullable Boolean wwaitKey, @Nullable Integer delay) {
            // Each override below follows this pattern: it returns whatever the native method
            // yields for this handle, and null boxed arguments pass through unchanged.
            return native_text(this.nativeRef, options, header, details, alignment, ppressKey, wwaitKey, delay);
        }
        /**
         * The body is bound through JNI by class and method name. Renaming this method or the
         * class without renaming the native symbol causes an UnsatisfiedLinkError at call time.
         */
        private native SdiResultCode native_text(long _nativeRef, int options, String header, String details, Integer alignment, Boolean ppressKey, Boolean wwaitKey, Integer delay);

        @Override
        public @NonNull SdiStringResponse input(@NonNull SdiInputType inputType, @NonNull SdiLanguage language, @Nullable Short mmaxLength, @Nullable String prompt, @Nullable Integer timeout, @Nullable Boolean format, @Nullable Integer pprompts) {
            return native_input(this.nativeRef, inputType, language, mmaxLength, prompt, timeout, format, pprompts);
        }
        private native SdiStringResponse native_input(long _nativeRef, SdiInputType inputType, SdiLanguage language, Short mmaxLength, String prompt, Integer timeout, Boolean format, Integer pprompts);

        @Override
        public @NonNull SdiStringResponse inputTipWithAmount(@NonNull SdiLanguage language, int amount, @NonNull SdiCurrency currency, @Nullable Short maxLength, @Nullable String prompt, @Nullable Integer timeout, @Nullable Boolean format, @Nullable Integer pprompts) {
            return native_inputTipWithAmount(this.nativeRef, language, amount, currency, maxLength, prompt, timeout, format, pprompts);
        }
        private native SdiStringResponse native_inputTipWithAmount(long _nativeRef, SdiLanguage language, int amount, SdiCurrency currency, Short maxLength, String prompt, Integer timeout, Boolean format, Integer pprompts);

        @Override
        public @NonNull SdiIntegerResponse menu(@NonNull String title, @Nullable ArrayList<String> items, @Nullable Integer iindex, @Nullable Boolean ppressKey, @Nullable Integer delay) {
            // The items list is handed over as the same reference, together with a possibly null
            // iindex.
            return native_menu(this.nativeRef, title, items, iindex, ppressKey, delay);
        }
        private native SdiIntegerResponse native_menu(long _nativeRef, String title, ArrayList<String> items, Integer iindex, Boolean ppressKey, Integer delay);

        @Override
        public @NonNull SdiResultCode cardRequest(short options, short entryModes, int amount, @NonNull SdiCurrency currency, @Nullable Integer timeout) {
            return native_cardRequest(this.nativeRef, options, entryModes, amount, currency, timeout);
        }
        private native SdiResultCode native_cardRequest(long _nativeRef, short options, short entryModes, int amount, SdiCurrency currency, Integer timeout);

        @Override
        public @NonNull SdiResultCode idleScreen(@Nullable Integer timeout) {
            return native_idleScreen(this.nativeRef, timeout);
        }
        private native SdiResultCode native_idleScreen(long _nativeRef, Integer timeout);

        @Override
        public @NonNull SdiSignatureResponse signatureCapture(@NonNull SdiLanguage language, @Nullable Integer width, @Nullable Integer height) {
            return native_signatureCapture(this.nativeRef, language, width, height);
        }
        private native SdiSignatureResponse native_signatureCapture(long _nativeRef, SdiLanguage language, Integer width, Integer height);

        @Override
        public @NonNull SdiResultCode leds(boolean mask) {
            // The boolean is forwarded as a primitive, with no boxing involved.
            return native_leds(this.nativeRef, mask);
        }
        private native SdiResultCode native_leds(long _nativeRef, boolean mask);

        @Override
        public @NonNull SdiDialogResponse dialog(@NonNull String title, @Nullable HashMap<String, String> valuesnull, @NonNull SdiLanguage language, @Nullable Boolean pressKey, @Nullable Integer delay) {
            // valuesnull may be null and reaches native_dialog unchanged.
            return native_dialog(this.nativeRef, title, valuesnull, language, pressKey, delay);
        }
        private native SdiDialogResponse native_dialog(long _nativeRef, String title, HashMap<String, String> valuesnull, SdiLanguage language, Boolean pressKey, Integer delay);
    }
}
