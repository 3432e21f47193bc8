/*
 * Shows the action menu for one order line of a ticket. The constructor picks which option tiles
 * to offer from the line's product type, product reference, parent line and blocked flag, and
 * stores them in the shared `selection` list. Both the grid adapter and the click listener read
 * that list, so the order in which tiles are added is the order they appear on screen. A tile
 * click dismisses the menu, then starts a quantity, price, detail, free, remove, comment or
 * discount flow, some of them behind `PermissionManager` codes. Each flow changes the
 * `OrderDetail` or the `NoteTicket`, then refreshes the ticket adapter, the product list adapter
 * and `DisplayScreenManager`.
 */
package com.evvador.dialogs;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evvador.R;
import com.evvador.activities.TakeOrderInterface;
import com.evvador.adapter.NoteDetailAdapter;
import com.evvador.datas.KitchenLevel;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Orderable;
import com.evvador.datas.Product;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.TypeFree;
import com.evvador.datas.UnitMeasure;
import com.evvador.datas.stock.StockDetail;
import com.evvador.dialogs.productoptions.ChooseMenuProductDialogFragment;
import com.evvador.dialogs.productoptions.ChooseProductOptionDialog;
import com.evvador.interfaces.RemoveDetailCallback;
import com.evvador.manager.DisplayScreenManager;
import com.evvador.manager.EditPriceFastManager;
import com.evvador.manager.FreeManager;
import com.evvador.manager.KitchenLevelManager;
import com.evvador.manager.OrientationManager;
import com.evvador.manager.PermissionManager;
import com.evvador.manager.QuantityManager;
import com.evvador.manager.ServiceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.StockUtility;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class OptionsDialog extends  MyDialog {
    public static final String TAG = "OptionsDialog";


    /**
     * Tiles in display order. A grid position is used directly as an index into this list. It is
     * filled only in the constructor.
     */
    private final ArrayList<OptionItem> selection;
    /**
     * The order line being acted on. Its orderable's type, blocked flag and kitchen level decide
     * which tiles and buttons are offered.
     */
    private final OrderDetail item;
    /**
     * Field for typing a quantity directly. The text watcher in the constructor applies it as soon
     * as the text parses as an integer.
     */
    private final EditText editText;

    private final Drawable drQuantity;
    private final Drawable drPrice;
    private final Drawable drDetail;
    private final Drawable drGift;
    private final Drawable drRemove;
    private final Drawable drComment;
    private final Drawable drDiscount;


    private final TakeOrderInterface ctx;
    private final NoteTicket note;
    private final NoteDetailAdapter orderAdapter;

    /**
     * True when the orderable has a product reference. Such lines get no quantity, detail or
     * comment tile, and the quantity field is hidden.
     */
    private boolean isProductRef = false;

    public OptionsDialog(TakeOrderInterface context, OrderDetail item, NoteTicket note, NoteDetailAdapter orderAdapter) {
        // The three string resources label the back button and the two kitchen-level buttons. The
        // listeners set further down make the negative button move the line one level down and the
        // neutral button move it one level up.
        super(context.getContext(), View.inflate(context.getContext(), R.layout.options_dialog, null), R.string.back, R.string.level_minus, R.string.level_plus, Gravity.TOP);
        this.drQuantity = ContextCompat.getDrawable(context.getContext(), R.drawable.ic_option_quantity);
        this.drPrice = ContextCompat.getDrawable(context.getContext(), R.drawable.ic_option_price);
        this.drDetail = ContextCompat.getDrawable(context.getContext(), R.drawable.ic_option_detail);
        this.drGift = ContextCompat.getDrawable(context.getContext(), R.drawable.ic_option_gift);
        this.drRemove = ContextCompat.getDrawable(context.getContext(), R.drawable.ic_option_remove);
        this.drComment = ContextCompat.getDrawable(context.getContext(), R.drawable.ic_option_comment);
        this.drDiscount = ContextCompat.getDrawable(context.getContext(), R.drawable.ic_option_discount);

        GridView gridView = (GridView) this.getView().findViewById(R.id.gridView1);
        this.editText = (EditText) this.getView().findViewById(R.id.editText1);
        if (item.getOrderable().getProductRef() != null) isProductRef = true;

        this.ctx = context;
        this.note = note;
        this.item = item;
        this.orderAdapter = orderAdapter;

        this.setTitle(item.getOrderable().getShortName());
        editText.setVisibility(View.VISIBLE);

        // The quantity field starts visible and is hidden for formula products, options products,
        // product references and child lines. The variation check below runs last and wins. For
        // example, an options product whose barcode has variations ends up with the field visible.
        if (item.getOrderable().getType() == Product.FORMULA_PRODUCT) {
            this.editText.setVisibility(View.GONE);
        } else if (item.getOrderable().getType() == Product.OPTIONS_PRODUCT) {
            this.editText.setVisibility(View.GONE);
        } else if (isProductRef) {
            this.editText.setVisibility(View.GONE);
        } else if (item.parent != null) {
            this.editText.setVisibility(View.GONE);
        }
        if (item.getOrderable().getProductBarcode() != null && !item.getOrderable().getProductBarcode().getVariations().isEmpty()) {
            // the product is a container for variations
            this.editText.setVisibility(View.VISIBLE);
        }

        // actions selon le type de produit
        selection = new ArrayList<>();
        // Product references get neither a detail tile nor a quantity tile. Formula and options
        // products get a detail tile only when they have no variations. Any other product gets a
        // quantity tile, but only as a top-level line.
        if (!isProductRef) {
            if (item.getOrderable().getType() == Product.FORMULA_PRODUCT || item.getOrderable().getType() == Product.OPTIONS_PRODUCT) {
                if (item.getOrderable().getProductBarcode() == null || item.getOrderable().getProductBarcode().getVariations().isEmpty()) {
                    // on ne peut pas réinitialiser un produit avec variations
                    selection.add(new OptionItem(OptionItem.OptionItemDetail, context.getContext().getString(R.string.change_detail)));
                }
            } else if (item.parent == null) {
                    selection.add(new OptionItem(OptionItem.OptionItemQuantity, context.getContext().getString(R.string.change_quantity)));
            }
        }

        // Price is the only action offered on child lines besides comment. It is shown whenever
        // the orderable is not blocked.
        if (!item.getOrderable().isBlocked()) {
            selection.add(new OptionItem(OptionItem.OptionItemPrice, context.getContext().getString(R.string.change_price)));
        }

        if (item.parent == null && !item.getOrderable().isBlocked()) {
            selection.add(new OptionItem(OptionItem.OptionItemDiscount, context.getContext().getString(R.string.discount)));
        }

        if (!isProductRef && item.getOrderable().getType() != Product.GIFT_CARD_PRODUCT)
            selection.add(new OptionItem(OptionItem.OptionItemComment, context.getContext().getString(R.string.comment)));

        // The label reflects the current free state, so the same tile either offers the item free
        // or cancels that.
        if (item.parent == null && !item.getOrderable().isBlocked()) {
            selection.add(new OptionItem(OptionItem.OptionItemFree, context.getContext().getString(item.isFree() ? R.string.offer_cancel : R.string.offer)));
        }
        if (item.parent == null) {
            selection.add(new OptionItem(OptionItem.OptionItemRemove, context.getContext().getString(R.string.delete)));
        }

        // The level-down button stays hidden unless the kitchen-level block below finds a lower
        // level to move to.
        this.setNegativeVisibility(View.GONE);
        this.setPositiveListener(v -> dismiss());

        // Level buttons exist only when the sale method works with kitchen levels and the product
        // has one. Positions run from 0 to 9: position 0 gets only the up button (to 1), position
        // 9 only the down button. If `getByPosition` returns null, `editKitchenLevel` does nothing
        // and the menu stays open.
        if (note.getSaleMethod().getKitchenLevel() == SaleMethod.LEVEL_KITCHEN && item.getOrderable().getKitchenLevel() != null) {
            if (item.getOrderable().getKitchenLevel().getPosition() < 9 ) {
                this.setNeutralVisibility(View.VISIBLE);
                this.setNeutralListener(v -> {
                    editKitchenLevel(item, MyApplication.getInstance().getDatabase().kitchenLevelHelper.getByPosition(item.getOrderable().getKitchenLevel().getPosition() +1));
                });
            }
            if (item.getOrderable().getKitchenLevel().getPosition() > 0) {
                this.setNegativeVisibility(View.VISIBLE);
                this.setNegativeListener(v -> {
                    editKitchenLevel(item, MyApplication.getInstance().getDatabase().kitchenLevelHelper.getByPosition(item.getOrderable().getKitchenLevel().getPosition() -1));
                });
            }
        }
        // On 720p landscape there is one column per tile, so all tiles sit on a single row.
        // Otherwise the grid fits as many columns as it can.
        if (OrientationManager.isLandscape720p(context.getContext())) {
            gridView.setNumColumns(selection.size());
        } else {
            gridView.setNumColumns(GridView.AUTO_FIT);
        }
        gridView.setAdapter(new OptionAdapter());
        // Every case dismisses the menu before starting its own dialog, so the follow-up dialog is
        // not stacked on top of it.
        gridView.setOnItemClickListener((parent, v, position, id) -> {
            switch (selection.get(position).id) {
                case OptionItem.OptionItemQuantity:
                    this.dismiss();
                    quantity();   // modifier la quantité
                    break;
                case OptionItem.OptionItemPrice:
                    this.dismiss();

                    // `changePrice` runs only once `PermissionManager` clears code 13 for the
                    // current user.
                    PermissionManager.execute( context.getContext(), 13, this::changePrice);
                    break;
                case OptionItem.OptionItemDetail:
                    this.dismiss();
                    // A formula line reopens the menu-composition fragment in edit mode. An
                    // options line builds a `ChooseProductOptionDialog` whose `onValid` refreshes
                    // the ticket list with `notifyDataSetChanged(-99)`.
                    if (this.item.getOrderable().getType() == Product.FORMULA_PRODUCT) {
                        ChooseMenuProductDialogFragment.newInstance(note, null, item, true).show(context.getContext().getSupportFragmentManager(), "ChooseMenuProductDialog");
                    } else if (this.item.getOrderable().getType() == Product.OPTIONS_PRODUCT) {
                        ChooseProductOptionDialog o = new ChooseProductOptionDialog(context.getContext(), item, true, ChooseProductOptionDialog.MAX_QTY) {
                            @Override
                            public void onValid(boolean isCanceled, OrderDetail item) {
                                orderAdapter.notifyDataSetChanged(-99);
                            }

                            @Override
                            public void onNext(int positionToFocus, OrderDetail pushed) {

                            }
                        };
                    }
                    break;
                case OptionItem.OptionItemFree:
                    this.dismiss();

                    // The free/cancel-free flow is gated by permission code 6. `free` decides
                    // which of the two to do from the line's current free state.
                    PermissionManager.execute( context.getContext(), 6, () -> free(item));
                    break;


                case OptionItem.OptionItemRemove:
                    this.dismiss();
                        // `note.remove` calls this back once the line is gone. It updates the
                        // service's deleted-line record and then refreshes both adapters and the
                        // customer display.
                        RemoveDetailCallback callback = () -> {
                            ServiceManager.getInstance().updateDeletedLines(note.getService());
                            orderAdapter.notifyDataChanged();
                            context.getRecyclerViewAdapterForProducts().notifyDataSetChanged();
                            DisplayScreenManager.order(context.getContext(), note, item);
                        };
                        note.remove(context.getContext(), callback, item);

                    break;

                case OptionItem.OptionItemComment:
                    this.dismiss();
                    // The comment is stored trimmed and the ticket list is redrawn. Returning true
                    // closes the comment dialog.
                    ProductCommentDialog pcd  = new ProductCommentDialog(context.getContext(), item) {
                        @Override
                        public boolean onOkClicked(String value) {
                            changeComment(value);
                            orderAdapter.notifyDataChanged();
                            return true;
                        }
                    };
                    pcd.show();
                    break;
                case OptionItem.OptionItemDiscount:
                    this.dismiss();
                    // The discount dialog opens only after permission code 7 is granted.
                    PermissionManager.execute(context.getContext(), 7, () -> {
                        new DiscountDialog(context.getContext(), note, orderAdapter, item).show();
                    });

                    break;
            }
        });

        // Each edit tries to parse the whole text as an integer. Empty text, a lone "-" or "1.5"
        // throws; the exception is logged and the menu stays open. A valid integer is applied at
        // once and the menu closes. Typing "12" therefore applies 1 after the first keystroke.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // only go on when the input is a whole number
                    Integer.valueOf(s.toString());

                    // The text is re-read from the field and upper-cased before `changeQty`, which
                    // parses it as a float.
                    changeQty(editText.getText().toString().toUpperCase(Locale.getDefault()));
                    dismiss();
                } catch (Exception e) {
                    Debug.e(TAG, "Exception", e);
                }
            }
        });


        // On 720p landscape the window resizes for the keyboard so the quantity field stays
        // reachable. Elsewhere the keyboard starts hidden.
        if (OrientationManager.isLandscape720p(context.getContext())) {
            this.get().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            this.get().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        this.setFullWidth();
    }

    /**
     * Moves the line to another kitchen level. A null level is ignored without closing the menu,
     * and a claimed line is refused with an alert. A single-unit line moves directly. Otherwise a
     * prompt, prefilled with the current quantity, asks how many units to move, accepting 1 to
     * that quantity. For example, with quantity 5, entering 2 moves two units, while 0, 6 or
     * non-numeric text returns false.
     */
    private void editKitchenLevel(OrderDetail item, KitchenLevel kitchenLevel) {
        if (kitchenLevel != null) {
            dismiss();

            if (item.isClaimed()) {
                new MyAlertDialog(ctx.getContext().getString(R.string.impossible_operation), ctx.getContext().getString(R.string.product_already_sended), ctx.getContext(), null).show();
            } else {
                if (item.getQuantity() == 1) {
                    KitchenLevelManager.Companion.setKitchenLevel(this.note, item, 1, kitchenLevel);
                    orderAdapter.notifyDataChanged();
                } else {

                    PromptDialog promptDialog = new PromptDialog(ctx.getContext(), R.string.change_quantity, String.valueOf(item.getQuantity()), InputType.TYPE_CLASS_NUMBER, 0) {
                        @Override
                        public boolean onOkClicked(String value, boolean isChecked) {
                            int qty;
                            try {
                                qty = Integer.parseInt(value);
                            } catch (NumberFormatException e) {
                                return false;
                            }
                            if (qty > 0 && qty <= item.getQuantity()) {
                                KitchenLevelManager.Companion.setKitchenLevel(note, item, qty, kitchenLevel);
                                orderAdapter.notifyDataChanged();
                                return true;

                            } else {
                                return false;
                            }
                        }
                    };
                    promptDialog.show();
                }
            }
        }
    }

    /**
     * Renders `selection`. `getItem` and `getItemId` return fixed values because the click
     * listener indexes `selection` by position. Recycled views are reused and only inflated when
     * null.
     */
    private class OptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return selection.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = View.inflate(ctx.getContext(), R.layout.adapter_option, null);
            }

            ImageView imageView = view.findViewById(R.id.imageView1);
            TextView textView = view.findViewById(R.id.textView1);

            // Tile captions come from short string resources, not from `OptionItem.title`. The
            // title is used only by `toString`.
            switch (selection.get(position).id) {
                case OptionItem.OptionItemDiscount:
                    imageView.setImageDrawable(drDiscount);
                    textView.setText(R.string.discount);
                    break;
                case OptionItem.OptionItemQuantity:
                    imageView.setImageDrawable(drQuantity);
                    textView.setText(R.string.quantity);
                    break;
                case OptionItem.OptionItemPrice:
                    imageView.setImageDrawable(drPrice);
                    textView.setText(R.string.price);
                    break;
                case OptionItem.OptionItemDetail:
                    imageView.setImageDrawable(drDetail);
                    textView.setText(R.string.change_detail);
                    break;
                case OptionItem.OptionItemFree:
                    imageView.setImageDrawable(drGift);
                    textView.setText(item.isFree() ? R.string.offer_cancel : R.string.offer);
                    break;
                case OptionItem.OptionItemRemove:
                    imageView.setImageDrawable(drRemove);
                    textView.setText(R.string.delete);
                    break;
                case OptionItem.OptionItemComment:
                    imageView.setImageDrawable(drComment);
                    textView.setText(R.string.comment);
                    break;
            }

            return view;
        }
    }


    /**
     * Pairs an action id with its title. The constructor, the click listener and the adapter all
     * switch on these id constants, so any new id needs a case in each.
     */
    private static class OptionItem {

        public static final int OptionItemQuantity = 0;
        public static final int OptionItemPrice = 1;
        public static final int OptionItemDetail = 2;
        public static final int OptionItemFree = 3;
        public static final int OptionItemRemove = 4;
        public static final int OptionItemComment = 6;
        public static final int OptionItemDiscount = 7;


        public int id;
        public String title;

        OptionItem(int id, String title) {
            this.id = id;
            this.title = title;
        }


        @Override
        public String toString() {
            return title;
        }
    }



    /**
     * Refuses to edit lines that are claimed or sent, unless `Debug.debug` is set. The prompt's
     * input type always allows a sign, and allows a decimal point only when the product has
     * decimals. The entered value goes to `changeQty` and the prompt closes.
     */
    private void quantity() {
        if (!Debug.debug && (item.isClaimed() || item.isSended())) {
            new MyAlertDialog(ctx.getContext().getString(R.string.impossible_operation), ctx.getContext().getString(R.string.product_already_sended), ctx.getContext(), null).show();
        } else {
            PromptDialog promptDialog = new PromptDialog(ctx.getContext(), UnitMeasure.Companion.getTitleText(item.getOrderable().getUnitMeasure()), null, item.getOrderable().getDecimals() > Orderable.NO_DECIMALS ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED, item.getOrderable().getDecimals()) {
                @Override
                public boolean onOkClicked(String value, boolean isChecked) {
                    changeQty(value);
                    return true;
                }
            };
            promptDialog.setSubTitle(item.getShortName());
            promptDialog.show();
        }
    }

    /**
     * Parses the new quantity as a float. A bad number is caught by the outer catch and only
     * logged.
     */
    private void changeQty(String stringQty) {
        try {
            float qty = Float.parseFloat(stringQty);
            // The stock check runs only when local stock is enabled and the user lacks permission
            // 29. It compares stock with the increase, not the total. For example, current
            // quantity 2 times `quantityDecimal` 1, new value 5: 3 more are needed, so a stock of
            // 2 shows the out-of-stock error.
            if (
                    StockUtility.isEnabledLocal(ctx.getContext())
                            && !MyApplication.getInstance().getUserLogManager().hasPermission(29)
            ) {
                StockDetail sd = MyApplication.getInstance().getDatabase().stockModelHelper.getStockForProduct(item.getOrderable().getId(), note, true);
                if ( sd != null && sd.getQuantity() < qty - item.getQuantity() * item.getQuantityDecimal()) {
                    AlertView.showError(R.string.out_of_stock, ctx.getContext());
                    return;
                }
            }
            // A quantity of zero deletes the line. The display and adapters are refreshed right
            // after `note.remove`, and again when it invokes the callback.
            if (qty == 0) {
                RemoveDetailCallback callback = () -> {
                    ServiceManager.getInstance().updateDeletedLines(note.getService());
                    orderAdapter.notifyDataChanged();
                    ctx.getRecyclerViewAdapterForProducts().notifyDataSetChanged();
                    DisplayScreenManager.order(ctx.getContext(), note, item);
                };
                note.remove(ctx.getContext(), callback, item);

                DisplayScreenManager.order(ctx.getContext(), note, item);
                orderAdapter.notifyDataChanged();
                ctx.getRecyclerViewAdapterForProducts().notifyDataSetChanged();

            } else if (QuantityManager.Companion.setQuantity(note, item, qty) != null) {
                DisplayScreenManager.order(ctx.getContext(), note, item);
                orderAdapter.notifyDataChanged();
                ctx.getRecyclerViewAdapterForProducts().notifyDataSetChanged();
            } else {
                new MyAlertDialog(ctx.getContext().getString(R.string.impossible_operation), ctx.getContext().getString(R.string.product_already_sended), ctx.getContext(), null).show();
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception", e);
        }
    }

    /**
     * The prompt is prefilled with the current base price and uses the app-wide decimal count. Its
     * checkbox, labelled `modify_price_on_product`, reaches `onOkClicked` as `discount`.
     */
    private void changePrice() {
        PromptDialog promptDialog = new PromptDialog(ctx.getContext(), R.string.change_price, String.valueOf(item.getOrderable().getBasePrice()), InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER, MyApplication.getDecimals(), ctx.getContext().getString(R.string.modify_price_on_product)) {
            @Override
            public boolean onOkClicked(String value, boolean discount) {
                float price;
                try {
                    price = Float.parseFloat(value);
                    // Written as a negated comparison so that NaN is also rejected, along with
                    // anything above 100000000. For example, the text "NaN" parses but fails
                    // `price <= 100000000`.
                    if (!(price <= 100000000))
                        return false;
                    // The new price is set on the orderable, then logged as a custom trace event
                    // holding the product's order name, the price and the checkbox state. With the
                    // checkbox unchecked, the flow stops after the refresh.
                    item.getOrderable().setBasePrice(price);

                    HashMap<String, String> data = new HashMap<>();
                    data.put("data_1", item.getOrderable().getOrderName());
                    data.put("data_2", String.valueOf(price));
                    data.put("data_3", String.valueOf(discount));

                    MyApplication.getInstance().getTracing().addCustomOperation(ctx.getContext(), CustomEvents.DETAIL_PRICE_EDIT, TracingDatabaseManager.getJsonLine(ctx.getContext(), CustomEvents.DETAIL_PRICE_EDIT, data).toString());

                    onPriceChanged();
                    if (!discount) return true;
                } catch (Exception e) {
                    Debug.e("MyDialog", "Exception", e);
                    return false;
                }

                // Reached only when the checkbox was checked. The parsed price is then also passed
                // to `EditPriceFastManager` with the product list adapter.
                EditPriceFastManager.INSTANCE.execute(ctx.getContext(), ctx.getRecyclerViewAdapterForProducts(), note, item, price);

                return true;
            }
        };
        promptDialog.setSubTitle(item.getShortName());
        promptDialog.show();
    }


    /**
     * Redraws the ticket line and mirrors the change on the customer display.
     */
    private void onPriceChanged() {
        orderAdapter.notifyDataChanged();
        DisplayScreenManager.order(ctx.getContext(), note, item);
    }

    /**
     * A line that is not free opens the free-type chooser. Its callback applies
     * `FreeManager.setFree` with the chosen type and quantity, then logs the detail it returns. A
     * line that is already free is reset to `NO_FREE` and logged at once.
     */
    private void free(OrderDetail item) {
        if (item.getFree() == TypeFree.Companion.getNO_FREE().getId()) {
            DialogChoiceTypeFree.Companion.CallbackTypeFreeSelected callback = (typeFree, quantity) ->
                    writeInLogTypeFree(FreeManager.Companion.setFree(note, item, quantity, typeFree));
            DialogChoiceTypeFree.Companion.newInstance(ctx.getContext(), callback, item)
                    .show(ctx.getContext().getSupportFragmentManager(), "DialogChoiceTypeFree");
        } else {
            item.setFree(TypeFree.Companion.getNO_FREE().getId());
            writeInLogTypeFree(item);
        }
    }
    /**
     * Logs the free-state change, then refreshes. If the detail is now free, a fiscal audit event
     * is written; otherwise a cancel-free custom event. Both record the note identification, plus
     * the quantity and short name joined by a space. The display refresh uses the `item` field,
     * not `itemFreed`.
     */
    protected void writeInLogTypeFree(OrderDetail itemFreed) {
        HashMap<String, String> data = new HashMap<>();
        data.put("data_1", String.valueOf(note.getIdentification()));
        data.put("data_2", (itemFreed.getQuantity() +
                " " + itemFreed.getOrderable().getShortName()));
        if (itemFreed.isFree()) {
            MyApplication.getInstance().getTracing().addFiscalLawOperation(ctx.getContext(), NF525_Events.AUDIT_ITEM_FREE, TracingDatabaseManager.getJsonLine(ctx.getContext(), NF525_Events.AUDIT_ITEM_FREE, data).toString());
        } else {
            MyApplication.getInstance().getTracing().addCustomOperation(ctx.getContext(), CustomEvents.ITEM_CANCEL_FREE, TracingDatabaseManager.getJsonLine(ctx.getContext(), CustomEvents.ITEM_CANCEL_FREE, data).toString());
        }
        orderAdapter.notifyDataChanged();
        DisplayScreenManager.order(ctx.getContext(), note, item);
    }


    /**
     * The comment is stored trimmed. Any exception, such as a null value reaching `trim`, is
     * logged and leaves the comment unchanged.
     */
    private void changeComment( String value) {
        try {
            item.setComment(value.trim());
        } catch (Exception e) {
            Debug.e(TAG, "Exception", e);
        }
    }

}
