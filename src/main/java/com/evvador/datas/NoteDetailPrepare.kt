/*
 * Snapshots an order detail for sending to preparation, together with its sending flags, so that
 * matching lines can be combined before output. The nested NoteDetailPrepareOrder copies quantity,
 * comment, short name, kitchen level, type and the parent's kitchen suffix out of the OrderDetail
 * at construction. equals then folds another matching instance into this one by adding its
 * quantity and attribute lists.
 */
package com.evvador.datas

import com.evvador.R
import com.evvador.utility.Debug
import com.google.gson.annotations.Expose

class NoteDetailPrepare(order: OrderDetail, sendingLevel: Int, printType: Int, alreadySended: Boolean) {
    @Expose
    val order: NoteDetailPrepareOrder
    
    @Expose
    val isAlreadySended: Boolean // est déjà envoyé
    
    @Expose
    val sendingLevel: Int // niveau d'envoi (2 = réclamation)
    
    @Expose
    val baseLevel: Int // état d'envoi de l'orderdetail à sa création
    
    @Expose
    val printType: Int
    
    /**
     * Gives the resource id for the header text: sendingLevel 2 picks R.string.reclam, and any
     * other level picks R.string.reclam_annonce.
     */
    val sendingText: Int
        get() = if(sendingLevel == 2) R.string.reclam else R.string.reclam_annonce
    
    init {
        this.order = NoteDetailPrepareOrder(order)
        isAlreadySended = alreadySended
        this.sendingLevel = sendingLevel
        baseLevel = order.getSended()
        this.printType = printType
    }
    
    class NoteDetailPrepareOrder(order: OrderDetail) {
        @Expose
        private val sended: Int
        
        @Expose
        var quantity: Int
        
        @Expose
        val comment: String
        
        @Expose
        val arrayAttributes: ArrayList<ArrayList<OrderDetail>>
        
        @Expose
        var kitchenSuffix: String
        
        @Expose
        val quantityDecimal: Float
        
        @Expose
        val shortName: String
        
        @Expose
        val kitchenLevel: KitchenLevel?
        
        @Expose
        var type: Int
        
        init {
            sended = order.getSended()
            quantity = order.getQuantity()
            comment = order.getComment()
            arrayAttributes = ArrayList()
            // Each snapshot contributes its own attribute list as one entry, so after merging,
            // arrayAttributes holds one list per combined line. Empty lists are skipped.
            if(!order.attributes.isEmpty()) {
                arrayAttributes.add(order.attributes)
            }
            kitchenSuffix = ""
            // The suffix comes from the parent's orderable, so a detail with no parent keeps an
            // empty suffix.
            if(order.parent != null && order.parent.orderable.getKitchenSuffix() != null) {
                this.kitchenSuffix = order.parent.orderable.getKitchenSuffix()
            }
            quantityDecimal = order.getQuantityDecimal()
            this.shortName = order.getOrderable().getShortName()
            kitchenLevel = order.getOrderable().getKitchenLevel()
            this.type = order.getOrderable().getType()
        }
        
        /**
         * True when the detail's sended value at snapshot time was 2.
         */
        val isClaimed: Boolean
            get() = sended == 2
    }
    
    /**
     * Does not override Any.equals. When it returns true, it has already added the argument's
     * quantity and attribute lists into this instance. Both sides need a quantityDecimal of 1,
     * equal flags, suffix, comment and name, and kitchen levels that are both null or share an id.
     * The argument's type must be standard or options.
     */
    fun equals(noteDetailPrepare: NoteDetailPrepare): Boolean {
        var kitchenLevelEquals = false
        
        if((order.kitchenLevel == null && noteDetailPrepare.order.kitchenLevel == null) || (order.kitchenLevel != null && noteDetailPrepare.order.kitchenLevel != null && order.kitchenLevel!!.getId() == noteDetailPrepare.order.kitchenLevel!!.getId())) {
            kitchenLevelEquals = true
        }
        
        if(noteDetailPrepare.isAlreadySended == isAlreadySended &&
                noteDetailPrepare.baseLevel == baseLevel &&
                noteDetailPrepare.printType == printType &&
                noteDetailPrepare.sendingLevel == sendingLevel &&
                noteDetailPrepare.order.quantityDecimal == 1f && order.quantityDecimal == 1f &&
                noteDetailPrepare.order.kitchenSuffix == order.kitchenSuffix &&
                (noteDetailPrepare.order.type == Product.STANDARD_PRODUCT || noteDetailPrepare.order.type == Product.OPTIONS_PRODUCT) &&
                kitchenLevelEquals &&
                noteDetailPrepare.order.comment == order.comment &&
                noteDetailPrepare.order.shortName == order.shortName) {
            Debug.d(TAG, "equals is true !")
            
            Debug.d(TAG, "${order.shortName} new quantity = ${this.order.quantity + noteDetailPrepare.order.quantity}")
            
            this.order.quantity = this.order.quantity + noteDetailPrepare.order.quantity
            
            this.order.arrayAttributes.addAll(noteDetailPrepare.order.arrayAttributes)
            return true
        }
        
        return false
    }
    
    companion object {
        private val TAG: String = "NoteDetailPrepare"
        
        /**
         * Declared as var with JvmField, so Java code reads and can reassign these as plain static
         * fields.
         */
        @JvmField
        var TYPE_INFORMATION = 0
        @JvmField
        var TYPE_RECLAM = 1
    }
}
