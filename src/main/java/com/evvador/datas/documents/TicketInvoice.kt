/*
 * Declares a type with no members, so implementing it requires nothing.
 */
package com.evvador.datas.documents

interface TicketInvoice {
}
