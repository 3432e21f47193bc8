/*
 * Binds each MyPrinter of the shared list, with the logged-in operator, into a
 * PrinterAdapterBinding through its printer and log variables. The switch state is set by hand
 * after binding, with its listener detached meanwhile. The action buttons read the holder's
 * position only when clicked, so EditPrintersFragment receives the row's current index.
 */
package com.evvador.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.databinding.PrinterAdapterBinding;
import com.evvador.fragments.devices.EditPrintersFragment;
import com.evvador.printing.model.MyPrinter;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

/**
 * Printer cards of the devices screen (printer_adapter): name, roles and connection bound from the
 * printer; the switch turns the printer on or off and saves it; the buttons hand the row's
 * position to the fragment (sync, history, edit, delete).
 */
public class PrinterRecyclerAdapter extends RecyclerView.Adapter<PrinterRecyclerAdapter.ViewHolder> {

    private final EditPrintersFragment fragment;
    private final ArrayList<MyPrinter> printers;

    public PrinterRecyclerAdapter(EditPrintersFragment fragment, ArrayList<MyPrinter> printers) {
        this.fragment = fragment;
        this.printers = printers;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(PrinterAdapterBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MyPrinter printer = printers.get(position);
        PrinterAdapterBinding binding = holder.binding;
        binding.setPrinter(printer);
        binding.setLog(MyApplication.getInstance().getUserLogManager().getLoggedOperator());
        // Applies the new variables now rather than on the next frame, so a recycled card never
        // shows the previous printer.
        binding.executePendingBindings();
        // On a recycled card, the old listener would fire during setChecked for the old printer,
        // setting it to this printer's state and storing it.
        binding.switchEnable.setOnCheckedChangeListener(null);
        binding.switchEnable.setChecked(printer.isActivated());
        binding.switchEnable.setOnCheckedChangeListener((button, checked) -> {
            printer.setActivated(checked);
            // Each toggle stores the whole printer through printerHelper.insert, directly from the
            // listener.
            MyApplication.getInstance().getDatabase().printerHelper.insert(printer);
        });
        // Reading the position at click time keeps it right after rows move. It can be
        // RecyclerView.NO_POSITION (-1) while the list is being updated.
        binding.syncLog.setOnClickListener(v -> fragment.sync(holder.getAdapterPosition()));
        binding.historyLog.setOnClickListener(v -> fragment.history(holder.getAdapterPosition()));
        binding.editLog.setOnClickListener(v -> fragment.edit(holder.getAdapterPosition()));
        binding.deleteLog.setOnClickListener(v -> fragment.confirmRemove(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return printers.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final PrinterAdapterBinding binding;

        ViewHolder(PrinterAdapterBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
