/*
 * Carries the result of generating an order ticket as a status plus a reason text; only CODE_OK
 * counts as success.
 */
package com.evvador.datas

class GenerateOrderTicketResponse(var code: Status, var reason: String) {
    enum class Status {
        CODE_OK,
        CODE_ERR_GENERATE
    }

    fun isSuccess(): Boolean {
        return code == Status.CODE_OK;
    }
}
