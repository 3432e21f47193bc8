// Stand-in for the card payment SDK's list item kinds (com.zalsavel.ui.components.listitem), not
// served.
package com.zalsavel.ui.components.listitem;

public enum ListItemTypes {
    STATIC, INTERACTIVE
}
