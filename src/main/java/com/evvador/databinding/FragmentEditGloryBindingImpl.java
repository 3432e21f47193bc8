package com.evvador.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;

/**
 * Binds the solvovex variable and shows solvovexLayout only while solvovex.isConnected() is
 * true.
 */
public class FragmentEditGloryBindingImpl extends FragmentEditGloryBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots in the bindings array. Slot 0 is the root and slot 1 is
        // solvovexLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.edit_glory_configuration_fragment, 2);
        sViewsWithIds.put(R.id.edit_glory_inventory_fragment, 3);
        sViewsWithIds.put(R.id.edit_glory_maintenance_fragment, 4);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;

    public FragmentEditGloryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // A size of 5 covers slots 0 to 4. The size must stay above the highest index used in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentEditGloryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves observable slot 0 for solvovex.
        super(bindingComponent, root, 1
            , (androidx.fragment.app.FragmentContainerView) bindings[2]
            , (androidx.fragment.app.FragmentContainerView) bindings[3]
            , (androidx.fragment.app.FragmentContainerView) bindings[4]
            , (android.widget.LinearLayout) bindings[1]
            );
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        // Clears the tags the layout used to locate bound views, so the root can then receive the
        // binding tag.
        this.mboundView0.setTag(null);
        this.solvovexLayout.setTag(null);
        setRootTag(root);
        // Forces the first pass, so solvovexLayout gets a visibility even if setSolvovex is
        // never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 falls inside the 0x7 mask that executeBindings tests, so the whole
                // visibility update runs.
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
        // 44 is the id of the solvovex variable. Any other id returns false, meaning it was not
        // consumed.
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
        // Moves the change listener from the previous object to this one, so later property
        // changes reach onFieldChange slot 0.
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
                return onChangeSolvovex((com.evvador.datas.SolvovexBind) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSolvovex(com.evvador.datas.SolvovexBind Solvovex, int fieldId) {
        // A fieldId of 0 means all properties changed, and 16 means isConnected changed. Any other
        // property is ignored and triggers no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 16) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are read and cleared under the lock, so a change during this pass sets fresh
            // flags and schedules another rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.evvador.datas.SolvovexBind solvovex = mSolvovex;
        boolean solvovexIsConnected = false;
        int solvovexIsConnectedViewVISIBLEViewGONE = 0;

        if ((dirtyFlags & 0x7L) != 0) {



                // A null solvovex leaves isConnected false, which makes the layout GONE.
                if (solvovex != null) {
                    // read solvovex.isConnected
                    solvovexIsConnected = solvovex.isConnected();
                }
            if((dirtyFlags & 0x7L) != 0) {
                if(solvovexIsConnected) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read solvovex.isConnected ? View.VISIBLE : View.GONE
                solvovexIsConnectedViewVISIBLEViewGONE = ((solvovexIsConnected) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x7L) != 0) {
            this.solvovexLayout.setVisibility(solvovexIsConnectedViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): solvovex
        flag 1 (0x2L): solvovex.isConnected
        flag 2 (0x4L): null
        flag 3 (0x8L): solvovex.isConnected ? View.VISIBLE : View.GONE
        flag 4 (0x10L): solvovex.isConnected ? View.VISIBLE : View.GONE
    flag mapping end*/
}
