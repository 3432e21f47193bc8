/*
 * Binds a DialogTransactionBind object to the transaction dialog layout, which has a message text,
 * a cancel button, a child frame and a second linear layout. Setting the variable, or a
 * property-change notification from it, sets bits in mDirtyFlags and requests a rebind.
 * executeBindings later takes and clears those bits and updates only the views each bit affects.
 * The message and timeout properties drive the text and visibility of messageToDisplay, action
 * chooses between showing fragmentChild and mboundView2, and a cancel click calls abortRequest on
 * the current variable.
 */
package com.lornerex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lornerex.BR;
import com.lornerex.dialog.DialogTransactionBind;
import com.lornerex.generated.callback.OnClickListener;

public class CcvDialogTransactionBindingImpl extends CcvDialogTransactionBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final LinearLayout mboundView2;
    // listeners
    @Nullable
    private final View.OnClickListener mCallback1;

    public CcvDialogTransactionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the five bound views of root into an array whose indices the
        // private constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private CcvDialogTransactionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 tells the base class that one observable is tracked, the variable under local
        // field id 0; array indices 3, 4 and 1 supply cancelButton, fragmentChild and
        // messageToDisplay.
        super(bindingComponent, root, 1
            , (Button) bindings[3]
            , (FrameLayout) bindings[4]
            , (TextView) bindings[1]
            );
        this.cancelButton.setTag(null);
        this.fragmentChild.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.messageToDisplay.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickListener(this, 1);
        // Forces the first executeBindings to run every step, including attaching the click
        // listener, which happens only on bit 0x10.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x10 alone stands for a full refresh: every mask tested in executeBindings
                // includes it, so all views are set.
                mDirtyFlags = 0x10L;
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
        // Any id other than BR.dialogTransaction returns false and leaves the binding unchanged.
        boolean variableSet = true;
        if (BR.dialogTransaction == variableId) {
            setDialogTransaction((DialogTransactionBind) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDialogTransaction(@Nullable DialogTransactionBind DialogTransaction) {
        // Starts watching the new object for property changes under local field id 0, so its
        // notifications reach onFieldChange.
        updateRegistration(0, DialogTransaction);
        this.mDialogTransaction = DialogTransaction;
        synchronized(this) {
            // Bit 0x1 means the whole variable changed, which makes every property-dependent step
            // rerun.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.dialogTransaction);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDialogTransaction((DialogTransactionBind) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDialogTransaction(DialogTransactionBind DialogTransaction, int fieldId) {
        // Each known property sets its own bit, and BR._all counts as a whole-object change.
        // Unknown ids return false and set no bit, so nothing rebinds.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.message) {
            synchronized(this) {
                    // Example: a message change sets 0x2. In executeBindings, 0x2 & 0x13 is
                    // nonzero, so the text is reset, while 0x2 & 0x19 and 0x2 & 0x15 are zero, so
                    // no visibility changes.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.timeout) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.action) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags under the lock means changes that arrive during this
            // pass set bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String dialogTransactionMessage = null;
        boolean dialogTransactionAction = false;
        int viewFragmentChildViewActionGoneViewVISIBLEViewGONE = 0;
        int viewMboundView2ActionGoneViewGONEViewVISIBLE = 0;
        DialogTransactionBind dialogTransaction = mDialogTransaction;
        int viewMessageToDisplayTimeoutGoneViewGONEViewVISIBLE = 0;
        boolean dialogTransactionTimeout = false;

        // Mask 0x1f covers bits 0x1 through 0x10, every reason to read the variable.
        if ((dirtyFlags & 0x1fL) != 0) {

            if ((dirtyFlags & 0x13L) != 0) {
                // With a null variable the defaults stay: text is null, action and timeout are
                // false, so fragmentChild is hidden while mboundView2 and messageToDisplay are
                // shown.
                if (dialogTransaction != null) {
                    // read dialogTransaction.message
                    dialogTransactionMessage = dialogTransaction.getMessage();
                }
            }
            if ((dirtyFlags & 0x19L) != 0) {
                if (dialogTransaction != null) {
                    // read dialogTransaction.action
                    dialogTransactionAction = dialogTransaction.isAction();
                }
                if(dialogTransactionAction) {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x200L;
                }
                    // action makes exactly one of fragmentChild and mboundView2 visible; the other
                    // is GONE, so it takes no layout space.
                    viewFragmentChildViewActionGoneViewVISIBLEViewGONE = ((dialogTransactionAction) ? (View.VISIBLE) : (View.GONE));
                    viewMboundView2ActionGoneViewGONEViewVISIBLE = ((dialogTransactionAction) ? (View.GONE) : (View.VISIBLE));
            }
            if ((dirtyFlags & 0x15L) != 0) {
                if (dialogTransaction != null) {
                    // read dialogTransaction.timeout
                    dialogTransactionTimeout = dialogTransaction.isTimeout();
                }
                if(dialogTransactionTimeout) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
                    // A timeout hides the message view entirely rather than clearing its text.
                    viewMessageToDisplayTimeoutGoneViewGONEViewVISIBLE = ((dialogTransactionTimeout) ? (View.GONE) : (View.VISIBLE));
            }
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // The listener is attached only on a full refresh, since mCallback1 is set once in the
            // constructor.
            this.cancelButton.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            this.fragmentChild.setVisibility(viewFragmentChildViewActionGoneViewVISIBLEViewGONE);
            this.mboundView2.setVisibility(viewMboundView2ActionGoneViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x13L) != 0) {
            TextViewBindingAdapter.setText(this.messageToDisplay, dialogTransactionMessage);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            this.messageToDisplay.setVisibility(viewMessageToDisplayTimeoutGoneViewGONEViewVISIBLE);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        // dialogTransaction != null
        boolean dialogTransactionJavaLangObjectNull = false;
        // dialogTransaction
        DialogTransactionBind dialogTransaction = mDialogTransaction;

        dialogTransactionJavaLangObjectNull = (dialogTransaction) != (null);
        // sourceId is not checked because this binding has a single callback; a click with no
        // variable set does nothing.
        if (dialogTransactionJavaLangObjectNull) {

            dialogTransaction.abortRequest();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
