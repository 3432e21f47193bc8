/*
 * Binds a SolvovexBind object to the configuration layout: its ip fills a TextView, and its
 * connected state toggles which of the login and logout buttons is shown. setSolvovex registers
 * the object as observed field 0, so later property changes arrive through onFieldChange and
 * onChangeSolvovex, which set one dirty bit per property. executeBindings snapshots and clears the
 * bits under the lock, reads only the properties whose bits are set, then writes only the affected
 * views.
 */
package com.evvador.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;

public class EditGloryConfigurationFragmentBindingImpl extends EditGloryConfigurationFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // IPButton and ResetButton carry no bound expression, so they are found by id in slots 4
        // and 5.
        sViewsWithIds.put(R.id.IPButton, 4);
        sViewsWithIds.put(R.id.ResetButton, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;

    public EditGloryConfigurationFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private EditGloryConfigurationFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field slot, used by updateRegistration for the observed SolvovexBind.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[5]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        // The bound TextView and buttons lose their binding marker tags once they are held in
        // fields.
        this.LoginButton.setTag(null);
        this.LogoutButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 alone matches both the 0xb and 0xd masks, so every bound view is rewritten.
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
        if (44 == variableId) {
            setSolvovex((com.evvador.datas.SolvovexBind) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSolvovex(@Nullable com.evvador.datas.SolvovexBind Solvovex) {
        // Moves the change listener in slot 0 to the new object, or drops it when the value is
        // null, before the field is replaced.
        updateRegistration(0, Solvovex);
        this.mSolvovex = Solvovex;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(44);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only registered field.
                return onChangeSolvovex((com.evvador.datas.SolvovexBind) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSolvovex(com.evvador.datas.SolvovexBind Solvovex, int fieldId) {
        // Field id 0 stands for a change to the whole object.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 33) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 16) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // Unknown properties return false, so no rebind is requested.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.evvador.datas.SolvovexBind solvovex = mSolvovex;
        java.lang.String solvovexIp = null;
        boolean solvovexIsConnected = false;
        int solvovexIsConnectedViewGONEViewVISIBLE = 0;
        int solvovexIsConnectedViewVISIBLEViewGONE = 0;

        // 0xb is the object, ip and invalidate bits. A change to ip alone sets 0x2: 0x2 & 0xb is
        // nonzero, so the text updates, while 0x2 & 0xd is 0, so button visibility is untouched.
        if ((dirtyFlags & 0xbL) != 0) {
                if (solvovex != null) {
                    // read solvovex.ip
                    solvovexIp = solvovex.getIp();
                }
        }
        if ((dirtyFlags & 0xdL) != 0) {
                // With a null object, isConnected stays false, so login shows and logout is GONE.
                // A connected value of true gives the reverse, so exactly one of the two buttons
                // is visible.
                if (solvovex != null) {
                    // read solvovex.isConnected
                    solvovexIsConnected = solvovex.isConnected();
                }
                // read solvovex.isConnected ? View.GONE : View.VISIBLE
                solvovexIsConnectedViewGONEViewVISIBLE = ((solvovexIsConnected) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read solvovex.isConnected ? View.VISIBLE : View.GONE
                solvovexIsConnectedViewVISIBLEViewGONE = ((solvovexIsConnected) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // batch finished
        if ((dirtyFlags & 0xdL) != 0) {
            this.LoginButton.setVisibility(solvovexIsConnectedViewGONEViewVISIBLE);
            this.LogoutButton.setVisibility(solvovexIsConnectedViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xbL) != 0) {
            // A null object leaves the TextView with null text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, solvovexIp);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): solvovex
        flag 1 (0x2L): solvovex.ip
        flag 2 (0x4L): solvovex.connected
        flag 3 (0x8L): null
    flag mapping end*/
}
