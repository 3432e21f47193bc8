/*
 * Shows a paged list of notes and tickets in a RecyclerView. Each entry becomes a card with its
 * table, guest count, time, payment state, client, operator badge and kitchen colour, plus a
 * toolbar that opens context dialogs. A scroll listener asks the registered OnLoadMoreListener for
 * another page and then raises the loading flag, which stays raised until setLoaded is called. A
 * null entry in items is drawn as a progress row instead of a card. The toolbar routes to
 * clientSelection, printSelection, or listTicketSelection and listNoteSelection; the last two
 * build option lists that listSelection shows and onListSelectionItemClick dispatches.
 */
package com.evvador.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evvador.activities.HistoryActivity;
import com.evvador.activities.HomeActivity;
import com.evvador.activities.MovementActivity;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.activities.TakeNoteActivity;
import com.evvador.activities.datas.ClientActivity;
import com.evvador.asynctask.multipos.GetInvoiceTask;
import com.evvador.asynctask.multipos.GetNoteTask;
import com.evvador.datas.KitchenLevel;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.MyDocument;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.datas.country.CountrySpecification;
import com.evvador.datas.documents.MyInvoice;
import com.evvador.datas.list.ListDialogItem;
import com.evvador.datas.payment.CBReceipt;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.ExchangeItemDialog;
import com.evvador.dialogs.InfoNoteDialog;
import com.evvador.dialogs.JustificatifDialog;
import com.evvador.dialogs.KitchenMessageDialog;
import com.evvador.dialogs.LicenceRestrictedDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.dialogs.TransferOperatorDialog;
import com.evvador.manager.InvoiceMailManagement;
import com.evvador.manager.InvoiceManagement;
import com.evvador.manager.JoinNoteManager;
import com.evvador.manager.NoteManagement;
import com.evvador.manager.RequestCodeManager;
import com.evvador.manager.ServiceManager;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.A4Printing;
import com.evvador.printing.DeviceType;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.printing.tasks.PrintingTaskType;
import com.evvador.service.PrintService;
import com.evvador.tools.FontManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.drawer_utility.MyIcons;
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome;
import com.mikepenz.materialdrawer.iconics.IconicsImageHolder;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class TicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OverviewAdapter {

    /**
     * Constantes
     */
    public static final String TAG = "TicketAdapter";
    /**
     * View type returned by getItemViewType for a non-null entry in items, which is bound as a
     * TicketViewHolder card.
     */
    private final int VIEW_ITEM = 1;
    /**
     * View type for a null entry in items, inflated as a progress bar row so a trailing
     * placeholder can show a page being loaded.
     */
    private final int VIEW_PROG = 0;

    /**
     * Minimum number of rows before a scroll to the bottom may request another page, so a list
     * with only a few rows never triggers onLoadMore.
     */
    private final int visibleThreshold = 5;

    /**
     * Refreshed by the scroll listener on every scroll event; they are only read inside that same
     * callback.
     */
    private int totalItemCount, lastVisibleItem;
    /**
     * Raised by the scroll listener right after a load-more request and cleared only by setLoaded.
     * This blocks repeated requests while the caller is still appending a page.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Objets
     */
    private final ArrayList<NoteTicket> items = new ArrayList<>();

    /**
     * Loaded once in the constructor and searched by getKitchenLevelByID while binding. It stays
     * null if the database read throws, and then no kitchen colour is shown.
     */
    private ArrayList<KitchenLevel> kitchenLevels;

    protected final MyAppCompatActivity activity;

    /**
     * Layout resource inflated for each card, so one adapter can serve screens with different card
     * layouts. TicketViewHolder decides which optional views exist, which is why many views are
     * null-checked during binding.
     */
    private final int layoutNote;

    /**
     * The adapter needs the RecyclerView here only to attach pagination. Paging works only when
     * the view already has a LinearLayoutManager at construction time; any other layout manager
     * gets no scroll listener.
     */
    public TicketAdapter(MyAppCompatActivity activity, RecyclerView recyclerView, int layoutNote) {
        super();
        this.activity = activity;

        this.layoutNote = layoutNote;

        // Failure to read kitchen levels is swallowed so the list can still be shown, just without
        // kitchen colour bands.
        try {
            kitchenLevels = MyApplication.getInstance().getDatabase().kitchenLevelHelper.get();
        }catch (Exception ignored){

        }

        // The cast below relies on this type check; a grid extends LinearLayoutManager and so also
        // qualifies.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Example: with 20 rows and the 20th visible, lastVisibleItem is 19, 19 + 1
                    // equals 20 and 20 is at least 5, so one load-more is requested. With only 3
                    // rows the threshold check blocks the request.
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    if (!loading
                            && lastVisibleItem + 1 == totalItemCount
                            && lastVisibleItem + 1 >= visibleThreshold) {

                        Debug.e("2", "OnScrolled");

                        if (onLoadMoreListener != null) {
                            Debug.e("3", "onLoadMoreListener.onLoadMore()");
                            onLoadMoreListener.onLoadMore();
                        }

                        // Set even when no listener is registered, so scrolling stops asking for
                        // pages until setLoaded is called.
                        loading = true;
                    }
                }
            });

        }
    }

    /**
     * Linear search by id through the cached levels. It returns null when the cache failed to load
     * or no level has that id, and the caller then leaves the kitchen band hidden.
     */
    private KitchenLevel getKitchenLevelByID(final long id) {

        if (kitchenLevels != null) {

            for (KitchenLevel kitchenLevel : kitchenLevels) {
                if (kitchenLevel.getId() == id)
                    return kitchenLevel;
            }

        }

        return null;
    }

    /**
     * Chooses the layout from the type given by getItemViewType: the configured card layout for
     * real items, the shared progress bar layout otherwise.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Debug.e("5", "onCreateViewHolder");

        RecyclerView.ViewHolder viewHolder;

        if (viewType == VIEW_ITEM) {
            Debug.e("6", "ViewItem");
            View v = LayoutInflater.from(parent.getContext()).inflate(layoutNote, parent, false);
            viewHolder = new TicketViewHolder(activity, v);
        } else {
            Debug.e("7", "View_prog");
            View v = LayoutInflater.from(parent.getContext()).inflate(com.evvador.R.layout.progress_bar, parent, false);
            viewHolder = new ProgressViewHolder(v);
        }

        return viewHolder;
    }

    /**
     * Cards are filled through createHolder; a progress row only needs its bar set to
     * indeterminate.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof TicketViewHolder) {

            // An out-of-range position is logged and the card is left with whatever it showed
            // before, rather than throwing while the list is changing.
            try {
                NoteTicket item = items.get(position);

                createHolder(activity, (TicketViewHolder) holder, item);

            } catch (IndexOutOfBoundsException e) {
                Debug.e(TAG, "IndexOutOfBoundsException " + e.getMessage());
            }
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }

    }

    /**
     * Fills every part of a card from one NoteTicket and wires its toolbar. Holders are reused, so
     * each section first resets or explicitly sets visibility and content; otherwise a recycled
     * card would keep values from an earlier ticket.
     */
    private void createHolder(final Context context, TicketViewHolder holder, final NoteTicket item) {

        /**
         * Table Information
         */
        if (item.getNTable() > 0) {
            // A positive table number shows the joined location labels separated by " | ". Without
            // a table, light mode falls back to the service note number and the normal mode hides
            // the section.
            holder.tableInformation.setText(String.valueOf(item.getLocationsImplode(holder.lightMode, false, " | ")));
            holder.tableInformationSection.setVisibility(View.VISIBLE);
        } else {

            if (holder.lightMode) {
                holder.tableInformation.setText(activity.getString(com.evvador.R.string.service_note) + " " + item.getrServiceNote());
                holder.tableInformationSection.setVisibility(View.VISIBLE);
            } else {
                holder.tableInformationSection.setVisibility(View.GONE);
            }

        }

        /**
         * People Information
         */
        if (item.getNPeople() > 0) {
            holder.peopleInformation.setText(String.valueOf(item.getNPeople()));
            holder.peopleInformationSection.setVisibility(View.VISIBLE);
        } else {
            holder.peopleInformationSection.setVisibility(View.GONE);
        }

        /**
         * Synchronized state
         */
        if (holder.synchronizedState != null) {
            // The sync marker is visible only when the level equals SYNCHRONIZED exactly, and its
            // text is drawn with the FontAwesome typeface, so it is presumably an icon glyph.
            holder.synchronizedState.setVisibility((item.level == NoteTicket.SYNCHRONIZED) ? View.VISIBLE : View.GONE);
            holder.synchronizedState.setTypeface(FontManager.getFontAwesome(context));
        }

        /**
         * Hour
         */
        try {

            // The stored date is parsed with the pattern yyyy-MM-dd HH:mm:ss and reformatted to
            // HH:mm, for example 2020-01-01 14:05:33 becomes 14:05. If parsing fails, the hour
            // view keeps its previous text.
            SimpleDateFormat format0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            Date date = format0.parse(item.getDate());

            if (date != null) {
                SimpleDateFormat format1 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                holder.hour.setText(format1.format(date));
            }
        } catch (ParseException e) {
            Debug.e(TAG, "ParseException", e);
        }

        /**
         * Identification
         */
        if (item.level > NoteTicket.PAYABLE) {
            // Above PAYABLE the ticket identification is shown; at PAYABLE or below the card shows
            // the service note number instead.
            holder.id.setText(item.getIdentification());
        } else {
            holder.id.setText(activity.getString(com.evvador.R.string.service_note) + " " + item.getrServiceNote());
        }

        /**
         * Sale Method
         */
        if (holder.saleMethod != null) {
            holder.saleMethod.setText(item.getSaleMethod().getName());
        }

        /**
         * Reversal State
         */
        if (holder.reversalState != null) {
            // A ticket counts as reversed when it points to a reversal invoice or is itself a
            // reverse. INVISIBLE rather than GONE keeps the marker's space in the layout.
            if (item.reversalInvoiceId > 0 || item.isReverse()) {
                holder.reversalState.setVisibility(View.VISIBLE);
            } else {
                holder.reversalState.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Comment
         */
        if (holder.comment != null) {
            // Hidden first so a recycled card never shows the comment of another ticket.
            holder.comment.setVisibility(View.GONE);

            if (item.getComment() != null && !item.getComment().isEmpty()) {
                holder.comment.setVisibility(View.VISIBLE);
                holder.comment.setText(item.getComment());
            }
        }

        /**
         * Detail
         */
        if (holder.detail != null) {
            holder.detail.setText(item.detailResume);
        }

        /**
         * Payment
         */
        if (holder.payment != null) {

            // Hidden by default. An open note shows a remaining amount only when some payment
            // exists; a closed one always shows its payment summary.
            holder.payment.setVisibility(View.GONE);

            if (item.level < NoteTicket.CLOSED) {

                if (item.totalPayments != 0) {

                    // Remaining amount to collect. Example: TTC 42.50 with 30.00 already paid
                    // gives 12.50, displayed rounded by Tools.roundDecimals and followed by the
                    // merchant currency symbol.
                    float stay = item.getTotalTTC() - item.totalPayments;
                    holder.payment.setVisibility(View.VISIBLE);
                    holder.payment.setText(context.getString(com.evvador.R.string.stay_to_cash) + " : " + Tools.roundDecimals(context, stay) + MerchantAccount.Companion.getInstance().currency.getSymbol());

                }


            } else {
                holder.payment.setVisibility(View.VISIBLE);
                holder.payment.setText(item.paymentResume);
            }
        }

        /**
         * PRINT
         */
        try {

            // Hidden before the service callback so a recycled card never keeps a visible print
            // entry. The callback shows it only for closed tickets when a printer is configured or
            // the ticket has a cloudId.
            holder.toolbar.getMenu().findItem(com.evvador.R.id.menu_print).setVisible(false);

            PrintServiceManager.Companion.getInstance().startService(context.getApplicationContext(), (PrintService printService) -> {

                // A positive cloudId counts as a print target even with no printer configured,
                // because it enables the A4 option offered in printSelection.
                if ((printService.getPrinters() != null && !printService.getPrinters().isEmpty()) || item.cloudId > 0) {
                    if (item.level < NoteTicket.CLOSED) {
                        holder.toolbar.getMenu().findItem(com.evvador.R.id.menu_print).setVisible(false);
                    } else {
                        holder.toolbar.getMenu().findItem(com.evvador.R.id.menu_print).setVisible(true);
                    }
                }

            });

        } catch (Exception ignored) {
        }

        /**
         * CLIENT
         */
        if (holder.client != null) {

            if (item.getClient() != null) {
                holder.client.setText(item.getClient().toString());
                holder.client.setVisibility(View.VISIBLE);

                holder.toolbar.getMenu().findItem(com.evvador.R.id.menu_client).setVisible(true);
            } else {
                holder.toolbar.getMenu().findItem(com.evvador.R.id.menu_client).setVisible(false);
                holder.client.setVisibility(View.GONE);
            }

        }

        /**
         * Log
         */
        if (holder.adapter_image_log != null) {
            // The text and image are cleared, and Glide's pending load is cancelled, before new
            // content is applied, so a reused card cannot show the previous badge.
            holder.adapter_text_log.setText("");
            Glide.with(context).clear(holder.adapter_image_log);

            // A blocked ticket gets the security badge without initials; otherwise an operator log
            // entry, when present, shows a round badge with the operator's initials.
            if (item.blocked) {
                Glide.with(context)
                        .load(com.evvador.R.drawable.security)
                        .apply(RequestOptions.circleCropTransform())
                        .into(holder.adapter_image_log);

            } else if (item.getNLog() != null && !item.getNLog().isEmpty()) {

                Glide.with(context)
                        .load(com.evvador.R.drawable.round_log)
                        .into(holder.adapter_image_log);

                holder.adapter_text_log.setText(item.getLog().getInitials());
            }


        }

        /**
         * KITCHEN
         */
        holder.kitchenFrame.setVisibility(View.GONE);
        // The band is reset to hidden and dark for every bind; the kitchen colour applies only to
        // ongoing notes whose sale method uses per-level kitchen sending.
        holder.kitchenFrame.setBackgroundColor(Color.parseColor("#111111"));

        if (item.level == NoteTicket.ONGOING && item.getSaleMethod().getKitchenLevel() == SaleMethod.LEVEL_KITCHEN) {

            // currentSendedPosition is used as a kitchen level id here, and the level's colour
            // string is parsed with Color.parseColor.
            KitchenLevel kl = getKitchenLevelByID(item.currentSendedPosition);

            if (kl != null) {
                holder.kitchenFrame.setVisibility(View.VISIBLE);
                holder.kitchenFrame.setBackgroundColor(Color.parseColor(kl.getColor()));
            }

        }

        // Light mode keeps the band visible in every case, using the dark default colour when no
        // kitchen level matched.
        if (holder.lightMode) {
            holder.kitchenFrame.setVisibility(View.VISIBLE);
        }

        /**
         * LISTENER TOOLBAR
         */
        holder.toolbar.setOnMenuItemClickListener(menuItem -> {
            // The listener captures this binding's item, and the adapter position is read at click
            // time so it reflects any moves since binding.
            int id = menuItem.getItemId();

            if (id == com.evvador.R.id.menu_client) {

                if (item.getClient() != null) {
                    clientSelection(item);
                }

            } else if (id == com.evvador.R.id.menu_print) {
                printSelection(item);
            } else if (id == com.evvador.R.id.menu_list) {

                // Closed tickets get the ticket menu with reversal, exchange and mail actions;
                // anything below CLOSED gets the note menu.
                if (item.level >= NoteTicket.CLOSED) {
                    listTicketSelection(holder.getAbsoluteAdapterPosition(), item);
                } else {
                    listNoteSelection(holder.getAbsoluteAdapterPosition(), item);
                }
            }

            return true;
        });

        /**
         * TOTAL
         */
        String amount = Tools.roundDecimals(context, item.getTotalTTC()) + MerchantAccount.Companion.getInstance().currency.getSymbol();
        // The total includes tax (TTC) and is formatted the same way as the remaining amount
        // above.
        holder.amount.setText(amount);

    }


    /**
     * Returns the live backing list itself, so callers that add or remove entries must also notify
     * the adapter.
     */
    @Override
    public ArrayList<NoteTicket> getItems() {
        return items;
    }

    /**
     * Builds one contact option for each non-empty client field: two mails, two phones and an
     * itinerary. The dialog is skipped entirely when none exist. The option ids are what
     * onListItemClick(int) receives and compares.
     */
    private void clientSelection(NoteTicket current) {
        ArrayList<MyListDialog.MyListOption> list = new ArrayList<>();

        // The client fields are read with isEmpty and no null check, so every contact string is
        // expected to be non-null.
        if (!current.getClient().getMail().isEmpty()) {
            list.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_CLIENT_MAIL_1, current.getClient().getMail(), null, new IconicsImageHolder(FontAwesome.Icon.faw_envelope)));
        }

        if (!current.getClient().getSecondaryMail().isEmpty()) {
            list.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_CLIENT_MAIL_2, current.getClient().getSecondaryMail(), null, new IconicsImageHolder(FontAwesome.Icon.faw_envelope)));
        }

        if (!current.getClient().getMobile().isEmpty()) {
            list.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_CLIENT_PHONE_1, current.getClient().getMobile(), null, new IconicsImageHolder(FontAwesome.Icon.faw_phone)));
        }


        if (!current.getClient().getPhone().isEmpty()) {
            list.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_CLIENT_PHONE_2, current.getClient().getPhone(), null, new IconicsImageHolder(FontAwesome.Icon.faw_phone)));
        }

        if (!current.getClient().getAddress().isEmpty()) {
            list.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_CLIENT_ITINARY, activity.getString(com.evvador.R.string.itinerary), null, new IconicsImageHolder(FontAwesome.Icon.faw_map)));
        }

        // No contact data means no dialog at all, and the client menu entry does nothing visible.
        if (list.isEmpty()) {
            return;
        }

        (new MyListDialog(activity, list) {
            @Override
            public void onListItemClick(int position) {

                // Mail options start a plain-text send intent through a chooser. If no app can
                // handle it, the exception is caught and a toast reports the feature as
                // unavailable.
                if (position == MyListDialog.MyListOption.HISTORY_CLIENT_MAIL_1) {

                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{current.getClient().getMail()});
                        activity.startActivity(Intent.createChooser(intent, activity.getString(com.evvador.R.string.send_mail)));
                    } catch (Exception e) {
                        Debug.e("MyDialog", "Exception " + e.getMessage());
                        Toast.makeText(activity.getApplicationContext(), com.evvador.R.string.unavailable_feature, Toast.LENGTH_SHORT).show();
                    }

                } else if (position == MyListDialog.MyListOption.HISTORY_CLIENT_MAIL_2) {

                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{current.getClient().getSecondaryMail()});
                        activity.startActivity(Intent.createChooser(intent, activity.getString(com.evvador.R.string.send_mail)));
                    } catch (Exception e) {
                        Debug.e("MyDialog", "Exception " + e.getMessage());
                        Toast.makeText(activity.getApplicationContext(), com.evvador.R.string.unavailable_feature, Toast.LENGTH_SHORT).show();
                    }

                } else if (position == MyListDialog.MyListOption.HISTORY_CLIENT_PHONE_1) {

                    // Calling directly needs CALL_PHONE. Without it the permission is requested
                    // and no call is placed; the user must pick the option again after granting
                    // it.
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                        try {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + current.getClient().getMobile()));
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            Debug.e("MyDialog", "Exception " + e.getMessage());
                            Toast.makeText(activity.getApplicationContext(), com.evvador.R.string.unavailable_feature, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, RequestCodeManager.MY_PERMISSIONS_REQUEST_PHONE);
                    }
                } else if (position == MyListDialog.MyListOption.HISTORY_CLIENT_PHONE_2) {

                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                        try {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + current.getClient().getPhone()));
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            Debug.e("MyDialog", "Exception " + e.getMessage());
                            Toast.makeText(activity.getApplicationContext(), com.evvador.R.string.unavailable_feature, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, RequestCodeManager.MY_PERMISSIONS_REQUEST_PHONE);
                    }

                } else if (position == MyListDialog.MyListOption.HISTORY_CLIENT_ITINARY) {

                    // The itinerary opens only when Google Maps is installed; otherwise the click
                    // silently does nothing.
                    if (Tools.isApplicationInstalled(activity, Tools.GOOGLE_MAPS_PACKAGE)) {
                        try {

                            // The full address is URI-encoded into a google.navigation query, so
                            // spaces and commas reach Maps intact.
                            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + Uri.encode(current.getClient().getFullAddress()));
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage(Tools.GOOGLE_MAPS_PACKAGE);
                            activity.startActivity(mapIntent);

                        } catch (Exception e) {
                            Debug.e("MyDialog", "Exception " + e.getMessage());
                            Toast.makeText(activity.getApplicationContext(), com.evvador.R.string.unavailable_feature, Toast.LENGTH_SHORT).show();
                        }
                    }


                }

            }

            // This dialog dispatches by numeric option id, so the item-based callback is left
            // empty.
            @Override
            public void onListItemClick(ListDialogItem item) {

            }
        }).show();
    }

    /**
     * Ticket menu. Editing is offered when old payments may be changed, or the ticket belongs to
     * the current service date, and it has no online payment. Reversal, exchange, client
     * association and mail are offered only for tickets that are not already reversed.
     */
    protected void listTicketSelection(final int position, final NoteTicket current) {

        // Read once per menu build; on a multipos client, actions that change closed tickets are
        // left out.
        boolean isMultipos = MultiPosClientService.isMultiposClientActive(activity);

        ArrayList<MyListDialog.MyListOption> list = new ArrayList<>();

        list.add(new MyListDialog.MyListOption(ListDialogItem.MENU_ACTION_INFORMATIONS, activity.getString(com.evvador.R.string.informations), "", MyIcons.Companion.getInformations()));

        // Example: with canUpdateOldPayment false and a current service dated the same as the
        // ticket's serviceDate, Edit is added; a ticket from an earlier service is not editable
        // unless the country rule allows it.
        if ((CountrySpecification.Companion.canUpdateOldPayment() ||
                (ServiceManager.getInstance().getCurrent() != null && ServiceManager.getInstance().getCurrent().getDate().equals(current.serviceDate))) &&
                !current.getPayments().hasOnlinePayment()) {
            list.add(new MyListDialog.MyListOption(ListDialogItem.MENU_ACTION_EDIT, activity.getString(com.evvador.R.string.edit), "", MyIcons.Companion.getEdit()));
        }

        // Already reversed tickets, or reversal tickets themselves, get only Informations and
        // possibly Edit.
        if (current.reversalInvoiceId <= 0 && !current.isReverse()) {

            // Associating a client follows the same service-date rule as editing and is offered
            // only when the ticket has no client yet.
            if (!isMultipos && (CountrySpecification.Companion.canUpdateOldPayment() ||
                    (ServiceManager.getInstance().getCurrent() != null && ServiceManager.getInstance().getCurrent().getDate().equals(current.serviceDate))) &&
                    current.level >= NoteTicket.CLOSED) {
                if (current.getClient() == null) {

                    list.add(new MyListDialog.MyListOption(ListDialogItem.MENU_ACTION_ASSOCIATE_CLIENT, activity.getString(com.evvador.R.string.associate_client), "", MyIcons.Companion.getUserCircle()));
                }

            }

            // Reverse and exchange are both offered for every closed ticket when not on a multipos
            // client.
            if (!isMultipos && current.level >= NoteTicket.CLOSED) {

                list.add(new MyListDialog.MyListOption(ListDialogItem.MENU_ACTION_REVERSE, activity.getString(com.evvador.R.string.reversal), "", MyIcons.Companion.getTrash()));
                list.add(new MyListDialog.MyListOption(ListDialogItem.MENU_ACTION_EXCHANGE_ITEM, activity.getString(com.evvador.R.string.do_exchange_item), "", MyIcons.Companion.getDollyFlatbed()));

            }


            // Mail sending is limited to tickets whose level is exactly SYNCHRONIZED.
            if (current.level == NoteTicket.SYNCHRONIZED) {
                list.add(new MyListDialog.MyListOption(ListDialogItem.MENU_ACTION_SEND_MAIL, activity.getString(com.evvador.R.string.send_by_mail), "", MyIcons.Companion.getEnvelope()));

            }

        }

        listSelection(position, list, current);
    }

    /**
     * Note menu for open notes: Informations, Edit and Transfer operator are always present.
     * Delete and Join note appear only for ongoing notes with no payment, and Delete is also
     * withheld on a multipos client.
     */
    protected void listNoteSelection(final int position, final NoteTicket current) {

        boolean isMultipos = MultiPosClientService.isMultiposClientActive(activity);

        final ArrayList<MyListDialog.MyListOption> list = new ArrayList<>();

        list.add(new MyListDialog.MyListOption(ListDialogItem.MENU_ACTION_INFORMATIONS, activity.getString(com.evvador.R.string.informations), "", MyIcons.Companion.getInformations()));

        list.add(new MyListDialog.MyListOption(ListDialogItem.MENU_ACTION_EDIT, activity.getString(com.evvador.R.string.edit), "", MyIcons.Companion.getEdit()));

        if (current.level == NoteTicket.ONGOING && current.totalPayments == 0) {

            if (!isMultipos) {
                list.add(new MyListDialog.MyListOption(ListDialogItem.MENU_ACTION_DELETE, activity.getString(com.evvador.R.string.delete), "", MyIcons.Companion.getTrash()));
            }

            list.add(new MyListDialog.MyListOption(ListDialogItem.MENU_ACTION_JOIN_NOTE, activity.getString(com.evvador.R.string.join_note), "", MyIcons.Companion.getCompress()));

        }

        list.add(new MyListDialog.MyListOption(ListDialogItem.MENU_ACTION_TRANSFER_OPERATOR, activity.getString(com.evvador.R.string.transfer_operator), "", MyIcons.Companion.getTransferOperator()));


        listSelection(position, list, current);

    }

    /**
     * Shows the option list and forwards the chosen ListDialogItem with the position and note it
     * was built for; an empty list shows nothing.
     */
    protected void listSelection(final int position, final ArrayList<MyListDialog.MyListOption> list, final NoteTicket current) {
        if (list.isEmpty()) {
            return;
        }

        MyListDialog listDialog = new MyListDialog(activity, list) {
            @Override
            public void onListItemClick(ListDialogItem item) {
                onListSelectionItemClick(position, item, current);
            }

            @Override
            public void onListItemClick(int position) {

            }
        };

        listDialog.show();
    }

    /**
     * Performs the action picked from a ticket or note menu. Several branches cast the activity to
     * HomeActivity or HistoryActivity and only log a ClassCastException when the adapter sits in
     * another screen, so those actions do nothing there.
     */
    private void onListSelectionItemClick(final int position, final ListDialogItem item, final NoteTicket current) {

        if (item.equals(ListDialogItem.MENU_ACTION_EDIT)) {

            // For closed tickets, a payment-change audit event carrying the identification is
            // recorded before MovementActivity opens in edit mode. The tracing call comes first so
            // the change is logged even if the user abandons the edit.
            if (current.level >= NoteTicket.CLOSED) {

                HashMap<String, String> data = new HashMap<>();
                data.put("data_1", String.valueOf(current.getIdentification()));
                MyApplication.getInstance().getTracing().addFiscalLawOperation(activity, NF525_Events.AUDIT_CHANGE_PAYMENT, TracingDatabaseManager.getJsonLine(activity, NF525_Events.AUDIT_CHANGE_PAYMENT, data).toString());

                Intent intent = new Intent(activity, MovementActivity.class);
                intent.putExtra("TICKET", current.idTicket);
                intent.putExtra("EDIT_MODE", 1);
                activity.startActivityForResult(intent, RequestCodeManager.EDIT_PAYMENT_TICKET);

            } else {

                // Open notes are edited by handing them to the home screen; from any other
                // activity this branch only logs.
                try {
                    ((HomeActivity) activity).selectItemIndex(activity, current);
                } catch (ClassCastException e) {
                    Debug.e(TAG, "ClassCastException " + e.getMessage());
                }

            }

        } else if (item.equals(ListDialogItem.MENU_ACTION_INFORMATIONS)) {

            (new InfoNoteDialog(activity, current) {
                @Override
                public void onFinish() {

                    ctx.runOnUiThread(() -> Toast.makeText(ctx, ctx.getString(com.evvador.R.string.operation_success), Toast.LENGTH_SHORT).show());

                }
            }).show();


        } else if (item.equals(ListDialogItem.MENU_ACTION_REVERSE)) {

            // Tickets with successful card receipts go through ExchangeItemDialog.reverse, which
            // yields a new note. MovementActivity then handles that note with the original ticket
            // id passed as REVERSE. Other tickets ask the history screen to reverse directly.
            if (current.level >= NoteTicket.CLOSED) {

                if (!current.getSuccessCBReceipts().isEmpty()) {

                    ExchangeItemDialog ed = new ExchangeItemDialog(activity, current) {
                        @Override
                        public void onValidation(final NoteTicket newNote, final boolean giveBack) {
                            Debug.d("ExchangeItemDialog", "onValidation() is called");
                            Debug.d("ExchangeItemDialog", "current " + current.idTicket);
                            Debug.d("ExchangeItemDialog", "newNote " + newNote.idNote);

                            Intent intent = new Intent(activity, MovementActivity.class);
                            intent.putExtra("NOTE", newNote.idNote);
                            intent.putExtra("REVERSE", current.idTicket);
                            intent.putExtra("EDIT_MODE", 1);
                            activity.startActivityForResult(intent, RequestCodeManager.EDIT_PAYMENT_TICKET);

                        }

                        @Override
                        public void onCancel() {

                        }
                    };

                    ed.reverse(current.idTicket);

                } else {

                    try {
                        ((HistoryActivity) activity).getHistoryProcedure()._askForReverse(current.idTicket);
                    } catch (ClassCastException e) {
                        Debug.e(TAG, "ClassCastException " + e.getMessage());
                    }

                }

            }

        } else if (item.equals(ListDialogItem.MENU_ACTION_DELETE)) {

            (new GetNoteTask(activity.getProgressDialog(), false) {

                // The note is fetched afresh by idNote before NoteManagement.cDestroy runs. The
                // row is removed only in the completion callback, so a failed fetch leaves the
                // list unchanged and onError reports nothing.
                @Override
                public void onSuccess(final NoteTicket note) {

                    NoteManagement.cDestroy(activity, note, () -> {
                        try {
                            // Removes by object and notifies with the object's current index.
                            int index = items.indexOf(current);
                            if (index >= 0) {
                                items.remove(index);
                                notifyItemRemoved(index);
                            }
                        } catch (Exception e) {
                            Debug.e(TAG, "Exception  " + e.getMessage());
                        }

                        return null;
                    });

                }

                @Override
                public void onError(String errorMessage) {

                }
            }).launch(activity, current.idNote);

        } else if (item.equals(ListDialogItem.MENU_ACTION_SEND_MAIL)) {

            // Mail sending depends on the licence; without it a restricted-feature dialog explains
            // the limitation instead.
            if (LicenceManager.hasMailTicketsAccess(activity)) {
                InvoiceMailManagement invoiceMailManagement = new InvoiceMailManagement(activity);

                invoiceMailManagement.sendMail(current);

            } else {

                LicenceRestrictedDialog lrd = new LicenceRestrictedDialog(activity, com.evvador.R.string.restricted_send_mail, true);
                lrd.show();
            }

        } else if (item.equals(ListDialogItem.MENU_ACTION_ASSOCIATE_CLIENT)) {

            // The chosen ticket is passed to the client picker flow through a static field on
            // HistoryActivity rather than the intent. preCreateInvoice clears that field after
            // success.
            HistoryActivity.current = current;

            Intent intent = new Intent(activity, ClientActivity.class);
            intent.putExtra("CLIENT", Client.UNDEFINED_ID);
            activity.startActivityForResult(intent, RequestCodeManager.PICK_CLIENT_REQUEST);

        } else if (item.equals(ListDialogItem.MENU_ACTION_JOIN_NOTE)) {

            // Joining is licence-gated. Validating only stores the source note id in
            // JoinNoteManager; the actual join happens when the user later picks a destination
            // note elsewhere.
            if (LicenceManager.hasJoinNoteMangement(activity)) {

                ConfirmDialog cd = new ConfirmDialog(com.evvador.R.string.valid, com.evvador.R.string.back, activity.getString(com.evvador.R.string.join_note), activity.getString(com.evvador.R.string.selection_note_destination), activity) {
                    @Override
                    public void onValid() {

                        JoinNoteManager.Companion.getInstance().set(current.idNote);

                        dismiss();
                    }

                    @Override
                    public void onCancel() {
                        dismiss();
                    }
                };

                cd.show();

            } else {

                LicenceRestrictedDialog lrd = new LicenceRestrictedDialog(activity, com.evvador.R.string.restricted_join_note, true);
                lrd.show();

            }

        } else if (item.equals(ListDialogItem.MENU_ACTION_EXCHANGE_ITEM)) {

            ticketExchange(current);

        } else if (item.equals(ListDialogItem.MENU_ACTION_TRANSFER_OPERATOR)) {

            // Transfer is allowed to operators holding permission 8, or to the operator who owns
            // the note; anyone else gets an authorization error.
            if (MyApplication.getInstance().getUserLogManager().hasPermission(8)
                    || MyApplication.getInstance().getUserLogManager().getLoggedOperatorID() == current.getIdLog()) {


                TransferOperatorDialog dialog = new TransferOperatorDialog(activity, current);
                dialog.show();

            } else {
                AlertView.showError(com.evvador.R.string.error_authorization_log, activity);
            }

        }

    }

    /**
     * Offers an item exchange for a closed ticket. On validation the current activity is finished
     * and TakeNoteActivity is started for the new note with its sale method id, so the exchange
     * continues as a new order.
     */
    private void ticketExchange(NoteTicket current) {

        final ExchangeItemDialog dialog = new ExchangeItemDialog(activity, current) {
            @Override
            public void onValidation(final NoteTicket newNote, final boolean giveBack) {
                dismiss();

                activity.finish();

                Intent intent = new Intent(activity, TakeNoteActivity.class);
                intent.putExtra("NOTE", newNote.idNote);
                intent.putExtra("SALE_METHOD", newNote.getSaleMethod().getId());
                activity.startActivityForResult(intent, 9870);
            }

            @Override
            public void onCancel() {

            }
        };

        dialog.show();

    }

    /**
     * Builds the print menu for one ticket, depending on its level, the configured printer kinds,
     * licence rules and card receipts. A reversed or reversal ticket skips the menu and prints
     * directly as a note or ticket when a ticket printer exists.
     */
    private void printSelection(NoteTicket current) {
        if (!current.isReverse() && current.reversalInvoiceId <= 0) {
            ArrayList<MyListDialog.MyListOption> list = new ArrayList<>();

            // Preparation options need a Prepare printer. Notes below PAYABLE get a per-level
            // reminder or a standard preparation ticket; PAYABLE and above get a reprint of the
            // preparation history.
            if (MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DeviceType.Prepare)) {
                if (current.level < NoteTicket.PAYABLE) {

                    if (current.level < NoteTicket.PAYABLE && current.getSaleMethod().getKitchenLevel() == SaleMethod.LEVEL_KITCHEN) {

                        // A reminder is offered only when a next level remains to send. Its
                        // subtitle lists the lines belonging to that level, joined with ", ".
                        KitchenLevel kitchenLevel = current.getNextLevelToSend();

                        if (kitchenLevel != null) {
                            MyListDialog.MyListOption option = new MyListDialog.MyListOption(ListDialogItem.HISTORY_PRINT_RECLAM, activity.getString(com.evvador.R.string.reclam) + " " + kitchenLevel.getName(), null, MyIcons.Companion.getPrint());
                            option.subtitle = Tools.implode(", ", current.getDetailsWithLevel(kitchenLevel));
                            list.add(option);
                        }

                    } else if (current.getSaleMethod().getKitchenLevel() == SaleMethod.STANDARD_KITCHEN) {
                        list.add(new MyListDialog.MyListOption(ListDialogItem.HISTORY_PRINT_PREPARE, activity.getString(com.evvador.R.string.preparation_ticket), null, MyIcons.Companion.getPrint()));
                    }
                } else {
                    list.add(new MyListDialog.MyListOption(ListDialogItem.HISTORY_PRINT_HISTORY_PREPARE, activity.getString(com.evvador.R.string.preparation_ticket), null, MyIcons.Companion.getPrint()));
                }
            }

            // Invoicing needs a closed ticket with a client, a country that allows invoices and no
            // multipos client.
            if (!MultiPosClientService.isMultiposClientActive(activity) && current.level >= NoteTicket.CLOSED && current.getClient() != null && CountrySpecification.canInvoice()) {
                list.add(new MyListDialog.MyListOption(ListDialogItem.HISTORY_PRINT_INVOICE, activity.getString(com.evvador.R.string.invoice), null, MyIcons.Companion.getPrint()));
            }

            if (MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DeviceType.Ticket)) {

                if (current.level >= NoteTicket.CLOSED) {
                    // When the payments include an asset matching -99, the ticket label gains a "
                    // + asset" suffix.
                    boolean withAsset = current.getPayments().hasAsset(-99);

                    list.add(new MyListDialog.MyListOption(ListDialogItem.HISTORY_PRINT_TICKET, activity.getString(com.evvador.R.string.ticket) + (withAsset ? " + " + activity.getString(com.evvador.R.string.asset) : ""), null, MyIcons.Companion.getPrint()));

                    // Counter-mark printing is offered only when the ticket has one.
                    if (current.hasContreMarque()) {
                        list.add(new MyListDialog.MyListOption(ListDialogItem.HISTORY_PRINT_CONTREMARQUE, activity.getString(com.evvador.R.string.contremarque), null, MyIcons.Companion.getPrint()));
                    }

                    if (!MultiPosClientService.isMultiposClientActive(activity)) {
                        // The stored gift title is shown as the subtitle and later prefilled in
                        // the prompt before printing without prices.
                        String subtitle = LocalPreferenceManager.getInstance(activity).getTicketGiftTitle();
                        list.add(new MyListDialog.MyListOption(ListDialogItem.HISTORY_PRINT_NO_PRICE, activity.getString(com.evvador.R.string.ticket_no_price), subtitle, MyIcons.Companion.getPrint()));

                    }

                } else if (current.level <= NoteTicket.PAYABLE) {
                    // Notes at PAYABLE or below can print an interim note; levels strictly between
                    // PAYABLE and CLOSED get no ticket printer option here.
                    list.add(new MyListDialog.MyListOption(ListDialogItem.HISTORY_PRINT_NOTE, activity.getString(com.evvador.R.string.note), null, MyIcons.Companion.getPrint()));
                }

                if (current.level >= NoteTicket.CLOSED) {
                    list.add(new MyListDialog.MyListOption(ListDialogItem.HISTORY_PRINT_JUSTIFICATIF, activity.getString(com.evvador.R.string.justificatif), null, MyIcons.Companion.getPrint()));
                }
            }

            // A4 printing requires a cloudId, the same cloudId above 0 that shows the print
            // toolbar item.
            if (current.cloudId > 0) {
                list.add(new MyListDialog.MyListOption(ListDialogItem.HISTORY_PRINT_A4, activity.getString(com.evvador.R.string.print_a4), null, MyIcons.Companion.getPrint()));
            }

            // Card receipts are only considered for tickets with a positive note id and at least
            // one receipt.
            if (current.idNote > 0 && !current.getCbReceipts().isEmpty()) {

                // These flags add at most one customer option and one merchant option, however
                // many receipts exist; each option prints every matching receipt.
                boolean phClientAdded = false, phMerchantAdded = false;

                for (final CBReceipt cbReceipt : current.getCbReceipts()) {

                    if (!cbReceipt.getDataCustomer().isEmpty() && !phClientAdded) {
                        list.add(new MyListDialog.MyListOption(ListDialogItem.HISTORY_PRINT_CB_RECEIPT, activity.getString(com.evvador.R.string.cb_customer_receipt), null, MyIcons.Companion.getPrint()));
                        phClientAdded = true;
                    }

                    if (!cbReceipt.getDataMerchant().isEmpty() && !phMerchantAdded) {
                        list.add(new MyListDialog.MyListOption(ListDialogItem.HISTORY_PRINT_CB_MERCHANT, activity.getString(com.evvador.R.string.cb_merchant_receipt), null, MyIcons.Companion.getPrint()));
                        phMerchantAdded = true;
                    }

                }

            }

            // Dispatches by ListDialogItem; the numeric callback is unused in this dialog.
            MyListDialog listDialog = new MyListDialog(activity, list) {
                @Override
                public void onListItemClick(int position) {

                }

                @Override
                public void onListItemClick(ListDialogItem item) {

                    if (item.equals(ListDialogItem.HISTORY_PRINT_NOTE) || item.equals(ListDialogItem.HISTORY_PRINT_TICKET)) {

                        // Printing an ongoing note promotes it to PAYABLE both in memory and in
                        // the shared note table before printing, and the whole list is redrawn to
                        // reflect the new level.
                        if (current.level == NoteTicket.ONGOING) {
                            current.level = NoteTicket.PAYABLE;
                            MyApplication.getInstance().getDatabase().sharedNoteHelper.updateLevel(current.idNote, NoteTicket.PAYABLE);

                            notifyDataSetChanged();
                        }

                        PrintServiceManager.Companion.getInstance().startService(activity.getApplicationContext(), (PrintService printService) -> printService.noteOrTicket(current));

                    } else if (item.equals(ListDialogItem.HISTORY_PRINT_CONTREMARQUE)) {

                        // The ticket printer is checked again at click time, so the counter-mark
                        // is not sent if the printer was removed while the menu was open.
                        if (MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DeviceType.Ticket)) {
                            PrintServiceManager.Companion.getInstance().startService(activity.getApplicationContext(), (PrintService printService) -> printService.contremarque(current));
                        }

                    } else if (item.equals(ListDialogItem.HISTORY_PRINT_INVOICE)) {

                        // An existing invoice is printed if a ticket printer exists. If none is
                        // found, a new invoice is created. Errors are reported with a toast.
                        new GetInvoiceTask(activity) {

                            @Override
                            public void onNotFound() {
                                preCreateInvoice(current);
                            }

                            @Override
                            public void onSuccess(final MyInvoice invoice) {

                                if (MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DeviceType.Ticket)) {
                                    PrintServiceManager.Companion.getInstance().startService(activity.getApplicationContext(), (PrintService printService) -> printService.invoice(invoice));
                                }
                            }

                            @Override
                            public void onError() {
                                Toast.makeText(activity.getApplicationContext(), activity.getString(com.evvador.R.string.error_multipos_connect), Toast.LENGTH_SHORT).show();
                            }
                        }.launch(current.idTicket);

                    } else if (item.equals(ListDialogItem.HISTORY_PRINT_PREPARE)) {

                        PrintServiceManager.Companion.getInstance().startService(activity.getApplicationContext(), (PrintService printService) -> printService.prepare(PrintingTaskType.PREPARE, current));


                    } else if (item.equals(ListDialogItem.HISTORY_PRINT_HISTORY_PREPARE)) {

                        // Reprints the preparation history through a kitchen message dialog opened
                        // for this note id; its OK handler here returns false.
                        new KitchenMessageDialog(activity, current.idNote, false) {

                            @Override
                            public boolean onOkClicked(String message) {
                                return false;
                            }

                        }.show();


                    } else if (item.equals(ListDialogItem.HISTORY_PRINT_RECLAM)) {

                        PrintServiceManager.Companion.getInstance().startService(activity.getApplicationContext(), (PrintService printService) -> printService.prepare(PrintingTaskType.RECLAM, current));

                    } else if (item.equals(ListDialogItem.HISTORY_PRINT_NO_PRICE)) {

                        // Printing without prices is licence-gated. A non-empty title is saved as
                        // the new default before printing; empty input returns false and nothing
                        // is printed.
                        if (LicenceManager.hasTicketNoPriceMangement(activity)) {
                            PromptDialog promptDialog = new PromptDialog(activity, com.evvador.R.string.ticket_no_price, LocalPreferenceManager.getInstance(activity).getTicketGiftTitle(), InputType.TYPE_CLASS_TEXT, 0) {
                                @Override
                                public boolean onOkClicked(String input, boolean choice) {

                                    if (!input.isEmpty()) {
                                        LocalPreferenceManager.getInstance(activity).putTicketGiftTitle(input);
                                        PrintServiceManager.Companion.getInstance().startService(activity.getApplicationContext(), (PrintService printService) -> printService.ticketWithoutPrice(current));
                                        return true;
                                    }

                                    return false;
                                }
                            };

                            promptDialog.show();
                        } else {


                            LicenceRestrictedDialog lrd = new LicenceRestrictedDialog(activity, com.evvador.R.string.restricted_ticket_no_price, true);
                            lrd.show();

                        }

                    } else if (item.equals(ListDialogItem.HISTORY_PRINT_JUSTIFICATIF)) {

                        // The list dialog is dismissed before the supporting-document dialog is
                        // created for this ticket.
                        dismiss();

                        new JustificatifDialog(activity, current);

                    } else if (item.equals(ListDialogItem.HISTORY_PRINT_A4)) {

                        // A4 printing loads the document by cloudId and prints it through a web
                        // view.
                        A4Printing printing = new A4Printing(activity, current.cloudId);
                        printing.doWebViewPrint();

                    } else if (item.equals(ListDialogItem.HISTORY_PRINT_CB_RECEIPT)) {

                        // Each receipt with customer data starts its own print request, so a
                        // ticket paid with two cards prints two customer receipts.
                        if (!current.getCbReceipts().isEmpty()) {
                            for (CBReceipt cbReceipt : current.getCbReceipts()) {
                                if (cbReceipt.getDataCustomer() != null && !cbReceipt.getDataCustomer().isEmpty()) {
                                    PrintServiceManager.Companion.getInstance().startService(activity.getApplicationContext(), (PrintService printService) -> printService.launchCBReceipt(cbReceipt.getDataCustomer()));
                                }
                            }
                        }

                    } else if (item.equals(ListDialogItem.HISTORY_PRINT_CB_MERCHANT)) {

                        if (!current.getCbReceipts().isEmpty()) {
                            for (CBReceipt cbReceipt : current.getCbReceipts()) {
                                if (cbReceipt.getDataMerchant() != null && !cbReceipt.getDataMerchant().isEmpty()) {
                                    PrintServiceManager.Companion.getInstance().startService(activity.getApplicationContext(), (PrintService printService) -> printService.launchCBReceipt(cbReceipt.getDataMerchant()));
                                }
                            }
                        }

                    }
                }
            };

            listDialog.setTitle(com.evvador.R.string.print);

            listDialog.show();
        } else {

            if (MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DeviceType.Ticket)) {
                PrintServiceManager.Companion.getInstance().startService(activity.getApplicationContext(), (PrintService printService) -> printService.noteOrTicket(current));
            }

        }
    }

    /**
     * Asks InvoiceManagement to prepare an invoice for the ticket. On success the list is redrawn
     * and the static HistoryActivity.current, set when associating a client, is reset to null.
     */
    public void preCreateInvoice(NoteTicket currentTicket) {
        new InvoiceManagement(activity, currentTicket) {
            @Override
            public void onSuccess() {
                notifyDataSetChanged();
                HistoryActivity.current = null;
            }
        }.preCreateInvoice();
    }

    /**
     * Finds a loaded entry by note id (idNote, not idTicket), skipping null progress rows. Returns
     * null when no loaded entry matches.
     */
    public NoteTicket getItemById(long id) {
        for (MyDocument myDocument : items) {
            NoteTicket note = (NoteTicket) myDocument;

            if (note != null && note.idNote == id) {
                return note;
            }
        }

        return null;
    }

    /**
     * Returns null for an out-of-range position instead of throwing, as well as for a progress
     * row.
     */
    public NoteTicket getItem(int position) {

        try {
            return items.get(position);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }

    }

    /**
     * A null entry marks the progress row. Unlike getItem, an out-of-range position here throws.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Must be called once a requested page has been added to items; until then the scroll listener
     * makes no further load-more requests.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * Callback run from the scroll listener when the user reaches the end of a list with at least
     * visibleThreshold rows.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Holder for the placeholder row shown for null entries; it only keeps a reference to the
     * progress bar set to indeterminate in onBindViewHolder.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        ProgressViewHolder(View v) {
            super(v);

            Debug.e("11", "ProgressViewHolder");
            progressBar = v.findViewById(com.evvador.R.id.progressBar1);
        }
    }
}
