/*
 * Holds one menu entry: an identifier taken from one of three enum families that share the
 * DataMenuItem marker interface, a display title, and a drawable resolved from a resource id when
 * the object is built. toString returns the title, so any list that renders its items through
 * toString shows the title text.
 */
package com.evvador.datas

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat

class MyDataMenu(ctx: Context, id: DataMenuItem, title: String, img: Int) {
    
    /**
     * Marker interface with no members, so id can hold a value from any of the enums below.
     */
    interface DataMenuItem
    
    enum class DataMenuItemActivities private constructor(val id: Int) : DataMenuItem {
        ACTIVITY_RESTAURANT(1),
        ACTIVITY_FASTFOOD(2),
        ACTIVITY_FLORIST(3),
        ACTIVITY_BAKERY(4),
        ACTIVITY_RETAIL(5),
        ACTIVITY_STORE(6),
        ACTIVITY_BAR(7),
        ACTIVITY_HAIRSTYLE(8),
        ACTIVITY_BEAUTY(9)
    }
    
    enum class DataMenuItemMyDatas : DataMenuItem {
        PRODUCTS,
        RUBRICS,
        SALE_METHODS,
        OPTIONS,
        PAYMENT_MEANS,
        TAX_GROUPINGS,
        TAXES,
        NOTE_ATTRIBUTES,
        USERS,
        KITCHEN_LEVELS,
        CLIENT_ATTRIBUTES,
        ASSETS_GIFTS,
        ROOM_PLAN,
        MY_POINT_OF_SALE,
    }
    
    enum class DataMenuItemGlory : DataMenuItem {
        MENU_1,
        MENU_2,
        MENU_3,
        MENU_4,
        MENU_5,
        MENU_6,
        MENU_7,
        MENU_8,
        MENU_9,
        MENU_10,
        MENU_11
    }
    
    var id: DataMenuItem
    var title: String
    /**
     * Resolved once at construction through ResourcesCompat with no theme, and may be null; the
     * protected setter means outside code cannot replace it.
     */
    var img: Drawable? = ResourcesCompat.getDrawable(ctx.resources, img, null)
        protected set

    init {
        this.id = id
        this.title = title
    }
    
    override fun toString(): String {
        return title
    }
}
