/*
 * Callbacks a menu selection dialog offers its panes: validate the line, check and compute
 * per-category limits for a menu line, and report picks, edits and deletions.
 */
package com.evvador.dialogs.productoptions;

import com.evvador.datas.Category;
import com.evvador.datas.OrderDetail;

public interface MenuSelectionInterface {
    public boolean onValid();

    boolean isExceed(OrderDetail menu, OrderDetail product);

    int getMaxQtyForCategory(OrderDetail menu, OrderDetail o);

    int exceedCategoryMax(Category o);

    public void onSelect(OrderDetail item);

    void onUpdate(OrderDetail item);

    void onDelete(OrderDetail item);
}
