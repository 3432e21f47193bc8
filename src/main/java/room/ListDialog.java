package room;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * A plain list of choices; a tap hands its index to the listener and closes the list.
 */
public class ListDialog {

    private final MaterialAlertDialogBuilder builder;

    public ListDialog(Activity activity) {
        builder = new MaterialAlertDialogBuilder(activity);
    }

    public void setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        builder.setItems(items, listener);
    }

    public void show() {
        builder.show();
    }
}
