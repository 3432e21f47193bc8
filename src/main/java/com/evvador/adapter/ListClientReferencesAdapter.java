/*
 * Lists a client's references, each a name plus a reference string, with edit and delete buttons
 * on every row. It also lets the user change a reference through a two-field prompt, optionally
 * pre-filled by an NFC card scan. The adapter works directly on the ArrayList it is given: it
 * removes, edits or appends items and notifies the RecyclerView after each change. Editing runs
 * from editReference, through a choice dialog when NFC is available, to onListItemSelected and
 * then askReference, whose OK handler commits both fields. A negative position makes the prompt
 * append the item instead of refreshing a row.
 */
package com.evvador.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.clients.ClientReference;
import com.evvador.datas.list.ListDialogItem;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.PromptDoubleDialog;
import com.evvador.tools.nfc.NfcCallback;
import com.evvador.tools.nfc.NfcManager;
import com.evvador.utility.drawer_utility.MyIcons;

import java.util.ArrayList;
import java.util.Objects;

public class ListClientReferencesAdapter extends RecyclerView.Adapter<ListClientReferencesAdapter.ViewHolder> {

    /**
     * Kept as an activity because the dialogs and the NFC manager are built from it.
     */
    private final AppCompatActivity ctx;
    /**
     * The caller's list, changed in place by delete and by the prompt's OK handler.
     */
    private final ArrayList<ClientReference> clientReferences;

    public ListClientReferencesAdapter(AppCompatActivity ctx, ArrayList<ClientReference> clientReferences) {
        this.ctx = ctx;
        this.clientReferences = clientReferences;
    }

    @NonNull
    @Override
    public ListClientReferencesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.fragment_edit_client_references_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListClientReferencesAdapter.ViewHolder holder, int position) {
        int clientPosition = holder.getBindingAdapterPosition();
        // This item is captured by the click handlers below, so each handler acts on the object
        // rather than on an index.
        ClientReference clientReference = clientReferences.get(clientPosition);
        holder.nameClientAttributes.setText(clientReference.getName());
        holder.valueClientAttributes.setText(clientReference.getReference());
        holder.editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it reflects any moves made since the row
                // was bound.
                editReference(clientReference, holder.getBindingAdapterPosition());
            }
        });
        holder.deleteBtn.setOnClickListener(v -> {
            ConfirmDialog confirmDialog = new ConfirmDialog(R.string.valid, R.string.back, ctx.getString(R.string.delete), ctx.getString(R.string.confirm_delete), ctx) {
                @Override
                public void onValid() {
                    // The item is removed by identity, then the holder's current position is
                    // notified, which must happen after the list has changed.
                    clientReferences.remove(clientReference);
                    notifyItemRemoved(holder.getBindingAdapterPosition());
                }

                @Override
                public void onCancel() {

                }
            };
            confirmDialog.show();
        });
    }

    public void editReference(ClientReference clientReference, int position) {
        // A null reference becomes a blank one with id 0 and empty name and reference, giving the
        // prompt something to fill.
        final ClientReference finalClientReference = (clientReference == null) ? new ClientReference(0L, "","", 0) : clientReference;

        // if no NFC card available, the user can only enter the reference manually
        ArrayList<MyListDialog.MyListOption> options = new ArrayList<>();
        // Manual entry is always the first option, so the list never reaches the branches below
        // empty.
        options.add(new MyListDialog.MyListOption(ListDialogItem.CONTEXT_CLIENT_EDIT, ctx.getString(R.string.manual_entry), null, MyIcons.Companion.getEdit()));

        // if NFC is available, the user can scan an NFC card or enter the reference manually
        if(NfcManager.isCashlessNFCAvailable(ctx)) {
            options.add(new MyListDialog.MyListOption(ListDialogItem.CONTEXT_BOOKING_NFC_CARD, ctx.getString(R.string.or_clibk_btn_client), null, MyIcons.Companion.getEdit()));
        }

        // The choice dialog appears only when NFC adds a second option; with manual entry alone,
        // the flow goes straight to the prompt.
        if (options.size() > 1) {
            MyListDialog dialog = new MyListDialog(ctx, options) {
                @Override
                public void onListItemClick(int position) {
                }

                @Override
                public void onListItemClick(ListDialogItem item) {
                    onListItemSelected(item, finalClientReference, position);
                }
            };
            dialog.setTitle(ctx.getString(R.string.reference));
            dialog.show();
        } else if (!options.isEmpty()) {
            // requireNonNull throws if the option carries no item id, rather than passing null on.
            onListItemSelected(Objects.requireNonNull(options.get(0).idItem), finalClientReference, position);
        }
    }

    public void onListItemSelected(ListDialogItem item, ClientReference clientReference, int position) {
        // Item types other than these two are ignored.
        if (item.equals(ListDialogItem.CONTEXT_CLIENT_EDIT)) {
            askReference(clientReference, position);
        } else if (item.equals(ListDialogItem.CONTEXT_BOOKING_NFC_CARD)) {
            NfcCallback nfcCallback = new NfcCallback() {
                @Override
                public void onSuccess(String serial) {
                    // An empty serial is ignored. A scanned serial pre-fills the prompt, and the
                    // stored reference only changes once the user confirms both fields.
                    if (!serial.isEmpty()) {
                        String previousReference = clientReference.getReference();
                        clientReference.setReference(serial);
                        askReference(clientReference, position);
                        clientReference.setReference(previousReference);
                    }
                }

                @Override
                public void onFailed() {
                }
            };
            // A failed scan does nothing, so the reference stays unchanged and no prompt opens.
            NfcManager.execute(ctx, nfcCallback);
        }
    }

    private void askReference(ClientReference clientReference, int position) {
        // The prompt starts with the current name and reference as its values.
        PromptDoubleDialog dialog = new PromptDoubleDialog(ctx, ctx.getString(R.string.reference), ctx.getString(R.string.denomination), ctx.getString(R.string.reference), clientReference.getName(), clientReference.getReference(), 1, 1) {
            @Override
            public boolean onOkClicked(String zeString1, String zeString2) {
                // Both fields must be non-empty to change anything; the handler returns true
                // whether or not the input was accepted.
                if (zeString1 != null && zeString2 != null && !zeString1.isEmpty() && !zeString2.isEmpty()) {
                    clientReference.setName(zeString1);
                    clientReference.setReference(zeString2);
                    // a negative position means a new reference that is not in the list yet
                    if (position >= 0) {
                        notifyItemChanged(position);
                    } else {
                        clientReferences.add(clientReference);
                        // Appended at the end, so the inserted index is size minus one; with 3
                        // items, the new one is at index 3.
                        notifyItemInserted(clientReferences.size() - 1);
                    }
                }
                return true;
            }
        };
        dialog.show();
    }

    @Override
    public int getItemCount() {
        return clientReferences.size();
    }

    /**
     * Static because a row only holds its views and needs no adapter state.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameClientAttributes;
        private final TextView valueClientAttributes;
        private final Button editBtn;
        private final Button deleteBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            // The name fields follow the attributes adapter's wording but hold the reference's
            // name and value views.
            nameClientAttributes = itemView.findViewById(R.id.nameClientReference);
            valueClientAttributes = itemView.findViewById(R.id.valueClientReference);
            editBtn = itemView.findViewById(R.id.editBtn);
            deleteBtn = itemView.findViewById(R.id.deleteBtn);
        }

    }
}
