/*
 * Base screen for taking orders that edits the ticket returned by getTicketToEdit(). Subclasses
 * fill in the shared fields: adapters, order list, kitchen-level manager, sale method, payment
 * manager and ctx. addToList either appends a new line or changes the quantity of an existing one.
 * Along the way it checks stock, sets the kitchen level, applies client or promotional discounts,
 * and then updates the lists, the customer display and DisplayScreenManager. The customer
 * presentation is created in onCreate, refreshed in onStart and dismissed in both onStop and
 * onDestroy.
 */
package com.evvador.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.NoteDetailAdapter;
import com.evvador.adapter.OrderableRecyclerView;
import com.evvador.datas.KitchenLevel;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.clients.Client;
import com.evvador.datas.clients.GroupDiscount;
import com.evvador.datas.stock.StockDetail;
import com.evvador.dialogs.AlertView;
import com.evvador.manager.DisplayScreenManager;
import com.evvador.manager.FavoritePaymentMeanManager;
import com.evvador.manager.KitchenLevelManager;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.presentations.OrderInstancePresentationManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

public class MyTakeDocumentActivity extends MyAppCompatActivity {

    protected static String TAG = "MyTakeDocumentActivity";
    /**
     * When true, addToList refuses quantities that would drive recorded stock below zero, unless
     * permission 29 is granted.
     */
    public boolean stockMode;

    protected FavoritePaymentMeanManager favoritePaymentMeanManager;

    protected OrderableRecyclerView recyclerViewAdapterForProducts;
    public RecyclerView listOrderItems;
    protected NoteDetailAdapter noteDetailAdapter;

    /**
     * Together with kitchenLevelManager and currentSaleMethod, decides whether a new line takes
     * the selected kitchen level; currentSaleMethod must be set whenever this flag is true.
     */
    protected boolean handleKitchenLevel = false;
    protected KitchenLevelManager kitchenLevelManager;
    protected SaleMethod currentSaleMethod;

    public OrderInstancePresentationManager orderInstancePresentationManager = null;
    /**
     * Context handed to DisplayScreenManager.order; subclasses must assign it before addToList
     * runs.
     */
    protected MyAppCompatActivity ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderInstancePresentationManager = new OrderInstancePresentationManager(this);
    }

    @Override
    public void onStart(){
        super.onStart();
        refreshCustomerDisplay();
    }

    /**
     * Does nothing when the customer display is disabled; only the classic display mode is
     * refreshed here.
     */
    protected void refreshCustomerDisplay(){
        Debug.d(TAG, "refreshCustomerDisplay() is called");
        if(LocalPreferenceManager.getInstance(this).isCustomerDisplayDisabled())
            return;

        if(LocalPreferenceManager.getInstance(this).isCustomerDisplayClassic()) {
            if (orderInstancePresentationManager != null) {
                orderInstancePresentationManager.refresh(getTicketToEdit());
            }
        }
    }

    /**
     * cIdx of -1 adds orderDetail as a new line. Any other value is an index into the ticket's
     * details, whose quantity is increased by qty.
     */
    public void addToList(int cIdx, int qty, OrderDetail orderDetail) {
        Debug.d(TAG, "addToList() is called");
        try {
            if (stockMode && !MyApplication.getInstance().getUserLogManager().hasPermission(29)) {
                StockDetail sd = MyApplication.getInstance().getDatabase().stockModelHelper.getStockForProduct(orderDetail.getOrderable().getId(), getTicketToEdit(), true); // On charge les détails des stocks
                // Example: qty 2 of a detail with decimal quantity 0.5 needs 1.0; with 0.8 in
                // stock, 0.8 - 1.0 < 0, so an error is shown and nothing is added. A null stock
                // detail allows the add.
                float neededQty = qty * orderDetail.getQuantityDecimal();

                if (sd != null && (sd.getQuantity() - neededQty) < 0) { // Stock insuffisant pour la quantité souhaitée
                    AlertView.showError(R.string.out_of_stock, this);// On affiche un message d'erreur
                    return;
                }
            }
        } catch (Exception ex) {
            // A failure during the stock check is only logged, and the add continues.
            Debug.e(TAG, "Exception " + ex.getMessage());
        }
        // Applies only to new lines, and only for a kitchen level with a positive id.
        if (cIdx == -1 && handleKitchenLevel && this.currentSaleMethod.getKitchenLevel() == SaleMethod.LEVEL_KITCHEN) {
            // Uniquement si c'est une nouvelle commande
            KitchenLevel kitchenLevel = kitchenLevelManager.getKitchenLevelSelected();
            if (kitchenLevel != null && kitchenLevel.getId() > 0)
                orderDetail.getOrderable().setKitchenLevel(kitchenLevel);
        }

        // While cashing is in progress, the ticket is not changed.
        if (favoritePaymentMeanManager != null && favoritePaymentMeanManager.isCashing())
            return;

        // Depends on the ticket's own sale method, and clears any kitchen level set just above
        // when that method is not at kitchen level.
        if (getTicketToEdit().getSaleMethod().getKitchenLevel() != SaleMethod.LEVEL_KITCHEN) {
            orderDetail.getOrderable().setKitchenLevel(null);
        }

        if (cIdx == -1) {
            Debug.d(TAG, "cIdx == -1");
            // The index is the detail count taken before the new line is added; for example, three
            // existing lines give 3.
            cIdx = getTicketToEdit().getDetails().size();

            // With no ticket discount, the client's group discount applies. A positive group-wide
            // rate wins; otherwise the first GroupDiscount whose rubric matches the product is
            // used. For example, rubrics A=10 and B=5 with a product in B give 5.
            if (!getTicketToEdit().hasDiscount()) {
                Debug.d(TAG, "this.getTicketToEdit().getDiscount() == 0.0f");
                // Remise client

                if (getTicketToEdit().getClient() != null) {

                    // S'il est associé à une fiche client, on applique la remise client (s'il y en a une !)
                    Client c = getTicketToEdit().getClient();

                    if (c.getGroup() != null && c.getGroup().getDiscount() > 0) {
                        Debug.d(TAG, "client.getGroup().getDiscount() " + c.getGroup().getDiscount());

                        orderDetail.setManualDiscount(c.getGroup().getDiscount());
                    } else if (c.getGroup() != null && c.getGroup().getDiscounts().size() > 0) {
                        for (GroupDiscount groupDiscount : c.getGroup().getDiscounts()) {
                            if (orderDetail.getOrderable().getRubric() == groupDiscount.getRubric()) {
                                orderDetail.setManualDiscount(groupDiscount.getDiscount());
                                break;
                            }
                        }
                    }
                }
            } else {
                Debug.d(TAG, "getTicketToEdit().getDiscount()");
                // Remise promotionnelle (si différente d'une remise client bien sûr)
                orderDetail.setAutomaticDiscount(this.getTicketToEdit().getDiscountForObject(orderDetail.getOrderable().getId(), orderDetail.getOrderable().getRubric()), this.getTicketToEdit().getDiscountGroup().getId());
            }
            getTicketToEdit().addDetail(orderDetail);
        } else {
            // For a negative base price the step is negated so the line grows in size. For
            // example, base -5, qty 1 and an existing quantity of -2 give -3. The sign is checked
            // on the incoming detail, which is then replaced by the stored line.
            if (orderDetail.getOrderable().getBasePrice() < 0) {
                qty = -qty;
            }
            orderDetail = getTicketToEdit().getDetails().get(cIdx);
            orderDetail.setQuantity(orderDetail.getQuantity() + qty);
        }
        // Selects the line on the customer display, redraws it at cIdx and scrolls the order list
        // to the line's position, found by its uuid.
        orderInstancePresentationManager.setSelectedItem(orderDetail);
        noteDetailAdapter.notifyDataSetChanged(cIdx);
        recyclerViewAdapterForProducts.notifyItemClickChanged();
        listOrderItems.smoothScrollToPosition(noteDetailAdapter.getItemPosition(orderDetail.getUuid()));

        Debug.d(TAG, "addToList() is finished");

        DisplayScreenManager.order(ctx, getTicketToEdit(), orderDetail);
        Debug.d(TAG, "addToList() DisplayScreenManager is finished");
    }

    @Override
    public void onDestroy() {
        Debug.d(TAG, "onDestroy() is called");
        // Both presentation variants are dismissed here and again in onStop, so the screen leaves
        // no presentation behind however it ends.
        orderInstancePresentationManager.dismissPresentation(true);
        orderInstancePresentationManager.dismissPresentation(false);
        super.onDestroy();
    }

    @Override
    public void onStop(){
        Debug.d(TAG, "onStop() is called");
        orderInstancePresentationManager.dismissPresentation(true);
        orderInstancePresentationManager.dismissPresentation(false);
        super.onStop();
    }
}
