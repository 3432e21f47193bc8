package com.evvador.utility

import android.content.Context
import com.evvador.R

/**
 * Look of the order and home screens, which each brand of the app sets in its resources.
 */
object CustomBrands {

    fun getRubricListColumns(ctx: Context): Int = ctx.resources.getInteger(R.integer.list_order_rubrics_nb_colums)

    /**
     * Corner radius of the product pictures, in pixels.
     */
    fun getOrderableListImageRadius(ctx: Context): Int = ctx.resources.getInteger(R.integer.list_order_products_image_radius)

    fun isOrderableListImageCircle(ctx: Context): Boolean = ctx.resources.getBoolean(R.bool.list_order_products_image_circle)

    /**
     * Whether the sale method buttons take the colour of their sale method.
     */
    fun getSaleMethodListButtonsColor(ctx: Context): Boolean = ctx.resources.getBoolean(R.bool.list_sale_methods_buttons_color)
}
