// Stand-in for the Crossfader widget (com.mikepenz:crossfader), not served. build() puts a pane
// beside the content view, in the content's place: the pane shows the second view (the mini
// drawer, secondWidth wide) and crossFade() swaps it for the first (the full drawer, firstWidth
// wide) and back. isCrossFaded() is true while the first view shows.
package com.mikepenz.crossfader;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class Crossfader<T> {
    private static final String STATE_CROSSFADED = "crossfader_crossfaded";

    private View content;
    private View first;
    private View second;
    private int firstWidth;
    private int secondWidth;
    private Bundle savedInstance;
    private FrameLayout pane;
    private boolean crossFaded;

    public Crossfader<T> withContent(View content) {
        this.content = content;
        return this;
    }

    public Crossfader<T> withFirst(View first, int width) {
        this.first = first;
        this.firstWidth = width;
        return this;
    }

    public Crossfader<T> withSecond(View second, int width) {
        this.second = second;
        this.secondWidth = width;
        return this;
    }

    public Crossfader<T> withSavedInstance(Bundle savedInstance) {
        this.savedInstance = savedInstance;
        return this;
    }

    public Crossfader<T> build() {
        ViewGroup parent = (ViewGroup) content.getParent();
        int index = parent.indexOfChild(content);
        ViewGroup.LayoutParams params = content.getLayoutParams();
        parent.removeView(content);

        LinearLayout row = new LinearLayout(content.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        // a baseline pass would measure the content unbounded, which a DrawerLayout refuses
        row.setBaselineAligned(false);
        pane = new FrameLayout(content.getContext());
        pane.addView(first, new FrameLayout.LayoutParams(firstWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        pane.addView(second, new FrameLayout.LayoutParams(secondWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        row.addView(pane, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        row.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        parent.addView(row, index, params);

        show(savedInstance != null && savedInstance.getBoolean(STATE_CROSSFADED, false));
        return this;
    }

    private void show(boolean firstShown) {
        crossFaded = firstShown;
        first.setVisibility(firstShown ? View.VISIBLE : View.GONE);
        second.setVisibility(firstShown ? View.GONE : View.VISIBLE);
    }

    public void crossFade() {
        show(!crossFaded);
    }

    public boolean isCrossFaded() {
        return crossFaded;
    }
}
