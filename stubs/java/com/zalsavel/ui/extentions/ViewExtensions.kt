// Stand-in for the card payment SDK's view extensions (com.zalsavel.ui.extentions), not served.
package com.zalsavel.ui.extentions

import android.view.View

fun View.setVisibilityVisibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
