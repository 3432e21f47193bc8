/*
 * Applies an edited quantity to one order line of a ticket and returns the detail that now carries
 * the change, or null when the edit is refused. Decimal items keep the value in quantityDecimal.
 * Whole items are bounded and rounded. A sent or claimed item can only grow, by inserting an
 * unsent clone that holds the extra amount.
 */
package com.evvador.manager

import com.evvador.datas.NoteTicket
import com.evvador.datas.OrderDetail
import com.evvador.datas.Orderable

class QuantityManager {

    companion object {

        @Throws(CloneNotSupportedException::class)
        fun setQuantity(
            noteTicket: NoteTicket,
            item: OrderDetail,
            quantityToEdit: Float
        ) : OrderDetail? {

            var quantity = quantityToEdit
            if (item.orderable.decimals > Orderable.NO_DECIMALS) {
                // Decimal quantities can only be edited before the item is sent
                if (item.isNotSended) {
                    // The whole count is fixed at 1 so that the edited amount lives only in
                    // quantityDecimal.
                    item.quantity = 1
                    item.quantityDecimal = quantity
                    return item
                }
                return null
            }

            // An out-of-range value falls back to 1 rather than being clamped, so 12000 becomes 1.
            if (quantity < -9999) {
                // Never under -9999
                quantity = 1F
            }

            else if (quantity > 9999) {
                // Never over 9999
                quantity = 1F
            }

            if (item.isClaimed || item.isSended) {

                // Case 1 : Quantity up, create a new Item Detail
                if (quantity > item.quantity) {

                    val item2 = item.clone()
                    item2.setSended(OrderDetail.NOT_SENDED)
                    item2.resetUuid()
                    // The clone holds only the increase: with item.quantity 3 and an edit of 5.4,
                    // rQuantity is 5 - 3 = 2.
                    item2.rQuantity = Math.round(quantity) - item.quantity
                    // Inserting at the original's index + 1 keeps the extra line directly after
                    // the line it extends.
                    noteTicket.details.add(noteTicket.details.indexOf(item) + 1, item2)

                    return item2
                }

            } else {

                // Case 2 : New Item Detail
                item.quantity = Math.round(quantity)
                return item
            }

            // A sent or claimed item whose edit does not raise its quantity ends here, unchanged.
            return null

        }

    }

}
