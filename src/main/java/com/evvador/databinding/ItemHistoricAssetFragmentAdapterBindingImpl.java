/*
 * Binds one boolean variable, assetIsGiftCard, to a row layout. When it is true, fifthColumn is
 * VISIBLE and the table's weight sum is 5; when false, fifthColumn is GONE and the weight sum is
 * 4. setAssetIsGiftCard stores the value, sets dirty bit 0x1 and requests a rebind.
 * executeBindings then takes and clears mDirtyFlags under the lock and applies both view changes
 * in the same pass. The constructor calls invalidateAll, so the first pass runs even if the setter
 * is never called, using the default false.
 */
package com.evvador.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;

/**
 * No observable objects are registered, so a rebind happens only through setAssetIsGiftCard or
 * invalidateAll.
 */
public class ItemHistoricAssetFragmentAdapterBindingImpl extends ItemHistoricAssetFragmentAdapterBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots 2 to 5 of the bindings array; slots 0 and 1 are filled by
        // mapBindings without an entry here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.first_column, 2);
        sViewsWithIds.put(R.id.third_column, 3);
        sViewsWithIds.put(R.id.fourth_column, 4);
        sViewsWithIds.put(R.id.second_column, 5);
    }

    public ItemHistoricAssetFragmentAdapterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the size of the bindings array, covering slots 0 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemHistoricAssetFragmentAdapterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable slots, which matches the empty switch in
        // onFieldChange.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            );
        // Clears the tags that mapBindings used to find these views, leaving each view's tag free.
        this.fifthColumn.setTag(null);
        this.table.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is flag 1, which falls inside the 0x3 mask checked in executeBindings, so
                // the next pass updates both views.
                mDirtyFlags = 0x2L;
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
        // 9 is the only id this method handles, and it goes to setAssetIsGiftCard; any other id
        // returns false. A null value fails with a NullPointerException when it is unboxed to
        // boolean.
        if (9 == variableId) {
            setAssetIsGiftCard((Boolean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setAssetIsGiftCard(boolean AssetIsGiftCard) {
        this.mAssetIsGiftCard = AssetIsGiftCard;
        synchronized(this) {
            // The bit is set under the lock because executeBindings reads and clears mDirtyFlags
            // under the same lock.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The switch is empty because no observable slots exist, so every field change is reported
        // as not handled.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and then clears the flags inside one lock, so a setter call made during the
            // pass sets a new bit and causes another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean assetIsGiftCard = mAssetIsGiftCard;
        int assetIsGiftCardViewVISIBLEViewGONE = 0;
        int tableAndroidWeightSumInt4Int5 = 0;
        boolean androidWeightSumInt4Int5 = false;

        // Mask 0x3 matches a change to the variable (0x1) or a full invalidation (0x2).
        if ((dirtyFlags & 0x3L) != 0) {

                // read assetIsGiftCard
                androidWeightSumInt4Int5 = assetIsGiftCard;
            // Bits 0x4 to 0x20 only record which branch was taken; the view update tests only 0x3.
            if((dirtyFlags & 0x3L) != 0) {
                if(androidWeightSumInt4Int5) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // read assetIsGiftCard ? View.VISIBLE : View.GONE
                assetIsGiftCardViewVISIBLEViewGONE = ((androidWeightSumInt4Int5) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            if((dirtyFlags & 0x3L) != 0) {
                if(androidWeightSumInt4Int5) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // read assetIsGiftCard ? 5 : 4
                tableAndroidWeightSumInt4Int5 = ((androidWeightSumInt4Int5) ? (5) : (4));
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.fifthColumn.setVisibility(assetIsGiftCardViewVISIBLEViewGONE);
            this.table.setWeightSum(tableAndroidWeightSumInt4Int5);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): assetIsGiftCard
        flag 1 (0x2L): null
        flag 2 (0x4L): assetIsGiftCard ? View.VISIBLE : View.GONE
        flag 3 (0x8L): assetIsGiftCard ? View.VISIBLE : View.GONE
        flag 4 (0x10L): assetIsGiftCard ? 5 : 4
        flag 5 (0x20L): assetIsGiftCard ? 5 : 4
    flag mapping end*/
}
