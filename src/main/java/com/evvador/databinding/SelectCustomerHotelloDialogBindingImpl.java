/*
 * Binds three values to a dialog's views: an error text, a no-data switch and a loading switch.
 * Each setter stores its value, sets its own bit in mDirtyFlags and asks for a rebind.
 * executeBindings later takes and clears those bits under the object's lock and updates only the
 * views whose bits are set. The loading switch shows or hides the progress bar, and the no-data
 * switch swaps the client list for the message text that the error fills.
 */
package com.evvador.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;

public class SelectCustomerHotelloDialogBindingImpl extends SelectCustomerHotelloDialogBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The filters layout is found by its id rather than by a binding tag, and it goes into
        // slot 4 of the array that mapBindings fills.
        sViewsWithIds.put(R.id.linear_layout_filters, 4);
    }
    // views
    @NonNull
    private final android.widget.ProgressBar mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;

    public SelectCustomerHotelloDialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private SelectCustomerHotelloDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            );
        this.bindingContainerView.setTag(null);
        this.mboundView1 = (android.widget.ProgressBar) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.listClient.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first pass sets every view even if no setter was ever
        // called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x8 means a full rebind, and every mask tested in executeBindings (0x9, 0xa,
                // 0xc) includes it.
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
        // These are the same ids the setters pass to notifyPropertyChanged; any other id returns
        // false. The values for 47 and 59 are unboxed, so they must be non-null Booleans.
        if (26 == variableId) {
            setErrorData((java.lang.String) variable);
        }
        else if (47 == variableId) {
            setNoData((Boolean) variable);
        }
        else if (59 == variableId) {
            setRequest((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setErrorData(@Nullable java.lang.String ErrorData) {
        this.mErrorData = ErrorData;
        synchronized(this) {
            // Bits only accumulate until the next pass, so calling setErrorData and then setNoData
            // leaves 0x3 and one pass applies both changes.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    @Override
    public void setNoData(boolean NoData) {
        this.mNoData = NoData;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(47);
        super.requestRebind();
    }

    @Override
    public void setRequest(boolean Request) {
        this.mRequest = Request;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(59);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing together under the lock means a setter that runs during this
            // pass sets a fresh bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String errorData = mErrorData;
        boolean noData = mNoData;
        boolean request = mRequest;
        int noDataViewVISIBLEViewGONE = 0;
        int noDataViewGONEViewVISIBLE = 0;
        int requestViewVISIBLEViewGONE = 0;

        // Example: setNoData(true) alone leaves 0x2. Since 0x2 & 0xa is nonzero, the list becomes
        // GONE and the message VISIBLE. Since 0x2 & 0x9 is 0, the message text keeps its old
        // value.
        if ((dirtyFlags & 0xaL) != 0) {
                // read noData ? View.VISIBLE : View.GONE
                noDataViewVISIBLEViewGONE = ((noData) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read noData ? View.GONE : View.VISIBLE
                noDataViewGONEViewVISIBLE = ((noData) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0xcL) != 0) {
                // read request ? View.VISIBLE : View.GONE
                requestViewVISIBLEViewGONE = ((request) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // batch finished
        if ((dirtyFlags & 0xcL) != 0) {
            this.mboundView1.setVisibility(requestViewVISIBLEViewGONE);
        }
        // The error text goes to the library's setText adapter unchanged, even when it is null.
        if ((dirtyFlags & 0x9L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, errorData);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            this.listClient.setVisibility(noDataViewGONEViewVISIBLE);
            this.mboundView2.setVisibility(noDataViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): errorData
        flag 1 (0x2L): noData
        flag 2 (0x4L): request
        flag 3 (0x8L): null
    flag mapping end*/
}
