package com.evvador.utility;

import com.evvador.datas.OrderDetail;

/**
 * Clicks on the lines of the note being taken.
 */
public interface RecyclerViewItemClickInterface {
    void onItemClicked(OrderDetail orderDetail);

    void onRowLongClicked(OrderDetail orderDetail);

    void onHeaderClicked(OrderDetail orderDetail);
}
