/*
 * Keeps a CreateBarcode object and four text fields in sync both ways: mboundView1 to 4 show
 * nameProduct, barcode, priceString and quantityString, and edits in them are written back through
 * the four InverseBindingListeners. setCreateBarcode and onChangeCreateBarcode only set bits in
 * mDirtyFlags and ask for a rebind. executeBindings later takes the bits and updates just the
 * views they cover. Bit 0x1 means the object changed, 0x2 that nameProduct changed, and 0x4 a full
 * pass that also attaches the text watchers.
 */
package com.evvador.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;

public class CreateBarcodeFragmentBindingImpl extends CreateBarcodeFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // mapBindings fills an array of 8. Slots 0 to 4 hold the root and the four text fields,
        // and this map puts the views with ids at 5, 6 and 7, which the constructor hands to the
        // parent as spinnerTemplates, barcode and quantity.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.spinnerTemplates, 5);
        sViewsWithIds.put(R.id.barcode, 6);
        sViewsWithIds.put(R.id.quantity, 7);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final com.google.android.material.textfield.TextInputEditText mboundView1;
    @NonNull
    private final com.google.android.material.textfield.TextInputEditText mboundView2;
    @NonNull
    private final com.google.android.material.textfield.TextInputEditText mboundView3;
    @NonNull
    private final com.google.android.material.textfield.TextInputEditText mboundView4;

    public CreateBarcodeFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private CreateBarcodeFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field, slot 0, which setCreateBarcode uses for the CreateBarcode.
        super(bindingComponent, root, 1
            , (com.google.android.material.textfield.TextInputLayout) bindings[6]
            , (com.google.android.material.textfield.TextInputLayout) bindings[7]
            , (android.widget.Spinner) bindings[5]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Each bound view's tag is reset to null once the view is in the array.
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.google.android.material.textfield.TextInputEditText) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (com.google.android.material.textfield.TextInputEditText) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (com.google.android.material.textfield.TextInputEditText) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (com.google.android.material.textfield.TextInputEditText) bindings[4];
        this.mboundView4.setTag(null);
        // invalidateAll runs last so the first pass sees every view field assigned; the listener
        // fields are already set, because Java runs field initializers before the rest of the
        // constructor body.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only 0x4 is set, yet it lies inside every mask executeBindings tests (0x7, 0x5
                // and 0x4), so the next pass fills all four fields and attaches the watchers.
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
        // 18 is the variable id routed to setCreateBarcode; any other id returns false, and a
        // value of another type throws ClassCastException at the cast.
        if (18 == variableId) {
            setCreateBarcode((com.evvador.fragments.printbarcodedialog.CreateBarcodeFragment.Companion.CreateBarcode) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCreateBarcode(@Nullable com.evvador.fragments.printbarcodedialog.CreateBarcodeFragment.Companion.CreateBarcode CreateBarcode) {
        // Moves observation slot 0 to the new object so its property changes arrive in
        // onFieldChange; null is accepted.
        updateRegistration(0, CreateBarcode);
        this.mCreateBarcode = CreateBarcode;
        synchronized(this) {
            // 0x1 refreshes all four fields on the next pass; the notification below uses the same
            // id 18 as setVariable.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 exists; returning true tells the caller a rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeCreateBarcode((com.evvador.fragments.printbarcodedialog.CreateBarcodeFragment.Companion.CreateBarcode) object, fieldId);
        }
        return false;
    }
    private boolean onChangeCreateBarcode(com.evvador.fragments.printbarcodedialog.CreateBarcodeFragment.Companion.CreateBarcode CreateBarcode, int fieldId) {
        // Field id 0 sets 0x1, the same bit as replacing the object, so all four fields refresh.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 46) {
            // Field id 46 sets 0x2, which only the nameProduct read and mboundView1 use, since 0x2
            // lies outside the 0x5 mask.
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // Any other field id changes no flag and asks for no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are taken and cleared under the lock, so a change that lands during this pass sets
        // new bits and is picked up by a later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reading the field once keeps the pass on one object even if setCreateBarcode runs
        // meanwhile; with a null object every string stays null and the fields get null text.
        com.evvador.fragments.printbarcodedialog.CreateBarcodeFragment.Companion.CreateBarcode createBarcode = mCreateBarcode;
        java.lang.String createBarcodeNameProduct = null;
        java.lang.String createBarcodeBarcode = null;
        java.lang.String createBarcodePriceString = null;
        java.lang.String createBarcodeQuantityString = null;

        // Example: flags 0x2 pass this test (0x2 & 0x7 = 2) and read nameProduct, but fail the
        // inner 0x5 test, so barcode, price and quantity stay untouched; flags 0x1 or 0x4 pass
        // both tests.
        if ((dirtyFlags & 0x7L) != 0) {
                if (createBarcode != null) {
                    // read createBarcode.nameProduct
                    createBarcodeNameProduct = createBarcode.getNameProduct();
                }
            if ((dirtyFlags & 0x5L) != 0) {
                    if (createBarcode != null) {
                        // read createBarcode.barcode
                        createBarcodeBarcode = createBarcode.getBarcode();
                        // read createBarcode.priceString
                        createBarcodePriceString = createBarcode.getPriceString();
                        // read createBarcode.quantityString
                        createBarcodeQuantityString = createBarcode.getQuantityString();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {
            // TextViewBindingAdapter.setText leaves a view alone when its text already equals the
            // value, so a watcher's write-back does not loop back into the view.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, createBarcodeNameProduct);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // Watchers are attached only on a 0x4 pass, after invalidateAll, not each time the
            // object is replaced; each reports edits through its matching listener below.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView1, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView1androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView2, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView2androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView3, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView3androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView4, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView4androidTextAttrChanged);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, createBarcodeBarcode);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, createBarcodePriceString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, createBarcodeQuantityString);
        }
    }
    /**
     * Copies the typed text into nameProduct on each edit; while no CreateBarcode is set, the edit
     * stays in the view only.
     */
    private androidx.databinding.InverseBindingListener mboundView1androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of createBarcode.nameProduct
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView1);
            com.evvador.fragments.printbarcodedialog.CreateBarcodeFragment.Companion.CreateBarcode createBarcode = mCreateBarcode;
            if ((createBarcode) != (null)) {
                createBarcode.setNameProduct(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Writes the field's text to barcode, and drops it when mCreateBarcode is null.
     */
    private androidx.databinding.InverseBindingListener mboundView2androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of createBarcode.barcode
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView2);
            com.evvador.fragments.printbarcodedialog.CreateBarcodeFragment.Companion.CreateBarcode createBarcode = mCreateBarcode;
            if ((createBarcode) != (null)) {
                createBarcode.setBarcode(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * priceString receives the raw text as typed; no parsing happens here.
     */
    private androidx.databinding.InverseBindingListener mboundView3androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of createBarcode.priceString
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView3);
            com.evvador.fragments.printbarcodedialog.CreateBarcodeFragment.Companion.CreateBarcode createBarcode = mCreateBarcode;
            if ((createBarcode) != (null)) {
                createBarcode.setPriceString(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * quantityString likewise receives the unparsed text.
     */
    private androidx.databinding.InverseBindingListener mboundView4androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of createBarcode.quantityString
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView4);
            com.evvador.fragments.printbarcodedialog.CreateBarcodeFragment.Companion.CreateBarcode createBarcode = mCreateBarcode;
            if ((createBarcode) != (null)) {
                createBarcode.setQuantityString(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): createBarcode
        flag 1 (0x2L): createBarcode.nameProduct
        flag 2 (0x4L): null
    flag mapping end*/
}
