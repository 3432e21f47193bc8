/*
 * Binds an OptionPrintBarcode object to a scrollable form whose single bound text field shows and
 * edits its quantity string. setOptionPrintBarcode registers the object and marks it dirty,
 * quantityString notifications mark a narrower bit, and executeBindings copies the current string
 * into the field. Edits in the field flow back through a text listener into setQuantityString on
 * whichever object is bound at that moment. The constructor ends with invalidateAll so the first
 * pass both fills the text and attaches that listener.
 */
package com.evvador.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;

public class OptionPrintBarcodeFragmentBindingImpl extends OptionPrintBarcodeFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The spinner, quantity layout and price list are found by id in slots 2 to 4; slot 0 is
        // the root and slot 1 the bound text field.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.spinnerTemplates, 2);
        sViewsWithIds.put(R.id.quantity, 3);
        sViewsWithIds.put(R.id.list_price_per_sales_method, 4);
    }
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;
    @NonNull
    private final com.google.android.material.textfield.TextInputEditText mboundView1;

    public OptionPrintBarcodeFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots, indices 0 to 4, matching the highest index read in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private OptionPrintBarcodeFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local object: the OptionPrintBarcode at local field 0.
        super(bindingComponent, root, 1
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (com.google.android.material.textfield.TextInputLayout) bindings[3]
            , (android.widget.Spinner) bindings[2]
            );
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.google.android.material.textfield.TextInputEditText) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 lies inside both masks executeBindings tests, so it alone rewrites the
                // text and attaches the watcher.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // OptionPrintBarcode
        if (48 == variableId) {
            // 48 is the only id accepted; any other id returns false.
            setOptionPrintBarcode((com.evvador.fragments.printbarcodedialog.OptionPrintBarcodeFragment.Companion.OptionPrintBarcode) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setOptionPrintBarcode(@Nullable com.evvador.fragments.printbarcodedialog.OptionPrintBarcodeFragment.Companion.OptionPrintBarcode OptionPrintBarcode) {
        // Moves the property listener to the new object, or only drops the old one when the new
        // value is null.
        updateRegistration(0, OptionPrintBarcode);
        this.mOptionPrintBarcode = OptionPrintBarcode;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeOptionPrintBarcode((com.evvador.fragments.printbarcodedialog.OptionPrintBarcodeFragment.Companion.OptionPrintBarcode) object, fieldId);
        }
        return false;
    }
    private boolean onChangeOptionPrintBarcode(com.evvador.fragments.printbarcodedialog.OptionPrintBarcodeFragment.Companion.OptionPrintBarcode OptionPrintBarcode, int fieldId) {
        // all properties
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // OptionPrintBarcode.quantityString
        else if (fieldId == 57) {
            // Example: a quantityString change sets 0x2; 0x2 & 0x7 is nonzero so the text is
            // rewritten, while 0x2 & 0x4 is zero so no second watcher is attached.
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // Any other field id causes no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock so bits set during the pass are kept for the next
            // one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.evvador.fragments.printbarcodedialog.OptionPrintBarcodeFragment.Companion.OptionPrintBarcode optionPrintBarcode = mOptionPrintBarcode;
        java.lang.String optionPrintBarcodeQuantityString = null;

        if ((dirtyFlags & 0x7L) != 0) {
                // Each of the three bits leads to the same read, so a new object, a quantity
                // change or a full refresh all rewrite the text; with no object the field is given
                // null text.
                if (optionPrintBarcode != null) {
                    // read OptionPrintBarcode.quantityString
                    optionPrintBarcodeQuantityString = optionPrintBarcode.getQuantityString();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, optionPrintBarcodeQuantityString);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // Attached only on a full refresh; the listener reads mOptionPrintBarcode when it
            // fires, so it keeps working after the object is replaced.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView1, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView1androidTextAttrChanged);
        }
    }
    /**
     * Runs as an instance initializer right after the super constructor returns, so it exists
     * before the constructor calls invalidateAll even though it is declared below executeBindings.
     */
    private androidx.databinding.InverseBindingListener mboundView1androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of Object.quantityString
            //         is Object.setQuantityString((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView1);
            // localize variables for thread safety
            // OptionPrintBarcode != null
            boolean OptionPrintBarcodeJavaLangObjectNull = false;
            // OptionPrintBarcode
            com.evvador.fragments.printbarcodedialog.OptionPrintBarcodeFragment.Companion.OptionPrintBarcode optionPrintBarcode = mOptionPrintBarcode;



            OptionPrintBarcodeJavaLangObjectNull = (optionPrintBarcode) != (null);
            // When no object is bound, the typed text stays in the view and is stored nowhere.
            if (OptionPrintBarcodeJavaLangObjectNull) {




                optionPrintBarcode.setQuantityString(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): OptionPrintBarcode
        flag 1 (0x2L): OptionPrintBarcode.quantityString
        flag 2 (0x4L): null
    flag mapping end*/
}
