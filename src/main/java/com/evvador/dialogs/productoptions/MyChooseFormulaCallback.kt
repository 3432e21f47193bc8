/*
 * Declares one callback, onNextSelected, which receives an OrderDetail.
 */
package com.evvador.dialogs.productoptions

import com.evvador.datas.OrderDetail

interface MyChooseFormulaCallback {
    fun onNextSelected(orderDetail: OrderDetail)
}
