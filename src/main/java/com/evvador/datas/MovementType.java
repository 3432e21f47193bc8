package com.evvador.datas;

/**
 * The kind of a cash movement: to or from the bank, to a supplier, other; gift cheques sold or
 * cashed count apart.
 */
public class MovementType {
    public static final int MOVEMENT_DEFAULT = 0;
    public static final int MOVEMENT_BANK = 1;
    public static final int MOVEMENT_PROVIDER = 2;
    public static final int MOVEMENT_CHECK_CARD = 3;

    private final int id;
    private final String label;

    public MovementType(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return label;
    }
}
