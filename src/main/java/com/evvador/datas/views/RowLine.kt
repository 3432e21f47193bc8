/*
 * Inflates the row_line layout and holds its left and right TextViews, with setters for their
 * text, for italic left text, and for a common text size in dip.
 */
package com.evvador.datas.views

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.evvador.R

class RowLine (ctx: Context) {

    var view: View
    var rowLeft: TextView
    var rowRight: TextView

    init {
        view = View.inflate(ctx, R.layout.row_line, null)
        rowLeft = view.findViewById(R.id.rowLeft)
        rowRight = view.findViewById(R.id.rowRight)
    }

    fun setRowLeftItalic() {
        // Passing the current typeface keeps its family and adds the italic style.
        rowLeft.setTypeface(rowLeft.typeface, Typeface.ITALIC)
    }

    fun setRowLeft(value: String){
        rowLeft.text = value
    }

    fun setRowRight(value: String){
        rowRight.text = value
    }

    fun setSize(value: Float){
        // Both sides get the same size in dip, so the two columns match.
        rowLeft.setTextSize(TypedValue.COMPLEX_UNIT_DIP, value)
        rowRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, value)
    }
}
