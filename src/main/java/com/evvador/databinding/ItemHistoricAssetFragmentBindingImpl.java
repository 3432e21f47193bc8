/*
 * Binds the assetIsGiftCard boolean to a screen with a scrollable table header and an asset list.
 * When the value is true, remainingColumn is VISIBLE and the table weight sum is 5; when false,
 * remainingColumn is GONE and the sum is 4. The setter sets dirty bit 0x1 and requests a rebind.
 * executeBindings takes and clears the flags under the lock and then updates both views together.
 * invalidateAll in the constructor makes sure the first pass happens, using the default false.
 */
package com.evvador.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;

/**
 * No observable objects are registered, so only setAssetIsGiftCard and invalidateAll start a
 * rebind.
 */
public class ItemHistoricAssetFragmentBindingImpl extends ItemHistoricAssetFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only list_asset gets a slot from an id, slot 3. Slots 0 to 2 are filled by mapBindings
        // without an entry here.
        sViewsWithIds.put(R.id.list_asset, 3);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;

    public ItemHistoricAssetFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the size of the bindings array, slots 0 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemHistoricAssetFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 reserves no observable slots. Slot 3 is cast to RecyclerView,
        // slot 2 to TextView and slot 1 to LinearLayout.
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[1]
            );
        // The NestedScrollView root in slot 0 is kept privately; this class only clears its tag.
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        // Clears the tags mapBindings used to find these views, so those tags stay free.
        this.mboundView0.setTag(null);
        this.remainingColumn.setTag(null);
        this.table.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is flag 1, which falls inside the 0x3 mask, so the next pass rewrites both
                // views.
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
        // Only id 9 is handled, and it goes to setAssetIsGiftCard; other ids return false. A null
        // value throws a NullPointerException when it is unboxed.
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
            // Done under the lock that executeBindings also holds while it reads and clears the
            // flags.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Empty because there are no observable slots, so every change returns false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing in one lock means a setter call during the pass leaves a new
            // bit set and causes another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean assetIsGiftCard = mAssetIsGiftCard;
        int assetIsGiftCardViewVISIBLEViewGONE = 0;
        int tableAndroidWeightSumInt4Int5 = 0;
        boolean androidWeightSumInt4Int5 = false;

        // Mask 0x3 matches a variable change (0x1) or a full invalidation (0x2).
        if ((dirtyFlags & 0x3L) != 0) {

                // read assetIsGiftCard
                androidWeightSumInt4Int5 = assetIsGiftCard;
            // Bits 0x4 to 0x20 record which branch was taken; the view update checks only 0x3.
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
            this.remainingColumn.setVisibility(assetIsGiftCardViewVISIBLEViewGONE);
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
