/*
 * The options are built by the companion's options() while the MyListDialog constructor call is
 * being prepared, so they exist before any code of this class runs, and each is tagged with one of
 * the seven id constants. The init block then titles and shows the dialog, which means
 * constructing a subclass displays it at once. onListItemClick(Int) routes a chosen id to the
 * matching abstract handler.
 */
package com.drabenia

import android.content.Context
import com.evvador.R
import com.evvador.datas.clients.Client
import com.evvador.datas.list.ListDialogItem
import com.evvador.dialogs.MyListDialog
import com.evvador.utility.drawer_utility.MyIcons

/**
 * The actions on a cashless card's client, shown at once: a new note, an advance payment, the
 * client's phone number (added, or changed when there is one), blocking the card (unblocking when
 * it is blocked, archive 1) and editing the client. Each action is handed to its callback.
 */
abstract class CashlessListIconDialog(ctx: Context, client: Client) : MyListDialog(ctx, options(ctx, client)) {

    abstract fun onNewNote(): Boolean
    abstract fun onAdvancePayment(): Boolean
    abstract fun onAddNumber(): Boolean
    abstract fun onModifyNumber(): Boolean
    abstract fun onBlockCard(): Boolean
    abstract fun onDeblockCard(): Boolean
    abstract fun onEditClient(): Boolean

    init {
        // The dialog is shown from the base class's init, so a subclass's own property
        // initialisers have not yet run when show() is called.
        setTitle(client.fullName)
        show()
    }

    override fun onListItemClick(id: Int) {
        // An id that matches none of the constants does nothing, and the Boolean returned by each
        // handler is discarded.
        when (id) {
            NEW_NOTE -> onNewNote()
            ADVANCE_PAYMENT -> onAdvancePayment()
            ADD_NUMBER -> onAddNumber()
            MODIFY_NUMBER -> onModifyNumber()
            BLOCK_CARD -> onBlockCard()
            DEBLOCK_CARD -> onDeblockCard()
            EDIT_CLIENT -> onEditClient()
        }
    }

    /**
     * Options are dispatched by their id only, so item clicks are ignored.
     */
    override fun onListItemClick(item: ListDialogItem) {
    }

    companion object {
        const val NEW_NOTE = 0
        const val ADVANCE_PAYMENT = 1
        const val ADD_NUMBER = 2
        const val MODIFY_NUMBER = 3
        const val BLOCK_CARD = 4
        const val DEBLOCK_CARD = 5
        const val EDIT_CLIENT = 6

        /**
         * Always five options, in this order: note, advance payment, add or modify number, block
         * or unblock, edit. For example, a client with a null mobile and archive 0 gets NEW_NOTE,
         * ADVANCE_PAYMENT, ADD_NUMBER, BLOCK_CARD and EDIT_CLIENT.
         */
        private fun options(ctx: Context, client: Client): ArrayList<MyListOption> {
            val options = ArrayList<MyListOption>()
            options.add(MyListOption(NEW_NOTE, ctx.getString(R.string.new_note), null, MyIcons.utensils))
            options.add(MyListOption(ADVANCE_PAYMENT, ctx.getString(R.string.client_do_advance_payment), null, MyIcons.moneyBill))
            // An empty number counts as missing, just like null.
            if (client.mobile.isNullOrEmpty()) {
                options.add(MyListOption(ADD_NUMBER, ctx.getString(R.string.ask_number_phone), null, MyIcons.plus))
            } else {
                options.add(MyListOption(MODIFY_NUMBER, ctx.getString(R.string.modify_number_title), null, MyIcons.SMS))
            }
            // Only archive exactly 1 offers unblocking; any other value, such as 0 or 2, offers
            // blocking.
            if (client.archive == 1) {
                options.add(MyListOption(DEBLOCK_CARD, ctx.getString(R.string.deblock_card_title), null, MyIcons.check))
            } else {
                options.add(MyListOption(BLOCK_CARD, ctx.getString(R.string.block_card), null, MyIcons.ban))
            }
            options.add(MyListOption(EDIT_CLIENT, ctx.getString(R.string.edit_client), null, MyIcons.userEdit))
            return options
        }
    }
}
