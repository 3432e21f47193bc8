/*
 * Binds an EditClientAdvancePaymentFragment.FragmentBinding to the advance-payment layout by
 * handing its advancePaymentRecyclerAdapter to the RecyclerView. setFragmentBinding registers the
 * object as observed field 0, so both replacing the object and a property change on it set dirty
 * bits. executeBindings snapshots and clears those bits under the lock and then re-reads the
 * adapter. The refresh button and account text are only located, never written.
 */
package com.evvador.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;

public class FragmentAdvancePaymentBindingImpl extends FragmentAdvancePaymentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // refreshIcon and clientAccountText have no bound expression, so they are found by id.
        sViewsWithIds.put(R.id.refreshIcon, 2);
        sViewsWithIds.put(R.id.clientAccountText, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentAdvancePaymentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentAdvancePaymentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field slot, for the observed FragmentBinding.
        super(bindingComponent, root, 1
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.Button) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.advancePaymentRecyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the invalidate bit, inside the 0x7 mask that executeBindings uses.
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
        if (30 == variableId) {
            setFragmentBinding((com.evvador.fragments.EditClientAdvancePaymentFragment.FragmentBinding) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFragmentBinding(@Nullable com.evvador.fragments.EditClientAdvancePaymentFragment.FragmentBinding FragmentBinding) {
        // Moves the change listener to the new object, or drops it for null, before storing the
        // field.
        updateRegistration(0, FragmentBinding);
        this.mFragmentBinding = FragmentBinding;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeFragmentBinding((com.evvador.fragments.EditClientAdvancePaymentFragment.FragmentBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFragmentBinding(com.evvador.fragments.EditClientAdvancePaymentFragment.FragmentBinding FragmentBinding, int fieldId) {
        // Field id 0 stands for a change to the whole object.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // Other properties are ignored and request no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.evvador.fragments.EditClientAdvancePaymentFragment.FragmentBinding fragmentBinding = mFragmentBinding;
        com.evvador.adapter.AdvancePaymentRecyclerAdapter fragmentBindingAdvancePaymentRecyclerAdapter = null;

        // 0x7 covers all three bits, so any change re-reads the adapter, whether it is a new
        // object, a new adapter or invalidateAll. A null object leaves the adapter null.
        if ((dirtyFlags & 0x7L) != 0) {
                if (fragmentBinding != null) {
                    // read fragmentBinding.advancePaymentRecyclerAdapter
                    fragmentBindingAdvancePaymentRecyclerAdapter = fragmentBinding.getAdvancePaymentRecyclerAdapter();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {
            // A null adapter detaches whatever adapter the RecyclerView had, leaving the list
            // empty.
            this.advancePaymentRecyclerView.setAdapter(fragmentBindingAdvancePaymentRecyclerAdapter);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): fragmentBinding
        flag 1 (0x2L): fragmentBinding.advancePaymentRecyclerAdapter
        flag 2 (0x4L): null
    flag mapping end*/
}
