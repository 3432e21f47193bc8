/*
 * Binds one Product to the edit-product screen. setProduct registers the product and marks it
 * dirty, property callbacks from the product set narrower dirty bits, and executeBindings later
 * turns those bits into text and visibility updates on the views. The reverse path runs through
 * three text listeners that copy edited short name, name and expiration text back into whichever
 * product is bound at that moment. mDirtyFlags is the state shared by setters, callbacks and the
 * binding pass, guarded by the instance lock, and the constructor must end with invalidateAll so
 * the first pass fills every view and attaches the watchers.
 */
package com.evvador.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;

public class LayoutEditProductBindingImpl extends LayoutEditProductBinding {

    /**
     * Null because this layout includes no other binding layouts, so mapBindings has no included
     * bindings to resolve.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view found only by id to its slot in the bindings array; slots 0 to 6 are
        // filled from tagged views instead and hold the root, the bound edit texts and the three
        // containers whose visibility is set.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.app_bar_layout, 7);
        sViewsWithIds.put(R.id.toolbar, 8);
        sViewsWithIds.put(R.id.tab_layout, 9);
        sViewsWithIds.put(R.id.layoutContent, 10);
        sViewsWithIds.put(R.id.linearLayoutGeneral, 11);
        sViewsWithIds.put(R.id.imageView1, 12);
        sViewsWithIds.put(R.id.editTextOrderName, 13);
        sViewsWithIds.put(R.id.spinner1, 14);
        sViewsWithIds.put(R.id.warning_rubric, 15);
        sViewsWithIds.put(R.id.spinnerKitchenLevel, 16);
        sViewsWithIds.put(R.id.editText3, 17);
        sViewsWithIds.put(R.id.linearLayoutPrice, 18);
        sViewsWithIds.put(R.id.checkBox1, 19);
        sViewsWithIds.put(R.id.checkBoxBlocked, 20);
        sViewsWithIds.put(R.id.listViewSaleMethods, 21);
        sViewsWithIds.put(R.id.linearLayoutStock, 22);
        sViewsWithIds.put(R.id.editTextMinimumStock, 23);
        sViewsWithIds.put(R.id.linearLayoutBarcode, 24);
        sViewsWithIds.put(R.id.linearLayoutBarcodeInputLayout, 25);
        sViewsWithIds.put(R.id.button_print_barcode, 26);
        sViewsWithIds.put(R.id.linearLayoutOptions, 27);
        sViewsWithIds.put(R.id.checkBoxOptionalSelection, 28);
        sViewsWithIds.put(R.id.listViewOptions, 29);
        sViewsWithIds.put(R.id.linearLayoutFormula, 30);
        sViewsWithIds.put(R.id.add_detail_formula, 31);
        sViewsWithIds.put(R.id.linearLayoutSections, 32);
        sViewsWithIds.put(R.id.linearLayoutFidelity, 33);
        sViewsWithIds.put(R.id.fidelityPointTextDescription, 34);
        sViewsWithIds.put(R.id.pointFidelity, 35);
        sViewsWithIds.put(R.id.fidelityPointValueTextDescription, 36);
        sViewsWithIds.put(R.id.pointValueFidelity, 37);
        sViewsWithIds.put(R.id.btnItemValid, 38);
    }
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;
    /**
     * Shown only when the product type is 3, gone for every other type.
     */
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView3;
    /**
     * Gone when the product type is 3 and visible for every other type, including when no product
     * is bound.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView5;
    /**
     * Takes the same visibility value as mboundView5 in every binding pass.
     */
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView6;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener editText1androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of product.shortName
            java.lang.String text = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editText1);
            // The field is read when the listener fires, so edits go to whichever product is bound
            // now; with no product the typed text stays in the view and is stored nowhere.
            com.evvador.datas.Product product = mProduct;
            if (product != null) {
                product.setShortName(text);
            }
        }
    };
    private androidx.databinding.InverseBindingListener editText2androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of product.name
            java.lang.String text = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editText2);
            // Same pattern as the short-name listener: typed text becomes the product name only
            // while a product is bound.
            com.evvador.datas.Product product = mProduct;
            if (product != null) {
                product.setName(text);
            }
        }
    };
    private androidx.databinding.InverseBindingListener editTextExpirationandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of product.expiration, keeping the current value when the text is not a number
            java.lang.String text = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editTextExpiration);
            com.evvador.datas.Product product = mProduct;
            if (product != null) {
                // The getter runs before the setter, so the value passed alongside the text is the
                // expiration from before this edit.
                product.setExpiration(parse(text, product.getExpiration()));
            }
        }
    };

    /**
     * mapBindings walks the root once and fills a 39-slot array, indices 0 to 38, which covers the
     * highest index used below.
     */
    public LayoutEditProductBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 39, sIncludes, sViewsWithIds));
    }
    private LayoutEditProductBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed local objects; only the product, at local field 0, is
        // ever registered.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[31]
            , (com.google.android.material.appbar.AppBarLayout) bindings[7]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[38]
            , (com.google.android.material.button.MaterialButton) bindings[26]
            , (android.widget.CheckBox) bindings[19]
            , (android.widget.CheckBox) bindings[20]
            , (android.widget.CheckBox) bindings[28]
            , (com.google.android.material.textfield.TextInputEditText) bindings[2]
            , (com.google.android.material.textfield.TextInputEditText) bindings[1]
            , (com.google.android.material.textfield.TextInputEditText) bindings[17]
            , (com.google.android.material.textfield.TextInputEditText) bindings[4]
            , (android.widget.EditText) bindings[23]
            , (com.google.android.material.textfield.TextInputEditText) bindings[13]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[36]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.LinearLayout) bindings[33]
            , (android.widget.LinearLayout) bindings[30]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[27]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.ListView) bindings[32]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.ListView) bindings[29]
            , (androidx.recyclerview.widget.RecyclerView) bindings[21]
            , (android.widget.EditText) bindings[35]
            , (android.widget.EditText) bindings[37]
            , (android.widget.Spinner) bindings[14]
            , (android.widget.Spinner) bindings[16]
            , (com.google.android.material.tabs.TabLayout) bindings[9]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[8]
            , (android.widget.TextView) bindings[15]
            );
        // Clears the tags on the views found by tag, leaving each of those views with no tag.
        this.editText1.setTag(null);
        this.editText2.setTag(null);
        this.editTextExpiration.setTag(null);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (com.google.android.material.textfield.TextInputLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView5 = (android.widget.LinearLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (com.google.android.material.textfield.TextInputLayout) bindings[6];
        this.mboundView6.setTag(null);
        // Associates this binding with the root view so the binding can be found from that view
        // later.
        setRootTag(root);
        // Instance initializers, including the three text listeners, have already run at this
        // point, so the first binding pass has non-null listeners to attach.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: bit 0x8 is in every mask executeBindings tests, so it
                // alone forces all text, visibility and watcher updates. Example: 0x8 & 0xb, 0x8 &
                // 0x9 and 0x8 & 0xd are all nonzero.
                mDirtyFlags = 0x8L;
        }
        // Only schedules the pass; the views change when executeBindings runs.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including bits from property callbacks, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // product
        if (55 == variableId) {
            // 55 is the only id accepted; any other id makes this method return false so the
            // caller knows this binding has no such variable.
            setProduct((com.evvador.datas.Product) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setProduct(@Nullable com.evvador.datas.Product Product) {
        // Moves the property listener from any previously bound product to this one, so its
        // callbacks reach onFieldChange with local id 0; a null product only drops the old
        // listener.
        updateRegistration(0, Product);
        this.mProduct = Product;
        synchronized(this) {
            // Bit 0x1 refreshes name, short name, expiration and both visibility groups, but not
            // the text watchers, which need 0x8.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(55);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local id 0 is the only registration made, by setProduct; returning false means
                // the change triggers no rebind.
                return onChangeProduct((com.evvador.datas.Product) object, fieldId);
        }
        return false;
    }
    private boolean onChangeProduct(com.evvador.datas.Product Product, int fieldId) {
        // all properties
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // product.name
        else if (fieldId == 45) {
            synchronized(this) {
                    // Example: a name change sets only 0x2; in executeBindings 0x2 & 0xb is
                    // nonzero while 0x2 & 0x9 and 0x2 & 0xd are zero, so only editText2 is
                    // rewritten.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // product.shortName
        else if (fieldId == 63) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // Notifications for any other field id, such as expiration or type, set no bit, so those
        // views refresh only on a new product, a field-0 notification or invalidateAll.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under the lock means changes that arrive while views are
        // being updated set fresh bits and cause another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String productName = null;
        java.lang.String productExpirationString = null;
        // The product is read once into a local so every value below comes from the same object
        // even if setProduct runs meanwhile.
        com.evvador.datas.Product product = mProduct;
        java.lang.String productShortName = null;
        int hiddenForTypeThreeVisibility = 0;
        int shownForTypeThreeVisibility = 0;

        // 0xf covers bits 0 to 3; bits 4 to 7 are only ever set on the local copy inside this
        // method.
        if ((dirtyFlags & 0xfL) != 0) {
            // 0xb is bits 0, 1 and 3: a new product, a name change or a full refresh.
            if((dirtyFlags & 0xbL) != 0) {
                if(product != null) {
                    // read product.name
                    productName = product.getName();
                }
            }
            // 0x9 is bits 0 and 3; expiration and type have no bits of their own.
            if((dirtyFlags & 0x9L) != 0) {
                // With no product both stay 0, so the expiration field shows 0 and the type counts
                // as not 3.
                int productExpiration = 0;
                int productType = 0;
                if (product != null) {
                    // read product.expiration
                    productExpiration = product.getExpiration();
                    // read product.type
                    productType = product.getType();
                }
                productExpirationString = "" + productExpiration;
                boolean productTypeIsThree = productType == 3;
                boolean productTypeIsNotThree = productType != 3;
                // Records which branch the type took in bits 0x10 or 0x20 and 0x40 or 0x80; the
                // view updates below test only bits 0 to 3. Example: type 3 sets 0x20 and 0x40,
                // type 1 sets 0x10 and 0x80.
                if(productTypeIsThree) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
                if((dirtyFlags & 0x9L) != 0) {
                    if(productTypeIsNotThree) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
                // product.type == 3 ? View.GONE : View.VISIBLE
                hiddenForTypeThreeVisibility = productTypeIsThree ? android.view.View.GONE : android.view.View.VISIBLE;
                // product.type != 3 ? View.GONE : View.VISIBLE
                shownForTypeThreeVisibility = productTypeIsNotThree ? android.view.View.GONE : android.view.View.VISIBLE;
            }
            // 0xd is bits 0, 2 and 3: a new product, a short-name change or a full refresh.
            if((dirtyFlags & 0xdL) != 0) {
                if(product != null) {
                    // read product.shortName
                    productShortName = product.getShortName();
                }
            }
        }
        if ((dirtyFlags & 0xdL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editText1, productShortName);
        }
        // Watchers are attached only on a full refresh, normally once from the constructor; a new
        // product reuses them because each listener reads mProduct when it fires.
        if ((dirtyFlags & 0x8L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editText1, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editText1androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editText2, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editText2androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editTextExpiration, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editTextExpirationandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0xbL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editText2, productName);
        }
        // Example: type 3 gives mboundView3 VISIBLE and mboundView5 and mboundView6 GONE; type 2,
        // or no product, gives the reverse.
        if ((dirtyFlags & 0x9L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editTextExpiration, productExpirationString);
            this.mboundView3.setVisibility(shownForTypeThreeVisibility);
            this.mboundView5.setVisibility(hiddenForTypeThreeVisibility);
            this.mboundView6.setVisibility(hiddenForTypeThreeVisibility);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): product
        flag 1 (0x2L): product.name
        flag 2 (0x4L): product.shortName
        flag 3 (0x8L): null
        flag 4 (0x10L): product.type == 3 is false
        flag 5 (0x20L): product.type == 3 is true
        flag 6 (0x40L): product.type != 3 is false
        flag 7 (0x80L): product.type != 3 is true
    flag mapping end*/
}
