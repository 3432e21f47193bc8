package com.evvador.manager;

import android.app.Activity;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

import com.google.android.material.button.MaterialButton;

/**
 * Inflates a screen's options menu so that it fits the screen: on tills and tablets the actions
 * are shown as labelled buttons, on phones as icons. The items the screen writes into (the
 * operator button, the chosen date) always get a button, through getActionViewButton.
 */
public class ResponsiveMenuManager {

    private final Activity activity;
    private final SparseArray<Button> buttons = new SparseArray<>();
    private Menu menu;

    public ResponsiveMenuManager(Activity activity) {
        this.activity = activity;
    }

    public void inflate(int menuRes, Menu menu) {
        this.menu = menu;
        activity.getMenuInflater().inflate(menuRes, menu);
        if (OrientationManager.isLandscape720p(activity)) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.getActionView() == null && item.getIcon() != null)
                    getActionViewButton(item.getItemId());
            }
        }
    }

    /**
     * The button shown for the menu item, made on first call; null when the menu has no such item.
     */
    public Button getActionViewButton(int itemId) {
        Button button = buttons.get(itemId);
        if (button != null || menu == null)
            return button;
        MenuItem item = menu.findItem(itemId);
        if (item == null)
            return null;
        button = new MaterialButton(activity, null, android.R.attr.borderlessButtonStyle);
        button.setText(item.getTitle());
        button.setOnClickListener(v -> activity.onOptionsItemSelected(item));
        item.setActionView(button);
        buttons.put(itemId, button);
        return button;
    }
}
