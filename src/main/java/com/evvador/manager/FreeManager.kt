/*
 * Marks part or all of an order detail as free under a TypeFree id.
 */
package com.evvador.manager

import com.evvador.datas.NoteTicket
import com.evvador.datas.OrderDetail
import com.evvador.datas.TypeFree

class FreeManager {
    companion object {
        /**
         * Freeing the whole quantity marks order itself. Otherwise, say 2 of 5, order keeps 3, and
         * a clone with a new UUID and quantity 2 is marked free, inserted just before order in the
         * ticket's details and returned.
         */
        fun setFree(noteTicket: NoteTicket, order: OrderDetail, quantityToFree: Int, typeFreeSelected: TypeFree): OrderDetail {
            if(quantityToFree == order.quantity) {
                order.setFree(typeFreeSelected.id)
                return order
            }else {
                order.setRQuantity(order.quantity - quantityToFree)
                val detailFreed = order.clone()
                detailFreed.resetUuid()
                detailFreed.setRQuantity(quantityToFree)
                detailFreed.setFree(typeFreeSelected.id)
                noteTicket.details.add(noteTicket.details.indexOf(order), detailFreed)
                return detailFreed
            }
        }
    }
}
