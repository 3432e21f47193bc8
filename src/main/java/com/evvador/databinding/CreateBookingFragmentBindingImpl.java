/*
 * Binds a booking-creation layout to three variables: a booking, an error message and a
 * modify-booking flag. Each setter stores its value, ORs its bit into mDirtyFlags, notifies
 * listeners and requests a rebind. executeBindings then takes and clears that mask under the lock
 * and updates only the views whose bits are set. The error message sets one TextView's text and
 * visibility, the flag sets cancelModifyBooking's visibility, and the booking is stored but never
 * read there.
 */
package com.evvador.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;

public class CreateBookingFragmentBindingImpl extends CreateBookingFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views with no bound expression are found by id and placed in slots 3 to 9. Slots 0 to 2
        // hold the root and the two views that carry bindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.choose_date, 3);
        sViewsWithIds.put(R.id.offer_availability, 4);
        sViewsWithIds.put(R.id.spinnerBookings, 5);
        sViewsWithIds.put(R.id.container_reservation, 6);
        sViewsWithIds.put(R.id.quantity, 7);
        sViewsWithIds.put(R.id.comments, 8);
        sViewsWithIds.put(R.id.add_client, 9);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;

    public CreateBookingFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots cover the root plus every view this binding keeps.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private CreateBookingFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[9]
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[3]
            , (com.google.android.material.textfield.TextInputLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.Spinner) bindings[4]
            , (com.google.android.material.textfield.TextInputLayout) bindings[7]
            , (android.widget.Spinner) bindings[5]
            );
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        // Clears the binding marker tag once the view is held in a field.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.cancelModifyBooking.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x8 alone matches both the 0xa and 0xc masks in
                // executeBindings, so the next pass refreshes every bound view.
                mDirtyFlags = 0x8L;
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
        // These ids match the ones the setters pass to notifyPropertyChanged. Any other id returns
        // false, telling the caller this layout has no such variable.
        if (10 == variableId) {
            setBooking((com.evvador.datas.bookings.Booking) variable);
        }
        else if (27 == variableId) {
            setErrorMessage((java.lang.String) variable);
        }
        else if (34 == variableId) {
            // The value is unboxed into a primitive, so passing null for this id throws
            // NullPointerException.
            setIsModifyBooking((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setBooking(@Nullable com.evvador.datas.bookings.Booking Booking) {
        this.mBooking = Booking;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public void setErrorMessage(@Nullable java.lang.String ErrorMessage) {
        this.mErrorMessage = ErrorMessage;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(27);
        super.requestRebind();
    }

    @Override
    public void setIsModifyBooking(boolean IsModifyBooking) {
        this.mIsModifyBooking = IsModifyBooking;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers 0 observable fields, so nothing ever reaches this switch and
        // the result is false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under one lock means a setter that runs during this pass leaves
            // a fresh bit and schedules another pass, rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String errorMessage = mErrorMessage;
        boolean isModifyBooking = mIsModifyBooking;
        int errorMessageEmptyViewGONEViewVISIBLE = 0;
        int isModifyBookingViewVISIBLEViewGONE = 0;

        // 0xa is errorMessage (0x2) plus invalidateAll (0x8). After setErrorMessage alone, dirty
        // is 0x2: 0x2 & 0xa is nonzero, so the TextView updates, while 0x2 & 0xc is 0, so the
        // cancel button is left alone. Null and an empty string both give GONE.
        if ((dirtyFlags & 0xaL) != 0) {
                // read errorMessage.isEmpty() ? View.GONE : View.VISIBLE
                errorMessageEmptyViewGONEViewVISIBLE = ((android.text.TextUtils.isEmpty(errorMessage)) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // 0xc is isModifyBooking (0x4) plus invalidateAll (0x8). True shows the cancel button and
        // false makes it GONE.
        if ((dirtyFlags & 0xcL) != 0) {
                // read isModifyBooking ? View.VISIBLE : View.GONE
                isModifyBookingViewVISIBLEViewGONE = ((isModifyBooking) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // batch finished
        if ((dirtyFlags & 0xcL) != 0) {
            this.cancelModifyBooking.setVisibility(isModifyBookingViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, errorMessage);
            this.mboundView1.setVisibility(errorMessageEmptyViewGONEViewVISIBLE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): booking
        flag 1 (0x2L): errorMessage
        flag 2 (0x4L): isModifyBooking
        flag 3 (0x8L): null
    flag mapping end*/
}
