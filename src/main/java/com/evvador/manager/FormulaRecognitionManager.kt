/*
 * Groups loose order details into formula details. getFormulasToCheck_2 loads the candidate
 * formulas for the sale method and keeps those whose categories each allow at most one item. It
 * fills each checked category's orderables as it goes, so it must run before
 * isCompatibleWithFormula. isCompatibleWithFormula then matches single units of details to formula
 * categories, wraps the matched units as attributes of a new formula detail and takes those units
 * out of baseDetails. It repeats the whole pass while a pass builds at least one formula, and
 * baseDetails is the list given to the constructor, so the caller sees these edits.
 */
package com.evvador.manager

import android.content.Context
import com.evvador.datas.Category
import com.evvador.datas.OrderDetail
import com.evvador.datas.Orderable
import com.evvador.datas.Product
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

abstract class FormulaRecognitionManager(
    val ctx: Context,
    val idSaleMethod: Long,
    details: ArrayList<OrderDetail>
) {
    companion object {
        val TAG = "FormulaRecognition"
    }
    /**
     * Appended to by getFormulasToCheck_2 and never cleared here, so a second call adds the
     * formulas again.
     */
    val formulasToCheck = ArrayList<FormulaRecognition>()
    var detailRecognitions = ArrayList<DetailRecognition>()
    val baseDetails: ArrayList<OrderDetail> = details

    fun execute() {
        var json = JSONObject()
        json.put("details", JSONArray())
        object : ApiFulleAppsAsyncTask(ctx) {
                override fun onSuccess(result: JSONObject) {
                    try {
                        Debug.d("ApiFulleAppsAsyncTask", "result = $result")
                    }catch (e:JSONException) {
                        Debug.e("ApiFulleAppsAsyncTask", "JSONException = ${e.message}")

                    }
                }

                override fun onError() {

                }
            }.executeRoutine(ApiFulleApps(ctx).postProductRecognition(json), null)
    }



    abstract fun onResponse()

    class FormulaRecognition(
        val idSaleMethod:Long,
        val formula: Orderable) {
        val categories: ArrayList<Category> = MyApplication.getInstance().database.productCategoryHelper.getCategories(formula.id)

        // Returns false at the first category whose maxQuantity is above 1; categories before it
        // keep the products already loaded. With maxQuantities 1 and 1, both categories get their
        // orderables and the result is true.
        fun isEligibleToRecognition(): Boolean {
            for(category in categories) {
                if(category.maxQuantity > 1) return false
                category.orderables = MyApplication.getInstance().database.productCategoryHelper.getProducts(formula, category.id, -99, idSaleMethod)
            }
            return true
        }

        fun recognize(details: ArrayList<OrderDetail>) {
            val detailsRecognize = ArrayList<OrderDetail>()
            for(category in categories) {

            }
        }
    }

    class DetailRecognition(val orderDetail: OrderDetail) {
        var associated = false
        var priceInFormula: Float = 0f
        var category: Long = 0
        val associatedFormulas = ArrayList<DetailRecognitionAssocFormula>()
    }

    class DetailRecognitionAssocFormula(
        var idFormula: Long,
        var idCategory: Long,
    )

    class FormulaRecognitionCat

    class FormulaRecognitionCatProd

    fun getFormulasToCheck_2() {
        // Each returned price is cast to Orderable; a value of another type throws
        // ClassCastException.
        val prices = MyApplication.getInstance().database.productHelper.getPrices(idSaleMethod, -99, -99, 2, false)

        for(price in prices) {
            price as Orderable
            val formulaRecognition = FormulaRecognition(idSaleMethod, price)
            if(formulaRecognition.isEligibleToRecognition()) {
                Debug.d(TAG, "isEligibleToRecognition = ${price.name}")
                formulasToCheck.add(formulaRecognition)
            }
        }
    }



    @Throws(CloneNotSupportedException::class)
    fun isCompatibleWithFormula() {
        detailRecognitions = ArrayList()
        for(detail in baseDetails) {
            // Only standard products, or option products with quantity 1, whose quantityDecimal is
            // exactly 1 can join a formula. A standard detail of quantity 3 qualifies; one with
            // quantityDecimal 0.5 does not.
            if(detail.orderable.type == Product.STANDARD_PRODUCT ||
                (detail.orderable.type == Product.OPTIONS_PRODUCT && detail.quantity == 1)) {

                if (detail.quantityDecimal == 1f) {
                    Debug.d(TAG, "detail = ${detail.orderable.id} / ${detail.quantity}")
                    detailRecognitions.add(DetailRecognition(detail))
                }
            }
        }
        var countFormula = 0
        loopFormula@ for(formulaRecognition in formulasToCheck) {
            // Flags are reset for each formula, so a detail used by an earlier formula can match
            // again while its quantity stays above 0.
            for(detailAssoc in detailRecognitions) detailAssoc.associated = false
            if(formulaRecognition.categories.isNotEmpty()) {
                Debug.d(TAG, " Check formula ${formulaRecognition.formula.name}")
                for (categoryFormula in formulaRecognition.categories) {
                    Debug.d(TAG, " Check category ${categoryFormula.name}")
                    var isF = false
                    // Within one category the first free detail whose orderable id is among the
                    // category's products is taken and the search stops, so each category claims
                    // at most one detail.
                    loopDetail@ for (detailAssoc in detailRecognitions) {
                        if (!detailAssoc.associated && detailAssoc.orderDetail.quantity > 0) {
                            for (product in categoryFormula.orderables) {
                                if (detailAssoc.orderDetail.orderable.id == product.id) {
                                    Debug.d(
                                        TAG,
                                        "${detailAssoc.orderDetail.orderable.name} is in formula ${formulaRecognition.formula.name} / category ${categoryFormula.name}"
                                    )
                                    isF = true
                                    detailAssoc.associatedFormulas.add(
                                        DetailRecognitionAssocFormula(
                                            formulaRecognition.formula.id,
                                            categoryFormula.id
                                        )
                                    )

                                    detailAssoc.associated = true
                                    detailAssoc.priceInFormula = product.basePrice
                                    detailAssoc.category = categoryFormula.id


                                    break@loopDetail
                                }
                            }
                        }
                    }

                    // A required category without a match skips the formula. Details already
                    // flagged for its earlier categories stay flagged until the next formula
                    // resets them.
                    if (categoryFormula.minQuantity > 0 && !isF) {
                        continue@loopFormula
                    }
                }



                // Built from the formula, the prefix preference (1 if unset), the logged operator
                // id, Tools.now() and a random UUID.
                val formulaDetail: OrderDetail = OrderDetail(
                    -99,
                    LocalPreferenceManager.getInstance(ctx)
                        .getInteger(LocalPreferenceConstant.prefix, 1),
                    MyApplication.getInstance().userLogManager.loggedOperatorID,
                    1,
                    Tools.now(),
                    formulaRecognition.formula,
                    1,
                    0f,
                    "In",
                    UUID.randomUUID().toString()
                )

                // Each matched detail gives up one unit: a clone set to quantity 1 and priced at
                // its category price becomes an attribute, and the original drops by one and
                // leaves baseDetails at 0. For example, a matched detail of quantity 2 stays in
                // baseDetails with quantity 1.
                for(detailAssoc in detailRecognitions) {
                    if(detailAssoc.associated) {

                        val sauv: OrderDetail = detailAssoc.orderDetail.clone()
                        sauv.orderable.basePrice = detailAssoc.priceInFormula
                        sauv.setRQuantity(1)

                        detailAssoc.orderDetail.setRQuantity(detailAssoc.orderDetail.quantity - 1)

                        formulaDetail.addAttribute(sauv)
                        if(detailAssoc.orderDetail.quantity == 0) baseDetails.remove(detailAssoc.orderDetail)
                    }
                }
                // A formula with only optional categories and no match gets no attributes, so it
                // is neither counted nor added.
                if(formulaDetail.attributes.isNotEmpty()) {
                    Debug.d(TAG, "formulaComplete : ${formulaRecognition.formula.name}")

                    countFormula++

                    baseDetails.add(formulaDetail)
                }
            }
        }
        Debug.d(TAG, "count : $countFormula")
        // The recursion restarts from the updated baseDetails and ends after a pass that builds no
        // formula.
        if(countFormula > 0) isCompatibleWithFormula()
    }
}
