/*
 * Shows the rubric (category) list of the order screen and asks LoadOrderableTask to load the
 * orderables for the chosen rubric or for a search query. onCreateView binds the views, then
 * initialize(saleMethod) runs a LoadRubricsTask. That task builds the rubric list once and either
 * hands it to a callback that drives a single rubric button and a picker dialog, or fills a grid
 * RecyclerView whose taps open child rubrics. rubricChoosen holds the current rubric and is shared
 * by the button path, the grid path and resetCurrentList, which reloads its orderables after a
 * search is cleared. initialize needs the views that onCreateView finds, so it must come after it.
 */
package com.evvador.activities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.RubricRecyclerAdapter;
import com.evvador.asynctask.LoadOrderableTask;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.Rubric;
import com.evvador.dialogs.RubricListDialogFragment;
import com.evvador.utility.CustomBrands;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

public class RubricListFragment extends Fragment {
    private static final String TAG = "RubricListFragment";

    private TakeOrderInterface rootActivity;
    private SearchView searchView;
    /**
     * Sale method id given to initialize; a value above 0 limits rubrics to that sale method,
     * otherwise all rubrics are read.
     */
    private long saleMethod;

    private RecyclerView recyclerViewForRubrics;
    /**
     * Created on first use and then reused, so its rubric list is built only once and the mode
     * chosen then (button or grid) stays for its lifetime.
     */
    private LoadRubricsTask loadRubricTask;
    private MaterialButton buttonForRubrics;
    /**
     * Null until a rubric is chosen; getSelected then returns -1.
     */
    private Rubric rubricChoosen;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.rubric_list, container, false);

        // The host activity must implement TakeOrderInterface, or this cast throws
        // ClassCastException.
        this.rootActivity = (TakeOrderInterface) getActivity();

        buttonForRubrics = layout.findViewById(R.id.button_order_rubric);

        // A layout may have no rubric button; a null button makes getLoadRubricTask use the grid
        // mode instead.
        if(buttonForRubrics != null) {
            buttonForRubrics.setOnClickListener(this::onClickButtonOrderRubric);
        }

        recyclerViewForRubrics = layout.findViewById(R.id.listview_order_rubric);

        setCustomSearchField(layout.findViewById(R.id.searchView));

        return layout;
    }

    public void setCustomSearchField(SearchView searchView) {
        if(searchView == null) {
            return;
        }
        this.searchView = searchView;

        // Reads the hint through rootActivity, which onCreateView sets before calling this.
        this.searchView.setQueryHint(rootActivity.getContext().getString(R.string.search_product));

        this.searchView.setOnClickListener(view1 -> {
            Debug.d(TAG, "setOnClickListener() is called");
            // A click anywhere on the field expands it, not only a click on the search icon.
            this.searchView.setIconified(false);
        });

        this.searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Debug.d(TAG, "onFocusChange() is called / hasFocus = " + hasFocus);
                // Losing focus hides the soft keyboard attached to the field's window.
                if(hasFocus == false) {
                    InputMethodManager inputMethodManager = ((InputMethodManager)requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
                    inputMethodManager.hideSoftInputFromWindow(RubricListFragment.this.searchView.getWindowToken(), 0);
                }
            }
        });

        this.searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Debug.d(TAG, "onQueryTextSubmit() is called / query = " + query);
                searchProduct(query);
                // Returning false lets the SearchView also run its default action for the event.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                Debug.d(TAG, "onQueryTextChange() is called / newText = " + query);
                searchProduct(query);
                return false;
            }
        });
    }

    /**
     * Only queries of three or more characters start a search, and an emptied field restores the
     * orderables of the chosen rubric; one or two characters change nothing, so "ab" is ignored
     * and "abc" loads matches. A null query throws inside the try and is only logged.
     */
    public void searchProduct(String query) {
        try{
            Debug.d(TAG, "searchProduct() is called = " + query);
            if(query.length() > 2) {
                new LoadOrderableTask(rootActivity, query).execute();
            } else if(query.length() == 0) {
               resetCurrentList();
            }
        }catch (Exception e){
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    /**
     * -1 is also the id of the "view all" entry that LoadRubricsTask puts first, so with no rubric
     * chosen a reset loads the same list as that entry.
     */
    private long getSelected(){
        if(rubricChoosen != null) {
            return rubricChoosen.getId();
        }
        return -1;
    }

    public void resetCurrentList() {
        hideCustomSearch();
        // A rubric with children shows the orderables of its children, as when it was chosen.
        if(rubricChoosen != null && !rubricChoosen.getChilds().isEmpty()) {
            new LoadOrderableTask(rootActivity, rubricChoosen.getChilds()).execute();
        } else {
            new LoadOrderableTask(rootActivity, getSelected()).execute();
        }
    }

    public void hideCustomSearch() {
        if(this.searchView == null) {
            return;
        }
        Debug.d(TAG, "hideCustomSearch() is called");
        // The Handler is bound to the calling thread's looper. A fragment no longer attached when
        // this runs 100 ms later has no activity, and its search field is left as it is.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                RubricListFragment.this.searchView.clearFocus();
                InputMethodManager inputMethodManager = ((InputMethodManager)requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
                inputMethodManager.hideSoftInputFromWindow(RubricListFragment.this.searchView.getWindowToken(), 0);

                RubricListFragment.this.searchView.setFocusableInTouchMode(false);
                RubricListFragment.this.searchView.setSelected(false);
                RubricListFragment.this.searchView.setIconified(true);
            }
        }, 100);
    }

    /**
     * The sale method is stored before getLoadRubricTask so that a task created here uses it; a
     * task built by an earlier call keeps its own saleMethod, and its filled list is not reloaded.
     */
    public void initialize(long saleMethod){
        Debug.d(TAG, "initialize() is called / saleMethod = " + saleMethod);
        this.saleMethod = saleMethod;
        getLoadRubricTask().execute();
        hideCustomSearch();
    }

    private LoadRubricsTask getLoadRubricTask(){
        if(loadRubricTask == null){
            if(buttonForRubrics == null) {
                loadRubricTask = new LoadRubricsTask(rootActivity, saleMethod, recyclerViewForRubrics);
            } else {
                // In button mode the task reports the list and the index to focus; that rubric
                // becomes the choice, its own orderables load by id and the button takes its name
                // and colour.
                loadRubricTask = new LoadRubricsTask(rootActivity, saleMethod, (arrayListForRubrics, indexToFocus) -> {
                    rubricChoosen = arrayListForRubrics.get(indexToFocus);
                    new LoadOrderableTask(rootActivity, rubricChoosen.getId()).execute();
                    updateRubricBtn(rubricChoosen);
                });
            }
        }
        return loadRubricTask;
    }

    /**
     * Applies the rubric's colour to the button's stroke, text, icon and ripple, and sets the
     * stroke width to 3.
     */
    private void updateRubricBtn(Rubric rubric) {
        Drawable unwrappedDrawable = ContextCompat.getDrawable(rootActivity.getContext(), R.drawable.round_corner);
        if(unwrappedDrawable != null) {
            unwrappedDrawable.setColorFilter(rubric.getColorInt(), PorterDuff.Mode.SRC_ATOP);
        }

        buttonForRubrics.setText(rubric.getName());
        buttonForRubrics.setStrokeColor(ColorStateList.valueOf(rubric.getColorInt()));
        buttonForRubrics.setTextColor(ColorStateList.valueOf(rubric.getColorInt()));
        buttonForRubrics.setIconTint(ColorStateList.valueOf(rubric.getColorInt()));
        buttonForRubrics.setRippleColor(ColorStateList.valueOf(rubric.getColorInt()));
        buttonForRubrics.setStrokeWidth(3);
    }

    /**
     * The picker gets the task's own list object, which may still be empty while the background
     * load runs. A chosen rubric with children loads the orderables of all its children, a leaf
     * loads its own.
     */
    private void onClickButtonOrderRubric(View btnView){
        RubricListDialogFragment.Companion.newInstance(
                requireActivity(),
                saleMethod,
                getLoadRubricTask().getArrayListForRubrics(),
                rubric -> {

                    rubricChoosen = rubric;

                    if(rubricChoosen.getChilds().isEmpty()){
                        new LoadOrderableTask(rootActivity, this.rubricChoosen.getId()).execute();
                    } else {
                        new LoadOrderableTask(rootActivity, this.rubricChoosen.getChilds()).execute();
                    }

                    updateRubricBtn(rubricChoosen);
                }
        ).show(getChildFragmentManager(), "RubricListDialog");
    }

    /**
     * Receives the full rubric list and the index picked by getRubricToSelect.
     */
    public interface CallbackLoadRubricsTask {
        void getArrayListForRubric(List<Rubric> arrayListForRubrics, int indexToFocus);
    }

    /**
     * Inner class, so its grid selection handler writes the fragment's rubricChoosen. execute
     * fills arrayListForRubrics through Observable.fromCallable, and onPostExecute then either
     * calls the callback or builds the grid.
     */
    class LoadRubricsTask {
        public static final String TAG = "LoadRubricsTask";

        /**
         * Index in arrayListForRubrics of the last parent opened in the grid; the back entry
         * returns to it.
         */
        private int intParentSelected;
        private List<Rubric> arrayListForRubrics;
        private final long saleMethod;

        private final TakeOrderInterface activity;
        private RecyclerView recyclerViewForRubrics;
        private CallbackLoadRubricsTask callback;

        /**
         * A null RecyclerView leaves recyclerViewForRubrics null, so with no callback either
         * onPostExecute does nothing.
         */
        public LoadRubricsTask(TakeOrderInterface activity, long saleMethod, RecyclerView recview){
            this(activity, saleMethod);

            if(recview != null){
                this.recyclerViewForRubrics = recview;
            }
        }

        public LoadRubricsTask(TakeOrderInterface activity, long saleMethod, CallbackLoadRubricsTask callback) {
            this(activity, saleMethod);
            this.callback = callback;
        }

        private LoadRubricsTask(TakeOrderInterface activity, long saleMethod) {
            this.activity = activity;
            this.saleMethod = saleMethod;
        }

        public List<Rubric> getArrayListForRubrics() {
            return arrayListForRubrics;
        }

        public void execute() {
            Debug.d(TAG, "execute() is called");
            // The list exists before the background call so that getArrayListForRubrics and
            // doInBackground share one object; later calls keep it.
            if(arrayListForRubrics == null) {
                arrayListForRubrics = new ArrayList<>();
            }
            Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, e -> {
                Debug.e(TAG, "Throwable " + e.getMessage());
                return null;
            });
        }

        /**
         * Fills only an empty list, so repeated execute calls reuse the first result. Order is
         * "view all" (id -1), then a favourites entry (id -4, fixed colour) when favourites are
         * on, then the database rubrics for the sale method, or getAll(0) when saleMethod is 0 or
         * less. The returned true only feeds onPostExecute.
         */
        protected boolean doInBackground() {
            if(arrayListForRubrics.isEmpty()){
                arrayListForRubrics.add(new Rubric(-1, activity.getContext().getString(R.string.view_all).toUpperCase(Locale.getDefault()), null, null));

                if(TakeNoteActivity.HAS_FAVORITES){
                    Rubric favoritesRubric = new Rubric(-4, activity.getContext().getString(R.string.favorites).toUpperCase(Locale.getDefault()), null, null);
                    favoritesRubric.setHexadecimal("#F8B500");
                    arrayListForRubrics.add(favoritesRubric);
                }

                if(saleMethod > 0){
                    arrayListForRubrics.addAll(MyApplication.getInstance().getDatabase().rubricHelper.getForSaleMethod(saleMethod));
                } else {
                    arrayListForRubrics.addAll(MyApplication.getInstance().getDatabase().rubricHelper.getAll(0));
                }
            }
            return true;
        }

        /**
         * Picks the first rubric flagged favorite; with none, index 1 when favourites are on (the
         * favourites entry) and 0 otherwise (view all). Example: favourites on and the first
         * flagged rubric at index 5 gives 5; none flagged gives 1.
         */
        private int getRubricToSelect() {
            Debug.d(TAG, "getRubricToSelect() is called");
            int result = (TakeNoteActivity.HAS_FAVORITES ? 1 : 0);

            for (int i = 0; i < arrayListForRubrics.size(); i++) {
                if (arrayListForRubrics.get(i).isFavorite() == true) {
                    Debug.d(TAG, "index = " + i);
                    result = i;
                    break;
                }
            }
            return result;
        }

        /**
         * The callback takes precedence over the grid; in grid mode a new adapter is built and the
         * chosen index is marked selected.
         */
        protected Unit onPostExecute(boolean whatever) {
            int rubricToSelect = getRubricToSelect();
            if(callback != null) {
                callback.getArrayListForRubric(arrayListForRubrics, rubricToSelect);
            } else if (recyclerViewForRubrics != null) {
                initializeRecyclerView(arrayListForRubrics);
                ((RubricRecyclerAdapter) recyclerViewForRubrics.getAdapter()).setSelected(rubricToSelect);
            }
            return null;
        }

        /**
         * Replaces the adapter and layout manager on each call, which is how the grid switches
         * between the top list and a child list. The column count comes from CustomBrands for the
         * view's context.
         */
        private void initializeRecyclerView(List<Rubric> arrayListRubric){
            RubricRecyclerAdapter adapter = new RubricRecyclerAdapter(activity, arrayListRubric, R.layout.list_order_rubrics_adapter_layout) {
                @Override
                public void onSelected(int clickedIndex, Rubric rubric) {
                    onSelectRubric(clickedIndex, rubric);
                }
            };
            recyclerViewForRubrics.setAdapter(adapter);

            GridLayoutManager gridLayoutManager = new GridLayoutManager(recyclerViewForRubrics.getContext(), CustomBrands.INSTANCE.getRubricListColumns(recyclerViewForRubrics.getContext()));
            gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerViewForRubrics.setLayoutManager(gridLayoutManager);
        }

        /**
         * Handles a grid tap. A leaf loads its own orderables; a parent loads all its children's
         * orderables and replaces the grid with its child rubrics, a back entry (id -5) inserted
         * at index 0.
         */
        private void onSelectRubric(int clickedIndex, Rubric rubric){
            // -5 is the "back" entry shown at the top of a child list: it chooses the parent again
            rubricChoosen = (rubric.getId() == -5) ? arrayListForRubrics.get(intParentSelected) : rubric;
            if (rubric.getId() == -5) {

                // Back rebuilds the top list, focuses and scrolls to the remembered parent and
                // reloads the orderables of that parent's children.
                initializeRecyclerView(arrayListForRubrics);
                ((RubricRecyclerAdapter) recyclerViewForRubrics.getAdapter()).setFocused(intParentSelected);

                recyclerViewForRubrics.smoothScrollToPosition(intParentSelected);

                try{
                    new LoadOrderableTask(activity, arrayListForRubrics.get(intParentSelected).getChilds()).execute();
                }catch (Exception e){
                    Debug.e(TAG, "Exception " + e.getMessage());
                }
            } else {

                try {
                    if (rubric.getChilds().isEmpty()) {
                        new LoadOrderableTask(activity, rubric.getId()).execute();
                    } else {
                        // Stored before the grid switches, because inside the child list
                        // clickedIndex refers to the child list, not to arrayListForRubrics.
                        intParentSelected = clickedIndex;

                        new LoadOrderableTask(activity, rubric.getChilds()).execute();

                        List<Rubric> rubrics;
                        // Child rubrics follow the same sale method filter as doInBackground.
                        if(saleMethod > 0){
                            rubrics = MyApplication.getInstance().getDatabase().rubricHelper.getChildsForSaleMethod(saleMethod, rubric.getId());
                        } else {
                            rubrics = MyApplication.getInstance().getDatabase().rubricHelper.getChildsObject(rubric.getId());
                        }
                        rubrics.add(0, new Rubric(-5, "", null, null));

                        initializeRecyclerView(rubrics);
                    }
                }catch (ArrayIndexOutOfBoundsException e) {
                    Debug.e(TAG, "ArrayIndexOutOfBoundsException " + e.getMessage());
                }
            }
        }
    }
}
