/*
 * Passes the parent's checked events on to listeners typed with this subclass, through the single
 * parent listener added in the constructor.
 */
package com.google.android.material.button;

import android.content.Context;
import android.util.AttributeSet;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A MaterialButtonToggleGroup whose listeners are told about this group type.
 * clearOnButtonCheckedListeners() drops the listeners added here.
 */
public class MyMaterialButtonToggleGroup extends MaterialButtonToggleGroup {

    public interface OnButtonCheckedListener {
        void onButtonChecked(MyMaterialButtonToggleGroup group, int checkedId, boolean isChecked);
    }

    private final Set<OnButtonCheckedListener> listeners = new LinkedHashSet<>();

    public MyMaterialButtonToggleGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            // Loops over a copy, so a listener can add listeners or clear them during dispatch
            // without a ConcurrentModificationException.
            for (OnButtonCheckedListener listener : new LinkedHashSet<>(listeners)) {
                listener.onButtonChecked(this, checkedId, isChecked);
            }
        });
    }

    public void addOnButtonCheckedListener(OnButtonCheckedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void clearOnButtonCheckedListeners() {
        listeners.clear();
    }
}
