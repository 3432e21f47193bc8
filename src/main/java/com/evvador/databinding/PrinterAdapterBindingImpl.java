/*
 * Binds a MyPrinter into a printer card. It shows the name, the types joined by commas, and the
 * connection, and sets the enable switch. A 64-bit dirty mask records what changed. Setters and
 * observable-field callbacks OR in bits under the object's lock, then request a rebind.
 * executeBindings takes and clears the mask atomically and refreshes only the views whose mask
 * bits are set. The printer is registered as observable field slot 0, so its property changes
 * reach onChangePrinter without a new setPrinter call.
 */
package com.evvador.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;

public class PrinterAdapterBindingImpl extends PrinterAdapterBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // These four buttons get fixed slots 5 to 8 in the bindings array. Slots 0 to 4 belong to
        // the views that carry binding tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.deleteLog, 5);
        sViewsWithIds.put(R.id.editLog, 6);
        sViewsWithIds.put(R.id.historyLog, 7);
        sViewsWithIds.put(R.id.syncLog, 8);
    }

    public PrinterAdapterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks mapBindings for nine slots, one per view the super constructor receives.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private PrinterAdapterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 1 as the local field count, which reserves slot 0 used by updateRegistration in
        // setPrinter.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (com.google.android.material.card.MaterialCardView) bindings[0]
            , (com.google.android.material.button.MaterialButton) bindings[5]
            , (com.google.android.material.button.MaterialButton) bindings[6]
            , (com.google.android.material.button.MaterialButton) bindings[7]
            , (com.google.android.material.materialswitch.MaterialSwitch) bindings[4]
            , (com.google.android.material.button.MaterialButton) bindings[8]
            );
        // Clears the binding tags on the five tagged views once their references are captured,
        // leaving only the root tagged.
        this.cv.setTag(null);
        this.PrinterName.setTag(null);
        this.PrinterType.setTag(null);
        this.PrinterConnection.setTag(null);
        this.switchEnable.setTag(null);
        setRootTag(root);
        // Sets bit 0x20, which every mask in executeBindings includes. The first rebind therefore
        // fills all four views even before a printer is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the flags instead of OR-ing them, because 0x20 already forces every
                // view to refresh.
                mDirtyFlags = 0x20L;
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
        // Variable ids 37 and 54 route to setLog and setPrinter. A non-null variable of the wrong
        // type throws ClassCastException at the cast. Any other id returns false.
        if (37 == variableId) {
            setLog((com.evvador.datas.logs.UserLog) variable);
        }
        else if (54 == variableId) {
            setPrinter((com.evvador.printing.model.MyPrinter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLog(@Nullable com.evvador.datas.logs.UserLog Log) {
        this.mLog = Log;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    @Override
    public void setPrinter(@Nullable com.evvador.printing.model.MyPrinter Printer) {
        // Registers the new printer before storing it. This moves the change listener off any
        // previous observable printer, so stale printers no longer mark this binding dirty.
        updateRegistration(0, Printer);
        this.mPrinter = Printer;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(54);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangePrinter((com.evvador.printing.model.MyPrinter) object, fieldId);
        }
        return false;
    }
    private boolean onChangePrinter(com.evvador.printing.model.MyPrinter Printer, int fieldId) {
        // fieldId 0 marks the whole printer dirty (0x2), refreshing every view. The other three
        // ids each set one bit. For example, fieldId 66 sets 0x8, which only the 0x2a mask tests,
        // so only PrinterType is rewritten.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 45) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 66) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear happen under the same lock the setters use. A flag set during the
            // view updates below is kept for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.evvador.printing.model.MyPrinter printer = mPrinter;
        java.lang.String printerName = null;
        java.lang.String printerTypes = null;
        java.lang.String printerConnection = null;
        boolean printerIsActivated = false;

        // 0x3e is the union of bits 0x2 to 0x20. A pass whose only dirty bit is 0x1 skips all
        // reads and view updates.
        if ((dirtyFlags & 0x3eL) != 0) {
            if ((dirtyFlags & 0x26L) != 0) {
                    if (printer != null) {
                        // read printer.name
                        printerName = printer.getName();
                    }
            }
            if ((dirtyFlags & 0x2aL) != 0) {
                    // The null check on getTypes keeps join from receiving null. printerTypes then
                    // stays null, as it does with no printer.
                    if (printer != null && printer.getTypes() != null) {
                        // read printer.types joined by ", "
                        printerTypes = android.text.TextUtils.join(", ", printer.getTypes());
                    }
            }
            // Mask 0x22 holds only the whole-printer and invalidate bits. The connection is
            // re-read only after setPrinter, a fieldId 0 change, or invalidateAll.
            if ((dirtyFlags & 0x22L) != 0) {
                    if (printer != null) {
                        // read printer.connection
                        printerConnection = printer.getConnection();
                    }
            }
            if ((dirtyFlags & 0x32L) != 0) {
                    if (printer != null) {
                        // read printer.isActivated
                        printerIsActivated = printer.isActivated();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x22L) != 0) {
            // Views are written after every value has been read, each under the same mask that
            // decided whether its value was read. A skipped read never overwrites a view with its
            // null or false default.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.PrinterConnection, printerConnection);
        }
        if ((dirtyFlags & 0x26L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.PrinterName, printerName);
        }
        if ((dirtyFlags & 0x2aL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.PrinterType, printerTypes);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            // With no printer, printerIsActivated stays false, so the switch is unchecked.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchEnable, printerIsActivated);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): log
        flag 1 (0x2L): printer
        flag 2 (0x4L): printer.name
        flag 3 (0x8L): printer.types
        flag 4 (0x10L): printer.activated
        flag 5 (0x20L): null
    flag mapping end*/
}
