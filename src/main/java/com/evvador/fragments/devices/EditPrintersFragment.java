/*
 * Shows the hosting DeviceActivity's printers in a grid and lets the user add, edit, sync, delete
 * or inspect the print queue of each one. The list is loaded from the printer database table, with
 * Ingenico-type entries left out. onCreateView must run first, since it creates the shared
 * printers list and the adapter that every other method changes by position. Each change to the
 * list is followed by the matching adapter notification. New printers are gated by a licence
 * count, and edits open NewPrinterActivity with the printer id.
 */
package com.evvador.fragments.devices;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.DeviceActivity;
import com.evvador.activities.NewPrinterActivity;
import com.evvador.adapter.PrinterRecyclerAdapter;
import com.evvador.asynctask.multipos.SyncPrinterTask;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.list.ListDialogItem;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.LicenceRestrictedDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.preferences.GridSizeSettings;
import com.evvador.printing.AccessMode;
import com.evvador.printing.DeviceModel;
import com.evvador.printing.DeviceType;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.printing.model.MyPrinter;
import com.evvador.printing.tasks.PrintingTaskType;
import com.evvador.printing.tasks.PrintingTasksManager;
import com.evvador.service.PrintService;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome;
import com.mikepenz.materialdrawer.iconics.IconicsImageHolder;

import java.util.ArrayList;

public class EditPrintersFragment extends Fragment {

    private static final String TAG = "EditPrintersFragment";

    protected DeviceActivity ctx;
    protected PrinterRecyclerAdapter printersAdapter;

    /**
     * The same list instance is handed to the adapter, so in-place changes show once the adapter
     * is notified; replacing the reference would detach it.
     */
    public ArrayList<MyPrinter> printers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_edit_printers, container, false);
        ctx = (DeviceActivity) getActivity();
        RecyclerView printersListView = root.findViewById(R.id.printersListView);
        printers = new ArrayList<>();
        // The column count comes from the grid-size preference read through
        // GridSizeSettings.getTPEColumns.
        GridLayoutManager gridLayout = new GridLayoutManager(getContext(), GridSizeSettings.getTPEColumns(getContext()));
        gridLayout.setOrientation(RecyclerView.VERTICAL);
        printersListView.setLayoutManager(gridLayout);
        printersAdapter = new PrinterRecyclerAdapter(this, printers);
        printersListView.setAdapter(printersAdapter);
        refreshList();
        return root;
    }

    public void refreshList() {
        // The list is null until onCreateView runs, so a call made earlier does nothing.
        if(printers == null) return;
        printers.clear();
        ArrayList<MyPrinter> printersFromDatabase = MyApplication.getInstance().getDatabase().printerHelper.get(false);
        for (int i = 0; i < printersFromDatabase.size(); i++) {
            // Ingenico devices are skipped, so positions in printers need not match positions in
            // the database result.
            if(!printersFromDatabase.get(i).isType(DeviceType.Ingenico)) {
                printers.add(printersFromDatabase.get(i));
            }
        }
        printersAdapter.notifyDataSetChanged();
        // A printer saved in this visit is made known to the print service, for its Test.
        if (DeviceActivity.EDITED) PrintServiceManager.Companion.getInstance().startService(ctx.getApplicationContext(), PrintService::resetPrinters);
    }

    /**
     * A non-negative index replaces the entry at that position, and a negative one appends. The
     * method returns false when isset finds a clash or the database insert fails, and the list is
     * then left unchanged.
     */
    public boolean addPrinter(MyPrinter printer, int index) {
        Debug.d(TAG, "addPrinter() is called / " + index);

        if(isset(printer, index)) {
            AlertView.showError(R.string.error_exist_printer, ctx);
            return false;
        }

        if(MyApplication.getInstance().getDatabase().printerHelper.insert(printer)) {
            if(index >= 0) {
                printers.set(index, printer);
                printersAdapter.notifyItemChanged(index);
            } else {
                printers.add(printer);
                // After the append, the last adapter position is the new row.
                printersAdapter.notifyItemInserted(printersAdapter.getItemCount() - 1);
            }
            Toast.makeText(ctx.getApplicationContext(), R.string.saved_configuration, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * A clash is another entry, at a position other than index, with the same name, or another
     * Star_MPOP when the new printer is also Star_MPOP. With index -1 every entry is compared. For
     * example, saving position 2 under its own name is no clash, but reusing the name of position
     * 0 is one.
     */
    private boolean isset(MyPrinter printer, int index) {
        Debug.d(TAG, "isset() is called / " + printer.name);
        if(printers != null) {
            for (int i = 0; i < printers.size(); i++) {
                Debug.d(TAG, "for " + printers.get(i).name);
                if ( (printers.get(i).name).equals(printer.name) && index != i) {
                    return true;
                }
                if (printers.get(i).getModel().equals(DeviceModel.Star_MPOP.toString()) && printer.getModel().equals(DeviceModel.Star_MPOP.toString()) && index != i) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The print service is started first, and the dialog is built in its callback so that the Test
     * button can use that service instance.
     */
    public void history(int index) {
        PrintServiceManager.Companion.getInstance().startService(ctx.getApplicationContext(), printService -> {
            ArrayList<MyListDialog.MyListOption> options = new ArrayList<>();

            PrintingTasksManager.PrintingTaskQueue printingTasks = PrintingTasksManager.Companion.getInstance().getPrinterTasks(printers.get(index).id);
            // A null queue means no tasks for this printer, and the dialog still opens, empty,
            // with its Test button.
            if(printingTasks != null) {
                for(int i = 0; i < printingTasks.getTasks().size();i++){
                    options.add(new MyListDialog.MyListOption(i, PrintingTaskType.getDescription(printingTasks.getTasks().get(i).getWhat()), "", new IconicsImageHolder(FontAwesome.Icon.faw_print)));
                }
            }

            // List item clicks are deliberately empty; the dialog only displays the queue.
            MyListDialog listDialog = new MyListDialog(ctx, options) {
                @Override
                public void onListItemClick(int index) {

                }

                @Override
                public void onListItemClick(ListDialogItem listDialogItem) {

                }
            };
            listDialog.setTitle(R.string.print_ongoing);
            listDialog.setNeutralVisibility(View.VISIBLE);
            listDialog.setNeutralButton(R.string.test, null);
            // The test page goes to the service's own printer object looked up by id, not to the
            // MyPrinter in this list.
            listDialog.setNeutralListener(v -> printService.printTest(printService.getPrinter(printers.get(index).id)));
            listDialog.show();
        });
    }

    public void sync(final int index) {
        Debug.d(TAG, "sync() is called / " + index);

        // Only printers with a positive origin id are synced; others return before any progress
        // dialog is shown.
        if(printers.get(index).getOriginId() <= 0)
            return;
        final ProgressDialog progressDialog = new ProgressDialog(ctx, null);
        progressDialog.show();
        // Each callback dismisses the progress dialog first. The index captured at call time is
        // reused, so it assumes the list was not reordered meanwhile.
        new SyncPrinterTask() {
            @Override
            public void onUpdate(MyPrinter printer) {
                progressDialog.dismiss();
                printers.set(index, printer);
                printersAdapter.notifyItemChanged(index);
                Toast.makeText(ctx.getApplicationContext(), R.string.saved_configuration, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDelete() {
                progressDialog.dismiss();
                removeToScreen(index);
            }

            @Override
            public void onError() {
                progressDialog.dismiss();
                Toast.makeText(ctx.getApplicationContext(), R.string.error_retry, Toast.LENGTH_SHORT).show();
            }
        }.execute(ctx, printers.get(index));
    }

    public void confirmRemove(final int index) {
        new ConfirmDialog(R.string.delete, R.string.back, null, ctx.getString(R.string.confirm_delete_configuration), ctx) {
            @Override
            public void onValid() {
                // The database row is deleted by id before the on-screen entry, and only after the
                // user confirms.
                MyApplication.getInstance().getDatabase().printerHelper.remove(printers.get(index).getId());
                removeToScreen(index);
            }

            @Override
            public void onCancel() {

            }
        }.show();
    }

    /**
     * Only the in-memory list and the adapter are touched; removing the database row is left to
     * the caller.
     */
    public void removeToScreen(int index) {
        printers.remove(index);
        printersAdapter.notifyItemRemoved(index);
        Toast.makeText(ctx.getApplicationContext(), R.string.deleted_configuration, Toast.LENGTH_SHORT).show();
    }

    public void edit(int index) {
        // Only printers whose access mode is Local can be edited here; any other mode shows an
        // error instead.
        if(printers.get(index).access.equals(AccessMode.Local.toString())) {
            openEditPrinterActivity(printers.get(index), index);
        } else {
            AlertView.showError(R.string.error_distant_printer, ctx);
        }
    }

    public void openEditPrinterActivity(MyPrinter printer, int index) {
        Debug.d(TAG, "openDialog is called / index = " + index);
        // A negative index means a new printer, which is refused when the licence limit is
        // reached. Editing an existing printer is never limited.
        if (index < 0 && hasPrintersMax()){
            return;
        }
        Intent intent = new Intent(ctx, NewPrinterActivity.class);
        // Only an existing printer's id is passed; a new printer starts the activity without the
        // extra.
        if(printer != null){
            intent.putExtra("ID", printer.id);
        }
        ctx.startActivity(intent);

    }

    public ArrayList<MyPrinter> getPrinters() {
        return printers;
    }

    /**
     * A null list counts as full, so adding is refused before the view exists. For example, with a
     * licence max of 3 and 3 printers, the restricted dialog is shown and true is returned.
     */
    public boolean hasPrintersMax() {
        if (printers == null) {
            Debug.d(TAG, "hasPrintersMax is called / printers == null");
            return true;
        } else if (printers.size() >= LicenceManager.getPrintersMax(ctx)) {
            new LicenceRestrictedDialog(ctx, R.string.restricted_printers).show();
            Debug.d(TAG, "hasPrintersMax is called / return true");
            return true;
        } else {
            Debug.d(TAG, "hasPrintersMax is called / return false");
            return false;
        }
    }
}
