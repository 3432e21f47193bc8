/*
 * Builds request descriptors for a remote REST API. Each method turns its arguments into a
 * JSONObject payload, picks an HTTP verb and a path, and returns a new ApiFulleAppsRequest. The
 * class holds no mutable state. The only shared values are the companion's log tag and three path
 * constants, plus the current point-of-sale data that getPointsOfStock and getBookingServices read
 * from MyApplication when they are called. Methods are independent and can be called in any order.
 * Optional keys are left out of the payload, not sent as zero, when a flag is false, a number is
 * below its threshold or a string is empty.
 */
package com.evvador.http.api

import android.content.Context

import com.evvador.datas.CustomFilter
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication

import java.net.URLEncoder

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Builders that take no JSONObject create a new payload on each call. Those taking nvps or params
 * put the caller's own object into the request, so later changes by the caller are seen in the
 * request too.
 */
class ApiFulleApps(private val ctx: Context){

    /**
     * The id argument only decides whether an id key is added; for 0 or a negative id the payload
     * stays empty.
     */
    fun getPointsOfStock(id: Long): ApiFulleAppsRequest {
        Debug.d(TAG, "getPointsOfStock() is called")
        Debug.d(TAG, "id = $id")
        val json = JSONObject()
        if(id > 0){
            json.put("id", MyApplication.getPointOfSaleInfos().idPointOfStock)
        }
        return ApiFulleAppsRequest("GET", "/points_of_stocks", json)
    }



    /**
     * Phrases keep their list order in the array, and an empty list still sends an empty array.
     * For example, (2, ["a","b"]) gives {"speechs":["a","b"],"id_sale_method":2}.
     */
    fun getSpeechProducts(idSaleMethod: Long, speechs: ArrayList<String>): ApiFulleAppsRequest {
        Debug.d(TAG, "getSpeechProducts() is called")
        Debug.d(TAG, "speechs = ${speechs.size}")
        val json = JSONObject()
        val array = JSONArray()
        speechs.forEach {
            array.put(it)
        }
        json.put("speechs", array)
        json.put("id_sale_method", idSaleMethod)
        return ApiFulleAppsRequest("POST", "/speech/products", json)
    }

    fun getPmsConfiguration(): ApiFulleAppsRequest {
        Debug.d(TAG, "getPmsConfiguration() is called")
        val json = JSONObject()
        return ApiFulleAppsRequest("GET", "/pms_configuration", json)
    }

    /**
     * The setting id goes into the path, and nvps is passed through unchanged, so the caller
     * chooses every query key.
     */
    fun getPmsBookings(idPmsSetting: Long, nvps: JSONObject): ApiFulleAppsRequest {
        Debug.d(TAG, "getPmsBookings() is called")
        return ApiFulleAppsRequest("GET", "/pms_bookings/$idPmsSetting", nvps)
    }

    /**
     * The booking id string is put into the path exactly as given, with no URL encoding, unlike
     * the reference in getAssets.
     */
    fun postPmsAssociateClient(idPmsSetting: Long, idPmsBooking: String, nvps: JSONObject): ApiFulleAppsRequest {
        Debug.d(TAG, "postPmsAssociateClient() is called")
        return ApiFulleAppsRequest("POST", "/pms_associate/$idPmsSetting/$idPmsBooking", nvps)
    }

    /**
     * Each filter is added only when it is set. For example, getStocks(3, 0, true, false) gives
     * path /stocks/3 with payload {"all":1}, while a product id of 5 would add "id_product":5.
     */
    fun getStocks(idPointOfSale: Long, idProduct: Long, all: Boolean, onlyMinimum: Boolean): ApiFulleAppsRequest {
        Debug.d(TAG, "getStocks() is called")
        Debug.d(TAG, "idPointOfSale = $idPointOfSale")
        Debug.d(TAG, "idProduct = $idProduct")
        Debug.d(TAG, "onlyMinimum = $onlyMinimum")
        val json = JSONObject()
        if(idProduct > 0){
            json.put("id_product", idProduct)
        }
        if(all){
            json.put("all", 1)
        }
        if(onlyMinimum){
            json.put("minimum", 1)
        }

        return ApiFulleAppsRequest("GET", "/stocks/$idPointOfSale", json)
    }

    /**
     * The point-of-sale id in the path is the only selector here, and the payload is empty.
     */
    fun getStocksLight(idPointOfSale: Long): ApiFulleAppsRequest {
        Debug.d(TAG, "getStocks() is called")
        val json = JSONObject()

        return ApiFulleAppsRequest("GET", "/stocks_light/$idPointOfSale", json)
    }

    /**
     * The reference is URL-encoded as UTF-8 before it is stored, so "a b" is sent as "a+b". The
     * type key is dropped when type is 0 or less.
     */
    fun getAssets(reference: String, type: Int, setUsed: Boolean): ApiFulleAppsRequest {
        val json = JSONObject()

        json.put("reference", URLEncoder.encode(reference, "utf-8"))
        if(type > 0) {
            json.put("type", type)
        }
        if(setUsed){
            json.put("set_used", 1)
        }

        Debug.d(TAG, "getAssets() is called / jsonObject = $json")

        return ApiFulleAppsRequest("GET", "/assets", json)
    }

    /**
     * Uses the same /assets path as getAssets, but type and filter are always sent, even when they
     * are 0.
     */
    fun getAssetsWithFilter(type: Int, filter: Int): ApiFulleAppsRequest {
        val json = JSONObject()

        json.put("type", type)
        json.put("filter", filter)

        return ApiFulleAppsRequest("GET", "/assets", json)
    }



    /**
     * Both ids appear twice, once in the path and once in the payload.
     */
    fun getStockHistory(idPointOfSale: Long, idProduct: Long): ApiFulleAppsRequest {
        Debug.d(TAG, "getStockHistory() is called")
        val json = JSONObject()

        json.put("id_product", idProduct)
        json.put("id_point_of_sale", idPointOfSale)

        return ApiFulleAppsRequest("GET", "/stocks/history/$idPointOfSale/$idProduct", json)
    }


    fun getClientPictures(idClient: Long): ApiFulleAppsRequest {
        Debug.d(TAG, "getClientPictures() is called")
        Debug.d(TAG, "idClient = $idClient")
        val json = JSONObject()

        json.put("id_client", idClient)

        return ApiFulleAppsRequest("GET", "/ticket_pictures", json)
    }

    fun getTicketByID(idTicket: Long): ApiFulleAppsRequest {
        Debug.d(TAG, "getTicketByID() is called")
        Debug.d(TAG, "idTicket = $idTicket")
        val json = JSONObject()

        return ApiFulleAppsRequest("GET", "/tickets/$idTicket", json)
    }

    /**
     * The filter's full JSON is sent as the DELETE payload, and its id is also put in the path.
     */
    fun deleteCustomFilter(customFilter: CustomFilter): ApiFulleAppsRequest {
        Debug.d(TAG, "deleteCustomFilter() is called")
        Debug.d(TAG, "idCustomFilter = ${customFilter.id}")
        val json = customFilter.toJSON()
       return ApiFulleAppsRequest("DELETE", "/custom_filters/settings/${customFilter.id}", json)
    }

    /**
     * The id chooses between update and create: id 12 posts to /custom_filters/settings/12, and id
     * 0 or less posts to /custom_filters/settings.
     */
    fun postCustomFilter(customFilter: CustomFilter): ApiFulleAppsRequest {
        Debug.d(TAG, "postCustomFilter() is called")
        Debug.d(TAG, "idCustomFilter = ${customFilter.id}")
        val json = customFilter.toJSON()
        if(customFilter.id > 0){
            return ApiFulleAppsRequest("POST", "/custom_filters/settings/${customFilter.id}", json)
        }
        return ApiFulleAppsRequest("POST", "/custom_filters/settings", json)
    }

    /**
     * The path is the companion constant with the id appended, so idOrder 42 gives
     * "/orders/mail/42".
     */
    fun postOrderMail(idOrder: Long, mail: String): ApiFulleAppsRequest {
        Debug.d(TAG, "postOrderMail() is called")
        Debug.d(TAG, "idOrder = $idOrder")
        val json = JSONObject()

        json.put("mail", mail)

        return ApiFulleAppsRequest("POST", "$postOrderMail$idOrder", json)
    }

    /**
     * Same payload shape as postOrderMail, but the path is written inline instead of using a
     * companion constant.
     */
    fun postTicketMail(idTicket: Long, mail: String): ApiFulleAppsRequest {
        Debug.d(TAG, "postTicketMail() is called")
        Debug.d(TAG, "idOrder = $idTicket")
        val json = JSONObject()

        json.put("mail", mail)

        return ApiFulleAppsRequest("POST", "/tickets/mail/$idTicket", json)
    }

    fun postCBReceiptMail(idTransaction: Long, mail: String): ApiFulleAppsRequest {
        Debug.d(TAG, "postCBReceiptMail() is called")
        Debug.d(TAG, "idTransaction = $idTransaction")
        val json = JSONObject()

        json.put("mail", mail)

        return ApiFulleAppsRequest("POST", "/cb_receipts/mail/$idTransaction", json)
    }

    /**
     * The path comes from the companion's getReservationSSO constant, and the payload is empty.
     */
    fun getKlixiSSO(): ApiFulleAppsRequest {
        Debug.d(TAG, "getKlixiSSO() is called")
        val json = JSONObject()

        return ApiFulleAppsRequest("GET", getReservationSSO, json)
    }

    /**
     * Works like getKlixiSSO but uses the getAgendaSSO path.
     */
    fun getAgendaKlixiSSO(): ApiFulleAppsRequest {
        Debug.d(TAG, "getAgendaKlixiSSO() is called")
        val json = JSONObject()

        return ApiFulleAppsRequest("GET", getAgendaSSO, json)
    }

    fun getRoomPlans(): ApiFulleAppsRequest {
        val json = JSONObject()

        return ApiFulleAppsRequest("GET", "/rooms", json)
    }

    /**
     * Uses the same /rooms path as getRoomPlans; only the code key differs.
     */
    fun getRoomPlanByCode(code: String): ApiFulleAppsRequest {
        val json = JSONObject()
        json.put("code", code)
        return ApiFulleAppsRequest("GET", "/rooms", json)
    }

    /**
     * The point-of-sale id is read from MyApplication at call time, so it reflects whichever point
     * of sale is current then.
     */
    fun getBookingServices(): ApiFulleAppsRequest {
        val json = JSONObject()
        json.put("id_point_of_sale", MyApplication.getPointOfSaleInfos().id)
        return ApiFulleAppsRequest("GET", "/booking_settings/services", json)
    }
    @Throws(JSONException::class)
    fun disableReservation(minutes: Int): ApiFulleAppsRequest {
        Debug.d(TAG, "disableReservation() is called")
        Debug.d(TAG, "minutes = $minutes")
        val json = JSONObject()
        json.put("minutes", minutes)
        return ApiFulleAppsRequest("POST", "/reservation/disable", json)
    }

    fun getAdvancePayments(idClient: Long, limit: Int): ApiFulleAppsRequest {
        Debug.d(TAG, "getAdvancePayments() is called")
        Debug.d(TAG, "idClient = $idClient")
        val json = JSONObject()

        json.put("id_client", idClient)
        json.put("limit", limit)

        return ApiFulleAppsRequest("GET", "/advance_payments", json)
    }

    /**
     * type is fixed at 1. getAccountBalanceByID builds the same payload and only adds the client
     * id to the path.
     */
    fun getAccountBalance(referenceDate: String): ApiFulleAppsRequest {
        Debug.d(TAG, "getAccountBalance() is called")
        Debug.d(TAG, "referenceDate = $referenceDate")
        val json = JSONObject()

        json.put("reference_date", referenceDate)
        json.put("type", 1)

        return ApiFulleAppsRequest("GET", "/account_balance", json)
    }

    /**
     * The dates are sent as the caller's strings with no parsing. getAccountStatementByID differs
     * only by the client id in the path.
     */
    fun getAccountStatement(fromDate: String, toDate: String): ApiFulleAppsRequest {
        Debug.d(TAG, "getAccountStatement() is called")
        Debug.d(TAG, "fromDate = $fromDate")
        Debug.d(TAG, "toDate = $toDate")
        val json = JSONObject()

        json.put("from_date", fromDate)
        json.put("to_date", toDate)
        json.put("type", 1)

        return ApiFulleAppsRequest("GET", "/account_statement", json)
    }


    fun getAccountStatementByID(idClient: Long, fromDate: String, toDate: String): ApiFulleAppsRequest {
        Debug.d(TAG, "getAccountStatement() is called")
        Debug.d(TAG, "fromDate = $fromDate")
        Debug.d(TAG, "toDate = $toDate")
        val json = JSONObject()

        json.put("from_date", fromDate)
        json.put("to_date", toDate)
        json.put("type", 1)

        return ApiFulleAppsRequest("GET", "/account_statement/$idClient", json)
    }

    fun getAccountBalanceByID(idClient: Long, referenceDate: String): ApiFulleAppsRequest {
        Debug.d(TAG, "getAccountBalance() is called")
        Debug.d(TAG, "referenceDate = $referenceDate")
        val json = JSONObject()

        json.put("reference_date", referenceDate)
        json.put("type", 1)

        return ApiFulleAppsRequest("GET", "/account_balance/$idClient", json)
    }

    /**
     * The caller's nvps is sent unchanged as the booking query.
     */
    fun getBookings(nvps: JSONObject) : ApiFulleAppsRequest{
        Debug.d(TAG, "getBookings() is called")
        return ApiFulleAppsRequest("GET", "/bookings", nvps)
    }

    fun getCloudPrinters(nvps: JSONObject) : ApiFulleAppsRequest{
        Debug.d(TAG, "getPrinters() is called")
        return ApiFulleAppsRequest("GET", "/printers", nvps)
    }

    fun printCloudPrinter(nvps : JSONObject) : ApiFulleAppsRequest{
        Debug.d(TAG, "printCloudPrinter() is called")
        return ApiFulleAppsRequest("POST", "/printers/print", nvps)
    }

    fun getKitchenScreens() : ApiFulleAppsRequest{
        Debug.d(TAG, "getKitchenScreens() is called")
        return ApiFulleAppsRequest("GET", "/kitchen_screens", JSONObject())
    }

    /**
     * handled is dropped only when it is negative, so 0 is still sent. For example, ("d", -1, "x")
     * gives {"service_date":"d","order_by":"x"}.
     */
    fun getSundayPayments(serviceDate: String, handled: Int, orderBy: String) : ApiFulleAppsRequest{
        Debug.d(TAG, "getSundayPayments() is called")
        val json = JSONObject()
        json.put("service_date", serviceDate)
        json.put("order_by", orderBy)
        if(handled >= 0){
            json.put("handled", handled)
        }

        return ApiFulleAppsRequest("GET", "/sunday_payments", json)
    }

    /**
     * r_note and quantity are always sent, even when empty or 0.
     */
    fun getProductRefByID(id: Long, quantity: Int, rNote: String) : ApiFulleAppsRequest {
        Debug.d(TAG, "getProductRefByID() is called : $id")
        val json = JSONObject()
        json.put("r_note", rNote)
        json.put("quantity", quantity)
        return ApiFulleAppsRequest("GET", "/products_ref/${id}", json)
    }

    /**
     * with_sunday_payments is sent as 1 when requested and is otherwise left out entirely.
     */
    @Throws(JSONException::class)
    fun getWaitingNoteByID(id: Long, withSundayPayments: Boolean) : ApiFulleAppsRequest {
        Debug.d(TAG, "getWaitingNoteByID() is called : $id")
        val json = JSONObject()
        if(withSundayPayments){
            json.put("with_sunday_payments", 1)
        }
        return ApiFulleAppsRequest("GET", "/notes/${id}", json)
    }

    fun getClientAddresses(idClient: Long) : ApiFulleAppsRequest {
        Debug.d(TAG, "getClientAddresses() is called")
        val json = JSONObject()
        return ApiFulleAppsRequest("GET", "/client_addresses/${idClient}", json)
    }

    @Throws(JSONException::class)
    fun captureOrderPayment(idOrder: Long, amount: Float): ApiFulleAppsRequest {
        Debug.d(TAG, "captureOrderPayment() is called")
        val json = JSONObject()
        json.put("amount", amount)
        return ApiFulleAppsRequest("POST", "/orders/capture/${idOrder}", json)
    }

    /**
     * Same payload and error case as captureOrderPayment, but posted to the refund path.
     */
    @Throws(JSONException::class)
    fun refundOrderPayment(idOrder: Long, amount: Float): ApiFulleAppsRequest {
        Debug.d(TAG, "refundOrderPayment() is called")
        val json = JSONObject()
        json.put("amount", amount)
        return ApiFulleAppsRequest("POST", "/orders/refund/${idOrder}", json)
    }

    fun getClientAttributes(idClient: Long): ApiFulleAppsRequest {
        Debug.d(TAG, "getClientAttributes() is called")
        val json = JSONObject()
        return ApiFulleAppsRequest("GET", "/clients/attributes/${idClient}", json)
    }

    /**
     * light_request=1 is also set by getClientByID and getClientByFulleAccount.
     */
    fun getClientByReference(reference: String): ApiFulleAppsRequest {
        Debug.d(TAG, "getClientByReference() is called = $reference")
        val json = JSONObject()
        json.put("reference", reference)
        json.put("light_request", 1)

        return ApiFulleAppsRequest("GET", "/clients", json)
    }

    fun getClientByID(id: Long): ApiFulleAppsRequest {
        Debug.d(TAG, "getClientByID() is called = $id")
        val json = JSONObject()
        json.put("light_request", 1)
        return ApiFulleAppsRequest("GET", "/clients/$id", json)
    }

    /**
     * Same payload as getClientByReference, but sent as a POST to /client_accounts.
     */
    fun getClientByFulleAccount(reference: String) : ApiFulleAppsRequest{
        Debug.d(TAG, "getClientByFulleAccount() is called = $reference")
        val json = JSONObject()
        json.put("reference", reference)
        json.put("light_request", 1)
        return ApiFulleAppsRequest("POST" ,"/client_accounts", json)
    }

    /**
     * The reference is wrapped in a one-element array, producing
     * {"references":[{"reference":"X"}]}.
     */
    fun createClientByReference(reference: String): ApiFulleAppsRequest {
        Debug.d(TAG, "createClientByReference() is called = $reference")
        val json = JSONObject()
        json.put("reference", reference)

        val references = JSONArray()
        references.put(json)
        val nvps = JSONObject()
        nvps.put("references", references)
        Debug.d(TAG, "nvps = $nvps")

        return ApiFulleAppsRequest("POST", "/client_cards", nvps)
    }

    /**
     * Builds the same references array as createClientByReference, adds "callback":1, and posts to
     * the client's own path.
     */
    fun updateClientReference(id: Long, reference: String): ApiFulleAppsRequest {
        Debug.d(TAG, "updateClientReference() is called = $reference")
        val json = JSONObject()
        json.put("reference", reference)

        val references = JSONArray()
        references.put(json)
        val nvps = JSONObject()
        nvps.put("references", references)

        nvps.put("callback", 1)
        Debug.d(TAG, "nvps = $nvps")

        return ApiFulleAppsRequest("POST", "/clients/$id", nvps)
    }

    /**
     * Paging and sorting keys are always sent. The default empty search leaves the search key out,
     * so getClients(0, 0, 50, 0) gives no search filter and order_by "name".
     */
    fun getClients(category: Int, idGroup : Long, limitTo: Int, limitFrom: Int, search: String = ""): ApiFulleAppsRequest {
        Debug.d(TAG, "getClients() is called ")
        val nvps = JSONObject()
        nvps.put("category", category)
        nvps.put("id_group", idGroup)
        nvps.put("limit_to", limitTo)
        nvps.put("limit_from", limitFrom)
        nvps.put("light_request", 1)
        nvps.put("order_by", "name")
        if(search.isNotEmpty()){
            nvps.put("search", search)
        }

        Debug.d(TAG, "nvps = $nvps")

        return ApiFulleAppsRequest("GET", "/clients", nvps)
    }

    /**
     * An id of 0 or less posts to /clients, and id 7 posts to /clients/7. If "id" is missing or
     * not numeric, the first getLong error is only logged, and the second getLong in the fallback
     * path throws JSONException to the caller.
     */
    @Throws(JSONException::class)
    fun updateOrCreateClient(client : JSONObject): ApiFulleAppsRequest {
        try {
            if(client.getLong("id") <= 0){
                return ApiFulleAppsRequest("POST", "/clients", client)
            }
        }catch (e: JSONException){
            Debug.d(TAG, "JSONException = ${e.message}")
        }
        return ApiFulleAppsRequest("POST", "/clients/${client.getLong("id")}", client)
    }

    fun updateProduct(id: Long, params : JSONObject): ApiFulleAppsRequest {
        return ApiFulleAppsRequest("POST","/products/${id}", params)
    }

    fun postProductRecognition(params : JSONObject): ApiFulleAppsRequest {
        return ApiFulleAppsRequest("POST","/products_recognition", params)
    }
    /**
     * The 0 at the end of the path is fixed and does not come from params.
     */
    fun normeraPaymentRequest(params : JSONObject): ApiFulleAppsRequest {
        Debug.d(TAG, "normeraPaymentRequest = $params")
        return ApiFulleAppsRequest("POST","/payment_link/payment_request/0", params)
    }
    /**
     * The filter and limit are fixed, so at most 20 notes are requested with filter 1.
     */
    fun getReleaseNotes(): ApiFulleAppsRequest {
        val json = JSONObject()
        json.put("filter", 1)
        json.put("limit", 20)
        return ApiFulleAppsRequest("GET", "/release_notes", json)
    }

    fun getProduct(id: Long, params : JSONObject): ApiFulleAppsRequest {
        return ApiFulleAppsRequest("GET","/products/${id}", params)
    }

    /**
     * The claims are nested under additional_claims, producing
     * {"additional_claims":{"premiumAccount":true}}.
     */
    fun getCustomToken(): ApiFulleAppsRequest {
        val json = JSONObject()
        val claims = JSONObject()
        claims.put("premiumAccount", true)
        json.put("additional_claims", claims)
        return ApiFulleAppsRequest("POST", "/token", json)
    }

    /**
     * params is passed through unchanged; getStatisticPayments does the same for the payments
     * path.
     */
    fun getStatisticGeneral(params : JSONObject): ApiFulleAppsRequest {
        return ApiFulleAppsRequest("GET","/general/statistics", params)
    }

    fun getStatisticPayments(params : JSONObject): ApiFulleAppsRequest {
        return ApiFulleAppsRequest("GET","/payments/statistics", params)
    }

    /**
     * The point-of-sale id goes in the path, and params is logged in full before it is passed
     * through.
     */
    fun updatePointOfSale(id: Long, params: JSONObject): ApiFulleAppsRequest {
        Debug.d(TAG, "updatePointOfSale() is called = $params")
        return ApiFulleAppsRequest("POST","/points_of_sale/${id}", params)
    }
    /**
     * TAG labels every Debug.d call in this class, and the other three values are path fragments
     * used by postOrderMail, getKlixiSSO and getAgendaKlixiSSO.
     */
    companion object {
        val TAG = "ApiFulleApps"
        val postOrderMail = "/orders/mail/"
        val getReservationSSO = "/reservation/sso"
        val getAgendaSSO = "/reservation/agenda_sso"
    }

}
