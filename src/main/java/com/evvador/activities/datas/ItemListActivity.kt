/*
 * Shows a grid of data-management entries and opens the matching editing screen when one is
 * tapped. onCreate builds the menu list, hands the same list to MyDataMenuListAdapter, and
 * installs a click listener and a back handler. onItemSelected then reads that list by grid
 * position to pick the target activity. Both back presses and the toolbar home arrow end up
 * constructing a FinishOnSuccessTask. The activity is closed only through that task's onSuccess,
 * not directly.
 */
package com.evvador.activities.datas

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.activities.DragActivity
import com.evvador.activities.MyAppCompatActivity
import com.evvador.adapter.MyDataMenuListAdapter
import com.evvador.datas.LicenceManager
import com.evvador.datas.MyDataMenu
import com.evvador.datas.MyDataMenu.DataMenuItemMyDatas
import com.evvador.datas.account.MerchantAccount
import com.evvador.dialogs.AlertView
import com.evvador.multipos.MultiPosClientService
import com.evvador.utility.Debug
import com.evvador.utility.ItemClickSupport
import com.evvador.utility.MyApplication
import com.google.android.material.appbar.MaterialToolbar

class ItemListActivity : MyAppCompatActivity() {

    // Le menu qui contiendra les entrées
    private val menu: MutableList<MyDataMenu> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_list)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The action bar exists only if setSupportActionBar accepted the toolbar, so its title and
        // subtitle are set only when it is non-null.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setTitle(R.string.my_datas)
            supportActionBar!!.setSubtitle(R.string.warning_internet_required)
        }

        val gridView = findViewById<RecyclerView>(R.id.MyDatasGridView)
        // Despite its name, this is the activity itself, not the application context; the real
        // application context is used only for the layout manager below.
        val applicationContext = this

        // on remplit le tableau
        menu.add(MyDataMenu(applicationContext, DataMenuItemMyDatas.PRODUCTS, this.getString(R.string.products), R.drawable.ic_list_product))
        menu.add(MyDataMenu(applicationContext, DataMenuItemMyDatas.RUBRICS, this.getString(R.string.rubrics), R.drawable.ic_list_rubric))

        // When the multi-POS client mode is active, several entries are left out. Example: client
        // active and a food merchant gives products, rubrics, payment means, assets/gifts and room
        // plan, five entries, so position 3 is ASSETS_GIFTS.
        if (!MultiPosClientService.isMultiposClientActive(applicationContext)) {
            menu.add(MyDataMenu(applicationContext, DataMenuItemMyDatas.OPTIONS, this.getString(R.string.sections_options), R.drawable.ic_list_option))
            menu.add(MyDataMenu(applicationContext, DataMenuItemMyDatas.SALE_METHODS, this.getString(R.string.sale_methods), R.drawable.ic_list_sale_method))
        }

        menu.add(MyDataMenu(applicationContext, DataMenuItemMyDatas.PAYMENT_MEANS, this.getString(R.string.payment_means), R.drawable.ic_list_payment_mean))

        if (!MultiPosClientService.isMultiposClientActive(applicationContext)) {
            menu.add(MyDataMenu(applicationContext, DataMenuItemMyDatas.TAX_GROUPINGS, this.getString(R.string.tva_codes), R.drawable.ic_list_tva_code))
            // The label is formatted with the tax name read from the point-of-sale helper in the
            // application database.
            menu.add(MyDataMenu(applicationContext, DataMenuItemMyDatas.TAXES, this.getString(R.string.tva_rates, MyApplication.getInstance().database.pointOfSaleHelper.countryTaxName), R.drawable.ic_list_tva_rate))
            menu.add(MyDataMenu(applicationContext, DataMenuItemMyDatas.NOTE_ATTRIBUTES, this.getString(R.string.informations_note), R.drawable.ic_list_info_note))
            menu.add(MyDataMenu(applicationContext, DataMenuItemMyDatas.USERS, this.getString(R.string.users), R.drawable.ic_list_users))
            menu.add(MyDataMenu(applicationContext, DataMenuItemMyDatas.KITCHEN_LEVELS, this.getString(R.string.handle_kitchen_levels), R.drawable.ic_list_printer))
            menu.add(MyDataMenu(applicationContext,DataMenuItemMyDatas.CLIENT_ATTRIBUTES, this.getString(R.string.client_attribute), R.drawable.ic_list_client))
        }

        menu.add(MyDataMenu(applicationContext, DataMenuItemMyDatas.ASSETS_GIFTS, resources.getString(R.string.item_historic_asset), R.drawable.ic_pm_asset))

        // The room plan entry is shown only to food-activity merchants; opening it is further
        // gated by the licence check in onItemSelected.
        if (MerchantAccount.instance.isFoodActivity)
            menu.add(MyDataMenu(applicationContext, DataMenuItemMyDatas.ROOM_PLAN, this.getString(R.string.room_plan), R.drawable.ic_list_roomplan))

        if (!MultiPosClientService.isMultiposClientActive(applicationContext)) {
            menu.add(MyDataMenu(applicationContext, DataMenuItemMyDatas.MY_POINT_OF_SALE, this.getString(R.string.my_point_of_sale), R.drawable.ic_list_info))
        }

        // The column count comes from an integer resource, so it can differ per screen
        // configuration without code changes.
        gridView.layoutManager = GridLayoutManager(
            this.applicationContext,
            resources.getInteger(R.integer.grid_datas)
        )

        gridView.adapter = MyDataMenuListAdapter(applicationContext, menu)

        // Only the clicked position is forwarded; the view and recycler arguments are ignored.
        ItemClickSupport.addTo(gridView).setOnItemClickListener { recyclerView, position, v -> this.onItemSelected(position) }

        // The callback is enabled from the start, so it replaces the default back behaviour. The
        // activity does not finish here unless the task's onSuccess runs.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    Debug.d(TAG, "handleOnBackPressed() is called")
                    // Constructing the task is the only action taken;
                    // FinishOnSuccessTask.onSuccess is what calls finish on this activity.
                    FinishOnSuccessTask(
                        this@ItemListActivity
                    )
                }
            }
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar up arrow is routed through the back dispatcher, so it follows the same path
        // as a hardware back press.
        if (id == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun onItemSelected(position: Int) {
        // The position comes from the grid backed by this same list, so it stays within the list's
        // bounds while the list is unchanged.
        val `object` = menu[position]
        var intent: Intent? = null
        // on regarde quel intent on va lancer
        if (`object`.id == DataMenuItemMyDatas.PRODUCTS) {
            intent = Intent(this, ItemProductActivity::class.java)
        } else if (`object`.id == DataMenuItemMyDatas.RUBRICS) {
            intent = Intent(this, ItemRubricActivity::class.java)
        } else if (`object`.id == DataMenuItemMyDatas.SALE_METHODS) {
            intent = Intent(this, ItemSaleMethodActivity::class.java)
        } else if (`object`.id == DataMenuItemMyDatas.PAYMENT_MEANS) {
            intent = Intent(this, ItemPaymentMeanActivity::class.java)
        } else if (`object`.id == DataMenuItemMyDatas.TAX_GROUPINGS) {
            intent = Intent(this, ItemTvaCodeActivity::class.java)
        } else if (`object`.id == DataMenuItemMyDatas.TAXES) {
            intent = Intent(this, ItemTvaRateActivity::class.java)
        } else if (`object`.id == DataMenuItemMyDatas.NOTE_ATTRIBUTES) {
            intent = Intent(this, ItemInfoNoteActivity::class.java)
        } else if (`object`.id == DataMenuItemMyDatas.USERS) {
            intent = Intent(this, ItemUserActivity::class.java)
        } else if (`object`.id == DataMenuItemMyDatas.MY_POINT_OF_SALE) {
            intent = Intent(this, ItemInfoActivity::class.java)
        } else if (`object`.id == DataMenuItemMyDatas.KITCHEN_LEVELS) {
            intent = Intent(this, ItemKitchenLevelActivity::class.java)
        } else if (`object`.id == DataMenuItemMyDatas.OPTIONS) {
            intent = Intent(this, ItemProductOptionsActivity::class.java)
        } else if (`object`.id == DataMenuItemMyDatas.CLIENT_ATTRIBUTES) {
            intent = Intent(this, ItemClientAttributes::class.java)
        } else if (`object`.id == DataMenuItemMyDatas.ROOM_PLAN) {
            // Without the room plan licence, an error alert is shown and the intent stays null, so
            // no activity starts.
            if (LicenceManager.hasRoomPlanMangement(this)) {
                intent = Intent(this, DragActivity::class.java)
                // The flag value 1 is passed to DragActivity under the EDIT_MODE key.
                intent.putExtra("EDIT_MODE", 1)
            } else {
                AlertView.showError(R.string.restricted_roomplan, this)
            }
        }
        else if (`object`.id == DataMenuItemMyDatas.ASSETS_GIFTS) {
            intent = Intent(this, ItemHistoricAsset::class.java)
        }

        // si l'intent existe, on le lance !
        if (intent != null) {
            // This is reached only when a branch produced an intent; restricted or unmatched
            // entries skip the launch.
            this.startActivity(intent)
        }
    }

    companion object {
        /**
         * Tag used for this activity's debug log output.
         */
        const val TAG: String = "ItemListActivity"
    }
}
