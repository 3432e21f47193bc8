package com.evvador.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.evvador.R;
import com.evvador.datas.OrderDetail;

/**
 * Edits the comment of a note line. The field starts with the line's current comment; the
 * subclass stores the text in onOkClicked and returns true to close the dialog.
 */
public abstract class ProductCommentDialog extends MyDialog {

    private final EditText editText;

    public ProductCommentDialog(Context ctx, OrderDetail item) {
        super(ctx, View.inflate(ctx, R.layout.product_comment_dialog, null));
        setTitle(R.string.comment);
        // The saved comments list of the layout serves the kitchen messages only.
        getView().findViewById(R.id.linearLayout1).setVisibility(View.GONE);
        editText = getView().findViewById(R.id.editText1);
        editText.setText(item.getComment());
        editText.requestFocus();
        setPositiveListener(view -> {
            if (onOkClicked(editText.getText().toString()))
                dismiss();
        });
        setNegativeListener(view -> dismiss());
    }

    /**
     * @return true to close the dialog, false to keep it open.
     */
    public abstract boolean onOkClicked(String value);
}
