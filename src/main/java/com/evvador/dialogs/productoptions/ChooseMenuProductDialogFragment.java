/*
 * Shows a full-screen dialog for filling one menu line: one pane lists the menu's orderable
 * products and the other lists the products already picked. The two panes sit side by side when
 * the layout has both containers, and appear as two tabs otherwise. Both panes are given this
 * dialog as their MenuSelectionInterface. onSelect either merges a repeat pick into an existing
 * line or adds a new one, and each change ends in refresh, which redraws the grid and the
 * selection count. Scanner keys are buffered by the key listener set in onStart and forwarded to
 * the product grid on Tab or Enter. Validation checks the category bounds, then hands the line to
 * the host activity.
 */
package com.evvador.dialogs.productoptions;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.evvador.R;
import com.evvador.adapter.productoptions.SelectedMenuProductAdapter;
import com.evvador.datas.Category;
import com.evvador.datas.KitchenLevel;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Orderable;
import com.evvador.datas.SaleMethod;
import com.evvador.dialogs.MyDialogFragment;
import com.evvador.fragments.MenuOrderablesFragment;
import com.evvador.fragments.MenuSelectionFragment;
import com.evvador.manager.ScannerManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ChooseMenuProductDialogFragment extends MyDialogFragment implements MenuSelectionInterface {

    public static String TAG = "ChooseMenuProductDialog";

    /**
     * The menu line being filled; its chosen products are checked against it by checkCompulsory,
     * and it is what the host activity receives on validation.
     */
    public OrderDetail item;
    private MenuSelectionFragment menuSelectionFragment;
    private MenuOrderablesFragment menuOrderablesFragment;
    private MyChooseFormulaCallback myChooseFormulaCallback;
    private TabLayout tabLayout;
    public NoteTicket noteTicket;
    /**
     * Set in onCreateView from the inflated layout; refresh only retitles a tab when this is
     * false, since tabLayout is only assigned in tab mode.
     */
    private boolean twoPaneMode = false;
    /**
     * True when an existing line is edited; it hides the "valid and new" button and is passed on
     * to onValidMenuSelection.
     */
    public boolean UPDATE = false;

    /**
     * Buffers characters sent as key events by a scanner until Tab or Enter flushes them.
     */
    private final ScannerManager scanner = new ScannerManager();

    /**
     * Only the layout, button labels, top gravity and full width go into the arguments Bundle; the
     * line, ticket, callback and update flag are set on the instance itself, so a fragment rebuilt
     * by the system has none of them.
     */
    public static ChooseMenuProductDialogFragment newInstance(NoteTicket noteTicket, MyChooseFormulaCallback myChooseFormulaCallback, OrderDetail item, boolean update) {
        ChooseMenuProductDialogFragment f = new ChooseMenuProductDialogFragment();
        Bundle args = new Bundle();
        args.putInt("layout", R.layout.product_menu_list);
        args.putInt("positive", R.string.valid);
        args.putInt("negative", R.string.valid_and_new);
        args.putInt("neutral", R.string.action_cancel);
        args.putInt("gravity", Gravity.TOP);
        args.putBoolean("full_width", true);
        f.setArguments(args);

        f.item = item;
        f.noteTicket = noteTicket;
        f.myChooseFormulaCallback = myChooseFormulaCallback;
        f.UPDATE = update;
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system, it has no menu line to edit: it closes as cancel does, before its
        // panes are built.
        if (item == null) dismiss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.d(TAG, "onCreateView() is called");

        View v = super.onCreateView(inflater, container, savedInstanceState);


        // Both panes get the same ticket and line, and this dialog as their
        // MenuSelectionInterface, so they can call back into it.
        menuSelectionFragment = new MenuSelectionFragment();
        menuSelectionFragment.init(noteTicket, item, this);
        menuOrderablesFragment = new MenuOrderablesFragment();
        menuOrderablesFragment.init(noteTicket, item, this);

        /* Two-pane mode when the layout holds both fragment containers */
        twoPaneMode = (v.findViewById(R.id.menu_selection_fragment) != null);
        // Each pane is added to its own container in a separate transaction; this branch leaves
        // tabLayout unset.
        if (twoPaneMode) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.menu_selection_fragment, menuSelectionFragment)
                    .commit();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.menu_orderables_fragment, menuOrderablesFragment)
                    .commit();
        } else {
            /* Tab mode: both fragments in a view pager */
            tabLayout = v.findViewById(R.id.tabs);
            ViewPager2 viewPager2 = v.findViewById(R.id.viewpager);
            ViewPagerAdapter adapter = new ViewPagerAdapter(this);

            // Page order matters: refresh retitles tab index 1, which must be the selection pane
            // added second, while the first tab is titled with the menu's short name.
            adapter.addFragment(menuOrderablesFragment, item.getOrderable().getShortName());
            adapter.addFragment(menuSelectionFragment, getString(R.string.your_selection));
            viewPager2.setAdapter(adapter);
            // With only two pages, a limit of 3 keeps both pages alive while the other one is
            // shown.
            viewPager2.setOffscreenPageLimit(3);

            // Each tab's text is taken from the title the adapter stored for that position.
            new TabLayoutMediator(tabLayout, viewPager2, (tab, position) -> {
                Debug.d(TAG, "TabLayoutMediator " + position);
                adapter.createTabIcon(tab, position);
            }).attach();
        }

        setNeutralVisibility(View.VISIBLE);
        setNeutralListener(view -> ChooseMenuProductDialogFragment.this.dismiss());
        setPositiveVisibility(View.VISIBLE);
        setPositiveListener(view -> onValid());  // ADD product to sale (if select ok)
        // When an existing line is being edited, "valid and new" is hidden, so no next line can be
        // started from an update.
        if (UPDATE) {
            setNegativeVisibility(View.GONE);
        } else {
            setNegativeVisibility(View.VISIBLE);
        }
        // Validates as the positive button does; onValid also dismisses. On success, it passes the
        // callback a copy of the line with no chosen products, quantity 1 and an empty comment, as
        // the start of the next menu.
        setNegativeListener(view -> {
            if (onValid()) {  // ADD product to next sale step (if select ok)
                try {
                    OrderDetail item2 = item.clone();
                    item2.setAttributes(new ArrayList<>());
                    item2.setRQuantity(1);
                    item2.setComment("");

                    if (myChooseFormulaCallback != null)
                        myChooseFormulaCallback.onNextSelected(item2);

                } catch (CloneNotSupportedException e) {
                    Debug.e(TAG, "CloneNotSupportedException " + e.getMessage());
                }
            }
        });

        return v;
    }

    /**
     * Forwards a scanned code to the product grid; until the orderables pane has its grid adapter,
     * the code is dropped.
     */
    public void _handleBarCode(final String encodedText) {
        if (menuOrderablesFragment != null && menuOrderablesFragment.menuProductGridAdapter != null) {
            Debug.d(TAG, "_handleBarCode() is called = " + encodedText);
            menuOrderablesFragment.menuProductGridAdapter._handleBarCode(encodedText);
        }
    }

    @Override
    public boolean onValid() {
        Category catError;
        // checkCompulsory returns the first option category whose picked count is out of bounds
        // for this line's quantity; its name is shown and the dialog stays open.
        if ((catError = ChooseProductOptionDialog.checkCompulsory(item, menuSelectionFragment.selectedMenuProductAdapter.getItems())) != null) {
            Toast.makeText(getContext().getApplicationContext(), catError.getName() + " / " + getContext().getString(R.string.error_compulsory), Toast.LENGTH_LONG).show();
            return false;
        } else {
            // the menu is selected

            item.setComment(menuOrderablesFragment.editTextComment.getText().toString());

            ((DialogMenuSelectionInterface) getActivity()).onValidMenuSelection(UPDATE, item);

            // A true result always leaves the dialog closed; the host activity must implement
            // DialogMenuSelectionInterface for the cast above to succeed.
            dismiss();
            return true;
        }
    }

    // ----------------------------------------------------------------------------
    // scanner
    private void dispatchBarCode() {
        // dispatch buffered data
        String data = scanner.getSequence().toString();
        // The buffer is cleared before forwarding, so the next scan starts empty even when
        // handling this one throws; a Tab or Enter with nothing buffered forwards nothing.
        scanner.reset();

        try {
            if (!data.isEmpty()) {
                _handleBarCode(data);
            }
        } catch (ClassCastException e) {
            Debug.e(TAG, "ClassCastException " + e.getMessage());
        }
    }

    // -----------------------------------------------------------------------------
    // Dialog function
    @Override
    public void onStart() {
        Debug.d(TAG, "onStart() is called");
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Done in onStart, once the dialog window exists, to stretch the window to the full
            // screen in both directions.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            Objects.requireNonNull(dialog.getWindow()).setLayout(width, height);
            dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
                Debug.d(TAG, "setOnKeyListener() is called / keyCode = " + keyCode);
                // Only key releases are handled, so each key press adds one character rather than
                // two.
                if (event.getAction() != KeyEvent.ACTION_UP)
                    return false;

                // Tab or Enter ends a scan and flushes the buffer; returning true consumes the
                // key.
                if (keyCode == ScannerManager.H_TAB || keyCode == ScannerManager.ENTER) {
                    dispatchBarCode();
                    return true;
                }

                // Any other key that yields a character is appended and consumed; keys that yield
                // no character return false and keep their usual behaviour.
                int unicodeChar = event.getUnicodeChar();
                if (unicodeChar != 0) {
                    char c = (char) unicodeChar;
                    Debug.d(TAG, "append : " + c);
                    scanner.getSequence().append(c);
                    return true;
                }

                return false;
            });
        }
    }

    /**
     * test if this product is already in the menu
     *
     * @param item product to test
     * @return if exist the index of product else -1
     */
    private int testCumul(OrderDetail item) {
        Orderable product = item.getOrderable();
        Debug.d(TAG, "testCumul() is called");
        Debug.d(TAG, product.getShortName());

        SelectedMenuProductAdapter selectedMenuProductAdapter = menuSelectionFragment.selectedMenuProductAdapter;
        try {
            // A match needs a selected line that is not free, not yet sent, and has no comment or
            // chosen products, and a new pick that has no chosen products; both must share base
            // price, category, product id and the logged-in operator. Picking the same plain
            // product twice under one operator therefore yields the first line's index, so
            // onSelect raises its quantity.
            for (int i = 0; i < selectedMenuProductAdapter.getItems().size(); i++) {
                OrderDetail oItem = selectedMenuProductAdapter.getItems().get(i);

                // non accessoires
                if (!oItem.isFree() && oItem.isNotSended() &&
                        oItem.getComment().isEmpty() && oItem.getAttributes().isEmpty() &&
                        item.getAttributes().isEmpty()) {
                    // this product
                    if (product.getBasePrice() == oItem.getOrderable().getBasePrice() && // same price
                            product.getCategory() == oItem.getOrderable().getCategory() && // same category
                            oItem.getLog() == MyApplication.getInstance().getUserLogManager().getLoggedOperatorID() && // same logged operator
                            product.getId() == oItem.getOrderable().getId()) { // same product
                        return i;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during the scan is logged and treated as no match, so -1 is returned.
            Debug.e(TAG, e.getMessage());
        }
        return -1;
    }

    @Override
    public int getMaxQtyForCategory(OrderDetail menu, OrderDetail product) {
        // Example: menu quantity 2 and a category maximum of 3 allow 6; with 4 already picked in
        // that category, 2 remain.
        Category category = MyApplication.getInstance().getDatabase().productCategoryHelper.getCategory(product.getOrderable().getCategory());
        int exceedMax = exceedCategoryMax(category);
        // max menu quantity multiply by category max quantity minus exceedMax
        return (menu.getQuantity() * category.getMaxQuantity()) - exceedMax;
    }

    @Override
    public boolean isExceed(OrderDetail menu, OrderDetail product) {
        Category category = MyApplication.getInstance().getDatabase().productCategoryHelper.getCategory(product.getOrderable().getCategory());
        int max = menu.getQuantity() * category.getMaxQuantity();
        // The limit counts as reached when the picked count equals the maximum, not only when it
        // passes it: menu quantity 1, category maximum 2 and 2 already picked shows the toast and
        // returns true.
        if (exceedCategoryMax(category) >= max) {
            Toast.makeText(getContext().getApplicationContext(), category.getName() + " / " + getContext().getString(R.string.maximum_entry_exceed), Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    @Override
    public int exceedCategoryMax(Category e) {
        Debug.d(TAG, "exceedCategoryMax() is called");
        Debug.d(TAG, e.getName());
        // Returns the units already picked in category e, summing the quantities of the selection
        // pane's lines whose product category id equals e's id.
        int count = 0;
        for (OrderDetail item : menuSelectionFragment.selectedMenuProductAdapter.getItems()) {
            if (e.getId() == item.getOrderable().getCategory()) {
                count += item.getQuantity();
            }
        }
        return count;
    }

    /**
     * Called after each selection change; redraws the product grid against the current selection
     * and, in tab mode only, writes the your_selection text followed by the line count in
     * parentheses into the second tab.
     */
    public void refresh() {
        // update recycler grid view
        menuOrderablesFragment.menuProductGridAdapter.updateWithCurrentSelection();

        // update total on title
        if (!twoPaneMode) {
            if (tabLayout.getTabAt(1) != null) {
                Objects.requireNonNull(tabLayout.getTabAt(1)).setText(getString(R.string.your_selection) + " (" + menuSelectionFragment.selectedMenuProductAdapter.getItems().size() + ")");
            }
        }
    }

    /**
     * get selected kitchen level on spinner
     * @return get kitchen level  selected
     */
    private KitchenLevel getKitchenLevelSelected() {
        // Any failure reading the spinner gives null, which onSelect treats as no kitchen level
        // change.
        try {
            return menuOrderablesFragment.getKitchenLevelSelected();
        }catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onSelect(OrderDetail item) {
        Debug.d(TAG, "onSelect() is called");
        Debug.d(TAG, item.getOrderable().getShortName());
        // Only for sale methods set to LEVEL_KITCHEN is the spinner's level copied onto the picked
        // product, and only when that level's id is above zero.
        if (noteTicket.getSaleMethod().getKitchenLevel() == SaleMethod.LEVEL_KITCHEN) {
            // modify kitchen level for this product (not update category kitchen level)
            KitchenLevel kitchenLevel = getKitchenLevelSelected();
            if (kitchenLevel != null && kitchenLevel.getId() > 0) {
                item.getOrderable().setKitchenLevel(kitchenLevel);
            }
        }

        int iCumul;
        // A repeat pick raises the matching line's quantity by one, e.g. from 2 to 3; otherwise
        // the pick is added to the adapter's base item and the last position is redrawn.
        if ((iCumul = testCumul(item)) >= 0) {

            menuSelectionFragment.selectedMenuProductAdapter.getItems().get(iCumul).setRQuantity(
                    menuSelectionFragment.selectedMenuProductAdapter.getItems().get(iCumul).getQuantity() + 1);
            // update grid view
            menuSelectionFragment.selectedMenuProductAdapter.cNotifyDataSetChanged(iCumul);
        } else {
            menuSelectionFragment.selectedMenuProductAdapter.getBaseItem().addAttribute(item);

            // update grid view
            menuSelectionFragment.selectedMenuProductAdapter.cNotifyDataSetChanged(menuSelectionFragment.selectedMenuProductAdapter.getItems().size() - 1);
        }
        // update total on title
        refresh();
    }


    @Override
    public void onUpdate(OrderDetail item) {
        // Only redraws the grid and the tab count; the line passed in is not touched here.
        Debug.d(TAG, "onUpdate() is called");
        Debug.d(TAG, item.getOrderable().getShortName());
        // update total on title
        refresh();
    }

    @Override
    public void onDelete(OrderDetail item) {
        Debug.d(TAG, "onDelete() is called");
        Debug.d(TAG, item.getOrderable().getShortName());
        // update total on title
        refresh();
    }

    /**
     * The host activity must implement this, since onValid casts getActivity() to it to deliver
     * the validated line with the update flag.
     */
    public interface DialogMenuSelectionInterface {
        void onValidMenuSelection(boolean UPDATE, OrderDetail item);
    }

    /**
     * Serves the two pane fragments already built in onCreateView instead of creating new ones per
     * position. Fragments and titles are kept in parallel lists indexed by page position, so
     * addFragment must fill both before the adapter is attached.
     */
    static class ViewPagerAdapter extends FragmentStateAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<TabHomeItem> CONTENT = new ArrayList<>();

        public ViewPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        public void addFragment(Fragment fragment, String title) {
            CONTENT.add(new TabHomeItem(title));
            mFragmentList.add(fragment);
        }

        /**
         * Sets the tab's text to the title stored for that position.
         */
        public void createTabIcon(@NonNull TabLayout.Tab tab, int position) {
            tab.setText(CONTENT.get(position).title);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getItemCount() {
            return mFragmentList.size();
        }

        public static class TabHomeItem {
            public String title;

            public TabHomeItem(String title) {
                this.title = title;
            }
        }
    }
}
