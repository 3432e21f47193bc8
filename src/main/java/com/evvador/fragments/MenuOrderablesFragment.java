/*
 * Shows the products a menu line can take as a grid with category headers, plus an editable
 * comment for the line. init must run before the view is created, because onCreateView reads item
 * and passes the ticket, the line and the selection callback to MenuProductGridAdapter. Products
 * come straight from the product category helper for the line's orderable. Header rows span the
 * full width. The adapter and the comment field are public so the host can read the selection and
 * the comment.
 */
package com.evvador.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.TakeNoteActivity;
import com.evvador.adapter.productoptions.MenuProductGridAdapter;
import com.evvador.datas.KitchenLevel;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Orderable;
import com.evvador.dialogs.PromptDialog;
import com.evvador.dialogs.productoptions.MenuSelectionInterface;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

/**
 * Left pane (or first tab) of the menu composer: the menu's products by category, and the comment
 * of the menu line.
 */
public class MenuOrderablesFragment extends Fragment {

    /**
     * Null until onCreateView has run.
     */
    public MenuProductGridAdapter menuProductGridAdapter;
    /**
     * Set in onCreateView. Its text changes only through the PromptDialog opened on click.
     */
    public EditText editTextComment;
    private NoteTicket noteTicket;
    private OrderDetail item;
    private MenuSelectionInterface menuSelectionInterface;

    /**
     * Only stores references. It must be called before onCreateView, which dereferences item.
     */
    public void init(NoteTicket noteTicket, OrderDetail item, MenuSelectionInterface menuSelectionInterface) {
        this.noteTicket = noteTicket;
        this.item = item;
        this.menuSelectionInterface = menuSelectionInterface;
    }

    /** The kitchen level chosen on the order screen, or null when there is none. */
    public KitchenLevel getKitchenLevelSelected() {
        // Only TakeNoteActivity provides a kitchen level manager, so any other host gets null.
        if (getActivity() instanceof TakeNoteActivity)
            return ((TakeNoteActivity) getActivity()).getKitchenLevelManager().getKitchenLevelSelected();
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.product_option_list, container, false);
        // The menu's own quantity is set on the order line, not here.
        v.findViewById(R.id.numberPickerView).setVisibility(View.GONE);
        editTextComment = v.findViewById(R.id.editTextComment);
        editTextComment.setText(item.getComment());
        // The field is not focusable, so a tap runs the click listener and opens the prompt
        // instead of editing in place. The prompt starts from the current text and writes the
        // accepted input back.
        editTextComment.setFocusable(false);
        editTextComment.setOnClickListener(view -> new PromptDialog(requireContext(), R.string.comment, editTextComment.getText().toString(), InputType.TYPE_CLASS_TEXT, 0) {
            @Override
            public boolean onOkClicked(@NonNull String input, boolean checked) {
                editTextComment.setText(input);
                return true;
            }
        }.show());

        // The products are read synchronously, on the thread creating the view, for the orderable
        // of this menu line.
        ArrayList<Orderable> orderables = MyApplication.getInstance().getDatabase().productCategoryHelper.getProducts(item.getOrderable(), 0L);
        menuProductGridAdapter = new MenuProductGridAdapter(requireContext(), noteTicket, item, orderables, menuSelectionInterface);

        RecyclerView grid = v.findViewById(R.id.listViewMenuProducts);
        // The column count comes from the grid_options integer resource, so it can vary with the
        // device configuration.
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), getResources().getInteger(R.integer.grid_options));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers take a whole row and products one cell. With 3 columns, a header spans 3
                // and each product 1.
                return menuProductGridAdapter.isItemHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        grid.setLayoutManager(layoutManager);
        // The adapter is attached after the span lookup, which reads menuProductGridAdapter when
        // the grid lays out.
        grid.setAdapter(menuProductGridAdapter);
        // A new menu takes the products of its automatic categories at once.
        if (item.getAttributes().isEmpty())
            menuProductGridAdapter.automaticSelection();
        return v;
    }
}
