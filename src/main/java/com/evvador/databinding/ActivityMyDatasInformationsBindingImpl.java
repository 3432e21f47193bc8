/*
 * Two-way binds a PointOfSale to an edit form of eight text fields and two check boxes. A change
 * is recorded as a bit in mDirtyFlags: setPointOfSale sets the whole-object bit, and
 * onChangePointOfSale sets one bit per observed property. executeBindings then takes and clears
 * those bits and pushes only the affected values into the views. In the other direction, the
 * InverseBindingListener fields copy user edits from each view back into the current PointOfSale.
 * The listeners are attached only on a full invalidation, which the constructor triggers through
 * invalidateAll.
 */
package com.evvador.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;
import com.evvador.datas.point_of_sale.PointOfSale;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

public class ActivityMyDatasInformationsBindingImpl extends ActivityMyDatasInformationsBinding  {

    /**
     * Null because this layout has no included bindings to map.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Assigns binding-array slots 11 to 18 to views that carry an id but no bound value.
        // mapBindings in the public constructor puts each such view into its slot, and the private
        // constructor casts those slots back out.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.app_bar_layout, 11);
        sViewsWithIds.put(R.id.toolbar, 12);
        sViewsWithIds.put(R.id.layoutContent, 13);
        sViewsWithIds.put(R.id.input_layout_website, 14);
        sViewsWithIds.put(R.id.InvoicingTermsLayout, 15);
        sViewsWithIds.put(R.id.InvoicingTermsLayoutForm, 16);
        sViewsWithIds.put(R.id.spinnerCloseMonth, 17);
        sViewsWithIds.put(R.id.validBtn, 18);
    }
    /**
     * Bound views kept only in this class, filled from slots 1, 2 and 5 to 8 in the private
     * constructor.
     */
    @NonNull
    private final EditText nameEditText;
    @NonNull
    private final EditText addressEditText;
    @NonNull
    private final EditText mobileEditText;
    @NonNull
    private final EditText phoneEditText;
    @NonNull
    private final EditText websiteEditText;
    @NonNull
    private final EditText referenceEditText;
    // Inverse Binding Event Handlers

    private InverseBindingListener postalCodeChanged = new InverseBindingListener() {
        // postalCodeChanged copies the text of editText3, the field that executeBindings fills
        // with the postal code, into pos.setPostalCode. The edit is dropped when no PointOfSale is
        // set.
        @Override
        public void onChange() {
            // Inverse of pos.postalCode
            @NonNull String poscodejavaLangStringTrim = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editText3);
            // pos
            com.evvador.datas.point_of_sale.PointOfSale pos = mPointOfSale;
            // pos != null
            boolean posJavaLangObjectNull = false;

            posJavaLangObjectNull = (pos) != (null);
            if (posJavaLangObjectNull) {
                pos.setPostalCode(((java.lang.String) poscodejavaLangStringTrim));
            }
        }
    };
    /**
     * Same pattern for editText4, which holds the city.
     */
    private InverseBindingListener cityChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of pos.city
            @NonNull String poscityjavaLangStringTrim = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editText4);
            // pos
            com.evvador.datas.point_of_sale.PointOfSale pos = mPointOfSale;
            // pos != null
            boolean posJavaLangObjectNull = false;

            posJavaLangObjectNull = (pos) != (null);
            if (posJavaLangObjectNull) {
                pos.setCity(((java.lang.String) poscityjavaLangStringTrim));
            }
        }
    };
    /**
     * Copies the check box state into setMandatoryClient. The state is read before the null test,
     * but it is written only when a PointOfSale is set.
     */
    private InverseBindingListener mandatoryClientChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of pos.isMandatoryClient()
            // mandatoryClientCheckBox.isChecked()
            boolean posisMandatoryClientMandatoryClientCheckBoxIsChecked = false;
            // pos
            com.evvador.datas.point_of_sale.PointOfSale pos1 = mPointOfSale;
            // pos != null
            boolean pos1JavaLangObjectNull = false;

            posisMandatoryClientMandatoryClientCheckBoxIsChecked = mandatoryClientCheckBox.isChecked();
            pos1JavaLangObjectNull = (pos1) != (null);
            if (pos1JavaLangObjectNull) {
                pos1.setMandatoryClient(((boolean) posisMandatoryClientMandatoryClientCheckBoxIsChecked));
            }
        }
    };
    /**
     * Writes nameEditText's text to the name property; the same shape repeats below for address,
     * mobile, phone, website and reference.
     */
    private InverseBindingListener nameChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of pos.name
            @NonNull String posnamejavaLangStringTrim = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(nameEditText);
            // pos
            com.evvador.datas.point_of_sale.PointOfSale pos = mPointOfSale;
            // pos != null
            boolean posJavaLangObjectNull = false;

            posJavaLangObjectNull = (pos) != (null);
            if (posJavaLangObjectNull) {
                pos.setName(((java.lang.String) posnamejavaLangStringTrim));
            }
        }
    };
    private InverseBindingListener addressChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of pos.address
            @NonNull String posaddressjavaLangStringTrim = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(addressEditText);
            // pos
            com.evvador.datas.point_of_sale.PointOfSale pos = mPointOfSale;
            // pos != null
            boolean posJavaLangObjectNull = false;

            posJavaLangObjectNull = (pos) != (null);
            if (posJavaLangObjectNull) {
                pos.setAddress(((java.lang.String) posaddressjavaLangStringTrim));
            }
        }
    };
    private InverseBindingListener mobileChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of pos.mobile
            @NonNull String posmobilejavaLangStringTrim = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mobileEditText);
            // pos
            com.evvador.datas.point_of_sale.PointOfSale pos = mPointOfSale;
            // pos != null
            boolean posJavaLangObjectNull = false;

            posJavaLangObjectNull = (pos) != (null);
            if (posJavaLangObjectNull) {
                pos.setMobile(((java.lang.String) posmobilejavaLangStringTrim));
            }
        }
    };
    private InverseBindingListener phoneChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of pos.phone
            @NonNull String posphonejavaLangStringTrim = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(phoneEditText);
            // pos
            com.evvador.datas.point_of_sale.PointOfSale pos = mPointOfSale;
            // pos != null
            boolean posJavaLangObjectNull = false;

            posJavaLangObjectNull = (pos) != (null);
            if (posJavaLangObjectNull) {
                pos.setPhone(((java.lang.String) posphonejavaLangStringTrim));
            }
        }
    };
    private InverseBindingListener websiteChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of pos.website
            @NonNull String poswebsitejavaLangStringTrim = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(websiteEditText);
            // pos
            com.evvador.datas.point_of_sale.PointOfSale pos = mPointOfSale;
            // pos != null
            boolean posJavaLangObjectNull = false;

            posJavaLangObjectNull = (pos) != (null);
            if (posJavaLangObjectNull) {
                pos.setWebsite(((java.lang.String) poswebsitejavaLangStringTrim));
            }
        }
    };
    private InverseBindingListener referenceChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of pos.reference
            @NonNull String posreferencejavaLangStringTrim = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(referenceEditText);
            // pos
            com.evvador.datas.point_of_sale.PointOfSale pos = mPointOfSale;
            // pos != null
            boolean posJavaLangObjectNull = false;

            posJavaLangObjectNull = (pos) != (null);
            if (posJavaLangObjectNull) {
                pos.setReference(((java.lang.String) posreferencejavaLangStringTrim));
            }
        }
    };
    /**
     * The check box called onlineOrderCheckBox drives the enableOrder property, not a property
     * named onlineOrder.
     */
    private InverseBindingListener onlineOrderChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of pos.isEnableOrder()
            // onlineOrderCheckBox.isChecked()
            boolean posisEnableOrderOnlineOrderCheckBoxIsChecked = false;
            // pos
            com.evvador.datas.point_of_sale.PointOfSale pos3 = mPointOfSale;
            // pos != null
            boolean pos3JavaLangObjectNull = false;

            posisEnableOrderOnlineOrderCheckBoxIsChecked = onlineOrderCheckBox.isChecked();
            pos3JavaLangObjectNull = (pos3) != (null);
            if (pos3JavaLangObjectNull) {
                pos3.setEnableOrder(((boolean) posisEnableOrderOnlineOrderCheckBoxIsChecked));
            }
        }
    };

    /**
     * Asks mapBindings for 19 slots, numbered 0 to 18, which covers every index used in
     * sViewsWithIds and in the private constructor.
     */
    public ActivityMyDatasInformationsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    /**
     * The 1 tells the superclass there is one observed local field, slot 0, which holds the
     * PointOfSale. The view arguments must stay in the order the superclass constructor declares;
     * a shifted index would cast the wrong view.
     */
    private ActivityMyDatasInformationsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (LinearLayout) bindings[15]
            , (LinearLayout) bindings[16]
            , (AppBarLayout) bindings[11]
            , (CoordinatorLayout) bindings[0]
            , (EditText) bindings[3]
            , (EditText) bindings[4]
            , (TextInputLayout) bindings[14]
            , (NestedScrollView) bindings[13]
            , (CheckBox) bindings[10]
            , (CheckBox) bindings[9]
            , (Spinner) bindings[17]
            , (MaterialToolbar) bindings[12]
            , (FloatingActionButton) bindings[18]
            );
        // Clears the tag that mapBindings used to locate each bound view, so the views keep no
        // layout marker.
        this.coordinator.setTag(null);
        this.editText3.setTag(null);
        this.editText4.setTag(null);
        this.mandatoryClientCheckBox.setTag(null);
        this.nameEditText = (EditText) bindings[1];
        this.nameEditText.setTag(null);
        this.addressEditText = (EditText) bindings[2];
        this.addressEditText.setTag(null);
        this.mobileEditText = (EditText) bindings[5];
        this.mobileEditText.setTag(null);
        this.phoneEditText = (EditText) bindings[6];
        this.phoneEditText.setTag(null);
        this.websiteEditText = (EditText) bindings[7];
        this.websiteEditText.setTag(null);
        this.referenceEditText = (EditText) bindings[8];
        this.referenceEditText.setTag(null);
        this.onlineOrderCheckBox.setTag(null);
        setRootTag(root);
        // Starts with a full invalidation, which causes the first binding pass to fill every view
        // and attach every listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 0x800, replacing the all-ones starting value. Every mask in
                // executeBindings includes 0x800 (for example 0x800 & 0x809 = 0x800), so one pass
                // refreshes every view and also runs the block that attaches listeners.
                mDirtyFlags = 0x800L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a pass is still owed. This layout has no child bindings that need
            // checking as well.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for any id other than pointOfSale, so the caller can tell that this layout
        // has no such variable.
        boolean variableSet = true;
        // pointOfSale
        if (51 == variableId) {
            setPointOfSale((com.evvador.datas.point_of_sale.PointOfSale) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPointOfSale(@Nullable com.evvador.datas.point_of_sale.PointOfSale PointOfSale) {
        // Registers the object in observed slot 0, replacing whatever was registered there before.
        // Its property changes then reach onFieldChange with localFieldId 0.
        updateRegistration(0, PointOfSale);
        this.mPointOfSale = PointOfSale;
        synchronized(this) {
            // Bit 0x1 is part of every per-view mask, so a new PointOfSale, or null, rewrites all
            // ten views. It leaves out 0x800, so the listeners are not attached again.
            mDirtyFlags |= 0x1L;
        }
        // pointOfSale
        notifyPropertyChanged(51);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only observed field; any other id returns false and causes no
                // rebind.
                return onChangePointOfSale((com.evvador.datas.point_of_sale.PointOfSale) object, fieldId);
        }
        return false;
    }
    /**
     * Turns a property id reported by the PointOfSale into its own dirty bit. Returning true asks
     * for a rebind; unknown ids return false. Example: fieldId 45 sets 0x2, and in the next pass
     * only the 0x803 mask matches among the property masks, so only nameEditText is rewritten.
     */
    private boolean onChangePointOfSale(PointOfSale PointOfSale, int fieldId) {
        // _all
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // name
        else if (fieldId == 45) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // address
        else if (fieldId == 5) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // postalCode
        else if (fieldId == 52) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // city
        else if (fieldId == 13) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // mobile
        else if (fieldId == 42) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // phone
        else if (fieldId == 50) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // website
        else if (fieldId == 67) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // reference
        else if (fieldId == 58) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        // enableOrder
        else if (fieldId == 25) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        // mandatoryClient
        else if (fieldId == 39) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags under the same lock used by the setters. A change that
        // arrives during this pass sets fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // pos.postalCode
        @Nullable java.lang.String posPostalCode = null;
        // pos.enableOrder
        boolean posEnableOrder = false;
        // pos
        com.evvador.datas.point_of_sale.PointOfSale pos = mPointOfSale;
        // pos.name
        @Nullable java.lang.String posName = null;
        // pos.reference
        @Nullable java.lang.String posReference = null;
        // pos.mobile
        @Nullable java.lang.String posMobile = null;
        // pos.phone
        @Nullable java.lang.String posPhone = null;
        // pos.city
        @Nullable java.lang.String posCity = null;
        // pos.website
        @Nullable java.lang.String posWebsite = null;
        // pos.address
        @Nullable java.lang.String posAddress = null;
        // pos.isMandatoryClient()
        boolean posIsMandatoryClient = false;

        // 0xfff covers all twelve flags, bits 0 to 11.
        if ((dirtyFlags & 0xfffL) != 0) {


            // Each read mask is one property bit plus 0x1 (the object changed) plus 0x800 (full
            // invalidation). Example: 0x809 is postalCode 0x8, plus 0x1, plus 0x800.
            if ((dirtyFlags & 0x809L) != 0) {

                        // With no PointOfSale the locals keep their defaults, so text fields are
                        // set to null and check boxes to unchecked.
                        if (pos != null) {
                            // read pos.postalCode
                            posPostalCode = pos.getPostalCode();
                        }
            }
            if ((dirtyFlags & 0xa01L) != 0) {

                        if (pos != null) {
                            // read pos.enableOrder
                            posEnableOrder = pos.isEnableOrder();
                        }
            }
            if ((dirtyFlags & 0x803L) != 0) {

                        if (pos != null) {
                            // read pos.name
                            posName = pos.getName();
                        }
            }
            if ((dirtyFlags & 0x841L) != 0) {

                        if (pos != null) {
                            // read pos.phone
                            posPhone = pos.getPhone();
                        }
            }
            if ((dirtyFlags & 0x881L) != 0) {

                        if (pos != null) {
                            // read pos.website
                            posWebsite = pos.getWebsite();
                        }
            }
            if ((dirtyFlags & 0x901L) != 0) {

                        if (pos != null) {
                            // read pos.reference
                            posReference = pos.getReference();
                        }
            }
            if ((dirtyFlags & 0x821L) != 0) {

                        if (pos != null) {
                            // read pos.mobile
                            posMobile = pos.getMobile();
                        }
            }
            if ((dirtyFlags & 0x811L) != 0) {

                        if (pos != null) {
                            // read pos.city
                            posCity = pos.getCity();
                        }
            }
            if ((dirtyFlags & 0x805L) != 0) {

                        if (pos != null) {
                            // read pos.address
                            posAddress = pos.getAddress();
                        }
            }
            // 0xc01 is 0x400 (mandatoryClient), 0x1 and 0x800.
            if ((dirtyFlags & 0xc01L) != 0) {

                        if (pos != null) {
                            // read pos.isMandatoryClient()
                            posIsMandatoryClient = pos.isMandatoryClient();
                        }
            }
        }
        // The write masks match the read masks above, so a view is written only in a pass where
        // its value was also read.
        if ((dirtyFlags & 0x809L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editText3, posPostalCode);
        }
        // Runs only on a full invalidation, so each view's listener is attached on the first pass
        // or after invalidateAll, not on every rebind.
        if ((dirtyFlags & 0x800L) != 0) {

            // editText3 and editText4 are the postal code and city fields; the bound text property
            // sends edits back through postalCodeChanged and cityChanged.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editText3, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, postalCodeChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editText4, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, cityChanged);
            // For the check boxes, the inverse listener is attached through setListeners with no
            // extra OnCheckedChangeListener.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.mandatoryClientCheckBox, (android.widget.CompoundButton.OnCheckedChangeListener)null, mandatoryClientChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.nameEditText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, nameChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.addressEditText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, addressChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mobileEditText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mobileChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.phoneEditText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, phoneChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.websiteEditText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, websiteChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.referenceEditText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, referenceChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.onlineOrderCheckBox, (android.widget.CompoundButton.OnCheckedChangeListener)null, onlineOrderChanged);
        }
        if ((dirtyFlags & 0x811L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editText4, posCity);
        }
        // Mask 0xc01 makes mandatoryClientCheckBox refresh on its own property bit 0x400, on a new
        // object or on a full pass.
        if ((dirtyFlags & 0xc01L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mandatoryClientCheckBox, posIsMandatoryClient);
        }
        if ((dirtyFlags & 0x803L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameEditText, posName);
        }
        if ((dirtyFlags & 0x805L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.addressEditText, posAddress);
        }
        if ((dirtyFlags & 0x821L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mobileEditText, posMobile);
        }
        if ((dirtyFlags & 0x841L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.phoneEditText, posPhone);
        }
        if ((dirtyFlags & 0x881L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.websiteEditText, posWebsite);
        }
        if ((dirtyFlags & 0x901L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.referenceEditText, posReference);
        }
        // 0xa01 pairs onlineOrderCheckBox with the enableOrder bit 0x200.
        if ((dirtyFlags & 0xa01L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.onlineOrderCheckBox, posEnableOrder);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): pointOfSale
        flag 1 (0x2L): pos.name
        flag 2 (0x4L): pos.address
        flag 3 (0x8L): pos.postalCode
        flag 4 (0x10L): pos.city
        flag 5 (0x20L): pos.mobile
        flag 6 (0x40L): pos.phone
        flag 7 (0x80L): pos.website
        flag 8 (0x100L): pos.reference
        flag 9 (0x200L): pos.enableOrder
        flag 10 (0x400L): pos.mandatoryClient
        flag 11 (0x800L): null
    flag mapping end*/
}
