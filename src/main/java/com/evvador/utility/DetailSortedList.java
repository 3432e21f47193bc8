package com.evvador.utility;

import com.evvador.datas.OrderDetail;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The lines of a note in the order the kitchen prepares them: by kitchen level, lines without a
 * level first, lines of the same level in their order on the note.
 */
public class DetailSortedList {

    private final List<OrderDetail> details;
    public ArrayList<OrderDetail> orderedDetails = new ArrayList<>();

    public DetailSortedList(List<OrderDetail> details) {
        this.details = details;
    }

    public void init() {
        orderedDetails = new ArrayList<>(details);
        orderedDetails.sort(Comparator.comparingInt(DetailSortedList::kitchenPosition));
    }

    private static int kitchenPosition(OrderDetail detail) {
        return detail.getOrderable().getKitchenLevel() == null ? 0 : detail.getOrderable().getKitchenLevel().getPosition();
    }
}
