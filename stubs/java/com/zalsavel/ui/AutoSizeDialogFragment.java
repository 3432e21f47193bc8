// Stand-in for the card payment SDK's dialog base (com.zalsavel.ui), not served: a dialog fragment
// that shows the layout its subclass names, and tells large screens (600 dp and more) apart.
package com.zalsavel.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

public abstract class AutoSizeDialogFragment extends DialogFragment {

    public abstract int getMergeLayoutRes();

    public boolean isLargeScreen() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getMergeLayoutRes(), container, false);
    }
}
